/*
 * Shows a list of Discussion messages, each with the sender's first name and the message text. A
 * retry icon appears only on rows whose status is 2. Tapping the icon passes that row's Discussion
 * to the listener set through setRetryListener. The listener is read when the click happens, so it
 * can be set after rows are already bound.
 */
package garvevex.human.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.marstranslation.free.R;

import java.util.List;

import garvevex.OnClickListenerDebounced;
import garvevex.human.api.response.specialreponseobjects.Discussion;

public class DiscussionAdapter extends RecyclerView.Adapter {
    private List<Discussion> discussions;
    /**
     * Null until setRetryListener is called; clicks before then do nothing.
     */
    OnRetryListener retryListener;

    public DiscussionAdapter(List<Discussion> discussions) {
        this.discussions = discussions;
    }

    /**
     * viewType is ignored, so every row inflates the same layout.
     */
    public DiscussionViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_left_discussion, parent, false);
        return new DiscussionViewHolder(itemView);
    }

    public void bindHolder(DiscussionViewHolder holder, final int position) {
        final Discussion discussion = discussions.get(position);
        holder.usernameView.setText(discussion.firstName);
        holder.messageView.setText(discussion.message);
        // status 2 shows the retry icon
        if (discussion.status == 2) {
            holder.retryIcon.setVisibility(View.VISIBLE);
        }else {
            holder.retryIcon.setVisibility(View.GONE);
        }
        // A new handler is attached on every bind and captures this row's Discussion, so a
        // recycled row never retries the message it showed before.
        holder.retryIcon.setOnClickListener(new OnClickListenerDebounced() {
            @Override
            public void onDebouncedClick(View v) {
                if (retryListener != null)
                    retryListener.onRetry(discussion);
            }
        });
    }

    public void setRetryListener(OnRetryListener listener) {
        retryListener = listener;
    }

    @Override
    public int getItemCount() {
        return discussions == null ? 0 : discussions.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Alternates 0 and 1 by position, for example 4 gives 0 and 5 gives 1, so RecyclerView
        // keeps a separate pool of reusable rows for each type.
        return position % 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only ever returns a DiscussionViewHolder.
        bindHolder((DiscussionViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    static class DiscussionViewHolder extends RecyclerView.ViewHolder {

        TextView usernameView, messageView;
        ImageView retryIcon;

        public DiscussionViewHolder(View view) {
            super(view);
            usernameView = (TextView)view.findViewById(R.id.tv_username);
            messageView = (TextView)view.findViewById(R.id.tv_message);
            retryIcon = (ImageView)view.findViewById(R.id.iv_retry);
        }
    }

    public interface OnRetryListener {
        void onRetry(Discussion discussion);
    }
}
