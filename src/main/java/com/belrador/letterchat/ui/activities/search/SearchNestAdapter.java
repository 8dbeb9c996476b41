/*
 * Displays server email search hits as rows. Each row shows a highlighted name or the sender, a
 * highlighted body or the snippet, an avatar and the send time, and opens the message on tap. Only
 * CMSearchResultEmailModel items get a view type and a holder, and getItemViewType returns -1 for
 * anything else. The adapter works on the caller's list directly, and setData swaps in a new list
 * and refreshes.
 */
package com.belrador.letterchat.ui.activities.search;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.emoji_library.EmojiTextView;
import com.belrador.letterchat.R;
import com.belrador.letterchat.ui.activities.send.MessageDetailActivity;
import com.belrador.letterchat.ui.layout.PortraitView;
import com.belrador.letterchat.ui.views.messagelist.DateUtils;

import java.util.Date;
import java.util.List;

public class SearchNestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_SEARCH_RESULT_EMAIL = 1;

    private List<ISearchResultModel> mList;
    private Context mContext;

    public void setData(List<ISearchResultModel> data) {
        mList = data;
        notifyDataSetChanged();
    }

    /**
     * Keeps the given list reference, so later changes to that list appear after a notify call.
     */
    public SearchNestAdapter(Context context, List<ISearchResultModel> list) {
        mList = list;
        mContext = context;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_SEARCH_RESULT_EMAIL:
                View view = LayoutInflater.from(mContext).inflate(R.layout.view_item_search_result_nest_email_new, parent, false);
                holder = new ResultEmailHolder(view);

                break;

        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_SEARCH_RESULT_EMAIL:
                ResultEmailHolder resultHolder = (ResultEmailHolder) holder;
                final CMSearchResultEmailModel emailModel = (CMSearchResultEmailModel) mList.get(position);
                String content = "";
                String title="";
                // Each highlight joins its fragments and turns em tags into orange font tags for
                // Html.fromHtml. A highlight on field "message" becomes the body, and any other
                // field becomes the name line. A later highlight of the same kind overwrites an
                // earlier one. Example: fragments "a <em>cat</em>" and " ran" give "a <font
                // color=\"#f57d23\">cat</font> ran".
                if (emailModel != null && emailModel.highlights != null && emailModel.highlights.size() > 0) {
                    for (CMSearchResultEmailModel.CMSearchResultEmailHighlightModel e : emailModel.highlights) {
                        String b = "";
                        for (String str : e.fragments) {
                            String temp = str.replace("<em>", "<font color=\"#f57d23\">");
                            b += temp ;
                        }
                        b = b.replace("</em>", "</font>");
                        if(e.field.equals("message")){
                            content=b;
                        }else{
                            title=b;
                        }
                    }

                }
                // Without a body highlight, the plain snippet is shown.
                if(TextUtils.isEmpty(content)){
                    ((ResultEmailHolder) holder).txtContent.setText(emailModel.email_message.snippet);
                }else{
                    ((ResultEmailHolder) holder).txtContent.setText(Html.fromHtml(content));
                }
                // Without a name highlight the sender's name is shown, or an empty string when
                // there is no sender, so a recycled row never keeps an old name.
                if(TextUtils.isEmpty(title)){
                    if (emailModel.email_message.from != null)
                        ((ResultEmailHolder) holder).txtName.setText(emailModel.email_message.from.name);
                    else
                        ((ResultEmailHolder)holder).txtName.setText("");
                }else{
                    ((ResultEmailHolder) holder).txtName.setText(Html.fromHtml(title));
                }
                // The avatar and the click listener are set on every bind, so a recycled row
                // always opens the message it currently shows.
                resultHolder.imgAvatar.setContact(emailModel.email_message.from);
                ((ResultEmailHolder) holder).rlContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The whole email_message is passed to the detail screen as extra "item".
                        Intent intent = new Intent(mContext, MessageDetailActivity.class);
                        intent.putExtra("item", emailModel.email_message);
                        mContext.startActivity(intent);
                    }
                });
                ((ResultEmailHolder) holder).txtTime.setText(DateUtils.getTimestampString(new Date(emailModel.email_message.sendts)));
                break;

        }
    }

    @Override
    public int getItemViewType(int position) {
        Object obj = mList.get(position);
        if (obj instanceof CMSearchResultEmailModel) {
            return TYPE_SEARCH_RESULT_EMAIL;
        } else {
            return -1;
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return null == mList ? 0 : mList.size();
    }


    /**
     * Looks up the row's views once per holder, so binding does no view lookups.
     */
    private static class ResultEmailHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rlContainer;
        private TextView txtName;
        private EmojiTextView txtContent;
        private TextView txtTime;
        private PortraitView imgAvatar;
        public ResultEmailHolder(View itemView) {
            super(itemView);
            rlContainer = (RelativeLayout) itemView.findViewById(R.id.view_item_search_result_nest_email_new_rl);
            txtName = (TextView) itemView.findViewById(R.id.view_item_search_result_nest_email_new_txt_name);
            txtContent = (EmojiTextView) itemView.findViewById(R.id.view_item_search_result_nest_email_new_txt_content);
            imgAvatar = (PortraitView) itemView.findViewById(R.id.view_item_search_result_nest_email_new_imgAvatar);
            txtTime= (TextView) itemView.findViewById(R.id.view_item_search_result_nest_email_new_txt_time);

        }
    }
}
