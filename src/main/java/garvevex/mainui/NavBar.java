/*
 * Keeps a list of navigation items, each a view keyed by a string tag, with a selector that shows
 * it as normal, selected or hidden. Callers address items by tag; NavBar looks each one up in the
 * list and asks its selector to restyle the view.
 */
package garvevex.mainui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.marstranslation.free.R;

import garvevex.common.AppProvider;

import java.util.ArrayList;

public class NavBar {


    public final ArrayList<Map> items = new ArrayList<>();

    public Map findItem(String tag) {
        // Linear search: with duplicate keys the first added item wins, and an unknown tag returns
        // null.
        for (Map m : items) if (m.key.equals(tag)) return m;
        return null;
    }

    public void select(String tag, boolean unselectOthers) {
        // Deselects every item first, so only the target ends up selected.
        if (unselectOthers) for (Map m : items) deselect(m.key);
        // The tag must be registered, since the result of findItem is dereferenced; hidden items
        // stay hidden.
        final Map map = findItem(tag);
        if (map.selector.state != Selector.STATE_HIDDEN) map.selector.applyState(Selector.STATE_SELECTED, map.view);
    }

    public void addItem(Map map) {
        items.add(map);
    }

    public void hide(String tag) {
        final Map map = findItem(tag);
        map.selector.applyState(Selector.STATE_HIDDEN, map.view);
    }

    public void toggle(String tag) {
        final Map map = findItem(tag);
        if (map.selector.state == Selector.STATE_SELECTED) map.selector.applyState(Selector.STATE_SELECTED, map.view);
        else map.selector.applyState(Selector.STATE_NORMAL, map.view);
    }

    public void deselect(String key) {
        final Map map = findItem(key);
        if (map.selector.state != Selector.STATE_HIDDEN) map.selector.applyState(Selector.STATE_NORMAL, map.view);
    }

    static final class Map {
        View view;
        String key;
        Selector selector;
        int position = 0;


        public Map(String key, View view, int position, Selector selector) {
            this.key = key;
            this.view = view;
            this.position = position;
            // Stores itself as the view's tag, so code holding only the view can reach its item.
            view.setTag(this);
            setSelector(selector);
        }

        public Map setSelector(Selector selector) {
            this.selector = selector;
            return this;
        }

        /**
         * A positive count shows the badge group with the number; zero or a negative count hides
         * it with GONE.
         */
        public void setBadge(int count) {
            if (count > 0) {
                view.findViewById(R.id.vg_notif).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.tv_notif)).setText("" + count);
            } else
                view.findViewById(R.id.vg_notif).setVisibility(View.GONE);
        }

        public void setTitle(int stringId) {
            ((TextView) view.findViewById(R.id.tv_title)).setText(stringId);
        }

        public void setIcon(int imageId) {
            ((ImageView) view.findViewById(R.id.iv_icon)).setImageDrawable(AppProvider.getContext().getResources().getDrawable(imageId));
        }
    }

    public static class SimpleSelector extends Selector {

        @Override
        public void applyState(int _state, View view) {
            // The state is recorded before the view changes; a value that matches no case only
            // updates the state.
            state = _state;
            switch (_state) {
                // Normal clears the background to a transparent color; selected uses a border
                // drawable.
                case Selector.STATE_NORMAL:
                    view.setVisibility(View.VISIBLE);
                    view.setBackgroundColor(AppProvider.getContext().getResources().getColor(R.color.x_transparent));
                    break;
                case Selector.STATE_SELECTED:
                    view.setVisibility(View.VISIBLE);
                    view.setBackground(AppProvider.getContext().getResources().getDrawable(R.drawable.border));
                    break;
                case Selector.STATE_HIDDEN:
                    view.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Subclasses must store the new state in applyState, since NavBar reads the state to decide
     * what to change.
     */
    abstract static class Selector {
        final static int STATE_SELECTED = 300;
        final static int STATE_NORMAL = 1000;
        final static int STATE_HIDDEN = 2000;
        public int state = STATE_NORMAL;

        abstract void applyState(int state, View view);

    }
}
