/*
 * Tests that drive MainActivity through the page's bridge call (TestSupport.invoke) with print and
 * scan commands, then check what reached the printer or terminal. Images are first uploaded to the
 * local test server so the app can fetch them by address. In the Bluetooth test, one bonded device
 * is set up and its socket's output is piped into a buffer. The app opens the device list for a
 * result, the test picks the device, and then reads bytes until the print command arrives. The
 * terminal tests set the build model to IMA-5501 before MainActivity is created, and they read
 * back what the app handed to PosApi.
 */
package com.rensario.Q5;

import static com.rensario.Q5.TestSupport.app;
import static com.rensario.Q5.TestSupport.base;
import static com.rensario.Q5.TestSupport.idle;
import static com.rensario.Q5.TestSupport.invoke;
import static com.rensario.Q5.TestSupport.jpeg;
import static com.rensario.Q5.TestSupport.main;
import static com.rensario.Q5.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.media.MediaPlayer;
import android.posapi.PosApi;
import android.widget.ListView;

import com.rensario.Q5.activity.BluetoothDeviceList;
import com.rensario.Q5.activity.DeviceConnFactoryManager;
import com.rensario.Q5.activity.MainActivity;
import com.rensario.Q5.utils.WebserviceHelper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Printing and the 5501 terminal. */
@RunWith(RobolectricTestRunner.class)
public class PrintJobsTest {

    /** an image stored on the stand-in server through UploadImage, and its address */
    private static String imageUrl(File image) throws Exception {
        // The file goes out Base64-encoded in the UploadImage call, and the id it returns is the
        // only part of the answer that is used.
        String id = WebserviceHelper.UploadImage("UploadImage", Base64.getEncoder().encodeToString(Files.readAllBytes(image.toPath())),
                base() + "WebService/WS4Mobile.asmx", "http://www.q5soft.example/", "http://www.q5soft.example/UploadImage");
        // The download address is built from that id, so the app fetches the same bytes that were
        // uploaded.
        return base() + "FileUpload/FileDownload.ashx?id=" + id + "&dbn=db1";
    }

    @Test
    public void labelPrintedOnBluetoothPrinter() throws Exception {
        MainActivity main = main();
        // The adapter is enabled and bonded to exactly one device, so that device is the only
        // entry in the list and sits at position 0 for the click below.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.randomUUID());
        // The 1 MiB pipe buffer lets the app write the whole label before the test drains it; a
        // PipedOutputStream blocks once its reader's buffer is full.
        PipedInputStream received = new PipedInputStream(1 << 20);
        shadowOf(socket).setOutputStream(new PipedOutputStream(received));
        shadowOf(socket).getInputStreamFeeder().write(0); // the label printer answers the status query
        // The 60 and 40 after printimg come back as the SIZE line asserted below; the picture is a
        // 200x200 JPEG at gray level 60.
        String label = "printimg+60+40+" + imageUrl(jpeg(new File(app().getFilesDir(), "label.jpg"), 200, 60));
        invoke(main, label);
        // No printer is connected yet, so the command first starts the device list for a result.
        waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent list = shadowOf(main).getNextStartedActivityForResult().intent;
        // The list activity is built from the exact intent the app started; clicking row 0 picks
        // the single bonded printer and sets its result intent.
        BluetoothDeviceList devices = Robolectric.buildActivity(BluetoothDeviceList.class, list).setup().get();
        ((ListView) devices.findViewById(R.id.lv_devices)).performItemClick(null, 0, 0);
        // Handing that result back as RESULT_OK is what makes the app connect and then send the
        // pending label.
        shadowOf(main).receiveResult(list, Activity.RESULT_OK, shadowOf(devices).getResultIntent());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The app writes from another thread, so each poll drains whatever has arrived; the wait
        // ends once the closing print command is seen.
        waitFor(() -> {
            try {
                while (received.available() > 0) {
                    bytes.write(received.read());
                }
            } catch (java.io.IOException e) {
                // An IOException from the pipe fails the test at once rather than letting the wait
                // time out.
                throw new AssertionError(e);
            }
            // ISO-8859-1 maps each byte to exactly one char, so binary bitmap bytes cannot break
            // the text search.
            return bytes.toString(StandardCharsets.ISO_8859_1).contains("PRINT 1,1");
        });
        String sent = bytes.toString(StandardCharsets.ISO_8859_1);
        // The job must open with that escape sequence followed directly by the page size taken
        // from the command.
        assertTrue(sent.startsWith("\u001b!?SIZE 60 mm,40 mm\r\n"));
        // Only the bitmap header fields are checked here, not its dot data.
        assertTrue(sent.contains("BITMAP 0,0,50,400,0,"));
        // The toast shown when the connection is made must be the latest one at this point.
        assertEquals("已连接", ShadowToast.getTextOfLatestToast());
        // the printer gone: the user is told so, the page hears nothing of faces
        DeviceConnFactoryManager.getDeviceConnFactoryManagers()[0].mPort = null;
        invoke(main, label);
        waitFor(() -> "请先连接打印机!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void terminalPrintsImageScaledTo384Dots() throws Exception {
        // The model has to be set before main() builds MainActivity.
        ShadowBuild.setModel("IMA-5501");
        MainActivity main = main();
        // 200x100: left half black, right half white
        BufferedImage picture = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        // The index walks row by row: x = i % 200 and y = i / 200, so i = 250 is x 50, y 1, which
        // is black.
        for (int i = 0; i < 200 * 100; i++) {
            picture.setRGB(i % 200, i / 200, i % 200 < 100 ? 0 : 0xffffff);
        }
        File png = new File(app().getFilesDir(), "label.png");
        ImageIO.write(picture, "png", png);
        // printimg2 is the command that sends the image to the terminal's PosApi.
        invoke(main, "printimg2+60+40+" + imageUrl(png));
        PosApi pos = PosApi.getInstance(main);
        // The 200-pixel width is scaled to 384 dots, so the height becomes 100 * 384 / 200 = 192,
        // which is asserted next.
        waitFor(() -> pos.getLastImageWidth() == 384);
        assertEquals(192, pos.getLastImageHeight());
        byte[] dots = pos.getLastImageData();
        // Each row packs 8 dots per byte: 384 / 8 = 48 bytes, times 192 rows gives 9216.
        assertEquals(48 * 192, dots.length);
        // The top, middle and last rows are sampled. Bytes 1 and 22 cover dots 8–15 and 176–183,
        // inside the black half (0–191), and must have every bit set. Bytes 25 and 47 cover dots
        // 200–207 and 376–383 in the white half and must be zero. Bytes 23 and 24 at the edge are
        // not checked.
        for (int row : new int[] {0, 96, 191}) {
            assertEquals((byte) 0xff, dots[row * 48 + 1]);
            assertEquals((byte) 0xff, dots[row * 48 + 22]);
            assertEquals(0, dots[row * 48 + 25]);
            assertEquals(0, dots[row * 48 + 47]);
        }
    }

    @Test
    public void terminalScanKeyAndScannerData() throws Exception {
        ShadowBuild.setModel("IMA-5501");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the beep can be played
        MainActivity main = main();
        PosApi pos = PosApi.getInstance(main);
        // The scan-key broadcast must lead the app to drive GPIO pin 0x29 low, as recorded by
        // PosApi.
        app().sendBroadcast(new Intent("ismart.intent.scandown"));
        idle();
        assertEquals(0x29, pos.getLastGpioPin());
        assertEquals(0, pos.getLastGpioLevel());
        // cmdFlag 20 with a GBK buffer is delivered as scanner data; the code keeps its trailing
        // newline.
        app().sendBroadcast(new Intent("cn.ismart1.pos.commStatus").putExtra("cmdFlag", 20)
                .putExtra("buffer", "6901234567892\n".getBytes("GBK")));
        idle();
        // The toast shows the raw text, newline included, while the broadcast below carries the
        // code without it.
        assertEquals("6901234567892\n", ShadowToast.getTextOfLatestToast());
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(main, "player")).isPlaying());
        // After the data arrives, the same pin is driven back to level 1.
        assertEquals(1, pos.getLastGpioLevel());
        // This takes the most recent broadcast the application has sent.
        Intent sent = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
        assertEquals("hibory.intent.action_input_data", sent.getAction());
        assertEquals("6901234567892", sent.getStringExtra("data"));
    }
}
