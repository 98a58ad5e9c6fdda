package garvevex.human.util;

public class DownloadUtil$DownloadTask {
    public String uri;
    public String localFilename;

    /**
     * Leaves both fields null.
     */
    public DownloadUtil$DownloadTask() {
    }

    public DownloadUtil$DownloadTask(String uri, String localFilename) {
        this.uri = uri;
        this.localFilename = localFilename;
    }
}
