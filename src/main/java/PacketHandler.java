/*
 * Builds and drives a game-catalog menu: entries are SlotTable arrays wrapped in a MenuCarousel
 * stored in GameCatalog.settings, filled either from the built-in GameCatalog tables or from a
 * typed binary stream opened with Connector. handleCommand routes a selected entry by mode: URL
 * and DO hand a link to the platform (DO after a yes/no MenuList), while AP and SELECT load a
 * stream online, and offline AP either rebuilds the menu from a gotoTable row or runs an embedded
 * game engine until it ends. In the stream, record 71 must come before any 70, 80, 68 or 79
 * record, because it allocates the arrays and resets the shared static cursor that those records
 * write through. Error state reaches callers through refresh and getErrorMessage.
 */
import BeltaBex.GameMain;

import core.GameEngine;
import core.SoundPlayer;
import core.SpriteSheet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Extends GameEngine and uses its midlet, canvas, width, runScreens, wrapText, splitAt, showError
 * and exit members.
 */
public final class PacketHandler extends GameEngine{
	
	
	/**
	 * Fixed at construction; it selects network loading over the built-in tables in startGame,
	 * handleCommand and the DO link format.
	 */
	private boolean online ;
	/**
	 * Set by a type-3 record and cleared when the last entry of a listing is filled; SELECT stores
	 * its slot name only while this is false.
	 */
	private boolean error = false;
	/**
	 * Cleared by a type-3 record; read by isLoading().
	 */
	private boolean loading = false;
	/**
	 * Static cursor: the items slot that the next 70, 80, 68 or 79 record writes to; record 71
	 * resets it to zero.
	 */
	private static int itemIndex = 0;
	/**
	 * Number of entries announced by record 71; the carousel is published once itemIndex reaches
	 * it.
	 */
	private static int itemCount = 0;
	private String errorMessage = null;
	/**
	 * Entries under construction from the stream; static, so they are shared by every
	 * PacketHandler instance.
	 */
	private static SlotTable[] items;
	
	/**
	 * Each row begins with a count n, followed by n row indices into the GameCatalog tables;
	 * buildItemsFromTable ignores anything after those n values. For example {3,11,12,13,0,...}
	 * builds three entries from rows 11, 12 and 13. Rows are selected by the ap_goto_* commands in
	 * handleApCommand, Main using row 0 and 3li using row 11.
	 */
	private int[][] gotoTable = {
		{6,0,1,2,3,4,5,6,7,8,9,10,11,0,0,0,0,0,0,0,},
		{3,11,12,13,0,0,0,0,0,0,0,0,0,0},
		{8,14,15,16,17,18,19,20,21,0,0,0,0,0},
		{6,22,23,24,25,26,27,0,0,0,0,0,0,0},
		{9,28,29,30,31,32,33,34,35,36,0,0,0,0},
		{15,37,38,39,40,41,42,43,44,45,46,47,48,49,50,51},
		{6,52,53,54,55,56,57,0,0},
		{7,58,59,60,61,62,63,64,0},
		{5,65,66,67,68,69,0,0,0},
		{4,70,71,72,73,0,0,0,0},
		{11,74,75,76,77,78,79,80,81,82,83,84},
		{3,85,86,87,0}
		
	};

	/**
	 * Returns the error flag; it triggers no reload.
	 */
	public final boolean refresh(){return error;}
	public final boolean isLoading(){return loading;}
	public final String getErrorMessage(){return errorMessage;}

	public PacketHandler(boolean online){
	this.online = online;
	}
	
	/**
	 * In either mode it installs a new InfoPanel loader, calls initDefaultData (which builds
	 * entries only when offline), and sets scroller line text to the description of row 0's first
	 * entry, wrapped to the screen width minus 66 pixels.
	 */
	public final void startGame() {
		if (online) {
		   GameCatalog.loader = new InfoPanel();
		   initDefaultData(online);
		   TextScroller.setLines(1, 0, 
		    			wrapText(GameCatalog.gameInfoTable[0][0][2],width-66));
		   }
		   else{
		   GameCatalog.loader = new InfoPanel();
		   initDefaultData(online);
		   TextScroller.setLines(1, 0,
		    		wrapText(GameCatalog.gameInfoTable[0][0][2],width-66));
		   }
	}
		
	/**
	 * mode must be non-null, since equals is called on it; a mode matching none of the branches is
	 * ignored.
	 */
	public final void handleCommand(String mode, String value) {
		if (mode.equals("URL")) openUrl(value);
		else if (mode.equals("DO")) {
			// Clearing the menu reference before and after means GameScreen.menu holds the dialog
			// only while it is showing.
			GameScreen.menu=null;
			// The confirmation prompt embeds the value returned by getFirstInfo(0) on the current
			// settings carousel.
			runScreens(GameScreen.menu = new MenuList(1,"\u6bcf\u6b21\u4e0b\u8f09\uFF0C\u4f7f\u7528\u9700\u4ed8\u8cbb"+GameCatalog.settings.getFirstInfo(0)+"\u5143\uFF0C\u8ACB\u9078\u64C7\u300eYES\u300f\u4F7F\u7528\u8A72\u670D\u52D9"));
			// A result of 1 is taken as acceptance; any other choice leaves the link unopened.
			int t = GameScreen.menu.refresh();
			if (t == 1){
				// Online links carry the token received in a type-73 record as the ua query
				// parameter.
				if (online) openUrl(value+"&ua="+GameScreen.token);
				else openUrl(value);
			}
			GameScreen.menu=null;
		}
		else if (mode.equals("AP")) {
			// Online, value is a stream URL and is recorded as the slot name even if the load
			// reported an error; offline, value is an AP command name.
			if(online){
			loadPackets(value);
			GameCatalog.slotNames[GameCatalog.selectedLevel] = value;
			}
			else handleApCommand(value);
		}
		else if(mode.equals("SELECT")){
			// Unlike AP, the slot name is recorded only when no type-3 record set the error flag;
			// offline SELECT does nothing.
			if(online){
			loadPackets(value);
			if(!error)GameCatalog.slotNames[GameCatalog.selectedLevel] = value;
			}
		}
		else if(mode.equals("SEND_MESSAGE_FOR_FRIEND")){
		if(online) loadPackets(value);
		}
	}
	
	/**
	 * A menu command either rebuilds the carousel from a gotoTable row and records the command in
	 * slotNames, or starts another game package's engine with this midlet, polls every 100 ms
	 * until that engine reports it is done, and then shows this engine's canvas again. The calling
	 * thread is blocked for as long as the embedded game runs. Unrecognized commands change
	 * nothing.
	 */
	private void handleApCommand(String command) {
		final MIDlet c = midlet;
		if(command.equals("ap_goto_Main")){
		buildItemsFromTable(gotoTable[0]);
		GameCatalog.slotNames[GameCatalog.selectedLevel] = "ap_goto_Main";

		}
		  else if(command.equals("TWN16MJ2BT")){
	            // Sound from this menu is stopped before the display passes to the embedded game.
	            SoundPlayer.stopCurrent(); 
	            ZalriTro.App.GameEngine.init(c);
	            ZalriTro.App.GameEngine.switchTo(new ZalriTro.GameScreen());
	            while (!ZalriTro.App.GameEngine.isFinished()) GameEngine.sleep(100);
	            // Returns the display to this engine once the embedded game has ended.
	            showAndWait(canvas);
	            return;
	   }
		  else if(command.equals("StarCChess")){
	            SoundPlayer.stopCurrent(); 
	        BeltaBex.ui.GameEngine.init(c);
	        BeltaBex.ui.GameEngine.setScreen(new GameMain());
			while (!BeltaBex.ui.GameEngine.isFinished() ) GameEngine.sleep(100);
	           showAndWait(canvas);
	            return;
	            
	   }
		  else if(command.equals("Egypt")){
	            SoundPlayer.stopCurrent(); 
	        Prinoto.ui.GameEngine.init(c);
			Prinoto.ui.GameEngine.setScene(new Prinoto.MainScreen());
			 while (!Prinoto.ui.GameEngine.isExited()) GameEngine.sleep(100);
	            showAndWait(canvas);
	           return;
	   }
		  else if(command.equals("StarBig2")){
	            SoundPlayer.stopCurrent(); 
			SelnoTix.engine.ScreenManager.initialize(c);
	    	SelnoTix.engine.ScreenManager.setScreen(new SelnoTix.LoadingScreen());
		   	while (!SelnoTix.engine.ScreenManager.isFinished()) GameEngine.sleep(100);
	         showAndWait(canvas);
	         return;
	   }
		  else if(command.equals("TopGun")){
	            SoundPlayer.stopCurrent(); 
			AltaRen.engine.GameEngine.init(c);
	    	AltaRen.engine.GameEngine.startEngine(new AltaRen.GameScreen());
	    	 while (!AltaRen.engine.GameEngine.isFinished()) GameEngine.sleep(100);
	         showAndWait(canvas);
	         return;
	   }
		  else if(command.equals("Defence")){
	            SoundPlayer.stopCurrent(); 
			Cytevan.engine.GameEngine.init(c);
			 Cytevan.engine.GameEngine.setScreen(new Cytevan.DefenceScreen());
	             while (!Cytevan.engine.GameEngine.isReady()) GameEngine.sleep(100);
	         showAndWait(canvas);
	         return;
	   }
		else if(command.equals("ap_goto_free")){
		buildItemsFromTable(gotoTable[1]);
		GameCatalog.slotNames[GameCatalog.selectedLevel] = "ap_goto_free";
		System.out.println("ap_goto_free");
		}
		else if(command.equals("ap_goto_new")){
		buildItemsFromTable(gotoTable[2]);
		GameCatalog.slotNames[GameCatalog.selectedLevel] = "ap_goto_new";
		}
		else if(command.equals("ap_goto_hot")){
		buildItemsFromTable(gotoTable[3]);
		GameCatalog.slotNames[GameCatalog.selectedLevel] = "ap_goto_hot";
		}
		else if(command.equals("ap_goto_hot_1")){
		buildItemsFromTable(gotoTable[4]);
		GameCatalog.slotNames[GameCatalog.selectedLevel] = "ap_goto_hot_1";
		}
		else if(command.equals("ap_goto_hot_2")){
		buildItemsFromTable(gotoTable[5]);
		GameCatalog.slotNames[GameCatalog.selectedLevel] = "ap_goto_hot_2";
		}
		else if(command.equals("ap_goto_hot_3")){
		buildItemsFromTable(gotoTable[6]);
		GameCatalog.slotNames[GameCatalog.selectedLevel] = "ap_goto_hot_3";
		}
		else if(command.equals("ap_goto_hot_4")){
		buildItemsFromTable(gotoTable[7]);
		GameCatalog.slotNames[GameCatalog.selectedLevel] = "ap_goto_hot_4";
		}
		else if(command.equals("ap_goto_hot_5")){
		buildItemsFromTable(gotoTable[8]);
		GameCatalog.slotNames[GameCatalog.selectedLevel] = "ap_goto_hot_5";
		}
		else if(command.equals("ap_goto_hot_6")){
		buildItemsFromTable(gotoTable[9]);
		GameCatalog.slotNames[GameCatalog.selectedLevel] = "ap_goto_hot_6";
		}
		else if(command.equals("ap_goto_gmode")){
		buildItemsFromTable(gotoTable[10]);
		GameCatalog.slotNames[GameCatalog.selectedLevel] = "ap_goto_gmode";
		}
		else if(command.equals("ap_goto_3li")){
		buildItemsFromTable(gotoTable[11]);
		GameCatalog.slotNames[GameCatalog.selectedLevel] = "ap_goto_3li";
		}
	}
	
	private static String soundName;
	
	/**
	 * The stream holds a signed record-count byte, so 127 at most and nothing is read when it is
	 * zero or negative. Each record is a type byte and a big-endian int length, usually followed
	 * by a payload of that length. Any exception, such as a short stream, a bad number or an index
	 * outside an array, ends in exit(), and the stream is closed in finally.
	 */
	public final void loadPackets(final String url) {
		final String s = url;
		
		DataInputStream i = null;
		try{
			i = Connector.openDataInputStream(s);
			final byte total = i.readByte();
			if (total > 0) {
				for (int m=0; m<total; ++m){
		       	  final byte t = i.readByte();
		       	  int len = i.readInt();
		          switch (t){
		           case 1:
		            System.out.println("歌曲名稱");
		            byte[] b = readBlock(i, len);
		            // The song title is only stored in the static soundName.
		            soundName = new String(b,"UTF-8");
		            System.out.println("sound_name = > "+soundName);
		            break;
		           case 3:
		        	   // A type-3 record flags the error but does not stop the loop, so later
		        	   // records are still processed.
		        	   error = true;
		            byte[] a = readBlock(i, len);
		            String msg=new String(a,"UTF-8");
		            (new StringBuffer()).append("error message ==> ").append(msg);
		            errorMessage = msg;
		            loading = false;
		            break;
		            
		            case 6:
		            	System.out.println("專輯封面");
		            	byte[] DD = readBlock(i, len);
		                Image IconImg = Image.createImage(DD, 0, DD.length);
		                break;
		            	
		           case 43:
		            byte[] c = readBlock(i, len);
		            String s_ad = new String(c,"UTF-8");
		            // The '@'-separated fields replace any earlier promoTexts array one for one.
		            final String[] temp = splitAt(s_ad, '@');
		            GameCatalog.promoTexts = null;
		            GameCatalog.promoTexts = new String[temp.length];
		            for(int count=0;count<temp.length;count++){
		            GameCatalog.promoTexts[count] = temp[count];
		            }
		           break;
		           
		           case 70:
		        	   byte[] d = readBlock(i, len);
		               final String data = new String(d, "UTF-8");
		               final String[] aa = splitAt(data, '@');
		               // Payload layout: field 0 key, 1 the count n of sub-entries, 2 an icon
		               // number, 3 title, 4 url, 5 label, then n groups of five fields from index
		               // 6. With n = 2 the second group occupies fields 11 to 15, so at least 16
		               // fields are needed. itemIndex is not advanced, so the 68 and 79 records
		               // that follow write into this same entry.
		               GameCatalog.flags[itemIndex] = Integer.parseInt(aa[0]);
		               (new StringBuffer()).append("1.主鍵=>").append(GameCatalog.flags[itemIndex]);
		                   (new StringBuffer()).append("簡介數量=>").append(Integer.parseInt(aa[1]));
		                    items[itemIndex] = new SlotTable(Integer.parseInt(aa[1]));
		                    (new StringBuffer()).append("特殊icon編號=>").append(Integer.parseInt(aa[2]));
		                    // The icon number is parsed but discarded, though a non-numeric field
		                    // still throws and ends the load.
		                    Integer.parseInt(aa[2]);
		                    (new StringBuffer()).append("模式(AP/DO/URL)=>").append(aa[3]);
		                    items[itemIndex].title = aa[3];
		                    (new StringBuffer()).append("對應的網址=>").append(aa[4]);
		                    items[itemIndex].url = aa[4];
		                    (new StringBuffer()).append("標題}=>").append(aa[5]);
		                    items[itemIndex].label = aa[5];
		                    for (int j=0; j<Integer.parseInt(aa[1]); j++) {
		                    (new StringBuffer()).append("簡介類別=>").append(Integer.parseInt(aa[j*5+6]));
		                    items[itemIndex].counts[j] = Integer.parseInt(aa[j*5+6]);
		                    (new StringBuffer()).append("簡介價錢=>").append(Integer.parseInt(aa[j*5+7]));
		                    items[itemIndex].offsets[j]= Integer.parseInt(aa[j*5+7]);
		                    (new StringBuffer()).append("簡介下載數量=>").append(Integer.parseInt(aa[j*5+8]));
		                    items[itemIndex].lengths[j] = Integer.parseInt(aa[j*5+8]);
		                    (new StringBuffer()).append("簡介的標題=>").append(aa[j*5+9]);
		                    items[itemIndex].names[j] = aa[j*5+9];
		                    (new StringBuffer()).append("簡介的內文=>").append(aa[j*5+10]);
		                     items[itemIndex].keys[j] = aa[j*5+10];
		                   }
		               break;
		           case 71:
		        	   // The cursor, old entries, carousel and flags are cleared before the new
		        	   // count is read, so a failure from here on leaves no carousel.
		        	   itemIndex=0;
		        	   itemCount=0;
		        	   items=null;
	        		   GameCatalog.settings = null;
	        		   GameCatalog.flags= null;
	        		   // The count is read as an int after the length field, and len is not used
	        		   // for this record.
	        		   itemCount = i.readInt();
	        		   (new StringBuffer()).append(" Packet CMD_GET_ITEM_COUNT DownlaodItemCountMax ===>").append(itemCount);
	        		   items = new SlotTable[itemCount];
	        		   GameCatalog.flags= new int[itemCount];
	        		   // scores is reallocated only at level 0; other levels keep the existing
	        		   // array, which type-82 records write into.
	        		   if(GameCatalog.selectedLevel == 0) {
	        		   GameCatalog.scores = null;
			           GameCatalog.scores = new int[itemCount];
	        		  }
		           break;
		           case 72:
		       		byte[] e = readBlock(i, len);
		                 // Type 72 stores the alias and persists it.
		                 GameScreen.alias = new String(e,"UTF-8");
		                 if(GameScreen.alias!=null){
		                  (new StringBuffer()).append(">> Packet CMD_GET_UID User_UID is ==>").append(GameScreen.alias);
		                  GameScreen.persist(true);
		                  }
		                 else {
		            	 showError("資料初始化失敗!!請檢查連線後設定後,再次進行認證。");
		                 exit();
		                 }
		    	 break;
		           case 74:
		       		byte[] f = readBlock(i, len);
		                 // Type 74 stores the player name, marks the configuration loaded,
		                 // persists it, passes it to the platform as the authno parameter, shows a
		                 // notice and calls exit().
		                 GameScreen.playerName = new String(f,"UTF-8");
		       			 if(GameScreen.playerName!=null){
		       				 (new StringBuffer()).append(">> Packet CMD_GET_USER_ID UserId is ==>").append(GameScreen.playerName);
		       				 GameScreen.configLoaded = true;
		                       GameScreen.persist(true);
		                       midlet.platformRequest("http://auth.example/certify.php?authno="+GameScreen.playerName);
		                       runScreens(GameScreen.menu = new MenuList(0,"已完成認證，請重新執行遊戲！"));
		   		             GameScreen.menu = null;
		       			     exit();
		      				 }
		                 else {
		      				 showError("資料初始化失敗!!請檢查連線後設定後,再次進行認證。");
		      				 exit();
		      			 }
		           break;
		           case 73:
		       		byte[] ua = readBlock(i, len);
		                 // The token is stored and persisted, and DO links use it online.
		                 GameScreen.token = new String(ua,"UTF-8");
		                 if(GameScreen.token!=null){
		                  (new StringBuffer()).append(">> Packet CMD_GET_UA User_UA is ==>").append(GameScreen.token);
		                  GameScreen.persist(true);
		                  }
		                 else {
		            	 showError("資料初始化失敗!!請檢查連線後設定後,再次進行認證。");
		                 exit();
		                 }
		           break;
		          case 68 :
		              byte[] g = readBlock(i, len);
		              // Decodes the current entry's main sprite with layoutA; a 71 and a 70 for
		              // this index must come first, or items[itemIndex] is missing.
		              items[itemIndex].selected = SpriteSheet.fromBytes(g, GameCatalog.layoutA, null);
		          break;
		          case 79 :
		              // Type 79 carries a sprite-count byte, and each sprite has its own int
		              // length, which overwrites len.
		              byte facetValue = i.readByte();
		              for (int j=0; j<facetValue; j++){
		              byte[] h = readBlock(i, len = i.readInt());
		              items[itemIndex].entries[j] = SpriteSheet.fromBytes(h,GameCatalog.layoutB, null);
		              }
		              // Each 79 completes one entry. With itemCount 3, the third 79 makes
		              // itemIndex 3, which resets the page, clears the error flag and publishes
		              // the carousel with its first game selected.
		              itemIndex++;if (itemIndex >= itemCount){
		      	            GameCatalog.currentPage = 0;
		      	            error = false;
		      	            GameCatalog.settings = new MenuCarousel(items);
		      	            GameCatalog.settings.selectGame(0);
		      	            }
		          break;
		          case 80 :
		        	  byte[] ad = readBlock(i, len);
		              final String scalarValue = new String(ad, "UTF-8");
		              final String[] receive = splitAt(scalarValue, '@');
		              // Type 80 sends only a row index, mode and url; counts, label, sprites and
		              // sub-entries come from that row of the built-in tables and resources. It
		              // advances itemIndex itself, so it needs no 68 or 79 records.
		              final int indexOfGameType = Integer.parseInt(receive[0]);
		              GameCatalog.flags[itemIndex] = indexOfGameType;
		             (new StringBuffer()).append("內鍵主鍵=>").append(indexOfGameType);
		             (new StringBuffer()).append("內鍵簡介數量=>").append(GameCatalog.gameTypes[indexOfGameType][0]);
		              items[itemIndex] = new SlotTable(GameCatalog.gameTypes[indexOfGameType][0]);
		              (new StringBuffer()).append("特殊icon編號=>").append(GameCatalog.gameTypes[indexOfGameType][1]);
		              (new StringBuffer()).append("內鍵模式(AP/DO/URL)=>").append(receive[1]);
		               items[itemIndex].title = receive[1];
		              (new StringBuffer()).append("內鍵對應的網址=>").append(receive[2]);
		               items[itemIndex].url = receive[2];
		              (new StringBuffer()).append("標題}=>").append(GameCatalog.productTable[indexOfGameType][3]);
		               items[itemIndex].label = GameCatalog.productTable[indexOfGameType][3];
		              items[itemIndex].selected = SpriteSheet.fromResource(GameCatalog.productTable[indexOfGameType][0], GameCatalog.layoutA, null);
		              for (int j=0;j < items[itemIndex].size; j++){
		              (new StringBuffer()).append("內鍵簡介類別=>").append(GameCatalog.ruleTable[indexOfGameType][j][0]);
		              items[itemIndex].counts[j] = GameCatalog.ruleTable[indexOfGameType][j][0];
		              (new StringBuffer()).append("內鍵簡介價錢=>").append(GameCatalog.ruleTable[indexOfGameType][j][1]);
		              items[itemIndex].offsets[j] = GameCatalog.ruleTable[indexOfGameType][j][1];
		              (new StringBuffer()).append("內鍵簡介下載數量=>").append(GameCatalog.ruleTable[indexOfGameType][j][2]);
		              items[itemIndex].lengths[j] = GameCatalog.ruleTable[indexOfGameType][j][2];
		              (new StringBuffer()).append("內鍵簡介的標題=>").append(GameCatalog.gameInfoTable[indexOfGameType][j][1]);
		              items[itemIndex].names[j] = GameCatalog.gameInfoTable[indexOfGameType][j][1];
		              (new StringBuffer()).append("內鍵簡介的內文=>").append(GameCatalog.gameInfoTable[indexOfGameType][j][2]);
		              items[itemIndex].keys[j] = GameCatalog.gameInfoTable[indexOfGameType][j][2];
		              items[itemIndex].entries[j] = SpriteSheet.fromResource(GameCatalog.gameInfoTable[indexOfGameType][j][0], GameCatalog.layoutB,null);
		              }
		              itemIndex++;
		                if (itemIndex >= itemCount){
		                    GameCatalog.currentPage = 0;
		                    error = false;
		                    GameCatalog.settings = new MenuCarousel(items);
		                    GameCatalog.settings.selectGame(0);
		                }
		          break;
		          case 81 :
		        	  byte[] j = readBlock(i, len);
		              final String scalarUpdate = new String(j, "UTF-8");
		              final String[] data2 = splitAt(scalarUpdate ,'@');
		              // Field 0 set to 1 asks whether to update. Accepting opens the link in field
		              // 2, and declining clears GameScreen.updatePending.
		              if (Integer.parseInt(data2[0]) == 1) {
		                    GameScreen.menu=null;
		                    runScreens(GameScreen.menu = new MenuList(1,"目前有新版本是否更新？"));
		                    int choice = GameScreen.menu.refresh();
		                if (choice == 1){
		                    if (data2[2] != null) openUrl(data2[2]);
		                    else {
		                        GameScreen.menu=null;
		                        runScreens(GameScreen.menu = new MenuList(0,"\u7248\u672c\u66f4\u65b0\u5931\u6557\uff0c\u61c9\u7528\u7a0b\u5f0f\u5c07\u88ab\u7d50\u675f\uff01"));
		                        
		                    }
		                }else GameScreen.updatePending = false;
		                    
		                    GameScreen.menu=null;

		                }
		          break;
		          case 82:
		                byte[] as = readBlock(i, len);
		                String getOwnerGame = new String(as,"UTF-8");
		                String userFor[] = splitAt(getOwnerGame,'@');
		                // Each '@'-separated number, minus one, goes to the same position in
		                // scores, which must hold at least that many slots.
		                for(int idx = 0;idx<userFor.length ;idx++){
		                GameCatalog.scores[idx]=Integer.parseInt(userFor[idx])-1;
		              	            }
		          break;
		          case 83:
		                byte[] ss = readBlock(i, len);
		                String soa = new String(ss, "UTF-8");
		                GameScreen.menu=null;
		                // The payload text is shown as a kind-0 MenuList notice and then released.
		                runScreens(GameScreen.menu = new MenuList(0,soa));
		                GameScreen.menu = null;
		        	  break;
		        	  
		          }
		          }
				}
				} catch (Exception ex) {
				// Any failure while reading or applying a record ends the application.
				exit();
				} finally {
				// Close errors are ignored so that they cannot replace the original outcome.
				if (i != null) try {i.close();} catch (Exception ex1) {}
				}
				}
	
	   /**
	    * Any Throwable from platformRequest is swallowed, and its return value is not used.
	    */
	   private static void openUrl(final String url) {
		   try {
		    	midlet.platformRequest(url);
		   } catch(final Throwable t) {}
	   }

	   /**
	    * Reads exactly len bytes in chunks of up to 1024, since read may return fewer bytes than
	    * requested. For len 2500 the buffer is 1024 bytes and full reads go 1024, 1024, 452. For
	    * len 0 an empty array comes back without reading.
	    */
	   private static byte[] readBlock(final DataInputStream in, final int len) throws IOException {
		   if (len < 0) throw new IOException();
		   final byte[] buf = new byte[Math.min(len, 1024)];
		   final ByteArrayOutputStream out = new ByteArrayOutputStream(buf.length);
		   int remaining = len;
		   while (remaining > 0) {
			   final int n = in.read(buf, 0, Math.min(remaining, buf.length));
			   // If the stream ends early, the EOFException reaches loadPackets, which calls
			   // exit().
			   if (n < 0) throw new EOFException();
			   out.write(buf, 0, n);
			   remaining -= n;
		   }
		   return out.toByteArray();
	   }
	   
	   /**
	    * Builds nothing when online. Offline it builds entries from table rows 0 to 5 and resets
	    * the selection to level 0 with slot name ap_goto_Main. Because settings is assigned only
	    * at the end, a caught failure leaves the previous carousel in place.
	    */
	   private static void initDefaultData(boolean isOnline){
		      try{
		    	if(!isOnline){
		    	final SlotTable[] menuCal = new SlotTable[6];
		          // This loop creates each entry and its main sprite. The next loop fills the
		          // sub-entry arrays up to each entry's size.
		          for (int i=0; i<6; i++){
		              menuCal[i] = new SlotTable(GameCatalog.gameTypes[i][0]);
		              menuCal[i].title = GameCatalog.productTable[i][1];
		              menuCal[i].url = GameCatalog.productTable[i][2];
		              menuCal[i].label = GameCatalog.productTable[i][3];
		              menuCal[i].selected = SpriteSheet.fromResource(GameCatalog.productTable[i][0], GameCatalog.layoutA, null);
		          }
		          
		          for (int i=0; i<6; i++) {
		              for (int j=0; j<menuCal[i].size; j++) {
		            	  menuCal[i].counts[j] = GameCatalog.ruleTable[i][j][0];
		            	  menuCal[i].offsets[j]= GameCatalog.ruleTable[i][j][1];
		            	  menuCal[i].lengths[j] = GameCatalog.ruleTable[i][j][2];
		            	  menuCal[i].names[j] = GameCatalog.gameInfoTable[i][j][1];
		            	  menuCal[i].keys[j] = GameCatalog.gameInfoTable[i][j][2];
		            	  menuCal[i].entries[j] = SpriteSheet.fromResource(GameCatalog.gameInfoTable[i][j][0], GameCatalog.layoutB,null);
		              }
		          }
		          GameCatalog.settings = new MenuCarousel(menuCal);
		          GameCatalog.settings.selectGame(0);
		          GameCatalog.selectedLevel = 0;
		          GameCatalog.slotNames[GameCatalog.selectedLevel] = "ap_goto_Main";
		       }
		    	}catch( Throwable T){
		    	System.gc();
		  }
		  }
	   
	   /**
	    * table[0] is the entry count and table[1..n] are the rows used. Settings is cleared and
	    * the page reset first, so a failure caught below leaves settings null. For example
	    * {4,70,71,72,73,0,...} builds four entries from rows 70 to 73.
	    */
	   private static void buildItemsFromTable(final int[]table){
		   try{
		   GameCatalog.settings = null;
		   GameCatalog.currentPage = 0;
		   final SlotTable[] menuCal = new SlotTable[table[0]];
		   for (int i=0; i<table[0]; i++){
		   // gameTypes[row][0] is passed to the SlotTable constructor, and the inner loop below
		   // later runs to the entry's size.
		   menuCal[i] = new SlotTable(GameCatalog.gameTypes[table[i+1]][0]);
		   menuCal[i].title = GameCatalog.productTable[table[i+1]][1];
		   menuCal[i].url = GameCatalog.productTable[table[i+1]][2];
		   menuCal[i].label = GameCatalog.productTable[table[i+1]][3];
		   menuCal[i].selected = SpriteSheet.fromResource(GameCatalog.productTable[table[i+1]][0], GameCatalog.layoutA, null);
		  }
		   for (int i=0; i<table[0]; i++) {
		   for (int j=0; j<menuCal[i].size; j++) {
		   menuCal[i].counts[j] = GameCatalog.ruleTable[table[i+1]][j][0];
		   menuCal[i].offsets[j]= GameCatalog.ruleTable[table[i+1]][j][1];
		   menuCal[i].lengths[j] = GameCatalog.ruleTable[table[i+1]][j][2];
		   menuCal[i].names[j] = GameCatalog.gameInfoTable[table[i+1]][j][1];
		   menuCal[i].keys[j] = GameCatalog.gameInfoTable[table[i+1]][j][2];
		   menuCal[i].entries[j] = SpriteSheet.fromResource(GameCatalog.gameInfoTable[table[i+1]][j][0],GameCatalog.layoutB,null);
		   }
		  }
		   // The carousel is replaced only after every entry and sprite has loaded, and its first
		   // game is selected.
		   GameCatalog.settings = new MenuCarousel(menuCal);
		   GameCatalog.settings.selectGame(0);
		   }catch( Throwable T){
		   System.gc();
		   }
		   }
 }
