/*
 * Static helpers that give callers platform services: storage paths, device information,
 * connectivity, purchases, ads, dialogs, screen sleep and the soft keyboard. Path and device
 * helpers mostly use the App singleton, while most other methods forward to
 * GameActivity.getGameActivity(). These therefore need App.onCreate to have run and, for the
 * forwarding ones, a live activity. Two paths are cached in static fields, where an empty value
 * means the path has not been found yet. Work that touches views is posted with runOnUiThread;
 * every other call runs on the caller's thread.
 */
package com.quanevo.bfg.placeholder;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.quanevo.bfg.placeholder.utils.ImageGallery;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class JProxy {
    /**
     * Cache for getDocumentsPath; the empty string means it has not been computed yet.
     */
    public static String m_srDocumentsPath = "";
    /**
     * Cache for getExternalResourcesPath. It stays empty until a storage volume holding 1024.pak
     * is found, so a failed search is repeated on every call.
     */
    public static String m_srExternalResourcesPath = "";

    /**
     * Integer ad-kind codes from 1 to 4, plain ints of the same form that acceptAdsOffer takes.
     */
    class AdsType {
        public static final int Trailer = 1;
        public static final int Banner  = 2;
        public static final int GameEndRegistered = 3;
        public static final int SerialBanner = 4;
    }

    /**
     * Finds this app's own entry by scanning every installed application for a case-insensitive
     * package-name match. Returns that entry's APK path, or null when nothing matches.
     */
    public static String getApkPath() {
        App _app = App.getApp();
        List<ApplicationInfo> list =
                _app.getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo info : list) {
            if (info.packageName.equalsIgnoreCase(_app.getPackageName())) {
                return info.sourceDir;
            }
        }
        return null;
    }

    public static String getDocumentsPath() {
        if (!m_srDocumentsPath.isEmpty())
            return m_srDocumentsPath;

        // The first call fixes the value for the rest of the process lifetime.
        m_srDocumentsPath = App.getApp().getFilesDir().getAbsolutePath();

        return m_srDocumentsPath;
    }

    /**
     * Builds the main expansion file name from the fixed postfix 54 and the package name. For
     * example, com.a.b gives main.54.com.a.b.obb. If the package lookup throws
     * NameNotFoundException, the empty string is returned.
     */
    public static String getMainObbFileName() {
        String main = "";
        App _app;
        try {
            _app = App.getApp();
            PackageManager pm = _app.getPackageManager();
            String packageName = _app.getPackageName();
            int versionCode = pm.getPackageInfo(packageName, 0).versionCode;
            String postfix = Integer.toString(54);
            String ext = ".obb";

            ObbProvider.ObbProviderType obbProviderType = ObbProvider.getObbProviderType();

            if (obbProviderType == ObbProvider.ObbProviderType.INTERNAL_APK) {
                ext = ".jet";
            }

            main = "main." + postfix + "." + packageName;

            if (obbProviderType == ObbProvider.ObbProviderType.INTERNAL_APK) {
                // The replacement runs before the extension is appended, so for INTERNAL_APK
                // com.a.b becomes main_54_com_a_b.jet and the dot of .jet survives.
                main = main.replace('.','_');
            }

            main = main + ext;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return main;
    }

    /**
     * The result depends on the provider. INTERNAL_APK yields the bare file name; EXTERNAL and
     * GOOGLE yield an absolute path under the external-storage obb folder; Play Asset Delivery
     * yields the path list reported by its service; any other type yields the empty string.
     */
    public static String getExternalResourcesPathMainObb(){
        String sPath = "";

        ObbProvider.ObbProviderType obbProviderType = ObbProvider.getObbProviderType();
        if (obbProviderType == ObbProvider.ObbProviderType.INTERNAL_APK) {
            sPath = getMainObbFileName();
        }
        else if (obbProviderType == ObbProvider.ObbProviderType.EXTERNAL || obbProviderType == ObbProvider.ObbProviderType.GOOGLE) {
            App context = App.getApp();
            String fileName = getMainObbFileName();
            sPath = Environment.getExternalStorageDirectory().toString() +
                    "/android/obb/" + context.getPackageName() + "/" + fileName;
        }
        else if ((obbProviderType == ObbProvider.ObbProviderType.GOOGLE_PLAY_ASSET_DELIVERY)) {
            sPath = GameActivity.getGameActivity().getPlayAssetDeliveryService().getAssetsPathList();
        }

        return sPath;
    }

    /**
     * Creates Pictures and then its Case 5 subfolder one level at a time, because mkdir does not
     * create missing parents. Returns the folder path with a trailing slash.
     */
    public static String getExternalImagesPath() {
        String sPath = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(sPath +"/Pictures");

        if (!myDir.exists()) {
            myDir.mkdir();
        }
        // path of new folder where i place the images
        myDir = new File(sPath +"/Pictures/"+ "Case 5");

        if (!myDir.exists()) {
            myDir.mkdir();
        }

        sPath = sPath +"/Pictures/Case 5";

        return sPath+"/";
    }

    /**
     * Tries a logs folder under the public Downloads directory first, then one under the app's
     * internal files directory. Returns the first one that is readable and writable after mkdirs,
     * with a trailing slash.
     */
    public static String getLogsPath() throws Exception
    {
        String basePath = "/QuaneVo/" + App.getApp().getPackageName() + "/logs/";

        String[] PotentialPaths = new String[] {
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + basePath
                , App.getApp().getFilesDir().getPath() + "/logs/"
        };

        for (String PotentialPath : PotentialPaths) {
            File Dir = new File(PotentialPath);
            Dir.mkdirs();

            if (Dir.canWrite() && Dir.canRead()) {
                return PotentialPath;
            }
        }

        // Reached only when neither candidate folder is both readable and writable.
        throw new Exception("getLogsPath() is unable to find appropriate logs directory. You should check permissions or something...");
    }

    /**
     * Posts the save to the UI thread. The Runnable holds the same array reference, so changes the
     * caller makes to pImageData before it runs are seen by the save.
     */
    public static void setImageToGallery(final String fileName,
                                         final byte pImageData[],
                                         final int nImageDataSize)
    {
        GameActivity.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ImageGallery.setImageToGallery(fileName, pImageData, nImageDataSize);
            }
        });
    }

    public static boolean checkIfFileExist(String filepath) {
        File file = new File(filepath);
        // Directories count as missing, so the check passes only for entries that exist and are
        // not directories.
        return file.exists() && !file.isDirectory();
    }

    /**
     * Looks on each storage volume for <volume>/android/obb/<package>/1024.pak and caches the
     * folder of the first match, such as <volume>/android/obb/com.a.b. Returns the empty string
     * when no volume holds the file.
     */
    public static String getExternalResourcesPath() {
        if (!m_srExternalResourcesPath.isEmpty())
            return m_srExternalResourcesPath;

        String packageName = App.getApp().getPackageName();

        List<StorageUtils.StorageInfo> storageList = StorageUtils.getStorageList();

        for (int i = 0; i<storageList.size(); i++) {
            String path = storageList.get(i).path + "/android/obb/" + packageName;
            if (checkIfFileExist(path + "/1024.pak")) {
                m_srExternalResourcesPath = path;
                // The first match wins; later volumes are not checked.
                break;
            }
        }

        return m_srExternalResourcesPath;
    }

    /**
     * Builds a newline-separated report of JVM properties and Build fields, starting with the line
     * System info:.
     */
    public static String getSystemInfo() {
        String s = "System info:";
        s += "\nOS vendor: " + System.getProperty("java.vendor");
        s += "\nOS vendor url: " + System.getProperty("java.vendor.url");
        s += "\nOS name: " + System.getProperty("os.name");
        s += "\nOS architecture: " + System.getProperty("os.arch");

        s += "\nOS kernel version: " + System.getProperty("os.version") + " (" + Build.VERSION.INCREMENTAL + ")";
        s += "\nOS codename : " + Build.VERSION.CODENAME + " " + Build.VERSION.RELEASE;
        s += "\nOS API Level: " + Build.VERSION.SDK_INT;
        s += "\nManufacturer: " + Build.MANUFACTURER;
        s += "\nDevice: " + Build.DEVICE;
        s += "\nModel (Product): " + Build.MODEL + " (" + Build.PRODUCT + ")";

        return s;
    }

    public static AssetManager getAssetManager() {
        return GameActivity.getGameActivity().getAssets();
    }

    /**
     * Checks Wi-Fi, then mobile, then the active network, and returns true as soon as any of them
     * reports connected. A network type that yields null is skipped.
     */
    public static boolean hasConnection() {
        ConnectivityManager cm = (ConnectivityManager)App.getApp().getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null && wifiNetwork.isConnected()) {
            return true;
        }

        NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetwork != null && mobileNetwork.isConnected()) {
            return true;
        }

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }

        return false;
    }

    public static void showMoreGames(String gamId) {
        GameActivity.getGameActivity().showMoreGames(gamId);
    }

    public static void ExitGame() {
        GameActivity.getGameActivity().ExiGame();
    }

    public static void rateDialog() {
        GameActivity.getGameActivity().rateDialog();
    }

    public static void rateGame() {
        GameActivity.getGameActivity().rateApp();
    }

    public static void sendMail(String emailAddress) {
        GameActivity.getGameActivity().sendMail(emailAddress);
    }

    public static void showPage(String url) {
        GameActivity.getGameActivity().showPage(url);
    }

    public static void resetPurchase() {
        GameActivity.getGameActivity().deUnlockGame();
    }

    public static String acceptAdsOffer(int eAdsType) {
        return GameActivity.getGameActivity().acceptAdsOffer(eAdsType);
    }

    public static void showDominiAppPage(String sApkPackage) {
        GameActivity.getGameActivity().showDominiAppPage(sApkPackage);
    }

    /**
     * Reads the static field directly, so no activity instance is needed.
     */
    public static int getGameUnlockState() {
        return GameActivity.m_nUnlockState;
    }

    public static boolean isGoogleStore() {
        return GameActivity.getGameActivity().isGoogleStore();
    }

    public static boolean isAppRated() {
        return GameActivity.getGameActivity().isAppRated();
    }

    public static void unlockGame(String storeGameID) {
        GameActivity.getGameActivity().unlockGame(storeGameID);
    }

    public static void saveUnlockState(int unlockState) {
        GameActivity.getGameActivity().saveUnlockState(unlockState);
    }

    /**
     * Splits a semicolon-separated SKU list and requests in-app product details. StringTokenizer
     * drops empty tokens, so "a;;b;" requests a and b, and an empty string requests an empty
     * array.
     */
    public static void requestPurchaseItemInfo(String productSkusList) {
        StringTokenizer s = new StringTokenizer(productSkusList, ";");
        List<String> SkuList = new ArrayList<>(s.countTokens());
        while (s.hasMoreTokens())
        {
            SkuList.add(s.nextToken());
        }
        String[] Skus = SkuList.toArray(new String[SkuList.size()]);

        GameActivity.getGameActivity().getBillingService().requestDetails(Skus, "inapp");
    }

    public static void startPurchaseItem(String item, String token) {
        GameActivity.getGameActivity().purchaseInGameStoreItem(item, token);
    }

    public static void consumePurchaseItem(String orderId) {
        GameActivity.getGameActivity().getBillingService().consume(orderId);
    }

    public static void acknowledgePurchaseItem(String orderId) {
        GameActivity.getGameActivity().getBillingService().acknowledge(orderId);
    }

    public static void showVideoAds(String adsId) {
        GameActivity.getGameActivity().getVideoAdsManager().showVideoAds(adsId);
    }

    public static void showInterstitialAds(String adsId) {
        GameActivity.getGameActivity().getVideoAdsManager().showInterstitialAds(adsId);
    }

    public static void showInterstitialAds() {
        GameActivity.getGameActivity().getVideoAdsManager().showInterstitialAds();
    }

    /**
     * View changes must run on the UI thread, so the keep-screen-on flag is set through
     * runOnUiThread. While it is set, the device does not sleep as long as the game view is shown.
     */
    public static void DisableSleepTimer() {
        GameActivity.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameActivity.getGameActivity().mView.setKeepScreenOn(true);
            }
        });
    }

    /**
     * Clears the keep-screen-on flag, so the normal sleep timeout applies again.
     */
    public static void EnableSleepTimer() {
        GameActivity.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameActivity.getGameActivity().mView.setKeepScreenOn(false);
            }
        });
    }

    public static String getSystemLanguage()
    {
        return Locale.getDefault().getLanguage();
    }

    /**
     * enabled is a boxed Boolean, so passing null throws NullPointerException when it is unboxed
     * in the if test.
     */
    public static void showVirtualKeyboard(Boolean enabled)
    {
        final App app = App.getApp();

        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (enabled)
        {
            // This toggles, so a call with true while the keyboard is already showing hides it.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
        }
        else
        {
            // Hiding uses the window token of the view focused in GameActivity, or of its window
            // when no view has focus.
            View focus = GameActivity.getGameActivity().getCurrentFocus();
            imm.hideSoftInputFromWindow((focus != null ? focus : GameActivity.getGameActivity().getWindow().getDecorView()).getWindowToken(),0);
        }
    }
}
