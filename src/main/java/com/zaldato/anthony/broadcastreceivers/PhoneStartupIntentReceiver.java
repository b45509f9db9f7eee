/*
 * Starts TaskMonitorService whenever this receiver gets a broadcast, whatever its action; nothing
 * in the incoming intent is read.
 */
package com.zaldato.anthony.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaldato.anthony.services.TaskMonitorService;

public class PhoneStartupIntentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctx, Intent intent) {
		Intent serviceIntent = new Intent(ctx,TaskMonitorService.class);
		
		ctx.startService(serviceIntent);
		

	}

}
