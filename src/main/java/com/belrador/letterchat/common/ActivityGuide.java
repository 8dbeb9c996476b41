/*
 * Static navigation helpers. The contact jump unwraps a search result's model and passes it, the
 * context and the origin code to ContactGuide's detail-page opener.
 */
package com.belrador.letterchat.common;

import android.content.Context;

import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.data.CMContactGroup;
import com.belrador.letterchat.ui.activities.contact.ContactGuide;
import com.belrador.letterchat.ui.activities.contact.search.ContactItemViewModel;

public class ActivityGuide {

    public static void jump2ContactDetailByContactModel(Context context, ContactItemViewModel contactModel, int from) {
        // The item's model must be a CMContact, or this cast throws ClassCastException.
        CMContact contact = (CMContact) contactModel.model;
        ContactGuide.gotDetailPageOfContact(contact,context,from);
    }

    public static void jump2GroupMemberEdit(Context context, CMContactGroup group, boolean isAdd){

    }
}
