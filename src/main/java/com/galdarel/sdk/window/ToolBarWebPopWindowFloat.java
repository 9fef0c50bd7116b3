/*
 * Shows SDK web pages (chosen by act) or an OAuth login page in a full-screen Dialog that holds a
 * WebView under a scaled title bar. Callers get a fresh object from getInstance, then call a
 * setParam overload, which rebuilds the WebView, sets the title and calls showWindow to open the
 * dialog and load the URL from createWebViewUrl. The WebViewClient scans each navigated URL for
 * markers (logout, pay callback, .apk, OAuth code) and either posts codes to mHandler or sends
 * MarketAPI requests. Their results come back through onSuccess/onError, which chain the QQ token
 * and openid steps and end by saving login data in the "abc" preferences and calling
 * gMcenter.checkLogin. The host uses onShow and onHide to re-show or hide the dialog.
 */
package com.galdarel.sdk.window;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarel.sdk.center.GMcenter;
import com.galdarel.sdk.center.MResource;
import com.galdarel.sdk.listener.ShowListener;
import com.galdarel.sdk.util.ApiAsyncTask;
import com.galdarel.sdk.util.DownloadFile;
import com.galdarel.sdk.util.MarketAPI;
import com.galdarel.sdk.util.ScreenInfo;
import com.galdarel.sdk.util.ToastUtil;
import com.galdarel.sdk.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives MarketAPI results as an ApiAsyncTask.ApiRequestListener and show/hide requests from the
 * host as a ShowListener.
 */
public class ToolBarWebPopWindowFloat implements ApiAsyncTask.ApiRequestListener,ShowListener{
	
	/**
	 * Replaced on every getInstance call and set to null by onHide.
	 */
	private static ToolBarWebPopWindowFloat instance;
	
	private Dialog dialog = null;
	/**
	 * Set by getInstance before the constructor runs, because the constructor passes it to
	 * GMcenter.getCenter.
	 */
	private static Context mContext;
	/**
	 * Taken from gMcenter in the constructor; every view and dialog here is built on this context.
	 */
	private static Context mActivity;
	/**
	 * Holds the QQ token from response 31 until response 32 supplies the openid that is posted
	 * with it.
	 */
	private String access_token;

	private View windowView = null;
	private PopupWindow mPopupWindow = null;
	private TextView parent;
	/**
	 * Selects both the page URL and the title; onShow will not re-show the dialog while it equals
	 * "pay".
	 */
	private String act;
	private int isuse;
	private float money;
	private String productname;
	private String serverId;
	private String charId;
	private String cporderid;
	private String callbackInfo;
	
	private String payInfo = "";
	private static final int SDK_PAY_FLAG = 1;
	
	private String sessionid;
	private TextView textTitle;
	private ImageView imageView;
	private Button backgame;
	/**
	 * Factor from ScreenInfo that multiplies every design pixel size in initUI, e.g. scale 1.5
	 * makes the 100-unit title bar 150 px tall.
	 */
	private float scale;
	private int designWidth;
	private int designHeight;
	private WebView webView;
	private ProgressBar progressBar;
	private ProgressBar downloadProgressBar;
	/**
	 * Loaded as the page body by onReceivedError in place of the failed page.
	 */
	private final String errorHtml = "Page not found !";
	
	private PopupWindow.OnDismissListener onDismissListener;
	/**
	 * Set to true when createPopWindow shows a dialog and to false when the user closes it with
	 * the back area or the dismiss button, so onShow does not reopen a window the user closed.
	 */
	private boolean canShow = true;
	
	private boolean quickpayShengpay;
	private boolean quickpayAlipay;
	private boolean quickpayHeepaywx;
	private boolean quickpayHeepayzfb;
	private boolean quickpay18ZFWX;
	
	
	/**
	 * These three guards make sure each OAuth request is sent only once while it is pending. The
	 * same redirect URL can reach both shouldOverrideUrlLoading and onLoadResource, and the guard
	 * stops the second path. Each guard is cleared by onSuccess or onError for its request id.
	 */
	private boolean oauthQQ;
	private boolean accessTokenQQ;
	private boolean oauthWb;
	
	/**
	 * Cleared after the first doUpdateVisitedHistory call of this object, so only the first page
	 * load wipes the back stack.
	 */
	private boolean needClearHistory = true;
	
	private GMcenter gMcenter;
	
	/**
	 * Needs mContext to be set first, which getInstance does. When GMcenter.getCenter returns null
	 * it calls GMcenter.SystemExit. Screen size and scale are read before initUI because initUI
	 * sizes every view from them. The views built here (title, back image, button, progress bars)
	 * outlive WebView rebuilds and are moved into each new tree by initUI.
	 */
	private ToolBarWebPopWindowFloat(){
		gMcenter = GMcenter.getCenter(mContext);
		if(gMcenter == null)
			GMcenter.SystemExit();
		Utils.E("ToolBarWebPopWindowFloat");
		mActivity = gMcenter.getActivity();
		textTitle = new TextView(mActivity);
		parent = new TextView(mActivity);
		imageView = new ImageView(mActivity);
		backgame = new Button(mActivity);
		scale = ScreenInfo.getScale(mActivity);
		designWidth = ScreenInfo.getScreenWidth(mActivity);
		designHeight = ScreenInfo.getScreenHeight(mActivity);
		webView = new WebView(mActivity);
		progressBar = new ProgressBar(mActivity);
		downloadProgressBar = new ProgressBar(mActivity,null,android.R.attr.progressBarStyleHorizontal);
		windowView = initUI();
	}

	/**
	 * Builds a new object on every call and never returns the cached one. Before that it dismisses
	 * the previous object's dialog and destroys its WebView, so only one window stays alive.
	 */
	public static ToolBarWebPopWindowFloat getInstance(Context context) {
		Utils.E(context.toString());
		mContext = context;
		if (instance != null) {
			if (instance.dialog != null)
				instance.dialog.dismiss();
			instance.webView.destroy();
		}
		instance = new ToolBarWebPopWindowFloat();
		return instance;
	}
	
	private final int heepayWx = 1001;
	private final int heepay = 1002;
	private final int thirdAuthLogin = 2001;
	private final int qqAuthLogin = 2002;
	private final int heepayZfbWap = 3001;
	
	private final int paySuccess = 4001;
	private final int payFailure = 4002;
	
	private final int alipayWap = 5001;
	private final int alipay = 5002;
	private final int zfwxWap18 = 5003;
	
	private final int shengpPayWAp = 6001;
	private final int shengPay = 6002;
	
	private final int dismiss = 7001;
	private final int paySusecced = 8001;
	private final int loginFailed = 8002;
	private final int LogOut = 9001;
	
	/**
	 * The Handler is tied to the Looper of the thread that builds this object. Calls from the
	 * WebViewClient and from MarketAPI callbacks post here, and the dialog, logout and login work
	 * runs on that thread.
	 */
	protected @SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case dismiss:
				dodismiss();
				break;

			case LogOut:
				gMcenter.logout();
				dodismiss();
				break;

			case thirdAuthLogin:
				// obj is the two-element list built by showToastTips: the openid or uid first,
				// then the access token.
				List<String> third = (List<String>) msg.obj;
				requestThirdAuthLogin(third.get(0), third.get(1));
				break;

			case qqAuthLogin:
				List<String> qq = (List<String>) msg.obj;
				requestQQAuthLogin(qq.get(0), qq.get(1));
				break;

			case loginFailed:
				ToastUtil.showShortToast(mContext, "\u767b\u5f55\u5931\u8d25");
				break;
				
			// Codes with no case here, such as the pay and quickpay codes, are ignored.
			default:
				break;
			}
		};
	};
	
	/**
	 * Used for pages that need no payment data. refreshWebView must run before showWindow because
	 * createPopWindow installs the windowView that it rebuilds.
	 */
	public void setParam(String act, PopupWindow.OnDismissListener onDismissListener) {
		this.act = act;
		if(dialog!=null){
			dialog.hide();
		}
		
		this.onDismissListener = onDismissListener;
		refreshWebView();
		setTitle(this.act);
		showWindow();
	}

	/**
	 * A destroyed WebView cannot be reused, so a new one is built and initUI puts it, together
	 * with the shared views, into a new root layout.
	 */
	public void refreshWebView(){
		webView.destroy();
		webView = new WebView(mActivity);
		windowView = initUI();
	}
	
	/**
	 * This overload keeps whatever onDismissListener an earlier call stored.
	 */
	public void setParam(String act, int isuse, float money,String productname,String serverId,String charId,String cporderid,String callbackInfo) {
		this.act = act;
		this.isuse = isuse;
		this.money = money;
		this.productname  = productname;
		this.serverId = serverId;
		this.charId = charId;
		this.cporderid = cporderid;
		this.callbackInfo = callbackInfo;
		if(dialog!=null){
			dialog.hide();
		}
		
		refreshWebView();
		setTitle(this.act);
		showWindow();
	}

	public void setParam(String act,int isuse, float money,String productname,String serverId,String charId,String cporderid,String callbackInfo, PopupWindow.OnDismissListener onDismissListener) {
		this.act = act;
		this.isuse = isuse;
		this.money = money;
		this.productname  = productname;
		this.serverId = serverId;
		this.charId = charId;
		this.cporderid = cporderid;
		this.callbackInfo = callbackInfo;

		this.onDismissListener = onDismissListener;
		if(dialog!=null){
			dialog.hide();
		}
		
		refreshWebView();
		setTitle(this.act);
		showWindow();
	}

	 /**
	  * Posts a message with code what, carrying a list [msg, url] as obj. For the login codes
	  * these two values are the openid and the token.
	  */
	 protected void showToastTips(int what,String msg, String url) {
		Message message = mHandler.obtainMessage();
		message.what = what;
		List<String> list = new ArrayList<String>();
		list.add(msg);
		list.add(url);
		message.obj = list;
		mHandler.sendMessage(message);
	}
	
	/**
	 * Any exception from building the dialog or the URL is logged and swallowed, so the caller
	 * gets no error.
	 */
	private void showWindow() {
		try {
			if(dialog!=null){
				dialog.dismiss();
			}
			createPopWindow(parent);
			refreshView();
			webView.loadUrl(createWebViewUrl());
		} catch (Exception e) {
			Utils.E("ToolBarWebPopWindowFloat Error:"+e.toString());
		}
	}

	
	/**
	 * Re-reads the screen size, which may have changed since the last build, and makes the WebView
	 * the screen height minus the 80*scale offset of its container. For example, height 1920 and
	 * scale 1.5 give 1920 - 120 = 1800 px.
	 */
	private void refreshView() {
		designHeight = ScreenInfo.getScreenHeight(mActivity);
		designWidth = ScreenInfo.getScreenWidth(mActivity);
		webView.setLayoutParams(new LinearLayout.LayoutParams(designWidth, designHeight - (int) (80 * scale)));
	}
	
	private static final String sdkversion = "5.2";
	private String sdkUrl = "https://api.sdkhost.example/sdkapi.php?sdkversion=5.2";
	/**
	 * sessionid comes from the "abc" preferences and is appended as the text "null" when absent.
	 * The five page acts append ac, sessionid, appid, coopid and sdkversion to the base URL, e.g.
	 * "pack" adds "&ac=pack&sessionid=...&appid=...&coopid=...&sdkversion=5.2". sinalogin and
	 * qqlogin build OAuth authorize URLs that redirect to the SDK API. Any other act returns the
	 * base URL unchanged.
	 */
	private String createWebViewUrl() {

		SharedPreferences prefs = mContext.getSharedPreferences("abc", Context.MODE_PRIVATE);
		sessionid = prefs.getString("sessionid", null);

		String Url = sdkUrl;
		if (act.equals("moreapp")) {
			Url =sdkUrl;
			Url+="&ac=moreapp";
			Url+="&sessionid="+sessionid;Url+="&appid="+GMcenter.getConfigInfo().getAPPID();Url+="&coopid="+GMcenter.getConfigInfo().getCOOPID();Url+="&sdkversion="+sdkversion;
		} else if (act.equals("payorder")) {
			// The act "payorder" maps to ac=paylog on the server.
			Url =sdkUrl;
			Url+="&ac=paylog";
			Url+="&sessionid="+sessionid;Url+="&appid="+GMcenter.getConfigInfo().getAPPID();Url+="&coopid="+GMcenter.getConfigInfo().getCOOPID();Url+="&sdkversion="+sdkversion;
		}else if (act.equals("pack")) {
			Url =sdkUrl;
			Url+="&ac=pack";
			Url+="&sessionid="+sessionid;Url+="&appid="+GMcenter.getConfigInfo().getAPPID();Url+="&coopid="+GMcenter.getConfigInfo().getCOOPID();Url+="&sdkversion="+sdkversion;
		}else if (act.equals("manage")) {
			Url =sdkUrl;
			Url+="&ac=manage";
			Url+="&sessionid="+sessionid;Url+="&appid="+GMcenter.getConfigInfo().getAPPID();Url+="&coopid="+GMcenter.getConfigInfo().getCOOPID();Url+="&sdkversion="+sdkversion;
		}else if (act.equals("bbs")) {
			Url =sdkUrl;
			Url+="&ac=bbs";
			Url+="&sessionid="+sessionid;Url+="&appid="+GMcenter.getConfigInfo().getAPPID();Url+="&coopid="+GMcenter.getConfigInfo().getCOOPID();Url+="&sdkversion="+sdkversion;
		}else if(act.equals("sinalogin")){
			Url = "https://api.weibo.com/oauth2/authorize?client_id="
					+ GMcenter.getConfigInfo().getSINA_APPID() + "&response_type=code&redirect_uri="
					+ "https://api.sdkhost.example/sdkapi.php?sdkversion="+sdkversion;
		}else if(act.equals("qqlogin")){
			// The single-argument URLEncoder.encode uses the platform default charset. The same
			// redirect string is encoded again when the code is exchanged, so both requests carry
			// the same redirect_uri.
			Url = "https://graph.qq.com/oauth2.0/authorize?client_id="
					+ GMcenter.getConfigInfo().getQQ_APPID() + "&response_type=code&redirect_uri="
					+ URLEncoder.encode("https://api.sdkhost.example/sdkapi.php?sdkversion="+sdkversion+"?ac=qqlogin") + "&state=1";
		}

		return Url;
	}

	/**
	 * A View can have only one parent, so windowView is detached from any earlier dialog before
	 * setContentView. The window is sized to the full default display. The dialog is shown and
	 * canShow reset only when getWindow returned a window.
	 */
	private void createPopWindow(TextView v) {
		dialog = new Dialog(mActivity, MResource.getIdByName(mContext,"style", "game_sdk_processDialog"));

		Utils.removeParentView(windowView);
		dialog.setContentView(windowView);

		Window dialogWindow = dialog.getWindow();
		if (dialogWindow != null) {
			WindowManager m = ((WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE));
			Display d = m.getDefaultDisplay();
			WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
			p.width = d.getWidth();
			p.height = d.getHeight();

			dialogWindow.setAttributes(p);

			dialog.show();
			this.canShow = true;
		}
	}

	/**
	 * An act with no match leaves the title that was set before.
	 */
	private void setTitle(String act) {
		if (act.equals("moreapp"))
			textTitle.setText("\u66f4\u591a\u6e38\u620f");
		else if (act.equals("payorder"))
			textTitle.setText("\u5145\u503c\u67e5\u8be2");
		else if (act.equals("bbs"))
			textTitle.setText("\u6e38\u620f\u4e13\u533a");
		else if (act.equals("pack"))
			textTitle.setText("\u6e38\u620f\u793c\u5305");
		else if (act.equals("manage"))
			textTitle.setText("\u8d26\u6237\u4e2d\u5fc3");
		else if (act.equals("sinalogin"))
			textTitle.setText("\u5fae\u535a\u767b\u5f55");
		else if (act.equals("qqlogin"))
			textTitle.setText("QQ\u767b\u5f55");
	}

	/**
	 * Builds the root RelativeLayout with these children: a horizontal title bar 100*scale tall, a
	 * LinearLayout at top margin 80*scale holding the WebView, a spinner centered in the area
	 * below, and a thin horizontal bar at 65*scale. It also sets up the WebView settings and
	 * clients. Shared views are detached from old parents first, so the method can run again on
	 * each refresh.
	 */
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private View initUI() {
		RelativeLayout.LayoutParams rvparams = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout rv = new RelativeLayout(mActivity);
		rv.setLayoutParams(rvparams);
		
		LinearLayout.LayoutParams rlparams = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, (int) (100 * scale));
		LinearLayout rl = new LinearLayout(mActivity);
		rl.setBackgroundColor(Color.parseColor("#0086ff"));
		rl.setLayoutParams(rlparams);
		rl.setOrientation(LinearLayout.HORIZONTAL);
		rl.setGravity(Gravity.LEFT);

		LinearLayout.LayoutParams backparans = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout backLayout = new LinearLayout(mActivity);
		backLayout.setLayoutParams(backparans);

		LinearLayout.LayoutParams imgparams = new LinearLayout.LayoutParams((int) (24 * scale), (int) (35 * scale));
		imgparams.topMargin = (int) (20 * scale);
		imgparams.leftMargin = (int) (40 * scale);
		imgparams.bottomMargin = (int) (20 * scale);
		imgparams.rightMargin = (int) (20 * scale);

		imageView.setLayoutParams(imgparams);
		imageView.setBackgroundResource(MResource.getIdByName(mActivity,"drawable", "game_sdk_bt_back"));
		// goback steps back in the web history or, when none is left, hides the dialog and calls
		// the dismiss listener.
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goback();
			}
		});

		Utils.removeParentView(imageView);
		backLayout.addView(imageView);

		rl.addView(backLayout);

		LinearLayout.LayoutParams button_buy_params = new LinearLayout.LayoutParams(
				(int) (100 * scale), (int) (40 * scale));

		button_buy_params.rightMargin = (int)(20 * scale);
		backgame.setLayoutParams(button_buy_params);
		backgame.setTextColor(Color.parseColor("#0086ff"));
		// The button shows no text; its look comes only from the drawable background.
		backgame.setText("");
		backgame.setBackgroundResource(MResource.getIdByName(mActivity,"drawable", "game_sdk_hdyx"));
		backgame.setGravity(Gravity.CENTER);
		backgame.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * scale);
		backgame.setRight((int) (10 * scale));
		backgame.getPaint().setFakeBoldText(false);
		// Goes through mHandler to dodismiss, which hides the dialog but does not call
		// onDismissListener, unlike goback.
		backgame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showToastTips(dismiss,"","");
			}
		});
		
		// Weight 1 lets the title fill the width left between the back area and the button.
		LinearLayout.LayoutParams titleparams = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		textTitle.setLayoutParams(titleparams);
		textTitle.setTextColor(Color.WHITE);
		textTitle.setPadding(0, (int) (15 * scale), 0, 0);
		textTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		textTitle.getPaint().setFakeBoldText(true);
		textTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35 * scale);
		// backLayout was already added to rl above. Detaching and re-adding it keeps the child
		// order back area, title, button.
		Utils.removeParentView(backLayout);
		Utils.removeParentView(textTitle);
		Utils.removeParentView(backgame);
		
		rl.addView(backLayout);
		rl.addView(textTitle);
		rl.addView(backgame);
		
		RelativeLayout.LayoutParams pgs = new RelativeLayout.LayoutParams(
				(int) (100 * scale),(int) (100 * scale));
		progressBar.setLayoutParams(pgs);	
		// The same params object was passed to setLayoutParams, so margins set afterwards still
		// apply. Example: width 1080, height 1920, scale 1 gives left (1080 - 100) / 2 = 490 and
		// top 80 + (1920 - 180) / 2 = 950.
		pgs.leftMargin = (designWidth - (int) (100 * scale)) / 2;
		pgs.topMargin = (int) (80 * scale) +(designHeight - (int) (180 * scale)) / 2;
	

		RelativeLayout.LayoutParams downpgs = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int) (10 * scale));
		downloadProgressBar.setLayoutParams(downpgs);
		downpgs.topMargin =  (int) (65 * scale);
		
		RelativeLayout.LayoutParams relayparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout ll = new LinearLayout(mActivity);
		ll.setLayoutParams(relayparams);
		// Set after setLayoutParams on the same params object, so the container begins 80*scale
		// below the top.
		relayparams.topMargin = (int) (80 * scale);
		ll.setGravity(Gravity.CENTER_HORIZONTAL);
		
		LinearLayout.LayoutParams wv_params = new LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				designHeight-(int) (80 * scale));
		webView.setLayoutParams(wv_params);
		WebSettings webSettings = webView.getSettings();
		
		// Pages opened here rely on JavaScript, window opening and DOM storage.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		
		
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

		webSettings.setSupportZoom(true);
		
		webView.setWebViewClient(new WebViewClient() {
			// Returns true for every URL, so the WebView never navigates on its own. This method
			// decides what is posted, downloaded, exchanged or loaded.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				// Every marker is a plain indexOf, so -1 means absent and a marker anywhere in the
				// URL counts.
				int indexAPK = url.indexOf(".apk");
				int resultCode = url.indexOf("code=");
				int resultState =  url.indexOf("state=");
				
				int zfbcallback = url.indexOf("zfb_callback-cporderid");
				int wapcashier_pure_login = url.indexOf("wapcashier_pure_login");
				int result_success = url.indexOf("result=success");
				int op_close = url.indexOf("op=close");
				int op_logout = url.indexOf("op=logout");
				int out_trade_no = url.indexOf("out_trade_no");
				
				// Equals 0 only when the URL starts with the SDK API base, which the pay-failure
				// branch checks.
				int iNeedRespond_sdkapi = url.indexOf("https://api.sdkhost.example/sdkapi.php?sdkversion="+sdkversion);
				
				int iNeedRespond_alipay = url.indexOf("_alipay");
				int iNeedRespond_quickpay_alipay = url.indexOf("quickpay_alipay");
				int iNeedRespond_quickpay_shengpay = url.indexOf("quickpay_shengpay");
				int iNeedRespond_quickpay_heepaywx = url.indexOf("quickpay_heepaywx");
				int iNeedRespond_quickpay_heepayzfb = url.indexOf("quickpay_heepayzfb");
				int iNeedRespond_quickpay_18zfwx = url.indexOf("http://quickpay_18zfwx:");
				
				// These checks are separate ifs, so one URL can post several codes, and each
				// passes the URL as the message's first element.
				if(iNeedRespond_quickpay_heepaywx != -1){
					showToastTips(heepayWx,url,null);
				}
				
				if(iNeedRespond_quickpay_heepayzfb != -1){
					showToastTips(heepayZfbWap,url,null);
				}
						
				if(iNeedRespond_quickpay_shengpay != -1){
					showToastTips(shengpPayWAp,url,null);
				}
				
				if(iNeedRespond_quickpay_alipay != -1){
					showToastTips(alipayWap,url,null);
				}
				
				// LogOut makes mHandler call gMcenter.logout and then hide the dialog.
				if(op_logout != -1){
					showToastTips(LogOut,url,null);
				}
				
				if(iNeedRespond_quickpay_18zfwx != -1){
					showToastTips(zfwxWap18,url,null);
				}
				
				// A pay callback counts only when it carries zfb_callback-cporderid and none of
				// the quickpay_alipay, quickpay_shengpay or wapcashier_pure_login markers.
				if(zfbcallback != -1
						&& iNeedRespond_quickpay_alipay == -1
						&& iNeedRespond_quickpay_shengpay == -1
						&& wapcashier_pure_login == -1){
					if(result_success != -1){
						// The order id lies between "zfb_callback-cporderid-" and
						// "&out_trade_no=". For example,
						// "...zfb_callback-cporderid-A12&out_trade_no=9&result=success" yields
						// "A12".
						String afterOrderId = url.split("zfb_callback-cporderid-")[1];
						String[] parts = afterOrderId.split("&out_trade_no=");
						showToastTips(paySuccess,parts[0],null);
					}
					else if(iNeedRespond_sdkapi == 0){
						showToastTips(payFailure,null,null);
					}
				}
				
				// For an .apk link the file is downloaded through DownloadFile instead of being
				// loaded. Its progress drives the horizontal bar and completion hides both bars. A
				// download id of -1 means the request failed.
				if (indexAPK != -1) {					
					showProgress();
					DownloadFile downLoad = DownloadFile.getInstance(mContext);
					downLoad.setOnDownloadListener(new DownloadFile.OnDownloadListener() {

						@Override
						public void UpDatePorcess(int traffic) {
							updateProgress(traffic);
						}

						@Override
						public void OnComplet() {
							hideProgress();
						}
					});
					long downloadId = downLoad.download(url);
					if (downloadId == -1) {
						ToastUtil.showShortToast(mContext, "\u4e0b\u8f7d\u5931\u8d25");
						hideProgress();
					}
					else{
						
						// The name is the segment between the last '/' before ".apk" and ".apk",
						// e.g. ".../files/game.apk?v=2" gives "game.apk".
						String apkName = url.substring(url.lastIndexOf("/", indexAPK)+1, indexAPK)+".apk";
						ToastUtil.showShortToast(mContext, "\u5f00\u59cb\u4e0b\u8f7d"+" "+apkName);
					}
				} 
				else if (resultCode != -1) {
					// "code=" plus "state=" is the QQ callback, "code=" alone the Weibo one
					if (resultState != -1) {
						// The code runs from just after "code=" (5 characters) up to the start of
						// "state=".
						int startPos = resultCode + 5;
						String code = url.substring(startPos, resultState);
						// Set even after the request is sent; it is cleared only by the response
						// or error for request 31.
						if (!oauthQQ) {
							try {
								MarketAPI.oauthQQ(mContext,
										ToolBarWebPopWindowFloat.this,
										URLEncoder.encode(GMcenter
												.getConfigInfo().getQQ_APPID(),
												"UTF-8"),
										GMcenter.getConfigInfo()
												.getQQ_APPSECRET(),
										"authorization_code",
										URLEncoder
												.encode("https://api.sdkhost.example/sdkapi.php?sdkversion="+sdkversion+"?ac=qqlogin",
														"UTF-8"), code);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							oauthQQ = true;
						}
					} else {
						if (!oauthWb) {
							int startPos = resultCode + 5;
							// Without state=, the code is everything after "code=" to the end of
							// the URL.
							String code = url.substring(startPos);
							try {
								MarketAPI
										.oauthWb(mContext,
												ToolBarWebPopWindowFloat.this,
												URLEncoder
														.encode(GMcenter
																.getConfigInfo()
																.getSINA_APPID(),
																"UTF-8"),
												URLEncoder.encode(GMcenter
														.getConfigInfo()
														.getSINA_APPSECRET(),
														"UTF-8"),
												URLEncoder.encode(
														"authorization_code",
														"UTF-8"),
												"https://api.sdkhost.example/sdkapi.php?sdkversion="+sdkversion,
												URLEncoder.encode(code, "UTF-8"));
							} catch (Exception e) {
								e.printStackTrace();
							}
							oauthWb = true;
						}
					}
				} else {

					// Ordinary links are loaded into this same WebView. URLs with a quickpay
					// marker are only posted to the handler and never loaded.
					if(iNeedRespond_quickpay_alipay==-1&&iNeedRespond_quickpay_shengpay==-1
							&&iNeedRespond_quickpay_heepaywx==-1&&iNeedRespond_quickpay_heepayzfb==-1
							&&iNeedRespond_quickpay_18zfwx==-1)
					{
						view.loadUrl(url);						
					}
					
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// The failing page is replaced with errorHtml so the WebView does not show a
				// browser error screen.
				ToastUtil.showShortToast(mContext, "\u7f51\u7edc\u4e0d\u901a,\u8bf7\u68c0\u67e5\u4f60\u7684\u7f51\u7edc\uff01");
				view.loadData(errorHtml, "text/html", "UTF-8");
			}

			@SuppressLint("NewApi")
			@Override
			public void onReceivedSslError(WebView view,
					final SslErrorHandler handler, SslError error) {
				// The dialog has only a cancel button, which calls handler.cancel and stops the
				// load; the load waits until it is pressed.
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setMessage("notification_error_ssl_cert_invalid");
				builder.setNegativeButton("cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								handler.cancel();
							}
						});
				final AlertDialog dialog = builder.create();
				dialog.show();
			}

			@Override
			public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
				return super.shouldOverrideKeyEvent(view, event);
			}

			// Catches a QQ code seen in a sub-resource load. The shared oauthQQ guard means only
			// one of the two paths sends the exchange.
			@Override
			public void onLoadResource(WebView view, String url) {
				int resultCode = url.indexOf("code=");
				int resultState = url.indexOf("state=");
				if (resultCode != -1) {
					if (resultState != -1) {
						int startPos = resultCode + 5;
						String code = url.substring(startPos, resultState);
						if (!oauthQQ) {
							try {
								MarketAPI.oauthQQ(
										mContext,
										ToolBarWebPopWindowFloat.this,
										URLEncoder.encode(GMcenter
												.getConfigInfo().getQQ_APPID(),
												"UTF-8"),
										GMcenter.getConfigInfo()
												.getQQ_APPSECRET(),
										URLEncoder.encode(
												"authorization_code", "UTF-8"),
										URLEncoder
												.encode("https://api.sdkhost.example/sdkapi.php?sdkversion="+sdkversion+"?ac=qqlogin",
														"UTF-8"), code);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							oauthQQ = true;
						}
					} else
						super.onLoadResource(view, url);
				} else
					super.onLoadResource(view, url);
			}

			// Shows both bars at each page start; onPageFinished hides them and onProgressChanged
			// fills the horizontal one in between.
			@Override
			public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
				showProgress();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				hideProgress();
				super.onPageFinished(view, url);
			}

			// The first recorded entry clears the back stack, so goback closes the dialog instead
			// of returning to a page from before the first load.
			@Override
			public void doUpdateVisitedHistory(WebView view, String url,
					boolean isReload) {
				super.doUpdateVisitedHistory(view, url, isReload);
				if(needClearHistory) {
					needClearHistory = false;
					webView.clearHistory();
				}
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {

			// newProgress runs 0 to 100, which matches the max set in showProgress.
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				updateProgress(newProgress);
			}
		});

		// These views may still sit in the tree from an earlier initUI call and must be detached
		// before they are added again.
		Utils.removeParentView(webView);
		Utils.removeParentView(rl);
		Utils.removeParentView(ll);
		Utils.removeParentView(progressBar);
		Utils.removeParentView(downloadProgressBar);
		
		// In the RelativeLayout, views added later draw on top, so the progress bars lie over the
		// title bar and the page.
		ll.addView(webView);
		rv.addView(rl);
		rv.addView(ll);
		rv.addView(progressBar);
		rv.addView(downloadProgressBar);
		return rv;
	}
	
		
	/**
	 * Takes the uid and token from response 17 and does nothing when openid is null. The token is
	 * stored as both p and sessionid, so the next createWebViewUrl sends it. commit writes
	 * synchronously before checkLogin runs.
	 */
	private void requestThirdAuthLogin(String openid,String accessToken){
		
		if(openid!=null){
			gMcenter.setLoginType("2");
			gMcenter.setUsername("s_"+openid);
			SharedPreferences preferences = mContext.getSharedPreferences("abc",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("p", accessToken);
			editor.putString("sessionid", accessToken);
			editor.putString("u", "sina_"+openid);
			editor.putString("logintype", "2");
			editor.commit();

			if (dialog != null) {
				dialog.hide();
			}
			gMcenter.checkLogin();
		}
	}

	/**
	 * Same steps as the third-party login but with type "3". The stored u uses the first 12
	 * characters of openid, so openid must have at least 12 characters or substring throws.
	 */
	private void requestQQAuthLogin(String openid,String accessToken){
		
		if(openid!=null){
			gMcenter.setLoginType("3");
			gMcenter.setUsername("qq_"+openid);
			SharedPreferences preferences = mContext.getSharedPreferences("abc",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("p", accessToken);
			editor.putString("sessionid", accessToken);
			editor.putString("u", "qq_"+openid.substring(0, 12));
			editor.putString("logintype", "3");
			editor.commit();
			
			if (dialog != null) {
				dialog.hide();
			}
			gMcenter.checkLogin();
		}
	}
	/**
	 * The dismiss listener runs only when the history is empty and a dialog exists.
	 */
	private void goback(){
		if (webView.canGoBack()) {
			webView.goBack();
		}
		 else {
			 if (dialog != null) {
				   dialog.hide();
					if(onDismissListener!=null){
						onDismissListener.onDismiss();
					}
					canShow = false;
				}
		}
	}
	/**
	 * hide keeps the dialog object, so onShow can show it again unless canShow was cleared, which
	 * this does.
	 */
	private void dodismiss(){
		if (dialog != null) {
			   dialog.hide();
			   canShow = false;
		}
	}
	
	/**
	 * Shows the spinner and the horizontal bar together; the same bar serves page loads and APK
	 * downloads on a 0 to 100 scale.
	 */
	private void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
		downloadProgressBar.setMax(100);
		downloadProgressBar.setVisibility(View.VISIBLE);
	}
	
	private void updateProgress(int traffic) {
		downloadProgressBar.setProgress(traffic);
	}
	
	private void hideProgress() {
		progressBar.setVisibility(View.GONE);
		downloadProgressBar.setVisibility(View.GONE);
	}
	
	/**
	 * Opens url in whichever app handles ACTION_VIEW for it.
	 */
	private void startActivity(Context context,String url){
		Intent intent = new Intent();        
		intent.setAction("android.intent.action.VIEW");    
		Uri content_url = Uri.parse(url);   
		intent.setData(content_url);  
		context.startActivity(intent);
	}
	
	/**
	 * Dispatches on the MarketAPI request id and first clears the matching guard, so a later
	 * redirect can start a new attempt. Empty or null responses post loginFailed.
	 */
	@Override
	public void onSuccess(int requestId, Object response) {
		switch (requestId) {
		// The JSON reply yields access_token, expires_in and uid, which are saved in preferences
		// named uid + "_sina" before thirdAuthLogin is posted.
		case 17:
			 oauthWb = false;
			if (response != null && response.toString().length() > 0) {
				String result = response.toString();
					if (result != null) {
						if(result.indexOf("access_token")!=-1){
					String accessToken = null;
					String expiresIn = null;
					String uid = null;
						try {
							accessToken = new JSONObject(result)
									.getString("access_token");
							expiresIn = new JSONObject(result).getString("expires_in");
							uid = new JSONObject(result).getString("uid");
							SharedPreferences.Editor editor = mContext
									.getSharedPreferences(uid + "_sina",
											Context.MODE_PRIVATE).edit();
							editor.putString("access_token", accessToken);
							editor.putString("expires_in", expiresIn);
							editor.putString("uid", uid);
							editor.commit();
							if(uid!=null){
								showToastTips(thirdAuthLogin,uid,accessToken);
							}
							else
								mHandler.sendEmptyMessage(loginFailed);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						}else
							mHandler.sendEmptyMessage(loginFailed);
					} else
						mHandler.sendEmptyMessage(loginFailed);
			} else
				mHandler.sendEmptyMessage(loginFailed);
			break;
		// The form-encoded reply is cut by position. For example,
		// "access_token=T&expires_in=3600&refresh_token=R" gives pos 0, so the token is
		// substring(13, 14) = "T", and expires_in runs from 14 + 12 = 26 to the index of
		// "&refresh_token=", giving "3600". A missing "&expires_in=" makes substring throw, and
		// the catch posts loginFailed.
		case 31:
			oauthQQ = false;
			if (response != null && response.toString().length() > 0) {
				try {
					String result = response.toString();
					if (result != null) {
						// response is form-encoded: access_token=...&expires_in=...&refresh_token=...
						int pos = result.indexOf("access_token");
						int expires_position = result.indexOf("&expires_in=");
						int refresh_position = result.indexOf("&refresh_token=");
						
						if (pos != -1) {
							access_token = result.substring(
									pos + "access_token".length() + 1,
									expires_position);
							String expires_in = result.substring(
									expires_position + "&expires_in=".length(),
									refresh_position);
							String openid = null;
							// The openid request is sent once per pending exchange; its reply
							// arrives as request 32.
							if (!accessTokenQQ) {
								MarketAPI
										.accessTokenQQ(mContext,
												ToolBarWebPopWindowFloat.this,
												access_token);
								accessTokenQQ = true;
							}
							SharedPreferences.Editor editor = mContext
									.getSharedPreferences("qq_" + openid,
											Context.MODE_PRIVATE).edit();

							editor.putString("access_token", access_token);
							editor.putString("expires_in", expires_in);
							editor.putString("openid", openid);
							editor.commit();
						} else
							mHandler.sendEmptyMessage(loginFailed);
					} else
						mHandler.sendEmptyMessage(loginFailed);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(loginFailed);
				}
			} else
				mHandler.sendEmptyMessage(loginFailed);
			break;
		// The reply is JSONP, "callback( {...} );". The wrapper and all spaces are stripped before
		// parsing. The openid is paired with the access_token stored by response 31, so that step
		// must complete first on this object.
		case 32:
			accessTokenQQ = false;
			if (response != null && response.toString().length() > 0) {
				String result = response.toString();
				int pos = result.indexOf("callback");
				if (pos != -1) {
					String json = result.replace("callback(", "")
							.replace(");", "").replace(" ", "");
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(json);
						String openid = jsonObject.getString("openid");
						if(openid!=null){
							showToastTips(qqAuthLogin,openid,access_token);
						}
						else
							mHandler.sendEmptyMessage(loginFailed);
					} catch (JSONException e) {
						mHandler.sendEmptyMessage(loginFailed);
						e.printStackTrace();
					}
				} else
					mHandler.sendEmptyMessage(loginFailed);
			} else
				mHandler.sendEmptyMessage(loginFailed);
			break;
		default:
			break;
		}
	}

	/**
	 * Only the matching guard is cleared, so the user can retry. No failure toast is shown on this
	 * path.
	 */
	@Override
	public void onError(int requestId, int errorCode) {
		switch (requestId) {
		case 17:
			oauthWb = false;
			break;
		case 32:
			accessTokenQQ = false;
			break;
		case 31:
			oauthQQ = false;
			break;
		default:
			break;
		}

	}

	/**
	 * Re-shows only a dialog that exists, was not closed by the user and is not for "pay".
	 * refreshView runs first so the WebView fits the current screen size.
	 */
	@Override
	public void onShow() {
		if (dialog != null && canShow && act != null && !act.equals("pay")) {
			refreshView();
			if (!dialog.isShowing())
				dialog.show();
		}
	}

	/**
	 * With instance cleared, a later getInstance no longer dismisses this object's dialog or
	 * destroys its WebView.
	 */
	@Override
	public void onHide() {
		if (dialog != null)
			dialog.hide();
		if (instance != null)
			instance = null;
	}

}
