/*
 * Exercises three SDK dialogs on a Robolectric activity. Each test shows a dialog, finds its
 * widgets by resource name through ResNames, and clicks its buttons while the shared clicks list
 * records which listeners ran. JUnit makes a new instance for each test method, so each test
 * starts with an empty list.
 */
package com.talvavia.dysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvavia.dysdk.common.model.ResNames;
import com.talvavia.dysdk.ui.dialog.RegEmailDialog;
import com.talvavia.dysdk.ui.dialog.ShareTipsDialog;
import com.talvavia.dysdk.ui.dialog.TipsDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The SDK's dialogs open with their layouts and do their jobs.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * setup() takes the activity through its lifecycle to resumed, so the dialogs built on it have
     * a window to show in.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> clicks = new ArrayList<>();

    /**
     * Ids are resolved at runtime from their string names through ResNames, not from R constants.
     */
    private View view(Dialog dialog, String idName) {
        return dialog.findViewById(ResNames.getInstance(activity).getId(idName));
    }

    /**
     * The cast means idName must name a TextView or a subclass of it, such as a Button.
     */
    private String text(Dialog dialog, String idName) {
        return ((TextView) view(dialog, idName)).getText().toString();
    }

    /**
     * Each call appends its name to clicks, so a test can assert both which listeners fired and in
     * what order.
     */
    private View.OnClickListener record(String name) {
        return v -> clicks.add(name);
    }

    @Test
    public void tipsDialog() {
        // The title is set to a single space, and the first assertion expects the default tip
        // title string instead, so a blank title is expected to fall back to that string.
        TipsDialog tips = new TipsDialog(activity).setTitleText(" ").setContentText("Saved");
        tips.show();
        assertEquals(activity.getString(R.string.shunbdy_sdk_title_tip), text(tips, "shunbdy_sdk_tips_tview_title"));
        assertEquals("Saved", text(tips, "shunbdy_sdk_tips_tview_content"));
        // Setting the title after show() is expected to update the title view that is already
        // displayed.
        tips.setTitleText("Done");
        assertEquals("Done", text(tips, "shunbdy_sdk_tips_tview_title"));

        // While a confirm listener is set, the OK click runs it and the dialog stays open. Once
        // the listener is cleared with null, the same click dismisses the dialog.
        tips.setConfirmListener(record("confirm"));
        view(tips, "shunbdy_sdk_tips_btn_ok").performClick();
        assertEquals(Arrays.asList("confirm"), clicks);
        assertTrue(tips.isShowing());
        tips.setConfirmListener(null);
        view(tips, "shunbdy_sdk_tips_btn_ok").performClick();
        assertFalse(tips.isShowing());
    }

    @Test
    public void shareTipsDialog() {
        // No setters are called, so the dialog shows its built-in title and content strings, which
        // are compared below.
        ShareTipsDialog share = new ShareTipsDialog(activity);
        share.show();
        assertEquals(Arrays.asList("标题", "内容"), Arrays.asList(text(share, "shunbdy_sdk_sharetips_tview_title"),
                text(share, "shunbdy_sdk_sharetips_tview_content")));
        share.setTitleText("Share");
        share.setContent("Share and get gems");
        assertEquals(Arrays.asList("Share", "Share and get gems"), Arrays.asList(text(share, "shunbdy_sdk_sharetips_tview_title"),
                text(share, "shunbdy_sdk_sharetips_tview_content")));

        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        // Expected width is 62% of the shorter screen side, truncated. For example, 320x480 gives
        // 198 (320*0.62=198.4) and a height of 144 (198*0.73=144.54). The layout params checked
        // are those of the title view's grandparent.
        int width = (int) (Math.min(display.widthPixels, display.heightPixels) * 0.62f);
        ViewGroup.LayoutParams size = ((ViewGroup) view(share, "shunbdy_sdk_sharetips_tview_title").getParent().getParent()).getLayoutParams();
        assertEquals(Arrays.asList(width, (int) (width * 0.73f)), Arrays.asList(size.width, size.height));

        // The listener records whether the dialog was still showing when it ran. Expecting plain
        // "close" means the dialog is dismissed before the listener is called.
        share.setOnCloseClickListener(v -> clicks.add(share.isShowing() ? "close while showing" : "close"));
        view(share, "shunbdy_sdk_sharetips_iview_close").performClick();
        assertEquals(Arrays.asList("close"), clicks);
    }

    @Test
    public void regEmailDialog() {
        // The register listener starts as null, so the first register click only dismisses. The
        // enter click records "enter" and dismisses. After a listener is set, register records
        // "register". The final list checks both entries and their order.
        RegEmailDialog reg = new RegEmailDialog(activity).setEnterListener(record("enter")).setRegisterListener(null);
        reg.show();
        view(reg, "shunbdy_sdk_reg_email_btn_reg").performClick();
        assertFalse(reg.isShowing());
        reg.show();
        view(reg, "shunbdy_sdk_reg_email_btn_enter").performClick();
        assertFalse(reg.isShowing());
        reg.setRegisterListener(record("register")).show();
        view(reg, "shunbdy_sdk_reg_email_btn_reg").performClick();
        assertFalse(reg.isShowing());
        assertEquals(Arrays.asList("enter", "register"), clicks);
    }
}
