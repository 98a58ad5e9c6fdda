package garvevex.human.util;

import android.media.MediaRecorder;

import garvevex.common.ErrorHandler;

/**
 * Ends the polling loop in MyMediaRecorder.start when the recorder reaches its duration limit.
 */
class MyMediaRecorder$1 implements MediaRecorder.OnInfoListener {
    final MyMediaRecorder mediaRecorder;

    MyMediaRecorder$1(MyMediaRecorder mediaRecorder)
    {
        this.mediaRecorder = mediaRecorder;
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra)
    {
        // Maximum duration reached: stop recording
        if (what == 800)
        {
            this.mediaRecorder.recording = false;
            ErrorHandler.showToast("Time limit of " + "60" + " seconds reached");
        }
    }
}
