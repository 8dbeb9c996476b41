/*
 * Builds a navigation bar from an inflated layout: a home icon or text on the left, a title area
 * with an optional subtitle, a custom-view slot, and a row of action items on the right. The
 * actions come from a menu listener. Setting one creates a fresh NavBarMenu, lets the listener
 * fill it, and adds one inflated view per visible bar item, plus a generated "more" item when any
 * item is kept out of the bar. The menu's status listener clears and rebuilds the whole action row
 * whenever an item reports a change. Tapping "more" opens a popup helper anchored to that item,
 * and the helper reports selections and closing back through the two callback methods.
 */
package com.common.lib.navigation;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chatmail.resource.view.FontTextView;
import com.common.lib.nav_bar.R;

public class NavBarView extends FrameLayout implements MenuPresenter.Callback {
    private static final String TAG = NavBarView.class.getSimpleName();

    /**
     * Last height passed to setHeight, in pixels. It stays 0 until then and is never read from the
     * layout.
     */
    public int navbarHeight;

    private View navBarView;
    // left
    private ImageView homeButton;
    public FontTextView homeText;
    // action menu
    private LinearLayout actionContainer;
    // custom
    private LinearLayout titleAreaView;
    private RelativeLayout customContainer;
    // title
    private FontTextView titleView;
    // subtitle
    private FontTextView subTitleView;

    /**
     * Pixel height given to each action item view when it is added to the row, read once from the
     * navbar_size dimension.
     */
    private int mNavBarItemSize;
    // menu
    private NavBarMenu menu;
    /**
     * When null there is no menu and the action row is empty; setOnNavBarMenuListener keeps the
     * two in step.
     */
    private OnNavBarMenuListener navBarMenuListener;

    /**
     * Icon for the generated overflow item. A change applies only from the next rebuild, because
     * the item is created inside initMenu.
     */
    private int moreDefaultResId = R.drawable.navbar_icon_more_menu;

    /**
     * Rebuilds the action row from scratch on every change. Clearing first is needed because
     * initMenu only appends views, so without it every item would be added twice.
     */
    private NavBarMenuItemStatusChangedListener statusChangedListener = new NavBarMenuItemStatusChangedListener() {
        @Override
        public void onMenuItemStatusChanged() {
            actionContainer.removeAllViews();
            initMenu();
        }
    };

    /**
     * Zero means action items get no background at all, rather than the layout's default.
     */
    private int actionBackgroundResId = R.drawable.nav_bar_item_background;
    /**
     * A color resource id, not a color value, resolved with getColor when items are built; 0
     * leaves the text color alone.
     */
    int menuItemTextColor;

    /**
     * Shows the item's title as a short toast on long press. It returns true in every case, so the
     * press is consumed even when there is no title.
     */
    private OnLongClickListener longClickListener = new OnLongClickListener() {

        public boolean onLongClick(View v) {
            NavBarMenuItem menuItem = (NavBarMenuItem) v.getTag();
            if (menuItem != null && !TextUtils.isEmpty(menuItem.getTitle())) {
                Toast.makeText(getContext(), menuItem.getTitle(), Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    };

    private OnClickListener clickListener = new OnClickListener() {

        public void onClick(View v) {
            // The tag holds the NavBarMenuItem that addItem stored on the view.
            NavBarMenuItem menuItem = (NavBarMenuItem) v.getTag();

            // The generated overflow item opens the popup instead of being reported to the
            // listener.
            if (menuItem.getItemId() == R.id.navbar_more_id) {
                showPopupMenu();
            } else {
                if (navBarMenuListener != null) {
                    navBarMenuListener.onOptionsItemSelected(menuItem);
                }
            }
        }
    };

    public NavBarView(Context context) {
        this(context, null);
    }

    public NavBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflates into this view itself, so the findViewById lookups below search the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.layout_navbar, this);

        navBarView = findViewById(R.id.layout_nav_bar_container);

        homeButton = ((ImageView) findViewById(R.id.nav_bar_icon));
        homeText = ((FontTextView) findViewById(R.id.nav_bar_icon_text));
        actionContainer = ((LinearLayout) findViewById(R.id.layout_nav_bar_action));
        titleAreaView = ((LinearLayout) findViewById(R.id.layout_nav_bar_title_area));
        customContainer = ((RelativeLayout) findViewById(R.id.layout_nav_bar_custom));
        titleView = (FontTextView) findViewById(R.id.nav_bar_title);
        subTitleView = (FontTextView) findViewById(R.id.nav_bar_subtitle);

        // The home icon starts hidden; only setHomeIcon with a nonzero id shows it.
        hideHomeButton();

        mNavBarItemSize = getResources().getDimensionPixelSize(R.dimen.navbar_size);
    }

    /**
     * Each call replaces the menu. The listener fills a new NavBarMenu through
     * onCreateOptionsMenu, then the row is cleared before initMenu appends the new items. Passing
     * null drops the menu and empties the row.
     */
    public void setOnNavBarMenuListener(OnNavBarMenuListener listener) {
        this.navBarMenuListener = listener;
        if (listener == null) {
            this.menu = null;
            actionContainer.removeAllViews();
        } else {
            this.menu = new NavBarMenu();
            listener.onCreateOptionsMenu(menu);
            menu.setStatusListener(statusChangedListener);
            actionContainer.removeAllViews();
            initMenu();
        }
    }

    /**
     * Returns null when no listener has been set, so callers must check before using the item.
     */
    public NavBarMenuItem getMenuItem(int itemId) {
        return menu != null ? menu.getMenuItem(itemId) : null;
    }

    /**
     * Puts the bar back to an empty state: no menu, empty title, hidden subtitle, hidden home icon
     * with the narrow left padding, and no custom views.
     */
    public void resetLayout() {
        setOnNavBarMenuListener(null);
        setTitle(null);
        setSubtitle(null);
        setHomeIcon(0, null);
        removeCustomView();
    }

    public void setNavBarBackgroundResource(int resId) {
        navBarView.setBackgroundResource(resId);
    }

    public void setNavBarBackgroundDrawable(int color) {
        navBarView.setBackgroundDrawable(new ColorDrawable(color));
    }

    public void setBottomLineColor(int resId) {
    }

    public void setBottomLineVisibility(int visible) {
    }

    public Drawable getNavBarBackground() {
        return navBarView.getBackground();
    }

    public void setMoreDefaultResId(int resId) {
        this.moreDefaultResId = resId;
    }

    /**
     * Changes only the inner bar container's height, in pixels. The params are edited in place and
     * set again so the new height takes effect.
     */
    public void setHeight(int height) {
        ViewGroup.LayoutParams params = navBarView.getLayoutParams();
        params.height = height;
        this.navbarHeight = height;
        navBarView.setLayoutParams(params);
    }

    // Home
    private void showHomeButton() {
        homeButton.setVisibility(View.VISIBLE);
    }

    private void hideHomeButton() {
        homeButton.setVisibility(View.GONE);
    }

    public void setHomeIcon(int resId) {
        setHomeIcon(resId, null);
    }

    /**
     * A nonzero id shows the icon and widens the title's left padding to 25 dp. An id of 0 hides
     * it and drops the padding to 10 dp. The right padding is 10 dp either way. The home text is
     * hidden first, so icon and text never show together.
     */
    public void setHomeIcon(int resId, OnClickListener onClickLister) {
        homeText.setVisibility(View.GONE);
        if (resId != 0) {
            showHomeButton();
            setTitleContentOffset(dip2px(getContext(), 25), dip2px(getContext(), 10));
            homeButton.setOnClickListener(onClickLister);
            homeButton.setTag(resId);
            homeButton.setImageResource(resId);
        } else {
            hideHomeButton();
            setTitleContentOffset(dip2px(getContext(), 10), dip2px(getContext(), 10));
            homeButton.setOnClickListener(null);
        }
    }

    public void setHomeText(String text, OnClickListener onClickLister) {
        setHomeText(text, 0, onClickLister);
    }

    /**
     * Hides the icon and uses 25 dp of left padding even when the text is empty and the text view
     * ends up hidden. textcolor is a color resource id; 0 keeps the current color.
     */
    public void setHomeText(String text, int textcolor, OnClickListener onClickLister) {
        hideHomeButton();
        setTitleContentOffset(dip2px(getContext(), 25), dip2px(getContext(), 10));
        if (textcolor != 0)
            homeText.setTextColor(getResources().getColor(textcolor));
        if (!TextUtils.isEmpty(text)) {
            homeText.setVisibility(View.VISIBLE);
            homeText.setText(text);
            homeText.setOnClickListener(onClickLister);
        } else {
            homeText.setVisibility(View.GONE);
            homeText.setOnClickListener(null);
        }
    }

    /**
     * Resolves the string resource first, so an unknown id throws from getString before anything
     * changes.
     */
    public void setHomeText(int textResId, OnClickListener onClickLister) {
        String text = getResources().getString(textResId);
        setHomeText(text, onClickLister);
    }

    public void setHomeText(int textResId, int textcolor, OnClickListener onClickLister) {
        String text = getResources().getString(textResId);
        setHomeText(text, textcolor, onClickLister);
    }

    /**
     * The one-argument setTextSize takes scaled pixels (sp), unlike setTitleSize, which takes raw
     * pixels.
     */
    public void setHomeTextSize(int size) {
        this.homeText.setTextSize(size);
    }

    public void setHomeTextColor(int color) {
        this.homeText.setTextColor(color);
    }

    // Title
    public void setTitle(int resId) {
        String title = getResources().getString(resId);
        setTitle(title);
    }

    public void setTitleListener(OnClickListener listener) {
        titleView.setOnClickListener(listener);
    }

    /**
     * Both values are pixels. The vertical padding of the title area is reset to 0.
     */
    public void setTitleContentOffset(int left, int right) {
        titleAreaView.setPadding(left, 0, right, 0);
    }

    public void hideTitle() {
        this.titleAreaView.setVisibility(View.GONE);
    }

    public void showTitle() {
        this.titleAreaView.setVisibility(View.VISIBLE);
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    public void setTypeFaceFontA() {
        this.titleView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
    }

    public void setTypeFaceFontC() {
        this.titleView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }

    /**
     * Replaces the layout params, so the LEFT_OF and RIGHT_OF rules set by setTitleAreaDefault are
     * dropped. The title area then spans the full width and centres its content over the whole
     * bar.
     */
    public void setTitleAreaCenter() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleAreaView.setLayoutParams(layoutParams);
        titleAreaView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    }

    /**
     * Restores the title area between the home view and the action row, so its width is what is
     * left between them. Its content is centred only vertically.
     */
    public void setTitleAreaDefault() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.layout_nav_bar_action);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.layout_nav_bar_home);
        titleAreaView.setLayoutParams(layoutParams);
        titleAreaView.setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setTitleColor(int color) {
        this.titleView.setTextColor(color);
    }

    /**
     * Size is in raw pixels, not sp.
     */
    public void setTitleSize(float size) {
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * Casts the title's params to RelativeLayout params, so this throws ClassCastException if the
     * title's parent is another layout type.
     */
    public void setTitleTop(int margin) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.titleView.getLayoutParams();
        layoutParams.topMargin = margin;
        this.titleView.setLayoutParams(layoutParams);
    }

    public FontTextView getTitleView() {
        return this.titleView;
    }

    public TextView getSubTitleView() {
        return this.subTitleView;
    }

    public View getTitleArea() {
        return this.titleAreaView;
    }

    // Subtitle
    public void setSubtitle(int resId) {
        String subtitleText = getResources().getString(resId);
        setSubtitle(subtitleText);
    }

    /**
     * Null or empty text hides the subtitle instead of showing a blank line. The old text stays in
     * the view while it is hidden.
     */
    public void setSubtitle(String subtitle) {
        if (TextUtils.isEmpty(subtitle)) {
            this.subTitleView.setVisibility(View.GONE);
        } else {
            this.subTitleView.setVisibility(View.VISIBLE);
            this.subTitleView.setText(subtitle);
        }
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel by adding 0.5 before truncating. For
     * example, 25 dp at density 2.75 gives 68.75 + 0.5 = 69.25, so 69 px.
     */
    static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    public void setSubTitleColor(int color) {
        this.subTitleView.setTextColor(color);
    }

    // Custom View
    public void addCustomView(View view) {
        this.customContainer.addView(view);
    }

    /**
     * Appends without clearing, so several custom views can share the container. The container's
     * gravity is set to vertical centre first.
     */
    public void addCustomView(View view, LinearLayout.LayoutParams layoutParams) {
        this.customContainer.setGravity(Gravity.CENTER_VERTICAL);
        this.customContainer.addView(view, layoutParams);
    }

    public void setCustomView(View view) {
        this.customContainer.removeAllViews();
        this.customContainer.addView(view);
    }

    /**
     * Replaces any existing custom views and aligns the container's content to the right, centred
     * vertically.
     */
    public void setCustomView(View view, RelativeLayout.LayoutParams layoutParams) {
        this.customContainer.removeAllViews();
        this.customContainer.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        this.customContainer.addView(view, layoutParams);
    }

    public void removeCustomView() {
        this.customContainer.removeAllViews();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Builds the menu on a layout pass only when a listener is present but no menu exists yet.
        // setOnNavBarMenuListener normally builds it already, so usually nothing happens here.
        if (navBarMenuListener != null && menu == null) {
            menu = new NavBarMenu();
            navBarMenuListener.onCreateOptionsMenu(menu);

            menu.setStatusListener(statusChangedListener);

            actionContainer.removeAllViews();
            initMenu();
        }
    }

    /**
     * Affects only items built afterwards; 0 removes the background.
     */
    public void setActionItemBackground(int resId) {
        actionBackgroundResId = resId;
    }

    public void setMenuItemTextColorId(int colorId) {
        menuItemTextColor = colorId;
    }

    /**
     * Display style 1 hides the icon; any other style shows the icon with its title under it, so a
     * plain icon can be told apart. An icon id of 0 or less also hides the icon.
     */
    private void addItem(NavBarMenuItem menuItem) {
        // Items kept out of the bar never get a bar view here, even if a caller skips initMenu's
        // filter.
        if (!menuItem.isShowAsNavBar()) {
            return;
        }

        // Inflated with no parent, so its size comes from the later addView: wrap-content width
        // and mNavBarItemSize height.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_navbar_active_item, null);
        if (actionBackgroundResId != 0) {
            view.setBackgroundResource(actionBackgroundResId);
        } else {
            view.setBackgroundDrawable(null);
        }

        ImageView button = (ImageView) view.findViewById(R.id.nav_bar_action_visiable_item);
        // Whether the icon stays visible here decides the enabled text color below: the title's
        // color when the icon is visible, color_a when it is hidden.
        if (menuItem.getIcon() <= 0 || menuItem.getDisplayStyle() == 1) {
            button.setVisibility(View.GONE);
        }

        FontTextView textView = (FontTextView) view.findViewById(R.id.nav_bar_action_visiable_item_text);
        if (menuItemTextColor != 0) {
            textView.setTextColor(getResources().getColor(menuItemTextColor));
        }
        if (!TextUtils.isEmpty(menuItem.getTitle())) {
            textView.setText(menuItem.getTitle());
        } else {
            textView.setText(null);
            textView.setVisibility(View.GONE);
        }

        if (menuItem.isEnable()) {
            // The word under an icon takes the title's color, which each screen sets to read on its bar.
            textView.setTextColor(button.getVisibility() == View.VISIBLE ? titleView.getCurrentTextColor()
                    : getResources().getColor(R.color.color_a));

            // An extra drawable goes on the right of the text, sized to its minimum dimensions.
            // setCompoundDrawables draws nothing without bounds, hence the setBounds call.
            if (menuItem.drawableResId != 0) {
                Drawable drawable = getResources().getDrawable(menuItem.drawableResId);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                textView.setCompoundDrawables(null, null, drawable, null);
                textView.setCompoundDrawablePadding(menuItem.drawablePadding);
            } else {
                textView.setCompoundDrawablePadding(0);
                textView.setCompoundDrawables(null, null, null, null);
            }

            view.setOnClickListener(clickListener);
            button.setImageResource(menuItem.getIcon());
        } else {
            button.getContext().getResources().getColor(R.color.navbar_grey_light);
            // Disabled items get no click listener, so they ignore taps, but the long-press toast
            // set below still works.
            view.setOnClickListener(null);
            button.setImageResource(menuItem.getIcon());
            textView.setTextColor(getResources().getColor(R.color.navbar_item_text_color_new));
        }

        // update tip
        if (menuItem.isTip()) {
            View tipLayout = view.findViewById(R.id.nav_bar_action_tip_layout);
            FontTextView tipTextView = (FontTextView) view.findViewById(R.id.nav_bar_action_tip_text);
            View tipFlagView = view.findViewById(R.id.nav_bar_action_tip_flag);
            tipLayout.setVisibility(View.VISIBLE);

            // Tip type 1 shows only the flag view; any other type shows the tip text instead.
            if (menuItem.getTipType() == 1) {
                tipTextView.setVisibility(View.GONE);
                tipFlagView.setVisibility(View.VISIBLE);
            } else {
                tipTextView.setVisibility(View.VISIBLE);
                tipFlagView.setVisibility(View.GONE);
                tipTextView.setText(menuItem.getTipText());
            }
        } else {
            View tipLayout = view.findViewById(R.id.nav_bar_action_tip_layout);
            tipLayout.setVisibility(View.GONE);
        }

        // Both views carry the item, so the click and long-click listeners can read it back from
        // getTag.
        view.setTag(menuItem);
        button.setTag(menuItem);
        view.setOnLongClickListener(longClickListener);

        // The popup is created only once, for the first "more" view. Each rebuild inflates a new
        // view, so the anchor is moved to it every time.
        if (menuItem.getItemId() == R.id.navbar_more_id) {
            initPopupMenu(view);

            if (mPopup != null) {
                mPopup.setAnchorView(view);
            }
        }

        // Applied last, so a per-item color wins over the enabled and disabled colors set above; 0
        // means no override.
        if (menuItem.getTitleColor() != 0) {
            textView.setTextColor(menuItem.getTitleColor());
        }

        // Uses the one-argument setTextSize, so the value is in sp; 0 keeps the layout's size.
        if (menuItem.getTitleSize() != 0) {
            textView.setTextSize(menuItem.getTitleSize());
        }

        // add
        actionContainer.addView(view, LayoutParams.WRAP_CONTENT, mNavBarItemSize);
    }

    /**
     * Notified through onCloseMenu when the popup closes.
     */
    private OnDismissListener mDismissListener;

    public void setOnDismissListener(OnDismissListener listener) {
        this.mDismissListener = listener;
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    /**
     * Only appends views, so callers clear actionContainer first. menu must be non-null.
     */
    private void initMenu() {
        boolean existListMenu = existListMenu();

        for (NavBarMenuItem item : menu.getNavBarMenuItemList()) {
            if (item.isShowAsNavBar() && item.isVisible()) {
                addItem(item);
            }
        }

        // items not shown in the bar go into an overflow "more" item
        if (existListMenu) {
            // Built fresh on every rebuild and added after the bar items, so it sits last in the
            // row. Its title comes from the More string resource.
            NavBarMenuItem defaultMore = new NavBarMenuItem(R.id.navbar_more_id, moreDefaultResId, getResources().getString(R.string.More),
                    2, true, true, 0, 0, 0, statusChangedListener);
            addItem(defaultMore);
        }
    }

    /**
     * True as soon as one item is kept out of the bar, whether or not that item is visible.
     */
    private boolean existListMenu() {
        for (NavBarMenuItem item : menu.getNavBarMenuItemList()) {
            if (!item.isShowAsNavBar())
                return true;
        }
        return false;
    }

    @Override
    public void onCloseMenu(NavBarMenu menu, boolean allMenusAreClosing) {
        if (mDismissListener != null) {
            mDismissListener.onDismiss(this);
        }
    }

    @Override
    public void onClickMenuItem(NavBarMenu menu, NavBarMenuItem item) {
        if (navBarMenuListener != null) {
            navBarMenuListener.onOptionsItemSelected(item);
        }
    }

    // popup menu
    private MenuPopupHelper mPopup;

    /**
     * Does nothing when no popup has been created.
     */
    public void dismiss() {
        if (mPopup != null) {
            mPopup.dismiss();
        }
    }

    /**
     * False when no popup has been created yet.
     */
    public boolean isShowing() {
        return mPopup == null ? false : mPopup.isShowing();
    }

    public void initPopupMenu(View anchor) {
        if (mPopup == null) {
            mPopup = new MenuPopupHelper(getContext(), anchor);
            mPopup.setCallback(this);
        }
    }

    /**
     * Does nothing until a "more" item has been built, which creates mPopup, or when the menu has
     * no non-action items. The menu is handed to the popup and its view refreshed before
     * onPrepareOptionsMenu runs, and only then is the popup shown.
     */
    public void showPopupMenu() {
        if (mPopup == null || menu == null || menu.getNonActionItems().size() <= 0) {
            return;
        }

        mPopup.setNavBarMenu(menu);
        mPopup.updateMenuView(true);

        if (navBarMenuListener != null) {
            navBarMenuListener.onPrepareOptionsMenu(menu);
        }
        mPopup.show();

    }

}
