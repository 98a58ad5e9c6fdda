package garvevex.human.adapter;

import android.view.View;

/**
 * Holder for wav files. It uses the base seekBar and audioLengthText views only.
 */
class DownloadbleFileAdapter$WavHolder extends DownloadbleFileAdapter$BaseHolder {
    public DownloadbleFileAdapter$WavHolder(View view) {
        super(view);
    }
}
