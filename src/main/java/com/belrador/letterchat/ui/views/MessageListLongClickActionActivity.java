/*
 * A long-press menu for one message in the message list. start launches it for a result, passing
 * the message's MessageListModel as a Serializable extra. onCreate builds the action list once,
 * and both the grid adapter and the click listener read that list by position. Copy, forward, flag
 * toggling and details are handled here directly. Trash, undo delete and "more" are handed back to
 * the caller as a RESULT_OK Intent whose int "type" extra is 1, 2 or 3. Tapping the background
 * closes the screen, and an ad appears above the grid when one is available.
 */
package com.belrador.letterchat.ui.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.common.lib.utils.ToastUtils;
import com.belrador.letterchat.R;
import com.belrador.letterchat.ad.ADManager;
import com.belrador.letterchat.ad.ADUnitEnum;
import com.belrador.letterchat.center.MessageOperations;
import com.belrador.letterchat.manager.AnalyticsManager;
import com.belrador.letterchat.ui.activities.send.EmailEditActivity;
import com.belrador.letterchat.ui.activities.send.MessageDetailActivity;
import com.belrador.letterchat.ui.activities.thread.actions.ActionHelper;
import com.belrador.letterchat.ui.views.messagelist.MessageListModel;
import com.belrador.letterchat.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @文件名: MessageListLongClickActionActivity
 * @包名: com.belrador.letterchat.ui.views
 * @描述: 长按邮件的对话框
 */

public class MessageListLongClickActionActivity extends Activity {

    private View viewBg;
    private GridView grid;
    private MessageListModel model;
    private List<MessageActionModel> actionList;
    private FrameLayout adContainer;

    /**
     * @方法名: start
     * @描述: 启动子Activity
     * @参数: [context, model]
     * @返回值: void
     */
    public static void start(Activity context, MessageListModel model) {
        Intent intent = new Intent(context, MessageListLongClickActionActivity.class);
        intent.putExtra("model", model);
        // The caller's onActivityResult must check request code 10002. Only actions 4, 5 and 7
        // call setResult; every other way out finishes with the default RESULT_CANCELED.
        context.startActivityForResult(intent, 10002);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must be read before initActionListData, which dereferences model.message. If the extra
        // is missing, model is null and that method throws.
        model = (MessageListModel) getIntent().getSerializableExtra("model");
        setContentView(R.layout.activity_long_click_action);
        viewBg = findViewById(R.id.activity_long_click_action_view_bg);
        grid = (GridView) findViewById(R.id.activity_long_click_action_grid);
        adContainer = (FrameLayout) findViewById(R.id.activity_long_click_action_grid_ad_container);
        // Has to run before setAdapter, because the adapter sizes itself from actionList.
        initActionListData();
        grid.setAdapter(new GridActionAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Switches on the action code, not the position, because the copy entry is
                // optional and shifts the positions. With an empty snippet, position 0 is Forward,
                // which has code 1.
                switch (actionList.get(position).code) {
                    case 0:
                        // The copy action is offered only when the snippet is not empty, but what
                        // gets copied is text_content.
                        Utils.copy(model.text_content.toString(), MessageListLongClickActionActivity.this);
                        ToastUtils.showShortToast(MessageListLongClickActionActivity.this,getResources().getString(R.string.copy_success));
                        finish();
                        break;
                    case 1:
                        AnalyticsManager.getInstance().postEvent("sent.entrance", 5);
                        // The editor receives the message, its msgId and type "FORWARD", and this
                        // menu closes behind it.
                        Intent in =  new Intent(MessageListLongClickActionActivity.this, EmailEditActivity.class);
                        in.putExtra("item", model.message);
                        in.putExtra("type", "FORWARD");
                        in.putExtra("id", model.message.msgId);
                        startActivity(in);
                        finish();
                        break;
                    case 2:// 长按邮件的时候，主动点击flag 的，这部分也属于unflag 的
                        // Cases 2 and 3 make the same call and invert starred. Only the analytics
                        // event differs, and case 2 is listed only for a message that is already
                        // starred.
                        AnalyticsManager.getInstance().postEvent("flag_unflag.unflag_source", 10, "msg:" + model.message.msgId);
                        MessageOperations.flagMessage(model.message.getAccount(), model.message, !model.message.starred);
                        finish();
                        break;
                    case 3:
                        AnalyticsManager.getInstance().postEvent("flag_unflag.flag_source", 10, "msg:" + model.message.msgId);
                        MessageOperations.flagMessage(model.message.getAccount(), model.message, !model.message.starred);
                        finish();
                        break;
                    case 4:
                        Intent intent = new Intent();
                        intent.putExtra("type", 1);
                        // Type 1 carries the message itself, while types 2 and 3 carry no message.
                        intent.putExtra("model", model.message);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                    case 5:
                        Intent intentTrashIn = new Intent();
                        intentTrashIn.putExtra("type", 2);
                        setResult(RESULT_OK, intentTrashIn);
                        finish();
                        break;
                    case 6:
                        Intent intentDetail = new Intent(MessageListLongClickActionActivity.this, MessageDetailActivity.class);
                        intentDetail.putExtra("item", model.message);
                        startActivity(intentDetail);
                        finish();
                        break;
                    case 7:
                        Intent intentMore = new Intent();
                        intentMore.putExtra("type", 3);
                        setResult(RESULT_OK, intentMore);
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
        viewBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The ad container's parent is shown or hidden as a whole, so with no ad the surrounding
        // frame takes no space (GONE).
        View adView = ADManager.getInstance().getView(this, ADUnitEnum.ADUnit_Message_LongPress_Window);
        if(adView!=null){
            ((View)adContainer.getParent()).setVisibility(View.VISIBLE);
            adContainer.addView(adView);
        }else{
            ((View)adContainer.getParent()).setVisibility(View.GONE);
        }

    }

    /**
     * @方法名: initActionListData
     * @描述: 填充网格列表的数据.
     * @返回值: void
     */
    private void initActionListData() {
        // Insertion order is the grid order: copy if the snippet is not empty, forward, flag or
        // unflag, trash or undo delete, details and more. That gives five or six entries.
        actionList = new ArrayList<>();
        // copy
        if(!TextUtils.isEmpty(model.message.snippet)) {
            actionList.add(new MessageActionModel(getString(R.string.font_icon_add), getResources().getString(R.string.views_Copy), 0));
        }
        // forword
        actionList.add(new MessageActionModel(getString(R.string.font_icon_forward), getResources().getString(R.string.attachment_Forward), 1));
        // flag / unflag
        if (model.message.starred) {
            actionList.add(new MessageActionModel(getString(R.string.font_icon_flag), getResources().getString(R.string.send_UnFlag), 2));
        } else {
            actionList.add(new MessageActionModel(getString(R.string.font_icon_flag), getResources().getString(R.string.flag), 3));
        }
        // delete or undo delete
        int actionMask = ActionHelper.getActionMaskByFolderTag(model.message.getAccount(),model.message.folder,0);
        // Bit 2 of the folder's action mask chooses between them. A mask of 3 gives 3 & 2 = 2, so
        // Trash (code 4) is shown; a mask of 1 gives 0, so Undo delete (code 5) is shown.
        if((actionMask & 2) != 0){
            actionList.add(new MessageActionModel(getString(R.string.font_icon_delete), getResources().getString(R.string.others_Trash), 4));
        }else{
            actionList.add(new MessageActionModel(getString(R.string.font_icon_delete), getResources().getString(R.string.undo_delete), 5));
        }

        actionList.add(new MessageActionModel(getString(R.string.font_icon_detail), getResources().getString(R.string.check_details), 6));
        actionList.add(new MessageActionModel(getResources().getString(R.string.font_icon_more), getResources().getString(R.string.More), 7));

    }

    @Override
    public void finish() {
        super.finish();
        // Because finish is overridden, every exit path, including the background tap and each
        // action, closes without a window transition animation.
        overridePendingTransition(0, 0);
    }


    /**
     * Reads actionList live for both its count and its items. Recycled rows keep their
     * ActionViewHolder in the view tag, so the lookups run only once per inflated row.
     */
    class GridActionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return actionList.size();
        }

        @Override
        public Object getItem(int position) {
            return actionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // All ids are 0; the click handling relies on position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ActionViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(MessageListLongClickActionActivity.this).inflate(R.layout.item_message_long_click_action, parent, false);
                viewHolder = new ActionViewHolder();
                viewHolder.txtIcon = (TextView) convertView.findViewById(R.id.item_message_long_click_action_txt_icon);
                viewHolder.txtDescribe = (TextView) convertView.findViewById(R.id.item_message_long_click_action_txt_describe);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ActionViewHolder) convertView.getTag();
            }
            viewHolder.txtDescribe.setText(actionList.get(position).describe);
            viewHolder.txtIcon.setText(actionList.get(position).icon);
            return convertView;
        }

        class ActionViewHolder {
            TextView txtIcon;
            TextView txtDescribe;
        }
    }


    /**
     * icon holds a font-icon string that is displayed as text, describe is the label, and code is
     * the value the click switch dispatches on.
     */
    class MessageActionModel implements Serializable {
        String icon;
        String describe;
        int code;

        public MessageActionModel() {
        }

        public MessageActionModel(String icon, String describe, int code) {
            this.icon = icon;
            this.describe = describe;
            this.code = code;
        }
    }

}
