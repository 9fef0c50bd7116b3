/*
 * Implements the SDK interface for an overseas build by combining a core account center, Google
 * Play billing through PurchaseHelper, and optional Facebook, Twitter and Google login agents that
 * are loaded and called by reflection. init must run first: it stores the Context (cast to
 * Activity in many places), wires this object as the center's login listener, starts billing and
 * probes each agent. login shows a popup with a button for each available agent plus a guest
 * button. Guest login registers a generated account if none is stored, then checks it with the
 * server. Two Handlers turn the server codes into toasts, stored preferences and calls to
 * loginSuccessed, which reports to the game's OnLoginListener. pay looks up cached SKU details,
 * launches the billing flow and reports problems in a popup message.
 */
package com.cyviza.sdk.overseas;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.vending.billing.IInAppBillingService;
import com.galdarel.sdk.center.GMcenter;
import com.galdarel.sdk.center.MResource;
import com.galdarel.sdk.data.ConfigInfo;
import com.galdarel.sdk.listener.InitListener;
import com.galdarel.sdk.listener.LoginListener;
import com.galdarel.sdk.util.ApiAsyncTask;
import com.galdarel.sdk.util.MarketAPI;
import com.galdarel.sdk.util.ProgressDialogUtil;
import com.galdarel.sdk.util.ScreenInfo;
import com.galdarel.sdk.util.TextUtil;
import com.galdarel.sdk.util.ToastUtil;
import com.galdarel.sdk.util.Utils;
import com.galdarel.sdk.window.ChangeAccountPopWindow;
import com.cyviza.sdk.IUnionSDK;
import com.cyviza.sdk.R;
import com.cyviza.sdk.UnionSDKManager;
import com.cyviza.sdk.listener.LoginResult;
import com.cyviza.sdk.listener.OnExitListener;
import com.cyviza.sdk.listener.OnFbShareListener;
import com.cyviza.sdk.listener.OnInitListener;
import com.cyviza.sdk.listener.OnLoginListener;
import com.cyviza.sdk.listener.OnLogoutListener;
import com.cyviza.sdk.listener.OnPaymentListener;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also registered as the GMcenter LoginListener in init, so results from the center arrive at
 * loginSuccessed and logoutSuccessed.
 */
public class UnionSDK implements IUnionSDK, LoginListener {
	
	
	private final String NOTIFY_URL = "https://api.union-sdk.example/unionapi.php?ac=google_notify";
	private IInAppBillingService mService;  //后台付费的服务
	private ServiceConnection mServiceConn; 
	
	private GMcenter mCenter;
	/**
	 * Set by init and read by most methods; it is cast to Activity for popups, billing and
	 * messages, so it must be an Activity.
	 */
	Context  context;
	/**
	 * Game callback stored by login; package-private so TwitterLoginClickListener can forward to
	 * it. The reflective agent callbacks call it without a null check, so login must run before
	 * any agent reports success.
	 */
	OnLoginListener loginListener;
	private OnLogoutListener logoutListener;
	
	private static final String TAG = "UnionSDK";
	  
	// 登陆窗口	
	PopupWindow popupWindow;
	
	// 判断facebook、twitter 和 google 是否可用	
	private boolean hasFacebook = false;
	/**
	 * Set true by init only when the agent class loads and instantiates; package-private, like
	 * twitterAgentCls and twitterAgent, for TwitterLoginClickListener.
	 */
	boolean hasTwitter = false;
	private boolean hasGoogle = false;
	
	/*
	 * 反射得到的第三方登录类与实例
	 */
	private Class<?> facebookAgentCls;
	private Object facebookAgent;
	private Class<?> googleAgentCls;
	private Object googleAgent;
	Class<?> twitterAgentCls;
	Object twitterAgent;
	/**
	 * Local message codes for mHandler; getResultCode maps server codes 1, -3 and 0 onto 200, 400
	 * and 0.
	 */
	private static final int REGISTER_ERROR = 0;
	private static final int REGISTER_SUCCESS = 200;
	private static final int REGISTER_EXISTED = 400;
	
	/**
	 * Guest credentials shared by guestLogin, the registration callback, loginGuest and the
	 * welcome window, so they must stay set until that window closes.
	 */
	private String guest_account;
	private String guest_password;	
	private OnPaymentListener paymentListener;
	private ConfigInfo configInfo;
	
	private String appNews;
	private String downUrl;

	private float paymentMoney;
	
	/**
	 * Handles registration results posted by getResultCode or the request callbacks. On success it
	 * saves the new credentials under guest_account and guest_password, which guestLogin reads
	 * next time so the same guest is reused, and then calls loginGuest. The error and
	 * already-exists codes only show a toast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REGISTER_ERROR:
				ToastUtil.showShortToast(context, "");
				break;
			case REGISTER_SUCCESS:
				SharedPreferences pre = context.getSharedPreferences("", Activity.MODE_PRIVATE);
				Editor editor = pre.edit();
				editor.putString("guest_account", guest_account);
				editor.putString("guest_password", guest_password);
				editor.commit();
				loginGuest();
				break;
			case REGISTER_EXISTED:
				ToastUtil.showShortToast(context, "\u7528\u6237\u540d\u5df2\u7ecf\u5b58\u5728");
				break;
			}
		}
	};
	
	
	/**
	 * Message code for a rejected guest login; distinct from code 1, which getSessionId posts on
	 * success.
	 */
	private final int ErrorPwdOrName = -1;
	/**
	 * Handles login-check outcomes. ErrorPwdOrName reports failure through loginSuccessed("-1"),
	 * which the game sees as onLoginFailure(-99, "-1"), and drops the stored session id. Code 1
	 * hides the login popup and shows a welcome window, and the login is reported only when that
	 * window's Close runs.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {


			switch (msg.what) {
			case ErrorPwdOrName:
				loginSuccessed("-1");
				SharedPreferences pre = context.getSharedPreferences("", Activity.MODE_PRIVATE);
				Editor editor = pre.edit();
				editor.remove("sessionid");
				editor.commit();
				ToastUtil.showShortToast(context, "\u8d26\u53f7\u6216\u5bc6\u7801\u6709\u8bef");
				break;
			case 1:
				popupWindow.dismiss();
				String s = "Welcome Back : "+ guest_account;
				final ChangeAccountPopWindow window = new ChangeAccountPopWindow(context,s);
				window.setToastChangeListener(new ChangeAccountPopWindow.ToastChangeListener() {
					@Override
					public void ClickChange() {
						// Switching account reopens the existing login popup instead of building a
						// new one; nothing is reported to the game.
						if (UnionSDK.this.popupWindow != null) {
							UnionSDK.this.popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
						}
					}

					@Override
					public void Close() {

						// The username must be set before loginSuccessed("1"), because
						// loginSuccessed reads it back from GMcenter into the LoginResult.
						GMcenter.getInstance(context).setUsername(guest_account);
						UnionSDK.this.loginSuccessed("1");


						SharedPreferences sp = context.getSharedPreferences("", Activity.MODE_PRIVATE);
						Editor editor = sp.edit();
						editor.putString("", guest_account);
						editor.putString("", guest_password);
	
						// A login type saved under the account name plus "_logintype" is carried
						// over; without one, the type is written as "1".
						String logintype = sp.getString(guest_account+"_logintype",null);
						if(logintype==null)
							editor.putString("logintype", "1");
						else
							editor.putString("logintype", logintype);
						editor.commit();
						GMcenter.getInstance(context).setIsLogin(1);
						if (popupWindow != null) UnionSDK.this.popupWindow.dismiss();
					}
				});
				window.show();


				break;
			default:
				break;
			}

		}
	};
	
	
	// 初始化SDK	
	@Override
	public void init(Context context,OnInitListener listener) {
		// Stored first because every step below, and later calls, depend on it.
		this.context=context;
		mCenter=GMcenter.getInstance(context);
		// Registers this object so the center's results come back through loginSuccessed and
		// logoutSuccessed.
		mCenter.setLoginListener(this);
		mCenter.setInitListener(new InitListener() {
			
			@Override
			public void initSuccessed(String resultCode) {
				// Only "1" counts as success; any other code, including null, is passed to
				// onFailure unchanged.
				if(listener!=null){
					if("1".equals(resultCode)){
						listener.onSuccess();
					}else{
						listener.onFailure(resultCode);
					}
				}
			}
		});
	
		// Billing starts with the paymentListener field as it is now; pay hands PurchaseHelper a
		// new listener through setPaymentListener before each purchase.
		purchaseHelper =new PurchaseHelper();
		purchaseHelper.init(context,paymentListener);
		purchaseHelper.startUp();
		configInfo = GMcenter.getInstance(context).getConfigInfo();
		// Only logs the app's signing hash; nothing later in init depends on it.
		getKeyHash(context);
		// If the class cannot be loaded or instantiated, the exception leaves hasFacebook false,
		// and the Facebook button, sharing and result forwarding are skipped.
		try {
			// 反射判断是否有facebook
			facebookAgentCls = Class.forName("");
			facebookAgent = facebookAgentCls.newInstance();
			if(facebookAgentCls!=null&&facebookAgent!=null){
				hasFacebook = true;
			}else{
				hasFacebook = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			hasFacebook = false;
		}
		// 如果有facebook 则初始化
		if(hasFacebook){
			try {
				// The Facebook agent gets its login callback here, and a click only calls
				// login(Context). Facebook success therefore flows through this callback, which
				// forwards it to loginListener and closes the popup; failures are dropped.
				Method initMethod = facebookAgentCls.getDeclaredMethod("init", Context.class,OnLoginListener.class);
				initMethod.invoke(facebookAgent,context,new OnLoginListener() {
					
					@Override
					public void onLoginSuccess(LoginResult t) {
						loginListener.onLoginSuccess(t);
						popupWindow.dismiss();
					}
					
					@Override
					public void onLoginFailure(int errorCode, String resultCode) {
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Twitter is probed the same way, but its init takes only a Context;
		// TwitterLoginClickListener supplies its login callback on each click.
		try {
			// 反射判断是否有twitter
			twitterAgentCls = Class.forName("");
			twitterAgent= twitterAgentCls.newInstance();
			if(twitterAgentCls!=null&&twitterAgent!=null){
				hasTwitter = true;
			}else{
				hasTwitter = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			hasTwitter = false;
		}
		// 如果有twitter 则初始化
		if(hasTwitter){
			try {
				Method initMethod = twitterAgentCls.getDeclaredMethod("init", Context.class);
				initMethod.invoke(twitterAgent,context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Google is probed the same way; its login callback is passed in onActivityResult instead.
		try {
			// 反射判断是否有google
			googleAgentCls = Class.forName("");
			googleAgent= googleAgentCls.newInstance();
			if(googleAgentCls!=null&&googleAgent!=null){
				hasGoogle = true;
			}else{
				hasGoogle = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			hasGoogle = false;
		}
		// 如果有google 则初始化
		if(hasGoogle){
			try {
				Method initMethod = googleAgentCls.getDeclaredMethod("init", Context.class);
				initMethod.invoke(googleAgent,context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}
	
	/**
	 * Computes a SHA-1 digest of each signing certificate of this package and logs it in Base64. A
	 * missing package or digest algorithm is printed and ignored.
	 */
	public  void getKeyHash(Context context) {
	    PackageInfo packageInfo;
	    try {
	        packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
	        for (Signature signature : packageInfo.signatures) {
	            MessageDigest md = MessageDigest.getInstance("SHA");
	            md.update(signature.toByteArray());
	            Log.d("zheng", "KeyHash:  " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
	        }
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
	}
	/** 
	 * 展示登录方式
	 */
	@Override
	public void login(boolean isShowAccountCenter, OnLoginListener listener) {
		// The listener is stored before the popup is built because each login path, including the
		// reflective agent callbacks, reports to it afterwards.
		loginListener = listener;
		// 创建登录选择窗口
		showLoginPopWindow();
	}

	
	/**
	 * 显示登录方式选择窗口
	 */
	public void showLoginPopWindow() {
		// tip:缩放大小
		float scale = ScreenInfo.getInstance().getScale(context);
		// 创建一个根布局
		LayoutParams rootLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		LinearLayout rootLayout = new LinearLayout(context);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setLayoutParams(rootLayoutParams);
		rootLayout.setBackgroundColor(Color.DKGRAY);
		
		// Sizes come from a 740 by 580 design grid multiplied by scale; for example, scale 1.5
		// gives a 1110 by 870 pixel window. The field is replaced on each call, and callbacks
		// dismiss whichever popup it holds last.
		popupWindow = new PopupWindow(rootLayout, (int)(740*scale), (int)(580*scale));
		// A background drawable is set so that outside touches can dismiss the window; colour 0
		// makes it transparent.
		popupWindow.setBackgroundDrawable(new PaintDrawable(0));
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// The window is shown before its children are added; views added afterwards still appear
		// because they join the same root layout.
		popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		
		// 创建标题布局
		LayoutParams titleLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(100*scale));
		
		FrameLayout titleLayout = new FrameLayout(context);
		titleLayout.setLayoutParams(titleLayoutParams);
		
		FrameLayout.LayoutParams titleLeftParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		titleLeftParams.gravity = Gravity.CENTER;
		
		
		TextView title = new TextView(context);
		title.setLayoutParams(titleLeftParams);
		title.setTextColor(Color.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32*scale);
		title.setText(context.getString(R.string.title));
		titleLayout.addView(title);
		
		
		ImageView titleline = new ImageView(context);
		FrameLayout.LayoutParams titlelineParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				 (int)(2*scale));
		titlelineParams.gravity = Gravity.BOTTOM;
		titleline.setLayoutParams(titlelineParams);
		titleline.setBackgroundResource(MResource.getIdByName(context, "drawable", "game_sdk_title_line"));
		titleLayout.addView(titleline);
		

		
		rootLayout.addView(titleLayout);

		// 创建内容布局
		LayoutParams contentLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,(int)(306*scale));
		contentLayoutParams.topMargin = (int)(30*scale);
		contentLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		
		FrameLayout contentLayout = new FrameLayout(context);
		contentLayout.setLayoutParams(contentLayoutParams);
		
		rootLayout.addView(contentLayout);
		
		
		// 给内容布局添加子布局
		FrameLayout.LayoutParams buttonColumnLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		buttonColumnLayoutParams.gravity = Gravity.CENTER;
		
		LinearLayout buttonColumn = new LinearLayout(context);
		buttonColumn.setOrientation(LinearLayout.VERTICAL);
		buttonColumn.setLayoutParams(buttonColumnLayoutParams);
		
		contentLayout.addView(buttonColumn);
		
		// One LayoutParams object is shared by the Facebook and Google labels, so changing it
		// changes both.
		FrameLayout.LayoutParams loginLabelLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		loginLabelLayoutParams.leftMargin = (int)(30*scale);
		loginLabelLayoutParams.gravity = Gravity.CENTER;

		// Logo size on the 480 by 72 design grid; each label sits over its logo in the same
		// FrameLayout.
		int loginLogoWidth=(int)(480*scale);
		int loginLogoHeight=(int)(72*scale);

		if(hasFacebook){
			// 给facebook创建子布局
			LayoutParams facebookLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			facebookLayoutParams.topMargin = (int)(30*scale);
			facebookLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
			
			FrameLayout facebook = new FrameLayout(context);
			facebook.setLayoutParams(facebookLayoutParams);

			facebook.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The click only starts login(Context); the outcome comes back through the
                    // callback given to the agent's init.
                    if (hasFacebook) {
                        try {
                            Method loginMethod = facebookAgentCls.getDeclaredMethod("login", Context.class);
                            loginMethod.invoke(facebookAgent,context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
			// facebook 图标
			ImageView loginLogo = new ImageView(context);
			LayoutParams loginLogoLayoutParams = new LayoutParams(loginLogoWidth,loginLogoHeight);
			loginLogo.setLayoutParams(loginLogoLayoutParams);
			loginLogo.setBackgroundResource(MResource.getIdByName(context, "drawable", "game_sdk_facebook"));
			facebook.addView(loginLogo);
			
			// facebook 文字
			TextView loginLabel = new TextView(context);
			loginLabel.setLayoutParams(loginLabelLayoutParams);
			loginLabel.setGravity(Gravity.CENTER);
			loginLabel.setTextColor(Color.WHITE);
			loginLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32*scale);
			loginLabel.setText("Facebook");
			facebook.addView(loginLabel);
			
			buttonColumn.addView(facebook);
		}

          if(hasGoogle){
            // 给google创建子布局
            LayoutParams googleLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            googleLayoutParams.topMargin = (int)(30*scale);
            googleLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

            FrameLayout google = new FrameLayout(context);
            google.setLayoutParams(googleLayoutParams);
            // google 图标
            ImageView loginLogo = new ImageView(context);
            LayoutParams loginLogoLayoutParams =new LayoutParams(loginLogoWidth,loginLogoHeight);
            loginLogo.setLayoutParams(loginLogoLayoutParams);
            loginLogo.setBackgroundResource(MResource.getIdByName(context, "drawable", "game_sdk_google"));
            google.addView(loginLogo);
            
            // google 文字
            TextView loginLabel = new TextView(context);
            loginLabel.setLayoutParams(loginLabelLayoutParams);
            loginLabel.setGravity(Gravity.CENTER);
            loginLabel.setTextColor(Color.WHITE);
            loginLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32*scale);
            loginLabel.setText("Google");
            google.addView(loginLabel);
            
            google.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if(hasGoogle){
                        try {
                            // stopLoad runs as soon as the reflective login call returns; the
                            // Google result itself is handled in onActivityResult.
                            ProgressDialogUtil.startLoad(context, "");
                            Method loginMethod = googleAgentCls.getDeclaredMethod("login", Context.class);
                            loginMethod.invoke(googleAgent,context);
                            ProgressDialogUtil.stopLoad();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            buttonColumn.addView(google);
          }

			// The guest button goes into the root layout below the content area, so it appears
			// whether or not any agent button exists.
			TextView guest = new TextView(context);
			LayoutParams guestLayoutParams = new LayoutParams((int)(192*scale),(int)(70*scale));
			guestLayoutParams.leftMargin = guestLayoutParams.topMargin =(int)(40*scale);

			guest.setLayoutParams(guestLayoutParams);
			guest.setGravity(Gravity.CENTER);
			guest.setTextColor(Color.WHITE);
			guest.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26*scale);
			guest.setText(context.getString(R.string.guest));
			// A 2-pixel white outline, transparent fill (colour 0) and 6-pixel corners, none of
			// them scaled.
			guest.setBackground(buildShape(2,Color.WHITE, 0, 6));
			guest.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					guestLogin();
				}
			});
			rootLayout.addView(guest);
		}

	/**
	 * Builds a standalone popup with the same frame and sizes as the login window, an info title
	 * and the message centred in the content area. No reference to it is kept, so no code here
	 * dismisses it. It touches views, so it must run on the UI thread, which toast arranges.
	 */
	public static void showMessage(Activity activity, String message) {
		// 创建一个根布局
		float scale = ScreenInfo.getInstance().getScale(activity);
		LayoutParams rootLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		LinearLayout rootLayout = new LinearLayout(activity);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setLayoutParams(rootLayoutParams);
		rootLayout.setBackgroundColor(Color.DKGRAY);
		PopupWindow popupWindow = new PopupWindow(rootLayout, (int)(740*scale), (int)(580*scale));
		popupWindow.setBackgroundDrawable(new PaintDrawable(0));
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

		// 创建标题布局
		LayoutParams titleLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(100*scale));

		FrameLayout titleLayout = new FrameLayout(activity);
		titleLayout.setLayoutParams(titleLayoutParams);

		FrameLayout.LayoutParams titleLeftParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		titleLeftParams.gravity = Gravity.CENTER;


		TextView title = new TextView(activity);
		title.setLayoutParams(titleLeftParams);
		title.setTextColor(Color.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32*scale);
		title.setText(activity.getString(R.string.info));
		titleLayout.addView(title);


		ImageView titleline = new ImageView(activity);
		FrameLayout.LayoutParams titlelineParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				(int)(2*scale));
		titlelineParams.gravity = Gravity.BOTTOM;
		titleline.setLayoutParams(titlelineParams);
		titleline.setBackgroundResource(MResource.getIdByName(activity, "drawable", "game_sdk_title_line"));
		titleLayout.addView(titleline);



		rootLayout.addView(titleLayout);

		// 创建内容布局
		LayoutParams contentLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,(int)(306*scale));
		contentLayoutParams.topMargin = (int)(30*scale);
		contentLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

		FrameLayout contentLayout = new FrameLayout(activity);
		contentLayout.setLayoutParams(contentLayoutParams);

		rootLayout.addView(contentLayout);

		FrameLayout.LayoutParams labelLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// Equal side margins keep long messages off the window edges; the content height stays
		// fixed at 306 scaled pixels.
		labelLayoutParams.leftMargin = labelLayoutParams.rightMargin=(int)(30 * scale);
		labelLayoutParams.gravity = Gravity.CENTER;

		// 显示消息的文本
		TextView loginLabel = new TextView(activity);
		loginLabel.setLayoutParams(labelLayoutParams);
		loginLabel.setGravity(Gravity.CENTER);
		loginLabel.setTextColor(Color.WHITE);
		loginLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 32*scale);
		loginLabel.setText(message);
		contentLayout.addView(loginLabel);
	}

	
	/** 游客登录	 */
	private void guestLogin() {
		// Reuses the guest saved after an earlier successful registration; if either value is
		// empty, a new guest is generated and registered.
		SharedPreferences sp = context.getSharedPreferences("", Activity.MODE_PRIVATE);
		guest_account = sp.getString("guest_account", "");
		guest_password = sp.getString("guest_password", "");
		
		if (TextUtil.isEmpty(guest_account) || TextUtil.isEmpty(guest_password)) {
			String sys_time = System.currentTimeMillis() + "";
			double random = Math.random()*100;
			// The account is the digits of the current millisecond time from index 8 onwards,
			// followed by a number from 0 to 99. For example, time 1234567890123 and random 42.7
			// give "90123" + "42" = "9012342". The suffix can be one or two digits.
			guest_account = sys_time.substring(8, sys_time.length()) + (int) random;
			guest_password = randomGuestPassword();

			// The request is JSON built by Utils, transformed by Utils.toEncode and then
			// URL-encoded with the platform default charset.
			String jsonStr = Utils.getJsonInfo("reg",context, guest_account,
					guest_password, configInfo);
			ProgressDialogUtil.startLoad(context, "");
			MarketAPI.registerOne(context, new ApiAsyncTask.ApiRequestListener() {

				@Override
				public void onSuccess(int requestCode, Object obj) {
					ProgressDialogUtil.stopLoad();
					// A non-empty body is decoded and passed to getResultCode; an empty body, a
					// decoding failure or a network error each post REGISTER_ERROR.
					if (obj != null && obj.toString().length() > 0) {
						// 再解析返回到结果
						try {
							String json = Utils.jsonDecoder(obj.toString());
							getResultCode(json);
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendMessage(mHandler
									.obtainMessage(REGISTER_ERROR));
						}
					} else {
						mHandler.sendMessage(mHandler
								.obtainMessage(REGISTER_ERROR));
					}

				}

				@Override
				public void onError(int requestCode, int error) {
					ProgressDialogUtil.stopLoad();
					mHandler.sendMessage(mHandler
							.obtainMessage(REGISTER_ERROR));
				}
			}, URLEncoder.encode(Utils.toEncode(jsonStr)));
		} else {
			loginGuest();
		}

	}

	/**
	 * Picks 12 characters, each uniformly from 26 lowercase letters and 10 digits, using
	 * SecureRandom; for example, nextInt(36) returning 27 picks '1'.
	 */
	private static String randomGuestPassword() {
		final String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
		SecureRandom secureRandom = new SecureRandom();
		StringBuilder sb = new StringBuilder(12);
		for (int i = 0; i < 12; i++) {
			sb.append(chars.charAt(secureRandom.nextInt(chars.length())));
		}
		return sb.toString();
	}

	/** 获取到注册结果码：1 注册成功，-3 用户已存在，0 注册错误	 */
	private void getResultCode(String json){
		
		// Starts at REGISTER_ERROR (0), so a body without a readable integer code lands in case 0
		// and shows the error toast. Codes other than 1, -3 and 0 post nothing, so the user sees
		// no message.
		int code = REGISTER_ERROR;
		try {
			JSONObject obj = new JSONObject(json);
			code = obj.getInt("code");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		switch (code) {
			case 1:
				mHandler.sendMessage(mHandler.obtainMessage(REGISTER_SUCCESS));
				break;
			//用户已存在
			case -3:
				mHandler.sendMessage(mHandler.obtainMessage(REGISTER_EXISTED));
				break;
			//注册错误
			case 0:
				mHandler.sendMessage(mHandler.obtainMessage(REGISTER_ERROR));
				break;
	 
		}
		
	}
	private void loginGuest() {
		// Used both for a stored guest and after a registration; if either credential is empty it
		// does nothing.
		if (TextUtil.isEmpty(guest_account) || TextUtil.isEmpty(guest_password)) {
			return;
		}

		SharedPreferences sp = context.getSharedPreferences("", Activity.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString("", guest_account);
		edit.putString("", guest_password);
		edit.commit();

		String jsonStr = Utils.getJsonInfo("login",context,guest_account, guest_password, configInfo);
		String encodeStr = URLEncoder.encode(Utils.toEncode(jsonStr));

		ProgressDialogUtil.startLoad(context, "");
		// A decoded code of 1 goes on to getSessionId, and any other code posts ErrorPwdOrName to
		// mHandle. A failed request only stops the progress dialog and a parsing exception is only
		// printed, so in those cases the game's listener is not called.
		MarketAPI.checkLogin(context, new ApiAsyncTask.ApiRequestListener() {

			@Override
			public void onSuccess(int requestCode, Object result) {
				ProgressDialogUtil.stopLoad();
				if (result != null && result.toString().length() > 0) {
					try {
						if(result.toString().equals("")){
							ToastUtil.showShortToast(context, "");
						}else {
							String json = Utils.jsonDecoder(result.toString());
							JSONObject obj = new JSONObject(json);
							int code = obj.getInt("code");
							if (code == 1) {
								// 登录成功
								getSessionId(json);
							} else {
								// 失败的时候提示错误信息
								Message msg = new Message();
								msg.what = ErrorPwdOrName;
								mHandle.sendMessage(msg);
								return;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onError(int requestCode, int error) {
				ProgressDialogUtil.stopLoad();
			}
		}, encodeStr);

	}

	/**
	 * Keys are read in order with getInt and getString, so a missing key stops the remaining
	 * reads. For example, with no "ischeck" key, the code and session id are kept, isshiming and
	 * uid stay 0, and the success path still runs because the code is already 1.
	 */
	private void getSessionId(String json) {
		String session_id = null;
		int code = 0;
		int uid = 0;
		int ischeck = 0;
		int isshiming = 0;
		JSONObject obj;
		try {
			obj = new JSONObject(json);
			code = obj.getInt("code");
			session_id = obj.getString("sessionid");
			ischeck = obj.getInt("ischeck");
			isshiming = obj.getInt("isshiming");
			appNews = obj.optString("appNews");
			downUrl = obj.optString("downUrl");
			uid = obj.getInt("uid");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Code 1 saves the session, copies uid and the two check flags into GMcenter, and posts
		// message 1 to mHandle to show the welcome window; other codes do nothing.
		if (code == 1) {
			SharedPreferences sp = context.getSharedPreferences("",Activity.MODE_PRIVATE);
			Editor editor = sp.edit();
			editor.putString("sessionid", session_id);
			editor.commit();

			GMcenter mcenter = GMcenter.getInstance(context);
			mcenter.setUid(uid);
			mcenter.getConfigInfo().setISCHECK(ischeck);
			mcenter.getConfigInfo().setISSHIMING(isshiming);
			Message msg = new Message();
			// what carries the response code, 1 here, which matches mHandle's welcome case.
			msg.what = code;
			msg.obj = sp.getString("", null);
			mHandle.sendMessage(msg);
		}
	}

	/**
	 * 画圆角的矩形
	 */
	private GradientDrawable buildShape(int width, int color, int fillColor, int cornerRadius) {
		// Stroke width and corner radius are raw pixels; fillColor 0 gives a transparent interior.
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setStroke(width, color);
		gradientDrawable.setColor(fillColor);
		gradientDrawable.setCornerRadius(cornerRadius);
		return gradientDrawable;
	}
	@Override
	public void setLogoutListener(OnLogoutListener logoutListener) {
		
		this.logoutListener = logoutListener;
	}
	
	@Override
	public void logout() {
		// Delegated to the core center; logoutSuccessed is where a reported result reaches the
		// game's logout listener.
		mCenter.logout();
	}
	// 退出游戏
	@Override
	public void exit(OnExitListener listener) {
		// Exit is confirmed at once with no dialog; a null listener is ignored.
		if (listener != null) {
			listener.onSuccess();
		}
	}


	@Override
	public void submitRoleInfo(String zoneId, String zoneName, String roleId,
			String roleName, String balance, String rolelv, String vipLv,
			String party, String ext) {
		// Forwards only the zone, role id and name, level and ext; balance, vipLv and party are
		// dropped.
		mCenter.submitRoleInfo(zoneId, zoneName, roleId, roleName, rolelv, ext);
	}

	@Override
	public void onCreate() {
		// Requires init to have run, since mCenter and context are set there.
		mCenter.onCreate((Activity) context);
	}

	/**
	 * 通过 facebook 分享，与登录一样经反射调用；没有 facebook 时回调失败
	 */
	public void onShareFB(boolean isShowDialog, String title, String link, String des, String img_link, String tag,
			String quote, String player_id, String type, OnFbShareListener listener) {
		// The return after invoke keeps onFailed from also firing. listener must be non-null,
		// because onFailed is called here directly when Facebook is absent or reflection throws.
		if (hasFacebook) {
			try {
				Method shareMethod = facebookAgentCls.getDeclaredMethod("share", Context.class, boolean.class,
						String.class, String.class, String.class, String.class, String.class, String.class,
						String.class, String.class, OnFbShareListener.class);
				shareMethod.invoke(facebookAgent, context, isShowDialog, title, link, des, img_link, tag, quote,
						player_id, type, listener);
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		listener.onFailed();
	}
	
	/**
	 * These lifecycle callbacks do no work in this implementation.
	 */
	@Override
	public void onStart() {

	}
	
	@Override
	public void onResume() {

	}
	
	@Override
	public void onPause() {

	}
	
	@Override
	public void onStop() {

	}
	
	@Override
	public void onRestart() {

	}
	
	@Override
	public void onDestroy() {
	}
	
	@Override
	public void onBackPressed() {

	}
	
	@Override
	public void onNewIntent(Intent intent) {

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void pay(final String roleid, final String rolename, String rolelevel, float money,
					String serverid, final String productId, String productName, String productDesc, String orderId, final String attach,OnPaymentListener paymentListener) {


		// The listener is handed to PurchaseHelper before the flow starts, so this purchase is
		// reported to the new listener.
		this.paymentListener = paymentListener;
		this.paymentMoney = money;
		purchaseHelper.setPaymentListener(paymentListener);

		// Only products whose SkuDetails PurchaseHelper already holds can be bought; of the order
		// data, only orderId goes to launchBillingFlow.
		SkuDetails skuDetails = purchaseHelper.getSkuD(productId);
		if(skuDetails!=null) {
			BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
					.setSkuDetails(skuDetails)
					.build();
			BillingResult result = purchaseHelper.launchBillingFlow((Activity) context,billingFlowParams,orderId);
			ProgressDialogUtil.stopLoad();

			// OK means the purchase screen opened. ITEM_ALREADY_OWNED shows a message and then
			// calls queryPurchases; every other code only shows the failure message.
			if(result.getResponseCode()!= BillingClient.BillingResponseCode.OK) {
				if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
					toast(context.getString(R.string.pay_item_already_own));
					purchaseHelper.queryPurchases();
				}else {
					toast(context.getString(R.string.pay_fail));
				}
			}

		}else {

			// A missing SKU may mean the billing connection dropped, so it is restarted for a
			// later attempt; this call still ends with the not-found message.
			if (!purchaseHelper.isServiceConnected()){
				purchaseHelper.startUp();
			}

			ProgressDialogUtil.stopLoad();
			toast(context.getString(R.string.pay_product_not_find));
		}
	}

	PurchaseHelper purchaseHelper;

	/**
	 * Logs analytics event "1002" with the user id and the text, then shows the text with
	 * showMessage on the UI thread, so callers on other threads can use it. context must be an
	 * Activity.
	 */
	public void toast(String msg){
		Map<String,String> map=new HashMap<>();
		map.put("uid", UnionSDKManager.getInstance(context).userId);
		map.put("msg",msg);
		MobclickAgent.onEvent(context,"1002",map);
		Activity ac =(Activity)context;
		ac.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showMessage(ac,msg);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each result is passed to every loaded agent, whatever its request code.
		if (hasFacebook) {
			try {
				Method loginMethod = facebookAgentCls.getDeclaredMethod("onActivityResult", int.class,int.class, Intent.class);
				loginMethod.invoke(facebookAgent, requestCode, resultCode, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (hasTwitter) {
			try {
				Method loginMethod = twitterAgentCls.getDeclaredMethod("onActivityResult", int.class,int.class, Intent.class);
				loginMethod.invoke(twitterAgent, requestCode, resultCode, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The Google agent's callback is given here rather than at init, so the host activity must
		// forward onActivityResult for a Google login to reach loginListener.
		if (hasGoogle) {
			try {
				Method loginMethod = googleAgentCls.getDeclaredMethod("onActivityResult", int.class,
						int.class, Intent.class,OnLoginListener.class);
				loginMethod.invoke(googleAgent, requestCode, resultCode, data,new OnLoginListener() {

					@Override
					public void onLoginSuccess(LoginResult t) {
						loginListener.onLoginSuccess(t);
						popupWindow.dismiss();
					}

					@Override
					public void onLoginFailure(int errorCode, String resultCode) {
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private boolean consumePurchase(String productId, String periodCode, String token, String orderId) {
		// Remove purchase from user's account
		try {
			
			mService.consumePurchase(3, context.getPackageName(), orderId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		
		return true;
	}
	
	

	
	@Override
	public void loginSuccessed(String resultCode) {
		// Called through GMcenter and by mHandle. "1" builds the result from GMcenter's uid,
		// session id and username and shows the floating view; any other code becomes
		// onLoginFailure(-99, code). Nothing happens until login has set a listener.
		if (loginListener != null) {
			if ("1".equals(resultCode)) {
				LoginResult result = new LoginResult();
				result.uid = String.valueOf(mCenter.getUid());
				result.sessionId = mCenter.getSid();
				result.username = mCenter.getUsername();
				loginListener.onLoginSuccess(result);
				mCenter.showFloatingView();
			} else {
				loginListener.onLoginFailure(-99, resultCode);
			}
		}
	}

	@Override
	public void logoutSuccessed(String resultCode) {
		// Same mapping as loginSuccessed: "1" becomes onLogoutSuccess with code 0 and an empty
		// message, and anything else becomes onLogoutFailure(-99, code).
		if (logoutListener != null) {
			if ("1".equals(resultCode)) {
				logoutListener.onLogoutSuccess(0, "");
			} else {
				logoutListener.onLogoutFailure(-99, resultCode);
			}
		}
	}

	@Override
	public void logcancelSuccessed(String resultCode) {

	}
}
