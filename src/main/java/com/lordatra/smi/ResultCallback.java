package com.lordatra.smi;

public final class ResultCallback {
}
