/*
 * Runs an in-game purchase: item prices and tokens come from the SMS catalog table or a serialized
 * record, a billing server is asked for the user's id and key and for the payment methods of the
 * chosen item, and the player confirms in blocking dialogs before paying through the server or by
 * SMS. Most state is static and shared, so the four-argument constructor must run first to create
 * the instance and item table that purchaseItem uses. The dialogs block by polling NetUtil flags
 * that commandAction sets, so purchaseItem holds its calling thread until the player answers.
 */
package Cytevan.billing;

import Cytevan.sms.SmsSender;
import Cytevan.util.NetUtil;
import Cytevan.util.RmsStreams;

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

/**
 * The payment flow.
 */
public final class PaymentFlow implements Runnable, CommandListener, ItemStateListener {
	//金流計費系統參數 begin
	//個人資訊
	private String userKey = null;
	/**
	 * Filled by fetchUserInfo; once userKey is non-null, later purchases skip the user-info
	 * request.
	 */
	private String userId = null;

	/**
	 * Used in catalog keys and request bodies, and parsed back to an int for the SMS payment.
	 */
	private String itemIndexText = null;//本次購買商品的ItemIndex
	/**
	 * One row per item; initStore sizes it to smsId+1 rows, and purchaseItem overwrites a row from
	 * the server's first payment choice.
	 */
	public static String[][] itemData = null;//商品資料index->0:price ; 1:token ; 2:name ; 3:description
	/**
	 * Six fields per payment method as parsed by fetchItemChoices; row 0 has an empty sixth field,
	 * and column 1 is the label shown to the player.
	 */
	private String[][] choices = null;//可以允許的付款方式
	/**
	 * Method count reported by the server; it picks the branch taken in purchaseItem.
	 */
	private int choiceCount = 0;
	private String[] responseParts = null;
	//金流計費系統參數 end
	private static RecordStore recordStore = null;
	/**
	 * Serialized item table: a boolean loaded flag followed by four UTF strings per row, in row
	 * order, in a buffer recordSize bytes long.
	 */
	private static byte[] recordData;
	private static int recordSize;
	private static boolean dataLoaded;

	private static Display display;

	private static String testFlag;
	/**
	 * Row of choices that payByIgb sends; reset to 0 on every purchase.
	 */
	private static int choiceIndex = 0;
	/**
	 * Catalog price followed by the token, sent as part of the smbody value.
	 */
	private static String priceText = "";

	private Form waitForm = new Form("網路連線中");
	private String version = "1.0";
	private static final String[] waitMessages = new String[]{ "初始化中...\n", "使用者資訊讀取中...\n", "金流資訊獲取中...\n", "金流資訊傳送中...\n" };
	private static final String[] confirmPrompts = { "此商品價格為", "請問是否購買" };
	/**
	 * Shared dialog listener and target of the thread that purchaseItem starts; initStore replaces
	 * it each time it runs.
	 */
	private static PaymentFlow instance;
    private static String prefix="";
	/**
	 * Set when the catalog could not be parsed; purchaseItem then refuses to bill.
	 */
	private static boolean loadFailed = false;
	private boolean showProgress = true;

	public PaymentFlow() {
	}

	/**
	 * Construct the flow.
	 */
	public PaymentFlow(int firstValue, int secondValue, boolean firstFlag, boolean secondFlag) {
        // The arguments are ignored; this sets up a 300-byte record buffer and a two-row item
        // table (smsId 1 plus one).
        initStore(300, 1);
		testFlag = "0";
		showProgress = true;
	}

	/**
	 * Creates the shared instance and an empty item table, then opens the store; only when it
	 * holds no record yet does it add one, fill the table from the catalog and serialize it.
	 * Exceptions are swallowed and the store is closed either way.
	 */
	private static void initStore(int newSize, int smsId) {
		//Init money value.
		try {
			instance = new PaymentFlow();
			PaymentFlow.itemData = new String[smsId + 1][4];//String[商品數量+1][4]; //資料格式:金額,計點商品代號,商品名,商品說明
			//開啟RMS資料,並寫入rms值
			openRecordStore(true);
			PaymentFlow.recordSize = newSize;
			PaymentFlow.recordData = new byte[recordSize];
			String tmpStr, rateStr;
			if (recordStore.getNumRecords() < 1) {
				recordStore.addRecord(recordData, 0, recordSize);
				//讀出該筆紀錄來給recordData
				recordData = recordStore.getRecord(1);
				//1.將所有的資料值都一一壓出來
				dataLoaded = true;//儲存資料載入狀態
				// Same parsing as fillItemsFromCatalog, which carries a worked example.
				for (int i = 0; i < itemData.length; i++) {
					//gameItemxxx=smIndex,ItemName,ItemContent
					tmpStr = (String) SmsSender.smsRespHashTable
							.get("gameitem" + NetUtil.formatNumber(i, 3));
					rateStr = (String) SmsSender.smsRespHashTable.get("rate-"
							+ tmpStr.substring(tmpStr.indexOf("=") + 1, tmpStr
									.indexOf(",")));
					itemData[i][0] = rateStr.substring(rateStr.indexOf("/") + 2,
							rateStr.indexOf(","));//price
					itemData[i][1] = rateStr.substring(rateStr.indexOf(",") + 1,
							rateStr.length());//gametoken
					itemData[i][2] = tmpStr.substring(tmpStr.indexOf("=") + 1,
							tmpStr.indexOf(","));//ItemName
					itemData[i][3] = tmpStr.substring(tmpStr.indexOf(",") + 1,
							tmpStr.length());//ContentName
				}//寫入完成
				//2. RMS寫入
				readWriteStore(true);
			}
		} catch (Exception e) {
		} finally {
			closeRecordStore(false);
		}
	}

	/**
	 * Initialize the item data from session data.
	 * 0:price 1:token 2:name 3:description
	 */
	private static void fillItemsFromCatalog() {
		//1.將所有的資料值都一一壓出來
		dataLoaded = true;//儲存資料載入狀態
		String tmpStr, rateStr;
		try {
			// Each gameitem entry reads as key=code,rest: the code between '=' and the first comma
			// picks the 'rate-'+code entry and is also stored in slot 2, and everything after the
			// first comma goes to slot 3. In a rate value the price starts two characters past the
			// first '/' and ends before the first comma, and the token is the rest; e.g.
			// 'p/x50,TK9' gives price '50' and token 'TK9'.
			for (int i = 0; i < itemData.length; i++) {
				//gameItemxxx=smIndex,ItemName,ItemContent
				tmpStr = (String) SmsSender.smsRespHashTable.get("gameitem"
						+ NetUtil.formatNumber(i, 3));
				rateStr = (String) SmsSender.smsRespHashTable.get("rate-"
						+ tmpStr.substring(tmpStr.indexOf("=") + 1, tmpStr
								.indexOf(",")));
				itemData[i][0] = rateStr.substring(rateStr.indexOf("/") + 2,
						rateStr.indexOf(","));//price
				itemData[i][1] = rateStr.substring(rateStr.indexOf(",") + 1,
						rateStr.length());//gametoken
				itemData[i][2] = tmpStr.substring(tmpStr.indexOf("=") + 1,
						tmpStr.indexOf(","));//ItemName
				itemData[i][3] = tmpStr.substring(tmpStr.indexOf(",") + 1,
						tmpStr.length());//ContentName
			}
		} catch (Exception e) {
			// A missing key or malformed entry lands here; every row is blanked so later string
			// use sees empty text rather than null.
			loadFailed = true; // Initializing failure.
			for (int i = 0; i < itemData.length; i++) {
				itemData[i][0] = "";
				itemData[i][1] = "";
				itemData[i][2] = "";
				itemData[i][3] = "";
			}
		}
		
	}

	//scope:true->write to rms,false->read from rms...
	private static void readWriteStore(boolean scope) {
		DataInputStream inputStream = null;
		// Reading expects the layout the write branch produces: a flag, then four strings per row.
		// A false flag or any read error rebuilds the table from the catalog instead.
		if (scope == false) {
			try {
				int index = 0;
				inputStream = new DataInputStream(new ByteArrayInputStream(
						recordData, index, recordSize));
				dataLoaded = inputStream.readBoolean();
				for (int i = 0; i < itemData.length; i++) {
					itemData[i][0] = inputStream.readUTF();//price
					itemData[i][1] = inputStream.readUTF();//gametoken
					itemData[i][2] = inputStream.readUTF();//ItemName
					itemData[i][3] = inputStream.readUTF();//ContentName
				}//寫入完成
				if (dataLoaded == false) {
					fillItemsFromCatalog();
				}
			} catch (Exception e) {
				fillItemsFromCatalog();
			} finally {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
		} else {
			DataOutputStream outputStream = null;
			try {
				int index = 0;
				outputStream = RmsStreams.create(1, recordData,
						index, "Defence_Billing_rms");
				// The flag is always written true, so a later read keeps the stored rows instead
				// of reparsing the catalog.
				outputStream.writeBoolean(true);
				for (int i = 0; i < itemData.length; i++) {
					outputStream.writeUTF(itemData[i][0]);//price 
					outputStream.writeUTF(itemData[i][1]);//gametoken
					outputStream.writeUTF(itemData[i][2]);//ItemName
					outputStream.writeUTF(itemData[i][3]);//ContentName
				}//寫入完成
			} catch (Exception e) {
			} finally {
				try {
					outputStream.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Rebuilds the wait form so lines run from the given step down to the first, e.g. index 2
	 * shows messages 2, 1 and 0 with the newest on top; does nothing when showProgress is false.
	 */
	private void showProgress(int index) {
		if (showProgress == true) {
		showScreen(waitForm);
		for (int i = 0; i < 1; i++) {
			waitForm.append(waitMessages[i]);
		}
		waitForm.deleteAll();
		for (int i = index; i > -1; i--) {
			waitForm.append(waitMessages[i]);
		}
		}
	}

	/**
	 * Prepare procedures of billing. @return - true if billing is allowed,
	 * otherwise false.
	 */
	private boolean prepareBilling() {
		// The result of fetchUserInfo is not used; only fetchItemChoices decides the outcome, and
		// any exception yields false.
		boolean allowed = false;
		try {
			showProgress(1);

			if (userKey == null) {
				fetchUserInfo();
			}
			showProgress(2);
			if (fetchItemChoices() == false) {
				return allowed;
			}
			allowed = true;
		} catch (Exception e) {

		}
		return allowed;
	}

	/**
	 * Shows the method list and blocks, polling every 200 ms until commandAction sets
	 * NetUtil.done; it returns whatever NetUtil.selected holds then, which starts as
	 * PaymentState's mode.
	 */
	private int selectPaymentChoice() {
		Form tmpScreen = new Form("資訊");
		tmpScreen.addCommand(new Command("確認", Command.OK, 1));
		tmpScreen.setCommandListener(instance);
		showScreen(tmpScreen);
		NetUtil.secondChoice = new ChoiceGroup("請選擇付費方式",
				Choice.EXCLUSIVE);
		// Labels come from column 1 in row order, so a list position equals its choices row index.
		for (int i = 0; i < choiceCount; i++) {
			NetUtil.secondChoice.append(choices[i][1], null);
		}
		tmpScreen.append(NetUtil.secondChoice);
		NetUtil.selected = PaymentState.getMode();
		while (NetUtil.done != true) {
			NetUtil.pause(200L);
		}
		return NetUtil.selected;
	}

	/**
	 * Purchase the item.
	 * 
	 * @param paramItemIndex -
	 *            the item identifier
	 */
	public final boolean purchaseItem(Display d, Canvas canvas, int paramItemIndex,
			String paramCateIndex) {
		Displayable next;
		// Resets per-purchase state and remembers the current screen so it can be restored at the
		// end.
		choiceIndex = 0;
		priceText = "";
		PaymentFlow.display = d;
		next = d.getCurrent();
		new Thread(instance).start();
		// Valid indices run from 0 to itemData.length-1; with the table the constructor builds
		// that is 0 or 1.
		if (paramItemIndex >= PaymentFlow.itemData.length
				|| paramItemIndex < 0) {
			showMessage("錯誤的商品編號,此商品不存在");
			return false;
		}

		boolean result = false;

		itemIndexText = NetUtil.formatNumber(paramItemIndex, 3);

		// Reloads the table from the serialized buffer, falling back to the catalog, which may set
		// loadFailed.
		readWriteStore(false);
		if (loadFailed)
		{
			return false;
		}

		showProgress(0);
		// With a server choice list, row 0 rewrites this item's stored price, token, name and
		// description before billing.
		if (prepareBilling()) {
			showProgress(3);
			for(int i =0;i<PaymentFlow.itemData.length;i++)
			{
				for(int j = 0;j<PaymentFlow.itemData[i].length;j++)
				{
					System.out.println(" 更新 前 ItemData["+i+"]["+j+"]="+PaymentFlow.itemData[i][j]);
				}
			}
			itemData[paramItemIndex][0] = choices[0][3];
			// The token drops the last three characters of column 4, e.g. 'TK9007' becomes 'TK9'.
			itemData[paramItemIndex][1] = choices[0][4].substring(0,choices[0][4].length()-3);
			itemData[paramItemIndex][2] = choices[0][1];
			itemData[paramItemIndex][3] = choices[0][2];
			readWriteStore(true);
			// One method: confirm and pay by SMS. Two: confirm with row 1's text and try the
			// server payment, falling back to an SMS confirmation with row 0. Any other count: the
			// player picks; index 0 pays by SMS, any other tries the server with SMS as fallback.
			switch (choiceCount) {
			case 1:
				if (confirmPayment(prefix + confirmPrompts[0]
						+ choices[0][2] + ":" + choices[0][1]
						+ "\n" + confirmPrompts[1], false)) {
					result = launchPayment();
				} else {
					showMessage("扣款失敗,可能是網路不穩定,或取消商品.請再次嘗試購買");
				}
				break;
			case 2:
				boolean confirmed = confirmPayment(prefix + confirmPrompts[0]
						+ choices[1][2] + ":" + choices[1][1]
						+ "\n" + confirmPrompts[1], false);
				// Set after the dialog so payByIgb sends row 1.
				choiceIndex = 1;
				if (confirmed) {
					if (payByIgb()) {
						result = true;
					} else {
						if (confirmPayment(
								"由於網路連線不正常,因此改用簡訊附費方式\n"
								+ prefix+ confirmPrompts[0]
								+ choices[0][2] + ":"
								+ choices[0][1] + "\n"
								+ confirmPrompts[1],
								false)) {
							result = launchPayment();
						} else {
							showMessage("扣款失敗,可能是網路不穩定,或取消商品.請再次嘗試購買");
						}
					}
				} else {
					showMessage("扣款失敗,可能是網路不穩定,或取消商品.請再次嘗試購買");
				}
				break;
			default:
				choiceIndex = selectPaymentChoice();
				if (choiceIndex == 0) {
					result = launchPayment();
				} else {//如果有選第二方式付款的話，則使用金流付款
					if (payByIgb()) {
						result = true;
					} else {
						result = launchPayment();
					}
				}
			}
		} else {
			//已關閉計點,將直接使用簡訊下付 
			showProgress(3);
			// Without a server choice list, the confirmation uses stored slots 3 and 2 of the
			// item.
			if (confirmPayment(prefix + confirmPrompts[0]
					+ itemData[paramItemIndex][3] + ":"
					+ itemData[paramItemIndex][2] + "\n"
					+ confirmPrompts[1], false)) {
				result = launchPayment();
			} else {
				showMessage("扣款失敗,可能是網路不穩定,或取消商品.請再次嘗試購買");
			}
		}

		//Back to show next.
		NetUtil.done = false;
		// Runs after NetUtil.done is cleared, so a later selection dialog waits for a fresh
		// command.
		showScreen(next);
		return result;
	}	

	/**
	 * Fetches the user id and key from the billing server.
	 */
	private boolean fetchUserInfo() {
		boolean result = false;
		try {
			String r;
			String userData;
			r = NetUtil.fetchText("http://billing.example/igb/api/?ac=userinfo&ver="
					+ version + "&test=" + testFlag, 0, 0);
			if (r.equals("-1"))
				return false;
			result = true;
			userData = r;
			r = null;
			// A reply of '-1' means failure; otherwise the third ';' field reads as name=id,key,
			// e.g. 'a;b;u=42,k9' gives userId '42' and userKey 'k9'.
			String userInfo[] = NetUtil.split(userData, ';');
			userId = userInfo[2].substring(userInfo[2].indexOf("=") + 1,
					userInfo[2].indexOf(","));
			userKey = userInfo[2].substring(userInfo[2].indexOf(",") + 1,
					userInfo[2].length());
		} catch (Exception e) {
			result = false;
		} catch (Throwable e) {
		}
		return result;
	}

	private boolean fetchItemChoices() {
		boolean result = false;
		try {
			//1. 取出Session的gameitem index
			String tempStr = (String) SmsSender.smsRespHashTable.get("gameitem"
					+ itemIndexText);
			//2. 解析出gameid
			String rateCode = tempStr.substring(
					tempStr.indexOf("=") + 1, tempStr
							.indexOf(","));
			//3. 取出rate session值
			String ttStr = (String) SmsSender.smsRespHashTable.get("rate-" + rateCode);
			//4. 解析出price,gametoken
			priceText = ttStr.substring(ttStr.indexOf("/")+2, ttStr.indexOf(","))+ttStr.substring((ttStr
					.indexOf(",")+1), ttStr.length());
			// priceText is the catalog price followed by the token, e.g. '50' and 'TK9' give
			// '50TK9', and the smbody value appends the item index text.
			String tmpStr;
			String urlStr = "http://billing.example/igb/api/?do=query&ac=smbody&smbody="
					+ priceText + itemIndexText 
					+ "&ver="
					+ version + "&inf=" + userId+","+userKey;

			tmpStr = NetUtil.fetchText(urlStr,0,1);
			if (tmpStr.equals("-1"))
				return false;
			// The reply splits on ';' into status, method count, the first method's fields and one
			// field per further method; e.g. 'ok;2;c=A,B,C,D,E;c=F,G,H,I,J,K' yields two rows, the
			// first with an empty sixth column.
			String choiceInfo[] = NetUtil.split(tmpStr, ';');
			String choiceParts[] = NetUtil.split(choiceInfo[2], ',');
			// A non-numeric count or missing field throws and makes the method return false.
			choiceCount = Integer.parseInt(choiceInfo[1]);
			choices = new String[Integer.parseInt(choiceInfo[1])][6];
			if (choiceCount > 1) {
				for (int i = 0; i < Integer.parseInt(choiceInfo[1]); i++) {
					if (i == 0) {
						choices[0][0] = choiceParts[0].substring(choiceParts[0].indexOf("=") + 1, choiceParts[0].length());
						choices[0][1] = choiceParts[1];
						choices[0][2] = choiceParts[2];
						choices[0][3] = choiceParts[3];
						choices[0][4] = choiceParts[4];
						choices[0][5] = "";
					} else {
						String t[] = NetUtil.split(choiceInfo[3+(i-1)], ',');
						choices[1+(i-1)][0] = t[0].substring(
								t[0].indexOf("=") + 1, t[0].length());
						choices[1+(i-1)][1] = t[1];
						choices[1+(i-1)][2] = t[2];
						choices[1+(i-1)][3] = t[3];
						choices[1+(i-1)][4] = t[4];
						choices[1+(i-1)][5] = t[5];
					}
				}
			} else {
				choices[0][0] = choiceParts[0].substring(choiceParts[0].indexOf("=") + 1, choiceParts[0].length());
				choices[0][1] = choiceParts[1];
				choices[0][2] = choiceParts[2];
				choices[0][3] = choiceParts[3];
				choices[0][4] = choiceParts[4];
				choices[0][5] = "";
			}
			result = true;
		} catch (Exception e) {
			result = false;
		} catch (Throwable e) {
			result = false;
		}
		return result;
	}

	private boolean launchPayment() {
		SmsSender sms = new SmsSender();
		// The index text goes back to an int, e.g. '007' becomes 7, and the SMS sender's outcome
		// is returned.
		return sms.Main(display, Integer.parseInt(itemIndexText));
	}

	/**
	 * Call IGB server to make the payment.
	 * @return
	 */
	private boolean payByIgb() {
		String s, r;
		boolean result;
		try {
			// The igb value is the six fields of the selected row joined by commas with a trailing
			// comma, URL-encoded as UTF-8; smbody and inf match the query request.
			s = NetUtil.urlEncode(choices[choiceIndex][0] + ","
							+ choices[choiceIndex][1] + ","
							+ choices[choiceIndex][2] + ","
							+ choices[choiceIndex][3] + ","
							+ choices[choiceIndex][4] + ","
							+ choices[choiceIndex][5] + ",","UTF8")+ "&smbody="
							+NetUtil.urlEncode(priceText+itemIndexText,"UTF8")
							+"&inf=" + NetUtil.urlEncode(userId + "," + userKey,"UTF8")
							+ "&ver="+ NetUtil.urlEncode(version,"UTF8");

			r = NetUtil
					.fetchText("http://billing.example/igb/api/index.php?do=igb&ac=pay&igb="
							+ s, 0, 1);
			result = true;
			responseParts = NetUtil.split(r, ',');
			// The third reply field after its first four characters is the status, e.g. 'ret=0'
			// gives '0', which counts as refusal; missing fields throw and also yield false.
			if (responseParts[2].substring(4).equals("0")) {
				result = false;
				showMessage("無法正確取得使用者資料\n" + responseParts[3]);
			}
		} catch (Exception e) {
			// try channel 0 by SMS
			result = false;
		}
		return result;
	}

	/**
	 * Process listener of choices changed.
	 * 
	 * @param item -
	 *            the item that changed
	 */
	public final void itemStateChanged(Item item) {
		// Records the index selected in NetUtil.choice whenever it changes.
		NetUtil.selected = NetUtil.choice.getSelectedIndex();
	}

	/**
	 * 
	 * @param screen -
	 *            the screen to show
	 */
	public static void showScreen(Displayable screen) {
		// Blocks, polling every 100 ms, until the display reports the screen as current.
		display.setCurrent(screen);
		while (display.getCurrent() != screen) {
			NetUtil.pause(100L);
		}
	}

	/**
	 * Process command.
	 */

	public final void commandAction(Command c, Displayable d) {
		// Any command releases the wait loop in selectPaymentChoice.
		NetUtil.done = true;	
	}

	/**
	 * Shows a message dialog.
	 * 
	 * @param msg
	 */
	private static void showMessage(String msg) {
		NetUtil.showNotice("訊息",
				msg, "確定", null, display, instance);
	}
	
	private static boolean confirmPayment(String msg, boolean notBack) {
		// Fixes the codes before the dialog: a selection equal to mode (1) returns false, equal to
		// choice (0) returns true, anything else false.
		PaymentState.setChoice(0);
		PaymentState.setMode(1);
		NetUtil.showChoice("訊息", msg,
				"取消", "確定", null, display, instance);
		if (NetUtil.selected == PaymentState.getMode()) {
			return false;
		} else if (NetUtil.selected == PaymentState.getChoice()) {
			return true;
		}
		return false;
	}

	private static void openRecordStore(boolean create) throws RecordStoreException {
		// Opens lazily and reuses the open store until closeRecordStore clears it.
		if (recordStore == null) {
			recordStore = RecordStore.openRecordStore("Defence_Billing_rms", create);
		}
	}

	private static void closeRecordStore(boolean isFinal) {
		try {
			openRecordStore(false);
			// Close repeatedly until the store reports it is no longer open.
			do {
				recordStore.closeRecordStore();
			} while (true);
		} catch (RecordStoreException e) {
		}
		// Cleared so the next openRecordStore opens a fresh handle.
		recordStore = null;
	}
	public final void run() {}
}
