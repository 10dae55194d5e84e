/*
 * Builds the endpoint addresses the SDK calls by appending fixed paths to one of four base
 * addresses held in mutable static fields. Account, login, order and payment paths use serverUrl.
 * Server-info, translation, invite, log and code paths use baseUrl. Server-list paths use
 * fetchServersUrl, and the help page uses support. Each builder reads its base when called, so a
 * setter changes every later result but not an address built earlier, and it must run before the
 * first request meant to use the new base.
 */
package com.velrorex.oversea.sdk.base;

public class CheckUrl {

	/**
	 * The TESTING_ fields are public and not read anywhere in this class; they take effect only
	 * when passed to a setter, because the builders read the private fields.
	 */
	public static String TESTING_baseUrl    = "https://api-test.platform.example";      //测试环境

    public static String TESTING_serverUrl = "https://accounts-test.publisher.example"; // 测试环境
	public static String TESTING_SupportUrl="https://support-test.publisher.example"; // 测试环境
    public static String TESTING_fetchServersUrl= "https://msl-test.publisher.example";               // 测试环境

    /**
     * Private, non-final bases read by the builders below, so the setters can swap them at
     * runtime.
     */
    private static String baseUrl    = "https://api.publisher.example";              //正式环境

    private static String fetchServersUrl = "https://msl.publisher.example";

    private static String serverUrl  = "https://accounts.publisher.example";         //正式环境

	private static String support = "https://support.publisher.example";



    /*******************************
     * 内外部设置链接
     ******************************/
    public static void setServerUrl(String url){
        // No slash handling is done: every path below begins with "/", so a base ending in "/"
        // produces a doubled slash in every address built from it.
        serverUrl = url;
    }


    public static void setBaseUrl(String url){
        baseUrl = url;
    }

    public static void setFetchServersUrl(String url) { fetchServersUrl = url; }

	public static void setSupportUrl(String url) { support = url; }

    /**
     * For a server base B this returns B followed by /client/sdk-init; the other serverUrl
     * builders work the same way with their own paths.
     */
    public static String initUrl() {
        return serverUrl + "/client/sdk-init";
    }


    public static String gameInfoUrl() {
        return serverUrl + "/client/get-game-info";
    }

	public static String supportUrl() {
		return support+"/home";
	}

	public static String checkLogin() {
		return serverUrl + "/api/login/index";
	}

    public static String refreshCode() { return serverUrl +  "/api/login/get-refreshcode"; }

    public static String checkPassWord() {
        return serverUrl + "/api/login/forgot-password";
    }

    public static String checkUpgrade() {
        return serverUrl + "/api/login/upgrade";
    }

    public static String checkRegister() {
        return serverUrl + "/api/login/register";
    }

    public static String checkTokenUrl() {
        return serverUrl + "/client/check-token";
    }

    public static String getTokenUrl() {
        return serverUrl + "/client/gettoken";
    }

    public static String getStatusUrl() {
        return serverUrl + "/client/check-update";
    }

    public static String indexUrl() {
        return serverUrl + "/client/index";
    }

    public static String accountUpgrade() {
        return serverUrl + "/server/upgrade";
    }

    public static String getProductsUrl() {
        return serverUrl + "/sdk/default/get-products";
    }

    public static String createOrderUrl() {
        return serverUrl + "/sdk/default/create-order";
    }

    public static String cancleOrder() {
        return serverUrl + "/sdk/default/cancel-order";
    }

    public static String payNotifyUrl() {
        return serverUrl + "/sdk/default/google-notify";
    }
    public static String bindEmailUrl() {
        return serverUrl + "/api/login/bind-email";
    }
    public static String emilCodeUrl() {
        return serverUrl + "/api/login/send-code";
    }
    public static String levelUrl() { return serverUrl + "/client/user-level"; }


    /**
     * From here on, paths use baseUrl rather than serverUrl, so only setBaseUrl redirects them.
     */
    public static String timeStampUrl() {
        return baseUrl + "/server-info";
    }

	public static String translatorUrl() {
		return baseUrl + "/translator";
	}

	public static String activationUrl() {
		return baseUrl + "/activation-code";
	}

	public static String inviteUrl() {
		return baseUrl + "/activation-invite";
	}

	public static String inviteVerifyUrl() {
		return baseUrl + "/invite-verify";
	}

    public static String inviteExchangeUrl() {
        return baseUrl + "/invite-exchange";
    }

	//支持日志上报
	public static String logUrl() {
		return baseUrl + "/logs";
	}

	//CDK取码
	public static String checkCodeUrl() {
		return baseUrl + "/site/check-activity";
	}

	public static String bindInfoUrl() {
		return baseUrl + "/get-bind-info";
	}

	public static String bindExchangeUrl() {
		return baseUrl + "/bind-exchange";
	}

    //获取服务器列表
    public static String getFetchServersUrl() {
        // getFetchServersUrl and getFetchExtServersUrl share fetchServersUrl and differ only in
        // the path suffix.
        return fetchServersUrl + "/servers";
    }
    public static String getFetchExtServersUrl() {
        return fetchServersUrl + "/public-servers";
    }

    public static String getMyServersUrl() {
        return fetchServersUrl + "/my-servers";
    }

    public static String getNewServersUrl() {
        return fetchServersUrl + "/recommendServers";
    }
    public static String getConnectServerUrl() {
        return fetchServersUrl + "/add-my-server";
    }
    public static String getDeleteServerUrl() {
        return fetchServersUrl + "/del-my-server";
    }
}
