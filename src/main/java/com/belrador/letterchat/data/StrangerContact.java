/*
 * Contact stored in the stranger_contact table, whose id is an MD5 digest of email, owner and
 * name. A unique index on id means two strangers with the same email, owner and name share one
 * row. The JSON annotation leaves out the listed fields when the object is serialized.
 */
package com.belrador.letterchat.data;

import android.text.TextUtils;
import android.util.Patterns;

import com.alibaba.fastjson.annotation.JSONType;
import com.common.lib.database.annotation.Table;
import com.belrador.letterchat.common.UrlContainer;
import com.belrador.letterchat.utils.MD5Util;

import java.util.regex.Pattern;

@JSONType(ignores = {"mContactType", "phoneList", "name", "letter"}, orders = {"id", "email", "last_name", "first_name", "email"})
@Table(name = "stranger_contact", onCreated = "CREATE UNIQUE INDEX index_id ON stranger_contact(id)")
public class StrangerContact extends CMContact {

    public StrangerContact() {

    }

    public StrangerContact(String email) {
        // Owner is null here, so the id is built without an owner part.
        this(null, null, email, false, null);
    }

    public StrangerContact(String first, String last, String email, boolean hasPortrait, String owner) {
        this.firstName = first;
        this.lastName = last;
        this.email = email;
        this.mContactType = 2;
        this.owner = owner;
        this.hasPortrait = hasPortrait;
        // The portrait flag is cleared again when no avatar URL can be built for the email.
        if (hasPortrait) {
            this.picThumbnail = UrlContainer.getAvatarUrl(email);
            if (TextUtils.isEmpty(this.picThumbnail)) {
                this.hasPortrait = false;
            }
        }
        obtainAttribute();
        // This runs after obtainAttribute, so it uses whatever name that call leaves. A null email
        // or name is concatenated as the text "null".
        this.id = MD5Util.encode(email + (TextUtils.isEmpty(owner) ? "" : owner) + name);
    }

    public void makeId() {
        // Throws Error rather than Exception, so a catch of Exception will not stop it.
        if(TextUtils.isEmpty(owner)) {
            throw new Error("owner is null");
        }

        this.id = MD5Util.encode(email + owner + name);
    }

    @Override
    public boolean availableEmail() {
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        return emailPattern.matcher(email).matches();
    }
}
