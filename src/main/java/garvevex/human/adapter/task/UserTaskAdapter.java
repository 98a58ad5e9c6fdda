/*
 * Shows UserTask entries in rows inflated from item_user_task_preview. RecyclerView's create and
 * bind calls delegate to createHolder and bindHolder. bindHolder casts each item to UserTask,
 * fills the language pair and formatted creation date, and shows getExtraInfo's text, which is
 * null by default so that line is hidden. It then maps the numeric status id to a label through
 * bindStatus and attaches a debounced click handler. Unlike TranslatorTaskAdapter, it never calls
 * the onBindItem hook.
 */
package garvevex.human.adapter.task;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.marstranslation.free.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import garvevex.OnClickListenerDebounced;
import garvevex.common.AppProvider;
import garvevex.common.LogUtil;
import garvevex.human.api.response.specialreponseobjects.Task;
import garvevex.human.api.response.specialreponseobjects.UserTask;
import garvevex.human.util.DateUtils;

public class UserTaskAdapter extends TaskAdapter {

  private void setTextSafely(TextView label, String text) {
    if (label != null) {
      label.setText(text);
    }
  }

  public String getExtraInfo (UserTask item) {
    return null;
  }

  SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy");

  /**
   * Returns the inherited raw list as ArrayList<Task> through an unchecked conversion; element
   * types are not checked here.
   */
  public ArrayList<Task> getItems() {
    return items;
  }

  public UserTaskHolder createHolder (ViewGroup parent, int viewType) {
    View viewItem = LayoutInflater
        .from(parent.getContext())
        .inflate(R.layout.item_user_task_preview, parent, false);
    return new UserTaskHolder(viewItem);
  }

  public void bindHolder(UserTaskHolder holder, int position) {
    // Throws ClassCastException if the list holds any Task that is not a UserTask.
    final UserTask item = (UserTask) getItems().get(position);
    LogUtil.logError("taskStatusId ", item.taskStatusId + " : " + item.taskStatus);

    // Same first-word rule as the translator rows: "English (US)" becomes "English".
    setTextSafely(holder.sourceLanguageText,
        item.sourceLanguage.split(" ")[0]
            + " "
            + AppProvider.getString2(R.string.to)
            + " "
            + item.targetLanguage.split(" ")[0]
    );

    // taskCreateDate is formatted by DateUtils.formatTimestamp; this adapter's own dateFormat is
    // not used for it.
    holder.createDateText.setText(DateUtils.formatTimestamp(item.taskCreateDate));

    // A subclass supplies this text for dateText; null hides the line.
    String mainString = getExtraInfo(item);

    if (mainString != null) {
      holder.dateText.setText(mainString);
    } else {
      holder.dateText.setVisibility(View.GONE);
    }

    bindStatus(item, holder);

    // Attached only if a listener is set when the row is bound; the click reports the position
    // from that bind.
    if (itemClickListener != null) {
      holder.itemView.setOnClickListener(new OnClickListenerDebounced() {
        @Override
        public void onDebouncedClick(View v) {
          itemClickListener.onItemClick(position, item);
        }
      });
    }
  }

  /**
   * Ids 1 to 11 each map to a status string, and any other id, such as 0 or 12, shows
   * task_state_unknown. Every path sets the text, so a recycled row never keeps a stale status.
   */
  public void bindStatus (UserTask item, UserTaskHolder viewHolder) {
    String status;

    switch (item.taskStatusId) {

      case 1:
        status = AppProvider.getString2(R.string.in_progress_1);
        break;

      case 2:
        status = AppProvider.getString2(R.string.waiting_for_quotation_2);
        break;

      case 3:
        status = AppProvider.getString2(R.string.in_completed_3);
        break;

      case 4:
        status = AppProvider.getString2(R.string.completed_4);
        break;

      case 5:
        status = AppProvider.getString2(R.string.waiting_for_translator);
        break;

      case 6:
        status = AppProvider.getString2(R.string.partially_paid_6);
        break;

      case 7:
        status = AppProvider.getString2(R.string.cancelled_7);
        break;

      case 8:
        status = AppProvider.getString2(R.string.proof_reading_8);
        break;

      case 9:
        status = AppProvider.getString2(R.string.ready_proof_reading_9);
        break;

      case 10:
        status = AppProvider.getString2(R.string.under_proof_reading_10);
        break;

      case 11:
        status = AppProvider.getString2(R.string.waiting_for_client_approval_11);
        break;

      default:
        status = AppProvider.getString2(R.string.task_state_unknown);
        break;
    }
    viewHolder.statusText.setText(status);
  }

  @Override
  public int getItemCount() {
    // A null list is treated as empty.
    return items == null ? 0 : items.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindHolder((UserTaskHolder) holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createHolder(parent, viewType);
  }

  static class UserTaskHolder extends RecyclerView.ViewHolder {
    public TextView createDateText;
    private TextView wordCountText;
    TextView sourceLanguageText;
    private TextView targetLanguageText;
    TextView dateText;
    TextView statusText;

    /**
     * Looks up all six labels once per holder; bindHolder reads only the create date, language,
     * date and status labels.
     */
    public UserTaskHolder(View itemView) {
      super(itemView);
      createDateText = (TextView) itemView.findViewById(R.id.tv_create_date);
      wordCountText = (TextView) itemView.findViewById(R.id.tv_word_count);
      sourceLanguageText = (TextView) itemView.findViewById(R.id.tv_source_language);
      targetLanguageText = (TextView) itemView.findViewById(R.id.tv_target_language);
      dateText = (TextView) itemView.findViewById(R.id.tv_date);
      statusText = (TextView) itemView.findViewById(R.id.tv_status);
    }
  }
}
