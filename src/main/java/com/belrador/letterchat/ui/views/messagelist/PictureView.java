/*
 * Lays out up to nine attachment thumbnails of one chat message as a grid of three rows of three
 * cells, inflated from R.layout.view_pictures into this FrameLayout. The constructors inflate the
 * layout, then initView looks up every cell, row, gap and background view and keeps it in a field;
 * setData runs after that and is the only method that changes them. setData picks one background
 * drawable for all nine background views from isSend. It then switches on the list size to show
 * exactly as many cells, gaps and rows as there are pictures, fills each shown cell through
 * ImageCache and wires its taps. A tap opens ImageBrowserActivity on the whole list at that cell's
 * index, and a long press reports the adapter position to the listener.
 */
package com.belrador.letterchat.ui.views.messagelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.lib.imagecache.ImageCache;
import com.belrador.letterchat.R;
import com.belrador.letterchat.ui.activities.attachments.model.AttachmentModel;
import com.belrador.letterchat.ui.activities.message.ChatMessageRecyclerAdapter;
import com.belrador.letterchat.ui.activities.photobrowser.ImageBrowserActivity;
import com.belrador.letterchat.utils.ListUtils;

import java.util.ArrayList;

/**
 * 九宫格图片视图,最多显示9张缩略图
 */

public class PictureView extends FrameLayout{
    /**
     * 多于9张图时显示的条目
     */
    private TextView txtShowAll;
    /**
     * Row container for cells img1 to img3. Every branch of setData shows it, since any list that
     * gets past the emptiness check fills at least the first cell.
     */
    private LinearLayout llPicTop;
    /**
     * Row container for img4 to img6. setData shows it only for lists of four or more; a list of
     * 5, for example, gives two rows, and the second one holds img4 and img5.
     */
    private LinearLayout llPicMiddle;
    /**
     * Row container for img7 to img9. setData shows it only for lists of seven or more, so a list
     * of 7 shows all three rows with a single cell in the last one.
     */
    private LinearLayout llPicBottom;
    /**
     * The nine thumbnail cells fill the grid row by row: img1 to img3 in the top row, img4 to img6
     * in the middle, img7 to img9 at the bottom. In every branch, cell imgN shows list entry N-1
     * and opens the browser at index N-1.
     */
    private ImageView img1;
    private ImageView img2;
    private ImageView img3;
    private ImageView img4;
    private ImageView img5;
    private ImageView img6;
    private ImageView img7;
    private ImageView img8;
    private ImageView img9;
    /**
     * In-row gaps, two per row: viewDivider1 and viewDivider2 in the top row, 3 and 4 in the
     * middle, 5 and 6 at the bottom. setData shows a gap only when the cell after it is shown. As
     * a result, dividers 1 to 6 become visible at list sizes of at least 2, 3, 5, 6, 8 and 9
     * respectively.
     */
    private View viewDivider1;
    private View viewDivider2;
    private View viewDivider3;
    private View viewDivider4;
    private View viewDivider5;
    private View viewDivider6;
    /**
     * 中间的间隔
     */
    private View viewDividerMiddle;
    /**
     * Gap above the bottom row. setData turns it on together with llPicBottom for seven or more
     * pictures, just as viewDividerMiddle is turned on together with llPicMiddle from four
     * pictures on.
     */
    private View viewDividerBottom;
    /**
     * 背景图片,随发送方向切换
     */
    private ImageView imgCombined1;
    /**
     * imgCombined2 to imgCombined9 pair with img2 to img9 by number. In every branch setData gives
     * each one the same visibility as its cell. Their background drawable is set for all nine at
     * once, before the list size is looked at.
     */
    private ImageView imgCombined2;
    private ImageView imgCombined3;
    private ImageView imgCombined4;
    private ImageView imgCombined5;
    private ImageView imgCombined6;
    private ImageView imgCombined7;
    private ImageView imgCombined8;
    private ImageView imgCombined9;

    /**
     * Constructor for creating the view in code. It passes a null attribute set down the chain, so
     * inflation and field lookup live only in the three-argument constructor.
     */
    public PictureView(Context context) {
        this(context, null);
    }

    /**
     * Constructor used when the view is declared in an XML layout. It forwards with a default
     * style attribute of 0.
     */
    public PictureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every construction path ends here, so each instance is inflated and has its fields filled
     * exactly once, before any setData call can reach them.
     */
    public PictureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as the root adds the layout's views as children of this FrameLayout.
        // This has to run before initView, because findViewById only searches views already
        // attached beneath this one.
        LayoutInflater.from(context).inflate(R.layout.view_pictures, this);
        // After this returns, each field refers to a child view, provided R.layout.view_pictures
        // declares every id looked up. setData dereferences all of them without null checks, so
        // each must be found.
        initView();
    }

    /**
     * Looks up each child once by id and keeps it in a field, so the repeated setData calls from a
     * message list do not repeat the tree search. It is called only from the constructor.
     */
    private void initView() {
        // The casts rely on the layout giving these ids the matching view types. A mismatch
        // surfaces as a ClassCastException during construction rather than later in setData.
        txtShowAll = (TextView) findViewById(R.id.view_pictures_txt_showAllPic);
        llPicTop = (LinearLayout) findViewById(R.id.view_pictures_ll_picTopContainer);
        llPicMiddle = (LinearLayout) findViewById(R.id.view_pictures_ll_picMiddleContainer);
        llPicBottom = (LinearLayout) findViewById(R.id.view_pictures_ll_picBottomContainer);
        // The cells are read in grid order. Each id names its row container and its place in that
        // row, which is what ties img1 to img9 to row-by-row order.
        img1 = (ImageView) findViewById(R.id.view_pictures_ll_picTopContainer_img1);
        img2 = (ImageView) findViewById(R.id.view_pictures_ll_picTopContainer_img2);
        img3 = (ImageView) findViewById(R.id.view_pictures_ll_picTopContainer_img3);
        img4 = (ImageView) findViewById(R.id.view_pictures_ll_picMiddleContainer_img1);
        img5 = (ImageView) findViewById(R.id.view_pictures_ll_picMiddleContainer_img2);
        img6 = (ImageView) findViewById(R.id.view_pictures_ll_picMiddleContainer_img3);
        img7 = (ImageView) findViewById(R.id.view_pictures_ll_picBottomContainer_img1);
        img8 = (ImageView) findViewById(R.id.view_pictures_ll_picBottomContainer_img2);
        img9 = (ImageView) findViewById(R.id.view_pictures_ll_picBottomContainer_img3);
        // Each background view is found by its cell's id plus a _combined suffix. setData treats
        // imgCombinedN and imgN as one unit by number, so the two lists of lookups must stay
        // aligned.
        imgCombined1 = (ImageView) findViewById(R.id.view_pictures_ll_picTopContainer_img1_combined);
        imgCombined2 = (ImageView) findViewById(R.id.view_pictures_ll_picTopContainer_img2_combined);
        imgCombined3 = (ImageView) findViewById(R.id.view_pictures_ll_picTopContainer_img3_combined);
        imgCombined4 = (ImageView) findViewById(R.id.view_pictures_ll_picMiddleContainer_img1_combined);
        imgCombined5 = (ImageView) findViewById(R.id.view_pictures_ll_picMiddleContainer_img2_combined);
        imgCombined6 = (ImageView) findViewById(R.id.view_pictures_ll_picMiddleContainer_img3_combined);
        imgCombined7 = (ImageView) findViewById(R.id.view_pictures_ll_picBottomContainer_img1_combined);
        imgCombined8 = (ImageView) findViewById(R.id.view_pictures_ll_picBottomContainer_img2_combined);
        imgCombined9 = (ImageView) findViewById(R.id.view_pictures_ll_picBottomContainer_img3_combined);
        // Only two gap views per row are looked up, one after the first cell and one after the
        // second, because a row of three cells has just two interior gaps.
        viewDivider1 = findViewById(R.id.view_pictures_ll_picTopContainer_img1_divider);
        viewDivider2 = findViewById(R.id.view_pictures_ll_picTopContainer_img2_divider);
        viewDivider3 = findViewById(R.id.view_pictures_ll_picMiddleContainer_img1_divider);
        viewDivider4 = findViewById(R.id.view_pictures_ll_picMiddleContainer_img2_divider);
        viewDivider5 = findViewById(R.id.view_pictures_ll_picBottomContainer_img1_divider);
        viewDivider6 = findViewById(R.id.view_pictures_ll_picBottomContainer_img2_divider);
        // The two row gaps are kept apart from the in-row gaps because setData shows them by row
        // count rather than by cell count.
        viewDividerMiddle = findViewById(R.id.view_pictures_view_middle);
        viewDividerBottom = findViewById(R.id.view_pictures_view_bottom);
    }

    /**
     * Binds one message's attachments to the grid. mList is the full list, and it is also handed
     * whole to the image browser. listener may be null. position is the value reported on long
     * press. isSend selects the background drawable. Each branch sets the visibility of every
     * cell, gap and row, so a reused view keeps no layout from its previous call. Cells that end
     * up hidden keep their earlier listeners, which cannot fire while the cell is GONE.
     */
    public void setData(final ArrayList<AttachmentModel> mList, final ChatMessageRecyclerAdapter.MessageRecyclerListener listener, final int position, boolean isSend) {
        // When ListUtils.isEmpty reports the list as empty, the method returns without touching
        // any view, so the grid keeps whatever the previous call set.
        if (!ListUtils.isEmpty(mList)) {
            // The background is chosen for all nine background views regardless of how many are
            // about to be shown. Hidden ones are therefore already styled if a later call shows
            // them.
            if (isSend) {
                imgCombined1.setBackgroundResource(R.drawable.ic_combined_b);
                imgCombined2.setBackgroundResource(R.drawable.ic_combined_b);
                imgCombined3.setBackgroundResource(R.drawable.ic_combined_b);
                imgCombined4.setBackgroundResource(R.drawable.ic_combined_b);
                imgCombined5.setBackgroundResource(R.drawable.ic_combined_b);
                imgCombined6.setBackgroundResource(R.drawable.ic_combined_b);
                imgCombined7.setBackgroundResource(R.drawable.ic_combined_b);
                imgCombined8.setBackgroundResource(R.drawable.ic_combined_b);
                imgCombined9.setBackgroundResource(R.drawable.ic_combined_b);
            } else {
                imgCombined1.setBackgroundResource(R.drawable.ic_combined_w);
                imgCombined2.setBackgroundResource(R.drawable.ic_combined_w);
                imgCombined3.setBackgroundResource(R.drawable.ic_combined_w);
                imgCombined4.setBackgroundResource(R.drawable.ic_combined_w);
                imgCombined5.setBackgroundResource(R.drawable.ic_combined_w);
                imgCombined6.setBackgroundResource(R.drawable.ic_combined_w);
                imgCombined7.setBackgroundResource(R.drawable.ic_combined_w);
                imgCombined8.setBackgroundResource(R.drawable.ic_combined_w);
                imgCombined9.setBackgroundResource(R.drawable.ic_combined_w);
            }
            // Branches 1 to 9 each show exactly that many cells; the default branch takes every
            // other size and shows nine cells plus the overflow label. For a list of 5, case 5
            // shows img1 to img5, the top and middle rows, gaps 1 to 3 and the middle row gap. The
            // branches repeat the same steps per cell, so a change to one cell's handling has to
            // be made in every branch that shows that cell.
            switch (mList.size()) {
                // One picture: only img1 in the top row. No cell follows img1, so every in-row gap
                // stays hidden, and so do both row gaps and the two lower rows.
                case 1:
                    // The overflow label is hidden in every branch from 1 to 9 and shown only in
                    // the default branch. A reused view that showed it before therefore loses it
                    // here.
                    txtShowAll.setVisibility(View.GONE);
                    // Hiding img2 to img9 with GONE rather than INVISIBLE takes them out of
                    // layout, so the top row measures as a single cell instead of keeping empty
                    // slots.
                    img1.setVisibility(VISIBLE);
                    img2.setVisibility(GONE);
                    img3.setVisibility(GONE);
                    img4.setVisibility(GONE);
                    img5.setVisibility(GONE);
                    img6.setVisibility(GONE);
                    img7.setVisibility(GONE);
                    img8.setVisibility(GONE);
                    img9.setVisibility(GONE);

                    // Background views follow their cells one for one. Leaving imgCombined2
                    // visible here would leave its background on screen without its cell.
                    imgCombined1.setVisibility(VISIBLE);
                    imgCombined2.setVisibility(GONE);
                    imgCombined3.setVisibility(GONE);
                    imgCombined4.setVisibility(GONE);
                    imgCombined5.setVisibility(GONE);
                    imgCombined6.setVisibility(GONE);
                    imgCombined7.setVisibility(GONE);
                    imgCombined8.setVisibility(GONE);
                    imgCombined9.setVisibility(GONE);

                    // With a single cell every gap is hidden, including the middle and bottom row
                    // gaps.
                    viewDivider1.setVisibility(GONE);
                    viewDivider2.setVisibility(GONE);
                    viewDivider3.setVisibility(GONE);
                    viewDivider4.setVisibility(GONE);
                    viewDivider5.setVisibility(GONE);
                    viewDivider6.setVisibility(GONE);
                    viewDividerMiddle.setVisibility(GONE);
                    viewDividerBottom.setVisibility(GONE);
                    // Only the top row container is shown. Hiding the middle and bottom containers
                    // also keeps their child cells off screen, whatever visibility those children
                    // have.
                    llPicTop.setVisibility(VISIBLE);
                    llPicMiddle.setVisibility(GONE);
                    llPicBottom.setVisibility(GONE);
                    // The cell gets entry 0's thumbNail through ImageCache, passed with the
                    // ..._loading and ..._error mipmaps. Every shown cell in every branch uses
                    // this same pair.
                    ImageCache.setImageView(
                            img1,
                            mList.get(0).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    // Listeners are created anew on each call. The anonymous classes capture
                    // mList, listener and position, which is why those parameters are declared
                    // final in the signature.
                    img1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // mList is read when the tap happens, not when setData ran. Changes
                            // made to that list object in between are therefore what launchIntent
                            // receives, together with start index 0 and the flag false.
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 0, false));
                        }
                    });
                    // A long press on any cell reports the message, not the picture: every cell's
                    // handler passes the same position and never its own index.
                    img1.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // If listener is null, the long press is still consumed but no
                            // callback runs.
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            // Returning true marks the long press as handled. Android then does
                            // not also deliver the click, which would open the browser when the
                            // finger lifts.
                            return true;
                        }
                    });
                    break;
                // Two pictures: img1 and img2 side by side in the top row, separated by
                // viewDivider1, which is the only gap shown.
                case 2:
                    txtShowAll.setVisibility(View.GONE);
                    img1.setVisibility(VISIBLE);
                    img2.setVisibility(VISIBLE);
                    img3.setVisibility(GONE);
                    img4.setVisibility(GONE);
                    img5.setVisibility(GONE);
                    img6.setVisibility(GONE);
                    img7.setVisibility(GONE);
                    img8.setVisibility(GONE);
                    img9.setVisibility(GONE);

                    imgCombined1.setVisibility(VISIBLE);
                    imgCombined2.setVisibility(VISIBLE);
                    imgCombined3.setVisibility(GONE);
                    imgCombined4.setVisibility(GONE);
                    imgCombined5.setVisibility(GONE);
                    imgCombined6.setVisibility(GONE);
                    imgCombined7.setVisibility(GONE);
                    imgCombined8.setVisibility(GONE);
                    imgCombined9.setVisibility(GONE);

                    // A gap appears only between two shown cells. Here viewDivider1 separates img1
                    // and img2, while viewDivider2, which would come before img3, stays hidden.
                    viewDivider1.setVisibility(VISIBLE);
                    viewDivider2.setVisibility(GONE);
                    viewDivider3.setVisibility(GONE);
                    viewDivider4.setVisibility(GONE);
                    viewDivider5.setVisibility(GONE);
                    viewDivider6.setVisibility(GONE);
                    viewDividerMiddle.setVisibility(GONE);
                    viewDividerBottom.setVisibility(GONE);
                    llPicTop.setVisibility(VISIBLE);
                    llPicMiddle.setVisibility(GONE);
                    llPicBottom.setVisibility(GONE);
                    // Cells are filled in list order: entry 0 into img1, entry 1 into img2. The
                    // index passed to get must equal the cell number minus one, or a cell shows
                    // the wrong thumbnail.
                    ImageCache.setImageView(
                            img1,
                            mList.get(0).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    ImageCache.setImageView(
                            img2,
                            mList.get(1).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    img1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 0, false));
                        }
                    });
                    img1.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    // img2 opens the browser at index 1, the same entry its thumbnail came from,
                    // so the browser starts on the picture that was tapped.
                    img2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 1, false));
                        }
                    });
                    img2.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    break;
                // Three pictures fill the top row exactly. Both top-row gaps show, and the middle
                // and bottom rows stay hidden, so the grid is one row tall.
                case 3:
                    txtShowAll.setVisibility(View.GONE);
                    img1.setVisibility(VISIBLE);
                    img2.setVisibility(VISIBLE);
                    img3.setVisibility(VISIBLE);
                    img4.setVisibility(GONE);
                    img5.setVisibility(GONE);
                    img6.setVisibility(GONE);
                    img7.setVisibility(GONE);
                    img8.setVisibility(GONE);
                    img9.setVisibility(GONE);

                    imgCombined1.setVisibility(VISIBLE);
                    imgCombined2.setVisibility(VISIBLE);
                    imgCombined3.setVisibility(VISIBLE);
                    imgCombined4.setVisibility(GONE);
                    imgCombined5.setVisibility(GONE);
                    imgCombined6.setVisibility(GONE);
                    imgCombined7.setVisibility(GONE);
                    imgCombined8.setVisibility(GONE);
                    imgCombined9.setVisibility(GONE);

                    // viewDivider1 and viewDivider2 give the three cells their two interior gaps;
                    // the gaps of the other rows remain GONE.
                    viewDivider1.setVisibility(VISIBLE);
                    viewDivider2.setVisibility(VISIBLE);
                    viewDivider3.setVisibility(GONE);
                    viewDivider4.setVisibility(GONE);
                    viewDivider5.setVisibility(GONE);
                    viewDivider6.setVisibility(GONE);
                    viewDividerMiddle.setVisibility(GONE);
                    viewDividerBottom.setVisibility(GONE);
                    // With three pictures the top row is full. A fourth picture starts the middle
                    // row, which is what the next branch does.
                    llPicTop.setVisibility(VISIBLE);
                    llPicMiddle.setVisibility(GONE);
                    llPicBottom.setVisibility(GONE);
                    ImageCache.setImageView(
                            img1,
                            mList.get(0).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    ImageCache.setImageView(
                            img2,
                            mList.get(1).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    ImageCache.setImageView(
                            img3,
                            mList.get(2).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    img1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 0, false));
                        }
                    });
                    img1.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    img2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 1, false));
                        }
                    });
                    img2.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    // img3 opens the browser at index 2. Each listener's index is a literal, so
                    // changing which entry a cell shows also means changing its click index here.
                    img3.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 2, false));
                        }
                    });
                    img3.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    break;
                // Four pictures: a full top row and one cell, img4, at the start of the middle
                // row. This is the first size at which the middle row and its row gap appear.
                case 4:
                    txtShowAll.setVisibility(View.GONE);
                    img1.setVisibility(VISIBLE);
                    img2.setVisibility(VISIBLE);
                    img3.setVisibility(VISIBLE);
                    img4.setVisibility(VISIBLE);
                    img5.setVisibility(GONE);
                    img6.setVisibility(GONE);
                    img7.setVisibility(GONE);
                    img8.setVisibility(GONE);
                    img9.setVisibility(GONE);

                    imgCombined1.setVisibility(VISIBLE);
                    imgCombined2.setVisibility(VISIBLE);
                    imgCombined3.setVisibility(VISIBLE);
                    imgCombined4.setVisibility(VISIBLE);
                    imgCombined5.setVisibility(GONE);
                    imgCombined6.setVisibility(GONE);
                    imgCombined7.setVisibility(GONE);
                    imgCombined8.setVisibility(GONE);
                    imgCombined9.setVisibility(GONE);

                    // The top row keeps both of its gaps. viewDivider3 stays hidden because img5,
                    // the cell after it, is not shown, and a lone img4 needs no in-row gap.
                    viewDivider1.setVisibility(VISIBLE);
                    viewDivider2.setVisibility(VISIBLE);
                    viewDivider3.setVisibility(GONE);
                    viewDivider4.setVisibility(GONE);
                    viewDivider5.setVisibility(GONE);
                    viewDivider6.setVisibility(GONE);
                    // viewDividerMiddle is shown from four pictures on, the same threshold that
                    // shows llPicMiddle, so the gap and the row always appear together.
                    viewDividerMiddle.setVisibility(VISIBLE);
                    viewDividerBottom.setVisibility(GONE);
                    // Two rows are shown, since ceil(4 / 3) = 2. The bottom container stays GONE.
                    llPicTop.setVisibility(VISIBLE);
                    llPicMiddle.setVisibility(VISIBLE);
                    llPicBottom.setVisibility(GONE);
                    ImageCache.setImageView(
                            img1,
                            mList.get(0).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    ImageCache.setImageView(
                            img2,
                            mList.get(1).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    ImageCache.setImageView(
                            img3,
                            mList.get(2).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    // img4 is the first cell of the middle row and takes entry 3, continuing the
                    // row-by-row order after img3.
                    ImageCache.setImageView(
                            img4,
                            mList.get(3).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    img1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 0, false));
                        }
                    });
                    img1.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    img2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 1, false));
                        }
                    });
                    img2.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    img3.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 2, false));
                        }
                    });
                    img3.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    // img4's tap starts the browser at index 3. Its long press, like that of every
                    // other cell, reports only position.
                    img4.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 3, false));
                        }
                    });
                    img4.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    break;
                // Five pictures: a full top row, plus img4 and img5 in the middle row. That makes
                // two rows, with viewDivider3 between img4 and img5.
                case 5:
                    txtShowAll.setVisibility(View.GONE);
                    img1.setVisibility(VISIBLE);
                    img2.setVisibility(VISIBLE);
                    img3.setVisibility(VISIBLE);
                    img4.setVisibility(VISIBLE);
                    img5.setVisibility(VISIBLE);
                    img6.setVisibility(GONE);
                    img7.setVisibility(GONE);
                    img8.setVisibility(GONE);
                    img9.setVisibility(GONE);

                    imgCombined1.setVisibility(VISIBLE);
                    imgCombined2.setVisibility(VISIBLE);
                    imgCombined3.setVisibility(VISIBLE);
                    imgCombined4.setVisibility(VISIBLE);
                    imgCombined5.setVisibility(VISIBLE);
                    imgCombined6.setVisibility(GONE);
                    imgCombined7.setVisibility(GONE);
                    imgCombined8.setVisibility(GONE);
                    imgCombined9.setVisibility(GONE);

                    // Compared with four pictures, the only gap that changes is viewDivider3,
                    // which now separates img4 from img5.
                    viewDivider1.setVisibility(VISIBLE);
                    viewDivider2.setVisibility(VISIBLE);
                    viewDivider3.setVisibility(VISIBLE);
                    viewDivider4.setVisibility(GONE);
                    viewDivider5.setVisibility(GONE);
                    viewDivider6.setVisibility(GONE);
                    viewDividerMiddle.setVisibility(VISIBLE);
                    viewDividerBottom.setVisibility(GONE);
                    llPicTop.setVisibility(VISIBLE);
                    llPicMiddle.setVisibility(VISIBLE);
                    llPicBottom.setVisibility(GONE);
                    ImageCache.setImageView(
                            img1,
                            mList.get(0).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    ImageCache.setImageView(
                            img2,
                            mList.get(1).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    ImageCache.setImageView(
                            img3,
                            mList.get(2).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    ImageCache.setImageView(
                            img4,
                            mList.get(3).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    // Entry 4 goes into img5, the middle cell of the middle row.
                    ImageCache.setImageView(
                            img5,
                            mList.get(4).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    img1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 0, false));
                        }
                    });
                    img1.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    img2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 1, false));
                        }
                    });
                    img2.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    img3.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 2, false));
                        }
                    });
                    img3.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    img4.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 3, false));
                        }
                    });
                    img4.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    // img5 opens the browser at index 4, matching the entry loaded into it above.
                    img5.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 4, false));
                        }
                    });
                    img5.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    break;
                // Six pictures fill two full rows. All four gaps of the top and middle rows show,
                // while the bottom row and its gap stay hidden.
                case 6:
                    txtShowAll.setVisibility(View.GONE);
                    img1.setVisibility(VISIBLE);
                    img2.setVisibility(VISIBLE);
                    img3.setVisibility(VISIBLE);
                    img4.setVisibility(VISIBLE);
                    img5.setVisibility(VISIBLE);
                    img6.setVisibility(VISIBLE);
                    img7.setVisibility(GONE);
                    img8.setVisibility(GONE);
                    img9.setVisibility(GONE);

                    imgCombined1.setVisibility(VISIBLE);
                    imgCombined2.setVisibility(VISIBLE);
                    imgCombined3.setVisibility(VISIBLE);
                    imgCombined4.setVisibility(VISIBLE);
                    imgCombined5.setVisibility(VISIBLE);
                    imgCombined6.setVisibility(VISIBLE);
                    imgCombined7.setVisibility(GONE);
                    imgCombined8.setVisibility(GONE);
                    imgCombined9.setVisibility(GONE);

                    viewDivider1.setVisibility(VISIBLE);
                    viewDivider2.setVisibility(VISIBLE);
                    viewDivider3.setVisibility(VISIBLE);
                    // viewDivider4 now separates img5 from img6 and completes the middle row.
                    // viewDivider5 and viewDivider6 belong to the hidden bottom row.
                    viewDivider4.setVisibility(VISIBLE);
                    viewDivider5.setVisibility(GONE);
                    viewDivider6.setVisibility(GONE);
                    viewDividerMiddle.setVisibility(VISIBLE);
                    viewDividerBottom.setVisibility(GONE);
                    llPicTop.setVisibility(VISIBLE);
                    llPicMiddle.setVisibility(VISIBLE);
                    llPicBottom.setVisibility(GONE);
                    ImageCache.setImageView(
                            img1,
                            mList.get(0).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    ImageCache.setImageView(
                            img2,
                            mList.get(1).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    ImageCache.setImageView(
                            img3,
                            mList.get(2).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    ImageCache.setImageView(
                            img4,
                            mList.get(3).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    ImageCache.setImageView(
                            img5,
                            mList.get(4).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    // Entry 5 fills img6, the last cell of the middle row.
                    ImageCache.setImageView(
                            img6,
                            mList.get(5).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);

                    img1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 0, false));
                        }
                    });
                    img1.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    img2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 1, false));
                        }
                    });
                    img2.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    img3.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 2, false));
                        }
                    });
                    img3.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    img4.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 3, false));
                        }
                    });
                    img4.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    img5.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 4, false));
                        }
                    });
                    img5.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    // img6 opens the browser at index 5.
                    img6.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 5, false));
                        }
                    });
                    img6.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    break;
                // Seven pictures: two full rows, plus img7 alone at the start of the bottom row.
                // This is the first size that needs all three rows, since ceil(7 / 3) = 3.
                case 7:
                    txtShowAll.setVisibility(View.GONE);
                    img1.setVisibility(VISIBLE);
                    img2.setVisibility(VISIBLE);
                    img3.setVisibility(VISIBLE);
                    img4.setVisibility(VISIBLE);
                    img5.setVisibility(VISIBLE);
                    img6.setVisibility(VISIBLE);
                    img7.setVisibility(VISIBLE);
                    img8.setVisibility(GONE);
                    img9.setVisibility(GONE);

                    imgCombined1.setVisibility(VISIBLE);
                    imgCombined2.setVisibility(VISIBLE);
                    imgCombined3.setVisibility(VISIBLE);
                    imgCombined4.setVisibility(VISIBLE);
                    imgCombined5.setVisibility(VISIBLE);
                    imgCombined6.setVisibility(VISIBLE);
                    imgCombined7.setVisibility(VISIBLE);
                    imgCombined8.setVisibility(GONE);
                    imgCombined9.setVisibility(GONE);

                    viewDivider1.setVisibility(VISIBLE);
                    viewDivider2.setVisibility(VISIBLE);
                    viewDivider3.setVisibility(VISIBLE);
                    viewDivider4.setVisibility(VISIBLE);
                    // viewDivider5 stays hidden because img8 after it is not shown. This mirrors
                    // how viewDivider3 stays hidden for four pictures.
                    viewDivider5.setVisibility(GONE);
                    viewDivider6.setVisibility(GONE);
                    viewDividerMiddle.setVisibility(VISIBLE);
                    // viewDividerBottom is shown from seven pictures on, together with
                    // llPicBottom, to separate the middle row from the bottom row.
                    viewDividerBottom.setVisibility(VISIBLE);
                    llPicTop.setVisibility(VISIBLE);
                    llPicMiddle.setVisibility(VISIBLE);
                    // All three rows stay visible from this branch through the default branch.
                    llPicBottom.setVisibility(VISIBLE);
                    ImageCache.setImageView(
                            img1,
                            mList.get(0).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    ImageCache.setImageView(
                            img2,
                            mList.get(1).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    ImageCache.setImageView(
                            img3,
                            mList.get(2).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    ImageCache.setImageView(
                            img4,
                            mList.get(3).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    ImageCache.setImageView(
                            img5,
                            mList.get(4).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    ImageCache.setImageView(
                            img6,
                            mList.get(5).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    ImageCache.setImageView(
                            img7,
                            mList.get(6).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);

                    img1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 0, false));
                        }
                    });
                    img1.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    img2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 1, false));
                        }
                    });
                    img2.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    img3.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 2, false));
                        }
                    });
                    img3.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    img4.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 3, false));
                        }
                    });
                    img4.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    img5.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 4, false));
                        }
                    });
                    img5.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    img6.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 5, false));
                        }
                    });
                    img6.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    // img7 opens the browser at index 6, the first entry of the bottom row.
                    img7.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 6, false));
                        }
                    });
                    img7.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    break;
                // Eight pictures: two full rows, plus img7 and img8 in the bottom row. Only img9,
                // imgCombined9 and viewDivider6 stay hidden.
                case 8:
                    txtShowAll.setVisibility(View.GONE);
                    img1.setVisibility(VISIBLE);
                    img2.setVisibility(VISIBLE);
                    img3.setVisibility(VISIBLE);
                    img4.setVisibility(VISIBLE);
                    img5.setVisibility(VISIBLE);
                    img6.setVisibility(VISIBLE);
                    img7.setVisibility(VISIBLE);
                    img8.setVisibility(VISIBLE);
                    img9.setVisibility(GONE);

                    imgCombined1.setVisibility(VISIBLE);
                    imgCombined2.setVisibility(VISIBLE);
                    imgCombined3.setVisibility(VISIBLE);
                    imgCombined4.setVisibility(VISIBLE);
                    imgCombined5.setVisibility(VISIBLE);
                    imgCombined6.setVisibility(VISIBLE);
                    imgCombined7.setVisibility(VISIBLE);
                    imgCombined8.setVisibility(VISIBLE);
                    imgCombined9.setVisibility(GONE);

                    viewDivider1.setVisibility(VISIBLE);
                    viewDivider2.setVisibility(VISIBLE);
                    viewDivider3.setVisibility(VISIBLE);
                    viewDivider4.setVisibility(VISIBLE);
                    // viewDivider5 separates img7 and img8. viewDivider6, which would come before
                    // img9, stays hidden.
                    viewDivider5.setVisibility(VISIBLE);
                    viewDivider6.setVisibility(GONE);
                    viewDividerMiddle.setVisibility(VISIBLE);
                    viewDividerBottom.setVisibility(VISIBLE);
                    llPicTop.setVisibility(VISIBLE);
                    llPicMiddle.setVisibility(VISIBLE);
                    llPicBottom.setVisibility(VISIBLE);
                    ImageCache.setImageView(
                            img1,
                            mList.get(0).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    ImageCache.setImageView(
                            img2,
                            mList.get(1).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    ImageCache.setImageView(
                            img3,
                            mList.get(2).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    ImageCache.setImageView(
                            img4,
                            mList.get(3).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    ImageCache.setImageView(
                            img5,
                            mList.get(4).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    ImageCache.setImageView(
                            img6,
                            mList.get(5).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    ImageCache.setImageView(
                            img7,
                            mList.get(6).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    // Entry 7 fills img8, the middle cell of the bottom row.
                    ImageCache.setImageView(
                            img8,
                            mList.get(7).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    img1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 0, false));
                        }
                    });
                    img1.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    img2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 1, false));
                        }
                    });
                    img2.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    img3.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 2, false));
                        }
                    });
                    img3.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    img4.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 3, false));
                        }
                    });
                    img4.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    img5.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 4, false));
                        }
                    });
                    img5.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    img6.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 5, false));
                        }
                    });
                    img6.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    img7.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 6, false));
                        }
                    });
                    img7.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    // img8 opens the browser at index 7.
                    img8.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 7, false));
                        }
                    });
                    img8.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    break;
                // Nine pictures fill the whole grid. Every cell, background, gap and row is shown.
                case 9:
                    // Hiding the label here matters for reused views. A view that last held ten or
                    // more pictures would otherwise keep showing its overflow count over a full
                    // grid of nine.
                    txtShowAll.setVisibility(View.GONE);
                    img1.setVisibility(VISIBLE);
                    img2.setVisibility(VISIBLE);
                    img3.setVisibility(VISIBLE);
                    img4.setVisibility(VISIBLE);
                    img5.setVisibility(VISIBLE);
                    img6.setVisibility(VISIBLE);
                    img7.setVisibility(VISIBLE);
                    img8.setVisibility(VISIBLE);
                    img9.setVisibility(VISIBLE);

                    imgCombined1.setVisibility(VISIBLE);
                    imgCombined2.setVisibility(VISIBLE);
                    imgCombined3.setVisibility(VISIBLE);
                    imgCombined4.setVisibility(VISIBLE);
                    imgCombined5.setVisibility(VISIBLE);
                    imgCombined6.setVisibility(VISIBLE);
                    imgCombined7.setVisibility(VISIBLE);
                    imgCombined8.setVisibility(VISIBLE);
                    imgCombined9.setVisibility(VISIBLE);

                    viewDivider1.setVisibility(VISIBLE);
                    viewDivider2.setVisibility(VISIBLE);
                    viewDivider3.setVisibility(VISIBLE);
                    viewDivider4.setVisibility(VISIBLE);
                    viewDivider5.setVisibility(VISIBLE);
                    // viewDivider6 is shown only for nine or more pictures, since it is the gap
                    // before img9, the last cell.
                    viewDivider6.setVisibility(VISIBLE);
                    viewDividerMiddle.setVisibility(VISIBLE);
                    viewDividerBottom.setVisibility(VISIBLE);
                    llPicTop.setVisibility(VISIBLE);
                    llPicMiddle.setVisibility(VISIBLE);
                    llPicBottom.setVisibility(VISIBLE);
                    ImageCache.setImageView(
                            img1,
                            mList.get(0).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    ImageCache.setImageView(
                            img2,
                            mList.get(1).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    ImageCache.setImageView(
                            img3,
                            mList.get(2).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    ImageCache.setImageView(
                            img4,
                            mList.get(3).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    ImageCache.setImageView(
                            img5,
                            mList.get(4).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    ImageCache.setImageView(
                            img6,
                            mList.get(5).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    ImageCache.setImageView(
                            img7,
                            mList.get(6).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    ImageCache.setImageView(
                            img8,
                            mList.get(7).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    // Entry 8 fills img9, so entries 0 to 8 map one to one onto img1 to img9.
                    ImageCache.setImageView(
                            img9,
                            mList.get(8).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    // As in every branch, each shown cell gets new listeners on each call. Taps
                    // therefore use the list and position from the latest setData, not from an
                    // earlier one.
                    img1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 0, false));
                        }
                    });
                    img1.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    img2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 1, false));
                        }
                    });
                    img2.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    img3.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 2, false));
                        }
                    });
                    img3.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    img4.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 3, false));
                        }
                    });
                    img4.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    img5.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 4, false));
                        }
                    });
                    img5.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    img6.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 5, false));
                        }
                    });
                    img6.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    img7.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 6, false));
                        }
                    });
                    img7.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    img8.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 7, false));
                        }
                    });
                    img8.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    // img9 opens the browser at index 8.
                    img9.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 8, false));
                        }
                    });
                    img9.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    break;
                // Reached for every size outside 1 to 9. For a list of ten or more, it shows the
                // same full grid as nine pictures, filled with entries 0 to 8, and adds the
                // overflow label. Entries from index 9 on get no cell here but remain in mList,
                // which every tap passes whole to the browser.
                default:
                    // The label is shown only in this branch and hidden in every numbered one, so
                    // it appears exactly when the list holds more pictures than there are cells.
                    txtShowAll.setVisibility(View.VISIBLE);
                    // The text is built from the full count, not from the nine cells shown; for 12
                    // pictures it reads Show All Pictures(12). The text is put together in code,
                    // not taken from a string resource.
                    txtShowAll.setText("Show All Pictures(" + mList.size() + ")");
                    img1.setVisibility(VISIBLE);
                    img2.setVisibility(VISIBLE);
                    img3.setVisibility(VISIBLE);
                    img4.setVisibility(VISIBLE);
                    img5.setVisibility(VISIBLE);
                    img6.setVisibility(VISIBLE);
                    img7.setVisibility(VISIBLE);
                    img8.setVisibility(VISIBLE);
                    img9.setVisibility(VISIBLE);

                    imgCombined1.setVisibility(VISIBLE);
                    imgCombined2.setVisibility(VISIBLE);
                    imgCombined3.setVisibility(VISIBLE);
                    imgCombined4.setVisibility(VISIBLE);
                    imgCombined5.setVisibility(VISIBLE);
                    imgCombined6.setVisibility(VISIBLE);
                    imgCombined7.setVisibility(VISIBLE);
                    imgCombined8.setVisibility(VISIBLE);
                    imgCombined9.setVisibility(VISIBLE);

                    viewDivider1.setVisibility(VISIBLE);
                    viewDivider2.setVisibility(VISIBLE);
                    viewDivider3.setVisibility(VISIBLE);
                    viewDivider4.setVisibility(VISIBLE);
                    viewDivider5.setVisibility(VISIBLE);
                    viewDivider6.setVisibility(VISIBLE);
                    viewDividerMiddle.setVisibility(VISIBLE);
                    viewDividerBottom.setVisibility(VISIBLE);
                    llPicTop.setVisibility(VISIBLE);
                    llPicMiddle.setVisibility(VISIBLE);
                    llPicBottom.setVisibility(VISIBLE);
                    // Only the first nine entries are loaded. For a list of 12, entries 9, 10 and
                    // 11 get no thumbnail in this view.
                    ImageCache.setImageView(
                            img1,
                            mList.get(0).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    ImageCache.setImageView(
                            img2,
                            mList.get(1).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    ImageCache.setImageView(
                            img3,
                            mList.get(2).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    ImageCache.setImageView(
                            img4,
                            mList.get(3).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    ImageCache.setImageView(
                            img5,
                            mList.get(4).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    ImageCache.setImageView(
                            img6,
                            mList.get(5).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    ImageCache.setImageView(
                            img7,
                            mList.get(6).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    ImageCache.setImageView(
                            img8,
                            mList.get(7).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    ImageCache.setImageView(
                            img9,
                            mList.get(8).thumbNail,
                            R.mipmap.ic_bubble_grey_default_pic_loading,
                            R.mipmap.ic_bubble_grey_default_pic_error);
                    // Tap indices stay 0 to 8, as in case 9. The intent is still built from the
                    // whole list, including the entries past the ninth.
                    img1.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 0, false));
                        }
                    });
                    // Long presses in the overflow grid behave as in every other branch: they
                    // report position and are consumed.
                    img1.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    img2.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 1, false));
                        }
                    });
                    img2.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    img3.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 2, false));
                        }
                    });
                    img3.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    img4.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 3, false));
                        }
                    });
                    img4.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    img5.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 4, false));
                        }
                    });
                    img5.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    img6.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 5, false));
                        }
                    });
                    img6.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    img7.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 6, false));
                        }
                    });
                    img7.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    img8.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 7, false));
                        }
                    });
                    img8.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    // img9's tap opens index 8 even though the list holds more entries. No cell in
                    // this view starts the browser at an index above 8.
                    img9.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getContext().startActivity(ImageBrowserActivity.launchIntent(getContext(), mList, 8, false));
                        }
                    });
                    img9.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (listener != null) {
                                listener.onBubbleLongClick(position);
                            }
                            return true;
                        }
                    });
                    break;
            }
        }
    }
}
