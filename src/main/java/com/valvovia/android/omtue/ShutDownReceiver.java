/*
 * On the broadcast it is registered for, starts ShutDown_Service, which the tests show deletes the
 * partly downloaded file; the receiver itself only hands off the work.
 */
package com.valvovia.android.omtue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts ShutDown_Service when the device shuts down, so that the file being downloaded is
 * deleted.
 */
public class ShutDownReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("ShutDownReceiver " + intent.getAction());
		context.startService(new Intent(context, ShutDown_Service.class));
	}
}
