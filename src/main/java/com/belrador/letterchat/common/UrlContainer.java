package com.belrador.letterchat.common;

import android.text.TextUtils;

import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlContainer {
    //region 服务器相关信息
    private static final String DEBUG_VERSION_CODE = "2.0.debug";
    /**
     * Also sent as the apiversion parameter on every ServiceApi request, so that parameter stays
     * "2.0" even in debug builds whose URL path uses DEBUG_VERSION_CODE.
     */
    public static final String SERVER_VERSION_CODE = "2.0";
    /**
     * Used only on the HTTPS path; the debug path puts the version directly after the domain, with
     * no "v".
     */
    private static final String SERVER_VERSION_TAG = "v";


    private static final String DOMAIN_HTTP = "http://sgp.api.mailservice.example:6001/";
    /**
     * Both domains end with "/", so getApiHost appends the version directly without adding a
     * separator.
     */
    private static final String DOMAIN_HTTPS = "https://sgp.api.mailservice.example/";
    /**
     * System property "host:port" that points the debug host elsewhere (e.g. 127.0.0.1:6001);
     * unset, DOMAIN_HTTP is used.
     */
    public static final String DEBUG_HOST_PROPERTY = "letterchat.debug.host";


    //endregion
    /**
     * Get Folders List
     */
    public static final String GET_FOLDERS = getApiHost() + "/folders";


    /**
     * Register For A New User
     */
    public static final String REGISTER = getApiHost() + "/register";
    /**
     * unRegister For A Current Device User
     */
    public static final String UNREGISTER = getApiHost()+"/unregister";
    /**
     * registerDevice
     */
    public static final String REGISTER_DEVICE = getApiHost()+"/register/device";


    /**
     * 取得联系人一览
     */
    public static final String CONTACTS = getApiHost() + "/contacts/list";

    /**
     *  撮入手机通讯录
     */
    public static final String CONTACTS_PHONE = getApiHost() + "/contacts/import";

    /**
     *  Get Group List
     */
    public static final String GROUPS = getApiHost() + "/groups/list";
    /**
     * 删除联系人组
     */
    public static final String GROUP_DELETE = getApiHost() +"/groups/delete";

    /**
     * 联系人组更新
     */
    public static final String GROUP_PUT = getApiHost() +"/groups/put";
     /**
     * 更新联系人
     * */
    public static final String PUT_CONTACT = getApiHost() + "/contacts/put";

    /**
     * 发送邮件
     * */
    public static final String SEND_EMAIL = getApiHost() + "/messages/send";
    /**
     * 更新个人信息
     * */
    public static final String PUT_PROFILE = getApiHost() + "/profile/put";

    /**
     * 取得个人信息
     * */
    public static final String GET_PROFILE = getApiHost() + "/profile/get";

    /**
     * 图片保存
     * */
    public static final String PUT_PHOTO_PROFILE = getApiHost() +"/profilepic/put";

    /**
     * 更新时区
     * */
    public static final String UPDATE_TIMEZONE = getApiHost() + "/timezone/update";

    /**
     * 邮件设置 snooze
     * */
    public static final String  SET_MSG_SNOOZE =  getApiHost() + "/messages/snooze";

    /**
     * 获取文件下载地址
     * */
    public static final String POST_DOWNLOAD = getApiHost() + "/files/download";

    /**
     * 搜索
     * */
    public static final String SEARCH = getApiHost() + "/search";

    /**
     * 配置属性设置
     * */
    public static final String SET_NOTIFICATION = getApiHost() + "/icon_notification_setting/settings/put";

    /**
     * 获取配置属性
     * */
    public static final String GET_NOTIFICATION = getApiHost() + "/icon_notification_setting/settings/get";

    /**
     * 获取分类列表和邮言列表
     * */
    public static final String GET_CATEGORIES = getApiHost() + "/categories";


    /**
     * 获取默认邮件设置
     * */
    public static final String GET_EMAIL_CONFIG = getApiHost() + "/config";

    /**
     * 根据模糊输入获取邮箱提供者
     * */
    public static final String GET_EMAIL_TYPEHEAD = getApiHost() + "/pub/domain/typeahead";

    /**
     * 获取邮箱提供者
     * */
    public static final String GET_EMAIL_PROVIDER = getApiHost() + "/provider/get";

    /**
     * 获取附件下载链接
     * */
    public static final String ATTACHMENT_DOWNLOAD = getApiHost() + "/files/download";

    /**
     * 获取message的thread
     * 查询thread列表
     * */
    public static final String THREADS_LIST = getApiHost() + "/threads/list";

    /**
     * Like every endpoint constant, this is the getApiHost() base plus a path, for example
     * "…/v2.0" + "/threads/all" in a release build.
     */
    public static final String THREADS_ALL = getApiHost() + "/threads/all";

    /**
     * 修改thread
     * */
    public static final String THREADS_UPDATE = getApiHost() + "/threads/update";


    /**
     * 移动thread
     * */
    public static final String THREADS_MOVE = getApiHost() + "/threads/move";


    /**
     * 查询thread对应的message列表
     * */
    public static final String THREADS_MESSAGELIST = getApiHost() + "/threads";
    /**
     * 获取message详情
     * */
    public static final String MESSAGES_DETAIL = getApiHost() + "/messages";

    /**
     * 获取message原始内容
     * */
    public static final String MESSAGES_ORIGIN = getApiHost() + "/messages/origin";

    /**
     * 移动message
     * */
    public static final String MESSAGES_MOVE = getApiHost() + "/messages/move";

    /**
     * 修改message
     * */
    public static final String MESSAGES_UPDATE = getApiHost() + "/messages/update";


    /**
     * 获取message所有附件列表
     * */
    public static final String ATTACHMENT_LIST = getApiHost() + "/attachments/list";


    /**
     * 联想功能
     * */
    public static final String GET_SUGGESTIONS = getApiHost() + "/suggestions/get";


    /**
     * 手机关联设备
     * */
   public static final String PING_DEVICE = getApiHost() + "/ping/device";


    /**
     * "/ping" is also the start of PING_DEVICE's path. POST_DOWNLOAD and ATTACHMENT_DOWNLOAD both
     * end in "/files/download" and resolve to the same URL.
     */
    public static final String PING_EVENT = getApiHost() + "/ping";

    /**
     * 获取未读数
     * */
    public static final String TRAFFIC = getApiHost() + "/traffic";

    /***
     * batch action
     */
    public static final String BATCH = getApiHost() + "/batch";
    /**
     * 获取缩略图路径
     */
    public static final String THUMBNAIL_URL = getApiHost() + "/pub/thumbnail?";

    /**
     * sync自己，告诉服务器要sync的folder
     */
    public static final String USERFOLDERS_UPDATE = getApiHost() + "/userfolders/update";

    /**
     * 断开
     */
    public static final String DISCONNECT = getApiHost() + "/disconnect";

    /**
     * 图片收藏
     */
    public static final String FAVORITE = getApiHost() + "/attachments/fav";

    /**
     * 广告配置
     */
    public static final String AD_UNITS = getApiHost() + "/ad/units";

    /**
     * 上传VIP订阅
     */
    public static final String VIP_SUBSCRIPTION = getApiHost() + "/vip/subscription";

    /**
     * 查询VIP订阅
     */
    public static final String VIP_SUBSCRIPTION_CHECK = getApiHost() + "/vip/subscription/check";

    /**
     * Unlike the constants, this calls getApiHost() on every call, so it follows the current value
     * of the debug property. If UnsupportedEncodingException is thrown, the empty catch leaves url
     * null and the method returns null.
     */
    public static String getAvatarUrl(String email) {
        String url = null;
        try {
            // The email is encoded as UTF-8, so for example "a+b@x" becomes "a%2Bb%40x", giving
            // the base + "/avatar?email=a%2Bb%40x".
            StringBuilder builder = new StringBuilder(getApiHost());
            builder.append("/avatar?email=");
            builder.append(URLEncoder.encode(email, "UTF-8"));
            url = builder.toString();
        } catch (UnsupportedEncodingException e) {
        }
        return url;
    }

    /**
     * Appends to THUMBNAIL_URL, which already ends in "?". type and id are appended without
     * encoding, so they must already be URL-safe. For example, ("img", "42", 100, 80) gives
     * "…/pub/thumbnail?type=img&id=42&w=100&h=80".
     */
    public static String getPublicThumbnailUrl(String type, String id, int width, int height) {
        StringBuilder builder = new StringBuilder(THUMBNAIL_URL);
        builder.append("type=").append(type)
                .append("&id=").append(id)
                .append("&w=").append(width)
                .append("&h=").append(height);
        return builder.toString();
    }

    public static String getApiHost() {

        boolean useHttps = true;

        String version = SERVER_VERSION_CODE;
        // A debug build changes both the scheme and the version: it never uses HTTPS, and its path
        // carries "2.0.debug".
        if(Utils.isApkInDebug(AppContext.getInstance())){
            useHttps = false;
            version = DEBUG_VERSION_CODE;
        }
        String domain;

        if(useHttps){
            domain = DOMAIN_HTTPS + SERVER_VERSION_TAG + version;
        }else {
            String debugHost = System.getProperty(DEBUG_HOST_PROPERTY);
            domain = (TextUtils.isEmpty(debugHost) ? DOMAIN_HTTP : "http://" + debugHost + "/") + version;
        }
        return domain;
    }
}
