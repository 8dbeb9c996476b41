/*
 * Adapts an array of found files to list rows showing an icon, the file name and its formatted
 * size. The search activity swaps in new arrays through changeFile and then notifies the list.
 * Rows pick an icon by the category given at construction; APK icons are loaded through the
 * activity once and kept by path.
 */
package com.common.widgets.filebrowser;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.lib.utils.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class FileSearchAdapter extends BaseAdapter {

    /**
     * Held weakly; getView casts it to FileSearchActivity, so the adapter must be built with that
     * activity.
     */
    private WeakReference<Context> mContext;
    private LayoutInflater inflater = null;
    private FileFilterType fileType = null;
    /**
     * APK icons keyed by absolute path; a null icon is stored too, so a failed load is not
     * retried.
     */
    private HashMap<String, Drawable> apkIconArray = new HashMap<String, Drawable>();
    private File[] filelist = new File[0];

    public FileSearchAdapter(Context context, FileFilterType fileType) {
        mContext = new WeakReference<Context>(context);
        inflater = LayoutInflater.from(mContext.get());
        this.fileType = fileType;
    }

    public File[] getFilelist() {
        return filelist;
    }

    public void changeFile(File[] filelist) {
        this.filelist = filelist;
    }

    /**
     * Synchronized, and copies the Vector into a new array, so later adds by the background walk
     * do not change what the list shows.
     */
    public synchronized void changeFile(Vector<File> fileSet) {
        List<File> tempList = new ArrayList<File>();
        tempList.addAll(fileSet);
        filelist = new File[tempList.size()];
        for (int i = 0; i < tempList.size(); i++) {
            filelist[i] = tempList.get(i);
        }
    }

    @Override
    public int getCount() {
        return filelist.length;
    }

    @Override
    public Object getItem(int position) {
        return filelist[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_file_search_item, null);
        }

        ImageView icon = (ImageView) convertView.findViewById(R.id.layout_file_search_item_icon);
        TextView name = (TextView) convertView.findViewById(R.id.layout_file_search_item_name);
        TextView path = (TextView) convertView.findViewById(R.id.layout_file_search_item_path);

        File file = filelist[position];

        // Switching on an enum needs fileType non-null; the image, audio, video and doc cases set
        // fixed drawables.
        switch (fileType) {
            case image:
                icon.setImageResource(R.drawable.file_main_image);
                break;
            case application:
                // 缓存已加载的 APK 图标
                if (apkIconArray.containsKey(file.getAbsolutePath())) {
                    icon.setImageDrawable(apkIconArray.get(file.getAbsolutePath()));
                } else {
                    Drawable drawable = ((FileSearchActivity)mContext.get()).getApkIcon(mContext.get(), file.getAbsolutePath());
                    icon.setImageDrawable(drawable);
                    apkIconArray.put(file.getAbsolutePath(), drawable);
                }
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
            default:
                break;
        }

        name.setText(file.getName());
        // The second text view shows the size formatted by FileUtils, not the path its id names.
        path.setText(FileUtils.getFileSize(file.length()));

        return convertView;
    }
}
