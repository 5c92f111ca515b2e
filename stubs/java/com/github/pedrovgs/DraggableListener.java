// Stand-in for the listener of a DraggablePanel fork (the served library's DraggableListener; the fork's two extra callbacks keep their ProGuarded names as called).
package com.github.pedrovgs;

public interface DraggableListener {
    void onMaximized();

    void onMinimized();

    void onClosedToLeft();

    void onClosedToRight();

    /** Fork callback with a drag position and side; this stand-in does not raise it. */
    void a(int x, int y, boolean rightSide);

    /** Fork callback; this stand-in does not raise it. */
    void e();
}
