/*
 * Builds the settings tab of the main screen. createView looks up the setting rows and sends most
 * of their clicks to this fragment's onClick. init then fills in icons and labels, asks ProfileApi
 * for the profile and time zone of each account that has no invalid token, and calls
 * PayApi.checkVip. init uses views that only createView assigns, so createView has to run first.
 * initTitle sets up the toolbar, whose menu item action_add_account flips night mode. onReceive
 * handles the account and profile broadcasts registered in setBroadcastFilter, mostly by reloading
 * the portrait header from AccountCenter.
 */
package com.belrador.letterchat.ui.activities.main;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.common.lib.navigation.NavBarMenu;
import com.common.lib.navigation.NavBarMenuInflater;
import com.common.lib.navigation.NavBarMenuItem;
import com.common.lib.navigation.NavBarView;
import com.common.lib.navigation.OnNavBarMenuListener;
import com.belrador.letterchat.R;
import com.belrador.letterchat.api.PayApi;
import com.belrador.letterchat.api.ProfileApi;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.manager.AnalyticsManager;
import com.belrador.letterchat.ui.activities.guide.GuideActivity;
import com.belrador.letterchat.ui.activities.me.AccountHeaderPortraitListLayout;
import com.belrador.letterchat.ui.activities.me.AccountListActivity;
import com.belrador.letterchat.ui.activities.me.NotificationSettingListActivity;
import com.belrador.letterchat.ui.activities.me.SettingGuide;
import com.belrador.letterchat.ui.activities.me.layout.SettingItemLayout;
import com.belrador.letterchat.ui.activities.setting.GeneralSettingsActivity;
import com.belrador.letterchat.ui.activities.setting.signature.SignatureListActivity;
import com.belrador.letterchat.ui.layout.ToggleView;

public class MeFragment extends MainTabFragment implements View.OnClickListener, ToggleView.OnToggleCheckedListener{
	/**
	 * Searched by onReceive when an account is removed; each child is expected to carry its
	 * CMAccount as its tag.
	 */
	private LinearLayout accountContainer;
	private SettingItemLayout addAccountView;

	SettingItemLayout snoozeView;

	SettingItemLayout notificationView;

	private SettingItemLayout storageView;

	private SettingItemLayout generalSettings;
	private SettingItemLayout signatrueView;

	private SettingItemLayout recommendView;

	private SettingItemLayout feedbackView;

	private SettingItemLayout aboutView;

	private SettingItemLayout vipView;

	private SettingItemLayout swipeView;

	/**
	 * Unlike the other rows, this one gets its own click listener in init, which opens
	 * GuideActivity, so it has no branch in onClick.
	 */
	private SettingItemLayout guideLayout;


	/**
	 * Built in code rather than found in the layout, then placed inside the add-account row by
	 * init; every handled broadcast reloads it from AccountCenter.
	 */
	private AccountHeaderPortraitListLayout headerPortraitListLayout;
	/**
	 * Used by scrollToTop to jump back to the start of the settings list.
	 */
	private ScrollView scrollView;
	@Override
	public int getLayoutId() {
		return R.layout.fragment_me;
	}

	@Override
	public void createView(LayoutInflater inflater, ViewGroup container, View parentView, Bundle savedInstanceState) {
		accountContainer = (LinearLayout) parentView.findViewById(R.id.fragment_me_account_container);
		addAccountView = (SettingItemLayout) parentView.findViewById(R.id.fragment_me_add_account);
		scrollView = (ScrollView) parentView.findViewById(R.id.layout_me_scroll_view);
		headerPortraitListLayout = new AccountHeaderPortraitListLayout(getContext());


		// Tapping the accounts row opens AccountListActivity with TYPE_FROM_ACCOUNT, so that
		// screen shows the Add Account row and opens account details when a row is tapped.
		addAccountView.setOnClickListener(this);

		vipView = (SettingItemLayout) parentView.findViewById(R.id.fragment_me_vip);
		storageView = (SettingItemLayout) parentView.findViewById(R.id.fragment_me_manage_storage);


		recommendView = (SettingItemLayout) parentView.findViewById(R.id.fragment_me_recommend);
		feedbackView = (SettingItemLayout) parentView.findViewById(R.id.fragment_me_feedback);
		aboutView = (SettingItemLayout) parentView.findViewById(R.id.fragment_me_about);
		notificationView = (SettingItemLayout) parentView.findViewById(R.id.layout_notifications);
		snoozeView = (SettingItemLayout) parentView.findViewById(R.id.fragment_me_snooze);

		signatrueView = (SettingItemLayout) parentView.findViewById(R.id.fragment_me_signature);

		guideLayout = (SettingItemLayout) parentView.findViewById(R.id.fragment_me_guide);
		generalSettings = (SettingItemLayout) parentView.findViewById(R.id.fragment_me_generalSettings);
		swipeView = (SettingItemLayout) parentView.findViewById(R.id.fragment_me_swipe_setting);

		storageView.setOnClickListener(this);
		recommendView.setOnClickListener(this);
		feedbackView.setOnClickListener(this);
		aboutView.setOnClickListener(this);
		notificationView.setOnClickListener(this);
		snoozeView.setOnClickListener(this);
		swipeView.setOnClickListener(this);
		// The guide row is left out here because init gives it its own listener.
		generalSettings.setOnClickListener(this);

		signatrueView.setOnClickListener(this);
		vipView.setOnClickListener(this);
		// The VIP row draws its icon from a font string resource in color_a, rather than from a
		// mipmap as the other rows do.
		vipView.setFontTextView(getResources().getString(R.string.font_icon_diamond),getResources().getColor(R.color.color_a));
	}

	@Override
	public void scrollToTop() {
		scrollView.smoothScrollTo(0,0);
	}

	@Override
	public boolean needInvokeToolbar() {
		return false;
	}

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		addAccountView.setContent(R.mipmap.icon_account,getString(R.string.accounts));
		// Requests go out only for accounts whose token is not marked invalid; if that list is
		// null, no requests are sent at all.
		if( AccountCenter.getInstance().getAccountListWithoutInvalidToken() != null) {
			for(CMAccount item : AccountCenter.getInstance().getAccountListWithoutInvalidToken()){
				ProfileApi.getProfile(item);
				ProfileApi.sendTimeZone(item);
			}
		}
		// The header shows the full account list from getAccountList, which can include
		// invalid-token accounts that the request loop above skipped.
		addAccountView.setCustomView(headerPortraitListLayout);
		headerPortraitListLayout.setAccountList(AccountCenter.getInstance().getAccountList());
		notificationView.setContent(R.mipmap.icon_notification_setting,getString(R.string.notifications_settings));
		storageView.setContent(R.mipmap.icon_manage_storage,getString(R.string.manage_storage));
		recommendView.setContent(R.mipmap.icon_share,getString(R.string.setting_share_title));
		feedbackView.setContent(R.mipmap.icon_feedback,getString(R.string.setting_feedback));
		aboutView.setContent(R.mipmap.icon_about,getString(R.string.setting_about));
		snoozeView.setContent(R.mipmap.remind_later,getString(R.string.snooze_setting));

		guideLayout.setContent(R.mipmap.icon_about,getResources().getString(R.string.guide));

		generalSettings.setContent(R.mipmap.icon_settings,getString(R.string.others_General_Settings));

		guideLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GuideActivity.start(getContext());
			}
		});

		// Runs on every init, after the rows are filled in.
		PayApi.checkVip();
	}

	@Override
	public void onChecked(View buttonView, boolean isChecked) {
	}

	@Override
	public void initTitle(final NavBarView toolbar) {
		super.initTitle(toolbar);
		toolbar.setTypeFaceFontA();
		toolbar.setTitle(getString(R.string.settings));
		// A null subtitle and a home icon of 0 leave the toolbar with only the title.
		toolbar.setSubtitle(null);
		toolbar.setHomeIcon(0);
		toolbar.setOnNavBarMenuListener(new OnNavBarMenuListener() {

			@Override
			public void onCreateOptionsMenu(NavBarMenu menu) {
				NavBarMenuInflater.inflate(getActivity(), R.menu.menu_me, menu);
				// The item's title color is set after inflating because the NavBarMenuItem only
				// exists once menu_me has been inflated into the menu.
				menu.getMenuItem(R.id.action_add_account).setTitleColor(getResources().getColor(R.color.color_w4));
			}

			@Override
			public void onPrepareOptionsMenu(NavBarMenu menu) {
			}

			@Override
			public boolean onOptionsItemSelected(NavBarMenuItem item) {
				// Despite its id, this item does not open account screens; it toggles night mode.
				// Example: if night mode was off, the event logs 0, the setting becomes true, and
				// the broadcast carries night=true.
				if (item.getItemId() == R.id.action_add_account) {
					boolean check = AppContext.getInstance().commonSetting.getNightMode();
					if (check){
						// The logged value is the state before the flip: 1 if night mode was on, 0
						// if it was off.
						AnalyticsManager.getInstance().postEvent("app.nightmode", 1);
					}else {
						AnalyticsManager.getInstance().postEvent("app.nightmode", 0);
					}
					AppContext.getInstance().commonSetting.setNightMode(check?false:true);
					Bundle bundle = new Bundle();
					// The bundle reads the setting back after the write, so it carries the new
					// mode.
					bundle.putBoolean("night", AppContext.getInstance().commonSetting.getNightMode());
					AppContext.getBroadcast().sendBroadcast("ACTION_THEME_CHANGE", 1048580, bundle);
					return true;
				}
				// Other items return false so that they are not treated as handled here.
				return false;
			}
		});
		// Clears any drawables and click handler that another tab may have put on the shared title
		// view.
		toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		toolbar.getTitleView().setOnClickListener(null);
		// drawerController may be null; the drawer is disabled only when one is present.
		if (null != drawerController) {
			drawerController.disableDrawer(true);
		}
	}

	@Override
	public void onClick(View v) {
		// The clicked view is matched against each row in turn. A view that matches none of them,
		// such as the guide row, does nothing here.
		if (v.equals(addAccountView)) {
			SettingGuide.gotoAccountList(getContext(), AccountListActivity.TYPE_FROM_ACCOUNT);
		} else if (v.equals(storageView)) {
			SettingGuide.gotoNewManageStorageSettings(getActivity());
		} else if (v.equals(recommendView)) {
			AnalyticsManager.getInstance().postEvent("share_to_friend.click");
			SettingGuide.gotoShareFriends(getActivity());
		} else if (v.equals(feedbackView)) {
			SettingGuide.gotoFeedback(getActivity());
		} else if (v.equals(aboutView)) {
			SettingGuide.gotoAbout(getActivity());
		} else if (v.equals(notificationView)) {
			startActivity(new Intent(getActivity(), NotificationSettingListActivity.class));
		} else if (v.equals(snoozeView)) {
			// The snooze row logs an analytics event with the value 2 before opening its screen.
			AnalyticsManager.getInstance().postEvent("snooze.snooze_setting", 2);
			SettingGuide.gotoSnooze(getActivity());
		} else if (v.equals(generalSettings)){
			GeneralSettingsActivity.start((getActivity()));
		} else if (v.equals(signatrueView)){
				Intent intent = new Intent(getContext(), SignatureListActivity.class);
				startActivity(intent);
		} else if (v.equals(swipeView)){
			SettingGuide.gotoSwipe(getContext());
		} else if (v.equals(vipView)){
			SettingGuide.gotoVip(getContext());
		}

	}

	@Override
	public void setBroadcastFilter(IntentFilter filter) {
		// onReceive only sees the actions added to this filter.
		filter.addAction("ACTION_ADDACCOUNT");
		filter.addAction("ACTION_REMOVEACCOUNT");
		filter.addAction("ACTION_GET_PROFILE");
		filter.addAction("ACTION_PUT_PHOTO_PROFILE");
		filter.addAction("ACTION_PUT_PROFILE");
		filter.addAction("ACTION_ACCOUNT_DEFAULT");
	}

	@Override
	public void onReceive(String action, int status, Bundle extra) {
		// Adding an account, changing the default and each profile action all just reload the
		// header from AccountCenter.
		if ("ACTION_ADDACCOUNT".equals(action)){
			headerPortraitListLayout.setAccountList(AccountCenter.getInstance().getAccountList());
		} else if (action.equals("ACTION_ACCOUNT_DEFAULT")){
			headerPortraitListLayout.setAccountList(AccountCenter.getInstance().getAccountList());
		} else if (action.equals("ACTION_REMOVEACCOUNT")) {
			// The removed account arrives as a Serializable under the "item" key.
			CMAccount item = (CMAccount) extra.getSerializable("item");
			int childCount = accountContainer.getChildCount();

			// Only the first child whose tag equals the removed account is removed. The loop stops
			// there, so the child count read before the loop stays valid.
			for (int i = 0; i < childCount; i++) {
				View child = accountContainer.getChildAt(i);
				CMAccount account = (CMAccount) child.getTag();
				if (account.equals(item)) {
					accountContainer.removeViewAt(i);
					break;
				}
			}
			// The header is reloaded whether or not a matching row was found.
			headerPortraitListLayout.setAccountList(AccountCenter.getInstance().getAccountList());
		} else if (action.equals("ACTION_PUT_PHOTO_PROFILE")) {
			headerPortraitListLayout.setAccountList(AccountCenter.getInstance().getAccountList());
		} else if (action.equals("ACTION_PUT_PROFILE")) {
			headerPortraitListLayout.setAccountList(AccountCenter.getInstance().getAccountList());
		} else if (action.equals("ACTION_GET_PROFILE")) {
			headerPortraitListLayout.setAccountList(AccountCenter.getInstance().getAccountList());
		}
	}
}
