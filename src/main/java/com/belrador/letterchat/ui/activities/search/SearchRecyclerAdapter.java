/*
 * Feeds one RecyclerView with a mixed search screen: keyword history rows under a header with a
 * clear button, contact matches, email matches, section labels, "show all" rows and an optional
 * trailing load-more footer. getItemViewType picks a view type from the runtime class of each
 * ISearchResultModel, with label models supplying their own type. onCreateViewHolder inflates the
 * matching layout into a holder, and onBindViewHolder casts the item back and fills it. These
 * methods share mList, canLoadMore and the footer state: with canLoadMore true, getItemCount adds
 * one position past the list and getItem returns null there, which becomes the footer. Most taps
 * are forwarded to the OnSearchResultClickListener, while contact and email taps open screens
 * directly.
 */
package com.belrador.letterchat.ui.activities.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.v7.widget.LinearLayoutManager;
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
import com.belrador.letterchat.manager.AnalyticsManager;
import com.belrador.letterchat.ui.activities.contact.search.ContactItemViewModel;
import com.belrador.letterchat.ui.activities.send.MessageDetailActivity;
import com.belrador.letterchat.ui.layout.PortraitView;
import com.belrador.letterchat.ui.views.AnimImageView;
import com.belrador.letterchat.ui.views.messagelist.DateUtils;

import java.util.Date;
import java.util.List;

public class SearchRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Stored as given rather than copied, so later changes made by the caller appear only after a
     * notify call such as the one in setData.
     */
    private List<ISearchResultModel> mList;

    /**
     * These values are both RecyclerView view types and the values expected in
     * SearchResultLabelModel.type, because getItemViewType returns a label's type unchanged; a
     * label with type 6 renders as a section label and one with type 7 as a show-all row.
     */
    public static final int TYPE_LOAD_MORE = 1;             //加载更多
    public static final int TYPE_SEARCH_HISTORY = 2;        //搜索历史
    public static final int TYPE_SEARCH_HISTORY_LABLE = 3;  //搜索历史标签
    public static final int TYPE_SEARCH_RESULT_CONTACT = 4; //联系人仪搜索条件生成的结果
    public static final int TYPE_SEARCH_RESULT_EMAIL = 5;   //邮件的搜索结果
    public static final int TYPE_SEARCH_RESULT_LABLE = 6;   //搜索总结标签
    public static final int TYPE_SEARCH_RESULT_SHOW_ALL = 7; //搜索结果show all按钮

    /**
     * Must be set before the footer, a history row or the clear button is tapped, because those
     * clicks call it without a null check.
     */
    private OnSearchResultClickListener mEventListener;

    public void setOnShowAllListener(OnSearchResultClickListener listener) {
        this.mEventListener = listener;
    }

    //0 显示加载更多 1 正在加载 2 已加载完
    private int state = 0;

    /**
     * When true, one footer position follows the last list item; the setter rebinds everything
     * because the item count changes.
     */
    private boolean canLoadMore = false;

    /**
     * Replaces the whole list and rebinds every row; the footer position moves with the new size.
     */
    public void setData(List<ISearchResultModel> data) {
        mList = data;
        notifyDataSetChanged();
    }

    /**
     * 0 shows a clickable "load more", 1 shows the spinner, and any other value shows "no more
     * data". Only the last position is refreshed, which is the footer only while canLoadMore is
     * true.
     */
    public void setLoadMoreState(int state) {
        this.state = state;
        notifyItemChanged(getItemCount() - 1);
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        notifyDataSetChanged();
    }

    /**
     * The context has to be an Activity, because contact rows cast it when loading avatars and
     * email rows start an activity from it.
     */
    public SearchRecyclerAdapter(Context context, List<ISearchResultModel> data) {
        super();
        this.mList = data;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_LOAD_MORE:
                holder = new LoadMoreViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_thread_loadmore, parent, false));
                break;
            case TYPE_SEARCH_HISTORY:
                holder = new SearchHistoryHolder(LayoutInflater.from(mContext).inflate(R.layout.view_item_search_history, parent, false));
                break;
            case TYPE_SEARCH_HISTORY_LABLE:
                holder = new SearchHistoryLabelHolder(LayoutInflater.from(mContext).inflate(R.layout.view_item_search_history_lable, parent, false));
                break;
            case TYPE_SEARCH_RESULT_CONTACT:
                holder = new ResultContactHolder(LayoutInflater.from(mContext).inflate(R.layout.view_item_search_result_contact, parent, false));
                break;
            case TYPE_SEARCH_RESULT_EMAIL:
                holder = new ResultEmailHolder(LayoutInflater.from(mContext).inflate(R.layout.view_item_search_result_email_new, parent, false));
                break;
            case TYPE_SEARCH_RESULT_LABLE:
                holder = new ResultLabelHolder(LayoutInflater.from(mContext).inflate(R.layout.view_item_search_result_lable, parent, false));
                break;
            case TYPE_SEARCH_RESULT_SHOW_ALL:
                holder = new ResultShowAllHolder(LayoutInflater.from(mContext).inflate(R.layout.view_item_search_result_show_all, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the type that getItemViewType computed for this position, so each cast
        // below matches the model class that type came from; position can index mList directly
        // because the footer, the only extra position, is handled first.
        switch (holder.getItemViewType()) {
            case TYPE_LOAD_MORE:
                LoadMoreViewHolder loadMoreHolder = (LoadMoreViewHolder) holder;
                if (state == 0) {
                    loadMoreHolder.loadMore.setText(loadMoreHolder.loadMore.getContext().getResources().getText(R.string.LOAD_MORE));
                    loadMoreHolder.progressBar.setVisibility(View.GONE);
                    loadMoreHolder.loadMore.setTextColor(loadMoreHolder.loadMore.getContext().getResources().getColor(R.color.color_a));
                    loadMoreHolder.llBg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The state flips to loading and the footer is rebound before the
                            // listener runs, so the spinner shows at once and the click handler is
                            // removed until setLoadMoreState sets another state.
                            state = 1;
                            notifyItemChanged(getItemCount() - 1);
                            mEventListener.onLoadMore();
                        }
                    });
                } else if (state == 1) {
                    loadMoreHolder.loadMore.setText(loadMoreHolder.loadMore.getContext().getResources().getText(R.string.Loading));
                    loadMoreHolder.progressBar.setVisibility(View.VISIBLE);
                    loadMoreHolder.loadMore.setTextColor(loadMoreHolder.loadMore.getContext().getResources().getColor(R.color.color_g1));
                    loadMoreHolder.progressBar.setVisibility(View.VISIBLE);
                    loadMoreHolder.llBg.setOnClickListener(null);
                } else {
                    loadMoreHolder.loadMore.setText(loadMoreHolder.loadMore.getContext().getResources().getText(R.string.no_more_data));
                    loadMoreHolder.progressBar.setVisibility(View.GONE);
                    loadMoreHolder.loadMore.setTextColor(loadMoreHolder.loadMore.getContext().getResources().getColor(R.color.color_g1));
                    loadMoreHolder.llBg.setOnClickListener(null);
                }
                break;

            case TYPE_SEARCH_HISTORY:
                final SearchHistoryHolder historyHolder = (SearchHistoryHolder) holder;
                historyHolder.txt.setText(((SearchResultHistoryModel) mList.get(position)).keyword);
                historyHolder.txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the adapter position at click time instead of capturing the bound
                        // position, so the index stays right if rows have shifted since this row
                        // was bound.
                        mEventListener.onHistorySearch(holder.getAdapterPosition());
                    }
                });

                break;
            case TYPE_SEARCH_HISTORY_LABLE:
                SearchHistoryLabelHolder labelHolder = (SearchHistoryLabelHolder) holder;
                labelHolder.txtClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mEventListener.clearHistorySearch();
                    }
                });
                break;
            case TYPE_SEARCH_RESULT_CONTACT:
                ResultContactHolder contactHolder = (ResultContactHolder)holder;
                // A contact row expects its view model to wrap a CMContact in model; the cast
                // fails for any other wrapped type.
                final ContactItemViewModel contactItemModel = (ContactItemViewModel)mList.get(position);
                final CMContact contact = (CMContact) contactItemModel.model;
                // The Activity cast is why the adapter needs an Activity context.
                ImageCache.setCircleImageView(contactHolder.imgAvatar, (Activity) mContext, contact.picThumbnail, null);
                // Plain text is set first; the blocks below overwrite it with highlighted spans
                // when match data exists.
                contactHolder.txtName.setText(contactItemModel.name);
                contactHolder.txtEmailAddress.setText(contactItemModel.email);

                contactHolder.llContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //跳转联系人详情
                        ActivityGuide.jump2ContactDetailByContactModel(mContext,contactItemModel,9);
                    }
                });
                // Name highlighting needs both index lists to be present. The built span is cached
                // on the view model in nameSpan, so later binds of the same item reuse it instead
                // of rebuilding.
                if(contactItemModel.indexs!= null && contactItemModel.nameIndexs != null) {
                    if(contactItemModel.nameSpan != null){
                        contactHolder.txtName.setText(contactItemModel.nameSpan);
                    }else {
                        SpannableStringBuilder nameSpan = null;
                        if (!TextUtils.isEmpty(contactItemModel.name)) {
                            nameSpan = new SpannableStringBuilder(contactItemModel.name);
                            // Each index colours exactly one character. For the name "Anna" with
                            // nameIndexs [0, 2], characters 0..1 ('A') and 2..3 ('n') get the
                            // highlight colour.
                            for (int i = 0; i < contactItemModel.nameIndexs.size(); i++) {
                                int start = contactItemModel.nameIndexs.get(i);
                                nameSpan.setSpan(new ForegroundColorSpan(contactHolder.txtName.getResources().getColor(R.color.color_o)), start, start+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            // With an empty name nothing is cached, so the view gets a null span,
                            // which a TextView shows as empty text, and the build is tried again
                            // on the next bind.
                            contactItemModel.nameSpan = nameSpan;
                        }
                        contactHolder.txtName.setText(contactItemModel.nameSpan);
                    }
                }
                // group holds the matched part of the email address, which is highlighted in
                // place.
                if(contactItemModel.group != null){//高亮邮箱中匹配的部分
                    if(contactItemModel.emailSpan != null){
                        contactHolder.txtEmailAddress.setText(contactItemModel.emailSpan);
                    }else{
                        if (!TextUtils.isEmpty(contactItemModel.email)) {
                            SpannableStringBuilder emailSpan = new SpannableStringBuilder(contactItemModel.email);
                            int index = contactItemModel.email.toUpperCase().indexOf(contactItemModel.group.toUpperCase());
                            ForegroundColorSpan emailSpanColor = new ForegroundColorSpan(contactHolder.txtEmailAddress.getResources().getColor(R.color.color_o));
                            emailSpan.setSpan(emailSpanColor, index, index + contactItemModel.group.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // Cached like nameSpan; an empty email leaves it null and the view
                            // shows empty text.
                            contactItemModel.emailSpan = emailSpan;
                        }
                        contactHolder.txtEmailAddress.setText(contactItemModel.emailSpan);
                    }
                }
                break;
            case TYPE_SEARCH_RESULT_EMAIL:
                ResultEmailHolder resultEmailHolder = (ResultEmailHolder)holder;
                final CMSearchResultEmailModel emailModel = (CMSearchResultEmailModel) mList.get(position);
                String emailHighLightContent;
                String emailHighLightSubject;
                String emailFrom;

                // Search highlights are grouped by field. Without any, all three strings stay
                // empty and the plain message fields are shown instead.
                if(emailModel!=null && emailModel.highlights!=null && emailModel.highlights.size() > 0){
                    emailHighLightContent = "";
                    emailHighLightSubject = "";
                    emailFrom = "";
                    for(CMSearchResultEmailModel.CMSearchResultEmailHighlightModel e : emailModel.highlights) {
                        String highlightText = "";
                        // Fragments of one field are joined in order, and each opening em tag
                        // becomes a coloured font tag that Html.fromHtml understands.
                        for(String s : e.fragments) {
                            String str = s.replace("<em>", "<font color=\"#f57d23\">");
                            highlightText += str;
                        }
                        // Closing tags are swapped once on the joined text, since replace covers
                        // every occurrence. Fragments "a <em>x</em>" and " b" become "a <font
                        // ...>x</font> b".
                        highlightText = highlightText.replace("</em>", "</font>");

                        // A later highlight for the same field overwrites an earlier one, and any
                        // field other than subject or message is treated as the sender name.
                        if(e.field.equals("subject")){
                            emailHighLightSubject = highlightText;
                        }else if (e.field.equals("message")){
                            emailHighLightContent = highlightText;
                        }else{
                            emailFrom = highlightText;
                        }
                    }
                }else{
                    emailHighLightContent = "";
                    emailHighLightSubject = "";
                    emailFrom = "";
                }


                // Falls back to the raw subject when there is no subject highlight.
                if(TextUtils.isEmpty(emailHighLightSubject)){
                    resultEmailHolder.txtSubject.setText(emailModel.email_message.subject);
                }else{
                    resultEmailHolder.txtSubject.setText(Html.fromHtml(emailHighLightSubject));
                }

                // Falls back to the message snippet when there is no body highlight.
                if(TextUtils.isEmpty(emailHighLightContent)){
                    resultEmailHolder.txtContent.setText(emailModel.email_message.snippet);
                }else{
                    resultEmailHolder.txtContent.setText(Html.fromHtml(emailHighLightContent));
                }



                // The sender shows the highlighted name if present, otherwise from.name, otherwise
                // empty text when the message has no sender.
                if(TextUtils.isEmpty(emailFrom)) {
                    if(emailModel.email_message.from != null) {
                        resultEmailHolder.txtName.setText(emailModel.email_message.from.name);
                    } else {
                        resultEmailHolder.txtName.setText("");
                    }
                } else {
                    resultEmailHolder.txtName.setText(Html.fromHtml(emailFrom));
                }

                // The avatar is drawn from the sender contact even when the name above came from a
                // highlight.
                resultEmailHolder.imgAvatar.setContact(emailModel.email_message.from);
                resultEmailHolder.rlContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the message detail screen with the whole email_message under the
                        // extra key "item".
                        Intent emailIntent = new Intent(mContext, MessageDetailActivity.class);
                        emailIntent.putExtra("item", emailModel.email_message);

                        mContext.startActivity(emailIntent);
                    }
                });
                // Asks the listener to show every result of this email's thread, identified by
                // threadId and subject; nothing happens while no listener is set.
                resultEmailHolder.txtLoadMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mEventListener != null) {
                            mEventListener.onEmailShowAll(emailModel.email_message.threadId, emailModel.email_message.subject);
                        }
                    }
                });

                // sendts goes through Date(long), so it is read as milliseconds since the epoch
                // before DateUtils formats it.
                resultEmailHolder.txtTime.setText(DateUtils.getTimestampString(new Date(emailModel.email_message.sendts)));
                break;
            case TYPE_SEARCH_RESULT_LABLE:
                ResultLabelHolder resultLabelHolder = (ResultLabelHolder)holder;
                // Section labels only show their name and take no clicks.
                SearchResultLabelModel lableModel = (SearchResultLabelModel) mList.get(position);

                resultLabelHolder.txtName.setText(lableModel.name);
                break;
            case TYPE_SEARCH_RESULT_SHOW_ALL:
                final SearchResultLabelModel str = (SearchResultLabelModel) mList.get(position);
                ResultShowAllHolder resultShowAllHolder = (ResultShowAllHolder)holder;
                // An empty name hides the row's text and clears its click handler, so a recycled
                // holder cannot keep an old listener.
                if (TextUtils.isEmpty(str.name)) {
                    resultShowAllHolder.txtShowAll.setText("");
                    resultShowAllHolder.txtShowAll.setVisibility(View.GONE);
                    resultShowAllHolder.txtShowAll.setOnClickListener(null);
                } else {
                    resultShowAllHolder.txtShowAll.setVisibility(View.VISIBLE);
                    resultShowAllHolder.txtShowAll.setText(str.name);
                    resultShowAllHolder.txtShowAll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The analytics event is posted on every tap, before the action is
                            // checked.
                            AnalyticsManager.getInstance().postEvent("thread.entrance","SEARCH_RESULT");
                            // Only action 10 reaches the listener, as a request to show all
                            // contacts; other actions just post the event.
                            switch (str.action) {
                                case 10:
                                    if (mEventListener != null) {
                                        mEventListener.onContactShowAll();
                                    }
                                    break;
                                case 12:
                                    if (mEventListener != null) {
                                    }
                                    break;
                            }
                        }
                    });
                }
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The footer check comes first because getItem returns null for the extra position, so
        // mList is never indexed past its end.
        if(getItem(position) == null) return TYPE_LOAD_MORE;


        // A contact view model is drawn as a contact row only when modelType is 0; any other value
        // falls through to -1.
        if(mList.get(position) instanceof ContactItemViewModel) {
            if(((ContactItemViewModel)mList.get(position)).modelType == 0) {
                return TYPE_SEARCH_RESULT_CONTACT;
            }
        }else if(mList.get(position) instanceof CMSearchResultEmailModel){
            return TYPE_SEARCH_RESULT_EMAIL;
        }else if(mList.get(position) instanceof  SearchResultLabelModel){
            // Label models pick their own view type, normally TYPE_SEARCH_RESULT_LABLE or
            // TYPE_SEARCH_RESULT_SHOW_ALL.
            return ((SearchResultLabelModel)mList.get(position)).type;
        } else if(mList.get(position) instanceof  SearchResultHistoryModel) {
            return TYPE_SEARCH_HISTORY;
        }

        return -1;
    }

    /**
     * Returns null only for the footer position. With five items and canLoadMore true, the count
     * is 6 and position 5 gives null.
     */
    public ISearchResultModel getItem(int position){
        if(canLoadMore && position == getItemCount() -1){
            return null;
        }
        return mList.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty even when canLoadMore is true, so no footer appears without
        // data.
        return (mList == null) ? 0 : (canLoadMore ? mList.size() + 1 : mList.size());
    }

    /**
     * Holds the keyword text view of a history row.
     */
    private static class SearchHistoryHolder extends RecyclerView.ViewHolder {
        TextView txt;

        public SearchHistoryHolder(View itemView) {
            super(itemView);
            txt = (TextView) itemView.findViewById(R.id.view_item_search_history_txt);
        }
    }

    /**
     * Holds the clear button of the history header.
     */
    private static class SearchHistoryLabelHolder extends RecyclerView.ViewHolder {
        TextView txtClear;

        public SearchHistoryLabelHolder(View itemView) {
            super(itemView);
            txtClear = (TextView) itemView.findViewById(R.id.view_item_search_history_lable_txt_clear);
        }
    }

    /**
     * Caches the container, avatar, name and address views of a contact row so binding skips
     * repeated lookups.
     */
    private static class ResultContactHolder extends RecyclerView.ViewHolder {
        LinearLayout llContainer;
        PortraitView imgAvatar;
        TextView txtName;
        TextView txtEmailAddress;

        ResultContactHolder(View itemView) {
            super(itemView);
            llContainer = (LinearLayout)itemView.findViewById(R.id.view_item_search_result_contact_ll);
            imgAvatar = (PortraitView) itemView.findViewById(R.id.view_item_search_result_contact_prortView_avatar);
            txtName = (TextView) itemView.findViewById(R.id.view_item_search_result_contact_txt_name);
            txtEmailAddress = (TextView) itemView.findViewById(R.id.view_item_search_result_contact_txt_email);
        }
    }

    /**
     * Caches the views of an email result row; the nested list, arrow and divider views are looked
     * up here but not bound by this adapter.
     */
    private static class ResultEmailHolder extends RecyclerView.ViewHolder {
        RelativeLayout rlContainer;
        TextView txtName;
        EmojiTextView txtContent;
        TextView txtSubject;
        PortraitView imgAvatar;
        TextView txtTime;
        AnimImageView imgArrow;
        RecyclerView recyclerView;
        TextView txtLoadMore;
        TextView txtTopLine,txtBottomLine;

        public ResultEmailHolder(View itemView){
            super(itemView);
            rlContainer = (RelativeLayout)itemView.findViewById(R.id.view_item_search_result_email_new_rl);
            txtName = (TextView)itemView.findViewById(R.id.view_item_search_result_email_new_txt_name);
            txtContent = (EmojiTextView)itemView.findViewById(R.id.view_item_search_result_email_new_txt_content);
            txtSubject = (TextView)itemView.findViewById(R.id.view_item_search_result_email_new_txt_subject);
            imgAvatar = (PortraitView)itemView.findViewById(R.id.view_item_search_result_email_new_imgAvatar);
            txtTime = (TextView)itemView.findViewById(R.id.view_item_search_result_email_new_txt_time);
            imgArrow = (AnimImageView)itemView.findViewById(R.id.view_item_search_result_email_new_img_arrow);
            recyclerView = (RecyclerView)itemView.findViewById(R.id.view_item_search_result_email_new_recycler);
            // The nested list gets its layout manager once, when the holder is created, so
            // rebinding a recycled holder never sets it again.
            recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            txtLoadMore = (TextView)itemView.findViewById(R.id.view_item_search_result_email_new_txt_loadMore);
            txtTopLine = (TextView) itemView.findViewById(R.id.view_item_search_result_email_new_recycler_top_line);
            txtBottomLine = (TextView) itemView.findViewById(R.id.view_item_search_result_email_new_recycler_bottom_line);
        }
    }


    /**
     * Holds the title text of a section label.
     */
    private static class ResultLabelHolder extends RecyclerView.ViewHolder {
        TextView txtName;

        public ResultLabelHolder(View itemView) {
            super(itemView);
            txtName = (TextView)itemView.findViewById(R.id.view_item_search_result_lable_txt);
        }
    }

    /**
     * Holds the footer's text, spinner and clickable background; binding swaps their text, colour,
     * visibility and click handler for each state.
     */
    private static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        private TextView loadMore;
        private ProgressBar progressBar;
        private LinearLayout llBg;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            loadMore = (TextView) itemView.findViewById(R.id.view_thread_loadMore_txt);
            progressBar = (ProgressBar) itemView.findViewById(R.id.view_thread_loadMore_progressBar);
            llBg = (LinearLayout) itemView.findViewById(R.id.view_thread_loadmore_ll_loadmore);
            // The spinner is indeterminate and tinted with a fixed ARGB colour through a MULTIPLY
            // colour filter on its drawable.
            progressBar.setIndeterminate(true);
            progressBar.getIndeterminateDrawable().setColorFilter(0xff4792ff, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Holds the single text view of a show-all row, which binding hides when the label name is
     * empty.
     */
    private static class ResultShowAllHolder extends RecyclerView.ViewHolder {
        TextView txtShowAll;

        public ResultShowAllHolder(View itemView) {
            super(itemView);
            txtShowAll = (TextView)itemView.findViewById(R.id.view_item_search_result_show_all_txt);
        }
    }

}
