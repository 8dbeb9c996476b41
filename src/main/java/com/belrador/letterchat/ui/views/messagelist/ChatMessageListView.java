/*
 * Hosts the chat message list. It inflates a layout holding a SwipeRefreshLayout and a
 * RecyclerView, gives the RecyclerView a reversed LinearLayoutManager and no item animator, and
 * exposes both views through getters so callers can attach the adapter and the refresh handling.
 */
package com.belrador.letterchat.ui.views.messagelist;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.belrador.letterchat.R;

/**
 * a view to show messages
 */
public class ChatMessageListView extends RelativeLayout{

	protected static final String TAG = "EaseChatMessageList";
	protected Context context;
    private RecyclerView recyclerView;
	protected SwipeRefreshLayout swipeRefreshLayout;
	
	/**
	 * defStyle is not used; this constructor delegates to the two-argument one.
	 */
	public ChatMessageListView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

	public ChatMessageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ChatMessageListView(Context context) {
		super(context);
        init(context);
	}

	private void init(Context context) {
		this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_chat_message_list, this);

		swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.view_chat_message_list_refreshView);
        recyclerView = (RecyclerView)findViewById(R.id.view_chat_message_list_recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
		// With a reversed layout, adapter position 0 is drawn at the bottom and higher positions
		// stack upward.
		linearLayoutManager.setReverseLayout(true);

        recyclerView.setLayoutManager(linearLayoutManager);
		// With the item animator set to null, inserts, removals and changes are applied without
		// animation.
		recyclerView.setItemAnimator(null);
	}

	public RecyclerView getRecyclerView() {
		return recyclerView;
	}

	public SwipeRefreshLayout getSwipeRefreshLayout() {
		return swipeRefreshLayout;
	}
}
