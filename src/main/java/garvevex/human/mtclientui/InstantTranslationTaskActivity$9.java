package garvevex.human.mtclientui;

import garvevex.human.widget.FeedbackCard$OnFeedbackListener;

/**
 * Passes the feedback text and rating from the card on to the activity.
 */
class InstantTranslationTaskActivity$9 implements FeedbackCard$OnFeedbackListener {
    final InstantTranslationTaskActivity taskActivity;

    InstantTranslationTaskActivity$9(InstantTranslationTaskActivity instantTranslationTaskActivity) {
        this.taskActivity = instantTranslationTaskActivity;
    }

    @Override
    public void onFeedbackSubmitted(String str, float f) {
        this.taskActivity.submitFeedback(str, f);
    }
}
