/*
 * Stores the player's support name and email in the private preference file "support". getStorage
 * builds a new Storage on each call, so instances share the profile through the preferences, not
 * through memory.
 */
package com.quanevo.bfg.placeholder.support.Zendesk;

import android.content.Context;
import android.content.SharedPreferences;

import com.quanevo.bfg.placeholder.support.Zendesk.model.UserProfile;

public class Global {
    /** The player's support profile, kept in the app's preferences. */
    public static class Storage {
        private final SharedPreferences m_Prefs;

        Storage(Context context) {
            m_Prefs = context.getSharedPreferences("support", Context.MODE_PRIVATE);
        }

        public UserProfile getUserProfile() {
            // A profile that was never saved reads back as two empty strings, which
            // ZendeskActivity treats as missing.
            return new UserProfile(m_Prefs.getString("name", ""), m_Prefs.getString("email", ""));
        }

        public void setUserProfile(UserProfile userProfile) {
            // Both keys go in one edit, so they change together; apply writes to disk in the
            // background.
            m_Prefs.edit().putString("name", userProfile.getName()).putString("email", userProfile.getEmail()).apply();
        }
    }

    public static Storage getStorage(Context context) {
        return new Storage(context);
    }
}
