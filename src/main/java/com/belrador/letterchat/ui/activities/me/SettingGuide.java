/*
 * Static launch helpers for settings-related screens. Each helper builds an Intent for one target
 * activity and starts it on the Context it is given. Some targets get an extra: "type" for
 * feedback, recommendation and the account list, and "email" for account details. Sharing instead
 * goes through Utils.shareText with three localized strings for the title, subject and content.
 */
package com.belrador.letterchat.ui.activities.me;

import android.content.Context;
import android.content.Intent;

import com.belrador.letterchat.R;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.ui.activities.addaccount.AddAccountProviderActivity;
import com.belrador.letterchat.ui.activities.addaccount.EmailAccountDetailActivity;
import com.belrador.letterchat.ui.activities.pay.PayVipActivity;
import com.belrador.letterchat.ui.activities.send.EmailEditActivity;
import com.belrador.letterchat.ui.activities.setting.SwipeSettingActivity;
import com.belrador.letterchat.ui.activities.snooze.NewSnoozeActivity;
import com.belrador.letterchat.utils.Utils;

public class SettingGuide {
    //关于
    public static void gotoAbout(Context context)
    {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }
    //管理存储
    public static void gotoNewManageStorageSettings(Context context){
        context.startActivity(new Intent(context,NewManageStorageActivity.class));
    }
    //添加账户
    public static void gotoAddAccount(Context context)
    {
        Intent intent = new Intent(context, AddAccountProviderActivity.class);
        context.startActivity(intent);
    }
    //意见反馈
    public static void gotoFeedback(Context context)
    {
        Intent intent = new Intent(context, EmailEditActivity.class);
        // Feedback and recommendation both open EmailEditActivity and differ only in the "type"
        // extra: here it is the fixed "FEEDBACK" string, while gotoRecommendFriends passes the
        // caller's value.
        intent.putExtra("type","FEEDBACK");
        context.startActivity(intent);
    }
    //推荐好友
    public static void gotoRecommendFriends(Context context,String type)
    {
        Intent intent = new Intent(context, EmailEditActivity.class);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }
    //分享
    public static void gotoShareFriends(Context context) {
        // No Intent is built here; the share title, subject and body are read from resources on
        // the given context.
        Utils.shareText(context, context.getResources().getString(R.string.setting_share_title), context.getResources().getString(R.string.setting_share_subject), context.getResources().getString(R.string.setting_share_content));
    }
    //EmailAccountDetailActivity 账户详情
    public static void gotoAccountDetail(Context context, CMAccount account) {
        Intent intent = new Intent(context, EmailAccountDetailActivity.class);
        // Only the mailbox string is passed, not the account object, so account must be non-null
        // with its mailbox set.
        intent.putExtra("email",account.mailbox);
        context.startActivity(intent);
    }
    //AccountListActivity 账户列表
    public static void gotoAccountList(Context context,int type)
    {
        Intent intent = new Intent(context,AccountListActivity.class);
        // The int type is passed through unchanged; the notification settings screen calls this
        // with 1.
        intent.putExtra("type",type);
        context.startActivity(intent);
    }
    //NewSnoozeActivity 稍后提醒主页
    public static void gotoSnooze(Context context)
    {
        Intent intent = new Intent(context, NewSnoozeActivity.class);
        context.startActivity(intent);
    }
    //SwipeSettingActivity 滑动操作主页
    public static void gotoSwipe(Context context)
    {
        Intent intent = new Intent(context, SwipeSettingActivity.class);
        context.startActivity(intent);
    }
    //PayVipActivity 支付主页
    public static void gotoVip(Context context) {
        Intent intent = new Intent(context, PayVipActivity.class);
        context.startActivity(intent);
    }

}
