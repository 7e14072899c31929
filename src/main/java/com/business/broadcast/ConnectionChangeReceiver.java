/*
 * Reacts to connectivity broadcasts by updating the global connection flags on EsBusiness and
 * notifying the notify-center helper. When neither mobile nor wifi is connected, it sets
 * isConnected false, shows a toast and reports failure; otherwise it sets isWifi and isConnected
 * and reports success.
 */
package com.business.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.business.app.EsBusiness;
import com.business.event.helper.KeepNotifyCenterHelper;
import com.business.exception.Logger;
import com.business.utils.UserManager;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {

		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mobelInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		NetworkInfo wifiNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// devices without a mobile or wifi radio report no info for that type
		boolean mobileConnected = mobelInfo != null && mobelInfo.isConnected();
		boolean wifiConnected = wifiNetInfo != null && wifiNetInfo.isConnected();

		new UserManager();
		if ( !mobileConnected && !wifiConnected) {

			EsBusiness.isConnected = false;
			Toast.makeText(context, "网络不可用!", Toast.LENGTH_LONG).show();
			KeepNotifyCenterHelper.getInstance().notifyConnectFailed();
		}else{
			Logger.d("isenlogin"+EsBusiness.isEMLogin);

			// Mobile is checked first, so when both are connected isWifi becomes false.
			if(mobileConnected){
				EsBusiness.isWifi = false;
			}else if(wifiConnected){
				EsBusiness.isWifi = true;

			}
			// Set only after isWifi, so both flags are current before listeners are notified of
			// success.
			EsBusiness.isConnected = true;

			KeepNotifyCenterHelper.getInstance().notifyConnectSuccess();
		}
	}
}
