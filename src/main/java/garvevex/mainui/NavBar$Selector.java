package garvevex.mainui;

import android.view.View;

/**
 * States are plain int constants. Each selector starts in STATE_NORMAL until applyState changes
 * it.
 */
abstract class NavBar$Selector {
    final static int STATE_SELECTED = 300;
    final static int STATE_NORMAL = 1000;
    final static int STATE_HIDDEN = 2000;
    public int state = STATE_NORMAL;

    abstract void applyState(int state, View view);

}
