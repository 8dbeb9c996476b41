/*
 * Shows email search results as a RecyclerView list, with an optional footer row that drives
 * paging. The host sets the data with setData, switches the footer on or off with
 * setEnableLoadmore, and reports paging progress with setLoaded. getItemCount and getItem add one
 * extra position past the list while the footer is on, and getItemViewType uses the null item at
 * that position to pick the footer layout. Tapping the footer in its idle state calls the
 * listener's onLoadMore. Tapping a result opens MessageDetailActivity for that message. Each
 * result row shows highlighted match fragments as orange HTML text.
 */
package com.belrador.letterchat.ui.activities.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.emoji_library.EmojiTextView;
import com.belrador.letterchat.R;
import com.belrador.letterchat.ui.activities.send.MessageDetailActivity;
import com.belrador.letterchat.ui.layout.PortraitView;
import com.belrador.letterchat.ui.views.messagelist.DateUtils;

import java.util.Date;
import java.util.List;

public class NestEmailResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Result models in display order; adapter position equals list index for every row except the
     * footer.
     */
    private List<ISearchResultModel> mList;
    /**
     * When true, one footer row is appended after the last result; starts enabled.
     */
    private boolean enableLoadmore = true;
    private OnSearchResultClickListener mEventListener;

    public static final int TYPE_LOAD_MORE = 0;
    public static final int TYPE_SEARCH_RESULT_EMAIL = 1;

    public NestEmailResultAdapter(Context context, List<ISearchResultModel> list) {
        this.mList = list;
        this.mContext = context;
    }

    /**
     * The item count changes by one when this flips, so the whole list is refreshed rather than a
     * single row.
     */
    public void setEnableLoadmore(boolean enableLoadmore) {
        this.enableLoadmore = enableLoadmore;
        notifyDataSetChanged();
    }


    public void setOnShowAllListener(OnSearchResultClickListener listener) {
        this.mEventListener = listener;
    }

    public void setData(List<ISearchResultModel> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    public static final int LOAD_MORE_STATE_IDLE = 0;
    public static final int LOAD_MORE_STATE_LOADING = 1;
    public static final int LOAD_MORE_STATE_NO_MORE = 2;

    /**
     * One of the LOAD_MORE_STATE_ constants; read only when the footer row is bound.
     */
    public int state = LOAD_MORE_STATE_IDLE;

    /**
     * Redraws only the last position, which is the footer while load-more is on, e.g. with 5
     * results it refreshes position 5.
     */
    public void setLoaded(int state) {
        this.state = state;
        notifyItemChanged(getItemCount() - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // The viewType comes from getItemViewType: footer layout for the trailing null item,
        // result layout for the others.
        switch (viewType) {
            case TYPE_LOAD_MORE:
                holder = new LoadMoreViewHolder((LayoutInflater.from(mContext).inflate(R.layout.view_thread_loadmore, parent, false)));
                break;
            case TYPE_SEARCH_RESULT_EMAIL:
                holder = new ResultEmailHolder(LayoutInflater.from(mContext).inflate(R.layout.view_item_search_result_nest_email_new, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_LOAD_MORE: {
                LoadMoreViewHolder loadMoreViewHolder = (LoadMoreViewHolder) holder;
                // Idle state shows the load-more label and no spinner; the row is clickable.
                if (state == LOAD_MORE_STATE_IDLE) {
                    loadMoreViewHolder.llEnd.setVisibility(View.GONE);
                    loadMoreViewHolder.llLoadMore.setVisibility(View.VISIBLE);
                    loadMoreViewHolder.txtLoadMore.setText(mContext.getResources().getText(R.string.LOAD_MORE));
                    loadMoreViewHolder.progressBar.setVisibility(View.GONE);
                    loadMoreViewHolder.txtLoadMore.setTextColor(mContext.getResources().getColor(R.color.color_a));
                    // The listener is set again on every bind because holders are recycled, and
                    // the other states clear it.
                    loadMoreViewHolder.llLoadMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mEventListener != null)
                                mEventListener.onLoadMore();
                        }
                    });

                } else if (state == LOAD_MORE_STATE_LOADING) {
                    // Loading state keeps the row visible with the spinner and a greyed label, and
                    // removes the click listener so taps do nothing.
                    loadMoreViewHolder.llEnd.setVisibility(View.GONE);
                    loadMoreViewHolder.llLoadMore.setVisibility(View.VISIBLE);
                    loadMoreViewHolder.txtLoadMore.setText(mContext.getResources().getText(R.string.Loading));
                    loadMoreViewHolder.progressBar.setVisibility(View.VISIBLE);
                    loadMoreViewHolder.txtLoadMore.setTextColor(mContext.getResources().getColor(R.color.color_g1));
                    loadMoreViewHolder.llLoadMore.setOnClickListener(null);

                } else if (state == LOAD_MORE_STATE_NO_MORE) {
                    // No-more state hides the load-more row and shows the end row instead.
                    loadMoreViewHolder.llEnd.setVisibility(View.VISIBLE);
                    loadMoreViewHolder.llLoadMore.setVisibility(View.GONE);
                    loadMoreViewHolder.txtLoadMore.setText(mContext.getResources().getText(R.string.no_more_data));
                    loadMoreViewHolder.progressBar.setVisibility(View.GONE);
                    loadMoreViewHolder.txtLoadMore.setTextColor(mContext.getResources().getColor(R.color.color_g1));
                    loadMoreViewHolder.llLoadMore.setOnClickListener(null);
                }
            }
            break;

            case TYPE_SEARCH_RESULT_EMAIL: {
                ResultEmailHolder resultEmailHolder = (ResultEmailHolder) holder;
                // Every row other than the footer is cast to the email result model.
                final CMSearchResultEmailModel emailModel = (CMSearchResultEmailModel) mList.get(position);
                String content = "";
                String nameStr = "";
                if (emailModel != null && emailModel.highlights != null && emailModel.highlights.size() > 0) {

                    // A later highlight for the same field replaces the earlier one, because
                    // content and nameStr are assigned, not appended.
                    for (CMSearchResultEmailModel.CMSearchResultEmailHighlightModel highlight : emailModel.highlights) {
                        String htmlStr = "";
                        for (String tempStr : highlight.fragments) {
                            // Fragments are joined in order and each opening em tag becomes an
                            // orange font tag, e.g. ["a <em>x</em>", "<em>y</em>"] gives "a <font
                            // color=\"#f57d23\">x</em><font color=\"#f57d23\">y</em>" before the
                            // closing tags are replaced below.
                            htmlStr += tempStr.replace("<em>", "<font color=\"#f57d23\">");
                        }

                        // Closing tags are replaced once on the joined string, which gives the
                        // same result as replacing them per fragment.
                        String tempStr = htmlStr.replace("</em>", "</font>");
                        // Highlights on the message field become the body text; a highlight on any
                        // other field is shown as the name.
                        if (highlight.field.equals("message")) {
                            content = tempStr;
                        } else {
                            nameStr = tempStr;
                        }
                    }
                }

                // With no message highlight, the plain snippet is shown unformatted.
                if (TextUtils.isEmpty(content)) {
                    resultEmailHolder.txtContent.setText(emailModel.email_message.snippet);
                } else {
                    resultEmailHolder.txtContent.setText(Html.fromHtml(content));
                }
                // The name falls back to the sender's name, and is set to empty text when there is
                // no sender, so a recycled row does not keep a stale name.
                if (TextUtils.isEmpty(nameStr)) {
                    if (emailModel.email_message.from != null) {
                        resultEmailHolder.txtName.setText(emailModel.email_message.from.name);
                    } else {
                        resultEmailHolder.txtName.setText("");
                    }
                } else {
                    resultEmailHolder.txtName.setText(Html.fromHtml(nameStr));
                }
                resultEmailHolder.imgAvatar.setContact(emailModel.email_message.from);

                resultEmailHolder.rlContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The whole message object is passed under the key "item" for the detail
                        // screen.
                        Intent intent = new Intent(mContext, MessageDetailActivity.class);
                        intent.putExtra("item", emailModel.email_message);
                        mContext.startActivity(intent);
                    }
                });

                // sendts goes to the Date constructor, so it is read as milliseconds since the
                // epoch.
                resultEmailHolder.txtTime.setText(DateUtils.getTimestampString(new Date(emailModel.email_message.sendts)));
            }
            break;
        }
    }

    @Override
    public int getItemViewType(int position) {

        // getItem returns null only for the footer position, so that position gets the footer
        // layout.
        if (getItem(position) == null) {
            return TYPE_LOAD_MORE;
        }
        return TYPE_SEARCH_RESULT_EMAIL;
    }


    public ISearchResultModel getItem(int position) {

        // With load-more on, the last position is the footer and has no backing list entry.
        if (enableLoadmore) {

            if (position == getItemCount() - 1) {
                return null;
            }
            return mList.get(position);
        }

        return mList.get(position);
    }

    @Override
    public int getItemCount() {

        // A null list counts as empty; otherwise the count is the list size plus one while
        // load-more is on, e.g. 5 results give 6 rows.
        int count = 0;
        if (enableLoadmore) {
            if (mList != null) {
                count = mList.size() + 1;
            }
        } else {
            if (mList != null) {
                count = mList.size();
            }
        }

        return count;
    }

    /**
     * Footer row views: a load-more row with label and spinner, and a separate end row shown when
     * there is no more data.
     */
    private static class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        private TextView txtLoadMore;
        private ProgressBar progressBar;
        private LinearLayout llLoadMore;
        private LinearLayout llEnd;


        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.view_thread_loadMore_progressBar);
            txtLoadMore = (TextView) itemView.findViewById(R.id.view_thread_loadMore_txt);
            llLoadMore = (LinearLayout) itemView.findViewById(R.id.view_thread_loadmore_ll_loadmore);
            llEnd = (LinearLayout) itemView.findViewById(R.id.view_thread_loadmore_ll_end);
            // Both rows get the same background once, when the holder is created, not on each
            // bind.
            llLoadMore.setBackgroundColor(itemView.getResources().getColor(R.color.color_g3));
            llEnd.setBackgroundColor(itemView.getResources().getColor(R.color.color_g3));

            progressBar.setIndeterminate(true);
            // The indeterminate spinner drawable is tinted with a fixed colour using MULTIPLY
            // blending.
            progressBar.getIndeterminateDrawable().setColorFilter(0xff4792ff, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Views of one email result row; rlContainer is the tap target that opens the message.
     */
    private static class ResultEmailHolder extends RecyclerView.ViewHolder {

        PortraitView imgAvatar;
        TextView txtName;
        TextView txtTime;
        EmojiTextView txtContent;
        RelativeLayout rlContainer;

        public ResultEmailHolder(View itemView) {
            super(itemView);
            rlContainer = (RelativeLayout) itemView.findViewById(R.id.view_item_search_result_nest_email_new_rl);
            txtName = (TextView) itemView.findViewById(R.id.view_item_search_result_nest_email_new_txt_name);
            txtContent = (EmojiTextView) itemView.findViewById(R.id.view_item_search_result_nest_email_new_txt_content);
            imgAvatar = (PortraitView) itemView.findViewById(R.id.view_item_search_result_nest_email_new_imgAvatar);
            txtTime = (TextView) itemView.findViewById(R.id.view_item_search_result_nest_email_new_txt_time);
        }

    }
}
