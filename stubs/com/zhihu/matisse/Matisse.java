/*
 * Stand-in for the Matisse image picker library: the picking itself is done by Android's own
 * picker (see SelectionCreator); obtainPathResult turns the picked Uris into file paths.
 */
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {
    private static Context sContext;
    private final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        sContext = activity.getApplicationContext();
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes) {
        return new SelectionCreator(activity, mimeTypes);
    }

    /**
     * 选中图片的文件路径：多选在 ClipData 中，单选在 getData() 中
     */
    public static List<String> obtainPathResult(Intent data) {
        // Matisse itself returns paths in its own picker's result extras, but here they come from
        // the system picker's ClipData or data Uri. A content Uri whose DATA column is missing or
        // null is dropped, so the list can be shorter than what was picked.
        List<String> paths = new ArrayList<>();
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                addPath(paths, clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            addPath(paths, data.getData());
        }
        return paths;
    }

    private static void addPath(List<String> paths, Uri uri) {
        if (uri == null) {
            return;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            paths.add(uri.getPath());
        } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && sContext != null) {
            Cursor cursor = sContext.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor == null) {
                return;
            }
            int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            if (index >= 0 && cursor.moveToFirst() && cursor.getString(index) != null) {
                paths.add(cursor.getString(index));
            }
            cursor.close();
        }
    }
}
