/*
 * Shows up to three account portraits side by side, plus a label counting the accounts beyond
 * three. init inflates the layout and keeps the three PortraitViews in display order in
 * portraitViewList. setAccountList fills slot i from account i, looking up each contact by
 * mailbox, and hides the slots that have no account.
 */
package com.belrador.letterchat.ui.activities.me;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrador.letterchat.R;
import com.belrador.letterchat.center.ContactCenter;
import com.belrador.letterchat.data.CMAccount;
import com.belrador.letterchat.ui.layout.PortraitView;

import java.util.ArrayList;
import java.util.List;

public class AccountHeaderPortraitListLayout extends FrameLayout{
	/**
	 * Holds the three portraits in order, so list index i matches account index i in
	 * setAccountList.
	 */
	List<PortraitView> portraitViewList;
	TextView labelView;
	PortraitView portraitView1;
	PortraitView portraitView2;
	PortraitView portraitView3;
	public AccountHeaderPortraitListLayout(Context context) {
		super(context);
		init();
	}

	public AccountHeaderPortraitListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AccountHeaderPortraitListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.layout_account_header_portrait_list,this);
		portraitView1 = (PortraitView) findViewById(R.id.layout_account_header_portrait_list_1);
		portraitView2 = (PortraitView) findViewById(R.id.layout_account_header_portrait_list_2);
		portraitView3 = (PortraitView) findViewById(R.id.layout_account_header_portrait_list_3);
		labelView = (TextView) findViewById(R.id.layout_account_header_portrait_list_label);
		portraitViewList = new ArrayList<>();

		portraitViewList.add(portraitView1);
		portraitViewList.add(portraitView2);
		portraitViewList.add(portraitView3);
	}

	/**
	 * A null list leaves the current display unchanged. Example with 5 accounts: the label is
	 * shown and formatted with 2, and all three portraits are filled. With 2 accounts: the label
	 * is hidden and the third portrait is hidden.
	 */
	public void setAccountList(List<CMAccount> accountList){
		if(accountList == null){
			return;
		}
		// The label is hidden first, so a list that shrinks to three or fewer accounts clears a
		// label shown earlier.
		labelView.setVisibility(GONE);
		if (accountList.size() > 3){
			labelView.setVisibility(VISIBLE);
			labelView.setText(String.format(getResources().getString(R.string.and_more),accountList.size() - 3));
		}

		for(int i = 0 ; i < portraitViewList.size() ; i++){
			PortraitView portraitView = portraitViewList.get(i);
			// This condition is the same as i < accountList.size().
			if((i + 1)  <= accountList.size()){
				CMAccount account = accountList.get(i);
				portraitView.setVisibility(VISIBLE);
				portraitView.setContact(ContactCenter.getInstance().getAccountContact(account.mailbox));
			}else {
				portraitView.setVisibility(GONE);
			}
		}
	}
}
