/*
 * Shows a small top-centred banner over an Activity with the given text and a 切换账号 button, and
 * reports how it ended through ToastChangeListener. show() displays the popup and posts
 * closeRunnable on a main-looper Handler to run after SHOW_TIME. Either that timer or a tap on the
 * button leads to finish(). finish() cancels the pending timer, dismisses the popup if it is
 * showing, and calls exactly one listener method. finish() calls the listener directly, so one
 * must be set before the popup can close.
 */
package com.galdarel.sdk.window;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galdarel.sdk.center.MResource;
import com.galdarel.sdk.util.ScreenInfo;

/**
 * 登录成功后的欢迎提示，可切换账号，3 秒后自动关闭
 */
public class ChangeAccountPopWindow {

    /**
     * Receives the single outcome of one display: ClickChange after a tap on the button, or Close
     * after the timeout.
     */
    public interface ToastChangeListener {
        void ClickChange();

        void Close();
    }

    /**
     * Display time in milliseconds before closeRunnable fires.
     */
    private static final long SHOW_TIME = 3000;

    private Context mContext;
    private PopupWindow mPopupWindow;
    private ToastChangeListener mListener;
    /**
     * Bound to the main looper so the delayed close runs on the UI thread that owns the popup.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private Runnable closeRunnable = new Runnable() {
        @Override
        public void run() {
            finish(false);
        }
    };

    /**
     * Sizes are design units times 4 times the screen scale; with scale 0.5, the 6*4 padding is 12
     * px and the 22*4 popup height is 44 px. The context must be an Activity, because show() casts
     * it.
     */
    public ChangeAccountPopWindow(Context context, String text) {
        this.mContext = context;
        float scale = ScreenInfo.getScale(context);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding((int) (6 * 4 * scale), 0, (int) (6 * 4 * scale), 0);
        layout.setBackgroundResource(MResource.getIdByName(context, "drawable",
                "game_sdk_bg"));

        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 9 * 4 * scale);
        textView.setSingleLine(true);
        textView.setText(text);
        layout.addView(textView);

        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                (int) (40 * 4 * scale), (int) (14 * 4 * scale));
        btnParams.leftMargin = (int) (6 * 4 * scale);
        Button changeButton = new Button(context);
        changeButton.setLayoutParams(btnParams);
        changeButton.setPadding(0, 0, 0, 0);
        changeButton.setText("切换账号");
        changeButton.setTextColor(Color.WHITE);
        changeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 8 * 4 * scale);
        changeButton.setBackgroundResource(MResource.getIdByName(context,
                "drawable", "game_sdk_inputbox2"));
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(true);
            }
        });
        layout.addView(changeButton);

        // Width wraps the text and the button. Focus and outside touches are off, so the banner
        // takes no focus and touches outside it reach the window below.
        mPopupWindow = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT,
                (int) (22 * 4 * scale));
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setAnimationStyle(MResource.getIdByName(context, "style",
                "game_sdk_MyAnim"));
    }

    public void setToastChangeListener(ToastChangeListener listener) {
        this.mListener = listener;
    }

    public void show() {
        Activity activity = (Activity) mContext;
        // A finishing activity gets no popup, since its window is being torn down.
        if (!activity.isFinishing()) {
            mPopupWindow.showAtLocation(activity.getWindow().getDecorView(),
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                    (int) (10 * 4 * ScreenInfo.getScale(mContext)));
        }
        // The timer is posted even when the popup was skipped, so the listener still hears Close
        // after three seconds.
        mHandler.postDelayed(closeRunnable, SHOW_TIME);
    }

    // 切换账号或自动关闭
    private void finish(boolean change) {
        // Removing the timer first keeps a tap from being followed by a second, timed finish()
        // call. The isShowing check covers the case where the popup was never shown.
        mHandler.removeCallbacks(closeRunnable);
        if (mPopupWindow.isShowing())
            mPopupWindow.dismiss();
        if (change)
            mListener.ClickChange();
        else
            mListener.Close();
    }
}
