/*
 * Runs an in-game purchase on a J2ME device: the four-argument constructor builds a shared item
 * table from SmsSender.pending and saves it in a record store. purchaseItem then reloads that
 * table, asks the billing server for the user and the item's payment options, and has the user
 * confirm before paying by SMS through SmsSender or by an online pay request. Most state is static
 * (the display, the single listener instance, the record store and the item table), so the
 * constructor must run before purchaseItem. Dialogs block by polling NetUtil flags that
 * commandAction and the dialog helpers set.
 */
package BeltaBex.billing;

import BeltaBex.data.SmsSender;
import BeltaBex.ut.NetUtil;
import BeltaBex.ut.RecordOutputStream;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class BillingManager
  implements Runnable, CommandListener, ItemStateListener
{
	/**
	 * Set by fetchUserInfo; while it is null, prepareOrder asks the server for user info again.
	 */
	private String sessionKey;

	private String userId;

	/**
	 * Three-digit item number built by purchaseItem; it is the suffix of the "gameitem" lookup
	 * and, parsed back to an int, the SMS item number.
	 */
	private String itemCode;

	/**
	 * One row of four strings per item: columns 0 and 1 come from the item's rate entry, and
	 * columns 2 and 3 from its "gameitem" entry.
	 */
	public static String[][] itemTable;

	/**
	 * Six fields per payment option, filled by fetchOrderInfo; row 0 is the first option, and its
	 * sixth field is always empty.
	 */
	private String[][] payOptions;

	private int optionCount;

	private String[] payResponse;

	private static RecordStore recordStore = null;

	private static byte[] recordData;

	private static int recordSize;

	private static boolean recordsReady;

	private static Display display;

	private static String testMode;

	/**
	 * Row of payOptions that payOnline sends; 0 means the first option.
	 */
	private static int payMode;

	/**
	 * Both parts of the rate entry joined together; sent to the server ahead of itemCode.
	 */
	private static String rateCode;

	private Form waitForm = new Form("網路連線中");

	private String version = "1.0";

	private static final String[] loadingMessages = { "初始化中...\n", "使用者資訊讀取中...\n", "金流資訊獲取中...\n", "金流資訊傳送中...\n" };

	private static final String[] priceMessages = { "此商品價格為", "請問是否購買" };

	private static String prefix = "";

	/**
	 * Set by loadItemTable when it cannot parse the pending entries; purchaseItem then stops.
	 */
	private static boolean loadFailed = false;

	private boolean showProgress = true;

	/**
	 * Shared listener for every form and dialog, created in initRecordStore.
	 */
	private static BillingManager instance;

	public BillingManager()
	{
		super();
	}

	public BillingManager(int firstValue, int secondValue, boolean firstFlag, boolean secondFlag)
	{
		// The arguments are not used; the store always gets 300 bytes and two item rows.
		initRecordStore(300, 1);
		testMode = "0";
		showProgress = true;
	}

	/**
	 * Creates the single instance and a table of maxNo + 1 rows. Only when the store has no
	 * records does it add one zeroed record of recordid bytes, fill the table from the pending
	 * entries and save it. Any failure is swallowed, and the store is closed on every path.
	 */
	private static void initRecordStore(int recordid, int maxNo)
	{
		try
		{
			instance = new BillingManager();
			itemTable = new String[maxNo + 1][4];
			openRecordStore(true);
			recordSize = recordid;
			recordData = new byte[recordSize];

			if (recordStore.getNumRecords() < 1)
			{
				recordStore.addRecord(recordData, 0, recordSize);
				recordData = recordStore.getRecord(1);
				recordsReady = true;

				for (int a = 0; a < itemTable.length; a++)
				{
					// If the entry is "k=R1,Sword", the rate key is R1 (between '=' and the first
					// comma) and the name part is Sword; the rate entry is then looked up as
					// "rate-R1".
					String t = (String) SmsSender.pending.get("gameitem" + NetUtil.formatThreeDigits(a, 3));
					String c = (String) SmsSender.pending.get("rate-"
							+ t.substring(t.indexOf("=") + 1, t.indexOf(",")));

					// The amount starts two characters after the '/' and ends at the first comma,
					// so "p//30,abc" gives 30; the text after that comma, abc, goes to column 1.
					itemTable[a][0] = c.substring(c.indexOf("/") + 2, c.indexOf(","));
					itemTable[a][1] = c.substring(c.indexOf(",") + 1, c.length());
					itemTable[a][2] = t.substring(t.indexOf("=") + 1, t.indexOf(","));
					itemTable[a][3] = t.substring(t.indexOf(",") + 1, t.length());
				}
				syncRecordStore(true);
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			closeRecordStore(false);
		}
	}

	/**
	 * Rebuilds every row from SmsSender.pending using the same parsing as initRecordStore; if any
	 * entry is missing or malformed, every row is blanked and loadFailed is set.
	 */
	private static void loadItemTable()
	{
		recordsReady = true;

		try
		{
			for (int a = 0; a < itemTable.length; a++)
			{
				String t = (String) SmsSender.pending
						.get("gameitem" + NetUtil.formatThreeDigits(a, 3));
				String c = (String) SmsSender.pending.get("rate-"
						+ t.substring(t.indexOf("=") + 1, t.indexOf(",")));

				itemTable[a][0] = c.substring(c.indexOf("/") + 2, c.indexOf(","));
				itemTable[a][1] = c.substring(c.indexOf(",") + 1, c.length());
				itemTable[a][2] = t.substring(t.indexOf("=") + 1, t.indexOf(","));
				itemTable[a][3] = t.substring(t.indexOf(",") + 1, t.length());

			}

		}
		catch (Exception e)
		{
			loadFailed = true;
			for (int a = 0; a < itemTable.length; a++)
			{
				itemTable[a][0] = "";
				itemTable[a][1] = "";
				itemTable[a][2] = "";
				itemTable[a][3] = "";
			}
		}
	}

	/**
	 * With saveData true, writes a true flag and then the four strings of each row into record
	 * RS_ID through RecordOutputStream. Otherwise it reads the same layout from the first
	 * recordSize bytes of recordData. It falls back to loadItemTable when the flag reads false, or
	 * when the read throws on short or corrupt data.
	 */
	private static void syncRecordStore(final boolean saveData)
	{
		if (saveData)
		{
			DataOutputStream os = null;
			try
			{
				os = RecordOutputStream.open(RS_ID, recordData, 0, RS_NAME);
				// Marks the record as filled, because a zeroed record reads back false and forces
				// a rebuild.
				os.writeBoolean(true);
				for (int a = 0; a < itemTable.length; a++)
				{
					os.writeUTF(itemTable[a][0]);
					os.writeUTF(itemTable[a][1]);
					os.writeUTF(itemTable[a][2]);
					os.writeUTF(itemTable[a][3]);
				}
			}
			catch (Exception e)
			{
			}
			finally
			{
				try
				{
					os.close();
				}
				catch (Exception e)
				{
				}
			}
		}
		else
		{
			DataInputStream is = null;
			try
			{
				is = new DataInputStream(new ByteArrayInputStream(recordData, 0, recordSize));
				recordsReady = is.readBoolean();
				for (int a = 0; a < itemTable.length; a++)
				{
					itemTable[a][0] = is.readUTF();
					itemTable[a][1] = is.readUTF();
					itemTable[a][2] = is.readUTF();
					itemTable[a][3] = is.readUTF();

				}

				if (!recordsReady)
				{
					loadItemTable();
				}
			}
			catch (Exception e)
			{
				loadItemTable();
			}
			finally
			{
				try
				{
					is.close();
				}
				catch (Exception e)
				{
				}
			}
		}
	}

	public void run()
	{
	}

	/**
	 * Shows the wait form with progress lines from index down to 0, newest first; does nothing
	 * when showProgress is false.
	 */
	private void showLoadingMessage(final int index)
	{
		if (showProgress)
		{
			switchDisplay(waitForm);
			waitForm.append(loadingMessages[0]);
			waitForm.deleteAll();
			for (int i = index; i > -1; --i)
			{
				waitForm.append(loadingMessages[i]);
			}
		}
	}

	/**
	 * Fetches user info only while no session key is held, then the payment options. Only
	 * fetchOrderInfo's result decides the return value, and any exception gives false.
	 */
	private boolean prepareOrder()
	{
		boolean successful = false;
		try
		{
			showLoadingMessage(1);
			if (sessionKey == null)
			{
				fetchUserInfo();
			}
			showLoadingMessage(2);
			successful = fetchOrderInfo();
		}
		catch (Exception exception)
		{
			successful = false;
		}
		return successful;
	}

	/**
	 * Lists each option's second field in an exclusive choice group. It then blocks, polling every
	 * 200 ms, until commandAction sets NetUtil.dismissed, and the selected index becomes payMode.
	 */
	private int selectPayOption()
	{
		Form form = new Form("資訊");
		final Command okCmd = new Command("確認", Command.OK, 1);
		form.addCommand(okCmd);
		form.setCommandListener(instance);
		switchDisplay(form);
		NetUtil.secondOptionGroup = new ChoiceGroup("請選擇付費方式", Choice.EXCLUSIVE);
		for (int i = 0; i < optionCount; ++i)
		{
			NetUtil.secondOptionGroup.append(payOptions[i][1], null);
		}
		form.append(NetUtil.secondOptionGroup);
		NetUtil.selectedIndex = DialogResult.getCancelCode();
		NetUtil.dismissed = false;
		while (!NetUtil.dismissed)
		{
			NetUtil.sleep(200L);
		}
		return NetUtil.secondOptionGroup.getSelectedIndex();
	}

	// index=商品編號,name=商品名稱
	public final boolean purchaseItem(final Display display, final Canvas canvas, final int index,
			final String name)
	{
		// Checks the index and reloads the table. If the server answers, the item's row is
		// overwritten with the first option and saved, and the flow depends on the option count:
		// one option confirms and pays by SMS, two options confirm the second and try it online
		// with an SMS fallback, and more let the user pick. With no server answer, the stored row
		// is shown and paid by SMS.
		boolean successful = false;
		payMode = 0;
		rateCode = "";
		BillingManager.display = display;
		final Displayable previousDisplayable = display.getCurrent();
		final Thread t = new Thread(instance);
		t.start();
		// 如果編號比商品資料庫大,或是負值
		if (index >= itemTable.length || index < 0)
		{
			showAlert("錯誤的商品編號,此商品不存在");
			return false;
		}
		itemCode = NetUtil.formatThreeDigits(index, 3);
		loadFailed = false;
		// Reloads the table from the record store; a parse failure in loadItemTable sets
		// loadFailed and ends the purchase here.
		syncRecordStore(false);
		if (loadFailed)
		{
			return false;
		}
		showLoadingMessage(0);
		if (prepareOrder())
		{
			showLoadingMessage(3);
			for (int a = 0; a < itemTable.length; a++)
			{
				for (int b = 0; b < itemTable[a].length; b++)
				{
					System.out.println(" 更新 前 ItemData[" + a + "][" + b + "]=" + itemTable[a][b]);
				}
			}
			// Column 0 takes option field 3; column 1 takes option field 4 without its last three
			// characters ("12345" gives "12"); columns 2 and 3 take option fields 1 and 2. The
			// no-server branch below prints columns 3 and 2.
			itemTable[index][0] = payOptions[0][3];
			itemTable[index][1] = payOptions[0][4].substring(0,
					payOptions[0][4].length() - 3);
			itemTable[index][2] = payOptions[0][1];
			itemTable[index][3] = payOptions[0][2];
			syncRecordStore(true);
			switch (optionCount)
			{
				case 1:
				{
					final boolean paySuccess = confirm(prefix + priceMessages[0]
							+ payOptions[0][2] + ":" + payOptions[0][1] + "\n" + priceMessages[1],
							false);
					if (paySuccess)
					{
						successful = startPayment();
					}
					else
					{
						showAlert("扣款失敗,可能是網路不穩定,或取消商品.請再次嘗試購買");
					}
				}
					break;
				case 2:
				{
					boolean paySuccess = confirm(prefix + priceMessages[0]
							+ payOptions[1][2] + ":" + payOptions[1][1] + "\n" + priceMessages[1],
							false);
					// payOnline reads payMode, so the second option row is sent online; the SMS
					// fallback uses only itemCode.
					payMode = 1;
					if (paySuccess)
					{
						if (payOnline())
						{
							successful = true;
						}
						else
						{
							paySuccess = confirm("由於網路連線不正常,因此改用簡訊附費方式" + "\n" + prefix
									+ priceMessages[0] + payOptions[0][2] + ":" + payOptions[0][1]
									+ "\n" + priceMessages[1], false);
							if (paySuccess)
							{
								successful = startPayment();
							}
							else
							{
								showAlert("扣款失敗,可能是網路不穩定,或取消商品.請再次嘗試購買");
							}
						}
					}
					else
					{
						showAlert("扣款失敗,可能是網路不穩定,或取消商品.請再次嘗試購買");
					}
				}
					break;
				default:
					// Picking the first entry (index 0) pays by SMS; any other index tries that
					// row online, then falls back to SMS without asking again.
					payMode = selectPayOption();
					if (payMode == 0)
					{
						successful = startPayment();
					}
					else
					{
						if (payOnline())
						{
							successful = true;
						}
						else
						{
							successful = startPayment();
						}
					}
					break;
			}
		}
		else
		{
			showLoadingMessage(3);
			
			// No server answer: the price shown comes from the stored row.
			boolean paySuccess = confirm(prefix + priceMessages[0] + itemTable[index][3] + ":"
					+ itemTable[index][2] + "\n" + priceMessages[1], false);
			if (paySuccess)
			{
				successful = startPayment();
			}
			else
			{
				showAlert("扣款失敗,可能是網路不穩定,或取消商品.請再次嘗試購買");
			}
		}
		// Clears the dismissal flag so the next blocking dialog waits again.
		NetUtil.dismissed = false;

		switchDisplay(previousDisplayable);
		if (successful)
		{
			return true;
		}
		return false;
	}

	/**
	 * A reply of "-1" means failure. Otherwise the third ';' field holds "key=userId,sessionKey",
	 * so "a;b;u=42,k9" gives userId 42 and sessionKey k9.
	 */
	private boolean fetchUserInfo()
	{
		boolean successful = false;
		try
		{
			final String fetchResult = NetUtil.fetchTextWithEncoding(
					"http://billing.example/igb/api/?ac=userinfo&ver=" + version + "&test=" + testMode, 0,
					0);
			if (!fetchResult.equals("-1"))
			{
				successful = true;
				final String userInfoArgs[] = NetUtil.split(fetchResult, ';');
				userId = userInfoArgs[2].substring(userInfoArgs[2].indexOf("=") + 1,
						userInfoArgs[2].indexOf(","));
				sessionKey = userInfoArgs[2].substring(userInfoArgs[2]
						.indexOf(",") + 1, userInfoArgs[2].length());
		
			}
		}
		catch (Exception exception)
		{
			return false;
		}
		catch (Throwable throwable)
		{
			return successful;
		}
		return successful;
	}

	/**
	 * Builds rateCode for itemCode, queries the server and parses the ';' reply. Field 1 is the
	 * option count, field 2 is the first option's comma list, and fields 3 onward hold one comma
	 * list per further option. Further options keep six fields; the first keeps five, and its
	 * sixth is set empty.
	 */
	private boolean fetchOrderInfo()
	{
		boolean successful = false;
		try
		{
			final String t = (String) SmsSender.pending.get("gameitem"
					+ itemCode);
			final String c = (String) SmsSender.pending.get("rate-"
					+ t.substring(t.indexOf("=") + 1, t.indexOf(",")));
			// A rate entry "p//30,abc" yields rateCode "30abc".
			rateCode = c.substring(c.indexOf("/") + 2, c.indexOf(","))
					+ c.substring(c.indexOf(",") + 1, c.length());
			final String fetchResult = NetUtil.fetchTextWithEncoding("http://billing.example/igb/"
					+ "api/?do=query&ac=smbody" + "&smbody=" + rateCode + itemCode + "&ver="
					+ version + "&inf=" + userId + "," + sessionKey, 0, 1);
			if (!fetchResult.equals("-1"))
			{
				final String mainResponseArgs[] = NetUtil.split(fetchResult, ';');
				final String responseOptionArgs[] = NetUtil.split(
						mainResponseArgs[2], ',');
				optionCount = Integer.parseInt(mainResponseArgs[1]);
				payOptions = new String[Integer.parseInt(mainResponseArgs[1])][6];
				// A count of 0 leaves no row 0, so the else branch throws and the query returns
				// false.
				if (optionCount > 1)
				{
					for (int a = 0; a < Integer.parseInt(mainResponseArgs[1]); ++a)
					{
						if (a == 0)
						{
							payOptions[0][0] = responseOptionArgs[0].substring(
									responseOptionArgs[0].indexOf("=") + 1,
									responseOptionArgs[0].length());
							payOptions[0][1] = responseOptionArgs[1];
							payOptions[0][2] = responseOptionArgs[2];
							payOptions[0][3] = responseOptionArgs[3];
							payOptions[0][4] = responseOptionArgs[4];
							payOptions[0][5] = "";
						}
						else
						{
							// With a count of 3, rows 1 and 2 come from reply fields 3 and 4.
							final String extraOptionArgs[] = NetUtil.split(mainResponseArgs[3
									+ (a - 1)], ',');
							payOptions[1 + (a - 1)][0] = extraOptionArgs[0].substring(
									extraOptionArgs[0].indexOf("=") + 1,
									extraOptionArgs[0].length());
							payOptions[1 + (a - 1)][1] = extraOptionArgs[1];
							payOptions[1 + (a - 1)][2] = extraOptionArgs[2];
							payOptions[1 + (a - 1)][3] = extraOptionArgs[3];
							payOptions[1 + (a - 1)][4] = extraOptionArgs[4];
							payOptions[1 + (a - 1)][5] = extraOptionArgs[5];
						}
					}
				}
				else
				{
					payOptions[0][0] = responseOptionArgs[0].substring(
							responseOptionArgs[0].indexOf("=") + 1,
							responseOptionArgs[0].length());
					payOptions[0][1] = responseOptionArgs[1];
					payOptions[0][2] = responseOptionArgs[2];
					payOptions[0][3] = responseOptionArgs[3];
					payOptions[0][4] = responseOptionArgs[4];
					payOptions[0][5] = "";
				}
				successful = true;
			}
		}
		catch (Exception exception)
		{
			return false;
		}
		catch (Throwable throwable)
		{
			return false;
		}
		return successful;
	}

	/**
	 * Pays by SMS through SmsSender for the numeric item code and returns its result.
	 */
	private boolean startPayment()
	{
		SmsSender sm = new SmsSender();
		return sm.sendSms(display, Integer.parseInt(itemCode));
	}

	/**
	 * Sends the selected option's six fields, the rate-and-item code, the user info and the
	 * version in one pay request, each URL-encoded as UTF-8. A reply whose third comma field is
	 * "0" after its first four characters counts as refused, and its fourth field is shown. Any
	 * exception, including a short reply, returns false.
	 */
	private boolean payOnline()
	{
		boolean successful = false;
		try
		{
			String fetchResult;
			String fetchUrl = "";
			fetchUrl = fetchUrl
					+ NetUtil.urlEncode(payOptions[payMode][0] + "," + payOptions[payMode][1]
							+ "," + payOptions[payMode][2] + "," + payOptions[payMode][3] + ","
							+ payOptions[payMode][4] + "," + payOptions[payMode][5] + ",", "UTF8");
			fetchUrl += "&smbody=" + NetUtil.urlEncode(rateCode + itemCode, "UTF8");
			fetchUrl += "&inf=" + NetUtil.urlEncode(userId + "," + sessionKey, "UTF8");
			fetchUrl += "&ver=" + NetUtil.urlEncode(version, "UTF8");
			fetchResult = NetUtil.fetchTextWithEncoding("http://billing.example/igb/api/index.php?do=igb&ac=pay"
					+ "&igb=" + fetchUrl, 0, 1);
			successful = true;
			payResponse = NetUtil.split(fetchResult, ',');
			if (payResponse[2].substring(4).equals("0"))
			{
				successful = false;
				showAlert("無法正確取得使用者資料\n" + payResponse[3]);
			}
		}
		catch (Exception exception)
		{
			successful = false;
		}
		return successful;
	}

	/**
	 * Copies the selection of NetUtil.optionGroup into NetUtil.selectedIndex each time the user
	 * changes it.
	 */
	public final void itemStateChanged(final Item item)
	{
		NetUtil.selectedIndex = NetUtil.optionGroup.getSelectedIndex();
	}

	/**
	 * Blocks, polling every 100 ms, until the display reports next as current, since setCurrent
	 * may take effect later.
	 */
	public static void switchDisplay(final Displayable next)
	{
		display.setCurrent(next);
		while (display.getCurrent() != next)
		{
			NetUtil.sleep(100L);
		}
	}

	/**
	 * Any command ends the blocking wait in selectPayOption by setting the shared flag.
	 */
	public final void commandAction(final javax.microedition.lcdui.Command command, final Displayable displayable)
	{
		NetUtil.dismissed = true;
	}

	private static void showAlert(final String message)
	{
		NetUtil.showMessageAndWait("訊息", message, "確定", null, display, instance);
	}

	/**
	 * Fixes the codes to OK 0 and cancel 1, shows a two-button dialog and waits for it. Any
	 * selectedIndex other than the OK code gives false.
	 */
	private static boolean confirm(final String text, final boolean waitForSelect)
	{
		DialogResult.setOkCode(0);
		DialogResult.setCancelCode(1);
		NetUtil.showChoiceAndWait("訊息", text, "取消", "確定", null, display, instance);
		if (NetUtil.selectedIndex == DialogResult.getCancelCode())
		{
			return false;
		}
		if (NetUtil.selectedIndex == DialogResult.getOkCode())
		{
			return true;
		}
		return false;
	}

	private static final int RS_ID = 1;

	private static final String RS_NAME = "StarCChess_Billing_rms";

	/**
	 * Opens lazily and keeps one shared handle; with create true, the store is made if it does not
	 * exist.
	 */
	private static void openRecordStore(final boolean create) throws RecordStoreException
	{
		if (recordStore == null)
		{
			recordStore = RecordStore.openRecordStore(RS_NAME, create);
		}
	}

	private static void closeRecordStore(final boolean premature)
	{
		try
		{
			openRecordStore(false);
			// Closes repeatedly until every open reference is released and closing fails.
			while (true)
			{
				recordStore.closeRecordStore();
			}
		}
		catch (RecordStoreException e)
		{
			// Clearing the handle makes the next openRecordStore open the store again.
			recordStore = null;
		}
	}
}
