// Stand-in for Google Mobile Ads' NativeExpressAdView (not served on Maven Central).
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a plain ad made from its unit id and size. loadAd builds it on the main looper, then
 * reports onAdLoaded; a tap reports onAdOpened and onAdLeftApplication.
 */
public class NativeExpressAdView extends FrameLayout {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private AdListener mAdListener;
    private String mAdUnitId;
    private AdSize mAdSize;
    private boolean mLoading;
    private int mLoadCount;

    public NativeExpressAdView(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any tap while an ad is showing fires both callbacks, even though the app is
                // never left. The SDK calls onAdLeftApplication only when the click opens
                // something outside the app.
                if (getChildCount() > 0 && mAdListener != null) {
                    mAdListener.onAdOpened();
                    mAdListener.onAdLeftApplication();
                }
            }
        });
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public boolean isLoading() {
        return mLoading;
    }

    public void loadAd(AdRequest request) {
        if (mAdSize == null || mAdUnitId == null) {
            throw new IllegalStateException("setAdSize and setAdUnitId come before loadAd");
        }
        mLoading = true;
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mLoading = false;
                if (TextUtils.isEmpty(mAdUnitId)) {
                    if (mAdListener != null) {
                        mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    }
                    return;
                }
                // Builds a local placeholder instead of fetching an ad, so every load with a
                // non-empty unit id succeeds. The SDK loads over the network and can fail with no
                // fill or network errors.
                showAd(++mLoadCount);
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }
        });
    }

    private void showAd(int number) {
        removeAllViews();
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
        int pad = dp(8);
        content.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(getContext());
        title.setText("Ad " + number + ": " + mAdUnitId);
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        content.addView(title);

        TextView body = new TextView(getContext());
        body.setText("Sample ad for unit " + mAdUnitId + " (" + mAdSize + " dp)");
        body.setTextColor(Color.DKGRAY);
        body.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        content.addView(body);

        int width = mAdSize.isFullWidth() ? LayoutParams.MATCH_PARENT : dp(mAdSize.getWidth());
        int height = mAdSize.getHeight() > 0 ? dp(mAdSize.getHeight()) : LayoutParams.WRAP_CONTENT;
        addView(content, new LayoutParams(width, height, Gravity.CENTER_HORIZONTAL));
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
