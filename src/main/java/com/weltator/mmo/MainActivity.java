/*
 * Bridges a game player activity to UnionSDKManager. Its public methods take plain strings or JSON
 * and hand login, logout, role reporting, payment and exit to the manager on the UI thread.
 * Outcomes go back as a fixed message name sent to the game object and method registered through
 * initCallBackGameObject, so that registration must happen before any result is expected. A
 * successful login fills the user name, id and token fields that the getters return. onCreate
 * creates the manager through startSdk, and later lifecycle callbacks are forwarded to it.
 */
package com.weltator.mmo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.fgdh.sgqz.PermissionActivity;
import com.cyviza.sdk.UnionSDKManager;
import com.cyviza.sdk.listener.LoginResult;
import com.cyviza.sdk.listener.OnExitListener;
import com.cyviza.sdk.listener.OnInitListener;
import com.cyviza.sdk.listener.OnLoginListener;
import com.cyviza.sdk.listener.OnLogoutListener;
import com.cyviza.sdk.listener.OnPaymentListener;
import com.cyviza.sdk.listener.PaymentResult;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerNativeActivity implements View.OnClickListener {
    private static final String TAG = "Unity";
    private UnionSDKManager manager;
    /**
     * Both names stay empty until initCallBackGameObject sets them, and UnitySendMessage uses them
     * as the target of every result.
     */
    private String _callBackName = "";
    private String _gameObjectName = "";
    /**
     * The token, id and name fields are set only by a successful login, so their getters return
     * empty strings before that.
     */
    private String _token = "";
    private String _uid = "";
    private String _userName = "";
    /**
     * Set in onCreate, so getActivity returns null until an instance has been created.
     */
    private static MainActivity mainActivity;

    private final String[] PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE"};
    /**
     * Starts the permission screen and closes this activity if either listed permission is not
     * granted. Only one screen is opened, however many permissions are missing.
     */
    private void checkAppPermission() {
        List<String> missing = new ArrayList<>();
        for (int i =0;i<PERMISSIONS.length;i++) {
            if (ContextCompat.checkSelfPermission(this, PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED) {
                missing.add(PERMISSIONS[i]);
            }
        }

        if (missing.size() > 0) {
            startPermissionActivity();
        }
    }
    private void startPermissionActivity() {
        Intent intent = new Intent(this,PermissionActivity.class);
        startActivity(intent);
        finish();
    }
    /**
     * finish does not end onCreate early, so the SDK still starts and the window is still set up
     * even when the permission screen has been launched.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //权限检测
        checkAppPermission();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN );

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mainActivity=this;
        startSdk();
        hideBottomUIMenu();
    }

    public static MainActivity getActivity(){
        return mainActivity;
    }

    public int GetChannelId()
    {
        // The default of 2 is used when the manifest metadata has no MMO_CHANNELID entry, and 100
        // is returned if the package lookup fails.
        int channelId = 2;//默认渠道ID
        try {
            channelId = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("MMO_CHANNELID", 2);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            channelId = 100;
        }

        return channelId;
    }

    public void ShowLoginView()
    {
        login();
    }


    public void AutoLogin(){
        login();
    }

    public void AutoLoginSpecial1(){

    }

    public void AutoLoginSpecial2(){

    }

    /**
     * Returns a fixed string; nothing is read from the SDK.
     */
    public String GetSDKVersionCode() {
        return "5.4";
    }


    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.manager != null) {
            this.manager.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Must be called before any login, payment or logout result arrives, otherwise those messages
     * are sent with empty object and method names.
     */
    public void initCallBackGameObject(String gameObjName, String callBackName) {
        this._gameObjectName = gameObjName;
        this._callBackName = callBackName;
    }

    /**
     * Nothing changes on API 11 or below. On API 12 to 18 only the navigation bar is hidden. On 19
     * and above, immersive sticky mode also hides the status bar and the navigation bar is made
     * translucent.
     */
    protected void hideBottomUIMenu() {
        if (hasNavBar(this)) {
            if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
                View v = getWindow().getDecorView();
                v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
            else if (Build.VERSION.SDK_INT >= 19) {
                View decorView = getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                decorView.setSystemUiVisibility(uiOptions);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
    }

    /**
     * The system resource decides, but the override property wins. An override of "1" gives false
     * even when the resource is true, and "0" gives true even when it is false. Without the
     * resource, a device with no permanent menu key counts as having a navigation bar.
     */
    public static boolean hasNavBar(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id != 0) {
            boolean showNavigationBar = resources.getBoolean(id);
            String navBarOverride = getNavBarOverride();
            boolean hasNavBar;
            if ("1".equals(navBarOverride)) {
                hasNavBar = false;
            }
            else
            {
                hasNavBar = showNavigationBar;
                if ("0".equals(navBarOverride)) {
                    hasNavBar = true;
                }
            }
            return hasNavBar;
        }
        return !ViewConfiguration.get(context).hasPermanentMenuKey();
    }

    /**
     * Reads a system property through reflection. It returns null below API 19 or on any failure,
     * which leaves the resource value in hasNavBar to decide.
     */
    private static String getNavBarOverride() {
        String navBarOverride = null;
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                Class<?> systemProperties = Class.forName("android.os.SystemProperties");
                Method get = systemProperties.getDeclaredMethod("get", String.class);
                get.setAccessible(true);
                navBarOverride = (String) get.invoke(null, "qemu.hw.mainkeys");
            }
            catch (Throwable ignored) {}
        }
        return navBarOverride;
    }

    /**
     * The system bars can return while the window is unfocused, so the hiding is applied again
     * each time focus comes back.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus) {
            hideBottomUIMenu();
        }
    }

    /**
     * Creates the manager, starts init and registers the logout listener before calling
     * manager.onCreate. A successful logout is reported to the game as onSwitchAccount, which is
     * how SwitchAccount reaches the game.
     */
    private void startSdk()
    {
        this.manager = UnionSDKManager.getInstance(this);
        this.manager.init(this, new OnInitListener() {
            @Override
            public void onSuccess()
            {
                Log.d(TAG, "onInitSucceed");
            }

            @Override
            public void onFailure(String message)
            {
                Log.d(TAG, "onInitFailed");
            }
        });
        this.manager.setLogoutListener(new OnLogoutListener() {
            @Override
            public void onLogoutSuccess(int code, final String msg)
            {
                Log.d(TAG, "LogoutSuccess");
                UnitySendMessage("onSwitchAccount");
            }

            @Override
            public void onLogoutFailure(int code, String msg)
            {
                Log.d(TAG, "onLogoutFailed");
            }
        });
        this.manager.onCreate();
    }

    public void InitSdk() {}

    /**
     * Always returns 0.
     */
    public int IsSupportSwitchLogin()
    {
        return 0;
    }

    /**
     * Gives no result of its own; the outcome arrives through the logout listener registered in
     * startSdk.
     */
    public void SwitchAccount() {
        logout();
    }


    /**
     * ShowLoginView and AutoLogin both come here. On success, the name, uid and session id are
     * stored before loginSuccess is sent, so a game that reads GetSDKToken in response sees the
     * new values.
     */
    public void login()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                manager.login(false, new OnLoginListener() {
                    @Override
                    public void onLoginSuccess(LoginResult result)
                    {
                        Log.d(TAG, "succeed:" + result.uid);
                        _userName=result.username;
                        _uid=result.uid;
                        _token=result.sessionId;
                        UnitySendMessage("loginSuccess");
                    }

                    @Override
                    public void onLoginFailure(int code, String msg)
                    {
                        Log.d(TAG, "failed:" + msg);
                        UnitySendMessage("loginFail");
                    }
                });
            }
        });
    }

    public void logout()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                manager.logout();
            }
        });
    }
    /**
     * Only a successful exit finishes the activity and kills the process. On failure nothing
     * happens, and the game keeps running.
     */
    public void exit()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                manager.exit(new OnExitListener() {

                    @Override
                    public void onSuccess()
                    {
                        MainActivity.this.finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }

                    @Override
                    public void onFailure()
                    {
                    }
                });
            }
        });
    }



    public String GetSDKToken()
    {
        return _token;
    }

	public void LogOutCallback()
	{

	}
	public void LoginOut()
	{

	}
    public String GetUserId()
    {
        return _uid;
    }

    public String GetUserName()
    {
        return _userName;
    }

    /**
     * This and the following device queries return fixed values and do not read the device state.
     */
    public String GetNetworkState()
    {

        return "wifi";

    }

    public float GetSignalStrength()
    {


        return 0.0f;
    }

    public float GetBatteryLevel()
    {
        return 100f;
    }

    public String GetCpuInfo()
    {
        return "--";
    }

    public String GetDevicesInfo()
    {
        return "";
    }


    /**
     * Ends the process directly with System.exit, without going through the manager's exit flow.
     */
    public void ExitFromGame() {
        finish();
        System.exit(0);
    }


    /**
     * serverID and serverName are required; if either is missing, the JSONException is only
     * printed and nothing is submitted. The JSON is parsed on the calling thread, and only the SDK
     * call is moved to the UI thread.
     */
    public void SubmitExtraData(String jsonStr, final int statusType)
    {
        Log.d(TAG, "==>>submitUserInfo");
        try{
            JSONObject jSONObject = new JSONObject(jsonStr);
            final int zoneId = jSONObject.getInt("serverID");
            final String zoneName = jSONObject.getString("serverName");
            // isNull is true for both an absent key and a JSON null, so each optional field falls
            // back to its default. For example, {"serverID":3,"serverName":"S3"} submits "3",
            // "S3", "0", "", "0", "0", "0", the guild placeholder and "0".
            final String roleId = jSONObject.isNull("roleID") ? "0" : jSONObject.getString("roleID");
            final String roleName = jSONObject.isNull("roleName") ? "" : jSONObject.getString("roleName");
            final String balance = jSONObject.isNull("moneyNum") ? "0" : String.valueOf(jSONObject.getInt("moneyNum"));
            final String lvl = jSONObject.isNull("roleLevel") ? "0" : jSONObject.getString("roleLevel");
            final String vipLvl = jSONObject.isNull("vipLevel") ? "0" : String.valueOf(jSONObject.getInt("vipLevel"));
            final String partyName = jSONObject.isNull("guildName") ? "无" : jSONObject.getString("guildName");
            final String gtime = jSONObject.isNull("createRoleTime") ? "0" : String.valueOf(jSONObject.getLong("createRoleTime"));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    manager.submitRoleInfo(String.valueOf(zoneId), zoneName, roleId, roleName, balance, lvl, vipLvl, partyName, gtime);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void Share(final String msg) {
        Log.d(TAG,"jar Share "+msg);
    }

    public void bindPhoneState() {
        Log.d(TAG, "当前渠道不支持");
    }

    /**
     * Every key is required. Any missing or mistyped key throws JSONException: no payment is
     * started, and the game receives payFail.
     */
    public void Pay(String param)
    {
        // Numeric itemId and level are turned into strings, so itemId 101 is passed as "101". The
        // payment result is reported to the game only as paySuccess or payFail.
        Log.d(TAG, "==>>purchaseinfo");
        try{
            JSONObject jSONObject = new JSONObject(param);
            final String roleId =jSONObject.getString("roleId");
            final String roleName = jSONObject.getString("name");
            final String lvl =String.valueOf(jSONObject.getInt("level"));
            // price is read with getDouble, so a value of 6.5 arrives as 6.5f.
            final float price = (float) jSONObject.getDouble("price");
            final String serverId =jSONObject.getString("serverId");
            final String serverName = jSONObject.getString("serverName");
            final String productId = String.valueOf(jSONObject.getInt("itemId"));
            final String productName = jSONObject.getString("itemName");
            final String productDesc = jSONObject.getString("itemDes");
            final String orderNumber = jSONObject.getString("cpOrderId");

            Log.d(TAG, "orderNumber:==>" + orderNumber);
            Log.d(TAG, "serverId:==>" + serverId);
            Log.d(TAG, "productName:==>" + productName);
            Log.d(TAG, "productDesc:==>" + productDesc);
            Log.d(TAG, "ext:==>" + productName);
            Log.d(TAG, "lvl:==>" + lvl);
            Log.d(TAG, "roleName:==>" + roleName);
            Log.d(TAG, "roleId:==>" + roleId);
            Log.d(TAG, "serverName:==>" + serverName);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The manager is called on the UI thread after every field has been read, so a
                    // parse failure never starts a partial payment.
                    manager.pay(roleId, roleName, lvl, price, serverId, productId, productName, productDesc, orderNumber, "", new OnPaymentListener() {
                        @Override
                        public void onPaySuccess(PaymentResult result)
                        {
                            Log.d("Pay", "success:" + result.msg);
                            UnitySendMessage("paySuccess");
                        }

                        @Override
                        public void onPayFailure(int code, String msg)
                        {

                            Log.d("Pay", "failed:" + msg);
                            UnitySendMessage("payFail");
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            UnitySendMessage("payFail");
        }
    }

    /**
     * The message name, such as "loginSuccess", is sent as the argument of the registered method
     * on the registered game object.
     */
    public void UnitySendMessage(String function){
        UnityPlayer.UnitySendMessage(_gameObjectName, _callBackName, function);
    }

    public void onClick(View view) {
    }

    /**
     * Each lifecycle override calls the superclass first and then the manager. The null checks
     * cover callbacks that arrive before startSdk has assigned the manager.
     */
    protected void onStart()
    {
        super.onStart();
        if (this.manager != null) {
            this.manager.onStart();
        }
    }

    protected void onPause()
    {
        super.onPause();
        if (this.manager != null) {
            this.manager.onPause();
        }
    }

    protected void onResume()
    {
        super.onResume();
        if (this.manager != null) {
            this.manager.onResume();
        }
    }

    protected void onRestart() {
        super.onRestart();
        if (this.manager != null) {
            this.manager.onRestart();
        }
    }

    protected void onStop()
    {
        super.onStop();
        if (this.manager != null) {
            this.manager.onStop();
        }
    }

    protected void onDestroy()
    {
        super.onDestroy();
        if (this.manager != null){
            this.manager.onDestroy();
        }
    }

    /**
     * Lets the manager see results of activities it started through this one.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.manager != null) {
            this.manager.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        if (this.manager != null) {
            this.manager.onNewIntent(intent);
        }
    }
}
