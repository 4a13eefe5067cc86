package com.bralaren.framework.broadcast;

import android.content.BroadcastReceiver;

/**
 * Receiver that ApkMonitorService re-enables and that the native monitor's daemon action wakes.
 */
public abstract class ApkMonitorReceiver extends BroadcastReceiver {
}
