/*
 * Wraps a single overseas channel plugin behind a process-wide singleton that the game calls for
 * init, login, payment, role reporting, sharing, exit and activity lifecycle events. Settings come
 * from manifest metadata (channel name and app id) and are kept in static fields shared by every
 * call. Login goes through the plugin; for third-party platforms the token is then checked against
 * the union server before the game is told. Payment first creates an order on the server and then
 * hands the server's order id to the plugin. Calls are expected in the order getInstance, init,
 * login, then pay.
 */
package com.cyviza.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.galdarel.sdk.center.MResource;
import com.galdarel.sdk.util.ProgressDialogUtil;
import com.galdarel.sdk.util.ToastUtil;
import com.cyviza.sdk.R;
import com.cyviza.sdk.listener.LoginResult;
import com.cyviza.sdk.listener.OnExitListener;
import com.cyviza.sdk.listener.OnFbShareListener;
import com.cyviza.sdk.listener.OnInitListener;
import com.cyviza.sdk.listener.OnLoginListener;
import com.cyviza.sdk.listener.OnLogoutListener;
import com.cyviza.sdk.listener.OnPaymentListener;
import com.cyviza.sdk.overseas.UnionSDK;
import com.cyviza.sdk.utils.Constants;
import com.cyviza.sdk.utils.SFLog;
import com.cyviza.sdk.web.GetDataImpl;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class UnionSDKManager implements IUnionSDK {

	private static UnionSDKManager instance;
	/**
	 * Used when the manifest has no SFChannel value; login also compares against it to decide
	 * whether a server token check is needed.
	 */
	private static final String DEFAULT_CHANNEL = "hwsfrz";
	/**
	 * Replaced by each non-null context passed to getInstance, so dialogs, toasts and resource
	 * lookups use the latest one.
	 */
	private static Context mContext;
	private static String appid;
	/**
	 * Starts as the manifest channel; login may overwrite it with a platform name, and the new
	 * value stays for later pay requests.
	 */
	private static String channel_name;
    private static UnionSDK channel_sdk;

	//用户登录后唯一标识,作为和联运平台的通信return
	public static String userId;
	/**
	 * A call off the main thread is only logged; the instance is still created and returned. The
	 * first call must pass a non-null context because the constructor reads the package manager
	 * through it.
	 */
	public static synchronized UnionSDKManager getInstance(Context context) {
		SFLog.msg("get instance");
		if(Looper.myLooper() != Looper.getMainLooper()) {
			SFLog.msg("实例化失败，未在主线程调用");
		}
		if(instance == null){
			instance = new UnionSDKManager(context);
		}
		if (context!=null) {
			mContext = context;
		}
		return instance;
	}
	public static String getAppid() {
		return appid;
	}
	private UnionSDKManager(Context context) {
		mContext = context;
		initPlugin();
	}
	private void initPlugin() {
		SFLog.msg("SDK Plugin: initialize...");

		// reading plugin settings
		try {
			// getString yields null when the key is absent, which the finally block then replaces
			// with the default channel.
			channel_name = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),PackageManager.GET_META_DATA).metaData.getString("SFChannel");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			SFLog.msg(Log.DEBUG, "NOT FOUND Plugin setting");

		}finally {
			// Runs even after NameNotFoundException, so channel_name is never left null or empty
			// from here.
			if (channel_name ==null || channel_name.equals("")){
				channel_name =DEFAULT_CHANNEL;
			}
		}

		// initializing plugin
		String plugin = "com.cyviza.sdk.overseas.UnionSDK";
		SFLog.msg("SDK Plugin: " + plugin);
		channel_sdk = new UnionSDK();
		SFLog.msg("SDK Plugin: initialize... DONE! ");
	}
	/**
	 * Bundle.getInt returns 0 for a missing SF_APPID, so appid becomes "0"; when there is no
	 * metadata bundle at all, appid keeps its earlier value.
	 */
	private void getAppID(Context context) {
		PackageManager pm = context.getPackageManager();
		ApplicationInfo appInfo = null;
		try {
			appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = appInfo.metaData;
			if (bundle != null) {
				appid=bundle.getInt("SF_APPID")+"";
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}
	// / API callback
	@Override
	public void init(Context context, OnInitListener listener) {
		getAppID(context);
		if(channel_sdk!=null)	channel_sdk.init(context, listener);
		// MResource returns 0 when the umeng_key string resource does not exist, in which case an
		// empty key is passed instead of reading the string.
		UMConfigure.init(context,MResource.getIdByName(mContext, "string", "umeng_key")!= 0?mContext.getString(MResource.getIdByName(mContext, "string", "umeng_key")):"","1",UMConfigure.DEVICE_TYPE_PHONE,"123");
	}

	@Override
	public void login(final boolean needVerfy,final OnLoginListener listener) {
		if(channel_sdk!=null) {
			SFLog.msg("login...");
			SFLog.msg(channel_sdk.toString());
			// The game's listener is wrapped so that success can be verified on the server before
			// being passed on.
			channel_sdk.login(needVerfy, new OnLoginListener() {
				@Override
				public void onLoginSuccess(LoginResult ret) {
					// The progress dialog opened here is closed either in onPostExecute or in the
					// default-channel branch below.
					ProgressDialogUtil.startLoad(mContext,"");
					SFLog.msg("onLoginSuccess: "+ret.username);
					// The plugin reports the platform through username; for example "google" sets
					// channel_name to "google", which differs from "hwsfrz", so the server check
					// below runs.
					if (ret.username.contentEquals("facebook")){
						channel_name="facebook";
					}
					if (ret.username.contentEquals("twitter")){
						channel_name="twitter";
					}
					if (ret.username.contentEquals("google")){
						channel_name="google";
					}
					if (!channel_name.contentEquals(DEFAULT_CHANNEL)){
						//if use other platform, should check token on the server
						new AsyncTask<LoginResult,Void, String>() {
							LoginResult mRet=null;
							@Override
							protected String doInBackground(LoginResult... loginRet) {
								mRet=loginRet[0];
								//http post method
								String param = null;

								try {
									// Only the session token is URL-encoded; if encoding failed,
									// param would stay null and be posted as is.
									param = String.format("uid=%s&token=%s&appid=%s&channel=%s",
										mRet.uid,
										URLEncoder.encode(mRet.sessionId, "UTF-8"),
												appid,
												mRet.username
													);

								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}

								return GetDataImpl.getInstance(mContext).login("https://api.sdk.example/unionapi.php?ac=login", param);

							}

							@Override
							protected void onPostExecute(String s) {
								ProgressDialogUtil.stopLoad();
								SFLog.msg("onPostExecute:"+s);
								//if login failure, code not 1
								int code=-99;
								JSONObject data;
								JSONObject json = null;
								String msg="";
								// code is -99 when the response cannot be parsed or lacks a field. Any
								// result other than 1 with data is reported to the listener as -99.
								try {
									json = new JSONObject(s);
									code= json.isNull("code")?-1:json.getInt("code");
									msg = json.getString("message");
									data = json.getJSONObject("data");
									if (code==1 && data!=null) {
										mRet.uid = data.getString("uid");
										// logintime arrives as a string in the response and is
										// parsed into a long.
										mRet.logintime = Long.parseLong(data.getString("logintime"));
										mRet.sessionId=data.getString("token");
									}else {
										System.out.println("prefix error: "+code+"  "+msg);
										code=-99;
									}
								} catch (JSONException e) {
									e.printStackTrace();
									code=-99;
								}
								if (code == 1)
								{
									// userId is set only after the server confirms the login, and
									// the listener receives the server's uid and token rather than
									// the plugin's.
									userId = mRet.uid;
									listener.onLoginSuccess(mRet);
								}else{
									SFLog.msg("code:"+code+",msg:"+msg);
									listener.onLoginFailure(code,msg);

								}

							}
						}.execute(ret);

					}else {
						// The default channel needs no server check, so the plugin's result is
						// passed straight through.
						userId=ret.uid;
						listener.onLoginSuccess(ret);
						ProgressDialogUtil.stopLoad();
					}
				}

				@Override
				public void onLoginFailure(int code,String msg) {
					// A null message from the plugin is replaced with a generic network-error text
					// before forwarding.
					if(msg==null)msg="网络异常";
					SFLog.msg(msg);
					listener.onLoginFailure(code,msg);
				}
			});
		}
	}
	@Override
	public void setLogoutListener(OnLogoutListener listener) {
		if(channel_sdk!=null) channel_sdk.setLogoutListener(listener);
	}
	@Override
	public void logout() {
		if(channel_sdk!=null) {

			// Logout only reaches the plugin when a user is logged in; clearing userId afterwards
			// blocks pay until the next login.
			if (userId!=null) {
				SFLog.msg("logout...");
				channel_sdk.logout();
				userId=null;
			}
		}

	}
	@Override
	public void pay(final String roleid,final String rolename,final String rolelevel,final float money,final String serverid,final String productId,final String productName,final  String productDesc,final  String orderId,final  String attach, final OnPaymentListener listener) {

		// Both an initialized plugin and a confirmed login are required; otherwise only a toast is
		// shown and the listener is not called.
		if (channel_sdk!=null && userId!=null) {

			SFLog.msg("pay...");

			// Touch dismissal is turned off so the dialog stays up while the order is being
			// created.
			ProgressDialogUtil.isTouchDismiss(false);
			ProgressDialogUtil.startLoad(mContext, mContext.getString(R.string.creating_order));
			//http post method
			new AsyncTask<Void,Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					//http post
					String param = "";
					try {
						// Only attach and productName are URL-encoded; money is formatted with
						// String.valueOf, so 0.99f becomes "0.99".
						param = String.format("uid=%s&charId=%s&callbackInfo=%s&serverId=%s&cporderid=%s&sdkversion=%s&ostype=android&productname=%s&appid=%s&money=%s&channel=%s",
								userId,
								roleid,
								URLEncoder.encode(attach, "UTF-8"),
								serverid,
								orderId,
								Constants.VERSION,
								URLEncoder.encode(productName, "UTF-8"),
								appid,
								String.valueOf(money),
								channel_name
						);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					return GetDataImpl.getInstance(mContext).pay("https://api.sdk.example/unionapi.php?ac=pay_order", param);
				}

				@Override
				protected void onPostExecute(String s) {
					SFLog.msg("Payment start："+s);
					//if order creation failure, code not 1
					int code=-99;
					JSONObject data;
					JSONObject json;
                    String msg="";
                    String orderid="";
                    String mcallbackInfo="";

					try {
						json = new JSONObject(s);
						// As in login, a missing code becomes -1 and is then turned into -99 by
						// the else branch.
						code= json.isNull("code")?-1:json.getInt("code");
                        msg = json.getString("message");
						data = json.getJSONObject("data");
						// If data has no orderid, this getString throws JSONException and the
						// catch branch reports the failure.
						System.out.println(data.getString("orderid"));
						if (code==1 && !data.isNull("orderid")) {
							orderid = data.getString("orderid");
							mcallbackInfo = data.getString("callbackInfo");
						}else {
							System.out.println("channel error: "+code+"  "+msg);
							code=-99;
						}

					} catch (JSONException e) {
						ToastUtil.showLongToast(mContext, mContext.getString(R.string.creating_order_fail));
						code=-99;
					}
					// On success the plugin receives the server's orderid and callbackInfo in
					// place of the game's orderId and attach; the progress dialog is left for the
					// plugin flow.
					if (code==1) {
                        channel_sdk.pay(roleid,rolename,rolelevel,money,serverid,productId,productName,productDesc,orderid,mcallbackInfo,listener);
                    }else {
                        // Any failure reaches the listener with code -99 and the server message,
                        // which is empty when parsing failed.
                        listener.onPayFailure(code, msg);
                        ProgressDialogUtil.stopLoad();
                        ToastUtil.showLongToast(mContext, mContext.getString(R.string.creating_order_fail));
                    }

				}
			}.execute();
		}else{
			ToastUtil.showLongToast(mContext, mContext.getString(R.string.login_info_lost));
		}
	}

	/**
	 * 登陆上报游戏角色信息
	 *
	 * @param zoneId      区服ID
	 * @param zoneName    区服名称
	 * @param roleId      角色ID
	 * @param roleName    角色名称
	 * @param balance     角色余额
	 * @param rolelv      角色等级
	 * @param vipLv       VIP等级
	 * @param party       角色帮派名称
	 * @param ext         角色创建时间
	 */
	@Override
	public void submitRoleInfo(String zoneId, String zoneName, String roleId,
							   String roleName, String balance, String rolelv, String vipLv,
							   String party, String ext) {
		SFLog.msg("updateGameRoleData...");
		// Role data is passed straight to the plugin, with nothing sent to the union server here.
		if (channel_sdk!=null) channel_sdk.submitRoleInfo(zoneId,  zoneName,  roleId,
				roleName,  balance,  rolelv,  vipLv,
				party,  ext);
	}
	
    /*
	 * --------- Life-Cycle -------------
	 */
	
	@Override
    public void onCreate() {
		// Each lifecycle method below only forwards to the plugin when it exists.
		if (channel_sdk!=null)  channel_sdk.onCreate();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (channel_sdk!=null) channel_sdk.onConfigurationChanged(newConfig);
	}

	@Override
	public void onNewIntent(Intent intent) {
		if (channel_sdk!=null) channel_sdk.onNewIntent(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (channel_sdk!=null) channel_sdk.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		if (channel_sdk!=null) channel_sdk.onPause();
		// The analytics session is paused here and resumed in onResume, whether or not a plugin is
		// present.
		MobclickAgent.onPause(mContext);
	}

	@Override
	public void onDestroy() {
		if (channel_sdk!=null) channel_sdk.onDestroy();
	}

	@Override
	public void onStop() {
		if (channel_sdk!=null) channel_sdk.onStop();
	}

	@Override
	public void onStart() {
		if (channel_sdk!=null)channel_sdk.onStart();
	}

	@Override
	public void onResume() {
		if (channel_sdk!=null) channel_sdk.onResume();
		MobclickAgent.onResume(mContext);
	}

	@Override
	public void onRestart() {
		if (channel_sdk!=null)channel_sdk.onRestart();
	}

	@Override
	public void onBackPressed() {
		if (channel_sdk!=null)channel_sdk.onBackPressed();
	}

	public void onShareFB(boolean isShowDialog, String title, String link, String des, String img_link, String tag,
			String quote, String player_id, String type, OnFbShareListener listener) {
		// Sharing is handled entirely by the plugin; all arguments are forwarded unchanged.
		if (channel_sdk!=null) channel_sdk.onShareFB(isShowDialog, title, link, des, img_link, tag, quote, player_id, type, listener);
	}

	//退出游戏
	public void exit(){
		// Passes a null listener, leaving the exit flow to the plugin with no callback to the
		// game.
		exit(null);
	}

	@Override
	public void exit(OnExitListener listener) {
		if(channel_sdk!=null)channel_sdk.exit(listener);
	}
}
