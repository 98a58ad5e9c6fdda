package garvevex.human.widget;

/**
 * Receives the comment text and the star rating when the card is submitted.
 */
public interface FeedbackCard$OnFeedbackListener {
    void onFeedbackSubmitted(String comment, float rating);
}
