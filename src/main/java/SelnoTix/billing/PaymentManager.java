/*
 * Runs an in-app purchase flow for a numbered item on a MIDP device. purchase() loads the item
 * table cached in a record store, or rebuilt from SmsSendForm.registry. It then asks a billing
 * server over HTTP for the user's ids and the item's payment types, confirms with the user, and
 * pays either through the server or by SMS via SmsSendForm. Item table, record and display state
 * are static and shared by all calls, while payment-type data lives on the object.
 * initRecordStore, run by the four-argument constructor, must come first, since it creates the
 * shared listener instance and the itemData table that purchase() indexes. Dialogs block by
 * polling NetUtil flags that commandAction sets, so purchase() has to be called from a thread
 * other than the one delivering commands.
 */
package SelnoTix.billing;

import SelnoTix.sms.SmsSendForm;
import SelnoTix.util.RecordStoreOutputStream;
import SelnoTix.util.NetUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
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

public final class PaymentManager implements Runnable, CommandListener, ItemStateListener {
	private String userId;
	private String opId;
	private String itemCode;
	/**
	 * One row per item index with four columns, filled from the rate entry (columns 0 and 1) and
	 * the gameitem entry (columns 2 and 3); after a successful server query, purchase() overwrites
	 * a row from payTypes[0].
	 */
	public static String[][] itemData;
	/**
	 * One row per payment type returned by fetchPayTypes(), with six fields each; payTypeCount
	 * equals its length, and row 0 feeds the cache update and the SMS fallback text.
	 */
	private String[][] payTypes;
	private int payTypeCount;
	private String[] billingReply;
	private static RecordStore recordStore = null;
	/**
	 * Buffer of recordSize bytes that accessRecord(false) parses; it is replaced by record 1 only
	 * when initRecordStore has just added that record.
	 */
	private static byte[] recordBytes;
	private static int recordSize;
	/**
	 * Leading flag of the stored record; if it reads false, accessRecord rebuilds itemData from
	 * the registry.
	 */
	private static boolean recordLoaded;
	public static Display display;
	private static String testMode;
	/**
	 * Index into payTypes that payWithBillingMode() sends; purchase() resets it to 0 on every
	 * call.
	 */
	private static int selectedPayType;
	/**
	 * Built in fetchPayTypes() and sent, joined with itemCode, in both server queries.
	 */
	private static String selectedRate;
	private Form statusForm = new Form("網路連線中");
	private String version = "1.0";
	/**
	 * Shown by showProgress(n), which lists entries n down to 0.
	 */
	private static final String[] progressMessages;
	private static final String[] confirmMessages;
	private static String prefix;
	/**
	 * Set when loadItemData() cannot parse the registry; purchase() then returns false for every
	 * item.
	 */
	private static boolean dataError;
	private boolean showProgress;
	/**
	 * Shared object used as the command listener for dialogs and forms, created by
	 * initRecordStore().
	 */
	private static PaymentManager instance;

	static {
		PaymentManager.recordStore = null;
		progressMessages = new String[] { "初始化中...\n", "使用者資訊讀取中...\n", "金流資訊獲取中...\n", "金流資訊傳送中...\n" };
		confirmMessages = new String[] { "此商品價格為", "請問是否購買" };
		PaymentManager.prefix ="";
		PaymentManager.dataError = false;
	}

	public PaymentManager() {
		this.version = "1.0";
		this.showProgress = true;
	}

	/**
	 * Sets up shared state with a 300-byte record buffer and two item rows (initRecordStore
	 * allocates n2 + 1 rows), and sets the test value sent to the server to "0".
	 */
	public PaymentManager(final int rmsSize, final int itemId, final boolean paymentEnabled, final boolean sendMsg) {
		this.version = "1.0";
		this.showProgress = true;
		initRecordStore(300, 1);
		PaymentManager.testMode = "0";
		this.showProgress = true;
	}

	/**
	 * n is the record size in bytes and n2 + 1 the number of item rows. The store is opened with
	 * creation allowed. Only when it holds no record does this add a blank record, parse every row
	 * from the registry and write it back; an existing record is left for accessRecord(false) to
	 * read later. Any failure is logged and shown, and the store is closed in every case.
	 */
	private static void initRecordStore(final int n, final int n2) {
		try {
			PaymentManager.instance = new PaymentManager();
			PaymentManager.itemData = new String[n2 + 1][4];
			openStore(true);
			PaymentManager.recordSize = n;
			PaymentManager.recordBytes = new byte[n];
			if (PaymentManager.recordStore.getNumRecords() < 1) {
				// getRecord(1) below assumes this first added record got id 1, the same id
				// accessRecord(true) writes to.
				PaymentManager.recordStore.addRecord(PaymentManager.recordBytes, 0, PaymentManager.recordSize);
				PaymentManager.recordBytes = PaymentManager.recordStore.getRecord(1);
				PaymentManager.recordLoaded = true;
				for (int i = 0; i < PaymentManager.itemData.length; ++i) {
					// Example: entry "k=AB,Title" gives rate key "AB" (between '=' and the first
					// ','), so column 2 is "AB" and column 3 is "Title"; a rate entry "r/x150,9"
					// then gives column 0 "150" (from two characters after '/' up to the first
					// ',') and column 1 "9".
					final String s = (String) SmsSendForm.registry.get("gameitem" + NetUtil.padNumber(i, 3));
					final String s2 = (String) SmsSendForm.registry
							.get("rate-" + s.substring(s.indexOf("=") + 1, s.indexOf(",")));
					PaymentManager.itemData[i][0] = s2.substring(s2.indexOf("/") + 2, s2.indexOf(","));
					PaymentManager.itemData[i][1] = s2.substring(s2.indexOf(",") + 1, s2.length());
					PaymentManager.itemData[i][2] = s.substring(s.indexOf("=") + 1, s.indexOf(","));
					PaymentManager.itemData[i][3] = s.substring(s.indexOf(",") + 1, s.length());
				}
				accessRecord(true);
				for (int j = 0; j < PaymentManager.itemData.length; ++j) {
					for (int k = 0; k < PaymentManager.itemData[j].length; ++k) {
						System.out.println(
								" init  資料初始化 ItemData[" + j + "][" + k + "]=" + PaymentManager.itemData[j][k]);
					}
				}
			}
		} catch (Exception ex) {
			System.out.println("init-->" + ex.toString());
			showMessage("init-->" + ex.toString());
		} finally {
			closeStore(false);
		}
	}

	/**
	 * Rebuilds every itemData row from the registry with the same parsing as initRecordStore. A
	 * missing key or malformed entry throws, and then all rows are blanked and dataError is set,
	 * rather than leaving a partly filled table.
	 */
	private static void loadItemData() {
		PaymentManager.recordLoaded = true;
		try {
			for (int i = 0; i < PaymentManager.itemData.length; ++i) {
				final String s = (String) SmsSendForm.registry.get("gameitem" + NetUtil.padNumber(i, 3));
				final String s2 = (String) SmsSendForm.registry
						.get("rate-" + s.substring(s.indexOf("=") + 1, s.indexOf(",")));
				PaymentManager.itemData[i][0] = s2.substring(s2.indexOf("/") + 2, s2.indexOf(","));
				PaymentManager.itemData[i][1] = s2.substring(s2.indexOf(",") + 1, s2.length());
				PaymentManager.itemData[i][2] = s.substring(s.indexOf("=") + 1, s.indexOf(","));
				PaymentManager.itemData[i][3] = s.substring(s.indexOf(",") + 1, s.length());
			}
		} catch (Exception ex) {
			showMessage("can't fined SNS Data in the jar!");
			PaymentManager.dataError = true;
			for (int j = 0; j < PaymentManager.itemData.length; ++j) {
				PaymentManager.itemData[j][0] = "";
				PaymentManager.itemData[j][1] = "";
				PaymentManager.itemData[j][2] = "";
				PaymentManager.itemData[j][3] = "";
			}
		}
	}

	/**
	 * With b true, writes itemData to record 1 as a boolean true followed by four UTF strings per
	 * row. With b false, parses recordBytes in that same layout, so the row count must match what
	 * was written. A false flag or any read error falls back to loadItemData().
	 */
	private static void accessRecord(final boolean b) {
		DataInputStream dataInputStream = null;
		if (!b) {
			try {
				dataInputStream = new DataInputStream(
						new ByteArrayInputStream(PaymentManager.recordBytes, 0, PaymentManager.recordSize));
				PaymentManager.recordLoaded = dataInputStream.readBoolean();
				for (int i = 0; i < PaymentManager.itemData.length; ++i) {
					PaymentManager.itemData[i][0] = dataInputStream.readUTF();
					PaymentManager.itemData[i][1] = dataInputStream.readUTF();
					PaymentManager.itemData[i][2] = dataInputStream.readUTF();
					PaymentManager.itemData[i][3] = dataInputStream.readUTF();
				}
				if (!PaymentManager.recordLoaded) {
					loadItemData();
				}
			} catch (Exception ex2) {
				System.out.println("Load Record Exception->" + ex2.toString());
				loadItemData();
			} finally {
				try {
					dataInputStream.close();
				} catch (Exception ex3) {
					System.out.println("Load close() Exception->" + ex3.toString());
				}
			}
			return;
		}
		DataOutputStream dataOutputStream = null;
		try {
			// Writes go through RecordStoreOutputStream into record 1 of the same store name, with
			// recordBytes as its buffer.
			dataOutputStream = RecordStoreOutputStream.open(1, PaymentManager.recordBytes, 0, "StarBig2_Billing_rms");
			dataOutputStream.writeBoolean(true);
			for (int i = 0; i < PaymentManager.itemData.length; ++i) {
				dataOutputStream.writeUTF(PaymentManager.itemData[i][0]);
				dataOutputStream.writeUTF(PaymentManager.itemData[i][1]);
				dataOutputStream.writeUTF(PaymentManager.itemData[i][2]);
				dataOutputStream.writeUTF(PaymentManager.itemData[i][3]);
			}
		} catch (Exception ex4) {
			System.out.println(" Store Recore Exception->" + ex4.toString());
		} finally {
			try {
				dataOutputStream.close();
			} catch (Exception ex5) {
				System.out.println("寫入資訊時錯誤 " + ex5.toString());
			}
		}
	}

	/**
	 * Rebuilds the status form so message n is on top and message 0 is last; e.g. n = 2 shows the
	 * pay-info, user-info and initializing lines in that order. showDisplayable waits until the
	 * form is current.
	 */
	private void showProgress(final int n) {
		if (this.showProgress) {
			showDisplayable(this.statusForm);
			this.statusForm.append(PaymentManager.progressMessages[0]);
			this.statusForm.deleteAll();
			for (int i = n; i > -1; --i) {
				this.statusForm.append(PaymentManager.progressMessages[i]);
			}
		}
	}

	/**
	 * Fetches the user ids only while userId is null, so at most once per successful fetch, then
	 * the pay types. The result is only that of fetchPayTypes(), and any exception counts as
	 * failure, so purchase() takes the cached-data path.
	 */
	private boolean payByGprs() {
		boolean doGprsMode;
		try {
			this.showProgress(1);
			if (this.userId == null) {
				this.fetchUserInfo();
			}
			this.showProgress(2);
			doGprsMode = fetchPayTypes();
		} catch (Exception ex) {
			doGprsMode = false;
			System.out.println("doGprsMode is Fail");
		}
		return doGprsMode;
	}

	/**
	 * Shows an exclusive choice list of payTypes field 1 with one OK command, then waits in 200 ms
	 * steps until commandAction sets NetUtil.dismissed. The returned index starts as
	 * PaymentChoice's selected choice, which is 1 after any confirm() call, and only
	 * itemStateChanged can change it.
	 */
	private int choosePayType() {
		final Form form = new Form("資訊");
		form.addCommand(new Command("確認", 4, 1));
		form.setCommandListener(instance);
		showDisplayable(form);
		NetUtil.choiceGroup = new ChoiceGroup("請選擇付費方式", 1);
		for (int i = 0; i < this.payTypeCount; ++i) {
			NetUtil.choiceGroup.append(this.payTypes[i][1], null);
		}
		form.append(NetUtil.choiceGroup);
		NetUtil.selectedIndex = PaymentChoice.getSelectedChoice();
		NetUtil.dismissed = false;
		while (!NetUtil.dismissed) {
			NetUtil.sleep(200L);
		}
		return NetUtil.selectedIndex;
	}

	/**
	 * n indexes itemData and must be in range. display is kept for all later dialogs, and the
	 * displayable current on entry is shown again at the end. Returns true only when a server
	 * payment or an SMS send reports success.
	 */
	public final boolean purchase(final Display display, final Canvas canvas, final int n, final String s) {
		boolean b = false;
		PaymentManager.selectedPayType = 0;
		PaymentManager.selectedRate = "";
		PaymentManager.display = display;
		final Displayable current = display.getCurrent();
		new Thread(PaymentManager.instance).start();
		if (n >= PaymentManager.itemData.length || n < 0) {
			showMessage("錯誤的商品編號,此商品不存在");
			return false;
		}
		this.itemCode = NetUtil.padNumber(n, 3);
		// Loads the cached table, so the cached-data branch below still has row n if the server
		// cannot be reached.
		accessRecord(false);
		if (PaymentManager.dataError) {
			return false;
		}
		this.showProgress(0);
		if (this.payByGprs()) {
			this.showProgress(3);
			for (int i = 0; i < PaymentManager.itemData.length; ++i) {
				for (int j = 0; j < PaymentManager.itemData[i].length; ++j) {
					System.out.println(
							" 更新 前 ItemData[" + i + "][" + j + "]=" + PaymentManager.itemData[i][j]);
				}
			}
			// Row n takes payTypes[0] fields 3, 4 without its last three characters, 1 and 2, and
			// is then saved; e.g. field 4 "12000" becomes "12".
			PaymentManager.itemData[n][0] = this.payTypes[0][3];
			PaymentManager.itemData[n][1] = this.payTypes[0][4].substring(0, this.payTypes[0][4].length() - 3);
			PaymentManager.itemData[n][2] = this.payTypes[0][1];
			PaymentManager.itemData[n][3] = this.payTypes[0][2];
			accessRecord(true);
			for (int k = 0; k < PaymentManager.itemData.length; ++k) {
				for (int l = 0; l < PaymentManager.itemData[k].length; ++l) {
					System.out.println(
							" 連線後更新ItemData[" + k + "][" + l + "]=" + PaymentManager.itemData[k][l]);
				}
			}
			// With two types, the confirm text uses type 1 while the fallback uses type 0. With
			// more than two, the user picks, and choosing index 0 or a failed server payment goes
			// to SMS.
			switch (this.payTypeCount) {
			case 1:
				if (confirm(
						PaymentManager.prefix + PaymentManager.confirmMessages[0] + this.payTypes[0][2] + ":"
								+ this.payTypes[0][1] + "\n" + PaymentManager.confirmMessages[1],
						false)) {
					b = this.startCarrierBilling();
				} else {
					showMessage("扣款失敗,可能是網路不穩定,或取消商品.請再次嘗試購買");
				}
				break;
			case 2:
				final boolean confirmed = confirm(
						PaymentManager.prefix + PaymentManager.confirmMessages[0] + this.payTypes[1][2] + ":"
								+ this.payTypes[1][1] + "\n" + PaymentManager.confirmMessages[1],
						false);
				// Set before payWithBillingMode() so that call sends row 1.
				PaymentManager.selectedPayType = 1;
				if (confirmed) {
					if (this.payWithBillingMode()) {
						b = true;
					} else if (confirm("由於網路連線不正常,因此改用簡訊附費方式\n" + PaymentManager.prefix
							+ PaymentManager.confirmMessages[0] + this.payTypes[0][2] + ":"
							+ this.payTypes[0][1] + "\n" + PaymentManager.confirmMessages[1],
							false)) {
						b = this.startCarrierBilling();
					} else {
						showMessage("扣款失敗,可能是網路不穩定,或取消商品.請再次嘗試購買");
					}
				} else {
					showMessage("扣款失敗,可能是網路不穩定,或取消商品.請再次嘗試購買");
				}
				break;
			default://多種付費方式
				if ((PaymentManager.selectedPayType = this.choosePayType()) != 0
						&& this.payWithBillingMode()) {
					b = true;
				} else {
					b = this.startCarrierBilling();
				}
				break;
			}//switch
			for (int i = 0; i < this.payTypes.length; ++i) {
				for (int j = 0; j < this.payTypes[i].length; ++j) {
					System.out.println(
							"ItemPayType[" + i + "][" + j + "]=" + this.payTypes[i][j]);
				}
			}
		} else {
			// Cached-data path: the confirm text uses columns 3 and 2 of row n.
			this.showProgress(3);
			if (confirm(
					PaymentManager.prefix + PaymentManager.confirmMessages[0] + PaymentManager.itemData[n][3] + ":"
							+ PaymentManager.itemData[n][2] + "\n" + PaymentManager.confirmMessages[1],
					false)) {
				b = this.startCarrierBilling();
			} else {
				showMessage("扣款失敗,可能是網路不穩定,或取消商品.請再次嘗試購買");
			}
		}
		NetUtil.dismissed = false;
		showDisplayable(current);
		return b;
	}

	/**
	 * Queries the user-info action, where a reply of "-1" means failure. The third ';' field holds
	 * both ids: e.g. "a;b;k=7,u1" gives opId "7" and userId "u1". Returning from finally drops any
	 * exception, so errors yield false.
	 */
	private boolean fetchUserInfo() {
		boolean b = false;
		try {
			final String cutText = NetUtil.fetchText("http://pay.billing.example/igb/api/?ac=userinfo&ver="
					+ this.version + "&test=" + PaymentManager.testMode, 0, 0);
			System.out.println("TheData=" + cutText);
			if (!cutText.equals("-1")) {
				b = true;
				final String[] split = NetUtil.split(cutText, ';');
				this.opId = split[2].substring(split[2].indexOf("=") + 1, split[2].indexOf(","));
				this.userId = split[2].substring(split[2].indexOf(",") + 1, split[2].length());
				System.out.println("OPID=" + this.opId);
				System.out.println("UserID=" + this.userId);
			}
		} catch (Exception ex) {
			System.out.println("getUid-->" + ex.toString());
			b = false;
		} finally {
			return b;
		}
	}

	/**
	 * Builds selectedRate from the item's rate entry (columns 0 and 1 joined), then asks the
	 * server for pay types. In the reply split on ';', field 1 is the type count and field 2 holds
	 * type 0 with five comma fields (field 5 set to ""). Each later field holds one more type with
	 * six fields, and text up to each '=' is dropped. E.g. "x;2;t=A,B,C,D,E;t=F,G,H,I,J,K" gives
	 * payTypes[0] = A to E and payTypes[1] = F to K.
	 */
	private boolean fetchPayTypes() {
		boolean b = false;
		try {
			final String s = (String) SmsSendForm.registry.get("gameitem" + this.itemCode);
			final String substring = s.substring(s.indexOf("=") + 1, s.indexOf(","));
			final String string = (String) SmsSendForm.registry.get("rate-" + substring);
			PaymentManager.selectedRate = string.substring(string.indexOf("/") + 2, string.indexOf(","))
					+ string.substring(string.indexOf(",") + 1, string.length());
			System.out.println("SelectRate=" + PaymentManager.selectedRate);
			final String cutText = NetUtil.fetchText("http://pay.billing.example/igb/api/?do=query&ac=smbody&smbody="
					+ PaymentManager.selectedRate + this.itemCode + "&ver=" + this.version + "&inf=" + this.opId + ","
					+ this.userId, 0, 1);
			System.out.println("TheData=" + cutText);
			if (!cutText.equals("-1")) {
				final String[] split = NetUtil.split(cutText, ';');
				final String[] split2 = NetUtil.split(split[2], ',');
				this.payTypeCount = Integer.parseInt(split[1]);
				this.payTypes = new String[Integer.parseInt(split[1])][6];
				if (this.payTypeCount > 1) {
					for (int i = 0; i < Integer.parseInt(split[1]); ++i) {
						if (i == 0) {
							this.payTypes[0][0] = split2[0].substring(split2[0].indexOf("=") + 1,
									split2[0].length());
							this.payTypes[0][1] = split2[1];
							this.payTypes[0][2] = split2[2];
							this.payTypes[0][3] = split2[3];
							this.payTypes[0][4] = split2[4];
							this.payTypes[0][5] = "";
						} else {
							final String[] split3 = NetUtil.split(split[3 + (i - 1)], ',');
							this.payTypes[1 + (i - 1)][0] = split3[0].substring(split3[0].indexOf("=") + 1,
									split3[0].length());
							this.payTypes[1 + (i - 1)][1] = split3[1];
							this.payTypes[1 + (i - 1)][2] = split3[2];
							this.payTypes[1 + (i - 1)][3] = split3[3];
							this.payTypes[1 + (i - 1)][4] = split3[4];
							this.payTypes[1 + (i - 1)][5] = split3[5];
						}
					}
				} else {
					this.payTypes[0][0] = split2[0].substring(split2[0].indexOf("=") + 1,
							split2[0].length());
					this.payTypes[0][1] = split2[1];
					this.payTypes[0][2] = split2[2];
					this.payTypes[0][3] = split2[3];
					this.payTypes[0][4] = split2[4];
					this.payTypes[0][5] = "";
				}
				b = true;
			}
		} catch (Exception ex) {
			System.out.println("Analyze-->" + ex.toString());
		} finally {
			return b;
		}
	}

	/**
	 * Passes SmsSendForm the numeric item index, parsed back from the padded itemCode.
	 */
	private boolean startCarrierBilling() {
		return new SmsSendForm().sendSms(PaymentManager.display, Integer.parseInt(this.itemCode));
	}

	/**
	 * Sends the chosen type's six fields (each followed by a comma), the rate plus item code, and
	 * both ids, all URL-encoded as UTF-8. Payment fails when the comma-split reply's third field
	 * reads "0" from its fifth character on, e.g. "stat0", and the fourth field is then shown. Any
	 * exception, including a reply with too few fields, also returns false.
	 */
	private boolean payWithBillingMode() {
		boolean b;
		try {
			final String s = NetUtil.urlEncode(PaymentManager.selectedRate + this.itemCode, "UTF8");
			final String urlEncode = NetUtil.urlEncode(
					this.payTypes[PaymentManager.selectedPayType][0] + ","
							+ this.payTypes[PaymentManager.selectedPayType][1] + ","
							+ this.payTypes[PaymentManager.selectedPayType][2] + ","
							+ this.payTypes[PaymentManager.selectedPayType][3] + ","
							+ this.payTypes[PaymentManager.selectedPayType][4] + ","
							+ this.payTypes[PaymentManager.selectedPayType][5] + ",",
					"UTF8");
			final String urlEncode2 = NetUtil.urlEncode(this.opId + "," + this.userId, "UTF8");
			final String urlEncode3 = NetUtil.urlEncode(this.version, "UTF8");
			final String string = "http://pay.billing.example/igb/api/index.php?do=igb&ac=pay&igb=" + urlEncode
					+ "&smbody=" + s + "&inf=" + urlEncode2 + "&ver=" + urlEncode3;
			final String cutText = NetUtil.fetchText(string, 0, 1);
			this.billingReply = NetUtil.split(cutText, ',');
			b = true;
			if (this.billingReply[2].substring(4).equals("0")) {
				b = false;
				showMessage("無法正確取得使用者資料\n" + this.billingReply[3]);
			}
		} catch (Exception ex) {
			System.out.println("billing_Mode error -->" + ex.toString());
			b = false;
		}
		return b;
	}

	/**
	 * Any command on a displayable using this listener ends the current polling wait.
	 */
	public final void commandAction(final Command command, final Displayable displayable) {
		NetUtil.dismissed = true;
	}

	/**
	 * Keeps NetUtil.selectedIndex in step with the choice list, and choosePayType() returns that
	 * value once dismissed.
	 */
	public final void itemStateChanged(final Item item) {
		NetUtil.selectedIndex = NetUtil.choiceGroup.getSelectedIndex();
	}

	/**
	 * Display.setCurrent may take effect later, so this polls every 100 ms and blocks the caller
	 * until the requested displayable is current.
	 */
	public static void showDisplayable(final Displayable current) {
		PaymentManager.display.setCurrent(current);
		while (PaymentManager.display.getCurrent() != current) {
			NetUtil.sleep(100L);
		}
	}

	private static void showMessage(final String s) {
		NetUtil.showMessageDialog("訊息", s, "確定", null, PaymentManager.display, PaymentManager.instance);
	}

	/**
	 * Sets the confirm choice to 0 and the selected choice to 1, then shows a two-button dialog.
	 * The result is true only when NetUtil.selectedIndex ends as 0. This call also changes the
	 * default index that choosePayType() starts from.
	 */
	private static boolean confirm(final String s, final boolean b) {
		PaymentChoice.setSelectedChoice(PaymentChoice.setConfirmChoice(0) + 1);
		NetUtil.showChoiceDialog("訊息", s, "取消", "確定", null, PaymentManager.display, PaymentManager.instance);
		return NetUtil.selectedIndex != PaymentChoice.getSelectedChoice()
				&& NetUtil.selectedIndex == PaymentChoice.getConfirmChoice();
	}

	/**
	 * Empty, so the thread that purchase() starts ends at once.
	 */
	public final void run() {
	}

	/**
	 * Opens only when no handle is held, so repeated calls reuse one handle; b allows the store to
	 * be created.
	 */
	private static void openStore(final boolean b) throws RecordStoreException {
		if (PaymentManager.recordStore == null) {
			PaymentManager.recordStore = RecordStore.openRecordStore("StarBig2_Billing_rms", b);
		}
	}

	/**
	 * Reopens without creating if needed so the loop has a handle, then keeps closing until RMS
	 * throws, which undoes every nested open of the store. Errors are ignored, and the handle is
	 * cleared so the next openStore() opens again.
	 */
	private static void closeStore(final boolean b) {
		try {
			openStore(false);
			try {
				// keep closing until the store reports it is no longer open
				while (true) {
					PaymentManager.recordStore.closeRecordStore();
				}
			} catch (RecordStoreException ex) {
			}
		} catch (RecordStoreException ex2) {
		}
		PaymentManager.recordStore = null;
	}
}
