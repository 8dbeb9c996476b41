/*
 * Binds a group entry in contact search results: portrait, name, and a star for starred groups.
 * Its name highlighting follows the same rules as ContactsModelHolder. When indexs is present,
 * each character listed in nameIndexs gets the accent color, and the finished span is cached in
 * nameSpan on the view model for later binds. Unlike the contact row, it has no email
 * highlighting.
 */
package com.belrador.letterchat.ui.activities.contact.adapter.holder;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.widgets.recycler.nrw.CheckedHolder;
import com.common.widgets.recycler.wrapper.AbsRecyclerAdapter;
import com.belrador.letterchat.R;
import com.belrador.letterchat.data.CMContactGroup;
import com.belrador.letterchat.ui.activities.contact.search.ContactItemViewModel;
import com.belrador.letterchat.ui.widgets.GroupPortrait;

public class GroupModelHolder extends CheckedHolder<ContactItemViewModel> {

    public GroupPortrait iconView;
    public TextView nameView;
    public ImageView starView;

    public GroupModelHolder(View itemView) {
        super(itemView);
        doFindView();
    }

    public GroupModelHolder(View itemView, AbsRecyclerAdapter adapter) {
        super(itemView, adapter);
        doFindView();
    }

    public void doFindView() {
        iconView = (GroupPortrait) itemView.findViewById(R.id.layout_group_model_item_portrait);
        nameView = (TextView) itemView.findViewById(R.id.layout_group_model_item_name);
        starView = (ImageView) itemView.findViewById(R.id.layout_group_model_item_star);
    }

    @Override
    public void onBindView(ContactItemViewModel dataModel, int position) {
        // The model must be a CMContactGroup, or the cast throws ClassCastException.
        CMContactGroup cmContactGroup = (CMContactGroup) dataModel.model;
        // The portrait is updated only when the group has a contacts list, and is left as it was
        // otherwise.
        if (cmContactGroup.contacts != null) {
            iconView.setPortrait(cmContactGroup.contacts);
        }

        nameView.setText(dataModel.name);
        if (cmContactGroup.starred) {
            starView.setImageResource(R.mipmap.icon_contact_star);
        } else {
            // The drawable is cleared so a recycled holder does not keep a previous group's star.
            starView.setImageDrawable(null);
        }
        if (dataModel.indexs != null) {
            // If there are indexs but no nameIndexs, the plain name set above stays.
            if (dataModel.nameIndexs == null) {
                return;
            }
            if (dataModel.nameSpan != null) {
                nameView.setText(dataModel.nameSpan);
            } else {
                if (!TextUtils.isEmpty(dataModel.name)) {
                    SpannableStringBuilder nameSpan = new SpannableStringBuilder(
                            dataModel.name);
                    // Each listed index colors one character. For example, nameIndexs [1] on
                    // "Team" colors only 'e'. Indexes must fall inside the name.
                    for (int j = 0; j < dataModel.nameIndexs.size(); j++) {
                        int iii = dataModel.nameIndexs.get(j);
                        nameSpan.setSpan(new ForegroundColorSpan(itemView.getResources()
                                        .getColor(R.color.color_o)), iii,
                                iii + 1,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    dataModel.nameSpan = nameSpan;
                }
                // When the name is empty, nameSpan stays null and the view is cleared.
                nameView.setText(dataModel.nameSpan);
            }
        }
    }
}
