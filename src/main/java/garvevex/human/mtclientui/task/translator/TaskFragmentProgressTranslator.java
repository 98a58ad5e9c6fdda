/*
 * Sets up the translator's list of in-progress tasks. A translator-task adapter shows each task's
 * stored time string as its status text and replaces onBindItem with an empty body. setupTaskList
 * then receives the in-progress store, an hourglass icon, the shared no-tasks description and a
 * refresh button whose handler calls loadTasks(true) on the child fragment.
 */
package garvevex.human.mtclientui.task.translator;

import android.support.v7.widget.RecyclerView;

import com.marstranslation.free.R;

import java.util.ArrayList;

import garvevex.common.AppProvider;
import garvevex.human.adapter.task.TaskAdapter;
import garvevex.human.adapter.task.TaskAdapterConfigurationProvider;
import garvevex.human.adapter.task.TranslatorTaskAdapter;
import garvevex.human.api.response.specialreponseobjects.Task;
import garvevex.human.api.response.specialreponseobjects.TranslatorTask;
import garvevex.human.mtclientui.task.TaskFragmentChild;
import garvevex.human.mtclientui.task.TaskFragmentParent;
import garvevex.human.store.tasks.TranslatorTasksStoreKeeper;

public class TaskFragmentProgressTranslator extends TaskFragmentParent {

    @Override
    protected void setupAdapter(TaskAdapter.OnItemClickListener onItemClickListener) {
        // A new empty list is assigned to the inherited tasks field before the store and adapter
        // are handed over.
        tasks = new ArrayList<>();
        String title = AppProvider.getString2(R.string.in_progress_1);
        TranslatorTaskAdapter translatorTaskAdapter = new TranslatorTaskAdapter() {
            // The empty override does not call the superclass version, so this tab adds no
            // per-item binding work at this hook and skips whatever the base adapter would do
            // there.
            @Override
            public void onBindItem(int position, Task task, RecyclerView.ViewHolder holder) {
            }

            @Override
            public String getStatusText(TranslatorTask task) {
                // As in the available tab, the status is the raw stored time string, not a
                // formatted date.
                return task.taskTimeString;
            }
        };
        // The in-progress store and the generic empty description are the same ones the customer
        // in-progress tab uses, apart from the store keeper class.
        setupTaskList(title, TranslatorTasksStoreKeeper.inProgressStore, translatorTaskAdapter,
                onItemClickListener, R.drawable.ic_hourglass_empty_white_48dp,
                R.string.progress_activity_no_tasks_desc, new TaskAdapterConfigurationProvider.BtnClick() {
                    @Override
                    public void onClick(TaskFragmentChild frag) {
                        frag.loadTasks(true);
                    }
                }, R.string.refresh);
    }
}
