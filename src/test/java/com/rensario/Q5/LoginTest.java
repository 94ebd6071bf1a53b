/*
 * Tests LoginActivity, which looks up a customer number, stores what the lookup returns with
 * SPUtils and opens MainActivity. Blank and unknown numbers keep the user on the login screen. A
 * stored number skips the screen at launch, and the swtichcode page command reopens it for entry
 * even though a number is stored.
 */
package com.rensario.Q5;

import static com.rensario.Q5.TestSupport.app;
import static com.rensario.Q5.TestSupport.base;
import static com.rensario.Q5.TestSupport.idle;
import static com.rensario.Q5.TestSupport.invoke;
import static com.rensario.Q5.TestSupport.lastUrl;
import static com.rensario.Q5.TestSupport.login;
import static com.rensario.Q5.TestSupport.main;
import static com.rensario.Q5.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rensario.Q5.activity.LoginActivity;
import com.rensario.Q5.activity.MainActivity;
import com.rensario.Q5.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The launcher, the customer lookup, switching the customer number. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void numberLookedUpStoredAndPageLoaded() throws Exception {
        LoginActivity login = login("1002");
        waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1002", SPUtils.getString(app(), "number", ""));
        // The results entry holds base() prefixed with "0"; the other entries carry the number as
        // a suffix, e.g. 1002 gives db1002, key1002 and secret1002.
        assertEquals("0" + base(), SPUtils.getString(app(), "results", ""));
        assertEquals("db1002", SPUtils.getString(app(), "strs", ""));
        assertEquals("key1002", SPUtils.getString(app(), "key123", ""));
        assertEquals("secret1002", SPUtils.getString(app(), "secret123", ""));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // MainActivity's first page is base() + Mobile/Index.aspx with the stored number as cust.
        assertEquals(base() + "Mobile/Index.aspx?cust=1002", lastUrl(main));
    }

    @Test
    public void emptyNumberRefusedWithoutLookup() throws Exception {
        // A single space counts as empty, so the lookup is never made and nothing is stored.
        LoginActivity login = login(" ");
        idle();
        assertEquals("请输入客户编号!", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertEquals("", SPUtils.getString(app(), "number", ""));
    }

    @Test
    public void unknownNumberStays() throws Exception {
        LoginActivity login = login("9999");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("抱歉，您访问的系统不可用，请咨询系统管理员或重新输入编号!", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // An unknown number only shows the toast; no activity is started.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void storedNumberGoesStraightToMain() throws Exception {
        waitFor(login("1001")::isFinishing);
        // A new LoginActivity with no extras finds the stored 1001 and goes straight to
        // MainActivity.
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        idle();
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void switchCodeAsksForNumberAgain() throws Exception {
        MainActivity main = main();
        invoke(main, "swtichcode");
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The command name is spelled "swtichcode". The Intent marks the switch with aa123 = "aa",
        // which makes LoginActivity show its number field instead of skipping ahead.
        assertEquals("aa", intent.getStringExtra("aa123"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        idle();
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.et_number).isShown());
    }
}
