/*
 * Turns a Uri returned by the photo album or document picker into a file path by checking the
 * Uri's scheme and authority. A file Uri yields its own path. A media-provider document Uri is
 * split into a media type and a row id, then looked up in the matching MediaStore table. Any other
 * content Uri is queried as it stands. getDataColumn runs that one-column DATA query and closes
 * the cursor whether or not the query succeeds.
 */
package com.rensario.Q5.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 相册返回的 Uri 转成文件路径
 */
public class getPhotoFromPhotoAlbum {

    public static String getRealPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        //媒体库的文档 Uri,文档 id 如 image:12
        if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
            // A document id such as "image:12" splits into ["image", "12"]; the first part picks
            // the table and the second becomes the _ID selection argument.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            Uri contentUri;
            if ("video".equals(split[0])) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(split[0])) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else {
                // Every type other than video and audio, image included, is looked up in the
                // images table.
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }
            return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // A null selection asks the provider for the row that the Uri itself names.
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    /**
     * 查询媒体库的 DATA 列(文件路径)
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the provider's cursor
                // has no DATA column; an empty cursor returns null instead.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
