// Stand-in for the listener of a DraggablePanel fork (ProGuarded names as called; the served library's DraggableListener has four of these).
package com.github.pedrovgs;

public interface a_2 {
    /** onMaximized. */
    void a();

    /** onMinimized. */
    void b();

    /** onClosedToLeft. */
    void c();

    /** onClosedToRight. */
    void d();

    /** Fork callback with a drag position and side; this stand-in does not raise it. */
    void a(int x, int y, boolean rightSide);

    /** Fork callback; this stand-in does not raise it. */
    void e();
}
