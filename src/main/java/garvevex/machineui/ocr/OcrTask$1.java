package garvevex.machineui.ocr;

class OcrTask$1 implements Runnable {
    final OcrTask task;
    final String message;

    OcrTask$1(OcrTask task, String message) {
        this.task = task;
        this.message = message;
    }

    @Override
    public void run() {
        // Runs on the UI thread, posted by postError with the message.
        task.listener.onError(message);
    }
}
