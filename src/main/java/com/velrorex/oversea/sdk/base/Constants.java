/*
 * Holds shared compile-time constants: string tags, request codes for permission prompts, and
 * share-type numbers. Callers compile these values in directly, so changing one needs those
 * callers rebuilt.
 */
package com.velrorex.oversea.sdk.base;

public final class Constants {
	public static final String CONNECT_SERVER = "connect_server";
	public static final String SET_LANGUAGE = "set_language";
	public static final String LOGIN_GUEST = "login_guest";
	public static final String LOG_REPORT = "log_report";
	public static final String EMA_SDK_INIT = "EMA_SDK_INIT";
	public static final String EMA_SDK_INIT_SUCCESS = "EMA_SDK_INIT_SUCCESS";
	public static final String EMA_SDK_AUTH = "EMA_SDK_AUTH";
	public static final String EMA_SDK_NO_GOOGLE = "EMA_SDK_NO_GOOGLE";
	public static final String EMA_SDK_LOGIN = "EMA_SDK_LOGIN";
	public static final String EMA_SDK_LOGIN_SUCCESS = "EMA_SDK_LOGIN_SUCCESS";
	public static final String EMA_SDK_GUEST_LOGIN = "EMA_SDK_GUEST_LOGIN";
	public static final String EMA_SDK_RECHARGE = "EMA_SDK_RECHARGE";
	public static final String EMA_SDK_ALERT_SDK = "EMA_SDK_ALERT_SDK";
	public static final String PAY_CONSUME = "pay_consume";
	public static final String ACCOUNT_INFO = "account_info";
	public static final String LOG_SAVE = "log_save";

	public static final String PUSH_REPORT = "ema_push_report";

	/**
	 * The three request codes are distinct, consecutive values, so a permission result handler can
	 * tell which request an answer belongs to.
	 */
	public static final int REQUEST_CODE_READPHONESTATE_PERMISSION = 20001;
	public static final int REQUEST_CODE_ACCESSWIFISTATE_PERMISSION = 20002;
	public static final int REQUEST_CODE_WRITEEXTERNALSTORAGE_PERMISSION = 20003;


	/**
	 * Share types are numbered 1 to 4 with nothing at zero, so an int left at its default of 0
	 * matches none of them.
	 */
	public static final int SHARE_FOR_FACEBOOK 	= 1;
	public static final int SHARE_FOR_TWITTER 	= 2;
	public static final int SHARE_FOR_INS 		= 3;
	public static final int SHARE_FOR_FBLINK 	= 4;
}
