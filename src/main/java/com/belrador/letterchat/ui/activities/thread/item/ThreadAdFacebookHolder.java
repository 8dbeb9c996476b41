/*
 * Binds a Facebook ad row. It looks up the ad unit for the item's slot and collapses the row when
 * there is no unit or no Facebook unit. When the unit exists, it chooses whether to fetch a new ad
 * from the row's stored state (resetAd, adflag, showCount, ad) before showing item.ad. The click
 * listener feeds back into that state, so a click changes what the following bind does.
 */
package com.belrador.letterchat.ui.activities.thread.item;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.common.widgets.recycler.nrw.CheckedHolder;
import com.belrador.letterchat.ad.ADFacebookUnit;
import com.belrador.letterchat.ad.ADItem;
import com.belrador.letterchat.ad.ADManager;
import com.belrador.letterchat.ad.ADUnit;
import com.belrador.letterchat.ad.ADUnitEnum;
import com.belrador.letterchat.ad.widgets.ADFBContentThreadView;
import com.belrador.letterchat.ad.widgets.ADUnitView;

public class ThreadAdFacebookHolder extends CheckedHolder<ThreadADFacebookItem>{

    /**
     * The item from the latest bind; refreshAd and getAdUnitId depend on onBindView having run
     * first.
     */
    ThreadADFacebookItem item;

    public ThreadAdFacebookHolder(View itemView) {
        super(itemView);
    }

    public void setVisibility(boolean isVisible) {
        RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        if (isVisible) {
            param.height = RecyclerView.LayoutParams.WRAP_CONTENT;
            param.width = RecyclerView.LayoutParams.MATCH_PARENT;
            itemView.setVisibility(View.VISIBLE);
        } else {
            // A hidden row keeps a 1-pixel height instead of its content height, so it takes
            // almost no space in the list.
            itemView.setVisibility(View.GONE);
            param.height = 1;
            param.width = RecyclerView.LayoutParams.MATCH_PARENT;
        }
        itemView.setLayoutParams(param);
    }

    @Override
    public void onBindView(ThreadADFacebookItem item, int position) {
        this.item = item;
        ADUnit adUnit =  ADManager.getInstance().getAdUnit(item.position);
        if(adUnit == null){
            setVisibility(false);
        }else{
            ADFacebookUnit facebookUnit = adUnit.facebookUnit;
            if(facebookUnit == null){
                setVisibility(false);
            }else {
                ADFBContentThreadView itemView = (ADFBContentThreadView) this.itemView;
                itemView.setADOnClickListener(new ADUnitView.ADOnClickListener() {
                    @Override
                    public void onClick(ADItem ad) {
                        // A click keeps the clicked ad and sets resetAd. Because flagged is also
                        // set, the next bind restarts the count without fetching a different ad.
                        ThreadAdFacebookHolder.this.item.flagged = true;
                        ThreadAdFacebookHolder.this.item.ad = ad;
                        ThreadAdFacebookHolder.this.item.resetAd = true;
                    }

                    @Override
                    public void onVisible(boolean visible) {
                        ThreadAdFacebookHolder.this.setVisibility(visible);
                    }
                });
                // The cover view is hidden only for the Thread_1 and Thread_2 slots and shown for
                // every other slot.
                if(item.position.unitName.equals(ADUnitEnum.ADUnit_Thread_1.unitName) || item.position.unitName.equals(ADUnitEnum.ADUnit_Thread_2.unitName)){
                    itemView.setCoverViewVisibility(false);
                }else{
                    itemView.setCoverViewVisibility(true);
                }
                int showCount = 1;
                if(item.resetAd){
                    item.resetAd = false;
                    item.showCount = 0;
                    // After a click, flagged is true, so it is cleared and the ad is kept. A reset
                    // without a click fetches a new ad.
                    if(item.flagged){
                        item.flagged = false;
                    }else{
                        refreshAd();
                    }
                }else if(item.adflag){
                    // A non-positive unit showCount falls back to 1, which fetches a new ad on
                    // every counted bind.
                    if(facebookUnit.showCount > 0){
                        showCount = facebookUnit.showCount;
                    }
                    // Rotates every showCount binds. For example, with 3, the count values 2, 5, 8
                    // trigger a refresh.
                    if(item.showCount % showCount == showCount - 1){
                        refreshAd();
                    }
                    item.showCount += 1;
                }else if(item.ad == null){
                    refreshAd();
                    item.showCount = 0;
                }
                itemView.setData(item.ad);
                item.adflag = false;
            }
        }
    }

    public void refreshAd() {
        ADItem ad = ADManager.getInstance().getAvailableAdUnitItem();
        this.item.ad = ad;
    }

    /**
     * Requires a bind and a non-null ad.
     */
    public String getAdUnitId() {
        return this.item.ad.adUnitId;
    }

}
