/*
 * Sets up the process-wide state once, when the app starts: the static instance, the device id,
 * the object store in the files folder, the server setting, the crash handler and the language.
 * The static fields hold these for the rest of the process.
 */
package com.ixlerio.app.application;

import android.app.Application;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import java.io.File;
import java.util.UUID;

import app.crash.CrashReporter;
import config.ApiConfig;
import database.DbManager;
import io.objectbox.BoxStore;
import util.LocaleUtils;
import utils.ExceptionHandler;

/**
 * The app: keeps itself in instance, gives the device a lasting id, opens the object store, reads
 * the server setting, reports crashes and puts in the language chosen in the settings.
 */
public class IxleRioApplication extends Application {
    /** Key of the device id in the default shared preferences. */
    private static final String KEY_DEVICE_UUID = "DEVICE_UUID";

    public static IxleRioApplication instance;
    /** This installation's id: made once, then read back from the preferences at every start. */
    public static String DEVICE_UUID;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so the steps below and anything they call can already reach the application.
        instance = this;
        DEVICE_UUID = loadDeviceUuid();
        // A store still held in the static field is closed before a new one is built on the same
        // objectbox folder.
        if (DbManager.boxStore != null) {
            DbManager.boxStore.close();
        }
        DbManager.boxStore = BoxStore.builder().directory(new File(getFilesDir(), "objectbox")).build();
        ApiConfig.load();
        ExceptionHandler.install(new CrashReporter(this));
        LocaleUtils.apply(this);
    }

    private String loadDeviceUuid() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String uuid = prefs.getString(KEY_DEVICE_UUID, "");
        // A missing or empty value makes a new random id, which apply writes back so later starts
        // read the same one. Clearing the app's data therefore gives the device a new id.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_UUID, uuid).apply();
        }
        return uuid;
    }
}
