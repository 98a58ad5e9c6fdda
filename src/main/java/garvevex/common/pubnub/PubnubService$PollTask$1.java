package garvevex.common.pubnub;

 class PubnubService$PollTask$1 implements Runnable {
    final PubnubService$PollTask task;

    PubnubService$PollTask$1(PubnubService$PollTask task) {
        super();
        this.task = task;
    }

    @Override
    public void run() {
        // Stopping the service runs onDestroy, which releases the wake lock.
        task.service.stopSelf();
    }
}
