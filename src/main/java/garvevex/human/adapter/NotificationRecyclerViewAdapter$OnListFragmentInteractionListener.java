package garvevex.human.adapter;

import garvevex.common.pubnub.PubnubMessage;

/**
 * Receives the message of the notification row that was tapped.
 */
public interface NotificationRecyclerViewAdapter$OnListFragmentInteractionListener {
    void onMessageClick(PubnubMessage message);
}
