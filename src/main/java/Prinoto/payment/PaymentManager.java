/*
 * Runs an in-app purchase for one item, paying either by a GPRS request to a billing server or by
 * a billing SMS. Item rows hold an SMS number, an SMS body, a name and an amount. They are built
 * from the jar settings in SmsSender.config, kept in a record store, and loaded again by
 * syncRecord before each purchase. purchase drives the flow: it asks the server for user
 * information and the item's pay options, rewrites and saves the item row from the first option,
 * then has the user confirm or pick a method and calls payGprs or paySms. The static display must
 * be set by purchase before any dialog or screen switch, and dialogs block by polling UiUtil flags
 * that commandAction sets.
 */
package Prinoto.payment;

import Prinoto.sms.SmsSender;
import Prinoto.ut.RecordStreams;
import Prinoto.ut.UiUtil;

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

/**
 * * 遊戲內購的付費流程，可經由 GPRS 或簡訊付款。
 *
 * 商品資料會存放在記錄檔 ItemData 當中
 */
 final public class PaymentManager implements Runnable, CommandListener, ItemStateListener {

    // 付款 使用者 ID 給代入的參數
    private String userId;
    // 功能代號 OPID 給代入的參數
    private String opId;
    // 商品編號
    private String itemCode;
    // ItemData[i][0] 簡訊號碼
    // ItemData[i][1] 簡訊內容
    // ItemData[i][2] 名稱
    // ItemData[i][3] 金額
    public static String[][] items;
    // 取得付款方式的 配列變數
    // ItemPayType[0][0] USERID
    // ItemPayType[0][1] 名稱
    // ItemPayType[0][2] 金額
    // ItemPayType[0][3] CODE
    // ItemPayType[0][4] FACP
    // ItemPayType[0][5] Receiptcode(發票上的代號)
    // ItemPayType[1][0] USERID
    // ItemPayType[1][1] 名稱
    // ItemPayType[1][2] 金額
    // ItemPayType[1][3] CODE
    private String[][] payOptions;
    // 付款方式的數量
    private int optionCount;
    // 在資訊回來後取其值
    private String response[];
    // 記錄存放區
    private static RecordStore recordStore = null;
    // 記錄的 byte[]
    private static byte[] recordBuffer;
    // 記錄的大小
    private static int recordSize;
    // 記錄存取時，檢驗用的變數值
    private static boolean dataReady;
    // 顯示所有使用的 Display
    private static Display display;
    // 測試模式，傳給伺服器的 test 參數
    private static String testMode;
    // 付款方式選項中 所選取到的選項
    private static int selectedOption;
    // SMS提交的價目代碼
    private static String rateCode;
    // 等待訊息
    private Form waitForm = new Form("網路連線中");
    // 程式的版式編號 這邊是小數點後面一位
    private String version = "1.0";
    // 進度畫面的訊息
    private static final String[] connErrors = {
        "初始化中...\n", "使用者資訊讀取中...\n", "金流資訊獲取中...\n", "金流資訊傳送中...\n"
    };
    /**
     * Two text fragments for the confirm prompt, which reads prefix + fragment 0 + amount + ":" +
     * name + a newline + fragment 1.
     */
    private static final String[] msgHints = {
        "此商品價格為", "請問是否購買"
    };
    /**
     * Prepended to every confirm prompt; it is empty here.
     */
    private static String prefix = "";
    /**
     * Set only by fillItemsFromJar when the jar data cannot be parsed; once set, purchase returns
     * false before any network step.
     */
    private static boolean hasError;
    // 有無進度畫面
    private boolean haveProgress = true;
    /**
     * Shared object created by initRecordStore; dialogs and selectPayType send their commands to
     * it rather than to the object purchase is called on.
     */
    private static PaymentManager instance;

    /**
     * Used only to build the shared instance, so it skips record store setup.
     */
    public PaymentManager() {
    }

    /**
     * Prepares a 300-byte record buffer and item rows through initRecordStore, and sets test mode
     * "0", which fetchUserInfo sends to the server.
     */
    public PaymentManager(int payMode, int recordLen, boolean isEuro, boolean isChatyle) {
        // 讀取 itemData 字串
        initRecordStore(300, 1);
        testMode = "0";
        haveProgress = true;
    }

    /**
     * Sizes items to recordCount + 1 rows, so recordCount 1 gives rows 0 and 1. Only when the
     * store holds no record does it add a zeroed record, fill every row from the jar and write the
     * rows back; on later runs recordBuffer stays a fresh zeroed buffer. Errors are shown as a
     * message, and the store is closed in every case.
     */
    private static void initRecordStore(int recordLen, int recordCount) {
        try {
            instance = new PaymentManager();

            // 依商品數量配置配列
            items = new String[recordCount + 1][4];
            // 開啟記錄檔
            openRecordStore(true);

            recordSize = recordLen;
            recordBuffer = new byte[recordLen];
            if (recordStore.getNumRecords() < 1) {
                // 新增空的記錄
                recordStore.addRecord(recordBuffer, 0, recordSize);

                // 重取出資料
                recordBuffer = recordStore.getRecord(1);

                dataReady = true;

                // 從 JAR 中取得所購買的項目
                for (int i = 0; i < items.length; i++) {
                    // Each row comes from the config entry keyed by gameitem plus
                    // UiUtil.padIndex(i, 3). The text between '=' and the first ',' is both the
                    // name and the key of a rate entry, and the text after that ',' is the amount.
                    String itemInfo = (String) SmsSender.config.get("gameitem" + UiUtil.padIndex(i, 3));
                    String billRates = (String) SmsSender.config.get("rate-" + itemInfo.substring(itemInfo.indexOf("=") + 1, itemInfo.indexOf(",")));

                    items[i][0] = billRates.substring(billRates.indexOf("/") + 2, billRates.indexOf(","));
                    items[i][1] = billRates.substring(billRates.indexOf(",") + 1, billRates.length());

                    items[i][2] = itemInfo.substring(itemInfo.indexOf("=") + 1, itemInfo.indexOf(","));
                    items[i][3] = itemInfo.substring(itemInfo.indexOf(",") + 1, itemInfo.length());
                }
                // Writes the jar rows with the ready flag set to true, so a later
                // syncRecord(false) can read them back.
                syncRecord(true);
                for (int i = 0; i < items.length; i++) {
                    for (int j = 0; j < items[i].length; j++) {
                        System.out.println(" init  資料初始化 ItemData[" + i + "][" + j + "]=" + items[i][j]);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("init-->" + e.toString());
            showMessage("init-->" + e.toString());
        } finally {
            // 關閉記錄檔
            closeRecordStore(false);
        }
    }

    /**
     * *
     * 其它問題處理，需要把資料放到 配列變數 當中
     */
    private static void fillItemsFromJar() {
        // Parses the same way as initRecordStore. Any lookup or parse failure blanks every row and
        // sets hasError; a missing key is one example, because Hashtable.get returns null and
        // substring then throws.
        int i = 0;
        dataReady = true;
        try {
            // 從 JAR 中取得所購買的項目
            for (i = 0; i < items.length; i++) {
                String itemInfo = (String) SmsSender.config.get("gameitem" + UiUtil.padIndex(i, 3));
                String billRates = (String) SmsSender.config.get("rate-" + itemInfo.substring(itemInfo.indexOf("=") + 1, itemInfo.indexOf(",")));

                items[i][0] = billRates.substring(billRates.indexOf("/") + 2, billRates.indexOf(","));
                items[i][1] = billRates.substring(billRates.indexOf(",") + 1, billRates.length());

                items[i][2] = itemInfo.substring(itemInfo.indexOf("=") + 1, itemInfo.indexOf(","));
                items[i][3] = itemInfo.substring(itemInfo.indexOf(",") + 1, itemInfo.length());
            }
        } catch (Exception e) {
            showMessage("can't fined SNS Data in the jar!");
            hasError = true;
            for (i = 0; i < items.length; i++) {
                items[i][0] = "";
                items[i][1] = "";
                items[i][2] = "";
                items[i][3] = "";
            }
        }
    }

    /*
     * 取得資料
     *
     * syncRecord(true) 做建立的工作
     * syncRecord(false) 做讀取 資料的工作
     */
    private static void syncRecord(boolean isWriting) {
        // Read mode parses recordBuffer as one boolean followed by four modified-UTF strings per
        // row. If the flag is false or parsing throws, the rows come from the jar instead. Write
        // mode writes the same layout through RecordStreams.openWriter, and its exceptions are
        // only logged.
        DataInputStream is = null;
        if (!isWriting) {
            try {
                is = new DataInputStream(new ByteArrayInputStream(recordBuffer, 0, recordSize));
                dataReady = is.readBoolean();
                // 由記錄檔中取出資料
                for (int i = 0; i < items.length; i++) {
                    items[i][0] = is.readUTF();
                    items[i][1] = is.readUTF();
                    items[i][2] = is.readUTF();
                    items[i][3] = is.readUTF();
                }
                if (!dataReady) {
                    // 其它資料填充到記錄數當中
                    fillItemsFromJar();
                }
            } catch (Exception e) {
                System.out.println("Load Record Exception->" + e.toString());
                // 其它資料填充到記錄數當中
                fillItemsFromJar();
            } finally {
                // 離開流
                try {
                    is.close();
                } catch (Exception e) {
                    System.out.println("Load close() Exception->" + e.toString());
                }
            }
        } else {
            DataOutputStream os = null;
            try {
                // 開啟資料 OUT 流
                os = RecordStreams.openWriter(1, recordBuffer, 0, "Egypt_Billing_rms");

                // DataOutputStream.writeUTF()   writeUTF() 用 UTF-8 modified，略為修改後的格式來對字串編碼

                os.writeBoolean(true);
                // Rows are read back purely by position, so this order must match the read loop
                // above.
                for (int i = 0; i < items.length; i++) {
                    os.writeUTF(items[i][0]);
                    os.writeUTF(items[i][1]);
                    os.writeUTF(items[i][2]);
                    os.writeUTF(items[i][3]);
                }
            } catch (Exception e) {
                System.out.println(" Store Recore Exception->" + e.toString());
            } finally {
                // 關閉流
                try {
                    os.close();
                } catch (Exception e) {
                    System.out.println("寫入資訊時錯誤 " + e.toString());
                }
            }
        }
    }

    /*
     * 顯示等待的效果
     *
     * 需搭配一個進度畫面
     *
     * 傳入的本變數為進度的步驟 0 ~ 3
     */
    private void showProgress(int aProgress) {
        if (!haveProgress) {
            return;
        }

        // 需要顯示這個畫面
        PaymentManager.showDisplay(waitForm);
        waitForm.append(connErrors[0]);
        waitForm.deleteAll();
        // Lists the steps from aProgress down to 0, newest first; step 2 shows the pay-info,
        // user-info and init lines in that order.
        for (int i = aProgress; i > -1; i--) {
            waitForm.append(connErrors[i]);
        }
    }

    /**
     * *
     * 開啟網路進行抓取使用者資料與付款方式 適用於 GPRS 付款
     */
    private boolean connectGprs() {
        boolean gprsMode = false;
        try {
            // 進度畫面的更新
            showProgress(1);
            // User info is fetched only while userId is null, so it is kept across purchases made
            // on the same object. The flag is then overwritten by fetchPayOptions, so only the
            // pay-options query decides whether purchase takes the online path.
            if (null == userId) {
                // 取 user ID 與功能代號
                gprsMode = fetchUserInfo();
            }

            // 進度畫面的更新
            showProgress(2);

            // 所有的付款方式
            gprsMode = fetchPayOptions();
        } catch (Exception e) {
            gprsMode = false;
            System.out.println("doGprsMode is Fail");
        }
        return gprsMode;
    }

    private int selectPayType() {
        // Shows one exclusive choice per pay option, labelled with its name, and blocks by polling
        // every 200 ms until commandAction sets UiUtil.dialogDone. The result starts as
        // DialogResult's current cancel value and is whatever UiUtil.dialogResult holds when the
        // user confirms; purchase uses it directly as an index into payOptions.
        Form form = new Form("資訊");
        Command cmd = new Command("確認", Command.OK, 1);
        form.addCommand(cmd);
        // Commands go to the shared instance, whose commandAction ends the wait below.
        form.setCommandListener(this.instance);
        PaymentManager.showDisplay(form);

        UiUtil.payChoice = new ChoiceGroup("請選擇付費方式", ChoiceGroup.EXCLUSIVE);
        for (int i = 0; i < optionCount; i++) {
            UiUtil.payChoice.append(payOptions[i][1], null);
        }

        form.append(UiUtil.payChoice);
        UiUtil.dialogResult = DialogResult.getCancelValue();

        while (!UiUtil.dialogDone) {
            UiUtil.sleep(200);
        }
        return UiUtil.dialogResult;
    }

    /**
     * *
     * 進行內購 外掛付費 有兩種，一種是使用 sendSm 另一種是使用 Http
     *
     * 這邊分成兩個地方來使用 Grps 付費 SMS 付費
     */
    public final boolean purchase(Display sDisplay, Canvas owner, int itemCode, String value) {
        boolean result = false;
        // 把上次的選項與價目代碼清空
        PaymentManager.selectedOption = 0;
        // Clearing these stops a previous purchase's option index and rate code from carrying into
        // this one.
        PaymentManager.rateCode = "";
        this.display = sDisplay;
        Displayable dp = sDisplay.getCurrent();
        // 開執行緒去做事
        new Thread(this.instance).start();
        // Valid codes run from 0 to items.length - 1; with the two rows the constructor sets up,
        // only 0 and 1 pass.
        if (!((itemCode < this.items.length) && itemCode >= 0)) {
            showMessage("錯誤的商品編號,此商品不存在");
            return false;
        }
        // Kept as padded text because the server query and payGprs append it to strings; paySms
        // parses it back to a row index.
        this.itemCode = UiUtil.padIndex(itemCode, 3);
        // 由 Record 取出資料 false 是取資料 true 是存資料
        syncRecord(false);
        // hasError means the jar data could not be parsed, so no item row can be trusted and the
        // purchase stops here.
        if (hasError) {
            return false;
        }
        // 進度畫面的啟用
        showProgress(0);
        // 連線取得付款資訊
        if (connectGprs()) {
            showProgress(3);
            for (int i = 0; i < items.length; i++) {
                for (int j = 0; j < items[i].length; j++) {
                    System.out.println(" 更新 前 ItemData[" + i + "][" + j + "]=" + items[i][j]);
                }
            }
            // This item's row is replaced from the first pay option: CODE becomes the SMS number,
            // FACP without its last three characters becomes the SMS body ("ABCD123" becomes
            // "ABCD"), then the name and amount follow. paySms later reads this row, and
            // syncRecord(true) writes the changed rows out.
            items[itemCode][0] = this.payOptions[0][3];
            items[itemCode][1] = this.payOptions[0][4].substring(0, this.payOptions[0][4].length() - 3);
            items[itemCode][2] = this.payOptions[0][1];
            items[itemCode][3] = this.payOptions[0][2];
            // 將更新後的資料，存入到 Record 當中
            syncRecord(true);
            for (int i = 0; i < items.length; i++) {
                for (int j = 0; j < items[i].length; j++) {
                    System.out.println(" 連線後更新ItemData[" + i + "][" + j + "]=" + items[i][j]);
                }
            }
            boolean button;
            // 依實際的付款方式筆數來做
            switch (optionCount) {
                // With one option, SMS is the only route, taken after the user confirms the price
                // and name of option 0.
                case 1:
                    // 只有一種付款方式時直接走簡訊
                    button = confirm(prefix + msgHints[0] + payOptions[0][2] + ":" + payOptions[0][1] + "\n" + msgHints[1], false);
                    if (button) {
                        result = this.paySms();
                    } else {
                        showMessage("扣款失敗,可能是網路不穩定,或取消商品.請再次嘗試購買");
                    }
                    break;
                case 2:
                    // 兩種付款方式時先用第二個以 GPRS 付款，失敗再改用第一個的簡訊付款
                    button = confirm(prefix + msgHints[0] + payOptions[1][2] + ":" + payOptions[1][1] + "\n" + msgHints[1], false);
                   // payGprs reads payOptions[selectedOption], so this must be 1 before the GPRS
                   // attempt.
                   this.selectedOption = 1;
                    if (button) {
                        if (payGprs()) {
                            result = true;
                        } else {
                            // 由於網路連線不正常,因此改用簡訊附費方式
                            button = confirm("由於網路連線不正常,因此改用簡訊附費方式\n" + prefix + msgHints[0] + payOptions[0][2] + ":" + payOptions[0][1] + "\n" + msgHints[1], false);
                            if (button) {
                                result = this.paySms();
                            } else {
                                showMessage("扣款失敗,可能是網路不穩定,或取消商品.請再次嘗試購買");
                            }
                        }
                    } else {
                        showMessage("扣款失敗,可能是網路不穩定,或取消商品.請再次嘗試購買");
                    }
                    break;
                default:
                    // With zero or three or more options, the user picks one. Index 0 means SMS;
                    // any other index is tried over GPRS and falls back to SMS without asking
                    // again.
                    selectedOption = selectPayType();

                    if (selectedOption == 0) {
                        result = this.paySms();
                    } else {

                        if (payGprs()) {
                            result = true;
                        } else {
                            result = this.paySms();
                        }
                    }

                    break;
            }

            /**
             * *
             * 除錯用
             */
            for (int i = 0; i < payOptions.length; i++) {
                for (int j = 0; j < payOptions[i].length; j++) {
                    System.out.println("ItemPayType[" + i + "][" + j + "]=" + payOptions[i][j]);
                }
            }

        } else {
            // Offline path: the price and name come from the row loaded by syncRecord, and payment
            // can only go by SMS.
            showProgress(3);
            // 連線失敗 改為簡訊 SMS 付費的方式
            boolean button = confirm(prefix + msgHints[0] + items[itemCode][3] + ":" + items[itemCode][2] + "\n" + msgHints[1], false);

            if (button) {
                result = this.paySms();
            } else {
                showMessage("扣款失敗,可能是網路不穩定,或取消商品.請再次嘗試購買");
            }
        }
        // Clearing the flag lets the next selectPayType wait again; the screen that was showing
        // when purchase was called then comes back.
        UiUtil.dialogDone = false;
        PaymentManager.showDisplay(dp);
        return result;
    }

    /**
     * *
     * 透過 ac=userinfo 向伺服器取得消費者的 OPID 與使用者 ID
     */
    private boolean fetchUserInfo() {
        boolean result = false;
        try {
            // 把當前的連結與版式編號，解析出 userInformation
            String theData = UiUtil.httpGet("http://billing.example/igb/api/?ac=userinfo&ver=" + version + "&test=" + testMode, 0, 0);
            System.out.println("TheData=" + theData);
            if (!theData.equals("-1")) {
                result = true;
                String userInformation[] = UiUtil.splitString(theData, ';');
                // 把 OPID 解析到 opId
                opId = userInformation[2].substring(userInformation[2].indexOf("=") + 1, userInformation[2].indexOf(","));
                // 把 OPID 解析到 userId
                userId = userInformation[2].substring(userInformation[2].indexOf(",") + 1, userInformation[2].length());
                System.out.println("OPID=" + opId);
                System.out.println("UserID=" + userId);
            }
        } catch (Exception e) {
            System.out.println("getUid-->" + e.toString());
            // 傳回失敗
            result = false;
        } finally {
            // 傳回結果
            return result;
        }
    }

    /**
     * *
     * 向伺服器查詢此商品所有的付款方式，尤其是 GPRS 的方式
     */
    private boolean fetchPayOptions() {
        boolean result = false;
        try {
            // 從 JAR 中取出商品的所代表的格式
            String highScores = (String) SmsSender.config.get("gameitem" + itemCode);
            String code = highScores.substring(highScores.indexOf("=") + 1, highScores.indexOf(","));
            // 取得為的付費方式的需求內容
            String rollOfPay = (String) SmsSender.config.get("rate-" + code);
            // 商品編號
            rateCode = rollOfPay.substring(rollOfPay.indexOf("/") + 2, rollOfPay.indexOf(",")) + rollOfPay.substring(rollOfPay.indexOf(",") + 1, rollOfPay.length());
            System.out.println("SelectRate=" + rateCode);
            // 金流資訊獲取中...
            String theData = UiUtil.httpGet("http://billing.example/igb/api/?do=query&ac=smbody&smbody=" + rateCode + itemCode + "&ver=" + version + "&inf=" + opId + "," + userId, 0, 1);
            System.out.println("TheData=" + theData);
            if (!theData.equals("-1")) {
                // In the reply split on ';', field 1 is the option count, field 2 is the first
                // option and fields 3 onward are the others. Each option is split on ',', and of
                // its first value only the part after '=' is kept.
                String userInformation[] = UiUtil.splitString(theData, ';');
                // i = 1  付款方式的數量
                // i = 2  本次付款方式的內容成份
                String ncmMsg[] = UiUtil.splitString(userInformation[2], ',');
                optionCount = Integer.parseInt(userInformation[1]);

                // 付款方式的二維配列，兩邊的長度要和列數要一樣的，先把他開好，這樣比較不會有存取的混亂
                this.payOptions = new String[Integer.parseInt(userInformation[1])][6];
                if (optionCount > 1) {
                    for (int i = 0; i < Integer.parseInt(userInformation[1]); i++) {
                        //  第一次的時候來取值
                        if (i == 0) {
                            this.payOptions[0][0] = ncmMsg[0].substring(ncmMsg[0].indexOf("=") + 1, ncmMsg[0].length());
                            this.payOptions[0][1] = ncmMsg[1];
                            this.payOptions[0][2] = ncmMsg[2];
                            this.payOptions[0][3] = ncmMsg[3];
                            this.payOptions[0][4] = ncmMsg[4];
                            this.payOptions[0][5] = "";
                        } else { //  大於1次之後的式做內容的給予
                            ncmMsg = UiUtil.splitString(userInformation[3 + (i - 1)], ',');
                            this.payOptions[1 + (i - 1)][0] = ncmMsg[0].substring(ncmMsg[0].indexOf("=") + 1, ncmMsg[0].length());
                            this.payOptions[1 + (i - 1)][1] = ncmMsg[1];
                            this.payOptions[1 + (i - 1)][2] = ncmMsg[2];
                            this.payOptions[1 + (i - 1)][3] = ncmMsg[3];
                            this.payOptions[1 + (i - 1)][4] = ncmMsg[4];
                            this.payOptions[1 + (i - 1)][5] = ncmMsg[5];
                        }
                    }
                } else { // 只有一種的選項
                    this.payOptions[0][0] = ncmMsg[0].substring(ncmMsg[0].indexOf("=") + 1, ncmMsg[0].length());
                    this.payOptions[0][1] = ncmMsg[1];
                    this.payOptions[0][2] = ncmMsg[2];
                    this.payOptions[0][3] = ncmMsg[3];
                    this.payOptions[0][4] = ncmMsg[4];
                    this.payOptions[0][5] = "";
                }
                result = true;
            }
        } catch (Exception e) {
            // 解應失敗顯示這個訊息
            System.out.println("Analyze-->" + e.toString());
            result = false;
        } finally {
            return result;
        }
    }

    /**
     * *
     * 使用 SMS 的方式去進行的附費的動作
     */
    private boolean paySms() {
        SmsSender sender = new SmsSender();
        // Sends the SMS for the current item row, using the display saved by purchase.
        return sender.sendMessage(this.display, Integer.parseInt(this.itemCode));
    }

    /**
     * *
     * 使用 GPRS 的方式去進行的附費的動作
     */
    private boolean payGprs() {
        boolean result = false;
        try {
            // Joins the chosen option's six fields with a ',' after each, URL-encodes them as
            // UTF-8, and sends them with the rate code, the user info and the version.
            String signStr = UiUtil.urlEncode(payOptions[selectedOption][0] + ","
                    + payOptions[selectedOption][1] + "," + payOptions[selectedOption][2]
                    + "," + payOptions[selectedOption][3] + "," + payOptions[selectedOption][4]
                    + "," + payOptions[selectedOption][5] + ",", "UTF8");

            String payUrl = "http://billing.example/igb/api/index.php?do=igb&ac=pay&igb=" + signStr
                    + "&smbody=" + UiUtil.urlEncode(rateCode + itemCode, "UTF8")
                    + "&inf=" + UiUtil.urlEncode(opId + "," + userId, "UTF8")
                    + "&ver=" + UiUtil.urlEncode(version, "UTF8");

            String resultStr = UiUtil.httpGet(payUrl, 0, 1);
            result = true;
            response = UiUtil.splitString(resultStr, ',');
            // In the reply split on ',', field 2 equal to "0" from its fifth character on means
            // failure, and field 3 is shown to the user; for a field "abcd0" the payment fails. A
            // reply that is too short throws, which also returns false.
            if (response[2].substring(4).equals("0")) {
                result = false;
                showMessage("無法正確取得使用者資料\n" + response[3]);
            }
        } catch (Exception e) {
            System.out.println("billing_Mode error -->" + e.toString());
            result = false;
        }
        return result;
    }

    // 以下是顯示功能
    public final void itemStateChanged(Item item) {

        // Copies the selected index of UiUtil.choices into UiUtil.dialogResult, which
        // selectPayType and confirm read.
        UiUtil.dialogResult = UiUtil.choices.getSelectedIndex();

    }

    /*
     * 切換到指定的畫面，並等待畫面顯示完成
     */
    public static void showDisplay(Displayable disp) {
        // Polls every 100 ms until the display reports the new screen, so callers go on only once
        // it is current. display must already have been set by purchase.
        display.setCurrent(disp);
        while (display.getCurrent() != disp) {
            UiUtil.sleep(100);
        }
    }

    public final void commandAction(Command c, Displayable disp) {
        // Any command on a form or dialog using this listener ends the wait in selectPayType;
        // purchase clears the flag afterwards.
        UiUtil.dialogDone = true;
    }

    private static void showMessage(String value) {
        UiUtil.showDialog("訊息", value, "確定", null, display, instance);
    }

    private static boolean confirm(String value, boolean exit) {
        boolean result = false;
        // With OK set to 0 and cancel set to 1, a dialog result of 0 returns true, while 1 or any
        // other value returns false. These values stay in DialogResult afterwards, so a later
        // selectPayType starts from cancel value 1.
        DialogResult.setOkValue(0);
        DialogResult.setCancelValue(1);
        UiUtil.showChoiceDialog("訊息", value, "取消", "確定", null, display, instance);
        if (UiUtil.dialogResult == DialogResult.getCancelValue()) {
            result = false;
        } else if (UiUtil.dialogResult == DialogResult.getOkValue()) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * *
     * 使用 RemorStore 處理資料
     *
     * isWriting true 表示記錄檔不存在時就建立它
     */
    private static void openRecordStore(boolean isWriting) throws RecordStoreException {
        // Opens the store only when none is held, passing isWriting as the create-if-missing flag.
        if (recordStore == null) {
            recordStore = RecordStore.openRecordStore("Egypt_Billing_rms", isWriting);
        }
    }

    /**
     * *
     * 關閉記錄檔
     */
    private static void closeRecordStore(boolean willDelete) {
        try {
            // MIDP counts each open of a record store, so the store is closed repeatedly until
            // closeRecordStore throws. The reference is then cleared so the next open starts
            // afresh.
            openRecordStore(false);
            try {
                // 重複關閉，直到記錄檔不再開啟為止
                while (true) {
                    recordStore.closeRecordStore();
                }
            } catch (RecordStoreException e) {
            }
        } catch (RecordStoreException e) {
        }
        recordStore = null;
    }

    /**
     * The thread that purchase starts on the shared instance runs this and ends at once.
     */
    public void run() {
    }
}
