/*
 * Fills a NavBarMenu from a menu XML resource. A static inflate call creates a short-lived
 * inflater, opens the resource as an XmlResourceParser and walks its events: it first skips to the
 * root menu element, then reads each item element into MenuState, adds it through
 * NavBarMenu.addItem and passes it to the optional created-listener. Nested menu elements and
 * unknown elements are skipped with their contents. The parser is closed in every outcome, and XML
 * or I/O errors are rethrown as InflateException.
 */
package com.common.lib.navigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.InflateException;
import android.view.SubMenu;

import com.common.lib.nav_bar.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NavBarMenuInflater {
    /**
     * Resource id meaning none; it is the default item id and the icon value that selects title
     * display.
     */
    private static final int NO_ID = 0;
    private static final String LOG_TAG = "NavBarMenuInflater";

    /**
     * XML constant: Root element name
     */
    private static final String XML_MENU = "menu";
    /**
     * XML constant: Item element name
     */
    private static final String XML_ITEM = "item";
    private Context mContext;
    private OnMenuItemCreatedListener onMenuItemCreatedListener;

    private NavBarMenuInflater(Context context) {
        this.mContext = context;
    }

    public void setOnMenuItemCreatedListener(OnMenuItemCreatedListener onMenuItemCreatedListener) {
        this.onMenuItemCreatedListener = onMenuItemCreatedListener;
    }

    public static void inflate(Context context, int menuRes, NavBarMenu menu) {
        inflate(context, menuRes, menu, null);
    }

    public static void inflate(Context context, int layoutId, NavBarMenu menu, OnMenuItemCreatedListener listener) {
        NavBarMenuInflater menuInflater = new NavBarMenuInflater(context);
        menuInflater.inflate(layoutId, menu, listener);
    }

    private void inflate(int menuRes, NavBarMenu menu, OnMenuItemCreatedListener listener) {
        // Replaces any listener set earlier through setOnMenuItemCreatedListener, so passing null
        // turns callbacks off for this pass.
        onMenuItemCreatedListener = listener;
        XmlResourceParser parser = null;
        try {
            parser = mContext.getResources().getLayout(menuRes);
            // The attributes are read while the parser sits on an item start tag, so they belong
            // to that element.
            AttributeSet attrs = Xml.asAttributeSet(parser);
            parseMenu(parser, attrs, menu);
        } catch (XmlPullParserException e) {
            throw new InflateException("Error inflating menu XML", e);
        } catch (IOException e) {
            throw new InflateException("Error inflating menu XML", e);
        } finally {
            if (parser != null)
                parser.close();
        }
    }

    /**
     * Called internally to fill the given menu.
     */
    private void parseMenu(XmlPullParser parser, AttributeSet attrs, NavBarMenu menu) throws XmlPullParserException, IOException {
        MenuState menuState = new MenuState(menu);

        int eventType = parser.getEventType();
        String tagName;
        // Set after an unrecognised start tag; while true, start tags are ignored until an end tag
        // with the same name arrives.
        boolean lookingForEndOfUnknownTag = false;
        String unknownTagName = null;

        // This loop will skip to the menu start tag
        do {
            // The first start tag must be menu or a RuntimeException is thrown; a document with no
            // start tag leaves eventType at END_DOCUMENT, and the main loop then throws.
            if (eventType == XmlPullParser.START_TAG) {
                tagName = parser.getName();
                if (tagName.equals(XML_MENU)) {
                    // Go to next tag
                    eventType = parser.next();
                    break;
                }

                throw new RuntimeException("Expecting menu, got " + tagName);
            }
            eventType = parser.next();
        } while (eventType != XmlPullParser.END_DOCUMENT);

        boolean reachedEndOfMenu = false;
        while (!reachedEndOfMenu) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (lookingForEndOfUnknownTag) {
                        break;
                    }

                    tagName = parser.getName();
                    if (tagName.equals(XML_ITEM)) {
                        // Add the item
                        menuState.readItem(attrs);
                        // addItem uses the values readItem just stored, so the two calls must stay
                        // paired and in this order.
                        NavBarMenuItem item = menuState.addItem();
                        if (null != item && null != onMenuItemCreatedListener) {
                            onMenuItemCreatedListener.onMenuItem(item);
                        }
                    } else if (tagName.equals(XML_MENU)) {
                        // A menu start tag denotes a submenu for an item
                        SubMenu subMenu = menuState.addSubMenuItem();

                        registerMenu(subMenu, attrs);
                        // Submenus are not built here, so the nested menu is skipped up to its own end tag
                        int subMenuDepth = parser.getDepth();
                        // The depth at a nested menu's end tag equals the depth at its start tag
                        // (for example 3 for a menu inside an item of the root), so this stops on
                        // that end tag; the parser.next at the bottom of the loop then steps past
                        // it, and the END_TAG branch never sees it.
                        do {
                            eventType = parser.next();
                        } while (eventType != XmlPullParser.END_DOCUMENT
                                && !(eventType == XmlPullParser.END_TAG && parser.getDepth() == subMenuDepth));
                    } else {
                        lookingForEndOfUnknownTag = true;
                        unknownTagName = tagName;
                    }
                    break;

                case XmlPullParser.END_TAG:
                    tagName = parser.getName();
                    // Only an end tag whose name matches the skipped element clears the skip
                    // state.
                    if (lookingForEndOfUnknownTag && tagName.equals(unknownTagName)) {
                        lookingForEndOfUnknownTag = false;
                        unknownTagName = null;
                    } else if (tagName.equals(XML_ITEM)) {
                        // nothing to do for an item end tag
                    } else if (tagName.equals(XML_MENU)) {
                        // The menu's own end tag ends parsing; a submenu's end tag was skipped
                        // with it above.
                        reachedEndOfMenu = true;
                    }

                    break;

                // Reaching the document end before the root menu's end tag means the XML is
                // truncated.
                case XmlPullParser.END_DOCUMENT:
                    throw new RuntimeException("Unexpected end of document");
            }

            eventType = parser.next();
        }
    }

    private void registerMenu(SubMenu subMenu, AttributeSet attrs) {
    }

    private void registerMenu(NavBarMenuItem item, AttributeSet attrs) {
    }

    /**
     * Holds the attributes of the item being parsed; readItem overwrites each attribute it reads,
     * so those values never carry over between items.
     */
    private class MenuState {
        private NavBarMenu menu;
        /*
         * Variables to hold the item attribute values
         */
        private int itemId;
        private int itemCheckable;
        private boolean itemChecked;
        private boolean itemVisible;
        private boolean itemEnabled;
        private int itemIconResId;
        /*
         * showAsAction attribute value; 2 shows the item in the nav bar
         */
        private int itemShowAsAction;
        private CharSequence itemTitle;
        private boolean itemAdded;

        public MenuState(NavBarMenu menu) {
            this.menu = menu;
        }

        public void readItem(AttributeSet attrs) {
            // Absent attributes fall back to the defaults declared at the end of this class.
            TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.NavBar_MenuItem);
            itemId = a.getResourceId(R.styleable.NavBar_MenuItem_navbar_id, defaultItemId);
            itemTitle = a.getText(R.styleable.NavBar_MenuItem_navbar_title);
            itemIconResId = a.getResourceId(R.styleable.NavBar_MenuItem_navbar_icon, NO_ID);
            itemChecked = a.getBoolean(R.styleable.NavBar_MenuItem_navbar_checked, defaultItemChecked);
            itemVisible = a.getBoolean(R.styleable.NavBar_MenuItem_navbar_visible, defaultItemVisible);
            itemEnabled = a.getBoolean(R.styleable.NavBar_MenuItem_navbar_enabled, defaultItemEnabled);
            // -1 when the attribute is absent, which addItem treats as not shown in the nav bar.
            itemShowAsAction = a.getInt(R.styleable.NavBar_MenuItem_navbar_showAsAction, -1);
            // The TypedArray must be recycled once read and is not used afterwards.
            a.recycle();

            itemAdded = false;
        }

        public NavBarMenuItem addItem() {
            itemAdded = true;
            // A non-zero icon selects DISPLAY_ICON, otherwise DISPLAY_TITLE; only showAsAction 2
            // places the item in the nav bar, so 1 or the -1 default put it among the overflow
            // items.
            NavBarMenuItem item = menu.addItem(itemId, itemIconResId, itemTitle.toString(),
                    (itemIconResId != NO_ID) ? NavBarMenuItem.DISPLAY_ICON : NavBarMenuItem.DISPLAY_TITLE,
                    (2 == itemShowAsAction) ? true : false);

            item.setEnable(itemEnabled);
            // 0 is visible, 8 is gone
            item.setVisible(itemVisible ? 0 : 8);
            // The checked attribute is stored through setCheckable and read back by isChecked.
            item.setCheckable(itemChecked);

            return item;
        }

        public SubMenu addSubMenuItem() {
            itemAdded = true;
            return null;
        }

        public boolean hasAddedItem() {
            return itemAdded;
        }

        /**
         * Defaults used by readItem when an attribute is missing.
         */
        private static final boolean defaultItemChecked = false;
        private static final boolean defaultItemEnabled = true;
        private static final boolean defaultItemVisible = true;
        private static final int defaultItemId = NO_ID;
    }

    public interface OnMenuItemCreatedListener {
        public void onMenuItem(NavBarMenuItem item);
    }
}
