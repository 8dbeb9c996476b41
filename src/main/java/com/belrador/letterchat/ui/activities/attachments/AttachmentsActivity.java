/*
 * Shows the user's mail attachments on two pages, pictures and then files, in a ViewPager, with
 * two radio buttons and their underline and shadow views kept in step with the current page. The
 * toolbar title can open an account popup; picking an entry rebuilds the token string and passes
 * the mailbox and tokens to both fragments. fromDrawer is read from the intent and must be set
 * before statusBarWhite and initTitle run, because both branch on it. initData must have created
 * the fragments before an account is picked, since changeAccount calls them directly.
 */
package com.belrador.letterchat.ui.activities.attachments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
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
import com.belrador.letterchat.ui.popupwindow.AccountPopupWindow;
import com.belrador.letterchat.ui.popupwindow.OnOptionClickListener;

import java.util.ArrayList;
import java.util.List;

public class AttachmentsActivity extends BaseActivity {

    private RadioButton rbPic;
    private RadioButton rbFile;
    private ViewPager viewPager;
    private View viewPicLine;
    private View viewFileline;
    private List<BaseFragment> fragmentList;
    private AttachmentPictureFragment picFragment;
    private AttachmentFileFragment fileFragment;
    /**
     * JSON string of account tokens handed to the fragments; it stays null until initTokens runs
     * and is replaced on every account change.
     */
    private String tokens = null;
    private AccountPopupWindow accountWindow;
    /**
     * Account shown in the subtitle; the all-accounts placeholder stands for every account and is
     * turned into a null mailbox before it reaches changeAccount.
     */
    private CMAccount account;
    private String someOneEmailAddress;
    /**
     * From the boolean extra "from", false when absent; it picks the home icon, title arrow,
     * toolbar colors and status bar color.
     */
    private boolean fromDrawer;
    private View viewPicShadow;
    private View viewFileShadow;

    @Override
    public void statusBarWhite() {
        // In night mode the status bar is always white; otherwise it is blue only when the screen
        // was opened from the drawer.
        if (AppContext.getInstance().commonSetting.getNightMode()) {
            StatusBarUtil.setStatusBarWhite(this);
        } else {
            if (fromDrawer) {
                StatusBarUtil.setStatusBarBlue(this);
            } else {
                StatusBarUtil.setStatusBarWhite(this);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_attachments;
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
            drawable = getResources().getDrawable(R.mipmap.icon_title_arrow);
        }

        // With exactly one account that has a valid token, that account is selected and the title
        // gets no arrow or click handler, so the popup can never open. With zero or several
        // accounts the all-accounts entry is put first and selected; for example, two accounts
        // give a popup list of three entries.
        if (AccountCenter.getInstance().getAccountListWithoutInvalidToken().size() == 1) {
            account = AccountCenter.getInstance().getAccountListWithoutInvalidToken().get(0);
            accounts.addAll(AccountCenter.getInstance().getAccountListWithoutInvalidToken());

        } else {
            account = allInBoxesAccount;
            accounts.add(allInBoxesAccount);
            accounts.addAll(AccountCenter.getInstance().getAccountListWithoutInvalidToken());
            drawable.setBounds(0, DipPixUtil.dip2px(AttachmentsActivity.this, 14), drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The title's tag holds the last chosen account, so the popup opens with the
                    // current choice marked.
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
        // Both the menu icon and the back arrow simply go back.
        toolbar.setHomeIcon(iconRes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (fromDrawer) {
            if (AppContext.getInstance().commonSetting.getNightMode()) {
                toolbar.setNavBarBackgroundDrawable(getResources().getColor(R.color.color_d2));
                titleView.setTextColor(getResources().getColor(R.color.color_a));
                subTitleView.setTextColor(getResources().getColor(R.color.color_a));
            } else {
                toolbar.setNavBarBackgroundDrawable(getResources().getColor(R.color.color_a));
                titleView.setTextColor(getResources().getColor(R.color.color_w));
                subTitleView.setTextColor(getResources().getColor(R.color.color_w2));
            }
        }

        // Menu callbacks are left empty and return false, so the toolbar handles no menu items
        // here.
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
        // The tag carries the selected account so the title click handler can read it back later.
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
                // The all-accounts entry becomes a null mailbox, which initTokens reads as "every
                // account".
                changeAccount(account instanceof CMAllInBoxesAccount ? null : account.mailbox);
            }
        });


    }

    /**
     * Tokens are rebuilt first, so both fragments get the same mailbox and the same new token
     * string.
     */
    private void changeAccount(String calculateMailbox) {
        initTokens(calculateMailbox);
        picFragment.changeAccount(calculateMailbox, tokens);
        fileFragment.changeAccount(calculateMailbox, tokens);
    }

    private void initTokens(String calculateMailbox) {
        // A null or empty mailbox takes the token list of all accounts from AccountCenter;
        // otherwise the result is a one-element JSON array of that account's cmToken, so a token
        // abc becomes ["abc"].
        if (TextUtils.isEmpty(calculateMailbox)) {
            tokens = AccountCenter.getInstance().getTokensListString();
        } else {
            tokens = JSON.toJSONString(new String[]{AccountCenter.getInstance().getAccountByMailbox(calculateMailbox).cmToken});
        }
    }

    @Override
    protected void findViewById() {
        rbPic = (RadioButton) findViewById(R.id.activity_attachments_rg_btnPic);
        rbFile = (RadioButton) findViewById(R.id.activity_attachments_rg_btnFile);
        viewPager = (ViewPager) findViewById(R.id.activity_attachments_viewpager);
        viewPicLine = findViewById(R.id.activity_attachments_rg_btnPic_line);
        viewFileline = findViewById(R.id.activity_attachments_rg_btnFile_line);
        viewPicShadow = findViewById(R.id.activity_attachments_rg_btnPic_shadow);
        viewFileShadow = findViewById(R.id.activity_attachments_rg_btnFile_shadow);
    }

    /**
     * The selected tab shows its underline and hides its shadow, while the other tab does the
     * opposite.
     */
    private void checkPic() {
        rbPic.setChecked(true);
        rbFile.setChecked(false);
        viewPicLine.setVisibility(View.VISIBLE);
        viewFileline.setVisibility(View.INVISIBLE);
        viewPicShadow.setVisibility(View.INVISIBLE);
        viewFileShadow.setVisibility(View.VISIBLE);

    }

    private void checkFile() {
        rbPic.setChecked(false);
        rbFile.setChecked(true);
        viewPicLine.setVisibility(View.INVISIBLE);
        viewFileline.setVisibility(View.VISIBLE);
        viewPicShadow.setVisibility(View.VISIBLE);
        viewFileShadow.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Fragments start with the tokens of every account; someOneEmailAddress is passed on as
        // read from the intent and may be null.
        initTokens(null);
        fragmentList = new ArrayList<>();
        picFragment = AttachmentPictureFragment.getInstance(this.tokens, someOneEmailAddress);
        fileFragment = AttachmentFileFragment.getInstance(this.tokens, someOneEmailAddress);
        // List order fixes the page index, 0 for pictures and 1 for files, which onPageSelected
        // and both button clicks rely on.
        fragmentList.add(picFragment);
        fragmentList.add(fileFragment);
        viewPager.setAdapter(new AttachmentViewPagerAdapter(getSupportFragmentManager(), fragmentList));

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes and button taps both end up here, because setCurrentItem reports the page
                // change through this listener.
                switch (position) {
                    case 0:
                        checkPic();
                        break;
                    case 1:
                        checkFile();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        rbFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        rbPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        // Page 0, pictures, is shown first, so its button starts checked.
        rbPic.setChecked(true);
    }

    /**
     * Serves the fragments built in initData by index; FragmentPagerAdapter asks getItem only for
     * a page it has not added to the fragment manager yet.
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
