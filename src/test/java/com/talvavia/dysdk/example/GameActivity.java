package com.talvavia.dysdk.example;

import android.app.Activity;
import android.os.Bundle;

import com.talvavia.dysdk.ShunbDySdk;
import com.talvavia.dysdk.entity.ExitResult;
import com.talvavia.dysdk.entity.LoginResult;
import com.talvavia.dysdk.entity.PayResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The example game: the part a game that hosts the SDK plays. It starts the SDK, asks it to log
 * in, and prints every result the SDK hands back.
 */
public class GameActivity extends Activity implements ShunbDySdk.SdkCallback {
    public final List<Object> results = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShunbDySdk.getInstance().init(this, this);
        ShunbDySdk.getInstance().login(this);
    }

    @Override
    public void onLoginResult(LoginResult result) {
        print(result);
    }

    @Override
    public void onPayResult(PayResult result) {
        print(result);
    }

    @Override
    public void onExitResult(ExitResult result) {
        print(result);
    }

    private void print(Object result) {
        System.out.println("game got " + result);
        results.add(result);
    }
}
