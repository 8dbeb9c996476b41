/*
 * Builder collects the limits, quality, format and folder; build copies them into final fields.
 * compressToFileAsObservable only defers compressToFile. That method reads the picture's size
 * without decoding it, decodes it at a power-of-two subsample, applies exact scale and EXIF
 * rotation in a single matrix, and writes the result, recycling every bitmap it made.
 */
package com.belrador.letterchat.ui.activities.photobrowser.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * Writes a smaller copy of a picture: it is scaled down to fit maxWidth x maxHeight (never up),
 * turned upright from its EXIF orientation, and saved in the chosen format and quality in the
 * destination directory under the original name with the format's extension.
 */
public class Compressor {

    /**
     * Fixed at build time; later Builder calls do not affect this instance.
     */
    private final int mMaxWidth;
    private final int mMaxHeight;
    private final int mQuality;
    private final Bitmap.CompressFormat mCompressFormat;
    private final String mDestinationDirectoryPath;

    private Compressor(Builder builder) {
        mMaxWidth = builder.maxWidth;
        mMaxHeight = builder.maxHeight;
        mQuality = builder.quality;
        mCompressFormat = builder.compressFormat;
        mDestinationDirectoryPath = builder.destinationDirectoryPath;
    }

    /**
     * The work runs when subscribed, on the subscriber's scheduler; a failure arrives as onError.
     */
    public Observable<File> compressToFileAsObservable(final File file) {
        return Observable.fromCallable(new Callable<File>() {
            @Override
            public File call() throws Exception {
                return compressToFile(file);
            }
        });
    }

    private File compressToFile(File file) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // A file the decoder cannot read leaves the bounds at -1 or 0, and this is caught before
        // any pixels are decoded.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not a picture: " + file.getAbsolutePath());
        }

        // Decode at the largest power-of-two step that still covers the target size.
        int sampleSize = 1;
        // The loop compares raw, unrotated dimensions with the limits. For 4032x3024 against
        // 612x816: a sample of 2 gives 2016x1512, both at least the limits, so it is kept; 4 would
        // give 756 < 816, so decoding uses 2.
        while (options.outWidth / (sampleSize * 2) >= mMaxWidth && options.outHeight / (sampleSize * 2) >= mMaxHeight) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("cannot decode: " + file.getAbsolutePath());
        }

        Matrix matrix = new Matrix();
        int degrees = getRotation(file);
        boolean swap = degrees == 90 || degrees == 270;
        // The limits apply to the picture as it will stand. With EXIF 90, 2016x1512 counts as
        // 1512x2016, giving scale min(1, 612/1512, 816/2016) ≈ 0.405 and about 612x816. Without
        // rotation, min(0.304, 0.540) gives 612x459.
        int uprightWidth = swap ? bitmap.getHeight() : bitmap.getWidth();
        int uprightHeight = swap ? bitmap.getWidth() : bitmap.getHeight();
        float scale = Math.min(1f, Math.min((float) mMaxWidth / uprightWidth, (float) mMaxHeight / uprightHeight));
        if (scale < 1f) {
            // The scale is uniform, so its order relative to the rotation does not matter;
            // createBitmap sizes the output to the rotated bounds.
            matrix.postScale(scale, scale);
        }
        if (degrees != 0) {
            matrix.postRotate(degrees);
        }
        Bitmap result = bitmap;
        // A picture already within the limits and upright is written from the decoded bitmap with
        // no extra copy.
        if (!matrix.isIdentity()) {
            result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap can return the same bitmap, which must not be recycled before it is
            // written.
            if (result != bitmap) {
                bitmap.recycle();
            }
        }

        File directory = new File(mDestinationDirectoryPath);
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory.getAbsolutePath());
        }
        File target = new File(directory, targetName(file.getName()));
        // An existing file with the target name is overwritten.
        FileOutputStream out = new FileOutputStream(target);
        try {
            if (!result.compress(mCompressFormat, mQuality, out)) {
                throw new IOException("cannot encode: " + target.getAbsolutePath());
            }
            out.flush();
        } finally {
            out.close();
            // The bitmap is recycled on success and on failure alike, so the caller receives only
            // the file.
            result.recycle();
        }
        return target;
    }

    private String targetName(String name) {
        int dot = name.lastIndexOf('.');
        // A name that starts with its only dot keeps it as the base: ".jpg" with JPEG gives
        // ".jpg.jpg". "IMG_1.png" with JPEG gives "IMG_1.jpg".
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension;
        if (mCompressFormat == Bitmap.CompressFormat.PNG) {
            extension = ".png";
        } else if (mCompressFormat == Bitmap.CompressFormat.JPEG) {
            extension = ".jpg";
        } else {
            // Every other format gets ".webp".
            extension = ".webp";
        }
        return base + extension;
    }

    private static int getRotation(File file) {
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            // A missing tag counts as normal and gives 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    // Mirrored and transposed orientations are treated as upright, with no flip.
                    return 0;
            }
        } catch (IOException e) {
            // Unreadable EXIF data counts as upright rather than failing the compression.
            return 0;
        }
    }

    public static class Builder {
        /**
         * The defaults give a 612x816 (3:4) frame at JPEG quality 80; Android's PNG encoding
         * ignores the quality.
         */
        private int maxWidth = 612;
        private int maxHeight = 816;
        private int quality = 80;
        private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        private String destinationDirectoryPath;

        /**
         * Without setDestinationDirectoryPath the copies go to the app's cache.
         */
        public Builder(Context context) {
            // The default folder is "images" under the app's cache.
            destinationDirectoryPath = new File(context.getCacheDir(), "images").getAbsolutePath();
        }

        public Builder setMaxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder setMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
            return this;
        }

        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public Builder setCompressFormat(Bitmap.CompressFormat compressFormat) {
            this.compressFormat = compressFormat;
            return this;
        }

        public Builder setDestinationDirectoryPath(String destinationDirectoryPath) {
            this.destinationDirectoryPath = destinationDirectoryPath;
            return this;
        }

        /**
         * The values are copied once; the Builder can go on to build other instances with other
         * settings.
         */
        public Compressor build() {
            return new Compressor(this);
        }
    }
}
