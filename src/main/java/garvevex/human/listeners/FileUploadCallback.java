/*
 * Callback subtype that adds an integer progress hook and a hook receiving the FileUploadResponse.
 */
package garvevex.human.listeners;

import garvevex.common.callbackutils.Callback;
import garvevex.human.api.response.specialreponseobjects.FileUploadResponse;

public interface FileUploadCallback extends Callback {

    void onProgress(int percentage);

    void onUploaded(FileUploadResponse fileUploadResponse);

}
