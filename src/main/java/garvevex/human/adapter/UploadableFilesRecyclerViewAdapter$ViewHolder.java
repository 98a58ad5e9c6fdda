package garvevex.human.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.IconRoundCornerProgressBar;
import com.marstranslation.free.R;

/**
 * Holds the views of one item_uploadable_files row, looked up once when the holder is created.
 */
class UploadableFilesRecyclerViewAdapter$ViewHolder extends RecyclerView.ViewHolder {
    /**
     * The adapter that created this holder, passed in by createHolder.
     */
    final UploadableFilesRecyclerViewAdapter adapter;

    LinearLayout rootLayout;
    LinearLayout progressLayout;
    IconRoundCornerProgressBar progressBar;
    LinearLayout progressInfoLayout;

    TextView percentText;
    TextView uploadedText;
    TextView totalSizeText;
    TextView stateText;

    UploadableFilesRecyclerViewAdapter$ViewHolder(UploadableFilesRecyclerViewAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        this.rootLayout = (LinearLayout) view.findViewById(R.id.ll_view);
        this.progressLayout = (LinearLayout) view.findViewById(R.id.ll_progress);
        this.progressBar = (IconRoundCornerProgressBar) view.findViewById(R.id.seekBar);
        this.progressInfoLayout = (LinearLayout) view.findViewById(R.id.ll_progress_info);
        this.percentText = (TextView) view.findViewById(R.id.tv_percent);
        this.uploadedText = (TextView) view.findViewById(R.id.tv_uploaded);
        this.totalSizeText = (TextView) view.findViewById(R.id.tv_total_size);
        this.stateText = (TextView) view.findViewById(R.id.tv_state);
    }
}
