// Stand-in for Facebook Audience Network's NativeAd (not served on Maven Central).
package com.facebook.ads;

import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain ad made from its placement id by NativeAdsManager. Its images are placeholders: one
 * solid shape each, drawn without any download.
 */
public class NativeAd {
    private static final String TAG = "NativeAd";

    /**
     * An ad image: a placeholder name and its size in pixels.
     */
    public static class Image {
        private final String mUrl;
        private final int mWidth;
        private final int mHeight;

        public Image(String url, int width, int height) {
            mUrl = url;
            mWidth = width;
            mHeight = height;
        }

        public String getUrl() {
            return mUrl;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }
    }

    private final String mId;
    private final String mPlacementId;
    private final int mNumber;
    private final List<View> mRegisteredViews = new ArrayList<>();
    private View.OnTouchListener mTouchListener;

    NativeAd(String placementId, int number) {
        mPlacementId = placementId;
        mNumber = number;
        mId = placementId + "#" + number;
    }

    public String getId() {
        return mId;
    }

    public String getAdTitle() {
        return "Sponsored " + mNumber + ": " + mPlacementId;
    }

    public String getAdBody() {
        return "Sample ad " + mNumber + " served for placement " + mPlacementId + ".";
    }

    public String getAdCallToAction() {
        return "Learn More";
    }

    public Image getAdIcon() {
        return new Image("placeholder:icon/" + mId, 96, 96);
    }

    public Image getAdCoverImage() {
        return new Image("placeholder:cover/" + mId, 382, 200);
    }

    public Image getAdChoicesIcon() {
        return new Image("placeholder:adchoices", 32, 32);
    }

    /**
     * Shows the image's placeholder: a solid rectangle of the image's size, its colour taken
     * from the image name.
     */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        if (image == null || imageView == null) {
            return;
        }
        GradientDrawable placeholder = new GradientDrawable();
        placeholder.setColor(0xFF000000 | (image.getUrl().hashCode() & 0x00A0A0A0) | 0x00404040);
        placeholder.setSize(image.getWidth(), image.getHeight());
        imageView.setImageDrawable(placeholder);
    }

    /**
     * Makes the view and all its children report touches and clicks for this ad. A view that was
     * registered before is let go first.
     */
    public void registerViewForInteraction(View view) {
        unregisterView();
        register(view);
    }

    private void register(View view) {
        mRegisteredViews.add(view);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mTouchListener != null && mTouchListener.onTouch(v, event);
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "clicked " + mId);
            }
        });
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                register(group.getChildAt(i));
            }
        }
    }

    public void unregisterView() {
        for (View view : mRegisteredViews) {
            view.setOnTouchListener(null);
            view.setOnClickListener(null);
            view.setClickable(false);
        }
        mRegisteredViews.clear();
    }

    public void setOnTouchListener(View.OnTouchListener listener) {
        mTouchListener = listener;
    }

    public void destroy() {
        unregisterView();
        mTouchListener = null;
    }
}
