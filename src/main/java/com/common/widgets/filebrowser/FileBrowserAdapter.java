/*
 * Binds a File array to list rows, showing name, size for files, and an icon chosen by file type.
 * Image rows show a placeholder until a thumbnail URI is known. Missing thumbnails are queued and
 * fetched one at a time by a chain of ThumbnailGetter tasks. Each finished task stores its result,
 * refreshes the list, and starts the next queued request. While busy is set, getView queues
 * nothing new.
 */
package com.common.widgets.filebrowser;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.lib.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

class FileBrowserAdapter extends BaseAdapter {
	private static final String TAG = FileBrowserAdapter.class.getSimpleName();
	private LayoutInflater inflater = null;
	/**
	 * filelist and fileTypeList are parallel arrays of equal length; both changeFile overloads
	 * rebuild the types after replacing the files.
	 */
	private File[] filelist;
	private FileType[] fileTypeList = null;
	private boolean busy = false;

	/**
	 * Maps an image file's URI to its thumbnail URI; kept across changeFile calls.
	 */
	private Map<Uri, Uri> mThumbsUris = new HashMap<Uri, Uri>();
	/**
	 * URIs waiting for a ThumbnailGetter; getView checks contains before offering, so each URI is
	 * queued at most once.
	 */
	private LinkedList<Uri> mPendingThumbnailRequests = new LinkedList<Uri>();
	private ThumbnailGetter mThmGetter = null;
	/**
	 * Held weakly, so tasks that outlive the activity get null from get().
	 */
	private WeakReference<Context> mContext;

	public FileBrowserAdapter(Context context) {
		mContext = new WeakReference<Context>(context);
		inflater = LayoutInflater.from(mContext.get());
	}

	public void setBusy(boolean b) {
		busy = b;
	}

	public File[] getFilelist() {
		return filelist;
	}

	private void setFileType(File[] file) {
		fileTypeList = new FileType[file.length];
		for (int i = 0; i < file.length; i++) {
			fileTypeList[i] = FileBrowserUtils.getFileType(file[i]);
			Log.d(TAG, "filetype : " + fileTypeList[i]);
		}
	}

	public void changeFile(File[] files) {
		this.filelist = files;
		setFileType(filelist);
	}

	public void changeFile(Vector<File> fileList) {
		this.filelist = new File[fileList.size()];
		for (int i = 0; i < fileList.size(); i++) {
			filelist[i] = fileList.elementAt(i);
		}
		setFileType(filelist);
	}

	@Override
	public int getCount() {
		return filelist.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the File; callers look files up by position elsewhere.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// call updateThumbUri from UI thread
	public void updateThumbUri(Uri original, Uri thumbUri) {
		// A null thumbnail is ignored. Since the URI was already polled from the queue, the next
		// bind of that row queues it again.
		if (original != null && thumbUri != null) {
			mThumbsUris.put(original, thumbUri);
			mPendingThumbnailRequests.remove(original);
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.layout_file_browser_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.grid_tv);
		ImageView icon = (ImageView) convertView.findViewById(R.id.grid_iv);
		TextView size = (TextView) convertView.findViewById(R.id.grid_size);
		switch (fileTypeList[position]) {
		case image:
			Uri imageUri = Uri.fromFile(filelist[position]);
			Uri thumbUri = mThumbsUris.get(imageUri);
			// The cached thumbnail is decoded again each time the row binds. A null bitmap or an
			// IOException falls back to the generic image icon.
			if (thumbUri != null) {
				try {
					Bitmap thumb = BitmapLoader.load(mContext.get(), thumbUri, null, null);
					if (thumb == null) {
						icon.setImageResource(R.drawable.file_main_image);
					} else {
						icon.setImageBitmap(thumb);
					}
				} catch (IOException e) {
					icon.setImageResource(R.drawable.file_main_image);
					e.printStackTrace();
				}
			} else {
				icon.setImageResource(R.drawable.file_main_image);
				// Example: if rows 3 and 4 are images and a task is running for row 3, row 4 is
				// only queued. It starts when row 3's task finishes in onPostExecute.
				if (!busy && !mPendingThumbnailRequests.contains(imageUri)) {
					mPendingThumbnailRequests.offer(imageUri);
					// only one thumbnail task runs at a time; the rest wait in the queue
					if (mThmGetter == null
							|| mThmGetter.getStatus() == AsyncTask.Status.FINISHED) {
						mThmGetter = new ThumbnailGetter();
						mThmGetter.execute(mPendingThumbnailRequests.poll());
					}
				}

			}
			break;
		case application:
			icon.setImageResource(R.drawable.file_main_app);
			break;
		case audio:
			icon.setImageResource(R.drawable.file_main_audio);
			break;
		case video:
			icon.setImageResource(R.drawable.file_main_video);
			break;
		case doc:
			icon.setImageResource(R.drawable.file_main_doc);
			break;
		case floder:
			icon.setImageResource(R.drawable.file_icon_folder);
			break;
		case other:
			icon.setImageResource(R.drawable.file_icon_default);
			break;
		default:
			break;
		}
		name.setText(filelist[position].getName());
		if (filelist[position].isFile()) {
			// Folders get null so a recycled row does not keep an earlier file's size.
			size.setText(FileUtils.getFileSize(filelist[position].length()));
		} else {
			size.setText(null);
		}
		return convertView;
	}

	/**
	 * mUri keeps the request so onPostExecute can key the cache by the original URI even when the
	 * result is null.
	 */
	private class ThumbnailGetter extends AsyncTask<Uri, Integer, Uri> {
		private Uri mUri = null;

		@Override
		protected Uri doInBackground(Uri... uris) {
			mUri = uris[0];
			Uri result = ItemsLoader.getThumbnail(mContext.get(), mUri);
			return result;
		}

		@Override
		protected void onPostExecute(Uri result) {
			super.onPostExecute(result);
			updateThumbUri(mUri, result);
			// Continues the chain; when the queue is empty the chain stops, and getView starts a
			// new task once this one reports FINISHED.
			if (!mPendingThumbnailRequests.isEmpty()) {
				mThmGetter = new ThumbnailGetter();
				mThmGetter.execute(mPendingThumbnailRequests.poll());
			}
		}
	}

}
