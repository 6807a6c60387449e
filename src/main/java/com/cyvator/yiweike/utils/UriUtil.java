/*
 * Turns an image URI into a file system path. Document URIs are resolved by provider, content URIs
 * by the MediaStore data column, and file URIs by their path. Any other scheme, unknown provider
 * or query with no row gives null.
 */
package com.cyvator.yiweike.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class UriUtil {

    /**
     * File path of a picked image: document, content and file URIs.
     * @return null when it cannot be found
     */
    public static String getImageAbsolutePath(Context context, Uri uri) {
        // A null context or URI returns null before any lookup.
        if (context == null || uri == null) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // A document id is type and value joined by a colon: "primary:DCIM/a.jpg" splits into
            // "primary" and "DCIM/a.jpg".
            String[] split = docId.split(":");
            switch (uri.getAuthority()) {
                case "com.android.externalstorage.documents":
                    // Only the primary volume is handled. The example above gives the external
                    // storage directory + "/DCIM/a.jpg"; any other volume id gives null.
                    return "primary".equalsIgnoreCase(split[0]) && split.length > 1
                            ? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
                case "com.android.providers.downloads.documents":
                    // A "raw:" id carries the path after its four-character prefix:
                    // "raw:/storage/x.jpg" gives "/storage/x.jpg".
                    if (docId.startsWith("raw:")) {
                        return docId.substring(4);
                    }
                    // A numeric id becomes the row id on the public downloads URI. A non-numeric
                    // id returns null, so parseLong never sees text that is not a number.
                    return docId.matches("\\d+") ? getDataColumn(context, ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId)), null, null) : null;
                case "com.android.providers.media.documents":
                    // The type before the colon picks the table: "video" or "audio" pick their
                    // own, and anything else, such as "image", uses the images table, with
                    // split[1] as the row _ID.
                    Uri content = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                            : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    return getDataColumn(context, content, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
                default:
                    return null;
            }
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
        String column = MediaStore.MediaColumns.DATA;
        // try-with-resources closes the cursor on every path and skips the close when query
        // returns null.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws when the column is absent; the catch below turns
                // that into null.
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }
}
