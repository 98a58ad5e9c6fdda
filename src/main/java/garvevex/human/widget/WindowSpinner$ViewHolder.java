package garvevex.human.widget;

import android.widget.TextView;

/**
 * Kept in the row's tag so recycled rows skip findViewById.
 */
class WindowSpinner$ViewHolder {
    TextView textView;

    WindowSpinner$ViewHolder(TextView textView) {
        this.textView = textView;
    }
}
