/*
 * Tests the tip dialog MyCorDialog, the photo-choice popup SelectPicPipupWindow and the
 * WebserviceHelper calls against the service at base(). The dialog shows its message and runs its
 * action once the ensure button has been clicked and the main looper has advanced. The popup shows
 * its first button's text, passes clicks to the given listener and closes on cancel.
 */
package com.rensario.Q5;

import static com.rensario.Q5.TestSupport.base;
import static com.rensario.Q5.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.rensario.Q5.utils.MyCorDialog;
import com.rensario.Q5.utils.SelectPicPipupWindow;
import com.rensario.Q5.utils.WebserviceHelper;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import android.os.Looper;

/** The tip dialog, the photo-choice popup and the web service calls. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void tipDialogAndPhotoPopup() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // A one-element array lets the lambda record the call, since a captured local must be
        // effectively final.
        boolean[] ensured = new boolean[1];
        MyCorDialog dialog = new MyCorDialog(activity, "请先登录", () -> ensured[0] = true);
        dialog.show();
        assertEquals("请先登录", ((TextView) dialog.findViewById(R.id.noinfo_dialog_text)).getText().toString());
        dialog.findViewById(R.id.notask_ensure).performClick();
        // The ensure action is only observed after the main looper has advanced 300 ms.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(ensured[0]);

        View[] clicked = new View[1];
        SelectPicPipupWindow popup = new SelectPicPipupWindow(activity, "拍照上传", null, v -> clicked[0] = v);
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        Button take = popup.getContentView().findViewById(R.id.btn_take_photo);
        assertEquals("拍照上传", take.getText().toString());
        take.performClick();
        assertEquals(take, clicked[0]);
        popup.getContentView().findViewById(R.id.btn_cancel).performClick();
        idle();
        assertFalse(popup.isShowing());
    }

    @Test
    public void webServiceCalls() throws Exception {
        WebserviceHelper.setUrl("inapex", base().substring("http://".length()) + "WebService/WS4Mobile.asmx");
        assertEquals("true", WebserviceHelper.userLogin("admin", "admin123"));
        assertEquals(Arrays.asList("admin", "zhangsan", "lisi"), WebserviceHelper.getUserList());
        assertEquals(3, WebserviceHelper.getPlaceList().size());
        assertEquals("1,小型汽车", WebserviceHelper.getTypeList().get(0));
        assertEquals("true", WebserviceHelper.setEscapeInfo("2026-12-17 09:30", 2, 1, 3, "粤B12345"));
        // Records come back as the stored fields joined by commas, in the order they were set.
        assertEquals(Arrays.asList("2026-12-17 09:30,2,1,3,粤B12345"), WebserviceHelper.getDataList("粤B12345"));
        assertEquals(Arrays.asList(), WebserviceHelper.getDataList("粤C00000"));
        WebserviceHelper.setUrl("inapex", "127.0.0.1:1/WebService/WS4Mobile.asmx"); // no server there
        // With nothing listening on port 1, the call returns null rather than throwing.
        assertNull(WebserviceHelper.setEscapeInfo("2026-12-17 10:00", 2, 1, 3, "粤B54321"));
    }
}
