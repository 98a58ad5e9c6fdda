/*
 * An EditText that makes the soft keyboard show an action key instead of Enter, and tells an
 * optional listener when text is pasted from the context menu. The IME options are edited after
 * the superclass has filled them in, so its settings are adjusted rather than replaced.
 */
package garvevex.machineui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class DoneButtonEditText extends EditText {
    private DoneButtonEditTextPasteListener pasteListener = null;

    public DoneButtonEditText(final Context context) {
        super(context);
    }

    public DoneButtonEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DoneButtonEditText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public InputConnection onCreateInputConnection(final EditorInfo editorInfo) {
        final InputConnection inputConnection = super.onCreateInputConnection(editorInfo);
        // apply our custom logic only when the action shares bits with DONE
        final int imeActions = editorInfo.imeOptions & EditorInfo.IME_MASK_ACTION;
        // Because this is a bitwise test, any action sharing bits with DONE is replaced: for NEXT,
        // 5 & 6 = 4, which is nonzero, so it becomes DONE. UNSPECIFIED (0) and NONE (1) are left
        // alone.
        if ((imeActions & EditorInfo.IME_ACTION_DONE) != 0) {
            // clear the existing action
            editorInfo.imeOptions ^= imeActions;
            // set the DONE action
            editorInfo.imeOptions |= EditorInfo.IME_ACTION_DONE;
        }
        // clear the NO_ENTER_ACTION flag
        if ((editorInfo.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            // Without this flag the Enter key sends the action instead of inserting a newline.
            editorInfo.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }

        return inputConnection;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The superclass runs first so the pasted text is already in place when the listener
        // fires; its consumed result is returned unchanged.
        boolean consumed = super.onTextContextMenuItem(id);
        switch (id) {
            case android.R.id.paste:
                if (pasteListener != null) {
                    pasteListener.onPaste();
                }
                break;
        }
        return consumed;
    }

    /**
     * Passing null removes the listener.
     */
    public <T extends DoneButtonEditTextPasteListener> void setPasteListener(T listener) {
        pasteListener = listener;
    }

    public interface DoneButtonEditTextPasteListener {
        void onPaste();
    }
}
