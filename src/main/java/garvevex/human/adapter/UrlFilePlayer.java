/*
 * Streams audio from a URL through MediaPlayer and reports elapsed wall-clock time to a
 * caller-supplied ProgressView. play() builds a fresh player, zeroes the view, starts async
 * preparation and registers callbacks that forward prepared, error and completion events to the
 * PlaybackListener. On preparation the player starts, the start time is stamped and the
 * self-rescheduling progress runnable is first run. isPlaying() and stop() dereference the player
 * created by play(), so play() must be called first.
 */
package garvevex.human.adapter;

import android.media.MediaPlayer;
import android.os.Handler;

import java.io.IOException;

import garvevex.common.LogUtil;
import garvevex.common.api.error.MtException;
import garvevex.human.util.AudioUtils;

public class UrlFilePlayer {
    private String sourceUrl;
    private PlaybackListener listener;
    MediaPlayer mediaPlayer;
    Handler handler;
    ProgressView progressView;
    /**
     * Stamped in onPrepared; progress is current time minus this value, so it measures time since
     * start rather than the player's own position.
     */
    long startTime;
    // Reports elapsed playback time every 10 ms while the player is playing
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Once isPlaying() turns false (after stop() or completion), this pass posts one last
            // value and stops rescheduling, which ends the loop.
            if (mediaPlayer != null) {
                progressView.setProgress(
                        (int) (System.currentTimeMillis() - startTime)
                );
                if (mediaPlayer.isPlaying()) {
                    handler.postDelayed(this, 10);
                }
            }
        }
    };
    public void play(String sourceUrl, PlaybackListener listener,
                     final ProgressView progressView) {
        // A no-argument Handler binds to the calling thread's Looper, so play() must run on a
        // thread that has one, such as the main thread.
        handler = new Handler();

        this.sourceUrl = sourceUrl;
        this.listener = listener;
        this.progressView = progressView;

        // Max is zeroed here and set again at the end of the try block from AudioUtils, while
        // preparation is still running.
        progressView.setMax(0);
        progressView.setProgress(0);
        progressView.reset(0);

        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(sourceUrl);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    return false;
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The listener hears onPrepared before start(), so it runs while the player is
                    // prepared but not yet playing.
                    listener.onPrepared();
                    mp.start();
                    startTime = System.currentTimeMillis();
                    progressUpdater.run();
                }
            });
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    LogUtil.logError("MediaPlayer", "buffer : " + percent);
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    listener.onError(new MtException("Playback error"));
                    LogUtil.logError("MediaPlayer", "error");

                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call the completion listener for it.
                    return true;
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    LogUtil.logError("MediaPlayer", "completed");
                    listener.onCompletion();
                }
            });
            progressView.setMax((int) AudioUtils.getDuration(sourceUrl) );
        } catch (IOException e) {
            // An IOException here reaches the listener instead of the caller, and no prepared
            // callback follows.
            listener.onError(new MtException(e));
        }
    }
    public boolean isPlaying () {
        return mediaPlayer.isPlaying();
    }
    /**
     * Rewinds and pauses instead of releasing, so the same player stays usable; the progress loop
     * ends on its next tick.
     */
    public void stop() {
        mediaPlayer.seekTo(0);
        mediaPlayer.pause();
    }

    public interface ProgressView {
        void setMax(int max);
        void setProgress(int progress);
        void reset(int seconds);
    }

    public interface PlaybackListener {
        void onPrepared();
        void onError(MtException exception);
        void onCompletion();
    }
}
