/*
 * Shows a swipeable pager of image attachments, downloading each image to its local path when its
 * page is built and then displaying it from that file. Callers build the intent with launchIntent;
 * initBundleExtra wraps every AttachmentModel in an ImageItemState, and initView and initData wire
 * up the pager, the optional message-info panel and the page listener. The adapter's updateView
 * chooses, per page, between showing the finished file, showing a failed state, or starting a
 * download through AttachmentApi. The download callbacks write into the shared ImageItemState and
 * re-run updateView on the main thread, using the view registered in mViewMap. mInitPosition holds
 * the selected page and is read by the menu, the info panel and the save flow, while onDestroy
 * cancels calls still running and deletes their partial files.
 */
package com.belrador.letterchat.ui.activities.photobrowser;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.common.lib.imagecache.ImageCache;
import com.common.lib.navigation.NavBarMenu;
import com.common.lib.navigation.NavBarMenuItem;
import com.common.lib.navigation.NavBarView;
import com.common.lib.navigation.OnNavBarMenuListener;
import com.common.lib.ui.BaseActivity;
import com.common.lib.utils.FileUtils;
import com.common.lib.utils.ToastUtils;
import com.common.widgets.filebrowser.FileBrowserActivity;
import com.belrador.letterchat.R;
import com.belrador.letterchat.api.AttachmentApi;
import com.belrador.letterchat.data.CMAttachment;
import com.belrador.letterchat.data.store.AttachmentDao;
import com.belrador.letterchat.ui.activities.attachments.AttachmentMessageDetailActivity;
import com.belrador.letterchat.ui.activities.attachments.model.AttachmentModel;
import com.belrador.letterchat.ui.activities.send.EmailEditActivity;
import com.belrador.letterchat.ui.layout.PortraitView;
import com.belrador.letterchat.utils.CommonUtils;
import com.belrador.letterchat.utils.ListUtils;

import java.io.File;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vic.common.network.HttpCall;
import vic.common.network.HttpResponse;
import vic.common.network.RequestParams;
import vic.common.network.listener.HttpFileListener;

public class ImageBrowserActivity extends BaseActivity {

    @Retention(RetentionPolicy.CLASS)
    public @interface ImageBrowserType{}
    /**
     * When an item's imageSourceType equals this value, updateView downloads through
     * downloadAttachment with attachmentId and authToken; any other value goes through
     * downloadNormalUrl with the item's url.
     */
    public static final int BROWSER_IMAGE_TYPE_NEED_ATTID = 0;
    public static final int BROWSER_IMAGE_TYPE_NORMAL_URL = 1;


    /**
     * Per-page download state shared between the adapter's views and the HTTP callbacks; status
     * starts at STATE_NO_START and moves to STATE_IN_PROGRESS on progress, then to STATE_FINISHED
     * or STATE_FAILED.
     */
    public class ImageItemState {
        public static final int STATE_NO_START = 0;
        public static final int STATE_FINISHED = 1;
        public static final int STATE_IN_PROGRESS = 2;
        public static final int STATE_FAILED = 3;
        public int status = 0;
        public int percent = 0;
        /**
         * Set while a request is running; success clears it. The cancel button and onDestroy use
         * it to stop the request and remove the partial file.
         */
        public HttpCall httpCall;
        public AttachmentModel item;
        /**
         * Bytes received so far, written in onProgress and shown in the progress text.
         */
        public long currentSize;
    }



    private ImagePagerAdapter mAdapter;
    private List<ImageItemState> mList;
    private LockingViewPager mViewPager;
    /**
     * Starts as the launch index, but onPageSelected overwrites it with the selected page, so the
     * menu, info panel, panel click and save result all act on the page currently shown.
     */
    private int mInitPosition;

    /**
     * Set in onDestroy and by the cancel button; download callbacks check it before posting UI
     * refreshes, so a closing activity is not updated.
     */
    private boolean isDestroyed = false;
    /**
     * Created along with the activity, so its posts run on the UI thread; download completions use
     * it to touch views.
     */
    private Handler mHandler = new Handler();

    /**
     * Read from the "has_info" extra; decides whether the message-info panel is shown and
     * clickable.
     */
    private boolean hasInfo = false;

    /**
     * Message info views
     */
    private RelativeLayout rlInfo;
    private PortraitView imgInfoAvatar;
    private TextView txtInfoName,txtInfoSubject,txtInfoSize,txtInfoSnippet;


    private void initMessageInfoLayout(){
        rlInfo = (RelativeLayout) findViewById(R.id.activity_image_browser_rl_info);
        imgInfoAvatar = (PortraitView) findViewById(R.id.activity_image_browser_rl_info_img_avatar);
        txtInfoName = (TextView) findViewById(R.id.activity_image_browser_rl_info_txt_name);
        txtInfoSubject = (TextView) findViewById(R.id.activity_image_browser_rl_info_txt_subject);
        txtInfoSize = (TextView) findViewById(R.id.activity_image_browser_rl_info_txt_size);
        txtInfoSnippet = (TextView) findViewById(R.id.activity_image_browser_rl_info_txt_snippet);
    }

    /**
     * A null list becomes an empty one, and the index is stored only when it falls inside the
     * list; with 3 items and initPosition 5, no "index" is written and initBundleExtra falls back
     * to page 0.
     */
    public static Intent launchIntent(Context context, ArrayList<AttachmentModel> items, int initPosition,boolean hasInfo){
        Intent intent = new Intent(context,ImageBrowserActivity.class);
        Bundle bundle = new Bundle();
        if(items == null){
            items = new ArrayList<AttachmentModel>();
        }
        bundle.putSerializable("args",items);
        if(initPosition >=0 && initPosition < items.size() ){
            bundle.putInt("index",initPosition);
        }
        // has_info goes straight onto the intent while args and index go through the bundle;
        // putExtras merges them, so getExtras later returns all three keys.
        intent.putExtra("has_info",hasInfo);
        intent.putExtras(bundle);
        return intent;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_browser;
    }

    @Override
    protected void initBundleExtra() {
        mList = new ArrayList<>();
        // A missing "args" list leaves mList empty, which gives the pager no pages.
        List<AttachmentModel> attachmentList = (List<AttachmentModel>)getIntent().getExtras().getSerializable("args");
        if (attachmentList != null) {
            for (AttachmentModel attachmentModel : attachmentList) {
                ImageItemState item = new ImageItemState();
                item.item = attachmentModel;
                mList.add(item);
            }
        }
        // Defaults to 0 when launchIntent left out an out-of-range index.
        mInitPosition = getIntent().getExtras().getInt("index", 0);
        hasInfo = getIntent().getExtras().getBoolean("has_info");
    }


    @Override
    protected void initTitle(NavBarView navBarView) {
        setBackPressed(R.mipmap.ic_back_white);
        navBarView.setBottomLineVisibility(View.GONE);
        navBarView.setMoreDefaultResId(R.mipmap.ic_contact_more);
        navBarView.setNavBarBackgroundResource(R.drawable.shape_gradient_100_0);
        navBarView.setBottomLineColor(getResources().getColor(R.color.transparent));
        // Ids 1 and 2 added in onCreateOptionsMenu are the ones matched in onOptionsItemSelected.
        navBarView.setOnNavBarMenuListener(new OnNavBarMenuListener() {
            @Override
            public void onCreateOptionsMenu(NavBarMenu menu) {
                menu.addItem(1,0,"Forward",false);
                menu.addItem(2,0,"Save to Phone",false);
            }

            @Override
            public void onPrepareOptionsMenu(NavBarMenu menu) {

            }

            @Override
            public boolean onOptionsItemSelected(NavBarMenuItem menuItem) {
                int itemId = menuItem.getItemId();

                // Both actions work on the page being shown and treat the file as downloaded only
                // when it exists and its length equals totalSize; a 40,000-byte partial file for a
                // 100,000-byte attachment gets the toast instead.
                File tempFile = new File(mList.get(mInitPosition).item.path);
                if(itemId == 1){  //Forward
                    if(tempFile.exists() && tempFile.length() == mList.get(mInitPosition).item.totalSize){
                        EmailEditActivity.startForwardIntent(ImageBrowserActivity.this, mList.get(mInitPosition).item);
                    }else{
                        ToastUtils.showShortToast(ImageBrowserActivity.this,"Please download first.");
                    }
                }else if(itemId == 2){ //Save to Phone

                    if(tempFile.exists() && tempFile.length() == mList.get(mInitPosition).item.totalSize){
                        // Request code 1000 is matched in onActivityResult, which copies the file
                        // into the folder picked here.
                        FileBrowserActivity.launchFileBrowserWithPath(ImageBrowserActivity.this,1000);
                    }else{
                        ToastUtils.showShortToast(ImageBrowserActivity.this,"Please download first.");
                    }
                }
                // Returns false for every item.
                return false;
            }
        });
        navBarView.getTitleView().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    @Override
    protected void findViewById() {
        initView();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        initData();
    }

    @Override
    public boolean toolbarOverlay(){
        return true;
    }

    public void initView() {
        mViewPager = (LockingViewPager) findViewById(R.id.image_view_pager);
        initMessageInfoLayout();

        if(hasInfo){
            rlInfo.setVisibility(View.VISIBLE);
            // The panel click opens message details using the current page's msgId and authToken.
            rlInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //goto message info
                    AttachmentMessageDetailActivity.start(ImageBrowserActivity.this,mList.get(mInitPosition).item.msgId,mList.get(mInitPosition).item.authToken);
                }
            });
        }else{
            rlInfo.setVisibility(View.GONE);
        }

    }



    public void initData() {

        mAdapter = new ImagePagerAdapter();
        mViewPager.setAdapter(mAdapter);
        // The listener is attached only after this jump, so the initial page never fires
        // onPageSelected; that is why setInfoLayoutData is called directly at the end.
        mViewPager.setCurrentItem(mInitPosition);
        // Keeps one page on each side alive, so neighbouring pages are instantiated, and may start
        // their downloads, before the user swipes to them.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setOnPageChangeListener(pageChangeListener);

        setInfoLayoutData();
    }

    private void setInfoLayoutData(){
        // With no items there is nothing to show, and mList.get would fail.
        if(mList.isEmpty())return;
        txtInfoName.setText(mList.get(mInitPosition).item.fromName);
        txtInfoSize.setText(mList.get(mInitPosition).item.formattedSize);
        txtInfoSnippet.setText(mList.get(mInitPosition).item.snippet);
        txtInfoSubject.setText(mList.get(mInitPosition).item.subject);
        imgInfoAvatar.setContact(mList.get(mInitPosition).item.from);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the save-to-phone folder picker. The target is the chosen folder plus "/" plus
        // the file name; folder "/sdcard/Pictures" and file "a.jpg" give "/sdcard/Pictures/a.jpg".
        if(requestCode == 1000){
            if(resultCode == RESULT_OK){
                File tempFile = new File(mList.get(mInitPosition).item.path);
                String newPath = data.getStringExtra("path")+"/"+tempFile.getName();
                // A target equal to the current path would copy the file onto itself and then
                // delete it, so this case returns early.
                if(tempFile.getAbsolutePath().equals(newPath))return;

                if(tempFile.exists()){
                    try {
                        // If the copy throws, the catch runs before path or the original file are
                        // changed.
                        FileUtils.copyFile(tempFile.getAbsolutePath(), newPath);
                        // Only move the record and drop the original once the copy succeeded
                        mList.get(mInitPosition).item.path = newPath;
                        // totalSize is re-read from the copy, so the exists-and-length checks in
                        // the menu and updateView keep matching the new file.
                        mList.get(mInitPosition).item.totalSize = new File(newPath).length();
                        CMAttachment cmAttachment = new CMAttachment(mList.get(mInitPosition).item);
                        // Persists the new path so the stored attachment record points at the
                        // saved copy.
                        AttachmentDao.insertOrUpdateAttachment(cmAttachment);
                        tempFile.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showShortToast(ImageBrowserActivity.this,"Save failed.");
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Set first, so download callbacks finishing during teardown skip their UI posts.
        isDestroyed = true;
        if(!ListUtils.isEmpty(mList)){
            for(int i=0;i<mList.size();i++){
                // Only pages with a call still running are touched: the call is cancelled and its
                // partly written file deleted. Finished downloads have httpCall cleared, so their
                // files are kept.
                if(mList.get(i).httpCall != null){
                    mList.get(i).httpCall.cancel();
                    File file = new File(mList.get(i).item.path);
                    if(file.exists()){
                        file.delete();
                    }
                    mList.get(i).httpCall = null;
                }
            }
        }
        super.onDestroy();
    }


    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageSelected(int i) {
            // Records the selected page as current and refreshes the info panel for it.
            mInitPosition = i;

            setInfoLayoutData();
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    private class ImagePagerAdapter extends PagerAdapter {

        /**
         * Maps a page key to its inflated view so download callbacks can find the view still
         * showing that page. The key is attachmentId, or title when attachmentId is empty; two
         * items with the same key share one entry.
         */
        private Map<String,View> mViewMap = new HashMap<>();
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object key) {
            return view == key;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent and attached to the container further down.
            View view = LayoutInflater.from(ImageBrowserActivity.this).inflate(R.layout.layout_image_browser_item, null);
            ImageItemState item = mList.get(position);
            if(TextUtils.isEmpty(item.item.attachmentId)){
                mViewMap.put(item.item.title,view);
            }else{
                mViewMap.put(item.item.attachmentId,view);
            }

            // Runs before the view is attached; it either shows the file or starts that page's
            // download.
            updateView(position,view);

            PhotoView iv = (PhotoView) view.findViewById(R.id.image_browser_list_item_pic);
            iv.setTag(R.id.id_imagebrowser_image, item.item.attachmentId);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Removes the map entry using the same key rule, so a callback for a page that has
            // left the window finds no view and updateView returns early.
            ImageItemState item = mList.get(position);
            if(TextUtils.isEmpty(item.item.attachmentId)){
                mViewMap.remove(item.item.title);
            }else{
                mViewMap.remove(item.item.attachmentId);
            }
        }


        /**
         * Returns null once the page's view has been destroyed.
         */
        public View getItemView(String identify){
            return mViewMap.get(identify);
        }

        /**
         * Called from instantiateItem and again from the download callbacks. The view shown
         * depends on status and on whether the file at item.path is complete.
         */
        public void updateView(final int position, final View view){
            final ImageItemState itemState = mList.get(position);

            // A null view means the page was destroyed before its download ended; the state is
            // already updated, so the next instantiateItem shows the result.
            if(view == null || itemState == null)return;

            PhotoView pivPhoto = (PhotoView) view.findViewById(R.id.image_browser_list_item_pic);
            final LinearLayout loadingPicLayout = (LinearLayout) view.findViewById(R.id.image_browser_list_item_loading_pic_layout);
            final ProgressBar loadingPicBar = (ProgressBar) view.findViewById(R.id.image_browser_list_item_loading_pic_bar);
            final TextView txtTitle = (TextView)view.findViewById(R.id.image_browser_list_item_loading_txt_title);
            final TextView txtProgress = (TextView)view.findViewById(R.id.image_browser_list_item_loading_txt_progress);
            final Button btnCancel = (Button)view.findViewById(R.id.image_browser_list_item_loading_btn_cancle);


            if (loadingPicBar != null) {
                loadingPicBar.setIndeterminate(true);
                loadingPicBar.getIndeterminateDrawable().setColorFilter(0xFF4792FF, PorterDuff.Mode.MULTIPLY);
            }


            pivPhoto.setDoubleScaleCount(IPhotoView.DoubleTapScaleCount.SCALE_ONE_COUNT);
            // A single tap toggles the navigation bar, giving a full-screen view of the image.
            pivPhoto.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

                @Override
                public void onViewTap(View view, float x, float y) {
                    if(navBarLayout.getVisibility() == View.VISIBLE){
                        navBarLayout.setVisibility(View.GONE);
                    }else{
                        navBarLayout.setVisibility(View.VISIBLE);

                    }
                }

            });



            // Tags the page view with its state object.
            view.setTag(itemState);
            // A failed item shows the loading layout without the spinner and deletes whatever was
            // written at its path.
            if (itemState.status == ImageItemState.STATE_FAILED) {
                loadingPicLayout.setVisibility(View.VISIBLE);
                loadingPicBar.setVisibility(View.INVISIBLE);
                if(!TextUtils.isEmpty(itemState.item.path))FileUtils.delete(itemState.item.path);
            } else {
                // An item with an empty path shows nothing and starts no download.
                if(!TextUtils.isEmpty(itemState.item.path)){
                    File tempFile = new File(itemState.item.path);
                    // A complete local file goes straight to the image cache. Both callbacks mark
                    // the item finished and hide the loading layout, even when loading fails;
                    // returning false leaves Glide's default handling in place.
                    if(tempFile.exists() && tempFile.length() == itemState.item.totalSize){
                        ImageCache.setImageView(pivPhoto, tempFile.getAbsolutePath(), 0, new RequestListener() {
                            @Override
                            public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                                itemState.status = ImageItemState.STATE_FINISHED;
                                loadingPicLayout.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                                itemState.status = ImageItemState.STATE_FINISHED;
                                loadingPicLayout.setVisibility(View.GONE);
                                return false;
                            }
                        });
                    }else{
                        // With neither an attachment id nor a url there is nothing to download
                        // from, so the item is marked failed without a request.
                        if(TextUtils.isEmpty(itemState.item.attachmentId) && TextUtils.isEmpty(itemState.item.url)){
                            loadingPicLayout.setVisibility(View.VISIBLE);
                            loadingPicBar.setVisibility(View.INVISIBLE);
                            itemState.status = ImageItemState.STATE_FAILED;
                        }else{
                            //Show progress , download.
                            loadingPicLayout.setVisibility(View.VISIBLE);
                            loadingPicBar.setVisibility(View.INVISIBLE);

                            txtTitle.setText(itemState.item.title);
                            // Cancel works only while a call is running: it sets isDestroyed so
                            // callbacks skip UI work, cancels the call, deletes the partial file
                            // and closes the activity.
                            btnCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //Cancel
                                    if(itemState.httpCall != null){
                                        isDestroyed = true;
                                        itemState.httpCall.cancel();
                                        File file = new File(itemState.item.path);
                                        if(file.exists()){
                                            file.delete();
                                        }
                                        finish();
                                    }
                                }
                            });

                            loadingPicBar.setVisibility(View.VISIBLE);
                            // Reset before the request; the first onProgress moves the state to
                            // STATE_IN_PROGRESS.
                            itemState.status = ImageItemState.STATE_NO_START;

                            if(itemState.item.imageSourceType == BROWSER_IMAGE_TYPE_NEED_ATTID){
                                // The returned call is stored so the cancel button and onDestroy
                                // can stop it.
                                itemState.httpCall = AttachmentApi.downloadAttachment(itemState.item.attachmentId, itemState.item.authToken, new HttpFileListener() {
                                    @Override
                                    public void onResponse(long contentLength, InputStream stream, RequestParams params) {
                                        File file = new File(itemState.item.path);
                                        // The response stream is written to item.path; a failed
                                        // write goes through onFailure with code 0, which marks
                                        // the item failed.
                                        if (!FileUtils.copyToFile(stream, file)) {
                                            onFailure(0, null, null, params);
                                            return;
                                        }
                                        itemState.status = ImageItemState.STATE_FINISHED;
                                        itemState.percent = 100;
                                        // Cleared so onDestroy no longer counts this page as
                                        // running and keeps its completed file.
                                        itemState.httpCall = null;

                                        if(!isDestroyed){
                                            // Storage and view work run on the UI thread. The
                                            // refreshed view shows the image when the written
                                            // file's length matches totalSize.
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    AttachmentDao.insertOrUpdateAttachment(new CMAttachment(itemState.item));

                                                    // The view is looked up by attachmentId only, which
                                                    // matches the key instantiateItem used for items on
                                                    // this path that have an id.
                                                    mAdapter.updateView(position, mAdapter.getItemView(itemState.item.attachmentId));
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onProgress(final long current_pos, final long total_size, boolean done) {
                                        itemState.status = ImageItemState.STATE_IN_PROGRESS;
                                        // Float math keeps small ratios from truncating to zero;
                                        // 25,000 of 100,000 bytes gives 25.
                                        itemState.percent = (int) (current_pos * 1.0f / total_size * 100.0f);
                                        itemState.currentSize = current_pos;
                                        // The text uses the precomputed formattedSize as the
                                        // total, and is set on the UI thread because progress may
                                        // arrive on another thread.
                                        CommonUtils.runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                txtProgress.setText(FileUtils.formetFileSize(itemState.currentSize) + "/" + itemState.item.formattedSize);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailure(int code, String errorMsg, HttpResponse errorRsp, RequestParams params) {
                                        // Only the state changes here; the failed layout and the
                                        // removal of the partial file happen the next time
                                        // updateView runs for this page.
                                        itemState.status = ImageItemState.STATE_FAILED;
                                        itemState.percent = 0;

                                    }
                                });
                            }else{
                                // URL downloads follow the same flow, but on completion they do
                                // not save the attachment record.
                                itemState.httpCall = AttachmentApi.downloadNormalUrl(itemState.item.url,
                                        new HttpFileListener() {
                                            @Override
                                            public void onResponse(final long contentLength, InputStream stream, RequestParams params) {
                                                File file = new File(itemState.item.path);
                                                if (!FileUtils.copyToFile(stream, file)) {
                                                    onFailure(0, null, null, params);
                                                    return;
                                                }
                                                itemState.status = ImageItemState.STATE_FINISHED;
                                                itemState.percent = 100;
                                                itemState.httpCall = null;

                                                if(!isDestroyed){
                                                    mHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Uses the same title-or-attachmentId key as
                                                            // instantiateItem, so items without an attachment id
                                                            // are also found.
                                                            mAdapter.updateView(position,mAdapter.getItemView(TextUtils.isEmpty(itemState.item.attachmentId) ? itemState.item.title : itemState.item.attachmentId));
                                                        }
                                                    });
                                                }
                                            }

                                            @Override
                                            public void onProgress(final long current_pos, final long total_size, final boolean done) {
                                                itemState.status = ImageItemState.STATE_IN_PROGRESS;
                                                itemState.percent = (int) (current_pos * 1.0f / total_size * 100.0f);
                                                itemState.currentSize = current_pos;

                                                CommonUtils.runOnMainThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // When the transfer reports done, the page is
                                                        // refreshed through updateView instead of updating
                                                        // the progress text.
                                                        if (done) {
                                                            if(!isDestroyed){
                                                                mHandler.post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        mAdapter.updateView(position,mAdapter.getItemView(TextUtils.isEmpty(itemState.item.attachmentId) ? itemState.item.title : itemState.item.attachmentId));
                                                                    }
                                                                });
                                                            }
                                                        } else {
                                                            // Unlike the attachment path, the total shown here
                                                            // comes from the size the transfer reports, not from
                                                            // formattedSize.
                                                            txtProgress.setText(FileUtils.formetFileSize(itemState.currentSize) + "/" + FileUtils.formetFileSize(total_size));
                                                        }
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFailure(int code, String errorMsg, HttpResponse errorRsp, RequestParams params) {
                                                itemState.status = ImageItemState.STATE_FAILED;
                                                itemState.percent = 0;
                                            }
                                        });
                            }

                        }

                    }
                }
            }
        }
    }

}
