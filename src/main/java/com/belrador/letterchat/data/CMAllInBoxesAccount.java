/*
 * Account subtype whose default constructor labels it Combined Accounts and leaves the mailbox
 * null.
 */
package com.belrador.letterchat.data;

public class CMAllInBoxesAccount extends CMAccount {
    public CMAllInBoxesAccount() {
        this.name = "Combined Accounts";
        this.mailbox = null;
    }

    public CMAllInBoxesAccount(String name, String mailbox) {
        this.name = name;
        this.mailbox = mailbox;
    }
}
