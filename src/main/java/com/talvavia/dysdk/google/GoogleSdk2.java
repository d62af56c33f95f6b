/*
 * Wraps three Google services for an Android app: Firebase Analytics event logging, advertising-ID
 * lookup, and Google Sign-In. The constructor binds a FirebaseAnalytics instance, and each upload
 * method packs its arguments into a Bundle and logs one named event. The advertising ID is cached
 * in an instance field, fetched on a background thread under a lock, and delivered by reflection
 * to any object with an onGetAdvertId(String) method. For sign-in, showGoogleLogin starts the
 * sign-in activity, the caller's onActivityResult hands the returned Intent to getIdToken, and
 * logoutGoogle signs the account out.
 */
package com.talvavia.dysdk.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.Method;

public final class GoogleSdk2 {
    /**
     * Only the public constructor assigns this, so an instance built any other way leaves it null
     * and every upload method returns without logging.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    private GoogleSdk2() {
    }

    /**
     * A null context fails fast with NullPointerException instead of producing an instance whose
     * uploads silently do nothing.
     */
    public GoogleSdk2(Context context) {
        if (context == null) {
            throw new NullPointerException("context is null");
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void uploadLogin() {
        if (mFirebaseAnalytics == null) {
            return;
        }

        mFirebaseAnalytics.logEvent("login", null);
    }

    /**
     * Both register kinds share the "Register" event and differ only in the "regWay" parameter,
     * which the two public wrappers set to "normal" or "oneKey".
     */
    private void uploadRegister(String way) {
        if (mFirebaseAnalytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("regWay", way);

        mFirebaseAnalytics.logEvent("Register", bundle);
    }

    public void uploadNormalRegister() {
        uploadRegister("normal");
    }

    public void uploadOneKeyRegister() {
        uploadRegister("oneKey");
    }

    /**
     * Builds the same two-parameter bundle as uploadPurchase and logs it as "add_payment_info";
     * note the argument order is currency then price here but price then currency there.
     */
    public void uploadOrder(String currency, double price) {
        if (mFirebaseAnalytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("currency", currency);
        bundle.putDouble("price", price);

        mFirebaseAnalytics.logEvent("add_payment_info", bundle);
    }

    public void uploadPurchase(double price, String currency) {
        if (mFirebaseAnalytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("currency", currency);
        bundle.putDouble("price", price);
        mFirebaseAnalytics.logEvent("ecommerce_purchase", bundle);
    }

    public void uploadInvite() {
        if (mFirebaseAnalytics == null) {
            return;
        }
        mFirebaseAnalytics.logEvent("invite", null);
    }

    public void uploadShare() {
        if (mFirebaseAnalytics == null) {
            return;
        }
        mFirebaseAnalytics.logEvent("share", null);
    }

    /**
     * The flag is stored as an int, so true becomes success=1 and false becomes success=0.
     */
    public void uploadCompletedTutorial(String content, String contentId, boolean success) {
        if (mFirebaseAnalytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putString("contentId", contentId);
        bundle.putInt("success", success ? 1 : 0);
        mFirebaseAnalytics.logEvent("tutorial_complete", bundle);
    }

    public void uploadAchievedLevel(String level) {
        if (mFirebaseAnalytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("level", level);
        mFirebaseAnalytics.logEvent("level_up", bundle);
    }

    public void uploadSpentCredits(String content, String contentId, String contentType, double num) {
        if (mFirebaseAnalytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        bundle.putString("contentId", contentId);
        bundle.putString("content_type", contentType);
        bundle.putDouble("num", num);

        mFirebaseAnalytics.logEvent("spend_virtual_currency", bundle);
    }

    public void uploadUnlockedAchievement(String description) {
        if (mFirebaseAnalytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("description", description);

        mFirebaseAnalytics.logEvent("unlock_achievement", bundle);
    }

    public void uploadViewedContent(String contentType, String content, String contentId, String currency, double price) {
        if (mFirebaseAnalytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("content_type", contentType);
        bundle.putString("content", content);
        bundle.putString("contentId", contentId);
        bundle.putString("currency", currency);
        bundle.putDouble("price", price);

        mFirebaseAnalytics.logEvent("select_content", bundle);
    }

    public void uploadPassNum(int num) {
        if (mFirebaseAnalytics == null) {
            return;
        }
    }

    /**
     * An empty or blank value means no ID has been fetched yet; once a lookup succeeds it holds
     * the ID and later calls answer from it without starting a thread.
     */
    private String advertId = "";
    /**
     * Serializes background lookups: a thread that waited here re-checks advertId and reuses the
     * ID a previous thread stored instead of querying the service again.
     */
    private final Object lock = new Object();
    /**
     * 获取google广告ID，未缓存时在子线程中获取，结果通过callback的onGetAdvertId(String)方法返回
     *
     * @param context 一般使用全局context
     */
    public void getAdvertId(final Context context, final Object callback) {
        // Returning here also means the callback is never invoked.
        if (context == null || lock == null) {
            return;
        }

        //保存过，就直接拿过来小用
        if (advertId == null || advertId.trim().isEmpty()) {
            //开启子线程
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The unlocked check above only decides whether to start a thread; this locked
                    // re-check stops two overlapping calls from both fetching the ID.
                    synchronized (lock) {
                        //保存过，就直接拿过来小用
                        if (advertId == null || advertId.trim().isEmpty()) {
                            AdvertisingIdClient.Info idInfo;
                            try {
                                // This call blocks, which is why it runs on a new thread rather
                                // than the caller's. If it throws, the error is only printed: the
                                // callback is never invoked and advertId stays empty, so the next
                                // call tries again.
                                idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                                advertId = idInfo.getId();
                                if (callback != null) {
                                    try {
                                        // The callback can be any object exposing a public
                                        // onGetAdvertId(String), since getMethod finds only public
                                        // methods, inherited ones included. A missing method or an
                                        // exception thrown by it is printed and swallowed. In this
                                        // branch the callback runs on the background thread.
                                        Method method = callback.getClass().getMethod("onGetAdvertId", String.class);
                                        method.setAccessible(true);
                                        method.invoke(callback, advertId);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Another thread filled the cache while this one waited for the lock,
                            // so the stored ID is delivered, still on the background thread.
                            if (callback != null) {
                                try {
                                    Method method = callback.getClass().getMethod("onGetAdvertId", String.class);
                                    method.setAccessible(true);
                                    method.invoke(callback, advertId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                }
            }).start();

        } else {
            // Cached path: the callback runs synchronously on the caller's thread before
            // getAdvertId returns.
            if (callback != null) {
                try {
                    Method method = callback.getClass().getMethod("onGetAdvertId", String.class);
                    method.setAccessible(true);
                    method.invoke(callback, advertId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    //////////////google登陆
    public void showGoogleLogin(Activity activity,int requestCode,String serverClientId){
        if(activity == null){
            return;
        }
        // Initialize sign in options, requesting the email and an ID token for the given server client id
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(serverClientId)
                .build();

        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(activity, gso);
        Intent intent = googleSignInClient.getSignInIntent();
        // The result comes back to the activity's onActivityResult under this requestCode; its
        // Intent must be passed to getIdToken to read the token.
        activity.startActivityForResult(intent, requestCode);
    }
    public void logoutGoogle(Activity activity){
        if(activity == null){
            return;
        }

        // These options do not request an ID token; they only serve to build a client that can
        // call signOut.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(activity, gso);
        // signOut is a sign-out handler and onComplete is a callback
        googleSignInClient.signOut()
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                });
    }
    /**
     * Returns "" when activity is null or when sign-in failed or was cancelled; otherwise it
     * returns whatever ID token the account reports. The activity is only null-checked, never
     * otherwise used.
     */
    public String getIdToken(Activity activity,Intent data){
        String idToken = "";
        try {
            if(activity != null) {
                // The Task returned from this call is always completed, no need to attach
                // a listener.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                // getResult(ApiException.class) rethrows a sign-in failure as ApiException, which
                // the first handler catches; any other exception falls to the second handler, and
                // in both cases idToken keeps its empty default.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                idToken = account.getIdToken();
            }
        } catch (ApiException e) {
            e.printStackTrace();
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
        } catch (Exception e) {
            e.printStackTrace();
        }

        return idToken;
    }
}
