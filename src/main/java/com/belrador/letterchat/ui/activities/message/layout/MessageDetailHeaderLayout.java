/*
 * Shows the header of one message's detail screen: the sender's portrait and name, send time,
 * subject, a one-line summary of up to three recipient names, and a hidden panel of From/To/Cc/Bcc
 * boxes. The layout is inflated at construction, but child views are looked up only in setMessage,
 * so setMessage must run before refrash, showHint or a click. refrash repopulates the views for
 * another message, and onClick toggles between the summary and the full panel. After each toggle,
 * a registered OnHeaderStatusListener is told the new expanded state.
 */
package com.belrador.letterchat.ui.activities.message.layout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.emoji_library.EmojiTextView;
import com.belrador.letterchat.R;
import com.belrador.letterchat.data.CMContact;
import com.belrador.letterchat.data.CMMessage;
import com.belrador.letterchat.ui.activities.contact.ContactGuide;
import com.belrador.letterchat.ui.layout.FlexBoxEmailDetailView;
import com.belrador.letterchat.ui.layout.PortraitView;
import com.belrador.letterchat.ui.views.messagelist.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageDetailHeaderLayout extends FrameLayout implements View.OnClickListener {
    /**
     * These constants are also the button captions: DETAILS shows while collapsed, and HIDE shows
     * while the member panel is open.
     */
    public static final String HIDE = "HIDE";
    public static final String DETAILS = "DETAILS";
    /**
     * onClick toggles memberContainer and textContainer in opposite directions, so after a click
     * exactly one of them is visible.
     */
    LinearLayout memberContainer;
    LinearLayout textContainer;

    TextView toTextView;
    TextView toTextHintView;

    FlexBoxEmailDetailView fromBox;
    FlexBoxEmailDetailView toBox;
    FlexBoxEmailDetailView ccBox;
    FlexBoxEmailDetailView bccBox;

    PortraitView headerView;
    /**
     * Its tag holds a Boolean, where true means expanded; onClick casts it straight to boolean, so
     * setMessage must set the tag before the first click.
     */
    TextView showMoreView;
    TextView nameView;
    private Context mContext;
    private EmojiTextView subjectView;
    private TextView timeView;
    private OnHeaderStatusListener listener;

    /**
     * Kept so that onClick can open the sender's contact page for the message currently shown.
     */
    CMMessage mMessage;

    public MessageDetailHeaderLayout(Context context) {
        super(context);
        init(context);
    }

    public MessageDetailHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MessageDetailHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Only inflates the layout into this FrameLayout; view references stay null until setMessage
     * runs.
     */
    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(getContext()).inflate(R.layout.layout_message_detail_header, this);
    }

    public interface OnHeaderStatusListener{
        void onHeaderStatus(boolean isOpen);
    }


    /**
     * Looks up every child view, starts the header collapsed, and fills in sender, recipients,
     * time and subject.
     */
    public void setMessage(CMMessage message) {
        mMessage = message;
        timeView = (TextView) findViewById(R.id.layout_message_detail_header_time);
        nameView = (TextView) findViewById(R.id.layout_message_detail_header_name);
        toTextView = (TextView) findViewById(R.id.layout_message_detail_header_to_text);
        toTextHintView = (TextView) findViewById(R.id.layout_message_detail_header_to_text_hint);
        showMoreView = (TextView) findViewById(R.id.layout_message_detail_header_show_btn);
        headerView = (PortraitView) findViewById(R.id.layout_message_detail_header_portrait);
        memberContainer = (LinearLayout) findViewById(R.id.layout_message_detail_header_member_container);
        textContainer = (LinearLayout) findViewById(R.id.layout_message_detail_header_text_container);

        fromBox = (FlexBoxEmailDetailView) findViewById(R.id.layout_message_detail_header_from_box);
        toBox = (FlexBoxEmailDetailView) findViewById(R.id.layout_message_detail_header_to_box);
        ccBox = (FlexBoxEmailDetailView) findViewById(R.id.layout_message_detail_header_cc_box);
        bccBox = (FlexBoxEmailDetailView) findViewById(R.id.layout_message_detail_header_bcc_box);
        subjectView = (EmojiTextView) findViewById(R.id.layout_message_detail_subject);


        showMoreView.setOnClickListener(this);
        // The header always starts collapsed, which matches the false tag set below.
        memberContainer.setVisibility(GONE);

        fromBox.setLabel("From:");
        toBox.setLabel("To:");
        ccBox.setLabel("Cc:");
        bccBox.setLabel("Bcc:");
        // When there is no sender, nothing inside this block runs: no boxes are filled, the
        // portrait gets no click listener, and the recipient summary text is left as inflated.
        if(message.from != null){
            headerView.setContact(message.from);
            headerView.setOnClickListener(this);
            nameView.setText(message.from.name);
            // Collects To, Cc and Bcc recipients in that order so that showHint can name the first
            // three.
            List<CMContact> contactList = new ArrayList<>();

            // This repeats the outer check, so inside the block it is always true and fromBox is
            // never hidden here.
            if(message.from != null){
                fromBox.putItem(message.from);
            } else {
                fromBox.setVisibility(GONE);
            }

            if(message.to != null && message.to.size() > 0){
                contactList.addAll(message.to);
                toBox.putItem(message.to);
            } else {
                toBox.setVisibility(GONE);
            }

            if(message.cc != null && message.cc.size() > 0){
                contactList.addAll(message.cc);
                ccBox.putItem(message.cc);
            } else {
                ccBox.setVisibility(GONE);
            }

            if(message.bcc != null && message.bcc.size() > 0){
                contactList.addAll(message.bcc);
                bccBox.putItem(message.bcc);
            } else {
                bccBox.setVisibility(GONE);
            }

            showHint(contactList);
        }

        showMoreView.setText(DETAILS);
        showMoreView.setTag(false);
        timeView.setText(DateUtils.formatLongDateTime(message.sendts));
        // A null or empty subject both show the placeholder text.
        if(TextUtils.isEmpty(message.subject)){
            subjectView.setText("(No Subject)");
        } else {
            subjectView.setText(message.subject);
        }
    }

    /**
     * Builds the "To ..." summary from at most three names and puts the remaining count in a
     * separate hint view. It empties the list passed in, so callers must not reuse it afterwards.
     */
    public void showHint(List<CMContact> list){
        List<CMContact> subList = new ArrayList<>();
        boolean hasMore = false;
        // Example: five recipients give "To A; B; C" and the hint " & 2 more". Three or fewer show
        // all the names and an empty hint.
        if(list.size() > 3){
            subList.addAll(list.subList(0, 3));
            hasMore = true;
        } else {
            subList.addAll(list);
        }

        StringBuffer buffer = new StringBuffer();
        buffer.append("To ");
        for(int i = 0 ; i < subList.size() ; i ++){
            CMContact contact = subList.get(i);
            buffer.append(contact.name);
            // The separator goes only between names. An empty list leaves just "To ".
            if(i + 1 != subList.size()){
                buffer.append("; ");
            }
        }
        toTextView.setText(buffer.toString());

        if(hasMore){
            toTextHintView.setText(" & " + (list.size() - subList.size()) + " more");
        } else {
            toTextHintView.setText("");
        }
        list.clear();
        subList.clear();
    }

    /**
     * Repopulates the header for another message using the views found in setMessage. Unlike
     * setMessage, it does not reset the expanded or collapsed state.
     */
    public void refrash(CMMessage message){
        mMessage = message;
        headerView.setContact(message.from);
        List<CMContact> contactList = new ArrayList<>();

        // Each box is cleared before refilling so that repeated calls don't stack up old contacts.
        // Boxes are set VISIBLE again because an earlier message may have hidden them.
        fromBox.removeAll();
        if(message.from != null){
            fromBox.setVisibility(VISIBLE);
            fromBox.putItem(message.from);
            // Unlike setMessage, a missing sender here clears the name instead of leaving the
            // previous one.
            nameView.setText(message.from.name);
        } else {
            nameView.setText("");
            fromBox.setVisibility(GONE);
        }

        toBox.removeAll();
        if(message.to != null && message.to.size() > 0){
            toBox.setVisibility(VISIBLE);
            contactList.addAll(message.to);
            toBox.putItem(message.to);
        } else {
            toBox.setVisibility(GONE);
        }

        ccBox.removeAll();
        if(message.cc != null && message.cc.size() > 0){
            ccBox.setVisibility(VISIBLE);
            contactList.addAll(message.cc);
            ccBox.putItem(message.cc);
        } else {
            ccBox.setVisibility(GONE);
        }

        bccBox.removeAll();
        if(message.bcc != null && message.bcc.size() > 0){
            bccBox.setVisibility(VISIBLE);
            contactList.addAll(message.bcc);
            bccBox.putItem(message.bcc);
        } else {
            bccBox.setVisibility(GONE);
        }

        showHint(contactList);
    }

    @Override
    public void onClick(View v) {
        if(v.equals(showMoreView)){
            // Reads the state before this click; the branches below switch to the opposite state
            // and then store the negated flag.
            boolean flag = (boolean) showMoreView.getTag();
            if(flag){
                showMoreView.setText(DETAILS);
                textContainer.setVisibility(VISIBLE);
                memberContainer.setVisibility(GONE);
            } else {
                showMoreView.setText(HIDE);
                textContainer.setVisibility(GONE);
                memberContainer.setVisibility(VISIBLE);
            }
            showMoreView.setTag(!flag);

            // notify after the layout change has been applied
            memberContainer.post(new Runnable() {
                @Override
                public void run() {
                    if(listener != null){
                        // Reads the tag again instead of the captured flag. By now the tag has
                        // been flipped, so the listener receives the new state, e.g. true just
                        // after expanding.
                        boolean flag = (boolean) showMoreView.getTag();
                        listener.onHeaderStatus(flag);
                    }
                }
            });

        } else if(v.equals(headerView) && mMessage.from != null){
            // Runs only for a portrait click when the current message still has a sender, since
            // refrash may have switched to a message without one.
            ContactGuide.gotDetailPageOfContact(mMessage.from, getContext(), 0);
        }
    }

    /**
     * The listener may be set or replaced at any time; the posted callback checks it for null when
     * it runs.
     */
    public void setOnHeaderStatusListener(OnHeaderStatusListener l){
        listener = l;
    }
}
