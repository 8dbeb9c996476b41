/*
 * Shows a contact's full name on its own page, with an empty title and back navigation. start
 * passes the name as the "name" extra, and findViewById puts it into the text view.
 */
package com.belrador.letterchat.ui.activities.contact.contactdetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;
import com.belrador.letterchat.R;

public class ContactNameDetailActivity extends BaseActivity {

    private TextView txtName;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact_name_detail;
    }

    /**
     * A null or empty name opens nothing, so this page is never shown blank through start.
     */
    public static void start(Context context, String name) {
        if(!TextUtils.isEmpty(name)) {
            Intent starter = new Intent(context, ContactNameDetailActivity.class);
            starter.putExtra("name", name);
            context.startActivity(starter);
        }




    }

    @Override
    protected void initBundleExtra() {

    }

    @Override
    protected void initTitle(NavBarView mainNavBar) {
        mainNavBar.setTitle("");
        setBackPressed();
    }

    @Override
    protected void findViewById() {
        txtName = (TextView) findViewById(R.id.activity_contact_name_detail_txt_name);
        // Reads the extra written by start.
        txtName.setText(getIntent().getStringExtra("name"));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }
}
