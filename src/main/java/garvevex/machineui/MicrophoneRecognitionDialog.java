/*
 * Captures speech as text for a TextCaptureListener: startRecognition first asks for RECORD_AUDIO,
 * and only when it is granted does showRecognitionDialog open a dialog holding a
 * SpeechRecordingView and start recognition in the speech locale mapped from the language code.
 * Results, cancellation and permission refusal all reach the listener; recording errors are only
 * shown to the user.
 */
package garvevex.machineui;

import android.Manifest;
import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.greysonparrelli.permiso.Permiso;
import com.greysonparrelli.permiso.PermisoActivity;
import com.marstranslation.free.R;

import garvevex.common.AppProvider;
import garvevex.common.ErrorHandler;
import garvevex.common.TextCaptureListener;
import garvevex.common.api.error.MtException;
import garvevex.human.util.MyPermiso;
import garvevex.machine.api.bing.language.LanguageAssociations;
import garvevex.machineui.view.widget.SpeechRecordingView;

public class MicrophoneRecognitionDialog {
    static void showRecognitionDialog(Activity context, final TextCaptureListener listener, String langCode) {
        String localeToUse = LanguageAssociations.getSpeechLocale(AppProvider.getContext(), langCode);
        SpeechRecordingView v =  new SpeechRecordingView(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(v);

        // The dialog must exist before the callbacks below so that they can dismiss it.
        final AlertDialog dialog = builder.show();
        SpeechRecordingView.AudioRecordingListener valueListener = new SpeechRecordingView.AudioRecordingListener() {
            @Override
            public void onReady() {
                // A ready signal closes the dialog and is reported to the caller as a cancellation
                // error.
                dialog.dismiss();
                listener.onError(new MtException(AppProvider.getString2(R.string.cancelled)));
            }

            @Override
            public void onError(Exception e) {
                // Errors only show a message; the dialog stays open and the listener is not told.
                ErrorHandler.showThrowable(e);
            }

            @Override
            public void onResult(String result) {
                dialog.dismiss();
                listener.onSuccess(result);
            }
        };
        v.startRecognition(localeToUse, valueListener);
    }

    public void startRecognition(final PermisoActivity activity, final TextCaptureListener listener, final String text) {
        MyPermiso.requestPermissions(activity, new Permiso.IOnPermissionResult() {
            @Override
            public void onRationaleRequested(Permiso.IOnRationaleProvided onRationaleProvided, String... strings) {
                Permiso.getInstance().showRationaleInDialog(AppProvider.getString2(R.string.record_audio), AppProvider.getString2(R.string.required_for_voice_translation), null, onRationaleProvided);
            }

            @Override
            public void onPermissionResult(Permiso.ResultSet resultSet) {
                // The text argument is passed on as the language code; a refusal is reported
                // through the listener instead of opening the dialog.
                if(resultSet.areAllPermissionsGranted()) {
                    MicrophoneRecognitionDialog.showRecognitionDialog(activity, listener, text);
                }
                else {
                    listener.onError(new MtException(AppProvider.getString2(R.string.open_microphone_permission_error)));
                }
            }
        }, Manifest.permission.RECORD_AUDIO);
    }
}
