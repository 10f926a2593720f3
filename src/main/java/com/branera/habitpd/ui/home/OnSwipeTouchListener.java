package com.branera.habitpd.ui.home;

import android.view.MotionEvent;
import android.view.View;

/**
 * Calls onSwipeLeft or onSwipeRight when a touch ends more than SWIPE_DISTANCE pixels to the side
 * of where it began, and more to the side than up or down. Only such a swipe is consumed, so a
 * plain tap still reaches the view's own item click.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
    private static final int SWIPE_DISTANCE = 100;
    private float downX;
    private float downY;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float distanceX = event.getX() - downX;
                if (Math.abs(distanceX) > SWIPE_DISTANCE && Math.abs(distanceX) > Math.abs(event.getY() - downY)) {
                    return distanceX < 0 ? onSwipeLeft() : onSwipeRight();
                }
                break;
        }
        return false;
    }

    public boolean onSwipeLeft() {
        return false;
    }

    public boolean onSwipeRight() {
        return false;
    }
}
