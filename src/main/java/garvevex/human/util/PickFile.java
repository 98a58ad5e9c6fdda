package garvevex.human.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.greysonparrelli.permiso.Permiso;
import com.marstranslation.free.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import garvevex.common.AppProvider;
import garvevex.common.api.error.MtException;
import garvevex.common.callbackutils.TCallback;

/**
 * Lets the user pick a file (result with request code 3000) and turns the picked Uri into a file path.
 */
public class PickFile {

    public static void launchFilePicker(Activity activity, String mime) {
        activity.startActivityForResult(pickerIntent(mime), 3000);
    }

    /**
     * The system picker for openable files of the MIME type; a fragment starts it itself to get the result.
     */
    public static Intent pickerIntent(String mime) {
        return new Intent(Intent.ACTION_GET_CONTENT).setType(mime).addCategory(Intent.CATEGORY_OPENABLE);
    }

    /**
     * A file Uri gives its own path once storage may be read; other Uris are copied, under their
     * display name, into the cache and give the copy's path. The copy's name keeps only letters,
     * digits, '.', '_' and '-', as the MIME type is read from a URL-safe name's extension.
     */
    public static void getPathWithPermission(final Activity activity, final Uri uri, final TCallback<String> callback) {
        if (!"file".equals(uri.getScheme())) {
            try {
                callback.onSuccess(copyToCache(activity, uri));
            } catch (Exception e) {
                callback.onError(new MtException(e));
            }
            return;
        }
        MyPermiso.requestPermissions(activity, new Permiso.IOnPermissionResult() {
            @Override
            public void onPermissionResult(Permiso.ResultSet resultSet) {
                if (resultSet.areAllPermissionsGranted()) {
                    callback.onSuccess(uri.getPath());
                } else {
                    callback.onError(new MtException(AppProvider.getString2(R.string.order_fragment_get_file_failed)));
                }
            }

            @Override
            public void onRationaleRequested(Permiso.IOnRationaleProvided rationaleCallback, String... permissions) {
                rationaleCallback.onRationaleProvided();
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static String copyToCache(Activity activity, Uri uri) throws Exception {
        String name = String.valueOf(uri.getLastPathSegment());
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        File dir = new File(activity.getCacheDir(), "picked");
        dir.mkdirs();
        File file = new File(dir, name.replaceAll("[^\\w.-]", "_"));
        InputStream in = activity.getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        out.close();
        return file.getPath();
    }
}
