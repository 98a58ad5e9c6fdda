package garvevex.common.pubnub;

import android.os.AsyncTask;
import android.os.Handler;

 /**
  * Polls off the main thread, then stops the service 60 seconds later.
  */
 class PubnubService$PollTask extends AsyncTask {
    final PubnubService service;

    PubnubService$PollTask(PubnubService service) {
        super();
        this.service = service;
    }

    protected Void doPoll(Void[] arr_void) {
        // Runs on a background thread.
        PubNubStore.poll();
        return null;
    }

    protected void onPollDone(Void void_) {
        // 0xEA60 = 60000 ms. onPostExecute runs on the main thread, so this Handler posts stopSelf
        // there.
        new Handler().postDelayed(new PubnubService$PollTask$1(this), 0xEA60L);
    }

    @Override
    protected Object doInBackground(Object[] arr_object) {
        return this.doPoll(((Void[])arr_object));
    }

    @Override
    protected void onPostExecute(Object object0) {
        this.onPollDone(((Void)object0));
    }
}
