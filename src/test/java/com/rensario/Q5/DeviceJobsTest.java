/*
 * Robolectric tests that drive MainActivity through page commands for camera and gallery photos,
 * device location, QR scanning and contacts. Each test creates the activity with main() and sends
 * a command string through invoke. Where the command starts another screen (camera, picker or
 * scanner), the test answers that request by returning a result through the activity's shadow. It
 * then checks the JavaScript callback read back with lastUrl, or the files that appeared in the
 * uploads folder. Uploads are looked up under the folder named by the q5.store system property.
 * Contacts is a content provider registered under the contacts authority to supply fixed rows.
 */
package com.rensario.Q5;

import static com.rensario.Q5.TestSupport.app;
import static com.rensario.Q5.TestSupport.invoke;
import static com.rensario.Q5.TestSupport.jpeg;
import static com.rensario.Q5.TestSupport.lastUrl;
import static com.rensario.Q5.TestSupport.main;
import static com.rensario.Q5.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rensario.Q5.activity.MainActivity;
import com.yzq.zxinglibrary.android.CaptureActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** Photos, location, scanning and contacts. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    @Test
    public void cameraPhotoUploaded() throws Exception {
        MainActivity main = main();
        // With a trailing 1 the command starts the camera; pickedImagesCompressedAndUploaded sends
        // 0 and gets a multi-select picker instead.
        invoke(main, "takephoto+P1+1");
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo must exist at external storage's q5.jpg before the result is delivered,
        // because the result below carries no data Intent and the photo can only be found by that
        // path.
        jpeg(new File(Environment.getExternalStorageDirectory(), "q5.jpg"), 64, 200);
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        // The callback appears only after the upload finishes, so the test polls for it instead of
        // checking once.
        waitFor(() -> lastUrl(main).startsWith("JavaScript:afterTakePhoto('P1','u"));
        // Pulls the upload id out of the callback, e.g. "JavaScript:afterTakePhoto('P1','u17')"
        // gives "u17".
        String id = lastUrl(main).replaceAll(".*'(u\\d+)'\\)", "$1");
        File saved = new File(Environment.getExternalStorageDirectory(), "rensario/q5.jpg");
        // The copy kept under rensario/ and the uploaded file must match byte for byte, so this
        // small camera photo is uploaded unchanged.
        assertArrayEquals(Files.readAllBytes(saved.toPath()), Files.readAllBytes(new File(uploads(), id).toPath()));
    }

    @Test
    public void pickedImagesCompressedAndUploaded() throws Exception {
        MainActivity main = main();
        invoke(main, "takephoto+P2+0");
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        File small = jpeg(new File(main.getFilesDir(), "small.jpg"), 64, 120);
        // 2000x1500, large enough to be sampled down: noise on the left half, red on the right
        File big = new File(main.getFilesDir(), "big.jpg");
        BufferedImage picture = new BufferedImage(2000, 1500, BufferedImage.TYPE_INT_RGB);
        // A fixed seed makes the noise, and so the JPEG sizes, the same on every run.
        Random random = new Random(5);
        for (int i = 0; i < 2000 * 1500; i++) {
            // Index i maps to x = i % 2000 and y = i / 2000. Pixels with x below 1000 get random
            // colours, which keep the JPEG large; the rest are pure red.
            picture.setRGB(i % 2000, i / 2000, i % 2000 < 1000 ? random.nextInt(0x1000000) : 0xff0000);
        }
        ImageIO.write(picture, "jpg", big);
        // a second picture over 100 KB, compressed along with the first
        File second = new File(main.getFilesDir(), "second.jpg");
        // The 900x700 crop lies wholly in the noisy left half, so it stays large enough to be
        // compressed while keeping its dimensions.
        ImageIO.write(picture.getSubimage(0, 0, 900, 700), "jpg", second);
        // Three items in the order big, second, small, so one result carries every kind of
        // picture.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(big));
        clip.addItem(new ClipData.Item(Uri.fromFile(second)));
        clip.addItem(new ClipData.Item(Uri.fromFile(small)));
        // Snapshot of the files already in the uploads folder, so only this test's three new
        // uploads are examined.
        List<String> before = Arrays.asList(uploads().list());
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, picked);
        waitFor(() -> uploads().list().length == before.size() + 3 && lastUrl(main).startsWith("JavaScript:afterTakePhoto('P2'"));
        BufferedImage whole = null;
        List<Integer> widths = new ArrayList<>();
        for (String id : uploads().list()) {
            if (!before.contains(id)) {
                BufferedImage upload = ImageIO.read(new File(uploads(), id));
                widths.add(upload.getWidth());
                // Keeps the upload that is 1000 pixels wide, which can only be the sampled-down
                // big picture.
                whole = upload.getWidth() == 1000 ? upload : whole;
            }
        }
        Collections.sort(widths);
        // Sorted widths show that the small picture keeps 64, the second keeps 900 (compressed,
        // not resized) and the big one is halved from 2000 to 1000.
        assertEquals(Arrays.asList(64, 900, 1000), widths);
        // the whole picture made smaller, not its top-left quarter
        assertEquals(1000, whole.getWidth());
        // A height of 750 is 1500 / 2, so both sides were scaled by the same factor.
        assertEquals(750, whole.getHeight());
        // Point (900, 700) of the halved image comes from about (1800, 1400) of the original,
        // which lies in the red half. A top-left crop would show noise there. The channel bounds
        // leave room for JPEG error.
        int red = whole.getRGB(900, 700);
        assertTrue((red >> 16 & 0xff) > 220 && (red >> 8 & 0xff) < 40);
    }

    @Test
    public void positionFromDeviceLocation() throws Exception {
        MainActivity main = main();
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.25);
        location.setLongitude(121.5);
        // The command must be sent before the location is simulated, so that whatever it registers
        // with the location manager is in place to receive it.
        invoke(main, "getposition");
        shadowOf(manager).simulateLocation(location);
        TestSupport.idle();
        // Latitude and longitude arrive as JSON strings, not numbers, next to a fixed Source
        // field.
        assertEquals("JavaScript:afterGetPosition('{\"latitude\":\"31.25\",\"longitude\":\"121.5\",\"Source\":\"Baidu\"}')",
                lastUrl(main));
        invoke(main, "getposition4attend");
        shadowOf(manager).simulateLocation(location);
        TestSupport.idle();
        assertTrue(lastUrl(main).startsWith("JavaScript:afterGetPosition4Attend('{\"latitude\":\"31.25\""));
    }

    @Test
    public void scannedCodeReturned() throws Exception {
        MainActivity main = main();
        invoke(main, "scancode+S1");
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        // Registering a camera lets CaptureActivity find one to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        // The cast assumes the capture screen's first content child is its SurfaceView.
        SurfaceView view = (SurfaceView) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // surfaceCreated is called by hand on every registered callback, which is the point at
        // which the capture activity sets up its camera preview.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // a 640x480 NV21 preview frame showing a QR code
        BitMatrix qr = new QRCodeWriter().encode("O'NEIL-42", BarcodeFormat.QR_CODE, 300, 300);
        // An NV21 frame holds 640*480 luma bytes followed by half as many interleaved chroma
        // bytes: 307200 + 153600 = 460800.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // 128 is neutral chroma, so the frame has no colour cast.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // The 300x300 code is centred: 170 = (640 - 300) / 2 and 90 = (480 - 300) / 2.
                // Only the luma plane is written, 0 for dark modules and 255 for light ones.
                boolean dark = x >= 170 && x < 470 && y >= 90 && y < 390 && qr.get(x - 170, y - 90);
                frame[y * 640 + x] = (byte) (dark ? 0 : 255);
            }
        }
        // The activity's camera is read from its private field "camera", and the frame is
        // delivered to its preview callback as if the camera had produced it.
        shadowOf((Camera) ReflectionHelpers.getField(capture, "camera")).invokePreviewCallback(frame);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // The capture screen's result Intent is handed back to MainActivity as the answer to the
        // scan request it started.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        TestSupport.idle();
        // the quote stays inside the page's string
        assertEquals("JavaScript:afterScanCode('O\\'NEIL-42','S1')", lastUrl(main));
    }

    @Test
    public void contactsListed() throws Exception {
        // The provider must be registered before MainActivity starts, so that its contacts queries
        // resolve to these rows.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        MainActivity main = main();
        invoke(main, "readcontacts");
        // Names and ids come from the contacts-path branch of Contacts.query, in row order.
        assertEquals("JavaScript:afterReadContactors('[{\"ID\":\"1\",\"Name\":\"张三\"},{\"ID\":\"2\",\"Name\":\"李四\"}]')",
                lastUrl(main));
    }

    @Test
    public void contactDetailsRead() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        MainActivity main = main();
        // The argument lists contacts as id@name pairs separated by commas.
        invoke(main, "readcontactdetail+1@张三,2@李四");
        String url = lastUrl(main);
        assertTrue(url.startsWith("JavaScript:afterReadContactorDetail ('"));
        // The JSON array is cut out from the first '[' to the last ']', so the text of the call
        // around it does not matter.
        JSONArray details = new JSONArray(url.substring(url.indexOf('['), url.lastIndexOf(']') + 1));
        JSONObject first = details.getJSONObject(0);
        assertEquals("张三", first.getString("Name"));
        assertEquals("13800000001", first.getJSONArray("Phones").getString(0));
        assertEquals("zs@example.com", first.getJSONArray("Emails").getString(0));
        // Contact 2 gets an empty array, because the provider only returns phone rows for id 1.
        assertEquals(0, details.getJSONObject(1).getJSONArray("Phones").length());
    }

    private static File uploads() {
        // mkdirs ensures the folder exists, so list() returns an array rather than null before
        // anything has been uploaded.
        File uploads = new File(System.getProperty("q5.store"), "uploads");
        uploads.mkdirs();
        return uploads;
    }

    /** the phone's contacts: 张三 with a number and an address, 李四 with neither */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The branch is chosen by the path's last segment. Phone and email queries get a
            // single data1 column and are keyed by the contact id in args[0]. Only id "1" gets a
            // row, so every other contact comes back with empty lists. A path ending in "contacts"
            // lists both people, and any other path returns an empty cursor with the _id and
            // display_name columns.
            String path = uri.getPath();
            MatrixCursor cursor = new MatrixCursor(path.endsWith("phones") || path.endsWith("emails")
                    ? new String[]{"data1"} : new String[]{"_id", "display_name"});
            if (path.endsWith("phones") && args[0].equals("1")) {
                cursor.addRow(new Object[]{"13800000001"});
            } else if (path.endsWith("emails") && args[0].equals("1")) {
                cursor.addRow(new Object[]{"zs@example.com"});
            } else if (path.endsWith("contacts")) {
                cursor.addRow(new Object[]{"1", "张三"});
                cursor.addRow(new Object[]{"2", "李四"});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
