/*
 * Order parameters the game passes in: product id and name, a double fee, a currency and a
 * free-form ext string. Setters chain. toMap builds the ordered string map sent to the server, and
 * the Parcelable implementation lets the object travel in an Intent or Bundle. The string fields
 * default to empty strings and the currency defaults to USD.
 */
package com.talvavia.dysdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 游戏下单参数：商品、金额、币种和游戏自己的透传参数 ext
 */
public class PayParams implements Parcelable {

    /**
     * 币种，getValue 为 ISO 4217 代码
     */
    public enum Currency {
        /**
         * The parcel stores name() and reads it back with valueOf, not getValue(), so the constant
         * names themselves are what must round-trip.
         */
        USD("USD"), TWD("TWD"), HKD("HKD"), MYR("MYR"), THB("THB"), KRW("KRW"), CNY("CNY");

        private final String value;

        Currency(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private String productId = "";
    private String productName = "";
    private double fee;
    private Currency currency = Currency.USD;
    private String ext = "";

    public PayParams() {
    }

    /**
     * Reads fields in the same order that writeToParcel writes them. Changing either order without
     * the other shifts every later value.
     */
    protected PayParams(Parcel in) {
        productId = in.readString();
        productName = in.readString();
        fee = in.readDouble();
        // valueOf throws IllegalArgumentException when the string is not a declared constant name.
        currency = Currency.valueOf(in.readString());
        ext = in.readString();
    }

    public String getProductId() {
        return productId;
    }

    public PayParams setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public String getProductName() {
        return productName;
    }

    public PayParams setProductName(String productName) {
        this.productName = productName;
        return this;
    }

    public double getFee() {
        return fee;
    }

    public PayParams setFee(double fee) {
        this.fee = fee;
        return this;
    }

    public Currency getCurrency() {
        return currency;
    }

    public PayParams setCurrency(Currency currency) {
        this.currency = currency;
        return this;
    }

    public String getExt() {
        return ext;
    }

    public PayParams setExt(String ext) {
        this.ext = ext;
        return this;
    }

    /**
     * 服务端下单、结算台地址所需的参数
     */
    public Map<String, String> toMap() {
        // LinkedHashMap keeps insertion order, so keys come out as productId, productName, fee,
        // currency, ext.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("productId", productId);
        map.put("productName", productName);
        // String.valueOf(double) always keeps a decimal part: fee 4.99 gives "4.99" and fee 30
        // gives "30.0".
        map.put("fee", String.valueOf(fee));
        // Sends the ISO code from getValue, unlike the parcel, which stores the constant name.
        map.put("currency", currency.getValue());
        map.put("ext", ext);
        return map;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productId);
        dest.writeString(productName);
        dest.writeDouble(fee);
        dest.writeString(currency.name());
        dest.writeString(ext);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PayParams> CREATOR = new Creator<PayParams>() {
        @Override
        public PayParams createFromParcel(Parcel in) {
            return new PayParams(in);
        }

        @Override
        public PayParams[] newArray(int size) {
            return new PayParams[size];
        }
    };
}
