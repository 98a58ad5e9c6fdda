/*
 * Shows TranslatorTask entries in rows inflated from item_translator_task. RecyclerView's create
 * and bind calls delegate to createHolder and bindHolder. bindHolder casts each entry of the
 * inherited list to TranslatorTask, then fills the language pair, id, type icon, word count and
 * two optional text lines. It attaches a debounced click handler and ends with the onBindItem
 * hook. getStatusText and getExtraInfo return null here, so the date and status lines stay hidden
 * unless a subclass overrides them.
 */
package garvevex.human.adapter.task;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.marstranslation.free.R;

import garvevex.OnClickListenerDebounced;
import garvevex.common.AppProvider;
import garvevex.common.LogUtil;
import garvevex.human.api.response.specialreponseobjects.TranslatorTask;

public class TranslatorTaskAdapter extends TaskAdapter {

  /**
   * Only the language label goes through this null check; the other labels are set directly.
   */
  private void setTextSafely(TextView label, String text) {
    if (label != null) {
      label.setText(text);
    }
  }

  /**
   * A non-null result is shown in dateText; null hides that line.
   */
  public String getStatusText(TranslatorTask item) {
    return null;
  }

  public String getExtraInfo (TranslatorTask item) {
    return null;
  }

  public TranslatorTaskHolder createHolder (ViewGroup parent, int viewType) {
    View viewItem = LayoutInflater
        .from(parent.getContext())
        .inflate(R.layout.item_translator_task, parent, false);
    return new TranslatorTaskHolder(viewItem);
  }

  public void bindHolder(TranslatorTaskHolder holder, int position) {
    // Throws ClassCastException if the list holds any Task that is not a TranslatorTask.
    final TranslatorTask item = (TranslatorTask) items.get(position);
    LogUtil.logError("taskStatusId ", item.taskStatusId + " : " + item.taskStatus);

    // Keeps each language name up to its first space, so "English (US)" and "French" give
    // "English", the R.string.to text and "French".
    setTextSafely(holder.sourceLanguageText,
      item.sourceLanguage.split(" ")[0]
          + " "
          + AppProvider.getString2(R.string.to)
          + " "
          + item.targetLanguage.split(" ")[0]
    );

    holder.idText.setText("#" + item.displayId);

    holder.statusText.setVisibility(View.GONE);

    // Types 1 to 4 each pick an icon; any other value leaves the holder's current icon untouched.
    switch (item.translationType) {
      case 1:
        holder.icon.setImageDrawable(AppProvider.getContext().getResources().getDrawable(R.drawable.document));
        break;
      case 2:
        holder.icon.setImageDrawable(AppProvider.getContext().getResources().getDrawable(R.drawable.text));
        break;
      case 3:
        holder.icon.setImageDrawable(AppProvider.getContext().getResources().getDrawable(R.drawable.mic_outline));
        break;
      case 4:
        holder.icon.setImageDrawable(AppProvider.getContext().getResources().getDrawable(R.drawable.cloud));
        break;
    }

    String mainString = getStatusText(item);

    if (mainString != null) {
      holder.dateText.setText(mainString);
    } else {
      holder.dateText.setVisibility(View.GONE);
    }

    // A non-null result is shown in statusText; null hides it.
    String infoText = getExtraInfo(item);

    if (infoText != null) {
      holder.statusText.setVisibility(View.VISIBLE);
      holder.statusText.setText(infoText);
    }  else {
      holder.statusText.setVisibility(View.GONE);
    }

    // item.length picks the plural form and is also the number put into the text.
    holder.wordCountText.setText(
        AppProvider.getQuantityString2(R.plurals.word_count, item.length, item.length));

    // The handler is attached only if a listener is set at bind time, and it reports the position
    // captured at that bind.
    if (itemClickListener != null) {
      holder.itemView.setOnClickListener(new OnClickListenerDebounced() {
        @Override
        public void onDebouncedClick(View v) {
          itemClickListener.onItemClick(position, item);
        }
      });
    }

    onBindItem(position, item, holder);
  }



  @Override
  public int getItemCount() {
    // A null list counts as empty, so nothing is bound before items is assigned.
    return items == null ? 0 : items.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindHolder((TranslatorTaskHolder) holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createHolder(parent, viewType);
  }

  public static class TranslatorTaskHolder extends RecyclerView.ViewHolder {
    public ImageView icon;
    public TextView idText;
    public TextView wordCountText;
    public TextView sourceLanguageText;
    public TextView targetLanguageText;
    public TextView dateText;
    public TextView statusText;
    public Button claimButton;

    /**
     * Views are looked up once per holder; the icon comes from R.id.tv_id and the id text from
     * R.id.tv_ids.
     */
    public TranslatorTaskHolder(View itemView) {
      super(itemView);
      icon = (ImageView) itemView.findViewById(R.id.tv_id);
      idText = (TextView) itemView.findViewById(R.id.tv_ids);
      wordCountText = (TextView) itemView.findViewById(R.id.tv_word_count);
      sourceLanguageText = (TextView) itemView.findViewById(R.id.tv_source_language);
      targetLanguageText = (TextView) itemView.findViewById(R.id.tv_target_language);
      dateText = (TextView) itemView.findViewById(R.id.tv_date);
      statusText = (TextView) itemView.findViewById(R.id.tv_status);
      claimButton = (Button) itemView.findViewById(R.id.btn_claim);
    }
  }
}
