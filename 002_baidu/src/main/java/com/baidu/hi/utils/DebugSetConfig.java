/*
 * Keeps debug settings in a properties file under the app's files folder, loaded into memory once,
 * on the first use by any getter. setDebugConfig and clearDebugConfig don't touch the cache
 * directly: they copy the loaded values, change their own three keys and hand the copy to save.
 * save writes the file and only then swaps the copy in as the cache. Every getter reads the cached
 * set and falls back to a default for a missing or unparsable value, so none returns null.
 */
package com.baidu.hi.utils;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.hi.HiApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The debug screen's connection settings, kept in a file of the app: a server address and port
 * that replace the message core's hosts, and the sign-in environment ("online", "qa" or "rd").
 * While they are set, the host replacement is off. The sign-in values (tpl, app id, keys) are
 * read from the same file and are empty when it doesn't name them.
 */
public class DebugSetConfig {
    private static final String TAG = "DebugSetConfig";
    private static final String FILE_NAME = "debug_config.properties";
    private static final String KEY_IP = "ip";
    private static final String KEY_PORT = "port";
    private static final String KEY_PASSPORT = "passport";
    private static final String DEFAULT_PASSPORT = "online";

    /**
     * Volatile, so the double-checked creation in getInstance hands other threads a fully built
     * object.
     */
    private static volatile DebugSetConfig instance;

    private Properties properties;

    public static DebugSetConfig getInstance() {
        if (instance == null) {
            synchronized (DebugSetConfig.class) {
                if (instance == null) {
                    instance = new DebugSetConfig();
                }
            }
        }
        return instance;
    }

    private File file() {
        Context context = HiApplication.context;
        return context == null ? null : new File(context.getFilesDir(), FILE_NAME);
    }

    /**
     * Loads at most once. A missing file, a null context or a read error leaves an empty set that
     * stays cached, and every getter then returns its default.
     */
    private synchronized Properties properties() {
        if (properties == null) {
            properties = new Properties();
            File file = file();
            // isFile is false both for a missing path and for a folder, so neither is opened.
            if (file != null && file.isFile()) {
                InputStream in = null;
                try {
                    in = new FileInputStream(file);
                    properties.load(in);
                } catch (IOException e) {
                    LogUtil.e(TAG, "read " + file, e);
                } finally {
                    IoUtils.closeQuietly(in);
                }
            }
        }
        return properties;
    }

    /**
     * values becomes the cache only after store returns without error; on failure the cached
     * values stay as they were.
     */
    private synchronized boolean save(Properties values) {
        File file = file();
        if (file == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            values.store(out, null);
            properties = values;
            return true;
        } catch (IOException e) {
            LogUtil.e(TAG, "write " + file, e);
            return false;
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    /** Whether a server address and port are set. */
    public boolean hasDebugConfig() {
        return !TextUtils.isEmpty(getIp()) && getPort() > 0;
    }

    /** Stores the address, port (a number from 1 to 65535) and sign-in environment. */
    public boolean setDebugConfig(String ip, String port, String passport) {
        int portNumber;
        try {
            // Commas are dropped and spaces trimmed first, so "8,080" gives 8080 and " 443 " gives
            // 443. A null port throws NullPointerException here and, like text that isn't a
            // number, gives false.
            portNumber = Integer.parseInt(port.replace(",", "").trim());
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
        // Ports such as "0" or "70000" are refused before anything is written.
        if (TextUtils.isEmpty(ip) || portNumber <= 0 || portNumber > 65535) {
            return false;
        }
        // Starting from a copy of all loaded keys keeps the sign-in values such as pass_tpl, which
        // this class never writes.
        Properties values = new Properties();
        values.putAll(properties());
        values.setProperty(KEY_IP, ip.trim());
        values.setProperty(KEY_PORT, Integer.toString(portNumber));
        // A null or empty passport is stored as "online".
        values.setProperty(KEY_PASSPORT, TextUtils.isEmpty(passport) ? DEFAULT_PASSPORT : passport);
        return save(values);
    }

    public boolean clearDebugConfig() {
        Properties values = new Properties();
        values.putAll(properties());
        // Only the three debug keys are removed; the pass_* values stay in the file.
        values.remove(KEY_IP);
        values.remove(KEY_PORT);
        values.remove(KEY_PASSPORT);
        return save(values);
    }

    public String getIp() {
        return properties().getProperty(KEY_IP, "");
    }

    public int getPort() {
        try {
            // A missing port reads as "0" and a damaged one is caught, so both give 0, which
            // hasDebugConfig treats as unset.
            return Integer.parseInt(properties().getProperty(KEY_PORT, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean isCustomHostEnabled() {
        // Gives the same answer as isHostReplacementDisabled, so a custom host and the disabled
        // replacement always go together.
        return hasDebugConfig();
    }

    public String getCustomHost() {
        return getIp();
    }

    public int getCustomPort() {
        return getPort();
    }

    /** The host replacement is off while a debug server is set. */
    public boolean isHostReplacementDisabled() {
        return hasDebugConfig();
    }

    public String getPassportDomain() {
        // After clearDebugConfig this is "online" again.
        return properties().getProperty(KEY_PASSPORT, DEFAULT_PASSPORT);
    }

    public String getPassEnv() {
        return getPassportDomain();
    }

    public String getPassTpl() {
        return properties().getProperty("pass_tpl", "");
    }

    public String getPassAppId() {
        return properties().getProperty("pass_app_id", "");
    }

    public String getPassSignKey() {
        return properties().getProperty("pass_sign_key", "");
    }

    public String getPassRimIdDebug() {
        return properties().getProperty("pass_rim_id_debug", "");
    }

    public String getPassRimIdRelease() {
        return properties().getProperty("pass_rim_id_release", "");
    }

    public String getPassSofireAppKey() {
        return properties().getProperty("pass_sofire_app_key", "");
    }

    public String getPassSofireSecKey() {
        return properties().getProperty("pass_sofire_sec_key", "");
    }

    public int getPassSofireHostId() {
        try {
            // Gives 0 when the value is missing or not a number.
            return Integer.parseInt(properties().getProperty("pass_sofire_host_id", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
