/*
 * Holds the parsed advertising configuration: a good_until value and the list of per-slot unit
 * settings.
 */
package com.belrador.letterchat.ad.config;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * 广告配置文件的解析
 */

public class ADConfig implements Serializable{
    @JSONField(name = "good_until")
    public long updatePeriod;
    @JSONField(name = "ads")
    public List<ADUnitConfig> adUnitList;
}
