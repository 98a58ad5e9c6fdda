/*
 * One tab of HistoryTabView: a label and an icon whose colors show whether the tab is selected,
 * plus a container whose tap reaches onClickListener through HistoryTabClickListener.
 * HistoryTabView calls activate and deactivate, and HistoryListView.setTabView supplies
 * onClickListener.
 */
package garvevex.machineui.view.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.marstranslation.free.R;

public class HistoryTab {

    final HistoryTabView owner;
    TextView label;
    ImageView icon;
    /**
     * This is null until HistoryListView.setTabView sets it; until then a tap does nothing.
     */
    View.OnClickListener onClickListener;

    public HistoryTab(HistoryTabView filterView, TextView label, LinearLayout container, ImageView icon) {
        this.owner = filterView;
        this.label = label;
        this.icon = icon;
        container.setOnClickListener(new HistoryTabClickListener(this,filterView));
    }

    private void deactivateIcon() {
        // Alpha 133 out of 255 draws the unselected icon at about half opacity; activateIcon
        // restores the full 255.
        icon.setImageAlpha(133);
        icon.setColorFilter(owner.getContext().getResources().getColor(R.color.x_text_secondary_dark));
    }

    private void activateIcon() {
        icon.setImageAlpha(255);
        icon.setColorFilter(owner.getContext().getResources().getColor(R.color.x_primary));
    }

    private void deactivateLabel() {
        label.setTextColor(owner.getContext().getResources().getColor(R.color.x_text_secondary_dark));
    }

    private void activateLabel() {
        label.setTextColor(owner.getContext().getResources().getColor(R.color.x_primary));
    }

    public void activate() {
        activateIcon();
        activateLabel();
    }

    public void deactivate() {
        deactivateLabel();
        deactivateIcon();
    }


}
