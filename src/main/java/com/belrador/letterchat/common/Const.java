/*
 * Shared constant values for the app: separators, process names, weekday and hour labels, and
 * nested holder classes. These classes group bundle keys, request codes, push and action names,
 * folder tags, view-type ids and size units by purpose. An equality check sees a constant's value,
 * not its name, and several values here differ from their names. The static final primitives and
 * strings with constant initializers are compile-time constants that javac copies into each
 * caller, so a changed value takes effect only where callers are recompiled.
 */
package com.belrador.letterchat.common;

import com.common.lib.common.INotifyAction;
import com.common.lib.common.INotifyType;

public class Const {
    public final static String EMPTY_STRING = "";
    public final static String COMMA_SEPARATOR = ",";
    public final static String EMAIL_SEPARATOR = "@";

    public final static String SPACE_STRING = " ";
    public final static String POUND_SIGN = "#";
    /**
     * On Android, a process name with a ':' suffix marks a process private to the app. So this
     * names a second process beside MAIN_PROCESS_NAME, the default one named after the app.
     * Comparing the running process name with these two tells which one the code is in.
     */
    public final static String MAIN_PROCESS_NAME_PER = "com.belrador.letterchat:per";
    public final static String MAIN_PROCESS_NAME = "com.belrador.letterchat";

    /**
     * These are not final, so they are not inlined, and each read sees the value the field holds
     * at run time.
     */
    public static int DB_TYPE_COMMON = 0;
    public static int DB_TYPE_USER = 1;

    /**
     * Indexed 0 to 6 starting at Sunday, so index 3 is Wednesday.
     */
    public final static String[] WEEKDAY = new String[]{
            "Sunday",
            "Monday",
            "Tuesday",
            "Wednesday",
            "Thursday",
            "Friday",
            "Saturday"};

    /**
     * Four entries, Thursday through Sunday. The trailing comma adds no fifth element, so valid
     * indexes are 0 to 3.
     */
    public final static String[] WEEKEND = new String[]{
            "Thursday",
            "Friday",
            "Saturday",
            "Sunday",};

    /**
     * Twelve labels where index i holds i + 1 hours: index 0 is '1 hour later' and index 11 is '12
     * hour later'.
     */
    public final static String[] HOUR_LATER = new String[]{
            "1 hour later",
            "2 hour later",
            "3 hour later",
            "4 hour later",
            "5 hour later",
            "6 hour later",
            "7 hour later",
            "8 hour later",
            "9 hour later",
            "10 hour later",
            "11 hour later",
            "12 hour later",};

    /**
     * Request codes for activity results. They must differ so the result handler can tell which
     * request returned.
     */
    public static class REQUEST_CODE {
        public final static int REQUEST_CODE_ADD_ACCOUNTS = 1;
        public final static int REQUEST_CODE_SEARCH_CONTACTS = 2;
    }

    public static class RECEIVER_TYPE {
        public final static String ANAL_RECEIVER = "com.com.belrador.letterchat.tracker";
        public final static String GCM_RECEIVER = "com.belrador.letterchat.gcm.receiver";
    }

    /**
     * Values do not follow the constant names. PUSH_TYPE_THREAD is 'goto_message_list',
     * PUSH_TYPE_MESSAGE is 'goto_message_detail' and PUSH_TYPE_NEW_EMAIL is 'new_msg', so incoming
     * push types must be matched against these values.
     */
    public static class PUSH_TYPE {
        public final static String PUSH_TYPE_MUILT = "PUSH_TYPE_MUILT";
        public final static String PUSH_TYPE_NEW_EMAIL = "new_msg";
        public final static String PUSH_TYPE_THREAD = "goto_message_list";
        public final static String PUSH_TYPE_MESSAGE = "goto_message_detail";
        public final static String PUSH_TYPE_REVOKE = "revoke";
        public final static String PUSH_TYPE_CATEGORY = "category";
        public final static String PUSH_TYPE_IMPORTANT = "important";
        public final static String PUSH_TYPE_SNOOZE_MESSAGE = "snooze_message";

    }

    public static class LIST_DATA_MODEL_TYPE {
        public final static String DEFAULT = "DEFAULT";
    }

    public static class SWIPE_ACTION_TYPE {
        public final static String TRASH = "Trash";
        public final static String ARCHIVE = "Archive";
        public final static String SNOOZE = "Snooze";
        public final static String MARK_AS_READ = "Mark as Read";
        public final static String FLAG = "Flag";
        public final static String MOVE_TO = "Move to";
    }

    /**
     * Shares the strings 'Trash', 'Archive', 'Snooze' and 'Mark as Read' with SWIPE_ACTION_TYPE,
     * so a value alone does not show which set it came from.
     */
    public static class PUSH_ACTION_TYPE {
        public final static String TRASH = "Trash";
        public final static String ARCHIVE = "Archive";
        public final static String SNOOZE = "Snooze";
        public final static String REPLY = "Reply";
        public final static String MARK_AS_READ = "Mark as Read";
    }

    /**
     * Each value is spelled the same as its constant name.
     */
    public static class COMPOSE_TYPE {
        public final static String NEW = "NEW";
        public final static String REPLY = "REPLY";
        public final static String FORWARD = "FORWARD";
        public final static String REPLY_ALL = "REPLY_ALL";
        public final static String FEEDBACK = "FEEDBACK";
    }

    public static class EVENT_TYPE {
        public final static String S3BODY = "1125";
    }

    /**
     * All lowercase, and String.equals is case-sensitive, so 'Gmail' would not match GMAIL.
     */
    public static class PROVIDER_TYPE {
        public final static String PROVIDER = "provider";
        public final static String OTHER = "other";
        public final static String IMAP = "imap";
        public final static String GMAIL = "gmail";
        public final static String YAHOO = "yahoo";
        public final static String ICLOUD = "icloud";
        public final static String EXCHANGE = "exchange";
    }

    /**
     * Numeric codes that must be checked one by one. They are not contiguous (13, then 17, 18, 20
     * to 22, 26), so a range check cannot replace listing them.
     */
    public static class SERVER_CODE {
        public final static int PROVIDER_NOT_FOUND = 17;
        public final static int PROVIDER_NEED_UPDATE = 18;
        public final static int OAUTH_INVALID = 20;
        public final static int LOGIN_UNSUPPORT_PROVIDER = 21;
        public final static int LOGIN_TOKEN_INVALID = 22;
        public final static int LOGIN_FAILED = 13;
        public final static int PROVIDER_NEED_OTHER_PLACE = 26;
    }

    /**
     * FROM_HOUR, FROM_MIN, TO_HOUR and TO_MIN are four separate keys, so a start and an end time
     * take four entries rather than two.
     */
    public static class NOTIFICAtION_SETTING {
        public final static String MAIL_TYPE = "mailType";
        public final static String PREVIEWS = "previews";
        public final static String SILENT = "silent";
        public final static String ENABLE_SNS = "enable_sns";
        public final static String FROM_HOUR = "fromHour";
        public final static String FROM_MIN = "fromMin";
        public final static String TO_HOUR = "toHour";
        public final static String TO_MIN = "toMin";
        public final static String DISTURB = "disturb";
        public final static String IGNORE = "ignore";
    }

    public static class OUTLOOK_OAUTH {
        public static String CLIENT_ID = "YOUR_OUTLOOK_CLIENT_ID";
        public static final String AUTHORITY_URL = "https://login.microsoftonline.com/common";
        public static final String AUTHORIZATION_ENDPOINT = "/oauth2/v2.0/authorize";
        public static final String TOKEN_ENDPOINT = "/oauth2/v2.0/token";
        /**
         * A space-separated scope list, the form OAuth 2.0 uses for the scope parameter.
         */
        public static final String SCOPES = "openid profile mail.send offline_access Mail.ReadWrite Contacts.Read";
        public static final String REDIRECT_URI = "https://login.microsoftonline.com/common/oauth2/nativeclient";

        /**
         * Concatenated once, when this class initializes, from the CLIENT_ID value at that moment.
         * CLIENT_ID is not final, so assigning it later changes the id other readers see but
         * leaves LOGOUT unchanged.
         */
        public static final String LOGOUT = "https://login.live.com/oauth20_logout.srf?client_id=" + CLIENT_ID + "&redirect_uri=" + REDIRECT_URI;
    }

    /**
     * Empty: it only ties this holder to INotifyType.
     */
    public static class NOTIFY_TYPE implements INotifyType {

    }

    /**
     * One string per event kind. All the values are distinct, so no two actions can be mistaken
     * for each other; a new action needs a value not used here.
     */
    public static class NOTIFY_ACTION implements INotifyAction {
        public final static String ACTION_REGISTER = "ACTION_REGISTER";
        public final static String ACTION_UNREGISETER = "ACTION_UNREGISETER";
        public final static String ACTION_LOGON = "ACTION_LOGON";
        public final static String ACTION_LOGOFF = "ACTION_LOGOFF";
        public final static String ACTION_PROVIDER_SET = "ACTION_PROVIDER_SET";
        public final static String ACTION_PROVIDER_RELOGIN = "ACTION_PROVIDER_RELOGIN";
        public final static String ACTION_ADDACCOUNT = "ACTION_ADDACCOUNT";
        public final static String ACTION_CHANGE_FOLDER = "ACTION_CHANGE_FOLDER";
        public final static String ACTION_FOLDERS = "ACTION_FOLDERS";
        public final static String ACTION_REMOVEACCOUNT = "ACTION_REMOVEACCOUNT";
        public final static String ACTION_ACCOUNT_DEFAULT = "ACTION_ACCOUNT_DEFAULT";
        public final static String ACTION_SIGNATURE = "ACTION_SIGNATURE";
        public final static String ACTION_CONTACT = "ACTION_CONTACT";
        public final static String ACTION_GROUP = "ACTION_GROUP";
        public final static String ACTION_GROUP_RECENT = "ACTION_GROUP_RECENT";
        public final static String ACTION_CONTACT_RECENT = "ACTION_CONTACT_RECENT";
        public final static String ACTION_PUT_PROFILE = "ACTION_PUT_PROFILE";
        public final static String ACTION_DRAFT = "ACTION_DRAFT";
        public final static String ACTION_SEND = "ACTION_SEND";
        public final static String ACTION_THREADLIST_CHANGED = "ACTION_THREADLIST_CHANGED";
        public final static String ACTION_UNREADCNT_CHANGED = "ACTION_UNREADCNT_CHANGED";
        public final static String ACTION_MESSAGELIST_CHANGED = "ACTION_MESSAGELIST_CHANGED";
        public final static String ACTION_VIP_UPLOAD = "ACTION_VIP_UPLOAD";
        public final static String ACTION_VIP_CHECK = "ACTION_VIP_CHECK";
        public final static String ACTION_NOTIFY_ATTACHMENTS = "ACTION_NOTIFY_ATTACHMENTS";
        public final static String ACTION_PUT_PHOTO_PROFILE = "ACTION_PUT_PHOTO_PROFILE";
        public final static String ACTION_GET_PROFILE = "ACTION_GET_PROFILE";
        public final static String ACTION_EXIT = "ACTION_EXIT";
        public final static String ACTION_MESSAGE_DETAIL = "ACTION_MESSAGE_DETAIL";
        public final static String ACTION_MESSAGE_FLAG = "ACTION_MESSAGE_FLAG";
        public final static String ACTION_EMAIL_TYPEHEAD = "ACTION_EMAIL_TYPEHEAD";
        public final static String ACTION_REFRESH_FAVORITE = "ACTION_REFRESH_FAVORITE";
        public final static String ACTION_SET_NOTIFICATION = "ACTION_SET_NOTIFICATION";
        public final static String ACTION_GET_NOTIFICATION = "ACTION_GET_NOTIFICATION";
        public final static String ACTION_GET_PROVIDER = "ACTION_GET_PROVIDER";
        public final static String ACTION_LANGUAGE = "ACTION_LANGUAGE";
        public final static String ACTION_VOICE_PLAY_SPEAKER_OFF = "ACTION_VOICE_PLAY_SPEAKER_OFF";
        /**
         * The only action whose value differs from its name: it is 'ACTION_VOICE_COMPLETED',
         * without 'PLAY'.
         */
        public final static String ACTION_VOICE_PLAY_COMPLETED = "ACTION_VOICE_COMPLETED";
        public final static String ACTION_SET_SNOOZE_MESSAGE = "ACTION_SET_SNOOZE_MESSAGE";
        public final static String ACTION_SET_SNOOZE_THREAD = "ACTION_SET_SNOOZE_THREAD";
        public final static String ACTION_GET_SNOOZE_TIME = "ACTION_GET_SNOOZE_TIME";
        public final static String ACTION_IMAP_SETTING = "ACTION_IMAP_SETTING";
        public final static String ACTION_NEW_EMAIL = "ACTION_NEW_EMAIL";
        public final static String ACTION_CATEGORIES = "ACTION_CATEGORIES";
        public final static String ACTION_GROUP_EDIT = "ACTION_GROUP_EDIT";
        public final static String ACTION_GROUP_DELETED = "ACTION_GROUP_DELETED";
        public final static String ACTION_PHONE_CONTACTS = "ACTION_PHONE_CONTACTS";
    }

    /**
     * View-type ids kept in separate ranges: 1 to 10 for contact rows, 257 and 258 for lines, 512
     * to 515 for navigation, 4096 to 4102 for the thread list and 8192 upward for the rest. No two
     * share a value. A new type needs an unused number, because a repeated id would make two row
     * kinds look the same to an adapter.
     */
    public static class RECYCLER_TYPE {
        public final static int THREAD_LIST_ITEM = 4096;
        public final static int THREAD_LIST_LOADMORE = 4098;
        public final static int THREAD_LIST_AD_FACEBOOK = 4099;
        public final static int THREAD_LIST_AD_MOB = 4100;
        public final static int CONTACT_LIST_AD_FACEBOOK = 4101;
        public final static int THREAD_LIST_VIP = 4102;
        public final static int NAV_FOLDER = 512;
        public final static int NAV_CATEGORY = 513;
        public final static int NAV_ACCOUNT = 514;
        public final static int NAV_SPACE_LINE = 515;
        public final static int LINE = 257;
        public final static int LINE_WHITE = 258;
        public final static int CONTACT = 1;
        public final static int GROUP = 2;
        public final static int CONTACT_LIST_MODEL = 3;
        public final static int CONTACT_LIST_HEADER_GROUP = 4;
        public final static int CONTACT_LIST_HEADER_FAVORITE = 5;
        public final static int CONTACT_LIST_HEADER_RECTENT = 6;
        public final static int GROUP_LIST_MODEL = 7;
        public final static int CONTACT_LIST_PHONE = 8;
        public final static int PHONE_CONTACTS_ITEM = 9;
        public final static int PHONE_CONTACTS_LIST_MODEL = 10;
        public final static int ASSISTANT_CATEGORY_ITEM = 8192;
        /**
         * 8192 + 4096 = 12288, above every other id here.
         */
        public final static int MOVE_TO_FOLDER_ITEM = 8192 + 4096;
    }

    /**
     * MB is 1024 * 1024 = 1048576. Products stay int, so 2048 * MB = 2^31 overflows to a negative
     * number. Widen to long before scaling past 2047 MB.
     */
    public static class ByteConstants {
        public final static int KB = 1024;
        public final static int MB = 1024 * KB;
    }

    /**
     * Consecutive distinct ints 0 to 6, one per folder kind.
     */
    public static class FolderType {
        public final static int folder = 0;
        public final static int all_inbox = 1;
        public final static int all_unread = 2;
        public final static int all_sent = 3;
        public final static int assistant = 4;
        public final static int all_flagged = 5;
        public final static int all_snooze = 6;

    }

    /**
     * The writer and reader of a Bundle must use the same constant. Some values do not mirror
     * their names: EMAIL_BCC is 'bcc' beside 'email_to' and 'email_cc', and NOTIFICATION is
     * 'icon_notification_setting'. A key typed by hand from its name would miss.
     */
    public static class BUNDLE_KEY {
        public final static String TOKEN = "token";
        public final static String EMAIL = "email";
        public final static String CLIENT = "client";
        public final static String CONTENT = "content";
        public final static String LANGUAGE = "language";
        public final static String REFRESH = "refresh";
        public final static String MESSAGE = "message";
        public final static String THREAD_ID = "thread_id";
        public final static String MESSAGE_ID = "message_id";
        public final static String ADD = "add";
        public final static String FOLDER = "folder";
        public final static String FLAG = "flag";
        public final static String CHECKED = "checked";
        public final static String ACCOUNT_ID = "account_id";
        public final static String REMOVE = "remove";
        public final static String PHONE = "phone";
        public final static String PHOTO_SELECTED = "photo_selected";
        public final static String NAME = "name";
        public final static String SUB_URL = "sub_url";
        public final static String URL = "url";
        public final static String URI = "uri";
        public final static String CREATE = "create";
        public final static String CODE = "code";
        public final static String EMAIL_TO = "email_to";
        public final static String EMAIL_CC = "email_cc";
        public final static String EMAIL_BCC = "bcc";
        public final static String TIME = "time";
        public final static String LIMIT = "limit";
        public final static String DURATION = "duration";
        public final static String TITLE = "title";
        public final static String REQUEST_TYPE = "requst_type";
        public final static String STYLE = "style";
        public final static String TAG = "tag";
        public final static String STATE = "state";
        public final static String EXIT = "exit";
        public final static String MODEL = "model";
        public final static String ID = "id";
        public final static String ITEM = "item";
        public final static String POSITION = "position";
        public final static String TYPE = "type";
        public final static String LIST = "list";
        public final static String FROM = "from";
        public final static String PAGE = "page";
        public final static String NOTIFICATION = "icon_notification_setting";
    }

    public static class DefaultFolders {
        public final static String INBOX = "Inbox";
        public final static String UNREAD = "Unread";
        public final static String SENT = "Sent";
        public final static String DRAFT = "Draft";
        public final static String TRASH = "Trash";
        public final static String SPAM = "Spam";
        public final static String ARCHIVE = "Archive";
        public final static String IMPORTANT = "Important";
        public final static String FLAGGED = "Flagged";
        public final static String SNOOZED = "Snoozed";
        public final static String ASSISTANT = "Assistant";
        /**
         * Same value as VirtualFolderType.ALL and DefaultFolderTags.AllInBoxes: 'All:'.
         */
        public final static String ALLINBOX = "All:";
        public final static String ATTACHMENTS = "Attachments";
    }

    /**
     * Prefixes naming a virtual folder's kind. Each ends with ':', so a tag splits into its kind
     * and its name at the first colon.
     */
    public static class VirtualFolderType {
        public final static String ALL = "All:";
        public final static String CATEGORY = "CATEGORY:";
        public final static String BOX = "BOX:";
        public final static String FOLDER = "FOLDER:";
        public final static String MARK = "MARK:";
    }

    /**
     * Each tag joins a VirtualFolderType prefix to a DefaultFolders name: 'BOX:' + 'Important'
     * gives IMPORTANT, and 'MARK:' + 'Unread' gives UNREAD. AllInBoxes is the bare 'All:' prefix
     * with nothing after it.
     */
    public static class DefaultFolderTags {
        public final static String AllInBoxes = "All:";
        public final static String IMPORTANT = "BOX:Important";
        public final static String UNREAD = "MARK:Unread";
        public final static String FLAGGED = "MARK:Flagged";
        public final static String SNOOZED = "MARK:Snoozed";
    }


    public static class AUTO_REFRESH {
        /**
         * A compile-time constant true, so javac inlines it into every check that reads it.
         */
        public final static boolean ENABLED = true;
        /**
         * Half a minute in milliseconds: 0.5 * 60 * 1000 = 30000.0, which the cast turns into the
         * int 30000, or 30 seconds.
         */
        public final static int REFRESH_INTERVAL = (int) (0.5 * 60 * 1000);
    }


}
