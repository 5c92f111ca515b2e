package com.lordatra.activity;

import android.support.v4.app.FragmentActivity;

import com.lordatra.smi.LordatraSdk;

public class LordatraFragmentActivity extends FragmentActivity
{

    public LordatraFragmentActivity()
    {
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Subclasses that override onPause must call super, or the SDK keeps treating the app as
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
