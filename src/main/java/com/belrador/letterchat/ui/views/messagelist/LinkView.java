/*
 * Shows up to three link previews, each a row with a thumbnail, title, description and cover view,
 * inflated from R.layout.view_link. The constructors inflate the layout and cache every child view
 * once. setData then picks how many rows to show from the list size, fills them from
 * MessageListLinkModel entries and binds a click that opens each row's link_url with an
 * ACTION_VIEW intent. setCoverResource sets one background on all three cover views and can be
 * called at any time after construction. Row N always maps to list index N-1.
 */
package com.belrador.letterchat.ui.views.messagelist;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.common.lib.utils.DipPixUtil;
import com.common.lib.utils.ToastUtils;
import com.belrador.letterchat.R;
import com.belrador.letterchat.ui.utils.glide.transformation.SquareRoundedCornersTransformation;
import com.belrador.letterchat.utils.CommonUtils;
import com.belrador.letterchat.utils.ListUtils;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class LinkView extends FrameLayout {

    /**
     * Thumbnail images for rows 1 to 3, filled by Glide in setData.
     */
    private ImageView imgCover1;
    private ImageView imgCover2;
    private ImageView imgCover3;
    private TextView txtTitle1;
    private TextView txtTitle2;
    private TextView txtTitle3;
    private TextView txtDesc1;
    private TextView txtDesc2;
    private TextView txtDesc3;
    /**
     * Row containers. Their visibility decides how many previews show, and each one carries the
     * click listener for its link.
     */
    private RelativeLayout rlLink1;
    private RelativeLayout rlLink2;
    private RelativeLayout rlLink3;
    /**
     * Cover views whose background setCoverResource replaces; setData only toggles their
     * visibility.
     */
    private View coverView1;
    private View coverView2;
    private View coverView3;

    /**
     * Code constructor. It passes null attributes on, so all three constructors end in initLayout.
     */
    public LinkView(Context context) {
        this(context, null);
    }

    public LinkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor reaches here, so the layout is inflated and the child fields are assigned
     * before a caller can invoke setData or setCoverResource.
     */
    public LinkView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    private void initLayout(Context context){
        // Inflating with this view as root attaches view_link's children directly under this
        // FrameLayout, which is why initView can find them with findViewById on this view.
        LayoutInflater.from(context).inflate(R.layout.view_link, this);
        initView();
    }

    private void initView(){
        // Looks up the three rows and, for each row, its image, description, title and cover view.
        // The IDs follow the pattern view_link_rl_linkN_*, so another row would need matching IDs
        // in view_link and its own set of fields.
        rlLink1 = (RelativeLayout)findViewById(R.id.view_link_rl_link1);
        rlLink2 = (RelativeLayout)findViewById(R.id.view_link_rl_link2);
        rlLink3 = (RelativeLayout)findViewById(R.id.view_link_rl_link3);
        imgCover1 = (ImageView)findViewById(R.id.view_link_rl_link1_img_cover);
        txtDesc1 = (TextView)findViewById(R.id.view_link_rl_link1_txt_desc);
        txtTitle1 = (TextView)findViewById(R.id.view_link_rl_link1_txt_title);
        coverView1 = findViewById(R.id.view_link_rl_link1_link_cover);
        imgCover2 = (ImageView)findViewById(R.id.view_link_rl_link2_img_cover);
        txtDesc2 = (TextView)findViewById(R.id.view_link_rl_link2_txt_desc);
        txtTitle2 = (TextView)findViewById(R.id.view_link_rl_link2_txt_title);
        coverView2 = findViewById(R.id.view_link_rl_link2_link_cover);
        imgCover3 = (ImageView)findViewById(R.id.view_link_rl_link3_img_cover);
        txtDesc3 = (TextView)findViewById(R.id.view_link_rl_link3_txt_desc);
        txtTitle3 = (TextView)findViewById(R.id.view_link_rl_link3_txt_title);
        coverView3 = findViewById(R.id.view_link_rl_link3_link_cover);
    }

    /**
     * Fills the rows from the list, one entry per row in list order. The click listeners keep the
     * list and read it again at click time. Changing the list after this call therefore changes
     * which URL a click opens, and a list that has shrunk ends in the error toast, because get
     * runs inside the try.
     */
    public void setData(final List<MessageListModel.MessageListLinkModel> model){
        // When ListUtils.isEmpty reports the list empty, nothing changes, so rows, text and
        // listeners from an earlier call stay as they were.
        if (!ListUtils.isEmpty(model)){
            // Each branch sets the visibility of all fifteen child views, not only the ones it
            // fills, so a later call with fewer links hides rows that an earlier call showed.
            switch (model.size()){
                // One link: only row 1 is visible. Rows 2 and 3 keep whatever text, images and
                // listeners they had, but they are GONE, so they can't be seen or clicked.
                case 1:
                    rlLink1.setVisibility(View.VISIBLE);
                    rlLink2.setVisibility(View.GONE);
                    rlLink3.setVisibility(View.GONE);
                    imgCover1.setVisibility(VISIBLE);
                    imgCover2.setVisibility(GONE);
                    imgCover3.setVisibility(GONE);
                    txtDesc1.setVisibility(VISIBLE);
                    txtDesc2.setVisibility(GONE);
                    txtDesc3.setVisibility(GONE);
                    txtTitle1.setVisibility(VISIBLE);
                    txtTitle2.setVisibility(GONE);
                    txtTitle3.setVisibility(GONE);
                    coverView1.setVisibility(VISIBLE);
                    coverView2.setVisibility(GONE);
                    coverView3.setVisibility(GONE);
                    // Loads the first thumbnail into imgCover1, showing the loading placeholder
                    // meanwhile. SquareRoundedCornersTransformation gets a 10 dp radius converted
                    // to pixels by DipPixUtil.dip2px, then 0 and CornerType.LEFT. The same call is
                    // repeated for every row below.
                    Glide.with(getContext()).load(model.get(0).thumbnail).placeholder(R.mipmap.ic_attachment_default_pic_loading)
                            .bitmapTransform(new SquareRoundedCornersTransformation(getContext(), DipPixUtil.dip2px(getContext(), 10), 0, RoundedCornersTransformation.CornerType.LEFT)).into(imgCover1);
                    txtTitle1.setText((model.get(0)).title);
                    txtDesc1.setText((model.get(0)).desc);
                    // Clicking row 1 builds an ACTION_VIEW intent whose data is the parsed
                    // link_url and passes it to the context's startActivity, letting the system
                    // choose the app that opens it.
                    rlLink1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(model.get(0).link_url);
                                intent.setData(content_url);
                                getContext().startActivity(intent);
                            } catch (Exception e) {
                                // Any exception while parsing or launching, such as no installed
                                // app handling the URI, is swallowed. A short "unknown error"
                                // toast, posted through CommonUtils.runOnMainThread, takes its
                                // place.
                                CommonUtils.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showShortToast(getContext(), "unknown error");
                                    }
                                });
                            }
                        }
                    });
                    break;
                // Two links: rows 1 and 2 are visible and row 3 is GONE. Each visible row gets its
                // own thumbnail, text and listener, bound to index 0 or 1.
                case 2:
                    rlLink1.setVisibility(View.VISIBLE);
                    rlLink2.setVisibility(View.VISIBLE);
                    rlLink3.setVisibility(View.GONE);
                    imgCover1.setVisibility(VISIBLE);
                    imgCover2.setVisibility(VISIBLE);
                    imgCover3.setVisibility(GONE);
                    txtDesc1.setVisibility(VISIBLE);
                    txtDesc2.setVisibility(VISIBLE);
                    txtDesc3.setVisibility(GONE);
                    txtTitle1.setVisibility(VISIBLE);
                    txtTitle2.setVisibility(VISIBLE);
                    txtTitle3.setVisibility(GONE);
                    coverView1.setVisibility(VISIBLE);
                    coverView2.setVisibility(VISIBLE);
                    coverView3.setVisibility(GONE);
                    Glide.with(getContext()).load(model.get(0).thumbnail).placeholder(R.mipmap.ic_attachment_default_pic_loading)
                            .bitmapTransform(new SquareRoundedCornersTransformation(getContext(), DipPixUtil.dip2px(getContext(), 10), 0, RoundedCornersTransformation.CornerType.LEFT)).into(imgCover1);
                    Glide.with(getContext()).load(model.get(1).thumbnail).placeholder(R.mipmap.ic_attachment_default_pic_loading)
                            .bitmapTransform(new SquareRoundedCornersTransformation(getContext(), DipPixUtil.dip2px(getContext(), 10), 0, RoundedCornersTransformation.CornerType.LEFT)).into(imgCover2);
                    txtTitle1.setText(model.get(0).title);
                    txtDesc1.setText(model.get(0).desc);
                    txtTitle2.setText(model.get(1).title);
                    txtDesc2.setText(model.get(1).desc);
                    rlLink1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(model.get(0).link_url);
                                intent.setData(content_url);
                                getContext().startActivity(intent);
                            } catch (Exception e) {
                                CommonUtils.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showShortToast(getContext(), "unknown error");
                                    }
                                });
                            }
                        }
                    });
                    // Row 2's listener is the same as row 1's, except that it reads index 1.
                    rlLink2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(model.get(1).link_url);
                                intent.setData(content_url);
                                getContext().startActivity(intent);
                            } catch (Exception e) {
                                CommonUtils.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showShortToast(getContext(), "unknown error");
                                    }
                                });
                            }
                        }
                    });
                    break;
                // Three or more links, since an empty list never reaches the switch. All rows show
                // and entries past index 2 are ignored: a list of five fills the rows from indexes
                // 0, 1 and 2 and drops 3 and 4.
                default:
                    rlLink1.setVisibility(View.VISIBLE);
                    rlLink2.setVisibility(View.VISIBLE);
                    rlLink3.setVisibility(View.VISIBLE);
                    imgCover1.setVisibility(VISIBLE);
                    imgCover2.setVisibility(VISIBLE);
                    imgCover3.setVisibility(VISIBLE);
                    txtDesc1.setVisibility(VISIBLE);
                    txtDesc2.setVisibility(VISIBLE);
                    txtDesc3.setVisibility(VISIBLE);
                    txtTitle1.setVisibility(VISIBLE);
                    txtTitle2.setVisibility(VISIBLE);
                    txtTitle3.setVisibility(VISIBLE);
                    coverView1.setVisibility(VISIBLE);
                    coverView2.setVisibility(VISIBLE);
                    coverView3.setVisibility(VISIBLE);
                    Glide.with(getContext()).load(model.get(0).thumbnail).placeholder(R.mipmap.ic_attachment_default_pic_loading)
                            .bitmapTransform(new SquareRoundedCornersTransformation(getContext(), DipPixUtil.dip2px(getContext(), 10), 0, RoundedCornersTransformation.CornerType.LEFT)).into(imgCover1);
                    Glide.with(getContext()).load(model.get(1).thumbnail).placeholder(R.mipmap.ic_attachment_default_pic_loading)
                            .bitmapTransform(new SquareRoundedCornersTransformation(getContext(), DipPixUtil.dip2px(getContext(), 10), 0, RoundedCornersTransformation.CornerType.LEFT)).into(imgCover2);
                    Glide.with(getContext()).load(model.get(2).thumbnail).placeholder(R.mipmap.ic_attachment_default_pic_loading)
                            .bitmapTransform(new SquareRoundedCornersTransformation(getContext(), DipPixUtil.dip2px(getContext(), 10), 0, RoundedCornersTransformation.CornerType.LEFT)).into(imgCover3);
                    // Title and description come from each entry's title and desc;
                    // MessageListModel fills desc from the link summary's source.
                    txtTitle1.setText(model.get(0).title);
                    txtDesc1.setText(model.get(0).desc);
                    txtTitle2.setText(model.get(1).title);
                    txtDesc2.setText(model.get(1).desc);
                    txtTitle3.setText(model.get(2).title);
                    txtDesc3.setText(model.get(2).desc);
                    rlLink1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(model.get(0).link_url);
                                intent.setData(content_url);
                                getContext().startActivity(intent);
                            } catch (Exception e) {
                                CommonUtils.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showShortToast(getContext(), "unknown error");
                                    }
                                });
                            }
                        }
                    });
                    rlLink2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(model.get(1).link_url);
                                intent.setData(content_url);
                                getContext().startActivity(intent);
                            } catch (Exception e) {
                                CommonUtils.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showShortToast(getContext(), "unknown error");
                                    }
                                });
                            }
                        }
                    });
                    // Row 3 opens model.get(2).link_url, the last index this view can show.
                    rlLink3.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(model.get(2).link_url);
                                intent.setData(content_url);
                                getContext().startActivity(intent);
                            } catch (Exception e) {
                                CommonUtils.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showShortToast(getContext(), "unknown error");
                                    }
                                });
                            }
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Sets the same background resource on all three cover views, visible or not, so it holds for
     * whichever rows a later setData shows.
     */
    public void setCoverResource(int coverResId){
        // Checking coverView1 alone stands for all three, since initView assigns them in the same
        // pass.
        if (coverView1 != null){
            coverView1.setBackgroundResource(coverResId);
            coverView2.setBackgroundResource(coverResId);
            coverView3.setBackgroundResource(coverResId);
        }
    }
}
