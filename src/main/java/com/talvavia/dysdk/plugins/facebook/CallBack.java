/*
 * Callback contracts for the Facebook plugin: one method for deferred app links, one interface for
 * share and invite results, and one interface for login results that carry a user id and a token.
 */
package com.talvavia.dysdk.plugins.facebook;

/**
 * Facebook插件回调。FacebookSdk2 按方法名反射调用，所以方法都须是 public（接口方法即是）。
 */
public interface CallBack {

    /**
     * 延迟深度链接结果，没有时为空字符串（在子线程回调）
     * @param url
     */
    void fetchDeferredAppLinkData_callBack(String url);

    /**
     * 分享结果（邀请对话框同样使用，onSuccess 收到邀请结果的JSON）
     */
    interface ShareCallBack {
        void onSuccess(String postId);

        void onCancel();

        void onError(String error);
    }

    /**
     * 登录结果
     */
    interface LoginCallBack {
        void onSuccess(String userId, String token);

        void onCancel();

        void onError(String error);
    }
}
