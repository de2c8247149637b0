package com.quanevo.bfg.placeholder.support.Zendesk;

import android.content.Context;

import com.quanevo.bfg.placeholder.support.Zendesk.model.UserProfile;

public class Global {
    public static class Storage {
        public UserProfile getUserProfile() { return new UserProfile(); }
    }

    public static Storage getStorage(Context context) { return new Storage(); }
}
