/*
 * Loads the menu spritesheets and two text files once, then draws menu parts from them: cells with
 * animated side arrows, corner arrow buttons, text entry boxes, scroll bars, titles, a centred
 * message, the splash and the screen frame. init must run before any draw call, because every draw
 * method indexes sprites or messages, which init fills. Most positions are layout coordinates
 * shifted by GameScreen.offsetX and offsetY at draw time. A small block of player state is written
 * and read in a fixed order, and newGame resets the copy held in GameScreen.gameState.
 * advanceCursor is a standalone helper for scrolling list cursors.
 */
package ZalriTro;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Shared through getInstance, which creates the instance lazily on its first call; getInstance
 * does not call init, so the caller must.
 */
final class MenuScreen2 {
  /**
   * Resource names handed to GameScreen.loadCache in init; entry i is paired with the clip table
   * gC[i] and fills sprites[i].
   */
  private static String[] graphicFiles = new String[]{
           "tf", "tm", "twb", "twbf", "twt", "infob"
      }; 

  /**
   * The spritesheets used in the MIDlet. <p/> <ul> <li>0: Text font (all the
   * string messages are in this font)</li> <li>1: Game elements</li> <li>2:
   * Menu cells (normal state)</li> <li>3: Menu cells
   * (active state)</li> <li>4: Menu titles and other text images</li> <li>5:
   * Frame graphics</li> </ul>
   */
  public ZalriTro.App.SpriteSheet[] sprites;

  // frame clip rectangles (width, height, x, y) per spritesheet
  private static short[][][] gC = {
    {{12,24,0,0}, {12,24,12,0}, {12,24,24,0}, {12,24,36,0}, {12,24,48,0}, {12,24,60,0}, {12,24,72,0}, {12,24,84,0}, {12,24,96,0}, {12,24,108,0}, {12,24,120,0}, {12,24,132,0}, {12,24,144,0}, 
     {12,24,0,24}, {12,24,12,24}, {12,24,24,24}, {12,24,36,24}, {12,24,48,24}, {12,24,60,24}, {12,24,72,24}, {12,24,84,24}, {12,24,96,24}, {12,24,108,24}, {12,24,120,24}, {12,24,132,24}, {12,24,144,24}, 
     {12,24,0,48}, {12,24,12,48}, {12,24,24,48}, {12,24,36,48}, {12,24,48,48}, {12,24,60,48}, {12,24,72,48}, {12,24,84,48}, {12,24,96,48}, {12,24,108,48}, {12,24,120,48}, {12,24,132,48}, {12,24,144,48}, 
     {12,24,0,72}, {12,24,12,72}, {12,24,24,72}, {12,24,36,72}, {12,24,48,72}, {12,24,60,72}, {12,24,72,72}, {12,24,84,72}, {12,24,96,72}, {12,24,108,72}, {12,24,120,72}, {12,24,132,72}, {12,24,144,72}, 
     {12,24,0,96}, {12,24,12,96}, {12,24,24,96}, {12,24,36,96}, {12,24,48,96}, {12,24,60,96}, {12,24,72,96}, {12,24,84,96}, {12,24,96,96}, {12,24,108,96}, {12,24,120,96}, {12,24,132,96}, 
     {12,24,144,96}, {12,24,0,120}, {12,24,12,120}, {12,24,24,120}, {12,24,36,120}, {12,24,48,120}, {12,24,60,120}, {12,24,72,120}, {12,24,84,120}, {12,24,96,120}, {12,24,108,120}, {12,24,120,120}, 
     {12,24,132,120}, {12,24,144,120}, {12,24,0,144}, {12,24,12,144}, {12,24,24,144}, {12,24,36,144}, {12,24,48,144}, {12,24,60,144}, {12,24,72,144}, {12,24,84,144}, {12,24,96,144}, {12,24,108,144}, {12,24,0,168}, {12,24,12,168}, {12,24,24,168}, {12,24,36,168}, {12,24,48,168}, 
     {12,24,60,168}, {12,24,72,168}, {12,24,84,168},  {36,36,120,144}}, 
    {{24,24,0,0}, {24,24,24,0}, {24,24,48,0}, {24,24,72,0}, {24,24,96,0}, {24,24,120,0}, {12,12,0,24}, {12,12,12,24}, {12,12,24,24}, {12,12,0,36}, {12,12,12,36}, {12,12,24,36}, {12,12,0,48}, 
     {12,12,12,48}, {12,12,24,48}, {12,12,36,24}, {12,12,48,24}, {12,12,60,24}, {12,12,36,36}, {12,12,48,36}, {12,12,60,36}, {12,12,36,48}, {12,12,48,48}, {12,12,60,48}, {12,12,72,24}, 
     {12,12,84,24}, {12,12,96,24}, {12,12,72,36}, {12,12,84,36}, {12,12,96,36}, {12,12,72,48}, {12,12,84,48}, {12,12,96,48}, {12,12,108,24}, {12,12,120,24}, {12,12,132,24}, {12,12,108,36}, 
     {12,12,120,36}, {12,12,132,36}, {12,12,108,48}, {12, 12,120,48}, {12,12,132,48}, {18,18,0,60}, {18,18,18,60}, {18,18,0,78}, {18,18,18,78}, {12,24,36,60}, {12,24,36,72}, 
     {12,12,36,84}, {12,24,48,60}, {12,24,48,72}, {12,12,48,84}, {12,18,60,60}, {12,12,72,60}, {12,12,72,72}, {12,12,84,60}, {12,12,84,72}, {18,18,96,60}, {18,18,96,78}}, 
    {{96,24,0,0}, {96,24,0,24}, {96,24,0,48}, {96,24,0,72}, {96,24,0,96}, {96,24,0,120}, {96,24,0,144}, {96,24,96,0},{96,24,96,24}, {96,24,96,48}, {96,24,96,72}, {96,24,96,96},
     {96,24,96,120}, {96,24,96,144},{96,24,0,168}, {96,24,96,168},{96,24,0,192}, {96,24,96,192},{48,24,0,216},{48,24,48,216},{48,24,96,216},{48,24,144,216},
     {48,24,0,240}, {48,24,48,240},{48,24,96,240},{48,24,144,240},{48,24,0,264}, {24,24,48,264},{24,24,72,264},{24,24,96,264},{24,24,120,264}, {24,24,144,264},{24,24,168,264},{48,24,0,288},{48,24,48,288},{48,24,96,288},{48,24,144,288},
     {96,24,0,312}, {48,24,96,312},{48,24,144,312}}, 
    {{96,24,0,0}, {96,24,0,24}, {96,24,0,48}, {96,24,0,72}, {96,24,0,96}, {96,24,0,120}, {96,24,0,144}, {96,24,96,0},{96,24,96,24}, {96,24,96,48}, {96,24,96,72}, {96,24,96,96},
     {96,24,96,120}, {96,24,96,144},{96,24,0,168}, {96,24,96,168},{96,24,0,192}, {96,24,96,192},{48,24,0,216},{48,24,48,216},{48,24,96,216},{48,24,144,216},
     {48,24,0,240}, {48,24,48,240},{48,24,96,240},{48,24,144,240},{48,24,0,264}, {24,24,48,264},{24,24,72,264},{24,24,96,264},{24,24,120,264}, {24,24,144,264},{24,24,168,264},{48,24,0,288},{48,24,48,288},{48,24,96,288},{48,24,144,288},
     {96,24,0,312}, {48,24,96,312},{48,24,144,312}}, 
    {{96,24,0,0}, {96,24,0,24}, {96,24,0,48}, {96,24,96,0},{96,24,96,24}, {96,24,96,48}, {96,24,0,72}, {96,6,96,72},{96,24,0,96},{60,30,96,78}, {96,24,0,120}}, 
    {{264,66,0,0}, {264,24,0,108}, {264,54,0,132}, {24,42,0,66}, {240,12,24,66}, {240,12,24,78}, {240,12,24,90}}}; 

  private static MenuScreen2 instance;
  /**
   * Page reused by every loadList call; init builds it with TextPageScreen(5).
   */
  private TextPageScreen tempList;
  public TextPageScreen slotList;
  private boolean active;
  BtServer host;
  BluetoothClient loader;
  /**
   * getStateName calls it without a null check, so it must be set first; setActive does check for
   * null.
   */
  ConnectionManager currentState;
  /**
   * Copied from GameEngine.isActive() in init; drawArrows uses it to swap which screen corner each
   * arrow takes.
   */
  private boolean mirrored;

  /**
   * Sprite frame of each menu item.
   */
  private static final byte[] frameIndex = {1, 12, 11, 2, 5, 6, 3, 17, 16, 22, 26, 23, 23, 23, 23, 19, 24, 4, 0, 7, 8, 9, 25, 11, 14, 13, 15, 5, 18, 23, 23, 18, 33, 34, 35, 18, 36, 37, 38, 39, 21, 18, 1, 0, 29, 30, 31};
  /** FM.txt */
  public String[] messages;

  public MenuScreen2() {
    new Vector();
  }

  static final MenuScreen2 getInstance() {
    if (instance == null) {
      instance = new MenuScreen2();
    }

    return instance;
  }

  /**
   * Fills sprites slot by slot and reports through progress inside loadCache, then reads 70
   * message lines and 3 comment lines. Lines the files lack come back as empty strings, so an
   * index such as messages[29] never yields null.
   */
  public final void init(ZalriTro.App.ProgressScreen progress) {
    this.sprites = new ZalriTro.App.SpriteSheet[6];

    for(int index = 0; index < 6; ++index) {
      GameScreen.loadCache(this.sprites, index, graphicFiles[index], gC[index], progress);
    }

    this.mirrored = ZalriTro.App.GameEngine.isActive();
    this.messages = loadLines(70, "/FM.txt");
    this.commentTexts = loadLines(3, "/CM.txt");
    this.tempList = new TextPageScreen(5);
    this.slotList = new TextPageScreen(6);
  }

  /**
   * Delegates to currentState, which must be non-null here.
   */
  public final String getStateName() {
    return this.currentState.nextTimestamp();
  }

  public final int getSelection() {
    return this.selection;
  }

  public final void setSelection(int value) {
    this.selection = value;
    // Only -1 triggers the random pick from GameEngine.nextRandom(0, 8); any other value,
    // including other negatives, is stored as given.
    if (value == -1) {
      this.selection = 0 + ZalriTro.App.GameEngine.nextRandom(0, 8);
    }

  }

  public final String getPlayerName() {
    return this.playerName;
  }

  /**
   * Both level accessors work on GameScreen.gameState, not on this object's own level field.
   */
  public static void setLevel(int value) {
    GameScreen.gameState.level = value;
  }

  public static int getLevel() {
    return GameScreen.gameState.level;
  }

  /**
   * Resets GameScreen.gameState for a fresh game: a name such as Player42 from nextRandom(0, 100),
   * an empty note, a random selection through setSelection(-1), and level 20.
   */
  public static void newGame() {
    GameScreen.gameState.started = true;
    GameScreen.gameState.playerName = "Player" + ZalriTro.App.GameEngine.nextRandom(0, 100);
    GameScreen.gameState.note = "";
    GameScreen.gameState.setSelection(-1);
    GameScreen.gameState.level = 20;
  }

  /**
   * Reads fields in exactly the order writeState writes them (a boolean, two UTF strings, two
   * ints). Changing one side without the other misreads every field after the change.
   */
  public final void readState(DataInputStream in) throws IOException {
    this.started = in.readBoolean();
    this.playerName = in.readUTF();
    this.note = in.readUTF();
    this.selection = in.readInt();
    this.level = in.readInt();
  }

  /**
   * writeUTF prefixes each string with its length, which is how readUTF finds where each string
   * ends.
   */
  public final void writeState(DataOutputStream out) throws IOException {
    out.writeBoolean(this.started);
    out.writeUTF(this.playerName);
    out.writeUTF(this.note);
    out.writeInt(this.selection);
    out.writeInt(this.level);
  }

  /**
   * Sets the text of the list page and shows it.
   *
   * @param text text shown in page
   * @param engine engine passed to the page
   */
  public final void loadList(String text, ZalriTro.App.GameEngine engine) {
    this.tempList.setText(text);
    this.tempList.setNext(engine);

    // Any exception from switchTo is swallowed. The page keeps its new text and next engine, and
    // the caller gets no sign of the failure.
    try {
      ZalriTro.App.GameEngine.switchTo(this.tempList);
    } catch (Exception e) {
    }

  }

  /**
   * cursor[0] is the row within the visible window and cursor[1] the index of the first visible
   * item. Key 1 steps back and any other key steps forward, but only keys 1 and 6 scroll or wrap
   * at the window edges. Example with visible 4 and total 10: {3,2} with key 6 scrolls to {3,3},
   * {3,6} with key 6 wraps to {0,0}, and {0,0} with key 1 wraps to {3,6}.
   */
  public static void advanceCursor(int key, int[] cursor, int visible, int total) {
    if (key == 1 && cursor[0] == 0 || key == 6 && cursor[0] == visible - 1) {
      if (visible < total) {
        if (key == 1 && cursor[1] == 0 || key == 6 && cursor[1] + visible == total) {
          cursor[1] = key == 1 ? total - visible : 0;
          cursor[0] = key == 1 ? visible - 1 : 0;
          return;
        }

        // An edge row with items still beyond it scrolls the window by one. Adding total before
        // the modulo keeps the result non-negative when stepping back.
        cursor[1] = (cursor[1] + (key == 1 ? -1 : 1) + total) % total;
      } else {
        // When every item fits, the row itself wraps to the opposite edge.
        cursor[0] = key == 1 ? visible - 1 : 0;
      }

    } else {
      cursor[0] += key == 1 ? -1 : 1;
    }
  }

  /**
   * Draws up to two arrow buttons; a frame of -1 skips that side. With x given, each arrow sits
   * inset pixels inside the span x to x + width. The right one ends 18 pixels early because base
   * frame 42 is an 18x18 rectangle in gC. Example: x 0, width 240 and inset 6 put the arrows at 6
   * and 216.
   */
  public final void drawArrows(Graphics g, int leftFrame, int rightFrame, boolean highlighted, int x, int y, int width, int inset) {
    if (leftFrame != -1 || rightFrame != -1) {
      if (leftFrame != -1) {
        // Side flags take effect only when x is -1, where they choose the screen corner. When
        // mirrored, the first arrow goes to the left corner and the second to the right.
        this.drawArrow(g, this.mirrored, leftFrame, false, x == -1 ? -1 : x + inset, y);
      }

      if (rightFrame != -1) {
        this.drawArrow(g, !this.mirrored, rightFrame, false, x == -1 ? -1 : x + width - inset - 18, y);
      }

    }
  }

  /**
   * Turns -1 coordinates into screen corners (x 0 or width - 18, y height - 18) and other values
   * into offset layout positions. It then draws base frame 42 and an icon chosen from frame: 1 and
   * 5 give 45, 3 gives 43, 6 gives 57, 7 gives 58, and anything else gives 44.
   */
  private void drawArrow(Graphics g, boolean leftSide, int frame, boolean showLabel, int x, int y) {
    x = x == -1 ? (leftSide ? 0 : ZalriTro.App.GameEngine.getWidth() - 18) : GameScreen.offsetX + x;
    y = y == -1 ? ZalriTro.App.GameEngine.getHeight() - 18 : GameScreen.offsetY + y;
    int iconFrame = 44;

    this.sprites[1].drawFrame(g, 42, x, y);
    // The label goes 18 pixels right of a left-side button or 48 pixels left of a right-side one;
    // drawArrows always passes false here.
    if (showLabel) {
      this.sprites[1].drawFrame(g, frame, x + (leftSide ? 18 : -48), y);
    }

    switch(frame) {
    case 1:
    case 5:
      iconFrame = 45;
      break;
    case 3:
      iconFrame = 43;
      break;
    case 6:
      iconFrame = 57;
      break;
    case 7:
      iconFrame = 58;
    }

    // The icon is drawn last so it sits on top of the base frame.
    this.sprites[1].drawFrame(g, iconFrame, x, y);
  }

  /**
   * Reads count lines of a UTF-8 text file at the JAR root. Lines the file lacks stay empty.
   */
  static String[] loadLines(int count, String path) {
    // Every slot starts as an empty string, so a missing resource, a read error or a short file
    // still returns count non-null entries.
    String[] lines = new String[count];
    for (int i = 0; i < count; i++) {
      lines[i] = "";
    }
    try {
      // A missing resource gives a null stream whose first read throws; the catch below then
      // returns the all-empty array.
      DataInputStream in = new DataInputStream(MenuScreen2.class.getResourceAsStream(path));
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      int b;
      // The whole file is buffered before decoding, so multi-byte UTF-8 sequences are never split
      // across reads.
      while ((b = in.read()) != -1) {
        out.write(b);
      }
      in.close();
      String text = new String(out.toByteArray(), "UTF-8");
      int line = 0;
      int start = 0;
      // Lines past count are ignored. For example, "a\r\nb" with count 3 gives "a", "b" and the
      // pre-filled empty third entry.
      while (line < count && start <= text.length()) {
        int end = text.indexOf('\n', start);
        if (end == -1) {
          end = text.length();
        }
        String s = text.substring(start, end);
        // Drops the carriage return left by CRLF line endings.
        if (s.endsWith("\r")) {
          s = s.substring(0, s.length() - 1);
        }
        lines[line++] = s;
        start = end + 1;
      }
    } catch (Exception e) {
    }
    return lines;
  }

  public static String getDefaultName() {
    return "";
  }

  /**
   * Draws the label messages[messageIndex] at y, with the tiled box 24 pixels below it. Each
   * character of text is drawn from sheet 0 at 12-pixel steps, using its code minus 32 as the
   * frame, so a space is frame 0 and 'A' is frame 33. The cursor frame 95 is drawn first at
   * cursorPos * 12, so the character at that position covers it.
   */
  public final void drawTextBox(Graphics g, int messageIndex, String text, boolean selected, int x, int y, boolean showCursor, int cursorPos) {
    int frame = 24;
    int width = 204;
    int height = 36;
    // the box and its label always start 12 pixels in; x is not used
    int boxX = GameScreen.offsetX + 12;
    int boxY = GameScreen.offsetY + y + 24;
    ZalriTro.App.GameEngine.drawTiled(g, this.sprites[1], frame, boxX, boxY, width, height);
    // When selected, frame 33 is tiled over the same area as an overlay.
    if (selected) {
      ZalriTro.App.GameEngine.drawTiled(g, this.sprites[1], 33, boxX, boxY, width, height);
    }

    ZalriTro.App.GameEngine.setClip(g);
    ZalriTro.App.GameEngine.setColor(g, 16777215); // font color
    ZalriTro.App.GameEngine.drawText(g, this.messages[messageIndex], GameScreen.offsetX + 12, GameScreen.offsetY + y);
    if (text != null) {
      if (selected && showCursor) {
        this.sprites[0].drawFrame(g, 95, GameScreen.offsetX + 21 + cursorPos * 12, GameScreen.offsetY + y + 30);
      }

      for(int index = 0; index < text.length(); ++index) {
        this.sprites[0].drawFrame(g, text.charAt(index) - 32, GameScreen.offsetX + 21 + index * 12, GameScreen.offsetY + y + 30);
      }

    }
  }

  /**
   * Places the item at the menu start plus row times the menu step, both taken from cellLayout.
   * Most items are centred in the cell width; in menu 0 (cell width 96), a 48-wide frame moves
   * right by 24. Items 9 to 14 stay left-aligned and pass their own width on, so drawCell's right
   * arrow clears both the label and the value cell beside it.
   */
  public final void drawItem(Graphics g, int menu, int item, int row, boolean selected, int tick) {
    int x = cellLayout[menu][0] + row * cellLayout[menu][2];
    int y = cellLayout[menu][1] + row * cellLayout[menu][3];
    int cellWidth = 0;
    if (item != 9 && item != 11 && item != 12 && item != 13 && item != 14 && item != 10) {
      x += (cellLayout[menu][7] - this.sprites[2].getWidth(frameIndex[item])) / 2;
    } else {
      cellWidth = this.sprites[2].getWidth(frameIndex[item]);
    }

    this.drawCell(g, frameIndex[item], selected, cellLayout[menu][4] == 1, x, y, tick, cellWidth);
    // Items 9, 11, 12, 13 and 14 get a value cell at the value column offset. Item 9 shows frame
    // 20 or 21 by GameScreen.soundOn and 12 by GameScreen.debugMode, 13 and 14 always show 23, and
    // 11 keeps the default 20.
    if (item == 9 || item == 11 || item == 12 || item == 13 || item == 14) {
      int valueFrame = 20;
      switch(item) {
      case 9:
        valueFrame = GameScreen.soundOn ? 20 : 21;
        break;
      case 12:
        valueFrame = GameScreen.debugMode ? 20 : 21;
        break;
      case 13:
        boolean sound = MenuScreen.soundOn;
        valueFrame = 23;
        break;
      case 14:
        boolean vibrate = MenuScreen.vibrateOn; // vibrate
        valueFrame = 23;
        break;
      }

      this.drawCell(g, valueFrame, selected, false, x + cellLayout[menu][6], y, 0, 0);
    } else {
      // Item 10 shows frame 27 plus GameScreen.difficulty, 12 pixels further right than the other
      // value cells.
      if (item == 10) {
        int valueX = x + (cellLayout[menu][6] + 12);
        this.drawCell(g, 27 + GameScreen.difficulty, selected, false, valueX, y, 0, 0);
      }

    }
  }

  /**
   * Uses sheet 3 for a selected cell and sheet 2 otherwise; their gC tables are identical, so
   * widths agree either way. The side arrows cycle frames 0 to 5 of sheet 1 in opposite
   * directions: at tick 1 the left shows frame 5 and the right frame 1. The left arrow sits its
   * width (24) plus 6 pixels left of x. With a 48-wide label and extraWidth 48, the right arrow
   * lands at x + 102.
   */
  private void drawCell(Graphics g, int frame, boolean selected, boolean arrows, int x, int y, int tick, int extraWidth) {
    this.sprites[selected ? 3 : 2].drawFrame(g, frame, GameScreen.offsetX + x, GameScreen.offsetY + y);
    if (arrows && selected) {
      this.drawIcon(g, 0 + (6 - tick % 6) % 6, x - this.sprites[1].getWidth(0) - 6, y);
      this.drawIcon(g, 0 + tick % 6, x + extraWidth + this.sprites[3].getWidth(frame) + 6, y);
    }

  }

  /**
   * Takes layout coordinates and adds the screen offset itself, so callers pass positions without
   * it.
   */
  private void drawIcon(Graphics g, int frame, int x, int y) {
    this.sprites[1].drawFrame(g, frame, GameScreen.offsetX + x, GameScreen.offsetY + y);
  }

  /**
   * Length and the thumb travel are counted in 6-pixel steps below a 12-pixel top cap; a length
   * under 5 draws nothing. The thumb offset is position * (length - 5) / (count - 1) in integer
   * arithmetic, times 6, so count must exceed 1. Example: length 10 and count 5 put position 0 at
   * y + 12 and position 4 at y + 42.
   */
  public final void drawScrollBar(Graphics g, int position, int count, int x, int y, int length) {
    if (length >= 5) {
      this.sprites[1].drawFrame(g, 49, GameScreen.offsetX + x, GameScreen.offsetY + y + 12);

      // Filler starts at step 1 because the 24-pixel piece 49 already covers the start of the
      // track.
      for(int index = 1; index < length - 5; ++index) {
        this.sprites[1].drawFrame(g, 50, GameScreen.offsetX + x, GameScreen.offsetY + y + 12 + index * 6);
      }

      this.sprites[1].drawFrame(g, 55, GameScreen.offsetX + x, GameScreen.offsetY + y);
      this.sprites[1].drawFrame(g, 56, GameScreen.offsetX + x, GameScreen.offsetY + y + length * 6);
      this.sprites[1].drawFrame(g, 52, GameScreen.offsetX + x, GameScreen.offsetY + y + 12 + position * (length - 5) / (count - 1) * 6);
    }
  }

  /**
   * Centres the sheet 4 frame across 240 pixels and puts frame 7, a 96x6 strip in gC, directly
   * under it. A 96-wide title starts at offsetX + 72, and -1 draws nothing.
   */
  public final void drawTitle(Graphics g, int frame) {
    int y = GameScreen.offsetY + 6;
    if (frame != -1) {
      this.sprites[4].drawFrame(g, frame, GameScreen.offsetX + (240 - this.sprites[4].getWidth(frame)) / 2, y);
      this.sprites[4].drawFrame(g, 7, GameScreen.offsetX + (240 - this.sprites[4].getWidth(7)) / 2, y + this.sprites[4].getHeight(frame));
    }
  }

  /**
   * Draws message 29 in the centre of the screen on a black box.
   */
  public final void drawMessage(Graphics g) {
    String text = this.messages[29];
    int x = ZalriTro.App.GameEngine.getWidth() / 2;
    int y = ZalriTro.App.GameEngine.getHeight() / 2;
    byte margin = 2;
    boolean lineFlag = false;

    ZalriTro.App.GameEngine.setClip(g);
    int textWidth = ZalriTro.App.GameEngine.getTextWidth(ZalriTro.App.GameEngine.getFont(), text);
    // Only x is centred; y is the screen middle and serves as the text top, so the box starts 2
    // pixels above it.
    x -= textWidth / 2;
    // Black box first, then white (0xFFFFFF) text over it.
    ZalriTro.App.GameEngine.setColor(g, 0);
    g.fillRect(x - margin, y - margin, textWidth + 2 * margin, ZalriTro.App.GameEngine.getLineHeight(lineFlag) + 2 * margin);
    ZalriTro.App.GameEngine.setColor(g, 16777215);
    ZalriTro.App.GameEngine.drawText(g, text, x, y);
  }

  /**
   * Draws the splash screen.
   * @param g graphics context
   * @param tick tick count; the lower image blinks with it
   */
  public final void drawSplash(Graphics g, int tick) {
    // Both images are centred across 240 pixels; the background is also centred vertically within
    // 240, while the lower image sits at y 234.
    ZalriTro.App.GameEngine.drawImage(g, GameScreen.bgImage, GameScreen.offsetX + (240 - GameScreen.bgImage.getWidth()) / 2, GameScreen.offsetY + (240 - GameScreen.bgImage.getHeight()) / 2);
    // Two ticks on, two ticks off.
    if (tick % 4 == 0 || tick % 4 == 1) {
      ZalriTro.App.GameEngine.drawImage(g, GameScreen.tileImage, GameScreen.offsetX + (240 - GameScreen.tileImage.getWidth()) / 2, GameScreen.offsetY + 234);
    }
  }

  /**
   * Draws the screen frame.
   * @param g graphics context
   * @param unused not used
   */
  public final void drawFrame(Graphics g, boolean unused) {
    // Stacks sheet 5 frames at originX - 12 without the menu offsets. The 66-high top is followed
    // by nine 24-high strips that end at 66 + 216 = 282. The 54-high bottom ends at originY + 320,
    // so it starts at 266 and covers the last 16 pixels of the strips. Frame 3 is drawn last at y
    // 66, over the left end of the first strip.
    int x = GameScreen.originX - 12;
    this.sprites[5].drawFrame(g, 0, x, GameScreen.originY);

    for(int index = 0; index < 9; ++index) {
      this.sprites[5].drawFrame(g, 1, x, GameScreen.originY + this.sprites[5].getHeight(0) + this.sprites[5].getHeight(1) * index);
    }

    this.sprites[5].drawFrame(g, 2, x, GameScreen.originY + 320 - this.sprites[5].getHeight(2));
    this.sprites[5].drawFrame(g, 3, x, GameScreen.originY + this.sprites[5].getHeight(0));
  }

  /**
   * Fills the whole screen with one colour.
   * @param g graphic content
   * @param color color
   */
  public final void drawBackground(Graphics g, int color) {
    int width = ZalriTro.App.GameEngine.getWidth();
    int height = ZalriTro.App.GameEngine.getHeight();
    ZalriTro.App.GameEngine.setClip(g);
    ZalriTro.App.GameEngine.setColor(g, color);
    g.fillRect(0, 0, width, height);
  }


  /**
   * Always returns false, whatever the state.
   */
  public final boolean isDone() {
    return false;
  }


  /**
   * Stores the flag and, for either value, calls closeAllConnections on currentState when one is
   * set.
   */
  public final void setActive(boolean value) {
    this.active = value;
    if (this.currentState != null) {
      this.currentState.closeAllConnections();
    }

  }

  /** player name as defined by user */
  public String playerName = "";
  /** saved text, cleared on a new game */
  private String note = "";
  /** selected index; random when set to -1 */
  private int selection = 0;
  /**
   * Saved and restored by writeState and readState; the static level accessors do not touch it.
   */
  private int level;
  public int mode;
  /** set when a new game is started */
  public boolean started;
  /**
   * Has 15 entries, as many as cellLayout has rows; the static block below fills it.
   */
  public static final int[] slotCodes;
  public String[] commentTexts;

  // per menu: x, y, x step, y step, side-arrow flag, -, value column offset, cell width
  private static final int[][] cellLayout;

  static {
    byte[] flags = new byte[]{0, 0, 1, 1, 0, 0, 0, 0, 0, 3, 2, -1, -1, 0, 0};
    // Menu 10 lays its items across one row, 96 pixels apart from x 48 at y 186, with 48-wide
    // cells. Rows 11 and 12 are all zeros, with the side-arrow flag off.
    cellLayout = new int[][]{{72, 48, 0, 30, 1, 0, 0, 96}, {72, 48, 0, 30, 1, 1, 48, 96}, {72, 108, 0, 30, 1, 1, 48, 96}, {72, 48, 0, 30, 1, 1, 48, 96}, {72, 48, 0, 30, 1, 0, 0, 96}, {72, 156, 0, 30, 1, 0, 0, 96}, {72, 156, 0, 30, 1, 0, 0, 96}, {72, 48, 0, 54, 1, 1, 48, 96}, {72, 48, 0, 30, 1, 0, 0, 96}, {72, 90, 0, 36, 1, 0, 0, 96}, {48, 186, 96, 0, 1, 0, 0, 48}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}, {72, 48, 0, 30, 1, 0, 0, 96}, {72, 48, 0, 30, 1, 0, 0, 48}};
    slotCodes = new int[]{0, 4, 1, 1, 5, 8, 8, 4, 10, -1, -1, -1, -1, 2, -1};

    int[][] areas = new int[][]{{12, 66, 216, 144}, {12, 66, 216, 144}, {12, 84, 216, 120}, {18, 66, 216, 144}};
  }

}
