/*
 * Loads five subscription properties once into the static props array and turns them into status
 * codes. The descriptor is used when it defines sid; otherwise Utils.loadParameters supplies the
 * values. On any failure props is reset to null, so the next call tries again. getAuthState maps
 * sid to 0 (missing), 1 ("-1"), 2 ("0") or 3 (anything else). verifyAuth returns -1 when no
 * properties load, 5 or 0 for the two special sids, and 1 when PersistentStore reports the trial
 * not expired; otherwise it runs the check and returns status.
 */
package AltaRen.config;

import AltaRen.engine.GameEngine;
import AltaRen.ui.PersistentStore;
import AltaRen.ui.Utils;

/**
 * Subscription / authentication check.
 *
 * Reads the SID and the other subscription properties from the application
 * descriptor (or from Utils as a fallback) and verifies the membership.
 * The resulting status codes are returned as ints.
 */
public final class Authenticator
{
	private static int status;


	/** Subscription properties: sid, auth-mode, auth-value, opid and surl. */
	private static String[] props;
	/**
	 * Default code, replaced by the number before a comma in sid.
	 */
	private static int authCode = 31;

	public static final String getProp(int i)
	{
		if (props == null && !loadAuthProps())
			return null;

		// An out-of-range index gives null instead of throwing.
		if (i >= 0 && i < props.length)
			return props[i];

		return null;
	}

	public static final int getAuthState()
	{
		String value = getProp(0);
		if (value == null)
			return 0;

		if (value.equals("-1"))
			return 1;

		if (value.equals("0"))
			return 2;

		return 3;
	}

	private static boolean loadAuthProps()
	{
		try
		{
			props = new String[5];

			//Try loading from the MIDlet descriptor first
			props[0] = GameEngine.midlet.getAppProperty("sid");

			// Only the presence of sid picks the descriptor as the source; the other four
			// properties may still be null.
			if (props[0] != null)
			{
				props[1] = GameEngine.midlet.getAppProperty("auth-mode");
				props[2] = GameEngine.midlet.getAppProperty("auth-value");
				props[3] = GameEngine.midlet.getAppProperty("opid");
				props[4] = GameEngine.midlet.getAppProperty("surl");
				return true;
			}

			//If that doesn't work, ask Utils for the parameters
			try
			{
				props = Utils.loadParameters(props.length);
				return true;
			}
			catch (Exception e) {}
		}
		catch (Throwable e) {}

		// Reached when both sources fail, so later calls retry the load.
		props = null;
		return false;
	}

	public static final int verifyAuth()
	{
		if (props == null && !loadAuthProps())
			return -1;

		if (props[0].equals("-1"))
			return 5;

		if (props[0].equals("0"))
			return 0;

		boolean hasComma = false;

		for (int i = 0; i < props[0].length(); i++)
			if (props[0].charAt(i) == ',')
				hasComma = true;

		// For sid "12,abc", authCode becomes 12 and props[0] becomes "abc"; the static fields keep
		// these values for later calls.
		if (hasComma)
		{
			String[] ss = GameEngine.splitString(props[0], ',');
			props[0] = ss[1];
			authCode = Integer.parseInt(ss[0]);
		}

		if (PersistentStore.isTrialExpired(authCode))
		{
			GameEngine.showMessage("\u8acb\u6309\u4e0b\u78ba\u8a8d\u9375(\u529f\u80fd\u9375), \u958b\u59cb\u9a57\u8b49\u60a8\u7684\u6703\u54e1\u8eab\u4efd.( \u82e5\u9032\u884c\u7db2\u8def\u9023\u7dda\u6aa2\u9a57, \u53ef\u80fd\u9700\u664210~20\u79d2, \u8acb\u8010\u5fc3\u7b49\u5019 )");

			try
			{
				// Defaults to 20; only HOST mode changes it: a failed fetch gives 21, a reply
				// starting with '0' gives 2, and any other reply gives 10.
				status = 20;

				if (props[1].equals("HOST"))
				{
					PromptBox pb = new PromptBox();

					String s = props[2];
					int startIndex = 0;
					int endIndex = 0;
					String surl = GameEngine.splitString(s, ',')[0];
					startIndex = 0;
					endIndex = 0;
					s = surl;

					if ((s = Utils.fetchText(s, startIndex, endIndex)) == null)
						status = 21;
					else if (s.charAt(0) == '0')
						status = 2;
					else status = 10;
				}

				// Each listed status shows its message; other values show nothing here.
				switch (status)
				{
				case 10:
					GameEngine.showMessage("\u62b1\u6b49! \u60a8\u5fc5\u9808\u5148\u7533\u8acb\u6216\u7e8c\u8a02\u672c\u670d\u52d9\u624d\u80fd\u9032\u5165\u904a\u6232.");
					break;

				case 12:
					GameEngine.showMessage("\u62b1\u6b49!!\u60a8\u8f38\u5165\u7684\u5e8f\u865f\u932f\u8aa4\u5df2\u9054\u4e09\u6b21!!");
					break;

				case 21:
					GameEngine.showMessage("\u9023\u7dda\u7570\u5e38, \u8acb\u78ba\u8a8d\u5df2\u555f\u52d5\u7db2\u8def\u9023\u7d50\u529f\u80fd, \u6216\u8acb\u7a0d\u5f8c\u518d\u8a66, \u8b1d\u8b1d!");
					break;

				case 22:
				case 23:
					GameEngine.showMessage("\u5e8f\u865f\u8a8d\u8b49\u5931\u6557!!");
					break;
				}
			}
			catch (Exception e)
			{
				// Any exception, including charAt on an empty reply, resets status to 20.
				status = 20;
			}

			// Values 0..9 count as success: usage is recorded with true, and with the default
			// authCode 31 an extra message is shown.
			if (status <= 9 && status >= 0)
			{
				PersistentStore.recordUsage(true);

				if (authCode == 31)
					GameEngine.showMessage("\u8b1d\u8b1d\u60a8\u7e7c\u7e8c\u4f7f\u7528\u672c\u670d\u52d9, \u904a\u6a02\u6642\u9593\u5df2\u81ea\u52d5\u5ef6\u9577\u4e00\u500b\u6708.");
			}

			return status;
		}

		// When the trial has not expired, usage is recorded with false and 1 is returned without
		// any fetch.
		PersistentStore.recordUsage(false);
		return 1;
	}
}
