/*
 * Runs when the FCM registration token is refreshed: reads the new token, logs the event without
 * its value, hands the token to FcmTokenHelper.sendFCMToken and passes it to AppsFlyer for
 * uninstall tracking.
 */
package com.telvibex.tmt.firebase;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.bravetra.fine.utils.klog.KLog;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        KLog.e("FCM", "Refreshed token received");
        FcmTokenHelper.sendFCMToken(getApplicationContext(), refreshedToken);

        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), refreshedToken);
    }
}
