/*
 * Settings facade for the whole process. It forwards debug, cache and connectivity changes to the
 * static DeviceState and ClientState helpers. getInstance lazily creates one shared instance under
 * the class lock, and the instance methods synchronize on that instance, so flag changes and
 * refreshes don't interleave. initProperties collects app, device, OS, network and client-id
 * values into a Properties object and reports it to AdController.trackEvent under the SETTINGS
 * opcode.
 */
package com.lordatra.smi.settings;

import com.lordatra.smi.LordatraSdk;
import com.lordatra.smi.enums.ConfigKeys;
import com.lordatra.smi.enums.ConnState;
import com.lordatra.smi.enums.Opcode;
import com.lordatra.smi.loader.AdController;
import java.util.Properties;

public class SettingsManager {
  private static SettingsManager instance = null;
  private ClientState store = null;
  private DeviceState controller = null;
  
  public SettingsManager() {
    store = new ClientState();
    controller = new DeviceState();
  }
  
  public static synchronized SettingsManager getInstance() {
    if (instance != null) {
      return instance;
    } else {
      instance = new SettingsManager();
    }
    return instance;
  }
  
  public final synchronized void applyDebugFlag(boolean bMsgs) {
    // Both helpers get the same flag and LordatraSdk.AppContext, with DeviceState set first.
    DeviceState.setDebug(bMsgs, LordatraSdk.AppContext);
    ClientState.setDebug(bMsgs, LordatraSdk.AppContext);
  }
  
  public final synchronized void applyCacheFlags(boolean bMem, boolean bFs) {
    ClientState.setCacheFlags(bMem, bFs);
  }
  
  public final synchronized void refreshState(boolean isWifi) {
    boolean isOk = false;
    // Any exception here leaves isOk false, so both states still refresh, as not ready.
    try {
      isOk = AdController.ready;
    } catch (Exception e) {
      byte b = keyBytes[41];
      decodeString(b, b | 0x3f, keyBytes[8]);
      new StringBuilder().append(decodeString(keyBytes[10], keyBytes[41], -keyBytes[29])).append(e);
    }
    // Both helpers refresh with the same readiness and Wi-Fi values, DeviceState first.
    DeviceState.refresh(isOk, isWifi);
    ClientState.refresh(isOk, isWifi);
  }
  
  public static void initProperties() {
    Properties props = new Properties();
    final byte[] table = keyBytes;
    // Each key comes from decodeString, and each value is read from a static getter at call time,
    // so the event carries a snapshot. Properties throws NullPointerException if any key or value
    // is null.
    props.put(decodeString(50, 48, table[41]), ConfigKeys.forState(ConnState.DEFAULT));
    props.put(decodeString(37, table[12], table[0]), DeviceState.getAppInfo());
    byte b = table[49];
    props.put(decodeString(b, b | 0x42, table[0]), DeviceState.getDeviceInfo());
    props.put(decodeString(37, table[6] - 1, table[57]), DeviceState.getOsInfo());
    props.put(decodeString(table[49], 79, table[57]), DeviceState.getNetworkInfo());
    props.put(decodeString(50, table[27], table[44]), ClientState.getClientId());
    AdController.trackEvent(ConfigKeys.forOpcode(Opcode.SETTINGS), props);
  }
  
  private static final byte[] keyBytes = {18, -3, 65, -29, 18, -23, 47, 20, 13, 22, 4, 2, 30, -18, 31, 27, 13, 3, 19, 12, -13, 34, 17, 5, 18, -3, 31, 10, 16, -9, 31, 27, 13, 3, 19, 12, -13, 34, 17, 5, 58, 0, 24, 26, 8, 2, 7, 29, -25, 33, 26, 0, 19, 11, 26, -1, 30, 14, -3, 31, 10, 16, -9, 31, 27, 13, 3, 19, 12, -13, 34, 17, 5, 14, -23, 47, 20, 13, 22, 4, 2, 30, -18, 31, 27, 13, 3, 19, 12, -13, 34, 17, 5, -2, -19, 42, 32, -6, 1, 43, -5, 19, 11, 64, -8, 15, 24, 17, 2, 19, 12, -65, 39, -13};
  private static int seed = 234;

  // Decodes an obfuscated string from keyBytes.
  private static String decodeString(int base, int position, int size) {
    // The length is size + 3, and the first byte is base + 65. Each later byte adds
    // keyBytes[index] minus 13, with index starting at 103 - position. For example, size 5 yields
    // 8 chars built from 7 table entries.
    int length = size + 3;
    int value = base + 65;
    byte[] table = keyBytes;
    int index = 103 - position;
    byte[] out = new byte[length];
    int last = length - 1;
    int pos;
    if (table == null) {
      pos = 0;
      index++;
      value = value + last - 13;
    } else {
      pos = 0;
    }
    while (true) {
      out[pos] = (byte) value;
      if (pos == last) {
        return new String(out, 0);
      }
      pos++;
      byte next = table[index];
      index++;
      value = next + value - 13;
    }
  }
}
