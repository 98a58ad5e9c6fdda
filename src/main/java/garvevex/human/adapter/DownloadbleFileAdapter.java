/*
 * Shows a list of MtFile entries in a RecyclerView, picking one of three row layouts from the file
 * name's extension: text files have their body fetched and shown inline, .wav files can be
 * downloaded and played from the row, and all others show only their state. Each file's
 * downloadStatus drives the row: 1 means downloading, 2 means downloaded, and any other value
 * means idle. Download clicks and the two popup-menu operations go to the OnItemClickListener, and
 * onDownloadTaskUpdated marks matching files as downloaded. Audio playback uses one player and one
 * download future held by the adapter and shared by every .wav row.
 */
package garvevex.human.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.IconRoundCornerProgressBar;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.util.Charsets;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.marstranslation.free.R;

import java.io.File;
import java.util.List;

import garvevex.OnClickListenerDebounced;
import garvevex.common.AppProvider;
import garvevex.common.ErrorHandler;
import garvevex.common.Util;
import garvevex.common.api.error.MtException;
import garvevex.human.api.response.specialreponseobjects.MtFile;
import garvevex.human.util.AudioUtils;
import garvevex.human.util.DownloadUtil.DownloadTask;
import garvevex.human.widget.CircularProgressView;
import garvevex.human.widget.WindowSpinner;
import garvevex.machine.utils.ExternalPersistenceUtils;
import garvevex.machine.utils.StringUtils;

public class DownloadbleFileAdapter extends RecyclerView.Adapter<DownloadbleFileAdapter.BaseHolder> {

    /**
     * Each bind and download update writes back into these MtFile objects (downloadStatus,
     * localPath, textExpanded), so the caller's list holds the row state.
     */
    private List<MtFile> files;

    Context context;
    

    /**
     * May be null: then no click handlers are attached and menu selections are ignored.
     */
    OnItemClickListener listener;

    public DownloadbleFileAdapter(Context context, List<MtFile> files, OnItemClickListener listener) {
        this.context = context;
        this.files = files;
        this.listener = listener;

        // Only the first two entries of the array are mapped to operations, by string equality
        // with the selected item, so duplicate strings would always resolve to operation one.
        final String[] menuEntries = context.getResources().getStringArray(R.array.more_operation);
        moreMenu = new WindowSpinner<>(context, new WindowSpinner.OnItemClickListener<String, MtFile>() {
            @Override
            public void onItemSelected(String item, MtFile value) {
                if(listener != null){
                    if(menuEntries[0].equals(item)){
                        listener.onMoreOperationOne(value);
                    }else if(menuEntries[1].equals(item)){
                        listener.onMoreOperationTwo(value);
                    }
                }
            }
        });
        // One popup is built per adapter and reused for every row; the row's file is set on it
        // just before it is shown.
        moreMenu.addItems(menuEntries).setPadding(Util.dpToPx(5)).setTextColor(Color.BLACK).withWidth(Util.dpToPx(100));
    }


    /**
     * Returns 0 for .txt or .text, 1 for .wav, and 2 otherwise, ignoring case; for example
     * "Notes.TXT" becomes "notes.txt" and gives 0. Any exception, such as a null name, leaves the
     * default 2.
     */
    private int getFileType(MtFile file){
        int type = 2;
        try{
            if(file.name.toLowerCase().endsWith(".txt") || file.name.toLowerCase().endsWith(".text")){
                type = 0;
            }else if(file.name.toLowerCase().endsWith(".wav")){
                type = 1;
            }
        }catch (Exception e){}

        return type;
    }


    /**
     * Status 1 only starts the spinner and sets the text, while other statuses also set which of
     * the menu button and download icon is visible, then stop the spinner.
     */
    private void bindBaseHolder(final BaseHolder holder, final int position, final MtFile file){
        if(file.downloadStatus == 1){
            holder.downloadIcon.startProgress();
            holder.stateText.setText(R.string.downloading);
        }else{

            if(file.downloadStatus == 2){
                holder.menuButton.setVisibility(View.VISIBLE);
                holder.downloadIcon.setVisibility(View.GONE);
                holder.stateText.setText(R.string.downloaded);
            }else{
                holder.menuButton.setVisibility(View.GONE);
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.stateText.setText(R.string.idle);
            }
            holder.downloadIcon.stopProgress();
        }

        if(listener != null){
            // The listener is told first; then, unless already downloaded, the row is marked as
            // downloading and the clicked view's spinner starts directly, without a rebind.
            holder.downloadIcon.setOnClickListener(new OnClickListenerDebounced() {
                @Override
                public void onDebouncedClick(View v) {
                    listener.onDownloadClick(position, file);
                    if(file.downloadStatus != 2){
                        file.downloadStatus = 1;
                        CircularProgressView downloadIcon = (CircularProgressView) v;
                        downloadIcon.startProgress();
                    }
                }
            });

            holder.menuButton.setOnClickListener(new OnClickListenerDebounced() {
                @Override
                public void onDebouncedClick(View v) {
                    // The file is set as the popup's value so onItemSelected receives it; the
                    // popup sits 70dp to the left and one button height below the anchor.
                    moreMenu.withAnchor(v).setValue(file).showAtOffset(-Util.dpToPx(70), v.getHeight());
                }
            });
        }

    }

    private void bindOtherHolder(OtherHolder holder, int position, final MtFile file){

        bindBaseHolder(holder, position, file);

        // For downloaded files the state text shows the local path instead of the "downloaded"
        // label set by the base bind.
        if( file.downloadStatus == 2){
            holder.stateText.setText(file.localPath);
        }
    }

    private void bindTxtHolder(final TxtHolder holder, final int position, final MtFile file){
        bindBaseHolder(holder, position, file);

        // The body is fetched asynchronously on every bind. On error the content view is left
        // unchanged, and so is a holder recycled for another file meanwhile.
        holder.contentText.setTag(file);
        Ion.with(garvevex.common.AppProvider.getContext())
                .load(file.location)
                .noCache()
                .asString(Charsets.UTF_8)
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e == null && holder.contentText.getTag() == file) {
                            holder.contentText.setVisibility(View.VISIBLE);
                            holder.contentText.setText(result);

                            holder.contentText.setOnClickListener(new OnClickListenerDebounced() {
                                @Override
                                public void onDebouncedClick(View v) {
                                    // The toggle is stored on the file and the row is rebound,
                                    // which fetches the body again and applies the new line limit
                                    // below.
                                    file.textExpanded = !file.textExpanded;
                                    notifyItemChanged(position);
                                }
                            });
                        }
                    }
                });

        // Set synchronously, so the limit applies before the fetched text arrives; collapsed rows
        // show at most 50 lines.
        holder.contentText.setMaxLines(file.textExpanded ? Integer.MAX_VALUE : 50);

    }


    /**
     * One player and one download future serve all .wav rows, so an icon click on any row acts on
     * whatever is playing or downloading at that moment.
     */
    UrlFilePlayer player;
    Future<File> downloadFuture;

    private void showPauseIcon(final WavHolder holder){
        holder.seekBar.setIconImageResource(R.drawable.pause_white);
    }
    final void showVolumeIcon(final WavHolder holder){
        holder.seekBar.setIconImageResource(R.drawable.ic_volume_down_white_48dp);
    }

    private void bindWavHolder(final WavHolder holder, final int position, final MtFile file){

        bindBaseHolder(holder, position, file);

        // Audio rows never show the download icon, whatever status the base bind set.
        holder.downloadIcon.setVisibility(View.GONE);
        holder.seekBar.setPadding(0,0,0,0);

        // The handler does not use the listener itself, but it is attached only when one is set.
        if(listener != null){
            holder.seekBar.setOnIconClickListener(new IconRoundCornerProgressBar.OnIconClickListener() {
                @Override
                public void onIconClick() {
                    onWavIconClick(holder, file);
                }
            });
        }
    }

    /**
     * Three-way toggle: if audio is playing it stops; otherwise, if a download is in flight it is
     * cancelled; otherwise the file is downloaded and then played. The pause icon is shown as soon
     * as a download starts.
     */
    private void onWavIconClick(final WavHolder holder, final MtFile file){
        if(player != null && player.isPlaying()){
            player.stop();
            showVolumeIcon(holder);
        }else if(downloadFuture != null){
            showVolumeIcon(holder);
            downloadFuture.cancel(true);
            downloadFuture = null;
        }else{
            showPauseIcon(holder);
            downloadFuture = Ion.with(AppProvider.getContext())
                    .load(file.location)
                    .progress(new ProgressCallback() {
                        @Override
                        public void onProgress(long downloaded, final long total) {
                            // Progress arrives off the UI thread, so the bar is updated through
                            // post; byte counts are cast to int for the bar.
                            holder.seekBar.post(new Runnable() {
                                @Override
                                public void run() {
                                    holder.seekBar.setMax((int) total);
                                    holder.seekBar.setSecondaryProgress((int) downloaded);
                                }
                            });
                        }
                    })
                    // Timestamp prefix keeps each downloaded copy under its own cache name
                    .write(new File(ExternalPersistenceUtils.getCachePath("a"+System.currentTimeMillis() + new File(file.name).getName())))
                    .setCallback(new FutureCallback<File>() {
                        @Override
                        public void onCompleted(Exception error, File location) {
                            // Cleared first, so the next icon click starts a new download instead
                            // of cancelling.
                            downloadFuture = null;
                            if(error != null){
                                showVolumeIcon(holder);
                                // An error with an empty message gets the generic "download
                                // stopped" text; any other error is shown as is.
                                if (StringUtils.isEmpty(error.getMessage())) {
                                    ErrorHandler.showMessage(context.getString(R.string.dowload_stopped));
                                } else {
                                    ErrorHandler.showThrowable(error);
                                }
                            }else{
                                // The duration is read from the saved file and cast to int for
                                // formatting.
                                long len = AudioUtils.getDuration(location.getAbsolutePath());
                                holder.audioLengthText.setText(AudioUtils.formatDuration((int)len));
                                // Each finished download creates a new player, releasing the
                                // previous one.
                                if (player != null) {
                                    player.mediaPlayer.release();
                                }
                                player = new UrlFilePlayer();
                                player.play(location.getAbsolutePath(), new UrlFilePlayer.PlaybackListener() {
                                    @Override
                                    public void onPrepared() {
                                    }
                                    @Override
                                    public void onCompletion() {
                                        showVolumeIcon(holder);
                                    }

                                    @Override
                                    public void onError(MtException error) {
                                        ErrorHandler.showThrowable(error);
                                        showVolumeIcon(holder);
                                    }
                                }, new UrlFilePlayer.ProgressView() {
                                    @Override
                                    public void setMax(int max) {
                                        holder.seekBar.setMax(max);
                                    }

                                    @Override
                                    public void setProgress(int progress) {
                                        holder.seekBar.setProgress(progress);
                                    }

                                    @Override
                                    public void reset(int secondaryProgress) {
                                        holder.seekBar.setSecondaryProgress(secondaryProgress);
                                    }
                                });
                            }
                        }
                    });
        }
    }

    WindowSpinner<String, MtFile> moreMenu;


    /**
     * View types are the codes from getFileType: 0 text, 1 wav, any other value the generic
     * layout.
     */
    public BaseHolder createHolder(ViewGroup parent, int viewType){
        BaseHolder holder;
        switch (viewType){
            case 0:
                View txtView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_downloadble_txt_file, parent, false);
                holder = new TxtHolder(txtView);
                break;
            case 1:
                View wavView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_downloadble_wav_file, parent, false);
                holder = new WavHolder(wavView);
                break;
            default:
                View otherView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_downloadble_other_file, parent, false);
                holder = new OtherHolder(otherView);
        }

        return holder;
    }


    /**
     * The type is computed again from the file; the casts hold because getItemViewType uses the
     * same getFileType, so each holder was created for that type.
     */
    public void bindHolder(final BaseHolder holder, int position){

        final MtFile file = files.get(position);
        switch (getFileType(file)){
            case 0:
                bindTxtHolder((TxtHolder) holder, position, file);
                break;
            case 1:
                bindWavHolder((WavHolder) holder, position, file);
                break;
            case 2:
                bindOtherHolder((OtherHolder) holder, position, file);
                break;
        }

        holder.fileName.setText(file.name);
        // The file's length field is shown as text through string concatenation.
        holder.wordCount.setText(""+file.length);
    }



    /**
     * Every entry whose location equals the task's uri is marked downloaded, given the task's
     * local file name and redrawn, not just the first match. An exception for one entry, such as a
     * null uri, is swallowed and the loop goes on.
     */
    public void onDownloadTaskUpdated(DownloadTask task){
        if(files != null && task != null){
            for (int i = 0; i < files.size(); i++) {
                MtFile file = files.get(i);
                try {
                    if(task.uri.equals(file.location)){
                            file.downloadStatus = 2;
                            file.localPath = task.localFilename;
                            notifyItemChanged(i);
                    }

                }catch (Exception e){}
            }
        }
    }


    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return files == null? 0 : files.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getFileType(files.get(position));
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Callbacks from rows: a download-icon click with its position, and the first or second
     * popup-menu entry chosen for a downloaded file.
     */
    public interface OnItemClickListener {
        void onDownloadClick(int position, MtFile file);

        void onMoreOperationOne(MtFile file);

        void onMoreOperationTwo(MtFile file);
    }

    /**
     * Looks up every view used by any row type, including the audio bar and length text; an id
     * missing from the inflated layout leaves its field null.
     */
    static class BaseHolder extends RecyclerView.ViewHolder {
        TextView fileName;
        TextView wordCount;
        CircularProgressView downloadIcon;
        ImageButton menuButton;
        TextView stateText;

        IconRoundCornerProgressBar seekBar;
        TextView audioLengthText;

        public BaseHolder(View view) {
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

    /**
     * Adds the inline view that shows the fetched text body.
     */
    static class TxtHolder extends BaseHolder {
        TextView contentText;

        public TxtHolder(View view) {
            super(view);
            contentText = (TextView) view.findViewById(R.id.tv_content);
        }
    }

    /**
     * Has no fields of its own; as a separate type it matches the casts in bindHolder.
     */
    static class WavHolder extends BaseHolder {
        public WavHolder(View view) {
            super(view);
        }
    }

    /**
     * Like WavHolder, it exists only as a distinct type for the generic layout.
     */
    static class OtherHolder extends BaseHolder {
        public OtherHolder(View view) {
            super(view);
        }
    }
}
