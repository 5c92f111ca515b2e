package vn.com.mimenix.clipvn.object;

public interface VegaIDRegisterByPhoneNhacVNListener {
}
