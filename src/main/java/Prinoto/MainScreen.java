/*
 * Loads and holds the state shared by the other screens. nextScene reads strings, music and 18
 * sprite sheets under a loading animation, restores saved progress, loads images and a small stats
 * record, and then runs a splash loop until input arrives, returning a ReelScreen. The static
 * arrays itemStates, itemFound, counters, timers and levels, along with score and the flag
 * booleans, are cleared by resetState and are read and written by saveLoadState in one fixed field
 * order. Static helpers turn numbers into digit arrays and draw them, draw tile frames, and step a
 * column counter that drives left and right tile sweeps.
 */
package Prinoto;

import Prinoto.config.StringTable;
import Prinoto.payment.PaymentManager;
import Prinoto.ui.Animation;
import Prinoto.ui.GameEngine;
import Prinoto.ui.LoadingIndicator;
import Prinoto.ui.MusicPlayer;
import Prinoto.ui.SpriteSheet;
import Prinoto.ui.TileMap;
import Prinoto.ut.ResourceReader;
import Prinoto.ut.StartScene;
import Prinoto.ut.UiUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 主屏幕控制类：负责加载资源、初始化游戏和主循环
 */
public final class MainScreen extends GameEngine {

   // 屏幕布局坐标
   static int screenLeft = (screenWidth - 264) / 2;
   /**
    * Offset that centres a 264 by 330 layout; it is negative on screens shorter than 330, for
    * example -5 on a 320-high screen.
    */
   static int screenTop = (screenHeight - 330) / 2;
   static int screenLeftAlt = (screenWidth - 264) / 2;
   /**
    * Equals screenTop on tall screens. Shorter screens align the 330 layout to the bottom, with 12
    * extra pixels when the height is under 264, so 320 gives -10 and 240 gives -78.
    */
   static int bottomY = screenHeight >= 330 ? (screenHeight - 330) / 2
         : screenHeight - 330 + 6 * (screenHeight < 264 ? 2 : 0);

   // 加载失败标志
   public static boolean loadFailed;

   /**
    * The first value of the saved record. Saves always write true, and a load that reads false
    * falls back to resetState.
    */
   private static boolean dataLoaded; // 数据已加载
   /**
    * toggleSound flips firstRun and suspends music whenever it becomes false, and a true value
    * starts clips[0] on the splash. Both this flag and resetFlag become true on a full reset.
    */
   public static boolean firstRun;
   public static boolean resetFlag;
   public static boolean flagH;

   // 物品状态数组（长度20）
   public static byte[] itemStates = new byte[20];
   /**
    * Twenty slots. InfoScreen reads slot entry + 10*(level-1), so slots 0 to 9 belong to level 1
    * and slots 10 to 19 to level 2.
    */
   public static boolean[] itemFound = new boolean[20]; // 是否找到
   public static int score; // 分数

   public static byte[] counters  = new byte[5]; // 计数器数组
   public static short[] timers   = new short[4]; // 计时器数组
   /**
    * One value from 0 to 2 per entry, clamped by InfoScreen when it changes them.
    */
   public static byte[] levels    = new byte[10]; // 等级数组
   /**
    * stats and lives are not part of the save; they are read from a resource stream on every
    * start.
    */
   public static int[] stats      = new int[5]; // 统计数据
   public static int lives; // 生命值

   /**
    * Cycle lengths for advanceCycle, set to 12 and 13 during loading. column steps from -1 up to
    * limit-1 before wrapping.
    */
   private static int pageLimitA; // 页面限制A
   private static int pageLimitB; // 页面限制B
   private static int column = -1; // 当前列
   /**
    * Enough rows of sheet 5's frame 0 to cover 330 pixels, plus one for the remainder; a 40-pixel
    * frame gives 9.
    */
   private static int rowCount; // 行数

   /**
    * Non-null only while resources load, and render draws it alone until it is cleared.
    */
   private Animation loadingAnimation; // 加载动画

   public static boolean isTestMode; // 测试模式
   public static MusicPlayer[] clips; // 音乐片段数组
   public static String[] texts; // 文本数组
   public static SpriteSheet[] animations; // 精灵动画数组

   // 图像资源
   public static Image imgBackground;
   public static Image imgPanel;
   public static Image imgTitle;
   public static Image imgPlate;
   public static Image imgButtons;
   public static Image imgFrame;

   private Image splashImage; // 启动画面图像
   private int frameTick; // 帧计时
   /**
    * Four x,y pairs in 6-pixel units for blink frames 1 to 4. Pair 1, (3,45), places frame 2 at
    * (18,270) from the splash origin.
    */
   private int[] blinkOffsets = new int[] {17, 45, 3, 45, 15, 36, 28, 39}; // 闪烁偏移
   /**
    * Re-rolled by randomInt every third frame of the splash loop, and only a state of 1 shows its
    * blink frame.
    */
   private int[] blinkStates = new int[] {0, 0, 0, 0}; // 闪烁状态

   /**
    * Sheet i is built from tagNames[i] and animNames[i]; each array holds 18 names, one per
    * animations slot.
    */
   private static String[] tagNames = new String[] {
         "tg","ttl","ts","tm","tfr","ttr","tn","tcy","tw",
         "tc","tf","tr","tp","tht","tco","th","tnp","ttw"
   };

   private static String[] animNames = new String[] {
         "ag","atl","as","am","afr","atr","an","acy","aw",
         "ac","af","ar","ap","aht","aco","ah","anp","atw"
   };

   public static PaymentManager canvasSettings;

   /**
    * 渲染方法：绘制加载动画或启动画面
    */
   protected final void render(Graphics graphics) {
      // While loading, only the loading animation is drawn; nextScene clears it before loading the
      // splash image.
      if (loadingAnimation != null) {
         loadingAnimation.draw(graphics);
         return;
      }

      if (splashImage != null) {
         animations[1].drawFrame(graphics, 0, screenLeftAlt, bottomY);
         // When frameTick is a multiple of 3 nothing is drawn here. The other two frames alternate
         // frames 7 and 8: a remainder of 1 gives 7 and a remainder of 2 gives 8.
         if (frameTick % 3 != 0) {
            animations[1].drawFrame(graphics,
                  7 + frameTick % 3 - 1,
                  screenLeftAlt + 114,
                  bottomY + 156);
         }

         for (int index = 0; index < 4; index++) {
            if (blinkStates[index] == 1) {
               animations[1].drawFrame(graphics,
                     index + 1,
                     screenLeftAlt + blinkOffsets[index * 2] * 6,
                     bottomY + blinkOffsets[index * 2 + 1] * 6);
            }
         }

         // The clip is reset before the splash image is drawn 12 pixels in and 18 pixels below the
         // layout top, or below the screen top on short screens.
         setClip(graphics);
         drawImage(graphics, splashImage, screenLeft + 12, (screenHeight >= 330 ? screenTop : 0) + 18);
      }
   }

   /**
    * 初始化和主循环
    */
   protected final GameEngine nextScene() {
      try {
         showMessage("Sony Ericsson 並不擁有此應用程式的著作權或智慧財產權。因此，對於本程式的任何一般使用者支援或功能，以及在本程式內所出現的資料，Sony Ericsson 恕不負責，同時 Sony Ericsson 亦無法為本程式提供任何保證。");

         loadingAnimation = new Animation(this, 152, new LoadingIndicator());
         ResourceReader.setBufferSize(150);
         UiUtil.clearCache();
         canvasSettings = new PaymentManager(300, 1, true, false);
         isTestMode = StringTable.getLanguageCode() == 1;

         // A reader that is not ready only sets loadFailed and loading continues, while too little
         // memory ends the scene at once with null.
         if (!ResourceReader.isReady()) loadFailed = true;
         if (!hasEnoughMemory()) return null;

         loadingAnimation.start();
         texts = ResourceReader.loadStrings("str", loadingAnimation);
         clips = ResourceReader.loadMusic("mid", loadingAnimation);

         animations = new SpriteSheet[18];
         int index;
         // Each sheet gets up to three attempts with a garbage collection before each. Failures
         // are printed and retried, and a sheet still null after three tries is logged while
         // loading moves on to the next index.
         for (index = 0; index < 18; index++) {
            sleep(100L);
            Animation progress = loadingAnimation;

            for (int attempt = 0; attempt < 3; attempt++) {
               System.gc();
               if (animations[index] != null) break;

               try {
                  animations[index] = SpriteSheet.load(TileMap.load(tagNames[index], progress),
                        animNames[index],
                        progress);
               } catch (Throwable error) {
                  System.out.println(new StringBuffer().append("LMain.loadImage:").append(error.toString()).toString());
               }
            }

            if (animations[index] == null) {
               System.out.println(new StringBuffer().append("LMain.Animations[ ").append(index).append(" ] = null").toString());
            }
         }

         pageLimitA = 12;
         pageLimitB = pageLimitA + 1;
         // rowCount depends on sheet 5, so this runs only after the sheet loop.
         rowCount = 330 / animations[5].getHeight(0) + 1;
         loadingAnimation.stop();
         // Clearing this switches render from the loading animation to the splash, which appears
         // once splashImage is set below.
         loadingAnimation = null;

         setScene(new StartScene());
         // Saved state must be loaded before resetFlag and firstRun are used below for vibration,
         // the opening scene and music.
         saveLoadState(false);
         MusicPlayer.setVibrateEnabled(resetFlag);
         splashImage = ResourceReader.loadImage("tl");
         imgPlate = ResourceReader.loadImage("p");
         imgButtons = ResourceReader.loadImage("tm2");
         imgFrame = ResourceReader.loadImage("tm3");
         imgBackground = ResourceReader.loadImage("h");
         imgPanel = ResourceReader.loadImage("e");
         ResourceReader.loadImage("tb");
         imgTitle = ResourceReader.loadImage("ti");

         index = 0;
         // Reads five stats bytes and then lives, in that order, from a resource stream.
         DataInputStream stream = ResourceReader.open("h");

         for (index = 0; index < stats.length; index++) {
            stats[index] = stream.readByte();
         }

         lives = stream.readByte();
         stream.close();

         if (firstRun) {
            setScene(new ReelScreen(3, 0, 0));
         }

         if (firstRun) {
            clips[0].start(0);
         }

         // The splash loop runs until result becomes nonzero. It re-rolls the blink states when
         // frameTick is a multiple of 3 and advances frameTick after each tick.
         while (result == 0) {
            if (frameTick % 3 == 0) {
               for (index = 0; index < 4; index++) {
                  blinkStates[index] = randomInt(0, 2);
               }
            }

            tick(200L);
            frameTick++;
         }

         // Dropping the splash image leaves render with nothing to draw before the next scene
         // begins.
         splashImage = null;
         return new ReelScreen(0, 0, 0);
      } catch (Throwable thrown) {
         // Any Throwable leaves through rethrow unchecked. The outer throw only spares the method
         // a return value, since rethrow never returns.
         throw rethrow(thrown);
      }
   }

   /**
    * 重置游戏状态
    * @param preserveSettings 保留部分设置
    */
   public static void resetState(boolean preserveSettings) {
      // dataLoaded is set so the in-memory state counts as loaded. A false preserveSettings also
      // turns firstRun and resetFlag on, while flagH is always cleared.
      dataLoaded = true;
      if (!preserveSettings) {
         firstRun = true;
         resetFlag = true;
      }

      flagH = false;

      int index;
      for (index = 0; index < 20; index++) {
         itemStates[index] = 0;
         itemFound[index] = false;
      }

      for (index = 0; index < 10; index++) {
         levels[index] = 0;
      }

      score = 0;
      // A single loop clears all five counters and the four timers, skipping index 4 because
      // timers has only four entries.
      for (index = 0; index < 5; index++) {
         counters[index] = 0;
         if (index != 4) {
            timers[index] = 0;
         }
      }
   }

   /**
    * 保存或加载游戏状态
    * @param save 是否保存
    */
   public static void saveLoadState(boolean save) {
      // The read and write halves must keep the same field order: four booleans, 20 item bytes, 20
      // found flags, the score int, 5 counter bytes, 4 timer shorts and 10 level bytes.
      int index;
      if (!save) {
         DataInputStream input = null;

         try {
            input = ResourceReader.openInput(0);
            dataLoaded = input.readBoolean();
            firstRun = input.readBoolean();
            resetFlag = input.readBoolean();
            flagH = input.readBoolean();

            for (index = 0; index < 20; index++) {
               itemStates[index] = input.readByte();
            }

            for (index = 0; index < 20; index++) {
               itemFound[index] = input.readBoolean();
            }

            score = input.readInt();
            for (index = 0; index < 5; index++) {
               counters[index] = input.readByte();
            }

            for (index = 0; index < 4; index++) {
               timers[index] = input.readShort();
            }

            for (index = 0; index < 10; index++) {
               levels[index] = input.readByte();
            }

            // A record whose first flag is false is replaced by a full reset, settings included,
            // just like a read failure; the finally block still runs after the return.
            if (!dataLoaded) {
               resetState(false);
               return;
            }
         } catch (Exception readError) {
            resetState(false);
         } finally {
            // If opening failed, input is still null here, and the exception raised by close is
            // caught and printed.
            try {
               input.close();
            } catch (Exception closeError) {
               System.out.println(new StringBuffer().append("in.close()").append(closeError.toString()).toString());
            }
         }
      } else {
         DataOutputStream output = null;

         try {
            output = ResourceReader.openOutput(0);
            // Always writes true in the dataLoaded position, so the next load keeps this data.
            output.writeBoolean(true);
            output.writeBoolean(firstRun);
            output.writeBoolean(resetFlag);
            output.writeBoolean(flagH);

            for (index = 0; index < 20; index++) {
               output.writeByte(itemStates[index]);
            }

            for (index = 0; index < 20; index++) {
               output.writeBoolean(itemFound[index]);
            }

            output.writeInt(score);

            for (index = 0; index < 5; index++) {
               output.writeByte(counters[index]);
            }

            for (index = 0; index < 4; index++) {
               output.writeShort(timers[index]);
            }

            for (index = 0; index < 10; index++) {
               output.writeByte(levels[index]);
            }
         } catch (Exception writeError) {
            // A write failure only shows texts[4], and the close in finally is still attempted.
            showMessage(texts[4]);
         } finally {
            try {
               output.close();
            } catch (Exception closeError) {
               System.out.println(new StringBuffer().append("out.close()").append(closeError.toString()).toString());
            }
         }
      }
   }

   /**
    * 切换声音开关
    */
   public static final void toggleSound(int unused) {
      // The argument is ignored. Music is suspended whenever firstRun becomes false, so firstRun
      // tracks whether sound is on.
      firstRun = !firstRun;
      MusicPlayer.setSuspended(!firstRun);
   }

   /**
    * 将数字转换为字节数组
    * @param value 数值
    * @param length 数组长度
    * @return 字节数组，第0位为位数，其后为从低到高的各位数字
    */
   public static final byte[] makeDigits(int value, int length) {
      // length must exceed the digit count, since digits are stored from index 1. For example, 305
      // with length 4 yields {3,5,0,3}, and 0 still yields one digit, {1,0,...}.
      byte[] digits = new byte[length];
      int count = 0;

      do {
         digits[++count] = (byte) (value % 10);
         value /= 10;
      } while (value != 0);

      digits[0] = (byte) count;
      return digits;
   }

   /**
    * 绘制数字
    * @param graphics 图形上下文
    * @param digits 数字字节数组
    * @param digitCount 数字长度
    * @param x x坐标
    * @param y y坐标
    */
   public static void drawNumber(Graphics graphics, byte[] digits, int digitCount, int x, int y) {
      int digitWidth = animations[6].getWidth(0);

      // Draws from digits[digitCount] down to digits[1], left to right, and ignores digits[0], so
      // leading zeros are shown: {2,2,4,0} with a count of 3 draws 0, 4, 2.
      for (int index = digitCount; index > 0; index--) {
         animations[6].drawFrame(graphics, digits[index], x + (digitCount - index) * digitWidth, y);
      }
   }

   /**
    * 绘制左侧图块
    * @param graphics 图形上下文
    */
   public static void drawLeftTiles(Graphics graphics) {
      // x moves 24 pixels per column, starting 24 pixels left of screenLeft at column -1. Frame 0
      // is stacked down each row, and the 264 by 330 area to the left of x is filled black.
      int offset = 24 * column;
      int x = screenLeft + offset;

      for (int row = 0; row < rowCount; row++) {
         animations[5].drawFrame(graphics, 0, x, screenTop + row * animations[5].getHeight(0));
         setClip(graphics);
         setColor(graphics, 0);
         graphics.fillRect(x - 264, screenTop, 264, 330);
      }
   }

   /**
    * 绘制右侧图块
    * @param graphics 图形上下文
    */
   public static void drawRightTiles(Graphics graphics) {
      // Mirror of drawLeftTiles: the 264 by 330 area from x rightward is blacked out, and frame 1
      // is drawn so that it ends at x.
      int offset = 24 * column;
      int x = screenLeft + offset;

      for (int row = 0; row < rowCount; row++) {
         setClip(graphics);
         setColor(graphics, 0);
         graphics.fillRect(x, screenTop, 264, 330);
         animations[5].drawFrame(graphics, 1, x - animations[5].getWidth(1),
               screenTop + row * animations[5].getHeight(0));
      }
   }

   /**
    * 前进列
    * @param useFirstLimit 是否使用第一个页面限制
    * @return 是否完成一轮
    */
   public static boolean advanceCycle(boolean useFirstLimit) {
      // Starting from column -1, the first limit lets twelve calls reach column 11, where the
      // offset is the full 264 pixels; the thirteenth call resets to -1 and returns true. The
      // second limit allows one more column, up to 12.
      boolean finished = false;
      column++;
      if (column == (useFirstLimit ? pageLimitA : pageLimitB)) {
         column = -1;
         finished = true;
      }

      return finished;
   }

   /**
    * 文字页面上的叠加层: 文件中没有说明要画什么, 所以不画任何东西
    * @param graphics 图形上下文
    */
   public static void drawOverlay(Graphics graphics) {
   }

   /**
    * 绘制框架
    * @param graphics 图形上下文
    * @param x x坐标
    * @param y y坐标
    * @param width 宽度
    * @param height 高度
    */
   public static void drawFrame(Graphics graphics, int x, int y, int width, int height) {
      // Tile counts use integer division, so any remainder of the width or height is left without
      // edge tiles.
      int tileWidth = animations[4].getWidth(0);
      int tileHeight = animations[4].getHeight(2);
      int cornerSize = animations[4].getWidth(4);
      int columns = width / tileWidth;
      int rows = height / tileHeight;

      // Top tiles sit 6 pixels above y and bottom tiles at y+height, and frames 5 and 8 are
      // shifted 12 pixels along their edges.
      for (int col = 0; col < columns; col++) {
         animations[4].drawFrame(graphics, 0, x + col * tileWidth, y - 6);
         animations[4].drawFrame(graphics, 1, x + col * tileWidth, y + height);
         animations[4].drawFrame(graphics, 5, x + col * tileWidth + 12, y - 6);
         animations[4].drawFrame(graphics, 6, x + col * tileWidth, y + height);
      }

      for (int row = 0; row < rows; row++) {
         animations[4].drawFrame(graphics, 2, x - 6, y + row * tileHeight);
         animations[4].drawFrame(graphics, 3, x + width, y + row * tileHeight);
         animations[4].drawFrame(graphics, 7, x - 6, y + row * tileHeight);
         animations[4].drawFrame(graphics, 8, x + width, y + row * tileHeight + 12);
      }

      // Side 0 places frame 4 just outside the left corners, and side 1 places it at x+width for
      // the right corners.
      for (int side = 0; side < 2; side++) {
         animations[4].drawFrame(graphics, 4, x - cornerSize + side * (width + cornerSize), y - cornerSize);
         animations[4].drawFrame(graphics, 4, x - cornerSize + side * (width + cornerSize), y + height);
      }

      setClip(graphics);
      setColor(graphics, 0);
      // Black lines run one pixel inside the top edge, two inside the bottom and right edges, and
      // along the left edge itself.
      graphics.drawLine(x, y + 1, x + width - 1, y + 1);
      graphics.drawLine(x, y + height - 2, x + width - 1, y + height - 2);
      graphics.drawLine(x, y + 1, x, y + height - 2);
      graphics.drawLine(x + width - 2, y + 1, x + width - 2, y + height - 2);
   }

   // 以非受检方式重新抛出异常
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast to T is unchecked, so the Throwable is thrown as it is, checked exceptions
      // included, without callers declaring it.
      throw (T) thrown;
   }
}
