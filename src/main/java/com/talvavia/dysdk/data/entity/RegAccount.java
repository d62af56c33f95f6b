/*
 * Immutable pair of the account name and password returned by registration;
 * LoginLayout.setRegAccount copies both into its login fields.
 */
package com.talvavia.dysdk.data.entity;

/**
 * 注册返回的账号和密码
 */
public class RegAccount {
    private final String account;
    private final String password;

    public RegAccount(String account, String password) {
        this.account = account;
        this.password = password;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }
}
