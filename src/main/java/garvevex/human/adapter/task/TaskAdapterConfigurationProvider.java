/*
 * Lets a caller obtain a configuration by integer type. AdapterConfiguration is a plain holder
 * grouping one task list's fragment, store, adapter, title, resource ids and button callback.
 */
package garvevex.human.adapter.task;

import garvevex.human.mtclientui.task.TaskFragmentChild;
import garvevex.human.store.tasks.AbsTasksListStore;

public interface TaskAdapterConfigurationProvider<T> {
  interface BtnClick {
    void onClick (TaskFragmentChild child);
  }
  class AdapterConfiguration {
    public TaskFragmentChild fragment;
    public AbsTasksListStore store;
    public TaskAdapter adapter;
    public String title;
    public int drawableResId;
    public int buttonTextResId;
    public int descResId;
    public BtnClick buttonClick;
  }
  T getConfiguration (int type);
}
