/*
 * Sets up the translator's list of available projects. It uses a translator-task adapter, which
 * overrides getStatusText where the customer tabs override getExtraInfo, and shows each task's
 * time string there. setupTaskList then receives the available store, an hourglass icon, the
 * shared no-tasks description and a refresh button that reloads through the child fragment.
 */
package garvevex.human.mtclientui.task.translator;

import com.marstranslation.free.R;

import java.util.ArrayList;

import garvevex.common.AppProvider;
import garvevex.human.adapter.task.TaskAdapter;
import garvevex.human.adapter.task.TaskAdapterConfigurationProvider;
import garvevex.human.adapter.task.TranslatorTaskAdapter;
import garvevex.human.api.response.specialreponseobjects.TranslatorTask;
import garvevex.human.mtclientui.task.TaskFragmentChild;
import garvevex.human.mtclientui.task.TaskFragmentParent;
import garvevex.human.store.tasks.TranslatorTasksStoreKeeper;

public class TaskFragmentAvailableTranslator extends TaskFragmentParent {

    @Override
    protected void setupAdapter(TaskAdapter.OnItemClickListener onItemClickListener) {
        // The task list starts as a new empty list each time the adapter is set up.
        tasks = new ArrayList<>();
        String title = AppProvider.getString2(R.string.available_project);
        TranslatorTaskAdapter translatorTaskAdapter = new TranslatorTaskAdapter() {

            @Override
            public String getStatusText(TranslatorTask task) {
                // The status line shows the task's time string exactly as stored.
                return task.taskTimeString;
            }
        };
        setupTaskList(title, TranslatorTasksStoreKeeper.availableStore, translatorTaskAdapter,
                onItemClickListener, R.drawable.ic_hourglass_empty_white_48dp,
                R.string.progress_activity_no_tasks_desc, new TaskAdapterConfigurationProvider.BtnClick() {
                    @Override
                    public void onClick(TaskFragmentChild frag) {
                        frag.loadTasks(true);
                    }
                }, R.string.refresh);
    }

}
