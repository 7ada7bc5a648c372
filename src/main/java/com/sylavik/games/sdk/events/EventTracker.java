/*
 * Turns a game event name plus an optional value map into a flat parameter map and sends it to the
 * log service. track gathers config, login and app fields, copies selected game fields from the
 * map, and adds an extraInfo JSON string that buildExtraInfo builds from keys chosen by the event
 * name. With the config's async flag off, the map is signed and posted directly through
 * AccountApi. With it on, enqueueEvent wraps the map as a TripleValue and hands it to
 * EventReporter, which stores, batches and signs it there. Nothing is sent unless both an app
 * context and a login result exist.
 */
package com.sylavik.games.sdk.events;

import android.text.TextUtils;

import com.sylavik.games.sdk.account.AccountApi;
import com.sylavik.games.sdk.account.ApiUrls;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.bean.TripleValue;
import com.sylavik.games.sdk.core.AppContextHolder;
import com.sylavik.games.sdk.core.LoginManager;
import com.sylavik.games.sdk.util.AppUtils;
import com.sylavik.games.sdk.util.CommonUtil;
import com.sylavik.games.sdk.util.SignUtil;
import com.sylavik.games.sdk.util.ThreadUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 游戏事件跟踪
 */
public class EventTracker {
    /**
     * 跟踪游戏事件
     *
     * @param event      事件名称
     * @param eventValue 事件值
     */
    public static void track(String event, Map<String, Object> eventValue) {
        // Events that arrive before login or before the context is set are dropped, not queued.
        // event must be non-null, because the equals calls below read it.
        LoginResult user = LoginManager.getInstance().getLoginResult();
        //合法判断
        if (AppContextHolder.getContext() == null || user == null) {
            return;
        }

        HashMap<String, String> commonParams = new HashMap<>();//公用的参数
        // gameId, cpId and channel come from the app config; the open id is sent both as openId
        // and as gameUID.
        commonParams.put("gameId", AppContextHolder.getConfig().gameId);
        commonParams.put("cpId", AppContextHolder.getConfig().cpId);
        commonParams.put("openId", user.getOpenId());
        commonParams.put("unionId", user.getUnionId());
        commonParams.put("gameUID", user.getOpenId());
        commonParams.put("event", event);
        // The app id is the package name; the name and version come from AppUtils using the same
        // context.
        commonParams.put("appId", AppContextHolder.getContext().getPackageName());
        commonParams.put("appName", AppUtils.getAppName(AppContextHolder.getContext()));
        commonParams.put("appVer", AppUtils.getAppVersion(AppContextHolder.getContext()));
        commonParams.put("appChannel", AppContextHolder.getConfig().channel);
        // eventTime, and reqTime in synchronous mode, share this one value, so an event is stamped
        // when track runs, not when EventReporter later sends it.
        long currentTime = CommonUtil.roundMillisToSeconds(System.currentTimeMillis());
        String reqTime = String.valueOf(currentTime);
        commonParams.put("eventTime",reqTime);//eventTime
        // 非异步上报时在此签名
        if (!AppContextHolder.getConfig().async){
            commonParams.put("signature", SignUtil.sign(commonParams, reqTime));
            commonParams.put("reqTime", reqTime);
        }

        // Marks the event as test data whenever the configured base URL contains "api-test"; any
        // other base URL gives "0".
        String isTest = ApiUrls.getBaseUrl().contains("api-test") ? "1" : "0";
        commonParams.put("isTest", isTest);

        //登录时记录 enterinstance 统计事件
        if (event.equals("login")) {
            // Runs before any eventValue check, so a login with no value map still logs
            // enterinstance.
            AnalyticsManager.getInstance().logEvent("enterinstance", null);
        }
        //保存事件传入的额外参数
        if (eventValue != null) {
            // Each field is copied as String.valueOf of the map value, so a key present with a
            // null value is sent as the text "null".
            if (eventValue.containsKey("gameZoneId")) {
                commonParams.put("gameZoneId", String.valueOf(eventValue.get("gameZoneId")));
            }
            //gameServerId
            if (eventValue.containsKey("gameServerId")) {
                commonParams.put("gameServerId", String.valueOf(eventValue.get("gameServerId")));
            }
            if (eventValue.containsKey("gameRoleId")) {
                String roleId = String.valueOf(eventValue.get("gameRoleId"));
                commonParams.put("gameRoleId", roleId);

                // 创建角色时记录 create_character 统计事件
                if ((event.equals("create"))) {
                    HashMap<String, Object> postCharacterInfo = new HashMap<>();
                    postCharacterInfo.put("role_id", roleId);
                    AnalyticsManager.getInstance().logEvent("create_character", postCharacterInfo);
                }
            }
            if (eventValue.containsKey("gameRoleLevel")) {
                commonParams.put("gameRoleLevel", String.valueOf(eventValue.get("gameRoleLevel")));
            }
            if (eventValue.containsKey("gameRoleVIP")) {
                commonParams.put("gameRoleVIP", String.valueOf(eventValue.get("gameRoleVIP")));
            }
        }

        //构造额外参数
        String extraInfo = buildExtraInfo(event, eventValue);
        if (!TextUtils.isEmpty(extraInfo)) {
            commonParams.put("extraInfo", extraInfo);
        }

        // The lambda captures commonParams itself; track puts nothing more into it after this
        // point, so the queued event sees the finished map.
        if (AppContextHolder.getConfig().async){
            //在线程中存储并上报
            ThreadUtil.execute(()->enqueueEvent(reqTime,commonParams,event));
        }else{
            //直接提交到后台
            AccountApi.postRequest(ApiUrls.getLogUrl(), commonParams, null);
        }

    }
    /**
     * 构造额外字段
     *
     * @param event      事件名称
     * @param eventValue 事件值
     * @return 构造的字符串
     */
    private static String buildExtraInfo(String event, Map<String, Object> eventValue) {
        // infoMap becomes the JSON object returned at the end. A key is copied only when
        // eventValue contains it, so missing keys are absent from the result rather than empty.
        Map<String, String> infoMap = new HashMap<>();
        // af_info passes with a null map because its case reads nothing from eventValue; every
        // other case calls eventValue.containsKey.
        if (!event.equals("af_info") && eventValue==null){
            return "";
        }

        switch (event) {
            // Login copies the role's money, gold, sex, score, ladder, achievement and time fields
            // when present, then always adds the af id block.
            case "login":
                //游戏角色当前钻石数量
                if (eventValue.containsKey("gameRoleMoney")) {
                    infoMap.put("gameRoleMoney", String.valueOf(eventValue.get("gameRoleMoney")));
                }
                //游戏角色当前金币数量
                if (eventValue.containsKey("gameRoleGold")) {
                    infoMap.put("gameRoleGold", String.valueOf(eventValue.get("gameRoleGold")));
                }
                //游戏角色性别
                if (eventValue.containsKey("gameRoleSex")) {
                    infoMap.put("gameRoleSex", String.valueOf(eventValue.get("gameRoleSex")));
                }
                //游戏角色积分
                if (eventValue.containsKey("gameRoleScore")) {
                    infoMap.put("gameRoleScore", String.valueOf(eventValue.get("gameRoleScore")));
                }
                //游戏角色天梯
                if (eventValue.containsKey("gameRoleLadder")) {
                    infoMap.put("gameRoleLadder", String.valueOf(eventValue.get("gameRoleLadder")));
                }
                //游戏角色成就
                if (eventValue.containsKey("gameRoleAchieve")) {
                    infoMap.put("gameRoleAchieve", String.valueOf(eventValue.get("gameRoleAchieve")));
                }
                //游戏角色最后登录时间
                if (eventValue.containsKey("gameLastLoginTime")) {
                    infoMap.put("gameLastLoginTime", String.valueOf(eventValue.get("gameLastLoginTime")));
                }
                //游戏角色当天在线时长
                if (eventValue.containsKey("gameOnlineDurtTT")) {
                    infoMap.put("gameOnlineDurtTT", String.valueOf(eventValue.get("gameOnlineDurtTT")));
                }


                //附带 af_id
                String afInfo = String.format("{\"af_id\":\"%s\"}", AppContextHolder.getAfId());
                infoMap.put("extraInfo", afInfo);
                break;
            // Logout reads only the duration and last-login keys; the login money and role fields
            // are not copied for it.
            case "logout":
                //游戏角色在线时长
                if (eventValue.containsKey("gameOnlineDurt")) {
                    infoMap.put("gameOnlineDurt", String.valueOf(eventValue.get("gameOnlineDurt")));
                }
                //游戏角色最后登录时间
                if (eventValue.containsKey("gameLastLoginTime")) {
                    infoMap.put("gameLastLoginTime", String.valueOf(eventValue.get("gameLastLoginTime")));
                }
                //游戏角色当天在线时长
                if (eventValue.containsKey("gameOnlineDurtTT")) {
                    infoMap.put("gameOnlineDurtTT", String.valueOf(eventValue.get("gameOnlineDurtTT")));
                }
                break;
            // For create, gameRoleId is handled in track, not here; only sex, count and creation
            // time go into extraInfo.
            case "create":
                //游戏角色性别
                if (eventValue.containsKey("gameRoleSex")) {
                    infoMap.put("gameRoleSex", String.valueOf(eventValue.get("gameRoleSex")));
                }
                //角色总数量
                if (eventValue.containsKey("gameRoleCount")) {
                    infoMap.put("gameRoleCount", String.valueOf(eventValue.get("gameRoleCount")));
                }
                if (eventValue.containsKey("gameRoleCreateTime")) {
                    infoMap.put("gameRoleCreateTime", String.valueOf(eventValue.get("gameRoleCreateTime")));
                }
                break;
            // pve and pvp both use the keys beforeScore and afterScore, so callers pass the same
            // names for either mode.
            case "pve":
                //游戏角色pve地图id
                if (eventValue.containsKey("pveMapId")) {
                    infoMap.put("pveMapId", String.valueOf(eventValue.get("pveMapId")));
                }
                //游戏角色pve结果
                if (eventValue.containsKey("pveResult")) {
                    infoMap.put("pveResult", String.valueOf(eventValue.get("pveResult")));
                }
                //游戏角色pve时长
                if (eventValue.containsKey("pveDurt")) {
                    infoMap.put("pveDurt", String.valueOf(eventValue.get("pveDurt")));
                }
                //游戏角色英雄id
                if (eventValue.containsKey("pveHero")) {
                    infoMap.put("pveHero", String.valueOf(eventValue.get("pveHero")));
                }
                //游戏角色PVE积分变化前值
                if (eventValue.containsKey("beforeScore")) {
                    infoMap.put("beforeScore", String.valueOf(eventValue.get("beforeScore")));
                }
                //游戏角色PVE积分变化后值
                if (eventValue.containsKey("afterScore")) {
                    infoMap.put("afterScore", String.valueOf(eventValue.get("afterScore")));
                }
                //PVE 类型
                if (eventValue.containsKey("pveType")) {
                    infoMap.put("pveType", String.valueOf(eventValue.get("pveType")));
                }
                break;
            // pvp also copies ladder before and after values and the win count; any key missing
            // from the map is skipped.
            case "pvp":
                //pvp id
                if (eventValue.containsKey("pvpId")) {
                    infoMap.put("pvpId", String.valueOf(eventValue.get("pvpId")));
                }
                //游戏角色pvp结果
                if (eventValue.containsKey("pvpResult")) {
                    infoMap.put("pvpResult", String.valueOf(eventValue.get("pvpResult")));
                }
                //游戏角色pvp时长
                if (eventValue.containsKey("pvpDurt")) {
                    infoMap.put("pvpDurt", String.valueOf(eventValue.get("pvpDurt")));
                }
                //游戏角色当前英雄ID
                if (eventValue.containsKey("pvpHero")) {
                    infoMap.put("pvpHero", String.valueOf(eventValue.get("pvpHero")));
                }
                //对手
                if (eventValue.containsKey("pvpCMP")) {
                    infoMap.put("pvpCMP", String.valueOf(eventValue.get("pvpCMP")));
                }
                //pvp 类型
                if (eventValue.containsKey("pvpType")) {
                    infoMap.put("pvpType", String.valueOf(eventValue.get("pvpType")));
                }
                //游戏角色战斗前分数
                if (eventValue.containsKey("beforeScore")) {
                    infoMap.put("beforeScore", String.valueOf(eventValue.get("beforeScore")));
                }
                //游戏角色战斗后分数
                if (eventValue.containsKey("afterScore")) {
                    infoMap.put("afterScore", String.valueOf(eventValue.get("afterScore")));
                }
                //游戏角色天梯改变前值
                if (eventValue.containsKey("beforeLadder")) {
                    infoMap.put("beforeLadder", String.valueOf(eventValue.get("beforeLadder")));
                }
                //游戏角色天梯改变后值
                if (eventValue.containsKey("afterLadder")) {
                    infoMap.put("afterLadder", String.valueOf(eventValue.get("afterLadder")));
                }
                //游戏角色pvp总胜利数
                if (eventValue.containsKey("wins")) {
                    infoMap.put("wins", String.valueOf(eventValue.get("wins")));
                }
                break;
            // Pay copies the order, money, product and first-pay fields when present.
            case "pay":
                //订单id
                if (eventValue.containsKey("orderId")) {
                    infoMap.put("orderId", String.valueOf(eventValue.get("orderId")));
                }

                //游戏角色充值前余额
                if (eventValue.containsKey("beforeMoney")) {
                    infoMap.put("beforeMoney", String.valueOf(eventValue.get("beforeMoney")));
                }
                //游戏角色充值货币数量
                if (eventValue.containsKey("addMoney")) {
                    infoMap.put("addMoney", String.valueOf(eventValue.get("addMoney")));
                }
                //商品ID
                if (eventValue.containsKey("productId")) {
                    infoMap.put("productId", String.valueOf(eventValue.get("productId")));
                }
                //商品价格
                if (eventValue.containsKey("price")) {
                    infoMap.put("price", String.valueOf(eventValue.get("price")));
                }
                //游戏角色是否首冲
                if (eventValue.containsKey("isFirstPay")) {
                    infoMap.put("isFirstPay", String.valueOf(eventValue.get("isFirstPay")));
                }
                //游戏角色当天在线时长
                if (eventValue.containsKey("gameOnlineDurtTT")) {
                    infoMap.put("gameOnlineDurtTT", String.valueOf(eventValue.get("gameOnlineDurtTT")));
                }
                //货币类型
                infoMap.put("currencyType", "0");
                //币值比
                infoMap.put("currencyUnit", "100");
                break;
            case "af_info":
                // Built from AppContextHolder alone, so it works with a null map; platform is
                // always the literal "Android".
                infoMap.put("afId", AppContextHolder.getAfId());
                infoMap.put("platform", "Android");
                break;
            // Mall and, below, resource extraInfo travel in EventReporter's batched queue, because
            // it routes on these two event names.
            case "mall":
                //商城类型
                if (eventValue.containsKey("mallType")) {
                    infoMap.put("mallType", String.valueOf(eventValue.get("mallType")));
                }
                //花费类型
                if (eventValue.containsKey("costType")) {
                    infoMap.put("costType", String.valueOf(eventValue.get("costType")));
                }
                //花费
                if (eventValue.containsKey("cost")) {
                    infoMap.put("cost", String.valueOf(eventValue.get("cost")));
                }
                //购买物品id
                if (eventValue.containsKey("itemId")) {
                    infoMap.put("itemId", String.valueOf(eventValue.get("itemId")));
                }
                //购买前物品数量
                if (eventValue.containsKey("beforeCount")) {
                    infoMap.put("beforeCount", String.valueOf(eventValue.get("beforeCount")));
                }
                //购买得到物品数量
                if (eventValue.containsKey("addCount")) {
                    infoMap.put("addCount", String.valueOf(eventValue.get("addCount")));
                }
                //道具类别
                if (eventValue.containsKey("itemClass")) {
                    infoMap.put("itemClass", String.valueOf(eventValue.get("itemClass")));
                }
                //物品分类1
                if (eventValue.containsKey("mallCatalog1")) {
                    infoMap.put("mallCatalog1", String.valueOf(eventValue.get("mallCatalog1")));
                }
                //物品分类2
                if (eventValue.containsKey("mallCatalog2")) {
                    infoMap.put("mallCatalog2", String.valueOf(eventValue.get("mallCatalog2")));
                }
                break;
            // Like every field here, isGlobal is sent as String.valueOf of the caller's value; for
            // example, Boolean true becomes "true".
            case "resource":
                //资源类型
                if (eventValue.containsKey("changeType")) {
                    infoMap.put("changeType", String.valueOf(eventValue.get("changeType")));
                }
                //资源变化前值
                if (eventValue.containsKey("beforeChange")) {
                    infoMap.put("beforeChange", String.valueOf(eventValue.get("beforeChange")));
                }
                //资源变化后值
                if (eventValue.containsKey("afterChange")) {
                    infoMap.put("afterChange", String.valueOf(eventValue.get("afterChange")));
                }
                //资源变化值
                if (eventValue.containsKey("changedCount")) {
                    infoMap.put("changedCount", String.valueOf(eventValue.get("changedCount")));
                }
                //原因类型
                if (eventValue.containsKey("reasonType")) {
                    infoMap.put("reasonType", String.valueOf(eventValue.get("reasonType")));
                }
                //原因Id
                if (eventValue.containsKey("reasonItemId")) {
                    infoMap.put("reasonItemId", String.valueOf(eventValue.get("reasonItemId")));
                }
                //原因物品数量
                if (eventValue.containsKey("reasonItemCount")) {
                    infoMap.put("reasonItemCount", String.valueOf(eventValue.get("reasonItemCount")));
                }
                //是否全球服
                if (eventValue.containsKey("isGlobal")) {
                    infoMap.put("isGlobal", String.valueOf(eventValue.get("isGlobal")));
                }
                break;
            // Guide events go one per request, like every event other than mall and resource.
            case "guide":
                //步骤ID
                if (eventValue.containsKey("stepId")) {
                    infoMap.put("stepId", String.valueOf(eventValue.get("stepId")));
                }
                //步骤状态
                if (eventValue.containsKey("stepState")) {
                    infoMap.put("stepState", String.valueOf(eventValue.get("stepState")));
                }
                //步骤类型
                if (eventValue.containsKey("stepType")) {
                    infoMap.put("stepType", String.valueOf(eventValue.get("stepType")));
                }
                break;
                // An event name not listed above, given a non-null map, falls here and yields
                // "{}".
                default:
                    break;

        }
        // Gives compact JSON; for example, a map holding only gameRoleSex with the value "1"
        // yields {"gameRoleSex":"1"}.
        return new JSONObject(infoMap).toString();
    }

    /**
     * 异步上报（线程中上报）
     *
     * @param eventTime    事件时间
     * @param commonParams 事件参数
     * @param event        事件名称
     */

    private static void enqueueEvent(String eventTime, HashMap commonParams,String event){
        // The parameter map becomes one JSON object string. EventReporter sends it as one element
        // of the events array and later parses it back to delete it from EventStore.
        JSONObject values=new JSONObject(commonParams);
        // The argument order matters: the event time first, the JSON payload that EventReporter
        // uploads second, and the event name it routes on third.
        TripleValue tripleValue = new TripleValue(eventTime,values.toString(),event);
        // true makes EventReporter save the event to EventStore before queuing it; EventReporter
        // deletes it from there only after an HTTP 200 response.
        EventReporter.getInstance().addEvent(tripleValue,true);
    }
}
