/*
 * Result panel that inflates its content only outside the layout editor and shows or hides itself,
 * its text, toolbar and progress bar from TranslationStateManager callbacks. showLanguage hands a
 * LanguageWrapper to the toolbar and displays its trimmed target content. The stored wrapper
 * decides the finish stage: onError clears it, so a later onFinished hides the box, while a shown
 * result keeps the box visible. In edit mode no views or state manager are created, so
 * getTranslationStateManager returns null there.
 */
package garvevex.machineui.view.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.marstranslation.free.R;

import garvevex.machine.api.bing.language.LanguageWrapper;
import garvevex.machine.utils.TranslationStateManager;
import garvevex.machineui.view.widget.toolbar.HorizontalToolbarBlack;

public class TranslatedBox extends FrameLayout {
    TextView translatedText;
    ProgressBar progressBar;
    HorizontalToolbarBlack toolbar;
    private RelativeLayout rootLayout;
    TranslationStateManager stateManager;
    LanguageWrapper languageWrapper;
    private TranslatedBoxListener listener;

    public TranslatedBox(Context context) {
        super(context);
        init();

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TranslatedBox(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();

    }

    public TranslatedBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TranslatedBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        if(! isInEditMode()){
            // Inflating with a null parent drops the XML root's layout params, so match-parent
            // width and wrap-content height are set explicitly before the view is added.
            rootLayout = (RelativeLayout)LayoutInflater.from(getContext()).inflate(R.layout.widget_translated_box,null);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rootLayout  .setLayoutParams(lp);
            addView(rootLayout);
            // Lookups search this frame's children, so they must follow addView.
            findViews();
            stateManager = new TranslationStateManager() {
                @Override
                public void onIdle() {
                    show();
                    translatedText.setText("");
                    translatedText.setVisibility(VISIBLE);
                    toolbar.setVisibility(GONE);
                    progressBar.setVisibility(VISIBLE);
                }

                @Override
                public void onReady() {
                    hide();
                }

                @Override
                public void onTranslating() {
                    toolbar.setVisibility(VISIBLE);
                    progressBar.setVisibility(GONE);
                    show();
                    translatedText.setVisibility(VISIBLE);

                    // Adds a vertical-centering rule to the text's existing relative layout
                    // params.
                    RelativeLayout.LayoutParams lp  = (RelativeLayout.LayoutParams) translatedText.getLayoutParams();
                    lp.addRule(RelativeLayout.CENTER_VERTICAL);
                }

                @Override
                public void onFinished() {

                    // Hides only when no result wrapper is held, for example after onError cleared
                    // it.
                    if(languageWrapper == null) {
                        hide();
                    }
                }

                @Override
                public void onError(String cause) {
                    languageWrapper = null;
                }
            };
            invalidate();
        }

    }

    /**
     * Requires non-null text, since it is trimmed before display.
     */
    private void setText(String text) {
        translatedText.setText(text.trim());
    }




    public void findViews(){
        translatedText = (TextView) findViewById(R.id.tv_translate);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        toolbar = (HorizontalToolbarBlack) findViewById(R.id.lin_btns);
    }





    /**
     * The wrapper must be non-null; its target content is trimmed and shown, and the wrapper is
     * kept so that onFinished leaves the box visible.
     */
    public void showLanguage(LanguageWrapper wrapper) {
        this.languageWrapper=null;
        this.languageWrapper = wrapper;
        toolbar.setLanguageWrapper(languageWrapper);
        setText(wrapper.getTargetLang().getContent());
    }



    public void hide(){
        setVisibility(View.GONE);
    }
    public void show(){
        setVisibility(View.VISIBLE);
    }

    public TranslationStateManager getTranslationStateManager() {
        return stateManager;
    }

    public void setTranslatedBoxListener(TranslatedBoxListener listener) {
        this.listener =  listener;
    }

    public interface TranslatedBoxListener {
    }
}
