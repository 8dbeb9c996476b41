/*
 * Mutable per-row state for the contact-list ad row, which ContactAdFacebookHolder reads and
 * updates across binds.
 */
package com.belrador.letterchat.ui.activities.contact.adapter.holder;

import com.belrador.letterchat.ad.ADItem;
import com.belrador.letterchat.ui.activities.contact.model.NormalItem;

public class ContactAdItem extends NormalItem {

    public boolean adFlag;
    public boolean clickFlag; // 是否在单条点击后点击了广告
    public ADItem ad; // 需要展示的广告
    public boolean resetAd; //判断是否刷新的是广告数据

    public int showCount; // 展示次数的记录

}
