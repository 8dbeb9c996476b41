/*
 * Asks the user whether to buy VIP: Buy opens PayItemActivity for a result, and Cancel finishes
 * the host activity. When PayItemActivity returns result code 1125 for request 1125, this fragment
 * is replaced with PayResultFragment using a fade.
 */
package com.belrador.letterchat.ui.activities.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.lib.ui.BaseFragment;
import com.belrador.letterchat.R;

public class PayTipFragment extends BaseFragment implements View.OnClickListener {

    TextView tvBuy;
    TextView tvCancel;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_pay_tip;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, View parentView, Bundle savedInstanceState) {
        tvBuy = (TextView) parentView.findViewById(R.id.fragment_pay_tip_buy);
        tvCancel = (TextView) parentView.findViewById(R.id.fragment_pay_tip_no);
        tvBuy.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    @Override
    public void init(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        if (v.equals(tvBuy)) {
            startActivityForResult(new Intent(getActivity(), PayItemActivity.class),1125);
        }else if (v.equals(tvCancel)) {
            getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 1125; any other result, such as a cancelled purchase, leaves this
        // prompt showing.
        if (requestCode == 1125) {
            if (resultCode == 1125) {
                // Only the instance's class is passed on, so the replace call builds its own
                // instance. The activity check skips the swap if the fragment is no longer
                // attached.
                PayResultFragment f = new PayResultFragment();
                if(getActivity() != null)
                    repalceNewFragment(f.getClass(), null, R.anim.anim_fade_in,
                            R.anim.anim_fade_out);
            }
        }
    }
}
