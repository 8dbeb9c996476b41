// Stand-in for Google Mobile Ads' AdSize (not served on Maven Central).
package com.google.android.gms.ads;

/**
 * Ad size in dp. A width of FULL_WIDTH fills the parent.
 */
public final class AdSize {
    public static final int FULL_WIDTH = -1;

    private final int mWidth;
    private final int mHeight;

    public AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public boolean isFullWidth() {
        return mWidth == FULL_WIDTH;
    }

    @Override
    public String toString() {
        return (isFullWidth() ? "FULL_WIDTH" : String.valueOf(mWidth)) + "x" + mHeight;
    }
}
