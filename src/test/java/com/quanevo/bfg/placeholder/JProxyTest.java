/*
 * Robolectric tests of JProxy's static helpers: OBB names and paths for each provider, the lookup
 * of external resources, the documents, logs and images paths, system info, and calls that act on
 * the running GameActivity. JProxy keeps paths and the provider type in static fields, so
 * resetStatics empties the paths and restores the default provider after each test.
 */
package com.quanevo.bfg.placeholder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.inputmethod.InputMethodManager;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class JProxyTest extends GameTestBase {
    @After
    public void resetStatics() {
        ObbProvider.m_ObbProviderType = ObbProvider.ObbProviderType.INTERNAL_APK;
        JProxy.m_srDocumentsPath = "";
        JProxy.m_srExternalResourcesPath = "";
    }

    @Test
    public void obbFileNameAndPathPerProvider() {
        String obbDir = Environment.getExternalStorageDirectory() + "/android/obb/com.quanevo.cc5/";
        // With the default internal-APK provider, the main OBB has an underscored .jet name, and
        // its path is that name alone.
        assertEquals("main_54_com_quanevo_cc5.jet", JProxy.getMainObbFileName());
        assertEquals("main_54_com_quanevo_cc5.jet", JProxy.getExternalResourcesPathMainObb());
        ObbProvider.m_ObbProviderType = ObbProvider.ObbProviderType.EXTERNAL;
        // The external and Google providers both resolve to the dotted .obb name in the package's
        // obb folder on external storage.
        assertEquals(obbDir + "main.54.com.quanevo.cc5.obb", JProxy.getExternalResourcesPathMainObb());
        ObbProvider.m_ObbProviderType = ObbProvider.ObbProviderType.GOOGLE;
        assertEquals("main.54.com.quanevo.cc5.obb", JProxy.getMainObbFileName());
        assertEquals(obbDir + "main.54.com.quanevo.cc5.obb", JProxy.getExternalResourcesPathMainObb());
    }

    @Test
    public void externalResourcesAreFoundOnTheStorageHoldingThePak() throws Exception {
        // With no pak file found yet, the external resources path is empty.
        assertEquals("", JProxy.getExternalResourcesPath());
        File obbDir = new File(Environment.getExternalStorageDirectory(), "android/obb/com.quanevo.cc5");
        assertTrue(obbDir.mkdirs());
        // A directory does not count as an existing file here.
        assertFalse(JProxy.checkIfFileExist(obbDir.getPath()));
        // Once 1024.pak exists in the obb folder, that folder becomes the external resources path.
        assertTrue(new File(obbDir, "1024.pak").createNewFile());
        assertTrue(JProxy.checkIfFileExist(obbDir + "/1024.pak"));
        assertEquals(obbDir.getPath(), JProxy.getExternalResourcesPath());
    }

    @Test
    public void pathsAndSystemInfo() throws Exception {
        App app = App.getApp();
        // The documents path comes out as the app's files directory.
        assertEquals(app.getFilesDir().getAbsolutePath(), JProxy.getDocumentsPath());
        assertTrue(new File(JProxy.getLogsPath()).canWrite());
        String images = JProxy.getExternalImagesPath();
        // The images path ends in a slash, and asking for it leaves the directory in place.
        assertEquals(Environment.getExternalStorageDirectory() + "/Pictures/Case 5/", images);
        assertTrue(new File(images).isDirectory());
        assertTrue(JProxy.getSystemInfo().contains("OS API Level: 35"));
        assertTrue(JProxy.hasConnection());
        assertEquals("en", JProxy.getSystemLanguage());
    }

    @Test
    public void callsIntoTheRunningGame() throws Exception {
        GameActivity activity = startGame();

        // Each sleep-timer change shows on the view only after the main looper has run.
        JProxy.DisableSleepTimer();
        idle();
        assertTrue(activity.mView.getKeepScreenOn());
        JProxy.EnableSleepTimer();
        idle();
        assertFalse(activity.mView.getKeepScreenOn());

        byte[] image = {1, 2, 3, 4};
        // The length argument limits the bytes written: 3 of the 4 bytes reach the file.
        JProxy.setImageToGallery("shot.png", image, 3);
        idle();
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(JProxy.getExternalImagesPath(), "shot.png").toPath()));

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        JProxy.showVirtualKeyboard(true);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // Robolectric's activity reports no focused view of its own: hiding takes the window's token.
        JProxy.showVirtualKeyboard(false);
        assertFalse(shadowOf(imm).isSoftInputVisible());
        JProxy.showVirtualKeyboard(true);
        // Then it is given the window's focus, which GameView took.
        assertSame(activity.mView, activity.getWindow().getCurrentFocus());
        shadowOf(activity).setCurrentFocus(activity.getWindow().getCurrentFocus());
        JProxy.showVirtualKeyboard(false);
        assertFalse(shadowOf(imm).isSoftInputVisible());

        // The mail intent is wrapped in a chooser, and the wrapped intent carries the address
        // list.
        JProxy.sendMail("help@example.com");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"help@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        JProxy.showPage("https://example.com/news");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://example.com/news", page.getDataString());

        // ExitGame writes firstrun false into activity_pref; before it, the read falls back to its
        // true default.
        assertTrue(activity.getSharedPreferences("activity_pref", Context.MODE_PRIVATE).getBoolean("firstrun", true));
        JProxy.ExitGame();
        assertFalse(activity.getSharedPreferences("activity_pref", Context.MODE_PRIVATE).getBoolean("firstrun", true));
    }
}
