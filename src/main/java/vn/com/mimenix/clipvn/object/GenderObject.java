package vn.com.mimenix.clipvn.object;

// A row of the gender spinner.
public class GenderObject {
    public String mGender;
    public boolean mStatus;
}
