/*
 * Records the sign of the latest scroll delta as a direction, so other code can ask whether the
 * view is scrolling up or down.
 */
package com.vc.model;

import java.util.concurrent.atomic.AtomicReference;

public class ScrollDirection {

    public enum Direction {
        None,
        Up,
        Down
    }

    /**
     * Atomic, so a direction set on one thread is seen by reads on another. It starts as None.
     */
    private AtomicReference<Direction> scrollDirection = new AtomicReference<>(Direction.None);

    /**
     * A negative dy means Up and a positive dy means Down.
     */
    public void setDirection(int dy) {
        if (dy < 0) {
            scrollDirection.set(Direction.Up);
        } else if (dy > 0){
            scrollDirection.set(Direction.Down);
        } else {
            scrollDirection.set(Direction.None);//case not scrolling
        }
    }

    public boolean isScrollingUp() {
        return scrollDirection.get() == Direction.Up;
    }

    public boolean isScrollingDown() {
        return scrollDirection.get() == Direction.Down;
    }
}
