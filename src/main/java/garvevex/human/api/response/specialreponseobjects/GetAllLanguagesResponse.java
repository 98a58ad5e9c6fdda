/*
 * Splits the language reply into two MtLanguage lists, one for source languages and one for target
 * languages; either list stays null if its key is absent.
 */
package garvevex.human.api.response.specialreponseobjects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import garvevex.human.language.MtLanguage;

public class GetAllLanguagesResponse implements Serializable {

    @SerializedName(value = "source_languages")
    public ArrayList<MtLanguage> sourceLanguages;
    @SerializedName(value = "target_languages")
    public ArrayList<MtLanguage> targetLanguages;
}
