/*
 * Shows attachments on segmented pages in the order files, photos and, only when opened from the
 * drawer, favorites, so the pager has two or three pages. Tapping a segment calls a check method
 * that marks the segments and moves the pager, and a swipe reaches the same method through
 * onPageSelected. Choosing an account in the title popup rebuilds the token JSON string and passes
 * it with the mailbox to every page that exists. An "ACTION_NOTIFY_ATTACHMENTS" broadcast
 * refreshes the photo and file lists. After a state restore, findPagerFragment reuses the
 * fragments the fragment manager brought back, so it needs the pager found first.
 */
package com.belrador.letterchat.ui.activities.attachments;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.common.lib.navigation.NavBarMenu;
import com.common.lib.navigation.NavBarMenuItem;
import com.common.lib.navigation.NavBarView;
import com.common.lib.navigation.OnNavBarMenuListener;
import com.common.lib.ui.BaseActivity;
import com.common.lib.ui.BaseFragment;
import com.common.lib.utils.DipPixUtil;
import com.common.lib.utils.StatusBarUtil;
import com.belrador.letterchat.R;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.data.CMAllInBoxesAccount;
import com.belrador.letterchat.ui.activities.attachments.view.AttachmentSegmentButton;
import com.belrador.letterchat.ui.popupwindow.AccountPopupWindow;
import com.belrador.letterchat.ui.popupwindow.OnOptionClickListener;

import java.util.ArrayList;
import java.util.List;

public class NewAttachmentActivity extends BaseActivity {

    private ViewPager viewPager;
    private List<BaseFragment> fragmentList;
    private NewAttachmentPicFragment picFragment;
    private NewAttachmentFileFragment fileFragment;
    private NewAttachmentFavoriteFragment favoriteFragment;
    /**
     * JSON string of account tokens for the fragments; null until initTokens runs, replaced on
     * every account change.
     */
    private String tokens = null;
    private AccountPopupWindow accountWindow;
    private CMAccount account;
    private String someOneEmailAddress;
    /**
     * From the boolean extra "from"; it decides whether the favorites segment and page exist and
     * which theme the toolbar and segments use.
     */
    private boolean fromDrawer;
    private AttachmentSegmentButton segPhoto;
    private AttachmentSegmentButton segFile;
    private AttachmentSegmentButton segFavorite;

    @Override
    public void statusBarWhite() {
        // Night mode does not change the result: both branches make the bar blue when opened from
        // the drawer and white otherwise.
        if (AppContext.getInstance().commonSetting.getNightMode()) {
            if (fromDrawer) {
                StatusBarUtil.setStatusBarBlue(this);
            } else {
                StatusBarUtil.setStatusBarWhite(this);
            }
        } else {
            if (fromDrawer) {
                StatusBarUtil.setStatusBarBlue(this);
            } else {
                StatusBarUtil.setStatusBarWhite(this);
            }
        }
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        super.setBroadcastFilter(filter);
        // Adds this screen's action to the base filter; onReceive matches the same string.
        filter.addAction("ACTION_NOTIFY_ATTACHMENTS");
    }

    @Override
    public void onReceive(String action, int categoryId, Bundle args) {
        super.onReceive(action, categoryId, args);
        if (action.equals("ACTION_NOTIFY_ATTACHMENTS")) {
            // Each fragment is refreshed only once it has been assigned; the favorites page is not
            // refreshed by this broadcast.
            if (picFragment != null) {
                picFragment.notifyAdapter();

            }
            if (fileFragment != null) {
                fileFragment.notifyAdapter();
            }
        }
    }

    public static void start(Context context) {
        // Starts without an address, so the extra is null and fromDrawer defaults to false.
        start(context, null);
    }

    public static void start(Context context, String emailAddress) {
        Intent starter = new Intent(context, NewAttachmentActivity.class);
        starter.putExtra("emailAddress", emailAddress);
        context.startActivity(starter);
    }

    /**
     * Sets only the "from" extra, so someOneEmailAddress stays null; no starter sets both extras.
     */
    public static void start(Context context, boolean fromDrawer) {
        Intent starter = new Intent(context, NewAttachmentActivity.class);
        starter.putExtra("from", fromDrawer);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_attachment_new;
    }

    @Override
    protected void initBundleExtra() {
        someOneEmailAddress = getIntent().getStringExtra("emailAddress");
        fromDrawer = getIntent().getBooleanExtra("from", false);
    }

    @Override
    protected void initTitle(final NavBarView toolbar) {
        String allAccountsName = getResources().getString(R.string.all_accounts);
        final CMAllInBoxesAccount allInBoxesAccount = new CMAllInBoxesAccount(allAccountsName, allAccountsName);
        List<CMAccount> accounts = new ArrayList<>();
        final TextView titleView = toolbar.getTitleView();
        final TextView subTitleView = toolbar.getSubTitleView();
        Drawable drawable;
        if (fromDrawer) {
            drawable = getResources().getDrawable(R.mipmap.icon_nav_bar_arrow);
        } else {
            // A dark arrow is used off the drawer, where the toolbar keeps its default light look.
            drawable = getResources().getDrawable(R.mipmap.icon_nav_bar_arrow_dark);
        }

        // Same rule as the account count check: one valid-token account hides the popup, otherwise
        // the all-accounts entry comes first and is selected.
        if (AccountCenter.getInstance().getAccountListWithoutInvalidToken().size() == 1) {
            account = AccountCenter.getInstance().getAccountListWithoutInvalidToken().get(0);
            accounts.addAll(AccountCenter.getInstance().getAccountListWithoutInvalidToken());

        } else {
            account = allInBoxesAccount;
            accounts.add(allInBoxesAccount);
            accounts.addAll(AccountCenter.getInstance().getAccountListWithoutInvalidToken());
            drawable.setBounds(0, DipPixUtil.dip2px(NewAttachmentActivity.this, 14), drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!accountWindow.isShowing()) {
                        accountWindow.setSelectedItem((CMAccount) v.getTag());
                        accountWindow.showAsDropDown(toolbar, 0, 0);
                    }
                }
            });
        }

        toolbar.getTitleView().setVisibility(View.VISIBLE);
        toolbar.setTitle(getString(R.string.attachments));
        toolbar.setBottomLineVisibility(View.GONE);

        toolbar.setSubtitle(account.mailbox);

        int iconRes;
        if (fromDrawer) {
            iconRes = R.mipmap.icon_title_menu_w;
        } else {
            iconRes = R.mipmap.icon_toolbar_back;
        }
        toolbar.setHomeIcon(iconRes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Drawer colors are applied the same way in night and day mode.
        if (fromDrawer) {
            titleView.setTextColor(getResources().getColor(R.color.color_w_title));
            subTitleView.setTextColor(getResources().getColor(R.color.color_w_title));
            toolbar.setNavBarBackgroundDrawable(getResources().getColor(R.color.color_a6_title));

        }
        toolbar.setOnNavBarMenuListener(new OnNavBarMenuListener() {
            @Override
            public void onCreateOptionsMenu(NavBarMenu menu) {
            }

            @Override
            public void onPrepareOptionsMenu(NavBarMenu menu) {
            }

            @Override
            public boolean onOptionsItemSelected(NavBarMenuItem item) {
                return false;
            }
        });

        subTitleView.setText(account.mailbox);
        titleView.setTag(account);

        accountWindow = new AccountPopupWindow(this, titleView, null, true);
        accountWindow.setDataList(accounts);
        accountWindow.setSelectedItem(account);
        accountWindow.setOnOptionClickListener(new OnOptionClickListener<CMAccount>() {
            @Override
            public void onOptionClick(CMAccount item, int position) {
                accountWindow.hide();
                subTitleView.setText(item.mailbox);
                titleView.setTag(item);
                account = item;
                // The all-accounts entry maps to a null mailbox, meaning the tokens of every
                // account.
                if (account instanceof CMAllInBoxesAccount) {
                    changeAccount(null);
                } else {
                    changeAccount(account.mailbox);
                }
            }
        });


    }

    private void changeAccount(String calculateMailbox) {
        initTokens(calculateMailbox);
        picFragment.changeAccount(calculateMailbox, tokens);
        fileFragment.changeAccount(calculateMailbox, tokens);
        // favoriteFragment is only created when fromDrawer is true, so this guard keeps the call
        // off a null field.
        if (fromDrawer) {
            favoriteFragment.changeAccount(calculateMailbox, tokens);
        }

    }

    private void initTokens(String calculateMailbox) {
        // A null or empty mailbox takes all accounts' tokens; otherwise a one-element JSON array
        // of that account's cmToken, such as ["abc"] for token abc.
        if (TextUtils.isEmpty(calculateMailbox)) {
            tokens = AccountCenter.getInstance().getTokensListString();
        } else {
            tokens = JSON.toJSONString(new String[]{AccountCenter.getInstance().getAccountByMailbox(calculateMailbox).cmToken});
        }
    }

    @Override
    protected void findViewById() {
        segPhoto = (AttachmentSegmentButton) findViewById(R.id.activity_attachment_new_segment_photos);
        segFile = (AttachmentSegmentButton) findViewById(R.id.activity_attachment_new_segment_files);
        segFavorite = (AttachmentSegmentButton) findViewById(R.id.activity_attachment_new_segment_favorites);
        // GONE removes the favorites segment from the layout entirely, so only two segments take
        // space off the drawer.
        if (fromDrawer) {
            segFavorite.setVisibility(View.VISIBLE);
        } else {
            segFavorite.setVisibility(View.GONE);
        }
        if (!fromDrawer) {
            segFile.setWhiteTheme();
            segPhoto.setWhiteTheme();
        }

        viewPager = (ViewPager) findViewById(R.id.activity_attachment_new_viewpager);
        // With at most three pages, a limit of 2 keeps every page alive; from page 0, pages 1 and
        // 2 are both retained, so switching never rebuilds a page.
        viewPager.setOffscreenPageLimit(2);
        segPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPhoto();
            }
        });
        segFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkFile();
            }
        });
        if (fromDrawer) {
            segFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkFavorite();
                }
            });
        }
    }

    /**
     * Photos are page 1 because files come first. setCurrentItem fires onPageSelected, which calls
     * this method again; the second setCurrentItem targets the page already shown, so no further
     * callback follows.
     */
    private void checkPhoto() {

        segPhoto.setChecked(true);
        segFile.setChecked(false);
        if (fromDrawer) {
            segFavorite.setChecked(false);
        }
        // Index 1 matches the list order built in initData.
        viewPager.setCurrentItem(1);
    }

    private void checkFile() {
        segFile.setChecked(true);
        if (fromDrawer) {
            segFavorite.setChecked(false);
        }

        segPhoto.setChecked(false);
        viewPager.setCurrentItem(0);
    }

    private void checkFavorite() {
        // The favorites segment only has a click listener and page 2 only exists when fromDrawer
        // is true, so this method is reached only from the drawer.
        if (fromDrawer) {
            segFavorite.setChecked(true);
        }

        segFile.setChecked(false);
        segPhoto.setChecked(false);
        viewPager.setCurrentItem(2);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // The first pages show every account, so tokens are built for all of them before the
        // fragments are made.
        initTokens(null);
        fragmentList = new ArrayList<>();
        // Each position passed here must equal the page index in fragmentList below; pic 1, file
        // 0, favorite 2.
        picFragment = findPagerFragment(savedInstanceState, 1, NewAttachmentPicFragment.getInstance(this.tokens, someOneEmailAddress));
        fileFragment = findPagerFragment(savedInstanceState, 0, NewAttachmentFileFragment.getInstance(this.tokens, someOneEmailAddress));
        // Set on whichever instance is used, fresh or restored, because a restored fragment would
        // not keep a field value set before.
        picFragment.fromDrawer = fromDrawer;
        fileFragment.fromDrawer = fromDrawer;
        if (fromDrawer) {
            favoriteFragment = findPagerFragment(savedInstanceState, 2, NewAttachmentFavoriteFragment.getInstance(this.tokens, someOneEmailAddress));
        }
        // 顺序：文件 图片 收藏
        fragmentList.add(fileFragment);
        fragmentList.add(picFragment);
        if (fromDrawer) {
            fragmentList.add(favoriteFragment);
        }
        viewPager.setAdapter(new AttachmentViewPagerAdapter(getSupportFragmentManager(), fragmentList));

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page index maps to the segment order files, photos, favorites.
                switch (position) {
                    case 0:
                        checkFile();
                        break;
                    case 1:
                        checkPhoto();
                        break;
                    case 2:
                        checkFavorite();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * After a restore the pager shows the fragments the fragment manager brought back, so those
     * are used instead of the new ones.
     */
    private <T extends Fragment> T findPagerFragment(Bundle savedInstanceState, int position, T fragment) {
        // Without saved state nothing can have been restored. The tag "android:switcher:" plus
        // pager id and position is the name FragmentPagerAdapter gives each fragment it adds, so
        // the pager must already be found by findViewById.
        Fragment restored = savedInstanceState == null ? null
                : getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + position);
        // When nothing was found, or the found fragment is of another class, the fresh instance
        // passed in is returned; the unchecked cast is reached only after isInstance succeeds.
        return fragment.getClass().isInstance(restored) ? (T) restored : fragment;
    }

    /**
     * getItem is only asked for pages the fragment manager does not already hold, so after a
     * restore the list must contain the restored fragments for the activity's fields to point at
     * the pages on screen.
     */
    private static class AttachmentViewPagerAdapter extends FragmentPagerAdapter {
        private List<BaseFragment> fragmentList;

        public AttachmentViewPagerAdapter(FragmentManager fm, List<BaseFragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            // A null list gives zero pages.
            return fragmentList == null ? 0 : fragmentList.size();
        }

    }
}
