/*
 * Receives the upload reply: word_count becomes a long, and file_path lands in link.
 */
package garvevex.human.api.response.specialreponseobjects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FileUploadResponse implements Serializable {

    @SerializedName(value = "word_count")
    public long wordCount;



    @SerializedName(value = "file_path")
    public String link;

    /**
     * Prints both fields for logging; a null link prints as link='null'.
     */
    @Override
    public String toString() {
        return "FileUploadResponse{" +
                "wordCount=" + wordCount +
                ", link='" + link + '\'' +
                '}';

    }
}
