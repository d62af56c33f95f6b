/*
 * Carries the outcome of an asynchronous task as a success flag, message, data and exception. Its
 * setters return this, so they chain.
 */
package com.talvavia.dysdk.common.entity;

/**
 * 异步任务的结果
 */
public class ApiResult<T> {
    /**
     * Starts false, so a result counts as failed until markSuccess is called.
     */
    private boolean success;
    private String message = "";
    private T data;
    private Exception exception;

    public ApiResult<T> fail() {
        success = false;
        return this;
    }

    public ApiResult<T> markSuccess() {
        success = true;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public ApiResult<T> setMessage(String message) {
        this.message = message;
        return this;
    }

    public T getData() {
        return data;
    }

    public ApiResult<T> setData(T data) {
        this.data = data;
        return this;
    }

    public Exception getException() {
        return exception;
    }

    /**
     * 没有消息时用异常信息作消息
     */
    public ApiResult<T> setException(Exception exception) {
        this.exception = exception;
        // A message set earlier wins over the exception text; with no message, a null exception
        // leaves the message "null".
        if (message == null || message.isEmpty()) {
            message = String.valueOf(exception);
        }
        return this;
    }
}
