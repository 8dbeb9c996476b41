/*
 * Maps one ad slot's JSON entry onto fields. When fastjson finds no key for a field, the field
 * keeps its initializer value. For example, seconds stays 3 * 60 * 60 = 10800, the counts stay 3,
 * the height stays 80 and the width stays -1. Value equality and hashing cover every field, so two
 * parsed configs can be compared to see whether a slot's settings changed, or used as hash keys.
 */
package com.belrador.letterchat.ad.config;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 广告位配置的解析
 */
public class ADUnitConfig implements Serializable{
    /**
     * 广告显示位置的标记
     */
    @JSONField(name = "position_id")
    public String positionName;
    /**
     * 是否显示广告
     */
    @JSONField(name = "show")
    public int show = 0;
    /**
     * Facebook广告ID
     */
    @JSONField(name = "fb_id")
    public String facebookUnitId;
    /**
     * AdMob广告ID
     */
    @JSONField(name = "admob_id")
    public String admobUnitId;
    /**
     * facebook需要缓存的个数
     */
    @JSONField(name = "fb_count")
    public int facebookCacheCount = 3;
    /**
     * AdMob需要缓存的个数
     */
    @JSONField(name = "admob_count")
    public int admobCacheCount = 3;
    /**
     * 每次显示广告之前获取几个广告
     */
    @JSONField(name = "display_count")
    public int displayCount = 3;
    /**
     * 表示多久时间，广告去获取一次新资源，单位是秒
     */
    @JSONField(name = "seconds")
    public long seconds = 3 * 60 * 60;
    /**
     * 保留字段
     */
    @JSONField(name = "extra")
    public int extra = 0;
    /**
     * 保留字段
     */
    @JSONField(name = "extra2")
    public int extra2 = 0;
    /**
     * 广告条的高度
     */
    @JSONField(name = "admob_height")
    public int admobHeight = 80;
    /**
     * 广告条的宽度
     */
    @JSONField(name = "admob_width")
    public int admobWidth = -1;

    /**
     * Compares all twelve fields. The nine primitives are compared by value first, then the three
     * strings, where null counts as equal only to null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // ADUnitConfig.
        if (o == null || getClass() != o.getClass()) return false;

        ADUnitConfig that = (ADUnitConfig) o;

        if (show != that.show) return false;
        if (facebookCacheCount != that.facebookCacheCount) return false;
        if (admobCacheCount != that.admobCacheCount) return false;
        if (displayCount != that.displayCount) return false;
        if (seconds != that.seconds) return false;
        if (extra != that.extra) return false;
        if (extra2 != that.extra2) return false;
        if (admobHeight != that.admobHeight) return false;
        if (admobWidth != that.admobWidth) return false;
        // Compares strings null-safely. Two null names are equal, and a null name never equals a
        // non-null one.
        if (positionName != null ? !positionName.equals(that.positionName) : that.positionName != null)
            return false;
        if (facebookUnitId != null ? !facebookUnitId.equals(that.facebookUnitId) : that.facebookUnitId != null)
            return false;
        return admobUnitId != null ? admobUnitId.equals(that.admobUnitId) : that.admobUnitId == null;

    }

    /**
     * Hashes exactly the twelve fields that equals compares, so equal configs always get the same
     * hash. Each step multiplies the running value by 31 and then adds the next field.
     */
    @Override
    public int hashCode() {
        // A null position name contributes 0, matching the null handling in equals.
        int result = positionName != null ? positionName.hashCode() : 0;
        result = 31 * result + show;
        result = 31 * result + (facebookUnitId != null ? facebookUnitId.hashCode() : 0);
        result = 31 * result + (admobUnitId != null ? admobUnitId.hashCode() : 0);
        result = 31 * result + facebookCacheCount;
        result = 31 * result + admobCacheCount;
        result = 31 * result + displayCount;
        // Folds the long into an int by XORing its high 32 bits into the low ones. For the default
        // 10800 the high half is zero, so this step contributes 10800.
        result = 31 * result + (int) (seconds ^ (seconds >>> 32));
        result = 31 * result + extra;
        result = 31 * result + extra2;
        result = 31 * result + admobHeight;
        result = 31 * result + admobWidth;
        return result;
    }
}
