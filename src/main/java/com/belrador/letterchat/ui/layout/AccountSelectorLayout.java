package com.belrador.letterchat.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.lib.utils.DipPixUtil;
import com.belrador.letterchat.R;
import com.belrador.letterchat.data.CMAccount;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A title over one checkable row per account; getList returns the checked accounts in list order.
 */
public class AccountSelectorLayout extends LinearLayout {

    private TextView titleView;
    private LinearLayout listLayout;
    private List<CMAccount> accounts = new ArrayList<>();
    private List<ToggleView> toggles = new ArrayList<>();

    public AccountSelectorLayout(Context context) {
        super(context);
        init();
    }

    public AccountSelectorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        int dp12 = DipPixUtil.dip2px(getContext(), 12);
        titleView = new TextView(getContext());
        titleView.setText(R.string.accounts);
        titleView.setTextColor(getResources().getColor(R.color.color_g1));
        titleView.setPadding(dp12, dp12, dp12, dp12 / 2);
        addView(titleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listLayout = new LinearLayout(getContext());
        listLayout.setOrientation(VERTICAL);
        addView(listLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setHiddenTitle() {
        titleView.setVisibility(GONE);
    }

    public void setTvTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(VISIBLE);
    }

    /**
     * Lists the accounts with the given mailboxes checked; none given checks none.
     */
    public void setAccountList(List<CMAccount> list, String... checkedMailboxes) {
        List<String> checked = checkedMailboxes == null ? new ArrayList<String>() : Arrays.asList(checkedMailboxes);
        showAccounts(list, checked);
    }

    /**
     * Lists the accounts with the default account checked, or the first one when none is default.
     */
    public void setAccountListByDefault(List<CMAccount> list) {
        List<String> checked = new ArrayList<>();
        for (CMAccount account : list) {
            if (account.defaultAccount) {
                checked.add(account.mailbox);
                break;
            }
        }
        if (checked.isEmpty() && !list.isEmpty()) {
            checked.add(list.get(0).mailbox);
        }
        showAccounts(list, checked);
    }

    /**
     * Lists the accounts with the given mailboxes checked.
     */
    public void setAccountListByDefault(List<CMAccount> list, List<String> checkedMailboxes) {
        showAccounts(list, checkedMailboxes == null ? new ArrayList<String>() : checkedMailboxes);
    }

    /**
     * The checked accounts.
     */
    public List<CMAccount> getList() {
        List<CMAccount> list = new ArrayList<>();
        for (int i = 0; i < accounts.size(); i++) {
            if (toggles.get(i).isChecked()) {
                list.add(accounts.get(i));
            }
        }
        return list;
    }

    private void showAccounts(List<CMAccount> list, List<String> checked) {
        listLayout.removeAllViews();
        accounts.clear();
        toggles.clear();
        int dp12 = DipPixUtil.dip2px(getContext(), 12);
        for (CMAccount account : list) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp12, dp12, dp12, dp12);

            TextView mailView = new TextView(getContext());
            mailView.setText(account.mailbox);
            mailView.setTextColor(getResources().getColor(R.color.color_b));
            row.addView(mailView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            final ToggleView toggle = new ToggleView(getContext());
            toggle.setChecked(checked.contains(account.mailbox), false);
            row.addView(toggle, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // the whole row toggles
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle.setChecked(!toggle.isChecked());
                }
            });

            accounts.add(account);
            toggles.add(toggle);
            listLayout.addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
