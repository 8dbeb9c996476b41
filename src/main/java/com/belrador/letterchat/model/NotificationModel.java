package com.belrador.letterchat.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * Push notification settings of one account. Values are "1" (on) or "0" (off), and the
 * do-not-disturb hours and minutes are plain numbers as text.
 */
public class NotificationModel implements Serializable {
    @JSONField(name = "enable_sns")
    public String enable_sns;

    /**
     * Notify for important mail only.
     */
    @JSONField(name = "important_only")
    public String mailType;

    @JSONField(name = "preview_only")
    public String previews;

    @JSONField(name = "do_not_disturb")
    public String disturb;

    @JSONField(name = "do_not_disturb_from_hour")
    public String fromHour;

    @JSONField(name = "do_not_disturb_from_min")
    public String fromMin;

    @JSONField(name = "do_not_disturb_to_hour")
    public String toHour;

    @JSONField(name = "do_not_disturb_to_min")
    public String toMin;

    @JSONField(name = "do_not_disturb_silent")
    public String silent;

    @JSONField(name = "do_not_disturb_ignore")
    public String ignore;
}
