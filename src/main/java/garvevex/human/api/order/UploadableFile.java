/*
 * Tracks one local file while it is sent to the word-count endpoint. It records size, MIME type
 * and, for audio, duration; startUpload then posts the file as a multipart request through Ion and
 * moves state from 1 to 3 on success or to 4 on failure. Progress, errors and the parsed
 * FileUploadResponse go to up to two listeners, primary first and then secondary, through the
 * notify methods. Moving state away from 1 makes the next progress tick cancel the request group
 * keyed by this object. Callbacks and live progress are transient, so a deserialized copy keeps
 * state and results but has no listeners.
 */
package garvevex.human.api.order;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.google.gson.JsonParseException;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;

import java.io.File;
import java.io.Serializable;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import garvevex.common.AppProvider;
import garvevex.common.LogUtil;
import garvevex.common.StringUtils;
import garvevex.common.api.GenericMtApiClient;
import garvevex.common.api.error.MtException;
import garvevex.common.api.error.MtServerError;
import garvevex.common.api.error.NetworkError;
import garvevex.human.api.response.specialreponseobjects.FileUploadResponse;
import garvevex.human.listeners.FileUploadCallback;

public class UploadableFile implements Serializable {

    public static final long serialVersionUID = 566857687464L;

    public String mimeType = "*/*";

    public long sizeBytes;

    String filePath;

    public long durationMilli;

    public MtException exception;

    public FileUploadResponse fileUploadResponse;

    /**
     * Upload state: 0 before an upload or after cancelUpload, 1 while uploading, 3 after a
     * response parses as a FileUploadResponse, and 4 after any failure or markFailed.
     */
    public int state = 0;

    transient FileUploadCallback primaryCallback;

    public transient long bytesUploaded;

    /**
     * Percent passed to listeners. It is capped at 99 during the transfer, set to 100 only after
     * the server reply is accepted, and reset to 0 on failure.
     */
    public transient int uploadPercent;

    transient FileUploadCallback secondaryCallback;

    /**
     * Built from baseUrl when the class loads; settable, like the other base URLs.
     */
    public static String wordCountUrl = GenericMtApiClient.baseUrl + "/api/nonsecure/wordcounts";

    /**
     * Each callback runs in its own try block, so an exception from the primary listener is logged
     * and the secondary is still notified, and nothing propagates back into the Ion callbacks that
     * call this.
     */
    private void notifyProgress(int percent) {
        if (primaryCallback != null) {
            try {
                primaryCallback.onProgress(percent);
            } catch (Exception ex) {
                LogUtil.logException(ex);
            }
        }
        if (secondaryCallback != null) {
            try {
                secondaryCallback.onProgress(percent);
            } catch (Exception ex) {
                LogUtil.logException(ex);
            }
        }
    }

    public void setPrimaryCallback(FileUploadCallback primaryCallback) {
        this.primaryCallback = primaryCallback;
    }

    public boolean isAudio() {
        // mimeType must be non-null, because the constructor calls this right away.
        return mimeType.contains("audio");
    }

    /**
     * Uses the same per-listener isolation as notifyProgress; cancelUpload also reaches listeners
     * through this path, so a cancel arrives as an error.
     */
    private void notifyError(MtException exception) {
        if (primaryCallback != null) {
            try {
                primaryCallback.onError(exception);
            } catch (Exception ex) {
                LogUtil.logException(ex);
            }
        }
        if (secondaryCallback != null) {
            try {
                secondaryCallback.onError(exception);
            } catch (Exception ex) {
                LogUtil.logException(ex);
            }
        }
    }

    private void notifySuccess(FileUploadResponse response) {
        if (primaryCallback != null) {
            try {
                primaryCallback.onUploaded(response);
            } catch (Exception ex) {
                LogUtil.logException(ex);
            }
        }
        if (secondaryCallback != null) {
            try {
                secondaryCallback.onUploaded(response);
            } catch (Exception ex) {
                LogUtil.logException(ex);
            }
        }
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Returns true only when the body parses to an MtServerError with a non-zero status; that
     * error is stored as exception, with a fallback message if its message is empty. In every
     * other case it still sets exception to a fallback and returns false, so the caller goes on to
     * parseUploadResponse, which clears or replaces that value.
     */
    private boolean parseErrorResponse(String response) {
        boolean isError = false;
        try {
            MtServerError error = AppProvider.getGson().fromJson(response, MtServerError.class);
            if (error == null || error.status == 0) {
                exception = new MtException("Server refused file type");
            } else {
                isError = true;
                if (StringUtils.isEmpty(error.message)) {
                    error.message = "Server refused file type";
                }
                exception = error;
            }
        } catch (JsonParseException e) {
            exception = new MtException("Server refused file type");
        } catch (IllegalStateException e) {
            exception = new MtException(e);
        }
        return isError;
    }

    /**
     * A non-null parse clears exception and undoes the fallback that parseErrorResponse left. A
     * null result, as Gson gives for an empty body, or malformed JSON leaves an MtException for
     * handleError to report.
     */
    private boolean parseUploadResponse(String response) {
        boolean isSuccess = false;

        try {
            fileUploadResponse = AppProvider.getGson()
                    .fromJson(response, FileUploadResponse.class);
            if (fileUploadResponse != null) {
                isSuccess = true;
                exception = null;
            } else {
                exception = new MtException("Server refused file type");
            }
        } catch (JsonParseException e) {
            exception = new MtException("Server refused file type");
        } catch (IllegalStateException e) {
            exception = new MtException(e);
        }

        return isSuccess;
    }

    /**
     * Reads the duration from the file's metadata, treating filePath as a Uri. Any failure,
     * including a missing duration that makes parseLong throw, leaves durationMilli at 0, so
     * callers must read 0 as unknown.
     */
    final long extractDuration() {
        LogUtil.logError("AudioPath", filePath == null ? "audioPath==null"
                : filePath);
        try {
            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();

            metadataRetriever.setDataSource(AppProvider.getContext(), Uri.parse(filePath));

            durationMilli = Long.parseLong(metadataRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

        } catch (Exception e) {
            durationMilli = 0;
            LogUtil.logException(e);
        }

        return durationMilli;
    }

    public UploadableFile(String filePath, String mimeType) {
        this.filePath = filePath;
        this.mimeType = mimeType;
        // File.length() returns 0 when the path does not exist, so a bad path is not rejected
        // here.
        sizeBytes = new File(filePath).length();

        // Duration is read up front only for audio; every other type keeps durationMilli at 0.
        if (isAudio()) {
            extractDuration();
        }
    }

    public void setSecondaryCallback(FileUploadCallback secondaryCallback) {
        this.secondaryCallback = secondaryCallback;
    }

    public int getState() {
        return state;
    }

    /**
     * Moving off state 1 also makes the next progress tick cancel a running request.
     */
    public void markFailed() {
        state = 4;
    }

    /**
     * Listeners are read from the fields each time an event fires, not captured here, so callbacks
     * set after this call still receive later events.
     */
    public void startUpload() {
        this.state = 1;
        notifyProgress(0);
        final File file = new File(filePath);
        // The Ion timeout is 1,000,000 ms, about 16.7 minutes. group(this) tags the request so
        // that cancelAll(owner) finds it.
        Ion.with(AppProvider.getContext()).load(wordCountUrl)
                .setTimeout(1000000)
                .uploadProgress(new ProgressCallback() {

                    private final File sourceFile = file;

                    private final UploadableFile owner = UploadableFile.this;

                    @Override
                    public void onProgress(long sofar, long total) {
                        // Cancellation is polled here: once cancelUpload or markFailed changes
                        // state, the group is cancelled on the next progress event.
                        if (owner.state != 1) {
                            Ion.getDefault(AppProvider.getContext()).cancelAll(owner);
                        }
                        // The percent is measured against the file's length, not total. For a
                        // 1024-byte file, 512 bytes sent gives 50, and the final chunks are capped
                        // at 99.
                        float progress = (float) sofar / (float) sourceFile.length()
                                * 100f;
                        if (progress > 99f) {
                            progress = 99f;
                        }

                        owner.bytesUploaded = sourceFile.length();
                        owner.uploadPercent = (int) progress;

                        owner.notifyProgress((int) progress);

                    }
                })
                .setMultipartParameter("filename", file.getName())
                .setMultipartFile("file", mimeType, file).group(this).asString()
                .setCallback(new FutureCallback<String>() {

                    private final UploadableFile uploadableFile = UploadableFile.this;

                    // Shared failure path: sets state 4, clears progress and notifies both
                    // listeners with the stored exception.
                    private void handleError(MtException exception) {
                        exception.printStackTrace();
                        uploadableFile.state = 4;
                        uploadableFile.bytesUploaded = 0;
                        uploadableFile.uploadPercent = 0;
                        uploadableFile.notifyError(exception);
                    }

                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e != null) {
                            uploadableFile.exception = new MtException(e);
                            // Unknown-host and timeout failures are rewrapped as NetworkError, so
                            // listeners can tell connection problems apart from other failures.
                            if (e instanceof UnknownHostException
                                    || e instanceof TimeoutException) {
                                uploadableFile.exception = new NetworkError(e);
                            }
                            handleError(uploadableFile.exception);
                        } else {
                            // The body is first checked as an error; only when it is not a server
                            // error with a status is it read as an upload response.
                            if (uploadableFile.parseErrorResponse(result)) {
                                // The server answered with an error
                                handleError(uploadableFile.exception);
                            } else {
                                if (uploadableFile.parseUploadResponse(result)) {
                                    uploadableFile.state = 3;
                                    uploadableFile.bytesUploaded = 100;
                                    uploadableFile.uploadPercent = 100;
                                    // For audio where the server returns a link but no word count,
                                    // the count is estimated from duration. For example, 90,500 ms
                                    // gives 90 seconds, which gives 450 words.
                                    if (uploadableFile.mimeType.contains("audio") && uploadableFile.fileUploadResponse != null && !StringUtils.isEmpty(uploadableFile.fileUploadResponse.link) && uploadableFile.fileUploadResponse.wordCount == 0) {
                                        long durationSecs = uploadableFile.extractDuration() / 1000L;
                                        long calcWords = durationSecs * 5L; //approx 5 words per second
                                        uploadableFile.fileUploadResponse.wordCount = calcWords;
                                    }
                                    uploadableFile.notifySuccess(uploadableFile.fileUploadResponse);
                                } else {

                                    handleError(uploadableFile.exception);
                                }
                            }
                        }

                    }
                });
    }

    @Override
    public boolean equals(Object o) {
        // Identity is the file path alone, so two instances for the same path are equal whatever
        // their MIME type, state or result; hashCode uses the same field.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UploadableFile that = (UploadableFile) o;

        if (filePath != null ? !filePath.equals(that.filePath) : that.filePath != null)
            return false;

        return true;

    }

    /**
     * Only sets state and notifies listeners. The running request stops when the progress callback
     * next sees state 0.
     */
    public void cancelUpload() {
        state = 0;
        notifyError(new MtException("Cancelled"));
    }

    @Override
    public int hashCode() {
        return filePath != null ? filePath.hashCode() : 0;
    }
}
