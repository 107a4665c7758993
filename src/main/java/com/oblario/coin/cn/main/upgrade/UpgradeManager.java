/*
 * Checks a remote upgrade config, then downloads and installs a newer apk. checkForUpgrade fetches
 * and parses the config on a background thread and decides whether this user should upgrade. It
 * stores the apk URL, release notes and target version code in preferences, then posts the answer
 * to listeners on the main thread. startUpgrade reads that URL and reuses an apk already in the
 * app's downloads folder when it is new enough and signed like the app; otherwise it downloads the
 * apk in the background with a progress notification and installs it when done. The download, its
 * progress callback and the failure notice share the static output file, notification id 112330
 * and one notification channel.
 */
package com.oblario.coin.cn.main.upgrade;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.brinotor.dataanalytics.DataAnalytics;
import com.oblario.coin.cn.common.utils.AppFileProvider;
import com.oblario.coin.cn.common.utils.NetUtils;
import com.tormerio.app.framework.AppFramework;
import com.tormerio.commons.config.Config;
import com.tormerio.commons.connection.HttpConnection;
import com.tormerio.commons.storage.PreferenceStorage;
import com.tormerio.commons.utils.ConfigParser;
import com.tormerio.commons.utils.ConnectionError;
import com.tormerio.commons.utils.Logger;
import com.tormerio.commons.utils.MapUtils;
import com.ixvirel.coin.cn.R;
import com.selvivo.util.Threads;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class UpgradeManager {
    private static final String tag;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile UpgradeManager instance;
    /**
     * Open only while downloadApk runs. onDownloadProgress appends each chunk through it, and the
     * finally block in downloadApk closes and clears it.
     */
    private static RandomAccessFile apkOutputFile = null;
    /**
     * Copy-on-write lets listeners be added or removed from any thread while notifyListeners
     * iterates.
     */
    private final List<UpgradeListener> listeners;
    /**
     * Bound to the main looper, so listener callbacks always run on the main thread.
     */
    private final Handler handler;

    static {
        tag = "a";
    }

    private UpgradeManager() {
        listeners = new CopyOnWriteArrayList<>();
        handler = new Handler(Looper.getMainLooper());
    }

    public static UpgradeManager getInstance() {
        if (instance == null) {
            synchronized (UpgradeManager.class) {
                if (instance == null) {
                    instance = new UpgradeManager();
                }
            }
        }
        return instance;
    }

    /**
     * Called for each received chunk on the download thread. now and total are byte counts, so
     * 5,242,880 of 20,971,520 gives 100 * now / total = 25 percent.
     */
    private static void onDownloadProgress(HttpConnection hsHttpConnection, byte[] content, long now, long total) {
        int percentage = (int) ((100 * now) / total);

        Logger.info(tag, "progress = " + percentage);

        try {
            // Chunks are written in arrival order from the start of the truncated file.
            apkOutputFile.write(content);
        } catch (Exception e) {
            e.printStackTrace();
            // Fails the download, so the failure notice shows instead of an incomplete apk's install.
            throw new IllegalStateException(e);
        }

        // Reusing id 112330 replaces the previous progress notification instead of stacking new
        // ones.
        NotificationManagerCompat.from(AppFramework.getContext()).notify(112330, new NotificationCompat.Builder(AppFramework.getContext(), "flower_notification_channel").setSmallIcon(com.vioet.leo.coin.cn.R.mipmap.arg).setContentTitle(AppFramework.getContext().getString(R.string.downloading)).setContentText(percentage + "%").setProgress(100, percentage, false).setPriority(0).build());
    }

    /**
     * Runs on a background thread because startSync blocks until the config request ends. Each
     * failure path reports false to the listeners and returns.
     */
    private void checkUpgradeConfig(PreferenceStorage prefs) {
        String mapUrl = Config.getString("", new String[]{"Application", "Config", "Modules", "Upgrade", "UpgradeConfig"});
        Logger.info(tag, "mapUrl = " + mapUrl);
        HttpConnection configHttpConnection = new HttpConnection(mapUrl);
        configHttpConnection.startSync();

        if (!configHttpConnection.isSucceeded() || configHttpConnection.getResponseCode() != 200) {
            Logger.info(tag, "connect failed");
            dispatchUpgrade(false, false);
            return;
        }

        Map configMap = null;
        if (configHttpConnection.getBody() != null) {
            // The parser format is derived from the config URL; a missing body leaves configMap
            // null.
            configMap = ConfigParser.parse(new ByteArrayInputStream(configHttpConnection.getBody()), ConfigParser.formatOf(mapUrl));
        }

        if (configMap == null) {
            Logger.info(tag, "configMap == null");
            dispatchUpgrade(false, false);
            return;
        }
        try {
            int newVersionCode = MapUtils.getInt(configMap, new String[]{"Upgrade", "NewVersionCode"});

            // Saved before the version comparison, so even a no-upgrade answer moves
            // UpgradeDialog's counters and startUpgrade's reuse check to this version.
            prefs.putInt("PREF_KEY_NAME_LAST_UPGRADE_CONFIG_VERSION_CODE", newVersionCode);

            // 10000 is this build's version code
            if (10000 >= newVersionCode) {
                Logger.info(tag, "BuildConfig.VERSION_CODE >= newVersionCode");
                dispatchUpgrade(false, false);
                return;
            }

            int proportion = MapUtils.getInt(configMap, new String[]{"Upgrade", "Proportion"});
            String randomValueKey = "PREF_KEY_NAME_RANDOM_VALUE" + newVersionCode;
            int randomValue;
            // The random bucket, 0 to 99, is stored per version, so one user gets the same answer
            // on every check of that version.
            if (!prefs.contains(randomValueKey)) {
                randomValue = new Random().nextInt(100);
                prefs.putInt(randomValueKey, randomValue);
            } else {
                randomValue = prefs.getInt(randomValueKey, -1);
            }
            // Values up to and including proportion pass. With Proportion 30, buckets 0 to 30
            // qualify, which is 31 of 100.
            if (randomValue > proportion) {
                Logger.info(tag, "portion > proportion");
                dispatchUpgrade(false, false);
                return;
            }

            String newApkUrl = MapUtils.getString(configMap, "Upgrade", "UpgradeUrl");
            // startUpgrade reads the download URL from this key.
            prefs.putString("PREF_KEY_NAME_NEW_APK_URL", newApkUrl);

            Logger.info(tag, "newApkUrl = " + newApkUrl);

            List whatIsNew = MapUtils.getList(configMap, "Upgrade", "WhatIsNew");
            StringBuilder stringBuilder = new StringBuilder();
            if (whatIsNew != null && !whatIsNew.isEmpty()) {
                for (int i = 0; i < whatIsNew.size(); ++i) {
                    // Numbers the notes one per line, so ["Faster", "Fixes"] becomes "1.
                    // Faster\n2. Fixes". An empty or missing list keeps any earlier stored text.
                    stringBuilder.append(i + 1).append(". ").append((String) whatIsNew.get(i));
                    if (i < whatIsNew.size() - 1) {
                        stringBuilder.append("\n");
                    }
                }
                prefs.putString("PREF_KEY_NAME_WHAT_IS_NEW", stringBuilder.toString());
            }

            dispatchUpgrade(true, false);
            Logger.info(tag, "listener.upgrade(false)");
            prefs.putBoolean("PREF_KEY_NAME_SHOULD_UPGRADE" + newVersionCode, true);
        } catch (Exception e) {
            dispatchUpgrade(false, false);
        }
    }

    /**
     * Runs on a background thread started by startUpgrade; startSync blocks until the download
     * ends.
     */
    private static void downloadApk(String newApkUrl, File apkFile) {
        RandomAccessFile randomAccessFile;

        try {
            HttpConnection hsHttpConnection = new HttpConnection(newApkUrl);
            hsHttpConnection.setDownloadFile(apkFile);

            randomAccessFile = new RandomAccessFile(apkFile, "rw");
            // An older apk at the same path is cut off, so none of its bytes trail the new one.
            randomAccessFile.setLength(0);
            UpgradeManager.apkOutputFile = randomAccessFile;
            hsHttpConnection.setDataReceivedListener((connection,  content,  now,  total) -> onDownloadProgress(connection, content, now, total));
            
            long startTime = System.currentTimeMillis();
            hsHttpConnection.setConnectionFinishedListener(new HttpConnection.OnConnectionFinishedListener() {
                @Override
                public void onConnectionFinished(HttpConnection  finishedConnection) {
                    // Elapsed wall time is bucketed for analytics. For example, 40,000 ms gives 40
                    // s, which falls in "31-45s"; anything above 60 s is "Others".
                    long duration = System.currentTimeMillis() - startTime;
                    if (duration > 0) {
                        long seconds = duration / 1000;
                        int networkStatus = NetUtils.getNetworkType(AppFramework.getContext());
                        String networkStatusString;
                        if (networkStatus == ConnectivityManager.TYPE_WIFI) {
                            networkStatusString = "WIFI";
                        } else if (networkStatus == ConnectivityManager.TYPE_MOBILE) {
                            networkStatusString = "Mobile";
                        } else {
                            networkStatusString = "Others";
                        }
                        String durationString;
                        if (seconds <= 15) {
                            durationString = "0-15s";
                        } else if (seconds <= 30) {
                            durationString = "16-30s";
                        } else if (seconds <= 45) {
                            durationString = "31-45s";
                        } else if (seconds <= 60) {
                            durationString = "45-60s";
                        } else {
                            durationString = "Others";
                        }

                        DataAnalytics.logEventWithParams("Download_Duration", "Network_Status", networkStatusString, "Duration", durationString);
                    }

                    // Clears the progress notification before handing the file to the installer.
                    NotificationManagerCompat.from(AppFramework.getContext()).cancel(112330);
                    Logger.info(tag, "downloadApk() onConnectionFinished()");
                    installApk(apkFile);
                }

                @Override
                public void onConnectionFailed(HttpConnection  errorConnection, ConnectionError error) {
                    // Uses the same id, so the failure notice replaces the progress bar.
                    NotificationManagerCompat.from(AppFramework.getContext()).notify(112330, new NotificationCompat.Builder(AppFramework.getContext(), "flower_notification_channel").setSmallIcon(com.vioet.leo.coin.cn.R.mipmap.arg).setContentTitle(AppFramework.getContext().getString(R.string.download_failed)).build());
                }
            });
            hsHttpConnection.startSync();

            Logger.info(tag, "hsHttpConnection.isSucceeded() = " + hsHttpConnection.isSucceeded());
            if (hsHttpConnection.getError() != null) {
                Logger.info(tag, "error = " + hsHttpConnection.getError().toString());
            }
        } catch (Exception e) {
            Logger.info(tag, "e = " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Runs whether the download finished, failed or threw, so the static field is cleared
            // for the next download.
            if (apkOutputFile != null) {
                try {
                    apkOutputFile.close();
                    apkOutputFile = null;
                } catch (IOException e) {
                    Logger.info(tag, "e = " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Posts instead of calling directly, so listeners run on the main thread whatever thread
     * reached the decision. Every call in this class passes false for resultFromServer.
     */
    private void dispatchUpgrade(boolean shouldUpgrade, boolean resultFromServer) {
        handler.post(() -> notifyListeners(shouldUpgrade, resultFromServer));

    }

    /**
     * Called from the dialog buttons. The URL comes from the last successful config check. The apk
     * is always saved under one fixed name in the app's external Downloads folder, so a new
     * download overwrites an old one.
     */
    public static void startUpgrade() {
        PreferenceStorage preferenceStorage = PreferenceStorage.open("optimizer_app_upgrade");
        String newApkUrl = preferenceStorage.getString("PREF_KEY_NAME_NEW_APK_URL", "");
        Logger.info(tag, "url = " + newApkUrl);
        String apkFolderPath = null;
        // getExternalFilesDir can return null when shared storage is unavailable; the resulting
        // exception makes the upgrade quietly do nothing.
        try {
            apkFolderPath = AppFramework.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();
        } catch (Exception e) {
            return;
        }
        final File apkFile = new File(apkFolderPath + File.separator + "com.vioet.leo.coin.cn.apk");

        boolean shouldDownload = true;

        if (apkFile.exists()) {
            PackageInfo apkInfo = AppFramework.getContext().getPackageManager().getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_ACTIVITIES);
            // An unparseable file gives 0, which fails the check below and forces a new download.
            // Likewise, a stored config code of 10002 with a cached apk of 10001 fails, so the apk
            // is downloaded again.
            int versionCode = apkInfo != null ? apkInfo.versionCode : 0;

            // Reuse a downloaded apk only if it is not older than this build and the configured version
            if (versionCode >= 10000 && versionCode >= PreferenceStorage.open("optimizer_app_upgrade").getInt("PREF_KEY_NAME_LAST_UPGRADE_CONFIG_VERSION_CODE", 0)
                    && hasSameSignaturesAsApp(apkFile)) {
                shouldDownload = false;
            }
        }

        if (shouldDownload) {
            Logger.info(tag, "downloadApk");
            // Create the ("notification channel") required for OREO and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("flower_notification_channel", "flower_notification_channel", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("flower_notification_channel");
                // Register the channel with the system; you can't change the importance
                // or other notification behaviors after this
                NotificationManager notificationManager = AppFramework.getContext().getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(channel);
            }

            // Shows an empty progress bar at once, before the background download delivers its
            // first chunk.
            NotificationManagerCompat.from(AppFramework.getContext()).notify(112330, new NotificationCompat.Builder(AppFramework.getContext(), "flower_notification_channel").setSmallIcon(com.vioet.leo.coin.cn.R.mipmap.ic_launcher).setContentTitle(AppFramework.getContext().getString(R.string.access_data)).setProgress(100, 0, false).build());
            Threads.runInBackground(() -> downloadApk(newApkUrl, apkFile));

        } else {
            // Installs on the calling thread, with no network access.
            installApk(apkFile);
        }

    }

    /**
     * The signature is checked again here even for a freshly downloaded file. A mismatching file
     * is deleted, so the next startUpgrade downloads a fresh copy.
     */
    private static void installApk(File apkFile) {
        Logger.info(tag, "installApk() path=" + apkFile.getPath());

        if (!hasSameSignaturesAsApp(apkFile)) {
            Logger.info(tag, "installApk() signature mismatch");
            if (!apkFile.delete()) {
                Logger.info(tag, "installApk() delete failed");
            }
            return;
        }

        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        // Needed because the activity is started from the application context, not from an
        // activity.
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri data;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            data = AppFileProvider.getFileUri(apkFile);
        } else {
            data = Uri.fromFile(apkFile);
        }

        installIntent.setDataAndType(data, "application/vnd.android.package-archive");
        AppFramework.getContext().startActivity(installIntent);
    }

    /**
     * Compares the full signer sets of the archive and the installed app, ignoring order and
     * duplicates. Missing or empty signatures on either side, or any exception, give false.
     */
    private static boolean hasSameSignaturesAsApp(File apkFile) {
        try {
            PackageManager packageManager = AppFramework.getContext().getPackageManager();
            PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
                return false;
            }
            PackageInfo appInfo = packageManager.getPackageInfo(AppFramework.getContext().getPackageName(), PackageManager.GET_SIGNATURES);
            if (appInfo == null || appInfo.signatures == null || appInfo.signatures.length == 0) {
                return false;
            }
            Set<Signature> appSignatures = new HashSet<>(Arrays.asList(appInfo.signatures));
            return appSignatures.equals(new HashSet<>(Arrays.asList(archiveInfo.signatures)));
        } catch (Exception e) {
            return false;
        }
    }

    private void notifyListeners( boolean shouldUpgrade,  boolean resultFromServer) {
        for (UpgradeListener listener : listeners) {
            listener.upgrade(shouldUpgrade, resultFromServer);
        }
    }

    /**
     * Returns 0 until a config check has read a NewVersionCode; UpgradeDialog keys its counters by
     * this value.
     */
    public static int getLastVersionCode() {
        return PreferenceStorage.open("optimizer_app_upgrade").getInt("PREF_KEY_NAME_LAST_UPGRADE_CONFIG_VERSION_CODE", 0);
    }

    public void addListener( UpgradeListener listener) {
        listeners.add(listener);
    }

    public void removeListener( UpgradeListener listener) {
        listeners.remove(listener);
    }

    /**
     * The switch is off by default. When it is off, listeners still get a false answer so the
     * waiting UI can go on.
     */
    public void checkForUpgrade() {
        boolean upgradeSwitch = Config.getBoolean(false, new String[]{"Application", "Config", "Modules", "Upgrade", "UpgradeSwitch"});
        Logger.info(tag, "upgradeSwitch=" + upgradeSwitch);
        if (!upgradeSwitch) {
            // Notify UI
            dispatchUpgrade(false, false);
            return;
        }

        // Preferences are opened here and handed to the background thread.
        PreferenceStorage prefs = PreferenceStorage.open("optimizer_app_upgrade");
        Threads.runInBackground(() -> checkUpgradeConfig(prefs));
    }

    public interface UpgradeListener {
         void upgrade( boolean shouldUpgrade,  boolean resultFromServer);
    }

}
