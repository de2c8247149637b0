package com.quanevo.bfg.placeholder;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * The start of the game as a user runs it (README): prints the log and the game's messages and
 * saves a picture of the screen to target/start-game.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class StartGame extends GameTestBase {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        GameActivity activity = startGame();
        System.out.println("A/B-test callback ran: " + (activity.getBillingService() != null));
        List<String> messages = messages(activity);
        System.out.println("the game received " + messages.size() + " messages");
        for (String message : messages)
            System.out.println("game message " + message);
        saveScreen(activity, "target/start-game.png");
    }
}
