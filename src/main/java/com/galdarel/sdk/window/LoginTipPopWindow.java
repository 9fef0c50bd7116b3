/*
 * Shows a centred notice asking the player to bind a phone or complete identity verification, with
 * two buttons. 前往账户中心 dismisses the popup and opens ToolBarWebPopWindowFloat with the "manage"
 * act, the same act as FloatView's account-centre item. 不再提示 dismisses the popup and records the
 * opt-out both in the "notips" preferences and in GMcenter. The close and back callbacks only
 * dismiss, so closing the popup that way records nothing.
 */
package com.galdarel.sdk.window;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarel.sdk.center.GMcenter;
import com.galdarel.sdk.listener.PopWindowInterface;
import com.galdarel.sdk.util.ScreenInfo;

/**
 * 登录后提示绑定手机或实名认证
 */
public class LoginTipPopWindow {

    private Activity mActivity;
    private PopupWindow mPopupWindow;
    private float scale;

    /**
     * Design size is 187 by 110 units times 4, scaled when shown: 748 by 440 px at scale 1,
     * shorter than the login popup because it has no input fields.
     */
    private int designWidth = 187 * 4;
    private int designHeight = 110 * 4;

    private TextView textTip;
    private Button buttonManage, buttonNoTips;

    public LoginTipPopWindow(Activity activity) {
        this.mActivity = activity;
        scale = ScreenInfo.getScale(mActivity);
        textTip = new TextView(mActivity);
        buttonManage = new Button(mActivity);
        buttonNoTips = new Button(mActivity);

        // A finishing activity gets no popup and mPopupWindow stays null; dismiss() checks for
        // that.
        if (!mActivity.isFinishing()) {
            mPopupWindow = BasePopBackground.showCentered(mActivity, initUI(),
                    (int) (designWidth * scale), (int) (designHeight * scale));
        }
    }

    private void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing())
            mPopupWindow.dismiss();
    }

    private View initUI() {
        BasePopBackground basePopBackGround = new BasePopBackground(mActivity, scale,
                false, true, false, new PopWindowInterface() {
            @Override
            public void closewindow() {
                dismiss();
            }

            @Override
            public void backbuttonclick() {
                dismiss();
            }
        });

        RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The text starts 28*4*scale px down, e.g. 112 px at scale 1, and wraps within 165*4*scale
        // px.
        bodyParams.topMargin = (int) (28 * 4 * scale);
        LinearLayout body = new LinearLayout(mActivity);
        body.setLayoutParams(bodyParams);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(
                (int) (165 * 4 * scale), LinearLayout.LayoutParams.WRAP_CONTENT);
        textTip.setLayoutParams(tipParams);
        textTip.setTextColor(Color.WHITE);
        textTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, 9 * 4 * scale);
        textTip.setGravity(Gravity.CENTER);
        textTip.setText("您的账号尚未绑定手机或完成实名认证，为了账号安全，请前往账户中心完善信息");
        body.addView(textTip);

        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                (int) (165 * 4 * scale), (int) (18 * 4 * scale));
        // The button row sits 12*4*scale px below the text, and both buttons take their size from
        // rowButtonParams.
        rowParams.topMargin = (int) (12 * 4 * scale);
        LinearLayout row = new LinearLayout(mActivity);
        row.setLayoutParams(rowParams);
        row.setOrientation(LinearLayout.HORIZONTAL);

        BasePopBackground.setupButton(mActivity, scale, buttonManage, "前往账户中心",
                BasePopBackground.rowButtonParams(scale));
        buttonManage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ToolBarWebPopWindowFloat.getInstance(mActivity).setParam("manage", null);
            }
        });
        BasePopBackground.setupButton(mActivity, scale, buttonNoTips, "不再提示",
                BasePopBackground.rowButtonParams(scale));
        buttonNoTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The opt-out is saved to preferences with a synchronous commit and mirrored into
                // GMcenter, so after the tap both the stored flag and the in-memory value read
                // "1".
                SharedPreferences.Editor editor = mActivity.getSharedPreferences(
                        "notips", Context.MODE_PRIVATE).edit();
                editor.putString("notips", "1");
                editor.commit();
                GMcenter.getInstance(mActivity).setISNOTIPS("1");
            }
        });
        row.addView(buttonManage);
        row.addView(buttonNoTips);
        body.addView(row);

        basePopBackGround.addView(body);
        return basePopBackGround;
    }
}
