/*
 * Chainable payment result. setSeccuss, setFail and setCancel only switch status; they leave
 * errorMsg and extra, which start as empty strings, unchanged.
 */
package com.talvavia.dysdk.entity;

/**
 * 支付结果，extra 原样带回订单的 ext
 */
public class PayResult {
    public enum Status {
        SECCUSS, FAIL, CANCEL
    }

    /**
     * Defaulting to FAIL means a result returned without any status setter reports a failure.
     */
    private Status status = Status.FAIL;
    private String errorMsg = "";
    private String extra = "";

    public PayResult setSeccuss() {
        status = Status.SECCUSS;
        return this;
    }

    public PayResult setFail() {
        status = Status.FAIL;
        return this;
    }

    public PayResult setCancel() {
        status = Status.CANCEL;
        return this;
    }

    /**
     * Only SECCUSS counts; CANCEL is reported as not successful, the same as FAIL.
     */
    public boolean isSeccuss() {
        return status == Status.SECCUSS;
    }

    public Status getStatus() {
        return status;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public PayResult setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
        return this;
    }

    public String getExtra() {
        return extra;
    }

    public PayResult setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    @Override
    public String toString() {
        return "PayResult{status=" + status + ", errorMsg=" + errorMsg + ", extra=" + extra + "}";
    }
}
