/*
 * Runs a 240×240 side-scrolling shooter on a MIDP canvas. nextEngine drives a state loop through
 * boot, title menu, ranking, help screen and play. playStage runs one game and returns its score,
 * which nextEngine ranks into the stored top five. Each screen draws into the off-screen gameImage
 * (and the hudImage strip) through gameGraphics, then calls activate to wait one frame; paintScene
 * copies those images, centred, onto the real screen. setCursor and handleKey set and clear the
 * shared keysDown and keysReleased flags that every loop polls. Positions are fixed point with 12
 * fraction bits, and angles use 4096 units per turn, converted by fixedSin, fixedCos and angleTo.
 */
package Cytevan;

import Cytevan.billing.PaymentFlow;
import Cytevan.engine.GameEngine;
import Cytevan.engine.MidiPlayer;
import Cytevan.session.SessionState;
import Cytevan.util.NetUtil;
import Cytevan.util.ResourceLoader;

import java.util.Calendar;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DefenceScreen
extends GameEngine
{
	/**
	 * Created once in nextEngine; playStage uses it only when the trial player chooses to buy the
	 * full version.
	 */
	private static PaymentFlow license;
	/**
	 * values[0..4] hold the top five scores in descending order and values[5] counts games played;
	 * loaded during boot and saved after every game.
	 */
	private RecordStorage scores=new RecordStorage();
	/**
	 * Milliseconds handed to frame() by activate: 120 in menus, 60 while playStage runs, and also
	 * the unit of the boot-time minimum loading wait (22 delays).
	 */
	private long frameDelay=120L;
	/**
	 * Current top-level state: 0 for boot, otherwise one of the State_ constants. setCursor,
	 * paintScene and queueSound read it, so soft keys, the HUD strip and music behave differently
	 * per screen.
	 */
	private int state2=0;
	private boolean trialMode=false;
	private static MidiPlayer[]sounds;
	private static boolean soundOn=true;
	private static Random random=new Random();
	private static int tableSize=91;
	private static int[]sinTable=new int[91];
	private static int[]cosTable=new int[tableSize];
	/**
	 * One-shot flags indexed 0 fire, 1 up, 2 down, 3 left, 4 right. setCursor sets them on press
	 * and the polling loop clears an entry once it has acted on it.
	 */
	private boolean[]keysDown=new boolean[5];
	/**
	 * Held flags with the same indices as keysDown: set on press by setCursor and cleared on
	 * release by handleKey, so gameplay movement and help scrolling repeat while a key stays down.
	 */
	private boolean[]keysReleased=new boolean[5];
	private boolean[]keysPressed=new boolean[10];
	private boolean soundFlipped=true;
	private Font font2;
	private Graphics gameGraphics=null;
	private Image gameImage,hudImage;
	private Graphics hudGraphics=null;
	private boolean exitRequested=false;
	/**
	 * Logical canvas size. gameImage is always this size, and paintScene centres it on whatever
	 * screen size the constructor measured.
	 */
	private static int canvasW=240;
	private static int canvasH=240;
	private int offsetY;
	private int offsetX;
	private int size;
	private int position;
	private short[]clearColor={0,0,0};
	/**
	 * While true, playStage shows the trial-end menu instead of the game, and setCursor,
	 * updateSoundState and queueSound stop reacting to soft keys and music requests.
	 */
	private static boolean trialPrompt;
	/**
	 * Selected row of the trial-end menu: 0 is the purchase option and 1 returns to the main menu.
	 * Both up and down toggle it between 0 and 1.
	 */
	private static int menuIndex;
	private Image[]numberImages=new Image[2];
	private Image[]stageImages=new Image[5];
	private boolean loaded=false;
	/**
	 * Player centre in fixed point, 4096 per pixel, so 983040 is x=240 px. playStage clamps x to
	 * 0..240 px and y to 20..220 px.
	 */
	private int playerX=0;
	private int playerY=0;
	/**
	 * Pool of 800 enemy bullets and pickups stored as parallel arrays. bulletActive holds the
	 * spawn mode and is 0 when the slot is free. bulletType selects behaviour: 0 is a hostile
	 * shot, 10 and 11 are score items, and 100..102 are power-ups.
	 */
	private int[]bulletActive=new int[800];
	private int[]bulletType=new int[bulletActive.length];
	private int[]bulletOwner=new int[bulletActive.length];
	private int[]bulletX=new int[bulletActive.length];
	private int[]bulletY=new int[bulletActive.length];
	private int[]bulletDx=new int[bulletActive.length];
	private int[]bulletDy=new int[bulletActive.length];
	private int[]bulletSpeed=new int[bulletActive.length];
	private int[]bulletTimer=new int[bulletActive.length];
	private int[]bulletAngle=new int[bulletActive.length];
	/**
	 * Ring-buffer position where spawnBullet starts its search for a free slot; it wraps to 0 at
	 * the end of the pool.
	 */
	private int bulletCursor=0;
	/**
	 * Set by bullet, rock or tentacle contact. playStage then moves to phase 100, and drawBullets
	 * stops advancing its flicker counter.
	 */
	private boolean playerHit=false;
	/**
	 * Non-zero while a power-up is held. An enemy shot that touches the player then costs the
	 * power-up instead of the game, and waves drop a carrier rather than power-up items.
	 */
	private int chargeLevel=0;
	/**
	 * Active weapon: 0 is the forward gun, 1 is six orbiting orbs, and 2 is a horizontal laser. It
	 * comes from the picked-up item type minus 100.
	 */
	private int chargeType=0;
	/**
	 * Player shot slots: 0 is free, 1 is a gun shot, 2 is an orb, and 3 is the laser. Every weapon
	 * change clears all of them so slots from the previous weapon cannot linger.
	 */
	private int[]shotActive=new int[15];
	/**
	 * Advanced by drawBullets every frame the player is alive; its parity picks one of two frames
	 * so hostile shots flicker.
	 */
	private int frameCounter=0;
	/**
	 * Background decorations for the sky and star stages: layer kind, sprite frame and pixel
	 * position. setupStage fills them.
	 */
	private int[]bgType=new int[12];
	private int[]bgFrame=new int[bgType.length];
	private int[]bgX=new int[bgType.length];
	private int[]bgY=new int[bgType.length];
	private int score=0;
	/**
	 * Last music index requested by queueSound, or -1 for none. Muting keeps it, so unmuting
	 * through the left soft key restarts the same track.
	 */
	private int pendingSound=-1;
	/**
	 * Sine of whole degrees 0..90 scaled by 10000; sinDeg folds every other angle onto this range.
	 */
	private static int[]fineSineTable=new int[91];
	/**
	 * Each pass rotates the pair (i, j) by about one degree, because 10/574 is roughly 1/57.4
	 * radian, so entry k approximates 10000·sin(k°) and entry 90 lands near 10000. Updating j from
	 * the already advanced i keeps the pair from spiralling outward. The second loop repeats the
	 * same recurrence to fill fineSineTable.
	 */
	static
	{
		int i=0;
		int j=10000;
		for(int k=0;k<tableSize;k++)
		{
			sinTable[k]=i;
			i+=j*10/574;
			cosTable[k]=j;
			j-=i*10/574;
		}
		trialPrompt=false;
		menuIndex=0;
		i=0;
		j=10000;
		for(int k=0;k<=90;k++)
		{
			fineSineTable[k]=i;
			i+=j*10/574;
			j-=i*10/574;
		}
	}
	/**
	 * Measures the real screen and prepares the two off-screen buffers before any engine loop
	 * runs.
	 */
	public DefenceScreen()
	{
		size=getScreenWidth();position=getScreenHeight();
		// Centres the 240×240 canvas; for example a 240×320 screen gives offsetX 0 and offsetY 40.
		offsetX=(size-canvasW)/2;offsetY=(position-canvasH)/2;
		font2=Font.getFont(32, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		clearKeys();
		// The buffers are used straight after these calls, so both must be created for the next
		// lines to run.
		try{gameImage=Image.createImage(canvasW,canvasH);}catch(Exception ev){}
		try{hudImage = Image.createImage(canvasW, 40);}catch(Exception ev){}
		gameGraphics=gameImage.getGraphics();
		gameGraphics.setClip(0,0,canvasW,canvasH);
		gameGraphics.setColor(clearColor[0],clearColor[1],clearColor[2]);
		gameGraphics.fillRect(0,0,canvasW,canvasH);
		hudGraphics=hudImage.getGraphics();
		hudGraphics.fillRect(0,0,canvasW,40);
		repaintCanvas();
	}
	/**
	 * Runs the whole application as a state machine: boot (0), title (5), play (1), ranking (2)
	 * and help (4), until exitRequested is set. Each pass frees memory, repaints, and runs one
	 * screen to completion; that screen returns or sets the next state. It returns null once the
	 * loop ends.
	 */
	public final GameEngine nextEngine()
	{
		// Shows a fixed notice to the user before any resource is loaded.
		GameEngine.showMessage(
				"Sony Ericsson 並不擁有此應用程式的著作權或智慧財產權。"
				+ "因此，對於本程式的任何一般使用者支援或功能，"
				+ "以及在本程式內所出現的資料，"
				+ "Sony Ericsson 恕不負責，"
				+ "同時 Sony Ericsson 亦無法為本程式提供任何保證。");
		try
		{
			// Failures while loading resources or MIDI players are swallowed, so later code runs
			// with whatever was loaded.
			ResourceLoader.load(200);
			sounds=ResourceLoader.loadPlayers("mid", null);
		}
		catch(Exception e){}
		NetUtil.loadSessions();
		license=new PaymentFlow(300,1,true,false);
		// A session status of 1 marks the trial build; it later enables the upgrade prompt after
		// the first boss.
		trialMode=SessionState.getSessionStatus()==1;
		// Quits unless GameEngine.isBelowLimit() reports true; any exception from the check is
		// ignored.
		try{if(!GameEngine.isBelowLimit())GameEngine.exit();}catch(Exception ex){}
		state2=0;
		// One-element array so runTitleMenu can hand the chosen row back and the title screen
		// reopens on the same option.
		int[]menuSelection=new int[1];
		do
		{
			System.gc();
			repaintCanvas();
			switch (state2)
			{
			case 0:  // 初始化遊戲
				try
				{
					// 依時間打亂亂數
					Calendar calendar = Calendar.getInstance();
					// Discards between 0 and 58 random numbers, based on the clock minute and
					// second, so the shared Random sequence differs between launches.
					int seedCount = (calendar.get(Calendar.MINUTE) + calendar.get(Calendar.SECOND)) / 2;
					for (int i = 0; i < seedCount; i++)
						randomRange(0, 100);
					Image image = loadImage("GL"); // logo
					String str = "Presents";
					clearBackground();
					gameGraphics.drawImage(image, 33, 100, 0);
					drawCenteredText(str, 120, 140, 255, 255, 255);
					activate();
					// Keeps the logo up for at least 2.2 s, redrawing each frame, unless an exit
					// is requested first.
					long startTime = System.currentTimeMillis();
					scores.load();
					// 等待2.2秒
					while ((System.currentTimeMillis() < startTime + 2200L)
							&& (!exitRequested))
					{
						clearBackground();
						gameGraphics.drawImage(image, 33, 100, 0);
						drawCenteredText(str, 120, 140, 255, 255, 255);
						activate();
					}//while
				}//try
				catch (Exception e)
				{
					exitRequested = true;
				}
				System.gc();
				try // loading graphic
				{
					// Loading start time, used below so the loading stage lasts at least 22 frame
					// delays (2640 ms at the menu delay of 120 ms).
					long startTime = System.currentTimeMillis(); // loading start time
					String[] imageNames = { "parts","parts2","readygo"
							,"bg_ti_n1","bg_ti_n2" };
					// 載入圖片
					for (int k = 0; k < imageNames.length; k++)
						if (imageNames[k] != null)
							stageImages[k] = loadImage(imageNames[k]);
					numberImages[0] = loadImage("_num1");
					numberImages[1] = loadImage("_num2");
					while (System.currentTimeMillis() - startTime < frameDelay * 22L) { }//while
				}//try
				catch (Exception e)
					{exitRequested = true;}
				state2 = State_TITLE;
				break;
			case State_PLAY:  // 遊戲中
				// Play runs at half the menu frame delay, roughly twice the frame rate.
				frameDelay = (120 / 2); // FRAMEDELAY
				try
				{
					// Counts the game as played before it starts, so a game that throws is still
					// counted.
					scores.values[5] += 1L;
					int result = playStage();
					// Only positive scores enter the table. The first rank with a smaller stored
					// value takes the new score after entries rank..3 move down one place, and the
					// old fifth entry is dropped. Example: stored 900,500,300,200,100 and a result
					// of 400 give rank 2, and the table becomes 900,500,400,300,200.
					if (result > 0)
					{
						long newScore = result;
						int rank = 0;
						do
						{
							if (newScore > scores.values[rank])
							{
								for (int m = 3; m >= rank; m--)
									scores.values[(m + 1)] = scores.values[m];
								scores.values[rank] = newScore;

								break;
							}//if
							rank++;
						}
						while (rank < 5);
					}//if
					scores.save();
				}//try
				catch (Exception e)
					{exitRequested = true;}
				frameDelay = (120 * 1); // FRAMEDELAY
				state2 = State_TITLE;
				break;
			case State_RANK:  // 最高分數
				try
				{
					Image image2=loadImage("kiroku");
					Image[] digitImages=new Image[10];
					for (int j=0;j<10;j++)
					{digitImages[j]=loadImage("h"+j);}
					clearKeys();
					// Shows the ranking until fire is pressed: five scores 11 rows apart from
					// y=34, then the play count at y=106, all in the coordinates drawNumber
					// doubles.
					while ((!keysDown[0])&&(!exitRequested))
					{
						// Refreshes the soft-key labels in case sound was toggled while this
						// screen is open.
						updateSoundState();
						gameGraphics.drawImage(image2,0,0,0);
						for (int k1 = 0; k1 < 5; k1++)
							// Canvas 位置(72,34) 最高分數
							drawNumber(72,34 + k1*11,(int)scores.values[k1],5,
									digitImages,9);
						// Canvas 位置(72,106) 遊玩次數
						drawNumber(72,106,(int)scores.values[5],5,digitImages,9);
						activate();
					}//while
				}//try
				catch (Exception e)
					{exitRequested = true;}
				state2 = State_TITLE;
				break;
			case State_INPUTMODE:
				state2 = State_TITLE;
				break;
			case State_HOWTO:  // 怎麼玩
				resetCursor();
				state2 = State_TITLE;
				break;
			case State_TITLE:
				state2 = runTitleMenu(menuSelection);
				break;
			}//switch(state2)
		}//do
		while(!exitRequested);
		return null;
	}//nextEngine()

	/**
	 * Values of state2; 0 (boot) has no constant. The title menu returns 1, 2 or 4 directly
	 * through its menuStates array.
	 */
	private static final int State_INPUTMODE = 3;
	private static final int State_PLAY = 1;
	private static final int State_RANK = 2;
	private static final int State_HOWTO = 4;
	private static final int State_TITLE = 5;

	/**
	 * Shows the title screen until fire is pressed or an exit is requested, cycling through play,
	 * ranking and help with up and down. It stores the row in lastSelection[0] and returns the
	 * matching state value. On an exception it sets exitRequested and still returns the current
	 * row's state.
	 */
	private int runTitleMenu(int[] lastSelection)
	{
		// Row-to-state map; the images "m1", "m2" and "m4" are loaded by the same numbers.
		int[] menuStates = { 1, 2, 4 };
		int selected = lastSelection[0]; int arrowTick = 0; int arrowOffset = 0;
		try
		{
			Image image = loadImage("title");
			Image[] menuImages = new Image[menuStates.length];
			for (int n = 0;n<menuStates.length;n++)
			{
				String str = "m" + menuStates[n];
				menuImages[n] = loadImage(str);
			}
			Image[] arrows = new Image[2];
			arrows[0] = loadImage("arw1");
			arrows[1] = loadImage("arw2");
			clearKeys();

			while (true)
			{
				// Fire leaves the loop with the current row selected; keysDown[0] is not cleared
				// here, so the next screen starts by calling clearKeys.
				if ((exitRequested) || (keysDown[0]))
					break;
				updateSoundState();
				// Advances the random sequence every title frame, so time spent on the menu
				// changes the game's random choices.
				randomRange(0, 100);
				if (keysDown[1])
				{
					keysDown[1] = false;
					selected--;
					if (selected < 0)
						selected = menuStates.length - 1;
				}
				if (keysDown[2])
				{
					keysDown[2] = false;
					selected++;
					if (selected >= menuStates.length)
						selected = 0;
				}//if
				// arrowOffset flips between 0 and 1 every second frame, making both arrows bob by
				// 2 px.
				arrowTick++;
				if (arrowTick > 1)
				{
					arrowTick = 0;arrowOffset++;
					if (arrowOffset > 1) arrowOffset = 0;
				}//if
				gameGraphics.drawImage(image,0,0,0);
				// The shift applies after the subtraction, so y is (76 - arrowOffset)·2, that is
				// 152 or 150; the lower arrow sits at 202 or 204.
				gameGraphics.drawImage(arrows[0],96,76 - arrowOffset << 1,
						0);
				gameGraphics.drawImage(arrows[1],96,arrowOffset + 101 << 1,
						0);
				gameGraphics.drawImage(menuImages[selected],15,172,0);
				hudGraphics.setColor(16777215);
				// Anchor 40 is RIGHT|BOTTOM, so the label's bottom-right corner sits at (235, 40)
				// in the 40-px HUD strip, which paintScene shows only on the title.
				hudGraphics.drawString("離開",235,40,40);
				activate();
			}//while
		}//try
		catch (Exception e)
		{
			exitRequested = true;
		}//catch
		// The row is saved even after an exception, so the next title visit keeps it.
		lastSelection[0] = selected;
		return menuStates[selected];
	}//runTitleMenu

	/**
	 * Shows the scrollable help text under a header image until fire is pressed. scrollY is a
	 * non-positive pixel offset that moves by one line height while up or down is held.
	 */
	private void resetCursor()
	{
		int scrollY = 0;
		String [] howToPlay={
				"\u9695\u77f3\u548c\u6417\u86cb\u9b3c\u6703\u4e0d\u505c\u5730",
				"\u98db\u904e\u4f86\u55b2\u3002\u8981\u64cd\u7e31Kutar",
				"\u6253\u6389\u5b83\u5011\u3002\u5230\u4e00\u5b9a\u7a0b\u5ea6",
				"\u5f8c\uff0c\u6575\u5c07\u624d\u6703\u73fe\u8eab\uff01\u5f88",
				"\u4e0d\u597d\u5c0d\u4ed8\u7684\uff0c\u8981\u52aa\u529b\u5440",
				"\uff01\u7372\u53d6\u4e2d\u9014\u51fa\u73fe\u7684\u7269\u54c1",
				"\uff0c\u53ef\u4ee5\u5f97\u5230\u5f37\u5316\uff0c\u5c04\u51fa",
				"\u66f4\u591a\u7684\u5b50\u5f48\u3002\u5118\u7ba1\u5982\u6b64",
				"\uff0c\u4e2d\u5f48\u6216\u649e\u5230\u969c\u7919\u7269\u5f8c",
				"\uff0c\u904a\u6232\u5c31\u6703\u7d50\u675f\u3002\u3000\u3000","\u3000",
				"\u7528\u4e0a\u4e0b\u5de6\u53f3\uff08\u6216\uff12\uff14\uff16",
				"\uff18\uff09\u9375\u64cd\u7e31Kutar \u8eb2\u907f",
				"\u5b50\u5f48\u548c\u969c\u7919\u7269\u3002\u5c04\u64ca\u6703",
				"\u81ea\u52d5\u9032\u884c\u3002\u3000\u3000\u3000\u3000\u3000","\u3000",
				"\u96e2\u958b\u904a\u6232\u8acb\u6309\u53f3\u8edf\u9375\u3002","  ",
				"\u793a\u7bc4\u516c\u53f8\u63d0\u4f9b\u670d\u52d9","Service@","mobile.example",
				"00-00000000","\u4e0a\u73ed\u65e5 10:00~19:00"
		};
		try
		{
			Image image = loadImage("asobikata");
			Image header = loadImage("aso");
			Image[]arrows = new Image[2];
			arrows[0] = loadImage("arw1");
			arrows[1] = loadImage("arw2");
			int blink = 0;
			int maxWidth = 0;
			// The widest line sets a shared left edge, so the block is centred as a whole and the
			// lines stay left-aligned.
			for (int n = 0;n < howToPlay.length;n++)
				if (font2.stringWidth(howToPlay[n]) > maxWidth)
					maxWidth = font2.stringWidth(howToPlay[n]);
			clearKeys();
			// One extra pixel of spacing between lines; the same value drives scrolling and
			// clamping.
			int lineHeight = font2.getHeight() + 1;
			int headerHeight = header.getHeight();
			while ((!keysDown[0]) && (!exitRequested))
			{
				updateSoundState();
				// 按下上鍵
				if (keysReleased[1]|| keysDown[1])
				{
					keysDown[1] = false;
					scrollY += lineHeight;
					if (scrollY > 0)
						scrollY = 0;
				}//if
				// 按下下鍵
				if ((keysReleased[2])
						|| (keysDown[2]))
				{
					keysDown[2] = false;
					scrollY -= lineHeight;
					// Visible lines below the header. The lowest allowed offset shows the last
					// line at the bottom, and the follow-up check keeps a text shorter than the
					// view at offset 0.
					int visibleLines=(canvasH - headerHeight) / lineHeight;
					if (scrollY < -(howToPlay.length - visibleLines) * lineHeight)
					{
						scrollY = -(howToPlay.length - visibleLines) * lineHeight;
						if (scrollY > 0)
							scrollY = 0;
					}//if
				}//if
				gameGraphics.drawImage(image,0,48,0);
				for (int j=0;j<howToPlay.length;j++)
				{
					int lineY = headerHeight + scrollY + j * lineHeight;
					// Draws only lines whose top falls from just below one line above the header
					// down to the canvas bottom. The header, drawn afterwards, covers any overlap.
					if ((lineY > headerHeight - lineHeight + 1) && (lineY < canvasH))
						drawText(howToPlay[j],120 - maxWidth / 2,lineY,0,0,0,20);
				}
				gameGraphics.drawImage(header,0,0,0);
				blink++;
				if (blink >= 10) blink = 0;
				// Arrows show on 5 of every 10 frames. Up appears only when scrolled down, and
				// down only while more text remains below.
				if (blink < 5)
				{
					if(scrollY!=0)
						gameGraphics.drawImage(arrows[0],96,48,0);
					int visibleLines = (canvasH - headerHeight) / lineHeight;
					if(scrollY > -(howToPlay.length - visibleLines) * lineHeight)
						gameGraphics.drawImage(arrows[1],96,222,0);
				}//if(blink<5)
				activate();
			}//while
			return;
		}//try
		catch (Exception e)
		{exitRequested = true;}
	}//resetCursor

	/**
	 * Every screen ends its frame here, so frameDelay sets the pace of all loops.
	 */
	private void activate() {frame(frameDelay);}

	/**
	 * Draws five digit images, least significant first, moving 9 units left each time. Positions
	 * are doubled when drawn, so (72,34) puts the units digit at (144,68), with digits 18 px
	 * apart.
	 */
	private void drawNumber(int x,int y,int value,int digits,
			Image[]digitImages,int digitWidth)
	{
		int divisor=1;
		for(int j=0;j<5;j++)
		{
			gameGraphics.drawImage(digitImages[(value / divisor % 10)],x << 1,
					y << 1,0);
			divisor*=10;
			x-=9;
		}
	}//drawNumber

	/**
	 * nextInt()>>>1 is never negative, so the remainder falls in 0..to-from and the result is an
	 * inclusive range; for example (0,2) yields 0, 1 or 2.
	 */
	private static int randomRange(int from, int to)
	{return (random.nextInt() >>> 1) % (to - from + 1) + from;}

	/**
	 * Loads a PNG from /Defence_res/ and retries until creation succeeds, printing the name on
	 * each failed attempt.
	 */
	private static Image loadImage(String name)
	{
		while (true)
		{
			try{return Image.createImage("/Defence_res/"+name+".png");}
			catch(Exception e){}
			System.out.println("createImage error:"+name);
		}
	}//loadImage
	/**
	 * Key-press handler. Number keys 2, 4, 5, 6 and 8 (codes 50..56) and the MIDP game actions UP
	 * 1, LEFT 2, RIGHT 5, DOWN 6 and FIRE 8 set both the one-shot and held flags at the same
	 * index.
	 */
	public final synchronized void setCursor(int keyCode, int gameAction)
	{
		switch (keyCode)
		{
		// Right soft key: quits only from the title state and never while the trial menu is shown.
		case -7:
			if ((!trialPrompt) && (state2 == 5))
				exitRequested = true;
			break;
		// Left soft key toggles sound outside boot. Turning it on replays the remembered track
		// through queueSound, which still does nothing outside play.
		case -6:
			if ((!trialPrompt) && (state2 != 0)) {
				if ((soundOn = !soundOn)) {
					queueSound(pendingSound);
				} else {
					MidiPlayer.stopCurrent();
				}
			}
			break;
		}
		if ((keyCode == 50) || (gameAction == 1))
		{
			keysPressed[2] = true;
			keysDown[1] = true;
			keysReleased[1] = true;
		}
		if ((keyCode == 52) || (gameAction == 2))
		{keysPressed[4] = true;keysDown[3] = true;keysReleased[3] = true;}
		if ((keyCode == 53) || (gameAction == 8))
		{keysPressed[5] = true;keysDown[0] = true;keysReleased[0] = true;}
		if ((keyCode == 54) || (gameAction == 5))
		{keysPressed[6] = true;keysDown[4] = true;keysReleased[4] = true;}
		if ((keyCode == 56) || (gameAction == 6))
		{keysPressed[8] = true;keysDown[2] = true;keysReleased[2] = true;}
	}

	/**
	 * Key-release handler. It clears only the held flags, so one-shot flags set by the press stay
	 * until a loop consumes them.
	 */
	public final synchronized void handleKey(int keyCode, int gameAction)
	{
		switch (keyCode)
		{
		case 50:
			keysReleased[1] = false;
			break;
		case 52:
			keysReleased[3] = false;
			break;
		case 53:
			keysReleased[0] = false;
			break;
		case 54:
			keysReleased[4] = false;
			break;
		case 56:
			keysReleased[2] = false;
			break;
		}
		// A key can arrive both as a digit code and as a game action, so both switches run;
		// clearing a flag twice is harmless.
		switch (gameAction)
		{
		case 1:
			keysReleased[1] = false;break;
		case 2:
			keysReleased[3] = false;break;
		case 5:
			keysReleased[4] = false;
		}
		switch (gameAction)
		{case 6:
			keysReleased[2] = false;break;
			case 8:
				keysReleased[0] = false;
		}
	}
	/**
	 * Rewrites the soft-key labels only when sound has changed since the last call. soundFlipped
	 * is kept as the opposite of the shown state, so equality with soundOn means the labels are
	 * stale. The initial pair true/true forces the first refresh.
	 */
	private void updateSoundState()
	{
		DefenceScreen self=this;
		if ((!trialPrompt) && (self.soundFlipped == soundOn))
		{
			if(soundOn)
				self.setText("音O","玩更多");
			else
				self.setText("音X","玩更多");
			self.soundFlipped = (!soundOn);
		}
	}

	/**
	 * Clears every press and held flag so a key still down from the previous screen does not act
	 * on the next one.
	 */
	private void clearKeys()
	{
		for (int i = 0; i < 5; i++)
			keysDown[i] = (keysReleased[i] = false);
		for (int i = 0; i < 10; i++)
			keysPressed[i] = false;
	}

	/**
	 * Fills the whole canvas with clearColor, which is black as initialised.
	 */
	private void clearBackground()
	{
		short red = clearColor[0];
		short green = clearColor[1];
		short blue = clearColor[2];
		DefenceScreen self = this;
		self.gameGraphics.setColor(red, green, blue);
		self.gameGraphics.fillRect(0, 0, canvasW, canvasH);
	}

	/**
	 * Anchor 17 is TOP|HCENTER, so the string is drawn in white, centred on x=120 with its top at
	 * y=140.
	 */
	private void drawCenteredText(String centeredText,int x,int y,int r,int g,int b)
	{
		drawText(centeredText,120,140,255,255,255,17);
	}//drawCenteredText

	/**
	 * Uses the medium font from the constructor, with the given colour and MIDP anchor flags.
	 */
	private void drawText(String text,int x,int y,int r,int g,int b,int style)
	{
		gameGraphics.setFont(font2);
		gameGraphics.setColor(r,g,b);
		gameGraphics.drawString(text,x,y,style);
	}//drawText
	/**
	 * Platform paint callback: fills the real screen with the background colour, draws the game
	 * canvas at the centring offsets, and adds the HUD strip just below it only on the title
	 * screen.
	 */
	public final void paintScene(Graphics graphics)
	{
		graphics.translate(0, 0);
		graphics.setColor(clearColor[0],clearColor[1],clearColor[2]);
		graphics.fillRect(0,0,size,position);
		graphics.drawImage(gameImage,offsetX,offsetY,0);
		if (state2 == State_TITLE)
			graphics.drawImage(hudImage,offsetX,offsetY+canvasH,0);
	}
	/**
	 * Draws the trial-end screen: the message word-wrapped 10 px in from each side starting at
	 * y=20, then two centred options. A black bar sits behind the selected option, which is drawn
	 * in white; the other option is drawn in black on white.
	 */
	private static void paintTrialEnd(Graphics graphics, int width, int height) {
		int i=20;
		graphics.setClip(0,0,width,height);
		graphics.setColor(16777215);
		graphics.fillRect(0,0,width,height);
		graphics.setColor(0);
		Font f=Font.getFont(0,0,0);
		GameEngine.setFont(f);
		String[] messages={
				"試玩已結束，玩得不過癮嗎，70元升級成正式版本遊戲，就可以享受更完整的內容喔！"
				};
		String[] lines=wrapText(messages[0],width-20);
			if(lines!=null)
			{
				graphics.setFont(f);
				for(int j=0;j<lines.length;j++)
				{graphics.drawString(lines[j],10,i,20);i+=f.getHeight();}
			}
			// The first option row starts 10 px below the text, and each row is font height + 2
			// tall, so menuIndex moves the bar down by one row.
			i+=10;
			graphics.fillRect(0,i+(f.getHeight()+2)*menuIndex,width,f.getHeight()+2);
			graphics.setColor(menuIndex==0?16777215:0);
			graphics.drawString("購買正版",(width-stringWidth(f,"購買正版"))/2,i+1,20);
			graphics.setColor(menuIndex==1?16777215:0);
			graphics.drawString("回主選單",(width-stringWidth(f,"回主選單"))/2,i+f.getHeight()+3,20);
	}//paintTrialEnd
	/**
	 * Frees every slot and restarts the search at 0; called at the start of each game.
	 */
	private void clearBullets()
	{
		bulletCursor=0;
		for (int i=0;i<bulletActive.length;i++)
			bulletActive[i] = 0;
	}
	// mode 1: 朝玩家發射扇形彈 (countOrAngle=數量); mode 2: 固定角度單發 (countOrAngle=角度)
	private void spawnBullet(int mode, int type, int x,
			int y, int speed, int countOrAngle, int spread, int owner)
	{
		// Searches at most one full lap for a free slot. If the pool is full, bulletCursor ends
		// where it began and that slot is overwritten.
		int i=bulletActive.length;
		while ((bulletActive[bulletCursor] != 0) && (0 < i))
		{
			bulletCursor += 1;
			if (bulletCursor >= bulletActive.length)
				bulletCursor = 0;
			i--;
		}
		int k,m;
		switch (mode)
		{
		case 1:
			// Angle from the spawn point toward the player, found from whole-pixel offsets (fixed
			// point shifted right by 12).
			k = angleTo(playerY - y >> 12,playerX - x >> 12);
			// Centres the fan on the aim: with count 2 and spread 50 the bullets go at aim-50, aim
			// and aim+50. Later bullets take the next slots in order, wrapping at the end of the
			// pool.
			m = k - spread * countOrAngle / 2;
			// The loop runs count + 1 times, so a count of 0 fires one aimed shot and a count of
			// 16 fires a 17-bullet ring.
			for (int n=0;n<=countOrAngle;n++)
			{
				bulletActive[bulletCursor] = mode;
				bulletType[bulletCursor] = type;
				bulletX[bulletCursor] = x;
				bulletY[bulletCursor] = y;
				bulletAngle[bulletCursor] = m;
				bulletDx[bulletCursor] = fixedSin(m);
				bulletDy[bulletCursor] = fixedCos(m);
				bulletSpeed[bulletCursor] = (speed << 12);
				bulletTimer[bulletCursor] = 0;
				bulletOwner[bulletCursor] = owner;
				bulletCursor += 1;
				if (bulletCursor >= bulletActive.length)
					bulletCursor = 0;
				m += spread;
			}
			break;
		// Fixed-direction shot: countOrAngle is the heading in 4096ths of a turn, and -1024 points
		// straight left.
		case 2:
			bulletActive[bulletCursor] = mode;
			bulletType[bulletCursor] = type;
			bulletX[bulletCursor] = x;
			bulletY[bulletCursor] = y;
			bulletAngle[bulletCursor] = countOrAngle;
			bulletDx[bulletCursor] = fixedSin(bulletAngle[bulletCursor]);
			bulletDy[bulletCursor] = fixedCos(bulletAngle[bulletCursor]);
			bulletSpeed[bulletCursor] = (speed << 12);
			bulletTimer[bulletCursor] = 0;
			bulletOwner[bulletCursor] = owner;
			bulletCursor += 1;
			if (bulletCursor >= bulletActive.length)
				bulletCursor = 0;
		}
	}//spawnBullet
	/**
	 * Moves every live pool entry, removes those leaving the canvas, and resolves pickups and hits
	 * against the player. Direction components are about ±4096 and speed is pixels << 12, so the
	 * >>12 product advances speed pixels per frame; for example speed 4 moving right adds 16384,
	 * which is 4 px.
	 */
	private void updateBullets()
	{
		for(int i=0;i<bulletActive.length;i++)
		{
			if(bulletActive[i]==0) continue;
			bulletX[i]+=(bulletDx[i]*bulletSpeed[i])>>12;
			bulletY[i]+=(bulletDy[i]*bulletSpeed[i])>>12;
			// The bounds are 0..240 px on both axes in fixed point.
			if((bulletX[i]>983040)||(bulletY[i]>983040)||
					(bulletX[i]<0)||(bulletY[i]<0))
			{bulletActive[i]=0;continue;}
			// Power-up: a 20 px by 12 px box grants the item's weapon and clears existing shots so
			// the new weapon starts fresh.
			if(bulletType[i]>=100)
			{
				// 道具
				if((absolute(playerX-bulletX[i])<=81920)&&
						(absolute(playerY-bulletY[i])<=49152))
				{
					chargeLevel=1;
					chargeType=bulletType[i]-100;
					playSound(7);
					bulletActive[i]=0;
					for(int j=0;j<shotActive.length;j++)
						shotActive[j]=0;
				}
			}
			else if(bulletType[i]>=10)
			{
				// 得分物,靠近時會被吸過來
				int j=distance(playerX>>12,playerY>>12,bulletX[i]>>12,bulletY[i]>>12);
				if(j<64)
				{
					bulletX[i]+=(playerX-bulletX[i])/3;
					bulletY[i]+=(playerY-bulletY[i])/3;
				}
				if((absolute(playerX-bulletX[i])<=81920)&&
						(absolute(playerY-bulletY[i])<=49152))
				{
					playSound(7);
					bulletActive[i]=0;score+=(bulletType[i]-9);
				}
			}
			else
			{
				// Addition binds tighter than the shift, so the half-size is (10 px + speed) / 2;
				// at speed 4 that is 57344 >> 1 = 28672, that is 7 px.
				int j=40960+bulletSpeed[i]>>1;
				if((absolute(playerX-bulletX[i])<=j)&&
						(absolute(playerY-bulletY[i])<=j))
				{
					playSound(5);
					// A held power-up absorbs the hit and is lost, together with its shots;
					// without one the hit ends the game.
					if(chargeLevel>0)
					{
						bulletActive[i]=0;
						chargeLevel=0;
						chargeType=0;
						for(int m=0;m<shotActive.length;m++)
							shotActive[m]=0;
					}
					else
						playerHit=true;
				}
			}
		}
	}//updateBullets
	/**
	 * Draws the pool in two passes so hostile shots always appear above items.
	 */
	private void drawBullets()
	{
		// The counter freezes once the player is hit, stopping the shot flicker.
		if(!playerHit) frameCounter++;
		for(int i=0;i<bulletActive.length;i++)
		{
			if(bulletActive[i]==0) continue;
			switch(bulletType[i])
			{
			case 10:
				drawSprite(stageImages[0],(bulletX[i]>>12)-6,
						(bulletY[i]>>12)-6,179,106,12,12);
				break;
			case 11:
				drawSprite(stageImages[0],(bulletX[i]>>12)-6,
						(bulletY[i]>>12)-6,167,106,12,12);
				break;
			case 100:
			case 101:
			case 102:
				// Power-up icons sit in a row of 12-px cells; type 100 maps to source x 155 + 12·3
				// = 191.
				drawSprite(stageImages[0],(bulletX[i]>>12)-6,
						(bulletY[i]>>12)-6,155+12*(bulletType[i]-100+3),106,12,12);
			}
		}
		// 敵彈畫在最上層
		for(int i=0;i<bulletActive.length;i++)
		{
			if(bulletActive[i]==0) continue;
			switch(bulletType[i])
			{
			case 0:
				drawSprite(stageImages[0],(bulletX[i]>>12)-4,
						(bulletY[i]>>12)-4,224+8*(frameCounter%2),40,8,8);
			}
		}
	}//drawBullets
	/**
	 * Loads the background pair for stageNumber % 4 into stageImages 3 and 4 and returns that
	 * stage type: 0 sky, 1 and 3 two-image scrolls, 2 stars. Even types get the vertical boss and
	 * fixed wave order; odd types get the tentacle boss and shuffled waves.
	 */
	private int setupStage(int stageNumber)
	{
		if(stageImages[3]!=null)
			stageImages[3]=null;
		if(stageImages[4]!=null)
			stageImages[4]=null;
		// The old background references are dropped and collected first so both pairs never need
		// memory at the same time.
		System.gc();
		int i=stageNumber%4;
		switch(i)
		{
		case 1:
			stageImages[3]=loadImage("bg_ti_n1");
			stageImages[4]=loadImage("bg_ti_n2");
			break;
		case 2:
			stageImages[3]=loadImage("bg_space");
			stageImages[4]=loadImage("star");
			for(int j=0;j<bgType.length;j++)
			{
				bgFrame[j]=randomRange(0,2);
				bgX[j]=randomRange(0,240);
				bgY[j]=randomRange(0,180);
			}//for
			break;
		case 3:
			stageImages[3] = loadImage("bg_ti1");
			stageImages[4] = loadImage("bg_ti2");
			break;
		default:// 天空
			stageImages[3] = loadImage("bg_sky");
			stageImages[4] = loadImage("bg_sky_bill");
			// Sky layers: three far (kind 3), three mid (kind 2), two near (kind 1) at random x,
			// and four ground tiles (kind 0) 80 px apart so they tile 320 px.
			for(int j=0;j<=2;j++)
			{bgType[j]=3;bgX[j]=randomRange(0,240);}
			for(int j=3;j<=5;j++)
			{bgType[j]=2;bgX[j]=randomRange(0,240);}
			for(int j=6;j<=7;j++)
			{bgType[j]=1;bgX[j]=randomRange(0,240);}
			for(int j=8;j<=11;j++)
			{bgType[j]=0;bgFrame[j]=randomRange(0,2);bgX[j]=80*(j-8);}
		}
		// The caller keeps this value as stageType for boss logic, wave order and background
		// drawing.
		return i;
	}//setupStage
	/**
	 * Plays one game and returns its score. Each loop iteration is one frame: handle the trial
	 * menu, update the phase (intro 0, play 1, death 100..102), move particles, run the boss,
	 * spawn and move enemies, resolve shots, then draw background, particles, shots, enemies,
	 * boss, player, bullets, fade overlay, banners and score. The game ends after the death
	 * phases, or early from the trial menu.
	 */
	private int playStage()
	{
		boolean running=true;//執行中
		int phase=0;
		int phaseTimer=0;
		int scrollX=0;
		int scrollSpeed=8;
		int playerFrame=2;
		int fading=0;
		int fadeLevel=100;
		int tick=0;
		int[]shotX=new int[shotActive.length];
		int[]shotY=new int[shotActive.length];
		int[]shotDx=new int[shotActive.length];
		int[]shotDy=new int[shotActive.length];
		int shotCursor=0;
		int shotDelay=0;
		// Effect particles in a 160-slot ring; life counts up from 1 and 0 marks a free slot.
		int[]particleLife=new int[160];
		int[]particleKind=new int[particleLife.length];
		int[]particleX=new int[particleLife.length];
		int[]particleY=new int[particleLife.length];
		int[]particleVx=new int[particleLife.length];
		int[]particleVy=new int[particleLife.length];
		int particleCursor=0;
		// Enemy slots in a 30-slot ring; enemies[] holds the kind and 0 marks free. enemyId is
		// unique per spawn, so bullets can be traced back to their shooter.
		int[]enemies=new int[30];
		int[]enemyX=new int[enemies.length];
		int[]enemyY=new int[enemies.length];
		int[]enemyVx=new int[enemies.length];
		int[]enemyVy=new int[enemies.length];
		int[]enemyId=new int[enemies.length];
		int[]enemyHP=new int[enemies.length];
		int[]enemyTimer=new int[enemies.length];
		int[]enemyVariant=new int[enemies.length];
		int[]enemyFrame=new int[enemies.length];
		int enemyCursor=0;
		int spawnDelay=30;
		int nextEnemyId=0;
		int waveIndex=0;
		int waveKills=0;
		int waveBreak=0;
		// Boss state: 0 none, 1 waiting for remaining enemies, 2 entrance, 3 fighting, 4 falling,
		// 5 waiting for the fade before the next stage.
		int bossState=0;
		int bossX=0;
		int bossY=0;
		int bossTimer=0;
		int bossTarget=0;// 偶數關:目標Y, 奇數關:彈幕角度
		int bossDirection=0;// 偶數關:移動方向, 奇數關:射擊計時
		int bossShotTimer=0;
		int bossHP=0;
		int bossShake=0;
		// Frames of the GO banner shown after the intro ends.
		int readyTimer=10;
		// Ten white streaks drawn during fades, each stepping through states 0..3.
		int[]lineState=new int[10];
		int[]lineX=new int[lineState.length];
		int[]lineY=new int[lineState.length];
		int[]lineDir=new int[lineState.length];
		// Wave order for the current stage, five entries indexed by waveIndex.
		int[]stageOrder=new int[5];
		// Ten tentacle joints for the odd-stage boss; joint 9 is placed below the boss and never
		// moved by the chase, so it anchors the chain.
		int[]segments=new int[10];
		int[]segmentX=new int[segments.length];
		int[]segmentY=new int[segments.length];
		int stage=0;
		score=0;
		playerHit=false;
		chargeLevel=0;
		chargeType=0;
		for(int i=0;i<shotActive.length;i++)
			shotActive[i]=0;
		clearBullets();
		int stageType;
		// setupStage(0) always returns 0, so the first stage uses the fixed order; the shuffle
		// branch only matters after a stage change.
		if((stageType=setupStage(0))%2==0)
		{
			stageOrder[0]=0;
			stageOrder[1]=1;
			stageOrder[2]=2;
			stageOrder[3]=3;
			stageOrder[4]=4;
		}//if
		else
		{
			stageOrder[0]=5;
			stageOrder[1]=6;
			stageOrder[2]=7;
			stageOrder[3]=3;
			stageOrder[4]=4;
			// Ten swaps of random pairs; a pair can repeat, so some orders come out more often
			// than others.
			for(int i=0;i<10;i++)
			{
				int from=drawRandomRange(0,4);
				int to=drawRandomRange(0,4);
				int swap=stageOrder[to];
				stageOrder[to]=stageOrder[from];
				stageOrder[from]=swap;
			}
		}//else
		try{
			// Starts a sound effect and the stage music; queueSound records the track even when
			// muted.
			playSound(0);queueSound(0);
			while(running)
			{
				updateSoundState();
				// Trial menu. Up and down toggle the row, and each frame without fire skips the
				// rest of the game frame so play stays frozen.
				if(trialPrompt)
				{
					paintTrialEnd(gameGraphics,canvasW,canvasH);
					if(keysDown[1])
					{
						keysDown[1]=false;
						menuIndex=((menuIndex+1)%2);
					}//if
					else
					if(keysDown[2])
					{
						keysDown[2]=false;
						menuIndex=((menuIndex+2-1)%2);
					}//else if
					if(!keysDown[0])
					{//等待選項鍵的來臨
						activate();continue;
					}//if(!keysDown[0])
					// The main-menu option returns the current score and restores the soft-key
					// labels that were blanked when the prompt opened.
					if(menuIndex==1)
					{
						trialPrompt=false;
						if(soundOn==true)
							setText("音O","玩更多");
						else
							setText("音X","玩更多");
						return score;
					}//if(menuIndex==1)
					// Purchase path, only for a trial session. A failed purchase ends the game
					// with a failure message; success waits 3 s, resets resource state, reports
					// success and resumes the stage music.
					if((trialMode)&&(ResourceLoader.isActive()))
					{
						if(
								!license.purchaseItem(//開始購買
										GameEngine.display,
										GameEngine.canvas,
										Integer.parseInt("001"),
										null)
								)
						{
							showMessage(" 試玩版轉為正式版 失敗 !! ");
							trialPrompt=false;
							return score;
						}
						// Blocks for three seconds before the reset.
						sleep(3000L);
						try{ResourceLoader.reset();}catch(Exception ex){}
						showMessage(" 試玩版轉為正式版 成功 !! ");
						trialPrompt=false;
						queueSound(0);
					}//if(trialMode)
					trialPrompt=false;
				}//trialPrompt
				// phaseTimer counts in the 4096-per-turn angle units during the intro and in
				// frames during the death phases.
				switch(phase)
				{
				case 0:// 開場進入畫面
					phaseTimer+=30;
					// Intro flight: x = 32 px + 180 px·sin(2t) and y = 240 px - 120 px·sin(t).
					// With t rising 30 per frame, the flight lasts 35 frames before the player is
					// parked at (32,120) px.
					playerX=131072+(fixedSin(phaseTimer<<1)*180);
					playerY=983040-(fixedSin(phaseTimer)*120);
					if(phaseTimer>768)
						playerFrame=1;
					if(phaseTimer>1024)
					{
						playerX=131072;
						playerY=491520;
						phase=1;//進入遊戲
						playSound(1);
					}
					break;
				case 1:// 進入遊戲
					playerFrame=1;
					// Death freezes the scroll, stops music, and hands control to the timed phases
					// below.
					if(playerHit)
					{
						scrollSpeed=0;
						stopSounds();
						phaseTimer=0;
						phase=100;
						break;
					}
					// Held keys move the player 10 px per frame; the sprite frame shows up or down
					// tilt.
					if(keysReleased[1])
					{
						playerY-=(10<<12);
						playerFrame=2;
					}
					if(keysReleased[2])
					{
						playerY+=(10<<12);
						playerFrame=0;
					}
					if(keysReleased[3])
						playerX-=(10<<12);
					if(keysReleased[4])
						playerX+=(10<<12);
					// Clamps to the playfield; y is kept 20 px inside the top and bottom edges.
					if (playerX < 0)
						playerX = 0;
					if (playerX > 983040)
						playerX = 983040;
					if (playerY < 81920)
						playerY = 81920;
					if (playerY > 901120)
						playerY = 901120;
					switch (chargeType)
					{
					case 0:// 一般射擊
						// A shot fires every second frame (the counter reaches 2 and resets). A
						// power-up adds two more aimed ±8 px per frame vertically.
						shotDelay++;
						if (shotDelay>1)
						{
							shotDelay=0;
							shotActive[shotCursor]=1;
							shotX[shotCursor]=playerX+16384;
							shotY[shotCursor]=playerY;
							shotDx[shotCursor]=32;
							shotDy[shotCursor]=0;
							shotCursor++;
							if (shotCursor>=shotActive.length)
								shotCursor=0;
							if (chargeLevel>0)
							{
								shotActive[shotCursor]=1;
								shotX[shotCursor]=playerX+16384;
								shotY[shotCursor]=playerY;
								shotDx[shotCursor]=32;
								shotDy[shotCursor]=-8;
								shotCursor++;
								if (shotCursor>=shotActive.length)
									shotCursor=0;
								shotActive[shotCursor]=1;
								shotX[shotCursor]=playerX+16384;
								shotY[shotCursor]=playerY;
								shotDx[shotCursor]=32;
								shotDy[shotCursor]=8;
								shotCursor++;
								if (shotCursor>=shotActive.length)
									shotCursor=0;
							}
						}
						break;
					case 1:// 環繞玩家的光球,shotDx 當作角度
						for (int k=0;k<6;k++)
						{
							// Each orb's angle rises 200 units per frame and wraps below 4096; the
							// six orbs sit 682 units (a sixth of a turn) apart on a 48 px radius
							// around the player.
							shotDx[k]+=200;
							while (shotDx[k]>=4096)
								shotDx[k]-=4096;
							shotActive[k]=2;
							int angle=shotDx[k]+k*682;
							shotX[k]=playerX+fixedSin(angle)*48;
							shotY[k]=playerY+fixedCos(angle)*48;
						}
						break;
					case 2:// 雷射
						// The laser reuses slot 0, so it lies just ahead of the player every
						// frame; collisions treat it as reaching everything to its right.
						shotActive[0]=3;
						shotX[0]=playerX+16384;
						shotY[0]=playerY;
						break;
					}
					break;
				// Death sequence: 31 frames, then a sound, then 31 more frames with the hit
				// sprite, then the loop ends.
				case 100:
					if(++phaseTimer>30)
					{
						phase++;
						phaseTimer=0;
						playSound(2);
					}
					break;
				case 101:
					if(++phaseTimer>30)
					{
						phase++;
						phaseTimer=0;
					}
					break;
				case 102:
					running=false;
					break;
				}//switch(phase)
				// 粒子移動
				for(int p=0;p<particleLife.length;p++)
					if(particleLife[p]>0)
					{
						// Kinds 0 and 1 also drift left with the scroll, at twice scrollSpeed in
						// pixels per frame.
						if(particleKind[p]<=1)
							particleX[p]+=particleVx[p]-(scrollSpeed<<13);
						else
							particleX[p]+=particleVx[p];
						particleY[p]+=particleVy[p];
						// Speeds above 2 px per frame lose a third each frame; each particle lives
						// 12 frames or until 20 px past the left edge.
						if(absolute(particleVx[p])>8192)
							particleVx[p]-=particleVx[p]/3;
						if(absolute(particleVy[p])>8192)
							particleVy[p]-=particleVy[p]/3;
						particleLife[p]++;
						if((particleLife[p]>12)||(particleX[p]<-81920))
							particleLife[p]=0;
					}
				// Game logic runs only before the death phases; drawing below continues so the
				// scene stays on screen.
				if(phase<100)
				{
					// 頭目
					if(bossState>0)
					{
						// Even stage types use this boss, which slides up and down at x=200 px.
						if(stageType%2==0)
						{
							switch(bossState)
							{
							case 1:
							{
								// The boss appears only after every enemy slot is empty, including
								// leftover falling wrecks.
								int alive=0;
								for(int e=0;e<enemies.length;e++)
									if(enemies[e]>0)
										alive++;
								if(alive==0)
								{
									bossTimer=0;
									bossX=819200;
									bossY=491520;
									bossState++;
								}
								break;
							}
							case 2:
								// The entrance lasts 69 frames; then HP is set to 50 + 25 per
								// stage cleared.
								if(++bossTimer>=69)
								{
									bossTimer=0;
									bossTarget=bossY;
									bossDirection=drawRandomRange(0,1);
									bossHP=50+stage*25;
									bossShake=0;
									bossState++;
								}
								break;
							case 3:
							{
								bossTimer++;
								// Eases a quarter of the remaining distance each frame. Once
								// within 2 px it may reverse (1 chance in 4) and targets 40 px
								// further, bouncing back to 180 or 60 px when the step would pass
								// 220 or 20 px.
								bossY+=(bossTarget-bossY)/4;
								if(absolute(bossTarget-bossY)<8192)
								{
									if(drawRandomRange(0,3)==0)
										bossDirection^=1;
									if(bossDirection==0)
									{
										if((bossTarget=bossY+163840)>901120)
										{
											bossTarget=737280;
											bossDirection=1;
										}
									}
									else if((bossTarget=bossY-163840)<81920)
									{
										bossTarget=245760;
										bossDirection=0;
									}
								}
								// A three-shot fan to the left every max(5, 20 - 3·stage) frames:
								// straight left and 240 units (about 21°) to either side.
								int interval=20-stage*3;
								if(interval<5)
									interval=5;
								if(bossTimer%interval==0)
								{
									spawnBullet(2,0,bossX,bossY,6,-1024,0,0);
									spawnBullet(2,0,bossX,bossY,6,-1264,0,0);
									spawnBullet(2,0,bossX,bossY,6,-784,0,0);
								}
								// Also a 17-bullet ring aimed at the player every max(20, 120 -
								// 20·stage) frames.
								int aimInterval=120-stage*20;
								if(aimInterval<20)
									aimInterval=20;
								if(bossTimer%aimInterval==0)
									spawnBullet(1,0,bossX,bossY,2,16,240,0);
								for(int s=0;s<shotActive.length;s++)
								{
									if(shotActive[s]<=0) continue;
									boolean hit=false;
									// The laser hits when its start is left of the boss within 30
									// px vertically; other shots need to be within 30 px on both
									// axes. Only gun shots are used up by a hit.
									if(chargeType==2)
									{
										if((shotX[s]<bossX)&&(absolute(shotY[s]-bossY)<122880))
											hit=true;
									}
									else if((absolute(shotX[s]-bossX)<122880)&&
											(absolute(shotY[s]-bossY)<122880))
										hit=true;
									if(hit)
									{
										bossHP--;
										bossShake++;
										if(chargeType==0)
											shotActive[s]=0;
										// On defeat, every live pool entry turns into a type-11
										// score item and eight white sparks burst from the
										// finishing shot. The break ends the shot loop, so no more
										// hits count this frame.
										if(bossHP<=0)
										{
											queueSound(0);
											playSound(4);
											bossState=4;
											for(int b=0;b<bulletActive.length;b++)
												if(bulletActive[b]>0)
													bulletType[b]=11;
											for(int n=0;n<8;n++)
											{
												particleLife[particleCursor]=1;
												particleKind[particleCursor]=1;
												particleX[particleCursor]=shotX[s];
												particleY[particleCursor]=shotY[s];
												int angle=drawRandomRange(0,4096);
												int speed=drawRandomRange(8,16);
												particleVx[particleCursor]=fixedSin(angle)*speed;
												particleVy[particleCursor]=fixedCos(angle)*speed;
												particleCursor++;
												if(particleCursor>=particleLife.length)
													particleCursor=0;
											}
											break;
										}
									}
								}
								break;
							}
							case 4:
							{
								// Falling boss: drops score rings every 10 frames and smoke every
								// frame, with a 1-in-11 chance per frame of a larger burst. It
								// drifts 2 px left and down each frame until it passes y=280 px,
								// which starts the white fade.
								bossTimer++;
								if(bossTimer%10==0)
									spawnBullet(1,10,bossX,bossY,4,16,240,0);
								particleLife[particleCursor]=1;
								particleKind[particleCursor]=0;
								particleX[particleCursor]=bossX+drawRandomRange(-30,30);
								particleY[particleCursor]=bossY+drawRandomRange(-30,30);
								int angle=drawRandomRange(0,4096);
								int speed=drawRandomRange(8,16);
								particleVx[particleCursor]=fixedSin(angle)*speed;
								particleVy[particleCursor]=fixedCos(angle)*speed;
								particleCursor++;
								if(particleCursor>=particleLife.length)
									particleCursor=0;
								if(drawRandomRange(0,10)==0)
								{
									playSound(4);
									for(int n=0;n<48;n++)
									{
										particleLife[particleCursor]=1;
										particleKind[particleCursor]=2;
										particleX[particleCursor]=bossX+drawRandomRange(-30,30);
										particleY[particleCursor]=bossY+drawRandomRange(-30,30);
										int sparkAngle=drawRandomRange(0,4096);
										int sparkSpeed=drawRandomRange(2,48);
										particleVx[particleCursor]=fixedSin(sparkAngle)*sparkSpeed;
										particleVy[particleCursor]=fixedCos(sparkAngle)*sparkSpeed;
										particleCursor++;
										if(particleCursor>=particleLife.length)
											particleCursor=0;
									}
								}
								bossX-=8192;
								bossY+=8192;
								if(bossY>1146880)
								{
									bossState=5;
									fading=1;
								}
								break;
							}
							case 5:// 下一關
								// Waits for the fade to reach full white, then loads the next
								// stage behind it, speeds the scroll by 4, and rebuilds the wave
								// order for the new stage type.
								if(fadeLevel>=100)
								{
									fading=0;
									spawnDelay=60;
									bossState=0;
									stage++;
									stageType=setupStage(stage);
									scrollSpeed+=4;
									if(stageType%2==0)
									{
										stageOrder[0]=0;
										stageOrder[1]=1;
										stageOrder[2]=2;
										stageOrder[3]=3;
										stageOrder[4]=4;
										break;
									}
									stageOrder[0]=5;
									stageOrder[1]=6;
									stageOrder[2]=7;
									stageOrder[3]=3;
									stageOrder[4]=4;
									for(int n=0;n<10;n++)
									{
										int from=drawRandomRange(0,4);
										int to=drawRandomRange(0,4);
										int swap=stageOrder[to];
										stageOrder[to]=stageOrder[from];
										stageOrder[from]=swap;
									}
								}
								break;
							}
						}
						else
						{
							// Odd stage types use the boss fixed at the screen centre, with
							// mirrored tentacles.
							switch(bossState)
							{
							case 1:
							{
								int alive=0;
								for(int e=0;e<enemies.length;e++)
									if(enemies[e]>0)
										alive++;
								if(alive==0)
								{
									// Entrance: bossTimer falls from 120 by 2 per frame (60
									// frames) while bossTarget advances the wobble phase used when
									// drawing.
									bossTimer=120;
									bossTarget=0;
									bossX=491520;
									bossY=491520;
									bossState++;
								}
								break;
							}
							case 2:
								bossTimer-=2;
								bossTarget+=200;
								if(bossTimer<=0)
								{
									bossTimer=0;
									bossTarget=0;
									bossDirection=0;
									bossShotTimer=0;
									// HP is 100 + 50 per stage, and all joints start 20 px below
									// the boss.
									bossHP=100+stage*50;
									bossShake=0;
									for(int n=0;n<segments.length;n++)
									{
										segmentX[n]=bossX;
										segmentY[n]=bossY+81920;
									}
									bossState++;
								}
								break;
							case 3:
							{
								// 觸手前端追蹤玩家,其餘節點跟隨
								int headAngle=angleTo(playerY-segmentY[0]>>12,playerX-segmentX[0]>>12);
								segmentX[0]+=fixedSin(headAngle)<<1;
								segmentY[0]+=fixedCos(headAngle)<<1;
								// The forward pass drags joints 1..8 to at most 15 px behind their
								// predecessor. The backward pass, from 8 down to 0, pulls each
								// joint within 16 px of the next one, so the chain stays tied to
								// the fixed joint 9.
								for(int n=1;n<segments.length-1;n++)
								{
									if(distance(segmentX[n-1]>>12,segmentY[n-1]>>12,
											segmentX[n]>>12,segmentY[n]>>12)>15)
									{
										int angle=angleTo(segmentY[n]-segmentY[n-1]>>12,
												segmentX[n]-segmentX[n-1]>>12);
										segmentX[n]=segmentX[n-1]+fixedSin(angle)*15;
										segmentY[n]=segmentY[n-1]+fixedCos(angle)*15;
									}
								}
								for(int n=segments.length-2;n>=0;n--)
								{
									if(distance(segmentX[n+1]>>12,segmentY[n+1]>>12,
											segmentX[n]>>12,segmentY[n]>>12)>16)
									{
										int angle=angleTo(segmentY[n]-segmentY[n+1]>>12,
												segmentX[n]-segmentX[n+1]>>12);
										segmentX[n]=segmentX[n+1]+(fixedSin(angle)<<4);
										segmentY[n]=segmentY[n+1]+(fixedCos(angle)<<4);
									}
								}
								// Each joint is also drawn mirrored about x=120 px, so contact is
								// tested against both copies with a 10 px box.
								for(int n=0;n<segments.length;n++)
								{
									if((absolute(playerX-segmentX[n])<=40960)&&
											(absolute(playerY-segmentY[n])<=40960))
										playerHit=true;
									else if((absolute(playerX-(983040-segmentX[n]))<=40960)&&
											(absolute(playerY-segmentY[n])<=40960))
										playerHit=true;
								}
								// Every 8 frames the boss fires an 8-bullet fan (30 units apart)
								// and an opposite fan 2048 units (half a turn) away. The base
								// angle advances 60 + 20·stage each volley, so the pattern turns
								// over time.
								if(++bossDirection>=8)
								{
									bossDirection=0;
									bossTarget+=60+stage*20;
									for(int n=0;n<8;n++)
									{
										spawnBullet(2,0,bossX,bossY+81920,2,
												bossTarget%4096+n*30,0,0);
										spawnBullet(2,0,bossX,bossY+81920,2,
												bossTarget%4096+n*30+2048,0,0);
									}
								}
								// From stage 2 it adds an aimed shot every 32 - 4·stage frames.
								// From stage 8 the threshold is 0 or below, so it fires every
								// frame.
								if(stage>=2)
								{
									bossShotTimer++;
									if(bossShotTimer>=32-(stage<<2))
									{
										bossShotTimer=0;
										spawnBullet(1,0,bossX,bossY+81920,3+(stage-2),0,0,0);
									}
								}
								for(int s=0;s<shotActive.length;s++)
								{
									if(shotActive[s]<=0) continue;
									boolean hit=false;
									if(chargeType==2)
									{
										if((shotX[s]<bossX)&&(absolute(shotY[s]-bossY)<122880))
											hit=true;
									}
									else if((absolute(shotX[s]-bossX)<122880)&&
											(absolute(shotY[s]-bossY)<122880))
										hit=true;
									if(hit)
									{
										bossHP--;
										bossShake++;
										if(chargeType==0)
											shotActive[s]=0;
										if(bossHP<=0)
										{
											queueSound(0);
											playSound(4);
											bossState=4;
											for(int b=0;b<bulletActive.length;b++)
												if(bulletActive[b]>0)
													bulletType[b]=11;
											for(int n=0;n<8;n++)
											{
												particleLife[particleCursor]=1;
												particleKind[particleCursor]=1;
												particleX[particleCursor]=shotX[s];
												particleY[particleCursor]=shotY[s];
												int angle=drawRandomRange(0,4096);
												int speed=drawRandomRange(8,16);
												particleVx[particleCursor]=fixedSin(angle)*speed;
												particleVy[particleCursor]=fixedCos(angle)*speed;
												particleCursor++;
												if(particleCursor>=particleLife.length)
													particleCursor=0;
											}
											break;
										}
									}
								}
								break;
							}
							case 4:
							{
								bossTimer++;
								if(bossTimer%10==0)
									spawnBullet(1,10,bossX,bossY,4,16,240,0);
								particleLife[particleCursor]=1;
								particleKind[particleCursor]=0;
								particleX[particleCursor]=bossX+drawRandomRange(-30,30);
								particleY[particleCursor]=bossY+drawRandomRange(-30,30);
								int angle=drawRandomRange(0,4096);
								int speed=drawRandomRange(8,16);
								particleVx[particleCursor]=fixedSin(angle)*speed;
								particleVy[particleCursor]=fixedCos(angle)*speed;
								particleCursor++;
								if(particleCursor>=particleLife.length)
									particleCursor=0;
								if(drawRandomRange(0,10)==0)
								{
									playSound(4);
									for(int n=0;n<48;n++)
									{
										particleLife[particleCursor]=1;
										particleKind[particleCursor]=2;
										particleX[particleCursor]=bossX+drawRandomRange(-30,30);
										particleY[particleCursor]=bossY+drawRandomRange(-30,30);
										int sparkAngle=drawRandomRange(0,4096);
										int sparkSpeed=drawRandomRange(2,48);
										particleVx[particleCursor]=fixedSin(sparkAngle)*sparkSpeed;
										particleVy[particleCursor]=fixedCos(sparkAngle)*sparkSpeed;
										particleCursor++;
										if(particleCursor>=particleLife.length)
											particleCursor=0;
									}
								}
								bossX-=8192;
								bossY+=8192;
								if(bossY>1146880)
								{
									bossState=5;
									fading=1;
								}
								break;
							}
							case 5:// 下一關
								if(fadeLevel>=100)
								{
									fading=0;
									spawnDelay=60;
									bossState=0;
									stage++;
									stageType=setupStage(stage);
									scrollSpeed+=4;
									if(stageType%2==0)
									{
										stageOrder[0]=0;
										stageOrder[1]=1;
										stageOrder[2]=2;
										stageOrder[3]=3;
										stageOrder[4]=4;
										break;
									}
									stageOrder[0]=5;
									stageOrder[1]=6;
									stageOrder[2]=7;
									stageOrder[3]=3;
									stageOrder[4]=4;
									for(int n=0;n<10;n++)
									{
										int from=drawRandomRange(0,4);
										int to=drawRandomRange(0,4);
										int swap=stageOrder[to];
										stageOrder[to]=stageOrder[from];
										stageOrder[from]=swap;
									}
								}
								break;
							}
						}
					}//if(bossState>0)
					// 產生敵人
					if((phase==1)&&(bossState==0))
					{
						// Enemies spawn only during play with no boss. A wave keeps spawning until
						// 8 kills are made; escaped enemies do not count.
						if(waveKills<8)
						{
							if(--spawnDelay<0)
							{
								enemyFrame[enemyCursor]=0;
								enemyTimer[enemyCursor]=0;
								enemyVariant[enemyCursor]=0;
								enemyHP[enemyCursor]=1;
								// stageOrder maps the wave position to one of eight spawn patterns
								// 0..7; each sets its own delay before the next spawn.
								switch(stageOrder[waveIndex])
								{
								case 0:
									spawnDelay=12-stage;
									enemies[enemyCursor]=1;
									enemyX[enemyCursor]=1064960;
									enemyY[enemyCursor]=drawRandomRange(20,220)<<12;
									enemyId[enemyCursor]=nextEnemyId;
									nextEnemyId++;
									enemyCursor++;
									if(enemyCursor>=enemies.length)
										enemyCursor=0;
									break;
								case 1:
									spawnDelay=12;
									enemyHP[enemyCursor]=3;
									enemies[enemyCursor]=2;
									enemyX[enemyCursor]=1064960;
									enemyY[enemyCursor]=drawRandomRange(20,220)<<12;
									enemyId[enemyCursor]=nextEnemyId;
									nextEnemyId++;
									enemyCursor++;
									if(enemyCursor>=enemies.length)
										enemyCursor=0;
									break;
								case 2:
								{
									// A column of four, 40 px apart from x=260 px, all on one
									// random row. Those in the top half weave downward and the
									// others upward.
									spawnDelay=32;
									int startY=drawRandomRange(20,220)<<12;
									for(int n=0;n<4;n++)
									{
										enemyHP[enemyCursor]=2;
										enemyFrame[enemyCursor]=0;
										enemyTimer[enemyCursor]=0;
										enemyVariant[enemyCursor]=0;
										enemies[enemyCursor]=3;
										enemyX[enemyCursor]=260+n*40<<12;
										enemyY[enemyCursor]=startY;
										if(startY<491520)
											enemyVy[enemyCursor]=2;
										else
											enemyVy[enemyCursor]=-2;
										enemyId[enemyCursor]=nextEnemyId;
										nextEnemyId++;
										enemyCursor++;
										if(enemyCursor>=enemies.length)
											enemyCursor=0;
									}
									break;
								}
								case 3:
									// Four pairs entering from both sides on staggered rows:
									// right-hand ones at 20 + 60n px, left-hand ones at 50 + 60n
									// px. The delay shortens by 4 frames per stage.
									spawnDelay=48-(stage<<2);
									for(int n=0;n<4;n++)
									{
										enemyHP[enemyCursor]=3;
										enemyFrame[enemyCursor]=0;
										enemyTimer[enemyCursor]=0;
										enemyVariant[enemyCursor]=0;
										enemies[enemyCursor]=4;
										enemyX[enemyCursor]=1064960;
										enemyY[enemyCursor]=20+n*60<<12;
										enemyVx[enemyCursor]=-24576;
										enemyId[enemyCursor]=nextEnemyId;
										nextEnemyId++;
										enemyCursor++;
										if(enemyCursor>=enemies.length)
											enemyCursor=0;
										enemyHP[enemyCursor]=3;
										enemyFrame[enemyCursor]=0;
										enemyTimer[enemyCursor]=0;
										enemyVariant[enemyCursor]=0;
										enemies[enemyCursor]=4;
										enemyX[enemyCursor]=-81920;
										enemyY[enemyCursor]=50+n*60<<12;
										enemyVx[enemyCursor]=24576;
										enemyId[enemyCursor]=nextEnemyId;
										nextEnemyId++;
										enemyCursor++;
										if(enemyCursor>=enemies.length)
											enemyCursor=0;
									}
									break;
								case 4:
									spawnDelay=24;
									// HP grows by 2 per stage.
									enemyHP[enemyCursor]=6+(stage<<1);
									enemies[enemyCursor]=5;
									enemyX[enemyCursor]=1064960;
									enemyY[enemyCursor]=drawRandomRange(20,220)<<12;
									enemyId[enemyCursor]=nextEnemyId;
									nextEnemyId++;
									enemyCursor++;
									if(enemyCursor>=enemies.length)
										enemyCursor=0;
									break;
								case 5:
									spawnDelay=8;
									enemyHP[enemyCursor]=3;
									enemies[enemyCursor]=6;
									// Spawned above the screen, anywhere from 20 to 480 px across,
									// since it falls diagonally down and left; frame 3 appears
									// with odds of 1 in 1001.
									enemyX[enemyCursor]=drawRandomRange(20,480)<<12;
									enemyY[enemyCursor]=-204800;
									enemyFrame[enemyCursor]=drawRandomRange(0,2);
									if(drawRandomRange(0,1000)==0)
										enemyFrame[enemyCursor]=3;
									enemyId[enemyCursor]=nextEnemyId;
									nextEnemyId++;
									enemyCursor++;
									if(enemyCursor>=enemies.length)
										enemyCursor=0;
									break;
								case 6:
									spawnDelay=4;
									enemyHP[enemyCursor]=2;
									enemies[enemyCursor]=7;
									enemyX[enemyCursor]=1150976;
									enemyVariant[enemyCursor]=drawRandomRange(0,3);
									enemyVx[enemyCursor]=0;
									enemyY[enemyCursor]=drawRandomRange(0,240)<<12;
									enemyVy[enemyCursor]=0;
									enemyId[enemyCursor]=nextEnemyId;
									nextEnemyId++;
									enemyCursor++;
									if(enemyCursor>=enemies.length)
										enemyCursor=0;
									break;
								case 7:
									spawnDelay=24;
									enemyHP[enemyCursor]=6;
									enemies[enemyCursor]=8;
									enemyVariant[enemyCursor]=drawRandomRange(0,3);
									enemyVx[enemyCursor]=drawRandomRange(281,380)<<12;
									enemyY[enemyCursor]=drawRandomRange(0,240)<<12;
									// Rises when spawned in the lower half and sinks otherwise, 1
									// to 3 px per frame.
									if(enemyY[enemyCursor]>491520)
										enemyVy[enemyCursor]=-drawRandomRange(1,3)<<12;
									else
										enemyVy[enemyCursor]=drawRandomRange(1,3)<<12;
									enemyId[enemyCursor]=nextEnemyId;
									nextEnemyId++;
									enemyCursor++;
									if(enemyCursor>=enemies.length)
										enemyCursor=0;
									break;
								}
							}
						}
						else if(++waveBreak>40)
						{
							// After 8 kills the game waits 41 frames. Once the fifth wave is done
							// the boss starts; otherwise three power-up carriers arrive if none is
							// held, or one tougher carrier that drops score items when it is hit.
							waveBreak=0;
							waveKills=0;
							spawnDelay=0;
							// waveIndex goes back to 0 for the next stage as soon as the boss
							// starts.
							if(++waveIndex>4)
							{
								waveIndex=0;
								bossState=1;
								queueSound(1);
							}
							else if(chargeLevel==0)
							{
								// 道具
								for(int n=0;n<3;n++)
								{
									// Carriers of kinds 100..102, one per weapon, at y 80, 120 and
									// 160 px.
									enemyHP[enemyCursor]=5;
									enemies[enemyCursor]=n+100;
									enemyX[enemyCursor]=1064960;
									enemyY[enemyCursor]=80+n*40<<12;
									enemyTimer[enemyCursor]=0;
									enemyId[enemyCursor]=nextEnemyId;
									nextEnemyId++;
									enemyCursor++;
									if(enemyCursor>=enemies.length)
										enemyCursor=0;
								}
							}
							else
							{
								// Kind 10, HP 20; variant 3 has odds of 1 in 51.
								enemyHP[enemyCursor]=20;
								enemies[enemyCursor]=10;
								enemyX[enemyCursor]=1064960;
								enemyY[enemyCursor]=drawRandomRange(20,220)<<12;
								enemyVariant[enemyCursor]=drawRandomRange(0,2);
								if(drawRandomRange(0,50)==0)
									enemyVariant[enemyCursor]=3;
								enemyId[enemyCursor]=nextEnemyId;
								nextEnemyId++;
								enemyCursor++;
								if(enemyCursor>=enemies.length)
									enemyCursor=0;
							}
						}
					}
					// 敵人移動
					for(int e=0;e<enemies.length;e++)
					{
						switch(enemies[e])
						{
						case 1:
							// Kind 1 slides in at 6 px per frame to x=200 px, fires one aimed fan
							// of 3 + 2·(stage/2) bullets, then leaves at 12 px per frame.
							if(enemyX[e]>819200)
								enemyX[e]-=24576;
							else
							{
								if(enemyTimer[e]==0)
								{
									enemyTimer[e]=1;
									spawnBullet(1,0,enemyX[e],enemyY[e],4,2+(stage/2<<1),50,enemyId[e]);
								}
								enemyX[e]-=49152;
							}
							if(enemyX[e]<-81920)
								enemies[e]=0;
							enemyFrame[e]++;
							if(enemyFrame[e]>1)
								enemyFrame[e]=0;
							break;
						case 2:
							enemyX[e]-=16384;
							// enemyVariant is a degree angle here; cosDeg returns up to ±10000 raw
							// units, which adds about 2.4 px per frame of vertical wave with a
							// 45-frame period. A single aimed shot comes on frame 12.
							enemyVariant[e]+=8;
							enemyY[e]+=cosDeg(enemyVariant[e]);
							enemyTimer[e]++;
							if(enemyTimer[e]==12)
								spawnBullet(1,0,enemyX[e],enemyY[e],4,0,0,enemyId[e]);
							if(enemyX[e]<-81920)
								enemies[e]=0;
							enemyFrame[e]++;
							if(enemyFrame[e]>1)
								enemyFrame[e]=0;
							break;
						case 3:
							enemyX[e]-=49152;
							// After crossing x=180 px the column weaves by up to 3 px per frame,
							// mirrored for those spawned low.
							if(enemyX[e]<737280)
							{
								enemyVariant[e]+=20;
								if(enemyVy[e]>0)
									enemyY[e]+=fixedCos(enemyVariant[e])*3;
								else
									enemyY[e]-=fixedCos(enemyVariant[e])*3;
							}
							enemyTimer[e]++;
							if(enemyTimer[e]==10)
								spawnBullet(1,0,enemyX[e],enemyY[e],4,0,0,enemyId[e]);
							if(enemyX[e]<-81920)
								enemies[e]=0;
							enemyFrame[e]++;
							if(enemyFrame[e]>1)
								enemyFrame[e]=0;
							break;
						case 4:
							enemyX[e]+=enemyVx[e];
							enemyTimer[e]++;
							// Fires a single aimed shot on the first 24th frame; the timer then
							// restarts at 1, so later shots come every 23 frames.
							if(enemyTimer[e]>=24)
							{
								enemyTimer[e]=1;
								spawnBullet(1,0,enemyX[e],enemyY[e],4,0,50,enemyId[e]);
							}
							if((enemyX[e]<-81920)||(enemyX[e]>1064960))
								enemies[e]=0;
							enemyFrame[e]++;
							if(enemyFrame[e]>1)
								enemyFrame[e]=0;
							break;
						case 5:
							// Eases a fifth of the gap toward x=160 px and fires its rings once on
							// arrival. enemyVariant then counts frames near that spot, and after
							// 100 it eases out to x=-30 px.
							if(enemyVariant[e]<100)
								enemyX[e]+=(655360-enemyX[e])/5;
							else
								enemyX[e]+=(-122880-enemyX[e])/5;
							if(absolute(enemyX[e]-655360)<8192)
							{
								if(enemyTimer[e]==0)
								{
									enemyTimer[e]=1;
									spawnBullet(1,0,enemyX[e],enemyY[e],2,16,240,enemyId[e]);
									if(stage>1)
										spawnBullet(1,0,enemyX[e],enemyY[e],4,16,240,enemyId[e]);
									if(stage>4)
										spawnBullet(1,0,enemyX[e],enemyY[e],6,16,240,enemyId[e]);
								}
								enemyVariant[e]++;
							}
							if((enemyX[e]<-81920)||(enemyX[e]>1064960))
								enemies[e]=0;
							enemyFrame[e]++;
							if(enemyFrame[e]>1)
								enemyFrame[e]=0;
							break;
						case 6:
							// Falls 8 px left and 8 px down per frame, and ends the game on
							// contact within 18 px; shots can still destroy it.
							enemyX[e]-=32768;
							enemyY[e]+=32768;
							if((enemyX[e]<-81920)||(enemyY[e]>1064960))
								enemies[e]=0;
							if((absolute(playerX-enemyX[e])<=73728)&&
									(absolute(playerY-enemyY[e])<=73728))
								playerHit=true;
							break;
						case 7:
							// Moves left 8 px per frame plus a ±8 px wobble whose phase rises 50
							// units each frame.
							enemyX[e]-=(fixedSin(enemyTimer[e])<<3)+32768;
							enemyTimer[e]+=50;
							enemyY[e]+=enemyVy[e];
							if(enemyX[e]<-204800)
								enemies[e]=0;
							break;
						case 8:
							// Swings from x=-41 px out 250 px and back over half a turn (69 frames
							// at 30 units each). While the angle is between 824 and 1224, around
							// the peak, it fires every fourth frame from 35 px to its left.
							enemyX[e]=-167936+fixedSin(enemyTimer[e])*250;
							enemyTimer[e]+=30;
							enemyY[e]+=enemyVy[e];
							if(enemyTimer[e]>2048)
								enemies[e]=0;
							if((enemyTimer[e]>824)&&(enemyTimer[e]<1224)&&(tick%4==0))
								spawnBullet(1,0,enemyX[e]-143360,enemyY[e],4,stage/2<<1,150,enemyId[e]);
							break;
						case 9:
							// A destroyed kind 7 or 8 falls 8 px per frame while scrolling away
							// with the background.
							enemyX[e]-=scrollSpeed<<12;
							enemyY[e]+=32768;
							if(enemyY[e]>1064960)
								enemies[e]=0;
							break;
						case 10:
							enemyX[e]-=16384;
							if(enemyX[e]<-81920)
								enemies[e]=0;
							break;
						case 11:
							enemyHP[e]=1000;
							// A destroyed carrier falls with acceleration: the speed grows 2 px
							// every frame.
							enemyY[e]+=enemyTimer[e];
							enemyTimer[e]+=8192;
							if(enemyY[e]>1064960)
								enemies[e]=0;
							break;
						case 100:
						case 101:
						case 102:
							// Power-up carriers drift left at 6 px per frame.
							enemyX[e]-=24576;
							if(enemyX[e]<-81920)
								enemies[e]=0;
							break;
						}
					}
					// 子彈和敵人碰撞
					for(int s=0;s<shotActive.length;s++)
					{
						// Tests each live shot against each live enemy. Gun and orb shots hit
						// within 32 px horizontally and 16 px vertically; the laser hits anything
						// to its right within 16 px vertically. A shot stops at the first enemy it
						// hits.
						if(shotActive[s]>0)
						{
							for(int e=0;e<enemies.length;e++)
							{
								if(enemies[e]>0)
								{
									boolean hit=false;
									if(chargeType==2)
									{
										if((shotX[s]<enemyX[e])&&(absolute(shotY[s]-enemyY[e])<65536))
											hit=true;
									}
									else if((absolute(shotX[s]-enemyX[e])<131072)&&
											(absolute(shotY[s]-enemyY[e])<65536))
										hit=true;
									if(hit)
									{
										enemyHP[e]--;
										if(chargeType==0)
											shotActive[s]=0;
										// A kind 10 carrier drops one score item at a random angle
										// on every hit.
										if(enemies[e]==10)
										{
											int angle=drawRandomRange(0,4096);
											for(int n=0;n<1;n++)
												spawnBullet(2,10,enemyX[e],enemyY[e],4,angle+(n<<10),0,-1);
										}
										if(enemyHP[e]<=0)
										{
											// A destroyed power-up carrier releases the item of
											// its own kind, moving left at 6 px per frame, and
											// leaves without explosion or kill credit.
											if(enemies[e]>=100)
											{
												spawnBullet(2,enemies[e],enemyX[e],enemyY[e],6,-1024,0,0);
												enemies[e]=0;
												playSound(4);
												break;
											}
											// From stage 1, ordinary enemies killed more than 32
											// px from the player fire a parting aimed fan of stage
											// bullets.
											if((stage>=1)&&(enemies[e]<10)&&
													(distance(playerX>>12,playerY>>12,enemyX[e]>>12,enemyY[e]>>12)>32))
												spawnBullet(1,0,enemyX[e],enemyY[e],3,stage-1,100,-1);
											// 該敵人射出的子彈變成得分物
											for(int b=0;b<bulletActive.length;b++)
												if((bulletActive[b]>0)&&(bulletOwner[b]==enemyId[e]))
													bulletType[b]=11;
											int angle=drawRandomRange(0,4096);
											// Four score items at quarter-turn spacing from a
											// random start angle.
											for(int n=0;n<4;n++)
												spawnBullet(2,10,enemyX[e],enemyY[e],4,angle+(n<<10),0,enemyId[e]);
											// Carriers and kinds 7 and 8 turn into falling wrecks
											// with HP far too high to kill; other kinds are freed.
											if(enemies[e]==10)
											{
												enemies[e]=11;
												enemyHP[e]=99999;
											}
											else if((enemies[e]!=7)&&(enemies[e]!=8))
												enemies[e]=0;
											else
											{
												enemies[e]=9;
												enemyHP[e]=99999;
											}
											playSound(3);
											// Every kill, wrecks included, counts toward the 8
											// needed to finish the wave.
											waveKills++;
											for(int n=0;n<8;n++)
											{
												particleLife[particleCursor]=1;
												particleKind[particleCursor]=0;
												particleX[particleCursor]=enemyX[e];
												particleY[particleCursor]=enemyY[e];
												int pAngle=drawRandomRange(0,4096);
												int pSpeed=drawRandomRange(8,16);
												particleVx[particleCursor]=fixedSin(pAngle)*pSpeed;
												particleVy[particleCursor]=fixedCos(pAngle)*pSpeed;
												particleCursor++;
												if(particleCursor>=particleLife.length)
													particleCursor=0;
											}
											for(int n=0;n<24;n++)
											{
												particleLife[particleCursor]=1;
												particleKind[particleCursor]=2;
												particleX[particleCursor]=enemyX[e];
												particleY[particleCursor]=enemyY[e];
												int pAngle=drawRandomRange(0,4096);
												int pSpeed=drawRandomRange(2,24);
												particleVx[particleCursor]=fixedSin(pAngle)*pSpeed;
												particleVy[particleCursor]=fixedCos(pAngle)*pSpeed;
												particleCursor++;
												if(particleCursor>=particleLife.length)
													particleCursor=0;
											}
										}
										break;
									}
								}
							}
							// Only gun shots move themselves; orbs and the laser are repositioned
							// from the player in the phase code.
							if(chargeType==0)
							{
								shotX[s]+=shotDx[s]<<12;
								shotY[s]+=shotDy[s]<<12;
							}
							// Shots expire past x=240 px.
							if(shotX[s]>983040)
								shotActive[s]=0;
						}
					}
					// Hostile bullets and pickups move after the player's shots, so a kill this
					// frame has already turned its owner's bullets into items.
					updateBullets();
					// scrollX wraps at 480, the width of two 240-px background images.
					scrollX+=scrollSpeed;
					for(;scrollX>=480;scrollX-=480){}
					tick++;
				}//if(phase<100)
				// 背景
				switch(stageType)
				{
				// Sky stage: each layer scrolls at its own speed and shifts vertically with the
				// player for parallax.
				case 0:
					drawFullImage(stageImages[3],0,0);
					for(int n=0;n<bgType.length;n++)
					{
						switch(bgType[n])
						{
						case 0:
						{
							// The layer rises as the player goes lower; with the player at y=120
							// the offset is 120·75/240 = 37 px.
							int offset=(240-(playerY>>12))*75/240;
							drawSprite(stageImages[4],bgX[n],offset+170,80*bgFrame[n],155,80,70);
							// Ground tiles move three times the scroll speed and jump 320 px to
							// the right after leaving the screen, keeping all four in a chain.
							bgX[n]-=scrollSpeed*3;
							if(bgX[n]<=-80)
							{
								bgX[n]+=320;
								bgFrame[n]=drawRandomRange(0,2);
							}
							break;
						}
						case 1:
						{
							int offset=(240-(playerY>>12))*45/240;
							drawSprite(stageImages[4],bgX[n],offset+85,143,0,88,155);
							bgX[n]-=scrollSpeed;
							if(bgX[n]<-88)
							{
								bgX[n]=240+drawRandomRange(0,240);
								bgFrame[n]=drawRandomRange(0,2);
							}
							break;
						}
						case 2:
						{
							int offset=(240-(playerY>>12))*25/240;
							drawSprite(stageImages[4],bgX[n],offset+105,59,20,84,135);
							bgX[n]-=scrollSpeed/2;
							if(bgX[n]<-84)
							{
								bgX[n]=240+drawRandomRange(0,240);
								bgFrame[n]=drawRandomRange(0,2);
							}
							break;
						}
						case 3:
						{
							int offset=(240-(playerY>>12))*15/240;
							drawSprite(stageImages[4],bgX[n],offset+118,0,33,59,122);
							bgX[n]-=scrollSpeed/3;
							if(bgX[n]<-59)
							{
								bgX[n]=240+drawRandomRange(0,240);
								bgFrame[n]=drawRandomRange(0,2);
							}
							break;
						}
						}
					}
					break;
				case 1:
				case 3:
				{
					// Two 240-px images side by side, cut at scrollX. For example, at scrollX 100,
					// image 3 shows from its x=100 at the left edge and image 4 fills the last 100
					// px.
					if(scrollX<240)
					{
						drawSprite(stageImages[3],0,0,scrollX,0,240-scrollX,240);
						drawSprite(stageImages[4],-scrollX+240,0,0,0,scrollX,240);
						break;
					}
					int offset=scrollX-240;
					drawSprite(stageImages[4],0,0,offset,0,240-offset,240);
					drawSprite(stageImages[3],-offset+240,0,0,0,offset,240);
					break;
				}
				case 2:
					drawFullImage(stageImages[3],0,0);
					for(int n=0;n<bgType.length;n++)
					{
						// Stars of frame 0..2 move at 1..3 halves of the scroll speed, and wrap to
						// a new random row 251 px to the right.
						bgX[n]-=(bgFrame[n]+1)*scrollSpeed/2;
						if(bgX[n]<-11)
						{
							bgX[n]+=251;
							bgY[n]=drawRandomRange(0,180);
							bgFrame[n]=drawRandomRange(0,2);
						}
						drawSprite(stageImages[4],bgX[n],bgY[n],11*bgFrame[n],0,11,11);
					}
					break;
				}//switch
				// 粒子
				for(int p=0;p<particleLife.length;p++)
				{
					if(particleLife[p]>0)
					{
						// Kind 1 is a white 3×3 dot, kind 2 a 2×2 spark with random orange, and
						// anything else an explosion sprite picked at random per frame.
						switch(particleKind[p])
						{
						case 1:
							setColor(255,255,255);
							fillBox((particleX[p]>>12)-1,(particleY[p]>>12)-1,3,3);
							break;
						case 2:
							setColor(255,drawRandomRange(0,255)>>1,0);
							fillBox(particleX[p]>>12,particleY[p]>>12,2,2);
							break;
						default:
							drawSprite(stageImages[0],(particleX[p]>>12)-13,(particleY[p]>>12)-13,
									160+26*drawRandomRange(0,2),121,26,26);
							break;
						}
					}
				}
				// 玩家子彈
				for(int s=0;s<shotActive.length;s++)
				{
					if(shotActive[s]>0)
					{
						switch(shotActive[s])
						{
						case 1:
							drawSprite(stageImages[0],(shotX[s]>>12)-6,(shotY[s]>>12)-6,191,106,12,12);
							break;
						case 2:
							drawSprite(stageImages[0],(shotX[s]>>12)-6,(shotY[s]>>12)-6,203,106,12,12);
							break;
						case 3:
							// The laser is five 48-px segments laid end to end from the shot
							// position, 240 px in all.
							for(int n=0;n<5;n++)
								drawSprite(stageImages[0],(shotX[s]>>12)+n*48,(shotY[s]>>12)-1,181,83,48,3);
							break;
						}
					}
				}
				// 敵人
				for(int e=0;e<enemies.length;e++)
				{
					switch(enemies[e])
					{
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
						// Kinds 1..5 share one sheet row of 31×24 cells, with two animation frames
						// stacked 24 px apart.
						drawSprite(stageImages[0],(enemyX[e]>>12)-15,(enemyY[e]>>12)-12,31*(enemies[e]-1),
								73+24*enemyFrame[e],31,24);
						break;
					case 6:
						drawSprite(stageImages[0],(enemyX[e]>>12)-27,(enemyY[e]>>12)-25,54*enemyFrame[e],153,54,50);
						break;
					case 7:
					case 8:
					case 9:
						drawSprite(stageImages[0],(enemyX[e]>>12)-28+19,(enemyY[e]>>12)-17,181+27*enemyFrame[e],73,27,
								10);
						drawSprite(stageImages[0],(enemyX[e]>>12)-28-15,(enemyY[e]>>12)-17,155,73,26,33);
						drawSprite(stageImages[0],(enemyX[e]>>12)-28,(enemyY[e]>>12)-17,56*enemyVariant[e],40,56,33);
						break;
					case 10:
					{
						int drawX=(enemyX[e]>>12)-26;
						int drawY=(enemyY[e]>>12)-16;
						// Variants 0..1 and 2..3 use different body cells; the part on top
						// alternates every frame using tick.
						if(enemyVariant[e]<2)
						{
							drawSprite(stageImages[1],drawX,drawY,0,76,52,33);
							drawSprite(stageImages[1],drawX+37,drawY-20,104,0,5,23);
							drawSprite(stageImages[1],drawX+15,drawY-17,52*enemyVariant[e],16,26,30);
						}
						else
						{
							drawSprite(stageImages[1],drawX,drawY,52,76,52,33);
							drawSprite(stageImages[1],drawX+37,drawY-20,104,0,5,23);
							drawSprite(stageImages[1],drawX+15,drawY-17,52*(enemyVariant[e]-2),16,26,30);
						}
						drawSprite(stageImages[1],drawX+13,drawY-31,52*(tick%2),0,52,16);
						break;
					}
					case 11:
					{
						// Wrecks use the same parts as kind 10, shifted to the damaged cells.
						int drawX=(enemyX[e]>>12)-26;
						int drawY=(enemyY[e]>>12)-16;
						if(enemyVariant[e]<2)
						{
							drawSprite(stageImages[1],drawX,drawY,0,76,52,33);
							drawSprite(stageImages[1],drawX+37,drawY-20,104,0,5,23);
							drawSprite(stageImages[1],drawX+15,drawY-17,26+52*enemyVariant[e],16,26,30);
						}
						else
						{
							drawSprite(stageImages[1],drawX,drawY,52,76,52,33);
							drawSprite(stageImages[1],drawX+37,drawY-20,104,0,5,23);
							drawSprite(stageImages[1],drawX+15,drawY-17,26+52*(enemyVariant[e]-2),16,26,30);
						}
						drawSprite(stageImages[1],drawX+13,drawY-31,0,0,52,16);
						break;
					}
					case 100:
					case 101:
					case 102:
						// Carrier animation cycles five 32-px cells, counting frames only while it
						// is drawn.
						drawSprite(stageImages[0],(enemyX[e]>>12)-16,(enemyY[e]>>12)-16,32*(enemyTimer[e]%5),121,32,32);
						enemyTimer[e]++;
						break;
					}
				}
				// 畫頭目
				if(bossState>0)
				{
					if(stageType%2==0)
					{
						switch(bossState)
						{
						case 2:
							// Entrance reveal: for 69 frames, a growing slice of the boss sprite
							// slides down, and one of its rows is stretched up to the top of the
							// screen.
							for(int n=0;n<(bossY>>12)-35+(69-bossTimer);n++)
								drawSprite(stageImages[1],(bossX>>12)-30,n,169,69-bossTimer,60,1);
							drawSprite(stageImages[1],(bossX>>12)-30,(bossY>>12)-35+(69-bossTimer),169,69-bossTimer,60,bossTimer);
							break;
						case 3:
						case 4:
						{
							int drawX=(bossX>>12)-30;
							// Bobs up to 4 px with the timer; hits and the fall add a random
							// jitter of ±2 px each frame.
							int drawY=(bossY+(fixedSin(bossTimer*300)<<2)>>12)-35;
							if((bossShake>0)||(bossState==4))
							{
								bossShake--;
								drawX+=drawRandomRange(-2,2);
								drawY+=drawRandomRange(-2,2);
							}
							drawSprite(stageImages[1],drawX+13,drawY+67+drawRandomRange(-6,0),169,100,30,31);
							drawSprite(stageImages[1],drawX,drawY,169,0,60,69);
							if(bossState==3)
							{
								drawSprite(stageImages[1],drawX+12,drawY-1,169,69,30,31);
								break;
							}
							drawSprite(stageImages[1],drawX+12,drawY-1,199,69,30,31);
							break;
						}
						}
					}
					else
					{
						switch(bossState)
						{
						case 2:
						{
							int drawX=(bossX>>12)-30;
							int drawY=(bossY>>12)-35;
							// Entrance: each of the 69 rows is shifted sideways by a sine of its
							// row number, with amplitude bossTimer, so the sway shrinks to nothing
							// over the entrance.
							for(int n=0;n<69;n++)
								drawSprite(stageImages[1],drawX+(fixedSin(bossTarget+n*120)*bossTimer>>12),drawY+n,109,n,60,1);
							break;
						}
						case 3:
						case 4:
						{
							int drawX=(bossX>>12)-30;
							int drawY=(bossY>>12)-35;
							if((bossShake>0)||(bossState==4))
							{
								bossShake--;
								drawX+=drawRandomRange(-2,2);
								drawY+=drawRandomRange(-2,2);
							}
							if(bossState==3)
							{
								// Joints are drawn at their position and mirrored about x=120 px,
								// matching the mirrored contact test.
								for(int n=0;n<segments.length;n++)
								{
									drawSprite(stageImages[1],(segmentX[n]>>12)-8,(segmentY[n]>>12)-8,139,100,16,16);
									drawSprite(stageImages[1],240-(segmentX[n]>>12)-8,(segmentY[n]>>12)-8,139,100,16,
											16);
								}
							}
							drawSprite(stageImages[1],drawX,drawY,109,0,60,69);
							if(bossState==4)
								drawSprite(stageImages[1],drawX+14,drawY+2,139,69,30,31);
							break;
						}
						}
					}
				}
				// 玩家
				if(phase>=101)
					drawSprite(stageImages[0],(playerX>>12)-30,(playerY>>12)-20,180,0,60,40);
				else
					drawSprite(stageImages[0],(playerX>>12)-30,(playerY>>12)-20,playerFrame*60,0,60,40);
				drawBullets();
				// 轉場白光
				if(fading==0)
				{
					// Outside a transition the overlay fades by 1 per frame, so the first 100
					// frames of a game reveal the scene from full white.
					if(--fadeLevel<0)
						fadeLevel=0;
				}
				else
				{
					// During a transition it grows by 2 per frame up to 100, when the boss's final
					// state swaps the stage.
					fadeLevel+=2;
					if(fadeLevel>100)
						fadeLevel=100;
				}
				if(fadeLevel>0)
				{
					setColor(255,255,255);
					// Above half strength, white bars close in from the top and bottom; at 100
					// each is 120 px, covering the screen, and at 75 they are 60 px.
					if(fadeLevel>50)
					{
						int barHeight=(fadeLevel-50<<1)*120/100;
						fillBox(0,0,240,barHeight);
						fillBox(0,240-barHeight,240,barHeight);
					}
					// Streak thickness grows from 1 px to 8 px with the fade level.
					int thickness=fadeLevel*7/100+1;
					for(int n=0;n<lineState.length;n++)
					{
						// Each streak enters from off-screen right at 80 px per frame, spans the
						// width for 1..16 frames while drifting one pixel up or down per frame,
						// then shrinks away. It restarts only while the fade is above 25.
						switch(lineState[n])
						{
						case 0:
							lineX[n]=240+drawRandomRange(0,480);
							lineY[n]=drawRandomRange(0,230);
							lineState[n]++;
							break;
						case 1:
							fillBox(lineX[n],lineY[n],240,thickness);
							lineX[n]-=80;
							if(lineX[n]<=0)
							{
								lineX[n]=drawRandomRange(0,15);
								lineDir[n]=drawRandomRange(0,1);
								if(lineDir[n]==0)
									lineDir[n]=-1;
								lineState[n]++;
							}
							break;
						case 2:
							fillBox(0,lineY[n],240,thickness);
							lineX[n]--;
							lineY[n]+=lineDir[n];
							if(lineX[n]<0)
							{
								lineX[n]=240;
								lineState[n]++;
							}
							break;
						case 3:
							fillBox(0,lineY[n],lineX[n],thickness);
							lineX[n]-=80;
							if((lineX[n]<=0)&&(fadeLevel>25))
								lineState[n]=0;
							break;
						}
					}
				}
				// The intro draws the player again above the overlay so the ship stays visible
				// through the opening white.
				if(phase==0)
					drawSprite(stageImages[0],(playerX>>12)-30,(playerY>>12)-20,playerFrame*60,0,60,40);
				// READY GO
				if(phase==0)
				{
					if(phaseTimer<512)
					{
						// READY slides in as alternate 1-px rows from both sides. The offset is
						// d²/20 with d = (512 - t)/3: at t=30 that is 1280 px, off screen, and at
						// t=480 it is 5 px.
						int distance=(512-phaseTimer)/3;
						int offset=distance*distance/20;
						for(int n=0;n<30;n+=2)
						{
							drawSprite(stageImages[2],offset+11,n+105,0,n,217,1);
							drawSprite(stageImages[2],11-offset,n+105+1,0,n+1,217,1);
						}
					}
					else
						drawSprite(stageImages[2],11,105,0,0,217,30);
				}
				else if(readyTimer>0)
				{
					// GO stays full for 7 frames, then collapses toward its middle in 20, 10 and 0
					// px heights.
					if(--readyTimer<3)
					{
						int height=readyTimer*10;
						drawSprite(stageImages[2],11,105+(30-height)/2,0,30+(30-height)/2,217,height);
					}
					else
						drawSprite(stageImages[2],11,105,0,30,217,30);
				}
				drawSprite(stageImages[0],131,226,0,221,108,13);
				// Score digits go right to left from x=222 across the top.
				drawScore(222,1,score,5,true,1,false);
				// 試玩版到第二關結束
				if((stage==1)&&(trialMode)&&(ResourceLoader.isActive()))
				{
					// After the first stage is cleared in a trial session, the game pauses into
					// the upgrade menu; fire is cleared so the key that cleared the stage does not
					// pick an option.
					trialPrompt=true;
					MidiPlayer.stopCurrent();
					keysDown[0]=false;
					setText(" "," ");
				}
				activate();
			}//while
		}//try
		catch(Exception ex) {}
		// An exception inside the loop also ends the game with the score so far.
		return score;
	}//playStage

	/**
	 * Draws the image with its top-left (anchor 20) at the canvas origin.
	 */
	private void drawFullImage(Image image, int x, int y)
	{gameGraphics.drawImage(image, 0, 0, 20);}

	/**
	 * Draws a source rectangle of a sprite sheet: clipping to the destination and offsetting the
	 * whole sheet puts the source rectangle exactly there.
	 */
	private void drawSprite(Image image,int destX,int destY,int srcX,int srcY,
			int width,int height)
	{
		gameGraphics.getClipX();
		gameGraphics.getClipY();
		gameGraphics.getClipWidth();
		gameGraphics.getClipHeight();
		gameGraphics.setClip(destX,destY,width,height);
		gameGraphics.drawImage(image,destX-srcX,destY-srcY,0);
		// Restores the full-canvas clip so later full draws are not cut.
		gameGraphics.setClip(0,0,canvasW,canvasH);
	}//drawSprite

	/**
	 * Skips empty or negative sizes, such as the zero-height fade bars.
	 */
	private void fillBox(int x,int y,int width,int height)
	{
		if(width>=1&&height>=1)
			gameGraphics.fillRect(x,y,width,height);
	}//fillBox

	private void setColor(int r,int g,int b)
	{gameGraphics.setColor(255,g,b);}//setColor

	/**
	 * Delegates to randomRange, so gameplay draws advance the same shared sequence.
	 */
	private static int drawRandomRange(int from,int to)
	{return randomRange(from,to);}

	/**
	 * Integer.MIN_VALUE has no positive counterpart and comes back unchanged.
	 */
	private static int absolute(int value)
	{
		if(value < 0)
			return -value;
		return value;
	}
	/**
	 * Draws five digit cells of 16×20 from the number sheet, least significant at x and then 17 px
	 * further left each.
	 */
	private void drawScore(int x, int y, int value, int digits,
			boolean padWithZeros, int style, boolean alignRight)
	{
		for(int n=0;n<5;n++)
		{
			int digit=value%10;
			drawSprite(numberImages[1],x,1,digit*16,0,16,20);
			x-=17;
			value/=10;
		}
	}//drawScore

	private static void playSound(int soundIndex)
	{
		if (soundOn && soundIndex == 2)
			sounds[2].play(1);
	}//playSound

	/**
	 * Background music request: ignored during the trial menu or outside play. It remembers the
	 * index even when muted or -1, then starts the track only if sound is on.
	 */
	private void queueSound(int soundIndex)
	{
		if(trialPrompt) return;
		if(state2!=State_PLAY) return;
		pendingSound=soundIndex;
		if((soundIndex==-1)||(!soundOn)) return;
		sounds[soundIndex].play(0);
	}//queueSound

	private static void stopSounds()
	{MidiPlayer.stopCurrent();}

	/**
	 * Degree sine scaled by 10000. The loop brings any integer into 0..359, then mirrors into the
	 * table: 90..179 reads 180-d, 180..269 negates d-180, and 270..359 negates 360-d. For example,
	 * 210 gives -fineSineTable[30], about -5000.
	 */
	private static int sinDeg(int degrees)
	{
		for(degrees%=360;degrees<0;degrees+=360);
		switch(degrees/90)
		{
		case 0:
			return fineSineTable[degrees];
		case 1:
			return fineSineTable[180-degrees];
		case 2:
			return -fineSineTable[(degrees-180)];
		}
		return -fineSineTable[(360-degrees)];
	}//sinDeg

	/**
	 * Shifting by 90 degrees turns the sine into a cosine.
	 */
	private static int cosDeg(int degrees)
	{return sinDeg(degrees+90);}
   //cosDeg

   private int distance(int fromX, int fromY,int toX, int toY)
   {
       // Whole-number Euclidean distance. Squared distances of 0 or 1 return 1, which also keeps
       // the Newton step from dividing by zero.
       int i=(fromX-toX)*(fromX-toX)+(fromY-toY)*(fromY-toY);
       if(i<=1) return 1;
       int j=i;
       int k;
       // Newton's step j → (j + n/j)/2 falls until it stops decreasing, giving the integer square
       // root; for n=25 it goes 25, 13, 7, 5.
       while(j>(k=(j+i/j)>>1))// 牛頓法求平方根
           j=k;
       return j;
   }//distance

/**
 * Converts a 4096-per-turn angle to whole degrees, then rescales the sine from 10000 to 4096; 1024
 * (90°) gives about 4096.
 */
private static int fixedSin(int i)
{return sinDeg(i*360/4096)*(1<<12)/10000;}

/**
 * Adds a quarter turn (1024 units).
 */
private static int fixedCos(int i)
{return fixedSin(i+1024);}

/**
 * Returns the heading in 4096ths of a turn such that fixedSin gives the x component and fixedCos
 * the y component of the direction (dx, dy).
 */
private static int angleTo( int dy, int dx)
{
    // Axis cases: straight up is 2048, straight down and a zero vector are 0, and right and left
    // are 1024 and -1024.
    if(dx==0) return dy<0?2048:0;
    else if(dy==0) return dx>0?1024:-1024;
    // Any other direction: the whole degree whose unit vector lies closest to (dx,dy).
    int best=0;
    // Otherwise it tries every whole degree and keeps the one whose unit vector has the largest
    // dot product with (dx, dy), ties keeping the lower degree.
    for(int d=1;d<360;d++)
        if(dx*sinDeg(d)+dy*cosDeg(d)>dx*sinDeg(best)+dy*cosDeg(best)) best=d;
    // For example dx=1, dy=1 picks 45°, which is 45·4096/360 = 512.
    return best*4096/360;
}
}
