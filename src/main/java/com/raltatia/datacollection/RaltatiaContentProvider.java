package com.raltatia.datacollection;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import app.core.helpers.DeviceInfo;
import app.monitor.Utils;

/**
 * Shares the SDK's device id with the app's processes: path "device_id_time" answers one row with
 * the column of that name. Nothing can be written.
 */
public class RaltatiaContentProvider extends ContentProvider {

    /**
     * The provider's base URI; the authority is the app's package name plus ".raltatia.provider".
     */
    public static Uri baseUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".raltatia.provider");
    }

    @Override
    public boolean onCreate() {
        Utils.setAppContext(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!"device_id_time".equals(uri.getLastPathSegment())) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"device_id_time"});
        cursor.addRow(new Object[]{DeviceInfo.InstanceHolder.instance.getDeviceIdTime()});
        return cursor;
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
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
