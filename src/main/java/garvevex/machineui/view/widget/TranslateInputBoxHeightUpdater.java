/*
 * Animator update listener that copies each animated integer into the input box's edit text
 * height, so a ValueAnimator can resize it smoothly.
 */
package garvevex.machineui.view.widget;

import android.animation.ValueAnimator;

class TranslateInputBoxHeightUpdater implements ValueAnimator.AnimatorUpdateListener {
    final TranslateInputBox inputBox;

    TranslateInputBoxHeightUpdater(TranslateInputBox inputBox) {
        this.inputBox = inputBox;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        inputBox.editText.setHeight((Integer) animation.getAnimatedValue());
    }
}
