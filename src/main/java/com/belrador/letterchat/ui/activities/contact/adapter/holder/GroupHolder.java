/*
 * Shows a contact group row inflated from layout_group_item, with the group's name, a star that is
 * visible only for starred groups, and a portrait built from the group's contacts. getView
 * inflates without attaching to the parent, which leaves adding the view to the RecyclerView.
 */
package com.belrador.letterchat.ui.activities.contact.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.widgets.recycler.nrw.CheckedHolder;
import com.belrador.letterchat.R;
import com.belrador.letterchat.data.CMContactGroup;
import com.belrador.letterchat.ui.widgets.GroupPortrait;

public class GroupHolder extends CheckedHolder<CMContactGroup> {
    GroupPortrait groupPortrait;
    TextView groupName;
    ImageView star;

    public static View getView(ViewGroup parent) {
        View normalItemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_group_item, parent, false);
        return normalItemView;
    }

    public GroupHolder(View itemView) {
        super(itemView);
        groupName = (TextView) itemView.findViewById(R.id.layout_group_item_name);
        star = (ImageView) itemView.findViewById(R.id.layout_group_item_star);
        groupPortrait = (GroupPortrait) itemView.findViewById(R.id.layout_group_item_portrait);
    }

    @Override
    public void onBindView(CMContactGroup cmContactGroup, int position) {
        groupName.setText(cmContactGroup.name);
        // GONE removes the star from the layout rather than leaving an empty gap, and setting it
        // on every bind resets recycled rows.
        star.setVisibility(cmContactGroup.starred ? View.VISIBLE: View.GONE);

        groupPortrait.setPortrait(cmContactGroup.contacts);
    }
}
