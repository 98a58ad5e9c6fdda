/*
 * Sends the text of the message field to okListener when the debounced send button is tapped, then
 * empties the field; ChatView sets the listener.
 */
package garvevex.human.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.marstranslation.free.R;

import garvevex.OnClickListenerDebounced;

/**
 * A message field with a send button. A non-empty message goes to the OkListener and the field is
 * cleared.
 */
public class ChatInputView extends LinearLayout {

    public interface OkListener {
        void onSubmit(String message);
    }

    /**
     * Package-private so ChatView can set it; while it is null, taps do nothing.
     */
    OkListener okListener;

    public ChatInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_chat_input, this);
        final EditText messageInput = findViewById(R.id.et_message);
        findViewById(R.id.bt_send).setOnClickListener(new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View v) {
                // Only an empty field is ignored; a message of spaces alone is still sent.
                if (okListener != null && messageInput.length() > 0) {
                    okListener.onSubmit(messageInput.getText().toString());
                    messageInput.setText("");
                }
            }
        });
    }
}
