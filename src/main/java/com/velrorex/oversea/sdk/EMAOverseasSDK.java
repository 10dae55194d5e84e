/*
 * Exposes the SDK to a game as one lazily created singleton that keeps no state of its own and
 * forwards each call to EMAManager.getInstance(). Many calls first ask the manager whether
 * initialization has finished and, if it has not, return without doing anything. These include
 * login, payment, reporting, push data, server lists and resume/pause/destroy. In that case their
 * callbacks are never invoked, so registerSDK has to run before those calls can take effect.
 * Application hooks, activity and permission result hooks, and the info getters forward
 * unconditionally.
 */
package com.velrorex.oversea.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;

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
import com.velrorex.oversea.sdk.module.EMAManager;

import java.util.List;
import java.util.Map;

public class EMAOverseasSDK {
  /**
   * Created on the first getInstance call and never reset in this class; the facade has no other
   * field.
   */
  private static EMAOverseasSDK emaInstance;

  private EMAOverseasSDK() {
  }

  /**
   * Synchronized so that two threads calling at once cannot each create an instance; every later
   * caller gets the same object.
   */
  public static synchronized EMAOverseasSDK getInstance() {
    if (null == emaInstance) {
      emaInstance = new EMAOverseasSDK();
    }
    return emaInstance;
  }

  /**
   * Not guarded by isInited, so it can run before initialization; the guarded methods below act
   * only once the manager reports itself initialized.
   */
  public void registerSDK(Activity activity, String secret, int isTest, int version, InitCallBack callBack) {
    EMAManager.getInstance().initSDK(activity, secret, isTest, version, callBack);
  }

  /**
   * Same as the overload above, with unityVersion passed through as well.
   */
  public void registerSDK(Activity activity, String secret, int isTest, int version, int unityVersion, InitCallBack callBack) {
    EMAManager.getInstance().initSDK(activity, secret, isTest, version, unityVersion, callBack);
  }

  /**
   * Forwarded without an init check, so the activity can be handed over before or after
   * registerSDK.
   */
  public void setAct(Activity act) {
    EMAManager.getInstance().setAct(act);
  }

  /**
   * Before initialization this returns silently; no error or callback reaches the caller.
   */
  public void login() {
    if (isInited()) {
      EMAManager.getInstance().login();
    }
  }

  public void logout() {
    if (isInited()) {
      EMAManager.getInstance().logout();
    }
  }

  public void switchAccout() {
    if (isInited()) {
      EMAManager.getInstance().switchAccout();
    }
  }

  /**
   * Uses the same manager method as accountUpgrade, but passes all four fields empty instead of
   * server, role and custom data.
   */
  public void updateUserInfo() {
    if (isInited()) {
      EMAManager.getInstance().updateUserInfo("", "", "", "");
    }
  }

  public void accountUpgrade(String serverId, String roleId, String roleName, String customData) {
    if (isInited()) {
      EMAManager.getInstance().updateUserInfo(serverId, roleId, roleName, customData);
    }
  }

  /**
   * Argument order differs between methods: serverId comes first here and in accountUpgrade, while
   * openSupport below takes roleId first. All of them are Strings, so swapping them compiles
   * without error.
   */
  public void savePlayerInfo(String serverId, String roleId, String roleLevel, String roleName) {
    if (isInited()) {
      EMAManager.getInstance().savePlayerInfo(serverId, roleId, roleLevel, roleName);
    }
  }

  public void reportData(int eventCode) {
    if (isInited()) {
      EMAManager.getInstance().reportData(eventCode);
    }
  }

  /**
   * Unlike the account calls around it, this has no init check and always reaches the manager.
   */
  public void openSupport(String roleId, String roleName, String serverId, String customData) {
    EMAManager.getInstance().openSupport(roleId, roleName, serverId, customData);
  }

  /**
   * If the SDK is not initialized the request never reaches the manager and callBack is never
   * called, so the caller gets no result at all.
   */
  public void pay(Map<String, String> payInfo, PayCallBack callBack) {
    if (isInited()) {
      EMAManager.getInstance().pay(payInfo, callBack);
    }
  }

  public void getProductList(ProductListCallBack callBack) {
    EMAManager.getInstance().getProductList(callBack);
  }

  public List<String> getSkuDetail(List<String> skus) {
    return EMAManager.getInstance().getSkuDetail(skus);
  }

  public void getGoodsList(GoodsListCallBack callBack) {
    EMAManager.getInstance().getGoodsList(callBack);
  }

  /**
   * Takes the same Map and PayCallBack as pay but has no init guard, so it forwards even before
   * initialization.
   */
  public void GoodsNotify(Map<String, String> payInfo, PayCallBack callBack) {
    EMAManager.getInstance().GoodsNotify(payInfo, callBack);
  }

  public int checkGiftCode(String giftCode, String serverId, String roleId) {
    return EMAManager.getInstance().checkGiftCode(giftCode, serverId, roleId);
  }

  public void getInciteCode(String serverId, String roleId, InviteCodeCallBack callBack) {
    EMAManager.getInstance().getInciteCode(serverId, roleId, callBack);
  }

  /**
   * The public names differ from the manager's: checkInciteVerify forwards to
   * checkInciteCodeVerify and inciteExchange to inciteCodeExchange. Searching for callers needs
   * both names.
   */
  public void checkInciteVerify(String inviteCode, String serverId, String roleId, String roleName, final InviteCodeCallBack callBack) {
    EMAManager.getInstance().checkInciteCodeVerify(inviteCode, serverId, roleId, roleName, callBack);
  }

  public void inciteExchange(String inviteCode, String serverId, String roleId, String roleName, final InviteCodeCallBack callBack) {
    EMAManager.getInstance().inciteCodeExchange(inviteCode, serverId, roleId, roleName, callBack);
  }

  public void openMenuBar() {
    isInited();
  }

  public void closeMenuBar() {
    isInited();
  }

  /**
   * Guarded like login, so before initialization the manager's exitGame is not reached.
   */
  public void exitGame(Activity activity) {
    if (isInited()) {
      EMAManager.getInstance().exitGame(activity);
    }
  }

  public void userRating(){
    if (isInited()) {
      EMAManager.getInstance().userRating();
    }
  }

  /**
   * Translation, update check, binding, reward and VIP queries below forward without an init
   * check.
   */
  public void getTranslation(final String content, String targetLanguage, TranslationCallBack callBack) {
    EMAManager.getInstance().getTranslation(content, targetLanguage, callBack);
  }

  public boolean checkUpdate() {
    return EMAManager.getInstance().checkUpdate();
  }

  public void bindInfo(String pathId, final BaseCallBack callBack) {
    EMAManager.getInstance().bindInfo(pathId, callBack);
  }

  public boolean isBindEmail() {
    return EMAManager.getInstance().isBindEmail();
  }

  public boolean isBindExchange() {
    return EMAManager.getInstance().isBindExchange();
  }

  public void bindEmail(final BaseCallBack callBack) {
    EMAManager.getInstance().bindEmail(callBack);
  }

  public void claimReward(String gameServerId, String roleId, String rewardCode, final BaseCallBack callBack) {
    EMAManager.getInstance().claimReward(gameServerId, roleId, rewardCode, callBack);
  }

  public void getVIPLevel(String serverId, String roleId, final VIPLevelCallBack callBack) {
    EMAManager.getInstance().getVIPLevel(serverId, roleId, callBack);
  }

  /**
   * Unguarded, so debug mode can be switched before registerSDK runs.
   */
  public void setDebugMode(boolean isDebug) {
    EMAManager.getInstance().setDebugMode(isDebug);
  }

  /**
   * The single gate for every guarded method. It asks the manager on each call rather than caching
   * the answer, so a later successful initialization takes effect on the very next call.
   */
  private static boolean isInited() {
    return EMAManager.getInstance().isInited();
  }

  /**
   * Application-level hooks skip the init check because attachBaseContext and onCreate run before
   * any Activity exists to pass to registerSDK.
   */
  public void onCreate(Application application) {
    EMAManager.getInstance().onCreate(application);
  }

  public Context attachBaseContext(Context base) {
    return EMAManager.getInstance().attachBaseContext(base);
  }

  public void onConfigurationChanged(Application app, Configuration newConfig) {
    EMAManager.getInstance().onConfigurationChanged(app, newConfig);
  }

  public void shareLinkContent(String shareUrl, String quote, final FBShareCallBack callBack) {
    EMAManager.getInstance().shareLinkContent(shareUrl, quote, callBack);
  }

  public void sharePhoto(Bitmap bitmap, String shareUrl, final FBShareCallBack callBack) {
    EMAManager.getInstance().sharePhoto(bitmap, shareUrl, callBack);
  }

  public void shareForThirdParty(int shareType, String imagePath, String text, String shareToken, final EMAShareCallBack callBack) {
    EMAManager.getInstance().shareForThirdParty(shareType, imagePath, text, shareToken, callBack);
  }

  public void logReport(String logTitle, String log) {
    if(isInited()){
      EMAManager.getInstance().logReport(logTitle,log);
    }
  }

  /**
   * Guarded, so push entries are not saved before initialization. The arguments reach the manager
   * unchanged and in the same order.
   */
  public void savePushData(int pushId, String title, String msg, long tiggerWhile, int interval, int loop, String extra) {
    if(isInited()){
      EMAManager.getInstance().savePushData(pushId,title,msg,tiggerWhile,interval,loop,extra);
    }
  }

  /**
   * Starting and closing the service are unguarded, unlike savePushData and deletPushData around
   * them.
   */
  public void startService() {
    EMAManager.getInstance().startService();
  }
  public void closeService() {
    EMAManager.getInstance().closeService();
  }

  public void deletPushData(Activity act) {
    if(isInited()){
      EMAManager.getInstance().deletPushData(act);
    }
  }

  /**
   * Activity lifecycle forwarding is dropped until the manager reports itself initialized, so a
   * resume, pause or destroy that happens earlier never reaches it.
   */
  public void onResume() {
    if (isInited()) {
      EMAManager.getInstance().onResume();
    }
  }

  public void onPause() {
    if (isInited()) {
      EMAManager.getInstance().onPause();
    }
  }

  public void onDestroy() {
    if (isInited()) {
      EMAManager.getInstance().onDestroy();
    }
  }

  /**
   * Result hooks are forwarded regardless of init state, so the manager receives every activity
   * and permission result.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    EMAManager.getInstance().onActivityResult(requestCode, resultCode, data);
  }

  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    EMAManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  public void fetchServers(String serverId, String channel, String timeStamp, String afSign, String language,  FetchServersCallBack callBack) {
    if (isInited()) {
      EMAManager.getInstance().fetchServers(serverId, channel, timeStamp, afSign, language, callBack);
    }
  }

	/**
	 * Takes the same arguments as fetchServers but forwards to a separate manager method,
	 * fetchServersExt.
	 */
	public void fetchServersExt(String serverId, String channel, String timeStamp, String afSign, String language,  FetchServersCallBack callBack) {
		if (isInited()) {
			EMAManager.getInstance().fetchServersExt(serverId, channel, timeStamp, afSign, language, callBack);
		}
	}

  /**
   * Adds an extra string and forwards to the manager's seven-argument fetchServers overload.
   */
  public void fetchServers(String serverId, String channel, String timeStamp, String afSign, String language, String extra,  FetchServersCallBack callBack) {
    if (isInited()) {
      EMAManager.getInstance().fetchServers(serverId, channel, timeStamp, afSign, language, extra, callBack);
    }
  }

  public void fetchNewServers(String roleId, FetchNewServersCallBack callBack) {
    if (isInited()) {
      EMAManager.getInstance().fetchNewServers(roleId, callBack);
    }
  }

  public void fetchMyServers(String gameUserId, FetchMyServersCallBack callBack) {
    if (isInited()) {
      EMAManager.getInstance().fetchMyServers(gameUserId, callBack);
    }
  }

  /**
   * Passes a null callback, so the caller receives no completion notice; use the four-argument
   * overload to get one.
   */
  public void connectServer(String serverId, String inviteServerId, String roleId) {
    if (isInited()) {
      EMAManager.getInstance().connectServer(serverId, inviteServerId, roleId, null);
    }
  }
  public void connectServer(String serverId, String inviteServerId, String roleId, ConnectServersCallBack callBack) {
    if (isInited()) {
      EMAManager.getInstance().connectServer(serverId, inviteServerId, roleId, callBack);
    }
  }

  /**
   * Adds job, level and img and forwards to a separate manager overload; the init guard is the
   * same.
   */
  public void connectServer(String serverId, String inviteServerId, String roleId, String job, String level, String img, ConnectServersCallBack callBack) {
    if (isInited()) {
      EMAManager.getInstance().connectServer(serverId, inviteServerId, roleId, job, level, img, callBack);
    }
  }

  public void operateServerData(String serverId, String roleId, String operation) {
    if (isInited()) {
      EMAManager.getInstance().operateServerData(serverId, roleId, operation);
    }
  }


  /**
   * These getters and the setters that follow forward without an init check, so what they return
   * before initialization depends entirely on the manager.
   */
  public int getBatteryPct() {
    return EMAManager.getInstance().getBatteryPct();
  }

  public void restartApp() {
    EMAManager.getInstance().restartApp();
  }

  public String getVersion() {
    return EMAManager.getInstance().getVersion();
  }

  public String getVersionNum() {
    return EMAManager.getInstance().getVersionNum();
  }

  public String getStatus() {
    return EMAManager.getInstance().getStatus();
  }

  public String getCdn() {
    return EMAManager.getInstance().getCdn();
  }

	public String getResourceVersion() {
		return EMAManager.getInstance().getResourceVersion();
	}

  public String getSystemName() {
    return EMAManager.getInstance().getSystemName();
  }

  public String getDeviceName() {
    return EMAManager.getInstance().getDeviceName();
  }

  public String getDeviceId() {
    return EMAManager.getInstance().getDeviceId();
  }

  public int getOpId() {
    return EMAManager.getInstance().getOpId();
  }

  public String getTime() {
    return EMAManager.getInstance().getTime();
  }

  public String getClientIp() {
    return EMAManager.getInstance().getClientIp();
  }

  public String getNoticeUrl() {
    return EMAManager.getInstance().getNoticeUrl();
  }

  public long getMaintainTime() {
    return EMAManager.getInstance().getMaintainTime();
  }

  public void refreshGameInfo(BaseCallBack callBack) {
    EMAManager.getInstance().refreshGameInfo(callBack);
  }

  public void setLanguage(Activity activity, String language) {
    EMAManager.getInstance().setLanguage(activity, language);
  }

  public String getLanguage(Activity activity) {
    return EMAManager.getInstance().getLanguage(activity);
  }

  public void setCheckGoogleApi(boolean checkGoogleApi) {
    EMAManager.getInstance().setCheckGoogleApi(checkGoogleApi);
  }

  public void copyString(String string) {
    EMAManager.getInstance().copyString(string);
  }

	public boolean openFBUrl(String url) {
		return EMAManager.getInstance().openFBUrl(url);
	}

}
