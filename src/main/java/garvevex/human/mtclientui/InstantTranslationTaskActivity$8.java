package garvevex.human.mtclientui;

/**
 * Timer tick that shows the time elapsed since the task was claimed.
 */
class InstantTranslationTaskActivity$8 implements Runnable {
    final InstantTranslationTaskActivity taskActivity;

    InstantTranslationTaskActivity$8(InstantTranslationTaskActivity instantTranslationTaskActivity) {
        this.taskActivity = instantTranslationTaskActivity;
    }

    @Override
    public void run() {
        // Updates the elapsed time since the claim and reschedules itself every second
        if (!this.taskActivity.timerStopped && this.taskActivity.task.claimedDate != null) {
            this.taskActivity.updateTimerText(this.taskActivity.formatElapsedTime(this.taskActivity.task.claimedDate.getTime()));
            // This reposts taskActivity.timerRunnable. The loop ends at the first tick where
            // timerStopped is set or claimedDate is null.
            this.taskActivity.handler.postDelayed(this.taskActivity.timerRunnable, 1000);
        }
    }
}
