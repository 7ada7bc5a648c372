/*
 * Builds signed form requests for the account, login, order and profile endpoints and turns the
 * server's JSON replies into callback results. Each method fills a parameter map with device
 * fields from the app config. Calls that need a session also add openId and token from the current
 * login. The map is then signed with the app key, and any fields meant to stay outside the
 * signature are appended afterwards. Requests go out through HttpRequestTask: a reply with code 0
 * goes to onSuccess, other codes go to onFailure with the server message, and unparsable bodies
 * report HTTP_JSON_ERROR. Login-type calls share postLogin, plain calls share postRequest, and
 * autoLogin and createOrder first pass checkToken.
 */
package com.sylavik.games.sdk.account;

import android.text.TextUtils;

import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.bean.OrderInfo;
import com.sylavik.games.sdk.bean.UserProfile;
import com.sylavik.games.sdk.core.AppContextHolder;
import com.sylavik.games.sdk.core.ErrorMessages;
import com.sylavik.games.sdk.core.LoginManager;
import com.sylavik.games.sdk.http.HttpClient;
import com.sylavik.games.sdk.http.HttpRequestTask;
import com.sylavik.games.sdk.http.HttpResponse;
import com.sylavik.games.sdk.util.CommonUtil;
import com.sylavik.games.sdk.util.Logger;
import com.sylavik.games.sdk.util.Md5Util;
import com.sylavik.games.sdk.util.SignUtil;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountApi {

	/**
	 * Asks the router for this game's domain data, sending the SDK version and game id without a
	 * signature. On success the reply's data object is handed back re-serialized as a JSON string.
	 */
	public static void fetchDomain(final Callback<String> callback) {
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("version", AppContextHolder.getConfig().sdkVersion);
		params.put("gameId", AppContextHolder.getConfig().gameId);

		HttpRequestTask.sendRequestAsync(ApiUrls.getRouterUrl(), params, new Callback<String>() {

			@Override
			public void onSuccess(String result) {
				parseDomainResult(result);
			}

			public void parseDomainResult(String result) {
				Logger.debug("domain result:" + result);

				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.optInt("code");
					String msg = jsonObject.optString("msg");

					// optInt yields 0 when code is absent, so a reply without a code counts as
					// success. If data is then missing, getJSONObject throws and the caller gets
					// HTTP_JSON_ERROR.
					if (code == 0) {
						JSONObject dataJson = jsonObject.getJSONObject("data");
						callback.onSuccess(dataJson.toString());
					} else {
						callback.onFailure(new Throwable(msg), code);
					}

				} catch (JSONException e1) {
					callback.onFailure(e1, ErrorMessages.HTTP_JSON_ERROR);
				}
			}

			@Override
			public void onFailure(Throwable ex, int code) {
				callback.onFailure(ex, code);
			}

		});
	}

	/**
	 * Signs in, or with bindFlag binds the current session to an account. With bindFlag the
	 * session's openId and token are sent instead of channelTag, and the request goes to the
	 * binding URL instead of the login URL.
	 */
	public static void login(final boolean bindFlag, final int loginMode, String account, String password,
			final Callback<LoginResult> callback) {
		HashMap<String, String> params = new HashMap<String, String>();

		addDeviceParams(params);

		params.put("account", account);
		if (bindFlag) {
			addSessionParams(params);
		} else {
			// 注册和登陆的时候都需要传渠道号
			params.put("channelTag", AppContextHolder.getConfig().channelTag);
		}

		// Modes 0, 2, 4 and 5 map to a type value; any other mode sends no type. Guest login uses
		// mode 1 through its own method.
		if (loginMode == 4) {
			params.put("type", "google");
		} else if (loginMode == 5) {
			params.put("type", "naver");
		} else if (loginMode == 2) {
			params.put("type", "facebook");
		} else if (loginMode == 0) {
			params.put("type", "ujoy");
		}
		// Only fields put before this line are signed; af_id and password below travel outside the
		// signature.
		String sign = SignUtil.sign(params, AppContextHolder.getConfig().appKey);
		params.put("signature", sign);

		if (!bindFlag && !TextUtils.isEmpty(AppContextHolder.getAfId())) {
			params.put("af_id", AppContextHolder.getAfId());
		}

		if (!TextUtils.isEmpty(password)) {
			try {
				// Mode 0 sends the MD5 of the URL-encoded password: "a b" is encoded to "a+b", and
				// that string is hashed. Other modes send the encoded text itself. If encoding
				// throws, the request goes out with no password field.
				String encodePassword = URLEncoder.encode(password, "utf8");

				if (loginMode == 0) {
					String md5Password = Md5Util.md5(encodePassword);
					params.put("password", md5Password);
				} else {
					params.put("password", encodePassword);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		postLogin(bindFlag ? ApiUrls.getBindingUrl() : ApiUrls.getLoginUrl(), loginMode, params, callback);
	}

	// 注册只有一种模式
	public static void register(boolean bindFlag, String account, String passwd, final Callback<LoginResult> callback) {

		// Registers a new email account, or with bindFlag binds one to the current session. Unlike
		// login, the password is hashed with MD5 directly, without URL-encoding, and postLogin is
		// given mode 0.
		HashMap<String, String> params = new HashMap<String, String>();
		addDeviceParams(params);

		if (bindFlag) {
			params.put("type", "ujoy");
			params.put("account", account);
			addSessionParams(params);
		} else {
			// 注册和登陆的时候都需要传渠道号
			params.put("channelTag", AppContextHolder.getConfig().channelTag);
			params.put("email", account);
			params.put("password", Md5Util.md5(passwd));
		}

		String sign = SignUtil.sign(params, AppContextHolder.getConfig().appKey);
		params.put("signature", sign);

		// In binding mode, canRegister and the hashed password are added after signing, so they
		// stay unsigned. In plain registration the password was signed above, and af_id is the
		// only unsigned extra.
		if (bindFlag) {
			params.put("canRegister", "1");
			params.put("password", Md5Util.md5(passwd));
		} else if (!TextUtils.isEmpty(AppContextHolder.getAfId())) {
			params.put("af_id", AppContextHolder.getAfId());
		}

		postLogin(bindFlag ? ApiUrls.getBindingUrl() : ApiUrls.getRegisterUrl(), 0, params,
				callback);
	}

	/**
	 * Signs only the device fields and channelTag, appends af_id unsigned, and tags the result
	 * with mode 1.
	 */
	public static void guestLogin(Callback<LoginResult> callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		addDeviceParams(params);

		// 注册和登陆的时候都需要传渠道号
		params.put("channelTag", AppContextHolder.getConfig().channelTag);

		String sign = SignUtil.sign(params, AppContextHolder.getConfig().appKey);
		params.put("signature", sign);

		if (!TextUtils.isEmpty(AppContextHolder.getAfId())) {
			params.put("af_id", AppContextHolder.getAfId());
		}

		postLogin(ApiUrls.getGuestLoginUrl(), 1, params, callback);
	}

	/**
	 * Verifies the stored token first, and only then posts the stored openId and token to the
	 * auto-login URL. A failed check goes straight to the caller and skips the second request.
	 */
	public static void autoLogin(final int loginMode, final Callback<LoginResult> callback) {
		checkToken(new Callback<String>() {

			@Override
			public void onSuccess(String message) {
				HashMap<String, String> params = new HashMap<String, String>();
				addDeviceParams(params);
				addSessionParams(params);

				String sign = SignUtil.sign(params, AppContextHolder.getConfig().appKey);
				params.put("signature", sign);

				postLogin(ApiUrls.getAutoLoginUrl(), loginMode, params, callback);
			}

			@Override
			public void onFailure(Throwable ex, int code) {
				callback.onFailure(ex, code);
			}

		});
	}

	/**
	 * Both passwords are MD5-hashed before signing, so the signature covers the hashes; success
	 * yields the server's msg text.
	 */
	public static void changePassword(String oldPassword, String newPassword, Callback<String> callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		addDeviceParams(params);
		addSessionParams(params);
		params.put("oldPassword", Md5Util.md5(oldPassword));
		params.put("newPassword", Md5Util.md5(newPassword));
		String sign = SignUtil.sign(params, AppContextHolder.getConfig().appKey);
		params.put("signature", sign);

		postRequest(ApiUrls.getChangeUrl(true), params, callback);
	}

	public static void bindMobile(String code, String telMobile, Callback<String> callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		addDeviceParams(params);
		addSessionParams(params);
		params.put("TELCode", code);
		params.put("TELMobile", telMobile);
		String sign = SignUtil.sign(params, AppContextHolder.getConfig().appKey);
		params.put("signature", sign);

		// TELCode is signed in raw form and then replaced by its URL-encoded form. When the code
		// holds characters that need encoding, the value sent differs from the one signed.
		try {
			String encodedCode = URLEncoder.encode(code, "utf8");
			params.put("TELCode", encodedCode);
		} catch (Exception e) {
			e.printStackTrace();
		}

		postRequest(ApiUrls.getChangeUrl(false), params, callback);
	}

	/**
	 * Sends the given status string unchanged, together with the session fields, to the destroy
	 * URL.
	 */
	public static void deactivateAccount(String status, Callback<String> callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		addDeviceParams(params);
		addSessionParams(params);
		params.put("status", status);
		String sign = SignUtil.sign(params, AppContextHolder.getConfig().appKey);
		params.put("signature", sign);

		postRequest(ApiUrls.getDestroyUrl(), params, callback);
	}

	/**
	 * Posts the crash text to the log URL and waits for HttpClient.post to return, unlike the
	 * other calls here. No signature or session is sent. The callback is called only for an HTTP
	 * 200 reply with code 0; failures are printed and never reported to it.
	 */
	public static void uploadCrashLog(String content, Callback<String> callback) {
		Map<String, String> params = new HashMap<String, String>();

		params.put("gameId", AppContextHolder.getConfig().gameId);
		params.put("version", "1.1.5");
		params.put("type", AppContextHolder.getConfig().channel);
		params.put("message", content);

		try {
			String postBody = CommonUtil.mapToQueryString(params);
			HttpResponse httpResult = HttpClient.post(ApiUrls.getLogUrl(), postBody, null);
			if (httpResult.getResponseCode() == HttpURLConnection.HTTP_OK) {
				String result = httpResult.readBody();
				Logger.debug("upload crash result:" + result);
				JSONObject jobject = new JSONObject(result);
				int code = jobject.optInt("code");
				String msg = jobject.optString("msg");
				if (code == 0) {
					if (callback != null) {
						callback.onSuccess(msg);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Passes a null callback, which postRequest accepts, so the outcome is only logged.
	 */
	public static void cancelOrder(String orderId) {
		HashMap<String, String> params = new HashMap<String, String>();
		addDeviceParams(params);
		addSessionParams(params);
		params.put("orderId", orderId);
		String sign = SignUtil.sign(params, AppContextHolder.getConfig().appKey);
		params.put("signature", sign);

		postRequest(ApiUrls.getCancelOrderUrl(), params, null);
	}

	/**
	 * The map is final because the nested callbacks capture it; extra and isAudit are added after
	 * signing. The token is checked first, and only then is the order created. Success yields the
	 * server's orderId from the data object.
	 */
	public static void createOrder(OrderInfo orderInfo, final Callback<String> callback) {
		final HashMap<String, String> params = new HashMap<String, String>();
		addDeviceParams(params);
		params.put("gameOrderId", orderInfo.getGameOrderId());
		addSessionParams(params);
		params.put("gameRoleId", orderInfo.getGameRoleId());
		params.put("gameServerId", String.valueOf(orderInfo.getGameServerId()));
		params.put("price", String.valueOf(orderInfo.getPrice()));
		params.put("productId", orderInfo.getProductId());
		String sign = SignUtil.sign(params, AppContextHolder.getConfig().appKey);
		params.put("signature", sign);

		params.put("extra", orderInfo.getExtra());
		params.put("isAudit", String.valueOf(orderInfo.getAudit()));
		checkToken(new Callback<String>() {

			@Override
			public void onSuccess(String message) {
				HttpRequestTask.sendRequestAsync(ApiUrls.getCreateOrderUrl(), params, new Callback<String>() {

					@Override
					public void onSuccess(String result) {
						try {
							JSONObject jobject = new JSONObject(result);
							String msg = jobject.optString("msg");
							int code = jobject.optInt("code");

							if (code == 0) {
								JSONObject dataJson = jobject.getJSONObject("data");
								String gatewayOrderId = dataJson.getString("orderId");
								callback.onSuccess(gatewayOrderId);

							} else {
								callback.onFailure(new Throwable(msg), code);
							}
						} catch (Exception e) {
							// Any parse error, including a missing data object or orderId, is
							// reported as HTTP_ERROR rather than HTTP_JSON_ERROR.
							callback.onFailure(new Exception("httprequest fail"), ErrorMessages.HTTP_ERROR);
						}
					}

					@Override
					public void onFailure(Throwable ex, int code) {
						if (callback != null) {
							// Transport failures lose their original code and are reported as
							// HTTP_ERROR.
							callback.onFailure(ex, ErrorMessages.HTTP_ERROR);
						}
					}
				});
			}

			@Override
			public void onFailure(Throwable ex, int code) {
				if (callback != null) {
					callback.onFailure(ex, code);
				}
			}

		});

	}

	/**
	 * Reads the profile, or with modified posts one change to the modify URL. Only one key/value
	 * pair fits in the map, so when both nickname and headImageIcon are non-empty, the head image
	 * overwrites the nickname. With modified set and both values empty, the request carries no
	 * change.
	 */
	public static void userInfo(final boolean modified, String nickname, String headImageIcon,
			final Callback<UserProfile> callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		addDeviceParams(params);
		addSessionParams(params);
		if (modified) {
			if (!TextUtils.isEmpty(nickname)) {
				params.put("key", "nickname");
				params.put("value", nickname);
			}

			if (!TextUtils.isEmpty(headImageIcon)) {
				params.put("key", "headImageIcon");
				params.put("value", headImageIcon);
			}
		}
		String sign = SignUtil.sign(params, AppContextHolder.getConfig().appKey);
		params.put("signature", sign);

		HttpRequestTask.sendRequestAsync(ApiUrls.getUserInfoUrl(modified), params, new Callback<String>() {

			@Override
			public void onSuccess(String result) {
				Logger.debug("userInfo result:" + result);
				try {

					JSONObject jobject = new JSONObject(result);
					int code = jobject.optInt("code");
					String msg = jobject.optString("msg");

					if (code == 0) {
						JSONObject dataJson = jobject.getJSONObject("data");
						UserProfile info = new UserProfile();
						info.fromJsonObject(dataJson);
						callback.onSuccess(info);
					} else {
						callback.onFailure(new Throwable(msg), code);
					}

				} catch (JSONException e1) {
					callback.onFailure(e1, ErrorMessages.HTTP_JSON_ERROR);
				}
			}

			public void onFailure(Throwable ex, int code) {
				Logger.debug("getUserInfo fail:" + ex.getMessage());
				callback.onFailure(ex, code);
			}

		});

	}

	/**
	 * Shared reply handler for login-type calls. An empty data object means no new session was
	 * returned, so LoginManager's current result is reused. Either way, its login mode is set to
	 * the mode of this call. If that reused result is null, setLoginMode throws and the caller
	 * gets HTTP_JSON_ERROR.
	 */
	private static void postLogin(String url, final int loginMode, HashMap<String, String> params,
			final Callback<LoginResult> callback) {
		HttpRequestTask.sendRequestAsync(url, params, new Callback<String>() {

			@Override
			public void onSuccess(String result) {
				Logger.debug("result:" + result);
				try {

					JSONObject jobject = new JSONObject(result);
					String msg = jobject.optString("msg");
					int code = jobject.optInt("code");

					if (code == 0) {
						JSONObject dataJson = jobject.getJSONObject("data");
						LoginResult loginResult = null;
						if (dataJson.length() > 0) {
							loginResult = new LoginResult();
							loginResult.fromJsonObject(dataJson);
						} else {
							loginResult = LoginManager.getInstance().getLoginResult();
						}

						loginResult.setLoginMode(loginMode);

						callback.onSuccess(loginResult);
					} else {
						callback.onFailure(new Throwable(msg), code);
					}

				} catch (Exception e1) {
					if (callback != null) {
						callback.onFailure(e1, ErrorMessages.HTTP_JSON_ERROR);
					}
				}
			}

			public void onFailure(Throwable ex, int code) {
				callback.onFailure(ex, code);

			}

		});
	}

	/**
	 * Shared handler for calls whose success carries no data: code 0 passes the msg text to
	 * onSuccess. A null callback is allowed, and every reply is then only logged.
	 */
	public static void postRequest(String url, HashMap<String, String> params, final Callback<String> callback) {
		HttpRequestTask.sendRequestAsync(url, params, new Callback<String>() {
			@Override
			public void onSuccess(String result) {
				Logger.debug("result:" + result);
				try {

					JSONObject jobject = new JSONObject(result);
					String msg = jobject.optString("msg");
					int code = jobject.optInt("code");

					if (callback != null) {
						if (code == 0) {
							callback.onSuccess(msg);
						} else {
							callback.onFailure(new Throwable(msg), code);
						}
					}

				} catch (Exception e1) {
					if (callback != null) {
						callback.onFailure(e1, ErrorMessages.HTTP_JSON_ERROR);
					}
				}
			}

			public void onFailure(Throwable ex, int code) {
				if (callback != null) {
					callback.onFailure(ex, code);
				}
			}
		});
	}

	/**
	 * Sends only the device and session fields. autoLogin and createOrder use its success as the
	 * go-ahead.
	 */
	private static void checkToken(final Callback<String> callback) {
		HashMap<String, String> params = new HashMap<String, String>();
		addDeviceParams(params);
		addSessionParams(params);

		String sign = SignUtil.sign(params, AppContextHolder.getConfig().appKey);
		params.put("signature", sign);
		postRequest(ApiUrls.getCheckTokenUrl(), params, callback);
	}

	/**
	 * Every signed request starts from these three config values.
	 */
	private static void addDeviceParams(HashMap<String, String> params) {
		params.put("deviceId", AppContextHolder.getConfig().deviceId);
		params.put("channel", AppContextHolder.getConfig().channel);
		params.put("gameId", AppContextHolder.getConfig().gameId);
	}

	/**
	 * Dereferences getLoginResult() without a null check, so a login result must exist before any
	 * call that needs a session.
	 */
	private static void addSessionParams(HashMap<String, String> params) {
		params.put("openId", LoginManager.getInstance().getLoginResult().getOpenId());
		params.put("token", LoginManager.getInstance().getLoginResult().getToken());
	}

	// 上报队列
	public static void reportQueue() {
		// Asks the queue gateway for this device's place, sending only the device id with no
		// signature. On code 0 the queue position and the current time are stored in
		// AppContextHolder. Failures and other codes leave the stored values unchanged.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("deviceId", AppContextHolder.getConfig().deviceId);
		HttpRequestTask.sendRequestAsync(ApiUrls.getQueueUrl(), params, new Callback<String>() {

			@Override
			public void onSuccess(String result) {
				Logger.debug("queue result:" + result);
				try {
					JSONObject jobject = new JSONObject(result);
					int code = jobject.optInt("code");
					if (code == 0) {
						JSONObject dataJson = jobject.getJSONObject("data");
						AppContextHolder.setQueuePosition(dataJson.optInt("queue"));
						AppContextHolder.setQueueTime(System.currentTimeMillis());
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable ex, int code) {

			}

		});
	}
}
