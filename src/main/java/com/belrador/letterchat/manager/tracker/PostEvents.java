/*
 * Fixed event id strings for adding accounts, grouped by account type as dotted "type.outcome"
 * pairs such as "exchange.fail".
 */
package com.belrador.letterchat.manager.tracker;

public class PostEvents {

    /**
     * （新增账户类型总计）失败
     */
    public static final String ADD_FAIL = "add.fail";
    /**
     * The fail_reason ids sit beside the plain fail ids, so a failure and its reason are two
     * distinct event names.
     */
    public static final String ADD_FAIL_REASON = "add.fail_reason";
    /**
     * （新增账户类型分类）exchange
     */
    public static final String EXCHANGE_SUCCESS = "exchange.success";
    public static final String EXCHANGE_FAIL = "exchange.fail";
    /**
     * （新增账户类型分类）imap
     */
    public static final String OTHER_SUCCESS = "other.success";
    public static final String OTHER_FAIL = "other.fail";
    /**
     * （新增账户类型分类）icloud
     */
    public static final String ICLOUD_CLICK_BUTTON = "icloud.click_button";
    public static final String ICLOUD_SUCCESS = "icloud.success";
    public static final String ICLOUD_FAIL = "icloud.fail";
    /**
     * （新增账户类型分类）yahoo
     */
    public static final String YAHOO_SUCCESS = "yahoo.success";
    public static final String YAHOO_FAIL_REASON = "yahoo.fail_reason";
}
