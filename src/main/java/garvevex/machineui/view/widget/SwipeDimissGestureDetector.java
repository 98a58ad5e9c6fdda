/*
 * Turns a quick, mostly horizontal fling in either direction into an animated dismissal of the
 * popup it was built with. Scrolls are ignored.
 */
package garvevex.machineui.view.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

class SwipeDimissGestureDetector extends GestureDetector.SimpleOnGestureListener  {

    final DraggablePopup popup;

    SwipeDimissGestureDetector(DraggablePopup draggablePopup) {
        popup = draggablePopup;
   }

    @Override
    public boolean onDown(MotionEvent e) {
        // Claiming every touch-down lets later fling detection happen.
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Any exception while reading the events is swallowed and the popup stays.
        try {
            // only mostly horizontal flings dismiss the popup
            if (!(Math.abs(e1.getY() - e2.getY()) > 250)) {
                // A leftward fling: starting at x 400 and ending at 250 moves 150, which exceeds
                // 120, and the speed must also be over 200 px/s.
                if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200){
                    popup.animateDismiss();
                }
                else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200){
                    popup.animateDismiss();
                }
            }
        } catch (Exception e) {
        }

        // Returns false even after starting the dismissal.
        return false;
    }


}
