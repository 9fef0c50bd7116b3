/*
 * Hosts the Unity player and relays calls from Unity scripts to a union SDK for login, logout,
 * payment, role reporting and sharing, plus device, battery and network queries. SDK outcomes go
 * back to Unity as string messages through UnitySendMessage, which targets the game object and
 * method stored by initCallBackGameObject. The SDK manager is built in onCreate by startSdk, and
 * each later lifecycle callback is forwarded to it when it is non-null. A successful login stores
 * the uid, session token and user name that the getters return. Until then, those getters return
 * empty strings.
 */
package com.sf.plugins;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import com.cyviza.sdk.UnionSDKManager;
import com.cyviza.sdk.listener.LoginResult;
import com.cyviza.sdk.listener.OnExitListener;
import com.cyviza.sdk.listener.OnFbShareListener;
import com.cyviza.sdk.listener.OnInitListener;
import com.cyviza.sdk.listener.OnLoginListener;
import com.cyviza.sdk.listener.OnLogoutListener;
import com.cyviza.sdk.listener.OnPaymentListener;
import com.cyviza.sdk.listener.PaymentResult;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.yunva.im.sdk.lib.YvLoginInit;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity implements View.OnClickListener {
	private static final String TAG = "Unity";
	/**
	 * Set in onCreate and returned by getActivity; null until the first onCreate runs.
	 */
	private static MainActivity mainActivity;
	/**
	 * Together with _gameObjectName, this is the target of every message sent to Unity. Both stay
	 * empty until initCallBackGameObject is called.
	 */
	private String _callBackName = "";

	private String _gameObjectName = "";
	/**
	 * _token, _uid and _userName are written only by the login success callback.
	 */
	private String _token = "";
	private String _uid = "";
	private String _userName = "";
	private UnionSDKManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The static reference is stored before the SDK starts, so getActivity already returns
		// this instance while the SDK is initializing.
		mainActivity = this;
		// Device-info helpers are initialized here, before Unity can call GetDevicesInfo or
		// GetBatteryLevel.
		AndroidDevicesInfo.instance().Init(this);
		startSdk();
		YvLoginInit.initApplicationOnCreate(getApplication(), "1000386");
	}

	public static MainActivity getActivity() {
		return mainActivity;
	}

	/**
	 * Any exception is logged and turned into an empty string, so the caller always receives a
	 * String.
	 */
	public String GetDevicesInfo() {
		try {
			return AndroidDevicesInfo.instance().GetDevicesInfo();
		} catch (Exception e) {
			Log.d(TAG, e.toString());
			return "";
		}
	}

	/**
	 * Any failure is reported as the sentinel string "java_err" instead of an exception.
	 */
	public String GetCpuInfo() {
		try {
			return AndroidDevicesInfo.GetCpuInfo();
		} catch (Exception e) {
			return "java_err";
		}
	}

	/**
	 * On failure this returns 100, so an unreadable battery reads as full.
	 */
	public float GetBatteryLevel() {
		try {
			return AndroidDevicesInfo.instance().GetBatteryLevel();
		} catch (Exception e) {
			return 100;
		}
	}

	public String GetNetworkState() {
		return IntenetUtil.GetNetworkState(this);
	}

	public void onClick(View view) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (null != manager) {
			manager.onConfigurationChanged(newConfig);
		}
	}

	/**
	 * Must be called before any SDK result arrives. Messages sent earlier go to empty object and
	 * method names.
	 */
	public void initCallBackGameObject(String gameObjectName, String callBack) {
		_gameObjectName = gameObjectName;
		_callBackName = callBack;
	}

	private void startSdk() {
		manager = UnionSDKManager.getInstance(this);
		// The init outcome is only logged. Unity is not notified of init success or failure.
		manager.init(this, new OnInitListener() {
			public void onSuccess() {
				Log.d(TAG, "onInitSucceed");
			}

			public void onFailure(String msg) {
				Log.d(TAG, "onInitFailed");
			}
		});

		// A successful logout sends "onSwitchAccount". Because switchLogin only calls logout, this
		// message is also how a switch reaches Unity.
		manager.setLogoutListener(new OnLogoutListener() {
			public void onLogoutSuccess(int status, String msg) {
				Log.d(TAG, "LogoutSuccess");

				UnitySendMessage("onSwitchAccount");
			}

			public void onLogoutFailure(int status, String msg) {
				Log.d(TAG, "onLogoutFailed");
			}
		});

		manager.onCreate();
	}

	/**
	 * Reads the int meta-data key MMO_CHANNELID from the manifest. It returns 2 when the key is
	 * absent and 100 when the package lookup throws.
	 */
	public int GetChannelId() {
		ApplicationInfo appInfo = null;
		try {
			appInfo = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			return appInfo.metaData.getInt("MMO_CHANNELID", 2);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 100;
		}
	}

	public void InitSdk() {
	}

	/**
	 * The SDK login runs on the UI thread. On success, the three fields are stored before
	 * "loginSuccess" is sent, so a Unity handler that calls GetUserId or GetSDKToken sees the new
	 * values.
	 */
	public void login() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				manager.login(false, new OnLoginListener() {
					public void onLoginSuccess(LoginResult result) {
						Log.d(TAG, "succeed:" + result.uid + "," + result.sessionId);
						_uid = result.uid;
						_token = result.sessionId;
						_userName = result.username;
						UnitySendMessage("loginSuccess");
					}

					public void onLoginFailure(int code, String msg) {
						Log.d(TAG, "failed:" + msg);

						UnitySendMessage("loginFail");
					}
				});
			}
		});
	}

	public int IsSupportSwitchLogin() {
		return 0;
	}

	public void switchLogin() {
		logout();
	}

	public void logout() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				manager.logout();
			}
		});
	}

	/**
	 * On exit success the activity finishes and the process is killed. On failure nothing happens
	 * and the game keeps running.
	 */
	public void exit() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				manager.exit(new OnExitListener() {

					@Override
					public void onSuccess() {
						finish();
						android.os.Process.killProcess(android.os.Process.myPid());
					}

					@Override
					public void onFailure() {
					}
				});
			}
		});
	}

	public String GetSDKToken() {
		return _token;
	}

	public String GetSDKVersionCode() {
		return "5.4";
	}

	public String GetUserId() {
		return _uid;
	}

	public String GetUserName() {
		return _userName;
	}

	public void ExitFromGame() {
		finish();
		System.exit(0);
	}

	/**
	 * serverID and serverName are required. If either is missing, a JSONException is logged and
	 * nothing is submitted or sent to Unity. Other missing keys fall back to defaults. For
	 * example, {"serverID":3,"serverName":"S3"} submits "3", "S3", "0", "", "0", "0", "0", the
	 * default guild string, and "0".
	 */
	public void SubmitExtraData(String data, int type) {
		Log.d(TAG, "==>>submitUserInfo");

		try {
			JSONObject jo = new JSONObject(data);
			final int zoneId = jo.getInt("serverID");
			final String zoneName = jo.getString("serverName");
			final String roleId = jo.isNull("roleID") ? "0" : jo
					.getString("roleID");
			final String roleName = jo.isNull("roleName") ? "" : jo
					.getString("roleName");
			final String balance = jo.isNull("moneyNum") ? "0"
					: (jo.getInt("moneyNum") + "");
			final String lvl = jo.isNull("roleLevel") ? "0" : jo
					.getString("roleLevel");
			final String vipLvl = jo.isNull("vipLevel") ? "0"
					: (jo.getInt("vipLevel") + "");
			final String partyName = jo.isNull("guildName") ? "无" : jo
					.getString("guildName");
			final String createTime = jo.isNull("createRoleTime") ? "0"
					: (jo.getLong("createRoleTime") + "");

			// Parsing runs on the caller's thread and only the SDK call is posted to the UI
			// thread. The values are final locals so the Runnable can capture them.
			runOnUiThread(new Runnable() {
				public void run() {
					manager.submitRoleInfo(String.valueOf(zoneId), zoneName,
							roleId, roleName, balance, lvl, vipLvl, partyName,
							createTime);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Every key read here is required. Any missing key or wrong type throws a JSONException, which
	 * sends "payFail" without reaching the SDK.
	 */
	public void Pay(String data) {
		Log.d(TAG, "==>>purchaseinfo");

		try {
			JSONObject jo = new JSONObject(data);
			final String roleId = jo.getString("roleId");
			final String roleName = jo.getString("name");
			final String lvl = jo.getInt("level") + "";
			// The price is read as a double and narrowed to a float, so 6.5 arrives as 6.5f.
			final float price = (float) jo.getDouble("price");
			final String serverId = jo.getString("serverId");
			final String serverName = jo.getString("serverName");
			// The item id is passed to the SDK as the product id (the Play SKU) and as the ext
			// string. For example, 1001 becomes "1001".
			final String ext = jo.getInt("itemId") + "";
			final String productName = jo.getString("itemName");
			final String productDesc = jo.getString("itemDes");
			final String orderNumber = jo.getString("cpOrderId");
			Log.d(TAG, "orderNumber:==>" + orderNumber);
			Log.d(TAG, "serverId:==>" + serverId);
			Log.d(TAG, "productName:==>" + productName);
			Log.d(TAG, "productDesc:==>" + productDesc);
			Log.d(TAG, "ext:==>" + ext);
			Log.d(TAG, "lvl:==>" + lvl);
			Log.d(TAG, "roleName:==>" + roleName);
			Log.d(TAG, "roleId:==>" + roleId);
			Log.d(TAG, "serverName:==>" + serverName);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The SDK result is mapped to "paySuccess" or "payFail". The failure code and
					// message are only logged.
					manager.pay(roleId, roleName, lvl, price, serverId, ext,
							productName, productDesc, orderNumber, ext,
							new OnPaymentListener() {
								@Override
								public void onPaySuccess(PaymentResult result) {
									Log.d("Pay", "success:" + result.msg);
									UnitySendMessage("paySuccess");
								}

								@Override
								public void onPayFailure(int code, String msg) {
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
	 * All eight keys are required, and a parse error sends "shareFail". Unlike the other SDK
	 * calls, the share call is made directly on the caller's thread rather than posted to the UI
	 * thread.
	 */
	public void Share(String data) {
		Log.d(TAG, "jar Share " + data);
		try {
			JSONObject jo = new JSONObject(data);
			String title = jo.getString("title");
			String link = jo.getString("link");
			String des = jo.getString("des");
			String img_link = jo.getString("img_link");
			String tag=jo.getString("tag");
			String quote=jo.getString("quote");
			String player_id=jo.getString("player_id");
			String type = jo.getString("type");
			Log.d(TAG, "manager onShareFB title=" + title + ",link="
					+ link + ",img_link=" + img_link + ",type=" + type + ",player_id"+player_id);
	        manager.onShareFB(false,title, link, des, img_link ,tag, quote, player_id, type, new OnFbShareListener() {
				
				public void onSuccess() {
					Log.d("onShareFB","onSuccess");
					UnitySendMessage("shareSuccess");
				}
				public void onFailed() {
					Log.d("onShareFB","onFailed");
					UnitySendMessage("shareFail");
				}
				// A cancel is reported to Unity as "shareFail", the same message as a failure, so
				// Unity cannot tell the two apart.
				public void onCancel() {
					Log.d("onShareFB","onCancel");
					UnitySendMessage("shareFail");
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			UnitySendMessage("shareFail");
		}
	}

	public void bindPhoneState() {
		Log.d(TAG, "当前渠道不支持");
	}

	/**
	 * Uses whatever object and method names are current at send time.
	 */
	public void UnitySendMessage(String msg) {
		UnityPlayer.UnitySendMessage(_gameObjectName, _callBackName, msg);
	}

	@Override
	protected void onStart() {
		// Each lifecycle override calls super first and then the SDK. The null check covers
		// callbacks that arrive when the manager has not been created.
		super.onStart();
		if (null != manager) {
			manager.onStart();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (null != manager) {
			manager.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (null != manager) {
			manager.onResume();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (null != manager) {
			manager.onRestart();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (null != manager) {
			manager.onStop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != manager) {
			manager.onDestroy();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result is forwarded to the SDK, whatever its requestCode.
		super.onActivityResult(requestCode, resultCode, data);
		if (null != manager) {
			manager.onActivityResult(requestCode, resultCode, data);

		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (null != manager) {
			manager.onNewIntent(intent);
		}
	}
}
