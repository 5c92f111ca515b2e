// stand-in for the embedded SDK's missing core: the next step of a ChannelBuffer.
package com.lordatra.smi.nio;

enum ChannelState {
    READY_TO_READ, READY_TO_WRITE
}
