// Stand-in for the Facebook SDK's AppEventsLogger: instead of uploading, each event is written as one
// line with android.util.Log.i, tag "AppEventsLogger":
// "event=<name> [valueToSum=<v>] key=value ..." ; purchases "event=fb_mobile_purchase revenue=<v> currency=<code> ...";
// activateApp "activateApp package=<package>".
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.TreeSet;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {
    }

    /**
     * The Context is ignored here, while the Facebook SDK's newLogger uses it to find the app's
     * Facebook application id.
     */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    /**
     * Only a single line is logged; the Facebook SDK's activateApp also starts tracking the app's
     * activity lifecycle from then on.
     */
    public static void activateApp(Application application) {
        Log.i(TAG, "activateApp" + (application == null ? "" : " package=" + application.getPackageName()));
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, "event=" + eventName + format(parameters));
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.i(TAG, "event=" + eventName + " valueToSum=" + valueToSum + format(parameters));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        if (purchaseAmount == null || currency == null) {
            Log.w(TAG, "logPurchase needs an amount and a currency");
            return;
        }
        Log.i(TAG, "event=fb_mobile_purchase revenue=" + purchaseAmount.toPlainString()
                + " currency=" + currency.getCurrencyCode() + format(parameters));
    }

    /**
     * " key=value" for each parameter, keys sorted
     */
    @SuppressWarnings("deprecation")
    private static String format(Bundle parameters) {
        StringBuilder sb = new StringBuilder();
        if (parameters != null) {
            for (String key : new TreeSet<String>(parameters.keySet())) {
                sb.append(' ').append(key).append('=').append(parameters.get(key));
            }
        }
        return sb.toString();
    }
}
