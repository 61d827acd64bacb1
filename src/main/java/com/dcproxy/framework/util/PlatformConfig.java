/*
 * Loads the key-value settings into Properties once, when the class first loads, and answers
 * lookups with a default chosen by the caller.
 */
package com.dcproxy.framework.util;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/** The platform settings, read once from jysl_config.properties on the class path. */
public class PlatformConfig {
    private static final PlatformConfig instance = new PlatformConfig();
    private final Properties mData = new Properties();

    private PlatformConfig() {
        // A missing resource gives a null stream and the reader constructor throws. The catch logs
        // this, and every lookup then falls back to its default; SDK_URL, for example, becomes
        // empty.
        try (InputStream in = PlatformConfig.class.getResourceAsStream("/jysl_config.properties")) {
            // Read as UTF-8, so values may hold non-Latin text without escapes.
            mData.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            DcLogUtil.e("PlatformConfig", "jysl_config.properties not read: " + e);
        }
    }

    public static PlatformConfig getInstance() {
        return instance;
    }

    public String getData(String key, String defaultValue) {
        return mData.getProperty(key, defaultValue);
    }
}
