/*
 * Reads the five descriptor properties into a shared array on first use and decides whether the
 * game may start. get and getLanguageCode only read sid, while count handles the special sids,
 * takes an optional "days,sid" prefix, asks ResourceReader whether the trial limit has passed and,
 * if so, may ask a server before restarting the trial clock.
 */
package Prinoto.config;

import Prinoto.ui.GameEngine;
import Prinoto.ut.ResourceReader;
import Prinoto.ut.UiUtil;

/**
 * 會員授權檢查: 讀取描述檔中的 sid、auth-mode、auth-value、opid、surl
 */
public final class StringTable {

    /** Values 0 to 9 count as success. */
    private static int status;

    /** sid, auth-mode, auth-value, opid, surl */
    private static String[] props;

    /**
     * The trial limit handed to ResourceReader.isTrialExpired; a "days,sid" value replaces it, and
     * the value 31 also selects the extension message after a pass.
     */
    private static int authCode = 31;

    public static final String get(int i) {
        // A failed load leaves props null, so each later call tries loading again and returns null
        // meanwhile.
        if (props == null && !loadProps())
            return null;

        if (i >= 0 && i < props.length)
            return props[i];

        return null;
    }

    /**
     * Maps sid only: 0 when nothing loads, 1 for "-1", 2 for "0", 3 for anything else, including a
     * "days,sid" value.
     */
    public static final int getLanguageCode() {
        String value = get(0);
        if (value == null)
            return 0;

        if (value.equals("-1"))
            return 1;

        if (value.equals("0"))
            return 2;

        return 3;
    }

    /** On any Throwable props returns to null, so the next call tries again. */
    private static boolean loadProps() {
        try {
            props = new String[5];
            props[0] = GameEngine.midlet.getAppProperty("sid");
            // Without sid the other four properties are never read and loading fails.
            if (props[0] != null) {
                props[1] = GameEngine.midlet.getAppProperty("auth-mode");
                props[2] = GameEngine.midlet.getAppProperty("auth-value");
                props[3] = GameEngine.midlet.getAppProperty("opid");
                props[4] = GameEngine.midlet.getAppProperty("surl");
                return true;
            }
        } catch (Throwable e) {
        }
        props = null;
        return false;
    }

    /**
     * -1 if nothing loads, 5 for sid "-1", 0 for sid "0", 1 while the membership period runs,
     * and the check's status otherwise (above 9 is refused).
     */
    public static final int count() {
        if (props == null && !loadProps())
            return -1;

        if (props[0].equals("-1"))
            return 5;

        if (props[0].equals("0"))
            return 0;

        // "31,abc" sets authCode to 31 and props[0] to "abc"; because props[0] is overwritten, a
        // second call skips this split, and a non-numeric prefix makes parseInt throw out of
        // count.
        if (props[0].indexOf(',') != -1) {
            String[] ss = UiUtil.splitString(props[0], ',');
            props[0] = ss[1];
            authCode = Integer.parseInt(ss[0]);
        }

        if (ResourceReader.isTrialExpired(authCode)) {
            GameEngine.showMessage("\u8acb\u6309\u4e0b\u78ba\u8a8d\u9375(\u529f\u80fd\u9375), \u958b\u59cb\u9a57\u8b49\u60a8\u7684\u6703\u54e1\u8eab\u4efd.( \u82e5\u9032\u884c\u7db2\u8def\u9023\u7dda\u6aa2\u9a57, \u53ef\u80fd\u9700\u664210~20\u79d2, \u8acb\u8010\u5fc3\u7b49\u5019 )");
            // Starting at 20 means any mode other than HOST ends refused with no network call.
            status = 20;
            try {
                // Only mode HOST asks the server; the text before the first comma of
                // auth-value is the address. A reply starting with '0' passes.
                if (props[1].equals("HOST")) {
                    String s = UiUtil.httpGet(UiUtil.splitString(props[2], ',')[0], 0, 0);
                    // An empty reply makes charAt throw, which the catch below turns back into 20.
                    if (s == null)
                        status = 21;
                    else if (s.charAt(0) == '0')
                        status = 2;
                    else
                        status = 10;
                }

                switch (status) {
                    case 10:
                        GameEngine.showMessage("\u62b1\u6b49! \u60a8\u5fc5\u9808\u5148\u7533\u8acb\u6216\u7e8c\u8a02\u672c\u670d\u52d9\u624d\u80fd\u9032\u5165\u904a\u6232.");
                        break;
                    case 21:
                        GameEngine.showMessage("\u9023\u7dda\u7570\u5e38, \u8acb\u78ba\u8a8d\u5df2\u555f\u52d5\u7db2\u8def\u9023\u7d50\u529f\u80fd, \u6216\u8acb\u7a0d\u5f8c\u518d\u8a66, \u8b1d\u8b1d!");
                        break;
                }
            } catch (Exception e) {
                status = 20;
            }

            // Only a pass, here status 2, restarts the trial clock and launch count.
            if (status <= 9 && status >= 0) {
                ResourceReader.recordLaunch(true);
                if (authCode == 31)
                    GameEngine.showMessage("\u8b1d\u8b1d\u60a8\u7e7c\u7e8c\u4f7f\u7528\u672c\u670d\u52d9, \u904a\u6a02\u6642\u9593\u5df2\u81ea\u52d5\u5ef6\u9577\u4e00\u500b\u6708.");
            }
            return status;
        }

        // Trial still running: the launch is recorded without restarting the clock.
        ResourceReader.recordLaunch(false);
        return 1;
    }
}
