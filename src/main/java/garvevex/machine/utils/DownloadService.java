/*
 * Downloads a URL to a file on the IntentService worker thread and reports through the
 * ResultReceiver passed in the intent extras "url", "path" and "receiver". Each 1024-byte chunk
 * read sends a progress percentage with code 8344 before it is written. An IOException is logged
 * and reported with code 12. Code 18 is sent after the try block, so it reaches the receiver after
 * both successful and failed downloads.
 */
package garvevex.machine.utils;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import garvevex.common.LogUtil;

public class DownloadService extends IntentService {

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String urlToDownload = intent.getStringExtra("url");
        String pathToSaveTo = intent.getStringExtra("path");
        ResultReceiver receiver = (ResultReceiver) intent.getParcelableExtra("receiver");
        try {
            URL url = new URL(urlToDownload);
            URLConnection connection = url.openConnection();
            connection.connect();
            int fileLength = connection.getContentLength();
            InputStream input = new BufferedInputStream(connection.getInputStream());
            OutputStream output = new FileOutputStream(pathToSaveTo);

            byte data[] = new byte[1024];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                Bundle resultData = new Bundle();
                // Multiplies before dividing so small fractions are not lost: 1024 of 4096 bytes
                // gives 102400 / 4096 = 25.
                resultData.putInt("progress", (int) (total * 100 / fileLength));
                // progress update
                receiver.send(8344, resultData);
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();
        } catch (IOException e) {
            LogUtil.logException(e);
            Bundle resultData = new Bundle();
            resultData.putSerializable("exception", e);
            // failure
            receiver.send(12, null);
        }
        // finished
        receiver.send(18, null);
    }

}
