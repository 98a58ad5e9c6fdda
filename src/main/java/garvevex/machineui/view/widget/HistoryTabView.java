/*
 * Inflates a two-tab bar and wraps each tab's container, icon and label in a HistoryTab kept in
 * tabs, with index 0 first. setSelectedIndex deactivates every tab, activates the chosen one and
 * keeps selectedIndex in step; a repeat of the current index is ignored. Click handling is
 * attached by HistoryListView through getTab, so the bar itself filters nothing.
 */
package garvevex.machineui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.marstranslation.free.R;

import java.util.ArrayList;

public class HistoryTabView extends LinearLayout {
    ArrayList<HistoryTab> tabs;
    private ImageView tab1Icon;
    private TextView tab1Text;

    private ImageView tab2Icon;
    private TextView tab2Text;
    private LinearLayout tab1Container;
    private LinearLayout tab2Container;
    int selectedIndex = 0;


    public HistoryTabView(Context context) {
        super(context);
        init();
    }

    public HistoryTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HistoryTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_filter_translation_history, this, true);
        tab1Container = (LinearLayout) findViewById(R.id.ll1);
        tab1Icon = (ImageView) findViewById(R.id.iv1);
        tab1Text = (TextView) findViewById(R.id.tv1);
        tab2Container = (LinearLayout) findViewById(R.id.ll2);
        tab2Icon = (ImageView) findViewById(R.id.iv2);
        tab2Text = (TextView) findViewById(R.id.tv2);
        tabs = new ArrayList<>();
        tabs.add(new HistoryTab(this, tab1Text, tab1Container, tab1Icon));
        tabs.add(new HistoryTab(this, tab2Text, tab2Container, tab2Icon));
        // Setting -1 first keeps the equality check in setSelectedIndex from skipping the call
        // below, so tab 0 is actually styled as active.
        selectedIndex = -1;
        setSelectedIndex(0);
    }

    public void setSelectedIndex(final int index) {
        if (selectedIndex == index) {
            return;
        }
        for (HistoryTab tab : tabs) {
            tab.deactivate();
        }
        // An index at or past tabs.size() gives null. All tabs then stay deactivated and
        // selectedIndex keeps its old value.
        final HistoryTab tab = getTab(index);
        if (tab != null) {
            selectedIndex = index;
            tab.activate();
        }
    }

    public HistoryTab getTab(final int index) {
        return index < tabs.size() ? tabs.get(index) : null;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
