// stand-in for the embedded SDK's missing core: the names under which states and event codes are reported.
package com.lordatra.smi.enums;

import java.util.Locale;

public final class ConfigKeys {
    private ConfigKeys() {
    }

    public static String forState(ConnState state) {
        return state.name().toLowerCase(Locale.US);
    }

    public static String forOpcode(Opcode opcode) {
        return opcode.name().toLowerCase(Locale.US);
    }
}
