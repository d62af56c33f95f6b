/*
 * Chainable result of an exit request. status defaults to CANCEL and errorMsg to an empty string,
 * so a result built without calling any setter reports a cancelled exit.
 */
package com.talvavia.dysdk.entity;

/**
 * 退出结果
 */
public class ExitResult {
    public enum Status {
        SECCUSS, CANCEL
    }

    private Status status = Status.CANCEL;
    private String errorMsg = "";

    public Status getStatus() {
        return status;
    }

    public ExitResult setStatus(Status status) {
        this.status = status;
        return this;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public ExitResult setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
        return this;
    }

    @Override
    public String toString() {
        return "ExitResult{status=" + status + ", errorMsg=" + errorMsg + "}";
    }
}
