/*
 * Shows and posts the discussion thread for one task, which is passed as a serializable "task"
 * extra. loadDiscussions fetches the thread from TaskDiscussionStore and replaces the ChatView's
 * contents. Submitting a message adds a local entry at once and then posts it. A successful post
 * reloads the thread, and a failed one marks the entry so it can be retried. Store callbacks go
 * through SafeCallback.wrap with this activity. If the extra is missing, nothing is loaded and no
 * input listeners are set.
 */
package garvevex.human.mtclientui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.marstranslation.free.R;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import garvevex.common.BaseActivity;
import garvevex.common.ErrorDisplay;
import garvevex.common.ErrorHandler;
import garvevex.common.Util;
import garvevex.common.api.error.MtException;
import garvevex.common.callbackutils.SafeCallback;
import garvevex.common.storage.LoggedUserStore;
import garvevex.human.adapter.DiscussionAdapter;
import garvevex.human.api.response.specialreponseobjects.Discussion;
import garvevex.human.api.response.specialreponseobjects.TaskDetail;
import garvevex.human.listeners.PostDiscussionCallback;
import garvevex.human.listeners.TaskDiscussionCallback;
import garvevex.human.store.TaskDiscussionStore;
import garvevex.human.util.MenuTint;
import garvevex.human.widget.ChatInputView;
import garvevex.human.widget.ChatView;

public class TaskDiscussionActivity extends BaseActivity {

    /**
     * The "task" key must match the one read in initData, and TaskDetail travels as a
     * Serializable.
     */
    public static void start(Context context, TaskDetail taskDetail) {
        Intent intent = new Intent(context, TaskDiscussionActivity.class);
        intent.putExtra("task", taskDetail);
        context.startActivity(intent);
    }

    ChatView chatView;
    /**
     * Stays null until initData reads the extra. postDiscussion and loadDiscussions read taskId
     * from it, so they only run once a task is present.
     */
    private TaskDetail taskDetail;

    /**
     * Only the task id and message text are sent. On success the local Discussion gets status 1
     * and the whole list is reloaded. On error it gets status 2, which shows its retry icon, so the
     * retry listener can post the same object again.
     */
    private void postDiscussion(final Discussion discussion) {
        TaskDiscussionStore.postDiscussion(taskDetail.taskId,
                discussion.message, SafeCallback.wrap(this, new PostDiscussionCallback() {
                    @Override
                    public void onSuccess(String response) {
                        discussion.status = 1;
                        // loadDiscussions clears the chat view before adding the fetched list, so
                        // this local record is replaced by whatever the server returns.
                        loadDiscussions();

                    }

                    @Override
                    public void onError(MtException error) {
                        discussion.status = 2;
                        // Needed because only the status field changed; the refresh redraws the
                        // row with its retry icon.
                        chatView.refresh();
                        ErrorHandler.handleError(error, null);
                    }
                }));
    }

    /**
     * On success it dismisses the progress dialog, replaces every shown entry with the fetched
     * list, and switches progressActivity between empty state and content. On error it shows the
     * exception with a refresh action that calls this method again.
     */
    final void loadDiscussions() {
        TaskDiscussionStore.loadDiscussions(taskDetail.taskId,
                SafeCallback.wrap(this, new TaskDiscussionCallback() {
                    @Override
                    public void onSuccess(List<Discussion> discussions) {
                        getProgressDialog().dismiss();
                        chatView.clearDiscussions();
                        chatView.addDiscussions(discussions);
                        // An empty thread shows the empty state; one or more entries show the
                        // content.
                        if (discussions.size() == 0) {
                            Util.showEmptyState(progressActivity);
                        } else {
                            Util.showContent(progressActivity);
                        }
                    }

                    @Override
                    public void onError(MtException error) {
                        Util.showException(progressActivity, error, new ErrorDisplay.OnCanRefreshListener() {
                            @Override
                            public void onRefresh() {
                                loadDiscussions();
                            }
                        }, activity);

                    }
                }));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setLayoutWithToolbar(R.layout.activity_task_discussion);
        setTitle(R.string.discussion_activity_title);
        // Null when the activity was started without the "task" extra, and the whole setup below
        // is then skipped.
        taskDetail = (TaskDetail)getIntent().getSerializableExtra("task");

        if (taskDetail != null) {
            loadDiscussions();

            chatView.setOkListenerAndRetryListener(
                    new ChatInputView.OkListener() {
                        @Override
                        public void onSubmit(String message) {
                            // A local record with status 0 is shown while posting. Name, user id
                            // and date are not sent and stay on this object only.
                            Discussion pending = new Discussion();
                            pending.createdDate = new Date();
                            pending.firstName = LoggedUserStore.getLoggedUser().firstName;
                            pending.message = message;
                            pending.userId = LoggedUserStore.getLoggedUser().userId;
                            pending.status = 0;
                            chatView.addDiscussions(Collections.singletonList(pending));
                            // Switches away from the empty state so the first message is visible
                            // on a thread that had none.
                            Util.showContent(progressActivity);
                            postDiscussion(pending);
                        }
                    },
                    new DiscussionAdapter.OnRetryListener() {
                        @Override
                        public void onRetry(Discussion discussion) {
                            // The same object is posted again with status still 2. It only changes
                            // to 1 or back to 2 when the new result arrives.
                            postDiscussion(discussion);
                        }
                    });

        }
    }

    @Override
    protected void initComponents() {
        chatView = (ChatView)findViewById(R.id.chat_view);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_discussion, menu);
        // Tints the menu icons with the primary colour after inflating them.
        MenuTint.tintIcons(this, menu, getResources().getColor(R.color.x_primary));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only refresh triggers an action, but true is returned for every item, so other items are
        // treated as handled without calling super.
        switch (id) {
            case R.id.refresh: {
                loadDiscussions();
                break;
            }
        }

        return true;
    }
}
