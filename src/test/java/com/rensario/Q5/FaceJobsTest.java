/*
 * Tests face collection through FaceActivity (collectface) and identity checks (identityface).
 * Photos are supplied by writing JPEG files named q<n>Head.jpg into external storage's rensario
 * folder, then returning the result code the capture screen would return. collect builds the
 * FaceActivity that the command started, clicks each card in turn, and answers each capture
 * request with a photo of the given gray level and that card's code. The tests then check toasts,
 * whether the activity finishes, and the afterIdentityFace callback.
 */
package com.rensario.Q5;

import static com.rensario.Q5.TestSupport.idle;
import static com.rensario.Q5.TestSupport.invoke;
import static com.rensario.Q5.TestSupport.jpeg;
import static com.rensario.Q5.TestSupport.lastUrl;
import static com.rensario.Q5.TestSupport.main;
import static com.rensario.Q5.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.rensario.Q5.activity.FaceActivity;
import com.rensario.Q5.activity.FaceOpenCVActivity2;
import com.rensario.Q5.activity.MainActivity;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/** Face collection and identity checks. */
@RunWith(RobolectricTestRunner.class)
public class FaceJobsTest {
    /**
     * CARDS and CODES run in parallel: the capture started from CARDS[i] is answered with result
     * code CODES[i].
     */
    private static final int[] CARDS = {R.id.card, R.id.card2, R.id.card3};
    private static final int[] CODES = {1, 2, 6};

    private static File faces() {
        return new File(Environment.getExternalStorageDirectory(), "rensario");
    }

    /** collectface: FaceActivity with the photos of the given gray levels taken, as the capture screen answers */
    private static FaceActivity collect(MainActivity main, String arg, int... grays) throws Exception {
        invoke(main, arg);
        FaceActivity face = Robolectric.buildActivity(FaceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        for (int i = 0; i < grays.length; i++) {
            face.findViewById(CARDS[i]).performClick();
            Intent capture = shadowOf(face).getNextStartedActivityForResult().intent;
            // Each card's capture request carries an "a1" extra naming its slot, "a1" to "a3", and
            // the photo file for slot n is qnHead.jpg.
            assertEquals("a" + (i + 1), capture.getStringExtra("a1"));
            jpeg(new File(faces(), "q" + (i + 1) + "Head.jpg"), 64, grays[i]);
            shadowOf(face).receiveResult(capture, CODES[i], null);
        }
        return face;
    }

    @Test
    public void threeFacesComparedSavedAndFoundAgain() throws Exception {
        MainActivity main = main();
        // Three equal gray levels stand for the same person, so the comparison passes.
        FaceActivity face = collect(main, "collectface+7", 150, 150, 150);
        face.findViewById(R.id.commit_face).performClick();
        // Saving finishes asynchronously, so the test waits for the activity to close.
        waitFor(face::isFinishing);
        assertEquals("上传成功!", ShadowToast.getTextOfLatestToast());
        // no face left on the phone: the one SaveUserFace stored comes back through GetUserFace
        for (int i = 1; i <= 3; i++) {
            // Deleting every local photo means the identity check below can only succeed by
            // fetching the face that was stored with the user.
            assertTrue(new File(faces(), "q" + i + "Head.jpg").delete());
        }
        invoke(main, "identityface+login");
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        // Identity captures use slot 22: the request carries "a22", the photo is q22Head.jpg and
        // the result code is 22.
        jpeg(new File(faces(), "q22Head.jpg"), 64, 150);
        shadowOf(main).receiveResult(capture, 22, null);
        waitFor(() -> lastUrl(main).startsWith("JavaScript:afterIdentityFace"));
        assertEquals("JavaScript:afterIdentityFace('login',true)", lastUrl(main));
    }

    @Test
    public void unlikeFacesRefused() throws Exception {
        // Gray 20 against gray 240 makes the photos too unlike to be one person.
        FaceActivity face = collect(main(), "collectface+7", 20, 240, 240);
        face.findViewById(R.id.commit_face).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("未识别出一个人!", ShadowToast.getTextOfLatestToast());
        assertFalse(face.isFinishing());
    }

    @Test
    public void missingPhotoNotTakenFromAnother() throws Exception {
        FaceActivity face = collect(main(), "collectface+7", 150, 150, 150);
        assertTrue(new File(faces(), "q3Head.jpg").delete());
        face.findViewById(R.id.commit_face).performClick();
        idle();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // With the third photo gone, the commit must neither succeed nor fall back to another
        // photo, so no toast appears and the activity stays open.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(face.isFinishing());
    }

    @Test
    public void fewerThanThreePhotosRefused() throws Exception {
        FaceActivity face = collect(main(), "collectface+7", 150, 150);
        face.findViewById(R.id.commit_face).performClick();
        // The count is checked at once on click, before any background work, so no waiting is
        // needed.
        assertEquals("需要上传3张!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backLeavesOnlyWithTrue() throws Exception {
        MainActivity main = main();
        // The third argument controls leaving the screen: with false, neither the back key nor the
        // back button finishes it; with true, the back key does.
        FaceActivity kept = collect(main, "collectface+7+false");
        kept.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        kept.findViewById(R.id.backs_face).performClick();
        assertFalse(kept.isFinishing());
        FaceActivity free = collect(main, "collectface+7+true");
        free.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(free.isFinishing());
    }

    @Test
    public void identityComparedWithFaceOnPhone() throws Exception {
        MainActivity main = main();
        // Only the stored face q1Head.jpg exists at first.
        jpeg(new File(faces(), "q1Head.jpg"), 64, 90);
        // a capture that saved nothing is not compared as the stored face itself
        invoke(main, "identityface+X");
        // Result code 22 arrives without a q22Head.jpg, so no comparison may run and no callback
        // is sent.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 22, null);
        idle();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(lastUrl(main).startsWith("JavaScript:afterIdentityFace"));
        invoke(main, "identityface+X");
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("a22", capture.getStringExtra("a1"));
        // The second capture writes q22Head.jpg at the same gray level as the stored face, which
        // yields true.
        jpeg(new File(faces(), "q22Head.jpg"), 64, 90);
        shadowOf(main).receiveResult(capture, 22, null);
        waitFor(() -> lastUrl(main).startsWith("JavaScript:afterIdentityFace"));
        assertEquals("JavaScript:afterIdentityFace('X',true)", lastUrl(main));
    }

    @Test
    public void captureWithoutFaceAsksAgain() throws Exception {
        MainActivity main = main();
        invoke(main, "identityface+X");
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        FaceOpenCVActivity2 capture = Robolectric.buildActivity(FaceOpenCVActivity2.class, intent).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) capture.findViewById(R.id.sv_camera)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // A uniform frame with every byte 128 contains no face.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        capture.onPreviewFrame(frame, null);
        capture.findViewById(R.id.btn_take).performClick();
        // Taking a photo with no face detected returns code 3 and writes no file; MainActivity
        // answers code 3 with a retry toast and a false callback.
        assertEquals(3, shadowOf(capture).getResultCode());
        assertFalse(new File(faces(), "q22Head.jpg").exists());
        shadowOf(main).receiveResult(intent, 3, null);
        idle();
        assertEquals("请重新检测!", ShadowToast.getTextOfLatestToast());
        assertEquals("JavaScript:afterIdentityFace('X',false)", lastUrl(main));
    }
}
