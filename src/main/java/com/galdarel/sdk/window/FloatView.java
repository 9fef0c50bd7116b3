/*
 * Keeps one floating button per Activity pinned to the top-left of the content view, with a menu
 * panel to its right that the button toggles. show() attaches both views, and hide() and destroy()
 * detach them. The menu is rebuilt from GMcenter's ConfigInfo each time it opens. Picking an item
 * opens ToolBarWebPopWindowFloat with that item's act and keeps that window as showListener. Later
 * hide() and onResume() calls then forward onHide and onShow to it.
 */
package com.galdarel.sdk.window;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarel.sdk.center.GMcenter;
import com.galdarel.sdk.center.MResource;
import com.galdarel.sdk.data.ConfigInfo;
import com.galdarel.sdk.listener.ShowListener;
import com.galdarel.sdk.util.ScreenInfo;
import com.galdarel.sdk.util.Utils;

/**
 * 登录后显示的悬浮按钮，点击展开网页菜单
 */
public class FloatView {

    /**
     * Shared instance; getInstance replaces it when asked for a different Activity.
     */
    private static FloatView instance;

    private Activity mActivity;
    private float scale;
    private ImageView floatButton;
    private LinearLayout menu;
    private ShowListener showListener;

    /**
     * Returns the cached instance only if it was built for this same Activity; otherwise it builds
     * a new one with new views.
     */
    public static FloatView getInstance(Activity activity) {
        if (instance == null || instance.mActivity != activity)
            instance = new FloatView(activity);
        return instance;
    }

    private FloatView(Activity activity) {
        this.mActivity = activity;
        scale = ScreenInfo.getScale(activity);
        // Button edge in pixels is 18 design units times 4 times scale, e.g. 72 px at scale 1.
        int size = (int) (18 * 4 * scale);

        floatButton = new ImageView(activity);
        floatButton.setContentDescription("悬浮按钮");
        floatButton.setBackgroundResource(MResource.getIdByName(activity,
                "drawable", "game_sdk_float"));
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(size, size);
        buttonParams.gravity = Gravity.TOP | Gravity.LEFT;
        floatButton.setLayoutParams(buttonParams);
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menu.getVisibility() == View.VISIBLE)
                    menu.setVisibility(View.GONE);
                else
                    showMenu();
            }
        });

        menu = new LinearLayout(activity);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundResource(MResource.getIdByName(activity,
                "drawable", "game_sdk_bg"));
        FrameLayout.LayoutParams menuParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        menuParams.gravity = Gravity.TOP | Gravity.LEFT;
        // A left margin equal to the button size places the menu flush against the button's right
        // edge.
        menuParams.leftMargin = size;
        menu.setLayoutParams(menuParams);
        menu.setVisibility(View.GONE);
    }

    public void show() {
        ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        // Skipped when the button is already in this content view, so repeated show() calls add
        // nothing twice. Both views are first detached from any earlier parent. The menu is added
        // before the button so the button is drawn above it.
        if (floatButton.getParent() != content) {
            Utils.removeParentView(floatButton);
            Utils.removeParentView(menu);
            content.addView(menu);
            content.addView(floatButton);
        }
    }

    public void hide() {
        // Collapses the menu so it is closed when the views are attached again.
        menu.setVisibility(View.GONE);
        Utils.removeParentView(floatButton);
        Utils.removeParentView(menu);
        // showListener is only set once a menu item has been picked; before that, hide() and
        // onResume() notify nobody.
        if (showListener != null)
            showListener.onHide();
    }

    public void onResume() {
        if (showListener != null)
            showListener.onShow();
    }

    /**
     * Clears the static instance only if it still points here, so destroying an older instance
     * cannot drop one built for a newer Activity.
     */
    public void destroy() {
        Utils.removeParentView(floatButton);
        Utils.removeParentView(menu);
        if (instance == this)
            instance = null;
    }

    // 按服务器配置生成菜单
    private void showMenu() {
        // Starts empty each time so items never pile up. Each flag equal to 1 adds one item; with
        // every flag off, the panel opens with no items.
        menu.removeAllViews();
        ConfigInfo configInfo = GMcenter.getConfigInfo();
        if (configInfo.getMANAGE() == 1)
            addItem("账户中心", "manage");
        if (configInfo.getBBS() == 1)
            addItem("游戏专区", "bbs");
        if (configInfo.getPACK() == 1)
            addItem("游戏礼包", "pack");
        if (configInfo.getPLAYLOG() == 1)
            addItem("充值查询", "payorder");
        if (configInfo.getMOREAPP() == 1)
            addItem("更多游戏", "moreapp");
        menu.setVisibility(View.VISIBLE);
    }

    private void addItem(String text, final String act) {
        TextView item = new TextView(mActivity);
        item.setText(text);
        item.setTextColor(Color.WHITE);
        item.setTextSize(TypedValue.COMPLEX_UNIT_PX, 9 * 4 * scale);
        int pad = (int) (4 * 4 * scale);
        item.setPadding(pad, pad, pad, pad);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.setVisibility(View.GONE);
                ToolBarWebPopWindowFloat window = ToolBarWebPopWindowFloat.getInstance(mActivity);
                window.setParam(act, null);
                // The last opened web window becomes the target of hide() and onResume()
                // notifications.
                showListener = window;
            }
        });
        menu.addView(item);
    }
}
