package com.belrador.letterchat.ui.utils.glide.transformation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * Cuts the middle square out of the picture and rounds the corners the corner type names (LEFT:
 * both left corners; any other type: all four) with the given radius, inset by margin pixels on
 * every side.
 */
public class SquareRoundedCornersTransformation extends BitmapTransformation {

    private final int mRadius;
    private final int mMargin;
    private final RoundedCornersTransformation.CornerType mCornerType;

    public SquareRoundedCornersTransformation(Context context, int radius, int margin,
                                              RoundedCornersTransformation.CornerType cornerType) {
        super(context);
        mRadius = radius;
        mMargin = margin;
        mCornerType = cornerType;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = pool.get(size, size, config);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, config);
        }
        // A pooled bitmap still holds an old picture.
        result.eraseColor(Color.TRANSPARENT);
        result.setHasAlpha(true);

        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-(toTransform.getWidth() - size) / 2f, -(toTransform.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);

        float r = mRadius;
        float[] radii;
        if (mCornerType == RoundedCornersTransformation.CornerType.LEFT) {
            // top-left, top-right, bottom-right, bottom-left, x and y each
            radii = new float[]{r, r, 0, 0, 0, 0, r, r};
        } else {
            radii = new float[]{r, r, r, r, r, r, r, r};
        }
        Path path = new Path();
        path.addRoundRect(new RectF(mMargin, mMargin, size - mMargin, size - mMargin), radii, Path.Direction.CW);

        Canvas canvas = new Canvas(result);
        canvas.drawPath(path, paint);
        return result;
    }

    @Override
    public String getId() {
        return "SquareRoundedCornersTransformation(radius=" + mRadius + ", margin=" + mMargin
                + ", cornerType=" + mCornerType + ")";
    }
}
