package garvevex.human.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.IconRoundCornerProgressBar;
import com.marstranslation.free.R;

import garvevex.human.widget.CircularProgressView;

/**
 * Finds the views used by all three row layouts. A view missing from a layout stays null. seekBar
 * and audioLengthText are only used by wav rows, and menuButton is toggled by download state.
 */
class DownloadbleFileAdapter$BaseHolder extends RecyclerView.ViewHolder {
    TextView fileName;
    TextView wordCount;
    CircularProgressView downloadIcon;
    ImageButton menuButton;
    TextView stateText;

    IconRoundCornerProgressBar seekBar;
    TextView audioLengthText;

    public DownloadbleFileAdapter$BaseHolder(View view) {
        super(view);
        fileName = (TextView) view.findViewById(R.id.tv_file);
        stateText = (TextView) view.findViewById(R.id.tv_state);
        wordCount = (TextView) view.findViewById(R.id.tv_word_count);
        downloadIcon = (CircularProgressView) view.findViewById(R.id.iv_download);
        menuButton = (ImageButton) view.findViewById(R.id.ic_menu_more);
        seekBar = (IconRoundCornerProgressBar) view.findViewById(R.id.seekBar);
        audioLengthText = (TextView) view.findViewById(R.id.tv_audio_length);
    }
}
