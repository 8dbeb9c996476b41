/*
 * Shows the recent emails for one contact by hosting a ContactDetailEmailFragment in this
 * activity's layout. The static start method packs the email addresses, the contact and a display
 * name into the launching intent. initBundleExtra reads them back under the same keys, initTitle
 * puts the name in the navigation bar, and initData attaches the fragment built from the values it
 * read.
 */
package com.belrador.letterchat.ui.activities.contact.contactdetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;
import com.belrador.letterchat.R;
import com.belrador.letterchat.data.CMContact;

public class RecentEmailsActivity extends BaseActivity {

    private String name;
    private String[] emails;
    private CMContact contact;
    private ContactDetailEmailFragment recentEmailFragment;

    /**
     * The keys "emails", "contact" and "name" must match the ones read in initBundleExtra. The
     * contact goes in through putSerializable, so CMContact has to be Serializable.
     */
    public static void start(Context context, String[] emails, CMContact contact, String name) {
        Intent starter = new Intent(context, RecentEmailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArray("emails", emails);
        bundle.putSerializable("contact", contact);
        bundle.putString("name", name);
        starter.putExtras(bundle);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recent_emails;
    }

    @Override
    protected void initBundleExtra() {
        name = getIntent().getStringExtra("name");
        emails = getIntent().getStringArrayExtra("emails");
        contact = (CMContact) getIntent().getSerializableExtra("contact");
    }

    @Override
    protected void initTitle(NavBarView navBarView) {
        navBarView.setTitle("Recents with " + name);
        setBackPressed();
    }

    @Override
    protected void findViewById() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // After the activity is recreated, the FragmentManager has already restored the fragment
        // into the container, so it is looked up first to avoid adding a second copy.
        if (recentEmailFragment == null) {
            recentEmailFragment = (ContactDetailEmailFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.activity_recent_emails_ll_fragmentContainer);
        }
        if (recentEmailFragment == null) {
            recentEmailFragment = ContactDetailEmailFragment.getInstance(emails, true, contact);
            // commitAllowingStateLoss does not throw if the activity's state has already been
            // saved, but the add can then be lost on a later restore.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_recent_emails_ll_fragmentContainer, recentEmailFragment)
                    .commitAllowingStateLoss();
        }
    }
}
