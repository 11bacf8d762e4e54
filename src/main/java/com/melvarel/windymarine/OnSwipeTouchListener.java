/*
 * Feeds every touch event to a GestureDetector whose inner listener maps taps, long presses and
 * horizontal flings to the empty hook methods, which subclasses override.
 */
package com.melvarel.windymarine;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Poslusalec dotikov plosce z grafom: poteg levo ali desno, klik in dolg pritisk. Klicatelji
 * prepisejo metode, ki jih potrebujejo.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    private static final int PRAG_POTEGA = 100;
    private static final int PRAG_HITROSTI = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onClick() {
    }

    public void onLongClick() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true for the down event lets GestureDetector go on to report taps and
            // flings for that gesture.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            onClick();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            onLongClick();
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // e1 can be null when the down event was not seen; no swipe is reported then.
            if (e1 == null) {
                return false;
            }
            float razlikaX = e2.getX() - e1.getX();
            float razlikaY = e2.getY() - e1.getY();
            // A swipe needs mostly horizontal movement of over 100 px at over 100 px/s; for
            // example dx = −150, dy = 40, vx = −800 calls onSwipeLeft.
            if (Math.abs(razlikaX) > Math.abs(razlikaY) && Math.abs(razlikaX) > PRAG_POTEGA
                    && Math.abs(velocityX) > PRAG_HITROSTI) {
                if (razlikaX > 0) {
                    onSwipeRight();
                } else {
                    onSwipeLeft();
                }
                return true;
            }
            // Other flings are left unconsumed.
            return false;
        }
    }
}
