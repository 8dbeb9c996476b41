/*
 * Browses external storage from its root, listing readable, non-hidden entries with folders first.
 * In state 0, tapping a file returns it in the "file" extra. In state 1, set by
 * launchFileBrowserWithPath, a SAVE menu item returns the current directory in the "path" extra.
 * The back key and the home icon both climb to the parent folder, and finish only at the root. The
 * shown listing is kept as the ListView tag, which onItemClick reads to map positions to files.
 * Scroll state toggles the adapter's busy flag to hold back thumbnail loading.
 */
package com.common.widgets.filebrowser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.lib.navigation.NavBarMenu;
import com.common.lib.navigation.NavBarMenuItem;
import com.common.lib.navigation.NavBarView;
import com.common.lib.navigation.OnNavBarMenuListener;
import com.common.lib.ui.BaseActivity;
import com.common.lib.utils.ToastUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * @description 文件浏览页面
 */
public class FileBrowserActivity extends BaseActivity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    private static final String TAG = FileBrowserActivity.class.getSimpleName();
    /**
     * Browsing starts here, and back navigation finishes the activity instead of climbing above
     * it.
     */
    private final static File sdcardFile = Environment.getExternalStorageDirectory();

    private TextView title_Path;
    private TextView viewFloaderNull;
    private ListView listView;
    private FileBrowserAdapter mAdapter;
    private File mCurrentFile;
    private File mOperation;
    /**
     * 0 picks a file; 1 picks the current folder through the SAVE menu item.
     */
    private int saveState;// 0默认  1保存路径
    private boolean mBusy = false;
    /**
     * Hides names starting with a dot and entries the app cannot read; getFileList applies it to
     * every listing.
     */
    public static final FileFilter _FILTER = new FileFilter() {
        @Override
        public boolean accept(File f) {
            return !f.getName().startsWith(".") && f.canRead();
        }
    };

    /**
     * The result arrives in the caller's onActivityResult under requestCode, carrying the "path"
     * extra.
     */
    public static void launchFileBrowserWithPath(Activity context,int requestCode) {
        Intent intent = new Intent(context, FileBrowserActivity.class);
        intent.putExtra("state", 1);
        context.startActivityForResult(intent,requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_file_browser;
    }

    @Override
    protected void initBundleExtra() {
        // Defaults to 0, file-picking mode, when the extra is absent.
        saveState = getIntent().getIntExtra("state",0);
    }

    @Override
    protected void findViewById() {

        listView = (ListView) findViewById(R.id.main_grid);
        title_Path =  (TextView) findViewById(R.id.titlebar_textView);
        viewFloaderNull = (TextView) findViewById(R.id.floader_null);
    }

    /**
     * The canonical path resolves links such as the storage mount alias. On IOException the label
     * keeps its previous text.
     */
    private void setPathText(TextView textview, File file) {
        try {
            textview.setText(file.getCanonicalPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



    /**
     * The initial listing also goes into the list's tag, because onItemClick reads positions from
     * the tag rather than from the adapter.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        mCurrentFile = sdcardFile;
        setPathText(title_Path,sdcardFile);
        File[] file = getFileList(mCurrentFile);
        mAdapter = new FileBrowserAdapter(this);
        mAdapter.changeFile(file);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        listView.setTag(file);
        listView.setOnScrollListener(this);

        registerForContextMenu(listView);
    }

    @Override
    protected void initTitle(NavBarView navBarLayout) {
        navBarLayout.setHomeIcon(com.common.lib.R.mipmap.icon_toolbar_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors onKeyDown: at the root it finishes, otherwise it goes up one folder.
                if (sdcardFile.equals(mCurrentFile)) {
                    finish();
                } else {
                    backToPreDir();
                }
            }
        });
        navBarLayout.setTitle(R.string.general_sd);
        // The SAVE item exists only in folder-picking mode.
        if (saveState == 1){
            navBarLayout.setOnNavBarMenuListener(new OnNavBarMenuListener() {
                @Override
                public void onCreateOptionsMenu(NavBarMenu menu) {
                    // Item id 0 is the case matched in onOptionsItemSelected below.
                    menu.addItem(0,0,"SAVE",true);
                }

                @Override
                public void onPrepareOptionsMenu(NavBarMenu menu) {

                }

                @Override
                public boolean onOptionsItemSelected(NavBarMenuItem item) {
                    switch (item.getItemId()){
                        case 0:
                            // Returns the folder being viewed, not a tapped entry.
                            String path = mCurrentFile.getAbsolutePath();
                            Intent intent = new Intent();
                            intent.putExtra("path",path);
                            setResult(RESULT_OK,intent);
                            finish();
                            ToastUtils.showLongToast(FileBrowserActivity.this,path);
                            break;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The tag holds the array the adapter was last given, so position indexes the same File
        // the row shows.
        File[] t = (File[]) parent.getTag();
        if (t != null) {
            // 判断点击条目是否是文件夹
            if (t[position].isDirectory()) {
                // mCurrentFile and the label change only when the new listing could be read.
                File[] list = getFileList(t[position]);
                if (list != null) {
                    mCurrentFile = t[position];
                    setPathText(title_Path,mCurrentFile);
                    refreshList(list);// 刷新listview
                }
            } else {// 是文件
                // In folder-picking mode, tapping a file does nothing.
                if (saveState == 0){
                    File file = t[position];
                    Intent intent = new Intent();
                    // File is Serializable, so it can travel as an Intent extra.
                    intent.putExtra("file",file);
                    setResult(RESULT_OK,intent);
                    finish();
                }

            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

    }

    /**
     * Returning true for BACK consumes the key, so the default finish runs only through the root
     * check.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (sdcardFile.equals(mCurrentFile)) {
                finish();
            } else {
                backToPreDir();
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * The root check guards against climbing above external storage. The list is refreshed from
     * the parent before mCurrentFile and the label move to it.
     */
    private void backToPreDir() {
        if (sdcardFile.equals(mCurrentFile)) {
            Log.d(TAG, "backToPreDir currentFile is SD");
        } else {
            File parent = mCurrentFile.getParentFile();
            refreshList(getFileList(parent));// 刷新listview
            mCurrentFile = parent;
            setPathText(title_Path,mCurrentFile);
        }
    }


    // 获取文件列表
    private File[] getFileList(File dir) {
        // listFiles returns null when dir is not a directory or cannot be read; callers must
        // handle that null.
        File[] filelist = dir.listFiles(_FILTER);
        if (filelist != null) {
            sort(filelist);
        } else {
            Log.d(TAG, "getFileList is null");
        }
        return filelist;
    }

    // 排序：文件夹在前，其余按路径忽略大小写
    private void sort(File[] filelist) {
        // Folders sort before files, and the rest compares full paths ignoring case. Example: dir
        // /sd/Music, file /sd/a.txt and dir /sd/docs sort as docs, Music, a.txt, because 'd' sorts
        // before 'm' and both folders precede the file.
        Arrays.sort(filelist, new Comparator<File>() {
            @Override
            public int compare(File object1, File object2) {
                if (object1.isDirectory()) {
                    if (object2.isFile()) {
                        return -1;
                    }
                } else if (object2.isDirectory()) {
                    return 1;
                }
                return object1.getPath().compareToIgnoreCase(object2.getPath()); // 忽略大小写
            }
        });
    }

    /**
     * A null listing is ignored. The tag and the adapter are updated together so click positions
     * stay aligned. An empty folder shows the placeholder text.
     */
    private void refreshList(File[] filelist) {
        if (filelist != null) {
            listView.setTag(filelist);
            mAdapter.changeFile(filelist);
            // 在UI线程调用通知UI刷新数据
            mAdapter.notifyDataSetChanged();

            if (filelist.length == 0) {
                viewFloaderNull.setVisibility(View.VISIBLE);

            } else {
                viewFloaderNull.setVisibility(View.GONE);
            }
        }
    }

    /**
     * While touching or flinging, the adapter queues no thumbnails. On idle, notifyDataSetChanged
     * re-binds the visible rows so they queue requests for what is on screen now.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                mBusy = false;
                mAdapter.setBusy(mBusy);
                mAdapter.notifyDataSetChanged();
                break;

            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                mBusy = true;
                mAdapter.setBusy(mBusy);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                mBusy = true;
                mAdapter.setBusy(mBusy);
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
