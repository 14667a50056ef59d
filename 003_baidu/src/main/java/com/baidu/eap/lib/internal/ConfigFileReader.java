/*
 * Loads optional EAP settings from a JSON file into a config editor. The file at the given path is
 * read whole and parsed. The debugBaseUrl, pubKeyUri and secretKey strings under the top-level eap
 * object are copied over when present. Any exception is logged and reported as false, so the
 * caller keeps its defaults.
 */
package com.baidu.eap.lib.internal;

import android.content.Context;
import android.util.Log;

import com.baidu.bpit.android.utils.AndroidFiles;
import com.baidu.eap.lib.AppConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class ConfigFileReader {

    /**
     * @param config EapConfig builder
     * @param context app context
     * @param path file path
     * @return true if succeed to load config, false otherwise.
     */
    public static boolean loadConfig(AppConfig.EapConfigEditor config, Context context, String path) {
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(
                    new InputStreamReader(
                            AndroidFiles.openFileInputStreamFromUrl(context, path)));
            StringBuffer buffer = new StringBuffer();

            String line;
            // Each line gets its newline back, so line endings are normalized to a single newline
            // before parsing.
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
                buffer.append('\n');
            }

            JSONObject json = new JSONObject(buffer.toString());
            JSONObject eap = json.optJSONObject("eap");

            // A file without an eap object still counts as success and changes nothing in the
            // editor.
            if (eap != null) {
                if (eap.has("debugBaseUrl")) {
                    config.setDebugBaseUrl(eap.getString("debugBaseUrl"));
                }

                if (eap.has("pubKeyUri")) {
                    config.setPubKeyUri(eap.getString("pubKeyUri"));
                }

                if (eap.has("secretKey")) {
                    config.setSecretKey(eap.getString("secretKey"));
                }
            }

            return true;

        } catch (Exception e) {
            Log.w("FileConfigReader", String.format(
                    "Exception while parse the file config: %s. Use default config.", path), e);
            return false;

        } finally {
            // Closing the buffered reader also closes the wrapped stream. A failure while closing
            // is ignored, so it cannot replace the result already chosen.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
