/*
 * Boots the game and holds its shared static state. nextGame runs once at start-up: it shows a
 * progress view, restores settings from record 0 through syncState, loads stage 1 images, sounds
 * and strings, and then hands back a menu screen. syncState reads and writes that record in one
 * fixed field order, and the writer must mirror the reader exactly. loadStage empties the shared
 * caches and sprite slots and then refills them for one stage through loadCache, which retries
 * failed loads. Many static fields are also used by the sibling screen and menu classes through
 * direct field access.
 */
package ZalriTro;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ZalriTro.App.GameEngine;
import ZalriTro.App.GameLoop;
import ZalriTro.App.LoadingScreen;
import ZalriTro.App.ProgressScreen;
import ZalriTro.App.SoundPlayer;
import ZalriTro.App.SpriteSheet;
import ZalriTro.ut.RecordStorage;
import ZalriTro.ut.SplashScreen;

/**
 * 遊戲主螢幕類別，繼承自 GameEngine
 * 負責遊戲畫面的渲染與流程管理
 */
public final class GameScreen extends GameEngine {

	// 座標偏移量（用於畫面對齊）
	static int offsetX = (GameEngine.screenWidth - 240) / 2;
	/**
	 * Half the space left around a 240-pixel square. For example, a screen height of 320 gives
	 * (320 - 240) / 2 = 40. These values are taken from the screen size when the class
	 * initialises, and recalcLayout recomputes them.
	 */
	static int offsetY = (GameEngine.screenHeight - 240) / 2;
	/**
	 * Start at 0 until recalcLayout runs. originY is then centred against a height of 320, not
	 * 240.
	 */
	static int originX = 0;
	static int originY = 0;
	/**
	 * Screen centre moved 7 pixels left. A 240-wide screen gives 120 - 7 = 113. recalcLayout does
	 * not recompute this, so it keeps the size seen when the class initialised.
	 */
	static int centerX = GameEngine.screenWidth / 2 - 7;
	/**
	 * Screen centre moved 10 pixels up. A 320-high screen gives 160 - 10 = 150. This is also left
	 * unchanged by recalcLayout.
	 */
	static int centerY = GameEngine.screenHeight / 2 - 10;
	/**
	 * One line of the engine font plus 2 pixels of padding.
	 */
	static int titleHeight = 2 + (GameEngine.font.getHeight());
	static int[] menuIds = { 30, 37, 38, 39, 40 };

	// 進度條顯示元件
	private GameLoop view;

	// 字串資源陣列
	public static String[] strings;

	// SpriteSheet 快取陣列
	public static SpriteSheet[] caches;

	// 背景圖片
	public static Image bgImage;

	// 砖塊圖片
	public static Image tileImage;

	// 遊戲畫面、選單、狀態管理器
	public static GameScreen2 unitManager;
	/**
	 * Must be assigned before syncState runs, because the read and write paths call readState and
	 * writeState on it.
	 */
	public static MenuScreen2 gameState;
	/**
	 * Obtained only after the splash screen is switched in at the end of nextGame.
	 */
	public static GameState stageManager;

	// 標誌計數器
	public static int flagCount;

	// 設定選項
	public static boolean musicOn = true;
	/**
	 * Persisted by syncState. It also decides which menu variant nextGame returns.
	 */
	public static boolean soundOn = true;
	/**
	 * debugMode, soundOn and demoMode are packed into flagCount as the values 1, 2 and 4. For
	 * example, sound on with the other two off gives 2, and all three on gives 7.
	 */
	public static boolean debugMode = false;
	/**
	 * Used as a volume level. stepSize * difficulty is 20 * 2 = 40 by default, and 20 * 5 = 100
	 * after resetState.
	 */
	public static int difficulty = 2;
	public static boolean demoMode = false;

	// 音量等級設定
	public static int levelCount = 6;
	/**
	 * Integer division: 100 / (6 - 1) = 20. Levels 0 to 5 therefore map to volumes 0, 20, 40, 60,
	 * 80 and 100.
	 */
	public static int stepSize = 100 / (GameScreen.levelCount - 1);

	// 各關卡使用的 SpriteSheet 索引（1~5）
	private static int[] menuSlots1 = { 9, 4 };                        // 第 1 關
	/**
	 * Slot numbers for GameScreen2.sprites and for Assets.imageNames and Assets.frameTable. The
	 * largest value is 14, which fits within the 15 slots that loadStage clears first.
	 */
	private static int[] menuSlots2 = { 4, 10, 9, 5 };                 // 第 2 關
	private static int[] menuSlots3 = { 1, 4, 5, 2, 3, 6, 7, 8, 11, 13, 14 }; // 第 3 關
	private static int[] menuSlots4 = { 1, 7, 4, 9, 12 };             // 第 4 關
	private static int[] menuSlots5 = { 9, 4 };                        // 第 5 關

	// 各關卡使用的 SpriteSheet 快取索引
	private static int[] stage1Caches = { 0 };             // 第 1 關
	/**
	 * Slot numbers for caches, cacheKeys and cacheSpecs. They must stay below 3, the length of
	 * caches as allocated in nextGame.
	 */
	private static int[] stage2Caches = { 0 };             // 第 2 關
	private static int[] stage3Caches = { 0, 1 };          // 第 3 關
	private static int[] stage4Caches = { 0, 1, 2 };       // 第 4 關
	private static int[] stage5Caches = { 0 };             // 第 5 關

	// 單位基礎資料表，每筆資料首欄為索引
	static final int[][] unitTable = { 
		{ 0, 0, 0, 1, 1, 1 }, 
		{ 1, 0, 0, 1, 1, 0 },
		{ 2, 0, 0, 1, 0, 1 }, 
		{ 3, 0, 0, 1, 0, 0 }, 
		{ 4, 0, 0, 0, 1, 1 },
		{ 5, 0, 0, 0, 1, 0 }, 
		{ 6, 0, 0, 0, 0, 1 }, 
		{ 7, 0, 0, 0, 0, 0 },
		{ 8, 1, 1, 1, 1, 1 } 
	};

	// 花費資料表
	static final int[][] costTable = { 
		{ 10000, 1000, 200 }, 
		{ 15000, 1000, 200 },
		{ 20000, 1500, 300 }, 
		{ 20000, 500, 100 } 
	};

	// 起始航點
    public static final short[][][] waypoints = {
        {
            {-18, 42},
            {6, 42},
            {30, 42}
        },
        {
            {84, 42},
            {108, 42},
            {132, 42}
        },
        {
            {30, 42},
            {6, 42},
            {-18, 42}
        },
        {
            {132, 42},
            {108, 42},
            {84, 42}
        }
    };

	// 每列的圖格索引
	public static final short[][] laneOffsets = {
		{ 6, 7, 8, 6, 7, 8, 6, 7, 8, 6 },
		{ 8, 6, 7, 8, 6, 7, 8, 6, 7, 8 },
		{ 7, 8, 6, 7, 8, 6, 7, 8, 6, 7 }
	};

	// 行走路線的座標點
	public static final short[][][] trackPoints = {
        {
            {222, 78},
            {186, 90},
            {162, 114},
            {138, 96},
            {114, 114},
            {84, 102},
            {66, 108},
            {66, 108},
            {66, 108},
            {66, 108}
        },
        {
            {240, 84},
            {240, 96},
            {222, 114},
            {204, 132},
            {186, 156},
            {162, 144},
            {144, 156},
            {120, 150},
            {102, 156},
            {102, 156}
        },
        {
            {240, 84},
            {240, 96},
            {240, 120},
            {240, 102},
            {228, 84},
            {204, 90},
            {192, 108},
            {168, 96},
            {150, 108},
            {138, 168}
        }
    };

	// 起始點
	public static final short[][] spawnPoints = {
		{ 84, 162 },
		{ 162, 102 },
		{ 84, 84 },
		{ 0, 102 }
	};

	// 結束點
	public static final short[][] exitPoints = {
		{ 108, 174 },
		{ 186, 114 },
		{ 108, 96 },
		{ 24, 114 }
	};

	// x 方向位置
    public static final short[] jumpOffsets = {
		-126, -90, -60, -36, -12, 6, 18, 24, 18
    };
	
	// y 方向位置
    public static final short[] heights = {
		264, 234, 204, 180, 156, 138, 120, 108, 102, 108
    };
	
	// 落下動作的 x 方向位置
    public static final short[] fallOffsets = {
		-126, -90, -60, -36, -24, -30
    };

	// 落下動作的 y 方向位置
    public static final short[] fallHeights = {
		264, 210, 168, 138, 144
    };

	// y 方向位置表
    public static final short[] yPositions = {
		66, 96, 90, 66, 72, 72, 66, 84
    };
	
	// 每一行動作的座標定義
    public static final short[][][] spriteFrames = {
        {
            {132, 144},
            {132, 144},
            {132, 144},
            {132, 144},
            {132, 144},
            {132, 144},
            {144, 150},
            {156, 156},
            {168, 162},
            {186, 162},
            {204, 162},
            {222, 156}
        },
        {
            {154, 198},
            {154, 198},
            {154, 198},
            {154, 198},
            {154, 198},
            {154, 198},
            {166, 204},
            {178, 210},
            {190, 216},
            {208, 216},
            {226, 216},
            {226, 216}
        },
        {
            {150, 174},
            {150, 174},
            {156, 174},
            {156, 174},
            {162, 174},
            {162, 174},
            {174, 180},
            {186, 186},
            {198, 192},
            {216, 192},
            {234, 192},
            {234, 192}
        }
    };

	/**
	 * Draws only the progress view. After nextGame sets view to null at the end of loading, this
	 * method draws nothing.
	 */
	protected final void paint(Graphics graphics) {
		if (view != null) {
			view.drawProgress(graphics);// 進度條
		}
	}

	/**
	 * 初始化遊戲，載入資源並進入主選單
	 */
	protected final GameEngine nextGame() {
		// 顯示聲明
		GameEngine.showMessage("Example Mobile 並不擁有此應用程式的著作權或智慧財產權。因此，對於本程式的任何一般使用者支援或功能，以及在本程式內所出現的資料，Example Mobile 恕不負責，同時 Example Mobile 亦無法為本程式提供任何保證。");
		// 1. 畫面座標設定
		recalcLayout();
		
		// 2. 遊戲畫面初始化
		unitManager = new GameScreen2();
		// 3. 遊戲進度顯示初始化
		view = new GameLoop(this, 79, new LoadingScreen());
		view.setBackColor(0);// 背景顏色
		view.setTextColor(0xFFFFFF);// 字體顏色
		// 4. 記錄檔案存取初始化
		RecordStorage.initStorage(300);
		// 5. 載入標誌圖片並設定進度顯示
		view.setup(RecordStorage.loadImage("lg"), "遊戲初始化...", null);
		// 6. 讀取紀錄檔記錄
		gameState = MenuScreen2.getInstance();
		// Reads with full = true. That restores the saved flag, sound, difficulty, music, menu
		// state and the hasProgress flag, but skips the progress block. It has to follow the
		// gameState assignment above. Because strings is still unloaded here, a failed read falls
		// back to the defaults without showing a message.
		syncState(false, true);// 讀取記錄檔
		
		// 7. 遊戲音量設定
		SoundPlayer.setVolumeLevel((GameScreen.stepSize * (GameScreen.difficulty)));
		// 8. 進度列開始
		view.start();

		// 9. MENU初始化
		gameState.init(view);

		// 讀取圖檔到快取
		caches = new SpriteSheet[3];
		// caches, allocated just above with the 3 slots that loadStage expects, must exist before
		// loadStage(1) stores into it.
		unitManager.initSprites();
		// 讀取音效
		unitManager.loadMusic(view);// 載入音效
		// 讀取 Strings
		unitManager.loadStrings(view);// 載入字串
		// 讀取關卡資料
		loadStage(1, view);
		// 讀取背景圖
		bgImage = RecordStorage.loadImage("bg");
		// 讀取砖塊圖
		tileImage = RecordStorage.loadImage("tl");
		// 讀取一些字串來用
		strings = RecordStorage.readStrings("strh", view);
		// From here on strings is set, so later syncState failures can show strings[1]. The result
		// of reading "strc" is not stored anywhere.
		RecordStorage.readStrings("strc", view);
		// 遊戲震動設定
		SoundPlayer.setVibrate(musicOn);

		// 進度列結束
		view.stop();
		// Clearing the view makes paint stop drawing the progress bar.
		view = null;

		// The splash screen goes in only after every resource above has loaded.
		switchTo(new SplashScreen());
		stageManager = GameState.getInstance();

		// One bit per flag, giving a value from 0 to 7.
		flagCount = (GameScreen.debugMode ? 1 : 0) + (GameScreen.soundOn ? 2 : 0) + (GameScreen.demoMode ? 4 : 0);
		// Marks the menu state as started only once loading and the flag calculation are done.
		gameState.started = true;
		sleep(1000);
		// 回傳主選單
		if (soundOn) {
			// The menu argument depends only on soundOn, as restored by syncState or reset to true
			// by resetState: 2 when on, 0 when off.
			return new MenuScreen(2);
		}
		return new MenuScreen(0);
	}

	// 載入圖檔，失敗時最多重試三次
	public static void loadCache(SpriteSheet[] caches, int index, String key, short[][] specs,
			ProgressScreen progressScreen) {
		// Makes at most three attempts and stops as soon as the slot is non-null. A slot that is
		// already filled is never reloaded, which is why loadStage nulls every slot first. If all
		// three attempts fail, the slot stays null and no exception reaches the caller.
		for (int i = 0; i < 3 && caches[index] == null; i++) {
			// Frees memory before each attempt, since a large sheet may not fit otherwise.
			System.gc();
			try {
				caches[index] = SpriteSheet.load(key, specs, progressScreen);
			} catch (Throwable e) {
				// Catching Throwable also catches out-of-memory errors. Memory is collected again
				// and the loop tries the next attempt.
				System.gc();
			}
		}
	}

	// 遊戲設定檔還原
	private static void resetState() {
		// Sets saved to true even though nothing has been written. The difficulty of 5 differs
		// from the field default of 2; nextGame applies it as volume 5 * 20 = 100.
		Config.saved = true;
		soundOn = true;
		difficulty = 5;
		musicOn = true;
		MenuScreen2.newGame();
		Config.hasProgress = false;
	}

	// 讀取或寫入遊戲設定檔
	public static void syncState(boolean write, boolean full) {
		// The read branch. Fields must be consumed in exactly the order the write branch below
		// emits them.
		if (!write) {
			DataInputStream dataInputStream = null;
			try {
				dataInputStream = RecordStorage.openReader(0);
				// The assignment stores the first boolean in Config.saved and tests it at the same
				// time. A false value sends control to resetState and nothing more is read.
				if (Config.saved = dataInputStream.readBoolean()) {
					soundOn = dataInputStream.readBoolean();
					difficulty = dataInputStream.readInt();
					musicOn = dataInputStream.readBoolean();
					// The menu state must consume exactly the bytes that writeState produced, or
					// every later field is read out of position.
					gameState.readState(dataInputStream);//讀取
					Config.hasProgress = dataInputStream.readBoolean();
					// The progress block is read only when full is false and the stored
					// hasProgress flag is true. Each value is a 2-byte short, matching the writes
					// below.
					if (!full && Config.hasProgress) {
						Config.score0 = dataInputStream.readShort();
						Config.score1 = dataInputStream.readShort();
						Config.score2 = dataInputStream.readShort();
						Config.score3 = dataInputStream.readShort();
						Config.playerSeat = dataInputStream.readShort();
						Config.dealerStreak = dataInputStream.readShort();
						Config.roundWind = dataInputStream.readShort();
						Config.seatRotation = dataInputStream.readShort();
						Config.handsPlayed = dataInputStream.readShort();
						Config.playerWins = dataInputStream.readShort();
						Config.playerSelfDrawn = dataInputStream.readShort();
						Config.playerDealIns = dataInputStream.readShort();
						Config.bestHand = dataInputStream.readShort();
						
						// 3 × 4 = 12 shorts, followed by another 12 for groups, in the same
						// row-major order as the writer.
						for(int i=0;i<3;i++){
            	    		for(int j=0;j<4;j++){
        	    				GameScreen2.backup[i][j]= dataInputStream.readShort();  			
            	    		}
            	    	}
						for(int i=0;i<3;i++){
            	    		for(int j=0;j<4;j++){
        	    				GameScreen2.groups[i][j]= dataInputStream.readShort();  			
            	    		}
            	    	}
						
            	    	//系統AI狀態
            	    	for(int i=0;i<4;i++){
            	    		// 4 × 6 = 24 single bytes. Columns 1 and 2 come back as 0, because the
            	    		// writer stores 0 in those places.
            	    		for(int j=0;j<6;j++){
        	    				GameScreen2.faceTable[i][j]= dataInputStream.readByte();
            	    		}
            	    	}
            	    	// Three shorts, followed by maxLevel, extra and maxRounds. The reader
            	    	// stops there and does not consume the frame value that the writer
            	    	// appends.
            	    	for(int i=0;i<3;i++){
    	    				GameScreen2.cardCounts[i]= dataInputStream.readShort();
            	    	}
    	    			GameScreen2.maxLevel= dataInputStream.readShort();
    	    			GameScreen2.extra= dataInputStream.readShort();
    	    			GameScreen2.maxRounds= dataInputStream.readShort();
					}
				} else {
					resetState();
				}
			} catch (Exception error) {
				// Any read failure, including an empty or short record, falls back to the defaults
				// and shows strings[1] once the strings are loaded.
				resetState();
				// strings is still null during the first read in nextGame, so no message is shown
				// at that point.
				if (GameScreen.strings != null) {
					GameEngine.showMessage(GameScreen.strings[1]);
				}
			} finally {
				try {
					// If openReader threw, the stream is null. The resulting exception is
					// swallowed by the empty catch, so closing never escapes.
					dataInputStream.close();
				} catch (Exception e) {
				}
			}
		} else {
			// The write branch. Settings and menu state are written every time, and the progress
			// block only when full is true.
			DataOutputStream dataOutputStream = null;
			try {
				dataOutputStream = RecordStorage.openWriter(0);
				// This leading true is what later makes the read branch take the restore path
				// instead of resetState.
				dataOutputStream.writeBoolean(true);// saved
				dataOutputStream.writeBoolean(soundOn);
				// writeInt writes 4 bytes, matching readInt on the read side.
				dataOutputStream.writeInt(difficulty);
				dataOutputStream.writeBoolean(musicOn);
				
				gameState.writeState(dataOutputStream);//存檔

				// When full is false, even the hasProgress flag is not written. The record then
				// ends right after the menu state.
				if (full) {
					dataOutputStream.writeBoolean(Config.hasProgress);
					dataOutputStream.writeShort(Config.score0);
					dataOutputStream.writeShort(Config.score1);
					dataOutputStream.writeShort(Config.score2);
					dataOutputStream.writeShort(Config.score3);
					dataOutputStream.writeShort(Config.playerSeat);
					dataOutputStream.writeShort(Config.dealerStreak);
					dataOutputStream.writeShort(Config.roundWind);
					dataOutputStream.writeShort(Config.seatRotation);
					dataOutputStream.writeShort(Config.handsPlayed);
					dataOutputStream.writeShort(Config.playerWins);
					dataOutputStream.writeShort(Config.playerSelfDrawn);
					dataOutputStream.writeShort(Config.playerDealIns);
					dataOutputStream.writeShort(Config.bestHand);
					
					for(int i=0;i<3;i++){
	    	    		for(int j=0;j<4;j++){
	    	    			dataOutputStream.writeShort(GameScreen2.backup[i][j]);
	    	    		}
	    	    	}
					
					for(int i=0;i<3;i++){
	    	    		for(int j=0;j<4;j++){
	    	    			dataOutputStream.writeShort(GameScreen2.groups[i][j]);
	    	    		}
	    	    	}
					
					//寫入系統AI狀態
					for(int i=0;i<4;i++){
	    	    		for(int j=0;j<6;j++){
	    	    			// Columns 1 and 2 of each row are replaced by 0. After a reload those
	    	    			// entries are 0 whatever they held before.
	    	    			if (j== 1|| j==2){
	    	    				//這2格不存，寫入 0
	    	    				dataOutputStream.writeByte(0);
	    	    			}else{
	    	    			// The cast keeps only the low 8 bits, so a value of 200 would be read
	    	    			// back as -56.
	    	    			dataOutputStream.writeByte((byte)GameScreen2.faceTable[i][j]);
	    	    			}        	    			
	    	    		}
	    	    	}
					 
					for(int i=0;i<3;i++){
						dataOutputStream.writeShort(GameScreen2.cardCounts[i]);
	    	    	}
	    			// These three shorts close the block read by the reader. The frame value after
	    			// them is written only here.
	    			dataOutputStream.writeShort(GameScreen2.maxLevel);
	    			dataOutputStream.writeShort(GameScreen2.extra);
	    			dataOutputStream.writeShort(GameScreen2.maxRounds);
	    			
	    			//圖庫頁數
	    			dataOutputStream.writeShort(GameScreen2.frame);
	    			
	    			for(int i=0;i<4;i++){
	    	    		for(int j=0;j<6;j++){
	    	    			// Prints all 24 faceTable entries to the console after each full
	    	    			// write.
	    	    			System.out.println("LGame.RUN_NPC_AI["+i+"]["+j+"]=="+GameScreen2.faceTable[i][j]);
	    	    		}
	    	    	}
				}
			} catch (Exception error) {
				// Any write failure, including failing to open the record, shows strings[1].
				GameEngine.showMessage(GameScreen.strings[1]);
			} finally {
				try {
					// Closing may flush buffered data. A null writer is handled by the empty
					// catch.
					dataOutputStream.close();
				} catch (Exception e) {
				}
			}
		}
	}

	// 音訊設定，震動
	public static final void toggleSound() {
		// Flips soundOn and musicOn separately. They stay equal only if they started equal. For
		// example, both true become both false, which pauses playback and turns vibration off.
		soundOn = !soundOn;
		SoundPlayer.setPaused(!soundOn);
		musicOn = !musicOn;
		SoundPlayer.setVibrate(musicOn);
	}

	/**
	 * 載入指定關卡的資源
	 */
	public static void loadStage(int stageIndex, ProgressScreen progressScreen) {
		int cacheIndex2 = -1;
		// The three cache slots are emptied first, because loadCache skips any slot that is
		// already filled.
		for (int i = 0; i < 3; i++) {
			caches[i] = null;
		}
		// Collecting here lets the old sheets be freed before new ones are loaded.
		System.gc();
		int k = -1;
		// Clears sprite slots 0 to 14, which covers every index used in the menuSlots lists.
		for (int j = 0; j < 15; j++) {
			GameScreen2.sprites[j] = null;
		}
		System.gc();
		// A stageIndex outside 1 to 5 matches no case, so everything stays cleared and nothing is
		// loaded.
		switch (stageIndex) {
		case 1: // 第 1 關資源載入
			// Loads each listed cache slot, using the key and specs stored at the same index. For
			// stage 1 this is slot 0 with key "mu_2i" and the first specs group.
			for (int i = 0; i < GameScreen.stage1Caches.length; i++) {
				loadCache(GameScreen.caches, GameScreen.stage1Caches[i], cacheKeys[GameScreen.stage1Caches[i]],
						cacheSpecs[GameScreen.stage1Caches[i]], progressScreen);
			}
			// Fills each listed sprite slot, with the image name and frame table that Assets holds
			// at the same index. For stage 1 these are slots 9 and 4.
			for (int i = 0; i < GameScreen.menuSlots1.length; i++) {
				loadCache(GameScreen2.sprites, GameScreen.menuSlots1[i], Assets.imageNames[GameScreen.menuSlots1[i]],
						Assets.frameTable[GameScreen.menuSlots1[i]], progressScreen);
			}
			// Returning ends the method so that later stages are not also loaded.
			return;
		case 2: // 載入第 2 關資源
			for (int i = 0; i < GameScreen.stage2Caches.length; i++) {
				loadCache(GameScreen.caches, GameScreen.stage2Caches[i], cacheKeys[GameScreen.stage2Caches[i]],
						cacheSpecs[GameScreen.stage2Caches[i]], progressScreen);
			}
			for (int i = 0; i < GameScreen.menuSlots2.length; i++) {
				loadCache(GameScreen2.sprites, GameScreen.menuSlots2[i], Assets.imageNames[GameScreen.menuSlots2[i]],
						Assets.frameTable[GameScreen.menuSlots2[i]], progressScreen);
			}
			return;
		case 3: // 載入第 3 關資源
			// Stage 3 is the only stage besides stage 4 that loads more than one cache: here slots
			// 0 and 1, keys "mu_2i" and "info2".
			for (int i = 0; i < GameScreen.stage3Caches.length; i++) {
				loadCache(GameScreen.caches, GameScreen.stage3Caches[i], cacheKeys[GameScreen.stage3Caches[i]],
						cacheSpecs[GameScreen.stage3Caches[i]], progressScreen);
			}
			// Eleven sprite slots, the largest set, which means eleven load calls with up to three
			// attempts each.
			for (int i = 0; i < GameScreen.menuSlots3.length; i++) {
				loadCache(GameScreen2.sprites, GameScreen.menuSlots3[i], Assets.imageNames[GameScreen.menuSlots3[i]],
						Assets.frameTable[GameScreen.menuSlots3[i]], progressScreen);
			}
			return;
		case 4: // 載入第 4 關資源
			// Stage 4 loads all three cache slots, including "wl" with specs group 2.
			for (int i = 0; i < GameScreen.stage4Caches.length; i++) {
				loadCache(GameScreen.caches, GameScreen.stage4Caches[i], cacheKeys[GameScreen.stage4Caches[i]],
						cacheSpecs[GameScreen.stage4Caches[i]], progressScreen);
			}
			for (int i = 0; i < GameScreen.menuSlots4.length; i++) {
				loadCache(GameScreen2.sprites, GameScreen.menuSlots4[i], Assets.imageNames[GameScreen.menuSlots4[i]],
						Assets.frameTable[GameScreen.menuSlots4[i]], progressScreen);
			}
			return;
		case 5: // 載入第 5 關資源
			for (int i = 0; i < GameScreen.stage5Caches.length; i++) {
				loadCache(GameScreen.caches, GameScreen.stage5Caches[i], cacheKeys[GameScreen.stage5Caches[i]],
						cacheSpecs[GameScreen.stage5Caches[i]], progressScreen);
			}
			for (int i = 0; i < GameScreen.menuSlots5.length; i++) {
				loadCache(GameScreen2.sprites, GameScreen.menuSlots5[i], Assets.imageNames[GameScreen.menuSlots5[i]],
						Assets.frameTable[GameScreen.menuSlots5[i]], progressScreen);
			}
			return;
		}
	}

	/**
	 * 儲存圖片快取用的鍵值清單
	 */
	private static String[] cacheKeys = { "mu_2i", "info2", "wl" };

	/**
	 * SpriteSheet 分割規格陣列
	 */
	private static short[][][] cacheSpecs = {
			// 第 0 組 SpriteSheet 裁切格線
			{ { 24, 162, 0, 0 }, { 24, 78, 24, 162 }, { 24, 240, 0, 0 },

					{ 24, 240, 24, 0 }, { 12, 240, 48, 0 }, { 12, 240, 60, 0 }, { 12, 240, 72, 0 }, { 120, 36, 0, 240 },

					{ 36, 24, 84, 0 }, { 36, 24, 84, 24 }, { 18, 24, 84, 48 }, { 36, 24, 84, 72 },

					{ 24, 12, 84, 96 }, { 24, 12, 84, 108 }, { 12, 24, 84, 120 }, { 12, 24, 96, 120 },

					{ 24, 24, 84, 144 }, { 36, 24, 84, 168 }, { 36, 24, 84, 192 }, { 36, 24, 84, 216 },

					{ 12, 36, 0, 240 }, { 96, 36, 12, 240 }, { 12, 36, 108, 240 },

					{ 12, 12, 0, 240 }, { 12, 12, 12, 240 }, { 12, 12, 108, 240 },

					{ 12, 12, 0, 252 }, { 12, 12, 12, 252 }, { 12, 12, 108, 252 },

					{ 12, 12, 0, 264 }, { 12, 12, 12, 264 }, { 12, 12, 108, 264 } },

			// 第 1 組
			{ { 24, 24, 0, 48 }, { 24, 24, 24, 48 }, { 24, 24, 48, 48 },

					{ 24, 24, 72, 48 }, { 24, 24, 96, 48 }, { 24, 24, 192, 0 },

					{ 18, 42, 120, 48 }, { 36, 42, 138, 48 }, { 48, 42, 174, 48 },

					{ 96, 48, 0, 0 }, { 96, 48, 96, 0 } },

			// 第 2 組
			{ { 36, 36, 0, 0 }, { 36, 36, 0, 36 }, { 36, 36, 0, 72 },

					{ 36, 36, 0, 108 }, { 36, 36, 0, 144 }, { 36, 36, 0, 180 },

					{ 36, 36, 0, 216 }, { 36, 36, 36, 0 }, { 36, 36, 36, 36 },

					{ 36, 36, 36, 72 }, { 36, 36, 36, 108 }, { 36, 36, 36, 144 },

					{ 36, 36, 36, 180 }, { 36, 36, 36, 216 } },

			// 第 3 組
			{ { 19, 19, 0, 0 }, { 19, 19, 19, 0 }, { 19, 19, 38, 0 }, { 19, 19, 57, 0 }, { 19, 19, 76, 0 },
					{ 19, 19, 95, 0 }, { 19, 19, 114, 0 }, { 19, 19, 133, 0 },

					{ 19, 19, 152, 0 }, { 19, 19, 171, 0 }, { 19, 19, 190, 0 }, { 19, 19, 209, 0 },
					{ 19, 19, 228, 0 }, { 19, 19, 0, 19 },

					{ 19, 19, 19, 19 }, { 19, 19, 38, 19 }, { 19, 19, 57, 19 }, { 19, 19, 76, 19 }, { 19, 19, 95, 19 },
					{ 19, 19, 114, 19 },

					{ 19, 19, 133, 19 }, { 19, 19, 152, 19 }, { 19, 19, 171, 19 }, { 19, 19, 190, 19 },
					{ 19, 19, 209, 19 }, { 19, 19, 228, 19 }, { 19, 19, 0, 38 }, { 19, 19, 19, 38 },

					{ 19, 19, 38, 38 }, { 19, 19, 57, 38 }, { 19, 19, 76, 38 }, { 19, 19, 95, 38 },
					{ 19, 19, 114, 38 }, { 19, 19, 133, 38 },

					{ 19, 19, 152, 38 }, { 19, 19, 171, 38 }, { 19, 19, 190, 38 }, { 19, 19, 209, 38 },
					{ 19, 19, 228, 38 }, { 19, 19, 0, 57 }, { 19, 19, 19, 57 }, { 19, 19, 38, 57 },

					{ 19, 19, 57, 57 }, { 19, 19, 76, 57 }, { 19, 19, 95, 57 }, { 19, 19, 114, 57 },
					{ 19, 19, 133, 57 }, { 19, 19, 152, 57 },

					{ 19, 19, 171, 57 }, { 19, 19, 190, 57 }, { 19, 19, 209, 57 }, { 19, 19, 228, 57 },
					{ 19, 19, 0, 76 }, { 19, 19, 19, 76 }, { 19, 19, 38, 76 }, { 19, 19, 57, 76 },

					{ 19, 19, 76, 76 }, { 19, 19, 95, 76 }, { 19, 19, 114, 76 }, { 19, 19, 133, 76 },
					{ 19, 19, 152, 76 }, { 19, 19, 171, 76 },

					{ 19, 19, 190, 76 }, { 19, 19, 209, 76 }, { 19, 19, 228, 76 }, { 19, 19, 0, 95 },
					{ 19, 19, 19, 95 }, { 19, 19, 38, 95 }, { 19, 19, 57, 95 }, { 19, 19, 76, 95 },

					{ 19, 19, 95, 95 }, { 19, 19, 114, 95 }, { 19, 19, 133, 95 }, { 19, 19, 152, 95 },
					{ 19, 19, 171, 95 }, { 19, 19, 190, 95 },

					{ 19, 19, 209, 95 }, { 19, 19, 228, 95 }, { 19, 19, 0, 114 }, { 19, 19, 19, 114 },
					{ 19, 19, 38, 114 }, { 19, 19, 57, 114 }, { 19, 19, 76, 114 }, { 19, 19, 95, 114 },

					{ 19, 19, 114, 114 }, { 19, 19, 133, 114 }, { 19, 19, 152, 114 }, { 19, 19, 171, 114 },
					{ 19, 19, 190, 114 }, { 19, 19, 209, 114 },

					{ 19, 19, 228, 114 }, { 19, 19, 0, 133 }, { 19, 19, 19, 133 }, { 19, 19, 38, 133 },
					{ 19, 19, 57, 133 }, { 19, 19, 76, 133 }, { 19, 19, 95, 133 }, { 19, 19, 114, 133 },

					{ 19, 19, 133, 133 }, { 19, 19, 152, 133 }, { 19, 19, 171, 133 }, { 19, 19, 190, 133 },
					{ 19, 19, 209, 133 }, { 19, 19, 228, 133 },

					{ 19, 19, 0, 152 }, { 19, 19, 19, 152 }, { 19, 19, 38, 152 }, { 19, 19, 57, 152 },
					{ 19, 19, 76, 152 }, { 19, 19, 95, 152 }, { 19, 19, 114, 152 }, { 19, 19, 133, 152 },

					{ 19, 19, 152, 152 }, { 19, 19, 171, 152 }, { 19, 19, 190, 152 }, { 19, 19, 209, 152 },
					{ 19, 19, 228, 152 }, { 19, 19, 0, 171 },

					{ 19, 19, 19, 171 }, { 19, 19, 38, 171 }, { 19, 19, 57, 171 }, { 19, 19, 76, 171 },
					{ 19, 19, 95, 171 }, { 19, 19, 114, 171 }, { 19, 19, 133, 171 }, { 19, 19, 152, 171 },

					{ 19, 19, 171, 171 }, { 19, 19, 190, 171 }, { 19, 19, 209, 171 }, { 19, 19, 228, 171 },
					{ 19, 19, 0, 190 }, { 19, 19, 19, 190 },

					{ 19, 19, 38, 190 }, { 19, 19, 57, 190 }, { 19, 19, 76, 190 }, { 19, 19, 95, 190 },
					{ 19, 19, 114, 190 }, { 19, 19, 133, 190 }, { 19, 19, 152, 190 }, { 19, 19, 171, 190 },

					{ 19, 19, 190, 190 }, { 19, 19, 209, 190 }, { 19, 19, 228, 190 }, { 19, 19, 0, 209 },
					{ 19, 19, 19, 209 }, { 19, 19, 38, 209 },

					{ 19, 19, 57, 209 }, { 19, 19, 76, 209 }, { 19, 19, 95, 209 }, { 19, 19, 114, 209 },
					{ 19, 19, 133, 209 }, { 19, 19, 152, 209 }, { 19, 19, 171, 209 }, { 19, 19, 190, 209 },

					{ 19, 19, 209, 209 }, { 19, 19, 228, 209 }, { 19, 19, 0, 228 }, { 19, 19, 19, 228 },
					{ 19, 19, 38, 228 }, { 19, 19, 57, 228 },

					{ 19, 19, 76, 228 }, { 19, 19, 95, 228 }, { 19, 19, 114, 228 }, { 19, 19, 133, 228 },
					{ 19, 19, 152, 228 }, { 19, 19, 171, 228 }, { 19, 19, 190, 228 }, { 19, 19, 209, 228 },

					{ 19, 19, 228, 228 }, { 19, 19, 0, 247 }, { 19, 19, 19, 247 }, { 19, 19, 38, 247 },
					{ 19, 19, 57, 247 }, { 19, 19, 76, 247 },

					{ 19, 19, 95, 247 }, { 19, 19, 114, 247 }, { 19, 19, 133, 247 }, { 19, 19, 152, 247 },
					{ 19, 19, 171, 247 }, { 19, 19, 190, 247 }, { 19, 19, 209, 247 }, { 19, 19, 228, 247 },

					{ 19, 19, 0, 266 }, { 19, 19, 19, 266 }, { 19, 19, 38, 266 }, { 19, 19, 57, 266 },
					{ 19, 19, 76, 266 }, { 19, 19, 95, 266 }, { 19, 19, 114, 266 }, { 19, 19, 133, 266 },

					{ 19, 19, 152, 266 }, { 19, 19, 171, 266 }, { 19, 19, 190, 266 }, { 19, 19, 209, 266 },
					{ 19, 19, 228, 266 }, { 19, 19, 0, 285 }, { 19, 19, 19, 285 }, { 19, 19, 38, 285 },

					{ 19, 19, 57, 285 }, { 19, 19, 76, 285 }, { 19, 19, 95, 285 }, { 19, 19, 114, 285 },
					{ 19, 19, 133, 285 }, { 19, 19, 152, 285 }, { 19, 19, 171, 285 }, { 19, 19, 190, 285 },

					{ 19, 19, 209, 285 }, { 19, 19, 228, 285 }, { 19, 19, 0, 304 }, { 19, 19, 19, 304 },
					{ 19, 19, 38, 304 }, { 19, 19, 57, 304 },

					{ 19, 19, 76, 304 }, { 19, 19, 95, 304 }, { 19, 19, 114, 304 }, { 19, 19, 133, 304 },
					{ 19, 19, 152, 304 }, { 19, 19, 171, 304 }, { 19, 19, 190, 304 }, { 19, 19, 209, 304 },

					{ 19, 19, 228, 304 }, { 19, 19, 0, 323 }, { 19, 19, 19, 323 }, { 19, 19, 38, 323 },
					{ 19, 19, 57, 323 }, { 19, 19, 76, 323 },

					{ 19, 19, 95, 323 }, { 19, 19, 114, 323 }, { 19, 19, 133, 323 }, { 19, 19, 152, 323 },
					{ 19, 19, 171, 323 }, { 19, 19, 190, 323 }, { 19, 19, 209, 323 }, { 19, 19, 228, 323 },

					{ 19, 19, 0, 342 }, { 19, 19, 19, 342 }, { 19, 19, 38, 342 }, { 19, 19, 57, 342 },
					{ 19, 19, 76, 342 }, { 19, 19, 95, 342 }, { 19, 19, 114, 342 }, { 19, 19, 133, 342 },

					{ 19, 19, 152, 342 }, { 19, 19, 171, 342 }, { 19, 19, 190, 342 }, { 19, 19, 209, 342 },
					{ 19, 19, 228, 342 }, { 19, 19, 0, 361 },

					{ 19, 19, 19, 361 }, { 19, 19, 38, 361 }, { 19, 19, 57, 361 }, { 19, 19, 76, 361 },
					{ 19, 19, 95, 361 }, { 19, 19, 114, 361 }, { 19, 19, 133, 361 }, { 19, 19, 152, 361 },

					{ 19, 19, 171, 361 }, { 19, 19, 190, 361 }, { 19, 19, 209, 361 }, { 19, 19, 228, 361 },
					{ 19, 19, 0, 380 }, { 19, 19, 19, 380 },

					{ 19, 19, 38, 380 }, { 19, 19, 57, 380 }, { 19, 19, 76, 380 }, { 19, 19, 95, 380 },
					{ 19, 19, 114, 380 }, { 19, 19, 133, 380 }, { 19, 19, 152, 380 }, { 19, 19, 171, 380 },

					{ 19, 19, 190, 380 }, { 19, 19, 209, 380 }, { 19, 19, 228, 380 }, { 19, 19, 0, 399 },
					{ 19, 19, 19, 399 }, { 19, 19, 38, 399 },

					{ 19, 19, 57, 399 }, { 19, 19, 76, 399 }, { 19, 19, 95, 399 }, { 19, 19, 114, 399 },
					{ 19, 19, 133, 399 }, { 19, 19, 152, 399 }, { 19, 19, 171, 399 }, { 19, 19, 190, 399 },

					{ 19, 19, 209, 399 }, { 19, 19, 228, 399 }, { 19, 19, 0, 418 }, { 19, 19, 19, 418 },
					{ 19, 19, 38, 418 }, { 19, 19, 57, 418 },

					{ 19, 19, 76, 418 }, { 19, 19, 95, 418 }, { 19, 19, 114, 418 }, { 19, 19, 133, 418 },
					{ 19, 19, 152, 418 }, { 19, 19, 171, 418 }, { 19, 19, 190, 418 }, { 19, 19, 209, 418 },

					{ 19, 19, 228, 418 }, { 19, 19, 0, 437 }, { 19, 19, 19, 437 }, { 19, 19, 38, 437 },
					{ 19, 19, 57, 437 } },

			// 第 4 組
			{ { 144, 48, 0, 0 },

					{ 144, 48, 0, 48 } } };

	/**
	 * Layout is recomputed whenever the engine reports a new screen size.
	 */
	@Override
	protected final void onResize() {
		recalcLayout();
	}

	/**
	 * Recomputes only the four offsets; centerX, centerY and titleHeight keep their original
	 * values. For a 240 × 320 screen the results are offsetX 0, offsetY 40, originX 0 and originY
	 * 0.
	 */
	public static void recalcLayout() {
		offsetX = (screenWidth - 240) / 2;
		offsetY = (screenHeight - 240) / 2;
		originX = (screenWidth - 240) / 2;
		originY = (screenHeight - 320) / 2;
	}

}
