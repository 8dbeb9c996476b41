// Stand-in for MoPub's MoPubStaticNativeAdRenderer (not served on Maven Central).
package com.mopub.nativeads;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Inflates the ViewBinder's layout and fills its views with a native ad's assets. Images are
 * placeholders: one solid shape each.
 */
public class MoPubStaticNativeAdRenderer {
    private final ViewBinder mViewBinder;

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        mViewBinder = viewBinder;
    }

    View createAdView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(mViewBinder.layoutId, parent, false);
    }

    void renderAdView(View view, NativeAd ad) {
        setText(view, mViewBinder.titleId, ad.getTitle());
        setText(view, mViewBinder.textId, ad.getText());
        setText(view, mViewBinder.callToActionId, ad.getCallToAction());
        // MoPub loads the ad's images from their URLs, but this stub draws solid shapes sized in
        // dp.
        setImage(view, mViewBinder.mainImageId, ad.hasMainImage(), 0xFF8FA8C8, 191, 100);
        setImage(view, mViewBinder.iconImageId, ad.hasIconImage(), 0xFF5C7CA8, 48, 48);
        // The privacy icon is always a grey box here rather than MoPub's privacy information icon.
        setImage(view, mViewBinder.privacyInformationIconImageId, true, 0xFFB0B0B0, 20, 20);
    }

    private static void setText(View root, int id, String text) {
        View view = id != 0 ? root.findViewById(id) : null;
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
            view.setVisibility(text != null ? View.VISIBLE : View.GONE);
        }
    }

    private static void setImage(View root, int id, boolean shown, int color, int widthDp, int heightDp) {
        View view = id != 0 ? root.findViewById(id) : null;
        if (view instanceof ImageView) {
            if (shown) {
                float density = root.getResources().getDisplayMetrics().density;
                GradientDrawable placeholder = new GradientDrawable();
                placeholder.setColor(color);
                placeholder.setSize(Math.round(widthDp * density), Math.round(heightDp * density));
                ((ImageView) view).setImageDrawable(placeholder);
                view.setVisibility(View.VISIBLE);
            } else {
                ((ImageView) view).setImageDrawable(null);
                view.setVisibility(View.GONE);
            }
        }
    }
}
