/*
 * A selector whose lists come from SourceLangStore and TargetLangStore, with targets fetched per
 * source code. Each fetch shows the activity's progress dialog, which can be cancelled, and
 * dismisses it before passing the result or the error on. Because activity is cast to
 * BaseActivity, the host must be one.
 */
package garvevex.lang;

import android.content.Context;
import android.util.AttributeSet;

import com.marstranslation.free.R;

import java.util.List;

import garvevex.common.AppProvider;
import garvevex.common.BaseActivity;
import garvevex.common.api.error.MtException;
import garvevex.common.callbackutils.SafeCallback;
import garvevex.common.callbackutils.TCallback;
import garvevex.human.language.MtLanguage;
import garvevex.human.listeners.SourceLangsCallback;
import garvevex.human.listeners.TargetLangsCallback;
import garvevex.human.store.SourceLangStore;
import garvevex.human.store.TargetLangStore;

public class SelectorLangMt extends SelectorLangAbs<MtLanguage> {

    public SelectorLangMt(Context context) {
        super(context);
    }

    public SelectorLangMt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectorLangMt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected AdapterLangAbs<MtLanguage> createAdapter(Context context, List<MtLanguage> list) {
        return new AdapterLangMt(context, list);
    }

    // fetch source language
    @Override
    protected void fetchSourceLanguages(final TCallback<List<MtLanguage>> callback) {
        ((BaseActivity) SelectorLangMt.this.activity).getProgressDialog().setMessage(AppProvider.getString2(R.string.downloading_language));
        ((BaseActivity) SelectorLangMt.this.activity).getProgressDialog().setCancelable(true);
        ((BaseActivity) SelectorLangMt.this.activity).getProgressDialog().show();

        // The dialog is dismissed on success and on error alike, so it never stays open after a
        // response.
        SourceLangStore.loadLanguages(SafeCallback.wrap(activity, new SourceLangsCallback() {
            @Override
            public void onSuccess(List<MtLanguage> languages) {
                ((BaseActivity) SelectorLangMt.this.activity).getProgressDialog().dismiss();
                callback.onSuccess(languages);
            }

            @Override
            public void onError(MtException error) {
                ((BaseActivity) SelectorLangMt.this.activity).getProgressDialog().dismiss();
                callback.onError(error);
            }
        }));
    }

    // fetch target language
    @Override
    protected void fetchTargetLanguages(MtLanguage fromLang, final TCallback<List<MtLanguage>> callback) {
        ((BaseActivity) SelectorLangMt.this.activity).getProgressDialog().setMessage(AppProvider.getString2(R.string.downloading_language));
        ((BaseActivity) SelectorLangMt.this.activity).getProgressDialog().setCancelable(true);
        ((BaseActivity) SelectorLangMt.this.activity).getProgressDialog().show();

        // Targets depend on the source, so they are requested by its code; fromLang must not be
        // null.
        TargetLangStore.getTargetLanguages(fromLang.code, SafeCallback.wrap(activity, new TargetLangsCallback() {
            @Override
            public void onSuccess(List<MtLanguage> languages) {
                ((BaseActivity) SelectorLangMt.this.activity).getProgressDialog().dismiss();
                callback.onSuccess(languages);
            }

            @Override
            public void onError(MtException error) {
                ((BaseActivity) SelectorLangMt.this.activity).getProgressDialog().dismiss();
                // The error goes back to the base class, which reports it to the listener as a
                // target-list failure.
                callback.onError(error);
            }
        }));
    }

    @Override
    protected void updateLabels(MtLanguage sourceLanguage, MtLanguage targetLang) {
        // Labels are the same as in the base class: the first word of each name.
        super.updateLabels(sourceLanguage, targetLang);
    }

}
