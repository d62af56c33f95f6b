/*
 * Sends form-encoded POST requests to the configured server and turns each reply into a
 * BaseResponse subclass. Each public call builds a parameter map and hands it to post. post does
 * the HTTP work on a two-thread pool, then moves to the main looper to parse the body or build an
 * error response and call the callback. Network errors, timeouts and bad JSON never reach the
 * caller as exceptions. Each becomes a response with code -1 and a localized message looked up by
 * resource name.
 */
package com.talvavia.dysdk.business;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talvavia.dysdk.ShunbDySdkImp;
import com.talvavia.dysdk.business.http.response.BaseResponse;
import com.talvavia.dysdk.business.http.response.PurchaseVerifyResponse;
import com.talvavia.dysdk.common.model.ResNames;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * SDK服务器接口：表单POST，后台线程请求，主线程回调
 */
public class ServerApi {
    /**
     * Used for both connect and read, in milliseconds, so each phase gives up after about 10
     * seconds.
     */
    private static final int TIMEOUT = 10000;
    private static ServerApi instance;

    /**
     * At most two requests run at once and the rest queue. Daemon threads keep the pool from
     * holding the process open.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "ServerApi");
            t.setDaemon(true);
            return t;
        }
    });

    private final Context context;

    private ServerApi(Context context) {
        this.context = context;
    }

    /**
     * The first caller's context decides the instance, and its application context is kept when
     * there is one. Later calls ignore their argument.
     */
    public static synchronized ServerApi getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new ServerApi(app != null ? app : context);
        }
        return instance;
    }

    public void login(String account, String password, ResultCallback<BaseResponse> cb) {
        post("user/login", form("account", account, "password", password), BaseResponse.class, cb);
    }

    /**
     * type: facebook|google；google时userId为""，token为id token
     */
    public void thirdLogin(String type, String userId, String token, ResultCallback<BaseResponse> cb) {
        post("user/third_login", form("type", type, "user_id", userId, "token", token), BaseResponse.class, cb);
    }

    public void getSmsCode(String phone, ResultCallback<BaseResponse> cb) {
        post("user/sms_code", form("phone", phone), BaseResponse.class, cb);
    }

    public void registerByPhone(String phone, String code, String password, String email, ResultCallback<BaseResponse> cb) {
        post("user/register_phone", form("phone", phone, "code", code, "password", password, "email", email), BaseResponse.class, cb);
    }

    public void oneKeyRegister(ResultCallback<BaseResponse> cb) {
        // Sends an empty form, so the request body is empty and its length is 0.
        post("user/register_onekey", form(), BaseResponse.class, cb);
    }

    public void findPassword(String account, String email, ResultCallback<BaseResponse> cb) {
        post("user/find_password", form("account", account, "email", email), BaseResponse.class, cb);
    }

    public void queryPayConfig(Map<String, String> params, ResultCallback<PurchaseVerifyResponse> cb) {
        // The caller's map is passed straight through; null values in it are sent as empty strings
        // by request.
        post("pay/config", params, PurchaseVerifyResponse.class, cb);
    }

    /**
     * POST到 serverUrl + path，结果在主线程回调
     */
    public <T extends BaseResponse> void post(String path, final Map<String, String> params,
                                             final Class<T> type, final ResultCallback<T> cb) {
        // Joined by plain concatenation, so server_url needs its trailing slash for "user/login"
        // to land under it. With an empty server_url the URL is malformed, and the callback gets
        // the generic connection error.
        final String url = ShunbDySdkImp.getInstance().getServerUrl() + path;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                String error = null;
                try {
                    // Timeouts are caught first so they get their own message. Every other
                    // failure, such as an HTTP error status or a malformed URL, maps to the
                    // generic server message.
                    body = request(url, params);
                } catch (SocketTimeoutException e) {
                    error = "shunbdy_sdk_tips_http_connect_time_out";
                } catch (Exception e) {
                    error = "shunbdy_sdk_tips_http_connect_server_not";
                }
                final String result = body;
                final String errorName = error;
                // Parsing and the callback both run on the main thread, through a new main-looper
                // Handler for each request.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        T res = toResponse(type, result, errorName);
                        if (cb != null) {
                            cb.onResult(res);
                        }
                    }
                });
            }
        });
    }

    /**
     * errorName holds a string resource name, not text; it is turned into text only on the failure
     * path. If parse throws midway, the partly filled object is dropped and a fresh error response
     * is built.
     */
    private <T extends BaseResponse> T toResponse(Class<T> type, String body, String errorName) {
        if (errorName == null) {
            try {
                T res = BaseResponse.error(type, -1, "");
                res.parse(body);
                return res;
            } catch (Exception e) {
                errorName = "shunbdy_sdk_msg_json_exception";
            }
        }
        return BaseResponse.error(type, -1, ResNames.getInstance(context).getString(errorName));
    }

    private static String request(String url, Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Puts & only between pairs, so {a=1, b=x y} gives a=1&b=x+y. HashMap iteration
                // means the pair order is not fixed.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // A null value is sent as empty, so email=null becomes email=.
                String value = e.getValue() == null ? "" : e.getValue();
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        }
        byte[] out = sb.toString().getBytes("UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The body length is known up front, so fixed-length mode sends Content-Length and the
            // body is not buffered again.
            conn.setFixedLengthStreamingMode(out.length);
            OutputStream os = conn.getOutputStream();
            os.write(out);
            os.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            // The whole body is read into memory and decoded as UTF-8 whatever charset the
            // response declares.
            return buf.toString("UTF-8");
        } finally {
            // Runs even when writing or reading throws, so the connection is always released.
            conn.disconnect();
        }
    }

    private static Map<String, String> form(String... kv) {
        Map<String, String> map = new HashMap<>();
        // Reads arguments as key, value pairs, so form("a","1","b") gives only {a=1}; a repeated
        // key keeps its last value.
        for (int i = 0; i + 1 < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }
}
