/*
 * Sets up the translator's list of completed tasks. A translator-task adapter uses the formatted
 * delivery date as each task's status text. setupTaskList is given the completed store, an
 * hourglass icon, the empty_completed message and a refresh button that reloads through the child
 * fragment. Unlike the other tabs in this group, it does not assign a new list to tasks before
 * setup, so tasks keeps whatever value it already held.
 */
package garvevex.human.mtclientui.task.translator;

import com.marstranslation.free.R;

import garvevex.common.AppProvider;
import garvevex.human.adapter.task.TaskAdapter;
import garvevex.human.adapter.task.TaskAdapterConfigurationProvider;
import garvevex.human.adapter.task.TranslatorTaskAdapter;
import garvevex.human.api.response.specialreponseobjects.TranslatorTask;
import garvevex.human.mtclientui.task.TaskFragmentChild;
import garvevex.human.mtclientui.task.TaskFragmentParent;
import garvevex.human.store.tasks.TranslatorTasksStoreKeeper;
import garvevex.human.util.DateUtils;

public class TaskFragmentCompletedTranslator extends TaskFragmentParent {

    @Override
    protected void setupAdapter(TaskAdapter.OnItemClickListener onItemClickListener) {
        String title = AppProvider.getString2(R.string.completed_4);
        TranslatorTaskAdapter translatorTaskAdapter = new TranslatorTaskAdapter() {
            @Override
            public String getStatusText(TranslatorTask task) {
                // When a task has no delivery date, the status text is null instead of a formatted
                // timestamp, so formatting is never attempted on null.
                return task.taskDeliveryDate != null ? DateUtils.formatTimestamp(task.taskDeliveryDate) : null;
            }
        };
        // This is the only tab here that pairs the hourglass icon with the completed-specific
        // empty message rather than the generic description.
        setupTaskList(title, TranslatorTasksStoreKeeper.completedStore, translatorTaskAdapter,
                onItemClickListener, R.drawable.ic_hourglass_empty_white_48dp, R.string.empty_completed,
                new TaskAdapterConfigurationProvider.BtnClick() {
                    @Override
                    public void onClick(TaskFragmentChild frag) {
                        frag.loadTasks(true);
                    }
                }, R.string.refresh);
    }
}
