/*
 * Sets up the customer's list of in-progress tasks. It builds a user-task adapter that shows each
 * task's stored time string as extra info. It then passes that adapter to setupTaskList with the
 * in-progress store, the progress icon, the shared no-tasks description and a refresh button that
 * calls loadTasks(true) on the child fragment.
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

public class TaskFragmentProgressCustomer extends TaskFragmentParent {

    @Override
    protected void setupAdapter(TaskAdapter.OnItemClickListener onItemClickListener) {
        // The task list is reset to a new empty list before setupTaskList is given the store it
        // will show.
        tasks = new ArrayList<>();
        String title = AppProvider.getString2(R.string.in_progress_1);
        UserTaskAdapter customerTaskAdapter = new UserTaskAdapter() {
            @Override
            public String getExtraInfo(UserTask task) {
                // The string is passed through unchanged; no date formatting happens in this tab.
                return task.taskTimeString;
            }
        };
        setupTaskList(title, UserTasksStoreKeeper.inProgressStore, customerTaskAdapter, onItemClickListener,
                R.drawable.progress, R.string.progress_activity_no_tasks_desc, new TaskAdapterConfigurationProvider.BtnClick() {
                    @Override
                    public void onClick(TaskFragmentChild frag) {
                        frag.loadTasks(true);
                    }
                }, R.string.refresh);
    }
}
