/*
 * Shows a chat thread in a RecyclerView. Each message model maps to one of four row kinds, chosen
 * by message type and sender. Each row gets its text, pictures, attachments, links, timestamp and
 * status icon. Voice rows share one VoicePlayerHandler. Tapping a voice bubble toggles playback
 * when the audio file exists. Otherwise the tap downloads the file to the model's path, rewrites
 * the model's status code, refreshes every row and may then start playback. The player reports
 * changes through onVoiceStatus, which redraws the affected rows on the main thread. Taps, long
 * presses and resend requests go to the MessageRecyclerListener by position.
 */
package com.belrador.letterchat.ui.activities.message;

import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.common.lib.utils.FileUtils;
import com.common.lib.utils.ToastUtils;
import com.common.widgets.recycler.nrw.BaseCheckedRecyclerAdapter;
import com.belrador.letterchat.R;
import com.belrador.letterchat.api.AttachmentApi;
import com.belrador.letterchat.ui.activities.contact.ContactGuide;
import com.belrador.letterchat.ui.activities.thread.item.ItemViewHolder;
import com.belrador.letterchat.ui.views.messagelist.DateUtils;
import com.belrador.letterchat.ui.views.messagelist.MessageListModel;
import com.belrador.letterchat.utils.CommonUtils;
import com.belrador.letterchat.utils.ListUtils;

import java.io.File;
import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import vic.common.network.HttpResponse;
import vic.common.network.RequestParams;
import vic.common.network.listener.HttpFileListener;

public class ChatMessageRecyclerAdapter extends BaseCheckedRecyclerAdapter<MessageListModel, ChatMessageBaseRecyclerViewHolder> implements VoicePlayerHandler.VoicePlayerListener{

    /**
     * View type codes. getItemViewType returns them and both onCreateViewHolder and
     * bindChatViewHolder switch on them, so all three must agree on the values.
     */
    private final int TYPE_SEND_PIC_TXT = 0;
    private final int TYPE_RECEIVE_PIC_TXT = 1;
    private final int TYPE_SEND_VOICE = 2;
    private final int TYPE_RECEIVE_VOICE = 3;

    /**
     * Used for resources, toasts, the activity service and opening contact pages.
     */
    private Context mContext;
    /**
     * Receives bubble click, long click and resend callbacks, keyed by adapter position.
     */
    private MessageRecyclerListener listener;
    /**
     * One player shared by every voice row. It tracks which message is current and whether it is
     * playing.
     */
    public VoicePlayerHandler handler;
    /**
     * Rotation animators started on voice status icons, keyed by the icon view. A recycled holder
     * can then cancel its old spinner before it is bound again. Weak keys let an entry drop out
     * once its view is gone.
     */
    private final Map<View, ObjectAnimator> statusAnimators = new WeakHashMap<>();

    /**
     * Creates the voice player and registers this adapter as its listener, so playback changes
     * arrive in onVoiceStatus.
     */
    public ChatMessageRecyclerAdapter(Context context, MessageRecyclerListener listener) {
        super(context);
        mContext = context;
        this.listener = listener;
        handler = new VoicePlayerHandler(context);
        handler.setOnVoicePlayerListener(this);

    }

    /**
     * Returns the same player that the public handler field holds.
     */
    public VoicePlayerHandler getVoicePlayManager(){
        return handler;
    }

    /**
     * Player callback. It may run on another thread, so the refresh is posted to the main thread.
     * Both the previous and the current message are redrawn, so the old row stops its play
     * animation and the new one starts it.
     */
    @Override
    public void onVoiceStatus(boolean isPlay, int progress, final MessageListModel model, final MessageListModel preModel) {
        CommonUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // preModel is null when no message was current before this change.
                if (preModel != null){
                    updateItem(preModel);
                }
                if (model != null){
                    updateItem(model);
                }
            }
        });
    }


    /**
     * Keeps a reference to the caller's list rather than a copy, then redraws every row. Later
     * changes the caller makes to that list show up on the next bind.
     */
    public void setData(List<MessageListModel> modelList) {
        mList = modelList;
        notifyDataSetChanged();
    }

    @Override
    public MessageListModel getItem(int position) {
        // Reads the list directly, so the caller must pass an index inside the list.
        return mList.get(position);
    }

    /**
     * Inflates a layout for each view type. Sent and received voice rows use the same holder class
     * with different layouts. A type outside the four codes leaves the holder null.
     */
    @Override
    public ChatMessageBaseRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ChatMessageBaseRecyclerViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_SEND_PIC_TXT:
                // Sent picture/text rows use the subclass that adds the send status icon.
                viewHolder = new ChatMessageRecyclePicTxtSendViewHolder(ItemViewHolder.getCheckedView(parent, R.layout.message_item_send));
                break;
            case TYPE_RECEIVE_PIC_TXT:
                // Received picture/text rows use the base picture/text holder.
                viewHolder = new ChatMessageRecyclerPicTxtBaseViewHolder(ItemViewHolder.getCheckedView(parent, R.layout.message_item_receive));
                break;
            case TYPE_SEND_VOICE:
                viewHolder = new ChatMessageRecyclerVoiceBaseViewHolder(ItemViewHolder.getCheckedView(parent, R.layout.message_item_send_voice));
                break;
            case TYPE_RECEIVE_VOICE:
                viewHolder = new ChatMessageRecyclerVoiceBaseViewHolder(ItemViewHolder.getCheckedView(parent, R.layout.message_item_receive_voice));
                break;
        }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // -1 is returned for any message_type other than 0 or 1.
        int viewType = -1;
        switch (mList.get(position).message_type){
            case 0: // picture / text message
                // For example, message_type 0 with is_self true gives TYPE_SEND_PIC_TXT (0), and
                // with is_self false gives TYPE_RECEIVE_PIC_TXT (1).
                viewType = mList.get(position).is_self ? TYPE_SEND_PIC_TXT : TYPE_RECEIVE_PIC_TXT;
                break;
            case 1: // voice message
                // message_type 1 gives 2 for the sender's own message and 3 for a received one.
                viewType = mList.get(position).is_self ? TYPE_SEND_VOICE : TYPE_RECEIVE_VOICE;
                break;
        }
        return viewType;
    }

    /**
     * Binds the parts shared by sent and received picture/text rows: the attachment block, the
     * link preview and the "check detail" button. Each separator view is shown only when some
     * content sits above it. The holder must be a picture/text holder, or the cast throws.
     */
    private void setPicTxtBaseViewHolderData(ChatMessageBaseRecyclerViewHolder holder, final MessageListModel message, final int position) {
        ChatMessageRecyclerPicTxtBaseViewHolder baseHolder = (ChatMessageRecyclerPicTxtBaseViewHolder)holder;
        if (ListUtils.isEmpty(message.attachment_content)){
            baseHolder.viewAttachTop.setVisibility(View.GONE);
            baseHolder.attachmentView.setVisibility(View.GONE);
        }else{
            // Attachments sit below pictures and text, so their separator is hidden when both of
            // those are empty.
            if (ListUtils.isEmpty(message.pic_content) && TextUtils.isEmpty(message.text_content))
                baseHolder.viewAttachTop.setVisibility(View.GONE);
            else
                baseHolder.viewAttachTop.setVisibility(View.VISIBLE);
            baseHolder.attachmentView.setVisibility(View.VISIBLE);
            baseHolder.attachmentView.setData(message.attachment_content, listener, position);
        }
        // The link preview needs links, and at least one of attachments or pictures must be empty.
        // So pictures plus links shows the preview, while pictures plus attachments plus links
        // hides it.
        if ((ListUtils.isEmpty(message.attachment_content) || ListUtils.isEmpty(message.pic_content)) && !ListUtils.isEmpty(message.link_content)){
            // The link separator is hidden when links are the only content in the bubble.
            if (ListUtils.isEmpty(message.attachment_content) && ListUtils.isEmpty(message.pic_content) && TextUtils.isEmpty(message.text_content))
                baseHolder.viewLinkTop.setVisibility(View.GONE);
            else
                baseHolder.viewLinkTop.setVisibility(View.VISIBLE);
            baseHolder.linkView.setVisibility(View.VISIBLE);
            baseHolder.linkView.setData(message.link_content);
        }else{
            baseHolder.viewLinkTop.setVisibility(View.GONE);
            baseHolder.linkView.setVisibility(View.GONE);
        }

        // Truncated messages show a button that opens the full message through the same
        // bubble-click callback.
        if (message.is_chopped){
            baseHolder.txtCheckDetail.setVisibility(View.VISIBLE);
            baseHolder.txtCheckDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onBubbleClick(position);
                }
            });
        }else{
            baseHolder.txtCheckDetail.setVisibility(View.GONE);
            // The listener is cleared so a recycled holder does not report an older position.
            baseHolder.txtCheckDetail.setOnClickListener(null);
        }
    }

    /**
     * Binds what every row type has: long press, star flag, timestamp, avatar and nickname. It
     * runs before the type-specific binding in bindChatViewHolder.
     */
    private void setBaseViewHolderData(final ChatMessageBaseRecyclerViewHolder holder, final MessageListModel message, final int position) {
        final ChatMessageBaseRecyclerViewHolder baseHolder = holder;
        // Listeners capture the position at bind time. They are set again on every bind, so a
        // recycled row reports its current position.
        baseHolder.bubble.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onBubbleLongClick(position);
                return true;
            }
        });

        if (message.message.starred) {
            holder.imgFlag.setVisibility(View.VISIBLE);
        } else {
            holder.imgFlag.setVisibility(View.GONE);
        }

        // The last row always shows its time. Any other row shows it only when the next message is
        // not close in time according to DateUtils.isCloseEnough. In a run of close messages, only
        // the last one shows a timestamp.
        if (position == getItemCount() - 1) {
            baseHolder.txtTimeStamp.setText(DateUtils.getTimestampString(new Date(message.msg_time)));
            baseHolder.txtTimeStamp.setVisibility(View.VISIBLE);
        } else {
            MessageListModel nextMessage = getItem(position + 1);
            if (nextMessage != null && DateUtils.isCloseEnough(message.msg_time, nextMessage.msg_time)) {
                baseHolder.txtTimeStamp.setVisibility(View.GONE);
            } else {
                baseHolder.txtTimeStamp.setText(DateUtils.getTimestampString(new Date(message.msg_time)));
                baseHolder.txtTimeStamp.setVisibility(View.VISIBLE);
            }
        }

        // The avatar receives the sender even when it is null. The nickname falls back to an empty
        // string.
        baseHolder.imgAvatar.setContact(message.from);
        if (message.from != null) {
            baseHolder.txtNickName.setText(message.from.name);
        } else {
            baseHolder.txtNickName.setText("");
        }

        baseHolder.imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the sender's contact page, passing 0 as the third argument.
                ContactGuide.gotDetailPageOfContact(message.from, mContext, 0);
            }
        });
    }

    /**
     * Sent picture/text binding. It runs the shared picture/text binding, then sets the picture
     * grid, text colour, text clicks and the send status icon.
     */
    private void setPicTxtSendViewHolderData(ChatMessageRecyclePicTxtSendViewHolder holder, final MessageListModel message, final int position) {
        setPicTxtBaseViewHolderData(holder, message, position);
        ChatMessageRecyclePicTxtSendViewHolder recyclerViewHolder = holder;
        // Sent rows use ic_combined_b as the link cover; received rows use ic_combined_w.
        holder.linkView.setCoverResource(R.drawable.ic_combined_b);

        if (ListUtils.isEmpty(message.pic_content)){
            recyclerViewHolder.pictureView.setVisibility(View.GONE);
            recyclerViewHolder.viewPicTop.setVisibility(View.GONE);
        }else{
            recyclerViewHolder.pictureView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(message.text_content))
                recyclerViewHolder.viewPicTop.setVisibility(View.GONE);
            else
                recyclerViewHolder.viewPicTop.setVisibility(View.VISIBLE);
            // true is passed here, and false on the received path.
            recyclerViewHolder.pictureView.setData(message.pic_content, listener, position, true);
        }

        holder.contentView.setText(message.text_content);

        // An empty message keeps its text view with a dimmed colour. Otherwise the text view is
        // hidden when there is no text.
        if (message.is_empty){
            holder.contentView.setTextColor(mContext.getResources().getColor(R.color.color_w_50_opacity));
        }else{
            if (TextUtils.isEmpty(message.text_content))
                holder.contentView.setVisibility(View.GONE);
            else
                holder.contentView.setVisibility(View.VISIBLE);
            holder.contentView.setTextColor(mContext.getResources().getColor(R.color.color_w3));
        }

        // The text view takes its own clicks, so click and long click are forwarded to the
        // listener here as well as on the bubble.
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBubbleClick(position);
            }
        });

        holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onBubbleLongClick(position);
                return true;
            }
        });

        // 2: sent, 3: send failed, 1: sending
        if (message.message.status == 2) {
            // Sent: hide the icon, drop its listener and stop the holder's own animator.
            holder.imgStatus.setVisibility(View.GONE);
            holder.imgStatus.setOnClickListener(null);
            holder.imgStatus.stopAnimator();
        } else if (message.message.status == 3) {
            holder.imgStatus.stopAnimator();
            holder.imgStatus.setVisibility(View.VISIBLE);
            holder.imgStatus.setImageResource(R.mipmap.ic_message_resend);
            holder.imgStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onResend(position);
                }
            });
        } else if (message.message.status == 1) {
            // Sending: a spinning icon driven by the holder's startAnimator, not by the
            // statusAnimators map.
            holder.imgStatus.setVisibility(View.VISIBLE);
            holder.imgStatus.setImageResource(R.mipmap.ic_message_downloading);
            holder.imgStatus.startAnimator();
            holder.imgStatus.setOnClickListener(null);
        } else {
            // Any other status code hides the icon.
            holder.imgStatus.stopAnimator();
            holder.imgStatus.setVisibility(View.GONE);
            holder.imgStatus.setOnClickListener(null);
        }

    }

    /**
     * Shared voice binding. It first cancels any spinner left on this status icon from an earlier
     * bind and resets its rotation, so a recycled view does not keep turning. Then it sets the
     * play icon and attaches the shared click listener.
     */
    private void setVoiceBaseViewHolderData(ChatMessageRecyclerVoiceBaseViewHolder holder, final MessageListModel message, int position) {
        ObjectAnimator statusAnim = statusAnimators.remove(holder.imgStatus);
        if (statusAnim != null) {
            statusAnim.cancel();
            holder.imgStatus.setRotation(0F);
        }
        // While playing, the play drawables are cast to AnimationDrawable and started. The colour
        // depends on the sender.
        if (message.voice_isPlaying){
            if (message.is_self)
                holder.imgPlay.setImageResource(R.drawable.voice_play_blue);
            else
                holder.imgPlay.setImageResource(R.drawable.voice_play_white);
            ((AnimationDrawable)holder.imgPlay.getDrawable()).start();;
        }else{
            if (message.is_self)
                holder.imgPlay.setImageResource(R.drawable.ic_voice_w_3);
            else
                holder.imgPlay.setImageResource(R.drawable.ic_voice_b_3);
        }

        // The tag gives the model to voiceProgressBarClickListener, which is shared by all rows
        // and has no other way to know which message was tapped.
        holder.bubble.setTag(message);
        holder.bubble.setOnClickListener(voiceProgressBarClickListener);
    }

    /**
     * Reports whether the top activity of the foremost task returned by
     * ActivityManager.getRunningTasks(1) is MessageListActivity. The download path uses it so
     * auto-play happens only while the chat screen is on top.
     */
    private boolean isMessageListActivityTop(){
        boolean flag = false;
        ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);

        //判断当前Activity是否在栈顶
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String className = cn.getClassName();
        if (className.equals(MessageListActivity.class.getName())){
            flag = true;
        }
        return flag;
    }
    /**
     * Sent voice binding: a padded duration label and a status icon chosen from the file and
     * status code.
     */
    private void setVoiceSendViewHolderData(ChatMessageRecyclerVoiceBaseViewHolder holder, final MessageListModel message, final int position) {
        setVoiceBaseViewHolderData(holder, message, position);

        String width = "";
        // Adds one space per two seconds, rounded up. Duration 5 runs i=0,2,4, giving three spaces
        // and the label "   5s ". The label grows with the length of the clip.
        for (int i = 0 ; i < message.voiceModel.duration; i += 2){
            width += " ";
        }
        holder.contentView.setText(width + message.voiceModel.duration + "s ");

        // Whether the file exists sets the icon's first visibility; the status switch below can
        // override it.
        File file = new File(message.voiceModel.path);
        if (file.exists()){
            holder.imgStatus.clearAnimation();
            holder.imgStatus.setVisibility(View.GONE);
            holder.imgStatus.setOnClickListener(null);
        }else{
            holder.imgStatus.clearAnimation();
            holder.imgStatus.setVisibility(View.VISIBLE);
            holder.imgStatus.setOnClickListener(null);
        }

        // 1: sending, 3: send failed, 4: downloading, 6: download failed
        if (message.message.status == 1) {
            // Sending (1) and downloading (4) both spin the icon once per second without end. The
            // animator is stored in statusAnimators so the next bind cancels it.
            holder.imgStatus.setVisibility(View.VISIBLE);
            holder.imgStatus.setOnClickListener(null);
            holder.imgStatus.setImageResource(R.mipmap.ic_message_downloading);
            ObjectAnimator operatingAnim = ObjectAnimator.ofFloat(holder.imgStatus, "rotation", 0F, 360F);
            operatingAnim.setDuration(1000);
            // -1 equals ValueAnimator.INFINITE.
            operatingAnim.setRepeatCount(-1);
            operatingAnim.start();
            statusAnimators.put(holder.imgStatus, operatingAnim);
        } else if (message.message.status == 3) {
            holder.imgStatus.clearAnimation();
            holder.imgStatus.setVisibility(View.VISIBLE);
            holder.imgStatus.setImageResource(R.mipmap.ic_message_resend);
            holder.imgStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onResend(position);
                }
            });
        } else if (message.message.status == 4){
            holder.imgStatus.setVisibility(View.VISIBLE);
            holder.imgStatus.setOnClickListener(null);
            holder.imgStatus.setImageResource(R.mipmap.ic_message_downloading);
            ObjectAnimator operatingAnim = ObjectAnimator.ofFloat(holder.imgStatus, "rotation", 0F, 360F);
            operatingAnim.setDuration(1000);
            operatingAnim.setRepeatCount(-1);
            operatingAnim.start();
            statusAnimators.put(holder.imgStatus, operatingAnim);
        } else if (message.message.status == 6){
            holder.imgStatus.clearAnimation();
            holder.imgStatus.setVisibility(View.VISIBLE);
            holder.imgStatus.setOnClickListener(null);
            holder.imgStatus.setImageResource(R.mipmap.ic_message_fail);
        } else {
            holder.imgStatus.clearAnimation();
            holder.imgStatus.setVisibility(View.GONE);
            holder.imgStatus.setOnClickListener(null);
        }
    }

    /**
     * A voice message can play only when its path names an existing regular file; a directory does
     * not count.
     */
    public boolean voiceExist(MessageListModel message){
        File file = new File(message.voiceModel.path);
        return file.exists() && file.isFile();
    }


    /**
     * Shared tap handler for voice bubbles. If the file exists, the tap toggles playback: the
     * current message plays if idle or stops if playing, and any other message starts playing. If
     * the file is missing, the tap starts a download instead.
     */
    public View.OnClickListener voiceProgressBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final MessageListModel message = (MessageListModel) v.getTag();
            if (voiceExist(message)){
                if (handler.equalsMessage(message)){
                    if (!handler.isPlay())
                        handler.play(message);
                    else
                        handler.stopCurrent();
                }else{
                    handler.play(message);
                }
            }else{
                // mark as downloading
                message.message.status = 4;
                // A full refresh shows the downloading spinner (status 4). The row is found
                // through the model, so no position is needed.
                ChatMessageRecyclerAdapter.this.notifyDataSetChanged();
                Toast.makeText(mContext, "start loading", Toast.LENGTH_SHORT).show();
                // The download callbacks may run off the main thread. For that reason each UI
                // update and status change after the copy is posted with runOnMainThread.
                AttachmentApi.downloadAttachment(message.voiceModel.attachmentId, message.voiceModel.authToken, new HttpFileListener(){
                    @Override
                    public void onResponse(long total, final InputStream is, RequestParams params) {
                        // Writes the stream to the same path that voiceExist checks, so later taps
                        // play directly.
                        final File file = new File(message.voiceModel.path);
                        if (FileUtils.copyToFile(is, file)) {
                            CommonUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // download finished
                                    message.message.status = 7;
                                    // Status 7 falls into the else branch of the status switch, so
                                    // the refresh hides the icon.
                                    ChatMessageRecyclerAdapter.this.notifyDataSetChanged();
                                    // Auto-play happens only when the chat screen is on top and
                                    // nothing is playing. Because isPlay is false here, both inner
                                    // branches end in play(message).
                                    if (isMessageListActivityTop() && !handler.isPlay()){
                                        if (handler.equalsMessage(message)){
                                            if (!handler.isPlay())
                                                handler.play(message);
                                            else
                                                handler.stopCurrent();
                                        }else{
                                            handler.play(message);
                                        }
                                    }
                                }
                            });
                        } else {
                            CommonUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // download failed
                                    message.message.status = 6;
                                    // The refresh shows the fail icon; a later tap on the bubble
                                    // retries.
                                    ChatMessageRecyclerAdapter.this.notifyDataSetChanged();
                                    ToastUtils.showShortToast(mContext, "download failed");
                                }
                            });
                        }
                    }

                    // Progress is ignored; the spinner does not show how far the download has got.
                    @Override
                    public void onProgress(long current_pos, long total_size, boolean progress) {

                    }

                    @Override
                    public void onFailure(int err, String errStr, HttpResponse result, RequestParams params) {
                        // download failed
                        message.message.status = 6;
                        // The status is set on the callback thread before the refresh is posted,
                        // so the redraw shows the fail icon.
                        CommonUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                ChatMessageRecyclerAdapter.this.notifyDataSetChanged();
                                ToastUtils.showShortToast(mContext, "download failed");
                            }
                        });
                    }
                });
            }
        }
    };

    /**
     * Row ids are positions, so an id changes when rows are inserted or removed above it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Received voice binding. The padding follows the number, the mirror of the sent row. Duration
     * 3 runs i=0,2, giving the label " 3s  ".
     */
    private void setVoiceReceiveViewHolderData(final ChatMessageRecyclerVoiceBaseViewHolder holder, final MessageListModel message, final int position) {
        setVoiceBaseViewHolderData(holder, message, position);

        String width = "";
        for (int i = 0 ; i < message.voiceModel.duration; i += 2){
            width += " ";
        }
        holder.contentView.setText(" " + message.voiceModel.duration + "s" + width);

        File file = new File(message.voiceModel.path);
        // An existing file hides the icon whatever the status. Only a missing file lets the status
        // choose the icon.
        if (file.exists()){
            holder.imgStatus.clearAnimation();
            holder.imgStatus.setVisibility(View.GONE);
            holder.imgStatus.setOnClickListener(null);
        }else{
            holder.imgStatus.setVisibility(View.VISIBLE);
            // 4: downloading, 6: download failed
            if (message.message.status == 4){
                // Downloading: the same endless spinner, registered for cancellation on the next
                // bind.
                holder.imgStatus.setImageResource(R.mipmap.ic_message_downloading);
                ObjectAnimator operatingAnim = ObjectAnimator.ofFloat(holder.imgStatus, "rotation", 0F, 360F);
                operatingAnim.setDuration(1000);
                operatingAnim.setRepeatCount(-1);
                operatingAnim.start();
                statusAnimators.put(holder.imgStatus, operatingAnim);
                holder.imgStatus.setOnClickListener(null);
            }else if (message.message.status == 6) {
                holder.imgStatus.clearAnimation();
                holder.imgStatus.setImageResource(R.mipmap.ic_message_fail);
                holder.imgStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.bubble.callOnClick();
                    }
                });
            }else{
                // Any other status with no file shows the unread voice icon.
                holder.imgStatus.setOnClickListener(null);
                holder.imgStatus.clearAnimation();
                holder.imgStatus.setImageResource(R.mipmap.ic_message_voice_unread);
            }
        }
    }

    /**
     * Binds each row. The base class binds first, then the common fields, then the fields for the
     * holder's view type.
     */
    @Override
    public void bindChatViewHolder(final ChatMessageBaseRecyclerViewHolder holder, final int position) {
        super.bindChatViewHolder(holder, position);

        final MessageListModel message = mList.get(position);
        setBaseViewHolderData(holder, message, position);
        switch (holder.getItemViewType()){
            case TYPE_SEND_PIC_TXT:
                // Picture/text bubble taps go to the listener. Voice bubbles get
                // voiceProgressBarClickListener from the voice binding instead.
                holder.bubble.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onBubbleClick(position);
                    }
                });
                setPicTxtSendViewHolderData((ChatMessageRecyclePicTxtSendViewHolder) holder, message, position);
                break;
            case TYPE_RECEIVE_PIC_TXT:
                holder.bubble.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onBubbleClick(position);
                    }
                });
                // Received rows use the shared picture/text binding, then set the picture grid and
                // text here with the white link cover and dark text colours.
                setPicTxtBaseViewHolderData(holder, message, position);
                ChatMessageRecyclerPicTxtBaseViewHolder baseHolder = (ChatMessageRecyclerPicTxtBaseViewHolder)holder;
                ((ChatMessageRecyclerPicTxtBaseViewHolder)holder).linkView.setCoverResource(R.drawable.ic_combined_w);
                if (ListUtils.isEmpty(message.pic_content)){
                    baseHolder.pictureView.setVisibility(View.GONE);
                    baseHolder.viewPicTop.setVisibility(View.GONE);
                }else{
                    if (TextUtils.isEmpty(message.text_content))
                        baseHolder.viewPicTop.setVisibility(View.GONE);
                    else
                        baseHolder.viewPicTop.setVisibility(View.VISIBLE);
                    baseHolder.pictureView.setVisibility(View.VISIBLE);
                    // false marks a received row, matching true on the sent path.
                    baseHolder.pictureView.setData(message.pic_content, listener, position, false);
                }

                holder.contentView.setText(message.text_content);

                // An empty received message keeps its text view with a dimmed colour. Otherwise
                // the text view is hidden when there is no text.
                if (message.is_empty){
                    holder.contentView.setTextColor(mContext.getResources().getColor(R.color.color_b_25_opacity));
                }else{
                    if (TextUtils.isEmpty(message.text_content))
                        holder.contentView.setVisibility(View.GONE);
                    else
                        holder.contentView.setVisibility(View.VISIBLE);
                    holder.contentView.setTextColor(mContext.getResources().getColor(R.color.color_b));
                }
                break;
            case TYPE_SEND_VOICE:
                setVoiceSendViewHolderData((ChatMessageRecyclerVoiceBaseViewHolder) holder, message, position);
                break;
            case TYPE_RECEIVE_VOICE:
                setVoiceReceiveViewHolderData((ChatMessageRecyclerVoiceBaseViewHolder)holder, message, position);
                break;
        }
    }

    /**
     * A null list counts as empty.
     */
    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    /**
     * Returns null; holders are created in onCreateViewHolder.
     */
    @Override
    public ChatMessageBaseRecyclerViewHolder getViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    /**
     * Callbacks for row interactions, keyed by adapter position. The implementation is passed to
     * the constructor.
     */
    public interface MessageRecyclerListener {
        void onBubbleClick(int position);

        void onBubbleLongClick(int position);

        void onResend(int position);
    }
}
