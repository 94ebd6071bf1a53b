/*
 * Shared setup for the app tests. The first call to base() starts the local test server as a child
 * Java process and keeps its address in system properties for the rest of the JVM run. login()
 * points WebserviceHelper and the face-compare preference at that server and submits a customer
 * number. main() waits for login to finish, grants permissions, mounts storage and builds
 * MainActivity from the intent that login started. It then reports the page as loaded by hand.
 * Server answers arrive on other threads, so the helpers run the main looper explicitly, and
 * waitFor keeps polling it until a condition holds.
 */
package com.rensario.Q5;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.rensario.Q5.activity.LoginActivity;
import com.rensario.Q5.activity.MainActivity;
import com.rensario.Q5.utils.SPUtils;
import com.rensario.Q5.utils.WebserviceHelper;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Shared steps of the tests: the stand-in server of stubs/, a logged-in customer, the page. */
public class TestSupport {

    /** the stand-in server, started once per test run as the README starts it */
    public static String base() throws Exception {
        // The q5.base property serves as the once-per-JVM flag, so later calls return the address
        // without starting another server.
        if (System.getProperty("q5.base") == null) {
            File store = Files.createTempDirectory("q5store").toFile();
            // This runs the server source file directly with the same JVM as the tests; its stderr
            // goes to the test output.
            Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                    "stubs/server/StandInServer.java", "0", "stubs/server/data", store.getPath())
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            // The server process is destroyed when the test JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            // readLine blocks until the server prints its first line, and the address is the text
            // from its first "http" onward.
            String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            System.setProperty("q5.store", store.getPath());
            System.setProperty("q5.base", line.substring(line.indexOf("http")));
        }
        return System.getProperty("q5.base");
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** the cloud lookup at the stand-in server (WebserviceHelper.setUrl), then LoginActivity with this number */
    public static LoginActivity login(String number) throws Exception {
        // setUrl gets the address without its scheme, for example
        // host:port/WebService/WS4Mobile.asmx.
        WebserviceHelper.setUrl("inapex", base().substring("http://".length()) + "WebService/WS4Mobile.asmx");
        // The face-compare address is stored as the faceurl preference so the app sends its face
        // checks to the test server.
        SPUtils.put(app(), "faceurl", base() + "facepp/v3/compare");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_number)).setText(number);
        // The click starts the login; callers must wait for the activity to finish before relying
        // on it.
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** customer 1001 logged in, every permission granted, storage mounted, the page loaded */
    public static MainActivity main() throws Exception {
        LoginActivity login = login("1001");
        // LoginActivity finishing is the sign that the login went through.
        waitFor(login::isFinishing);
        // Permissions are granted before MainActivity exists, so its permission checks pass from
        // the start.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // MainActivity is built from the intent that LoginActivity started, so it gets whatever
        // extras login passed on.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivityForResult().intent).setup().get();
        WebView web = main.findViewById(R.id.mWebView);
        // A Robolectric WebView loads nothing, so the page-finished callback is fired by hand with
        // the last requested URL.
        shadowOf(web).getWebViewClient().onPageFinished(web, lastUrl(main));
        idle();
        return main;
    }

    /** the page calls mAndroid.invokeArg(arg) */
    public static void invoke(MainActivity main, String arg) {
        // This calls the bridge method directly, in place of the page's script; idle then runs
        // whatever the call posted to the main looper.
        main.invokeArg(arg);
        idle();
    }

    public static String lastUrl(MainActivity main) {
        return shadowOf((WebView) main.findViewById(R.id.mWebView)).getLastLoadedUrl();
    }

    public static void idle() {
        // Runs every task that is already due on the main looper; posted work does not run until
        // this is called.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** runs the main looper until done holds: answers come from other threads */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // There are at most 500 polls 20 ms apart, about 10 seconds in all, and each poll runs the
        // main looper so callbacks posted from other threads get handled.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        // The condition is checked once more, so the test fails with "timed out" only if it still
        // does not hold.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** a JPEG of one gray level, with a darker square to give it a shape */
    public static File jpeg(File file, int width, int gray) throws Exception {
        // The image is square, width by width.
        BufferedImage img = new BufferedImage(width, width, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < width; y++) {
            for (int x = 0; x < width; x++) {
                // The darker area is x strictly between width/4 and width/2 and y above width/4,
                // at half the gray level. With 200 and 60, that is x 51–99 and y 51–199 at level
                // 30.
                int g = x > width / 4 && x < width / 2 && y > width / 4 ? gray / 2 : gray;
                // Multiplying by 0x010101 copies the level into red, green and blue, so 60 becomes
                // 0x3c3c3c.
                img.setRGB(x, y, g * 0x010101);
            }
        }
        // The parent folder is created first so that ImageIO has a directory to write into.
        file.getParentFile().mkdirs();
        ImageIO.write(img, "jpg", file);
        return file;
    }
}
