/*
 * A selectable price tile for a payment screen. Each constructor inflates layout_pay_item into
 * this RelativeLayout and caches its child views. Callers then fill it with setMonth, can switch
 * it to a coin look with setCoinVisible, and toggle the highlight with setChecked. Nothing in the
 * tile flips the checked flag on touch, so the owning screen must call setChecked to keep the
 * right tile selected. setCoinVisible hides the discount badge, so a later setMonth(12, ...) shows
 * it again.
 */
package com.belrador.letterchat.ui.activities.pay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrador.letterchat.R;

public class PayItemLayout extends RelativeLayout {


    View dividerView;

    TextView tvMonth;
    TextView tvMonthTIp;
    TextView tvPerMOnth;
    TextView tvPrice;

    ImageView imgPayOff;
    ImageView imgCoin;

    /**
     * Selection state read by isChecked; it changes only through setChecked.
     */
    boolean isChecked;
    LinearLayout layoutShow;
    TextView tvPerMonthTip;


    public PayItemLayout(Context context) {
        super(context);

        init();
    }
    public PayItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public PayItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * Every constructor runs this, so the cached views exist before any setter is called. The two
     * tip labels are looked up by the platform text1 and text2 ids, so layout_pay_item must give
     * those ids to TextViews.
     */
    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_pay_item, this);

        tvMonth = (TextView) findViewById(R.id.layout_pay_item_month);
        tvMonthTIp = (TextView) findViewById(android.R.id.text1);
        tvPerMonthTip = (TextView) findViewById(android.R.id.text2);
        dividerView = findViewById(R.id.layout_pay_item_divider);
        tvPrice = (TextView) findViewById(R.id.layout_pay_item_money);
        layoutShow = (LinearLayout) findViewById(R.id.layout_pay_item_show);
        imgPayOff = (ImageView) findViewById(R.id.layout_pay_item_pay_off);
        imgCoin = (ImageView) findViewById(R.id.img_coin);

    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Checked paints all four labels and the divider blue and gives a blue-stroked background.
     * Unchecked uses black_100 and a grey stroke. Each branch resets every view the other one
     * touches, so toggling in any order leaves a consistent look.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;

        if (isChecked) {
            tvMonth.setTextColor(getResources().getColor(R.color.color_blue));
            tvMonthTIp.setTextColor(getResources().getColor(R.color.color_blue));
            tvPerMonthTip.setTextColor(getResources().getColor(R.color.color_blue));

            tvPrice.setTextColor(getResources().getColor(R.color.color_blue));
            layoutShow.setBackground(getResources().getDrawable(R.drawable.shape_bg_stroke_1_blue_corner_2));
            dividerView.setBackgroundColor(getResources().getColor(R.color.color_blue));
        }else{
            tvMonth.setTextColor(getResources().getColor(R.color.color_black_100));
            tvMonthTIp.setTextColor(getResources().getColor(R.color.color_black_100));
            tvPrice.setTextColor(getResources().getColor(R.color.color_black_100));
            tvPerMonthTip.setTextColor(getResources().getColor(R.color.color_black_100));
            dividerView.setBackgroundColor(getResources().getColor(R.color.color_black_100));
            layoutShow.setBackground(getResources().getDrawable(R.drawable.shape_bg_stroke_1_grey_corner_2));
        }
    }

    /**
     * The badge appears only for month 12: setMonth(12, price) shows it and setMonth(1, price)
     * hides it. The price string is shown as passed.
     */
    public void setMonth(int month,String price) {
        tvMonth.setText(String.valueOf(month));
        tvPrice.setText(price);
        if (month == 12){
            imgPayOff.setVisibility(VISIBLE);
        }else{
            imgPayOff.setVisibility(GONE);
        }
    }

    public void setCoinVisible() {
        imgCoin.setVisibility(VISIBLE);
        tvPerMonthTip.setVisibility(GONE);
        imgPayOff.setVisibility(GONE);
    }
}
