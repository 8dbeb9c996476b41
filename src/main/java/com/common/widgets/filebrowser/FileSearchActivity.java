/*
 * Searches external storage for files of one category and lets the user pick one, which is
 * returned to the caller as a result. An AsyncTask walks the directory tree in the background and
 * appends matches to a shared Vector. Meanwhile a main-thread Handler refreshes the list and the
 * count in the hint every two seconds, until the task reports it is done. Only then is the search
 * box enabled; each edit, after a 500 ms pause, rebuilds the list from the files whose names
 * contain the typed characters in order. Destroying the activity cancels the walk and drops all
 * pending refreshes.
 */
package com.common.widgets.filebrowser;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.Vector;
import java.util.regex.Pattern;

public class FileSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private String TAG = FileSearchActivity.class.getSimpleName();

    private int area = AREA_LOCAL;
    private static final int AREA_LOCAL = 0;
    private static final int AREA_CLOUD = 1;

    private ListView mList = null;
    FileSearchAdapter fileList = null;
    FileFilterType type = null;

    private int mTitleResourceId;
    /**
     * Set by onPostExecute; once true, the periodic refresh stops rescheduling itself.
     */
    private boolean searchResultFlag = false;
    /**
     * Created with the activity on the main thread, so every runnable posted to it runs there and
     * may touch views.
     */
    private Handler handler = new Handler();
    private EditText viewEdit = null;
    private ImageView viewClear = null;

    /**
     * Filled by the background walk and read by the UI runnables; a Vector, so single adds and
     * reads are synchronized.
     */
    private Vector<File> files = new Vector<File>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_file_search;
    }

    @Override
    protected void initBundleExtra() {
        mTitleResourceId = getIntent().getIntExtra("title", R.string.general_file);
    }

    @Override
    protected void initTitle(NavBarView navBarView) {
        setBackPressed();
        navBarLayout.setTitle(mTitleResourceId);
    }

    @Override
    protected void findViewById() {
        mList = (ListView) findViewById(R.id.layout_file_search_list);
        viewEdit = (EditText) findViewById(R.id.layout_file_search_filefilter_edit);
        viewClear = (ImageView) findViewById(R.id.layout_file_search_del);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        type = (FileFilterType) getIntent().getSerializableExtra("filter");
        fileList = new FileSearchAdapter(FileSearchActivity.this, type);

        mList.setAdapter(fileList);
        mList.setOnItemClickListener(this);

        viewClear.setOnClickListener(listener);
        viewEdit.addTextChangedListener(searchWatcher);
        // The hint shows the running match count, starting at 0; the box stays disabled until the
        // walk finishes, so typing cannot filter a partial list.
        viewEdit.setHint(getString(R.string.filesearch_hassearchedfilecount, 0));
        viewEdit.setEnabled(false);

        // An AsyncTask can run only once, so the search starts a single time per activity; the
        // first refresh comes one second later.
        task.execute();
        handler.postDelayed(updateRunnable, 1000);
    }

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view.equals(viewClear)) {
                viewEdit.setText(null);
            }
        }
    };

    protected TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Removing the pending reload first debounces typing: only the last edit within 500 ms
            // triggers a filter pass.
            handler.removeCallbacks(reloadRunnable);
            handler.postDelayed(reloadRunnable, 500);
        }
    };

    private Runnable reloadRunnable = new Runnable() {

        @Override
        public void run() {
            filterFile();
        }
    };

    // 搜索未结束时定时刷新列表
    private Runnable updateRunnable = new Runnable() {

        @Override
        public void run() {
            if (!searchResultFlag) {
                // changeFile copies the Vector into an array, so the adapter holds a stable
                // snapshot while the walk keeps adding.
                fileList.changeFile(files);
                fileList.notifyDataSetChanged();
                viewEdit.setHint(String.format(getString(R.string.filesearch_hassearchedfilecount), files.size()));
                handler.postDelayed(updateRunnable, 2000);
            }
        }
    };

    /**
     * Rebuilds the shown list from all found files that match the box text; empty text gives the
     * pattern .* and so matches every file.
     */
    private void filterFile() {
        Vector<File> tempFile = new Vector<File>();
        String filter = viewEdit.getText().toString();
        for (int i = 0; i < files.size(); i++) {

            if (filter(filter, files.elementAt(i))) {

                tempFile.addElement(files.elementAt(i));
            }
        }
        fileList.changeFile(tempFile);
        fileList.notifyDataSetChanged();
    }

    // 文件名按顺序包含输入的所有字符即匹配
    private boolean filter(String filter, File file) {
        // Matching ignores case and quotes each character so regex symbols stay literal; for ab
        // the pattern is .*\Qa\E.*\Qb\E.*, which the whole name xAyB.txt matches.
        filter = filter.toLowerCase();
        String pattern = ".*";
        for (int i = 0; i < filter.length(); i++) {
            pattern += Pattern.quote(String.valueOf(filter.charAt(i))) + ".*";
        }
        boolean result = false;
        try {
            result = file.getName().toLowerCase().matches(pattern);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after the walk; setting the flag first stops the periodic
            // refresh.
            searchResultFlag = true;
            fileList.changeFile(files);
            fileList.notifyDataSetChanged();
            int size = files.size();
            viewEdit.setHint(getString(R.string.general_file_search, String.valueOf(size)));
            viewEdit.setEnabled(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            FileFilter filter = FileFilterFactory.getFileFilter(type);
            fill(Environment.getExternalStorageDirectory(), filter);
            return null;
        }

    };

    private void fill(File folder, FileFilter filter) {
        // listFiles returns null for an unreadable folder or on an I/O error, which ends this
        // branch; a cancelled task also stops further descent.
        File[] temps = folder.listFiles(filter);
        if (temps != null && !task.isCancelled()) {
            for (File temp : temps) {
                if (temp.isDirectory()) {
                    fill(temp, filter);
                } else {
                    files.add(temp);
                }
            }
        }
    }

    /**
     * Reads the APK archive at the path; setting both source dirs to that path lets loadIcon take
     * the icon from inside it. Returns null if the archive cannot be parsed or loading runs out of
     * memory.
     */
    public Drawable getApkIcon(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath,
                PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            try {
                return appInfo.loadIcon(pm);
            } catch (OutOfMemoryError e) {
                Log.e("ApkIconLoader", e.toString());
            }
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        // Cancelling interrupts the walk, and removing every callback stops refreshes and reloads
        // from touching views after destroy.
        task.cancel(true);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = null;
        switch (area) {
            case AREA_LOCAL:
                // The adapter item is the File at that position; it goes back in the file extra as
                // a Serializable, and FileMainActivity forwards it to its own caller.
                File file = (File) fileList.getItem(position);
                intent = new Intent();
                intent.putExtra("file", file);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case AREA_CLOUD:
                break;
            default:
                break;
        }

    }
}
