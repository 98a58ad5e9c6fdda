package garvevex.lang;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Cached row views. header and the icons are null when the layout lacks them.
 */
public class AdapterLangBing$ViewHolder {
    TextView text;
    TextView header;
    ImageView voiceInput;
    ImageView voiceOutput;
}
