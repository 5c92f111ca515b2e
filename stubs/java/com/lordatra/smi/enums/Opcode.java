// stand-in for the embedded SDK's missing core: the SDK's event codes.
package com.lordatra.smi.enums;

public enum Opcode {
    START, SYNC, SETTINGS
}
