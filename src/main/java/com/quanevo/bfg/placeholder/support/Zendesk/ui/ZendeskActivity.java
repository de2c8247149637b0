/*
 * Shows the support screen with two views that swap: a profile form, or the menu once a name and
 * email are stored. Saving the form stores the profile, initialises ZendeskManager and shows the
 * menu. Each menu button hands off to the ZendeskManager singleton; the request button passes
 * along the paths the manager already holds.
 */
package com.quanevo.bfg.placeholder.support.Zendesk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quanevo.bfg.placeholder.support.Zendesk.Global;
import com.quanevo.bfg.placeholder.support.Zendesk.ZendeskManager;
import com.quanevo.bfg.placeholder.support.Zendesk.model.UserProfile;
import com.quanevo.cc5.R;

/**
 * The support screen. Until the player's name and email are stored it asks for them, then it
 * offers the help center, an article, a new request, the request list and messaging.
 */
public class ZendeskActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zendesk_activity);
        UserProfile userProfile = Global.getStorage(this).getUserProfile();
        // The menu is shown only when both stored values are non-empty; otherwise the profile form
        // is shown.
        showMenu(!userProfile.getName().isEmpty() && !userProfile.getEmail().isEmpty());
        // Opened from a notification, there is no save profile to attach until the game asks.
        findViewById(R.id.zendesk_request).setEnabled(ZendeskManager.getInstance().saveProfilePath != null);
    }

    private void showMenu(boolean bShow) {
        findViewById(R.id.zendesk_profile).setVisibility(bShow ? View.GONE : View.VISIBLE);
        findViewById(R.id.zendesk_menu).setVisibility(bShow ? View.VISIBLE : View.GONE);
    }

    public void onSaveProfile(View view) {
        // Input is trimmed, so a name or email made only of spaces counts as empty and is
        // rejected.
        String name = ((EditText) findViewById(R.id.zendesk_name)).getText().toString().trim();
        String email = ((EditText) findViewById(R.id.zendesk_email)).getText().toString().trim();
        if (name.isEmpty() || email.isEmpty()) {
            Toast.makeText(this, R.string.zendesk_profile_needed, Toast.LENGTH_SHORT).show();
            return;
        }
        Global.getStorage(this).setUserProfile(new UserProfile(name, email));
        ZendeskManager.getInstance().init();
        showMenu(true);
    }

    public void onHelpCenter(View view) {
        ZendeskManager.getInstance().showHelperCenter();
    }

    public void onArticle(View view) {
        ZendeskManager.getInstance().showViewArticle();
    }

    public void onRequest(View view) {
        ZendeskManager manager = ZendeskManager.getInstance();
        // Sends both paths held by the manager; this button is enabled only when saveProfilePath
        // is set.
        manager.showRequest(manager.jsonParamsPath, manager.saveProfilePath);
    }

    public void onRequestList(View view) {
        ZendeskManager.getInstance().showRequestList();
    }

    public void onMessaging(View view) {
        ZendeskManager.getInstance().showMessaging();
    }
}
