/*
 * A FrameLayout that inflates the OCR error layout into itself and shows a message with an
 * optional progress spinner. Every constructor calls inflateLayout, which inflates and then binds
 * progressBar and messageView, so both are set before showMessage can run.
 */
package garvevex.machineui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.marstranslation.free.R;

import garvevex.machineui.util.Utils;

public class OCRErrorPopup extends FrameLayout {
    TextView messageView;
    ProgressBar progressBar;

    public OCRErrorPopup(Context context) {
        super(context);
        inflateLayout();
    }

    public OCRErrorPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public OCRErrorPopup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }

    public OCRErrorPopup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateLayout();
    }

    private void bindViews() {
        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        messageView = (TextView) this.findViewById(R.id.tv_message);
    }

    public void inflateLayout() {
        // inflate adds the layout as children of this view, so bindViews must run after it;
        // findViewById searches only those children.
        inflate(this.getContext(), R.layout.widget_ocr_error_popup, this);
        bindViews();
    }


    public void showMessage(String message, boolean visibleProgress, long delayMillis) {
        // visibleProgress false uses GONE rather than INVISIBLE, so the hidden spinner takes no
        // space next to the message.
        if (visibleProgress) progressBar.setVisibility(View.VISIBLE);
        else progressBar.setVisibility(View.GONE);
        Utils.setText(this.messageView, message);
    }
}
