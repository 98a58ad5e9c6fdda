package garvevex.machineui.ocr;

class OcrTask$4 implements Runnable {
    final OcrTask task;
    final String message;

    OcrTask$4(OcrTask task, String message) {
        this.task = task;
        this.message = message;
    }

    @Override
    public void run() {
        // Runs on the UI thread, posted by postResult with joined words.
        task.listener.onResult(message);
    }
}
