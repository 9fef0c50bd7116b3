/*
 * Shows a centred account login popup with username and password fields, a login button, and a row
 * of register, QQ and Weibo buttons enabled by ConfigInfo flags. The login button checks the
 * fields, starts a progress dialog and sends the encoded login JSON through MarketAPI.checkLogin,
 * with this object as the listener. onSuccess and onError stop the dialog. On a server code of 1,
 * onSuccess stores the session in the "abc" preferences, updates GMcenter, dismisses the popup and
 * calls the LoginListener with "1". The other buttons dismiss this popup and hand over to
 * PhoneRegisterPopWindow or ToolBarWebPopWindowFloat.
 */
package com.galdarel.sdk.window;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.galdarel.sdk.center.GMcenter;
import com.galdarel.sdk.center.MResource;
import com.galdarel.sdk.data.ConfigInfo;
import com.galdarel.sdk.listener.LoginListener;
import com.galdarel.sdk.listener.PopWindowInterface;
import com.galdarel.sdk.util.ApiAsyncTask;
import com.galdarel.sdk.util.HttpHelper;
import com.galdarel.sdk.util.MarketAPI;
import com.galdarel.sdk.util.ProgressDialogUtil;
import com.galdarel.sdk.util.ScreenInfo;
import com.galdarel.sdk.util.TextUtil;
import com.galdarel.sdk.util.ToastUtil;
import com.galdarel.sdk.util.Utils;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 账号登录窗口
 */
public class LoginPopWindow implements ApiAsyncTask.ApiRequestListener {

    private Activity mActivity;
    private PopupWindow mPopupWindow;
    private LoginListener ls;
    private ConfigInfo configInfo;
    private boolean hasBack;
    private float scale;

    /**
     * Popup size in design units times 4, multiplied by scale when shown, e.g. 748 by 580 px at
     * scale 1.
     */
    private int designWidth = 187 * 4;
    private int designHeight = 145 * 4;

    private EditText editusername, editpassword;
    private Button buttonLogin, buttonRegister, buttonQQ, buttonWeibo;

    public LoginPopWindow(Activity activity, boolean hasBack, String user,
                          String pwd, LoginListener ls, ConfigInfo configInfo) {
        this.mActivity = activity;
        this.hasBack = hasBack;
        this.ls = ls;
        this.configInfo = configInfo;
        scale = ScreenInfo.getScale(mActivity);

        // The widgets are created before initUI() runs, because initUI() lays them out and
        // attaches their listeners.
        editusername = new EditText(mActivity);
        editpassword = new EditText(mActivity);
        buttonLogin = new Button(mActivity);
        buttonRegister = new Button(mActivity);
        buttonQQ = new Button(mActivity);
        buttonWeibo = new Button(mActivity);
        // A null user or password leaves that field empty; otherwise the field is pre-filled.
        if (user != null)
            editusername.setText(user);
        if (pwd != null)
            editpassword.setText(pwd);

        // When the activity is finishing, nothing is shown and mPopupWindow stays null, which
        // dismiss() allows for.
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
        // Both the close and back callbacks only dismiss this popup; neither one calls the
        // LoginListener.
        BasePopBackground basePopBackGround = new BasePopBackground(mActivity, scale,
                hasBack, true, true, new PopWindowInterface() {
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
        // Places the form 36*4*scale px below the top of the background, e.g. 144 px at scale 1.
        bodyParams.topMargin = (int) (36 * 4 * scale);
        LinearLayout body = new LinearLayout(mActivity);
        body.setLayoutParams(bodyParams);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setGravity(Gravity.CENTER_HORIZONTAL);

        setupEdit(editusername, "请输入账号", 0);
        setupEdit(editpassword, "请输入密码", (int) (9 * 4 * scale));
        editpassword.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        body.addView(editusername);
        body.addView(editpassword);

        LinearLayout.LayoutParams loginParams = new LinearLayout.LayoutParams(
                (int) (165 * 4 * scale), (int) (18 * 4 * scale));
        loginParams.topMargin = (int) (5 * 4 * scale);
        BasePopBackground.setupButton(mActivity, scale, buttonLogin, "登录", loginParams);
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are trimmed, so a field holding only spaces counts as empty in login().
                login(editusername.getText().toString().trim(),
                        editpassword.getText().toString().trim());
            }
        });
        body.addView(buttonLogin);

        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                (int) (165 * 4 * scale), (int) (18 * 4 * scale));
        rowParams.topMargin = (int) (5 * 4 * scale);
        LinearLayout row = new LinearLayout(mActivity);
        row.setLayoutParams(rowParams);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER);

        // Each button group is added only when its flag is exactly 1. With both flags off, the row
        // stays empty but still takes its fixed height.
        if (configInfo.getISUSEPHONEREGISTER() == 1) {
            BasePopBackground.setupButton(mActivity, scale, buttonRegister, "注册",
                    BasePopBackground.rowButtonParams(scale));
            buttonRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    new PhoneRegisterPopWindow(mActivity, ls, configInfo);
                }
            });
            row.addView(buttonRegister);
        }
        if (configInfo.getTHIRDSTATUS() == 1) {
            BasePopBackground.setupButton(mActivity, scale, buttonQQ, "QQ登录",
                    BasePopBackground.rowButtonParams(scale));
            buttonQQ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // Hands over to the web window with the act "qqlogin"; the Weibo button does
                    // the same with "sinalogin".
                    ToolBarWebPopWindowFloat.getInstance(mActivity).setParam("qqlogin", null);
                }
            });
            row.addView(buttonQQ);
            BasePopBackground.setupButton(mActivity, scale, buttonWeibo, "微博登录",
                    BasePopBackground.rowButtonParams(scale));
            buttonWeibo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    ToolBarWebPopWindowFloat.getInstance(mActivity).setParam("sinalogin", null);
                }
            });
            row.addView(buttonWeibo);
        }
        body.addView(row);

        basePopBackGround.addView(body);
        return basePopBackGround;
    }

    private void setupEdit(EditText edit, String hint, int topMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (int) (165 * 4 * scale), (int) (18 * 4 * scale));
        params.topMargin = topMargin;
        edit.setLayoutParams(params);
        edit.setHint(hint);
        edit.setSingleLine(true);
        edit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 9 * 4 * scale);
        edit.setTextColor(Color.BLACK);
        edit.setPadding((int) (6 * 4 * scale), 0, 0, 0);
        edit.setGravity(Gravity.CENTER_VERTICAL);
        edit.setBackgroundResource(MResource.getIdByName(mActivity,
                "drawable", "game_sdk_inputbox"));
    }

    private void login(String user, String pwd) {
        // A rejected attempt shows a toast, sends no request and starts no progress dialog.
        if (TextUtil.isEmpty(user) || TextUtil.isEmpty(pwd)) {
            ToastUtil.showShortToast(mActivity, "账号或密码不能为空");
            return;
        }
        ProgressDialogUtil.startLoad(mActivity, "");
        // The JSON from getJsonInfo goes through Utils.toEncode, then is URL-encoded with the
        // platform default charset before MarketAPI sends it. The reply arrives in onSuccess or
        // onError.
        MarketAPI.checkLogin(mActivity, this, URLEncoder.encode(Utils.toEncode(
                Utils.getJsonInfo("login", mActivity, user, pwd, configInfo))));
    }

    @Override
    public void onSuccess(int requestCode, Object response) {
        // Replies for any other request code are ignored, and the progress dialog is left running.
        if (requestCode != 3)
            return;
        ProgressDialogUtil.stopLoad();
        // A null response is turned into an empty string so the FAIL comparison cannot throw.
        String text = response == null ? "" : response.toString();
        if (text.equals(HttpHelper.FAIL)) {
            ToastUtil.showShortToast(mActivity, "网络连接失败");
            return;
        }
        JSONObject json;
        int code;
        // Any failure while decoding or parsing gets the same toast as a login the server rejects.
        try {
            json = new JSONObject(Utils.jsonDecoder(text));
            code = Utils.checkInt(json.opt("code"));
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showShortToast(mActivity, "账号或密码有误");
            return;
        }
        if (code != 1) {
            ToastUtil.showShortToast(mActivity, "账号或密码有误");
            return;
        }

        // Falls back to the typed username when the reply has no username or an empty one.
        String user = json.optString("username", "");
        if (TextUtil.isEmpty(user))
            user = editusername.getText().toString().trim();
        // commit() writes synchronously, so the session is saved before GMcenter is updated and
        // the listener runs. The stored password is whatever the field holds when the reply
        // arrives.
        SharedPreferences.Editor editor = mActivity.getSharedPreferences("abc",
                Context.MODE_PRIVATE).edit();
        editor.putString("sessionid", json.optString("sessionid", ""));
        editor.putString("u", user);
        editor.putString("p", editpassword.getText().toString().trim());
        editor.putString("logintype", "1");
        editor.commit();

        // GMcenter is marked logged in before the popup closes and before loginSuccessed("1"), so
        // the listener sees the new user and uid. A missing uid is stored as 0 by optInt.
        GMcenter gMcenter = GMcenter.getInstance(mActivity);
        gMcenter.setUsername(user);
        gMcenter.setUid(json.optInt("uid"));
        gMcenter.setIsLogin(1);
        dismiss();
        if (ls != null)
            ls.loginSuccessed("1");
    }

    @Override
    public void onError(int requestCode, int errorCode) {
        // Only the login request stops the progress dialog here; network errors get the same toast
        // as a FAIL reply.
        if (requestCode == 3) {
            ProgressDialogUtil.stopLoad();
            ToastUtil.showShortToast(mActivity, "网络连接失败");
        }
    }
}
