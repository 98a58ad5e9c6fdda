package garvevex.human.adapter;

/**
 * Receives taps on the header's buy button. The adapter skips the call when no listener was given.
 */
public interface HistoryRecyclerViewAdapter$OnListFragmentInteractionListener {
    void onBuyClick();
}
