package vn.com.mimenix.clipvn.object;

// Element of NativeBaseResponseObject.toList (filled by Gson).
public class NativeBaseObject {
}
