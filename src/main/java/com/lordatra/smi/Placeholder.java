package com.lordatra.smi;

final class Placeholder {
}
