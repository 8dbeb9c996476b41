/*
 * Hosts the recent-contacts strip in the contact list. Binding does not load data directly. It
 * cancels any pending recentRunnable on the app handler and posts it again 400 ms later, so
 * several quick binds end in a single setData call with ContactCenter's current recent contacts.
 * Item clicks are forwarded to the layout's own listener.
 */
package com.belrador.letterchat.ui.activities.contact.adapter.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.common.widgets.recycler.nrw.BaseViewHolder;
import com.common.widgets.recycler.nrw.listener.OnItemClickListener;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.ContactCenter;
import com.belrador.letterchat.ui.activities.contact.layout.ContactRecentLayout;
import com.belrador.letterchat.ui.activities.contact.model.NormalItem;

public class ContactsRecentHolder extends BaseViewHolder<NormalItem> {

    public static View getNormalItemView(ViewGroup parent) {
        ContactRecentLayout layout = new ContactRecentLayout(parent.getContext());
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        layout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        return layout;
    }

    ContactRecentLayout contactRecentLayout;

    public ContactsRecentHolder(View itemView) {
        super(itemView);
        contactRecentLayout = (ContactRecentLayout) itemView;
    }

    @Override
    public void onBindView(NormalItem item, int position) {
        // Removing the pending run first debounces binds: only the last one within 400 ms reaches
        // setData.
        AppContext.getInstance().handler
                .removeCallbacks(recentRunnable);
        AppContext.getInstance().handler
                .postDelayed(recentRunnable, 400);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        contactRecentLayout.setOnRecentItemClickListener(listener);
    }
    public Runnable recentRunnable = new Runnable() {

        @Override
        public void run() {
            if (contactRecentLayout != null) {
                contactRecentLayout.setData(ContactCenter.getInstance().getRecentContacts());
            }

        }
    };
}
