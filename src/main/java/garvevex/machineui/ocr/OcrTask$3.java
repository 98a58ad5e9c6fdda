package garvevex.machineui.ocr;

class OcrTask$3 implements Runnable {
    final OcrTask task;

    OcrTask$3(OcrTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Runs on the UI thread, posted by postReset before crop checks.
        task.listener.onReset();
    }

}
