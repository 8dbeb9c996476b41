/*
 * Lists every stored signature and lets the user open, pick, add or delete them. In normal mode a
 * row tap opens the detail screen. When the screen is started with the "flag" extra set, a row tap
 * instead returns that row's signature as the result and closes. The menu item or a long press
 * switches into a checkable edit mode; there the menu item deletes the checked signatures through
 * SignatureManager, and a Cancel home action leaves the mode. The list reloads from
 * SignatureManager whenever an ACTION_SIGNATURE broadcast arrives, and the empty hint is
 * recomputed after each change.
 */
package com.belrador.letterchat.ui.activities.setting.signature;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.lib.appcompat.AbstractCheckedAdapter;
import com.common.lib.navigation.NavBarMenu;
import com.common.lib.navigation.NavBarMenuItem;
import com.common.lib.navigation.NavBarView;
import com.common.lib.navigation.OnNavBarMenuListener;
import com.common.lib.ui.BaseActivity;
import com.belrador.letterchat.R;
import com.belrador.letterchat.application.AppContext;
import com.belrador.letterchat.center.SignatureManager;
import com.belrador.letterchat.data.SignatureModel;

import java.util.List;

/**
 * 签名列表
 */
public class SignatureListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * True when the caller wants a signature chosen and returned rather than browsed.
     */
    boolean chooiceItem;

    private ListView listView;

    private SignatureAdapter adapter;

    private View emptyHintView;

    private View addBtn;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_signature;
    }

    @Override
    protected void initBundleExtra() {
        chooiceItem = getIntent().getBooleanExtra("flag", false);
    }

    @Override
    protected void initTitle(final NavBarView navBarView) {
        navBarView.setTitle(getString(R.string.signatures_settings));
        setBackPressed();

        navBarView.setOnNavBarMenuListener(new OnNavBarMenuListener() {

            @Override
            public void onCreateOptionsMenu(NavBarMenu menu) {
                menu.addItem(0, 0, getString(R.string.others_EDIT), true);
                // The title color depends on the app's night mode setting, read once when the menu
                // is created.
                if (AppContext.getInstance().commonSetting.getNightMode()) {
                    menu.getMenuItem(0).setTitleColor(SignatureListActivity.this.getResources().getColor(R.color.color_b3));
                } else {
                    menu.getMenuItem(0).setTitleColor(SignatureListActivity.this.getResources().getColor(R.color.color_b));
                }
            }

            @Override
            public void onPrepareOptionsMenu(NavBarMenu menu) {

            }

            @Override
            public boolean onOptionsItemSelected(NavBarMenuItem item) {
                switch (item.getItemId()) {
                    case 0: {
                        // The same item toggles: outside edit mode it starts edit(), and inside it
                        // deletes the checked rows and returns to normal mode.
                        if (adapter.isCheckable()) {
                            // These steps undo what edit() changed: back action, title, menu text,
                            // checkable state and add button.
                            setBackPressed();
                            navBarLayout.setTitle(getString(R.string.signatures_settings));
                            navBarView.getMenuItem(0).setTitle(getString(R.string.others_EDIT));
                            List<SignatureModel> list = adapter.getCheckedList();
                            // Adapter data is not reloaded here; the rows are reloaded only when
                            // onReceive handles ACTION_SIGNATURE.
                            SignatureManager.getInstance().remove(list);
                            adapter.setCheckable(false);
                            addBtn.setVisibility(View.VISIBLE);

                            showHint();
                        } else {
                            edit();
                        }
                        break;
                    }
                    default:
                        break;
                }
                return false;
            }
        });

    }

    /**
     * 开始编辑
     */
    public void edit() {
        // The item is fetched first so its text can be switched to the delete label below.
        NavBarMenuItem item = navBarLayout.getMenuItem(0);

        navBarLayout.setTitle("");
        // The home slot becomes a Cancel action whose handler restores normal mode without
        // deleting anything.
        navBarLayout.setHomeText(getString(R.string.others_CANCEL), R.color.color_a, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBackPressed();
                navBarLayout.setTitle(getString(R.string.signatures_settings));
                navBarLayout.getMenuItem(0).setTitle(getString(R.string.others_EDIT));
                adapter.setCheckable(false);
                addBtn.setVisibility(View.VISIBLE);
                showHint();
            }
        });
        item.setTitle(getString(R.string.delete_upper));
        // With no rows, checking stays off, although the menu still shows the delete label.
        if (adapter.getCount() > 0) {
            adapter.setCheckable(true);
        }
        addBtn.setVisibility(View.GONE);
        // The hint stays hidden during edit mode even when the list is empty; showHint brings it
        // back on exit.
        emptyHintView.setVisibility(View.GONE);
    }

    @Override
    protected void findViewById() {
        listView = (ListView) findView(R.id.activity_signature_listview);
        View headerView = LayoutInflater.from(this).inflate(R.layout.layout_signature_header, null);
        // The header takes the first list positions, so the click handlers below subtract
        // getHeaderViewsCount() to reach adapter indexes.
        listView.addHeaderView(headerView);

        emptyHintView = findView(R.id.activity_signature_empety_hint);
        addBtn = findView(R.id.activity_signature_add_btn);

        addBtn.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        adapter = new SignatureAdapter(this);
        adapter.setType(1);
        // The full list is loaded once here; later changes arrive through onReceive.
        adapter.setData(SignatureManager.getInstance().getAll());

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on the header are ignored.
                if (position < listView.getHeaderViewsCount()) {
                    return;
                }

                if (chooiceItem) {
                    Intent intent = new Intent();
                    // With one header, list position 1 maps to adapter item 0.
                    intent.putExtra("item", adapter.getItem(position - listView.getHeaderViewsCount()));
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Intent intent = new Intent(SignatureListActivity.this, SignatureDetailActivity.class);
                    intent.putExtra("item", adapter.getItem(position - listView.getHeaderViewsCount()));
                    // The detail screen is opened with startActivity, not for a result. Its result
                    // is not read here, and the list picks up edits only through onReceive.
                    startActivity(intent);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter.isCheckable()) {
                    return false;
                }
                // This equals position >= header count, so only real rows start edit mode. The
                // check above skips it while the list is already checkable.
                if (position > listView.getHeaderViewsCount() - 1) {
                    edit();
                    return true;
                }
                return false;
            }
        });

        showHint();
    }

    private void showHint() {
        // When headers are present, ListView wraps the adapter so its count includes them. With
        // one header and no signatures the count is 1; 1 minus 1 gives 0, so the hint shows.
        if ((listView.getAdapter().getCount() - listView.getHeaderViewsCount()) > 0) {
            emptyHintView.setVisibility(View.GONE);
        } else {
            emptyHintView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Starts the detail screen with no "item" extra, which puts it in add mode.
        if (v.equals(addBtn)) {
            Intent intent = new Intent(SignatureListActivity.this, SignatureDetailActivity.class);
            startActivity(intent);
        }
    }

    private class SignatureAdapter extends AbstractCheckedAdapter<SignatureModel> {
        public SignatureAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.activity_signature_item;
        }

        @Override
        public void initView(int position, View contentView, SignatureModel model) {
            TextView signatureContentText = (TextView) contentView.findViewById(R.id.layout_signature_item_content);
            TextView signatureAcountText = (TextView) contentView.findViewById(R.id.layout_signature_item_list);
            TextView signatureLineText = (TextView) contentView.findViewById(R.id.layout_signature_item_line);

            // Newlines get a <br> so HTML rendering keeps the line breaks.
            signatureContentText.setText(Html.fromHtml(model.content.replace("\n", "\n<br>")));

            // Signatures linked to accounts show a separator line and a block listing them. Others
            // hide both and clear the text, since the row view may be reused.
            if (model.emails.size() > 0) {
                signatureLineText.setVisibility(View.VISIBLE);
                signatureAcountText.setVisibility(View.VISIBLE);

                StringBuffer buffer = new StringBuffer();
                buffer.append(getString(R.string.signatures_default));
                buffer.append("\n");
                // Joins the emails one per line with no trailing newline; with two emails the text
                // is the default label, then each email on its own line.
                for (int i = 0; i < model.emails.size(); i++) {
                    String email = model.emails.get(i);
                    buffer.append(email);
                    if (i < model.emails.size() - 1) {
                        buffer.append("\n");
                    }
                }
                signatureAcountText.setText(buffer.toString());
            } else {
                signatureLineText.setVisibility(View.GONE);
                signatureAcountText.setVisibility(View.GONE);
                signatureAcountText.setText(null);
            }

        }
    }

    @Override
    public void setBroadcastFilter(IntentFilter intentFilter) {
        super.setBroadcastFilter(intentFilter);

        // Adding the action here is what lets onReceive see ACTION_SIGNATURE.
        intentFilter.addAction("ACTION_SIGNATURE");
    }

    @Override
    public void onReceive(String action, int requestId, Bundle extras) {
        super.onReceive(action, requestId, extras);

        if (action.equals("ACTION_SIGNATURE")) {
            // Reloads every stored signature from the manager, then redraws the rows and updates
            // the hint.
            adapter.setData(SignatureManager.getInstance().getAll());
            adapter.notifyDataSetChanged();
            showHint();
        }
    }
}
