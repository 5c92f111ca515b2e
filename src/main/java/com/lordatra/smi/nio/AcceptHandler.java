/*
 * Accepts incoming TCP connections on a server channel and adds each one, wrapped in a Connection
 * with the AdController, to a shared queue. register must run first: it makes the server channel
 * non-blocking and registers it for accept events with this handler attached, so a selector loop
 * can call handleKey on acceptable keys. I/O failures in either step are caught here and not
 * rethrown.
 */
package com.lordatra.smi.nio;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.lordatra.smi.loader.AdController;

class AcceptHandler implements SelectorHandler {
    // Decodes an obfuscated string from ENCODED.
    private static String decode(int valueSeed, int offsetSeed, int lengthSeed) {
        int value = valueSeed * 3 + 67;
        int length = lengthSeed * 17 + 31;
        byte[] data = ENCODED;
        int start = 34 - offsetSeed * 30;
        int pos = -1;
        byte[] chars = new byte[length];
        int last = length - 1;
        int index;
        if (data == null) {
            index = start;
            index++;
            value += -start;
        } else {
            index = start;
        }
        // Builds the string one byte at a time: each byte is the previous one minus the next
        // ENCODED entry, reading from index 34 - offsetSeed * 30, until lengthSeed * 17 + 31 bytes
        // are written.
        while (true) {
            pos++;
            chars[pos] = (byte) value;
            if (pos == last) {
                return new String(chars, 0);
            }
            byte delta = data[index];
            index++;
            value += -delta;
        }
    }

    private static final byte[] ENCODED =
            {
                    83, 120, 34, 102, -30, -13, 71, -77, 84,
                    -65, -2, 0, -2, -11, -4, 84, -67, -9,
                    3, 4, -9, -6, 84, -67, -12, 1, 0, 9,
                    2, -17, 11, -6, 1, 77, -30, -13, 71,
                    -77, 84, -82, 13, -2, -2, -10, -1, 15,
                    -13, 82, -83, 14, -13, -4, 17, -13, 82,
                    -70, -9, -3, 82, -65, -2, 0, -2, -11,
                    -4, 11, -5, 7, 71, -67, -12, 1, 0, 9,
                    2, -17, 11, -6, 1, -5, 82
            };

    private static String TAG = AcceptHandler.class.getSimpleName();

    /**
     * Receives accepted connections; the constructor takes a ConcurrentLinkedQueue, which other
     * threads can poll while the selector thread adds to it.
     */
    private final Queue queue;
    private final AdController context;
    private final ServerSocketChannel serverChannel;

    public AcceptHandler(ConcurrentLinkedQueue q, AdController c, ServerSocketChannel ssc) {
        this.context = c;
        this.queue = q;
        this.serverChannel = ssc;
    }

    @Override
    public final void handleKey(SelectionKey key) {
        // Checking isValid first avoids the CancelledKeyException that isAcceptable throws for a
        // cancelled key.
        if (key.isValid() && key.isAcceptable()) {
            try {
                ServerSocketChannel ch = (ServerSocketChannel) key.channel();
                SocketChannel newChannel = ch.accept();
                queue.add(new Connection(newChannel, context));
            } catch (IOException ex) {
                decode(ENCODED[11], ENCODED[25], ENCODED[11]);
            }
        }
    }

    @Override
    public final void register(Selector sel) {
        try {
            // Selector registration requires a non-blocking channel; otherwise register throws
            // IllegalBlockingModeException.
            serverChannel.configureBlocking(false);
            // Passing this as the attachment lets the dispatch loop reach this handler through
            // key.attachment().
            serverChannel.register(sel, SelectionKey.OP_ACCEPT, this);
        } catch (IOException ex) {
            decode(ENCODED[11], ENCODED[11], ENCODED[25]);
        }
    }

}
