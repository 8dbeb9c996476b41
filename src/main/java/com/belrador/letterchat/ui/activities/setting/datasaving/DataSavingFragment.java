/*
 * Renders one data-usage card: a label, a formatted usage number and a blade image that spins
 * without end. The type argument stored by getInstance decides, in createView, the card's label,
 * colours and which side gets the wider padding. setNumber may be called before or after the view
 * exists, because the text is stored and shown again when createView runs. The animation starts
 * with the view and is cancelled in onDestroyView.
 */
package com.belrador.letterchat.ui.activities.setting.datasaving;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.lib.ui.BaseFragment;
import com.common.lib.utils.DipPixUtil;
import com.belrador.letterchat.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DataSavingFragment extends BaseFragment {
    /**
     * Source-only annotation that limits getInstance's argument to the two constants during lint
     * checks; it is not kept at runtime.
     */
    @IntDef({DATA_SAVING_TODAY, DATA_SAVING_TOTAL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DataSavingType {
    }

    /**
     * Used for the card labelled "Last 7 Days".
     */
    public static final int DATA_SAVING_TODAY = 0;

    public static final int DATA_SAVING_TOTAL = 1;

    private int currentType;
    /**
     * Formatted usage text; null or empty is displayed as "0".
     */
    private String number;

    private LinearLayout rlFlowContainer;
    private LinearLayout llContainer;
    private ImageView imgBlades;
    private ObjectAnimator animator;

    /**
     * Empty or null becomes "0"; the TextView is updated only after createView has found it, and
     * until then the value waits in number.
     */
    private void setFlowNumber() {
        if (TextUtils.isEmpty(number)) {
            number = "0";
        }
        if (txtFlow != null)
            txtFlow.setText(number);
    }



    public void setNumber(String number) {
        this.number=number;
        setFlowNumber();
    }

    private TextView txtFlow;
    private TextView txtDate;

    @Override
    public int getLayoutId() {
        return R.layout.item_data_saving;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, View parentView, Bundle savedInstanceState) {
        imgBlades = (ImageView) parentView.findViewById(R.id.item_data_saving_img_blades);
        txtFlow = (TextView) parentView.findViewById(R.id.item_data_saving_txt_flow);
        txtDate = (TextView) parentView.findViewById(R.id.item_data_saving_txt_date);
        rlFlowContainer = (LinearLayout) parentView.findViewById(R.id.item_data_saving_rl_container);
        llContainer = (LinearLayout) parentView.findViewById(R.id.item_data_saving_ll);
        // Reads the value that getInstance put in the arguments; an unknown type matches neither
        // case and keeps the layout defaults.
        currentType = getArguments().getInt("type");
        switch (currentType) {
            case DATA_SAVING_TODAY:
                txtDate.setText("Last 7 Days");
                // 5dp on the left and a tenth of the screen width on the right; the TOTAL case
                // swaps the two sides.
                llContainer.setPadding(DipPixUtil.dip2px(getContext(), 5), 0, getResources().getDisplayMetrics().widthPixels / 10, 0);
                rlFlowContainer.setBackgroundResource(R.drawable.shape_bg_a2_corner_20);
                txtDate.setTextColor(getResources().getColor(R.color.color_a2));
                break;
            case DATA_SAVING_TOTAL:
                llContainer.setPadding(getResources().getDisplayMetrics().widthPixels / 10, 0, DipPixUtil.dip2px(getContext(), 5), 0);
                rlFlowContainer.setBackgroundResource(R.drawable.shape_bg_gr2_corner_20);
                txtDate.setTextColor(getResources().getColor(R.color.color_gr2));
                txtDate.setText("Total");
                break;
        }
        // Shows any number that setNumber delivered before the view existed.
        setFlowNumber();
        // One full turn every 6000 ms at constant speed, repeated indefinitely.
        animator = ObjectAnimator.ofFloat(imgBlades, "rotation", 0F, 360F);
        animator.setDuration(6000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
    }

    @Override
    public void onDestroyView() {
        // Stops the infinite rotation on the discarded ImageView; the next createView builds a
        // fresh animator.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDestroyView();
    }

    @Override
    public void init(Bundle savedInstanceState) {

    }

    /**
     * The type goes into the arguments Bundle so it survives fragment recreation; a constructor
     * parameter would be lost.
     */
    public static DataSavingFragment getInstance(@DataSavingType int type) {
        DataSavingFragment mInstance = new DataSavingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        mInstance.setArguments(bundle);
        return mInstance;
    }
}
