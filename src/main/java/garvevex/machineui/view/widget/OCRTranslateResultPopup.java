/*
 * A FrameLayout that shows an OCR translation: the source text, its translation, a toolbar bound
 * to the result, and a "more" link that sends the source text on through MoreClickListener. Each
 * constructor inflates the layout and binds the four views. Only then does it attach the link's
 * listener, because moreView is null before binding. showResult fills the texts and the toolbar
 * from one LanguageWrapper.
 */
package garvevex.machineui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.marstranslation.free.R;

import garvevex.machine.api.bing.language.LanguageWrapper;
import garvevex.machineui.util.Utils;
import garvevex.machineui.view.widget.toolbar.VerticalToolbarWhite;

public class OCRTranslateResultPopup extends FrameLayout {
    TextView sourceView;
    TextView targetView;
    TextView moreView;
    VerticalToolbarWhite toolbar;

    public OCRTranslateResultPopup(Context context) {
        super(context);
        inflateLayout();
    }

    public OCRTranslateResultPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public OCRTranslateResultPopup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }

    public OCRTranslateResultPopup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateLayout();
    }

    private void bindViews() {
        sourceView = (TextView) this.findViewById(R.id.tv_src);
        targetView = (TextView) this.findViewById(R.id.tv_target);
        moreView = (TextView) this.findViewById(R.id.tv_more);
        toolbar = (VerticalToolbarWhite) this.findViewById(R.id.vertical_toolbar);
    }

    public void inflateLayout() {
        inflate(this.getContext(), R.layout.widget_ocr_translate_result_popu, this);
        bindViews();
        // The listener reads sourceView when tapped, so it sends the text that showResult set
        // last.
        moreView.setOnClickListener(new MoreClickListener(this));
    }


    public void showResult(LanguageWrapper w){
        // w and both of its language wrappers must be non-null; nothing here checks them.
        Utils.setText(this.sourceView, w.getSourceLang().getContent());
        Utils.setText(this.targetView, w.getTargetLang().getContent());
        toolbar.setLanguageWrapper(w);
    }
}
