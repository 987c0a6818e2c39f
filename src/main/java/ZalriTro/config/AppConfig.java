/*
 * Reads five launch parameters once, caches them in a static array and returns the fifth. The
 * first lookup reads the application properties, or a key-decoded resource when the first property
 * is absent. A failed load leaves the cache null, so the next call tries again.
 */
package ZalriTro.config;

import ZalriTro.App.GameEngine;
import ZalriTro.ut.DialogUtil;

/**
 * JAD/JAR 讀取介面：管理遊戲中所有配置參數
 */
public final class AppConfig {
    private static String[] settings;

    /** 取得第 5 項配置值（surl）；假如尚未讀取，則啟動讀取程序 */
    public static final String getSetting(int n) {
        // When the cache is null, loadSettings runs first; a false result short-circuits the rest,
        // and null is returned.
        if( (settings != null || loadSettings()) && (4 < settings.length))
            return settings[4];
      else
            return null;
    }

    /**
     * 從 JAD 讀取配置值；JAD 無 sid 時改由資源檔讀取
     */
    private static boolean loadSettings() {
        try {
            settings = new String[5];
            settings[0] = GameEngine.midlet.getAppProperty("sid");
            if (settings[0] != null) {
                settings[1] = GameEngine.midlet.getAppProperty("auth-mode");
                settings[2] = GameEngine.midlet.getAppProperty("auth-value");
                settings[3] = GameEngine.midlet.getAppProperty("opid");
                settings[4] = GameEngine.midlet.getAppProperty("surl");
                return true;
            } else {
                try {
                    // The array is built before this branch so that its length, 5, tells the
                    // resource parser how many lines to read.
                    settings = DialogUtil.loadParameters(settings.length);
                    return true;
                } catch (Exception ex1) {
                }
            }
        } catch (Throwable th1) {
        }
        // A failure in either path resets the cache to null, so getSetting reports null and
        // retries on its next call.
        settings = null;
        return false;
    }
}
