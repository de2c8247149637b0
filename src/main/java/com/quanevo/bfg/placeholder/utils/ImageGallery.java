package com.quanevo.bfg.placeholder.utils;

import android.media.MediaScannerConnection;
import android.util.Log;

import com.quanevo.bfg.placeholder.App;
import com.quanevo.bfg.placeholder.JProxy;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a picture the game made into the game's folder of the gallery.
 */
public class ImageGallery {
    private static final String TAG = "ImageGallery";

    public static void setImageToGallery(String fileName, byte[] pImageData, int nImageDataSize) {
        String path = JProxy.getExternalImagesPath() + fileName;
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(pImageData, 0, nImageDataSize);
        } catch (IOException e) {
            Log.e(TAG, "Unable to save " + path, e);
            return;
        }
        // The media scanner adds the file to the gallery.
        MediaScannerConnection.scanFile(App.getApp(), new String[]{path}, null, null);
    }
}
