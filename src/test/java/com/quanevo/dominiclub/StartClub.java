/*
 * Runs the club start-up once on a 640 by 360 dp landscape mdpi screen with native graphics,
 * printing every logged line and each native call the club made, then passing the screen to
 * saveScreen.
 */
package com.quanevo.dominiclub;

import com.quanevo.bfg.placeholder.GameTestBase;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/** The club as the game opens it (README); saves target/start-club.png. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class StartClub extends GameTestBase {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        ClubTest.startClub();
        DCActivity club = ClubTest.openClub();
        for (ShadowLog.LogItem call : ShadowLog.getLogsForTag("game"))
            System.out.println("native call " + call.msg);
        saveScreen(club, "target/start-club.png");
    }
}
