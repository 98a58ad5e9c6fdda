package garvevex.human.adapter;

import android.view.View;
import android.widget.TextView;

import com.marstranslation.free.R;

/**
 * Holder for .txt and .text files. It adds the view that shows the fetched file body.
 */
class DownloadbleFileAdapter$TxtHolder extends DownloadbleFileAdapter$BaseHolder {
    TextView contentText;

    public DownloadbleFileAdapter$TxtHolder(View view) {
        super(view);
        contentText = (TextView) view.findViewById(R.id.tv_content);
    }
}
