/*
 * Starts GameActivity under Robolectric; its onCreate initialises the SDK and asks it to log in.
 * The test then runs SdkServer on the port of the SDK's server URL and builds the activity the
 * game started as LoginActivity. It prints each visible text view of that screen, depth first, and
 * requires at least one. The server is stopped in a finally block even when an assert fails.
 */
package com.talvavia.dysdk.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvavia.dysdk.ShunbDySdkImp;
import com.talvavia.dysdk.server.SdkServer;
import com.talvavia.dysdk.ui.activity.LoginActivity;

import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): runs the example game under Robolectric against the server stand-in and
 * prints the visible fields and buttons of the login screen the SDK opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        // setup drives the game through onCreate, so the intent from its login call is already
        // recorded when it is read below.
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        SdkServer server = new SdkServer();
        // URI.getPort gives -1 when the URL names no port, so the server only matches the SDK's
        // URL if the URL states one.
        server.start(URI.create(ShunbDySdkImp.getInstance().getServerUrl()).getPort());
        try {
            Intent started = shadowOf(game).getNextStartedActivity();
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
            System.out.println("The SDK opened " + started.getComponent().getClassName() + ":");
            int shown = print(login.getWindow().getDecorView());
            assertTrue(shown > 0);
        } finally {
            server.stop();
        }
    }

    /**
     * Returns how many text views it printed in this subtree; a Button or EditText counts as well,
     * since both extend TextView.
     */
    private static int print(View view) {
        // A view that is not VISIBLE is skipped with its whole subtree, so hidden fields neither
        // print nor count.
        if (view.getVisibility() != View.VISIBLE) {
            return 0;
        }
        int shown = 0;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // One line per view: class simple name, quoted text, then the quoted hint when there
            // is one.
            System.out.println("  " + view.getClass().getSimpleName() + " \"" + text.getText() + "\""
                    + (text.getHint() == null ? "" : " hint \"" + text.getHint() + "\""));
            shown++;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown += print(((ViewGroup) view).getChildAt(i));
            }
        }
        return shown;
    }
}
