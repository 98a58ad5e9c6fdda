/*
 * A RelativeLayout that inflates a source-to-target language layout into itself and fills its two
 * flag images and two language labels. The layout comes from the lv_layout attribute or a default.
 * initViews looks up the four children by fixed IDs, so a replacement layout must supply them.
 * setFlags loads both flags only when both names and both flag views are present; the text setters
 * map null to an empty string.
 */
package garvevex.human.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.marstranslation.free.R;


/**
 * Shows source and target languages with their flags. The layout can be replaced through the
 * lv_layout attribute.
 */
public class LanguageView extends RelativeLayout {

    private ImageView sourceFlagView;
    public TextView sourceLanguageView;
    private ImageView targetFlagView;
    public TextView targetLanguageView;

    public LanguageView(Context context) {
        // Constructors chain to the three-argument form, so initViews runs once whichever
        // constructor inflation uses.
        this(context, null);
    }

    public LanguageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LanguageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(attrs);
    }

    private void initViews(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, garvevex.mainui.R.styleable.LanguageView);
        int layoutId = array.getResourceId(garvevex.mainui.R.styleable.LanguageView_lv_layout, R.layout.widget_source_to_target_language);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // attachToRoot true makes the inflated views children of this view, which the findViewById
        // calls below then search.
        inflater.inflate(layoutId, this, true);
        array.recycle();

        sourceFlagView = (ImageView) findViewById(R.id.iv_source_flag);
        sourceLanguageView = (TextView) findViewById(R.id.tv_source_language);

        targetFlagView = (ImageView) findViewById(R.id.iv_target_flag);
        targetLanguageView = (TextView) findViewById(R.id.tv_target_language);
    }

    public void setFlags(String sourceFlagName, String targetFlagName) {
        if (sourceFlagView != null
                && targetFlagView != null
                && !TextUtils.isEmpty(sourceFlagName)
                && !TextUtils.isEmpty(targetFlagName)) {
            // Flag names are passed to Glide as load sources, sized 30 by 18 dp and
            // center-cropped.
            int width = garvevex.common.Util.dpToPx(30);
            int height = garvevex.common.Util.dpToPx(18);
            ImageUtil.loadImage(getContext(), sourceFlagView, sourceFlagName, width, height);
            ImageUtil.loadImage(getContext(), targetFlagView, targetFlagName, width, height);
        }
    }

    public void setSourceLanguage(String sourceLanguage) {
        sourceLanguageView.setText(sourceLanguage == null ? "" : sourceLanguage);
    }

    public void setTargetLanguage(String targetLanguage) {
        targetLanguageView.setText(targetLanguage == null ? "" : targetLanguage);
    }
}
