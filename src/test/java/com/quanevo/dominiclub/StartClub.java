package com.quanevo.dominiclub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.quanevo.bfg.placeholder.GameTestBase;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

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
        View screen = club.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File picture = new File("target/start-club.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to " + picture.getAbsolutePath());
    }
}
