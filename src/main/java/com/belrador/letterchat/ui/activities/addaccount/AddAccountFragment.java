/*
 * Shows six provider buttons; a tap starts AddAccountActivity with an ACTION_PROVIDER_SET code for
 * the chosen provider and finishes the host activity. createView looks up the views and init
 * attaches this fragment as their shared click listener.
 */
package com.belrador.letterchat.ui.activities.addaccount;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.lib.ui.BaseFragment;
import com.belrador.letterchat.R;

public class AddAccountFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Each field is the view for one provider and is compared against the clicked view in onClick.
     */
    ImageView imgGoogle;
    ImageView imgYahoo;
    ImageView imgOutlook;
    ImageView imgExchange;
    ImageView imgICloud;
    TextView tvOther;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_add_account;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, View parentView, Bundle savedInstanceState) {
        imgGoogle = (ImageView) parentView.findViewById(R.id.img_google);
        imgYahoo = (ImageView) parentView.findViewById(R.id.img_yahoo);
        imgOutlook = (ImageView) parentView.findViewById(R.id.img_outlook);
        imgExchange = (ImageView) parentView.findViewById(R.id.img_exchange);
        imgICloud = (ImageView) parentView.findViewById(R.id.img_icloud);
        tvOther = (TextView) parentView.findViewById(R.id.other);
    }

    /**
     * Dereferences the fields set in createView, so it needs createView to have run first.
     */
    @Override
    public void init(Bundle savedInstanceState) {
        imgGoogle.setOnClickListener(this);
        imgYahoo.setOnClickListener(this);
        imgOutlook.setOnClickListener(this);
        imgExchange.setOnClickListener(this);
        tvOther.setOnClickListener(this);
        imgICloud.setOnClickListener(this);
    }

    /**
     * Matches the clicked view against each field in turn; the codes are Google 1, Yahoo 2,
     * Outlook 3, Exchange 4, iCloud 5 and other 6, so the last two branches are out of numeric
     * order. A view that matches none does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(imgGoogle)) {
            Intent intent = new Intent(getActivity(),AddAccountActivity.class);
            intent.putExtra("ACTION_PROVIDER_SET",1);
            startActivity(intent);
            // Finishing the host removes it from the back stack, so going back from
            // AddAccountActivity does not land here again.
            getActivity().finish();
        } else if (v.equals(imgYahoo)) {
            Intent intent = new Intent(getActivity(),AddAccountActivity.class);
            intent.putExtra("ACTION_PROVIDER_SET",2);
            startActivity(intent);
            getActivity().finish();

        } else if (v.equals(imgOutlook)) {
            Intent intent = new Intent(getActivity(),AddAccountActivity.class);
            intent.putExtra("ACTION_PROVIDER_SET",3);
            startActivity(intent);
            getActivity().finish();
        } else if (v.equals(imgExchange)) {
            Intent intent = new Intent(getActivity(),AddAccountActivity.class);
            intent.putExtra("ACTION_PROVIDER_SET",4);
            startActivity(intent);
            getActivity().finish();
        } else if (v.equals(tvOther)) {
            Intent intent = new Intent(getActivity(),AddAccountActivity.class);
            intent.putExtra("ACTION_PROVIDER_SET",6);
            startActivity(intent);
            getActivity().finish();
        } else if (v.equals(imgICloud)) {
            Intent intent = new Intent(getActivity(),AddAccountActivity.class);
            intent.putExtra("ACTION_PROVIDER_SET",5);
            startActivity(intent);
            getActivity().finish();
        }
    }
}
