package com.common.lib.navigation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the menu's items in insertion order. Every lookup and filter below keeps that order. The
 * status listener is handed to each item so that item setters can report changes.
 */
public class NavBarMenu {
    private List<NavBarMenuItem> mList;
    private NavBarMenuItemStatusChangedListener statusListener = null;

    public NavBarMenu() {
        this.mList = new ArrayList<NavBarMenuItem>();
    }

    /**
     * Replaces the listener on every item already in the menu. Items built by the addItem
     * overloads afterwards get it through the constructor.
     */
    public void setStatusListener(NavBarMenuItemStatusChangedListener statusListener) {
        this.statusListener = statusListener;
        for (int i = 0; i < mList.size(); i++) {
            NavBarMenuItem item = mList.get(i);
            item.statusListener = statusListener;
        }
    }

    /**
     * Construct and return a new {@link NavBarMenuItem item} which is initialized with
     * the given title. Use the flag to control whether to set the style of the item.
     *
     * @param itemId      the id control parameter of the item to add.
     * @param icon        the icon control parameter of the item to add.
     * @param title       the title control parameter of the item to add.
     * @param isShowAsNav the flag control parameter of the item to add.
     */
    public NavBarMenuItem addItem(int itemId, int icon, String title, boolean isShowAsNav) {
        NavBarMenuItem item = null;
        // An icon of 0 counts as "no icon", so the item falls back to showing its title.
        if (0 != icon) {
            item = addItem(itemId, icon, title, NavBarMenuItem.DISPLAY_ICON, isShowAsNav);
        } else {
            item = addItem(itemId, icon, title, NavBarMenuItem.DISPLAY_TITLE, isShowAsNav);
        }
        return item;
    }

    /**
     * Construct and return a new {@link NavBarMenuItem item} which is initialized with
     * the given title. Use the flag to control whether to set the style of the item.
     *
     * @param itemId         the id control parameter of the item to add.
     * @param icon           the icon control parameter of the item to add.
     * @param title          the title control parameter of the item to add.
     * @param isShowAsNav    the flag control parameter of the item to add.
     * @param tipType        the type of the tip, 0 is text and 1 is flag.
     * @param tipContentText the content of the tip.
     */
    public NavBarMenuItem addItem(int itemId, int icon, String title, boolean isShowAsNav,
                                  int tipType, String tipContentText) {
        // The style is always DISPLAY_ICON here, even when icon is 0. The item starts enabled and
        // visible (0), with no title drawable.
        NavBarMenuItem item = new NavBarMenuItem(itemId, icon, title, NavBarMenuItem.DISPLAY_ICON,
                isShowAsNav, true, 0, 0, 0, statusListener);
        // A tipType other than TIP_FLAG, or TIP_TEXT with empty text, leaves the item without a
        // tip.
        item.setTip(tipType, tipContentText);
        mList.add(item);
        return item;
    }

    /**
     * Construct and return a new {@link NavBarMenuItem item} which is initialized with
     * the given title.
     *
     * @param itemId      the id control parameter of the item to add.
     * @param icon        the icon control parameter of the item to add.
     * @param title       the title control parameter of the item to add.
     * @param style       the display style control parameter of the item to add.
     * @param isShowAsNav the flag control parameter of the item to add.
     */
    public NavBarMenuItem addItem(int itemId, int icon, String title, int style, boolean isShowAsNav) {
        // A tipType of -1 matches neither tip constant, so no tip is set.
        return addItem(itemId, icon, title, style, isShowAsNav, -1, null);
    }

    /**
     * Construct and return a new {@link NavBarMenuItem item} which is initialized with
     * the given title.
     *
     * @param itemId         the id control parameter of the item to add.
     * @param icon           the icon control parameter of the item to add.
     * @param title          the title control parameter of the item to add.
     * @param style          the display style control parameter of the item to add.
     * @param isShowAsNav    the flag control parameter of the item to add.
     * @param tipType        the type of the tip, 0 is text and 1 is flag.
     * @param tipContentText the content of the tip.
     */
    public NavBarMenuItem addItem(int itemId, int icon, String title, int style, boolean isShowAsNav,
                                  int tipType, String tipContentText) {
        NavBarMenuItem item = new NavBarMenuItem(itemId, icon, title, style, isShowAsNav, true, 0, 0, 0, statusListener);
        item.setTip(tipType, tipContentText);
        mList.add(item);
        return item;
    }

    /**
     * Adds an item shown as its title (an icon-font glyph) in the given size and colour.
     */
    public NavBarMenuItem addNewItem(int itemId, int icon, String title, int titleSize, int titleColor, boolean isShowAsNav) {
        NavBarMenuItem item = addItem(itemId, icon, title, NavBarMenuItem.DISPLAY_TITLE, isShowAsNav);
        item.setTitleSize(titleSize);
        item.setTitleColor(titleColor);
        return item;
    }

    /**
     * The item keeps whatever listener it already has. The menu's listener is applied only on a
     * later setStatusListener call.
     */
    void addItem(NavBarMenuItem item) {
        mList.add(item);
    }

    /**
     * Construct and return a new {@link NavBarMenuItem item} which is initialized with
     * the given title.
     *
     * @param itemId          the id control parameter of the item to add.
     * @param icon            the icon control parameter of the item to add.
     * @param title           the title control parameter of the item to add.
     * @param style           the display style control parameter of the item to add.
     * @param isShowAsNav     the flag control parameter of the item to add.
     * @param drawableResId   the drawable shown with the title.
     * @param drawablePadding the padding between title and drawable.
     */
    public NavBarMenuItem addItem(int itemId, int icon, String title, int style, boolean isShowAsNav, int drawableResId, int drawablePadding) {
        // A tipType of -1 means no tip.
        return addItem(itemId, icon, title, style, isShowAsNav, drawableResId, drawablePadding, -1, null);
    }

    /**
     * Construct and return a new {@link NavBarMenuItem item} which is initialized with
     * the given title.
     *
     * @param itemId          the id control parameter of the item to add.
     * @param icon            the icon control parameter of the item to add.
     * @param title           the title control parameter of the item to add.
     * @param style           the display style control parameter of the item to add.
     * @param isShowAsNav     the flag control parameter of the item to add.
     * @param drawableResId   the drawable shown with the title.
     * @param drawablePadding the padding between title and drawable.
     * @param tipType         the type of the tip, 0 is text and 1 is flag.
     * @param tipContentText  the content of the tip.
     */
    public NavBarMenuItem addItem(int itemId, int icon, String title, int style, boolean isShowAsNav,
                                  int drawableResId, int drawablePadding, int tipType, String tipContentText) {
        NavBarMenuItem item = new NavBarMenuItem(itemId, icon, title, style, isShowAsNav, true, 0, drawableResId, drawablePadding, statusListener);
        item.setTip(tipType, tipContentText);
        mList.add(item);
        return item;
    }

    /*
     * @return: return the menu item object list
     */
    public List<NavBarMenuItem> getNavBarMenuItemList() {
        // Returns the backing list itself, so changes to it change the menu.
        return mList;
    }

    /*
     * get specified item by item id
     */
    public NavBarMenuItem getMenuItem(int id) {
        // Returns the first item with this id in insertion order, or null if none matches.
        // Duplicate ids are never reached past the first.
        NavBarMenuItem ret = null;
        for (NavBarMenuItem item : mList) {
            if (item.getItemId() == id) {
                ret = item;
                break;
            }
        }
        return ret;
    }

    /**
     * Returns the next group of items to show in the overflow menu.
     *
     * @return The next group of items to show in the overflow menu.
     */
    public List<NavBarMenuItem> getNonActionItems() {
        // Returns visible items that are not in the nav bar, as a new list built on each call.
        final List<NavBarMenuItem> result = new ArrayList<NavBarMenuItem>();
        final int itemSize = mList.size();
        for (int i = 0; i < itemSize; i++) {
            NavBarMenuItem item = mList.get(i);
            if (!item.isVisible() || item.isShowAsNavBar()) {
                continue;
            }
            result.add(item);
        }
        return result;
    }

    /**
     * Returns the list of visible items to show as actions.
     *
     * @return The list of items that are visible items to show as actions.
     */
    public List<NavBarMenuItem> getVisibleItems() {
        // Returns visible items flagged to show in the nav bar. This is the complement of
        // getNonActionItems among visible items.
        final List<NavBarMenuItem> result = new ArrayList<NavBarMenuItem>();
        final int itemSize = mList.size();
        for (int i = 0; i < itemSize; i++) {
            NavBarMenuItem item = mList.get(i);
            if (!item.isVisible() || !item.isShowAsNavBar()) {
                continue;
            }
            result.add(item);
        }
        return result;
    }

    public int size() {
        return mList.size();
    }
}
