// stand-in for the embedded SDK's missing core: one accepted connection of the SDK's local proxy.
package com.lordatra.smi.nio;

import com.lordatra.smi.loader.AdController;

import java.nio.channels.SocketChannel;

final class Connection {
    static final String TAG = Connection.class.getSimpleName();

    final SocketChannel channel;
    final AdController owner;

    Connection(SocketChannel channel, AdController owner) {
        this.channel = channel;
        this.owner = owner;
    }
}
