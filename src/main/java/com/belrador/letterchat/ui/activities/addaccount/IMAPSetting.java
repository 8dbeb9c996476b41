/*
 * Serializable holder for one address's mail server settings: IMAP and SMTP host, port and
 * security flag, plus the ex-prefixed server, account, password and domain fields.
 */
package com.belrador.letterchat.ui.activities.addaccount;

import java.io.Serializable;

public class IMAPSetting implements Serializable {
    public String type;
    public String username;
    public String email;
    public String imapServer;
    public String imapPort;
    public String imapAccount;
    public String imapPwd;
    public Boolean imapSecurity;

    public String smtpServer;
    public String smtpPort;
    public Boolean smtpSecurity;

    public String exServer;
    public String exAccount;
    public String exPwd;
    public String exDomain;
    public String provider;


    /**
     * Returns a setting with only email filled in; every other field is left null.
     */
    public static IMAPSetting defaultSetting(String email) {
        IMAPSetting setting = new IMAPSetting();
        setting.email = email;
        return setting;
    }
}
