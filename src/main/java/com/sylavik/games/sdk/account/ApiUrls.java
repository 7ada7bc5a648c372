/*
 * Holds server-supplied endpoints, feature switches and limits in static fields, and builds
 * request URLs from them. applyConfig copies a ServerConfig in one pass. Until it runs, URL
 * getters fall back to fixed defaults, string getters without a default return null, and numeric
 * getters return 0. The array getters hand out copies, so callers cannot alter the stored channel
 * lists.
 */
package com.sylavik.games.sdk.account;

import android.text.TextUtils;

import com.sylavik.games.sdk.bean.ServerConfig;

public class ApiUrls {
	private static String baseUrl;
	private static String logstash;
	private static String serviceUrl;
	private static String defaultCustomerServiceChannel;
	private static String eventUrl;
	private static String privacyUrl;
	private static String agreementUrl;
	private static int retryCount;
	private static int timeout;
	private static int thresholdMax;
	private static int maintenanceStatus;
	private static String maintenanceNotice;
	private static int thresholdMin;
	private static String[] closeAdChannels;
	private static String[] closePayChannels;
	private static String[] closeLoginChannels;
	private static String[] closeShareChannels;
	private static String[] closeCommunityChannels;

	/**
	 * A null config is ignored and keeps all earlier values. A non-null one replaces every field,
	 * including with any nulls it carries.
	 */
	public static void applyConfig(ServerConfig config) {
		if (config != null) {
			// The base is the domain plus the API version: domain D with apiVersion v3 gives D/v3,
			// and getLoginUrl then appends /user/login.
			baseUrl = config.domain + "/" + config.apiVersion;
			eventUrl = config.collection;
			logstash = config.logstash;
			privacyUrl = config.urlPrivacyPolicy;
			agreementUrl = config.urlUserAgreement;
			defaultCustomerServiceChannel = config.defaultCustomerServiceChannel;

			closeAdChannels = config.closeAdChannels;
			closeCommunityChannels = config.closeCommunityChannels;

			closeLoginChannels = config.closeLoginChannels;
			closePayChannels = config.closePayChannels;
			closeShareChannels = config.closeShareChannels;
			serviceUrl = config.serviceUrl;
			retryCount = config.retryCount;
			timeout = config.timeout;
			thresholdMax = config.thresholdMax;
			maintenanceStatus = config.maintenanceStatus;
			maintenanceNotice = config.maintenanceNotice;
			thresholdMin = config.thresholdMin;
		}
	}

	/**
	 * Every path-based endpoint goes through this, so an empty or unset base switches all of them
	 * to the built-in default together.
	 */
	public static String getBaseUrl() {
		if (TextUtils.isEmpty(baseUrl)) {
			return "https://api.platform.example/v2";
		}
		return baseUrl;
	}

	public static String getLoginUrl() {
		return getBaseUrl() + "/user/login";
	}

	public static String getBindingUrl() {
		return getBaseUrl() + "/user/binding";
	}

	public static String getGuestLoginUrl() {
		return getBaseUrl() + "/login/guest";
	}

	public static String getAutoLoginUrl() {
		return getBaseUrl() + "/login/auto";
	}

	public static String getForgetUrl() {
		return getBaseUrl() + "/user/forget";
	}

	public static String getForgetMailUrl() {
		return getBaseUrl() + "/user/forgetMail";
	}

	public static String getRegisterUrl() {
		return getBaseUrl() + "/login/register";
	}

	public static String getChangeUrl(boolean isPassword) {
		return getBaseUrl() + (isPassword ? "/user/chgPwd" : "/user/chgMobile");
	}

	public static String getDestroyUrl() {
		return getBaseUrl() + "/user/destroy";
	}

	public static String getUserInfoUrl(boolean isModified) {
		return getBaseUrl() + (isModified ? "/user/modify" : "/user/info");
	}

	/**
	 * Crash logs and logstash share one address.
	 */
	public static String getLogUrl() {
		return getLogstashUrl();
	}

	public static String getLogstashUrl() {
		return TextUtils.isEmpty(logstash) ? "https://collection.platform.example/v1/logstash" : logstash;
	}

	public static String getEventUrl() {
		return TextUtils.isEmpty(eventUrl) ? "https://collection.platform.example/v1/event" : eventUrl;
	}

	public static String getServiceUrl() {
		return serviceUrl;
	}

	/**
	 * Derives the batch address from the single-event one by appending "s", so a configured path
	 * ending in /event becomes /events. The fallback pair follows the same pattern.
	 */
	public static String getEventsUrl() {
		return TextUtils.isEmpty(eventUrl) ? "https://collection.platform.example/v1/events" : eventUrl + "s";
	}

	public static String getDefaultCustomerServiceChannel() {
		return defaultCustomerServiceChannel;
	}

	public static String getGoogleCompleteUrl() {
		return getBaseUrl() + "/trade/complete/google";
	}

	public static String getOneStoreCompleteUrl() {
		return getBaseUrl() + "/trade/complete/onestore";
	}

	public static String getCreateOrderUrl() {
		return getBaseUrl() + "/trade/create";
	}

	public static String getCancelOrderUrl() {
		return getBaseUrl() + "/trade/cancel";
	}

	public static String getCheckTokenUrl() {
		return getBaseUrl() + "/user/checkToken";
	}

	public static String getPrivacyUrl() {
		return TextUtils.isEmpty(privacyUrl) ? "https://privacy.platform.example" : privacyUrl;
	}

	public static String getAgreementUrl() {
		return TextUtils.isEmpty(agreementUrl) ? "https://useragreement.platform.example" : agreementUrl;
	}

	/**
	 * Router and queue addresses ignore the config, so they are usable before applyConfig has run.
	 */
	public static String getRouterUrl() {
		return "https://gateway.platform.example/v1/router";
	}

	/**
	 * The clone keeps the stored array private; a null list stays null, so callers must check for
	 * null.
	 */
	public static String[] getCloseAdChannels() {
		return closeAdChannels == null ? null : closeAdChannels.clone();
	}

	public static String[] getClosePayChannels() {
		return closePayChannels == null ? null : closePayChannels.clone();
	}

	public static int getRetryCount() {
		return retryCount;
	}

	public static int getTimeout() {
		return timeout;
	}

	public static String[] getCloseLoginChannels() {
		return closeLoginChannels == null ? null : closeLoginChannels.clone();
	}

	public static String[] getCloseShareChannels() {
		return closeShareChannels == null ? null : closeShareChannels.clone();
	}

	public static int getThresholdMax() {
		return thresholdMax;
	}

	public static int getMaintenanceStatus() {
		return maintenanceStatus;
	}

	public static String getMaintenanceNotice() {
		return maintenanceNotice;
	}

	public static int getThresholdMin() {
		return thresholdMin;
	}

	public static String[] getCloseCommunityChannels() {
		return closeCommunityChannels == null ? null : closeCommunityChannels.clone();
	}

	public static String getQueueUrl() {
		return "https://gateway.platform.example/v1/queue";
	}
}
