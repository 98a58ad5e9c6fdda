/*
 * Builds paths and File objects in the app cache directory and the externally mounted storage, and
 * copies files between paths. Errors are logged and turned into null results or silently ignored
 * instead of being thrown. FileSizeLimiter relies on getExternalFile for both its source and
 * destination.
 */
package garvevex.machine.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import garvevex.common.AppProvider;
import garvevex.common.LogUtil;

public class ExternalPersistenceUtils {
    public static String getCacheDirPath(){
        return AppProvider.getContext().getCacheDir().getAbsolutePath();
    }

    public static String getCachePath(String name){
        return String.format("%s/%s", getCacheDirPath(), name);
    }
    /**
     * Names the file after the key's hashCode. For prefix "img" this gives
     * "<cache>/img-<hash>.raw", where a negative hash produces a double dash; distinct keys with
     * equal hashes share one path.
     */
    public static String getCachePathForKey(String prefix, String key){
        return getCachePath(prefix + "-" + key.hashCode() + ".raw");
    }
    /**
     * Returns null only when the directory is missing and cannot be created.
     */
    public static File getCacheDir() {
        File cacheDir = AppProvider.getContext().getCacheDir();
        if (cacheDir.exists() || cacheDir.mkdirs())
            return cacheDir;
        return null;
    }

    /**
     * Returns null when external storage is not mounted or the parent folders cannot be created.
     * Otherwise it returns a File for the path, which need not exist yet.
     */
    public static File getExternalFile(String path) {
        File returnFile = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // so if it's mounted
            returnFile = new File(path); // create a File describing the path
            File parent = returnFile.getParentFile(); // get a reference to  the parent folder
            if (!parent.exists())
                if (!parent.mkdirs())
                    return null;
            if (returnFile.exists()) {
                try {
                    returnFile.createNewFile();
                } catch (IOException e) {
                    LogUtil.logException(e); // something failed.
                    return null;
                }
            }
            returnFile = new File(returnFile.getPath());
        }
        return returnFile;
    }

    /**
     * Any failure is only logged, so callers cannot tell a partial or missing copy from a
     * successful one.
     */
    public static void copyFile(String src, String dest) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File newFile = new File(dest);
            if (!newFile.exists()) newFile.createNewFile();//进行文件的创建
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } catch (FileNotFoundException e) {
            LogUtil.logError("tag", e.getMessage());
        } catch (Exception e) {
            LogUtil.logError("tag", e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }



    /**
     * Both image paths assume getCacheDir returns a directory, because they call getPath on its
     * result directly.
     */
    public static File getSourceImageFile(){
        return new File(getCacheDir().getPath() + File.separator + "src.jpg");
    }

    public static File getCropImageFile(){
        return new File(getCacheDir().getPath() + File.separator + "crop.jpg");
    }
}
