/*
 * A fragment on the layout given to the Fragment constructor, whose two buttons hand control back
 * to GameActivity.
 */
package com.quanevo.bfg.placeholder.UI;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.cc5.R;

/**
 * The more-games offer shown before the game starts: the studio's other games, then Play.
 */
public class MoreGamesFragment extends Fragment {
    public MoreGamesFragment() {
        super(R.layout.more_games_fragment);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // requireActivity throws if the fragment is not attached. The cast throws if the host is
        // not a GameActivity.
        GameActivity activity = (GameActivity) requireActivity();
        // The game's own package name is passed to showMoreGames.
        view.findViewById(R.id.moreGamesBtn).setOnClickListener(v -> activity.showMoreGames(activity.getPackageName()));
        view.findViewById(R.id.playBtn).setOnClickListener(v -> activity.runGameAfterMoreGamesIsShown());
    }
}
