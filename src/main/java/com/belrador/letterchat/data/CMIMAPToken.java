/*
 * Plain holder for mail server credentials and settings, with separate incoming and SMTP host,
 * port and security fields; the boxed integers may be null.
 */
package com.belrador.letterchat.data;

public class CMIMAPToken {
    public String exAccount;

    public String exPwd;

    public String exDomain;

    public String exServer;

    public String type;
    public Integer security;

    public String username;
    public String password;
    public String server_host;
    public Integer server_port;
    public String smtp_host;
    public Integer smtp_port;
    public Integer smtp_security;
}
