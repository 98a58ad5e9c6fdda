/*
 * Voice input screen: when the view is created it asks for the RECORD_AUDIO permission for the
 * current source language. If every requested permission is granted, it adds a new
 * SpeechRecordingView to the container and starts recognition. The recognition uses the speech
 * locale mapped from the language code. If the permission is refused, an error is shown, and a
 * rationale dialog is offered when the permission library requests one.
 */
package garvevex.machineui.view;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.greysonparrelli.permiso.Permiso;
import com.greysonparrelli.permiso.PermisoActivity;
import com.marstranslation.free.R;

import garvevex.common.AppProvider;
import garvevex.common.BaseFragment;
import garvevex.common.ErrorHandler;
import garvevex.common.api.error.MtException;
import garvevex.human.util.MyPermiso;
import garvevex.machine.api.bing.language.LanguageAssociations;
import garvevex.machine.api.language.LanguageList;
import garvevex.machineui.view.widget.SpeechRecordingView;
import garvevex.mainui.MainActivity;

public class SpeechFragment extends BaseFragment {
    ViewGroup recordContainer;
    private Toolbar toolbar;
    private TextView titleView;

    /**
     * Maps the language code to a speech locale, then adds a new recording view on every call, so
     * repeated calls stack views in the container; null is passed as the second recognition
     * argument.
     */
    private void startRecording(Activity activity, String language) {
        String localeCode = LanguageAssociations.getSpeechLocale(AppProvider.getContext(), language);
        SpeechRecordingView speechRecordingView = new SpeechRecordingView(activity);
        recordContainer.addView(speechRecordingView);
        speechRecordingView.startRecognition(localeCode, null);
    }

    public void bindViews(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.actionbar);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        recordContainer = (ViewGroup) view.findViewById(R.id.ll_container);
    }

    /**
     * The rationale dialog uses the record_audio title and the voice translation message.
     * Recording starts only when every requested permission is granted; otherwise an MtException
     * with the microphone permission message is shown.
     */
    public void requestMicPermission(final PermisoActivity activity, final String lang) {
        MyPermiso.requestPermissions(activity, new Permiso.IOnPermissionResult() {
            @Override
            public void onRationaleRequested(Permiso.IOnRationaleProvided onRationaleProvided, String... strings) {
                Permiso.getInstance().showRationaleInDialog(AppProvider.getString2(R.string.record_audio),
                        AppProvider.getString2(R.string.required_for_voice_translation), null, onRationaleProvided);
            }

            @Override
            public void onPermissionResult(Permiso.ResultSet set) {
                if (set.areAllPermissionsGranted()) {
                    startRecording(activity, lang);
                } else {
                    ErrorHandler.showThrowable(new MtException(AppProvider.getString2(R.string.open_microphone_permission_error)));
                }
            }
        }, Manifest.permission.RECORD_AUDIO);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_speech, container, false);
        setHasOptionsMenu(true);
        bindViews(view);
        MainActivity.setupToolbar((MainActivity) getActivity(), null, toolbar, titleView);
        // The hosting context must be a PermisoActivity, or the cast throws ClassCastException.
        // The language is the source language code read once at view creation.
        requestMicPermission((PermisoActivity) getContext(),
                LanguageList.getSourceLanguage().code);

        return view;
    }
}
