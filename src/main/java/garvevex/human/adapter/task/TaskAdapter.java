/*
 * Base RecyclerView adapter for task lists that holds a raw item list and an optional row-click
 * listener; onBindItem is an empty per-row hook a subclass may call.
 */
package garvevex.human.adapter.task;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import garvevex.human.api.response.specialreponseobjects.Task;

public abstract class TaskAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public ArrayList items;
    public OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position, Task item);
    }

    public void onBindItem(int position, Task item, VH holder) {
    }
}
