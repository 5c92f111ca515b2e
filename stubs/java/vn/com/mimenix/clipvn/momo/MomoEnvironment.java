// Stand-in for the MoMo app-in-app payment SDK's environment setting (wrapped under the SDK's package).
package vn.com.mimenix.clipvn.momo;

public enum MomoEnvironment {
    DEFAULT
}
