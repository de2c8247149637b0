package com.quanevo.bfg.placeholder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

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
        for (String message : messages(activity))
            System.out.println("game message " + message);
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File picture = new File("target/start-game.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to " + picture.getAbsolutePath());
    }
}
