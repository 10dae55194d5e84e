/*
 * Runs an in-app purchase flow as a singleton. pay checks login, confirms the product id against
 * the server product list, creates a server order through getOrderId, and then hands the product
 * id and order id to the TortaFenHelper billing call. getProductList fetches the server list and
 * builds SKU JSON strings through getSkuDetail. It caches them in skuList, stamped by mListTime,
 * for productTiem seconds and retries failures through reGetProduct. goodsList, goodsMap and
 * goodsDataMap hold per-product state read by getGoodsList and GoodsNotify, and cancleOrder voids
 * the stored order. Blocking network work runs on ThreadUtil sub-threads, and initServer supplies
 * the Activity these paths read.
 */
package com.velrorex.oversea.sdk.module.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.velrorex.oversea.sdk.base.CheckUrl;
import com.velrorex.oversea.sdk.base.EMALog;
import com.velrorex.oversea.sdk.base.EMAUtil;
import com.velrorex.oversea.sdk.base.ProgressUtil;
import com.velrorex.oversea.sdk.base.ResourceUtil;
import com.velrorex.oversea.sdk.base.ThreadUtil;
import com.velrorex.oversea.sdk.base.ToastHelper;
import com.velrorex.oversea.sdk.base.http.HttpRequestor;
import com.velrorex.oversea.sdk.base.log.Collections;
import com.velrorex.oversea.sdk.callback.GoodsListCallBack;
import com.velrorex.oversea.sdk.callback.PayCallBack;
import com.velrorex.oversea.sdk.callback.ProductListCallBack;
import com.velrorex.oversea.sdk.config.SdkConfig;
import com.velrorex.oversea.sdk.module.EMAManager;
import com.velrorex.oversea.sdk.module.init.InitManager;
import com.velrorex.oversea.sdk.module.login.EMAUser;
import com.velrorex.oversea.sdk.module.login.UserInfo;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import tortafen.octomobsdk.TortaFenHelper;
import tortafen.octomobsdk.network.request.billing.BillingTransitData;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most fields are shared between the caller's thread and the sub-threads started by pay,
 * getProductList, getGoodsList, GoodsNotify and purchasesCheck, so a change to one path can affect
 * what another reads.
 */
public class PayManager {
    private Activity act;
    private static PayManager payManager;
    /**
     * Written into the retry log line; purchasesCheck sets it to 0 on each polling pass.
     */
    private int retryTime = 1;
    private String purchaseData;
    private String dataSignature;
    private int responseCode;
    private String subsData;
    private String subsSignature;
    /**
     * Set to the argument of getPurchases or getPurchasesSubs, and reset to 0 by GoodsNotify
     * before it calls notifyPlatform.
     */
    private int fristTime = 0;
    private int requestCode = 1001;
    private PayCallBack mPayListener;
    /**
     * A field rather than a local so the purchasesCheck loop condition re-reads it on every pass.
     */
    int num = 0;
    /**
     * Multiplier for the purchasesCheck delay of 5 * sleepTiem seconds. It grows to at most 11 and
     * is not reset between calls.
     */
    int sleepTiem = 1;
    /**
     * Seconds since boot (elapsedRealtime / 1000) at the last successful product-list response; 0
     * until then.
     */
    long mListTime = 0;

    /**
     * Compared in whole seconds. A value of 0 keeps the cache valid only within the same second,
     * and a negative value never reuses it.
     */
    public int productTiem = 300;  // 缓存的商品列表有效刷新时间 5*60，5分钟

    private PayManager() {

    }

    /**
     * Lazily created; synchronized so two threads calling at once cannot build two instances.
     */
    public static synchronized PayManager getInstance() {
        if (payManager == null) {
            payManager = new PayManager();
        }
        return payManager;
    }

    /**
     * 初始化支付服务
     *
     * @param act 上下文
     */
    public void initServer(Activity act) {
        // This Activity is used for toasts, resources, log saving and the application context in
        // every request. Calls that use it before initServer fail, except consumePurchase, which
        // falls back to InitManager.
        this.act = act;
    }

    /**
     * 支付流程
     *
     * @param payParams 支付所需参数
     */
    public void pay(final Map<String, String> payParams, final PayCallBack payListener) {
        // Stored so paySuccess can reach the listener of the latest pay or GoodsNotify call after
        // this method returns.
        this.mPayListener = payListener;
        // Started before the login check, so goodsList is cleared even when the call then fails
        // with 100002.
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                getPurchases(1);
                getPurchasesSubs(1);

            }
        });

        // Checked on the caller's thread, so a logged-out call fails before any dialog opens or
        // any request is sent.
        if (!EMAUser.getInstance().isLogin()) {
            payListener.didFail(100002, "Not logged in!");
            ToastHelper.toast(act, ResourceUtil.getInstance(act).getString("ema_no_login"));
            return;
        }
        EMALog.i("payParams:" + payParams);

        // Opened here and closed from the sub-thread on every exit path, including the early
        // return after 40009.
        ProgressUtil.getInstance().openProgressDialog();
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {

                    // A blocking network call, which is why it runs inside the sub-thread. It also
                    // returns false on a network error or a non-zero server code, so those cases
                    // surface as 40009 as well.
                    if (!checkProductId(payParams.get("product_id"))) {
                        ProgressUtil.getInstance().closeProgressDialog();
                        payListener.didFail(40009, "Product id is not in the list");
                        Collections.getInstance().saveLog(act, "EMA_SDK_RECHARGE", EMAUtil.getErrorMsg(40009, "Product id is not in the list"));

                        return;
                    }


                    // Returns false after a failure it has reported to payListener: 40007 when the
                    // server answers non-zero or with a different product id.
                    boolean isOrder = getOrderId(payParams, payListener);


                    if (isOrder) {
                        // Holds the order that getOrderId has just stored after a code 0 answer
                        // with a matching product id.
                        final OrderInfo userOrderInfo = EMAUser.getInstance().getUserOrderInfo();

                        // The server order id travels with the purchase under the key "orderId",
                        // so the billing side can link the purchase to this order.
                        BillingTransitData billingTransitData = new BillingTransitData("orderId", userOrderInfo.getOrder_id());
                        EMALog.i("SKU is "+ payParams.get("product_id"));
                        // The purchase outcome is not reported here; paySuccess is the route by
                        // which mPayListener hears of success.
                        TortaFenHelper.getInstance().getPay().pay(payParams.get("product_id"), billingTransitData);

                    } else {
                        EMALog.i("create order failed!!!");

                    }
                    ProgressUtil.getInstance().closeProgressDialog();
                } catch (Exception e) {
                    // Any runtime exception in the block, such as a null order info, is reported
                    // as 40004 and saved to the recharge log.
                    payListener.didFail(40004, "pay Exception:" + e.getMessage());
                    Collections.getInstance().saveLog(act, "EMA_SDK_RECHARGE", EMAUtil.getErrorMsg(40004, "pay Exception:" + e.getMessage()));

                    ProgressUtil.getInstance().closeProgressDialog();
                    e.printStackTrace();
                }
                ProgressUtil.getInstance().closeProgressDialog();
            }
        });


    }




    /**
     * 记录查询次数并清空已付款商品列表
     *
     * @return 始终为 null
     */
    public List<String> getPurchases(int t) {
        EMALog.i("###getPurchases time:" + t);
        fristTime = t;
        // The list is cleared in place, so callers holding the goodsList reference, such as
        // getGoodsList's callback, see it empty afterwards.
        goodsList.clear();

        return null;

        }


    /**
     * 记录订阅查询次数
     *
     * @return 始终为 null
     */
    public List<String> getPurchasesSubs(int t) {
        EMALog.i("###getPurchasesSubs time:" + t);
        // Shares fristTime with getPurchases, so whichever of the two runs last decides its value.
        fristTime = t;


        return null;
    }

    /**
     * 确保 act 已初始化
     *
     * @param sku
     */
    public void consumePurchase(final String sku) {
        if (act == null) {
            // Only fills act when initServer was never called; the passed sku is not read.
            act = InitManager.getInstance().getActivity();
        }


    }


    public void paySuccess() {


        // Does nothing if neither pay nor GoodsNotify has stored a listener yet.
        if (null != mPayListener) {
            mPayListener.didSuccess();
        }

    }

    /**
     * Both maps are keyed by product id. GoodsNotify passes the goodsDataMap value as the
     * signature and the goodsMap value as the purchase data to notifyPlatform, and clearProduct
     * removes the entries.
     */
    Map<String, String> goodsMap = new HashMap<String, String>();
    Map<String, String> goodsDataMap = new HashMap<String, String>();
    /**
     * Passed unchanged as the second argument of GoodsListCallBack.didSuccess.
     */
    String preRegistration = "";

    /**
     * Receives the subscription flag, signature and purchase data from GoodsNotify; its body
     * writes one error-level log line.
     */
    private synchronized void notifyPlatform(final boolean isSuainfo, final String dataSignature_in, final String purchaseData_in) {
        EMALog.e("notifyPlatform init");
    }

    /**
     * 如果提醒不成功，记录当前重试次数
     */
    private void retry(String json) {


        // Logs the current retryTime; the json argument is not read.
        EMALog.i("pay notify Will try again soon:" + retryTime);

    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        EMALog.i("requestCode:" + requestCode + " , resultCode" + resultCode);

    }


    /**
     * Polls getPurchases on a sub-thread until num exceeds 15. Starting from num 0 and sleepTiem
     * 1, the 16 passes wait 5, 10, …, 55 seconds and then 55 seconds five more times, about 605
     * seconds in total.
     */
    private void purchasesCheck(int num_in) {
        num = num_in;
        EMALog.i(" purchasesCheck  sleepTiem:" + sleepTiem);
        ThreadUtil.runInSubThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // A second purchasesCheck call resets the shared num, which also lengthens
                        // a loop that is already running.
                        while (num <= 15) {
                            try {
                                // 5 * sleepTiem * 1000 milliseconds; with sleepTiem 3 that is a
                                // 15-second sleep.
                                Thread.sleep(5 * sleepTiem * 1000);
                                if (sleepTiem <= 10) {
                                    sleepTiem++;
                                }

                                num++;
                                retryTime = 0;
                                getPurchases(1);
                                EMALog.i("num:" + num);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        EMALog.i("runInSubThread  test over! num:" + num + " , sleepTiem:" + sleepTiem);


                    }
                }
        );


    }

    public void onDestroy() {

    }

    /**
     * 订单作废
     */
    private void cancleOrder() {
        // Posts a signed cancel request for the order stored in EMAUser. Every failure is only
        // logged or printed, and no callback hears of the result.
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null user info throws here and ends in the catch block below, so no
                    // request is sent.
                    UserInfo userInfo = EMAUser.getInstance().getUserLoginInfo(act.getApplicationContext());

                    String timestamp = EMAUtil.getTimestamp();
                    // An empty timestamp logs 100003 and returns before the request is built.
                    if (TextUtils.isEmpty(timestamp)) {
                        Collections.getInstance().saveLog(act, "EMA_SDK_RECHARGE", EMAUtil.getErrorMsg(100003, "cancleOrder getTimestamp is null"));
                        return;
                    }

                    if (EMAUser.getInstance().getUserOrderInfo() == null) {
                        Collections.getInstance().saveLog(act, "EMA_SDK_RECHARGE", EMAUtil.getErrorMsg(100003, "cancleOrder getUserOrderInfo is null"));
                        return;
                    }
                    HashMap<String, String> canCleOrderParams = new HashMap<>();
                    canCleOrderParams.put("client_id", SdkConfig.getInstance().getClient_id());
                    canCleOrderParams.put("account", userInfo.getAccount());
                    canCleOrderParams.put("op_id", ResourceUtil.getOpId(act) + "");
                    canCleOrderParams.put("game_id", ResourceUtil.getGameId(act) + "");
                    canCleOrderParams.put("order_id", EMAUser.getInstance().getUserOrderInfo().getOrder_id());
                    canCleOrderParams.put("token", userInfo.getAccessToken());
                    canCleOrderParams.put("timestamp", timestamp);
                    // The sign covers every entry already in the map, so any new parameter must be
                    // put before this line to be signed.
                    canCleOrderParams.put("sign", EMAUtil.getSign(canCleOrderParams));

                    HttpRequestor httpRequestor = new HttpRequestor();
                    String resultData = httpRequestor.doPost(CheckUrl.cancleOrder(), canCleOrderParams);
                    JSONObject object = new JSONObject(resultData);
                    int code = object.getInt("code");
                    if (code == 0) {
                        // On a non-zero code the order info stays stored, and a later GoodsNotify
                        // failure would target it again.
                        EMAUser.getInstance().clearOrderInfo();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    public void setProductTiem(int productTiem_in) {
        this.productTiem = productTiem_in;
    }

    List<String> skuList;

    public void getProductList(final ProductListCallBack productListCallBack) {

        // Example: mListTime 1000 and now 1250 s gives 250 <= 300, so a non-null skuList is
        // returned without a request. On the first call mListTime is 0 and skuList is null, so a
        // fetch happens.
        boolean isGet = (SystemClock.elapsedRealtime() / 1000 - mListTime) <= productTiem;// 5*60   5分钟有效
        EMALog.i("isGet skuList!=null:" + (skuList != null) + " , isGet:" + (SystemClock.elapsedRealtime() / 1000 - mListTime));
        if (skuList != null && isGet) {
            EMALog.i("isGet skulist:" + skuList.toString());
            productListCallBack.didSuccess(skuList);
            return;
        }

        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                // This local list shadows the field and collects only the server ids.
                List<String> skuList = new ArrayList<String>();
                HashMap<String, String> params = new HashMap<>();
                params.put("client_id", SdkConfig.getInstance().getClient_id());
                params.put("op_id", ResourceUtil.getOpId(act) + "");
                params.put("game_id", ResourceUtil.getGameId(act) + "");
                // The timestamp is put before the sign so that it is covered by it.
                params.put("timestamp", EMAUtil.getTimestamp());
                params.put("sign", EMAUtil.getSign(params));
                try {
                    HttpRequestor httpRequestor = new HttpRequestor();

                    String result = httpRequestor.doPost(CheckUrl.getProductsUrl(), params);

                    EMALog.i("result:" + result);
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONArray array = jsonObject.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            skuList.add(array.getString(i));
                        }

                        // Stamped before getSkuDetail runs. If that returns null, the field
                        // becomes null and the next call fetches again despite the fresh stamp.
                        mListTime = SystemClock.elapsedRealtime() / 1000;
                        // The callback receives the JSON strings built by getSkuDetail, not the
                        // ids collected above.
                        PayManager.this.skuList = getSkuDetail();
                        if (PayManager.this.skuList == null || PayManager.this.skuList.isEmpty()) {
                            productListCallBack.didError(40006, "skuList is null!");
                        } else {
                            productListCallBack.didSuccess(PayManager.this.skuList);
                        }

                    } else if (code == 147) {
                        // Code 147 is left out of the generic branch below, so it is reported only
                        // once, with this fixed message.
                        productListCallBack.didError(code, "Top up is off!");
                    } else if (code == 104) {
                        // Refreshes the timestamp on code 104, but the error is still reported
                        // below with the server message, and no retry is made.
                        EMAUtil.getTimestamp(true);
                    }
                    // Every non-zero code except 147 reaches didError with the server's msg field.
                    if (code != 0 && code != 147) {
                        productListCallBack.didError(code, jsonObject.optString("msg"));
                    }
                } catch (SocketTimeoutException e) {
                    e.printStackTrace();
                    productListCallBack.didError(100001, e.getMessage());
                    Collections.getInstance().saveLog(act, "EMA_SDK_RECHARGE", EMAUtil.getErrorMsg(100001, e.getMessage()));


                } catch (Exception e) {

                    // Other exceptions retry through reGetProduct. With re at 0, a failure raises
                    // it to 1 and retries; a second failure raises it to 2 and retries; a third
                    // failure reports 40006. Since re is only ever raised, later exceptions in
                    // this process go straight to 40006.
                    if (re == 2) {
                        productListCallBack.didError(40006, "Exception:" + e.getLocalizedMessage());
                        Collections.getInstance().saveLog(act, "EMA_SDK_RECHARGE", EMAUtil.getErrorMsg(40006, e.getMessage()));
                    } else {
                        reGetProduct(productListCallBack);
                    }

                    e.printStackTrace();
                }


            }
        });
    }
    int re = 0;
    //重试
    private void reGetProduct(final ProductListCallBack productListCallBack) {
        // Caps the retries at two, so a call made while re is already 2 does nothing.
        if (re >= 2) {
            return;
        }
        re++;
        // The daemon Timer waits 5 seconds and then re-enters getProductList on a sub-thread, so
        // the cache check runs again first.
        new Timer(true).schedule(new TimerTask() {
            @Override
            public void run() {
                ThreadUtil.runInSubThread(new Runnable() {
                    @Override
                    public void run() {
                        getProductList(productListCallBack);
                    }
                });
            }
        }, 5 * 1000);
    }

    /**
     * Returns null when the game user id or session key from EMAManager is empty, or on any
     * exception; in those cases the field is left unchanged.
     */
    public synchronized List<String> getSkuDetail() {
        try{
            EMALog.d("getSkus getSkuDetail!");


            if(TextUtils.isEmpty(EMAManager.getInstance().getGameUserId())){
                return null;
            }

            if(TextUtils.isEmpty(EMAManager.getInstance().getSessionKey())){
                return null;
            }


            // The game user id goes into the path and the session key into the query string;
            // neither is URL-encoded here.
            String url = "https://core-stage.publisher.example/api/game-users/"+ EMAManager.getInstance().getGameUserId() +"/packs?session_key="+EMAManager.getInstance().getSessionKey();
            Map<String, String> params = new HashMap<>();
            HttpRequestor httpRequestor = new HttpRequestor();
            String result = httpRequestor.doGet(url, params);
            EMALog.i("result:" + result);
            // The response must be a bare JSON array; anything else throws and yields null.
            JSONArray jsonArray = new JSONArray(result);
            List<String> skuList = new ArrayList<>();
            for(int i=0; i<jsonArray.length();i++)
            {
                JSONObject object = jsonArray.getJSONObject(i);
                JSONObject priceObj = object.getJSONObject("price");
                JSONObject skuInfo = new JSONObject();
                skuInfo.put("productId",""+ object.get("packId"));
                skuInfo.put("type","inapp");
                // Concatenates currency and amount with no separator; for example, currency "USD"
                // and amount 4.99 give "USD4.99".
                skuInfo.put("price",""+ priceObj.get("currency")+ priceObj.get("amount"));
                // Micros, title and description are sent as empty strings, so consumers must not
                // rely on them.
                skuInfo.put("price_amount_micros","");
                skuInfo.put("price_currency_code",""+priceObj.get("currency"));
                skuInfo.put("title","");
                skuInfo.put("description","");

                skuList.add(skuInfo.toString());
            }

            this.skuList = skuList;
            EMALog.i("skuList: "+ this.skuList + "\n");
            return skuList;
        }
        catch (Exception e)
        {
            EMALog.i("getSkus Exception:"+e.getLocalizedMessage());
        }

        return null;
    }

    /**
     * 检查productId 是否存在
     *
     * @param productId
     * @return
     */
    private boolean checkProductId(String productId) {
        // Sends the same signed request as getProductList but bypasses the cache. It returns true
        // only for code 0 with productId among the returned ids, compared as exact strings, and
        // false otherwise.
        List<String> skuList = new ArrayList<>();
        final String timestamp = EMAUtil.getTimestamp();
        HashMap<String, String> params = new HashMap<>();
        params.put("client_id", SdkConfig.getInstance().getClient_id());
        params.put("op_id", ResourceUtil.getOpId(act) + "");
        params.put("game_id", ResourceUtil.getGameId(act) + "");
        params.put("timestamp", timestamp);
        params.put("sign", EMAUtil.getSign(params));
        try {
            HttpRequestor httpRequestor = new HttpRequestor();

            String result = httpRequestor.doPost(CheckUrl.getProductsUrl(), params);

            EMALog.i("result:" + result);
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("code");
            if (code == 0) {
                JSONArray array = jsonObject.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    skuList.add(array.getString(i));
                }

                if (skuList.contains(productId)) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void clearProduct(String productId) {
        EMALog.i("############## clearProduct:"+productId);
        // List.remove(Object) drops only the first matching entry, so duplicates in goodsList
        // survive one call.
        goodsList.remove(productId);
        goodsMap.remove(productId);
        goodsDataMap.remove(productId);
        EMALog.i("############## clearProduct:"+productId+" , "+goodsList+" , "+goodsMap.toString()+" , "+goodsDataMap.toString());

    }


    /**
     * 获取已付款未消费商品列表
     */
    List<String> goodsList = new ArrayList<>();

    /**
     * The callback receives the live goodsList object rather than a copy. Exceptions thrown by the
     * callback are only logged, and it is not called again.
     */
    public void getGoodsList(final GoodsListCallBack callback) {
        EMALog.i("############## getGoodsList:"+(goodsList!=null));
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Clears goodsList before it is handed over.
                    getPurchases(1);
                    if (goodsList != null) {
                        callback.didSuccess(goodsList, preRegistration);
                    } else {
                        callback.didError(40010, "No paid goods or unsuccessful pull, please try again later.");
                    }

                } catch (Exception e) {
                    EMALog.e("############## getGoodsList:"+e.getLocalizedMessage());
                }

            }
        });
    }


    /**
     * Succeeds only if an order was created and both maps hold non-empty values for product_id;
     * otherwise it cancels the stored order, after getOrderId's failure or 40010.
     */
    public void GoodsNotify(final Map<String, String> payParams, final PayCallBack payListener) {
        this.mPayListener = payListener;
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Creates a new server order on every call; when the server answers code 0,
                    // that order replaces the stored one.
                    final boolean isOrder = getOrderId(payParams, payListener);
                    String productId = payParams.get("product_id");
                    EMALog.e("GoodsNotify:" + isOrder + "" + !TextUtils.isEmpty(goodsMap.get(productId)) + "" + !TextUtils.isEmpty(goodsDataMap.get(productId)));
                    if (isOrder && !TextUtils.isEmpty(goodsMap.get(productId)) && !TextUtils.isEmpty(goodsDataMap.get(productId))) {
                        fristTime = 0;
                        notifyPlatform(true, goodsDataMap.get(productId), goodsMap.get(productId));
                    } else {
                        // getOrderId has reported its own failure.
                        if (isOrder) {
                            payListener.didFail(40010, "GoodsNotify productId or orderId error");
                        }
                        // Cancels the order stored in EMAUser. That is the new order when the
                        // server answered 0 with another product; otherwise it is whatever was
                        // stored before.
                        cancleOrder();
                    }
                } catch (Exception e) {
                    // An exception skips cancleOrder, so the stored order is kept.
                    payListener.didFail(40010, e.getLocalizedMessage());
                    Collections.getInstance().saveLog(act, "EMA_SDK_RECHARGE", EMAUtil.getErrorMsg(40010, "GoodsNotify Error:" + e.getLocalizedMessage()));

                    EMALog.e("Exception:" + e.getLocalizedMessage());

                }

            }
        });
    }

    /**
     * 获取订单号
     *
     * @param payCallBack
     * @return
     */
    private boolean getOrderId(Map<String, String> payParams, PayCallBack payCallBack) {
        // Each failure is reported to payCallBack here and the method returns false: 40001 for a
        // missing timestamp, 40007 for a non-zero code or product mismatch, 100001 for a timeout
        // and 40004 for any other exception.
        try {
            final String timestamp = EMAUtil.getTimestamp(true);
            if (TextUtils.isEmpty(timestamp)) {
                ProgressUtil.getInstance().closeProgressDialog();
                payCallBack.didFail(40001, "getTimestamp is null");
                Collections.getInstance().saveLog(act, "EMA_SDK_RECHARGE", EMAUtil.getErrorMsg(40001, "getTimestamp is null"));
                return false;
            }

            // A null user info or a null act throws, and the failure is reported as 40004.
            UserInfo userInfo = EMAUser.getInstance().getUserLoginInfo(act.getApplicationContext());

            HashMap<String, String> createOrderParams = new HashMap<>();
            createOrderParams.put("client_id", SdkConfig.getInstance().getClient_id());
            createOrderParams.put("account", userInfo.getAccount());

            createOrderParams.put("op_id", ResourceUtil.getOpId(act) + "");
            createOrderParams.put("game_id", ResourceUtil.getGameId(act) + "");
            createOrderParams.put("server_id", payParams.get("server_id"));
            createOrderParams.put("quantity", payParams.get("quantity"));
            createOrderParams.put("product_id", payParams.get("product_id"));
            createOrderParams.put("role_id", payParams.get("role_id"));
            createOrderParams.put("custom_data", payParams.get("custom_data"));
            createOrderParams.put("device_id", EMAUtil.getDEVICE_ID(act.getApplicationContext()));
            createOrderParams.put("token", userInfo.getAccessToken());
            createOrderParams.put("timestamp", timestamp);
            // Added last so the signature covers every other parameter.
            createOrderParams.put("sign", EMAUtil.getSign(createOrderParams));
            EMALog.i("params:" + createOrderParams);
            HttpRequestor requestor = new HttpRequestor();
            String orderId = requestor.doPost(CheckUrl.createOrderUrl(), createOrderParams);
            EMALog.i("createOrder:" + orderId);
            JSONObject originOrder = new JSONObject(orderId);
            int code = originOrder.getInt("code");
            if (code == 0) {
                // Stored before the product check, so a mismatched order remains in EMAUser after
                // the method returns false.
                EMAUser.getInstance().setOrderInfo(originOrder.getString("data"));
                // A missing product_id in payParams throws here and is reported as 40004.
                if (payParams.get("product_id").equals(EMAUser.getInstance().getUserOrderInfo().getProduct_id())) {
                    return true;
                }
            }
            payCallBack.didFail(40007, "create order failed");
            Collections.getInstance().saveLog(act, "EMA_SDK_RECHARGE", EMAUtil.getErrorMsg(40007, "create order failed"));
            return false;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            ProgressUtil.getInstance().closeProgressDialog();
            payCallBack.didFail(100001, e.getMessage());
            Collections.getInstance().saveLog(act, "EMA_SDK_RECHARGE", EMAUtil.getErrorMsg(100001, "create order timeout:" + e.getMessage()));
            return false;

        } catch (Exception e) {
            payCallBack.didFail(40004, "create order Exception:" + e.getMessage());
            Collections.getInstance().saveLog(act, "EMA_SDK_RECHARGE", EMAUtil.getErrorMsg(40004, "create order Exception:" + e.getMessage()));

            ProgressUtil.getInstance().closeProgressDialog();
            e.printStackTrace();
            return false;
        } finally {
            // Runs after every return, including true, so pay's progress dialog is already closed
            // when the billing call starts.
            ProgressUtil.getInstance().closeProgressDialog();
        }

    }


}
