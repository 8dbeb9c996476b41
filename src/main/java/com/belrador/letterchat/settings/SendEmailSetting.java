/*
 * Keeps, per thread ID, the parameters for sending an email (the ID it replies to and its message
 * type), stored as a SendEmailParam model under the tid itself.
 */
package com.belrador.letterchat.settings;

import android.content.Context;

import com.common.lib.setting.AbstractSetting;
import com.belrador.letterchat.api.EmailApi;

/**
 * SendEmail
 */
public class SendEmailSetting extends AbstractSetting{

    public SendEmailSetting(Context context, String settingFileName, int mode) {
        super(context, settingFileName, mode);
    }

    /**
     * fromID is saved as replyId; a second save for the same tid overwrites the first.
     */
    public void saveSendEmailParam(String tid, String fromID,EmailApi.MESSAGE_TYPE messageType){
        SendEmailParam param = new SendEmailParam();
        param.tid = tid;
        param.replyId = fromID;
        param.type = messageType;
        putModel(tid, param);
    }

    public void deleteSendEmailParam(String tid){
        delete(tid);
    }

    public SendEmailParam getSendEmailParam(String tid){
        return getModel(tid, SendEmailParam.class);
    }

    public static class SendEmailParam {

        public String tid;
        public String replyId;
        public EmailApi.MESSAGE_TYPE type;

    }
}
