package garvevex.mainui;

import java.util.ArrayList;

/**
 * Ordered list of nav items keyed by tag. Lookups are linear and return the first matching key.
 */
public class NavBar {


    public final ArrayList<NavBar$Map> items = new ArrayList<>();

    /**
     * Returns null for an unknown tag. select, hide, toggle and deselect dereference the result,
     * so their tag must exist.
     */
    public NavBar$Map findItem(String tag) {
        for (NavBar$Map m : items) if (m.key.equals(tag)) return m;
        return null;
    }

    /**
     * Neither select nor deselect changes an item in STATE_HIDDEN, so a hidden item stays hidden.
     */
    public void select(String tag, boolean unselectOthers) {
        // Deselecting runs before selecting, so the target ends up selected even when it is in the
        // list.
        if (unselectOthers) for (NavBar$Map m : items) deselect(m.key);
        final NavBar$Map map = findItem(tag);
        if (map.selector.state != NavBar$Selector.STATE_HIDDEN) map.selector.applyState(NavBar$Selector.STATE_SELECTED, map.view);
    }

    public void addItem(NavBar$Map map) {
        items.add(map);
    }

    /**
     * Applies the hidden state whatever the current state is.
     */
    public void hide(String tag) {
        final NavBar$Map map = findItem(tag);
        map.selector.applyState(NavBar$Selector.STATE_HIDDEN, map.view);
    }

    public void toggle(String tag) {
        final NavBar$Map map = findItem(tag);
        if (map.selector.state == NavBar$Selector.STATE_SELECTED) map.selector.applyState(NavBar$Selector.STATE_SELECTED, map.view);
        else map.selector.applyState(NavBar$Selector.STATE_NORMAL, map.view);
    }

    public void deselect(String key) {
        final NavBar$Map map = findItem(key);
        if (map.selector.state != NavBar$Selector.STATE_HIDDEN) map.selector.applyState(NavBar$Selector.STATE_NORMAL, map.view);
    }
}
