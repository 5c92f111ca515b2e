package com.lordatra.activity;

import android.app.Activity;

import com.lordatra.smi.LordatraSdk;

public class LordatraActivity extends Activity
{

    public LordatraActivity()
    {
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Subclasses that override onPause must call super so the SDK sees the app leave the
        // foreground.
        LordatraSdk.setForeground(this, false);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        LordatraSdk.setForeground(this, true);
    }
}
