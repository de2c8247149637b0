package com.quanevo.bfg.placeholder.UI;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.quanevo.cc5.R;

/**
 * The offer of the studio's other games that acceptAdsOffer(4) opens: their store page, or Play
 * to go back to the game.
 */
public class TryAnotherGames extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_games_fragment);
        findViewById(R.id.moreGamesBtn).setOnClickListener(v -> showMoreGames());
        findViewById(R.id.playBtn).setOnClickListener(v -> finish());
    }

    private void showMoreGames() {
        // The store app's page first, the web page when no app handles it.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.more_games_app_url_google))));
        }
        catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.more_games_url_google))));
        }
    }
}
