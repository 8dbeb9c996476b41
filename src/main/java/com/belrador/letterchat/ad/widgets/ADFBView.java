/*
 * Base view for Facebook native ads. setData binds an ADItem: it hides the view for null, and
 * otherwise rebinds the native ad to this view and attaches a touch listener. When a finger lifts,
 * the listener schedules a runnable one second later. That runnable drops the clicked item from
 * the manager's backup, logs the click, and then shows the next available ad or hides the view.
 * Subclasses supply the layout in initialize and the field filling in initView.
 */
package com.belrador.letterchat.ad.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.ads.NativeAd;
import com.belrador.letterchat.ad.ADItem;
import com.belrador.letterchat.ad.ADManager;
import com.belrador.letterchat.manager.AnalyticsManager;

/**
 * 这一个基类的View主要是为了统一Touch事件，当出现点击事件之后一秒钟，需要从新使用ADid加载
 */

public class ADFBView extends ADUnitView {
    public ADFBView(Context context) {
        super(context);
        // Type 1 marks a Facebook view, while ADMobView uses 0.
        viewType = 1;
    }

    public ADFBView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewType = 1;
    }

    public ADFBView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewType = 1;
    }

    /**
     * The item currently shown. The delayed runnable reads it without a null check.
     */
    public ADItem ad;

    @Override
    public void initialize() {

    }

    /**
     * 当数据传递进来的时候初始化自己
     * @param ad
     */
    public void setData(ADItem ad) {
        this.ad = ad;

        if (ad == null) {       //当没有数据的时候，应该隐藏自己
            setVisibility(GONE);
            if (clickListener != null) {
                clickListener.onVisible(false);
            }

        } else if(ad != null) {

            // Releases the native ad from any earlier view before it is registered with this one
            // below.
            ad.ad.unregisterView();

            setVisibility(VISIBLE);
            initView(ad.ad);
            if (clickListener != null) {
                clickListener.onVisible(true);
            }

            // Registration comes after initView so the populated children are in place for the
            // SDK's click handling.
            ad.ad.registerViewForInteraction(this);
            ad.ad.setOnTouchListener(clickAdListener);
        }else {
            setVisibility(GONE);
            if (clickListener != null) {
                clickListener.onVisible(false);
            }
        }
    }

    /**
     * 子类实现，去更具类型来显示Facebook广告的样式
     * @param ad
     */
    public void initView(NativeAd ad) {

    }

    OnTouchListener clickAdListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_UP queues the replacement 1000 ms later, and cancel or outside touches remove
            // it. The listener returns false so the SDK still handles the touch.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                ADFBView.this.postDelayed(runnable, 1000);
            } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL) {
                ADFBView.this.removeCallbacks(runnable);
            }
            return false;
        }
    };

    /**
     * 我们需要给当前的View设置一个runnable，当发生Click事件的时候，需要利用该Handle来恢复当前的View
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            //第一：先移除backup的数据
            ADManager.getInstance().removeBackupAdItem(ad);
            // Logs event type 2 only when the item has a non-empty unit id.
            if (!TextUtils.isEmpty(ad.adUnitId)) {
                //统计广告的点击事件
                AnalyticsManager.getInstance().postEvent(ad.adUnitId, 2);
            }

            //第二：重新获取一个可用的广告
            ADItem resetAD = ADManager.getInstance().getAvailableAdUnitItem();
            // With a replacement item, setData rebinds and reports onVisible(true). Without one,
            // the view hides and reports onVisible(false).
            if (resetAD != null) {
                ADFBView.this.setData(resetAD);
            } else {
                ADFBView.this.setVisibility(GONE);
                if (clickListener != null) {
                    clickListener.onVisible(false);
                }
            }
            //当所有的重置都OK了之后，才进行通知
            if (clickListener != null) {
                clickListener.onClick(resetAD);
            }
        }
    };
}
