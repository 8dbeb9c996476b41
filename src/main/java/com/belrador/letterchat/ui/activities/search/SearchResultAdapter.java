/*
 * Binds a mixed list of search results to a RecyclerView: email matches, contact matches and, when
 * paging is enabled, one trailing load-more footer. getItemCount adds one slot for the footer,
 * getItem returns null for that slot, and getItemViewType maps null to the footer,
 * ContactItemViewModel to the contact row and anything else to the email row. The owning screen
 * drives the footer through setLoaded, whose state selects idle, loading or no-more in
 * onBindViewHolder. Footer taps reach the listener set by setOnShowAllListener. Email rows render
 * server highlight fragments as coloured HTML, and contact rows colour matched characters and
 * cache those spans on the item.
 */
package com.belrador.letterchat.ui.activities.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.lib.imagecache.ImageCache;
import com.example.emoji_library.EmojiTextView;
import com.belrador.letterchat.R;
import com.belrador.letterchat.common.ActivityGuide;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.ui.activities.contact.search.ContactItemViewModel;
import com.belrador.letterchat.ui.activities.send.MessageDetailActivity;
import com.belrador.letterchat.ui.layout.PortraitView;
import com.belrador.letterchat.ui.views.messagelist.DateUtils;

import java.util.Date;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * TYPE_LOAD_MORE must stay 0 because getItemViewType returns a literal 0 for the footer; the
     * contact type 4 lives on ResultContactHolder.
     */
    public static final int TYPE_LOAD_MORE = 0;
    public static final int TYPE_SEARCH_RESULT_EMAIL = 1;

    /**
     * Footer states written by setLoaded and read when the footer binds.
     */
    public static final int LOAD_MORE_STATE_IDLE = 0;
    public static final int LOAD_MORE_STATE_LOADING = 1;
    public static final int LOAD_MORE_STATE_NO_MORE = 2;
    /**
     * When true the list ends with one extra footer row that is not backed by mList.
     */
    private boolean  enableLoadmore = true;

    public int state = LOAD_MORE_STATE_IDLE;

    private Context mContext;
    private List<ISearchResultModel> mList;
    private OnSearchResultClickListener mEventListener;

    /**
     * Toggling changes the item count by one, so the whole list is refreshed rather than a single
     * row.
     */
    public void setEnableLoadmore(boolean canLoadmore) {
        enableLoadmore = canLoadmore;
        notifyDataSetChanged();
    }

    public void setOnShowAllListener(OnSearchResultClickListener listener) {
        mEventListener = listener;
    }

    public SearchResultAdapter(Context mContext, List<ISearchResultModel> list) {
        this.mList = list;
        this.mContext = mContext;
    }

    /**
     * Replaces the list reference, so later appends must go to the caller's new list to show up.
     */
    public void setData(List<ISearchResultModel> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    /**
     * Rebinds only the last position, which is the footer when paging is on; e.g. with 5 results
     * the count is 6 and position 5 rebinds. With paging off it rebinds the last result, and the
     * stored state has no visible effect.
     */
    public void setLoaded(int state) {
        this.state = state;
        notifyItemChanged(getItemCount() - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An unknown view type returns a null holder; the handled ids are 0, 1 and 4.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_LOAD_MORE:
                holder = new LoadMoreViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_thread_loadmore, parent, false));
                break;
            case TYPE_SEARCH_RESULT_EMAIL:
                holder = new ResultEmailHolder(LayoutInflater.from(mContext).inflate(R.layout.view_item_search_result_email, parent, false));
                break;
            case ResultContactHolder.LAYOUT_TYPE_ID:
                holder = new ResultContactHolder(LayoutInflater.from(mContext).inflate(ResultContactHolder.LAYOUT_ID, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_LOAD_MORE:
                LoadMoreViewHolder loadMoreViewHolder = (LoadMoreViewHolder) holder;
                // Idle shows the load-more text and wires the tap to onLoadMore. The listener is
                // set on every bind because the other two states clear it.
                if (state == LOAD_MORE_STATE_IDLE) {
                    loadMoreViewHolder.llEnd.setVisibility(View.GONE);
                    loadMoreViewHolder.llLoadMore.setVisibility(View.VISIBLE);
                    loadMoreViewHolder.txtLoadMore.setText(mContext.getResources().getText(R.string.LOAD_MORE));
                    loadMoreViewHolder.progressBar.setVisibility(View.GONE);
                    loadMoreViewHolder.txtLoadMore.setTextColor(mContext.getResources().getColor(R.color.color_a));
                    loadMoreViewHolder.llLoadMore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mEventListener != null) {
                                mEventListener.onLoadMore();
                            }
                        }
                    });
                } else if (state == LOAD_MORE_STATE_LOADING) {
                    // Loading turns the spinner on and removes the click listener, so taps cannot
                    // start a second request.
                    loadMoreViewHolder.llEnd.setVisibility(View.GONE);
                    loadMoreViewHolder.llLoadMore.setVisibility(View.VISIBLE);
                    loadMoreViewHolder.txtLoadMore.setText(mContext.getResources().getText(R.string.Loading));
                    loadMoreViewHolder.progressBar.setVisibility(View.VISIBLE);
                    loadMoreViewHolder.txtLoadMore.setTextColor(mContext.getResources().getColor(R.color.color_g1));
                    loadMoreViewHolder.llLoadMore.setOnClickListener(null);
                } else if (state == LOAD_MORE_STATE_NO_MORE) {
                    // No more data hides the load-more layout entirely and shows the end layout
                    // instead.
                    loadMoreViewHolder.llEnd.setVisibility(View.VISIBLE);
                    loadMoreViewHolder.llLoadMore.setVisibility(View.GONE);
                    loadMoreViewHolder.txtLoadMore.setText(mContext.getResources().getText(R.string.no_more_data));
                    loadMoreViewHolder.progressBar.setVisibility(View.GONE);
                    loadMoreViewHolder.txtLoadMore.setTextColor(mContext.getResources().getColor(R.color.color_g1));
                    loadMoreViewHolder.llLoadMore.setOnClickListener(null);
                }
                break;
            case TYPE_SEARCH_RESULT_EMAIL:
                ResultEmailHolder resultEmailHolder = (ResultEmailHolder) holder;
                // Every non-contact item is sent here by getItemViewType, so each one must be a
                // CMSearchResultEmailModel for this cast to hold.
                final CMSearchResultEmailModel emailModel = (CMSearchResultEmailModel) mList.get(position);

                // 高亮片段分为名字、主题、内容三段
                String name = "";
                String content = "";
                String subject = "";
                // Each highlight's fragments are joined without separators and its emphasis tags
                // rewritten as font colour tags, e.g. Hi <em>Bob</em> becomes Hi <font
                // color="#f57d23">Bob</font>. Field subject fills the subject, message fills the
                // content and any other field fills the name; a later highlight of the same kind
                // overwrites an earlier one.
                if (emailModel != null && emailModel.highlights != null && emailModel.highlights.size() > 0) {
                    for (CMSearchResultEmailModel.CMSearchResultEmailHighlightModel e : emailModel.highlights) {
                        String a = "";
                        for (String s : e.fragments) {
                            a += s.replace("<em>", "<font color=\"#f57d23\">");
                        }
                        String b = a.replace("</em>", "</font>");
                        if (e.field.equals("subject")) {
                            subject = b;
                        } else if (e.field.equals("message")) {
                            content = b;
                        } else {
                            name = b;
                        }
                    }
                } else {
                    name = "";
                    content = "";
                    subject = "";
                }
                // Each text falls back to the plain message field when no highlight arrived for
                // it; otherwise it is parsed as HTML so the font tags show as colour.
                if (TextUtils.isEmpty(subject)) {
                    resultEmailHolder.txtSubject.setText(emailModel.email_message.subject);
                } else {
                    resultEmailHolder.txtSubject.setText(Html.fromHtml(subject));
                }

                if (TextUtils.isEmpty(content)) {
                    resultEmailHolder.txtContent.setText(emailModel.email_message.snippet);
                } else {
                    resultEmailHolder.txtContent.setText(Html.fromHtml(content));

                }
                // The name falls back to the sender's display name, or to empty text when the
                // message has no sender.
                if (TextUtils.isEmpty(name)) {
                    if (emailModel.email_message.from != null) {
                        resultEmailHolder.txtName.setText(emailModel.email_message.from.name);
                    } else {
                        resultEmailHolder.txtName.setText("");
                    }
                } else {
                    resultEmailHolder.txtName.setText(Html.fromHtml(name));
                }
                resultEmailHolder.imgAvatar.setContact(emailModel.email_message.from);
                //可以点击进详情页；
                resultEmailHolder.rlContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Intent intent = new Intent(mContext, MessageDetailActivity.class);
                        intent.putExtra("item", emailModel.email_message);
                        mContext.startActivity(intent);
                    }
                });
                // sendts goes to the Date constructor, so it is read as milliseconds since the
                // epoch.
                resultEmailHolder.txtTime.setText(DateUtils.getTimestampString(new Date(emailModel.email_message.sendts)));
                break;
            case ResultContactHolder.LAYOUT_TYPE_ID:
                ResultContactHolder contactHolder = (ResultContactHolder) holder;
                // Contact rows need the item's model to be a CMContact, and the image cache call
                // below needs the context to be an Activity.
                final ContactItemViewModel contactItemModel = (ContactItemViewModel) mList.get(position);
                CMContact contact = (CMContact) contactItemModel.model;
                ImageCache.setCircleImageView(contactHolder.imgAvatar, (Activity) mContext, contact.picThumbnail, null);
                // Plain text is set first; the highlight blocks below may replace it with a
                // coloured span.
                contactHolder.txtName.setText(contactItemModel.name);
                contactHolder.txtEmailAddress.setText(contactItemModel.email);

                contactHolder.llContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityGuide.jump2ContactDetailByContactModel(mContext, contactItemModel, 9);
                    }
                });

                // 高亮字符的对上
                if (contactItemModel.indexs != null && contactItemModel.nameIndexs != null) {
                    if (contactItemModel.nameSpan != null) {
                        contactHolder.txtName.setText(contactItemModel.nameSpan);
                    } else {
                        // With an empty name no span is built and nameSpan stays null.
                        if (!TextUtils.isEmpty(contactItemModel.name)) {
                            SpannableStringBuilder nameSpan = new SpannableStringBuilder(contactItemModel.name);
                            for (int i = 0; i < contactItemModel.nameIndexs.size(); i++) {
                                int start = contactItemModel.nameIndexs.get(i);
                                nameSpan.setSpan(
                                        new ForegroundColorSpan(contactHolder.txtName.getResources().getColor(R.color.color_o)),
                                        start, start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            contactItemModel.nameSpan = nameSpan;
                        }
                        contactHolder.txtName.setText(contactItemModel.nameSpan);
                    }
                }
                if (contactItemModel.group != null) {
                    if (contactItemModel.emailSpan != null) {
                        contactHolder.txtEmailAddress.setText(contactItemModel.emailSpan);
                    } else {
                        if (!TextUtils.isEmpty(contactItemModel.email)) {
                            SpannableStringBuilder highLightSpan = new SpannableStringBuilder(contactItemModel.email);
                            int index = contactItemModel.email.toUpperCase().indexOf(contactItemModel.group.toUpperCase());
                            highLightSpan.setSpan(
                                    new ForegroundColorSpan(contactHolder.txtEmailAddress.getResources().getColor(R.color.color_o)),
                                    index, index + contactItemModel.group.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            contactItemModel.emailSpan = highLightSpan;
                        }
                        contactHolder.txtEmailAddress.setText(contactItemModel.emailSpan);
                    }
                }
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The footer slot yields 0, the footer type; contact items get type 4 and everything else
        // gets type 1.
        return getItem(position) == null ? 0 : mList.get(position) instanceof ContactItemViewModel ?
                ResultContactHolder.LAYOUT_TYPE_ID : TYPE_SEARCH_RESULT_EMAIL;
    }

    public ISearchResultModel getItem(int position) {
        // Null only for the footer slot when paging is on; every other position reads straight
        // from mList.
        return enableLoadmore&&position == getItemCount() - 1 ? null : mList.get(position);
    }


    @Override
    public int getItemCount() {
        if (enableLoadmore) {
            return mList != null ? mList.size() + 1 : 0;
        } else {
            return mList != null ? mList.size() : 0;
        }
    }


    /**
     * 搜索结果联系人
     */
    private static class ResultContactHolder extends RecyclerView.ViewHolder {
        /**
         * Layout and view type id for contact rows, used directly in onCreateViewHolder.
         */
        static final int LAYOUT_ID = R.layout.view_item_search_result_contact;
        static final int LAYOUT_TYPE_ID = 4;

        LinearLayout llContainer;
        PortraitView imgAvatar;
        TextView txtName, txtEmailAddress;

        ResultContactHolder(View itemView) {
            super(itemView);
            llContainer = (LinearLayout) itemView.findViewById(R.id.view_item_search_result_contact_ll);
            imgAvatar = (PortraitView) itemView.findViewById(R.id.view_item_search_result_contact_prortView_avatar);
            txtName = (TextView) itemView.findViewById(R.id.view_item_search_result_contact_txt_name);
            txtEmailAddress = (TextView) itemView.findViewById(R.id.view_item_search_result_contact_txt_email);
        }
    }

    /**
     * 加载更多
     */
    private static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;
        private TextView txtLoadMore;
        private LinearLayout llLoadMore, llEnd;


        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.view_thread_loadMore_progressBar);
            txtLoadMore = (TextView) itemView.findViewById(R.id.view_thread_loadMore_txt);
            llLoadMore = (LinearLayout) itemView.findViewById(R.id.view_thread_loadmore_ll_loadmore);
            llEnd = (LinearLayout) itemView.findViewById(R.id.view_thread_loadmore_ll_end);
            // The spinner runs indeterminately, and its drawable is tinted with a fixed colour
            // using multiply blending.
            progressBar.setIndeterminate(true);
            progressBar.getIndeterminateDrawable().setColorFilter(0xff4792ff, android.graphics.PorterDuff.Mode.MULTIPLY);
        }
    }

    private static class ResultEmailHolder extends RecyclerView.ViewHolder {
        RelativeLayout rlContainer;
        TextView txtName;
        EmojiTextView txtContent;
        TextView txtSubject;
        PortraitView imgAvatar;
        TextView txtTime;

        public ResultEmailHolder(View itemView) {
            super(itemView);
            rlContainer = (RelativeLayout) itemView.findViewById(R.id.view_item_search_result_email_rl);
            txtName = (TextView) itemView.findViewById(R.id.view_item_search_result_email_txt_name);
            txtContent = (EmojiTextView) itemView.findViewById(R.id.view_item_search_result_email_txt_content);
            txtSubject = (TextView) itemView.findViewById(R.id.view_item_search_result_email_txt_subject);
            imgAvatar = (PortraitView) itemView.findViewById(R.id.view_item_search_result_email_imgAvatar);
            txtTime = (TextView) itemView.findViewById(R.id.view_item_search_result_email_txt_time);
        }
    }

}
