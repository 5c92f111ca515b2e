// stand-in for the embedded SDK's missing core: the kind of a TimedEntry.
package com.lordatra.smi.settings;

enum EventType {
}
