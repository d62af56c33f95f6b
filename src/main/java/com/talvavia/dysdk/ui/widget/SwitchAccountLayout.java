/*
 * Shows a panel that offers to enter the game with the account already logged in or to switch to
 * another account. Visibility is decided once, in the constructor, from the SDK's current
 * LoginResult: only a successful login shows the panel, together with that account's name. Both
 * buttons forward to SwitchAccountCallback, so the host decides what entering or switching does.
 */
package com.talvavia.dysdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.talvavia.dysdk.ShunbDySdkImp;
import com.talvavia.dysdk.entity.LoginResult;

/**
 * 切换账号面板：已登录时显示当前账号
 */
public class SwitchAccountLayout extends BaseLayout implements View.OnClickListener {

    public interface SwitchAccountCallback {
        void onSelectAccount(View v);

        void onToLogin(View toLogin);

        void onLogin(View login);
    }

    private SwitchAccountCallback callback;

    public SwitchAccountLayout(Context context, AttributeSet attrs) {
        super(context, attrs, "shunbdysdk_layout_switch_account");
        findView("shunbdy_sdk_switch_account_btn_enter_game", this);
        findView("shunbdy_sdk_switch_account_btn_switch_account", this);
        // Within this class the visibility is set only here, so a later login or logout does not
        // change it.
        LoginResult loginResult = ShunbDySdkImp.getInstance().getLoginResult();
        boolean login = loginResult != null && loginResult.isSeccuss();
        setVisibility(login ? View.VISIBLE : View.GONE);
        if (login) {
            ((TextView) findView("shunbdy_sdk_switch_account_tview_accountInfo")).setText(loginResult.getAccount());
        }
    }

    public void setCallBack(SwitchAccountCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before setCallBack are dropped.
        if (callback == null) {
            return;
        }
        int id = v.getId();
        // Enter game maps to onLogin, and switch account maps to onToLogin.
        if (id == resNames.getId("shunbdy_sdk_switch_account_btn_enter_game")) {
            callback.onLogin(v);
        } else if (id == resNames.getId("shunbdy_sdk_switch_account_btn_switch_account")) {
            callback.onToLogin(v);
        }
    }
}
