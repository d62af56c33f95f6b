/*
 * Wraps the Facebook Android SDK so a host can use it while seeing SDK objects only as Object. An
 * instance built with a Context owns an AppEventsLogger, and the upload methods send named events
 * through it. Share, invite and login flows share one CallbackManager from getCallbackManager. The
 * host passes it into getShareDialog, getInviteDialog or registerLoginCallback, and must forward
 * its activity's onActivityResult through onActivityResult so the SDK can deliver results. Results
 * reach host callback objects by reflection on public method names, and any lookup or invoke
 * failure is caught and printed.
 */
package com.talvavia.dysdk.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.internal.LikeButton;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareDialog;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One logger is held per instance, and each constructor call builds a new one, so hosts normally
 * create a single instance and reuse it.
 */
public final class FacebookSdk2 {
    /**
     * 事件上传
     */
    private AppEventsLogger logger;
    /**
     * Other classes cannot call this, so they must supply a Context; an instance made here would
     * keep a null logger, and every upload would silently do nothing.
     */
    private FacebookSdk2(){

    }

    public FacebookSdk2(Context context){
        // Fails before any SDK call, so a null context never reaches AppEventsLogger.
        if(context==null){
            throw new NullPointerException("context is null");
        }
        logger = AppEventsLogger.newLogger(context);
    }

    /**
     * 激活app
     * @param application
     */
    public void activateApp(Application application) {
        // A static SDK call that does not use the instance logger, so it works the same whichever
        // instance calls it.
        AppEventsLogger.activateApp(application);
    }

    /**
     * 上传登录事件
     * @param eventName
     */
    public void uploadLogin(String eventName){

        if(logger != null){
            // The name is sent as given, with no parameters.
            logger.logEvent(eventName);
        }

    }

    /**
     * 上传注册事件
     * @param registerType
     */
    private void uploadRegister(String registerType){

        if(logger != null){
            Bundle parameters = new Bundle();
            // Records how the user registered; the two public wrappers below pass "normal" or
            // "oneKey".
            parameters.putString("fb_registration_method",registerType);
            logger.logEvent("fb_mobile_complete_registration",parameters);
        }

    }

    /**
     * 上传普通注册事件
     */
    public void uploadNormalRegister(){
        uploadRegister("normal");
    }

    /**
     * 上传一键注册事件
     */
    public void uploadOneKeyRegister(){
        uploadRegister("oneKey");
    }

    /**
     * 上传下单事件
     */
    public void uploadOrder(String currency, double fee) {

        if(logger != null){
            // Logged as a plain custom event named "order", with currency and fee as bundle
            // entries; unlike uploadPurchase it does not go through logPurchase.
            Bundle bundle=new Bundle();
            bundle.putString("currency",currency);
            bundle.putDouble("fee",fee);
            logger.logEvent("order",bundle);
        }

    }

    /**
     * 上传支付
     * @param price
     * @param currency
     */
    public void uploadPurchase(double price, String currency) {

        if(logger != null){
            // BigDecimal.valueOf goes through Double.toString, so 9.99 becomes exactly 9.99 rather
            // than its binary expansion. Currency.getInstance needs an ISO 4217 code such as "USD"
            // and throws for unknown codes or null; nothing here catches that, so it reaches the
            // caller.
            logger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance(currency),null);
        }

    }

    /**
     * 上传邀请事件
     */
    public void uploadInvite(){
        if(logger != null){
            logger.logEvent("invite");
        }
    }

    /**
     * 上传分享事件
     */
    public void uploadShare(){
        if(logger != null){
            logger.logEvent("share");
        }
    }

    /**
     * 上传选择了什么等相关事件
     * @param contentData
     * @param contentId
     * @param success
     */
    public void uploadCompletedTutorial(String contentData, String contentId, boolean success) {

        if(logger != null){
            Bundle params = new Bundle();
            // The content data is stored under the key fb_mobile_content_view, and
            // uploadSpentCredits and uploadViewedContent use the same key.
            params.putString("fb_mobile_content_view",contentData);
            params.putString("fb_content_id", contentId);
            // The boolean becomes an int flag, e.g. success=true gives fb_success=1 and false
            // gives 0.
            params.putInt("fb_success", success ? 1 : 0);
            logger.logEvent("fb_mobile_tutorial_completion",params);
        }

    }

    /**
     * 上传达到某一级
     * @param level
     */
    public void uploadAchievedLevel(String level) {

        if(logger != null){
            Bundle params = new Bundle();
            params.putString("fb_level",level);
            logger.logEvent("fb_mobile_level_achieved",params);
        }

    }

    /**
     * 上传花费的钱
     * @param contentData
     * @param contentId
     * @param contentType
     * @param price
     */
    public void uploadSpentCredits(String contentData, String contentId, String contentType, double price) {

        if(logger != null){
            Bundle params = new Bundle();
            params.putString("fb_mobile_content_view",contentData);
            params.putString("fb_content_id", contentId);
            params.putString("fb_content_type", contentType);
            // The price is passed as the event's value to sum rather than as a bundle entry, e.g.
            // 2.5 is added to the event's total value.
            logger.logEvent("fb_mobile_spent_credits",price,params);
        }

    }

    /**
     * 上传解锁成就事件
     * @param description
     */
    public void uploadUnlockedAchievement(String description) {

        if(logger != null){
            Bundle params = new Bundle();
            params.putString("fb_description",description);
            logger.logEvent("fb_mobile_achievement_unlocked",params);
        }

    }

    /**
     * 查看内容
     * @param contentType
     * @param contentData
     * @param contentId
     * @param currency
     * @param price
     */
    public void uploadViewedContent(String contentType, String contentData, String contentId, String currency, double price) {

        if(logger != null){
            Bundle params = new Bundle();
            params.putString("fb_content_type",contentType);
            params.putString("fb_mobile_content_view", contentData);
            params.putString("fb_content_id", contentId);
            // The currency goes only into the bundle as a string, while the price is the event's
            // value to sum.
            params.putString("fb_currency",currency);
            logger.logEvent("fb_mobile_content_view",price,params);
        }

    }

    /**
     * 上传闯关
     * @param passNum
     */
    public void uploadPassNum(int passNum) {

        if(logger != null){
        }

    }

    /**
     * 获取渠道包 ，获取推送参数
     * @param activity:目标Activity
     */
    public void fetchDeferredAppLinkData(Activity activity, final Object callback) {

        // The fetch is asynchronous; the handler runs when it completes, so the callback receives
        // the URL later, not before this method returns.
        AppLinkData.fetchDeferredAppLinkData(activity,
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {

                        // A null link and a link without a target URI both collapse to "", so the
                        // callback always receives a non-null string.
                        String url="";

                        if(appLinkData==null){
                            url="";
                        }else{
                            if(appLinkData.getTargetUri()==null){
                                url="";
                            }else{
                                url=appLinkData.getTargetUri().toString(); }
                        }

                        // With no callback, the fetched URL is discarded.
                        if(callback==null){
                            return;
                        }
                        try {
                            // getMethod finds only public methods, inherited ones included. The
                            // callback must expose exactly
                            // fetchDeferredAppLinkData_callBack(String); otherwise
                            // NoSuchMethodException is caught below.
                            Method method = callback.getClass().getMethod("fetchDeferredAppLinkData_callBack", String.class);
                            // Lets invoke succeed when the method is public but the callback's
                            // class is not, such as an anonymous class in another package.
                            method.setAccessible(true);
                            method.invoke(callback, url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

    }

    public void logOut(){

        // Clears the SDK's current login. Afterwards the token helpers below report expired and
        // return empty strings.
        LoginManager.getInstance().logOut();

    }

    /**
     * 返回LikeView
     * @param context
     * @return
     */
    public FrameLayout getLikeView(Context context){
        // Returned as FrameLayout, which LikeView extends, so callers need no SDK type; the style
        // is set to a plain button.
        LikeView likeView= new LikeView(context);
        likeView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        likeView.setLikeViewStyle(LikeView.Style.BUTTON);

        // Relies on the LikeView's first child being a LinearLayout whose first child is the
        // LikeButton; any other layout throws ClassCastException here.
        LikeButton likeButton=(LikeButton)((LinearLayout)likeView.getChildAt(0)).getChildAt(0);

        likeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Returning false leaves the touch unconsumed, so the button's own click handling
                // still runs.
                return false;
            }
        });

        return likeView;
    }

    public void setObjectIdAndType(FrameLayout likeView,String objectId){

        // Acts only on views from getLikeView; the object type is always PAGE.
        if(likeView!=null&& likeView instanceof LikeView){
            ((LikeView)likeView).setObjectIdAndType(objectId, LikeView.ObjectType.PAGE);
        }

    }

    /**
     * 获取CallbackManager
     * @return
     */
    public Object getCallbackManager(){

        // A new manager is made on every call. The same instance must go both to the registration
        // methods and to onActivityResult, otherwise results never reach the callbacks.
        return CallbackManager.Factory.create();
    }

    /**
     * 需要在activity的onActivityResult调用
     * @param callbackManager
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(Object callbackManager, int requestCode, int resultCode, Intent data){

        // A null or wrong-typed manager is ignored without any error.
        if(callbackManager==null){
            return;
        }
        if(!(callbackManager instanceof CallbackManager)){
            return;
        }

        ((CallbackManager)callbackManager).onActivityResult(requestCode,resultCode,data);
    }

    /**
     * 返回ShareDialog
     * @param activity 目标activity
     * @param shareCallbackManagerObject  CallbackManager
     * @param shareCallback  ShareCallback接口实现
     * @return
     */
    public Object getShareDialog(Activity activity, Object shareCallbackManagerObject, final Object shareCallback){
        ShareDialog shareDialog=null;
        // Returns null when the manager is missing or not a CallbackManager; shareLink then
        // returns immediately for that null.
        if(shareCallbackManagerObject ==null){
            return shareDialog;
        }
        if(!(shareCallbackManagerObject instanceof CallbackManager)){
            return shareDialog;
        }

        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(
                (CallbackManager)shareCallbackManagerObject,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {

                        handleResult(result);

                    }

                    @Override
                    public void onCancel() {
                        if(shareCallback==null){
                            return;
                        }
                        try {
                            // The share callback contract is public onCancel(), onError(String)
                            // and onSuccess(String), each looked up by name on the host object.
                            Method method = shareCallback.getClass().getMethod("onCancel");
                            method.setAccessible(true);
                            method.invoke(shareCallback);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(FacebookException error) {
                        error.printStackTrace();
                        if(shareCallback==null){
                            return;
                        }
                        try {
                            Method method = shareCallback.getClass().getMethod("onError", String.class);
                            method.setAccessible(true);
                            // Passes the exception message, or fixed fallback text when the
                            // exception is null.
                            method.invoke(shareCallback, error==null?" FacebookException is null":error.getMessage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    private void handleResult(Sharer.Result result) {
                        if(shareCallback==null){
                            return;
                        }
                        try {
                            Method method = shareCallback.getClass().getMethod("onSuccess", String.class);
                            method.setAccessible(true);
                            // The SDK's post id is passed as the single String argument.
                            method.invoke(shareCallback, result.getPostId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

        return shareDialog;
    }

    /**
     * 分享link
     * @param context
     * @param shareDialogObject
     * @param url
     * @param tip
     */
    public void shareLink(Context context,  Object shareDialogObject,String url, String tip) {

        if(shareDialogObject ==null){
            return;
        }
        if(!(shareDialogObject instanceof ShareDialog)){
            return;
        }

        // When link content cannot be shown, no dialog opens and the tip text is toasted instead.
        if (ShareDialog.canShow(ShareLinkContent.class)) {

            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .build();
            ((ShareDialog)shareDialogObject).show(content, ShareDialog.Mode.WEB);

        } else {
            // With a null context the fallback is skipped and the call has no visible effect.
            if(context!=null){
                Toast.makeText(context,tip,Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 创建邀请dialog
     * @param activity 目标activity
     * @param inviteCallbackManagerObject CallbackManager
     * @param inviteCallback InviteCallback 接口实现
     * @return
     */
    public Object getInviteDialog(Activity activity,  Object inviteCallbackManagerObject, final Object inviteCallback){
        GameRequestDialog inviteDialog=null;
        // Unlike getShareDialog, a null activity is also rejected here, returning null before any
        // dialog is built.
        if(activity==null){
            return inviteDialog;
        }
        if(inviteCallbackManagerObject ==null){
            return inviteDialog;
        }

        if(!(inviteCallbackManagerObject instanceof CallbackManager)){
            return inviteDialog;
        }

        inviteDialog = new GameRequestDialog(activity);
        inviteDialog.registerCallback((CallbackManager)inviteCallbackManagerObject, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {

                handleResult(result);

            }

            @Override
            public void onCancel() {
                if(inviteCallback ==null){
                    return;
                }
                try {
                    // The invite callback uses the same method names as the share callback:
                    // onCancel(), onError(String) and onSuccess(String).
                    Method method = inviteCallback.getClass().getMethod("onCancel");
                    method.setAccessible(true);
                    method.invoke(inviteCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(FacebookException e) {
                e.printStackTrace();
                if(inviteCallback ==null){
                    return;
                }
                try {
                    Method method = inviteCallback.getClass().getMethod("onError", String.class);
                    method.setAccessible(true);
                    method.invoke(inviteCallback, e==null?" FacebookException is null":e.getMessage());
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }

            private void handleResult(GameRequestDialog.Result result) {
                // Builds the success payload as JSON, e.g. request id "123" with recipients
                // ["a","b"] gives {"request":"123","to":["a","b"]}. With null or empty recipients,
                // "to" is an empty array.
                String requestId = result.getRequestId();
                JSONObject requestJson = new JSONObject();
                try {
                    // JSONObject.put with a null value removes the key, so a null request id
                    // leaves "request" out of the payload.
                    requestJson.put("request", requestId);
                    JSONArray arr = new JSONArray();
                    List<String> recipients = result.getRequestRecipients();
                    if(recipients != null && recipients.size() > 0) {
                        for(int i = 0; i < recipients.size(); ++i) {
                            arr.put(recipients.get(i));
                        }
                    }

                    requestJson.put("to", arr);
                }catch (Exception e) {
                    e.printStackTrace();
                }

                if(inviteCallback==null){
                    return;
                }
                try {
                    Method method = inviteCallback.getClass().getMethod("onSuccess", String.class);
                    method.setAccessible(true);
                    method.invoke(inviteCallback, requestJson.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });

        return inviteDialog;
    }

    /**
     * 通过邀请dialog来邀请
     * @param inviteDialogObject
     * @param tip
     */
    public void showInvite(Object inviteDialogObject, String tip){

        if(inviteDialogObject ==null){
            return;
        }

        if(!( inviteDialogObject instanceof GameRequestDialog)){
            return;
        }

        // Only the message is set on the request content; tip is used as that message.
        GameRequestContent inviteContent = new GameRequestContent.Builder()
                .setMessage(tip)
                .build();
        ((GameRequestDialog) inviteDialogObject).show(inviteContent);

    }

    /**
     *  判断access token
     * 检查用户是否已登录，即检查当前access token是否有效。有些交互需要用户登录成功
     * @return
     */
    public boolean isExpiredOfCurrentAccessToken(){

        // A missing token counts as expired, so true means there is no usable login.
        return AccessToken.getCurrentAccessToken()==null?true:AccessToken.getCurrentAccessToken().isExpired();

    }

    /**
     * 检查用户是否已登录，即检查当前access token是否有效
     * 返回id
     */
    public String getCurrentUserId(){

        // Returns "" when the token is missing or expired; otherwise the user id of the current
        // token.
        return isExpiredOfCurrentAccessToken()?"":AccessToken.getCurrentAccessToken().getUserId();

    }

    /**
     * 检查用户是否已登录，即检查当前access token是否有效
     * 返回token
     */
    public String getCurrentToken(){

        // Same check as getCurrentUserId, returning the token string instead of the id.
        return isExpiredOfCurrentAccessToken()?"":AccessToken.getCurrentAccessToken().getToken();

    }

    /**
     * 登录
     * @param activity
     */
    public void toFBLogin(Activity activity) {

        if(activity==null){
            return;
        }

        List<String> permissionNeeds = new ArrayList<>();
        permissionNeeds.addAll(Arrays.asList("public_profile"));
        permissionNeeds.add("email");
        // Forces the web-view login and asks for public_profile and email. The result arrives only
        // through a callback registered with registerLoginCallback and delivered via
        // onActivityResult, so registration should come before this call.
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_VIEW_ONLY).logInWithReadPermissions(activity, permissionNeeds);

    }

    /**
     * 同步Facebook 登录结果
     * @param loginCallbackManagerObject        CallbackManager
     * @param loginCallback      LoginCallback  接口实现
     */
    public void registerLoginCallback(Object loginCallbackManagerObject, final Object loginCallback) {

        if(loginCallbackManagerObject ==null){
            return;
        }
        if(!(loginCallbackManagerObject instanceof CallbackManager)){
            return;
        }

        // Registers on the LoginManager singleton, so the callback is tied to that shared instance
        // and to the given manager.
        LoginManager.getInstance().registerCallback((CallbackManager)loginCallbackManagerObject, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {

                handleResult(result);

            }

            @Override
            public void onCancel() {
                if(loginCallback==null){
                    return;
                }
                try {
                    Method method = loginCallback.getClass().getMethod("onCancel");
                    method.setAccessible(true);
                    method.invoke(loginCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(FacebookException error) {
                error.printStackTrace();
                if(loginCallback==null){
                    return;
                }
                try {
                    Method method = loginCallback.getClass().getMethod("onError", String.class);
                    method.setAccessible(true);
                    method.invoke(loginCallback, error==null?" FacebookException is null":error.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            private void handleResult(LoginResult result) {
                // Writes the user id to the log at error level under the tag "userid".
                Log.e("userid", "=========>>" + result.getAccessToken().getUserId());
                if(loginCallback==null){
                    return;
                }
                try {
                    // The login callback's onSuccess takes two Strings: user id first, then the
                    // token string.
                    Method method = loginCallback.getClass().getMethod("onSuccess", String.class, String.class);
                    method.setAccessible(true);
                    method.invoke(loginCallback, result.getAccessToken().getUserId(), result.getAccessToken().getToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

    }

}
