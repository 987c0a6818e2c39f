/*
 * Gates startup on launch properties. loadProps reads five values from the application descriptor,
 * or from NetUtil.loadParams when sid is absent, and caches them in props. authenticate interprets
 * sid, possibly as a "code,sid" pair. When SaveData reports the trial expired for that code, it
 * may run a network check and then shows a message chosen by the result code. getProp and
 * getSidState share the same cache, so whichever runs first triggers the load.
 */
package SelnoTix.a;

import SelnoTix.engine.ScreenManager;
import SelnoTix.util.NetUtil;
import SelnoTix.util.SaveData;

public final class AuthGate {
    /**
     * Defaults to 31 and is replaced by the number before a comma in sid. The extension message
     * appears only while it is still 31.
     */
    private static int rewardCode = 31;
    private static String[] props;
    private static int lastResult;

    public static final String getProp(int i) {
        if (props == null) {
            if (!loadProps()) {
                return null;
            }
        }
        // Out-of-range indices return null instead of throwing.
        return i >= 0 && i < props.length ? props[i] : null;
    }

    /**
     * Yields 0 when no properties load, 1 for "-1", 2 for "0" and 3 for any other sid.
     */
    public static final int getSidState() {
        String sid = getProp(0);
        if (sid == null) {
            return 0;
        }
        if (sid.equals("-1")) {
            return 1;
        }
        if (sid.equals("0")) {
            return 2;
        }
        return 3;
    }

    private static boolean loadProps() {
        try {
            // The array is allocated first so that its length, 5, sets how many parameters
            // loadParams is asked for.
            props = new String[5];
            props[0] = ScreenManager.midlet.getAppProperty("sid");
            if (props[0] != null) {
                props[1] = ScreenManager.midlet.getAppProperty("auth-mode");
                props[2] = ScreenManager.midlet.getAppProperty("auth-value");
                props[3] = ScreenManager.midlet.getAppProperty("opid");
                props[4] = ScreenManager.midlet.getAppProperty("surl");
                return true;
            }
            try {
                props = NetUtil.loadParams(props.length);
                return true;
            } catch (Exception exception) {
            }
        } catch (Throwable throwable) {
        }
        // Any failure leaves props null, so the next getProp or authenticate call retries the
        // whole load.
        props = null;
        return false;
    }

    public static final int authenticate() {
        if (props == null) {
            if (!loadProps()) {
                return -1;
            }
        }
        // "-1" returns 5 and "0" returns 0 without consulting the trial state.
        if (props[0].equals("-1")) {
            return 5;
        }
        if (props[0].equals("0")) {
            return 0;
        }
        int f = 0;
        // For example, sid "12,abc" sets rewardCode to 12 and props[0] to "abc". A non-numeric
        // prefix makes parseInt throw outside any try here.
        for (int i = 0; i < props[0].length(); i++) {
            if (props[0].charAt(i) == ',') {
                f = 1;
            }
        }
        if (f != 0) {
            String[] split = ScreenManager.splitComma(props[0], ',');
            props[0] = split[1];
            int atol = Integer.parseInt(split[0]);
            rewardCode = atol;
        }
        if (SaveData.isTrialExpired(rewardCode)) {
            ScreenManager.showMessage("\u8acb\u6309\u4e0b\u78ba\u8a8d\u9375(\u529f\u80fd\u9375), \u958b\u59cb\u9a57\u8b49\u60a8\u7684\u6703\u54e1\u8eab\u4efd.( \u82e5\u9032\u884c\u7db2\u8def\u9023\u7dda\u6aa2\u9a57, \u53ef\u80fd\u9700\u664210~20\u79d2, \u8acb\u8010\u5fc3\u7b49\u5019 )");
            try {
                // Starting at 20 means a mode other than HOST skips the network and falls to the
                // default case.
                lastResult = 20;
                if (props[1].equals("HOST")) {
                    new HostMarker();
                    String s = props[2];
                    int splitPoint = 0;
                    int code = 0;
                    int tag = 0;
                    String url;
                    // Only the first comma field of auth-value is fetched. A null reply gives 21,
                    // a reply starting with '0' gives 2, and anything else gives 10.
                    if ((url = NetUtil.fetchText(ScreenManager.splitComma(s, ',')[0], 0, 0)) == null) {
                        code = 21;
                    } else {
                        code = url.charAt(0) == '0' ? 2 : 10;
                    }
                    lastResult = code;

                }
                switch (lastResult) {
                    case 10: {
                        ScreenManager.showMessage("\u62b1\u6b49! \u60a8\u5fc5\u9808\u5148\u7533\u8acb\u6216\u7e8c\u8a02\u672c\u670d\u52d9\u624d\u80fd\u9032\u5165\u904a\u6232.");
                        break;
                    }
                    case 12: {
                        ScreenManager.showMessage("\u62b1\u6b49!!\u60a8\u8f38\u5165\u7684\u5e8f\u865f\u932f\u8aa4\u5df2\u9054\u4e09\u6b21!!");
                        break;
                    }
                    case 21: {
                        ScreenManager.showMessage("\u9023\u7dda\u7570\u5e38, \u8acb\u78ba\u8a8d\u5df2\u555f\u52d5\u7db2\u8def\u9023\u7d50\u529f\u80fd, \u6216\u8acb\u7a0d\u5f8c\u518d\u8a66, \u8b1d\u8b1d!");
                        break;
                    }
                    case 22:
                    case 23: {
                        ScreenManager.showMessage("\u5e8f\u865f\u8a8d\u8b49\u5931\u6557!!");
                        break;
                    }
                    default: {
                        break;
                    }
                }
            } catch (Exception exception) {
                // Any exception during the check resets the result to 20, which the default case
                // passes through silently.
                lastResult = 20;
            }
            // Results 0 to 9 count as success and are recorded with recordLaunch(true) before
            // returning, as with the 2 from a HOST reply.
            if (lastResult <= 9 && lastResult >= 0) {
                SaveData.recordLaunch(true);
                if (rewardCode == 31) {
                    ScreenManager.showMessage("\u8b1d\u8b1d\u60a8\u7e7c\u7e8c\u4f7f\u7528\u672c\u670d\u52d9, \u904a\u6a02\u6642\u9593\u5df2\u81ea\u52d5\u5ef6\u9577\u4e00\u500b\u6708.");
                }
            }
            return lastResult;
        }
        // Reached only when the trial has not expired: the launch is recorded with false and 1 is
        // returned.
        SaveData.recordLaunch(false);
        return 1;
    }
} // class AuthGate
