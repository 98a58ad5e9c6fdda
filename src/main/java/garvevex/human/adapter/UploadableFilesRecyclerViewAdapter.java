/*
 * Lists files for upload, each row with an icon progress bar that shows either playback progress
 * or upload progress. Tapping the icon retries a failed upload (state 4) or goes to startPlayback.
 * One UrlFilePlayer and the row that started it are shared by all rows: while anything is playing,
 * a tap stops it, and otherwise a new player starts for the tapped file. Each bind lays the row
 * out from the file's sizes, percent and duration, then adjusts it by state code 0, 1, 3 or 4.
 */
package garvevex.human.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.IconRoundCornerProgressBar;
import com.marstranslation.free.R;

import java.util.List;

import garvevex.common.AppProvider;
import garvevex.common.api.error.MtException;
import garvevex.human.api.order.UploadableFile;

/**
 * {@link RecyclerView.Adapter} that can display a {@link UploadableFile} .
 */
public class UploadableFilesRecyclerViewAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<UploadableFile> files;
    private final OnListFragmentInteractionListener listener;
    /**
     * At most one player exists at a time, shared across all rows. It is null until the first
     * playback.
     */
    private UrlFilePlayer player;
    /**
     * The row whose icon must go back to play when playback is stopped from a tap on any row.
     */
    private ViewHolder playingHolder;

    public UploadableFilesRecyclerViewAdapter(Context context, List<UploadableFile> files, OnListFragmentInteractionListener listener) {
        this.context = context;
        this.files = files;
        this.listener = listener;
    }

    private void setPauseIcon(final ViewHolder holder) {
        holder.progressBar.setIconImageResource(R.drawable.pause_white);
    }

    /**
     * This acts as a toggle, not a switch. If row A is playing and row B is tapped, A stops and B
     * does not start, so B needs a second tap to play.
     */
    private void startPlayback(final ViewHolder holder, final UploadableFile uploadableFile) {
        if (player != null && player.isPlaying()) {
            this.stopPlayback(playingHolder);
        }
        else {
            // Each start creates a new player; the earlier instance is released, so one still
            // preparing never starts as well.
            if (player != null) {
                player.mediaPlayer.release();
            }
            playingHolder = holder;
            player = new UrlFilePlayer();
            // onPrepared turns the icon to pause, and both error and completion restore the play
            // icon. The progress callbacks drive the tapped row's bar, and reset fills it by
            // setting progress to max.
            player.play(uploadableFile.getFilePath(), new UrlFilePlayer.PlaybackListener() {
                @Override
                public void onPrepared() {
                    setPauseIcon(holder);
                }

                @Override
                public void onError(MtException ex) {
                    stopPlayback(holder);
                }

                @Override
                public void onCompletion() {
                    stopPlayback(holder);
                }
            }, new UrlFilePlayer.ProgressView() {
                @Override
                public void setMax(int max) {
                    holder.progressBar.setMax(max);
                }

                @Override
                public void setProgress(int progress) {
                    holder.progressBar.setProgress(progress);
                }

                @Override
                public void reset(int max) {
                    holder.progressBar.setProgress(max);
                }
            });
        }
    }

    /**
     * Requires a player to exist, since it calls player.stop() directly. Every shown caller
     * reaches it only after a player was created.
     */
    final void stopPlayback(final ViewHolder holder) {
        player.stop();
        holder.progressBar.setIconImageResource(R.drawable.ic_play_arrow_white_48dp);
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_uploadable_files, parent, false);
        return new ViewHolder(this, view);
    }

    /**
     * Replaces the list without notifying the RecyclerView, so the caller must trigger a refresh.
     */
    public void setFiles(List<UploadableFile> files) {
        this.files = files;
    }

    public void bindViewHolder(final ViewHolder holder, int position) {
        final UploadableFile file = files.get(position);
        holder.progressLayout.setVisibility(View.VISIBLE);
        holder.uploadedText.setText(file.bytesUploaded / 1000L + "kb");
        // Integer division truncates. For example, 2048 bytes shows "2kb", and anything under 1024
        // bytes shows "0kb".
        holder.totalSizeText.setText(file.sizeBytes / 1024L + "kb");
        holder.percentText.setText(file.uploadPercent + "%");

        Context context = holder.rootLayout.getContext();
        holder.progressBar.setPadding(0, 0, 0, 0);
        holder.progressBar.setVisibility(View.VISIBLE);
        // The duration is cast to int, and max, progress and secondary progress all equal it, so
        // the bar starts full. The state switch below may then change it.
        holder.progressBar.setMax((int)file.durationMilli);
        holder.progressBar.setProgress((int)file.durationMilli);
        holder.progressBar.setSecondaryProgress((int)file.durationMilli);

        // Re-attached on every bind, so the click always acts on the file and holder now bound to
        // this row.
        holder.progressBar.setOnIconClickListener(new IconRoundCornerProgressBar.OnIconClickListener() {
            @Override
            public void onIconClick() {
                // State 4 is a failed upload, which is retried
                if (file.getState() == 4) {
                    file.startUpload();
                }
                else {
                    startPlayback(holder, file);
                }
            }
        } );

        switch (file.getState()) {
            case 0: // idle
                holder.progressInfoLayout.setVisibility(View.GONE);
                holder.stateText.setText(AppProvider.getString2(R.string.upload_file_idle));
                holder.stateText.setTextColor(context.getResources().getColor(R.color.x_text_tertiary_dark));
                break;
            case 1: // uploading
                holder.progressInfoLayout.setVisibility(View.VISIBLE);
                holder.stateText.setText(AppProvider.getString2(R.string.upload_file_uploading));
                holder.stateText.setTextColor(context.getResources().getColor(R.color.x_text_tertiary_dark));
                // Scales the upload percent to the bar's range. For example, a max of 60000 and
                // 25% give 25 × 600 = 15000.
                holder.progressBar.setSecondaryProgress((int) (file.uploadPercent * (holder.progressBar.getMax() / 100.0F)));
                holder.progressBar.setIconImageResource(R.drawable.ic_play_arrow_white_48dp);
                break;
            case 3: // complete
                holder.progressInfoLayout.setVisibility(View.GONE);
                holder.stateText.setText(AppProvider.getString2(R.string.upload_file_complete));
                holder.stateText.setTextColor(context.getResources().getColor(R.color.x_text_tertiary_dark));
                holder.progressBar.setIconImageResource(R.drawable.ic_play_arrow_white_48dp);
                // A finished upload shows a full bar on a 0–100 scale instead of the duration.
                holder.progressBar.setProgress(100);
                holder.progressBar.setMax(100);
                break;
            case 4: // error
                // The icon becomes replay, and the click listener above then calls startUpload
                // instead of playing.
                holder.stateText.setText(context.getString(R.string.upload_file_unknown_error));
                holder.progressBar.setIconImageResource(R.drawable.ic_replay_white_48dp);
                break;
            // Any other state, such as 2, keeps only the common setup done above.
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return this.files.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface OnListFragmentInteractionListener {
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * A back-reference to the adapter that created this holder.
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

        ViewHolder(UploadableFilesRecyclerViewAdapter adapter, View view) {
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
}
