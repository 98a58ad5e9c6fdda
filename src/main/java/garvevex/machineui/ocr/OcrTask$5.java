package garvevex.machineui.ocr;

class OcrTask$5 implements Runnable {
    final OcrTask task;

    OcrTask$5(OcrTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Runs on the UI thread, posted by recognize before the worker starts.
        task.listener.onStart();
    }
}
