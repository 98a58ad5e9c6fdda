/*
 * Sets up the customer's list of completed tasks. A user-task adapter shows each task's delivery
 * date, formatted, as its extra info. The inherited setupTaskList then receives the title, the
 * completed store, that adapter, the item click listener, an icon and an empty-state message. It
 * also receives a refresh button whose handler asks the child fragment to reload its tasks.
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
import garvevex.human.util.DateUtils;

public class TaskFragmentCompletedCustomer extends TaskFragmentParent {

    @Override
    protected void setupAdapter(TaskAdapter.OnItemClickListener onItemClickListener) {
        // The inherited task list gets a new empty list before setupTaskList runs, so each setup
        // starts from an empty list rather than an earlier one.
        tasks = new ArrayList<>();
        String title = AppProvider.getString2(R.string.completed_4);
        UserTaskAdapter customerTaskAdapter = new UserTaskAdapter() {
            @Override
            public String getExtraInfo(UserTask task) {
                // A task with no delivery date yields null, so DateUtils.formatTimestamp is only
                // called with a real value.
                return task.taskDeliveryDate != null ? DateUtils.formatTimestamp(task.taskDeliveryDate) : null;
            }
        };
        setupTaskList(title, UserTasksStoreKeeper.completedStore, customerTaskAdapter, onItemClickListener,
                R.drawable.complete, R.string.progress_activity_no_tasks_desc, new TaskAdapterConfigurationProvider.BtnClick() {
                    @Override
                    public void onClick(TaskFragmentChild frag) {
                        // Every task tab in this group passes true here when the refresh button is
                        // pressed.
                        frag.loadTasks(true);
                    }
                }, R.string.refresh);
    }
}
