package garvevex.human.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.marstranslation.free.R;

import java.util.ArrayList;
import java.util.List;

import garvevex.human.adapter.DiscussionAdapter;
import garvevex.human.api.response.specialreponseobjects.Discussion;

/**
 * The messages of a discussion above the input. The list sits in the screen's progress_activity,
 * so the empty and error states leave the input usable.
 */
public class ChatView extends LinearLayout {
    private final ArrayList<Discussion> discussions = new ArrayList<>();
    private final DiscussionAdapter adapter = new DiscussionAdapter(discussions);
    private final RecyclerView listView;
    private final ChatInputView inputView;

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.widget_chat_view, this);
        listView = findViewById(R.id.rv_discussion);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setAdapter(adapter);
        inputView = findViewById(R.id.chat_input);
    }

    public void clearDiscussions() {
        discussions.clear();
        adapter.notifyDataSetChanged();
    }

    public void addDiscussions(List<Discussion> list) {
        discussions.addAll(list);
        refresh();
    }

    /**
     * Redraws the rows after a message's status changed and shows the latest one.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
        if (!discussions.isEmpty()) {
            listView.scrollToPosition(discussions.size() - 1);
        }
    }

    public void setOkListenerAndRetryListener(ChatInputView.OkListener okListener, DiscussionAdapter.OnRetryListener retryListener) {
        inputView.okListener = okListener;
        adapter.setRetryListener(retryListener);
    }
}
