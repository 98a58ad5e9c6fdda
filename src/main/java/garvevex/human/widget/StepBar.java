/*
 * Inflates a bar layout with a cancel group and an OK group, each holding an image and a text. The
 * six child views are exposed through getters so callers can set text, icons and click handlers.
 * The fields are filled once in the constructor and never replaced.
 */
package garvevex.human.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.marstranslation.free.R;

/**
 * 底部的步骤栏
 */
public class StepBar extends LinearLayout {

    private LinearLayout llCancel;
    private ImageView ivCancel;
    private TextView tvCancel;
    private LinearLayout llOk;
    private TextView tvOk;
    private ImageView ivOk;

    public StepBar(Context context) {
        this(context, null);
    }

    public StepBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with attachToRoot true makes the layout's views children of this bar, which
        // the findViewById lookups below depend on.
        LayoutInflater.from(context).inflate(R.layout.widget_bottom_step_bar, this, true);
        llCancel = findViewById(R.id.ll_cancel);
        ivCancel = findViewById(R.id.iv_cancel);
        tvCancel = findViewById(R.id.btn_cancel);
        llOk = findViewById(R.id.ll_ok);
        tvOk = findViewById(R.id.btn_done);
        ivOk = findViewById(R.id.iv_ok);
    }

    public ImageView getIvCancel() {
        return ivCancel;
    }

    public ImageView getIvOk() {
        return ivOk;
    }

    public LinearLayout getLlCancel() {
        return llCancel;
    }

    public LinearLayout getLlOk() {
        return llOk;
    }

    public TextView getTvCancel() {
        return tvCancel;
    }

    public TextView getTvOk() {
        return tvOk;
    }
}
