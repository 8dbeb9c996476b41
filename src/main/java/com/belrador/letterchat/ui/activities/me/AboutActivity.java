/*
 * Shows the app version and some display metrics on an About screen. initData reads versionName
 * for this package from PackageManager, falling back to fixed text if the lookup throws. It then
 * writes the screen width and height from AppConfig, the density and the dpi as newline-separated
 * lines into infoView.
 */
package com.belrador.letterchat.ui.activities.me;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.common.lib.navigation.NavBarView;
import com.common.lib.ui.BaseActivity;
import com.common.lib.utils.DipPixUtil;
import com.belrador.letterchat.R;
import com.belrador.letterchat.application.AppConfig;

public class AboutActivity extends BaseActivity {

    TextView tvVer;
    TextView infoView;
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }
    
    /**
     * This screen reads no intent extras.
     */
    protected void initBundleExtra(){
    }

    @Override
    protected void findViewById() {
        tvVer = (TextView) findView(R.id.tv_version);
        infoView = (TextView) findView(R.id.layout_about_input_info);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        String packageName = getPackageName();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(packageName, 0);
            // The version string resource is formatted with versionName as its argument.
            tvVer.setText(getString(R.string.version, info.versionName));
            
        } catch (Exception e) {
            tvVer.setText("V1.0.0");  
        }
        StringBuffer sb = new StringBuffer();
        // Width and height come from AppConfig and are only read here, not measured by this
        // screen.
        sb.append("Screen W: ").append(String.valueOf(AppConfig.screenWidth)).append(" H: ").append(String.valueOf(AppConfig.screenHeight)); 
        sb.append("\n");
        sb.append("Density : ").append(DipPixUtil.getDensity(this));
        sb.append("\n");
        sb.append("Dpi : ").append(DipPixUtil.getDpi(this));
        sb.append("\n");
        infoView.setText(sb.toString());
    }

    @Override
    protected void initTitle(NavBarView navBar) {
        // setBackPressed is called before the title is set.
        setBackPressed();
        navBar.setTitle(getString(R.string.setting_about));
    }

}
