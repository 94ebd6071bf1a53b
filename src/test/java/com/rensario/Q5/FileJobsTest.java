/*
 * Tests the attachment commands against the server at base(). downloadfile writes the file under
 * rensario in external storage and reports its path through afterSaveAttachment. A name that
 * leaves that folder writes nothing, and an HTTP failure is shown as a toast after the progress
 * dialog closes. The share commands show a platform list dialog: picking an item starts a chooser
 * whose EXTRA_INTENT is the send Intent, and cancelling shows a toast.
 */
package com.rensario.Q5;

import static com.rensario.Q5.TestSupport.base;
import static com.rensario.Q5.TestSupport.idle;
import static com.rensario.Q5.TestSupport.invoke;
import static com.rensario.Q5.TestSupport.lastUrl;
import static com.rensario.Q5.TestSupport.main;
import static com.rensario.Q5.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;

import com.rensario.Q5.activity.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Attachments: download and sharing. */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {

    @Test
    public void attachmentDownloaded() throws Exception {
        MainActivity main = main();
        // The command's arguments are the file name, the file id and the database name.
        invoke(main, "downloadfile+note.txt+100+db1");
        File file = new File(Environment.getExternalStorageDirectory(), "rensario/note.txt");
        waitFor(() -> lastUrl(main).startsWith("JavaScript:afterSaveAttachment"));
        assertEquals("JavaScript:afterSaveAttachment ('" + file.getAbsolutePath() + "')", lastUrl(main));
        assertEquals("Q5 stand-in seed file 100\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void nameLeavingFolderWritesNothing() throws Exception {
        MainActivity main = main();
        invoke(main, "downloadfile+../evil.txt+100+db1");
        // No callback marks the end of this refused download, so the test allows background work a
        // fixed 300 ms and then runs pending main-thread tasks.
        Thread.sleep(300);
        idle();
        // "../evil.txt" resolved against rensario would land directly in external storage, so that
        // is where a file must not appear.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "evil.txt").exists());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedDownloadShown() throws Exception {
        MainActivity main = main();
        invoke(main, "downloadfile+gone.txt+999+db1");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast shows the exception's toString, class name included.
        assertEquals("java.io.IOException: HTTP 404", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sharedPerPlatformOrCancelled() throws Exception {
        MainActivity main = main();
        invoke(main, "sharefile+Report+100+db1");
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        idle();
        // The started activity is a chooser, so the send Intent is read from its EXTRA_INTENT
        // extra.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Report", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is a download link built from base() with the file id and the database
        // name.
        assertEquals(base() + "FileUpload/FileDownload.ashx?id=100&dbn=db1", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        invoke(main, "sharelink+News+http://example.com/n/1");
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        idle();
        send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://example.com/n/1", send.getStringExtra(Intent.EXTRA_TEXT));
        invoke(main, "sharetext+hello");
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
    }
}
