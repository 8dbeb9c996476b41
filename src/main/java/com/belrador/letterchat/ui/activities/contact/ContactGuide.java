/*
 * Static helpers that open contact screens from any Context by building an explicit Intent and
 * starting it. The contact detail page receives the contact under the "item" extra and an origin
 * code under "from", taken from the CONTACT_DETAIL_FROM constants, while the edit page receives
 * only "item".
 */
package com.belrador.letterchat.ui.activities.contact;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.IntDef;

import com.common.lib.utils.ToastUtils;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.data.CMContactGroup;
import com.belrador.letterchat.ui.activities.contact.contactdetail.ContactDetailEditActivity;
import com.belrador.letterchat.ui.activities.contact.contactdetail.NewContactDetailActivity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ContactGuide {

    public static void gotoDetailPageOfGroup(CMContactGroup group, Context context) {

    }

    @ContactDetailFrom public static final int CONTACT_DETAIL_FROM_DEFAULT = 0;
    /** 常用联系人列表*/
    public static final int CONTACT_DETAIL_FROM_STAR = 6;
    /** 最近联系人*/
    public static final int CONTACT_DETAIL_FROM_RECENT = 7;
    /** 普通列表（所有联系人Email Contacts 组列表*/
    public static final int CONTACT_DETAIL_FROM_NORMAL_LIST = 8;
    /** 搜索列表*/
    public static final int CONTACT_DETAIL_FROM_SEARCH = 9;
    /**
     * Source retention means the annotation exists only for lint checks on annotated int
     * parameters, such as the origin argument of the detail helper below; none of it is kept at
     * runtime.
     */
    @IntDef({CONTACT_DETAIL_FROM_STAR, CONTACT_DETAIL_FROM_RECENT, CONTACT_DETAIL_FROM_NORMAL_LIST, CONTACT_DETAIL_FROM_SEARCH})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ContactDetailFrom {}

    public static void gotoEmailGroupsPage(Context context) {

    }

    public static void gotoFavoriteContactsPage(Context context) {
        context.startActivity(new Intent(context, FavoriteContactsActivity.class));
    }

    public static void gotDetailPageOfContact(CMContact contact, Context context, @ContactDetailFrom int from) {
        // A null contact only shows a short toast and starts no activity.
        if (contact == null) {
            ToastUtils.showShortToast(context, "Contact does not exist");
        } else {
            Intent in = new Intent(context, NewContactDetailActivity.class);
            in.putExtra("item", contact);
            in.putExtra("from", from);
            context.startActivity(in);
        }
    }

    /**
     * Unlike the detail helper, this one applies no null check and sends no origin code.
     */
    public static void gotoContactEdit(Context context, CMContact cmContact) {
        Intent intent = new Intent(context, ContactDetailEditActivity.class);
        intent.putExtra("item", cmContact);
        context.startActivity(intent);
    }

}
