/*
 * Shows up to four contact portraits as one avatar: a single full-size PortraitView for zero or
 * one contact, or a container of four smaller slots for two to four. setPortrait copies at most
 * the first four contacts into portraitList, then setPortraitData picks which slots are visible
 * and which contact each slot shows. Each slot is sized by setItemsBound from viewWidth and the
 * list size. For that sizing to happen, setPortraitViewWidth must be called before setPortrait;
 * with width 0, the layout's own sizes stay.
 */
package com.belrador.letterchat.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.belrador.letterchat.R;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.ui.layout.PortraitView;

import java.util.ArrayList;
import java.util.List;

public class GroupPortrait extends FrameLayout {
    /**
     * Single portrait, shown only when the list has fewer than two entries; setPortrait never
     * passes more than four.
     */
    PortraitView portraitView;
    PortraitView portraitView1;
    PortraitView portraitView2;
    PortraitView portraitView3;
    PortraitView portraitView4;
    View portraitContainer;

    /**
     * Width in pixels used to size the slots; it is 0 until setPortraitViewWidth is called, and 0
     * makes setItemsBound do nothing.
     */
    int viewWidth;
    /**
     * Shared state: setItemsBound reads its size, so it must be filled before show is called for
     * any slot.
     */
    List<CMContact> portraitList = new ArrayList<>();

    public GroupPortrait(Context context) {
        super(context);
        init();
    }

    public GroupPortrait(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GroupPortrait(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating with this as root adds the layout's children directly to this FrameLayout, so
        // the findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_group_protrait, this);

        portraitView = (PortraitView) findViewById(R.id.layout_group_portrait);

        portraitView1 = (PortraitView) findViewById(R.id.layout_group_portrait_1);
        portraitView2 = (PortraitView) findViewById(R.id.layout_group_portrait_2);
        portraitView3 = (PortraitView) findViewById(R.id.layout_group_portrait_3);
        portraitView4 = (PortraitView) findViewById(R.id.layout_group_portrait_4);
        portraitContainer = findViewById(R.id.layout_group_portrait_container);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setPortraitViewWidth(int width) {
        viewWidth = width;
    }

    public void setPortrait(List<CMContact> list) {
        // Clearing first makes each call replace the previous contacts rather than add to them.
        portraitList.clear();
        // Only the first four contacts are kept; six contacts show indices 0 to 3. A null list
        // throws.
        if(list.size() > 4)
            portraitList.addAll(list.subList(0 , 4));
        else
            portraitList.addAll(list);
        setPortraitData(portraitList);
    }

    public void setPortrait(CMContact contact) {
        portraitList.clear();
        // A null contact leaves the list empty, which shows the single portrait with no contact.
        if(contact != null)
            portraitList.add(contact);
        setPortraitData(portraitList);
    }

    private void setPortraitData(List<CMContact> list) {
        // Slot 1's RelativeLayout rules change per case: centered horizontally for three contacts,
        // left-aligned for two or four. Each branch clears the opposite rule so that a previous
        // call does not leave both set.
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) portraitView1.getLayoutParams();
        if(list.size() == 2) {
            portraitView.setVisibility(GONE);
            portraitContainer.setVisibility(VISIBLE);
            // Two contacts fill slots 1 and 4, and slots 2 and 3 are hidden.
            show(portraitView1, list.get(0));
            show(portraitView2, null);
            show(portraitView3, null);
            show(portraitView4, list.get(1));
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        }
        else if(list.size() == 3) {
            portraitView.setVisibility(GONE);
            portraitContainer.setVisibility(VISIBLE);
            show(portraitView1, list.get(0));
            show(portraitView2, null);
            // Three contacts fill slots 1, 3 and 4, and slot 2 is hidden.
            show(portraitView3, list.get(1));
            show(portraitView4, list.get(2));
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        else if(list.size() == 4) {
            portraitView.setVisibility(GONE);
            portraitContainer.setVisibility(VISIBLE);
            show(portraitView1, list.get(0));
            show(portraitView2, list.get(1));
            show(portraitView3, list.get(2));
            show(portraitView4, list.get(3));
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        }
        else {
            // Zero or one contact: the container is hidden and the single portrait shows the
            // contact, or null for an empty list.
            portraitView.setVisibility(VISIBLE);
            portraitContainer.setVisibility(GONE);
            if(!list.isEmpty())
                portraitView.setContact(list.get(0));
            else
                portraitView.setContact(null);
        }
    }

    public void show(PortraitView portraitView, CMContact contact) {
        portraitView.setContact(contact);
        if(contact != null)
            portraitView.setVisibility(VISIBLE);
        else
            portraitView.setVisibility(GONE);
        // Every slot is sized after its contact is set, hidden slots included.
        setItemsBound(portraitView, viewWidth);
    }

    /**
     * 根据发送人的多少，调节字体的大小
     * @param width
     */
    public void setItemsBound(PortraitView portraitView, int width) {
        // Width 0 means no width has been given, so the slot keeps its layout size.
        if(width == 0)
            return;
        float newWidth = Float.valueOf(width);
        // setPortraitData calls show, and so this method, only for two to four contacts, so this
        // one-contact branch is reached only by direct calls.
        if(portraitList.size() == 1) {
            portraitView.setTitleSize(newWidth / 2);
            portraitView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
            portraitView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
        } else {
            if (portraitList.size() == 2) {
                // Two contacts take half the width each; three or four take width / 2.3. For
                // example, width 230 gives 100-pixel slots with title size 50.
                newWidth = newWidth / 2;
            } else if (portraitList.size() > 2) {
                newWidth = newWidth / 2.3f;
            }
            portraitView.setTitleSize(newWidth / 2);
            portraitView.getLayoutParams().width = (int) newWidth;
            portraitView.getLayoutParams().height = (int) newWidth;
        }
    }
}
