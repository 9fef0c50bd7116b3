/*
 * Central singleton of the SDK that connects game-side calls (login, pay, role submission, logout,
 * floating view) to the network layer in MarketAPI and the SDK's pop-up windows. getInstance
 * builds it once from the app's manifest meta-data and a channel entry found inside the APK, and a
 * background thread then queries the cashier state and requests the login configuration. Replies
 * come back through onSuccess and onError, which turn them into messages on mHandle, so listener
 * callbacks and windows run on the looper the instance was created on. Login state lives in the
 * private preferences file "abc" (keys "sessionid", "u", "p", "logintype"): checkLogin and login
 * read it, while getSessionId and logout write it. The static configInfo only exists after
 * getInstance has run, so getInstance must come before login, pay, checkLogin or getConfigInfo.
 */
package com.galdarel.sdk.center;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galdarel.sdk.data.ConfigInfo;
import com.galdarel.sdk.data.RoleInfo;
import com.galdarel.sdk.listener.InitListener;
import com.galdarel.sdk.listener.LoginListener;
import com.galdarel.sdk.listener.LogoutListener;
import com.galdarel.sdk.listener.PayListener;
import com.galdarel.sdk.util.ApiAsyncTask;
import com.galdarel.sdk.util.HttpHelper;
import com.galdarel.sdk.util.MarketAPI;
import com.galdarel.sdk.util.ToastUtil;
import com.galdarel.sdk.util.UpdateManager;
import com.galdarel.sdk.util.Utils;
import com.galdarel.sdk.window.ChangeAccountPopWindow;
import com.galdarel.sdk.window.FloatView;
import com.galdarel.sdk.window.LoginPopWindow;
import com.galdarel.sdk.window.LoginTipPopWindow;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passing this as the request listener makes every MarketAPI call report back through onSuccess
 * and onError, keyed by action number.
 */
public final class GMcenter implements ApiAsyncTask.ApiRequestListener {
	/**
	 * 1 已初始化，0 未初始化
	 */

	public static int isinit = 0;

	private LogoutListener logoutListener;
	private LoginListener loginListener;
	/**
	 * Set to 1 by mHandle after a successful login and to 0 by logout; a rejected login leaves it
	 * unchanged.
	 */
	private int isLogin;
	private String username;
	private String loginType;
	private String password;
	private PayListener payListener;
	private String moreappUrl;
	private String bbsUrl;
	private String paylogUrl;
	/**
	 * Taken from the "uid" field of a successful login reply.
	 */
	private int uid;
	private ImageView splashView;
	/**
	 * Created by startFlowView for the current activity and released by destroyFlowView; null
	 * while no floating view is attached.
	 */
	private FloatView mFloatView;
	private RoleInfo proleInfo;
	private Activity mActivity;
	private Context mCurrentContext;
	private InitListener initListener;
	/**
	 * Value of the "notips" preference. mHandle shows the login tip window when this is null
	 * (subject to config flags) or anything other than "1".
	 */
	private String ISNOTIPS;

	private static GMcenter mCenter;

	private GMcenter() {
	}

	/**
	 * The constructor reads SF_APPID and debug_type from the application meta-data and the channel
	 * from the APK, then builds configInfo. configInfo is assigned before getCashier starts
	 * because the background thread reads it.
	 */
	private GMcenter(Context context) {
		Utils.E("GMcenter");
		mContext = context;
		mCurrentContext = context;
		if (context instanceof Activity)
			mActivity = (Activity) context;

		// 初始化GMcenter的时候去配置
		try {
			ApplicationInfo info = mContext.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(),
							PackageManager.GET_META_DATA);

			String channel = GMcenter.getChannel(mContext);
			// When getChannel finds no channel entry it returns "", and the code falls back to
			// channel "1".
			if (channel.equals(""))
				channel = "1";

			int coopId = Utils.checkCoopId(channel);
			int appId = Utils.checkInt(info.metaData.get("SF_APPID"));
			int debug_type = Utils.checkInt(info.metaData.get("debug_type"));
			// Only a debug_type value of 1 turns on debug mode in Utils.
			Utils.sDebug = (debug_type == 1);
			configInfo = new ConfigInfo("", appId, coopId);
			getCashier();

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * mActivity is cleared only when a floating view existed, so a call with no view leaves the
	 * stored activity in place.
	 */
	private void destroyFlowView() {
		Utils.E("destroyFlowView");
		if (mFloatView != null) {
			mFloatView.destroy();
			mFloatView = null;

			mActivity = null;
		}
	}

	private void startFlowView() {
		Utils.E("startFlowView");
		if (mFloatView == null) {
			try {
				// This relies on getActivity, so mActivity must be set beforehand. A failure is
				// only logged and leaves mFloatView null.
				mFloatView = FloatView.getInstance(getActivity());
			} catch (Exception e) {
				Utils.E("startFlowView " + e.toString());
			}
		}
	}

	public Activity getActivity() {
		Utils.E("getActivity");
		if (mActivity == null) {
			Utils.E("getActivity mActivity null");
		}

		if (mActivity != null) {
			return mActivity;
		}
		return null;
	}

	public Context getContext() {
		Utils.E("getContext");
		if (mCurrentContext != null) {
			return mCurrentContext;
		}
		return null;
	}

	/**
	 * This method never creates the instance. It returns whatever getInstance stored, so it gives
	 * null until getInstance has run once, and its context argument is unused.
	 */
	public static GMcenter getCenter(Context context) {
		Utils.E("getCenter");
		if (mCenter == null) {
			synchronized (GMcenter.class) {
				if (mCenter != null) {
					return mCenter;
				}
			}
		}
		return mCenter;
	}

	/**
	 * Creation is double-checked under the class lock, and later calls ignore their context and
	 * keep the first one. isinit is set to 1 on every call, including after onDestroy or exitGame
	 * have reset it to 0.
	 */
	public static GMcenter getInstance(Context context) {
		Utils.E("getInstance");
		if (mCenter == null) {
			synchronized (GMcenter.class) {
				if (mCenter == null) {
					mCenter = new GMcenter(context);
				}
			}
		}
		isinit = 1;
		return mCenter;
	}
	

	/**
	 * Runs on a new thread because both requests block. First comes the cashier-state POST, then
	 * the login-key parameter request, whose reply arrives in onSuccess or onError.
	 */
	private void getCashier() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				long mInitTime = System.currentTimeMillis();
				String mIniToken = getToken(mInitTime);
				final String mPostUrl = "http://cash.sdkvendor.example:5601/api/System/get_sdk_state";
				String mPk = configInfo.getAPPID() + "";
				final String mPostData = String.format("{\"device\":{\"osType\":1,\"token\":\"%s\",\"time\":%s,\"pk\":\"%s\"}}", mIniToken, mInitTime + "", mPk);
				String ret = HttpHelper.requestPost(mPostUrl, mPostData);
				// 解析json数据 获取到是否开启收银台状态下
				if (ret.contains("\"state\":1\"")) {
					configInfo.setCashier(1);
				}else{
					configInfo.setCashier(0);
				}
				MarketAPI.getLoginKeyParams(mContext, GMcenter.this, "",
						URLEncoder.encode(
								Utils.toEncode(Utils.getJsonInfo(
										"getloginkey", mContext, "", "",
										configInfo))));

			}
		}).start();

	}

	/**
	 * Builds "type_appIdPlusTwiceTime_os" and hashes it. With the fixed values here and a time of
	 * 1000, the hashed input is "0_2000_1".
	 */
	private String getToken(long time) {
		long mPostType = 0;
		long mDeviceOs = 1;
		long mAppId = 0;
		String mPostData = String.format("%s_%s_%s", mPostType + "", (mAppId + time * 2) + "", mDeviceOs + "");
		return md5String(mPostData);
	}

	/**
	 * Returns the MD5 of the string's default-charset bytes as lowercase hex, padding each byte to
	 * two digits (0x0a becomes "0a", not "a"). Empty or null input, or a digest failure, returns
	 * "".
	 */
	private String md5String(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(s.getBytes());

            byte[] mDigest = messageDigest.digest();

            String mMD5 = "";
            String mTemp;
            for (int i = 0; i < mDigest.length; i++) {
                mTemp = Integer.toHexString(0xFF & mDigest[i]);
                if (mTemp.length() == 1) {
                    mTemp = "0" + mTemp;
                }
                mMD5 += mTemp;
            }

            return mMD5;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
	/**
	 * 生命周期
	 * 
	 * @param activity
	 */
	public void onCreate(Activity activity) {
		// The view tied to any earlier activity is released before the new activity is stored and
		// a fresh view is built. A null argument keeps the previous mActivity, unless
		// destroyFlowView has just cleared it.
		destroyFlowView();

		Utils.E("onCreate");
		if (activity != null) {
			mActivity = activity;
		}

		startFlowView();
		// The update check runs at most once per instance, because checkLogin shares the same
		// ischeck guard.
		if (ischeck == 0 && mActivity != null) {
			UpdateManager updateManager = new UpdateManager(mActivity);
			try {
				updateManager.checkUpdate(configInfo.getAPPID(),
						configInfo.getCOOPID());
			} catch (IOException e) {
				e.printStackTrace();
			}
			ischeck = 1;
		}

	}

	private boolean isRunning = false;

	/**
	 * True from showFloatingView until hideFloatingView.
	 */
	public boolean isRunning() {
		return isRunning;
	}

	/**
	 * Marks the SDK uninitialised and drops the floating view. Dropping the view also clears the
	 * stored activity, which makes a later login reply skip its windows in mHandle.
	 */
	public void onDestroy() {
		Utils.E("onDestroy");
		isinit = 0;
		destroyFlowView();
	}

	public void login(final Activity activity, final LoginListener loginListener) {
		Utils.E("login:" + GMcenter.configInfo.getCLOSELOGIN());

		// Login is refused with a toast when configInfo marks it closed; the toast uses mActivity,
		// not the activity passed in.
		if (GMcenter.configInfo.getCLOSELOGIN() == 1) {
			Utils.E("login CLOSE");
			ToastUtil.showShortToast(mActivity,
					"抱歉,您当前版本不支持登录，请安装最新版或联系客服");
			return;
		}

		Utils.E("login OPEN");
		SharedPreferences preferences = activity.getSharedPreferences("abc",
				Context.MODE_PRIVATE);
		// Stored credentials prefill the login window; both are null before any have been saved.
		savedUsername = preferences.getString("u", null);
		password = preferences.getString("p", null);

		SharedPreferences prefs = activity.getSharedPreferences("notips",
				Context.MODE_PRIVATE);
		ISNOTIPS = prefs.getString("notips", null);
		
		// The current username stays empty until a new login succeeds and getSessionId sets it
		// again.
		setUsername(null);
		new LoginPopWindow(activity,
				true, savedUsername, password, loginListener, configInfo);

	}

	/**
	 * 
	 * @param context
	 * @param amount
	 *            支付金额
	 * @param product_ID
	 *            商品ID
	 * @param product_NAME
	 *            商品名称
	 * @param product_DESC
	 *            商品描述
	 * @param server_ID
	 *            服务器id
	 * @param role_ID
	 *            角色ID
	 * @param payListener2
	 *            支付监听，返回支付成功或者失败
	 * 
	 */
	public void pay(Context context, float amount, String product_ID,
			String product_NAME, String product_DESC, String server_ID,
			String role_ID, PayListener payListener2) {
		Utils.E("PAY: " + GMcenter.configInfo.getCLOSEPAY());
		Utils.E("configInfo: " + configInfo.toString());

		// While the cashier flag from getCashier is 1, the call returns with no toast and no
		// listener change.
		if(configInfo.getCashier() == 1){
			return;
		}
		if (GMcenter.configInfo.getCLOSEPAY() == 1) {
			Utils.E("PAY CLOSE");
			ToastUtil.showShortToast(mActivity,
					"抱歉,您当前版本不支持充值，请安装最新版或联系客服");
			return;
		}

		Utils.E("PAY OPEN");
		// Beyond the checks above, the only effect is to record the listener in the static field
		// that getPayListener returns.
		payListeners = payListener2;

		Utils.E("PAY NEW");
	}

	/**
	 * 检测版本更新并检查登录状态
	 */
	public void checkLogin() {
		// Verifies a stored session with the server, or opens the login window when no session id
		// is stored.
		Utils.E("checkLogin");
		if (ischeck == 0 && mActivity != null) {
			UpdateManager updateManager = new UpdateManager(mActivity);
			try {
				updateManager.checkUpdate(configInfo.getAPPID(),
						configInfo.getCOOPID());
			} catch (IOException e) {
				e.printStackTrace();
			}
			ischeck = 1;
		}

		if (configInfo.getCLOSELOGIN() == 1) {
			Utils.E("checkLogin CLOSE");
			ToastUtil.showShortToast(mActivity,
					"抱歉,您当前版本不支持登录，请安装最新版或联系客服");
			return;
		}

		Utils.E("checkLogin OPEN");
		SharedPreferences preferences = mContext.getSharedPreferences("abc",
				Context.MODE_PRIVATE);
		String sessionId = preferences.getString("sessionid", null);
		loginType = preferences.getString("logintype", null);
		Utils.E(preferences.getString("logintype", "0"));
		savedUsername = preferences.getString("u", null);
		password = preferences.getString("p", null);
		
		SharedPreferences prefs = mContext.getSharedPreferences("notips",
				Context.MODE_PRIVATE);
		ISNOTIPS = prefs.getString("notips", null);
		
		
				
		// A missing login type counts as "1". Types "2" and "3" select the two other request kinds
		// built below, and any other value uses the plain login request.
		if (loginType == null) {
			loginType = "1";
		}
		String url = null;
		if (loginType.equals("2")) {
			url = URLEncoder.encode(
					Utils.toEncode(Utils.getJsonInfo("sinalogin", mContext,
							savedUsername, password, configInfo)));
		} else if (loginType.equals("3")) {
			url = URLEncoder.encode(
					Utils.toEncode(Utils.getJsonInfo("qqlogin", mContext, savedUsername,
							password, configInfo)));
		} else {
			url = URLEncoder.encode(
					Utils.toEncode(Utils.getJsonInfo("login", mContext, savedUsername,
							password, configInfo)));
		}

		// isDoLogin blocks a second check while one is in flight; onSuccess and onError for action
		// 3 clear it.
		if (sessionId != null) {
			if (!isDoLogin) {
				MarketAPI.checkLogin(mContext, this, url);
				isDoLogin = true;
			}
		} else {

			// With no stored session the user must log in again, through mActivity or else the
			// original context if it is an activity; with neither available, nothing happens.
			if (mActivity != null) {
				login(mActivity, this.loginListener);
			} else if (mCurrentContext instanceof Activity) {
				login((Activity) mCurrentContext,
						this.loginListener);
			}
		}
	}

	/**
	 * Parses the decoded login reply. code starts at 567, so a reply that cannot be parsed takes
	 * the failure path. The result goes to mHandle as message 1 carrying the username, or as
	 * message -1.
	 */
	private void getSessionId(String result) {
		String sessionid = null;
		int code = 567;
		JSONObject json = null;
		int uid = 0;
		try {
			json = new JSONObject(result);
			code = Utils.checkInt(json.get("code"));
			uid = Utils.checkInt(json.get("uid"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (code == 1) {
			String temp_username = null;
			try {
				if (json == null) {
					json = new JSONObject(result);
				}
				sessionid = Utils.checkEmpty(json.get("sessionid"));
				temp_username = Utils.checkEmpty(json.get("username"));
				configInfo.setISCHECK(Utils.checkInt(json.get("ischeck")));
				configInfo.setISSHIMING(Utils.checkInt(json.get("isshiming")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			SharedPreferences preferences = mContext.getSharedPreferences(
					"abc", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("sessionid", sessionid);
			editor.putString("u", temp_username);
			// Copies the current global "logintype" under a per-user key; for username "user1" the
			// key is "user1_logintype".
			editor.putString(temp_username + "_logintype",
					preferences.getString("logintype", "1"));
			Utils.E(temp_username + "_logintype");
			Utils.E(preferences.getString("logintype", "1"));
			// commit writes synchronously, so the handler and later getSid calls already see the
			// new session id.
			editor.commit();
			setUsername(temp_username);
			setUid(uid);

			Message msg = new Message();
			msg.what = code;
			msg.obj = preferences.getString("u", null);
			mHandle.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.what = -1;
			mHandle.sendMessage(msg);
		}
	}

	/**
	 * Returns the stored session id, or the literal "abc" when none is stored, for example after
	 * logout or a rejected login.
	 */
	public String getSid() {
		Utils.E("getSid");
		String sessionid = "";
		SharedPreferences preferences = mContext.getSharedPreferences("abc",
				Context.MODE_PRIVATE);
		try {
			sessionid = preferences.getString("sessionid", "abc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sessionid;
	}

	public void setLoginListener(LoginListener loginListener) {
		this.loginListener = loginListener;
	}

	public LoginListener getLoginListener() {
		return loginListener;
	}

	/**
	 * Removes the stored session and tells the server, passing the stored username or the text
	 * "null" when there is none. It then resets login state and reports "1" to the login listener;
	 * an exception reports "-1" instead.
	 */
	public void logout() {
		Utils.E("logout");
		try {
			SharedPreferences preferences = mContext.getSharedPreferences(
					"abc", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.remove("sessionid");
			editor.commit();
			logoutServer(preferences.getString("u", "null"));

			setIsLogin(0);
			setUsername(null);
			if (loginListener != null) {
				loginListener.logoutSuccessed("1");
			}

		} catch (Exception e) {
			loginListener.logoutSuccessed("-1");
		}

	}

	/**
	 * Called by mHandle on a rejected login, so the next checkLogin opens the login window instead
	 * of re-sending the session.
	 */
	private void clearSessionId() {
		SharedPreferences preferences = mContext.getSharedPreferences("abc",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove("sessionid");
		editor.commit();
	}

	public LogoutListener getLogoutListener() {
		return logoutListener;
	}

	public void setLogoutListener(LogoutListener logoutListener) {
		this.logoutListener = logoutListener;
	}

	public int getIsLogin() {
		return isLogin;
	}

	public void setIsLogin(int isLogin) {
		this.isLogin = isLogin;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getLoginType() {
		return loginType;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	/**
	 * True while a checkLogin request is outstanding.
	 */
	private boolean isDoLogin = false;

	/**
	 * 玩家登出的时候调用接口 向服务器请求
	 * 
	 * @param username
	 */
	public void logoutServer(String username) {
		MarketAPI.logoutServer(mContext, this, username);
	}

	public void getbarUrl() {
		MarketAPI.getBarUrl(mContext, this, configInfo.getAPPID() + "");
	}

	/**
	 * 
	 * @param serverid
	 *            String 服务器id
	 * @param servername
	 *            String 服务器名字
	 * @param roleid
	 *            String 角色id
	 * @param rolename
	 *            String 角色名字
	 * @param rolelevel
	 *            角色等级
	 * @param rolectime
	 *            角色创建时间
	 */
	public void submitRoleInfo(String serverid, String servername,
			String roleid, String rolename, String rolelevel, String rolectime) {
		// Keeps the role as proleInfo and sends it with the session id from getSid, which is "abc"
		// if no session is stored.
		Utils.E("submitRoleInfo");
		proleInfo = new RoleInfo();
		proleInfo.setAppid(configInfo.getAPPID());
		proleInfo.setServerid(serverid);
		proleInfo.setServername(servername);
		proleInfo.setRoleid(roleid);
		proleInfo.setRolelevel(rolelevel);
		proleInfo.setRolename(rolename);
		proleInfo.setRolectime(rolectime);
		MarketAPI.submitRoleinfo(mContext, this, proleInfo, getSid());
	}

	public String getMoreappUrl() {
		return moreappUrl;
	}

	public void setMoreappUrl(String moreappUrl) {
		this.moreappUrl = moreappUrl;
	}

	public String getBbsUrl() {
		return bbsUrl;
	}

	public void setBbsUrl(String bbsUrl) {
		this.bbsUrl = bbsUrl;
	}

	public String getPaylogUrl() {
		return paylogUrl;
	}

	public void setPaylogUrl(String paylogUrl) {
		this.paylogUrl = paylogUrl;
	}

	/**
	 * Static and created only in the constructor, so getConfigInfo returns null until getInstance
	 * has run. getCashier, onSuccess and getSessionId update its flags, which login, pay,
	 * checkLogin and mHandle read.
	 */
	private static ConfigInfo configInfo;

	public static ConfigInfo getConfigInfo() {
		return configInfo;
	}

	/**
	 * Static, so the listener stays reachable through getPayListener without a GMcenter reference.
	 */
	private static PayListener payListeners;

	public static PayListener getPayListener() {
		return payListeners;
	}

	public void setPayListeners(PayListener payListeners) {
		GMcenter.payListeners = payListeners;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	private LinearLayout linear;

	/**
	 * Static copy of the first context given to getInstance, used for preferences, toasts and
	 * requests.
	 */
	private static Context mContext;

	/**
	 * Scans the APK's zip entries and takes the first name containing "yyjiachannel"; an
	 * unreadable APK leaves the name empty.
	 */
	public static String getChannel(Context ctx) {
		String apkPath = ctx.getApplicationInfo().sourceDir;
		String entryName_channel = "";
		ZipFile zipfile = null;
		try {
			zipfile = new ZipFile(apkPath);
			Enumeration<?> entries = zipfile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				String entryName = entry.getName();
				int strIndex = entryName.indexOf("yyjiachannel");
				if (strIndex != -1) {
					entryName_channel = entryName;
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// 渠道号为条目名中第一个下划线之后的部分
		String[] split = entryName_channel.split("_");
		// An entry named "yyjiachannel_42" gives "42", and "yyjiachannel_4_2" gives "4_2". A name
		// without an underscore, or no matching entry, gives "".
		if (split != null && split.length >= 2) {
			return entryName_channel.substring(split[0].length() + 1);
		}
		return "";
	}

	/**
	 * Instance-level guard shared by onCreate and checkLogin; it is separate from the local
	 * variable of the same name inside mHandle.
	 */
	private int ischeck = 0;// 是否检测版本
	private String savedUsername = null;

	public InitListener getInitListener() {
		return initListener;
	}

	public void setInitListener(InitListener initListener) {
		this.initListener = initListener;
	}

	public String getISNOTIPS() {
		return ISNOTIPS;
	}

	public void setISNOTIPS(String ISNOTIPS) {
		this.ISNOTIPS = ISNOTIPS;
	}

	@Override
	public void onSuccess(int action, Object msg) {
		switch (action) {
		case 3: // 登录
			// Cleared first, so a new checkLogin can go out even if decoding below throws.
			isDoLogin = false;
			if (null != msg && msg.toString().length() > 0) {
				try {
					// A transport failure shows the network toast through message -2 and keeps the
					// stored session.
					if (msg.toString().equals(HttpHelper.FAIL)) {
						Message message = new Message();
						message.what = -2;
						mHandle.sendMessage(message);
					} else {
						String result = Utils.jsonDecoder(msg.toString());
						getSessionId(result);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 5: // 获取论坛、更多应用、充值记录地址
			if (null != msg && msg.toString().length() > 0) {
				try {
					JSONObject json = new JSONObject(msg.toString());
					int code = Utils.checkInt(json.get("code"));
					// When code is not 1, any URLs from an earlier reply are kept.
					if (code == 1) {
						setBbsUrl(Utils.checkEmpty(json.get("bbsUrl")));
						setMoreappUrl(Utils.checkEmpty(json.get("moreappUrl")));
						setPaylogUrl(Utils.checkEmpty(json.get("paylogUrl")));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 23: // 获取登录配置参数
			if (null != msg && msg.toString().length() > 0) {
				try {
					String result = msg.toString();
					JSONObject json = new JSONObject(result);

					// Every key is required, because json.get throws on a missing one. The catch
					// below then applies defaults and sends message 4 instead of 5, and fields set
					// before the failing key keep their new values.
					configInfo.setBBS(Utils.checkInt(json.get("bbs")));
					configInfo.setKEFU(Utils.checkEmpty(json.get("kefu")));
					configInfo.setISUSEONEREGISTER(Utils.checkInt(json
							.get("oneregister")));
					configInfo.setISUSEPHONEREGISTER(Utils.checkInt(json
							.get("phoneregister")));
					configInfo.setMANAGE(Utils.checkInt(json.get("manage")));
					configInfo.setMOREAPP(Utils.checkInt(json.get("moreapp")));
					configInfo.setPACK(Utils.checkInt(json.get("pack")));
					configInfo.setPLAYLOG(Utils.checkInt(json.get("paylog")));
					// 第三方账号配置参数
					configInfo.setQQ_APPID(Utils.checkEmpty(json
							.get("qq_appid")));
					configInfo.setQQ_APPSECRET(Utils.checkEmpty(json
							.get("qq_appsecret")));
					configInfo.setSINA_APPID(Utils.checkEmpty(json
							.get("sina_appid")));
					configInfo.setSINA_APPSECRET(Utils.checkEmpty(json
							.get("sina_appsecret")));
					configInfo.setTHIRDSTATUS(Utils.checkInt(json
							.get("thirdstatus")));
					configInfo.setCLOSELOGIN(Utils.checkInt(json
							.get("closelogin")));
					configInfo.setCLOSEPAY(Utils.checkInt(json.get("closepay")));
					configInfo.setCLOSEREG(Utils.checkInt(json.get("closereg")));
					configInfo.setISSHIMING(Utils.checkInt(json
							.get("isshiming")));
					configInfo.setISOPENSHIMING(Utils.checkInt(json
							.get("isopenshiming")));
					// Message 5 makes mHandle report "1" to the init listener.
					Message message = new Message();
					message.what = 5;
					mHandle.sendMessage(message);
				} catch (Exception e) {
					Utils.E("  ACTION_GET_LOGIN_KEY_PARAM  " + e.toString());
					e.printStackTrace();
					// Fallback flags for a malformed config reply, matching those set in onError.
					configInfo.setISUSEONEREGISTER(1);
					configInfo.setISUSEPHONEREGISTER(1);
					configInfo.setMANAGE(1);
					configInfo.setPLAYLOG(1);
					mHandle.sendEmptyMessage(4);
				}
			}
			break;
		}
	}

	@Override
	public void onError(int action, int what) {
		Utils.E("onError  " + action + "  " + what);
		switch (action) {
		case 3:
			isDoLogin = false;
			break;
		case 5:
			break;
		case 23:
			// Uses the same defaults as the parse-failure path, so a failed config request reports
			// "4" to the init listener.
			configInfo.setISUSEONEREGISTER(1);
			configInfo.setISUSEPHONEREGISTER(1);
			configInfo.setMANAGE(1);
			configInfo.setPLAYLOG(1);
			mHandle.sendEmptyMessage(4);
			break;
		}
	}

	/**
	 * 显示悬浮框
	 */

	public void showFloatingView() {
		// isRunning is set even when no floating view exists.
		isRunning = true;
		Utils.E("showFloatingView");
		if (mFloatView != null) {
			Utils.E("showFloatingView in");
			mFloatView.onResume();
			mFloatView.show();
		}
	}

	/**
	 * 隐藏悬浮框
	 */
	public void hideFloatingView() {
		isRunning = false;
		if (mFloatView != null) {
			mFloatView.hide();
		}
	}

	/**
	 * 退出游戏 把所有游戏都结束掉
	 */
	public static void SystemExit() {
		// Clears isinit, then terminates the whole process with status 0.
		Utils.E("SystemExit");
		try {
			isinit = 0;
			System.exit(0);
		} catch (Exception exp) {

		}
	}

	/**
	 * 退出游戏
	 */

	public void exitGame() {
		// Destroys the floating view and marks the SDK uninitialised without ending the process;
		// unlike destroyFlowView, it leaves mFloatView and mActivity set.
		Utils.E("exitGame");
		try {
			if (null != mFloatView) {
				mFloatView.destroy();
			}
			isinit = 0;
		} catch (Exception exp) {
			Utils.E("exitGame:" + exp.toString());
		}
	}

	/**
	 * 获取sdk版本号
	 */
	public String getSdkVersion() {
		return "5.2";
	}

	private Dialog dialog = null;

	private int isconnectionservice = 0;
	/**
	 * Message codes: 1 is login success, -1 rejected credentials, -2 network failure, 4 fallback
	 * init, 5 init success, and -4 login success without windows.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Utils.E("mHandle " + msg.what);
			int isshiming = 0;
			switch (msg.what) {
			case 1:
				if (mActivity == null) {
					// onDestroy 之后到达的回复：不再显示窗口，只通知登录结果
					if (loginListener != null) {
						loginListener.loginSuccessed("1");
					}
					GMcenter.this.setIsLogin(1);
					break;
				}
				int ischeck = 0;
				// With no stored notips value, the tip shows when ISCHECK is 0, or when ISSHIMING
				// is 0 and ISOPENSHIMING is above 1. With a stored value, the tip shows unless
				// that value is "1".
				if (ISNOTIPS==null) {
					ischeck = configInfo.getISCHECK();
					isshiming = configInfo.getISSHIMING();
					if (ischeck == 0) {
						try {
							new LoginTipPopWindow(
									mActivity);
						} catch (Exception e) {
						}
					} else if ((isshiming == 0)) {
						int openShiming = configInfo.getISOPENSHIMING();
						if (openShiming > 1) {

							try {
								new LoginTipPopWindow(
										mActivity);
							} catch (Exception e) {
							}
						}
					}
				}else if(!ISNOTIPS.equals("1")){
					try {

						new LoginTipPopWindow(
								mActivity);

					} catch (Exception e) {
					}
				}
				
				// The welcome window captures the credentials stored now, so choosing Change
				// reopens the login window prefilled with them.
				SharedPreferences preferences = mActivity
						.getSharedPreferences("abc", Context.MODE_PRIVATE);
				final String u = preferences.getString("u", "");
				final String p = preferences.getString("p", "");
				String welcome = "Welcome Back : "+u;
				ChangeAccountPopWindow window = new ChangeAccountPopWindow(
						mActivity, welcome);
				window.setToastChangeListener(new ChangeAccountPopWindow.ToastChangeListener() {

					@Override
					public void ClickChange() {
						new LoginPopWindow(
								mActivity, true, u, p, loginListener,
								configInfo);
					}

					@Override
					public void Close() {
					}
				});
				window.show();
				if (loginListener != null) {
					loginListener.loginSuccessed("1");
				}
				GMcenter.this.setIsLogin(1);
				break;
			case -1:
				if (loginListener != null) {
					loginListener.loginSuccessed("-1");
				}
				ToastUtil.showShortToast(mContext, "账号或密码有误");
				// Removing the session makes the next checkLogin open the login window rather than
				// retry the rejected session.
				clearSessionId();
				break;
			case -2:
				ToastUtil.showShortToast(mContext, "网络连接失败");
				break;
			case 4:
				// Reached only from the config fallback paths in onSuccess and onError.
				if (initListener != null) {
					initListener.initSuccessed("4");
				}
				break;
			case 5:
				if (initListener != null) {
					initListener.initSuccessed("1");
				}
				break;
			case -4:
				if (loginListener != null) {
					loginListener.loginSuccessed("1");
				}
				break;
			}
		}

	};

}
