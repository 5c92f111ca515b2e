/*
 * Pairs an event kind with a timestamp and its owning SdkContext; owner is final, while timestamp
 * and kind can change.
 */
package com.lordatra.smi.settings;

final class TimedEntry {
  final SdkContext owner;
  long timestamp;
  EventType kind;
  
  TimedEntry(SdkContext owner, EventType kind, long stamp) {
    this.owner = owner;
    timestamp = 0;
    this.kind = kind;
    timestamp = stamp;
  }
}
