/*
 * Singleton entry point the game calls for SDK init, login, payment, server lists, sharing,
 * language and Activity lifecycle events; most methods just forward to the matching manager with
 * the stored Activity. It registers itself with TortaFenHelper as the callback, so auth, purchase
 * and server events come back into this class. onCreate(Application) configures the helper,
 * initSDK then stores the Activity and the init callback that later calls pass on. A login that
 * arrives before init has finished is parked in pendingLoginUserId and replayed by startService. A
 * shared two-second debounce (onCheck, via firstTime) guards most user-triggered calls.
 */
package com.velrorex.oversea.sdk.module;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;

import com.velrorex.oversea.sdk.base.Constants;
import com.velrorex.oversea.sdk.base.EMALog;
import com.velrorex.oversea.sdk.base.EMAUtil;
import com.velrorex.oversea.sdk.base.NEOChangeLanguage;
import com.velrorex.oversea.sdk.base.ResourceUtil;
import com.velrorex.oversea.sdk.base.ThreadUtil;
import com.velrorex.oversea.sdk.base.log.Collections;
import com.velrorex.oversea.sdk.base.push.NotificationUtil;
import com.velrorex.oversea.sdk.base.push.SPHelper;
import com.velrorex.oversea.sdk.base.sharePreferences.PreferencesUtils;
import com.velrorex.oversea.sdk.callback.BaseCallBack;
import com.velrorex.oversea.sdk.callback.ConnectServersCallBack;
import com.velrorex.oversea.sdk.callback.EMAShareCallBack;
import com.velrorex.oversea.sdk.callback.FBShareCallBack;
import com.velrorex.oversea.sdk.callback.FetchMyServersCallBack;
import com.velrorex.oversea.sdk.callback.FetchNewServersCallBack;
import com.velrorex.oversea.sdk.callback.FetchServersCallBack;
import com.velrorex.oversea.sdk.callback.GoodsListCallBack;
import com.velrorex.oversea.sdk.callback.InitCallBack;
import com.velrorex.oversea.sdk.callback.InviteCodeCallBack;
import com.velrorex.oversea.sdk.callback.PayCallBack;
import com.velrorex.oversea.sdk.callback.ProductListCallBack;
import com.velrorex.oversea.sdk.callback.TranslationCallBack;
import com.velrorex.oversea.sdk.callback.VIPLevelCallBack;
import com.velrorex.oversea.sdk.config.SdkConfig;
import com.velrorex.oversea.sdk.module.bindemail.BindEmailActivity;
import com.velrorex.oversea.sdk.module.bindemail.BindEmailView;
import com.velrorex.oversea.sdk.module.init.InitManager;
import com.velrorex.oversea.sdk.module.init.RefreshGameInfo;
import com.velrorex.oversea.sdk.module.login.ActivationManager;
import com.velrorex.oversea.sdk.module.login.EMAUser;
import com.velrorex.oversea.sdk.module.login.InviteManager;
import com.velrorex.oversea.sdk.module.login.LoginManager;
import com.velrorex.oversea.sdk.module.login.UserLevel;
import com.velrorex.oversea.sdk.module.pay.PayManager;
import com.velrorex.oversea.sdk.module.servers.ServersManager;
import com.velrorex.oversea.sdk.module.share.EMAShareManager;
import com.velrorex.oversea.sdk.module.share.FBShare;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import tortafen.octomobsdk.TortaFen;
import tortafen.octomobsdk.TortaFenHelper;
import tortafen.octomobsdk.features.billing.Transaction;
import tortafen.octomobsdk.shared.PublishType;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * sdk内调用
 */

public class EMAManager implements TortaFen.TortaFenCallBack {

    /**
     * Created lazily by the synchronized getInstance, so every caller in the process shares one
     * instance and its fields.
     */
    private static EMAManager emaInstance = null;
    /**
     * Set only by initSDK or setAct; until then it is null and is passed as is to every manager
     * call that takes the Activity.
     */
    private Activity act;
    /**
     * Static but written through the instance in initSDK, so the callback from the latest initSDK
     * call is the one later login and logout calls receive.
     */
    private static InitCallBack initCallBack = null;
    /**
     * Starts true, becomes false on an auth failure and true again on an auth success; login()
     * reads it to decide whether to re-register and log out instead of logging in.
     */
    private boolean isOctoInit = true;
    /**
     * Filled from the auth signature JSON, or lazily from the helper's user id in getGameUserId;
     * starts empty, which triggers that fallback.
     */
    private String gameUserId = "";
    /**
     * Filled from the auth signature JSON and persisted; when empty, getSessionKey reloads it from
     * preferences.
     */
    private String sessionKey = "";
    /**
     * Holds the user id of a login that arrived before init finished; null means no login is
     * waiting.
     */
    private String pendingLoginUserId = null;

    private EMAManager() {

    }

    /**
     * Synchronized so two threads calling it at the same time cannot each create an instance.
     */
    public synchronized static EMAManager getInstance() {
        if (emaInstance == null) {
            emaInstance = new EMAManager();
        }
        return emaInstance;
    }

    public boolean getIsOctoInit() {
        return isOctoInit;
    }

    /**
     * Time in milliseconds of the last call onCheck let through; 0 means none yet, so the very
     * first guarded call always passes.
     */
    private long firstTime = 0;

    @Override
    public void onPayError(int errorCode, @Nullable Throwable throwable) {
        EMALog.i("onPayError errorCode=" + errorCode);
    }

    @Override
    public void onPayReady() {
        EMALog.i("onPayReady=");
    }

    @Override
    public void onPurchased(@NotNull String sku, @Nullable Transaction transaction) {
        EMALog.i("sku:" + sku);
        EMALog.e(String.valueOf(transaction));
        PayManager.getInstance().paySuccess();
    }

    @Override
    public void onUserAuthFailure(@NotNull Throwable throwable) {
        EMALog.e("User login error " + throwable.getLocalizedMessage());
        isOctoInit = false;
    }

    @Override
    public void onUserAuthSuccess(long gameUserId, String signature) {
        EMALog.e("gameUserId:" + gameUserId);
        isOctoInit = true;
        LoginManager.getInstance().logout(act, initCallBack);
        setGameUserInfo(signature);
        // Until the platform's init has answered there is no client_id to sign the login with:
        // the login then waits for init's success, which calls startService.
        if (!isInited()) {
            pendingLoginUserId = "" + gameUserId;
            return;
        }
        // Reached only once init reports done, so the id is saved at once instead of waiting for
        // startService.
        LoginManager.getInstance().saveLoginUserId(act, initCallBack, "" + gameUserId);
    }

    @Override
    public void onServerChanged(@NotNull String serverDomain) {
        EMALog.i("Server was changed " + serverDomain);
    }

    @Override
    public void onServerChangeError(@Nullable Throwable throwable) {
        EMALog.i("server error = " + (throwable == null ? null : throwable.getLocalizedMessage()));
    }

    @Override
    public void onLanguageChanged(String lang) {
        EMALog.i("onLanguageChanged  = " + lang);
    }


    /**
     * 游戏使用用户注册功能方式
     * 必须实现游戏UserId
     * 获取sessionKey
     */

    private void setGameUserInfo(String result) {
        try {
            JSONObject data = new JSONObject(result);
            gameUserId = data.getString("game_user_id");
            sessionKey = data.getString("session_key");
            EMALog.e("###########gameUserId:" + gameUserId);
            PreferencesUtils.savePreferences(act, "ema_session_key", "session_key", sessionKey);
        } catch (Exception e) {
            EMALog.e("###########Exception:" + e.getLocalizedMessage());
        }
    }

    /**
     * 获取GameUserId
     * 作为唯一标识 需要登录
     *
     * @return String
     */
    public String getGameUserId() {
        // An empty cache falls back to the helper's current user id, turned into text by the ""
        // prefix, and the result is kept in the field for later calls.
        if(TextUtils.isEmpty(gameUserId)){
            gameUserId = "" + TortaFenHelper.getInstance().getUserID();
        }
        EMALog.e("###########gameUserId:" + gameUserId);
        return gameUserId;
    }

    /**
     * 获取sessionKey
     *
     * @return String
     */
    public String getSessionKey() {
        // The fallback reads the same preference file and key that setGameUserInfo writes, so a
        // key saved in an earlier session is found again; it needs act to be set for the read.
        if(TextUtils.isEmpty(sessionKey)){
            try {
                sessionKey = PreferencesUtils.readFromPreferences(act, "ema_session_key", "session_key");
            } catch (Exception e) {
                EMALog.w("getSessionKey Exception:" + e.getLocalizedMessage());
            }
        }
        // Logs only whether a key exists, never the key itself.
        EMALog.e("###########sessionKey present:" + !TextUtils.isEmpty(sessionKey));
        return sessionKey;
    }

    /**
     * Same as the overload below with unityVersion 0. version is passed on as text,
     * so 3 becomes "3". The callback is kept in a static field, so the last initSDK call wins for
     * all later login and logout calls.
     */
    public void initSDK(Activity activity, String secret, int isTest, int version, InitCallBack initCallBack) {
        EMALog.i("initSDK");
        // The saved language is applied to the Activity before the helper is registered and init
        // starts, so screens opened by either use it.
        NEOChangeLanguage.switchLanguage(activity);
        this.act = activity;
        this.initCallBack = initCallBack;
        // Registering before InitManager.init means an auth event fired during init already
        // reaches onUserAuthSuccess, which then parks the login until isInited() is true.
        otherInit();
        InitManager.getInstance().init(act, secret, isTest, "" + version, 0, initCallBack);
        PayManager.getInstance().initServer(act);
    }

    /**
     * Identical to the overload above except that unityVersion is passed to InitManager instead of
     * 0.
     */
    public void initSDK(Activity activity, String secret, int isTest, int version, int unityVersion, InitCallBack initCallBack) {
        EMALog.i("initSDK");
        NEOChangeLanguage.switchLanguage(activity);
        this.act = activity;
        this.initCallBack = initCallBack;
        otherInit();
        InitManager.getInstance().init(act, secret, isTest, "" + version, unityVersion, initCallBack);
        PayManager.getInstance().initServer(act);
    }

    public void otherInit() {
        // The cast needs the stored Activity to be a FragmentActivity; any other Activity type
        // makes this line throw ClassCastException.
        TortaFenHelper.getInstance().register((FragmentActivity) act, this);
    }

    /**
     * 传递activity到Manager
     */
    public void setAct(Activity activity) {
        this.act = activity;
    }

    /**
     * 切换登录页 参数无
     */
    public void switchAccout() {
        EMALog.i("switchAccout");
        // Uses EMAUtil.onCheck rather than this class's onCheck, so it does not share or reset
        // firstTime.
        if (EMAUtil.onCheck()) {
            return;
        }
        TortaFenHelper.getInstance().showActionsMenu();
    }


    /**
     * 登录 参数无
     */
    public void login() {
        // Three paths: if auth last failed, re-register and log out; if a cached login record
        // exists, log in with it; otherwise save the helper's user id as the login, but only when
        // a game user id and a session key can both be found.
        EMALog.i("login");
        if (EMAUtil.onCheck()) {
            return;
        }
        if (!isOctoInit) {//判断是否已经初始化
            otherInit();
            LoginManager.getInstance().logout(act, initCallBack);
            return;
        }
        // The cached login record is read through the application context, so it outlives the
        // Activity that wrote it.
        if (EMAUser.getInstance().getUserLoginInfo(act.getApplicationContext()) != null) {//获取当前SP缓存登录状态
            LoginManager.getInstance().login(act, initCallBack);
        } else {
            // Both getters fall back (to the helper's id and to preferences), so this branch only
            // re-registers when the cache and the fallbacks still leave one of them empty.
            if (TextUtils.isEmpty(getGameUserId()) || TextUtils.isEmpty(getSessionKey())) {//检查游戏是否有自定义用户注册体系
                otherInit();
                return;
            } else {
                EMALog.i("login:" + TortaFenHelper.getInstance().getUserID());
                LoginManager.getInstance().saveLoginUserId(act, initCallBack, "" + TortaFenHelper.getInstance().getUserID());
            }
        }
    }

    /**
     * 登出 参数无
     */
    public void logout() {
        EMALog.i("logout");
        // Opens the same helper actions menu as switchAccout and exitGame; no local login state is
        // cleared here.
        TortaFenHelper.getInstance().showActionsMenu();
    }


    /**
     * 角色升级 参数角色区服id(ServerId)，角色id(roleID)，角色名称(roleName),自定义数据（customData）
     */
    public void updateUserInfo(String serverId, String roleId, String roleName, String customData) {
        EMALog.i("updateUserInfo");
        // Shares firstTime with every other method guarded by onCheck, so two different guarded
        // calls within two seconds drop the second one silently, with no callback.
        if (onCheck()) {
            return;
        }
        LoginManager.getInstance().accountUpgrade(serverId, roleId, roleName, customData);
    }

    /**
     * 玩家信息相关数据保存(玩家信息通知)
     */
    public void savePlayerInfo(String serverId, String roleId, String roleLevel, String roleName) {
        EMALog.i("savePlayerInfo");
    }

    /**
     * 游戏业务节点行为上报 int event: 1 完成新手教程 2 加入公会
     */

    public void reportData(int event) {
        EMALog.i("reportData" + event);

        // Both events send the same value 1; event codes other than 1 and 2 are only logged.
        Integer levelNum=1;
        if (event == 1) {
            //完成新手教程
            TortaFenHelper.getInstance().getAnalytic().pubEvent("game.tutorialFinished", levelNum);
        } else if (event == 2) {
            //加入公会
            TortaFenHelper.getInstance().getAnalytic().pubEvent("game.enterGuild", levelNum);
        }
    }

    /**
     * 联系客服 参数角色id(roleID)，角色名称(roleName)，角色区服id(ServerId),自定义数据（customData）
     */
    public void openSupport(String roleId, String roleName, String serverId, String customData) {
        EMALog.i("openSupport");
        if (onCheck()) {
            return;
        }
        LoginManager.getInstance().support(act, roleId, roleName, serverId, customData);
    }

    /**
     * 支付
     */
    public void pay(Map<String, String> paramMap, PayCallBack mCallBack) {
        EMALog.i("pay");
        // Debounced by EMAUtil.onCheck, not by this class's firstTime.
        if (EMAUtil.onCheck()) {
            return;
        }
        PayManager.getInstance().pay(paramMap, mCallBack);
    }

    /**
     * 获取商品列表回调 参数无
     */
    public void getProductList(ProductListCallBack productListCallBack) {
        if (onCheck()) {
            return;
        }
        EMALog.i("getProductList");
        PayManager.getInstance().getProductList(productListCallBack);
    }

    public List<String> getSkuDetail(List<String> subs) {
        EMALog.i("getSkuDetail");
        return PayManager.getInstance().getSkuDetail();
    }

    public void getGoodsList(GoodsListCallBack goodsListCallBack) {

        PayManager.getInstance().getGoodsList(goodsListCallBack);
    }


    public void GoodsNotify(Map<String, String> paramMap, PayCallBack callBack) {
        if (onCheck()) {
            return;
        }
        PayManager.getInstance().GoodsNotify(paramMap, callBack);
    }

    /**
     * Returns whatever code ActivationManager gives for the gift code, unchanged.
     */
    public int checkGiftCode(String giftCode, String serverId, String roleId) {
        EMALog.i("checkGiftCode");
        return ActivationManager.getInstance().giftCode(act, giftCode, serverId, roleId);
    }

    /**
     * 无参数
     */
    public void userRating() {
        EMALog.i("userRating");
        EMAUtil.userRating(act);
    }

    /**
     * 获取翻译 参数原文、目标语言、翻译回调
     */
    public void getTranslation(String originalText, String targetLanguage, TranslationCallBack translationCallBack) {
        EMAUtil.getTranslation(act, originalText, targetLanguage, translationCallBack);
    }

    /**
     * 更新检查 无参数
     */
    public boolean checkUpdate() {
        return InitManager.getInstance().checkUpdate();
    }

    /**
     * 设置 debug 模式 参数debug是否调试模式
     */
    public void setDebugMode(boolean mDebug) {
        EMALog.setDebugMode(mDebug);
    }

    public boolean isInited() {
        return InitManager.getInstance().isInited();
    }

    /**
     * 防止频繁点击
     *
     * @return true 停止响应点击
     */
    public boolean onCheck() {
        long secondTime = System.currentTimeMillis();
        if (firstTime == 0) {
            firstTime = secondTime;
            return false;
        }
        if (firstTime != 0 && secondTime - firstTime > 2000) {
            firstTime = secondTime;
            return false;
        } else {
            EMALog.i(" onCheck: Do not click more than 2 seconds!");
            return true;
        }
    }

    /**
     * 退出游戏 Activity activity
     */
    public void exitGame(Activity activity) {
        EMALog.i(" exitGame!");
        TortaFenHelper.getInstance().showActionsMenu();
    }

    /**
     * 获取邀请码
     */
    public void getInciteCode(String serverId,String roleId, InviteCodeCallBack mCallBack) {
        if (onCheck()) {
            return;
        }
        InviteManager.getInstance().invite(act, serverId, roleId, mCallBack);
    }

    /**
     * 领取邀请码时验证邀请码是否可以领取
     */
    public void checkInciteCodeVerify(String inviteCode,String serverId,String roleId,String roleName, InviteCodeCallBack mCallBack) {
        if (onCheck()) {
            return;
        }
        InviteManager.getInstance().inviteVerify(act, inviteCode,serverId, roleId, roleName,mCallBack);
    }

    /**
     * 兑换邀请码
     */
    public void inciteCodeExchange(String inviteCode, String serverId,String roleId,String roleName, InviteCodeCallBack mCallBack) {
        if (onCheck()) {
            return;
        }
        InviteManager.getInstance().inviteExchange(act, inviteCode,serverId,roleId, roleName,mCallBack);
    }

    /**
     * 账号绑定
     */
    public void bindInfo(String pathId, BaseCallBack baseCallBack) {
        EMALog.i("bindInfo!");
        if (onCheck()) {
            return;
        }
        LoginManager.getInstance().bindInfo(act, pathId, baseCallBack);
    }

    /**
     * 检查是否绑定邮箱
     */
    public boolean isBindEmail() {
        return LoginManager.getInstance().getIsBind();
    }

    public boolean isBindExchange() {
        return LoginManager.getInstance().getIsFetck();
    }

    /**
     * 去绑定邮箱
     */
    public void bindEmail(BaseCallBack baseCallBack) {
        if (onCheck()) {
            return;
        }
        EMALog.i("open bind activity!");
        // The callback is handed to the BindEmailView singleton before the Activity starts,
        // because the Intent carries no callback and the bind screen must find it there.
        BindEmailView.getInstance().setmBaseCallBack(baseCallBack);
        act.startActivity(new Intent(act, BindEmailActivity.class));
    }

    /**
     * 领取谷歌礼品卡码 参数：游戏服务器ID  玩家rolesID RewardCode
     */
    public void claimReward(String gameServerId, String roleId, final String rewardCode, BaseCallBack baseCallBack) {
        EMALog.i("open claimReward!");
        if (onCheck()) {
            return;
        }
    }

    /**
     * 获取VIP等级接口
     */
    public void getVIPLevel(String serverId, String roleId, VIPLevelCallBack vipLevelCallBack) {
        EMALog.d("getVIPLevel !");
        if (onCheck()) {
            return;
        }
        UserLevel.getInstance().getVIPLevel(act, serverId, roleId, vipLevelCallBack);
    }

    /**
     * onCreate
     */
    public void onCreate(Application app) {
        // Runs from Application.onCreate: it reads two string resources as the helper's init
        // arguments and sets the publish type, ahead of the later initSDK that registers with the
        // same helper.
        EMALog.i("Application onCreate !");
        ResourceUtil resourceUtil = ResourceUtil.getInstance(app);
        TortaFenHelper.init(app, resourceUtil.getString("ema_octo_skey"), resourceUtil.getString("ema_octo_url"));
        TortaFenHelper.getInstance().setPublishType(PublishType.GOOGLE);
        NEOChangeLanguage.switchLanguage(app);
    }

    public Context attachBaseContext(Context context) {
        // Returns the context the host should pass to super.attachBaseContext, so resources
        // resolve in the saved language from the start.
        return languageWork(context);
    }

    private Context languageWork(Context context) {
        /**
         * 根据版本去做适配
         */
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? updateResources(context) : context;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private Context updateResources(Context context) {
        // Below API 26 languageWork never calls this and returns the context as it was. With no
        // saved locale the context is also returned unchanged; otherwise a new configuration
        // context carrying that single locale is returned.
        Resources resources = context.getResources();
        Locale locale = NEOChangeLanguage.getLocale(context);
        if (locale == null) {
            return context;
        }
        android.content.res.Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        configuration.setLocales(new LocaleList(locale));
        return context.createConfigurationContext(configuration);
    }


    public void onConfigurationChanged(Application app, Configuration configuration) {

        //监听系统语言变更后，重新设置语言
        NEOChangeLanguage.switchLanguage(app);
    }

    /**
     * onResume
     */
    public void onResume() {
        // Reapplies the language in case it changed while paused, refreshes the timestamp, then
        // queries purchases on a worker thread so the UI thread is not held; an exception while
        // scheduling is swallowed.
        EMALog.i("onResume");
        //多语言回复
        NEOChangeLanguage.switchLanguage(act);
        EMAUtil.getTimestamp(true);
        try{
            ThreadUtil.runInSubThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            PayManager.getInstance().getPurchases(1);
                        }
                    }
            );
        }catch (Exception e) {}
    }

    /**
     * onPause
     */
    public void onPause() {
        EMALog.i("onPause");
    }

    /**
     * onDestroy
     */
    public void onDestroy() {
        EMALog.i("onDestroy");
        // After unRegister the helper no longer calls back into this class until otherInit
        // registers it again.
        TortaFenHelper.getInstance().unRegister();
        PayManager.getInstance().onDestroy();
    }

    /**
     * onActivityResult
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        EMALog.i("onActivityResult");
        // Every result is passed to the helper, PayManager and FBShare in that order, without
        // checking request codes. Only the FBShare call is wrapped, so a Throwable there is
        // printed instead of thrown, while errors from the first two still propagate.
        TortaFenHelper.getInstance().activityResult(requestCode, resultCode, data);
        PayManager.getInstance().onActivityResult(requestCode, resultCode, data);
        try {
            FBShare.getInstance().onActivityResult(requestCode, resultCode, data);
        } catch (java.lang.Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The auth log is saved on a worker thread for every permission result, whatever the
        // request code.
        ThreadUtil.runInSubThread(
            new Runnable() {
                @Override
                public void run() {
                    Collections.getInstance().saveLog(act, "EMA_SDK_AUTH", EMAUtil.getLogMsg(act));
                }
            }
        );
        EMALog.i("onRequestPermissionsResult");
        if (requestCode == Constants.REQUEST_CODE_WRITEEXTERNALSTORAGE_PERMISSION && grantResults.length > 0) {
            int status = grantResults[0];
        }
    }

    /**
     * FB Share Link内容分享
     */
    public void shareLinkContent(String linkUrl, String quote, FBShareCallBack callBack){
        FBShare.getInstance().shareLinkContent(linkUrl, quote, callBack);
    }

    /**
     * FB Share 图片 IMG分享
     */
    public void sharePhoto(Bitmap image, String caption, FBShareCallBack callBack){
        FBShare.getInstance().sharePhoto(image, caption, callBack);
    }


    /**
     * The callback is stored before the switch, so it stays set even for an unknown thirdParty
     * value, which does nothing else. Only the Twitter and Instagram paths get the Activity, and
     * Instagram receives just the link.
     */
    public void shareForThirdParty(int thirdParty,@NonNull String link,String image_url,String videoUrl,EMAShareCallBack callBack){
        EMAShareManager.getInstance().setShareCallBack(callBack);
        EMALog.i("thirdParty：" + thirdParty);
        switch (thirdParty) {
            case Constants.SHARE_FOR_FACEBOOK: {
                EMAShareManager.getInstance().shareForFaceBook(link,videoUrl);
            } break;
            case Constants.SHARE_FOR_TWITTER: {
                EMAShareManager.getInstance().shareForTwitter(act,link,image_url,videoUrl);
            } break;
            case Constants.SHARE_FOR_INS: {
                EMAShareManager.getInstance().shareForIns(act,link);
            } break;
            case Constants.SHARE_FOR_FBLINK: {
               EMAShareManager.getInstance().shareForFBLink(link,videoUrl);
            } break;
        }
    }

    /**
     * log 接口
     */
    public void logReport(String tag, String msg) {
        EMALog.i("logReport");
        Collections.getInstance().saveLog(act,tag,msg);
    }

    /**
     * 保存push数据
     * int id, String title, String content, long time, int type, int page, String extra
     */
    public void savePushData(int id, String title, String content, long time, int type, int page, String extra) {
        // Storage goes through NotificationUtil with the current Activity as context; page is
        // logged afterwards to show the save returned.
        NotificationUtil.getInstance().savePushData(act, id, title, content, time, type, page, extra);
        EMALog.i("savePushData end:" + page);
    }

    /**
     * 删除Notification
     */
    public void deletPushData(Activity act) {
        SPHelper.clear();
    }

    /**
     * 获取全量包[已安装]区服列表
     */
    public void fetchServers(String serverId, String channel, String timeStamp, String afSign, String language, FetchServersCallBack callBack) {
        // The six-argument variant; the overload below also forwards an extra string, and both go
        // to ServersManager.fetchServers.
        EMALog.i("fetchServers");
        ServersManager.getInstance().fetchServers(act, serverId, channel, timeStamp, afSign, language, callBack);
    }


    /**
     * 获取全量包[已安装]区服列表
     */
    public void fetchServersExt(String serverId, String channel, String timeStamp, String afSign, String language, FetchServersCallBack callBack) {
        // Same arguments as fetchServers but routed to ServersManager.fetchServersExt.
        EMALog.i("fetchServersExt");
        ServersManager.getInstance().fetchServersExt(act, serverId, channel, timeStamp, afSign, language, callBack);
    }

    /**
     * 获取全量包[已安装]区服列表
     */
    public void fetchServers(String serverId, String channel, String timeStamp, String afSign, String language,String extra, FetchServersCallBack callBack) {
        // Adds the extra string, passed to ServersManager unchanged.
        EMALog.i("fetchServers");
        ServersManager.getInstance().fetchServers(act, serverId, channel, timeStamp, afSign, language,extra, callBack);
    }


    /**
     * 获取全量包[已安装]区服列表
     */
    public void fetchServersExt(String serverId, String channel, String timeStamp, String afSign, String language,String extra, FetchServersCallBack callBack) {
        // Ext variant that also forwards the extra string.
        EMALog.i("fetchServersExt");
        ServersManager.getInstance().fetchServersExt(act, serverId, channel, timeStamp, afSign, language,extra, callBack);
    }

    /**
     * 获取区服最新状态
     */
    public void fetchNewServers(String roleId, FetchNewServersCallBack callBack) {
        EMALog.i("fetchNewServers");
        // Unlike connectServer this is not debounced, so repeated calls all reach ServersManager.
        ServersManager.getInstance().fetchNewServers(act, roleId, callBack);
    }

    /**
     * 获取用户区服列表
     */
    public void fetchMyServers(String gameUserId,FetchMyServersCallBack myServersCallBack) {
        EMALog.i("fetchMyServers");
        // The user id is taken from the argument, not from the cached gameUserId field.
        ServersManager.getInstance().fetchMyServers(act, gameUserId, myServersCallBack);
    }

    /**
     * 连接服务器
     */
    public void connectServer(String serverId, String inviteServerId, String roleId, ConnectServersCallBack callBack) {
        // Both analytics events are published before the connect request, so they are sent even if
        // the connection later fails; this overload always reports level "1".
        EMALog.i("connectServer");
        if (onCheck()) {
            return;
        }
        TortaFenHelper.getInstance().getAnalytic().pubEvent("game.entrance", roleId);
        TortaFenHelper.getInstance().getAnalytic().pubEvent("game.levelUp", "1");
        ServersManager.getInstance().connectServer(act, serverId, inviteServerId, roleId, callBack);
    }

    /**
     * 连接服务器(带上角色信息)
     */
    public void connectServer(String serverId, String inviteServerId, String roleId, String job, String level, String img, ConnectServersCallBack callBack) {
        // Same as the shorter overload, but levelUp reports the given level and the role details
        // travel as the JSON text built by getExt.
        EMALog.i("connectServer");
        if (onCheck()) {
            return;
        }
        TortaFenHelper.getInstance().getAnalytic().pubEvent("game.entrance", roleId);
        TortaFenHelper.getInstance().getAnalytic().pubEvent("game.levelUp", level);
        ServersManager.getInstance().connectServer(act, serverId, inviteServerId, roleId, getExt(job, level, img), callBack);
    }

    /**
     * 角色区服数据操作
     */
    public void operateServerData(String serverId, String roleId, String operation) {
        EMALog.i("operateServerData");
        if (onCheck()) {
            return;
        }
        // The operation string is passed on as is; this layer does not check it.
        ServersManager.getInstance().operateServerData(act, serverId, roleId, operation);
    }

    /**
     * Builds JSON only when all three values are non-empty. Example: job "mage", level "5", img
     * "a.png" gives {"job":"mage","level":"5","img":"a.png"}; if any is null or empty the result
     * is "", and a JSON error also leaves "".
     */
    private String getExt(String job, String level, String img) {
        String ret = "";
        if (!TextUtils.isEmpty(job) && !TextUtils.isEmpty(level) && !TextUtils.isEmpty(img)){
            try {
                JSONObject object = new JSONObject();
                object.put("job", job);
                object.put("level", level);
                object.put("img", img);
                ret = object.toString();
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        }
        return ret;
    }

    /**
     * 获取电池电量百分比
     */
    public int getBatteryPct() {
        EMALog.i("getBatteryPct");
        // Needs act set, since the level is read through that Activity.
        return EMAUtil.getBatteryPct(act);
    }

    /**
     * 重启应用
     */
    public void restartApp() {
        EMALog.i("restartApp");
        // Uses the stored Activity, so it acts on whichever Activity initSDK or setAct last
        // stored.
        EMAUtil.restartApp(act);
    }

    /**
     * 获取SDK 版本号
     */
    public String getVersion() {
        EMALog.i("getVersion");
        // The getters from here on read SdkConfig, whose values come from init; before init they
        // return whatever SdkConfig holds.
        return SdkConfig.getInstance().getVersion();
    }

    /**
     * 获取SDK 版本号码
     */
    public String getVersionNum() {
        EMALog.i("getVersionNum");
        return SdkConfig.getInstance().getVersionNum();
    }

    /**
     * 获取SDK 状态
     */
    public String getStatus() {
        EMALog.i("getStatus");
        return SdkConfig.getInstance().getStatus();
    }

    /**
     * 获取CDN
     */
    public String getCdn() {
        EMALog.i("getCdn");
        return SdkConfig.getInstance().getCdn();
    }

    /**
     * 获取游戏资源版本号
     */
    public String getResourceVersion() {
        return SdkConfig.getInstance().getResourceVersion();
    }

    /**
     * 获取系统名称
     */
    public String getSystemName() {
        return EMAUtil.getOS();
    }

    /**
     * 获取设备型号
     */
    public String getDeviceName() {
        return EMAUtil.getDeviceName();
    }

    /**
     * 获取设备ID
     */
    public String getDeviceId() {
        // The device id is read through the stored Activity, so act must be set first.
        return EMAUtil.getDEVICE_ID(act);
    }

    /**
     * 获取渠道号/联运ID
     */
    public int getOpId() {
        // The id comes from resources read through the stored Activity.
        return ResourceUtil.getOpId(act);
    }

    /**
     * 获取时间戳
     */
    public String getTime() {
        // Calls the overload without an argument, unlike onResume, which passes true to refresh
        // it.
        return EMAUtil.getTimestamp();
    }

    /**
     * 获取IP
     */
    public String getClientIp() {
        return EMAUtil.getClientIp();
    }

    /**
     * 获取公告链接
     */
    public String getNoticeUrl() {
        return SdkConfig.getInstance().getNoticeUrl();
    }

    /**
     * 获取维护时间
     */
    public long getMaintainTime() {
        // Returned as a long, in whatever unit SdkConfig stores.
        return SdkConfig.getInstance().getMaintainTime();
    }

    /**
     * 刷新游戏信息
     */
    public void refreshGameInfo(BaseCallBack baseCallBack) {
        // Debounced, so a refresh within two seconds of another guarded call is dropped and its
        // callback never runs.
        if (onCheck()) {
            return;
        }
        RefreshGameInfo.getInstance().refresh(act,baseCallBack);
    }

    /**
     * 设定语言
     */
    public void setLanguage(Activity act, String language) {
        // A null or empty language is ignored, so the current setting stays.
        if(TextUtils.isEmpty(language)){
            return;
        }
        NEOChangeLanguage.setLanguage(act,language);
    }


    public String getLanguage(Activity act) {
        // Reads the language through the Activity passed in, not the stored one.
        return  NEOChangeLanguage.getLanguage(act);
    }

    public void closeService() {

    }

    /**
     * Replays a login parked by onUserAuthSuccess. It runs only when an id is waiting and init is
     * done, and it clears the id afterwards, so a second call does nothing; called before init is
     * done, it leaves the id waiting.
     */
    public void startService() {
        if (pendingLoginUserId != null && isInited()) {
            LoginManager.getInstance().saveLoginUserId(act, initCallBack, pendingLoginUserId);
            pendingLoginUserId = null;
        }
    }

    /**
     * 设定是否调用谷歌
     */
    public void setCheckGoogleApi(boolean result) {
        // Passes the flag straight to InitManager; this class does not read it.
        InitManager.getInstance().setOpenGoogleApi(result);
    }


    /**
     * CPY to clipboard
     */
    public void copyString(String str){
        EMALog.i("copyString");
        // The copy uses the stored Activity as context.
        EMAUtil.copyString(act, str);
    }

    public boolean openFBUrl(String url){
        EMALog.i("openFBUrl");
        // Returns EMAUtil.openFB's result as is.
        return EMAUtil.openFB(act, url);
    }



}
