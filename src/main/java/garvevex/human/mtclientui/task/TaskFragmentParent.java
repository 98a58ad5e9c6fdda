/*
 * A base fragment whose subclasses fill in one task list: onCreateView first calls setupAdapter,
 * in which the subclass is expected to call setupTaskList, then titles the toolbar from the
 * resulting configuration and adds a TaskFragmentChild once. The configuration holds the store,
 * adapter, title and the drawable, description and button settings, and getConfiguration hands out
 * that same object.
 */
package garvevex.human.mtclientui.task;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.marstranslation.free.R;

import java.util.ArrayList;

import garvevex.common.BaseFragment;
import garvevex.human.adapter.task.TaskAdapter;
import garvevex.human.adapter.task.TaskAdapterConfigurationProvider;
import garvevex.human.api.response.specialreponseobjects.Task;
import garvevex.human.mtclientui.InstantTranslationTaskActivity;
import garvevex.human.store.tasks.AbsTasksListStore;
import garvevex.mainui.MainActivity;

/**
 * Hosts one task list: the subclass picks its store, adapter and texts in setupAdapter, and a
 * TaskFragmentChild shows them. A tapped task opens its detail screen.
 */
public abstract class TaskFragmentParent extends BaseFragment
        implements TaskAdapterConfigurationProvider<TaskAdapterConfigurationProvider.AdapterConfiguration> {

    protected ArrayList tasks;
    /**
     * Null until setupTaskList runs; onCreateView reads its title right after setupAdapter, so
     * setupAdapter must call setupTaskList.
     */
    private AdapterConfiguration configuration;

    protected abstract void setupAdapter(TaskAdapter.OnItemClickListener onItemClickListener);

    /**
     * The adapter shows the store's own item list, so what the store loads is what the list shows.
     */
    protected void setupTaskList(String title, AbsTasksListStore store, TaskAdapter adapter,
                                 TaskAdapter.OnItemClickListener onItemClickListener, int drawableResId,
                                 int descResId, BtnClick buttonClick, int buttonTextResId) {
        adapter.items = store.items;
        // Row taps go to the listener that onCreateView creates.
        adapter.itemClickListener = onItemClickListener;
        configuration = new AdapterConfiguration();
        configuration.store = store;
        configuration.adapter = adapter;
        configuration.title = title;
        configuration.drawableResId = drawableResId;
        configuration.descResId = descResId;
        configuration.buttonClick = buttonClick;
        configuration.buttonTextResId = buttonTextResId;
    }

    @Override
    public AdapterConfiguration getConfiguration(int type) {
        // The type argument is ignored.
        return configuration;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_task_parent, container, false);
        setupAdapter(new TaskAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Task item) {
                InstantTranslationTaskActivity.start(getActivity(), item.taskId);
            }
        });
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.actionbar);
        ((TextView) toolbar.findViewById(R.id.tv_title)).setText(configuration.title);
        // The cast requires the fragment to be hosted by MainActivity.
        MainActivity.setupToolbar((MainActivity) getBaseActivity(), null, toolbar, null);
        // After a recreation the child fragment manager already holds the restored list fragment,
        // so a new one is added only when none is there.
        if (getChildFragmentManager().findFragmentById(R.id.fl_task_list) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.fl_task_list, TaskFragmentChild.newInstance(0)).commit();
        }
        return view;
    }
}
