/*
 * Process-wide holder for the signing secret and the game values that sdk-init and RefreshGameInfo
 * write in one setter at a time. Every field starts null, and maintainTime starts at 0, until a
 * setter runs. client_id is read by EMAUser.loginParams, which sends a null value as an empty
 * string.
 */
package com.velrorex.oversea.sdk.config;

/**
 * Values set at init: the secret the requests are signed with, and the platform's reply to
 * sdk-init (client id, game status, versions, CDN, notice URL, maintain time).
 */
public class SdkConfig {
    private static SdkConfig mSdkConfig;
    /** This SDK's own version, sent with check-update and login. */
    private final String sdk_version = "1.0.0";
    private String secret;
    /**
     * Sent as client_id in every login-signed request, so requests made before init carry an empty
     * client id.
     */
    private String client_id;
    /**
     * Kept as text even for numeric reply values, because RefreshGameInfo reads them with
     * getString, which turns numbers into strings.
     */
    private String status;
    private String version;
    private String versionNum;
    private String cdn;
    private String resourceVersion;
    private String noticeUrl;
    /**
     * Read with getLong from maintain_time and stays 0 until a reply sets it.
     */
    private long maintainTime;

    private SdkConfig() {
    }

    /**
     * Synchronized, so two threads making the first call at the same time still get one shared
     * instance.
     */
    public static synchronized SdkConfig getInstance() {
        if (mSdkConfig == null) {
            mSdkConfig = new SdkConfig();
        }
        return mSdkConfig;
    }

    public String getSdk_version() {
        return sdk_version;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersionNum() {
        return versionNum;
    }

    public void setVersionNum(String versionNum) {
        this.versionNum = versionNum;
    }

    public String getCdn() {
        return cdn;
    }

    public void setCdn(String cdn) {
        this.cdn = cdn;
    }

    public String getResourceVersion() {
        return resourceVersion;
    }

    public void setResourceVersion(String resourceVersion) {
        this.resourceVersion = resourceVersion;
    }

    public String getNoticeUrl() {
        return noticeUrl;
    }

    public void setNoticeUrl(String noticeUrl) {
        this.noticeUrl = noticeUrl;
    }

    public long getMaintainTime() {
        return maintainTime;
    }

    public void setMaintainTime(long maintainTime) {
        this.maintainTime = maintainTime;
    }
}
