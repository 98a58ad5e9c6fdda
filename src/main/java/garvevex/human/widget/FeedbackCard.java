/*
 * Builds a feedback card with a star rating bar, a comment box and a completion button, and
 * reports the entered comment and rating to a registered listener. A debounced click on the button
 * calls submitFeedback, which reads both inputs at that moment and hands them to the
 * OnFeedbackListener. The listener can be set at any time before the click.
 */
package garvevex.human.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatRatingBar;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.marstranslation.free.R;

import garvevex.OnClickListenerDebounced;

public class FeedbackCard extends LinearLayout {

    private AppCompatRatingBar ratingBar;
    private OnFeedbackListener listener;

    private EditText commentEdit;
    private Button completeButton;

    public FeedbackCard(Context context) {
        this(context, null);
    }

    public FeedbackCard(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedbackCard(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with attachToRoot true makes the layout's views children of this card, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.widget_feed_back_card, this, true);
        ratingBar = findViewById(R.id.rating_bar);
        commentEdit = findViewById(R.id.et_comment);
        completeButton = findViewById(R.id.bt_complete);

        completeButton.setOnClickListener(new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View v) {
                submitFeedback();
            }
        });

        // The cast needs the rating bar's progress drawable to be a LayerDrawable. Layer 0 is
        // tinted with the tertiary text color, and layers 1 and 2 with the accent color.
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        stars.getDrawable(0).setColorFilter(getResources().getColor(R.color.x_text_tertiary_dark), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(getResources().getColor(R.color.x_accent), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(2).setColorFilter(getResources().getColor(R.color.x_accent), PorterDuff.Mode.SRC_ATOP);

    }

    public void submitFeedback() {
        Editable text = commentEdit.getEditableText();
        String comment = text.toString();
        float rating = ratingBar.getRating();
        // With no listener set, the click does nothing. An empty comment is passed on as an empty
        // string.
        if (listener != null) {
            listener.onFeedbackSubmitted(comment, rating);
        }
    }

    public void setOnFeedbackListener(OnFeedbackListener listener) {
        this.listener = listener;
    }

    public interface OnFeedbackListener {
        void onFeedbackSubmitted(String comment, float rating);
    }
}
