package com.belrador.letterchat.ui.activities.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.belrador.letterchat.R;
import com.belrador.letterchat.ad.ADManager;
import com.belrador.letterchat.ad.ADUnitEnum;
import com.belrador.letterchat.ad.widgets.ADFBView;
import com.belrador.letterchat.center.AccountCenter;
import com.belrador.letterchat.model.EmailFolderModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation drawer of the main screen: an ad on top, the accounts and folders of
 * NavigationLayout, the category grid (Attachments first) and the footer.
 */
public class DrawerNavigationLayout extends NavigationLayout {

    private IDrawerController controller;
    private CategoryItemLayout categoryLayout;
    private NavFooterView footerView;

    public DrawerNavigationLayout(Context context) {
        super(context);
        initDrawer();
    }

    public DrawerNavigationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawer();
    }

    private void initDrawer() {
        categoryLayout = new CategoryItemLayout(getContext());
        footerView = new NavFooterView(getContext());
        footerContainer.addView(categoryLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footerContainer.addView(footerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setCategoriesFooter();
    }

    public void setController(IDrawerController controller) {
        this.controller = controller;
    }

    @Override
    protected void closeNavigation() {
        super.closeNavigation();
        if (controller != null) {
            controller.closeDrawer();
        }
    }

    /**
     * Puts the drawer's ad view on top, replacing the one shown before; null removes it.
     */
    public void setAdUnitView(View adView) {
        headerContainer.removeAllViews();
        if (adView != null) {
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            headerContainer.addView(adView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Shows the next ad in the ad view, if there is one.
     */
    public void setAdUnitNext() {
        if (!ADManager.getInstance().adUnitAvailable(ADUnitEnum.ADUnit_DrawerNavigation_Top)) {
            // the unit is off, as for VIP: the ad shown before goes
            setAdUnitView(null);
        } else if (headerContainer.getChildCount() > 0 && headerContainer.getChildAt(0) instanceof ADFBView) {
            ((ADFBView) headerContainer.getChildAt(0)).setData(ADManager.getInstance().getAvailableAdUnitItem());
        }
    }

    /**
     * Fills the category grid from the categories AccountCenter holds; position 0 is the
     * attachments entry.
     */
    public void setCategoriesFooter() {
        List<EmailFolderModel> list = new ArrayList<>();
        EmailFolderModel attachments = new EmailFolderModel();
        attachments.id = "Attachments";
        attachments.folder = getResources().getString(R.string.attachments);
        list.add(attachments);
        list.addAll(AccountCenter.getInstance().getCategoryList());
        categoryLayout.setItems(list);
    }
}
