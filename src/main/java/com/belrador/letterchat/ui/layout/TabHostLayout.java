/*
 * Builds a row of equal-width tabs from a list of items, each tab showing an icon, an optional
 * label and a count badge, and reports clicks and long clicks by position and item id. Callers
 * first register items with add, optionally set icon margins or text mode, then call buildTabhost,
 * which inflates one view per item and stores it in the item's tabLayout. setCurrent, clicks and
 * refreshTabItem then restyle those stored views, so they depend on buildTabhost having run.
 * refreshTab is where the selected look and the badges are applied.
 */
package com.belrador.letterchat.ui.layout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrador.letterchat.R;

import java.util.ArrayList;
import java.util.List;

public class TabHostLayout extends LinearLayout {

    private OnItemClickListener listener;

    private List<TabHostItem> itemList = new ArrayList<>();


    public TabHostLayout(Context context) {
        super(context);
        init();
    }

    public TabHostLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TabHostLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Children are laid out side by side and centred; each constructor runs this after the
     * superclass is set up.
     */
    public void init() {
        this.setGravity(Gravity.CENTER);
        this.setOrientation(LinearLayout.HORIZONTAL);
    }

    /**
     * Only records the item; no view exists for it until the next buildTabhost.
     */
    public void add(int id, String lable, int normalResId, int selectResId) {
        itemList.add(new TabHostItem(id, lable, normalResId, selectResId));
    }

    /**
     * Index is the position in insertion order; an index outside the list throws
     * IndexOutOfBoundsException.
     */
    public TabHostItem getItem(int index) {
        return itemList.get(index);
    }

    /**
     * Returns the first item with a matching id, or null when none matches.
     */
    public TabHostItem getItemById(int id) {
        for (TabHostItem item : itemList) {
            if (item.id == id) {
                return item;
            }
        }
        return null;

    }

    /**
     * Clears old children first, so calling it again rebuilds every tab from the current list
     * rather than adding duplicates.
     */
    public void buildTabhost() {
        int i = 0;
        this.removeAllViews();
        while (i < itemList.size()) {
            final TabHostItem item = itemList.get(i);
            Context context = this.getContext();
            // Inflated with a null parent, so the layout params below must be set by hand before
            // adding the view.
            LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_tabhost_item, null);

            // Width 0 with weight 1 shares the row equally, so four tabs each take a quarter of
            // the width.
            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            ((LinearLayout.LayoutParams) layoutParams).weight = 1;
            layout.setLayoutParams(layoutParams);
            item.tabLayout = layout;

            this.addView(layout);

            layout.setOnClickListener(onClickListener);
            layout.setOnLongClickListener(onLongClickListener);
            // The tag lets the shared click listeners find the item, and through indexOf its
            // position.
            layout.setTag(item);

            layout.setBackgroundResource(R.drawable.base_theme_tabhost_selector);

            ImageView img = (ImageView) layout.findViewById(R.id.layout_tabhost_item_icon);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The margins come from setImageOffset and are read only here, so set them before
            // building; setMargins takes pixels.
            params1.setMargins(offsetLeft, offsetTop, offsetRight, offsetBottom);
            params1.addRule(RelativeLayout.CENTER_HORIZONTAL);

            img.setLayoutParams(params1);
            TextView text = (TextView) layout.findViewById(R.id.layout_tabhost_item_text);
            img.setImageResource(itemList.get(i).normalResId);

            //check hide text
            if (TextUtils.isEmpty(itemList.get(i).lable)) {
                text.setVisibility(View.GONE);
            } else {
                text.setText(itemList.get(i).lable);
                if (!single) {
                    img.setImageResource(item.normalResId);
                    text.setTextColor(getResources().getColor(R.color.color_b));
                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_9));   //not selected text size
                } else {
                    img.setImageResource(item.normalResId);
                    text.setTextColor(getResources().getColor(R.color.color_b3));
                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_9));  //not selected text size

                }
            }
            i++;
        }
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        listener = l;
    }

    /**
     * Finds the first item with this id and restyles all tabs with it selected; an unknown id
     * changes nothing.
     */
    public void setCurrent(int id) {
        for (int i = 0; i < itemList.size(); i++) {
            TabHostItem item = itemList.get(i);
            if (item.id == id) {
                refreshTab(i);
                break;
            }
        }

    }

    /**
     * Updates the label and normal icon in both the item and its built view; selectResId is kept.
     * The loop does not stop at the first match, so every item with this id is updated. The icon
     * is set to normalResId whatever the tab's selection state, until the next refreshTab.
     */
    public void refreshTabItem(int id, String lable, int normalResId) {
        for (int i = 0; i < itemList.size(); i++) {
            TabHostItem item = itemList.get(i);
            if (item.id == id) {
                item.lable = lable;
                item.normalResId = normalResId;

                LinearLayout layout = item.tabLayout;
                ImageView img = (ImageView) layout.findViewById(R.id.layout_tabhost_item_icon);
                TextView text = (TextView) layout.findViewById(R.id.layout_tabhost_item_text);

                // An empty label hides the text; a non-empty one shows it again, since an earlier
                // call may have hidden it.
                if (TextUtils.isEmpty(item.lable)) {
                    text.setVisibility(View.GONE);
                } else {
                    text.setVisibility(View.VISIBLE);
                    text.setText(item.lable);
                }
                img.setImageResource(normalResId);
            }
        }
    }

    /**
     * Empties only the list; tabs already on screen stay until buildTabhost runs again.
     */
    public void removeItems(){
        itemList.clear();
    }

    /**
     * Holds one tab's data plus the view built for it; count and countType drive the badge drawn
     * in refreshTab.
     */
    public class TabHostItem {

        public static final int COUNT_TYPE_POINT_NUM = 0;   //サークル + 数字
        public static final int COUNT_TYPE_POINT = 1;       //サークル
        public int countType = COUNT_TYPE_POINT_NUM;

        public int id;
        public int normalResId;
        public int selectResId;
        public String lable;

        public int count;

        /**
         * Set by buildTabhost; it stays null before that.
         */
        public LinearLayout tabLayout;

        public TabHostItem() {

        }

        public TabHostItem(int id, String lable, int normalResId, int selecResId) {
            this.id = id;
            this.lable = lable;
            this.normalResId = normalResId;
            this.selectResId = selecResId;
        }

    }


    /**
     * position is the tab's index in the list and tid is the item's id.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, int tid);

        boolean onItemLongClick(int position, int tid);
    }

    /**
     * Icon margins in pixels, applied to every icon in buildTabhost.
     */
    int offsetLeft;
    int offsetTop;
    int offsetRight;
    int offsetBottom;

    public void setImageOffset(int left, int top, int right, int bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
    }

    //when set, every tab keeps its normal look and no tab is shown as selected
    public boolean single = false;

    /**
     * Restyles every tab, with the one at index nTab selected. An nTab matching no tab, such as
     * -1, leaves all tabs unselected.
     */
    private void refreshTab(int nTab) {
        for (int i = 0; i < itemList.size(); i++) {
            LinearLayout layout = itemList.get(i).tabLayout;
            ImageView img = (ImageView) layout.findViewById(R.id.layout_tabhost_item_icon);
            TextView text = (TextView) layout.findViewById(R.id.layout_tabhost_item_text);
            TextView tag = (TextView) layout.findViewById(R.id.layout_tabhost_item_tag);

            TabHostItem info = itemList.get(i);
            // A count of 0 hides the badge; any other count shows it, with the number or with
            // empty text for COUNT_TYPE_POINT.
            if (info.count == 0) {
                tag.setVisibility(View.GONE);
            } else {
                tag.setVisibility(View.VISIBLE);
                if (info.countType == TabHostItem.COUNT_TYPE_POINT) {
                    tag.setText("");
                } else {
                    tag.setText(String.valueOf(info.count));
                }
            }

            if (!single) {
                if (i == nTab) {
                    img.setImageResource(info.selectResId);
                    text.setTextColor(getResources().getColor(R.color.color_main));
                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_16));//selected text size
                } else {
                    img.setImageResource(info.normalResId);
                    text.setTextColor(getResources().getColor(R.color.color_b));
                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_9));   //not selected text size
                }
            } else {
                img.setImageResource(info.normalResId);
                text.setTextColor(getResources().getColor(R.color.color_b3));
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_9));  //not selected text size
            }
        }
    }

    /**
     * Only takes effect on the next buildTabhost or refreshTab.
     */
    public void setTabTextMode() {
        single = true;
    }

    public OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Restyles the tabs before notifying, so the listener already sees the clicked tab
            // selected.
            TabHostItem item = (TabHostItem) v.getTag();
            int i = itemList.indexOf(item);
            refreshTab(i);
            if (listener != null)
                listener.onItemClick(i, item.id);
        }
    };

    /**
     * Returns the listener's answer; with no listener it returns false, so the long press is not
     * consumed.
     */
    public OnLongClickListener onLongClickListener = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            TabHostItem item = (TabHostItem) v.getTag();
            int i = itemList.indexOf(item);
            if (listener != null)
                return listener.onItemLongClick(i, item.id);
            return false;
        }
    };
}
