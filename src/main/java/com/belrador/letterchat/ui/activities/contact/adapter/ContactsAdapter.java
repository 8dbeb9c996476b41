/*
 * Recycler adapter that shows several kinds of contact rows in one list. Each item reports its own
 * numeric type, getViewHolder turns that number into a matching holder, and onBindViewHolder runs
 * the base binding and then shows or hides a letter header on personal contact and phone contact
 * rows. setItems recounts the LetterWrapper from the new list before handing it to the base class,
 * so the letter lookups and getLetterPosition follow the current items. The header logic expects
 * the letter-tracked items to be the last entries of the list.
 */
package com.belrador.letterchat.ui.activities.contact.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.common.widgets.recycler.nrw.BaseCheckedRecyclerAdapter;
import com.common.widgets.recycler.nrw.BaseViewHolder;
import com.common.widgets.recycler.nrw.CheckedHolder;
import com.common.widgets.recycler.nrw.IRecyclerItem;
import com.common.widgets.recycler.nrw.listener.OnItemClickListener;
import com.belrador.letterchat.R;
import com.belrador.letterchat.ad.widgets.ADFBContentContactView;
import com.belrador.letterchat.ui.activities.contact.LetterWrapper;
import com.belrador.letterchat.ui.activities.contact.adapter.holder.ContactAdFacebookHolder;
import com.belrador.letterchat.ui.activities.contact.adapter.holder.ContactsModelHolder;
import com.belrador.letterchat.ui.activities.contact.adapter.holder.ContactsRecentHolder;
import com.belrador.letterchat.ui.activities.contact.adapter.holder.GroupHolder;
import com.belrador.letterchat.ui.activities.contact.adapter.holder.GroupModelHolder;
import com.belrador.letterchat.ui.activities.contact.adapter.holder.NormalItemHolder;
import com.belrador.letterchat.ui.activities.contact.adapter.holder.PhoneContactsHolder;
import com.belrador.letterchat.ui.activities.contact.adapter.item.LineRecyclerItem;
import com.belrador.letterchat.ui.activities.contact.adapter.item.LineWhiteRecyclerItem;

import java.util.List;

/**
 * base adapter for most contact items
 */

public class ContactsAdapter extends BaseCheckedRecyclerAdapter<IRecyclerItem, BaseViewHolder<IRecyclerItem>> {


    /**
     * Stays null until the first setItems call; getLetterPosition and the letter binding both use
     * it, so items must be set first.
     */
    public LetterWrapper letterWrapper;
    /**
     * Only holders of type 6 receive this listener, and only when they are created after it is
     * set.
     */
    private OnItemClickListener recentListener;

    private boolean showLetter = true;

    public ContactsAdapter(Context context) {
        super(context);
    }

    @Override
    public void setItems(List<IRecyclerItem> list) {
        // Created once and reused, and each setItems call recounts the letters on the same
        // instance.
        if (letterWrapper == null) {
            letterWrapper = new LetterWrapper();
        }
        letterWrapper.countLetterByRecyclerItem(list);
        super.setItems(list);
    }

    public void setShownLetter(boolean shown){
        this.showLetter = shown;
    }

    public int getLetterPosition(String letter){
        // Returns the position LetterWrapper worked out for the letter from the most recent
        // setItems list.
        return letterWrapper.getPosition(letter);
    }

    @Override
    public int getItemViewType(int position) {
        // The item sets its own view type, and getViewHolder must handle every value an item can
        // return.
        IRecyclerItem model = getItem(position);
        return model.getRecyclerItemType();
    }

    public void setOnRecentItemClickListener(OnItemClickListener listener){
        recentListener = listener;
    }

    @Override
    public BaseViewHolder<IRecyclerItem> getViewHolder(ViewGroup parent, int recyclerItemType) {
        // A type that matches none of the branches below leaves holder as null, and null is what
        // gets returned.
        BaseViewHolder holder = null;

        // Types 4, 5 and 8 all use the same NormalItemHolder with the same normal item view.
        if (recyclerItemType == 4) {
            holder = new NormalItemHolder(NormalItemHolder.getNormalItemView(parent));

        } else if (recyclerItemType == 5) {
            holder = new NormalItemHolder(NormalItemHolder.getNormalItemView(parent));

        } else if (recyclerItemType == 8) {
            holder = new NormalItemHolder(NormalItemHolder.getNormalItemView(parent));

        } else if (recyclerItemType == 6) {
            ContactsRecentHolder recentHolder = new ContactsRecentHolder(ContactsRecentHolder.getNormalItemView(parent));
            if (recentListener != null){
                recentHolder.setOnItemClickListener(recentListener);
            }
            holder = recentHolder;
        } else if (recyclerItemType == 3) {// 个人联系人
            holder = new ContactsModelHolder(CheckedHolder.getCheckedView(parent, R.layout.layout_contact_item));
        } else if(recyclerItemType == 7){
            holder = new GroupModelHolder(CheckedHolder.getCheckedView(parent, R.layout.layout_group_model_item));
        } else if (recyclerItemType == 2) {
            holder = new GroupHolder(CheckedHolder.getCheckedView(parent, GroupHolder.getView(parent)));
        }  else if (recyclerItemType == 10) {
            holder = new PhoneContactsHolder(PhoneContactsHolder.getView(parent));
        } else if (recyclerItemType == 257) {
            holder = LineRecyclerItem.createViewHolder(parent);
        } else if (recyclerItemType == 258) {
            holder = LineWhiteRecyclerItem.createViewHolder(parent);
        } else if (recyclerItemType == 4101) {
            // The ad view is built in code, so it is given full width and content height as
            // RecyclerView layout params.
            ADFBContentContactView adView = new ADFBContentContactView(parent.getContext());
            adView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new ContactAdFacebookHolder(adView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        if (holder instanceof ContactsModelHolder) {
            ContactsModelHolder contactsHolder = (ContactsModelHolder) holder;
            if (showLetter) {
                // Treats the last getSize() items as the letter-tracked ones, so rows before them
                // are skipped by the offset. For example, 12 items with a size of 10 give an
                // offset of 2, and position 5 maps to letter index 3.
                int letterSizeOffset = getItemCount() - letterWrapper.getSize();
                int index = position - letterSizeOffset;
                String letter = letterWrapper.getLetter(index);
                // Both branches set the visibility because holders are recycled; without GONE, a
                // reused row would keep the header from its previous binding.
                if (letterWrapper.shownLetter(index)) {
                    contactsHolder.letterView.setText(letter);
                    contactsHolder.letterView.setVisibility(View.VISIBLE);
                } else {
                    contactsHolder.letterView.setVisibility(View.GONE);
                }
            } else {
                // When letters are turned off, every contact row hides its header.
                contactsHolder.letterView.setVisibility(View.GONE);
            }
        }else if (holder instanceof PhoneContactsHolder){
            PhoneContactsHolder phoneContactsHolder = (PhoneContactsHolder) holder;
            // Phone contact rows use the same offset and index mapping as personal contact rows.
            if (showLetter) {
                int letterSizeOffset = getItemCount() - letterWrapper.getSize();
                int index = position - letterSizeOffset;
                String letter = letterWrapper.getLetter(index);
                if (letterWrapper.shownLetter(index)) {
                    phoneContactsHolder.letterView.setText(letter);
                    phoneContactsHolder.letterView.setVisibility(View.VISIBLE);
                } else {
                    phoneContactsHolder.letterView.setVisibility(View.GONE);
                }
            } else {
                phoneContactsHolder.letterView.setVisibility(View.GONE);
            }
        }
    }

}
