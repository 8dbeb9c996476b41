/*
 * Holds shared constants: backslash-prefixed mail flag names, the add and remove flag action
 * strings, and a package-private page size of 10.
 */
package com.belrador.letterchat.api;

public class ApiConst {


    public static final String Flag_Type_Deleted = "\\Deleted";
    public static final String Flag_Type_SEEN = "\\Seen";
    public static final String Flag_Type_Flagged = "\\Flagged";
    public static final String Flag_Action_Add = "add_flag";
    public static final String Flag_Action_Del = "del_flag";

    static final int MAX_NUM_PER_PAGE = 10;
}
