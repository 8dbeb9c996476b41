/*
 * Shows the ADUnit_Sent ad in a full-screen activity with a close button, and hides the ad area
 * when the manager returns no view.
 */
package com.belrador.letterchat.ad.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belrador.letterchat.R;
import com.belrador.letterchat.ad.ADManager;
import com.belrador.letterchat.ad.ADUnitEnum;

public class ADWindow extends Activity{

    private View viewBg;
    private View closeView;
    private FrameLayout adContainer;


    public static void start(Context context){
        Intent intent = new Intent(context, ADWindow.class);
        // NEW_TASK lets start() be called from a non-activity context such as the application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_ad_window);
        viewBg = findViewById(R.id.layout_ad_window_bg);
        closeView = findViewById(R.id.layout_ad_window_close);
        adContainer = (FrameLayout) findViewById(R.id.layout_ad_window_ad_container);

        // The click listener makes the background clickable, so taps on it are absorbed and do not
        // close the window. Only closeView finishes the activity.
        viewBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        if(ADManager.getInstance().adUnitAvailable(ADUnitEnum.ADUnit_Sent)) {
            View view = ADManager.getInstance().getView(this, ADUnitEnum.ADUnit_Sent);
            if(view!=null){
                // Assumes the layout nests the container inside a LinearLayout whose own parent is
                // a RelativeLayout. Otherwise the casts here and below throw.
                LinearLayout layout = (LinearLayout) adContainer.getParent();
                layout.setVisibility(View.VISIBLE);
                adContainer.addView(view);
                // An ADMobView gets a white frame with the padding and margins removed, so it
                // fills the full width.
                if(view instanceof ADMobView){
                    layout.setBackgroundColor(getResources().getColor(R.color.color_w));
                    layout.setPadding(0,0,0,0);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                }
            }else {
                View parent = (View) adContainer.getParent();
                // When the unit is available but no view comes back, the whole ad frame is hidden
                // and only the close control remains.
                parent.setVisibility(View.GONE);
            }
        }

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations removes the exit transition.
        overridePendingTransition(0, 0);
    }
}
