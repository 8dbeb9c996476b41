package com.belrador.letterchat.ad.config;

/**
 * 广告显示View的不同样式的解析
 */
public class ViewFactory {
}
