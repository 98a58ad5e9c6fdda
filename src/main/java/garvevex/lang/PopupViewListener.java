/*
 * Callback pair notified when a popup view shows and hides.
 */
package garvevex.lang;

public interface PopupViewListener {
    void onShow();

    void onHide();
}
