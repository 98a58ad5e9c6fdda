package garvevex.human.adapter;

import android.view.View;

/**
 * Holder for files that are neither text nor wav. It adds no views of its own.
 */
class DownloadbleFileAdapter$OtherHolder extends DownloadbleFileAdapter$BaseHolder {
    public DownloadbleFileAdapter$OtherHolder(View view) {
        super(view);
    }
}
