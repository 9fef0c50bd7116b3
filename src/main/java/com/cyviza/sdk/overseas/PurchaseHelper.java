/*
 * Wraps the Play Billing client to sell one-time in-app products and finishes each purchase
 * through a server check. init stores the context, the listener and an "ordermap" preferences
 * file; startUp or any request connects the client, scans owned purchases and caches product
 * details. launchBillingFlow records the SDK order id, and the purchase listener maps it to the
 * store order id. Each purchased item is then sent to the notify endpoint, consumed only when the
 * server answers code 1, and reported to the payment listener. Failures are shown to the user and
 * logged as analytics events.
 */
package com.cyviza.sdk.overseas;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.galdarel.sdk.center.MResource;
import com.galdarel.sdk.util.ToastUtil;
import com.cyviza.sdk.R;
import com.cyviza.sdk.UnionSDKManager;
import com.cyviza.sdk.listener.OnPaymentListener;
import com.cyviza.sdk.listener.PaymentResult;
import com.cyviza.sdk.web.GetDataImpl;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseHelper {
    private final List<Purchase> mPurchases = new ArrayList<>();
    /**
     * Set true only after a setup that returns OK, and set false on disconnect;
     * executeServiceRequest and getSkuD branch on it.
     */
    private boolean mIsServiceConnected;
    /**
     * Built lazily on the first connection attempt and then reused, so reconnects keep the same
     * client and purchase listener.
     */
    private BillingClient billingClient;
    private Context context;
    private OnPaymentListener paymentListener;
    /**
     * Last product details returned with an OK code. It stays null until the first successful
     * query, and a failed query keeps the previous list.
     */
    List<SkuDetails> skuDetailsList;
    SharedPreferences.Editor edit;
    /**
     * Preferences file "ordermap", keyed by store order id with the SDK order id as value. An
     * entry lives from the purchase update until a successful consume.
     */
    SharedPreferences sp;
    /**
     * SDK order id from the most recent launchBillingFlow call. The purchase listener assigns it
     * to every purchase in an update that has no mapping yet.
     */
    private String orderid;
    private  String TAG ="PurchaseHelper";
    private   ArrayList<String> listOrder = new ArrayList();
    private ArrayList<String> templistOrder = new ArrayList();

    /**
     * Server endpoint that verifies a purchase before it is consumed.
     */
    private final String NOTIFY_URL ="https://api.game-union.example/unionapi.php?ac=google_notify";

    public PurchaseHelper() {
    }

    /**
     * Must be called before any other method, because connecting, preferences and messages all use
     * the stored context. toast casts it to Activity, so an Activity is expected.
     */
    public void init(Context context, OnPaymentListener paymentListener){
        this.context = context;
        this.paymentListener = paymentListener;
        sp = context.getSharedPreferences("ordermap", 0);
        edit = sp.edit();
    }

    public boolean isServiceConnected() {
        return mIsServiceConnected;
    }

    /**
     * Connects and, on success, checks for owned purchases and refreshes the product cache.
     */
    public void startUp() {
        startServiceConnection(new Runnable() {
            @Override
            public void run() {

                queryPurchases();
            }
        });
    }

    /**
     * Each call starts a new connection attempt, even when one is already open. On an OK setup the
     * runnable runs in the setup callback; on any other code it is dropped and a message with the
     * code is shown.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        if(billingClient == null){
            billingClient = BillingClient.newBuilder(context).setListener(purchasesUpdatedListener).enablePendingPurchases().build();
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                } else{
                    toast(context.getString(R.string.pay_server_connect_fail)+billingResult.getResponseCode());
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
                // Reconnects with the same runnable, so the pending action runs again after a
                // successful reconnect; for startUp this means purchases are scanned again.
                startServiceConnection(executeOnSuccess);
                toast (context.getString(R.string.pay_server_disconnect));
            }
        });
    }
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // Not connected: connect first and run the request once the setup succeeds.
            startServiceConnection(runnable);
        }
    }

    /**
     * Schedules two independent requests: the owned-purchase scan and the product details refresh.
     * When not connected, each request starts its own connection and runs once that setup
     * succeeds, so their order is not fixed.
     */
    public void queryPurchases() {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                // Synchronous query of owned in-app items. Unconsumed purchases from earlier
                // sessions are found here and go through the same handling as new ones.
                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
              onQueryPurchasesFinished(purchasesResult);
            }
        };

        Runnable run = new Runnable() {
            @Override
            public void run() {
             storeSkuDetail();
            }
        };

        executeServiceRequest(queryToExecute);
        executeServiceRequest(run);

    }

    private void onQueryPurchasesFinished(Purchase.PurchasesResult result) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (billingClient == null || result.getResponseCode() != BillingClient.BillingResponseCode.OK) {

            return;
        }
        List<Purchase> plist = result.getPurchasesList();
        // Every returned purchase goes to handlePurchase, which filters out the ones that are not
        // yet purchased.
        for (Purchase p :plist
        ) {
            handlePurchase(p);

        }

    }

    /**
     * Handle a newly acquired purchase.
     *
     * @param purchase The newly-purchased Item.
     */
     void handlePurchase(Purchase purchase) {

        // Only PURCHASED items are granted. PENDING items are left until a later update or query
        // reports them as purchased.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
          //交付产品
            grantEntitlement(purchase);

        }
    }

    /**
     * Grant user the entitlement to use the purchase.
     *
     * @param purchase The newly-purchased Item.
     */
    void grantEntitlement(Purchase purchase)  {
          //交付商品并消耗

        consumePurchase(purchase);
    }

    /**
     * Builds a fixed list of 14 product ids and asks Play for their details asynchronously. Each
     * id defaults to its number as text, e.g. "3", and is replaced by the string resource product3
     * when MResource returns a nonzero id for that name.
     */
    public void storeSkuDetail(){
        List<String> skuList = new ArrayList<>();
        String  product1 = "1";
        String  product2 = "2";
        String  product3 = "3";
        String  product4 = "4";
        String  product5 = "5";
        String  product6 = "6";
        String  product7 ="7";
        String  product8 ="8";
        String  product9 ="9";
        String  product10 ="10";
        String  product11 ="11";
        String  product12 ="12";
        String  product13 ="13";
        String  product14 ="14";

        if (MResource.getIdByName(context, "string", "product1")!=0){
             product1 = context.getString(MResource.getIdByName(context, "string", "product1"));
        }
        if (MResource.getIdByName(context, "string", "product2")!=0){
            product2 = context.getString(MResource.getIdByName(context, "string", "product2"));
        }
        if (MResource.getIdByName(context, "string", "product3")!=0){
            product3 = context.getString(MResource.getIdByName(context, "string", "product3"));
        }
        if (MResource.getIdByName(context, "string", "product4")!=0){
            product4 = context.getString(MResource.getIdByName(context, "string", "product4"));
        }
        if (MResource.getIdByName(context, "string", "product5")!=0){
            product5 = context.getString(MResource.getIdByName(context, "string", "product5"));
        }
        if (MResource.getIdByName(context, "string", "product6")!=0){
            product6 = context.getString(MResource.getIdByName(context, "string", "product6"));
        }
        if (MResource.getIdByName(context, "string", "product7")!=0){
            product7 = context.getString(MResource.getIdByName(context, "string", "product7"));
        }
        if (MResource.getIdByName(context, "string", "product8")!=0){
            product8 = context.getString(MResource.getIdByName(context, "string", "product8"));
        }
        if (MResource.getIdByName(context, "string", "product9")!=0){
            product9 = context.getString(MResource.getIdByName(context, "string", "product9"));
        }
        if (MResource.getIdByName(context, "string", "product10")!=0){
            product10 = context.getString(MResource.getIdByName(context, "string", "product10"));
        }
        if (MResource.getIdByName(context, "string", "product11")!=0){
            product11 = context.getString(MResource.getIdByName(context, "string", "product11"));
        }
        if (MResource.getIdByName(context, "string", "product12")!=0){
            product12 = context.getString(MResource.getIdByName(context, "string", "product12"));
        }
        if (MResource.getIdByName(context, "string", "product13")!=0){
            product13 = context.getString(MResource.getIdByName(context, "string", "product13"));
        }
        if (MResource.getIdByName(context, "string", "product14")!=0){
             product14 = context.getString(MResource.getIdByName(context, "string", "product14"));
        }
        skuList.add(product1);
        skuList.add(product2);
        skuList.add(product3);
        skuList.add(product4);
        skuList.add(product5);
        skuList.add(product6);
        skuList.add(product7);
        skuList.add(product8);
        skuList.add(product9);
        skuList.add(product10);
        skuList.add(product11);
        skuList.add(product12);
        skuList.add(product13);
        skuList.add(product14);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        // Uses billingClient without a connection check. Callers reach it through
        // executeServiceRequest, or from getSkuD after its connected check.
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                            // Replaces the whole cache, and only on an OK result.
                            PurchaseHelper.this.skuDetailsList = skuDetailsList;
                        }
                    }
                });


    }

    /**
     * The order id is stored before the flow opens because the result arrives later in
     * purchasesUpdatedListener, which has no other way to learn it. Calling this again before that
     * result overwrites the stored id.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams billingFlowParams, String orderid){
        this.orderid = orderid;
        return billingClient.launchBillingFlow(activity,billingFlowParams);

    }

    public void setPaymentListener(OnPaymentListener paymentListener){
        this.paymentListener= paymentListener;
    }
    /**
     * Registered on the client when it is built, so it receives the result of every launched
     * billing flow.
     */
    PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult,
                                       List<Purchase> purchases) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchases != null) {
                for (Purchase purchase : purchases) {
                    // A purchase keeps its first mapping. If its store order id is already in
                    // ordermap, the current orderid is not written, so a repeated update does not
                    // relink it.
                    String oid = sp.getString(purchase.getOrderId(),"");
                    if(oid.isEmpty()){
                        edit.putString(purchase.getOrderId(), orderid);
                        // commit writes synchronously, so the mapping is stored before
                        // consumePurchase reads it back.
                        edit.commit();

                    }

                    handlePurchase(purchase);


                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                // Cancellation is logged under its own event id with the user id, and shown
                // directly as a long toast rather than through toast.
                Map<String, String> event = new HashMap<String,String>();
                UnionSDKManager.getInstance(context);
                event.put("userid", UnionSDKManager.userId);
                event.put("msg",context.getString(R.string.pay_cancel));
                MobclickAgent.onEvent(context, "1001", event);
                ToastUtil.showLongToast(context,context.getString(R.string.pay_cancel));
            } else {
                // Any other case, including OK with a null list, shows the failure text followed
                // by the numeric response code.
                toast(context.getString(R.string.pay_fail)+billingResult.getResponseCode());

            }
        }
    };


    /**
     * Returns cached details for goodId, or null. A miss on a non-empty cache, an empty cache, or
     * no connection all return null and start a background refresh, so callers must retry after
     * the async query finishes. A null goodId never matches.
     */
    public SkuDetails getSkuD(String goodId){
        if(mIsServiceConnected){
            if ( skuDetailsList!= null && skuDetailsList.size()>0){
                for (SkuDetails skuDetails1: skuDetailsList
                     ) {
                    String goodId1 = skuDetails1.getSku();

                    if(goodId!=null && goodId.equals(goodId1) ){
                        return skuDetails1;
                    }
                }
                storeSkuDetail(); // 保证商品列表是最新的
            }else {
                storeSkuDetail();
            }

        }else {
            startServiceConnection(new Runnable() {
                @Override
                public void run() {
                    queryPurchases();
                }
            });
        }
        return null;
    }



    private  void consumePurchase(final Purchase purchase) {
        try
        {
            // Reads the SDK order id mapped in onPurchasesUpdated. For a purchase found by
            // queryPurchases with no stored mapping this is the empty string, and that value is
            // sent to the server.
            final String sdkOrderid = sp.getString(purchase.getOrderId(),"");

            /////////////////////////////////使用服务器提供的接口进行验证
            new AsyncTask<Void,Void,String>(){

                @Override
                protected String doInBackground(Void... params) {
                    String packageName = context.getPackageName();
                    String productId = purchase.getSku();
                    String purchaseToken = purchase.getPurchaseToken();

                    // The JSON text is built with String.format and then URL-encoded as a whole
                    // into the json parameter.
                    String jsonresult =  String.format("{\"packageName\":\"%s\",\"productId\":\"%s\",\"purchaseToken\":\"%s\"}",packageName,productId,purchaseToken);
                    String signature = purchase.getSignature();
                    String param = null;
                    try {
                         // Query-string form in which json, receipt (the purchase token) and
                         // signature are URL-encoded as UTF-8. Java requires UTF-8 support, so the
                         // catch is not expected to run; if it did, param would stay null.
                         param = String.format("appid=%s&orderid=%s&json=%s&receipt=%s&signature=%s", UnionSDKManager.getAppid(), sdkOrderid,URLEncoder.encode(jsonresult,"utf-8"),URLEncoder.encode(purchaseToken, "utf-8"),URLEncoder.encode(signature,"utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    // Runs on the background thread. Its string result is handed to onPostExecute
                    // on the main thread.
                    return GetDataImpl.getInstance(context).login(NOTIFY_URL, param);
                }

                    @Override
                    protected void onPostExecute(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // A missing or null code maps to -1, so only an explicit 1 counts as
                            // verified. For example, {"code":0} or {} shows the auth failure and
                            // leaves the purchase unconsumed for a later scan.
                            int code = jsonObject.isNull("code") ? -1 : jsonObject.getInt("code");
                            if (code != 1){
                                toast(context.getString(R.string.pay_auth_fail));
                            }else {
                            ConsumeParams.Builder build = ConsumeParams.newBuilder();
                            build.setPurchaseToken(purchase.getPurchaseToken());
                            // The SDK order id is attached as payload only when the purchase has
                            // no payload of its own.
                            if (purchase.getDeveloperPayload().isEmpty()){
                                build.setDeveloperPayload(sdkOrderid); //存入SDK的订单
                            }
                            ConsumeParams params = build.build();
                                // Nothing happens when the client is null, and the purchase then
                                // stays unconsumed.
                                if( billingClient != null){
                                    billingClient.consumeAsync(params, new ConsumeResponseListener() {
                                        @Override
                                        public void onConsumeResponse(BillingResult billingResult,
                                                                      String outToken) {
                                            // Without a listener, nothing is done after
                                            // consumption, including removal of the ordermap
                                            // entry.
                                            if (paymentListener!=null ){
                                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                                                    // The mapping is removed only after a successful
                                                    // consume; apply writes in the background.
                                                    edit.remove(purchase.getOrderId());
                                                    edit.apply();
                                                    PaymentResult r = new PaymentResult();

                                                    r.msg = purchase.getSku()+"支付成功";
                                                    paymentListener.onPaySuccess(r);

                                                }else {
                                                        // A consume failure reports code 108 to the listener
                                                        // and shows the same message. The mapping is kept,
                                                        // so a later scan sends the same SDK order id again.
                                                        paymentListener.onPayFailure(108,context.getString(R.string.pay_comsum_error));
                                                        toast(context.getString(R.string.pay_comsum_error));
                                                }


                                            }
                                        }
                                    });

                                }
                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON is treated the same as a rejected
                            // verification.
                            toast(context.getString(R.string.pay_auth_fail));
                        }
                    }
            }.execute();

        }catch (Exception e){
            // Covers only the setup and start of the task. Exceptions inside the task's own
            // callbacks are not caught here.
            e.printStackTrace();
        }

    }

    /**
     * Logs the message as an analytics event with the user id, then shows it through
     * UnionSDK.showMessage on the UI thread, so it can be called from billing and background
     * callbacks.
     */
    private void toast(String msg) {
        Map<String, String> event = new HashMap<String,String>();
        UnionSDKManager.getInstance(context);
        event.put("uid", UnionSDKManager.userId);
        event.put("msg",msg);
        MobclickAgent.onEvent(context, "1002", event);
        final Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnionSDK.showMessage(activity, msg);
            }
        });

    }
}
