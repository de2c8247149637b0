package com.quanevo.bfg.placeholder;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storages the device offers: the primary shared storage first, then each secondary one (an
 * SD card, for example) that holds app-specific folders.
 */
public class StorageUtils {
    public static class StorageInfo {
        public final String path;

        StorageInfo(String path) {
            this.path = path;
        }
    }

    public static List<StorageInfo> getStorageList() {
        List<StorageInfo> list = new ArrayList<>();
        String primary = Environment.getExternalStorageDirectory().getAbsolutePath();
        list.add(new StorageInfo(primary));
        // Each app-specific folder lies under <storage root>/Android/data/<package>/files.
        for (File dir : App.getApp().getExternalFilesDirs(null)) {
            if (dir == null)
                continue;
            String path = dir.getAbsolutePath();
            int nRootEnd = path.indexOf("/Android/data/");
            String root = nRootEnd > 0 ? path.substring(0, nRootEnd) : path;
            if (!root.equals(primary))
                list.add(new StorageInfo(root));
        }
        return list;
    }
}
