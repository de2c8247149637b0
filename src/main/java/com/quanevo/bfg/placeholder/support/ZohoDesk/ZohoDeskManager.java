package com.quanevo.bfg.placeholder.support.ZohoDesk;

import android.app.Activity;

public class ZohoDeskManager {
    private static ZohoDeskManager instance;

    public static synchronized ZohoDeskManager getInstance() {
        if (instance == null) instance = new ZohoDeskManager();
        return instance;
    }

    public void registerOrLogin(Activity activity) {}
}
