/*
 * Keeps the remembered account, password and auto-login flag in SharedPre under fixed keys, behind
 * a lazily created singleton. The getters return "" or false when nothing was saved.
 */
package com.talvavia.dysdk.data;

import android.content.Context;

import com.talvavia.dysdk.model.SharedPre;

/**
 * 本地保存的账号信息
 */
public class DataManager {
    private static final String KEY_ACCOUNT = "shunbdy_sdk_account";
    private static final String KEY_PASSWORD = "shunbdy_sdk_password";
    private static final String KEY_AUTO_LOGIN = "shunbdy_sdk_auto_login";

    /**
     * volatile together with the double check below, so racing threads build only one instance;
     * the first caller's context is the one passed to SharedPre.
     */
    private static volatile DataManager instance;
    private final SharedPre sharedPre;

    private DataManager(Context context) {
        sharedPre = SharedPre.getInstance(context);
    }

    public static DataManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DataManager.class) {
                if (instance == null) {
                    instance = new DataManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 保存账号，password 为空表示不记住密码
     */
    public void saveAccount(String account, String password) {
        // Null is stored as an empty string, so getAccount and getPassword return "" both when
        // nothing was saved and when null was saved.
        sharedPre.putString(KEY_ACCOUNT, account == null ? "" : account);
        sharedPre.putString(KEY_PASSWORD, password == null ? "" : password);
    }

    public String getAccount() {
        return sharedPre.getString(KEY_ACCOUNT, "");
    }

    public String getPassword() {
        return sharedPre.getString(KEY_PASSWORD, "");
    }

    public void setAutoLogin(boolean autoLogin) {
        sharedPre.putBoolean(KEY_AUTO_LOGIN, autoLogin);
    }

    public boolean isAutoLogin() {
        return sharedPre.getBoolean(KEY_AUTO_LOGIN, false);
    }
}
