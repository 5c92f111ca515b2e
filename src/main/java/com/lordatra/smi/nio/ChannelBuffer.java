/*
 * Holds one 4096-byte direct buffer that alternates between filling from a socket and draining to
 * a socket, tracked by a ChannelState. read fills it and, once bytes arrive, reports an adjusted
 * count to SmiSession, flips the buffer and moves to READY_TO_WRITE; write drains it and returns
 * to READY_TO_READ only when nothing remains, so callers check isReadyToRead or isReadyToWrite
 * before each call.
 */
package com.lordatra.smi.nio;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SocketChannel;

final class ChannelBuffer {

    // Decodes an obfuscated string from ENCODED.
    private static String decode(int offsetSeed, int lengthSeed, int valueSeed) {
        int value = 119 - valueSeed;
        int length = 16 - lengthSeed;
        int index = offsetSeed + 4;
        byte[] data = ENCODED;
        byte[] chars = new byte[length];
        int pos;
        if (data == null) {
            value = length + index;
            pos = 0;
        } else {
            pos = 0;
        }
        // Each byte after the first is the previous one plus the next ENCODED entry, reading from
        // index offsetSeed + 5, for 16 - lengthSeed bytes.
        while (true) {
            int next = pos + 1;
            chars[pos] = (byte) value;
            if (next == length) {
                return new String(chars, 0);
            }
            index++;
            value += data[index];
            pos = next;
        }
    }

    private static final byte[] ENCODED =
            {
                    80, 88, 20, 67, 66, 23, -5, -15, 14,
                    -83, 84, -5, -79, 83, -8, 9, -84, 66,
                    23, -5, -15, 14, -83, 70, 12, -3, -2,
                    -77, 83, -8, 9, -84, -5, -9, 11, 0,
                    -11, 5, -7, -71, -13, -4, 3, -68
            };
    private static int seed = 25;
    private final ByteBuffer buffer;
    private ChannelState state;

    /**
     * Set at construction; read stores it in bit 0 of every count it reports.
     */
    private boolean flagged;

    public ChannelBuffer(boolean useFlag) {
        buffer = ByteBuffer.allocateDirect(4096);
        state = ChannelState.READY_TO_READ;
        flagged = false;

        flagged = useFlag;
    }

    public final int read(SocketChannel ch) throws IOException {
        int result = ch.read(buffer);
        // End of stream becomes ClosedChannelException so callers handle it like a closed channel;
        // a zero-byte read leaves the state unchanged and returns 0.
        if (result == -1) {
            throw new ClosedChannelException();
        }
        String tag = Connection.TAG;
        StringBuilder message = new StringBuilder();
        String text = decode(35, ENCODED[34], ENCODED[37]);
        message.append(text).append(result);
        text = decode(ENCODED[24], ENCODED[35], ENCODED[35] | 0x57);
        message.append(text).append(ch.socket().getLocalPort());
        if (result > 0) {
            // adds an overhead of 136 bytes per 1412-byte block
            result += (result / 1412 + 1) * 136;
            // Bit 0 then carries the flag, so 1136 becomes 1137 when flagged and stays 1136
            // otherwise; the value returned is this adjusted count, not the bytes read.
            if (flagged) {
                result |= 1;
            } else {
                result &= ~1;
            }
            SmiSession.recordBytes(result);
            ((Buffer) buffer).flip();
            state = ChannelState.READY_TO_WRITE;
        }
        return result;
    }

    public final boolean isReadyToWrite() {
        return state == ChannelState.READY_TO_WRITE;
    }

    public final void write(SocketChannel ch) throws IOException {
        String tag = Connection.TAG;
        StringBuilder message = new StringBuilder();
        String text = decode(seed + 2, -ENCODED[38], ENCODED[35]);
        message.append(text).append(buffer.remaining());
        text = decode(ENCODED[35] - 1, -ENCODED[26], -ENCODED[26] | 0x55);
        message.append(text).append(ch.socket().getLocalPort());
        ch.write(buffer);
        // A partial write keeps the state at READY_TO_WRITE, so the next call continues from the
        // buffer's current position.
        if (buffer.remaining() == 0) {
            ((Buffer) buffer).clear();
            state = ChannelState.READY_TO_READ;
        }
    }

    public final boolean isReadyToRead() {
        return state == ChannelState.READY_TO_READ;
    }

}
