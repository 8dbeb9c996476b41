/*
 * Holds the state of one navigation bar menu entry and reports changes to it. Setters that affect
 * the title, icon, drawable, placement, enabled state, visibility or checked flag store the value
 * and then call the shared statusListener, which NavBarMenu assigns to the items it creates and
 * holds. Title colour and size, display style, id and tip are stored without a callback, so a
 * listener learns of those only through a later notifying change.
 */
package com.common.lib.navigation;

import android.text.TextUtils;

public class NavBarMenuItem {
    public static final int TIP_TEXT = 0;
    public static final int TIP_FLAG = 1;
    /**
     * tipType, tipText and isTip change only together inside setTip; until a tip is accepted,
     * isTip is false and tipType stays TIP_FLAG.
     */
    private int tipType = TIP_FLAG;
    private boolean isTip = false;
    private String tipText;
    private String titleStr;
    private int titleColor;
    private int titleSize;
    public static final int DISPLAY_ICON = 0;
    public static final int DISPLAY_TITLE = 1;
    public static final int DISPLAY_AUTO = 2;
    private int displayStyle = DISPLAY_AUTO;
    private boolean showAsNavBar;
    private boolean enable = true;
    /**
     * Visibility is an int code: 0 means visible, and any other value, such as the 8 the inflater
     * uses, hides the item.
     */
    private int visible = 0;
    private boolean checked = false;
    private int itemId;
    private int icon;
    private String title;
    public int drawableResId;
    public int drawablePadding;
    /**
     * Package-private so NavBarMenu.setStatusListener can replace it on existing items; it may be
     * null, so each notifying setter checks it first.
     */
    NavBarMenuItemStatusChangedListener statusListener;

    /**
     * visible takes the int code above; NavBarMenu passes 0, so new items start visible.
     */
    protected NavBarMenuItem(int itemId, int icon, String title,
                             int displayStyle, boolean showAsNavBar, boolean enable,
                             int visible,
                             int drawableResId, int drawablePadding,
                             NavBarMenuItemStatusChangedListener listener) {
        super();
        this.itemId = itemId;
        this.icon = icon;
        this.title = title;

        this.displayStyle = displayStyle;
        this.showAsNavBar = showAsNavBar;
        this.enable = enable;
        this.visible = visible;

        statusListener = listener;
        this.drawablePadding = drawablePadding;
        this.drawableResId = drawableResId;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param color the title color to set
     */
    public void setTitleColor(int color) {
        this.titleColor = color;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleSize(int size) {
        this.titleSize = size;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitle(String title) {
        this.title = title;
        if (null != statusListener)
            statusListener.onMenuItemStatusChanged();
    }

    public void setTitleDrawable(int resId, int drawablePadding) {
        this.drawablePadding = drawablePadding;
        this.drawableResId = resId;
        if (null != statusListener)
            statusListener.onMenuItemStatusChanged();
    }

    /**
     * @return the icon
     */
    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
        if (null != statusListener)
            statusListener.onMenuItemStatusChanged();
    }

    public int getDisplayStyle() {
        return displayStyle;
    }

    public void setDisplayStyle(int displayStyle) {
        this.displayStyle = displayStyle;
    }

    /**
     * @return the showAsNavBar
     */
    public boolean isShowAsNavBar() {
        return showAsNavBar;
    }

    /**
     * @param showAsNavBar the showAsNavBar to set
     */
    public void setShowAsNavBar(boolean showAsNavBar) {
        this.showAsNavBar = showAsNavBar;
        if (null != statusListener)
            statusListener.onMenuItemStatusChanged();
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
        if (null != statusListener)
            statusListener.onMenuItemStatusChanged();
    }

    /**
     * Only 0 counts as visible; NavBarMenu's getVisibleItems and getNonActionItems both leave out
     * items for which this is false.
     */
    public boolean isVisible() {
        return 0 == visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
        if (null != statusListener)
            statusListener.onMenuItemStatusChanged();
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Stores the checked state returned by isChecked, then notifies the listener.
     */
    public void setCheckable(boolean checked) {
        this.checked = checked;
        if (null != statusListener)
            statusListener.onMenuItemStatusChanged();
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setTip(int tipType, String tipText) {
        // A flag tip is always accepted, while a text tip needs non-empty text; TIP_TEXT with null
        // or empty text, or any other type such as the -1 NavBarMenu passes when no tip is given,
        // leaves the earlier tip state unchanged.
        if (TIP_FLAG == tipType || (TIP_TEXT == tipType && !TextUtils.isEmpty(tipText))) {
            this.isTip = true;
            this.tipType = tipType;
            this.tipText = tipText;
        }
    }

    public int getTipType() {
        return tipType;
    }

    public String getTipText() {
        return tipText;
    }

    public boolean isTip() {
        return isTip;
    }
}
