package com.belrador.letterchat.ui.activities.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.lib.common.NetworkState;
import com.common.lib.dialog.AlertDialog;
import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseMainActivity;
import com.common.lib.utils.DipPixUtil;
import com.common.lib.utils.StatusBarUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.belrador.letterchat.R;
import com.belrador.letterchat.ad.ADManager;
import com.belrador.letterchat.ad.ADUnitEnum;
import com.belrador.letterchat.api.ADUnitsApi;
import com.belrador.letterchat.api.AccountApi;
import com.belrador.letterchat.api.PayApi;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.center.ContactCenter;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.gcm.CMGcmRegistrationIntentService;
import com.belrador.letterchat.manager.AnalyticsManager;
import com.belrador.letterchat.manager.InternationalManager;
import com.belrador.letterchat.ui.activities.addaccount.AddAccountProviderActivity;
import com.belrador.letterchat.ui.activities.me.SettingGuide;
import com.belrador.letterchat.ui.activities.message.MessageListActivity;
import com.belrador.letterchat.ui.activities.navigation.DrawerNavigationLayout;
import com.belrador.letterchat.ui.activities.navigation.IDrawerController;
import com.belrador.letterchat.ui.activities.send.EmailEditActivity;
import com.belrador.letterchat.ui.activities.setting.GeneralSettingsActivity;
import com.belrador.letterchat.ui.activities.thread.UnreadCounter;
import com.belrador.letterchat.ui.layout.TabHostLayout;
import com.belrador.letterchat.ui.widgets.NoSlideViewPager;
import com.belrador.letterchat.utils.UIUtils;

import java.net.URLDecoder;
import java.util.ArrayList;

public class MainActivity extends BaseMainActivity implements IDrawerController {

    TabHostLayout tabHostLayout;
    public DrawerLayout drawerLayout;
    DrawerNavigationLayout navigationLayout;
    private ArrayList<MainTabFragment> list;
    private static final int TAB_THREAD = 0;
    private static final int TAB_CONTACTS = 1;
    private static final int TAB_ME = 2;

    private NoSlideViewPager pager;

    private RelativeLayout rlNetWorkStateTips;
    private MyFragmentPagerAdapter adapter;
    boolean isShowSignOut;
    private boolean hasRevoke;

    private ThreadFragment threadFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is set before super.onCreate so that views and strings loaded during base
        // activity setup already use the chosen language.
        InternationalManager.getInstance().setAppLocale(getResources(), AppContext.getInstance().commonSetting.getLanguageIndex());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View getContentView() {

        String from = getIntent().getStringExtra("type");

        // A "switch" launch clears the cached all-inboxes list before the layout is built. A
        // "revoke" launch is handled later in initData.
        if (!TextUtils.isEmpty(from) && from.equals("switch")) {
            AccountCenter.getInstance().setAllInboxes(null);
        } else if (!TextUtils.isEmpty(from) && from.equals("revoke")) {
            hasRevoke = true;
        }

        View baseView = LayoutInflater.from(this).inflate(R.layout.activity_main_navigation, null);
        return baseView;
    }

    @Override
    protected void initBundleExtra() {
        if (checkPlayServices()) {
            // Start IntentService to register this application with GCM.
            if (AppContext.getInstance().commonSetting.getDeviceID() == null) {
                Intent intent = new Intent(this, CMGcmRegistrationIntentService.class);
                startService(intent);
            }
        }
    }


    @Override
    public void statusBarWhite() {

    }

    public void statusBarGreen() {
        StatusBarUtil.setStatusBarGreen(this);
    }

    @Override
    protected void initTitle(NavBarView navBarView) {
        navBarView.setNavBarBackgroundDrawable(getResources().getColor(R.color.color_a6_title));
        TextView tvTitle = navBarLayout.getTitleView();
        tvTitle.setTextColor(getResources().getColor(R.color.color_w_title));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.text_size_2));

        navBarLayout.getTitleArea().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                list.get(pager.getCurrentItem()).scrollToTop();
            }
        });

        TextView tvSub = navBarLayout.getSubTitleView();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvSub.getLayoutParams();
        params.gravity = Gravity.TOP | Gravity.LEFT;
        tvSub.setLayoutParams(params);
        tvSub.setPadding(DipPixUtil.dip2px(this, 1), 0, 0, DipPixUtil.dip2px(this, 2));
        tvSub.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.text_size_5));
        tvSub.setTextColor(getResources().getColor(R.color.color_w_title));
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void findViewById() {
        tabHostLayout = (TabHostLayout) findViewById(R.id.layout_main_tabhost);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        pager = (NoSlideViewPager) findViewById(R.id.layout_main_viewpager);
        rlNetWorkStateTips = (RelativeLayout) findViewById(R.id.activity_main_rl_networkState);
    }

    MainTabFragment.OnInitFinishListener fragmentFinishListener = new MainTabFragment.OnInitFinishListener() {
        @Override
        public void onInitFinis(MainTabFragment fragment) {
            // Only the fragment currently shown, and only once it is attached, may set up the
            // toolbar. A background tab that finishes initialising later must not overwrite it.
            int index = pager.getCurrentItem();
            final MainTabFragment tempFragment = list.get(index);
            if (tempFragment.equals(fragment) && fragment.isAdded()) {
                tempFragment.invokeToolbar();
            }
        }
    };

    @Override
    protected void initData(Bundle savedInstanceState) {

        // 启动广告
        ADUnitsApi.requestAdUnitsConfig();

        // 检测广告；
        ADManager.getInstance().checkAvailable();

        list = new ArrayList<MainTabFragment>();
        threadFragment = findPagerFragment(savedInstanceState, 0, new ThreadFragment());
        ContactsTabFragment contactFragment = findPagerFragment(savedInstanceState, 1, new ContactsTabFragment());
        MeFragment meFragment = findPagerFragment(savedInstanceState, 2, new MeFragment());

        // 将frament的管理交给viewpager
        list.add(threadFragment);
        list.add(contactFragment);
        list.add(meFragment);

        threadFragment.setController(this);
        contactFragment.setController(this);
        meFragment.setController(this);

        threadFragment.setOnInitFinishListener(fragmentFinishListener);
        contactFragment.setOnInitFinishListener(fragmentFinishListener);
        meFragment.setOnInitFinishListener(fragmentFinishListener);

        adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), list);
        // A limit of 3 is more than the two neighbours needed for three tabs, so every tab
        // fragment stays alive and keeps its state while hidden.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(adapter);
        pager.setNoSlide(true);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int position) {
                tabHostLayout.setCurrent(position);
                switch (position) {
                    case TAB_THREAD:
                        threadFragment.showCurrentTab();
                        break;

                    case TAB_CONTACTS:
                        // Leaving the thread tab closes its important menu so it does not stay
                        // open over another tab.
                        if (threadFragment != null) {
                            threadFragment.hideImportantMenu();
                        }
                        contactFragment.showCurrentTab();
                        break;
                    case TAB_ME:
                        if (threadFragment != null) {
                            threadFragment.hideImportantMenu();
                        }
                        break;
                }
                final MainTabFragment tempFragment = list.get(position);
                // invokeToolbar is skipped while the fragment is not yet attached. onInitFinis
                // covers it once init completes.
                if (tempFragment.isAdded()) {
                    tempFragment.invokeToolbar();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // The pager is already on page 0, so this does not fire onPageSelected. That is why the
        // tab host is set directly after initTabHost.
        pager.setCurrentItem(0);

        initTabHost();
        tabHostLayout.setCurrent(pager.getCurrentItem());
        addNavigationLayout();
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(final View drawerView) {
                // A clickable drawer keeps touches from reaching the content underneath it.
                drawerView.setClickable(true);
                AccountCenter.getInstance().fetchAccountFolder(AccountCenter.getInstance().getCurrentAccount(), false);
                AccountCenter.getInstance().fetchCategories();
                navigationLayout.setAdUnitNext();
                if (threadFragment != null) {
                    threadFragment.refreshAdItem(true);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // The top ad view is refreshed after closing, when the unit is available, so it is
                // ready for the next opening.
                if (ADManager.getInstance().adUnitAvailable(ADUnitEnum.ADUnit_DrawerNavigation_Top)) {
                    View adView = ADManager.getInstance().getView(MainActivity.this, ADUnitEnum.ADUnit_DrawerNavigation_Top);
                    navigationLayout.setAdUnitView(adView);
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                Log.e("test", "onDrawerStateChanged new state = " + newState);
            }
        });
        checkAccount();
        UnreadCounter.INSTANCE.checkUnreadCount(this);
        AccountCenter.getInstance().verifyAccountDevice();
        com.belrador.letterchat.ui.utils.StatusBarUtil.setColorNoTranslucentForDrawerLayout(this, drawerLayout, getResources().getColor(R.color.color_a6_title));

        boolean boo = getIntent().getBooleanExtra("language", false);
        if (boo) {
            // false skips the page animation. Index 2 is TAB_ME.
            pager.setCurrentItem(2, false);
            GeneralSettingsActivity.start(this);
        }

        // 在下一帧再次应用语言设置
        pager.post(new Runnable() {
            @Override
            public void run() {
                InternationalManager.getInstance().setAppLocale(getResources(), AppContext.getInstance().commonSetting.getLanguageIndex());
            }
        });

        // A revoked account is unregistered and marked invalid and unbound before contacts reload.
        // The ACTION_LOGOFF broadcast is sent even when no account matches the email. This
        // activity receives it and shows the sign-out dialog.
        if (hasRevoke) {
            CMAccount account = AccountCenter.getInstance().getAccountByMailbox(getIntent().getStringExtra("email"));
            if (account != null) {
                AccountApi.unregisterAccount(account);
                account.isValid = false;
                account.isBind2Device = false;
                AccountCenter.getInstance().updateAccount(account);
            }
            ContactCenter.getInstance().reloadContacts();

            Bundle bundle = new Bundle();
            bundle.putString("email", getIntent().getStringExtra("email"));
            // The flag is cleared before broadcasting so the revoke handling runs once per
            // creation.
            hasRevoke = false;
            AppContext.getBroadcast().sendBroadcast("ACTION_LOGOFF", 1048580, bundle);
        }

        // A non-empty VIP cache holds a payment result still to be sent, and it is uploaded at
        // startup.
        if (!TextUtils.isEmpty(AppContext.getInstance().commonSetting.getVIPCache())){
            PayApi.uploadPayResult(AppContext.getInstance().commonSetting.getVIPCache());
        }
    }

    /**
     * With no account, the add-account flow starts and external intents are ignored. This also
     * runs on every onNewIntent.
     */
    private void checkAccount() {
        boolean hasAccount = AccountCenter.getInstance().hasAccount();
        if (!hasAccount) {
            addAccount();
        } else {
            if (getIntent() != null) {
                getEmailIntent(getIntent());
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before checkAccount, because getEmailIntent reads some extras
        // through getIntent() rather than its parameter.
        setIntent(intent);
        checkAccount();
    }

    private void getEmailIntent(Intent intent) {
        if (Intent.ACTION_SENDTO.equals(intent.getAction()) || Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri != null && "mailto".equals(uri.getScheme())) {
                String mailto = uri.toString().substring(7);
                String mailaddres = toUtf8(mailto);
                Intent intent1 = new Intent(this, EmailEditActivity.class);
                intent1.putExtra("email", mailaddres);
                intent1.putExtra("type", "EMAIL_ADDRESS_OUTSIDE");
                startActivity(intent1);
            }
        } else if (Intent.ACTION_SEND.equals(intent.getAction())) {
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            Intent intent1 = new Intent(this, EmailEditActivity.class);
            intent1.putExtra("type", "SHARE_OUTSIDE");
            intent1.putExtra("uri", uri);
            if (intent.getClipData() != null) {
                intent1.setClipData(intent.getClipData());
            }
            // Subject and text come from getIntent(), not from the intent parameter. Both call
            // paths pass getIntent(), so they are the same object.
            if (!TextUtils.isEmpty(getIntent().getStringExtra(Intent.EXTRA_SUBJECT))) {
                intent1.putExtra(Intent.EXTRA_SUBJECT, getIntent().getStringExtra(Intent.EXTRA_SUBJECT));
            }
            if (!TextUtils.isEmpty(getIntent().getStringExtra(Intent.EXTRA_TEXT))) {
                intent1.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra(Intent.EXTRA_TEXT));
            }
            startActivity(intent1);
        } else if ("goto_message_list".equals(intent.getAction())) {
            Intent intent1 = new Intent(this, MessageListActivity.class);
            intent1.putExtra("type", intent.getStringExtra("goto_message_list"));
            intent1.putExtra("thread", intent.getSerializableExtra("thread"));
            startActivity(intent1);
        }
    }

    /**
     * Null or empty input returns "". If URL decoding throws (for example a truncated escape like
     * "%4"), the input is kept as is except that "%40" becomes "@".
     */
    public String toUtf8(String oldStr) {
        String result = "";
        if (!TextUtils.isEmpty(oldStr)) {
            try {
                result = URLDecoder.decode(oldStr, "utf-8");
            } catch (Exception e) {
                result = oldStr.replace("%40", "@");
            }
        }
        return result;
    }

    private void initFromIntent(Intent intent) {
        String[] contacts = intent.getStringArrayExtra(Intent.EXTRA_EMAIL);
        String[] ccs = intent.getStringArrayExtra(Intent.EXTRA_CC);
        if (ccs != null) {
        }
        String[] bccs = intent.getStringArrayExtra(Intent.EXTRA_BCC);
        if (bccs != null) {
        }
        String subject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        Uri uri = intent.getData();
        CharSequence body = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);

        if (Intent.ACTION_SEND.equals(intent.getAction()) && intent.hasExtra(Intent.EXTRA_STREAM)) {
            String type = intent.getType();
            Uri stream = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        }
    }

    protected void onResume() {
        super.onResume();
        // The network tip reflects connectivity on every resume, because broadcasts are not seen
        // while paused.
        boolean isNetAvaliable = NetworkState.isNetworkAvailable(this);
        if (isNetAvaliable) {
            rlNetWorkStateTips.setVisibility(View.GONE);
        } else {
            rlNetWorkStateTips.setVisibility(View.VISIBLE);
        }
    }

    private void addAccount() {
        AnalyticsManager.getInstance().postEvent("add.entrance", 4);
        Intent intent = new Intent(this, AddAccountProviderActivity.class);
        intent.putExtra("type", true);
        // Request code 1 must match the check in onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // Cancelling the add-account screen while still having no account leaves the main
            // screen, since it cannot work without one.
            if (resultCode == Activity.RESULT_CANCELED) {
                if (!AccountCenter.getInstance().hasAccount()) {
                    MainActivity.this.onBackPressed();
                }
            }
        }
    }

    private void addNavigationLayout() {
        navigationLayout = (DrawerNavigationLayout) findViewById(R.id.activity_main_naviagtion_layout);
        navigationLayout.setController(this);
        ViewGroup.LayoutParams lp = navigationLayout.getLayoutParams();
        // The drawer takes six sevenths of the screen width. For example, a 1080 px screen gives
        // (int)(6 × 1080 / 7.0) = 925 px.
        lp.width = (int) (6.0f * UIUtils.getScreenWidth(this) / 7.0f);
        navigationLayout.setLayoutParams(lp);
    }

    public void initTabHost() {
        tabHostLayout.add(0, getResources().getString(R.string.inbox), R.drawable.font_icon_message, R.drawable.font_icon_message_selected);
        tabHostLayout.add(1, getResources().getString(R.string.title_contacts), R.drawable.font_icon_contact, R.drawable.font_icon_contact_selected);
        tabHostLayout.add(2, getResources().getString(R.string.settings), R.drawable.font_icon_me, R.drawable.font_icon_me_selected);
        tabHostLayout.setImageOffset(0, 0, 0, DipPixUtil.dip2px(this, 9));
        TabHostLayout.TabHostItem item = tabHostLayout.getItem(0);
        // The badge count must be set before buildTabhost so the first drawing shows it.
        item.count = UnreadCounter.INSTANCE.getAllUnreadCount();
        tabHostLayout.buildTabhost();
        tabHostLayout.setOnItemClickListener(new TabHostLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int oldindex, int index) {
                int currentIndex = pager.getCurrentItem();
                // The pager is moved to oldindex. When it already shows that page, the fragment at
                // index is scrolled to top instead.
                if (currentIndex != oldindex) {
                    pager.setCurrentItem(oldindex);
                } else {
                    MainTabFragment currentFragment = list.get(index);
                    currentFragment.scrollToTop();
                }
            }

            @Override
            public boolean onItemLongClick(int oldindex, int index) {
                // A long press opens the drawer only when the thread tab is both shown and
                // pressed. Returning true consumes the press, and any other case returns false.
                if (pager.getCurrentItem() == TAB_THREAD && index == TAB_THREAD) {
                    openDrawer();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void closeDrawer() {
        drawerLayout.closeDrawer(Gravity.START);
    }

    @Override
    public void openDrawer() {
        drawerLayout.openDrawer(Gravity.START);
    }

    @Override
    public void disableDrawer(boolean disable) {
        if (disable) {
            // Locking closed also blocks swipe opening. Unlocking only changes the lock mode.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            navBarLayout.setHomeIcon(0);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }


    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        super.setBroadcastFilter(filter);
        filter.addAction("ACTION_LOGOFF");
        filter.addAction("ACTION_ADDACCOUNT");
        filter.addAction("ACTION_REMOVEACCOUNT");
        filter.addAction("ACTION_UNREADCNT_CHANGED");
        filter.addAction("ACTION_NETWORK_CHANGED");
        filter.addAction("ACTION_IS_FORGROUND_PROCESS");
        filter.addAction("ACTION_IS_BACKGROUND_PROCESS");
        filter.addAction("ACTION_FOLDERS");
        filter.addAction("ACTION_CATEGORIES");
        filter.addAction("ACTION_ACCOUNT_DEFAULT");
        filter.addAction("ACTION_LANGUAGE");
    }

    public static void start(Context context) {
        // A null context is ignored.
        if (context != null) {
            Intent starter = new Intent(context, MainActivity.class);
            context.startActivity(starter);
        }
    }

    @Override
    public void onReceive(String action, int type, Bundle bundle) {
        super.onReceive(action, type, bundle);
        if (action.equals("ACTION_LOGOFF")) {
            navigationLayout.update();
            // isShowSignOut is set in logoff and nothing in this class resets it, so at most one
            // sign-out dialog is shown per activity instance.
            if (!isShowSignOut) {
                logoff(bundle.getString("email"));
            }
        } else if (action.equals("ACTION_ACCOUNT_DEFAULT")) {
            PayApi.checkVip();
            navigationLayout.refreshAccountFolder();
        }else if (action.equals("ACTION_FOLDERS")) {
            navigationLayout.refreshAccountFolder();
        } else if (action.equals("ACTION_ADDACCOUNT")){
            PayApi.checkVip();
            pager.setCurrentItem(0);
            navigationLayout.refreshAccountFolderWithAddAccount();
        } else if (action.equals("ACTION_REMOVEACCOUNT")) {
            if (!AccountCenter.getInstance().hasAccount()) {
                addAccount();
            }
            PayApi.checkVip();
            navigationLayout.refreshAccountFolder();
        } else if (action.equals("ACTION_UNREADCNT_CHANGED")) {
            UnreadCounter.INSTANCE.checkUnreadCount(this);
            // The first tab's badge is refreshed. setCurrent on the current page redraws the tab
            // host with the new count.
            TabHostLayout.TabHostItem item = tabHostLayout.getItem(0);
            item.count = UnreadCounter.INSTANCE.getAllUnreadCount();
            tabHostLayout.setCurrent(pager.getCurrentItem());
        } else if (action.equals("ACTION_NETWORK_CHANGED")) {
            boolean isNetAvaliable = NetworkState.isNetworkAvailable(this);
            if (isNetAvaliable) {
                rlNetWorkStateTips.setVisibility(View.GONE);
            } else {
                rlNetWorkStateTips.setVisibility(View.VISIBLE);
            }
        } else if (action.equals("ACTION_IS_FORGROUND_PROCESS")) {
            AppContext.getInstance().accountSetting.clearAccountUnreadNotification();
            AnalyticsManager.getInstance().uploadUserOpen(2);
        } else if (action.equals("ACTION_CATEGORIES")) {
            navigationLayout.setCategoriesFooter();
        } else if (action.equals("ACTION_IS_BACKGROUND_PROCESS")) {
            AnalyticsManager.getInstance().postEvent("app.end");
            AnalyticsManager.getInstance().uploadEvent();
        }else if (action.equals("ACTION_LANGUAGE")) {
            // A language change recreates the main screen. The new instance sees the "language"
            // extra, opens the settings tab and GeneralSettingsActivity.
            finish();
            Intent intent = new Intent(this,MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("language",true);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the drawer, then leaves thread edit mode, and only then falls through
        // to the default behaviour.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            closeDrawer();
        } else if (AccountCenter.getInstance().hasAccount() && threadFragment != null && threadFragment.isEditing()) {
            threadFragment.stopEdit();
        } else {
            super.onBackPressed();
        }
    }


    public void logoff(final String mail) {
        isShowSignOut = true;
        AlertDialog dialog = new AlertDialog(this)
                .setContentText(mail + getResources().getString(R.string.main_Settings_has_expired_Please_log_in_again))
                .setCancelText(getString(R.string.delete_account))
                .setConfirmText(getString(R.string.login_again))
                .setConfirmClickListener(new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(AlertDialog alertDialog) {
                        SettingGuide.gotoAddAccount(MainActivity.this);
                    }
                });
        dialog.setCancelClickListener(new AlertDialog.OnClickListener() {
            @Override
            public void onClick(AlertDialog alertDialog) {
                Bundle b = new Bundle();
                // Before asking to delete, the view switches to All Inboxes so the folder list no
                // longer points at the account being removed.
                b.putString("id", "All:");
                b.putString("folder", getString(R.string.others_All_Inboxes));
                AppContext.getBroadcast().sendBroadcast("ACTION_CHANGE_FOLDER", 1048576, b);
                AlertDialog dialog = new AlertDialog(MainActivity.this)
                        .setContentText(getResources().getString(R.string.main_Are_you_sure_that_you_want_to_delete_the_Account))
                        .setCancelText(getResources().getString(R.string.others_CANCEL))
                        .setConfirmText(getResources().getString(R.string.undo_delete))
                        .setConfirmClickListener(new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(AlertDialog alertDialog) {
                                // The deletion is posted to workHandler rather than run in the
                                // click handler. It looks the account up by mailbox only when the
                                // task runs.
                                AppContext.getInstance().workHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        AccountCenter.getInstance().deleteAccount(AccountCenter.getInstance().getAccountByMailbox(mail));
                                    }
                                });
                            }
                        });
                dialog.changeAlertType(3);
                dialog.show();
            }
        });
        dialog.show();
    }

    public int getCurrentTab() {
        return pager.getCurrentItem();
    }

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Returns false whenever Play services are unavailable, so GCM registration is skipped. A
     * resolvable error shows the system dialog; an unsupported device closes this activity.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * After a restore the pager shows the fragments the fragment manager brought back, so those
     * are used instead of the new ones.
     */
    private <T extends Fragment> T findPagerFragment(Bundle savedInstanceState, int position, T fragment) {
        Fragment restored = savedInstanceState == null ? null
                : getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
        return fragment.getClass().isInstance(restored) ? (T) restored : fragment;
    }

    /**
     * Returns the pre-built fragments from the list shared with the activity. Page index equals
     * list index and TAB_* order.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        ArrayList<MainTabFragment> list;

        public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<MainTabFragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment = list.get(i);
            return fragment;
        }
    }

    public void setTabHostVisibility(int visibility){
        tabHostLayout.setVisibility(visibility);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ad loading stops only after the base class finishes its teardown.
        ADManager.getInstance().stopLoadAd();
    }
}
