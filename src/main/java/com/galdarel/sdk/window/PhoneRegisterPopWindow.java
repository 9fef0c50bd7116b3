/*
 * Builds and shows a centred popup for registering an account by phone number. The popup has a
 * region picker, a phone field, a verification-code field with a send button, a password field and
 * a register button. The constructor creates every widget, takes the region lists from ConfigInfo,
 * then builds the view tree and shows it, so the widget fields must exist before initUI runs.
 * Clicks go through getVerifyCode and register, which start MarketAPI requests with this object as
 * listener. Replies arrive in onSuccess or onError by request code (10 for the code, 15 for
 * registration), which clear the in-flight flags and post messages to mHandler for toasts, saving
 * credentials and opening LoginPopWindow.
 */
package com.galdarel.sdk.window;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarel.sdk.center.GMcenter;
import com.galdarel.sdk.center.MResource;
import com.galdarel.sdk.data.ConfigInfo;
import com.galdarel.sdk.listener.LoginListener;
import com.galdarel.sdk.listener.PopWindowInterface;
import com.galdarel.sdk.util.ApiAsyncTask;
import com.galdarel.sdk.util.MarketAPI;
import com.galdarel.sdk.util.ProgressDialogUtil;
import com.galdarel.sdk.util.ScreenInfo;
import com.galdarel.sdk.util.ToastUtil;
import com.galdarel.sdk.util.ToolsUtil;
import com.galdarel.sdk.util.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the request listener so this same instance receives the replies to both requests it
 * starts; the lint suppression covers mHandler being an anonymous Handler subclass that holds this
 * window.
 */
@SuppressLint("HandlerLeak")
public class PhoneRegisterPopWindow implements ApiAsyncTask.ApiRequestListener {

    private Activity mActivity;
    private GMcenter gMcenter;
    private PopupWindow mPopupWindow;
    private LoginListener ls;
    private ConfigInfo configInfo;
    /**
     * Pixel multiplier from ScreenInfo applied to every design size; sizes are written as units
     * times 4, so a width of 187*4 = 748 at scale 0.5 becomes 374 px.
     */
    private float scale;

    // 用户界面初始值
    private int designWidth = 187 * 4;
    /**
     * Together with designWidth this sets both the PopupWindow size and the root RelativeLayout
     * size, so changing one keeps the two in step.
     */
    private int designHeight = 145 * 4;

    /**
     * editcountry shows the chosen region name; it is disabled in initUI, so only a list selection
     * changes its text.
     */
    private EditText editusername, editcountry;
    /**
     * countryCode is hidden and only stores the dial code sent with both requests; initUI starts
     * it at "86" alongside the "大陆" label.
     */
    private EditText countryCode, editcode, editPwd, editpassword2;
    private Button clearusername;
    /**
     * countrys and countryCodes are parallel lists: the same index gives a region name and its
     * dial code, which dropdowcountrySelected relies on.
     */
    private ArrayList<String> countrys;
    private ArrayList<String> countryCodes;

    private Button button;
    /**
     * Overlay holding the region list; it sits in the root RelativeLayout above the form, and
     * showCountryList moves it by changing linearCountryListParams.
     */
    private LinearLayout linearCountryList;
    private RelativeLayout.LayoutParams linearCountryListParams;
    private ListView listCountrys;

    private Button buttonGetCheckCode;

    /**
     * True while a code request is outstanding; requestGetVerifyCode does nothing while it is set,
     * and onSuccess or onError for request 10 clears it.
     */
    private boolean verifyCodeGet;
    /**
     * Same guard for the registration request, cleared by onSuccess or onError for request 15.
     */
    private boolean registerPhone;

    /**
     * Seconds of the last accepted send, or -1 when no cooldown applies; failed send replies put
     * it back to -1 so the user can retry at once.
     */
    private long oldTime = -1; // 验证码请求时间

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this window, so
     * messages posted from the request callbacks are handled on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Every message posted here carries a String or null obj: showToastTips passes text,
            // the list click passes a position, and getResultCode passes nothing, so the cast does
            // not fail.
            String str = (String) msg.obj;
            switch (msg.what) {
                // Registration succeeded: close the popup, store the trimmed phone and password
                // under keys "u" and "p", then open LoginPopWindow with the same values; the
                // fields are still readable after dismiss because they are held here.
                case 0:
                    ToastUtil.showShortToast(mActivity, "注册成功");
                    mPopupWindow.dismiss();
                    // 注册成功，保存账号密码
                    SharedPreferences sp = mActivity.getSharedPreferences("abc",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor et = sp.edit();
                    et.putString("u", editusername.getText().toString().trim());
                    et.putString("p", editPwd.getText().toString().trim());
                    et.commit();
                    new LoginPopWindow(mActivity, true, editusername.getText()
                            .toString().trim(), editPwd.getText().toString().trim(), ls,
                            configInfo);
                    break;
                // Reached when the server answers -1 or -3 to the registration request.
                case 1:
                    ToastUtil.showShortToast(mActivity, "手机号码已经绑定账号,请直接使用手机号码登录");
                    break;
                // 2001 and 2002 show whatever text showToastTips was given.
                case 2001:
                    ToastUtil.showShortToast(mActivity, str);
                    break;
                case 2002:
                    ToastUtil.showShortToast(mActivity, str);
                    break;
                // Position of the tapped row, sent as a string by the list click listener.
                case 2018:// 下拉地区选择
                    dropdowcountrySelected(msg.obj.toString());
                    break;
                case -1111:// 验证码有误
                    ToastUtil.showShortToast(mActivity, "验证码有误");
                    break;
                case -1112:
                    ToastUtil.showShortToast(mActivity, "该手机号码已经绑定其他账号");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Order matters: widgets are created first because initUI configures and reuses these fields,
     * and loadData fills the list before showWindow builds and displays the view.
     */
    public PhoneRegisterPopWindow(Activity mActivity, LoginListener ls,
                                  ConfigInfo configInfo) {
        this.mActivity = mActivity;
        this.configInfo = configInfo;
        gMcenter = GMcenter.getInstance(this.mActivity);
        this.ls = ls;
        scale = ScreenInfo.getInstance().getScale(this.mActivity);

        editusername = new EditText(mActivity);
        editcountry = new EditText(mActivity);
        countryCode = new EditText(mActivity);
        countrys = new ArrayList<String>();
        countryCodes = new ArrayList<String>();
        listCountrys = new ListView(mActivity);
        editcode = new EditText(mActivity);
        buttonGetCheckCode = new Button(mActivity);
        clearusername = new Button(mActivity);
        editPwd = new EditText(mActivity);
        editpassword2 = new EditText(mActivity);
        button = new Button(mActivity);
        linearCountryList = new LinearLayout(mActivity);


        // The freshly created lists are replaced by the ConfigInfo lists; if these come back null
        // or empty, loadData leaves the region list without an adapter.
        countrys = ConfigInfo.getCountrys();
        countryCodes = ConfigInfo.getCountryCodes();

        loadData();
        showWindow();
    }

    /**
     * Nothing is shown once the activity is finishing; otherwise a new TextView is passed as
     * anchor and the popup is placed at the centre with zero offsets.
     */
    private void showWindow() {
        if (!mActivity.isFinishing()) {
            TextView anchor = new TextView(mActivity);
            createPopWindow(anchor);
        }
    }

    /**
     * The PopupWindow is built only once, from initUI at design size times scale; later calls
     * reuse it and only reapply flags.
     */
    private void createPopWindow(TextView anchor) {
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(initUI(), (int) (designWidth
                    * scale), (int) (designHeight * scale));
        }

        // Focusable so the EditTexts can take input and the keyboard; outside touches do not
        // dismiss; the resize mode lets the keyboard shrink the window instead of covering fields.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 设置popWindow的显示和消失动画
        mPopupWindow.setAnimationStyle(MResource.getIdByName(mActivity, "style",
                "game_sdk_MyAnim"));
        // Applies the flag changes to a window that may already exist before it is shown again.
        mPopupWindow.update();
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

            }
        });
        // 居中显示
        mPopupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);

    }

    /**
     * Builds the view tree: a root RelativeLayout of design size holds the background with the
     * title and form, and the region overlay is added after it so it draws on top; the root is
     * returned as popup content.
     */
    private View initUI() {
        // The close callback only dismisses; the back callback dismisses and then calls
        // gMcenter.checkLogin.
        BasePopBackground basePopBackGround = new BasePopBackground(mActivity, scale,
                true, true, false, new PopWindowInterface() {
            @Override
            public void closewindow() {
                mPopupWindow.dismiss();
            }

            @Override
            public void backbuttonclick() {
                mPopupWindow.dismiss();
                gMcenter.checkLogin();
            }
        });

        // Height 145*4*scale equals designHeight times scale, so the background fills the whole
        // root.
        RelativeLayout.LayoutParams basePopBackGroundParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, (int) (145 * 4 * scale));
        basePopBackGround.setLayoutParams(basePopBackGroundParams);

        RelativeLayout.LayoutParams toptitlelayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout toptitle = new LinearLayout(mActivity);
        toptitle.setLayoutParams(toptitlelayoutParams);
        toptitle.setOrientation(LinearLayout.HORIZONTAL);
        toptitlelayoutParams.topMargin = (int) (12 * 4 * scale);
        toptitle.setGravity(Gravity.CENTER_HORIZONTAL);// 设置子物件水平居中对齐
        TextView txttitle = new TextView(mActivity);
        txttitle.setTextColor(Color.WHITE);
        txttitle.setText("立即注册");
        TextPaint tp = txttitle.getPaint();
        tp.setFakeBoldText(true);
        txttitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12 * 4 * scale);
        toptitle.addView(txttitle);

        RelativeLayout mrelativeLayout = new RelativeLayout(mActivity);
        RelativeLayout.LayoutParams mrelativeLayoutParams = new RelativeLayout.LayoutParams(
                (int) (designWidth * scale), (int) (designHeight * scale));
        mrelativeLayout.setLayoutParams(mrelativeLayoutParams);

        RelativeLayout.LayoutParams bodylinearlayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout bodylinearlayout = new LinearLayout(mActivity);
        // The form starts 36*4 units down, below the title placed 12*4 units from the top.
        bodylinearlayoutParams.topMargin = (int) (36 * 4 * scale);
        bodylinearlayout.setLayoutParams(bodylinearlayoutParams);
        bodylinearlayout.setOrientation(LinearLayout.HORIZONTAL);
        bodylinearlayout.setGravity(Gravity.CENTER);// 设置子物件居中对齐

        LinearLayout.LayoutParams bodylayoutParams = new LinearLayout.LayoutParams(
                (int) (165 * 4 * scale), (int) (18 * 4 * scale));
        LinearLayout bodylayout = new LinearLayout(mActivity);
        bodylayout.setLayoutParams(bodylayoutParams);
        bodylayout.setOrientation(LinearLayout.HORIZONTAL);
        bodylayout.setGravity(Gravity.CENTER);// 设置子物件居中对齐

        // Region box holding the hidden countryCode and the visible, disabled editcountry.
        LinearLayout boughtdroplayout = new LinearLayout(mActivity);
        LinearLayout.LayoutParams boughtdroplayoutLp = new LinearLayout.LayoutParams(
                (int) (49 * 4 * scale), (int) (18 * 4 * scale));
        boughtdroplayoutLp.gravity = Gravity.CENTER;
        boughtdroplayout.setLayoutParams(boughtdroplayoutLp);
        boughtdroplayout.setOrientation(LinearLayout.HORIZONTAL);
        boughtdroplayout.setGravity(Gravity.CENTER);
        boughtdroplayout.setBackgroundResource(MResource.getIdByName(mActivity,
                "drawable", "game_sdk_inputbox"));

        LinearLayout.LayoutParams boughtdropparam = new LinearLayout.LayoutParams(
                (int) (31.5f * 4 * scale), (int) (18 * 4 * scale));
        boughtdropparam.bottomMargin = 0;
        boughtdropparam.topMargin = 0;
        boughtdropparam.gravity = Gravity.CENTER;

        editcountry.setLayoutParams(boughtdropparam); // 使文本编辑框居中
        editcountry.setHint("选择区号");
        editcountry.setTextSize(TypedValue.COMPLEX_UNIT_PX, 9 * 4 * scale);
        editcountry.setTextColor(mActivity.getResources().getColor(MResource.getIdByName(mActivity, "color",
                "game_sdk_black")));
        editcountry.setSingleLine(true);
        editcountry.setPadding(0, 0, 0, 0);
        editcountry.setBackground(new BitmapDrawable());
        editcountry.setGravity(Gravity.CENTER);
        // Disabled so it cannot be typed in; the region can only change through the list.
        editcountry.setEnabled(false);
        editcountry.setBackgroundResource(MResource.getIdByName(mActivity,
                "drawable", "game_sdk_inputbox"));
        countryCode.setLayoutParams(boughtdropparam); // 使文本编辑框居中
        // Kept GONE because it only stores the value read by requestGetVerifyCode and register.
        countryCode.setVisibility(View.GONE);
        // Defaults match each other, so a user who never opens the list registers with dial code
        // "86".
        editcountry.setText("大陆");
        countryCode.setText("86");
        boughtdroplayout.addView(countryCode);
        boughtdroplayout.addView(editcountry);
        bodylayout.addView(boughtdroplayout);

        LinearLayout.LayoutParams spinCountryParam = new LinearLayout.LayoutParams(
                (int) (18 * 4 * scale), (int) (18 * 4 * scale));
        spinCountryParam.gravity = Gravity.CENTER_VERTICAL;
        Button spinCountry = new Button(mActivity);
        spinCountry.setTextColor(Color.GREEN);
        spinCountry.setLayoutParams(spinCountryParam);
        bodylayout.addView(spinCountry);

        spinCountry.setBackgroundResource(MResource.getIdByName(mActivity,
                "drawable", "game_sdk_countrylist"));
        // The arrow button toggles the overlay between shown and hidden.
        spinCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (linearCountryList.getVisibility() == View.VISIBLE) {
                    hideCountryList();
                } else {
                    showCountryList();
                }
            }
        });


        LinearLayout.LayoutParams inputboxParm = new LinearLayout.LayoutParams(
                (int) (112 * 4 * scale), (int) (18 * 4 * scale));
        inputboxParm.bottomMargin = 0;
        inputboxParm.topMargin = 0;
        inputboxParm.gravity = Gravity.CENTER_VERTICAL;


        // One params object is shared by all three clear buttons; the 10 px side margins are raw
        // pixels and are not multiplied by scale.
        LinearLayout.LayoutParams delectparam = new LinearLayout.LayoutParams(
                (int) (7.5f * 4 * scale), (int) (7.5f * 4 * scale));
        delectparam.bottomMargin = 0;
        delectparam.topMargin = 0;
        delectparam.rightMargin = 10;
        delectparam.leftMargin = 10;
        delectparam.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        // Clear buttons start GONE in generateButton and the text watcher below shows them only
        // while the field has text.
        final Button clearUserNameBtn = generateButton(delectparam, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                editusername.setText("");
            }
        });


        LinearLayout accountlayout = new LinearLayout(mActivity);
        LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(
                (int) (112 * 4 * scale), (int) (18 * 4 * scale));
        rlp.leftMargin = (int) (4 * 4 * scale);
        accountlayout.setLayoutParams(rlp);
        accountlayout.setOrientation(LinearLayout.HORIZONTAL);
        accountlayout.setBackgroundResource(MResource.getIdByName(mActivity,
                "drawable", "game_sdk_inputbox"));

        editusername.setBackgroundResource(MResource.getIdByName(mActivity,
                "drawable", "game_sdk_inputbox"));
        editusername.setLayoutParams(inputboxParm);
        editusername.setHint("请输入手机号");
        editusername.setTextSize(TypedValue.COMPLEX_UNIT_PX, 9 * 4 * scale);
        editusername.setTextColor(mActivity.getResources().getColor(MResource.getIdByName(mActivity, "color",
                "game_sdk_black")));
        editusername.setSingleLine(true);
        editusername.setPadding((int) (6 * 4 * scale), 0, 0, 0);
        editusername.setGravity(Gravity.CENTER_VERTICAL);
        // On an emptied field the hint is set again and the clear button hidden; any text makes
        // the button visible.
        editusername.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                if (s.length() <= 0) {
                    editusername.setHint("请输入手机号");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() <= 0) {
                    clearUserNameBtn.setVisibility(View.GONE);
                } else {
                    clearUserNameBtn.setVisibility(View.VISIBLE);
                }

            }
        });
        accountlayout.addView(editusername);
        accountlayout.addView(clearUserNameBtn);
        bodylayout.addView(accountlayout);

        /********************** 输入验证码开始 ***************************/
        LinearLayout.LayoutParams bodylayoutParams2 = new LinearLayout.LayoutParams(
                (int) (165 * 4 * scale), (int) (18 * 4 * scale));
        LinearLayout bodylayout2 = new LinearLayout(mActivity);
        bodylayoutParams2.topMargin = (int) (9 * 4 * scale);
        bodylayout2.setLayoutParams(bodylayoutParams2);
        bodylayout2.setOrientation(LinearLayout.HORIZONTAL);
        bodylayout2.setPadding(0, 0, 0, 0);
        bodylayout2.setGravity(Gravity.CENTER);// 设置子物件居中对齐


        LinearLayout codeinputbox = new LinearLayout(mActivity);
        LinearLayout.LayoutParams codeinputboxL = new LinearLayout.LayoutParams(
                (int) (103 * 4 * scale), (int) (18 * 4 * scale));
        codeinputboxL.gravity = Gravity.CENTER;
        codeinputbox.setLayoutParams(codeinputboxL);
        codeinputbox.setOrientation(LinearLayout.HORIZONTAL);
        codeinputbox.setGravity(Gravity.CENTER);

        final Button clearCodebtn = generateButton(delectparam, new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                editcode.setText("");
            }
        });

        // A new params object is created so editcode does not share the one already set on its
        // container.
        codeinputboxL = new LinearLayout.LayoutParams((int) (103 * 4 * scale),
                (int) (18 * 4 * scale));
        codeinputboxL.bottomMargin = 0;
        codeinputboxL.topMargin = 0;
        codeinputboxL.gravity = Gravity.CENTER;

        editcode.setLayoutParams(codeinputboxL);
        // 设置content单行显示
        editcode.setSingleLine(true);
        editcode.setHint("请输入验证码");
        editcode.setTextSize(TypedValue.COMPLEX_UNIT_PX, 9 * 4 * scale);
        editcode.setTextColor(mActivity.getResources().getColor(MResource.getIdByName(mActivity, "color",
                "game_sdk_black")));
        editcode.setPadding((int) (6 * 4 * scale), 0, 0, 0);
        editcode.setSingleLine(true);
        editcode.setBackgroundResource(MResource.getIdByName(mActivity,
                "drawable", "game_sdk_inputbox"));
        editcode.setGravity(Gravity.CENTER_VERTICAL);
        // Same pattern as the phone field: hint restored on empty, clear button visible only with
        // text.
        editcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                if (s.length() <= 0) {
                    editcode.setHint("请输入验证码");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() <= 0) {
                    clearCodebtn.setVisibility(View.GONE);
                } else {
                    clearCodebtn.setVisibility(View.VISIBLE);
                }

            }
        });

        codeinputbox.addView(editcode);
        bodylayout2.addView(codeinputbox);

        LinearLayout.LayoutParams btnlayoutParams = new LinearLayout.LayoutParams(
                (int) (58 * 4 * scale), (int) (18 * 4 * scale));
        btnlayoutParams.gravity = Gravity.CENTER;
        btnlayoutParams.leftMargin = (int) (4 * 4 * scale);
        LinearLayout btnLayout = new LinearLayout(mActivity);
        btnLayout.setLayoutParams(btnlayoutParams);
        btnLayout.setOrientation(LinearLayout.HORIZONTAL);
        btnLayout.setGravity(Gravity.CENTER);// 设置子物件居中对齐

        LinearLayout.LayoutParams btnparam = new LinearLayout.LayoutParams(
                (int) (58 * 4 * scale), (int) (18 * 4 * scale));
        buttonGetCheckCode.setLayoutParams(btnparam);
        buttonGetCheckCode.setText("获取验证码");
        buttonGetCheckCode.setTextColor(Color.WHITE);
        buttonGetCheckCode.setPadding(0, 0, 0, 0);
        TextPaint tp2 = buttonGetCheckCode.getPaint();
        tp2.setFakeBoldText(true);
        buttonGetCheckCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, 9 * 4
                * scale);
        buttonGetCheckCode.setBackgroundResource(MResource.getIdByName(
                mActivity, "drawable", "game_sdk_inputbox2"));
        // The button only calls getVerifyCode, which applies validation and the 60 second cooldown
        // before any request.
        buttonGetCheckCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVerifyCode();
            }
        });

        // 添加"获取验证码"按钮
        btnLayout.addView(buttonGetCheckCode);
        bodylayout2.addView(btnLayout);
        /********************** 输入验证码结束 ***************************/

        LinearLayout.LayoutParams eightbodylayoutParams = new LinearLayout.LayoutParams(
                (int) (165 * 4 * scale), (int) (45 * 4 * scale));
        LinearLayout eightbodylayout = new LinearLayout(mActivity);
        eightbodylayoutParams.gravity = Gravity.CENTER;// 物件居中对齐
        eightbodylayout.setLayoutParams(eightbodylayoutParams);
        eightbodylayout.setOrientation(LinearLayout.VERTICAL);

        eightbodylayout.addView(bodylayout);
        eightbodylayout.addView(bodylayout2);

        /********************** 输入密码开始 ***************************/
        LinearLayout.LayoutParams bodylayoutParams3 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout bodylayout3 = new LinearLayout(mActivity);
        bodylayout3.setLayoutParams(bodylayoutParams3);
        bodylayout3.setOrientation(LinearLayout.VERTICAL);

        LinearLayout passwordinputbox = new LinearLayout(mActivity);
        LinearLayout.LayoutParams passwordinputboxparanm = new LinearLayout.LayoutParams(
                (int) (165 * 4 * scale), (int) (18 * 4 * scale));
        passwordinputboxparanm.bottomMargin = 0;
        passwordinputboxparanm.topMargin = (int) (9 * 4 * scale);
        passwordinputboxparanm.gravity = Gravity.CENTER_VERTICAL;
        passwordinputbox.setLayoutParams(passwordinputboxparanm);
        passwordinputbox.setOrientation(LinearLayout.HORIZONTAL);
        passwordinputbox.setBackgroundResource(MResource.getIdByName(mActivity,
                "drawable", "game_sdk_inputbox"));
        passwordinputbox.setGravity(Gravity.CENTER_VERTICAL);

        final Button clearCodePwd = generateButton(delectparam,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        editPwd.setText("");
                    }
                });

        // A fresh params object for editPwd, separate from the one set on passwordinputbox.
        passwordinputboxparanm = new LinearLayout.LayoutParams(
                (int) (165 * 4 * scale), (int) (18 * 4 * scale));
        passwordinputboxparanm.gravity = Gravity.CENTER_VERTICAL;
        editPwd.setLayoutParams(passwordinputboxparanm);
        editPwd.setHint("请输入密码");
        editPwd.setSingleLine(true);
        editPwd.setTextSize(TypedValue.COMPLEX_UNIT_PX, 9 * 4 * scale);
        editPwd.setTextColor(mActivity.getResources().getColor(MResource.getIdByName(mActivity, "color",
                "game_sdk_black")));
        editPwd.setPadding((int) (6 * 4 * scale), 0, 0, 0);
        editPwd.setSingleLine(true);
        editPwd.setBackgroundResource(MResource.getIdByName(mActivity,
                "drawable", "game_sdk_inputbox"));
        editPwd.setGravity(Gravity.CENTER_VERTICAL);
        editPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                if (s.length() <= 0) {
                    editPwd.setHint("请输入密码");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() <= 0) {
                    clearCodePwd.setVisibility(View.GONE);
                } else {
                    clearCodePwd.setVisibility(View.VISIBLE);
                }
            }
        });

        LinearLayout.LayoutParams btnlayout3 = new LinearLayout.LayoutParams(
                (int) (165 * 4 * scale), (int) (18 * 4 * scale));
        btnlayout3.topMargin = (int) (5 * 4 * scale);
        button.setLayoutParams(btnlayout3);
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, 0, 0, 0);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 9 * 4 * scale);
        button.setTextColor(Color.WHITE);
        button.setText("注册");
        button.setBackgroundResource(MResource.getIdByName(mActivity,
                "drawable", "game_sdk_inputbox2"));
        // Fields are trimmed here, so spaces around the phone, password or code never reach the
        // checks or the request.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register(editusername.getText().toString().trim(), editPwd.getText().toString().trim(), editcode.getText().toString().trim());
            }
        });

        passwordinputbox.addView(editPwd);
        passwordinputbox.addView(clearCodePwd);
        bodylayout3.addView(passwordinputbox);
        bodylayout3.addView(button);
        /********************** 输入密码结束 ***************************/

        LinearLayout.LayoutParams passwordbodylayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout passwordbodylayout = new LinearLayout(mActivity);
        passwordbodylayout.setLayoutParams(passwordbodylayoutParams);
        passwordbodylayout.setOrientation(LinearLayout.VERTICAL);
        passwordbodylayout.addView(eightbodylayout);
        passwordbodylayout.addView(bodylayout3);
        bodylinearlayout.addView(passwordbodylayout);

        // "国家"下拉框
        linearCountryListParams = new RelativeLayout.LayoutParams(
                (int) (40 * 4 * scale), RelativeLayout.LayoutParams.WRAP_CONTENT);

        linearCountryList.setLayoutParams(linearCountryListParams);
        linearCountryList.setOrientation(LinearLayout.HORIZONTAL);
        linearCountryList.setGravity(Gravity.CENTER);
        linearCountryList.setBackgroundResource(MResource.getIdByName(
                mActivity, "drawable", "game_sdk_downwindow"));
        linearCountryList.setVisibility(View.GONE);

        LinearLayout.LayoutParams listCountrysLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        listCountrysLp.leftMargin = (int) (3.75f * 4 * scale);

        listCountrys.setLayoutParams(listCountrysLp);
        listCountrys.setCacheColorHint(Color.TRANSPARENT); // 不使用滑动时背景
        linearCountryList.addView(listCountrys);
        // A tap is posted as message 2018 with the position as a string, and the handler passes it
        // to dropdowcountrySelected.
        listCountrys.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Message msg = new Message();
                msg.what = 2018;
                msg.obj = position + "";
                mHandler.sendMessage(msg);
            }

        });

        basePopBackGround.addView(toptitle);
        basePopBackGround.addView(bodylinearlayout);
        mrelativeLayout.addView(basePopBackGround);
        mrelativeLayout.addView(linearCountryList);
        // Any press on the background hides an open region list; returning false leaves the touch
        // for normal handling.
        basePopBackGround.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (v != editusername)
                        hideCountryList();
                }
                return false;
            }
        });
        return mrelativeLayout;
    }

    /**
     * Creates a clear button with the game_sdk_clear background and the given params and click
     * action, hidden until its field has text.
     */
    public Button generateButton(LinearLayout.LayoutParams param, View.OnClickListener l) {
        Button btn = new Button(mActivity);
        btn.setBackgroundResource(MResource.getIdByName(mActivity, "drawable", "game_sdk_clear"));
        btn.setLayoutParams(param);
        btn.setVisibility(View.GONE);
        btn.setOnClickListener(l);
        return btn;
    }


    /**
     * Checks the phone, then allows one send per 60 seconds: a first tap at 1000 s sets oldTime
     * 1000 and sends, a tap at 1030 s gives 30 < 60 and only a toast, a tap at 1060 s gives 60 and
     * sends again with oldTime 1060.
     */
    private void getVerifyCode() {
        if (!ToolsUtil.checkPhoneAndEmail(editusername.getText().toString()
                .trim())) {
            ToastUtil.showShortToast(mActivity, "手机号码有误");
            return;
        } else {
            long nowtime = System.currentTimeMillis() / 1000;
            // oldTime is set before the request so rapid taps are refused even while the reply is
            // pending; a failed reply resets it to -1.
            if (oldTime == -1) {
                oldTime = nowtime;// 变量赋值
                requestGetVerifyCode();
            } else if ((System.currentTimeMillis() / 1000 - oldTime) < 60) {
                ToastUtil.showShortToast(mActivity, "请在60秒后重新发送");
            } else {
                oldTime = nowtime;// 变量赋值
                requestGetVerifyCode();
            }
        }
    }

    /**
     * Builds the request JSON with Utils.getCheckCodeJsonInfo from the phone (passed twice), "3"
     * and the dial code, encodes it with Utils.toEncode and then URL-encodes it; the reply comes
     * back as request code 10.
     */
    private void requestGetVerifyCode() {
        if (!verifyCodeGet) {
            ProgressDialogUtil.startLoad(mActivity, "");
            MarketAPI.verifyCodeGet2(
                    mActivity,
                    PhoneRegisterPopWindow.this,
                    URLEncoder.encode(Utils.toEncode(Utils.getCheckCodeJsonInfo(
                            "checkcode", mActivity, editusername.getText()
                                    .toString().trim(), editusername.getText()
                                    .toString().trim(), "3", countryCode.getText()
                                    .toString()))));

            // Set after starting the request so further calls are ignored until onSuccess or
            // onError for request 10 clears it.
            verifyCodeGet = true;
        }
    }

    /**
     * Posts the code and text to mHandler so the toast is shown on the handler's thread rather
     * than in the request callback.
     */
    protected void showToastTips(int what, String message) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.obj = message;
        mHandler.sendMessage(msg);
    }

    /**
     * Checks run in order and only the first failing one shows a toast: phone format, password
     * rule, then a code of at least 6 characters (a code "12345" of length 5 stops here), then the
     * dial code; only when all pass is request 15 sent.
     */
    private void register(String phone, String password, String code) {
        if (!ToolsUtil.checkPhoneAndEmail(phone)) {
            ToastUtil.showShortToast(mActivity, "手机号码有误");
            return;
        } else if (!ToolsUtil.checkPassword(password)) {
            ToastUtil.showShortToast(mActivity, "密码长度为6-20位,不含非法字符");
        } else if (code.length() < 6) {
            ToastUtil.showShortToast(mActivity, "验证码不能为空或少于6位数");
        } else if (countryCode.getText().toString() != null
                && countryCode.getText().toString() != "") {

            // registerPhone blocks a second registration while one is pending; onSuccess or
            // onError for request 15 clears it.
            if (!registerPhone) {
                ProgressDialogUtil.startLoad(mActivity, "");
                MarketAPI.registerPhone(
                        mActivity,
                        PhoneRegisterPopWindow.this,
                        URLEncoder.encode(Utils.toEncode(Utils.getPhoneJsonInfo(
                                "reg_phone", mActivity, phone, password, code,
                                countryCode.getText().toString(), configInfo))));

                registerPhone = true;
            }

        } else {
            ToastUtil.showShortToast(mActivity, "请选择手机号码所在国家");
        }

    }

    /**
     * 获取返回成功结果
     */
    private void getResultCode(String result) {
        // 233 matches no case below, so if "code" cannot be read the result falls to the default
        // "注册失败" toast.
        int code = 233;
        try {
            JSONObject json = new JSONObject(result);
            code = json.getInt("code");
            // If "sessionid" is missing, the exception comes after code was already read, so the
            // outcome is still decided by that code.
            json.getString("sessionid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Message msg = new Message();
        // Server codes map to handler messages: 1 to 0 (success), -3 and -1 to 1, -1111 and -1112
        // pass through, anything else to a 2002 failure toast.
        switch (code) {
            case 1:
                msg.what = 0;
                mHandler.sendMessage(msg);
                break;
            case -3:
                msg.what = 1;
                mHandler.sendMessage(msg);
                break;
            case -1:
                msg.what = 1;
                mHandler.sendMessage(msg);
                break;
            case -1111:// 验证码有误
                msg.what = -1111;
                mHandler.sendMessage(msg);
                break;
            case -1112:// 该手机号码已经绑定其他账号
                msg.what = -1112;
                mHandler.sendMessage(msg);
                break;
            default:
                showToastTips(2002, "注册失败");
                break;
        }
    }

    @Override
    public void onSuccess(int requestCode, Object response) {
        switch (requestCode) {
            case 10: // 发送短信验证码
                verifyCodeGet = false;// 按钮可被点击

                ProgressDialogUtil.stopLoad();
                // Only code 1 keeps the 60 second cooldown; every other outcome, including a null
                // decode or an exception, resets oldTime to -1 and shows a failure toast.
                if (response != null && response.toString().length() > 0) {
                    try {
                        String result = Utils.jsonDecoder(response.toString());
                        if (result != null) {
                            JSONObject dataJson = new JSONObject(result);
                            int code = dataJson.getInt("code");
                            if (code == 1) {
                                showToastTips(2001, "验证码已发送到"
                                        + editusername.getText().toString());
                            } else if (code == -1) { // 该手机号码已经绑定其他账号
                                oldTime = -1;
                                showToastTips(2002, "该手机号码已经绑定其他账号");
                            } else {
                                oldTime = -1;
                                showToastTips(2002, "验证码发送失败");
                            }

                        } else {
                            oldTime = -1;
                            showToastTips(2002, "验证码发送失败");
                        }
                    } catch (Exception e) {
                        oldTime = -1;
                        e.printStackTrace();
                        showToastTips(2002, "验证码发送失败");
                    }
                }
                break;
            case 15: // 注册
                registerPhone = false;
                ProgressDialogUtil.stopLoad();
                if (response != null && response.toString().length() > 0) {
                    try {
                        // Errors while decoding or parsing the registration reply are only
                        // printed, so the user sees no toast in that case.
                        getResultCode(Utils.jsonDecoder(response.toString()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(int requestCode, int errorCode) {
        switch (requestCode) {
            case 10:
                verifyCodeGet = false;// 按钮可被点击
                ProgressDialogUtil.stopLoad();
                break;
            case 15:
                registerPhone = false;
                ProgressDialogUtil.stopLoad();
                break;
        }

    }


    /**
     * Places the overlay just below editcountry: its window position gives the left margin, and
     * its bottom edge minus 8*scale px gives the top margin, e.g. y 200, height 72, scale 1 gives
     * 264.
     */
    private void showCountryList() { // 获得显示坐标

        int[] position = new int[2];
        editcountry.getLocationInWindow(position);

        Utils.E("location" + position.toString() + "00" + position[0]);

        position[1] = position[1] + editcountry.getHeight() - (int) (8f * scale);

        linearCountryListParams.leftMargin = position[0];
        linearCountryListParams.topMargin = position[1];

        // Margins are written into the params object the overlay already uses, and making it
        // visible from GONE triggers the layout pass that applies them.
        linearCountryList.setVisibility(View.VISIBLE);
    }

    /**
     * Safe to call repeatedly; it only changes visibility when the list is showing.
     */
    private void hideCountryList() {
        if (linearCountryList.getVisibility() == View.VISIBLE)
            linearCountryList.setVisibility(View.GONE);
    }

    /**
     * The position string is parsed back to an index into both parallel lists, so the name and
     * dial code always come from the same row.
     */
    private void dropdowcountrySelected(String str) {
        editcountry.setText(countrys.get(Integer.parseInt(str)));
        countryCode.setText(countryCodes.get(Integer.parseInt(str)));
        hideCountryList();
    }

    /**
     * The adapter is set only when regions exist; CountryListArrayAdapter gets a text size of
     * 9*4*scale, the same as the form fields.
     */
    private void loadData() {
        if (countrys != null && countrys.size() > 0) {
            ArrayAdapter<String> listpeizhiAdapter = new CountryListArrayAdapter(
                    mActivity, 9 * 4 * scale, countrys);
            listCountrys.setAdapter(listpeizhiAdapter);
        }
    }

}
