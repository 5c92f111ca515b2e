/*
 * Lets a handler register its channel with a selector and serve ready keys.
 */
package com.lordatra.smi.nio;

import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

public interface SelectorHandler {

    void register(Selector selector);

    void handleKey(SelectionKey key);

}
