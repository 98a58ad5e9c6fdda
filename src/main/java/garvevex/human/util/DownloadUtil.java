/*
 * Saves remote files into per-transaction folders under the public Downloads directory through the
 * system DownloadManager, and reads back their state. downloadFile and markDownloadedFiles build
 * the transId/name path and use isInsideDir to reject names that resolve outside that folder.
 * downloadFile then hands the path to enqueueDownload, which returns an existing file's path or
 * queues a Wi-Fi-only request. getDownloadTask looks up a queued download by id.
 */
package garvevex.human.util;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.List;

import garvevex.common.AppProvider;
import garvevex.common.LogUtil;
import garvevex.human.api.response.specialreponseobjects.MtFile;

public class DownloadUtil {

    private static final String downloadDirName = Environment.DIRECTORY_DOWNLOADS;
    /**
     * Resolved once when the class loads; every relative path here is joined to it.
     */
    public static final File externalStorageDir = Environment.getExternalStoragePublicDirectory(downloadDirName);

    private static String nameFromUrl(String url) {
        String downloadFileName = Util.md5(url);

        if (url != null && url.contains(File.separator)) {
            downloadFileName = url.substring(url.lastIndexOf(File.separator));
        }

        return downloadFileName;
    }

    /**
     * Compares canonical paths, which resolve .. and links, and appends a separator so dir /d/12
     * does not accept /d/123/x. An IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Downloads a file
     *
     * @param fileUrl       - the URL of the file to download
     * @param fileName      - the title of the download. If null, it is derived from the URL
     * @param localFilename - the path of the downloaded file, relative to the public Downloads directory
     * @param autoOpen      - whether to show a notification when the download completes
     * @return the local path if the file already exists, otherwise null
     */
    public static String enqueueDownload(String fileUrl,
                                         String fileName,
                                         String description,
                                         String localFilename,
                                         boolean autoOpen) {
        // An existing file short-circuits: its absolute path comes back and nothing is queued. A
        // null return therefore means either no URL or a newly queued download.
        File localFile = new File(externalStorageDir, localFilename);

        if (localFile.exists()) {
            return localFile.getAbsolutePath();
        }

        if (fileUrl == null) {
            return null;
        }

        if (fileName == null) {
            fileName = nameFromUrl(fileUrl);
        }

        Uri uri = Uri.parse(fileUrl);

        DownloadManager.Request request;

        request = new DownloadManager.Request(uri);
        // Restricted to Wi-Fi and, below, not over roaming; autoOpen only picks between a
        // completion notification and none.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        DownloadManager downloadManager = AppProvider.getDownloadManager();

        if (autoOpen) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        } else {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        }

        request.setTitle(fileName);
        request.setDescription(description);
        request.setAllowedOverRoaming(false);
        // The destination is localFilename under the Downloads public directory, the same place
        // localFile was checked.
        request.setDestinationInExternalPublicDir(downloadDirName, localFilename);
        downloadManager.enqueue(request);

        return null;
    }

    public static String downloadFile(MtFile file, int transId, boolean autoOpen) {
        File transDir;
        transDir = new File(externalStorageDir, String.valueOf(transId));
        if (!transDir.exists()) {
            transDir.mkdirs();
        }

        // A name such as ../x would resolve outside transDir, so such files get no download and
        // null.
        if (!isInsideDir(transDir, new File(transDir, String.valueOf(file.name)))) {
            return null;
        }

        String fileDownloadPath = transId + File.separator + file.name;
        // file.location serves as both the URL and the description.
        return enqueueDownload(file.location, file.name, file.location, fileDownloadPath, autoOpen);
    }

    /**
     * Retrieves a download task
     *
     * @param downloadId - ID of the download task
     * @return a download task
     */
    public static DownloadTask getDownloadTask(long downloadId) {
        DownloadManager downloadManager = AppProvider.getDownloadManager();
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = downloadManager.query(query);
        // A removed or unknown download has no row.
        if (!c.moveToFirst()) {
            c.close();
            return new DownloadTask("", "");
        }
        long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
        String uri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
        String filename = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
        int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
        // The failure reason code is logged on every lookup, whatever the download's status.
        LogUtil.logError("download", reason + "");
        c.close();
        DownloadTask task;
        // Empty strings, not null, signal that no matching download was found.
        if (downloadId == id) {
            task = new DownloadTask(uri, filename);
        } else {
            task = new DownloadTask("", "");
        }

        return task;
    }

    public static void markDownloadedFiles(List<MtFile> files, int transId) {
        if (files != null) {
            for (MtFile file : files) {
                // Only files already on disk at transId/name inside the transaction folder get
                // status 2 and their absolute path; the others are left unchanged. A null list
                // does nothing.
                File localFile = new File(externalStorageDir, transId + File.separator + file.name);
                File transDir = new File(externalStorageDir, String.valueOf(transId));
                if (isInsideDir(transDir, localFile) && localFile.exists()) {
                    file.downloadStatus = 2;
                    file.localPath = localFile.getAbsolutePath();
                }
            }
        }
    }

    public static class DownloadTask {
        public String uri;
        public String localFilename;

        public DownloadTask() {
        }

        public DownloadTask(String uri, String localFilename) {
            this.uri = uri;
            this.localFilename = localFilename;
        }
    }
}
