/*
 * A language-pair picker widget that shows a source label, a target label and a swap button, and
 * keeps the chosen pair in srcLanguage and targetLanguage. Subclasses supply the lists through
 * fetchSourceLanguages and fetchTargetLanguages. Calling start loads the source list, resolves the
 * current source in it, then loads the target list for that source and resolves the target. Only
 * after that are the labels and fields updated and the listener notified. Popups and the swap
 * button reuse the same target-loading path, so every selection passes through
 * selectTargetLanguage.
 */
package garvevex.lang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.marstranslation.free.R;

import java.util.ArrayList;
import java.util.List;

import garvevex.OnClickListenerDebounced;
import garvevex.common.AppProvider;
import garvevex.common.BaseLanguage;
import garvevex.common.ErrorHandler;
import garvevex.common.api.error.MtException;
import garvevex.common.callbackutils.SafeCallback;
import garvevex.common.callbackutils.TCallback;
import garvevex.machineui.util.Utils;

public abstract class SelectorLangAbs<T extends BaseLanguage> extends LinearLayout {

    /**
     * Receives selection, load, error and popup events; it may be null, and every call site checks
     * for that first.
     */
    protected LanguageSelectorListener languageSelectorListener;
    /**
     * Both lists are cleared and refilled in place rather than reassigned, so a reference taken
     * from a getter stays the live list.
     */
    public List<T> sourceLanguages = new ArrayList<>();
    public List<T> targetLanguages = new ArrayList<>();
    /**
     * Both may be null before the first load; setLanguage stores a preferred pair that the next
     * load resolves against the fetched lists.
     */
    public T srcLanguage;
    public T targetLanguage;
    public ImageView targetArrow;
    public ImageView srcArrow;
    public TextView spFromLang;
    public TextView spToLang;
    ImageView swapButton;
    /**
     * Taken from the constructor context when that is an Activity, or set through setActivity; the
     * callback wrappers and animateSwap use it.
     */
    public Activity activity;
    private RelativeLayout sourceLayout;
    private RelativeLayout targetLayout;

    public SelectorLangAbs(Context context) {
        this(context, null);
    }

    public SelectorLangAbs(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectorLangAbs(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    // Index of the matching language, falling back to English, then Chinese, then the first entry
    private int findLanguageIndex(T language, List<T> languages) {
        // The English and Chinese lookups run only when language is null; a non-null language with
        // no code match goes straight to index 0.
        int result = -1;
        if (language != null) {
            for (T it : languages) {
                // There is no break, so the last matching entry wins; indexOf then returns the
                // position of the first element equal to it.
                if (it.code.equals(language.code)) result = languages.indexOf(it);
            }
        } else {
            for (T it : languages) {
                if (it.code.equals("eng")) result = languages.indexOf(it);
            }
            if (result == -1) {
                for (T it : languages) {
                    if (it.code.equals("zho")) result = languages.indexOf(it);
                }
            }
        }
        // Example: codes [auto, eng, fra] with a null language give 1; a language coded "deu"
        // gives 0. Callers pass the result to get, so the list must not be empty.
        return result == -1 ? 0 : result;
    }

    private void init(Context context, AttributeSet attributeSet) {

        // Inflated with attach set to true, so the views bound next are children of this widget.
        LayoutInflater.from(context).inflate(R.layout.widget_autofit_language_selectort, this, true);

        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }

        bindViews();

        // Only index 0 of the styleable is read, defaulting to false; the array is recycled in
        // finally even if reading fails.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attributeSet, garvevex.mainui.R.styleable.SelectorLangAbs, 0, 0);
        boolean isWhiteTheme;
        try {
            isWhiteTheme = ta.getBoolean(0, false);
        } finally {
            ta.recycle();
        }
        if (isWhiteTheme) {
            int white = getResources().getColor(R.color.x_white);
            spFromLang.setTextColor(white);
            spToLang.setTextColor(white);

            swapButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_swap_horiz_white_36dp));
            srcArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_drop_down_white2_24dp));
            targetArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_drop_down_white2_24dp));
        }

        // This must follow bindViews, because the listeners are attached to the bound layouts and
        // the swap button.
        setListens();
    }

    private void hideKeyboard(View v) {
        try {
            // The cast fails when the view's context is not an Activity; any exception is ignored
            // so the popup still opens.
            Utils.hideKeyboard((Activity) v.getContext());
        } catch (Exception ignore) {}
    }

    private void bindViews() {
        this.sourceLayout = findViewById(R.id.rl_source);
        this.targetLayout = findViewById(R.id.rl_target);
        this.spFromLang = findViewById(R.id.sp_from_lang);
        this.swapButton = findViewById(R.id.iv_swap);
        this.spToLang = findViewById(R.id.sp_to_lang);
        this.targetArrow = findViewById(R.id.imageView21);
        this.srcArrow = findViewById(R.id.imageView22);
    }

    /**
     * An unknown or null target falls back through findLanguageIndex. Labels are set first, then
     * both fields, and the listener receives the resolved pair.
     */
    private void selectTargetLanguage(T sourceLanguage, T targetLanguage) {
        int index = findLanguageIndex(targetLanguage, targetLanguages);
        T lang = targetLanguages.get(index);

        updateLabels(sourceLanguage, lang);

        this.targetLanguage = lang;
        this.srcLanguage = sourceLanguage;

        if (languageSelectorListener != null) {
            this.languageSelectorListener.onLanguageSelected(srcLanguage, this.targetLanguage);
        }
    }

    private void loadSourceLanguages() {
        fetchSourceLanguages(SafeCallback.wrap(activity, new TCallback<List<T>>() {
            @Override
            public void onSuccess(List<T> listLanguage) {
                // Copying element by element into the existing list keeps the field's list object
                // unchanged.
                sourceLanguages.clear();
                for (T lang : listLanguage) {
                    sourceLanguages.add(lang);
                }

                refreshSourceLanguage();
            }

            @Override
            public void onError(MtException error) {
                if (languageSelectorListener != null) {
                    // True marks a failure of the source list.
                    languageSelectorListener.onError(error, true);
                }
            }
        }));
    }

    private void refreshSourceLanguage() {
        // The full name is shown here; once the targets load, updateLabels replaces it with the
        // first word.
        int index = findLanguageIndex(srcLanguage, sourceLanguages);
        T source = sourceLanguages.get(index);
        spFromLang.setText(source.name);

        // A null callback means only the fields, labels and listener are updated.
        loadTargetLanguages(source, null);
    }

    final void animateSwap() {
        // Rotates a full turn about the button's own centre in 250 ms, holding the transformation
        // before and after.
        final RotateAnimation animation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(250);
        animation.setRepeatCount(0);
        animation.setFillAfter(true);
        animation.setFillBefore(true);
        // Dispatched through the activity, so activity must be set before any swap.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SelectorLangAbs.this.swapButton.startAnimation(animation);
            }
        });
    }

    protected abstract AdapterLangAbs<T> createAdapter(Context context, List<T> list);

    /**
     * Starts the whole source-then-target load chain; calling it again reloads both lists and
     * re-resolves the stored pair.
     */
    public void start() {
        loadSourceLanguages();

        if (activity == null) {
            throw new RuntimeException("Activity null");
        }
    }

    protected void updateLabels(T sourceLanguage, T targetLang) {
        // Only the first space-separated word is shown, e.g. a name "Chinese Simplified" appears
        // as "Chinese".
        spToLang.setText(targetLang.name.split(" ")[0]);
        spFromLang.setText(sourceLanguage.name.split(" ")[0]);
    }

    /**
     * Have to be overrided
     */
    protected abstract void fetchTargetLanguages(T srcLang, TCallback<List<T>> callback);

    /**
     * Have to be overrided
     */
    protected abstract void fetchSourceLanguages(TCallback<List<T>> callback);

    public void showLanguagePopup(ListLanguageView listLanguagePopup) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(listLanguagePopup);
        // The dialog is closed when the popup view reports onShow; onHide does nothing.
        final AlertDialog dialog = builder.show();
        listLanguagePopup.setPopupViewListener(new PopupViewListener() {

            @Override
            public void onHide() { }

            @Override
            public void onShow() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Replaces targetLanguages with the list fetched for language and selects against it, so the
     * current target is kept when its code is present.
     */
    public void loadTargetLanguages(final T language, final TCallback<List<T>> callback) {
        fetchTargetLanguages(language, SafeCallback.wrap(activity, new TCallback<List<T>>() {
            @Override
            public void onSuccess(List<T> listLanguage) {
                SelectorLangAbs.this.targetLanguages.clear();
                for (T lang : listLanguage) {
                    SelectorLangAbs.this.targetLanguages.add(lang);
                }

                // Passing the current target, not the first entry, is what preserves the user's
                // target across a source change.
                selectTargetLanguage(language, SelectorLangAbs.this.targetLanguage);
                if (languageSelectorListener != null) {
                    languageSelectorListener.onLanguagesLoaded();
                }
                // The optional callback runs after the listener and receives the refreshed list.
                if (callback != null) {
                    callback.onSuccess(SelectorLangAbs.this.targetLanguages);
                }
            }

            @Override
            public void onError(MtException error) {
                if (languageSelectorListener != null) {
                    // False marks a failure of the target list; the callback sees the same error.
                    languageSelectorListener.onError(error, false);
                }

                if(callback != null)
                    callback.onError(error);
            }
        }));
    }

    public List<T> getSourceLanguages() {
        return sourceLanguages;
    }

    public TextView getSpFromLang() {
        return spFromLang;
    }

    public TextView getSpToLang() {
        return spToLang;
    }

    public T getSrcLanguage() {
        return srcLanguage;
    }

    public T getTargetLanguage() {
        return targetLanguage;
    }

    public List<T> getTargetLanguages() {
        return targetLanguages;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only stores the pair; labels and lists change on the next start.
     */
    public void setLanguage(T source, T target) {
        this.srcLanguage = source;
        this.targetLanguage = target;
    }

    public void setLanguageSelectorListener(LanguageSelectorListener listener) {
        this.languageSelectorListener = listener;
    }

    public void setListens() {
        sourceLayout.setOnClickListener(new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View v) {
                if(languageSelectorListener != null)
                    languageSelectorListener.onPopupOpened();

                hideKeyboard(v);
                final ListLanguageView listLanguagePopup = new ListLanguageView(getContext(), new OnLanguageSelectedListener<T>() {
                    @Override
                    public void onLanguageSelected(T lang) {
                        // The target list is emptied before reloading; srcLanguage itself changes
                        // only when the new targets arrive and selectTargetLanguage runs.
                        targetLanguages.clear();
                        loadTargetLanguages(lang, null);
                    }
                }, createAdapter(getContext(), sourceLanguages));
                showLanguagePopup(listLanguagePopup);
            }
        });

        targetLayout.setOnClickListener(new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View v) {
                if(languageSelectorListener != null)
                    languageSelectorListener.onPopupOpened();

                hideKeyboard(v);
                final ListLanguageView listLanguagePopup = new ListLanguageView(getContext(), new OnLanguageSelectedListener<T>() {
                    @Override
                    public void onLanguageSelected(T lang) {
                        if (targetLanguages != null) {
                            // Keeps the current source and resolves the picked entry against the
                            // loaded target list.
                            selectTargetLanguage(srcLanguage, lang);
                        }
                    }
                }, createAdapter(getContext(), targetLanguages));
                showLanguagePopup(listLanguagePopup);
            }
        });

        swapButton.setOnClickListener(new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View v) {
                // Looks for the source entry whose code equals the current target. If none
                // matches, or no target is selected yet, the click does nothing.
                for (final T srcLang : sourceLanguages) {
                    if (targetLanguage != null && srcLang.code.equals(targetLanguage.code)) {
                        // Loads the targets allowed for the old target acting as the new source.
                        fetchTargetLanguages(srcLang, SafeCallback.wrap(activity, new TCallback<List<T>>() {
                            @Override
                            public void onSuccess(List<T> listLanguageTo) {
                                for (T lang : listLanguageTo) {
                                    // The swap is accepted only if the old source's code appears
                                    // among those targets.
                                    if (srcLanguage.code.equals(lang.code)) {
                                        targetLanguages.clear();
                                        for (T l : listLanguageTo) {
                                            targetLanguages.add(l);
                                        }
                                        // Here the stored lists and fields are updated, with
                                        // source and target exchanged.
                                        selectTargetLanguage(srcLang, lang);
                                        animateSwap();
                                        return;
                                    }
                                }
                                // No match: the lists stay unchanged and a message names both
                                // languages.
                                ErrorHandler.showMessage(AppProvider.formatString(R.string.not_match_languages, srcLanguage.name, targetLanguage.name));
                            }

                            @Override
                            public void onError(MtException error) {
                                ErrorHandler.handleError(error, null);
                            }
                        }));
                        // Only the first source entry with a matching code is used.
                        break;
                    }
                }
            }
        });
    }

    /**
     * Callbacks for the widget's owner; only onPopupOpened has a default, which does nothing.
     */
    public abstract static class LanguageSelectorListener<T extends BaseLanguage> {
        public abstract void onLanguagesLoaded();

        /**
         * sourceListFailed is true for source-list errors and false for target-list errors.
         */
        public abstract void onError(MtException mtException, boolean sourceListFailed);

        public abstract void onLanguageSelected(T source, T target);

        public void onPopupOpened() {}
    }
}
