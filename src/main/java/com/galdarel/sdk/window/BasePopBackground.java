/*
 * Builds the framed background for SDK popups from a drawable. Optional back and close image
 * buttons sit in the top corners and forward their clicks to a PopWindowInterface. An optional
 * centred title has a divider line under it. Static helpers show a content view as a focused,
 * centred PopupWindow and style buttons laid out in rows. Sizes are design units times 4 times
 * scale; at scale 1.5 a corner button is 108 px with a 36 px inset.
 */
package com.galdarel.sdk.window;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarel.sdk.center.MResource;
import com.galdarel.sdk.listener.PopWindowInterface;

/**
 * SDK 窗口的背景框：返回、关闭按钮和标题
 */
public class BasePopBackground extends RelativeLayout {

    public BasePopBackground(Activity activity, float scale, boolean hasBack,
                             boolean hasClose, boolean hasTitle,
                             final PopWindowInterface popWindowInterface) {
        super(activity);
        // MResource yields 0 for a missing drawable, and setBackgroundResource(0) then simply
        // leaves no background.
        setBackgroundResource(MResource.getIdByName(activity, "drawable",
                "game_sdk_bg"));
        int size = (int) (18 * 4 * scale);
        int margin = (int) (6 * 4 * scale);

        if (hasBack) {
            addControl(activity, size, margin, RelativeLayout.ALIGN_PARENT_LEFT, "返回", "game_sdk_bt_back",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // popWindowInterface is read only on a click, so it can be null when
                            // both hasBack and hasClose are false.
                            popWindowInterface.backbuttonclick();
                        }
                    });
        }

        if (hasClose) {
            addControl(activity, size, margin, RelativeLayout.ALIGN_PARENT_RIGHT, "关闭", "game_sdk_close",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popWindowInterface.closewindow();
                        }
                    });
        }

        if (hasTitle) {
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The top margin equals the text size, 12*4*scale px, which is 72 px at scale 1.5.
            titleParams.topMargin = (int) (12 * 4 * scale);
            TextView title = new TextView(activity);
            title.setLayoutParams(titleParams);
            title.setTextColor(Color.WHITE);
            title.getPaint().setFakeBoldText(true);
            // Pixel units tie the text to the screen scale rather than to the user's font size
            // setting.
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12 * 4 * scale);
            // The title text comes from the com.cyviza.sdk R class rather than a lookup through
            // MResource.
            title.setText(activity.getString(com.cyviza.sdk.R.string.title));
            addView(title);

            RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, Math.max(1, (int) (0.5f * 4 * scale)));
            lineParams.topMargin = (int) (30 * 4 * scale);
            ImageView line = new ImageView(activity);
            line.setLayoutParams(lineParams);
            line.setBackgroundResource(MResource.getIdByName(activity,
                    "drawable", "game_sdk_title_line"));
            addView(line);
        }
    }

    // 顶角的一个按钮（返回在左，关闭在右）
    private void addControl(Activity activity, int size, int margin, int side, String description,
                            String drawable, View.OnClickListener listener) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        // side is ALIGN_PARENT_LEFT or ALIGN_PARENT_RIGHT; both side margins are set, so either
        // corner gets the same inset.
        params.addRule(side);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.leftMargin = margin;
        params.rightMargin = margin;
        params.topMargin = margin;
        ImageView control = new ImageView(activity);
        control.setLayoutParams(params);
        control.setContentDescription(description);
        control.setBackgroundResource(MResource.getIdByName(activity, "drawable", drawable));
        control.setOnClickListener(listener);
        addView(control);
    }

    // 以 content 为内容居中弹出 SDK 窗口
    public static PopupWindow showCentered(Activity activity, View content, int width, int height) {
        PopupWindow window = new PopupWindow(content, width, height);
        // Focus lets the popup's text fields take keyboard input.
        window.setFocusable(true);
        window.setOutsideTouchable(false);
        // ADJUST_RESIZE shrinks the popup when the soft keyboard opens, keeping its inputs in
        // view.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // If the style name is missing, the id is 0, which means no animation.
        window.setAnimationStyle(MResource.getIdByName(activity, "style", "game_sdk_MyAnim"));
        // The decor view supplies the window token, so the activity's window must already be
        // attached.
        window.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        return window;
    }

    // 一行里平分宽度的按钮
    public static LinearLayout.LayoutParams rowButtonParams(float scale) {
        // Width 0 with weight 1 splits the row evenly, so three buttons each take a third of it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0, (int) (18 * 4 * scale), 1);
        params.leftMargin = (int) (2 * 4 * scale);
        params.rightMargin = (int) (2 * 4 * scale);
        return params;
    }

    // SDK 窗口的按钮样式
    public static void setupButton(Activity activity, float scale, Button button, String text,
                                   LinearLayout.LayoutParams params) {
        button.setLayoutParams(params);
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, 0, 0, 0);
        // The text is 9*4*scale px, half the height from rowButtonParams; at scale 1.5 that is 54
        // px in a 108 px button.
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 9 * 4 * scale);
        button.setTextColor(Color.WHITE);
        button.setText(text);
        button.setBackgroundResource(MResource.getIdByName(activity,
                "drawable", "game_sdk_inputbox2"));
    }
}
