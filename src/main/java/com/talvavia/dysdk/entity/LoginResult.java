/*
 * Chainable login result handed to the game. A fresh instance reports LOGOUT with an empty
 * errorMsg and a null uid, token and account. On success LoginLayout writes into the shared
 * instance held by ShunbDySdkImp, and for each failure it builds a new instance.
 */
package com.talvavia.dysdk.entity;

/**
 * 登录结果：交给游戏的用户信息和状态
 */
public class LoginResult {
    public enum Status {
        SECCUSS, FAIL, CANCEL, LOGOUT
    }

    private Status status = Status.LOGOUT;
    private String errorMsg = "";
    private String uid;
    private String token;
    private String account;

    /**
     * True only for SECCUSS; FAIL, CANCEL and LOGOUT all return false.
     */
    public boolean isSeccuss() {
        return status == Status.SECCUSS;
    }

    public Status getStatus() {
        return status;
    }

    public LoginResult setStatus(Status status) {
        this.status = status;
        return this;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public LoginResult setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
        return this;
    }

    public String getUid() {
        return uid;
    }

    public LoginResult setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public String getToken() {
        return token;
    }

    public LoginResult setToken(String token) {
        this.token = token;
        return this;
    }

    public String getAccount() {
        return account;
    }

    public LoginResult setAccount(String account) {
        this.account = account;
        return this;
    }

    @Override
    public String toString() {
        // token is left out of the string form, while uid and account are included.
        return "LoginResult{status=" + status + ", uid=" + uid + ", account=" + account + ", errorMsg=" + errorMsg + "}";
    }
}
