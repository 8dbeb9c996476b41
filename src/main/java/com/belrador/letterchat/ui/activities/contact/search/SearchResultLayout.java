/*
 * Shows one contact search result row and highlights the characters that matched. bindView picks
 * one of three cases from the match state on the model: pinyin positions in indexs (with name
 * positions in nameIndexs), an email match text in group, or no match, in which case the plain
 * pinyin is shown. Each highlight span it builds is stored back on the model, so later binds of
 * the same model reuse it instead of rebuilding it.
 */
package com.belrador.letterchat.ui.activities.contact.search;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrador.letterchat.R;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.ui.layout.PortraitView;

public class SearchResultLayout extends FrameLayout {
    private View rootView;

    public SearchResultLayout(Context context) {
        super(context);
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_contact_list_result_item, null);
        addView(rootView);
    }

    public void bindView(ContactItemViewModel data) {
        TextView tvName = (TextView) rootView.findViewById(R.id.tv_contact_list_name);
        TextView tvNum = (TextView) rootView.findViewById(R.id.tv_contact_list_telnum);
        TextView tvPY = (TextView) rootView.findViewById(R.id.tv_contact_list_py);
        PortraitView head = (PortraitView) rootView.findViewById(R.id.contacts_list_item_header_letter);

        tvName.setText( data.name);
        tvNum.setText( data.email);
        head.setContact((CMContact) data.model);

        // indexs takes priority, so a model with both indexs and group set is shown as a pinyin
        // match.
        if( data.indexs != null){       // 有匹配上相应的拼音
            if(data.pySpan != null){
                tvPY.setText(data.pySpan);
            }else {
                if(!TextUtils.isEmpty(data.showPYName)){
                    SpannableStringBuilder style = new SpannableStringBuilder(data.showPYName);
                    for(int i=0; i < data.indexs.length; i++){
                        int index = data.indexs[i];
                        // Highlighting stops at the first negative position, so for indexs [-1, 0]
                        // nothing in the pinyin is coloured.
                        if(index < 0){  // 未匹配的下标为负数
                            break;
                        }
                        // Each position colours a single character, the span from index to index +
                        // 1.
                        style.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_o)),
                                index, index + 1,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    data.pySpan = style;
                }
                tvPY.setText(data.pySpan);
            }

            if(data.nameIndexs != null){
                if(data.nameSpan != null){
                    tvName.setText(data.nameSpan);
                }else {
                    if(!TextUtils.isEmpty(data.name)){
                        SpannableStringBuilder style = new SpannableStringBuilder(data.name);
                        // Name positions are not checked for negatives, and each one has to lie
                        // inside the name or setSpan throws.
                        for(int i= 0; i < data.nameIndexs.size(); i++ ){
                            int index = data.nameIndexs.get(i);
                            style.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_o)),
                                    index, index + 1,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        data.nameSpan = style;
                    }
                    tvName.setText(data.nameSpan);
                }
            }

        }else if(data.group != null){ // 匹配上的邮箱
            if(data.emailSpan != null) {
                tvNum.setText(data.emailSpan);
            }else{
                if(!TextUtils.isEmpty(data.email)){
                    SpannableStringBuilder style = new SpannableStringBuilder(data.email);
                    // Case-insensitive search for the match text. For example, email "ann.lee"
                    // with group "LEE" gives index 4, so characters 4 to 7 are coloured.
                    int index = data.email.toUpperCase().indexOf(data.group.toUpperCase());
                    style.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_o)),
                            index, index + data.group.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    data.emailSpan = style;
                }
                tvNum.setText(data.emailSpan);
            }
            // For email matches, and for models with no match, the pinyin is shown without
            // highlighting.
            tvPY.setText(data.showPYName);
        }else {         // 拼音和简拼都没有匹配上
            tvPY.setText(data.showPYName);
        }
    }
}
