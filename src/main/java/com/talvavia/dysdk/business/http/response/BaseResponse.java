/*
 * Holds one server reply as code, message and data object. The defaults already read as a failure:
 * code -1, empty message, empty data. parse replaces them from JSON text. error builds any
 * subclass through its no-argument constructor with a chosen code and message, which is how
 * ServerApi makes its starting object and its failure replies.
 */
package com.talvavia.dysdk.business.http.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器应答 {"code":0,"msg":"..","data":{..}}，code为0表示成功
 */
public class BaseResponse {
    protected int code = -1;
    protected String msg = "";
    protected JSONObject data = new JSONObject();

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return msg;
    }

    /**
     * data的JSON文本，没有时为"{}"
     */
    public String getData() {
        return data.toString();
    }

    public String getDataString(String key) {
        return data.optString(key);
    }

    public void parse(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        // getInt throws when code is missing or not a number, and ServerApi turns that into a JSON
        // error; msg and data may be absent.
        code = obj.getInt("code");
        msg = obj.optString("msg");
        JSONObject d = obj.optJSONObject("data");
        data = d != null ? d : new JSONObject();
    }

    /**
     * 生成一个失败的应答（网络错误、解析错误等）
     */
    public static <T extends BaseResponse> T error(Class<T> type, int code, String msg) {
        T res;
        try {
            // Subclasses need an accessible no-argument constructor, or this throws
            // IllegalArgumentException.
            res = type.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException(type.getName(), e);
        }
        res.code = code;
        res.msg = msg;
        return res;
    }

    @Override
    public String toString() {
        return "code=" + code + ", msg=" + msg + ", data=" + data;
    }
}
