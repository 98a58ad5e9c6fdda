/*
 * Reads paging data from snake_case keys; every field is a primitive int, so a missing key such as
 * next_page reads as 0 rather than null.
 */
package garvevex.human.api.response.specialreponseobjects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Pages implements Serializable{

    @SerializedName(value = "total_pages")
    public int totalPage;

    @SerializedName(value = "current_page")
    public int currentPage;

    @SerializedName(value = "next_page")
    public int nextPage;

    @SerializedName(value = "previous_page")
    public int previousPage;

    @SerializedName(value = "records_per_page")
    public int recordPerPages;

}
