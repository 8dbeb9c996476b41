/*
 * Binds the contact-list ad row by asking ADManager for the contact-list ad unit on every bind and
 * collapsing the row when there is none. Otherwise it decides whether to fetch a fresh ad into the
 * bound ContactAdItem, then passes that item's ad to the ADFBContentContactView. The item keeps
 * state across binds: showCount paces refreshes, and a click sets resetAd and clickFlag so the
 * next bind restarts the counter but keeps the clicked ad. The view's onVisible callback drives
 * setVisibility.
 */
package com.belrador.letterchat.ui.activities.contact.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.common.widgets.recycler.nrw.BaseViewHolder;
import com.common.widgets.recycler.wrapper.AbsRecyclerAdapter;
import com.belrador.letterchat.ad.ADItem;
import com.belrador.letterchat.ad.ADManager;
import com.belrador.letterchat.ad.ADUnit;
import com.belrador.letterchat.ad.ADUnitEnum;
import com.belrador.letterchat.ad.widgets.ADFBContentContactView;
import com.belrador.letterchat.ad.widgets.ADUnitView;

public class ContactAdFacebookHolder extends BaseViewHolder<ContactAdItem> {

    public ContactAdFacebookHolder(View itemView) {
        super(itemView);
    }

    public ContactAdFacebookHolder(View itemView, AbsRecyclerAdapter adapter) {
        super(itemView, adapter);
    }

    /**
     * A hidden row stays 1 pixel high instead of taking its content height, and the params are
     * reassigned so the new size is applied.
     */
    public void setVisibility(boolean visible) {
        RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        if (visible) {
            param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            param.width = ViewGroup.LayoutParams.MATCH_PARENT;
            itemView.setVisibility(View.VISIBLE);
        } else {
            itemView.setVisibility(View.GONE);
            param.height = 1;
            param.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        itemView.setLayoutParams(param);
    }
    /**
     * The last bound item, which the click listener and refreshAd write into, so onBindView must
     * run before either of them.
     */
    ContactAdItem item;
    @Override
    public void onBindView(final ContactAdItem item, int position) {
        this.item = item;

        boolean adFlag = item.adFlag;
        boolean isReset = item.resetAd;
        final ADFBContentContactView view = (ADFBContentContactView) itemView;
        ADUnit unit = ADManager.getInstance().getAdUnit(ADUnitEnum.ADUnit_Contact_List);
        if (unit == null) {
            setVisibility(false);
        } else {
            view.setADOnClickListener(new ADUnitView.ADOnClickListener() {
                @Override
                public void onClick(ADItem ad) {
                    // On the next bind, resetAd makes the holder clear clickFlag and skip
                    // refreshAd, so the clicked ad stays in place.
                    ContactAdFacebookHolder.this.item.clickFlag = true;
                    ContactAdFacebookHolder.this.item.ad = ad;
                    ContactAdFacebookHolder.this.item.resetAd = true;
                }

                @Override
                public void onVisible(boolean visible) {
                    setVisibility(visible);
                }
            });
            if (isReset) {
                item.showCount = 0;
                item.resetAd = false;
                if (item.clickFlag) {
                    item.clickFlag = false;
                } else {
                    refreshAd();
                }
            } else {
                if (adFlag) {
                    int count = 1;
                    // count falls back to 1 when the unit's showCount is 0 or less. With count 3,
                    // a refresh runs when item.showCount is 2, 5, 8 and so on, which is every
                    // third flagged bind; with count 1, it runs on every flagged bind.
                    if(unit.facebookUnit.showCount > 0){
                        count = unit.facebookUnit.showCount;
                    }
                    if (item.showCount % count == count - 1) {
                        refreshAd();
                    }
                    item.showCount ++;
                } else if (item.ad == null) {
                    refreshAd();
                    item.showCount = 0;
                }
            }

            // The flag is cleared so that plain rebinds neither advance showCount nor trigger a
            // paced refresh.
            item.adFlag = false;
            view.setData(item.ad);
        }
    }

    public void refreshAd() {
        ADItem unitAdItem = ADManager.getInstance().getAvailableAdUnitItem();
        item.ad = unitAdItem;
    }
}
