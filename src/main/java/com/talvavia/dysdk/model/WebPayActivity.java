package com.talvavia.dysdk.model;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.ClientCertRequest;
import android.webkit.ConsoleMessage;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talvavia.dysdk.ShunbDySdkImp;
import com.talvavia.dysdk.util.UserAgentUtil;
import com.talvavia.dysdk.entity.PayParams;
import com.talvavia.dysdk.entity.PayResult;
import com.talvavia.dysdk.entity.PayWay;
import com.talvavia.dysdk.ui.activity.Pay3Activity;
import com.talvavia.dysdk.ui.activity.PayWayActivity;

import java.net.URLEncoder;
import java.util.Map;

/**
 * 结算台支付，包括paypal,zgold,mycard
 */
public class WebPayActivity extends BasePayHandler {

    private WebView webView;
    private TextView statusText;
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            logError("shouldOverrideUrlLoading " + url);
            //自行处理短信跳转
            if (url.startsWith("sms")) {
                Uri uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                activity.startActivity(it);
                return true;
            } else if (url.contains("status=200") && url.contains("transactionId=")) {
                //成功支付
                reportCheckoutPaySuccess();
                //发送结果
                PayResult payResult = new PayResult();
                payResult.setSeccuss().setErrorMsg(getString("shunbdy_sdk_msg_succ_pay"));
                finishWithResult(payResult);
                return true;
            } else if (url.startsWith("qqes://order/")) {
                //成功支付
                reportCheckoutPaySuccess();
                //发送结果
                PayResult payResult = new PayResult();
                payResult.setSeccuss().setErrorMsg(getString("shunbdy_sdk_msg_succ_pay"));
                finishWithResult(payResult);
                return true;
            } else if (url.startsWith("qqy://closeWindow")) {
                //支付失败或者取消支付
                PayResult payResult = new PayResult();
                payResult.setFail().setErrorMsg(getString("shunbdy_sdk_msg_fail_pay"));
                finishWithResult(payResult);
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            logError("shouldOverrideUrlLoading1  " );
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            logError("onPageStarted " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dismissProgress();
        }

        // 老版本回调
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            //自己定义异常处理
            StringBuilder builder = new StringBuilder();
            builder.append("错误代码:" + errorCode + "\n")
                    .append("描述:" + description + "\n")
                    .append("地址:" + failingUrl);
            webView.setVisibility(View.VISIBLE);
            logError("onReceivedError0 " + builder.toString());
        }

        // 新版本回调
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            //自己定义异常处理
            //error 可显示错误代码error.getErrorCode()，描述error.getDescription()
            //request 可显示地址等request.getUrl()
            logError("onReceivedError1 " + error.toString());
            webView.setVisibility(View.VISIBLE);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            //error 可显示错误代码error.getErrorCode()，描述error.getDescription()
            //request 可显示地址等request.getUrl()
            logError("onReceivedHttpError " + errorResponse.toString());
            webView.setVisibility(View.VISIBLE);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
            logError("onReceivedSslError " + error.toString());
            webView.setVisibility(View.VISIBLE);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
            super.onReceivedClientCertRequest(view, request);
            logError("onReceivedClientCertRequest ");
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
            logError("onReceivedHttpAuthRequest " + host);
        }
    };
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            updateProgress(getString("shunbdy_sdk_msg_loading2") + "(" + newProgress + "/100)...");
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            logError("onConsoleMessage " + consoleMessage.message());
            return super.onConsoleMessage(consoleMessage);
        }
    };

    public WebPayActivity(Activity activity, PayParams payParams) {
        super(activity, payParams);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.setContentView(ResourceUtil.getLayoutId("shunbdysdk_activity_pay"));
        statusText = findView("shunbdy_sdk_pay_tview_msg");
        webView = findView("shunbdy_sdk_pay_webview");
        statusText.setVisibility(View.GONE);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
        // chrome://inspect/#devices，只在 debuggable 包里打开
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            int flags = activity.getApplicationInfo().flags;
            if ((flags &= ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            }
        }
        WebSettings set = webView.getSettings();
        set.setJavaScriptEnabled(true);
        //缓存设置
        set.setCacheMode(WebSettings.LOAD_DEFAULT);
        //设置宽度适应
        set.setUseWideViewPort(true);//自适应手机屏幕
        set.setLoadWithOverviewMode(true);
        //隐藏系统缩放控件
        set.setBuiltInZoomControls(false);
        set.setSupportZoom(false);
        set.setDisplayZoomControls(false);
        //设置支持JS新建窗口
        set.setJavaScriptCanOpenWindowsAutomatically(true);
        set.setAllowFileAccess(true);
        set.setLoadsImagesAutomatically(true);
        set.setDefaultTextEncodingName("utf-8");
        //User-Agent说明：指定发起请求的用户代理（网络请求工具类型（版本）、操作系统（版本）、浏览器及版本、浏览器渲染引擎、浏览器语言，浏览器插件等）。
        String userAgent = set.getUserAgentString();
        userAgent = (userAgent == null ? UserAgentUtil.getUserAgent() : userAgent + " " + UserAgentUtil.getUserAgent());
        set.setUserAgentString(userAgent);
        //隐藏滑动条
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setScrollbarFadingEnabled(true);
        webView.setDrawingCacheEnabled(false);
        webView.clearCache(false);
        openPayWayPicker();

    }

    @SuppressLint("NewApi")
    @Override
    public void onStart() {
        super.onStart();
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @SuppressLint("NewApi")
    @Override
    public void onStop() {
        super.onStop();
        webView.onPause();

    }

    @SuppressLint("NewApi")
    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }

    @SuppressLint("NewApi")
    @Override
    public void onRestart() {
        super.onRestart();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logError("onActivityResult requestCode========>> " + requestCode + " " + resultCode);
        if (requestCode == 100001) {
            int payWayId = data.getIntExtra("payWayId", -1);
            PayWay way = null;
            for (PayWay payWay : PayWay.values()) {
                if (payWay.getId() == payWayId) {
                    way = payWay;
                    break;
                }
            }
            if (way == null) {
                //错误或取消
                PayResult result = new PayResult();
                result.setCancel().setErrorMsg(getString("shunbdy_sdk_msg_fail_pay_cancel")).setExtra(payParams.getExt());
                finishWithResult(result);
            } else if (way == PayWay.PAYPAL) {
                webView.setVisibility(View.VISIBLE);
                String url = buildPayUrl(way.getUrl());
                reportPayStart();
                webView.loadUrl(url);
            } else if (way == PayWay.MYCARD) {
                webView.setVisibility(View.VISIBLE);
                String url = buildPayUrl(way.getUrl());
                reportPayStart();
                webView.loadUrl(url);
            } else if (way == PayWay.GOOGLE) {
                webView.setVisibility(View.GONE);
                //直接跳到对应的支付界面
                Intent intent = new Intent(activity, Pay3Activity.class);
                intent.putExtra("payParams", payParams);
                activity.startActivity(intent);
                activity.finish();
            } else if (way == PayWay.ZGOLD) {
                webView.setVisibility(View.VISIBLE);
                String url = buildPayUrl(way.getUrl());
                reportPayStart();
                webView.loadUrl(url);
            } else if (way == PayWay.ONESTORE) {
                webView.setVisibility(View.GONE);
                //直接跳到对应的支付界面
                Intent intent = new Intent(activity, Pay3Activity.class);
                intent.putExtra("payParams", payParams);
                activity.startActivity(intent);
                activity.finish();
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            //取消
            PayResult result = new PayResult();
            result.setCancel().setErrorMsg(getString("shunbdy_sdk_msg_fail_pay_cancel")).setExtra(payParams.getExt());
            finishWithResult(result);
        }
    }

    private void finishWithResult(final PayResult payResult, boolean toFinish) {
        payResult.setExtra(payParams.getExt());
        ShunbDySdkImp.getInstance().onPayResult(activity, payResult, toFinish);
    }

    private void finishWithResult(final PayResult payResult) {
        finishWithResult(payResult, true);
    }

    public void reload(View view) {
        webView.setVisibility(View.VISIBLE);
        webView.reload();
    }

    private void reportPayStart() {
        //上报上游渠道信息
        ShunbDySdkImp.getInstance().trackPayStart(payParams.getCurrency(), payParams.getFee());
    }

    private void reportCheckoutPaySuccess() {
        //上报计算台支付成功上游渠道,多个渠道
        ShunbDySdkImp.getInstance().logPurchase(payParams.getFee(), payParams.getCurrency());
        ShunbDySdkImp.getInstance().trackPurchase(payParams.getFee(), payParams.getCurrency());
        ShunbDySdkImp.getInstance().reportPurchase(payParams.getFee(), payParams.getCurrency());
    }

    private String buildPayUrl(String url) {
        String urlTxt = (url == null || url.trim().isEmpty()) ? "https://gateway.example/" : url;
        urlTxt = (urlTxt.startsWith("http://") || urlTxt.startsWith("https://")) ? urlTxt : "https://gateway.example/" + urlTxt;
        StringBuilder builder = new StringBuilder();
        builder.append(urlTxt + "?");
        Map<String, String> payKeyMap = payParams.toMap();
        for (Map.Entry<String, String> entry : payKeyMap.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue() == null ? "" : entry.getValue().trim();
            try {
                value = URLEncoder.encode(value, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            builder.append(key + "=" + value + "&");
        }
        builder.append("lt=th");
        logError(builder.toString());
        return builder.toString();
    }

    private void openPayWayPicker() {
        if ("xmt".equals(ShunbDySdkImp.getInstance().getRegion())) {
            //选择支付方式
            webView.setVisibility(View.GONE);
            Intent intent = new Intent(activity, PayWayActivity.class);
            intent.putExtra("payType", 2);
            activity.startActivityForResult(intent, 100001);


        } else if ("gat".equals(ShunbDySdkImp.getInstance().getRegion())) {
            webView.setVisibility(View.GONE);
            Intent intent = new Intent(activity, PayWayActivity.class);
            intent.putExtra("payType", 2);
            activity.startActivityForResult(intent, 100001);
        } else {
            //选择支付方式
            webView.setVisibility(View.GONE);
            Intent intent = new Intent(activity, PayWayActivity.class);
            intent.putExtra("payType", 2);
            activity.startActivityForResult(intent, 100001);
        }
    }
}
