/*
 * Runs a pick-then-crop flow: a caller starts it through one of the static crop overloads, it
 * launches either the system camera or a content picker, decodes the returned image as a
 * screen-sized bitmap, shows it in a CropImageView set up for the requested crop mode, and on
 * submit writes the cropped region as JPEG to a file, returning its path and size in a CropItem
 * under KEY_CROP_ITEM. The choose type, crop type, target size and output paths travel as intent
 * extras and are kept across recreation in the saved bundle, where only the source Uri is stored
 * and the bitmap is decoded again. Cropping runs on an AsyncTask guarded by the isCropping flag.
 */
package com.baijiahulian.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.baijiahulian.cropper.commonutils.IOUtils;
import com.baijiahulian.cropper.commonutils.ImageUtils;
import com.baijiahulian.cropper.filemanager.BJFileManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropImageActivity extends Activity implements android.view.View.OnClickListener {

	/**
	 * Request code used by every crop overload; callers match it in their own onActivityResult and
	 * read the CropItem extra from the returned intent.
	 */
	public static final int REQUEST_CODE_CROP_IMAGE = 9999;
	public static final String KEY_CROP_ITEM = "KEY_CROP_ITEM";

	/**
	 * Both private request codes go through the same branch in onActivityResult, so which picker
	 * sits behind each does not change how the result is handled.
	 */
	private static final int CODE_PICK_PIC = 10003;
	private static final int CODE_TAKE_PIC = 10004;
	private static final String TAG = "CropImageActivity";
	/**
	 * Passed as both sides of the view's initial ratio, so the frame is 10:10, a square, until
	 * setBitmap applies the crop type.
	 */
	private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;

	private ChooseImageType mChooseType;
	private CropImageView mImageView;
	private CropImageType mCropType;
	private String picResultPath; // 裁剪结果保存的本地文件路径
	private Uri picUri; // 拍照输出文件的uri
	/**
	 * Where the displayed image came from; it is saved only while a bitmap is shown, so that a
	 * restore can decode the image again.
	 */
	private Uri mSourceUri;
	private Bitmap mBitmap;

	/**
	 * Target ratio for the fixed crop type; both stay 0 when the caller used an overload without a
	 * size.
	 */
	public int width = 0, height = 0;

	/**
	 * Set on submit and cleared in onPostExecute, so repeated taps while a crop is running start
	 * no second task.
	 */
	private boolean isCropping = false;

	/**
	 * Rejects the fixed type because it needs a size, which only the overloads with width and
	 * height supply; the fragment receives the result.
	 */
	public static void crop(Fragment fragment, ChooseImageType chooseType, CropImageType cropType) {
		if (cropType == CropImageType.TYPE_CROP_IMAGE_FIX)
			throw new IllegalArgumentException("please use fuction add width and height");
		Intent starter = new Intent(fragment.getActivity(), CropImageActivity.class);
		starter.putExtra("chooseType", chooseType.value());
		starter.putExtra("cropType", cropType.value());
		fragment.startActivityForResult(starter, REQUEST_CODE_CROP_IMAGE);
	}

	public static void crop(Activity activity, ChooseImageType chooseType, CropImageType cropType) {
		if (cropType == CropImageType.TYPE_CROP_IMAGE_FIX)
			throw new IllegalArgumentException("please use fuction add width and height");
		Intent starter = new Intent(activity, CropImageActivity.class);
		starter.putExtra("chooseType", chooseType.value());
		starter.putExtra("cropType", cropType.value());
		activity.startActivityForResult(starter, REQUEST_CODE_CROP_IMAGE);
	}

	/**
	 * Width and height are not checked here; setBitmap uses them as the aspect ratio.
	 */
	public static void crop(Fragment fragment, ChooseImageType chooseType, CropImageType cropType, int width, int height) {
		Intent starter = new Intent(fragment.getActivity(), CropImageActivity.class);
		starter.putExtra("chooseType", chooseType.value());
		starter.putExtra("cropType", cropType.value());
		starter.putExtra("width", width);
		starter.putExtra("height", height);
		fragment.startActivityForResult(starter, REQUEST_CODE_CROP_IMAGE);
	}

	public static void crop(Activity activity, ChooseImageType chooseType, CropImageType cropType, int width, int height) {
		Intent starter = new Intent(activity, CropImageActivity.class);
		starter.putExtra("chooseType", chooseType.value());
		starter.putExtra("cropType", cropType.value());
		starter.putExtra("width", width);
		starter.putExtra("height", height);
		activity.startActivityForResult(starter, REQUEST_CODE_CROP_IMAGE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.common_activity_crop_image);
		try {
			// The output path is chosen once per instance and named by the current time in
			// milliseconds; if storage fails, the activity ends canceled before any view is set
			// up.
			if (null == picResultPath) {
				picResultPath = BJFileManager.getInstance(this).getFile("image/" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "手机存储不可用", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// Views must exist before the restore step, since onRestoreInstanceState may push a bitmap
		// into the image view.
		initViews();
		// Restore runs here and again when the framework makes its own later call; the mBitmap
		// null check inside it keeps the image from being decoded twice.
		if (savedInstanceState != null) {
			onRestoreInstanceState(savedInstanceState);
		}
		else {
			// Missing extras read as 0, which maps to the camera and to free crop.
			mChooseType = ChooseImageType.valueOf(getIntent().getIntExtra("chooseType", 0));
			mCropType = CropImageType.valueOf(getIntent().getIntExtra("cropType", 0));
			width = getIntent().getIntExtra("width", 0);
			height = getIntent().getIntExtra("height", 0);

			doPickPhoto(mChooseType);
		}
	}

	/**
	 * The album branch asks for image/jpeg content; the camera branch first builds a timestamped
	 * file under the manager's media folder and keeps its Uri in picUri, because the camera writes
	 * there and the result handler reads it back from picUri.
	 */
	private void doPickPhoto(ChooseImageType type) {
		if (type == ChooseImageType.TYPE_CHOOSE_FROM_ALBUM) {
			final Intent pickIntent = new Intent();
			pickIntent.setType("image/jpeg");
			pickIntent.setAction(Intent.ACTION_GET_CONTENT);
			pickIntent.putExtra("return-data", false);
			startActivityForResult(pickIntent, CODE_TAKE_PIC);
		}
		else {
			try {
				String outFilePath = BJFileManager.getInstance(this).getOutputMediaFile().getAbsolutePath() + File.separator + "IMG_"
						+ System.currentTimeMillis() + ".jpg";
				picUri = Uri.fromFile(new File(outFilePath));
				Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
				startActivityForResult(takePhotoIntent, CODE_PICK_PIC);
			} catch (Exception e) {
				// If no output file can be made, the activity ends canceled.
				e.printStackTrace();
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}

	public enum CropImageType {
		TYPE_CROP_IMAGE_FREE(0), // 自由裁剪
		TYPE_CROP_IMAGE_RECT(1), // 长宽比为16:9的矩形裁剪
		TYPE_CROP_IMAGE_SQUARE(2), // 正方形裁剪
		TYPE_CROP_IMAGE_FIX(3), // 指定长宽裁剪
		TYPE_CROP_IMAGE_NONE(4); // 不能裁剪

		private int tag = 0;

		CropImageType(int tag) {
			this.tag = tag;
		}

		public int value() {
			return this.tag;
		}

		/**
		 * Unknown values fall back to free crop, so valueOf(7) returns TYPE_CROP_IMAGE_FREE.
		 */
		public static CropImageType valueOf(int value) { // 手写的从int到enum的转换函数
			return value == 0 ? TYPE_CROP_IMAGE_FREE : value == 1 ? TYPE_CROP_IMAGE_RECT : value == 2 ? TYPE_CROP_IMAGE_SQUARE
					: value == 3 ? TYPE_CROP_IMAGE_FIX : value == 4 ? TYPE_CROP_IMAGE_NONE : TYPE_CROP_IMAGE_FREE;
		}
	}

	public enum ChooseImageType {
		TYPE_CHOOSE_FROM_CAMERA(0), // 拍照
		TYPE_CHOOSE_FROM_ALBUM(1); // 相册

		private int tag = 0;

		ChooseImageType(int tag) {
			this.tag = tag;
		}

		public int value() {
			return this.tag;
		}

		public static ChooseImageType valueOf(int value) { // 手写的从int到enum的转换函数
			// Any value other than 0 means album, so valueOf(5) returns TYPE_CHOOSE_FROM_ALBUM.
			return value == 0 ? TYPE_CHOOSE_FROM_CAMERA : TYPE_CHOOSE_FROM_ALBUM;
		}
	}

	@Override
	public void finish() {
		// The view is cleared before the bitmap is recycled, so it never draws a recycled bitmap.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mImageView.setImageBitmap(null);
			mBitmap.recycle();
			mBitmap = null;
		}

		super.finish();
	}

	private void initViews() {
		mImageView = (CropImageView) findViewById(R.id.crop_image);
		mImageView.setAspectRatio(DEFAULT_ASPECT_RATIO_VALUES, DEFAULT_ASPECT_RATIO_VALUES);

		View rotateBtn = findViewById(R.id.btn_rotate);
		rotateBtn.setOnClickListener(this);
		View submitBtn = findViewById(R.id.btn_submit);
		submitBtn.setOnClickListener(this);
		View cancelBtn = findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "onSaveInstanceState");
		outState.putParcelable("picUri", picUri);
		outState.putString("picResultPath", picResultPath);
		outState.putInt("chooseType", mChooseType.value());
		outState.putInt("cropType", mCropType.value());
		outState.putInt("width", width);
		outState.putInt("height", height);
		// Only the photo's source is kept, and only while a photo is shown; it is reloaded on restore.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			outState.putParcelable("sourceUri", mSourceUri);
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.d(TAG, "onRestoreInstanceState");
		picUri = savedInstanceState.getParcelable("picUri");
		picResultPath = savedInstanceState.getString("picResultPath");
		mChooseType = ChooseImageType.valueOf(savedInstanceState.getInt("chooseType"));
		mCropType = CropImageType.valueOf(savedInstanceState.getInt("cropType"));
		width = savedInstanceState.getInt("width");
		height = savedInstanceState.getInt("height");
		mSourceUri = savedInstanceState.getParcelable("sourceUri");
		// Decoded from the saved Uri against the full screen width and height, since only the Uri
		// survives recreation.
		if (mBitmap == null && mSourceUri != null) {
			mBitmap = ImageUtils.getThumbnail(CropImageActivity.this, mSourceUri, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
		}
		if (mBitmap != null) {
			Log.d(TAG, "has bitmap result, will set to image view");
			setBitmap(mBitmap);
		}
	}

	private void setBitmap(Bitmap bitmap) {
		mImageView.setImageBitmap(bitmap);
		// The fixed type uses the caller's size as the ratio, so 300 and 200 give a 3:2 frame;
		// NONE turns cropping off and leaves the ratio alone.
		if (mCropType == CropImageType.TYPE_CROP_IMAGE_FIX) {
			mImageView.setAspectRatio(width, height); // 按指定的宽高比剪裁
			mImageView.setFixedAspectRatio(true);
		}
		else if (mCropType == CropImageType.TYPE_CROP_IMAGE_RECT) {
			mImageView.setAspectRatio(16, 9);
			mImageView.setFixedAspectRatio(true);
		}
		else if (mCropType == CropImageType.TYPE_CROP_IMAGE_FREE) {
			mImageView.setFixedAspectRatio(false);
		}
		else if (mCropType == CropImageType.TYPE_CROP_IMAGE_SQUARE) {
			mImageView.setAspectRatio(1, 1);
			mImageView.setFixedAspectRatio(true);
		}
		else if (mCropType == CropImageType.TYPE_CROP_IMAGE_NONE) {
			mImageView.setNeedCrop(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any outcome other than OK ends the activity canceled, including backing out of a re-pick
		// started by the cancel button.
		if (resultCode == Activity.RESULT_CANCELED) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
		else if (resultCode != Activity.RESULT_OK) {
			Toast.makeText(getApplicationContext(), "加载图片失败", Toast.LENGTH_SHORT).show();
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
		else {
			switch (requestCode) {
				case CODE_PICK_PIC:
				case CODE_TAKE_PIC: {
					try {
						// A data Uri comes from the picker; decoding prefers a resolved file path
						// and falls back to the content Uri when no path resolves.
						if(data != null && data.getData() != null) {
							Uri uri = data.getData();
							mSourceUri = uri;
							String path = ImageUtils.getRealPathFromURI(CropImageActivity.this, uri);
							if (!TextUtils.isEmpty(path)) {
								mBitmap = ImageUtils.getThumbnail(path, getApplicationContext().getResources().getDisplayMetrics().widthPixels, 0);
							} else {
								mBitmap = ImageUtils.getThumbnail(CropImageActivity.this, uri, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
							}
						}
						else {
							// With no data Uri, the image is the camera's output file named in
							// picUri.
							mSourceUri = picUri;
							String picPath = picUri.getPath();
							mBitmap = ImageUtils.getThumbnail(picPath, getApplicationContext().getResources().getDisplayMetrics().widthPixels, 0);

						}
						setBitmap(mBitmap);
					}
					catch (OutOfMemoryError e) {
						// An image too large to decode ends the activity canceled instead of
						// crashing it.
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "手机内存不足，无法加载图片", Toast.LENGTH_SHORT).show();
						setResult(Activity.RESULT_CANCELED);
						finish();
					}
					break;
				}
				default: {
					// do nothing.
					break;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_submit) {
			if (!isCropping) {
				isCropping = true;
				CropTask task = new CropTask();
				task.execute();
			}
		}
		else if (v.getId() == R.id.btn_rotate) {
			mImageView.rotateImage(90);
		}
		else if (v.getId() == R.id.btn_cancel) {
			// Cancel launches the same picker again; backing out of it then finishes the activity
			// through onActivityResult.
			doPickPhoto(mChooseType);
		}
	}

	/**
	 * Reads the crop from the view on a background thread; a null result means failure and leaves
	 * the activity open for another try.
	 */
	private class CropTask extends AsyncTask<Object, Integer, CropItem> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected CropItem doInBackground(Object... params) {
			CropItem item;
			byte[] data;
			try {
				// The item records the cropped bitmap's pixel size before the bitmap is recycled,
				// since the size cannot be read afterwards.
				Bitmap result = mImageView.getCroppedImage();
				item = new CropItem(picResultPath, result.getWidth(), result.getHeight());

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Compressed to JPEG at quality 60 in memory first, so the bitmap can be freed
				// before the file write.
				result.compress(Bitmap.CompressFormat.JPEG, 60, baos);
				if (result != null && !result.isRecycled()) {
					result.recycle();
				}
				data = baos.toByteArray();
				if (data == null){
					return item;
				}
			}
			catch (OutOfMemoryError outOfMemoryError) {
				Log.e(TAG, "crop image error, out of memory ", outOfMemoryError);
				return null;
			}
			catch (Exception e) {
				Log.e(TAG, "crop image error ", e);
				return null;
			}

			FileOutputStream fos = null;
			try {
				// Overwrites this instance's output file, so a later crop in the same activity
				// reuses the same path.
				fos = new FileOutputStream(picResultPath);
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				IOUtils.writeToStream(fos, bais);
				bais.close();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException ignored) {
					}
				}
				return null;
			}

			return item;
		}

		@Override
		protected void onPostExecute(CropItem item2) {
			isCropping = false;
			// On null only the flag is reset, so the user can submit again.
			if (item2 != null) {
				Intent i = new Intent();
				i.putExtra(KEY_CROP_ITEM, item2);
				CropImageActivity.this.setResult(Activity.RESULT_OK, i);
				CropImageActivity.this.finish();
			}
		}
	}

}
