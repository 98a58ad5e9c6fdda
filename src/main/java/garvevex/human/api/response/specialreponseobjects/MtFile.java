/*
 * Describes one file record; name, localPath, length, location, status and downloadStatus bind to
 * keys spelled like the fields, while language_name, user_id and date_created use snake_case.
 */
package garvevex.human.api.response.specialreponseobjects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class MtFile implements Serializable{
    public Integer id;

    public String name;
    public String localPath;

    public long length;
    String comments;

    @SerializedName(value = "language_name")
    public String languageName;

    @SerializedName(value = "user_id")
    public int userId;

    @SerializedName(value = "date_created")
    public Date dateCreated;

    public String location;

    public int status;

    public int downloadStatus = 0;

    public boolean textExpanded = false;
}
