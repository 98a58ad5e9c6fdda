/*
 * Groups a task's files: source files as a list, and translation and proofreader files as maps
 * whose JSON object keys Gson parses into Integer.
 */
package garvevex.human.api.response.specialreponseobjects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class TaskFiles implements Serializable {
  @SerializedName(value = "source_file")
  public ArrayList<MtFile> sourceFiles;

  @SerializedName(value = "translation_file")
  public Map<Integer, MtFile> translationFiles;

  @SerializedName(value = "proofreader_file")
  public Map<Integer, MtFile> proofReaderFiles;
}
