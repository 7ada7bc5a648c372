/*
 * Queues game events and posts them in signed batches to the events endpoint on a small thread
 * pool. addEvent routes each TripleValue by its third value. "mall" and "resource" payloads
 * collect in pendingSimpleEvents and go out ten at a time, or ride along with the next login or
 * logout event. Every other event goes out one per request. Each request body comes from
 * buildPayload, and upload finishes by calling sendNextEvent, which calls upload again, so one
 * worker keeps draining pendingEvents until it is empty. Events saved to EventStore are deleted
 * there only after an HTTP 200, and the constructor re-queues whatever is still stored.
 */
package com.sylavik.games.sdk.events;

import android.text.TextUtils;

import com.sylavik.games.sdk.account.AccountApi;
import com.sylavik.games.sdk.account.ApiUrls;
import com.sylavik.games.sdk.account.Callback;
import com.sylavik.games.sdk.bean.LoginResult;
import com.sylavik.games.sdk.bean.TripleValue;
import com.sylavik.games.sdk.core.EventStore;
import com.sylavik.games.sdk.core.LoginManager;
import com.sylavik.games.sdk.http.HttpClient;
import com.sylavik.games.sdk.http.HttpResponse;
import com.sylavik.games.sdk.http.RequestRunnable;
import com.sylavik.games.sdk.util.CommonUtil;
import com.sylavik.games.sdk.util.Logger;
import com.sylavik.games.sdk.util.SignUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventReporter {

     /**
      * Set once by getInstance under the class lock; the constructor already calls addEvent, so
      * stored events are queued before this field is assigned.
      */
     private static EventReporter instance;

    /**
     * Stays null until ensureExecutor runs; submitUpload returns without sending anything while it
     * is null.
     */
    private ThreadPoolExecutor executor;
    private final int coreThreadCount = 2;      // 核心线程数
    private final int  maxThreads= 3;  // 最大线程数，包含核心线程数
    private final int keepAliveSeconds = 4;     // 非核心线程保留时间,秒

    /**
     * Capacity argument for the ordinary-event queue that addEvent creates on first use.
     */
    private final int maxPendingEvents = 80;    // 待上报事件队列最大数
    // 除 mall 和 resource 以外的待上报事件
    private LinkedBlockingQueue<TripleValue> pendingEvents;
    // 用于存放 mall 和 resource 事件的字符串
    private LinkedBlockingQueue<String> pendingSimpleEvents;


    /**
     * Each stored event is passed to addEvent with false, so it is queued without being saved a
     * second time; a null list means nothing is re-sent.
     */
    private EventReporter(){

        // 启动时重新上报事件库中缓存的事件
        List<TripleValue> events = EventStore.getInstance().getEvents();
        if (events != null) {
            for (TripleValue event : events) {
                addEvent(event,false);
            }
        }
    }

    // 在线程中运行上报任务
    private void runUpload(final String requestBody){
        upload(requestBody);
    }
    //提交上报任务
    private void submitUpload(final String requestBody){
        if(executor==null){//执行器未创建时不提交任务
            return;
        }
        // The body is built on the caller's thread; only the HTTP post and the follow-up
        // sendNextEvent chain run on a pool thread.
        executor.execute(new RequestRunnable(() ->runUpload(requestBody)));
    }
    // 提取事件序列化的字符串
    private String extractEventsJson(String requestBody){
        // The match runs to the last ']' (values may hold ']'; signature and reqTime hold none),
        // and the closing bracket is added back below. A body with no match gives null.
        String regex = "events=(.*)]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(requestBody);
        String eventsJson=null;
        if (matcher.find()) {
            eventsJson = matcher.group(1)+"]";
        }
        return eventsJson;
    }

    // 线程执行器
    private void ensureExecutor() {
        if (executor == null) {
            // The work queue holds two tasks. With three threads busy and two uploads waiting,
            // DiscardOldestPolicy below drops the oldest waiting upload. Its events, if they were
            // saved, stay in EventStore and are re-queued the next time the reporter is
            // constructed.
            LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(coreThreadCount);

            executor = new ThreadPoolExecutor(
                coreThreadCount,
                maxThreads,
                keepAliveSeconds,TimeUnit.SECONDS,
                workQueue);
            // Lets even the two core threads end after four idle seconds, so no thread lingers
            // between bursts of events.
            executor.allowCoreThreadTimeOut(true);
            executor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
        }
    }

    public static EventReporter getInstance(){
        // Every call takes the class lock, and the null check runs inside it, so two threads
        // cannot both construct the reporter.
        synchronized (EventReporter.class){
            if(instance==null){
                instance=new EventReporter();
            }
        }
        return instance;
    }

    /**
     * 添加事件
     * @param event 事件
     * @param toStore 是否需要存入事件库
     */
    public void addEvent(TripleValue event,boolean toStore){
        //需要时先把事件存入事件库
        if(toStore){
            EventStore.getInstance().saveEvent(event);
        }
        //区别上报策略
        if(event.thirdValue.equals("mall") || event.thirdValue.equals("resource")){
            // The simple-event queue is created with 20 as its argument the first time a mall or
            // resource event arrives.
            if (pendingSimpleEvents == null) {
                pendingSimpleEvents = new EventQueue<>(20);
            }
            pendingSimpleEvents.offer(event.secondValue);
            // 简单事件累积到10个时合并上报
            if(pendingSimpleEvents.size() >= 10){
                ensureExecutor();
                // 线程未满时才提交上报
                if (executor.getActiveCount() < maxThreads) {
                    List<String> events = new ArrayList<>();
                    pendingSimpleEvents.drainTo(events);
                    // List.toString joins the payloads as "[a, b]". Each payload is the text of a
                    // JSON object, so the result reads as a JSON array, which deleteSentEvents and
                    // the error report parse back later.
                    String requestBody = buildPayload(events.toString());
                    submitUpload(requestBody);
                }
            }
        }
        else{
            if(pendingEvents==null){
                pendingEvents=new EventQueue<>(maxPendingEvents);
            }
            pendingEvents.offer(event);
            ensureExecutor();
            // 线程未满时才提交上报
            if(executor.getActiveCount() < maxThreads){
                TripleValue poll = pendingEvents.poll();
                // An upload thread's sendNextEvent may have taken the queued events meanwhile.
                if (poll == null) {
                    return;
                }
                List<String> events = new ArrayList<>(20);;
                // A login or logout event carries every waiting mall and resource payload ahead of
                // it in the same request, flushing batches smaller than ten.
                if(poll.thirdValue.equals("login") || poll.thirdValue.equals("logout")){
                    if(pendingSimpleEvents != null && !pendingSimpleEvents.isEmpty()){
                        pendingSimpleEvents.drainTo(events);
                    }
                }
                events.add(poll.secondValue);
                String requestBody = buildPayload(events.toString());
                submitUpload(requestBody);
            }
        }
    }

    /**
     * 添加上报签名
     * @param events 事件信息
     * @return  上报数据
     */
    private String buildPayload(String events) {
        long currentTime = CommonUtil.roundMillisToSeconds(System.currentTimeMillis());
        String reqTime = String.valueOf(currentTime);

        HashMap<String, String> params = new HashMap<>();
        params.put("events", events);
        // Only the events field is in the map when it is signed; signature and reqTime are added
        // afterwards, and reqTime is sent as the same string passed to sign.
        String signature = SignUtil.sign(params, reqTime);
        params.put("signature", signature);
        params.put("reqTime", reqTime);

        return CommonUtil.mapToQueryString(params);
    }

    /**
     * 上传事件到后台
     * @param requestBody 签名后的上报参数
     */
    private void upload(String requestBody){
        if(!TextUtils.isEmpty(requestBody)){
            String result = "";
            try {
                HttpResponse response = HttpClient.post(ApiUrls.getEventsUrl(), requestBody, null);
                // Non-200 responses skip all handling, so the sent events stay in EventStore and
                // only the finally block runs.
                if (response.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    result = response.readBody();
                    JSONObject respObj = new JSONObject(result);
                    int code = respObj.optInt("code");
                    // 从事件库中删除已发送的事件
                    deleteSentEvents(requestBody) ;
                   // 上报结果处理
                    if (code == 0) {
                        //code==0 时上报返回的出错事件
                        JSONObject dataObj = respObj.optJSONObject("data");
                        // When data or its errors array is missing this throws; the catch keeps
                        // the message for the log, and the finally still moves on.
                        JSONArray errors = dataObj.getJSONArray("errors");
                        if (errors.length() > 0) {
                            reportUploadError(errors.toString(), null);
                        }
                    } else {
                        //code != 0 上报失败,上报所发送的事件和错误信息
                        String msg = respObj.optString("msg");
                        // Reduces the body to its events array text, so the report lists what was
                        // sent without the signature fields.
                        requestBody=extractEventsJson(requestBody);
                        if (!TextUtils.isEmpty(requestBody)) {
                            reportUploadError(requestBody, msg);
                        }
                    }
                }
            }
            catch (Exception e){
                result = e.getMessage();
            }
            finally {
                // Runs after success, failure or exception alike, so each finished upload pulls
                // the next queued event on the same thread.
                Logger.debug("UjoyEventLog result:" + result);
                //是否还有其他事件,进行下一个事件的发送
                sendNextEvent();
            }

        }
    }
    //发送下一个事件
    public void sendNextEvent(){
        // Takes one ordinary event per call and uploads it synchronously on the calling thread.
        // upload calls back here, so the chain ends only when pendingEvents is empty or poll
        // returns null.
        if(pendingEvents!=null && !pendingEvents.isEmpty()) {
            TripleValue poll = pendingEvents.poll();
            if(poll!=null){
                List<String> events = new ArrayList<>(20);;
                if(poll.thirdValue.equals("login") || poll.thirdValue.equals("logout")){
                    if(pendingSimpleEvents != null && !pendingSimpleEvents.isEmpty()){
                        pendingSimpleEvents.drainTo(events);
                    }
                }
                events.add(poll.secondValue);
                String requestBody = buildPayload(events.toString());
                upload(requestBody);
            }
        }
    }

    /**
     * 从事件库中删除请求中已发送的事件
     *
     * @param requestBody 事件request参数
     */
    private void deleteSentEvents (String requestBody) throws Exception {
        requestBody=extractEventsJson(requestBody);
        if (!TextUtils.isEmpty(requestBody)) {
            // Only the events array is parsed. Each element is cast to JSONObject, so an item that
            // is not an object throws into upload's catch.
            JSONArray events = new JSONArray(requestBody);
            for(int i=0;i< events.length();i++){
                JSONObject event = (JSONObject) events.get(i);
                EventStore.getInstance().deleteEvent(event);
            }
        }
    }

    /**
     * 上报错误信息
     *
     * @param params 参数
     * @param error  错误信息
     */
    private void reportUploadError(String params, String error) {
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("========数据上报请求错误报告========\n ");
        logBuilder.append("params:");
        logBuilder.append(params);
        logBuilder.append("\n ");
        logBuilder.append("time:");
        logBuilder.append(CommonUtil.formatDate(System.currentTimeMillis()));
        logBuilder.append("\n ");
        if (!TextUtils.isEmpty(error)) {
            logBuilder.append("error:");
            logBuilder.append(error);
            logBuilder.append("\n ");
        }

        // Without a login result the report carries an empty openId.
        LoginResult loginResult = LoginManager.getInstance().getLoginResult();
        String openId = loginResult == null ? "" : loginResult.getOpenId();

        logBuilder.append("openId:");
        logBuilder.append(openId);
        logBuilder.append("\n ");

        // A failed crash-log upload is ignored, and nothing here retries it.
        AccountApi.uploadCrashLog(logBuilder.toString(), new Callback<String>() {
            @Override
            public void onSuccess(String data) {
                Logger.debug("error events uploadSuccess");
            }

            @Override
            public void onFailure(Throwable throwable, int code) {
            }
        });
    }

}
