/*
 * Sets up the customer's list of pending tasks in the same way as the other customer tabs. A
 * user-task adapter shows each task's stored time string as its extra info. setupTaskList is then
 * given the pending store, a clock icon, the pending-specific empty message and a refresh button
 * that reloads through the child fragment.
 */
package garvevex.human.mtclientui.task.customer;

import com.marstranslation.free.R;

import java.util.ArrayList;

import garvevex.common.AppProvider;
import garvevex.human.adapter.task.TaskAdapter;
import garvevex.human.adapter.task.TaskAdapterConfigurationProvider;
import garvevex.human.adapter.task.UserTaskAdapter;
import garvevex.human.api.response.specialreponseobjects.UserTask;
import garvevex.human.mtclientui.task.TaskFragmentChild;
import garvevex.human.mtclientui.task.TaskFragmentParent;
import garvevex.human.store.tasks.UserTasksStoreKeeper;

public class TaskFragmentPendingCustomer extends TaskFragmentParent {

    @Override
    protected void setupAdapter(TaskAdapter.OnItemClickListener onItemClickListener) {
        tasks = new ArrayList<>();
        String title = AppProvider.getString2(R.string.pending_5);
        UserTaskAdapter customerTaskAdapter = new UserTaskAdapter() {
            @Override
            public String getExtraInfo(UserTask task) {
                // The time string is returned as stored, with no date formatting, unlike the
                // completed tab, which formats the delivery date.
                return task.taskTimeString;
            }
        };
        // This is the only customer tab here that uses the empty_pending message; the other two
        // share the generic no-tasks description.
        setupTaskList(title, UserTasksStoreKeeper.pendingStore, customerTaskAdapter, onItemClickListener,
                R.drawable.ic_access_time_black_48dp, R.string.empty_pending, new TaskAdapterConfigurationProvider.BtnClick() {
                    @Override
                    public void onClick(TaskFragmentChild frag) {
                        frag.loadTasks(true);
                    }
                }, R.string.refresh);
    }
}
