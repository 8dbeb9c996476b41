/*
 * Sets up two image loaders and wraps Glide requests for ImageViews. init configures the Universal
 * Image Loader singleton, and configImageCache sizes Glide's disk cache. Both are meant to run
 * once at startup, and configImageCache must come before the first Glide.with call for its builder
 * to apply. Each static set* helper loads a URL into an ImageView through Glide with a
 * placeholder. Depending on the helper it also adds an error image, a 300 ms cross-fade, a
 * listener, or a circle, square or rounded-corner transformation.
 */
package com.common.lib.imagecache;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.request.RequestListener;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.CropSquareTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ImageCache {
	/**
	 * Per-instance options for contact images: waits 1000 ms before loading, caches in memory and
	 * on disk, downsamples by powers of two and decodes to RGB_565 with two bytes per pixel.
	 */
	DisplayImageOptions contactsOptions = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(false)
			.delayBeforeLoading(1000).cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new RoundedBitmapDisplayer(180) {
				@Override
				public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
					// Draws the bitmap with corner radius 180 first, then fades the wrapped view
					// in over 200 ms.
					super.display(bitmap, imageAware, loadedFrom);
					FadeInBitmapDisplayer.animate(imageAware.getWrappedView(), 200);
				}
			}).build();

	public static void init(Context context) {
		// The memory cache is 2 * 1024 * 1024 = 2,097,152 bytes and the disk cache 50 MB, capped
		// at 100 files named by MD5. LIFO makes the newest queued request run first. Downloads
		// time out after 5 s to connect and 30 s to read.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).memoryCacheExtraOptions(480, 800)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(
						new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024).discCacheSize(50 * 1024 * 1024)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCacheFileCount(100)
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(
						new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
				.writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
	public static void configImageCache(Context context) {
		 	GlideBuilder builder = new GlideBuilder(context);
	        // 1024 * 1024 * 100 = 104,857,600 bytes in the app's internal cache directory.
	        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, 1024  * 1024 * 100));
	        Glide.setup(builder);
	}
	
	public static void setCircleImageView(ImageView image,Activity activity,String url,int placeholder) {
		// Resolves the resource to a Drawable and reuses the Drawable overload.
		Drawable defualt = image.getResources().getDrawable(placeholder);
		setCircleImageView(image,activity,url, defualt);
	}
	@SuppressWarnings("deprecation")
	public static void setCircleImageView(ImageView image,Activity activity,String url,Drawable drawable) {
		// Loading through the application context ties the request to the application lifecycle
		// rather than to an Activity's.
		Glide.with(image.getContext().getApplicationContext())
	      .load(url)
	      .crossFade(300)
	      .placeholder(drawable) 
	      .bitmapTransform(new CropCircleTransformation(image.getContext()))  
	      .into(image);
	}
	
	public static void setCircleImageView(ImageView image,String url,int placeholder) {
		Glide.with(image.getContext().getApplicationContext())
	      .load(url)
	      .crossFade(300)
	      .placeholder(placeholder) 
	      .bitmapTransform(new CropCircleTransformation(image.getContext()))  
	      .into(image);
	}
	
	public static void setPortraitCircleImageView(ImageView image,String url, int placeholder) {
		Glide.with(image.getContext().getApplicationContext()).load(url)
			.override(160,160).placeholder(placeholder)
			.bitmapTransform(new CropCircleTransformation(image.getContext())).crossFade(300).into(image);
	}
	
	public static void setImageView(ImageView image,String url,int placeholder) {
		Glide.with(image.getContext().getApplicationContext()).load(url)
		.crossFade(300)
		.placeholder(placeholder).into(image);
	}
	
	public static void setImageView(ImageView image,String url,int placeholder,int error) {
		Glide.with(image.getContext().getApplicationContext()).load(url)
		.crossFade(300)
		.placeholder(placeholder)
		.error(error)
		.into(image);
	}
	
	public static void setSquareCircleCornerImageView(ImageView imageView,String url,int loadingPlaceHolder,int errorPlaceHolder,int pixCorner){
		 // Uses the view's own context, so Glide follows that context's lifecycle. The image is
		 // cropped to a square, then rounded by pixCorner pixels on all corners with no margin,
		 // and shown without a cross-fade.
		 Glide.with(imageView.getContext()).load(url).placeholder(loadingPlaceHolder)
		        .bitmapTransform(new CropSquareTransformation(imageView.getContext()),
		        new RoundedCornersTransformation(imageView.getContext(),pixCorner, 
		        			0,RoundedCornersTransformation.CornerType.ALL))
		        .error(errorPlaceHolder).into(imageView);
		 }
	public static void setImageView(ImageView image,String url,int placeholder,RequestListener listener) {
		// Skips the request entirely when the view has no context.
		if (image.getContext() != null) {
			Glide.with(image.getContext().getApplicationContext()).load(url)
				.crossFade(300)
				.placeholder(placeholder).listener(listener).into(image);
		}
	}
}
