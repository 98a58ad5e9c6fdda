package garvevex.human.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.marstranslation.free.R;

/**
 * Holds the views of one item_notification row, looked up once when the holder is created.
 */
class NotificationRecyclerViewAdapter$ViewHolder extends RecyclerView.ViewHolder {
    TextView projectNameText;
    TextView statusText;
    LinearLayout containerLayout;

    NotificationRecyclerViewAdapter$ViewHolder(View view) {
        super(view);

        this.projectNameText = (TextView) view.findViewById(R.id.tv_project_name);
        this.statusText = (TextView) view.findViewById(R.id.tv_text);
        this.containerLayout = (LinearLayout) view.findViewById(R.id.ll_container);
    }
}
