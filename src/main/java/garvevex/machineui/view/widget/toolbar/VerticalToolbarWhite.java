/*
 * A compound view holding share, copy, favourite, speak and human-translation controls, all acting
 * on the LanguageWrapper set through setLanguageWrapper. Construction calls initialize, which
 * first asks the overridable initToolbar for icon ids, inflated views and bound fields, then sets
 * icons and attaches debounced click listeners. The speak path looks up a locale, requests
 * synthesized 16 kHz mono PCM into a cache file, and plays it with an AudioTrack, using the shared
 * ttsReady flag to decide whether a pending hourglass icon may still appear. The favourite path
 * toggles the wrapper's flag, writes the change into both stored history and favourite lists, and
 * then resyncs the icon through updateFavorite.
 */
package garvevex.machineui.view.widget.toolbar;

import android.annotation.TargetApi;
import android.content.ClipboardManager;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.marstranslation.free.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import garvevex.OnClickListenerDebounced;
import garvevex.common.AppProvider;
import garvevex.common.ErrorHandler;
import garvevex.common.LogUtil;
import garvevex.common.api.error.MtException;
import garvevex.common.api.user.MtUser;
import garvevex.common.api.user.UserCallback;
import garvevex.common.storage.LoggedUserStore;
import garvevex.machine.PrefMachine;
import garvevex.machine.api.bing.BingAuth;
import garvevex.machine.api.bing.BingResponse;
import garvevex.machine.api.bing.NetworkRequestListener;
import garvevex.machine.api.bing.TTSAPI;
import garvevex.machine.api.bing.language.LanguageAssociations;
import garvevex.machine.api.bing.language.LanguageWrapper;
import garvevex.machine.api.bing.microsoft.MicrosoftTTSOptions;
import garvevex.machine.api.language.LanguageLinkedList;
import garvevex.machine.utils.ExternalPersistenceUtils;
import garvevex.machineui.ExtIntentAction;
import garvevex.machineui.util.Utils;
import garvevex.mainui.ClipboardTranslateService;

public class VerticalToolbarWhite extends LinearLayout {

    /**
     * These view fields are assigned by bindViews during initToolbar and stay null until then.
     */
    ImageView favoriteButton;
    ImageView copyButton;
    ImageView shareButton;
    ImageView speakButton;
    LinearLayout humanLayout;

    /**
     * Drawable resource ids, chosen per subclass in initToolbar; they have no initializers, so
     * values set from within the superclass constructor are not reset afterwards.
     */
    int shareIcon;
    int favoriteIcon;
    int favoriteFilledIcon;
    int playIcon;
    int pauseIcon;
    int hourglassIcon;
    int copyIcon;

    LanguageWrapper languageWrapper;

    /**
     * Cleared when a speech request starts and set when it answers, so a late hourglass update
     * cannot overwrite the newer icon.
     */
    boolean ttsReady;

    public VerticalToolbarWhite(Context context) {
        super(context);
        initialize();
    }

    public VerticalToolbarWhite(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public VerticalToolbarWhite(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VerticalToolbarWhite(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    /**
     * Order matters: initToolbar has to inflate and bind the views first, or every
     * setImageDrawable and listener call below would hit null fields.
     */
    private void initialize() {
        initToolbar();
        // The human-translation entry is shown only for users whose isTranslator is false; on
        // error its visibility stays as the layout defines it.
        LoggedUserStore.fetchLoggedUser(new UserCallback() {
            @Override
            public void onSuccess(final MtUser user, boolean isCached) {
                if (!user.isTranslator) {
                    humanLayout.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onError(MtException e) {

            }
        });
        shareButton.setImageDrawable(getContext().getResources().getDrawable(shareIcon));
        copyButton.setImageDrawable(getContext().getResources().getDrawable(copyIcon));
        favoriteButton.setImageDrawable(getContext().getResources().getDrawable(favoriteIcon));
        speakButton.setImageDrawable(getContext().getResources().getDrawable(playIcon));
        humanLayout.setOnClickListener(new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View v) {

                // An empty language name for the source is treated as auto-detect, which cannot be
                // sent for human translation, so only a message is shown.
                if (getLanguageWrapper().getSourceLang().getLanguage().getName().equals("")){
                    ErrorHandler.showMessage(AppProvider.getString2(R.string.auto_detect_not_available));
                } else {
                    ExtIntentAction.startTextTranslation(getContext(), getLanguageWrapper().getSourceLang().getContent(),
                            getLanguageWrapper().getSourceLang().getLanguage().getCode(),
                            getLanguageWrapper().getTargetLang().getLanguage().getCode());
                }
                
            }
        });
        shareButton.setOnClickListener(new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View v) {
                // Sharing is skipped when there is no translated text.
                if (languageWrapper.getTargetLang().getContent().length() != 0) {
                    Utils.share(getContext(), languageWrapper, shareButton);
                }
            }
        });

        copyButton.setOnClickListener(new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View v) {
                //here we suspend clipboard translate service in order to avoid starting it.
                ClipboardTranslateService.suspended = true;
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(languageWrapper.getTargetLang().getContent());
                ErrorHandler.showMessage(getContext().getString(R.string.copy));
                // The flag is cleared 1000 ms later, long enough for the service not to react to
                // this copy.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ClipboardTranslateService.suspended = false;
                    }
                }, 1000);
            }
        });
        speakButton.setOnClickListener(new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View v) {
                // The button stays disabled for 2000 ms to stop rapid repeat requests, regardless
                // of how long synthesis takes.
                speakButton.setEnabled(false);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        speakButton.setEnabled(true);
                    }
                }, 2000);
                String locale = LanguageAssociations.getLocale(languageWrapper.getTargetLang().getLanguage().code);
                // A null locale means the target language has no voice, so no request is made.
                if (locale == null) {
                    ErrorHandler.showToast(getContext().getString(R.string.no_voice_output));
                } else {

                    MicrosoftTTSOptions options = new MicrosoftTTSOptions();

                    locale = LanguageAssociations.getLocale(languageWrapper.getTargetLang().getLanguage().code);
                    if (locale == null) {
                        ErrorHandler.showToast(getContext().getString(R.string.no_voice_output));
                    } else {
                        // The literal comparison always holds, so the female voice for the target
                        // language is the one passed.
                        options.setOptions(locale,
                                "female".equals("female") ? LanguageAssociations.getFemaleVoice(languageWrapper.getTargetLang().getLanguage().code) : LanguageAssociations.getMaleVoice(languageWrapper.getTargetLang().getLanguage().code),
                                "female",
                                languageWrapper.getTargetLang().getContent());

                        // Reset before the request so that the posted hourglass runnable can tell
                        // whether an answer has already arrived.
                        ttsReady = false;

                        Handler mainHandler = new Handler();

                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (!ttsReady) {
                                    speakButton.setImageDrawable(getResources().getDrawable(hourglassIcon));
                                }
                            }
                        };
                        // With zero delay the runnable still runs only after the current message;
                        // if synthesis has already answered by then, ttsReady is true and the
                        // hourglass is skipped.
                        mainHandler.postDelayed(myRunnable, 0);
                        // The cache path is keyed on locale and text, and synthesize is given this
                        // path; the file is read back only after a 200 response.
                        final File file = new File(ExternalPersistenceUtils.getCachePathForKey(LanguageAssociations.getLocale(languageWrapper.getTargetLang().getLanguage().code), languageWrapper.getTargetLang().getContent()));
                        TTSAPI.synthesize(new NetworkRequestListener<BingResponse<Void>>() {
                            @Override
                            public void onSuccess(BingResponse<Void> result) {
                                // Set before any icon change so that a hourglass runnable still
                                // pending will not replace the pause icon.
                                ttsReady = true;
                                speakButton.setImageDrawable(getResources().getDrawable(pauseIcon));
                                switch (result.responseCode) {
                                    case 200:
                                        // A missing or empty file plays nothing even on 200, and
                                        // the button keeps the pause icon.
                                        if (file.exists() && file.length() > 0) {
                                            // The format must match the synthesized audio: 16000
                                            // Hz, mono, 16-bit PCM; the buffer is sized to the
                                            // whole file, which is written in one call.
                                            AudioTrack at = new AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, (int) file.length(), AudioTrack.MODE_STREAM);

                                            // A state of 1 is AudioTrack.STATE_INITIALIZED; any
                                            // other state skips playback without releasing the
                                            // track.
                                            if (at.getState() == 1) {
                                                at.play();
                                                speakButton.setImageDrawable(getResources().getDrawable(pauseIcon));
                                                FileInputStream fin = null;
                                                try {
                                                    fin = new FileInputStream(file);
                                                    // The whole file goes into one array, so memory use
                                                    // grows with the length of the text spoken.
                                                    byte[] audiodata = new byte[(int) file.length()];
                                                    fin.read(audiodata);
                                                    at.write(audiodata, 0, audiodata.length);
                                                } catch (FileNotFoundException e) {
                                                    LogUtil.logException(e);
                                                } catch (IOException e) {
                                                    LogUtil.logException(e);
                                                } finally {
                                                    if (fin != null) {
                                                        try {
                                                            fin.close();
                                                        } catch (Exception e) {
                                                            // ignore
                                                        }
                                                    }
                                                }

                                                // Playback lasts file.length() / 32 ms, because
                                                // 16000 samples/s at 2 bytes each is 32 bytes per
                                                // ms; 200 ms are added on top. For example, a
                                                // 64000-byte file restores the play icon after 2200
                                                // ms, and the track is released then.
                                                postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        speakButton.setImageDrawable(getResources().getDrawable(playIcon));
                                                        // The track is released only here, after the
                                                        // estimated playback time.
                                                        at.release();
                                                    }
                                                }, (long) (file.length() / 32.0f + 200.0f));
                                            }
                                        }
                                        break;
                                    case 400:
                                        ErrorHandler.showToast(AppProvider.getString2(R.string.voice_output_failed));
                                        break;
                                    case 401:
                                        // On 401, switchAccount returning false means no other
                                        // account is available, so the user is told; otherwise no
                                        // message is shown.
                                        if (!BingAuth.switchAccount()) {
                                            ErrorHandler.showToast(AppProvider.getContext().getString(R.string.no_bing_account));
                                        }
                                        break;
                                    case 413:
                                        ErrorHandler.showDefaultToast(AppProvider.getString2(R.string.tts_text_too_big));
                                        break;

                                    case 500:
                                        ErrorHandler.showDefaultToast(AppProvider.getString2(R.string.tts_bad_gateway_error));
                                        break;
                                    default:
                                        ErrorHandler.showToast(AppProvider.getContext().getString(R.string.server_response_invalid));
                                }
                            }

                            @Override
                            public void onError(Exception exception) {
                                // Marks the request answered so a pending hourglass runnable will
                                // not show up after the error.
                                ttsReady = true;
                                speakButton.setImageDrawable(getResources().getDrawable(pauseIcon));
                                ErrorHandler.showError(exception);
                                LogUtil.logException(exception);
                            }

                        }, file.getAbsolutePath(), options);
                    }
                }
            }
        });
        favoriteButton.setOnClickListener(new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View v) {

                // Selection is toggled first, and its new value decides whether to add or remove
                // below.
                favoriteButton.setSelected(!favoriteButton.isSelected());

                if (favoriteButton.isSelected()) {

                    // With no wrapper nothing is stored, and updateFavorite leaves the toggled
                    // selection as it is.
                    if (languageWrapper != null) {
                        languageWrapper.setFavoured(true);
                        // The lists are read, changed and written back as whole values, so both
                        // preferences are updated in full on every click.
                        LanguageLinkedList historyList = PrefMachine.historyList.getValue();
                        LanguageLinkedList favoriteList = PrefMachine.favouriteList.getValue();
                        favoriteList.addLanguage(languageWrapper);
                        // The history entry found by indexOf gets the same flag, so history and
                        // favourites agree; for example an indexIn of -1 (not in history) fails
                        // the check and only the favourite list changes.
                        int indexIn = historyList.indexOf(languageWrapper);
                        if (historyList.size() > indexIn && indexIn > -1) {
                            historyList.get(indexIn).setFavoured(true);
                        }
                        PrefMachine.historyList.setValue(historyList);
                        PrefMachine.favouriteList.setValue(favoriteList);
                    }
                } else {

                    // Mirror of the branch above: removes the wrapper from favourites and clears
                    // the flag on any matching history entry.
                    if (languageWrapper != null) {
                        languageWrapper.setFavoured(false);
                        LanguageLinkedList historyList = PrefMachine.historyList.getValue();
                        LanguageLinkedList favoriteList = PrefMachine.favouriteList.getValue();
                        favoriteList.remove(languageWrapper);
                        int indexIn = historyList.indexOf(languageWrapper);
                        if (historyList.size() > indexIn && indexIn > -1) {
                            historyList.get(indexIn).setFavoured(false);
                        }
                        PrefMachine.historyList.setValue(historyList);
                        PrefMachine.favouriteList.setValue(favoriteList);
                    }
                }

                // Resyncs icon and selection with the wrapper's stored flag after the change.
                updateFavorite();
            }
        });
        updateFavorite();
    }

    /**
     * Default look: white icons and the vertical layout; subclasses replace the whole method and
     * must also inflate and call bindViews.
     */
    protected void initToolbar() {
        shareIcon = R.drawable.share_white;
        copyIcon = R.drawable.copy_white;
        favoriteIcon = R.drawable.favorite_white;
        favoriteFilledIcon = R.drawable.favorite_white_filled;
        playIcon = R.drawable.play_white;
        pauseIcon = R.drawable.pause_white;
        hourglassIcon = R.drawable.ic_hourglass_empty_white_48dp;
        inflate(getContext(), R.layout.vertical_toolbar, this);
        bindViews();
    }

    /**
     * Each id must exist in whichever layout initToolbar inflated; a missing one leaves its field
     * null and breaks initialize.
     */
    public void bindViews() {
        favoriteButton = (ImageView) findViewById(R.id.ib_fav);
        copyButton = (ImageView) findViewById(R.id.ib_copy);
        shareButton = (ImageView) findViewById(R.id.ib_share);
        speakButton = (ImageView) findViewById(R.id.ib_speak);
        humanLayout = (LinearLayout) findViewById(R.id.ll_human);
    }

    /**
     * The wrapper's isFavoured flag is the source of truth: the icon and the selected state are
     * both set from it, and a null wrapper leaves both unchanged.
     */
    public void updateFavorite() {
        if (languageWrapper != null) {
            if (languageWrapper.isFavoured()) {
                favoriteButton.setImageDrawable(getContext().getResources().getDrawable(favoriteFilledIcon));
                favoriteButton.setSelected(true);
            } else {
                favoriteButton.setImageDrawable(getContext().getResources().getDrawable(favoriteIcon));
                favoriteButton.setSelected(false);
            }
        }
    }

    public LanguageWrapper getLanguageWrapper() {
        return languageWrapper;
    }

    /**
     * Refreshes the favourite icon at once, so a toolbar reused for another translation shows that
     * translation's state.
     */
    public void setLanguageWrapper(LanguageWrapper languageWrapper) {
        this.languageWrapper = languageWrapper;
        updateFavorite();
    }
}
