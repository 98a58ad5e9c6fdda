/*
 * Shows one card per PubnubMessage, with a status label derived from the message subType and a
 * line built from its project id. Tapping a card passes that message to the listener. Each bind
 * sets the card background from the message's isNew flag, so recycled cards never keep an earlier
 * message's look.
 */
package garvevex.human.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.marstranslation.free.R;

import java.util.ArrayList;

import garvevex.common.AppProvider;
import garvevex.common.pubnub.PubnubMessage;

/**
 * {@link RecyclerView.Adapter} that can display a {@link PubnubMessage} .
 */
public class NotificationRecyclerViewAdapter extends RecyclerView.Adapter {
    /**
     * Public and kept by reference, so callers change it directly. getItemCount and bind read it
     * each time.
     */
    public final ArrayList<PubnubMessage> messages;

    public interface OnListFragmentInteractionListener {
        void onMessageClick(PubnubMessage message);
    }

    final OnListFragmentInteractionListener listener;

    public NotificationRecyclerViewAdapter(ArrayList<PubnubMessage> messages, OnListFragmentInteractionListener listener) {
        this.messages = messages;
        this.listener = listener;
    }

    /**
     * PROJECT_REVIEWED and TASK_COMPLETED both map to the complete label. Any other subType,
     * including null, gets an empty string. An exception is discarded, which leaves the text view
     * as it was.
     */
    private void bindStatusText(TextView textView, PubnubMessage message) {
            try {
                String text = "";
                if (message.subType == PubnubMessage.SubType.PROJECT_REVIEWED) {
                    text = AppProvider.getString2(R.string.notification_type_complete);
                }
                else if (message.subType == PubnubMessage.SubType.NEW_AVAILABLE_PROJECT) {
                    text = AppProvider.getString2(R.string.notification_type_new);
                }
                else if (message.subType == PubnubMessage.SubType.TASK_COMPLETED) {
                    text = AppProvider.getString2(R.string.notification_type_complete);
                }
                else if (message.subType == PubnubMessage.SubType.TASK_TRANSLATING) {
                    text = AppProvider.getString2(R.string.notification_type_in_progress);
                }
                else if (message.subType == PubnubMessage.SubType.TASK_WAITING_REVIEW) {
                    text = AppProvider.getString2(R.string.notification_type_wait_feedback);
                }

                textView.setText(text);
            } catch (Exception ex) {}
    }

    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notification, parent, false);
        return new ViewHolder(view);
    }

    public void bindViewHolder(final ViewHolder holder, int position) {
        // There is no header here, so the adapter position indexes the list directly.
        final PubnubMessage message = messages.get(position);
        this.bindStatusText(holder.statusText, message);
        holder.projectNameText.setText(AppProvider.formatString(R.string.project, message.projectId));

        // Attached again on every bind, so a recycled card always reports its current message. The
        // listener is called without a null check, so one must be supplied.
        holder.containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMessageClick(message);
            }
        });

        if (message.isNew) {
            holder.containerLayout.setBackground(AppProvider.getContext().getResources().getDrawable(R.drawable.rounded_border));
        }
        else {
            holder.containerLayout.setBackground(AppProvider.getContext().getResources().getDrawable(R.drawable.rounded_rectagle_grey_100));
        }
    }

    @Override
    public int getItemCount() {
        return this.messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The first row gets type 0 and the rest type 1, but createHolder ignores the type and
        // inflates the same layout for both.
        return position < 1 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView projectNameText;
        TextView statusText;
        LinearLayout containerLayout;

        ViewHolder(View view) {
            super(view);

            this.projectNameText = (TextView) view.findViewById(R.id.tv_project_name);
            this.statusText = (TextView) view.findViewById(R.id.tv_text);
            this.containerLayout = (LinearLayout) view.findViewById(R.id.ll_container);
        }
    }
}
