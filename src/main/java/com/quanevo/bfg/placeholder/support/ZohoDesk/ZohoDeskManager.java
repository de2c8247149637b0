/*
 * Opens the Zoho Desk support portal through one shared manager. Each call sets up the portal from
 * the org and app ids in resources. A signed-in user goes straight to the portal home. Otherwise a
 * device id kept in the "support" preferences is set as the user token, and the home screen opens
 * once that succeeds.
 */
package com.quanevo.bfg.placeholder.support.ZohoDesk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.quanevo.cc5.R;
import com.zoho.desk.asap.ZDPortalHome;
import com.zoho.desk.asap.ZohoDeskPortalSDK;

import java.util.UUID;

public class ZohoDeskManager {
    private static ZohoDeskManager instance;

    public static synchronized ZohoDeskManager getInstance() {
        if (instance == null) instance = new ZohoDeskManager();
        return instance;
    }

    /** Registers the player on first use, logs them in if needed, and opens the support portal. */
    public void registerOrLogin(final Activity activity) {
        ZohoDeskPortalSDK portal = ZohoDeskPortalSDK.getInstance(activity);
        // Runs on every call. The org id resource must parse as a long, or parseLong throws.
        portal.initDesk(Long.parseLong(activity.getString(R.string.zohodesk_orgId)), activity.getString(R.string.zohodesk_appId));
        if (portal.isUserSignedIn()) {
            ZDPortalHome.show(activity);
            return;
        }
        SharedPreferences prefs = activity.getSharedPreferences("support", Context.MODE_PRIVATE);
        // Uses the same "support" preference file as the Zendesk profile, under its own key.
        String user = prefs.getString("zohodesk_user", null);
        if (user == null) {
            // Made once and kept, so later runs sign in with the same identity until the app's
            // data is cleared.
            user = UUID.randomUUID().toString();
            prefs.edit().putString("zohodesk_user", user).apply();
        }
        // Only a successful token opens the portal; otherwise nothing is shown.
        portal.setUserToken(user, new ZohoDeskPortalSDK.SetUserCallback() {
            @Override
            public void onUserSetSuccess() {
                ZDPortalHome.show(activity);
            }
        });
    }
}
