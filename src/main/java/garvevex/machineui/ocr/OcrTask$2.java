package garvevex.machineui.ocr;

class OcrTask$2 implements Runnable {
    final OcrTask task;

    OcrTask$2(OcrTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Runs on the UI thread, posted by postClear, without any message.
        task.listener.onClear();
    }
}
