package com.ralrator.thearchhive.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns the Uri of a picked or recorded media file into its file path.
 */
public class ImageHandler {

    Context context;

    public ImageHandler(Context context) {
        this.context = context;
    }

    public String getRealPathFromURI(Uri uri) {
        return getPath(context, uri);
    }

    /**
     * A file Uri gives its own path, a content Uri the path in its _data column. Anything else,
     * or a row without a path, gives null.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
            } catch (Exception ex) {
                Logger.e("ImageHandler", ex);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
