package vn.com.mimenix.projectbase.network;

/**
 * Key/value pair used to build a LinkedHashMap<String, String> via RequestManager.toMap.
 */
public class StringPair {
  public String key;
  public String value;

  /**
   * No checks are made; a null key or value is stored as given.
   */
  public static StringPair of(String key, String value) {
    StringPair stringPair = new StringPair();
    stringPair.key = key;
    stringPair.value = value;
    return stringPair;
  }
}
