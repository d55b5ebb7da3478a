package com.belrolix.apptracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the {@link AppTrackerService} alarm when a broadcast is received
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    	// Only the alarm is scheduled here; its first tick starts the service.
    	AppTrackerService.start(context);
    }
}
