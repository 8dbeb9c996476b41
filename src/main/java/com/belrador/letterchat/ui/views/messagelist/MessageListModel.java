/*
 * Turns one CMMessage into the display data a message list needs: text, link previews, pictures,
 * other attachments and a voice clip. The constructor copies the id and the message, runs
 * parseMessageParts, then sets the time, the sender and the chopped and self flags.
 * parseMessageParts builds text_content and routes each attachment and link through helpers that
 * create their list or voice model on first use, so those fields stay null when the message has
 * none. Equality and hashing use id alone.
 */
package com.belrador.letterchat.ui.views.messagelist;

import android.text.Html;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.belrador.letterchat.R;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.data.CMAttachment;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.data.CMLinkSummary;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.ui.activities.attachments.model.AttachmentModel;
import com.belrador.letterchat.ui.utils.AttachmentUtil;
import com.belrador.letterchat.utils.ListUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class MessageListModel implements Serializable {
    public String id;
    public CharSequence text_content;
    public ArrayList<MessageListLinkModel> link_content;
    public ArrayList<AttachmentModel> pic_content;
    public ArrayList<AttachmentModel> attachment_content;
    public AttachmentModel voiceModel;
    public CMMessage message;
    public boolean is_self;
    public boolean is_empty;
    public boolean is_chopped;
    public int message_type;
    public long msg_time;
    public CMContact from;
    public int voice_progress;
    public int voice_progress_total;
    public boolean voice_isPlaying;

    public boolean isHtml;

    /**
     * Two models with the same id are equal even when their content differs, and two null ids are
     * also equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MessageListModel that = (MessageListModel) o;

        return id != null ? id.equals(that.id) : that.id == null;

    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    public MessageListModel(CMMessage message){
        id = message.msgId;
        this.message = message;
        // Parsing reads only message, so it can run before msg_time and from are assigned.
        parseMessageParts();
        msg_time = message.sendts;
        from = message.from;
        is_chopped = message.is_chopped;
        // The sender counts as self when its email equals the message's accountId, ignoring case.
        // accountId must be non-null whenever from is set.
        if (this.from != null && message.accountId.equalsIgnoreCase(from.email)){
            is_self = true;
        }
    }

    private void parseMessageParts(){
        isHtml = false;
        // Each part goes into a plain builder and an HTML builder. Which one becomes text_content
        // depends on whether any part was a link.
        if (message.messageParts != null){
            StringBuilder sb = new StringBuilder();
            StringBuilder htmlSb = new StringBuilder();
            for (int i = 0;i < message.messageParts.size();i ++) {
                JSONObject jsonObj = message.messageParts.getJSONObject(i);
                if (null != jsonObj) {
                    int num = jsonObj.size();
                    // Only a part whose sole key is text counts as text. A text part with extra
                    // keys and no link or attId falls to the raw JSON branch.
                    if (num == 1 && jsonObj.containsKey("text")) {
                        String text = String.valueOf(jsonObj.get("text"));
                        sb.append(text);
                        htmlSb.append(TextUtils.htmlEncode(text));
                    }
                    else if (jsonObj.containsKey("link")) {
                        isHtml = true;
                        htmlSb.append(" <a href=\"").append(TextUtils.htmlEncode(String.valueOf(jsonObj.get("link")))).append("\">");
                        htmlSb.append(TextUtils.htmlEncode(String.valueOf(jsonObj.get("anchor"))));
                        htmlSb.append("</a> ");
                    }
                    else if (jsonObj.containsKey("attId")){
                        // 附件部分不加入文本
                    }
                    else{
                        String json = jsonObj.toJSONString();
                        sb.append(json);//其余无法识别，展示原json
                        htmlSb.append(TextUtils.htmlEncode(json));
                    }
                }
            }
            // HTML collapses newlines, so they become <br> first. For example, parts {text:"Hi\n"}
            // and {link:"u",anchor:"a"} give "Hi<br> <a href="u">a</a> " before Html.fromHtml.
            if (isHtml){
                String ori_str = htmlSb.toString();
                String str = ori_str.replaceAll("\n", "<br>");
                text_content = Html.fromHtml(str);
            }
            else{
                text_content = sb.toString();
            }
        }else if (message.snippet != null){
            text_content = message.snippet;
        }
        if (message.attachments != null){
            for (CMAttachment attachment : message.attachments){
                if (attachment != null){
                    // Content type is checked first, so a picture that also has a duration still
                    // goes to pic_content.
                    if (AttachmentUtil.isPhotos(attachment.contentType)){
                        addPicModel(attachment);
                    }
                    else if (attachment.duration > 0){
                        message_type = MessageType.MESSAGE_TYPE_VOICE;
                        getVoiceModel(attachment);
                    }
                    else{
                        addAttachmentModel(attachment);
                    }
                }
            }
        }
        if (message.links != null){
            for (CMLinkSummary link : message.links){
                addLinkModel(link);
            }
        }
        // The message counts as empty only when it has no attachments, no links and no text.
        if (ListUtils.isEmpty(message.attachments) && ListUtils.isEmpty(message.links) && TextUtils.isEmpty(text_content)){
            text_content = "[" + AppContext.getInstance().getString(R.string.snippet_no_content) + "]";
            is_empty = true;
        }
    }

    private void addPicModel(CMAttachment attachment){
        if (pic_content == null){
            pic_content = new ArrayList<>();
        }
        AttachmentModel model = new AttachmentModel(attachment);
        pic_content.add(model);
    }

    private void addLinkModel(CMLinkSummary linkSummary){
        if (link_content == null){
            link_content = new ArrayList<>();
        }
        MessageListLinkModel model = new MessageListLinkModel();
        model.link_url = linkSummary.link_url;
        model.thumbnail = linkSummary.thumbnail_url;
        model.desc = linkSummary.source;
        model.title = linkSummary.title;

        link_content.add(model);
    }

    private void addAttachmentModel(CMAttachment attachment){
        if (attachment_content == null){
            attachment_content = new ArrayList<>();
        }
        AttachmentModel model = new AttachmentModel(attachment);
        attachment_content.add(model);
    }

    /**
     * Reuses voiceModel if present and fills in the duration, the local file path, the attachment
     * id and the cmToken of the account found by the attachment's accountID.
     */
    private void getVoiceModel(CMAttachment attachment){
        if (voiceModel == null){
            voiceModel = new AttachmentModel();
        }
        voiceModel.duration = attachment.duration;
        voiceModel.path = attachment.getLocalPath().getAbsolutePath();
        voiceModel.attachmentId = attachment.id;
        voiceModel.authToken = AccountCenter.getInstance().getAccountByMailbox(attachment.accountID).cmToken;
    }


    /**
     * One preview entry as LinkView shows it: title, desc taken from the summary's source,
     * thumbnail URL, and the link opened on click.
     */
    public static class MessageListLinkModel implements Serializable{
        public String link_url;
        public String thumbnail;
        public String desc;
        public String title;
    }
}
