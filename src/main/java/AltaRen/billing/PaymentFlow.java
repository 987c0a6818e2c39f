/*
 * Runs an in-app purchase of a numbered item. Item rows are parsed from SmsSender.settings and
 * cached in a record store. purchase then asks a billing server over HTTP for the user and the
 * payment types, confirms with the user, and charges either through the server (chargeOrder) or by
 * SMS through SmsSender. Static state (item table, record buffer, display, error flag, singleton)
 * is shared by every call, and the four-argument constructor must run initialize before purchase
 * reads itemData or instance. Dialogs block by polling shared flags, so purchase must run on a
 * thread other than the one delivering UI events. If the server steps fail, purchase falls back to
 * SMS using the cached item text.
 */
package AltaRen.billing;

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

public final class PaymentFlow implements Runnable, CommandListener, ItemStateListener {
    
    private String userId;                                         //會員帳號
    
    private String opId;
    private String itemId;                            //要購買的商品
    /**
     * One row per item number, four columns: [0] and [1] are the parts of the item's rate setting
     * before and after its first comma, [2] is the item code and [3] is the gameitem text after
     * its first comma.
     */
    public static String[][] itemData;
    /**
     * One row per payment type from the server, six columns; column 5 stays empty for the first
     * type. Sized by requestPayInfo.
     */
    private String[][] payTypes;           //付費方式
    private int payTypeCount;                   //總共有幾種付費方式
    private String[] chargeResponse;               //付款時server端傳回的結果
    private static RecordStore recordStore = null; //rms

    /**
     * Buffer of recordSize bytes that holds the record image; the load path decodes from it.
     */
    private static byte[] recordBytes;       //記錄用的byte
    private static int recordSize;       //存入的值的大小
    /**
     * Set by initialize and loadItemData; on load it is read back as the first boolean of the
     * record.
     */
    private static boolean recordsInitialized;
    public static Display display;             //目前的畫面
    private static String testMode ;  //是否為測試模式
    private Form waitForm = new Form("網路連線中");        //表單
    private String version = "1.0";     //版本
    private static final String[] progressMessages = {
        "初始化中...\n",
        "使用者資訊讀取中...\n",
        "金流資訊獲取中...\n",
        "金流資訊傳送中...\n"
    };
    private static final String[] priceMessages = {
        "此商品價格為",
        "請問是否購買"
    };
    /**
     * Static, so an item text given to one purchase stays in use for later calls that pass null.
     */
    private static String messagePrefix = ""; //商品說明
    
    private boolean showProgress = true;              //是否顯示進度
    /**
     * Created by initialize; used as the command listener and as the owner passed to the dialog
     * helpers.
     */
    private static PaymentFlow instance; //Singleton 物件
    /**
     * Set only when loadItemData fails; nothing in this class resets it, so from then on purchase
     * returns false right after loading.
     */
    private static boolean hasError = false;
    /**
     * Both parts of the item's rate setting joined together, built by requestPayInfo and sent
     * again by chargeOrder.
     */
    private static String selectRate ;
    /**
     * Row of payTypes that chargeOrder charges; purchase resets it to 0 for each call.
     */
    private static int payIndex ;

    public PaymentFlow() {
    }
    /**
     * Builds the shared state through initialize with a 300-byte record and 8, which gives 9 item
     * rows, and sets testMode, which is sent as the test parameter of the user-info request.
     */
    public PaymentFlow(int recordsize,int amount,boolean m, boolean showMsg) {
        this.initialize(300, 8);
        testMode = "0";
        this.showProgress = true;
     }

    /**
     * static method 初始化商品資料
     */
    private static void initialize(int recordsize,int itemCount) {
        try {
            instance = new PaymentFlow();
            // itemCount + 1 rows, so 8 gives rows 0..8, and purchase accepts item numbers 0 to 8.
            itemData = new String[itemCount + 1][4];
           openRecordStore(true);
           PaymentFlow.recordSize = recordsize;
           recordBytes = new byte[PaymentFlow.recordSize];
           int numRecords = recordStore.getNumRecords();
            // The table is built only when the store has no record; if a record already exists,
            // recordBytes stays a new buffer and purchase fills the rows on its first load.
            if (numRecords < 1) {
                   // Adds a zero-filled record of recordSize bytes so that record 1 exists, then
                   // reads it back as the working buffer.
                   recordStore.addRecord(recordBytes, 0, recordSize);
                   recordBytes = recordStore.getRecord(1);
                   recordsInitialized = true;

                   // Example: gameitem text "k=A01,Sword" gives code "A01" in [2] and "Sword" in
                   // [3]; rate text "ab/x50,NT" gives [0] from two characters past the slash up to
                   // the comma ("50") and [1] "NT".
                   for(int i=0; i < itemData.length; i++){
                        String _gameItem = (String) AltaRen.sms.SmsSender.settings.get("gameitem"+AltaRen.ui.Utils.padNumber(i, 3));
                        String _SelectItem = _gameItem.substring(_gameItem.indexOf("=") + 1, _gameItem.indexOf(","));
                        String _SelectRate = (String) AltaRen.sms.SmsSender.settings.get("rate-"+_SelectItem);
                        itemData[i][0] = _SelectRate.substring(_SelectRate.indexOf("/") + 2, _SelectRate.indexOf(","));
                        itemData[i][1] = _SelectRate.substring(_SelectRate.indexOf(",") + 1, _SelectRate.length());
                        itemData[i][2] = _gameItem.substring(_gameItem.indexOf("=") + 1, _gameItem.indexOf(","));
                        itemData[i][3] = _gameItem.substring(_gameItem.indexOf(",") + 1, _gameItem.length());
                   }
                   // Writes the flag and the freshly parsed rows into record 1.
                   loadOrSaveRecord(true);
                   for(int i=0; i < itemData.length; i++){
                       for(int j=0;j<itemData[i].length;j++){
                           System.out.println(" init  資料初始化 ItemData["+i+"]["+j+"]="+itemData[i][j]);
                      }
                  }                
              }
        } catch (Exception e) {
            System.out.println("init-->" + e.toString());
            showAlert("init-->" + e.toString());
        } finally {
            // Runs on success and on failure; closeRecordStore also drops the cached handle.
            closeRecordStore(false);
        }
    }

    /**
     * Rebuilds every row from the settings with the same parsing as initialize. Marks the table as
     * initialized before it starts, even if parsing later fails.
     */
    private static void loadItemData(){
        recordsInitialized = true;
        try{
            for(int i=0; i < itemData.length; i++){
                String gameItem = (String) AltaRen.sms.SmsSender.settings.get("gameitem"+AltaRen.ui.Utils.padNumber(i, 3));
                String SelectItem = gameItem.substring(gameItem.indexOf("=") + 1,gameItem.indexOf(","));
                String SelectRate = (String) AltaRen.sms.SmsSender.settings.get("rate-" + SelectItem);
                itemData[i][0] = SelectRate.substring(SelectRate.indexOf("/") + 2,SelectRate.indexOf(","));
                itemData[i][1] = SelectRate.substring(SelectRate.indexOf(",") + 1,SelectRate.length());
                itemData[i][2] = gameItem.substring(gameItem.indexOf("=") + 1,gameItem.indexOf(","));
                itemData[i][3] = gameItem.substring(gameItem.indexOf(",") + 1,gameItem.length());
           }
        }catch(Exception e){
            showAlert("can't fined SNS Data in the jar!");
            hasError=true;
            for(int i=0; i < itemData.length; i++){
                itemData[i][0] = "";
                itemData[i][1] = "";
                itemData[i][2] = "";
                itemData[i][3] = "";
           }
        }
   }

    /**
     * static method 儲存rms內容或讀取rms內容
     * 
     * @param isStore true 為儲存, false 為讀取
     */
    private static void loadOrSaveRecord(boolean isStore) {
        // Record layout: one boolean, then four writeUTF strings per row. Each string takes a
        // 2-byte length prefix, so 9 rows cost 73 bytes before any text, out of the 300-byte
        // record.
        DataInputStream inputStream = null;

        // The load path decodes recordBytes; a buffer that was never written holds zeros, so the
        // flag reads false and the rows are rebuilt from the settings.
        if (!isStore) {
            try {
                inputStream = 
                    new DataInputStream(new ByteArrayInputStream(recordBytes, 0, recordSize));

                // Read order must match the save branch exactly: flag first, then columns 0 to 3
                // of each row.
                recordsInitialized = inputStream.readBoolean();
                for (int i = 0; i < itemData.length; i++) {
                    itemData[i][0] = inputStream.readUTF();
                    itemData[i][1] = inputStream.readUTF();
                    itemData[i][2] = inputStream.readUTF();
                    itemData[i][3] = inputStream.readUTF();
                }
                if (!recordsInitialized) {
                    loadItemData();
                }
            } catch (Exception e) {
                System.out.println("Load Record Exception->" + e.toString());
                loadItemData();
            } finally {
                try {
                    inputStream.close();
                } catch (Exception e1) {
                    System.out.println("Load close() Exception->" + e1.toString());
                }
            }
        } else { //儲存RECORD
            DataOutputStream rmsOut = null;
            try {
                // Always writes true as the flag, so a saved table is used as is on the next load.
                rmsOut = AltaRen.ui.RecordStoreOutputStream.create(1, recordBytes, 0, "AltaRen_Billing_rms");
                rmsOut.writeBoolean(true);

                for (int i = 0; i < itemData.length; i++) {
                    rmsOut.writeUTF(itemData[i][0]);
                    rmsOut.writeUTF(itemData[i][1]);
                    rmsOut.writeUTF(itemData[i][2]);
                    rmsOut.writeUTF(itemData[i][3]);
                }
            } catch (Exception e) {
                System.out.println(" Store Recore Exception->" + e.toString());
            } finally {
                try {
                    rmsOut.close();
                } catch (Exception e) {
                    System.out.println("寫入資訊時錯誤 " + e.toString());
                }
            }
        }
    }

    /**
     * 顯示付費進度
     */
    private void showProgress(int progress) {
      // Clears the wait form and lists the messages from the given step down to step 0, newest
      // first; step 2, for example, shows messages 2, 1, 0. The argument must stay within 0 to 3.
      if (showProgress) {
        setCurrentDisplay(waitForm);
        waitForm.append(progressMessages[0]);
        waitForm.deleteAll();
        for (int i = progress; i > -1; i--) {
            waitForm.append(progressMessages[i]);
        }
      }
    }

    /**
     * 透過gprs來付費
     * 
     * @return 是否付費成功? true if charge succeeded false if charge failed
     */
    private boolean tryGprsBilling() {
       // Returns the result of requestPayInfo, or false if either request throws. The user info is
       // fetched only while userId is null, so a failed fetch is retried on the next purchase.
       boolean result = true;
       try {
           showProgress(1);
           //一開始是沒有userid，接下來第二次以後就會有了
           if (userId == null) requestUserInfo(); //取得使用者資料
           //取得付費資訊
           showProgress(2);
           result =requestPayInfo();
      } catch (Exception ioe) {
               result=false;
               System.out.println("doGprsMode is Fail");
      }
      return result;
    }

    //顯示付費方式，並傳回使用者所選的付費方式
    private int choosePayType() {
        // Shows an exclusive list of the payment-type names (column 1) with one OK command. It
        // then polls every 200 ms until commandAction sets dialogDone, and returns dialogResult as
        // it stands at that moment.
        Form paymentForm = new Form("資訊");
        
        paymentForm.addCommand(new Command("確認", Command.OK, 1));
        paymentForm.setCommandListener((CommandListener) instance);
        setCurrentDisplay(paymentForm);

        AltaRen.ui.Utils.secondChoiceGroup = new ChoiceGroup("請選擇付費方式",
                                                    Choice.EXCLUSIVE);
        for (int i = 0; i < payTypeCount; i++) {
            AltaRen.ui.Utils.secondChoiceGroup.append(payTypes[i][1], null);
        }
        paymentForm.append(AltaRen.ui.Utils.secondChoiceGroup);
        // dialogResult starts from ChoiceState's choice value; only an item-state event replaces
        // it before OK.
        AltaRen.ui.Utils.dialogResult = ChoiceState.getChoice();

        // dialogDone must be false on entry or the wait ends at once; purchase resets it before
        // returning.
        while (!AltaRen.ui.Utils.dialogDone) {
            AltaRen.ui.Utils.sleep(200);
        }
        return AltaRen.ui.Utils.dialogResult;
    }

    /**
     * 購買商品
     * 
     * @param _display 顯示用的Display
     * @param canvas 未使用
     * @param item 商品編號
     * @param PorductInfo 商品說明
     * @return 是否購買成功
     */
  public final boolean purchase(Display _display, final Canvas canvas , int item, String PorductInfo) {
        // Builds or loads the item rows, then tries the server route. With one payment type it
        // confirms and sends SMS. With two it tries a server charge on the second type and falls
        // back to SMS on the first. With any other count the user picks a type.
        boolean result = false;
        
        if (PorductInfo != null) {
            messagePrefix = PorductInfo + "\n";
        }
        payIndex = 0;
        selectRate = "";
        PaymentFlow.display = _display;

        // Saved so the caller's screen is shown again after every dialog; an invalid item number
        // returns before this restore.
        Displayable restoreDisplay = _display.getCurrent();
        // The Runnable body is empty, so this thread returns at once.
        new Thread(instance).start();

        // Valid numbers are 0 up to itemData.length - 1; 9 rows accept 0 to 8.
        if (item >= itemData.length || item < 0) {
            showAlert("錯誤的商品編號,此商品不存在");
            return false;
        }
        itemId = AltaRen.ui.Utils.padNumber(item, 3);
        // Reloads every row from recordBytes, or from the settings, before each purchase.
        loadOrSaveRecord(false);
        if(hasError)return false;
        showProgress(0);

        // True only when the server sent a usable payment-type reply.
        if (tryGprsBilling() ) {
            showProgress(3);
//將選到的連線資料存回去
            for (int i = 0; i < itemData.length; i++) {
               for(int j=0;j<itemData[i].length;j++){
                  System.out.println(" 更新 前 ItemData["+i+"]["+j+"]="+itemData[i][j]);
               }
            }
            // Caches the first payment type in this item's row and saves it, so the offline path
            // shows this text later.
            itemData[item][0] = payTypes[0][3];
            // Drops the last three characters of column 4: "12345" becomes "12". Shorter text
            // throws here.
            itemData[item][1] =payTypes[0][4].substring(0,payTypes[0][4].length()-3);
            itemData[item][2] = payTypes[0][1];
            itemData[item][3] = payTypes[0][2];
            loadOrSaveRecord(true);
            for (int i = 0; i < itemData.length; i++) {
               for(int j=0;j<itemData[i].length;j++){
                  System.out.println(" 連線後更新ItemData["+i+"]["+j+"]="+itemData[i][j]);
               }
            }

            // The count comes from the server reply; the default branch also covers counts of 0
            // and of 3 or more.
            switch (payTypeCount) {
               case 1:
                   boolean canCharge = confirmCharge(messagePrefix +
                                    priceMessages[0] + payTypes[0][2] + ":" +
                                    payTypes[0][1] + "\n" + priceMessages[1],false);
                   if (canCharge) {
                       result = startPurchaseFlow();
                   } else {
                       showAlert("扣款失敗,可能是網路不穩定,或取消商品.請再次嘗試購買");
                   }
                   break;
               // The prompt shows the second type's text, and payIndex 1 points chargeOrder at
               // that row.
               case 2:
                   //有2種付費方式時，先用第二種，失敗才改用簡訊
                   boolean credit = confirmCharge(messagePrefix +
                                    priceMessages[0] + payTypes[1][2] + ":" +
                                    payTypes[1][1] + "\n" +priceMessages[1],false);
                   payIndex = 1;
                   if (credit) {
                        if(chargeOrder()){
                            result = true;
                        }else{
                            // Reached only when the server charge failed; the user is asked again,
                            // this time with the first type's text, before SMS is used.
                            boolean canSMS = confirmCharge("由於網路連線不正常,因此改用簡訊附費方式\n" +messagePrefix +
                                      priceMessages[0] + payTypes[0][2] + ":" +
                                      payTypes[0][1] + "\n" +priceMessages[1],false);
                             if (canSMS) {
                                   result = startPurchaseFlow();
                             } else {
                                     showAlert("扣款失敗,可能是網路不穩定,或取消商品.請再次嘗試購買");
                            }
                        }
                   } else {
                        showAlert("扣款失敗,可能是網路不穩定,或取消商品.請再次嘗試購買");
                   }
                   break;
               default:
                   //顯示有幾種付費方式給使用者選
                   payIndex = choosePayType();
                   //使用者選後，就進行付款
                   if (payIndex != 0) {
                       if(chargeOrder()){
                           result = true;
                       } else {
                           result = startPurchaseFlow();
                       }
                    } else {
                        result = startPurchaseFlow();
                    }
                    break;
            }
           for (int i = 0; i < payTypes.length; i++) {
               for(int j=0;j<payTypes[i].length;j++){
                 System.out.println("ItemPayType["+i+"]["+j+"]="+payTypes[i][j]);
               }
           }
      }else{
        //付費進行中...
        showProgress(3);
        
        //如果都不行，才以前的方式繼續做
        boolean canCharge = confirmCharge(messagePrefix +
                         priceMessages[0] + itemData[item][3] + ":" +
                         itemData[item][2] + "\n" +
                         priceMessages[1],false);
            // The server route failed, so the prompt uses the cached row text (column 3, then
            // column 2) from the record or settings.
            if (canCharge) {
                result = startPurchaseFlow();
            } else {
                showAlert("扣款失敗,可能是網路不穩定,或取消商品.請再次嘗試購買");
            }
        }

        // Re-arms the shared flag for the next choosePayType wait.
        AltaRen.ui.Utils.dialogDone = false;
        setCurrentDisplay(restoreDisplay);
        return result;
    }

    /**
     * 取得使用者資料
     * 
     * @return 是否取得使用者資料成功? true if callback succeeded, false if an error
     *         is returned.
     */
    private boolean requestUserInfo() {
        // Sends the version and testMode to the user-info endpoint; the reply "-1" means failure.
        // The return in finally hides any exception as false.
        boolean result = false;
        try {
            //讀取server端傳來的串流
            String TheData = AltaRen.ui.Utils.fetchText(
                    "http://billing.example/igb/api/?ac=userinfo&ver="+version+"&test="
                            + testMode,
                    0,
                    0);
            System.out.println("TheData=" + TheData);
            // Example: a third field "x=OP7,U123" gives opId "OP7" (between '=' and ',') and
            // userId "U123" (after ',').
            if (!TheData.equals("-1")) {
                result = true;
                //用分號(;)切成陣列
                String[] data = AltaRen.ui.Utils.split(TheData, ';');
                //取得代理商編號
                opId = data[2].substring(data[2].indexOf("=") + 1,
                                        data[2].indexOf(","));
                //取得會員編號
                userId = data[2].substring(data[2].indexOf(",") + 1,
                                          data[2].length());
                System.out.println("OPID=" + opId);
                System.out.println("UserID=" + userId);
            }
        } catch (Exception e) {
            System.out.println("getUid-->" + e.toString());
            result = false;
        } finally {
            return result;
        }
    }

    /**
     * 取得付費方式
     * 
     * @return 是否取得付費方式成功? true if callback succeeded false if an error is
     *         returned.
     */
    private boolean requestPayInfo() {
      // Asks the server for the payment types of the current itemId and fills payTypes and
      // payTypeCount. Any parse error returns false.
      boolean result=false;
      try{
        String SelectItem = (String) AltaRen.sms.SmsSender.settings.get("gameitem"+itemId);
        SelectItem = SelectItem.substring(SelectItem.indexOf("=") + 1,SelectItem.indexOf(","));
        String SelectRate = (String) AltaRen.sms.SmsSender.settings.get("rate-" + SelectItem);
        // Joins both parts of the rate text: "ab/x50,NT" becomes "50NT", which is sent with itemId
        // appended.
        SelectRate = SelectRate.substring(SelectRate.indexOf("/") + 2,SelectRate.indexOf(","))
                   +SelectRate.substring(SelectRate.indexOf(",") + 1,SelectRate.length());
        selectRate=SelectRate;
        System.out.println("SelectRate=" + selectRate);

         //由server端取得回應訊息
        String TheData = AltaRen.ui.Utils.fetchText(
              "http://billing.example/igb/api/?do=query&ac=smbody&"+
                 "smbody=" + SelectRate+itemId+"&"+ "ver="+version + "&inf="+opId+
                 "," + userId,
              0,
              1
        );
        System.out.println("TheData=" + TheData);
        // The reply "-1" means the server has no payment data; purchase then takes the offline
        // path.
        if (TheData.equals("-1")) {
            return false;
        } else {
            String[] data = AltaRen.ui.Utils.split(TheData, ';');
            String[] payInfo = AltaRen.ui.Utils.split(data[2], ',');

            // Reply fields are separated by ';': field 1 is the count, field 2 the first type, and
            // each later type follows in its own field.
            payTypeCount = Integer.parseInt(data[1]);
            payTypes = new String[Integer.parseInt(data[1])][6];

            // Each type is comma-separated: its first value is taken after '=', then four more;
            // types after the first also carry a sixth value.
            if (payTypeCount > 1) {
                for (int i = 0; i < (Integer.parseInt(data[1]) ); i++) {
                    if (i == 0) {
                       payTypes[0][0] = payInfo[0].substring(payInfo[0].indexOf("=") +
                                    1, payInfo[0].length());
                       payTypes[0][1] = payInfo[1];
                       payTypes[0][2] = payInfo[2];
                       payTypes[0][3] = payInfo[3];
                       payTypes[0][4] = payInfo[4];
                       payTypes[0][5] = "";
                    } else {
                       // Type i comes from field 2 + i, so a count of 3 reads fields 2, 3 and 4.
                       // Index 1 + (i - 1) is simply row i.
                       payInfo=AltaRen.ui.Utils.split(data[3+(i-1)], ',');
                       payTypes[1+ (i-1)][0] = payInfo[0].substring(payInfo[0].indexOf("=") + 1, payInfo[0].length());
                       payTypes[1+ (i-1)][1] = payInfo[1];
                       payTypes[1+ (i-1)][2] = payInfo[2];
                       payTypes[1+ (i-1)][3] = payInfo[3];
                       payTypes[1+ (i-1)][4] = payInfo[4];
                       payTypes[1+ (i-1)][5] = payInfo[5];
                    }
                }
            } else {
                 // A count of 1 fills only row 0, with an empty sixth column.
                 payTypes[0][0] = payInfo[0].substring(payInfo[0].indexOf("=") + 1, payInfo[0].length());
                 payTypes[0][1] = payInfo[1];
                 payTypes[0][2] = payInfo[2];
                 payTypes[0][3] = payInfo[3];
                 payTypes[0][4] = payInfo[4];
                 payTypes[0][5] = "";
            }
            result = true;
        }
      }catch (Exception e) {
          System.out.println("Analyze-->" + e.toString());
          return false;
      }finally{
          return result;
      }
    }

    /**
     * 開始付款流程
     * 
     * @return 付款成功? true if charge succeeded, false if charge failed.
     */
   private boolean startPurchaseFlow() {
        // itemId is the padded item number; parseInt turns "005" back into 5 for SmsSender.
        AltaRen.sms.SmsSender smsSender = new AltaRen.sms.SmsSender();
        //呼叫簡訊付費方式
        return smsSender.sendSms(display, Integer.parseInt(itemId));
    }
   
   /**
    * Charges the payIndex row through the server. Its six columns are joined with commas (a
    * trailing comma too) and URL-encoded as UTF-8, together with selectRate + itemId, opId,userId
    * and the version.
    */
   private boolean chargeOrder() {
         boolean result;
         try{
            String igbParams =
                AltaRen.ui.Utils.urlEncode(payTypes[payIndex][0]+","+payTypes[payIndex][1]+","+payTypes[payIndex][2]+","+payTypes[payIndex][3]+","+ payTypes[payIndex][4]+","+payTypes[payIndex][5]+",", "UTF8") +
                "&smbody="+AltaRen.ui.Utils.urlEncode(selectRate+itemId, "UTF8") +
                "&inf="+AltaRen.ui.Utils.urlEncode(opId+","+userId, "UTF8") +
                "&ver="+AltaRen.ui.Utils.urlEncode(version, "UTF8") ;

            String TheData = AltaRen.ui.Utils.fetchText(
                "http://billing.example/igb/api/index.php?do=igb&ac=pay&igb=" + igbParams,
                0,
                1
            );
            result=true;
            chargeResponse = AltaRen.ui.Utils.split(TheData, ',');
            // Reply is comma-separated; if the third field, minus its first four characters, is
            // "0", the charge failed and the fourth field is shown. Fewer fields throw and also
            // give false.
            if(chargeResponse[2].substring(4).equals("0")){
                 result=false;
                 showAlert("無法正確取得使用者資料\n" +chargeResponse[3]);
              }
          } catch (Exception e) {
               System.out.println("billing_Mode error -->" + e.toString());
               result = false;
          }
        return result;
    }

    /**
     * 使用者選擇項目時的事件處理
     */
    public final void itemStateChanged(Item arg0) {
        // Copies the selected index of Utils.choiceGroup into the shared dialog result.
        AltaRen.ui.Utils.dialogResult = AltaRen.ui.Utils.choiceGroup.getSelectedIndex();
    }

    /**
     * Sets the current display and waits until it is visible.
     */
    public static void setCurrentDisplay(Displayable d) {
        // Busy-waits in 100 ms steps until the display reports d as current; needs display set by
        // purchase first.
        display.setCurrent(d);
        while (display.getCurrent() != d) {
            AltaRen.ui.Utils.sleep(100);
        }
    }

    /**
     * Observer interface implementation for handling command events.
     */
    public final void commandAction(Command cmd, Displayable d) {
        // Any command ends the choosePayType wait.
        AltaRen.ui.Utils.dialogDone = true;
    }

    private static void showAlert(String message) {
        // Static, so it can run from initialize, before purchase has set display.
        AltaRen.ui.Utils.showMessage("訊息", message, "確定",
                      null, display, instance);
    }

    /**
     * 提示使用者是否要購買此商品
     */
    private static boolean confirmCharge(String msg,boolean useTextBox) {
        // Before the dialog, mode is set to 0 and choice to 1. Afterwards, a result equal to
        // choice (1) declines, a result equal to mode (0) accepts, and any other value declines.
        boolean canCharge;
        ChoiceState.setMode(0);
        ChoiceState.setChoice(1);
        AltaRen.ui.Utils.showChoice("訊息", msg, "取消","確定", null, display, instance);
        if (AltaRen.ui.Utils.dialogResult== ChoiceState.getChoice()) {
            canCharge = false;
        } else {
            if (AltaRen.ui.Utils.dialogResult == ChoiceState.getMode()) {
                canCharge = true;
            } else {
                canCharge = false;
            }
        }
        return canCharge;
    }

    private static void openRecordStore(boolean createIfNecessary) throws RecordStoreException {
        if (recordStore == null) {
            // Opens only when no handle is cached, so repeated calls reuse one handle.
            recordStore = RecordStore.openRecordStore("AltaRen_Billing_rms", createIfNecessary);
        }
    }

    private static void closeRecordStore(boolean tryAndCloseMultiple) {
        try {
            // Opens without creating; if the store does not exist, that throws a
            // RecordStoreException and the loop is skipped.
            openRecordStore(false);

            //一直關閉，直到不再開啟為止
            while (true) {
                // The record store counts opens. Each close undoes one, and once it is fully
                // closed the next close throws RecordStoreNotOpenException, which ends the loop.
                recordStore.closeRecordStore();
            }
        } catch (RecordStoreException rmse) {
        }
        // Cleared so the next openRecordStore opens a fresh handle.
        recordStore = null;
    }

   /**
    * Required by Runnable; does nothing.
    */
   public final void run() {}
}
