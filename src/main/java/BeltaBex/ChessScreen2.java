/*
 * Runs one whole game of a 4 by 8 board game with face-down pieces: two portraits are chosen, an
 * opening animation plays, then the game is played and scored, and control finally passes to
 * another screen. nextScreen is a loop driven by screenState. Each pass advances the current
 * state, hands pending keys to showCanvas, waits, and raises frameTick, while render draws from
 * the same fields. During play, actionState carries a turn from selectSquare, which turns a chosen
 * square into a flip, a selection or a pending step or capture, to the loop, which applies that
 * pending move. When side 1 is not key-driven, the loop picks its move with computeThreats,
 * computeMoves, scoreSquare and scoreMove, which read the rank-sorted per-side lists kept by
 * recordPiece and moveRecord.
 */
package BeltaBex;

import BeltaBex.ui.GameEngine;
import BeltaBex.ui.LoadingView;
import BeltaBex.ui.SoundPlayer;
import BeltaBex.ui.SpriteAtlas;
import BeltaBex.ui.TileSheet;
import BeltaBex.ut.SaveStore;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChessScreen2 extends GameEngine {
   /**
    * Counts side 0's turns. switchTurn raises it each time turn comes back to 0, but only while
    * GameMain.sponsored is set and SaveStore.isFinished() is false. render shows 30 minus this
    * value, and switchTurn calls submitScore once it reaches 30.
    */
   private int moveCount;
   /**
    * Set by submitScore when either prompt is refused or the purchase fails. The loop then skips
    * showCanvas for one pass and clears the flag. The play state and the turn switch also read it
    * to drop both portrait picks and any pending result display.
    */
   private static boolean resetRequested;
   /**
    * Key code that, during play and outside any dialog, opens the ChessScreen 7 visit in
    * showCanvas. When play begins it is set to whichever of -6 and -7 setLabels did not return,
    * and update copies it into keyCode while getState() is 2.
    */
   private static int fireKey;
   /**
    * Sprite sheets indexed like primaryImageTags. loadImage fills a slot and the states set slots
    * to null to free them, so each drawFrame call in render depends on the state having loaded its
    * sheet first.
    */
   public static SpriteAtlas[] sprites;
   /**
    * Board cursor as {row, col}. Arrow keys wrap it across rows 0-3 and columns 0-7, and it jumps
    * to a square after each flip, move or selection.
    */
   private int[] cursor = new int[]{0, 0};
   /**
    * {row, col} of the square last put into state 3. render reads it for the selection corners and
    * for the cursor frame even after that square has been released.
    */
   private int[] selectedSquare = new int[]{0, 0};
   // 每格的棋子編號字串, 1-7 與 8-14 分屬兩方, "0" 為空格
   private String[][] pieceLabels = new String[4][8];
   /**
    * Labels of the pieces captured by each turn (row = the capturing side), filled in order with
    * capturedCount as the next index. 0 marks an unused slot, where settleScore stops and which
    * the pause panel skips.
    */
   private int[][] capturedIds = new int[2][16];
   // 4行8列, 0=空, 1=未翻開, 2=已翻開, 3=已選中
   private int[][] board = new int[4][8];
   /**
    * The 32 labels dealt at the start, one per square. Each side gets one piece of rank 1, two
    * each of ranks 2 to 6 and five of rank 7, where rank is the label, less 7 when the label is
    * above 7.
    */
   private String[] pieceNames = new String[]{"1", "2", "2", "3", "3", "4", "4", "5", "5", "6", "6", "7", "7", "7", "7", "7", "8", "9", "9", "10", "10", "11", "11", "12", "12", "13", "13", "14", "14", "14", "14", "14"};
   /**
    * Marks which pieceNames entries the shuffle has already dealt, so that each label lands on
    * exactly one square.
    */
   private int[] usedFlags = new int[32];
   /**
    * Side to move, 0 or 1. Keys always drive side 0. Side 1 is driven by keys only in networkMode;
    * otherwise the search in nextScreen moves it.
    */
   private int turn = 0;
   /**
    * Colour ("b" or "r") of each side. Both stay "" until the first flip, whose piece colour,
    * taken from colorOf, goes to the side that flipped it. The other side gets the other colour.
    */
   public static String[] playerColors = new String[]{"", ""};
   /**
    * Scratch colour of the piece last examined. Many methods overwrite it, so it is only
    * meaningful right after the assignment that comes before its use.
    */
   private String movingColor = "";
   /**
    * True until the first flip assigns the colours. While it holds, render shows neutral name
    * plates and the search only flips a random square.
    */
   private boolean firstTurn = true;
   /**
    * Set by the scans in selectSquare when some square is in state 3, and cleared after that
    * branch has acted on the selection.
    */
   private boolean hasSelection = false;
   /**
    * Occupied squares counted by countGap or by the rank-6 capture check in selectSquare. A
    * capture there needs exactly one occupied square in between.
    */
   private int gapCount = 0;
   /**
    * Lowered by one for each capture made by a side whose colour is not "b". Play ends when this
    * count or blueCount reaches 0.
    */
   private int redCount = 16;
   /**
    * Lowered by one for each capture made by the "b" side, so it reaches 0 after that side's
    * sixteenth capture.
    */
   private int blueCount = 16;
   /**
    * True while threatMap holds the markers of the current selection. render draws capture and
    * step markers only then, and every move, cancel and capture clears it.
    */
   private boolean moveValid = false;
   /**
    * Answer on the prompt raised when outcome is 3. True ends the game; false resumes play. It
    * starts true each game and is left false after any answer.
    */
   private boolean menuOption = true;
   /**
    * Face-down squares left. It starts at 32 and falls by one per flip. At 0 the no-capture
    * countdown runs, network play checks for a side with no move, and the search may move into
    * danger.
    */
   private int freeSquares = 32;
   /**
    * Steps made with every piece face up since the last capture. A capture sets it back to 0, and
    * the step that finds it at 20 raises outcome 3.
    */
   private int countdown = 0;
   /**
    * Markers for the selected piece: row 0 holds captures and row 1 holds steps. Entry [k][0] is
    * the piece's square index, row*8+col. Entries [k][1..4] hold, for directions 1 up, 2 right, 3
    * down and 4 left, the distance to the target, or 0 when there is none.
    */
   private int[][] threatMap = new int[2][5];
   /**
    * {direction 1-4, distance} of the move last set up by selectSquare or prepareCapture.
    */
   private int[] moveDirection = new int[]{0, 0};
   /**
    * Pending move. Row 0 is {row, col, label} of the moving piece and row 1 the same for the
    * target, whose label is 0 when the target is empty. nextScreen applies it while actionState is
    * 4.
    */
   private int[][] moveFrom = new int[][]{{0, 0, 0}, {0, 0, 0}};
   /**
    * {row, col} drawn by pickRandomPiece.
    */
   private int[] randCell = new int[2];
   /**
    * Number of face-up pieces in each side's list (sideZeroIds for side 0, sideOneIds for side 1).
    */
   private int[] sideCounts = new int[]{0, 0};
   /**
    * Captures made by each turn; also the next free index in that turn's row of capturedIds.
    */
   private int[] capturedCount = new int[]{0, 0};
   /**
    * Side 1's face-up pieces. [0][i] is the rank (1-7) and [1][i] the square index, for the first
    * sideCounts[1] entries. recordPiece keeps them sorted by rank, lowest number first, and
    * entries past the count are 0.
    */
   private int[][] sideOneIds = new int[2][16];
   /**
    * Side 0's face-up pieces, laid out and sorted like sideOneIds.
    */
   private int[][] sideZeroIds = new int[2][16];
   /**
    * Count per rank (index = rank - 1) of side 0's pieces. It is reset at each deal and lowered in
    * settleScore by side 1's captures, leaving the survivors that are scored.
    */
   public static int[] pieceCounts = new int[7];
   /**
    * Search scratch per list index, filled by computeThreats and cleared by clearTargets(true,
    * ...) before each round.
    */
   private int[][] targetInfo = new int[3][16];
   /**
    * Search scratch per list index. [i][0] is scoreSquare of the piece's own square (-1 when
    * threatened, else 0). [i][1..4] is scoreMove of the empty neighbour in each direction, or -2
    * where that side is blocked or off the board.
    */
   private int[][] moveScores = new int[16][5];
   // AI收集的候選方向
   private int[] candidateDirs = new int[]{0, 0, 0, 0};
   // AI候選方向計數
   private int candidateCount = 0;
   // AI計劃移動的格數
   private int moveType = 0;
   /**
    * Direction of the search's planned move, kept until the next pass, where actionState 3 passes
    * it to executeMove together with moveType, moveRow and moveCol.
    */
   private int moveDir = 0;
   /**
    * Start row of the search's planned move.
    */
   private int moveRow = 0;
   /**
    * Start column of the search's planned move.
    */
   private int moveCol = 0;
   /**
    * Kind of the pending move: 0 for a capture, 1 for a step, -1 before any move has been set up.
    */
   private short moveKind = -1;
   /**
    * Turn phase: 2 waits for a flip or a selection, 3 has a piece selected, 4 has a move ready to
    * apply, and 1 follows a cancelled selection. The nextScreen switch acts only on 2, 3 and 4.
    */
   private int actionState = 0;
   /**
    * Screen phase shared by nextScreen and render: 1 portrait choice, 2 opening animation, 3 play,
    * 4 score table, 5 after a side 0 win, 6 leaving the screen.
    */
   private static byte screenState = 1;
   public static Image backgroundImage;
   public static Image gridImage;
   public static Image panelImage;
   public static Image scrollbarImage;
   public static Image topBarImage;
   public static Image dialogImage;
   public static Image iconImage;
   public static Image fontImage;
   public static Image menuImage;
   public static Image cursorImage;
   public static Image boardImage;
   public static Image shadowImage;
   public static Image frameImage;
   public static Image buttonImage;
   public static Image highlightImage;
   public static Image effectImage;
   public static Image mageImage;
   public static Image[][] pieceImages = new Image[2][6];
   /**
    * Result: 0 while playing, 1 when side 0 won, 2 when side 1 won or side 0 gave up, 3 while the
    * prompt raised by the no-capture countdown is shown.
    */
   private short outcome = 0;
   /**
    * Base of finalScore, chosen in settleScore from timeLimit.
    */
   public static int scoreTarget = 0;
   /**
    * Raised on every timeout by an amount set by timeLimit, and subtracted in finalScore.
    */
   public static int bonusScore = 0;
   /**
    * Value of side 0's surviving pieces, summed in settleScore.
    */
   public static int sumScore = 0;
   /**
    * scoreTarget + sumScore - bonusScore. settleScore compares it with GameMain.scores.
    */
   private static int finalScore = 0;
   /**
    * Timeouts counted during play, capped at 25.
    */
   public static int comboCount = 0;
   /**
    * Highlighted choice on the portrait screen: 0-5 are portraits and 6 is the random button.
    */
   private static int cursorIndex = 0;
   /**
    * Portrait, 2 or 3, that the vertical keys return to when leaving the random button.
    */
   private static int lastChoice = 2;
   /**
    * Portrait index chosen for side 0.
    */
   public static int firstPick = 0;
   /**
    * Portrait index chosen for side 1.
    */
   public static int secondPick = 0;
   /**
    * Step of the end-of-game sequence. Steps 0 and 2 pause, steps 1 and 3 show the first and then
    * the second character's line, and step 4 ends the sequence.
    */
   private static int subMenuState = 0;
   /**
    * Seconds per timed turn, counted as ten frameTick steps each. 0 means no clock.
    */
   public static int timeLimit = 0;
   /**
    * Pass counter. Each nextScreen pass raises it except while the pause panel is open, and states
    * reset it to time their animations.
    */
   private static int frameTick = 0;
   /**
    * Pause panel animation step. It grows each pass while the panel is open and shrinks back to 0
    * while the panel closes.
    */
   private static int animStep = 0;
   /**
    * frameTick at which the current turn's clock started.
    */
   private static int lastTickFrame = 0;
   /**
    * Number of tiles in the strip drawn at y+168 on the play screen.
    */
   private static int loadingCount = 21;
   /**
    * When set, keys drive both sides, the search is skipped, a stalled side loses, and settleScore
    * does nothing.
    */
   public static boolean networkMode = false;
   /**
    * True only while the ChessScreen 7 visit runs from showCanvas.
    */
   public static boolean loading = false;
   /**
    * True while the in-game yes/no menu is shown. Sheets 4 and 12 replace 5 and 8 while it is
    * open.
    */
   private static boolean menuOpen = false;
   /**
    * True while the pause panel is shown; frameTick stops while it is true.
    */
   private static boolean pauseOpen = false;
   /**
    * Set to close the pause panel. animStep then counts down before the panel goes away.
    */
   private static boolean pauseConfirm = false;
   /**
    * Menu choice; true highlights the first button.
    */
   private static boolean menuChoiceYes = true;
   /**
    * True while the give-up question is shown inside the menu.
    */
   private static boolean quitPrompt = false;
   /**
    * Answer to the give-up question; true gives up.
    */
   private static boolean quitChoice = false;
   /**
    * True while a yes/no dialog from sheet 6 is shown. Key handling then routes arrows and the
    * fire key to that dialog.
    */
   public static boolean gameOver = false;
   /**
    * True while a capture caption or the end-of-game sequence is on screen. Keys are ignored
    * meanwhile.
    */
   private static boolean showResult = false;
   /**
    * True for the 15 frames after a timeout, while the clock image replaces the digits.
    */
   private static boolean timerFlash = false;
   /**
    * True when settleScore placed the result in the score table. State 5 then moves on to the
    * table.
    */
   public static boolean scoreSaved = false;
   /**
    * Answer on the end-of-game prompt: true returns to the portrait screen (state 1), false leaves
    * through state 6.
    */
   public static boolean soundOn = true;
   /**
    * True while the random button is cycling through portraits before it commits a pick.
    */
   private static boolean pendingPick = false;
   private static boolean firstPicked = false;
   private static boolean secondPicked = false;
   /**
    * Set when the outcome 3 prompt is accepted. The ending banner then shows, and after 30 frames
    * the end path runs.
    */
   private static boolean exitRequested = false;
   /**
    * Whether each side's portrait index is odd. render adds it to the second frame of the capture
    * caption.
    */
   private static boolean[] sideFlags = new boolean[]{false, false};
   /**
    * Screen x of each square, per row. The rows widen toward row 3 so the board is drawn in
    * perspective. render adds these to Messages.offset, or to GameMain.offsetX for the cursor.
    */
   private static int[][] squareX = new int[][]{{24, 50, 76, 102, 132, 158, 184, 210}, {18, 46, 74, 102, 132, 160, 188, 216}, {15, 44, 73, 102, 132, 161, 190, 219}, {12, 42, 72, 102, 132, 162, 192, 222}};
   /**
    * Screen y of each board row, 24 pixels apart.
    */
   private static int[] rowY = new int[]{60, 84, 108, 132};
   /**
    * Frames of the five-part capture caption, indexed by victim rank - 1. Only the fourth frame
    * differs per rank, and render adds the victim's side to it.
    */
   private static int[][] pieceFrames = new int[][]{{0, 1, 3, 4, 6}, {0, 1, 3, 7, 6}, {0, 1, 3, 9, 6}, {0, 1, 3, 11, 6}, {0, 1, 3, 13, 6}, {0, 1, 3, 15, 6}, {0, 1, 3, 17, 6}};
   /**
    * Per portrait (0-5), two frame sequences: [0] is shown when that character's side won and [1]
    * when it lost. Frames past the sixth wrap to a second row.
    */
   private static int[][][] unitFrames = new int[][][]{{{19, 20, 3, 21, 22, 23, 24, 25, 26, 6}, {42, 58, 59, 19, 60, 3, 6}}, {{27, 6, 28, 29, 30, 6, 26, 31, 32}, {24, 61, 6, 42, 62, 54, 36, 44, 57, 63}}, {{33, 34, 32, 35, 35, 6, 36, 26, 37, 6}, {1, 64, 65, 66, 67, 36, 68, 69, 70, 63}}, {{38, 39, 40, 41, 32, 42, 43, 1, 44, 45}, {71, 63, 52, 72, 73, 25, 3, 63}}, {{46, 47, 48, 49, 22, 50, 51, 32, 50, 51}, {74, 75, 76, 22, 77, 78, 32, 77, 78, 32}}, {{1, 32, 32, 52, 53, 54, 24, 55, 56, 57}, {79, 80, 43, 22, 36, 53, 10, 81, 32}}};
   /**
    * Frame on sheet 8 drawn after each unitFrames sequence, per portrait and line.
    */
   private static int[][] unitOffsets = new int[][]{{0, 4}, {4, 1}, {6, 1}, {0, 3}, {2, 4}, {0, 3}};
   /**
    * Tens and units of the seconds left, drawn as frames 14 + digit.
    */
   private static int[] countdownDigits = new int[2];
   /**
    * Values copied into the new GameMain.records row when settleScore places a score.
    */
   private static int[] scoreRecord = new int[]{0, 0, 0};
   /**
    * Tag of each sheet index for TileSheet.create in loadImage. It must stay parallel to
    * altImageTags.
    */
   private static String[] primaryImageTags = new String[]{"t_mu", "t_submu", "t_elm", "t_wd", "t_bd", "t_dlg", "t_dlgsl", "t_ef", "t_face", "t_fl", "t_hit", "t_name", "t_sb", "t_stg", "t_tl", "t_fr", "t_update"};
   /**
    * Second tag of each sheet index, passed to SpriteAtlas.create.
    */
   private static String[] altImageTags = new String[]{"a_mu", "a_submu", "a_elm", "a_wd", "a_bd", "a_dlg", "a_dlgsl", "a_ef", "a_face", "a_fl", "a_hit", "a_name", "a_sb", "a_stg", "a_tl", "a_fr", "a_update"};

   public ChessScreen2() {
      // Requests a garbage collection when the screen object is made.
      System.gc();
   }

   /**
    * Draws the scene for screenState from the shared fields, then drawFrame masks everything
    * outside the 240 by 240 playfield. It changes no game state except the timerFlash reset on the
    * clock.
    */
   protected final void render(Graphics graphics) {
      switch(screenState) {
      case 1: {
         setColorRgb(graphics, 141, 122, 107);
         // Portrait screen: plain background, border tiles, then the portraits.
         graphics.fillRect(GameMain.offsetX - 12 + 48, GameMain.offsetY, 168, 144);
         for (int i = 0; i < 7; i++) {
            sprites[12].drawFrame(graphics, 27, GameMain.offsetX + 36 + i * 24, GameMain.offsetY + 240 - 96);
         }
         for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 4; j++) {
               sprites[12].drawFrame(graphics, 0, GameMain.offsetX - 12 + i * 216, GameMain.offsetY - 12 + j * 66);
            }
         }
         for (int i = 0; i < 10; i++) {
            sprites[12].drawFrame(graphics, i == 0 ? 18 : (i == 9 ? 20 : 19), GameMain.offsetX + i * 24, GameMain.offsetY + 216);
         }
         for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 4; j++) {
               // Slots (1,2) and (1,3) are skipped, so six portraits sit four above two, with
               // index = row*4 + col.
               if ((i != 1 || j != 2) && (i != 1 || j != 3)) {
                  int sheet = 11;
                  int frame = 12;
                  // Picked portraits get sheet 15 frames: frame 1 for the first pick and frame 0
                  // for the second.
                  if (firstPicked) {
                     if ((i << 2) + j == firstPick) {
                        sheet = 15;
                        frame = 1;
                     } else if (secondPicked && (i << 2) + j == secondPick) {
                        sheet = 15;
                        frame = 0;
                     }
                  }
                  sprites[sheet].drawFrame(graphics, frame, GameMain.offsetX + j * 60, GameMain.offsetY + 24 + i * 96);
                  clipScreen(graphics);
                  drawImage(graphics, pieceImages[0][(i << 2) + j], GameMain.offsetX + j * 60, GameMain.offsetY + 24 + i * 96);
               }
            }
         }
         // While the trial limit applies, portraits 2 to 5 are covered, matching resetCursor,
         // which keeps the cursor on 0 and 1.
         if (GameMain.sponsored && !SaveStore.isFinished()) {
            for (int i = 0; i < 2; i++) {
               for (int j = 0; j < 4; j++) {
                  if (i == 0 && j > 1 || i == 1 && j < 2) {
                     sprites[15].drawFrame(graphics, 0, GameMain.offsetX + j * 60, GameMain.offsetY + 24 + i * 96);
                  }
               }
            }
         }
         sprites[11].drawFrame(graphics, 13, GameMain.offsetX + 120, GameMain.offsetY + 126);
         sprites[11].drawFrame(graphics, 1, GameMain.offsetX + 132, GameMain.offsetY + 132);
         int[][] frameOrigins = new int[][]{{0, 4}, {10, 4}, {20, 4}, {30, 4}, {0, 20}, {10, 20}, {20, 21}};
         // Four cursor corners framed in 6-pixel units from frameOrigins[cursorIndex]. For
         // example, cursorIndex 1 has origin (10, 4), so the corners sit at x 60 and 108, y 24 and
         // 108. The random button (6) gets a wide, short 18 by 4 unit box.
         if (!firstPicked || !secondPicked) {
            for (int i = 0; i < 2; i++) {
               for (int j = 0; j < 2; j++) {
                  sprites[11].drawFrame(graphics, 16 + j * 2 + i, GameMain.offsetX + frameOrigins[cursorIndex][0] * 6 + i * (cursorIndex == 6 ? 18 : 8) * 6, GameMain.offsetY + frameOrigins[cursorIndex][1] * 6 + j * (cursorIndex == 6 ? 4 : 14) * 6);
               }
            }
         }
         for (int i = 0; i < 2; i++) {
            sprites[11].drawFrame(graphics, 14, GameMain.offsetX + 120, GameMain.offsetY + 168 + i * 24);
            // Label frames for the two name rows: frame 2 for both in network play, otherwise
            // frames 2 and 3.
            sprites[11].drawFrame(graphics, 2 + (networkMode ? 0 : i), GameMain.offsetX + 120, GameMain.offsetY + 168 + i * 24);
            sprites[11].drawFrame(graphics, 15, GameMain.offsetX + 168, GameMain.offsetY + 168 + i * 24);
            // The first name row shows firstPick once chosen, otherwise the cursor's portrait. The
            // second shows the cursor only after the first pick. A row is left blank while the
            // cursor is on the random button.
            if ((i != 0 || firstPicked || cursorIndex != 6) && (i != 1 || firstPicked && (!firstPicked || cursorIndex != 6))) {
               sprites[11].drawFrame(graphics, 4 + (i == 0 && firstPicked ? firstPick : cursorIndex), GameMain.offsetX + 168, GameMain.offsetY + 168 + i * 24);
            }
         }
         clipScreen(graphics);
         drawImage(graphics, topBarImage, GameMain.offsetX, GameMain.offsetY);
         sprites[11].drawFrame(graphics, 0, GameMain.offsetX + 72, GameMain.offsetY);
         break;
      }
      case 2:
         // Opening animation; every step is timed by frameTick, reset to 0 when this state starts.
         setColorRgb(graphics, 141, 122, 107);
         graphics.fillRect(GameMain.offsetX, GameMain.offsetY, 240, 240);
         for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2; j++) {
               sprites[9].drawFrame(graphics, (i << 1) + j, GameMain.offsetX - 12 + j * 132, GameMain.offsetY + 180 + i * 36);
            }
         }
         // Stripes blink from tick 5, the left column on odd ticks and the right on even ones, and
         // both stay lit from tick 13.
         if (5 <= frameTick) {
            for (int i = 0; i < 2; i++) {
               if (frameTick % 2 == 1 && i == 0 || frameTick % 2 == 0 && i == 1 || 13 <= frameTick) {
                  for (int j = 0; j < 3; j++) {
                     for (int k = 0; k < 8; k++) {
                        sprites[13].drawFrame(graphics, 10, GameMain.offsetX + 18 + i * 132 + j * 24, GameMain.offsetY + k * 24);
                     }
                  }
               }
            }
         }
         for (int i = 0; i < 2; i++) {
            sprites[13].drawFrame(graphics, 3, GameMain.offsetX - 6 + i * 132, GameMain.offsetY + 186);
            sprites[11].drawFrame(graphics, 4 + (i == 0 ? firstPick : secondPick), GameMain.offsetX + 18 + i * 132, GameMain.offsetY + 204);
            clipScreen(graphics);
            drawImage(graphics, pieceImages[1][i == 0 ? firstPick : secondPick], GameMain.offsetX + 6 + i * 132, GameMain.offsetY + 42);
         }
         for (int i = 0; i < 2; i++) {
            // Curtain columns per side shrink as 7 - 2*(frameTick - 1) until tick 3, then stay at
            // 1. For example, tick 2 draws 5 columns 18 pixels apart.
            for (int j = 0; j < (frameTick < 4 ? 7 - (frameTick - 1 << 1) : 1); j++) {
               for (int k = 0; k < 6; k++) {
                  sprites[13].drawFrame(graphics, 4 + (i << 1), GameMain.offsetX - 12 + i * 240 + j * ((i == 0 ? 3 : -3) * 6), GameMain.offsetY - 24 + k * 42);
               }
               sprites[13].drawFrame(graphics, 5 + (i << 1), GameMain.offsetX - 12 + i * 240 + j * ((i == 0 ? 3 : -3) * 6), GameMain.offsetY + 228);
            }
         }
         for (int i = 0; i < 2; i++) {
            sprites[13].drawFrame(graphics, i, GameMain.offsetX - 12 + i * 204, GameMain.offsetY + 6);
         }
         for (int i = 0; i < 9; i++) {
            sprites[13].drawFrame(graphics, 2, GameMain.offsetX - 18 + i * 30, GameMain.offsetY - 12);
         }
         // From tick 14 to 17 the two halves slide inward through slidePositions, in 6-pixel
         // units. Frames 0 to 2 then flash in place until the state moves on at tick 40.
         if (14 <= frameTick && frameTick < 18) {
            int[][] slidePositions = new int[][]{{-7, 37}, {3, 27}, {8, 22}, {10, 20}};
            for (int i = 0; i < 2; i++) {
               sprites[7].drawFrame(graphics, i + 3, GameMain.offsetX + slidePositions[frameTick - 14][i] * 6, GameMain.offsetY + 102);
            }
         }
         if (frameTick == 17 || frameTick == 20) {
            sprites[7].drawFrame(graphics, 0, GameMain.offsetX + 90, GameMain.offsetY + 102);
         }
         if (frameTick == 18 || frameTick == 19) {
            sprites[7].drawFrame(graphics, 1, GameMain.offsetX + 60, GameMain.offsetY + 84);
         }
         if (frameTick > 18) {
            sprites[7].drawFrame(graphics, 2, GameMain.offsetX + 72, GameMain.offsetY + 102);
         }
         break;
      case 3:
         // Play screen, drawn back to front: strip, grid, board, overlays, panels and dialogs.
         for (int i = 0; i < loadingCount; i++) {
            sprites[2].drawFrame(graphics, 88, GameMain.offsetX + i * 12, GameMain.offsetY + 168);
         }
         clipScreen(graphics);
         // The grid shows during play or during the outcome 3 prompt, during the end sequence, and
         // always in network play. It is hidden once the ending banner is up.
         if (!exitRequested && (outcome == 0 || outcome == 3 || (outcome == 1 || outcome == 2) && showResult || networkMode)) {
            drawImage(graphics, gridImage, GameMain.offsetX - 12, GameMain.offsetY + 48);
         }
         // The board is drawn unless the ending banner has taken over. Otherwise the else branch
         // draws the banner.
         if (outcome != 1 && outcome != 2 && !exitRequested || showResult || networkMode) {
            // Once the pause panel is fully out (animStep 5 or more), the board is not drawn under
            // it.
            if (!pauseOpen || animStep < 5) {
               boolean animateSelection = true;
               for (int i = 0; i < 4; i++) {
                  for (int j = 0; j < 8; j++) {
                     switch (board[i][j]) {
                     case 1:
                        // Face-down square: back frame 33 + row, so each row has its own
                        // perspective frame.
                        sprites[2].drawFrame(graphics, i + 33, Messages.offset + squareX[i][j], GameMain.offsetY + rowY[i]);
                        break;
                     case 2:
                     case 3: {
                        int label = Integer.parseInt(pieceLabels[i][j]);
                        // Face-up square: base frame 37 + row, or 41 + row for labels 1-7, then
                        // glyph label - 1 six pixels to the right.
                        sprites[2].drawFrame(graphics, i + 37 + (label > 7 ? 0 : 4), Messages.offset + squareX[i][j], GameMain.offsetY + rowY[i]);
                        sprites[2].drawFrame(graphics, label - 1, Messages.offset + squareX[i][j] + 6, GameMain.offsetY + rowY[i]);
                        // Markers show only while the selection is live and its side is
                        // key-driven.
                        if (actionState == 3 && moveValid && (networkMode || !networkMode && turn == 0)) {
                           for (int d = 1; d < threatMap[0].length; d++) {
                              if (threatMap[0][d] > 0) {
                                 int dx = getOffset("x", 0, d);
                                 int dy = getOffset("y", 0, d);
                                 // The target square comes from the selected square's index plus
                                 // the signed distance from getOffset. For example, index 10 (row
                                 // 1, col 2) with capture distance 3 to the right gives row 1, col
                                 // 5.
                                 int targetCol = threatMap[0][0] % 8 + dx;
                                 int targetRow = threatMap[0][0] / 8 + dy;
                                 if (board[targetRow][targetCol] == 2) {
                                    for (int cy = 0; cy < 2; cy++) {
                                       for (int cx = 0; cx < 2; cx++) {
                                          int shiftX = 0;
                                          int shiftY = 0;
                                          if (cursor[0] == targetRow && cursor[1] == targetCol) {
                                             animateSelection = false;
                                             if (cx == 0) {
                                                // When the cursor rests on a capture target, its
                                                // corners jitter by frameTick % 4 and the selection
                                                // corners stop moving. For example, tick 6 shifts
                                                // the corners by 2 and -2.
                                                shiftX = 1 * frameTick % 4;
                                                shiftY = 1 * frameTick % 4;
                                             } else {
                                                shiftX = -1 * frameTick % 4;
                                                shiftY = -1 * frameTick % 4;
                                             }
                                          }
                                          sprites[2].drawFrame(graphics, 28 + cy * 2 + cx, Messages.offset - 6 + squareX[targetRow][targetCol] + cx * 30 + shiftX, GameMain.offsetY - 6 + rowY[targetRow] + cy * 24 + shiftY);
                                       }
                                    }
                                 }
                              }
                              if (threatMap[1][d] > 0) {
                                 int dx = getOffset("x", 1, d);
                                 int dy = getOffset("y", 1, d);
                                 int targetCol = threatMap[1][0] % 8 + dx;
                                 int targetRow = threatMap[1][0] / 8 + dy;
                                 // A step marker (frame 32) is drawn on each empty neighbour
                                 // recorded in threatMap row 1.
                                 if (board[targetRow][targetCol] == 0) {
                                    sprites[2].drawFrame(graphics, 32, Messages.offset + squareX[targetRow][targetCol], GameMain.offsetY + rowY[targetRow]);
                                 }
                              }
                           }
                        }
                        break;
                     }
                     default:
                        break;
                     }
                  }
               }
               if (outcome != 1 && outcome != 2 && !exitRequested) {
                  for (int i = 0; i < 2; i++) {
                     for (int j = 0; j < 2; j++) {
                        int shiftX = 0;
                        int shiftY = 0;
                        if (animateSelection) {
                           // Corners start 4 pixels inward and close in with frameTick % 4. For
                           // example, tick 5 puts the left corner at +3 and the right at -3, so
                           // the corners repeat every four ticks.
                           shiftX = ((j == 0 ? 1 : -1) << 2) + (j == 0 ? -1 : 1) * frameTick % 4;
                           shiftY = ((i == 0 ? 1 : -1) << 2) + (i == 0 ? -1 : 1) * frameTick % 4;
                        }
                        if (board[selectedSquare[0]][selectedSquare[1]] == 3 && (networkMode || !networkMode && turn == 0)) {
                           sprites[2].drawFrame(graphics, 24 + i * 2 + j, Messages.offset - 6 + squareX[selectedSquare[0]][selectedSquare[1]] + j * 30 + shiftX, GameMain.offsetY - 6 + rowY[selectedSquare[0]] + i * 24 + shiftY);
                        }
                     }
                  }
               }
               // Cursor arrow 12 pixels above the square: frame 60 while a piece is selected,
               // otherwise frame 59.
               sprites[2].drawFrame(graphics, board[selectedSquare[0]][selectedSquare[1]] == 3 ? 60 : 59, GameMain.offsetX + squareX[cursor[0]][cursor[1]], GameMain.offsetY + rowY[cursor[0]] - 12);
            }
            clipScreen(graphics);
            if (pauseOpen) {
               // animStep 1 to 4 slides the panel down 36 pixels per step from 96 above the board.
               // From 5 on it rests at y+48.
               if (animStep >= 1 && animStep < 5) {
                  for (int i = 0; i < 11; i++) {
                     drawImage(graphics, panelImage, GameMain.offsetX + i * 24, GameMain.offsetY - 96 + (animStep - 1) * 36);
                  }
               } else if (animStep >= 5) {
                  for (int i = 0; i < 11; i++) {
                     drawImage(graphics, panelImage, GameMain.offsetX + i * 24, GameMain.offsetY + 48);
                  }
                  if (animStep > 10) {
                     // Slots are indexed by captured label - 1 (labels 1-14), in 6-pixel units.
                     // Each placed icon shifts its slot 3 units, so repeats of one label sit 18
                     // pixels apart. For example, two captured label-7 pieces land at units 2 and
                     // 5.
                     int[][] leftSlots = new int[][]{{16, 5}, {10, 5}, {4, 5}, {14, 8}, {8, 8}, {2, 8}, {4, 11}, {16, 5}, {10, 5}, {4, 5}, {14, 8}, {8, 8}, {2, 8}, {4, 11}};
                     int[][] rightSlots = new int[][]{{7, 2}, {13, 2}, {19, 2}, {9, 5}, {15, 5}, {21, 5}, {19, 8}, {7, 2}, {13, 2}, {19, 2}, {9, 5}, {15, 5}, {21, 5}, {19, 8}};
                     for (int i = 0; i < 16; i++) {
                        if (capturedIds[0][i] != 0) {
                           // The captures of the "b" side use frame 4 on the left, and those of
                           // the "r" side use frame 3 on the right, whichever side index made
                           // them.
                           if (playerColors[0] == "b") {
                              sprites[4].drawFrame(graphics, 4, GameMain.offsetX - 12 + leftSlots[capturedIds[0][i] - 1][0] * 6, GameMain.offsetY + 60 + leftSlots[capturedIds[0][i] - 1][1] * 6);
                              leftSlots[capturedIds[0][i] - 1][0] += 3;
                           } else {
                              sprites[4].drawFrame(graphics, 3, GameMain.offsetX + 240 - 144 + rightSlots[capturedIds[0][i] - 1][0] * 6, GameMain.offsetY + 54 + rightSlots[capturedIds[0][i] - 1][1] * 6);
                              rightSlots[capturedIds[0][i] - 1][0] -= 3;
                           }
                        }
                        if (capturedIds[1][i] != 0) {
                           if (playerColors[0] == "b") {
                              sprites[4].drawFrame(graphics, 3, GameMain.offsetX + 240 - 144 + rightSlots[capturedIds[1][i] - 1][0] * 6, GameMain.offsetY + 54 + rightSlots[capturedIds[1][i] - 1][1] * 6);
                              rightSlots[capturedIds[1][i] - 1][0] -= 3;
                           } else {
                              sprites[4].drawFrame(graphics, 4, GameMain.offsetX - 12 + leftSlots[capturedIds[1][i] - 1][0] * 6, GameMain.offsetY + 60 + leftSlots[capturedIds[1][i] - 1][1] * 6);
                              leftSlots[capturedIds[1][i] - 1][0] += 3;
                           }
                        }
                     }
                  }
                  // The left header slides in over animStep 6 to 8 and the right one over 7 to 9.
                  // The centre piece appears from 8 and settles at 9.
                  if (6 <= animStep && animStep < 9) {
                     int[] leftSlide = new int[]{-16, -9, -2};
                     if (animStep == 8) {
                        sprites[4].drawFrame(graphics, 2, GameMain.offsetX + (23 + leftSlide[animStep - 6] - 4) * 6, GameMain.offsetY + 120);
                     }
                     sprites[4].drawFrame(graphics, 0, GameMain.offsetX + leftSlide[animStep - 6] * 6, GameMain.offsetY + 60);
                  } else if (animStep >= 9) {
                     sprites[4].drawFrame(graphics, 0, GameMain.offsetX - 12, GameMain.offsetY + 60);
                  }
                  if (7 <= animStep && animStep < 10) {
                     int[] rightSlide = new int[]{8, 16, 24};
                     sprites[4].drawFrame(graphics, 1, GameMain.offsetX + 240 - rightSlide[animStep - 7] * 6, GameMain.offsetY + 54);
                  } else if (animStep >= 10) {
                     sprites[4].drawFrame(graphics, 1, GameMain.offsetX + 240 - 144, GameMain.offsetY + 54);
                  }
                  if (animStep >= 9) {
                     sprites[4].drawFrame(graphics, 2, GameMain.offsetX + 114, GameMain.offsetY + 120);
                  }
               }
            }
         } else {
            // Ending banner: outcome 1 and 2 pick their own title and message, and any other case,
            // as after accepting the outcome 3 prompt, keeps frames 2 and 6.
            int titleFrame = 2;
            int messageFrame = 6;
            if (outcome == 1) {
               titleFrame = 0;
               messageFrame = 3;
            } else if (outcome == 2) {
               titleFrame = 1;
               messageFrame = 5;
            }
            for (int i = 0; i < 10; i++) {
               sprites[3].drawFrame(graphics, 16, GameMain.offsetX + i * 24, GameMain.offsetY + 42);
            }
            // The banner widens by three 12-pixel tiles per tick: 2, 5, 8 and so on, up to 17 at
            // tick 5, then 20 tiles (240 pixels).
            drawTiled(graphics, 3, 7, GameMain.offsetX, GameMain.offsetY + 48, 12, frameTick < 6 ? 2 + 3 * frameTick : 20, 9);
            if (frameTick > 7) {
               sprites[3].drawFrame(graphics, titleFrame, GameMain.offsetX + 84, GameMain.offsetY + 66);
            }
            if (frameTick > 10) {
               if (outcome == 1) {
                  // The side 0 win message is drawn in two pieces: message frame 3, then frame 4
                  // 66 pixels to its right.
                  sprites[3].drawFrame(graphics, messageFrame, GameMain.offsetX + 51, GameMain.offsetY + 90);
                  sprites[3].drawFrame(graphics, 4, GameMain.offsetX + 51 + 66, GameMain.offsetY + 90);
               } else {
                  // Other messages are centred by the frame's own width.
                  sprites[3].drawFrame(graphics, messageFrame, GameMain.offsetX + (240 - sprites[3].getFrameWidth(messageFrame)) / 2, GameMain.offsetY + 90);
               }
            }
         }
         clipScreen(graphics);
         drawImage(graphics, backgroundImage, GameMain.offsetX - 12, GameMain.offsetY - 12);
         sprites[2].drawFrame(graphics, 89, Messages.offset, GameMain.offsetY + 198);
         // Name plates: frame 61 before colours are known, then frame 70 under the "b" side and
         // frame 79 under the "r" side. Each plate shows that side's portrait on top.
         for (int i = 0; i < 2; i++) {
            int nameFrame;
            if (firstTurn) {
               nameFrame = 61;
            } else if (playerColors[0] == "b") {
               if (i != 0) {
                  nameFrame = 79;
               } else {
                  nameFrame = 70;
               }
            } else if (i == 0) {
               nameFrame = 79;
            } else {
               nameFrame = 70;
            }
            drawTiled(graphics, 2, nameFrame, GameMain.offsetX + i * 168, GameMain.offsetY + 162, 12, 6, 7);
            clipScreen(graphics);
            drawImage(graphics, pieceImages[0][i == 0 ? firstPick : secondPick], GameMain.offsetX + i * 168 + 6, GameMain.offsetY + 162 - 6);
         }
         if (timeLimit > 0) {
            // The clock shows on side 0's offline turn during play, and also while outcome is 3.
            if (!networkMode && turn == 0 && outcome == 0 || outcome == 3) {
               if (timerFlash) {
                  // After a timeout, the clock image shows for 15 frames; then the flag clears and
                  // the turn's clock starts again from this frame.
                  if (frameTick - lastTickFrame < 15) {
                     drawImage(graphics, scrollbarImage, Messages.offset + 96, GameMain.offsetY + 198);
                  } else {
                     timerFlash = false;
                     lastTickFrame = frameTick;
                  }
               } else {
                  for (int i = 0; i < 2; i++) {
                     sprites[2].drawFrame(graphics, 14 + countdownDigits[i], Messages.offset + 114 + i * 18, GameMain.offsetY + 198);
                  }
               }
            }
            // A hint frame (45) is centred under the board whenever a clock is set, outside
            // network play, until the game ends.
            if (!networkMode && outcome != 1 && outcome != 2 && !exitRequested) {
               sprites[2].drawFrame(graphics, 45, GameMain.offsetX + (240 - sprites[2].getFrameWidth(45)) / 2, GameMain.offsetY + 216 + 3);
            }
         }
         if (menuOpen) {
            for (int i = 0; i < 2; i++) {
               for (int j = 0; j < 2; j++) {
                  // Each menu button is two tiles: frames 24 and 26 when highlighted, 21 and 23
                  // when not, with labels 47 and 46 on top.
                  sprites[12].drawFrame(graphics, (menuChoiceYes && i == 0 || !menuChoiceYes && i == 1 ? 24 : 21) + (j << 1), GameMain.offsetX + 72 + i * 48 + j * 24, GameMain.offsetY + 168);
               }
               sprites[2].drawFrame(graphics, 47 - i, GameMain.offsetX + 78 + i * 48, GameMain.offsetY + 168);
            }
         } else if (networkMode && outcome == 0 && !showResult) {
            // Network turn arrow: frame 82 or 83 sits over the mover's side and bobs by (frameTick
            // / 2 % 3) * 6 pixels. For example, tick 7 gives 1 step, so 6 pixels.
            sprites[5].drawFrame(graphics, 82 + turn, GameMain.offsetX + 66 + turn * 72 + (turn == 0 ? 1 : -1) * (frameTick / 2 % 3) * 6, GameMain.offsetY + 174);
         }
         if (GameMain.sponsored && !SaveStore.isFinished()) {
            // Centred by the width of the same text with the fixed number 30 in it, so the
            // position does not move as the count changes.
            drawOutlinedString(graphics, new StringBuffer().append("\u4f60\u9084\u5269\u4e0b").append(30 - moveCount).append("\u6b65").toString(), (getScreenWidth() - stringWidth(getDefaultFont(), "\u4f60\u9084\u5269\u4e0b30\u6b65")) / 2, GameMain.offsetY + 240 - GameMain.headerHeight, 5847566, 16777215);
         }
         // The yes/no dialog shows while gameOver holds, waiting 30 ticks after an end or after
         // outcome 3 before appearing.
         if (gameOver && (outcome != 3 || frameTick > 30) && (outcome != 1 && outcome != 2 || frameTick > 30)) {
            drawTiled(graphics, 6, 0, GameMain.offsetX + 48, GameMain.offsetY + 72, 12, 12, 4);
            for (int i = 0; i < 2; i++) {
               sprites[6].drawFrame(graphics, i + 9, GameMain.offsetX + 84 + i * 48, GameMain.offsetY + 96);
            }
            int questionFrame = 0;
            int choice = 0;
            // Question frame 14 is the outcome 3 prompt, 13 the give-up question, and 12 the
            // replay prompt. choice 0 puts the highlight under the first answer.
            if (outcome == 3) {
               questionFrame = 14;
               if (menuOption) {
                  choice = 0;
               } else {
                  choice = 1;
               }
            } else if (quitPrompt) {
               questionFrame = 13;
               if (quitChoice) {
                  choice = 0;
               } else {
                  choice = 1;
               }
            } else if (frameTick > 30) {
               questionFrame = 12;
               if (soundOn) {
                  choice = 0;
               } else {
                  choice = 1;
               }
            }
            sprites[6].drawFrame(graphics, questionFrame, GameMain.offsetX + 72, GameMain.offsetY + 72);
            sprites[6].drawFrame(graphics, 11, GameMain.offsetX + 102 + choice * 48, GameMain.offsetY + 108);
         }
         if (showResult) {
            if (outcome == 0) {
               drawTiled(graphics, 2, 48, GameMain.offsetX + 36, GameMain.offsetY + 138, 6, 28, 8);
               // Capture caption: frame 57 or 58 depending on the capturing side, then the five
               // caption frames for the piece just taken.
               sprites[2].drawFrame(graphics, turn == 0 ? 57 : 58, GameMain.offsetX + (turn == 0 ? 10 : 28) * 6, GameMain.offsetY + 180);
               int side;
               // side is 1 when the victim's labels are 8-14. Subtracting side * 7 then turns the
               // label into rank - 1. For example, label 12 gives pieceFrames[4].
               if (playerColors[0] == "b") {
                  if (turn != 0) {
                     side = 0;
                  } else {
                     side = 1;
                  }
               } else if (turn == 0) {
                  side = 0;
               } else {
                  side = 1;
               }
               for (int i = 0; i < 5; i++) {
                  // The caption reads capturedIds[turn] at capturedCount - 1. This is drawn before
                  // the loop switches turn, so it is the capturer's latest capture.
                  sprites[5].drawFrame(graphics, pieceFrames[capturedIds[turn][capturedCount[turn] - 1] - side * 7 - 1][i] + (i == 3 ? side : 0) + (sideFlags[1 - turn] && i == 1 ? 1 : 0), GameMain.offsetX + 48 + i * 24, GameMain.offsetY + 150);
               }
               sprites[8].drawFrame(graphics, 2, GameMain.offsetX + 168, GameMain.offsetY + 150);
               break;
            }
            // In the end sequence, only steps 1 and 3 draw a line; the other steps leave the
            // screen as it is.
            if (outcome != 1 && outcome != 2 || subMenuState != 1 && subMenuState != 3) {
               break;
            }
            int[] lines = new int[2];
            if (outcome == 1) {
               lines[0] = 0;
               lines[1] = 1;
            } else {
               lines[0] = 1;
               lines[1] = 0;
            }
            int character = subMenuState == 1 ? firstPick : secondPick;
            int line = lines[(subMenuState - 1) / 2];
            drawTiled(graphics, 2, 48, GameMain.offsetX + 36, GameMain.offsetY + 114, 6, 28, 12);
            sprites[2].drawFrame(graphics, subMenuState == 1 ? 57 : 58, GameMain.offsetX + (subMenuState == 1 ? 10 : 28) * 6, GameMain.offsetY + 180);
            for (int i = 0; i < unitFrames[character][line].length; i++) {
               // Frames past the sixth wrap to a second row 24 pixels lower, and the sheet 8 frame
               // follows the last one.
               sprites[5].drawFrame(graphics, unitFrames[character][line][i], GameMain.offsetX + 48 + (i - (i > 5 ? 6 : 0)) * 24, GameMain.offsetY + 126 + (i > 5 ? 24 : 0));
            }
            sprites[8].drawFrame(graphics, unitOffsets[character][line], GameMain.offsetX + 48 + (unitFrames[character][line].length - 6) * 24, GameMain.offsetY + 150);
         }
         break;
      default:
         break;
      }
      // Masks run last so nothing drawn off the 240 by 240 area stays visible.
      drawFrame(graphics);
   }

   /**
    * The whole screen lives inside this loop: each pass sleeps through tick or sleep. Only state 6
    * returns, handing over a new ChessScreen(1). Other screens are visited through setScreen calls
    * from inside the loop.
    */
   protected final GameEngine nextScreen() {
      GameMain.sounds[1].play(0);
      setLabels("", GameMain.strings[3]);
      while (true) {
         switch (screenState) {
         case 1:
            // Both portraits chosen: swap the portrait sheets for the match sheets, reset every
            // per-game field, deal the pieces, and go to the opening animation.
            if (firstPicked && secondPicked) {
               sleep(1000L);
               ChessScreen.loadImages(true, true, new int[]{0, 1, 2, 3, 4, 5, 6});
               topBarImage = null;
               sprites[15] = null;
               sprites[12] = null;
               ChessScreen.loadImages(false, false, new int[]{firstPick, secondPick});
               loadImage(9, GameMain.screen);
               loadImage(13, GameMain.screen);
               loadImage(7, GameMain.screen);
               screenState = 2;
               frameTick = 0;
               GameMain.sounds[2].play(1);
               menuOption = true;
               soundOn = true;
               menuChoiceYes = true;
               outcome = 0;
               actionState = 0;
               firstTurn = true;
               redCount = 16;
               blueCount = 16;
               freeSquares = 32;
               // The cursor starts on row 2, column 4.
               cursor[0] = 2;
               cursor[1] = 4;
               sideCounts[0] = 0;
               sideCounts[1] = 0;
               capturedCount[0] = 0;
               capturedCount[1] = 0;
               comboCount = 0;
               sumScore = 0;
               bonusScore = 0;
               scoreTarget = 0;
               cursorIndex = 0;
               animStep = 0;
               secondPicked = false;
               firstPicked = false;
               pendingPick = false;
               timerFlash = false;
               quitChoice = false;
               quitPrompt = false;
               pauseOpen = false;
               menuOpen = false;
               showResult = false;
               exitRequested = false;
               gameOver = false;
               scoreSaved = false;
               // ChessScreen.variantIndex selects 0, 10, 15 or 20. 0 turns off the countdown and its
               // penalties.
               int[] limits = new int[]{0, 10, 15, 20};
               timeLimit = limits[ChessScreen.variantIndex];
               for (int i = 0; i < 32; i++) {
                  usedFlags[i] = 0;
               }
               pieceCounts = new int[]{1, 2, 2, 2, 2, 2, 5};
               // 隨機洗牌放置32枚棋子
               for (int i = 0; i < 4; i++) {
                  for (int j = 0; j < 8; j++) {
                     // Draws label indexes until an unused one comes up; j-- retries the same
                     // square. It ends because the 32 labels fill the 32 squares exactly.
                     int index = randomInt(0, 32);
                     if (usedFlags[index] == 0) {
                        usedFlags[index] = 1;
                        pieceLabels[i][j] = pieceNames[index];
                     } else {
                        j--;
                     }
                  }
               }
               for (int i = 0; i < 4; i++) {
                  for (int j = 0; j < 8; j++) {
                     // Every square starts face down.
                     board[i][j] = 1;
                  }
               }
               for (int i = 0; i < 2; i++) {
                  for (int j = 0; j < 16; j++) {
                     sideOneIds[i][j] = 0;
                     sideZeroIds[i][j] = 0;
                     capturedIds[i][j] = 0;
                  }
               }
               // The first turn waits for side 0's flip, since turn keeps its value from the last
               // game.
               actionState = 2;
               clearKeyState();
               break;
            }
            if (pendingPick) {
               // Random button: for 10 ticks the cursor jumps to a random other portrait each
               // pass, then the one it lands on is committed.
               if (frameTick < 10) {
                  int count = 0;
                  // Candidates exclude the cursor's current portrait, and the first pick when
                  // there is one, so each pass visibly moves. That leaves 5 candidates for the
                  // first pick and 4 for the second.
                  int[] choices = new int[firstPicked ? 4 : 5];
                  for (int i = 0; i < 6; i++) {
                     if (firstPicked) {
                        if (i != firstPick && i != cursorIndex && count < 4) {
                           choices[count++] = i;
                        }
                     } else if (i != cursorIndex && count < 5) {
                        choices[count++] = i;
                     }
                  }
                  shuffle(choices);
                  cursorIndex = choices[0];
                  break;
               }
               pendingPick = false;
               if (firstPicked) {
                  secondPick = cursorIndex;
                  secondPicked = true;
                  // sideFlags records whether the chosen index is odd, the same rule the fire key
                  // applies.
                  if (secondPick % 2 == 0) {
                     sideFlags[1] = false;
                     break;
                  }
                  sideFlags[1] = true;
                  break;
               }
               firstPicked = true;
               firstPick = cursorIndex;
               // After the first pick, the cursor steps to the next portrait, wrapping 5 to 0.
               if (cursorIndex >= 5) {
                  cursorIndex = 0;
               } else {
                  cursorIndex++;
               }
               if (firstPick % 2 == 0) {
                  sideFlags[0] = false;
                  break;
               }
               sideFlags[0] = true;
            }
            break;
         case 2:
            // The opening animation runs 40 ticks, then the play sheets replace the portrait and
            // animation sheets.
            if (frameTick >= 40) {
               ChessScreen.loadImages(true, false, new int[]{firstPick, secondPick});
               sprites[9] = null;
               sprites[11] = null;
               sprites[13] = null;
               sprites[7] = null;
               ChessScreen.loadImages(false, true, new int[]{firstPick, secondPick});
               backgroundImage = SaveStore.loadImage("bg");
               panelImage = SaveStore.loadImage("bg1");
               gridImage = SaveStore.loadImage("grid");
               scrollbarImage = SaveStore.loadImage("sbt");
               loadImage(2, GameMain.screen);
               loadImage(5, GameMain.screen);
               loadImage(8, GameMain.screen);
               screenState = 3;
               fireKey = setLabels(GameMain.strings[2], GameMain.strings[1]) == -6 ? -7 : -6;
               SoundPlayer.stopCurrent();
               // The first timed turn starts counting from this frame.
               if (timeLimit > 0) {
                  lastTickFrame = frameTick;
               }
            }
            break;
         case 3:
            // Normal play runs here. The end sequence, with outcome 1 or 2 and showResult set, is
            // handled below instead.
            if (outcome != 1 && outcome != 2 || !showResult) {
               // While playing, or for the first 30 ticks after an end, the turn machinery runs.
               // After that the end path below takes over.
               if (outcome != 1 && outcome != 2 && !exitRequested || frameTick <= 30) {
                  actionSwitch: switch (actionState) {
                  case 2:
                     // After a capture display, wait a second and pass the turn. A trial reset
                     // instead drops the picks and skips this turn step.
                     if (showResult) {
                        sleep(1000L);
                        switchTurn();
                        if (resetRequested) {
                           showResult = false;
                           firstPicked = false;
                           secondPicked = false;
                           System.out.println("reset Selected");
                           break;
                        }
                     }
                     // Side 1's turn offline: the search ends by calling selectSquare, which
                     // either flips a square (turn passes) or selects a piece and leaves moveDir,
                     // moveType, moveRow and moveCol for the next pass.
                     if (!networkMode && turn == 1 && outcome == 0) {
                        if (showResult) {
                           showResult = false;
                        } else {
                           sleep(1000L);
                        }
                        // 電腦行棋
                        int dir = 0;
                        int best = 0;
                        int bestIndex = 0;
                        int found = 0;
                        // The search runs only once colours exist and side 1 has a face-up piece
                        // or nothing is left to flip. Otherwise a random face-down square is
                        // flipped.
                        if (!firstTurn && (sideCounts[1] != 0 || freeSquares == 0)) {
                           clearTargets(true, false);
                           // First try: a capture of a victim of rank 3 or better, whatever the
                           // risk.
                           for (int i = 0; i < sideCounts[1]; i++) {
                              int row = sideOneIds[1][i] / 8;
                              int col = sideOneIds[1][i] % 8;
                              computeThreats(i, sideOneIds[0][i], row, col);
                           }
                           for (int i = 0; i < sideCounts[1]; i++) {
                              // The lowest victim rank number wins, and a later piece wins ties.
                              // For example, victims of rank 3 and 2 pick the rank 2 capture.
                              if (targetInfo[1][i] <= 3) {
                                 if (targetInfo[0][i] != 0 && best == 0) {
                                    dir = targetInfo[0][i];
                                    best = targetInfo[1][i];
                                    bestIndex = i;
                                 } else if (targetInfo[0][i] != 0 && targetInfo[1][i] <= best) {
                                    dir = targetInfo[0][i];
                                    best = targetInfo[1][i];
                                    bestIndex = i;
                                 }
                              }
                           }
                           if (best != 0) {
                              int row = sideOneIds[1][bestIndex] / 8;
                              int col = sideOneIds[1][bestIndex] % 8;
                              selectSquare(row, col);
                              int distance;
                              // Labels 6 and 13 capture by jumping, so their distance comes from
                              // countGap; every other piece moves one square.
                              if (!pieceLabels[row][col].equals("6") && !pieceLabels[row][col].equals("13")) {
                                 distance = 1;
                              } else {
                                 distance = countGap(dir, row, col);
                              }
                              moveDir = dir;
                              moveType = distance;
                              moveRow = row;
                              moveCol = col;
                              // Leaves the action switch with the piece selected (actionState 3),
                              // so the next pass executes the planned move.
                              break;
                           }
                           // Second try: a piece of rank 3 or better that stands threatened
                           // escapes to a safe empty neighbour.
                           clearTargets(false, true);
                           for (int i = 0; i < sideCounts[1]; i++) {
                              int row = sideOneIds[1][i] / 8;
                              int col = sideOneIds[1][i] % 8;
                              movingColor = colorOf(pieceLabels[row][col]);
                              moveScores[i][0] = scoreSquare(sideOneIds[0][i], movingColor, row, col);
                           }
                           int index = 0;
                           aiSearch: while (true) {
                              if (index < sideCounts[1]) {
                                 // Skips pieces ranked below 3 and pieces whose own square is not
                                 // threatened.
                                 if (sideOneIds[0][index] > 3 || moveScores[index][0] != -1) {
                                    index++;
                                    continue;
                                 }
                                 int row = sideOneIds[1][index] / 8;
                                 int col = sideOneIds[1][index] % 8;
                                 computeMoves(index, sideOneIds[0][index], row, col);
                                 for (int k = 1; k < moveScores[0].length; k++) {
                                    // A 0 score marks an empty neighbour where no enemy can
                                    // capture and none can be captured.
                                    if (moveScores[index][k] == 0) {
                                       bestIndex = index;
                                       found = 1;
                                       break;
                                    }
                                 }
                                 if (found == 0) {
                                    index++;
                                    continue;
                                 }
                              }
                              if (found != 0) {
                                 int randomDir;
                                 do {
                                    // Draws random directions until the score is not negative.
                                    // This ends because a 0 was found for this piece.
                                    randomDir = randomInt(0, 4) + 1;
                                 } while (moveScores[bestIndex][randomDir] < 0);
                                 int row = sideOneIds[1][bestIndex] / 8;
                                 int col = sideOneIds[1][bestIndex] % 8;
                                 selectSquare(row, col);
                                 moveDir = randomDir;
                                 moveType = 1;
                                 moveRow = row;
                                 moveCol = col;
                                 break actionSwitch;
                              }
                              // Third try: any capture whose landing square is not threatened, or
                              // whose victim ranks at least as high as the attacker.
                              clearTargets(true, false);
                              for (int i = 0; i < sideCounts[1]; i++) {
                                 int row = sideOneIds[1][i] / 8;
                                 int col = sideOneIds[1][i] % 8;
                                 computeThreats(i, sideOneIds[0][i], row, col);
                              }
                              for (int i = 0; i < sideCounts[1]; i++) {
                                 if (targetInfo[0][i] != 0 && best == 0) {
                                    // For example, a rank 4 piece may take a rank 2 piece into
                                    // danger, since 2 <= 4, but not a rank 5 piece into danger.
                                    if (targetInfo[2][i] != -1 || targetInfo[2][i] == -1 && targetInfo[1][i] <= sideOneIds[0][i]) {
                                       dir = targetInfo[0][i];
                                       best = targetInfo[1][i];
                                       bestIndex = i;
                                    }
                                 } else if (targetInfo[0][i] != 0 && targetInfo[1][i] <= best && (targetInfo[2][i] != -1 || targetInfo[2][i] == -1 && targetInfo[1][i] <= sideOneIds[0][i])) {
                                    dir = targetInfo[0][i];
                                    best = targetInfo[1][i];
                                    bestIndex = i;
                                 }
                              }
                              if (best != 0) {
                                 int row = sideOneIds[1][bestIndex] / 8;
                                 int col = sideOneIds[1][bestIndex] % 8;
                                 selectSquare(row, col);
                                 int distance;
                                 if (!pieceLabels[row][col].equals("6") && !pieceLabels[row][col].equals("13")) {
                                    distance = 1;
                                 } else {
                                    distance = countGap(dir, row, col);
                                 }
                                 moveDir = dir;
                                 moveType = distance;
                                 moveRow = row;
                                 moveCol = col;
                                 break actionSwitch;
                              }
                              // Fourth try: a threatened piece ranked below 3 escapes to a safe
                              // empty neighbour.
                              clearTargets(false, true);
                              for (int i = 0; i < sideCounts[1]; i++) {
                                 int row = sideOneIds[1][i] / 8;
                                 int col = sideOneIds[1][i] % 8;
                                 movingColor = colorOf(pieceLabels[row][col]);
                                 moveScores[i][0] = scoreSquare(sideOneIds[0][i], movingColor, row, col);
                              }
                              for (int i = 0; i < sideCounts[1]; i++) {
                                 if (sideOneIds[0][i] > 3 && moveScores[i][0] == -1) {
                                    int row = sideOneIds[1][i] / 8;
                                    int col = sideOneIds[1][i] % 8;
                                    computeMoves(i, sideOneIds[0][i], row, col);
                                    for (int k = 1; k < moveScores[0].length; k++) {
                                       if (moveScores[i][k] == 0) {
                                          bestIndex = i;
                                          found = 1;
                                          break;
                                       }
                                    }
                                    if (found != 0) {
                                       break;
                                    }
                                 }
                              }
                              if (found != 0) {
                                 int randomDir;
                                 do {
                                    randomDir = randomInt(0, 4) + 1;
                                 } while (moveScores[bestIndex][randomDir] < 0);
                                 int row = sideOneIds[1][bestIndex] / 8;
                                 int col = sideOneIds[1][bestIndex] % 8;
                                 selectSquare(row, col);
                                 moveDir = randomDir;
                                 moveType = 1;
                                 moveRow = row;
                                 moveCol = col;
                                 break actionSwitch;
                              }
                              clearTargets(true, false);
                              for (int i = 0; i < sideCounts[0]; i++) {
                                 // Fifth try: flip a face-down square next to one of side 0's rank
                                 // 6 pieces.
                                 if (sideZeroIds[0][i] == 6) {
                                    int row = sideZeroIds[1][i] / 8;
                                    int col = sideZeroIds[1][i] % 8;
                                    if ((dir = countNeighbors(row, col)) != 0) {
                                       // executeMove from that piece's square with distance 1
                                       // lands on the face-down neighbour. selectSquare then flips
                                       // it and passes the turn.
                                       executeMove(dir, 1, row, col);
                                       break;
                                    }
                                 }
                              }
                              if (dir == 0) {
                                 for (int i = 0; i < sideCounts[0]; i++) {
                                    // Otherwise flip a face-down square that one of side 0's
                                    // pieces of rank 3 or better could reach by a jump.
                                    if (sideZeroIds[0][i] <= 3) {
                                       int row = sideZeroIds[1][i] / 8;
                                       int col = sideZeroIds[1][i] % 8;
                                       if ((dir = findJumpCandidate(row, col)) != 0) {
                                          executeMove(dir, countGap(dir, row, col), row, col);
                                          break;
                                       }
                                    }
                                 }
                                 if (dir == 0) {
                                    for (int i = 0; i < sideCounts[1]; i++) {
                                       // Otherwise flip a face-down square at jump distance from
                                       // one of side 1's own rank 6 pieces.
                                       if (sideOneIds[0][i] == 6) {
                                          int row = sideOneIds[1][i] / 8;
                                          int col = sideOneIds[1][i] % 8;
                                          if ((dir = findJumpCandidate(row, col)) != 0) {
                                             executeMove(dir, countGap(dir, row, col), row, col);
                                             break;
                                          }
                                       }
                                    }
                                    if (dir == 0) {
                                       // Otherwise flip a face-down square next to one of side 1's
                                       // pieces of rank 3 or better.
                                       int scan = 0;
                                       while (true) {
                                          if (scan < sideCounts[1]) {
                                             if (sideOneIds[0][scan] > 3) {
                                                scan++;
                                                continue;
                                             }
                                             int row = sideOneIds[1][scan] / 8;
                                             int col = sideOneIds[1][scan] % 8;
                                             if ((dir = countNeighbors(row, col)) == 0) {
                                                scan++;
                                                continue;
                                             }
                                             executeMove(dir, 1, row, col);
                                          }
                                          // No flip chosen: step to a safe square next to prey,
                                          // preferring the lowest positive score, that is the most
                                          // valuable capturable neighbour.
                                          if (dir == 0) {
                                             candidateCount = 0;
                                             clearTargets(false, true);
                                             for (int i = 0; i < sideCounts[1]; i++) {
                                                int row = sideOneIds[1][i] / 8;
                                                int col = sideOneIds[1][i] % 8;
                                                computeMoves(i, sideOneIds[0][i], row, col);
                                             }
                                             for (int i = 0; i < sideCounts[1]; i++) {
                                                for (int k = 1; k < moveScores[0].length; k++) {
                                                   // The first positive score starts the choice. A
                                                   // lower or equal score on another piece replaces it,
                                                   // and an equal score on the same piece adds its
                                                   // direction to the random pool of queuePick.
                                                   if (moveScores[i][k] > 0 && best <= 0) {
                                                      dir = queuePick(k, candidateCount);
                                                      candidateCount++;
                                                   } else {
                                                      if (moveScores[i][k] <= 0 || moveScores[i][k] > best) {
                                                         continue;
                                                      }
                                                      if (bestIndex == i && moveScores[i][k] == best) {
                                                         dir = queuePick(k, candidateCount);
                                                         candidateCount++;
                                                      } else {
                                                         dir = k;
                                                         candidateCount = 0;
                                                      }
                                                   }
                                                   best = moveScores[i][k];
                                                   bestIndex = i;
                                                }
                                             }
                                             if (best > 0) {
                                                int row = sideOneIds[1][bestIndex] / 8;
                                                int col = sideOneIds[1][bestIndex] % 8;
                                                selectSquare(row, col);
                                                moveDir = dir;
                                                moveType = 1;
                                                moveRow = row;
                                                moveCol = col;
                                                break;
                                             }
                                             // No square next to prey: step a random piece that
                                             // has any safe empty neighbour.
                                             int pieceTotal = sideCounts[1];
                                             int[] movable = new int[pieceTotal];
                                             int movableCount = 0;
                                             int hasFreeMove = 0;
                                             for (int i = 0; i < pieceTotal; i++) {
                                                for (int k = 1; k < moveScores[0].length; k++) {
                                                   if (moveScores[i][k] == 0) {
                                                      hasFreeMove = 1;
                                                      break;
                                                   }
                                                }
                                                if (hasFreeMove != 0) {
                                                   movable[movableCount++] = i;
                                                   hasFreeMove = 0;
                                                }
                                             }
                                             int choice;
                                             if ((choice = movableCount != 0 ? movable[randomInt(0, movableCount)] : -1) != -1) {
                                                int randomDir;
                                                do {
                                                   randomDir = randomInt(0, 4) + 1;
                                                } while (moveScores[choice][randomDir] < 0);
                                                int row = sideOneIds[1][choice] / 8;
                                                int col = sideOneIds[1][choice] % 8;
                                                selectSquare(row, col);
                                                moveDir = randomDir;
                                                moveType = 1;
                                                moveRow = row;
                                                moveCol = col;
                                                break;
                                             }
                                             // No safe step: take any capture, lowest victim rank
                                             // first, even into danger.
                                             clearTargets(true, false);
                                             for (int i = 0; i < sideCounts[1]; i++) {
                                                int row = sideOneIds[1][i] / 8;
                                                int col = sideOneIds[1][i] % 8;
                                                computeThreats(i, sideOneIds[0][i], row, col);
                                             }
                                             for (int i = 0; i < sideCounts[1]; i++) {
                                                if (targetInfo[0][i] != 0 && best == 0) {
                                                   dir = targetInfo[0][i];
                                                   best = targetInfo[1][i];
                                                   choice = i;
                                                } else if (targetInfo[0][i] != 0 && targetInfo[1][i] <= best) {
                                                   dir = targetInfo[0][i];
                                                   best = targetInfo[1][i];
                                                   choice = i;
                                                }
                                             }
                                             if (best != 0) {
                                                int row = sideOneIds[1][choice] / 8;
                                                int col = sideOneIds[1][choice] % 8;
                                                selectSquare(row, col);
                                                int distance;
                                                if (!pieceLabels[row][col].equals("6") && !pieceLabels[row][col].equals("13")) {
                                                   distance = 1;
                                                } else {
                                                   distance = countGap(dir, row, col);
                                                }
                                                moveDir = dir;
                                                moveType = distance;
                                                moveRow = row;
                                                moveCol = col;
                                                break;
                                             }
                                             // With nothing face down, a step into danger is
                                             // forced. The piece with the largest rank number is
                                             // given up, since a lower number is skipped.
                                             if (freeSquares == 0) {
                                                for (int i = 0; i < sideCounts[1]; i++) {
                                                   for (int k = 1; k < moveScores[0].length; k++) {
                                                      if (moveScores[i][k] == -1 && best == 0) {
                                                         dir = queuePick(k, candidateCount);
                                                         candidateCount++;
                                                      } else {
                                                         if (moveScores[i][k] != -1 || sideOneIds[0][i] < best) {
                                                            continue;
                                                         }
                                                         if (choice == i && sideOneIds[0][i] == best) {
                                                            dir = queuePick(k, candidateCount);
                                                            candidateCount++;
                                                         } else {
                                                            dir = k;
                                                            candidateCount = 0;
                                                         }
                                                      }
                                                      best = sideOneIds[0][i];
                                                      choice = i;
                                                   }
                                                }
                                                if (best != 0) {
                                                   int row = sideOneIds[1][choice] / 8;
                                                   int col = sideOneIds[1][choice] % 8;
                                                   selectSquare(row, col);
                                                   moveDir = dir;
                                                   moveType = 1;
                                                   moveRow = row;
                                                   moveCol = col;
                                                   break;
                                                }
                                                // Side 1 has no move at all with every piece face
                                                // up, so side 0 wins.
                                                outcome = 1;
                                                settleScore();
                                                showResult = true;
                                                gameOver = false;
                                                break;
                                             }
                                             // Leaves the search to flip a random square, which
                                             // exists because freeSquares is not 0 on this path.
                                             break aiSearch;
                                          }
                                          break;
                                       }
                                    }
                                 }
                              }
                              break actionSwitch;
                           }
                        }
                        pickRandomPiece();
                        break;
                     }
                     // On a key-driven turn, any capture display simply ends.
                     showResult = false;
                     break;
                  case 3:
                     if (!networkMode && turn == 1) {
                        // The search's plan: executeMove calls selectSquare on the destination,
                        // which sets up the step or capture and actionState 4.
                        executeMove(moveDir, moveType, moveRow, moveCol);
                     }
                     // In network play with every piece face up, a side none of whose pieces has
                     // a capture or an empty neighbour loses. That gives outcome 2 if it is side
                     // 0, and 1 otherwise.
                     if (networkMode && freeSquares == 0) {
                        int canMove = 0;
                        int[][] ids = turn == 0 ? sideZeroIds : sideOneIds;
                        clearTargets(true, true);
                        // Stops at the first piece of the mover's side that has a capture or an
                        // empty neighbour.
                        for (int i = 0; i < sideCounts[turn] && canMove == 0; i++) {
                           computeThreats(i, ids[0][i], ids[1][i] / 8, ids[1][i] % 8);
                           computeMoves(i, ids[0][i], ids[1][i] / 8, ids[1][i] % 8);
                           if (targetInfo[0][i] != 0) {
                              canMove = 1;
                           }
                           for (int k = 1; k < moveScores[i].length; k++) {
                              // Any value above -2 means computeMoves found an empty neighbour,
                              // whether safe or not.
                              if (moveScores[i][k] > -2) {
                                 canMove = 1;
                              }
                           }
                        }
                        if (canMove == 0) {
                           outcome = (short) (turn == 0 ? 2 : 1);
                           menuOpen = false;
                           showResult = true;
                           sprites[12] = null;
                           sprites[4] = null;
                           loadImage(5, GameMain.screen);
                           loadImage(8, GameMain.screen);
                        }
                     }
                     break;
                  case 4: {
                     // Applying a pending move: the start square empties first, and the mover's
                     // label is rewritten on the target below.
                     pieceLabels[moveFrom[0][0]][moveFrom[0][1]] = "0";
                     board[moveFrom[0][0]][moveFrom[0][1]] = 0;
                     if (moveKind == 0) {
                        GameMain.sounds[3].play(1);
                        SoundPlayer.vibrate(100);
                        showResult = true;
                        // Square indexes are row*8 + col, the form kept in the side lists.
                        int from = (moveFrom[0][0] << 3) + moveFrom[0][1];
                        int to = (moveFrom[1][0] << 3) + moveFrom[1][1];
                        // The victim's colour is read before its label is overwritten.
                        movingColor = colorOf(pieceLabels[moveFrom[1][0]][moveFrom[1][1]]);
                        int count = sideCounts[1 - turn];
                        int removed = 0;
                        // 從對方棋子列表移除被吃的棋子
                        if (turn == 0) {
                           // Removes the victim from the other side's list and closes the gap,
                           // keeping the rank order. For example, squares {3, 9, 17, 30} with to =
                           // 17 become {3, 9, 30, 0}.
                           for (int i = 0; i < count; i++) {
                              if (to == sideOneIds[1][i]) {
                                 removed = i;
                                 sideOneIds[0][i] = 0;
                                 sideOneIds[1][i] = 0;
                                 break;
                              }
                           }
                           for (int i = removed; i < count - 1; i++) {
                              sideOneIds[0][i] = sideOneIds[0][i + 1];
                              sideOneIds[1][i] = sideOneIds[1][i + 1];
                              sideOneIds[0][i + 1] = 0;
                              sideOneIds[1][i + 1] = 0;
                           }
                        } else if (turn == 1) {
                           for (int i = 0; i < count; i++) {
                              if (to == sideZeroIds[1][i]) {
                                 removed = i;
                                 sideZeroIds[0][i] = 0;
                                 sideZeroIds[1][i] = 0;
                                 break;
                              }
                           }
                           for (int i = removed; i < count - 1; i++) {
                              sideZeroIds[0][i] = sideZeroIds[0][i + 1];
                              sideZeroIds[1][i] = sideZeroIds[1][i + 1];
                              sideZeroIds[0][i + 1] = 0;
                              sideZeroIds[1][i + 1] = 0;
                           }
                        }
                        // The capturer's list entry moves from its old square to the victim's
                        // square.
                        moveRecord(turn, from, to, sideCounts[turn]);
                        capturedIds[turn][capturedCount[turn]] = Integer.parseInt(pieceLabels[moveFrom[1][0]][moveFrom[1][1]]);
                        capturedCount[turn]++;
                        pieceLabels[moveFrom[1][0]][moveFrom[1][1]] = String.valueOf(moveFrom[0][2]);
                        board[moveFrom[1][0]][moveFrom[1][1]] = 2;
                        cursor[0] = moveFrom[1][0];
                        cursor[1] = moveFrom[1][1];
                        countdown = 0;
                        moveValid = false;
                        // The victim's side loses a listed piece. The victim is normally the
                        // opponent, so the other side's count falls.
                        if (playerColors[turn].equals(movingColor)) {
                           sideCounts[turn]--;
                        } else {
                           sideCounts[1 - turn]--;
                        }
                        // blueCount falls when the "b" side captures and redCount when the other
                        // side does.
                        if (playerColors[turn].equals("b")) {
                           blueCount--;
                        } else {
                           redCount--;
                        }
                        if (blueCount == 0 || redCount == 0) {
                           int result;
                           // For example, with side 0 "r", side 0's sixteenth capture leaves
                           // redCount at 0 below blueCount. result is 0, so outcome 1 and
                           // settleScore run. The opposite count gives outcome 2.
                           if (playerColors[0].equals("r")) {
                              if (blueCount < redCount) {
                                 result = 1;
                              } else {
                                 result = 0;
                              }
                           } else if (blueCount > redCount) {
                              result = 1;
                           } else {
                              result = 0;
                           }
                           // If the outcome 3 prompt is showing, this end is recorded as outcome
                           // 2.
                           if (outcome == 3) {
                              result = 3;
                           }
                           if (result == 0) {
                              outcome = 1;
                              settleScore();
                           } else {
                              outcome = 2;
                           }
                           showResult = true;
                           gameOver = false;
                        }
                     } else if (moveKind == 1) {
                        int from = (moveFrom[0][0] << 3) + moveFrom[0][1];
                        int to = (moveFrom[1][0] << 3) + moveFrom[1][1];
                        // A step keeps the piece's list entry and only changes its square.
                        moveRecord(turn, from, to, sideCounts[turn]);
                        pieceLabels[moveFrom[1][0]][moveFrom[1][1]] = String.valueOf(moveFrom[0][2]);
                        board[moveFrom[1][0]][moveFrom[1][1]] = 2;
                        cursor[0] = moveFrom[1][0];
                        cursor[1] = moveFrom[1][1];
                        actionState = 4;
                        moveValid = false;
                        // A step passes the turn at once. A capture waits for its caption, and the
                        // turn passes on the next pass.
                        switchTurn();
                        // With no face-down squares left, quiet steps count up. The step that
                        // finds 20 already counted opens the outcome 3 prompt on sheet 6.
                        if (freeSquares == 0) {
                           if (countdown == 20) {
                              outcome = 3;
                              gameOver = true;
                              loadImage(6, GameMain.screen);
                           } else {
                              countdown++;
                           }
                        }
                     }
                     // Every applied move returns the turn to waiting.
                     actionState = 2;
                     break;
                  }
                  default:
                     break;
                  }
                  // The clock runs only when a limit is set, on a key-driven turn, during play,
                  // outside the timeout flash and the pause panel.
                  if (timeLimit > 0 && (networkMode || !networkMode && turn == 0) && outcome == 0 && !timerFlash && !pauseOpen) {
                     // Ten ticks per second. For example, a limit of 15 with 43 ticks gone leaves
                     // 15 - 4 = 11, shown as 1 and 1.
                     int remaining = timeLimit - (frameTick - lastTickFrame) / 10;
                     countdownDigits[0] = remaining / 10;
                     countdownDigits[1] = remaining - countdownDigits[0] * 10;
                     // A timeout does not pass the turn. It flashes the clock image, restarts the
                     // clock, and adds to bonusScore, which finalScore subtracts.
                     if (frameTick - lastTickFrame > timeLimit * 10) {
                        if (comboCount < 25) {
                           comboCount++;
                        }
                        timerFlash = true;
                        lastTickFrame = frameTick;
                        switch (timeLimit) {
                        case 10:
                           bonusScore += 1500;
                           break;
                        case 15:
                           bonusScore += 1300;
                           break;
                        case 20:
                           bonusScore += 1150;
                           break;
                        default:
                           break;
                        }
                     }
                  }
                  if (pauseOpen) {
                     if (pauseConfirm) {
                        // Closing the pause panel rolls animStep back one step per pass, then
                        // restores the play sheets.
                        if (animStep > 0) {
                           animStep--;
                           break;
                        }
                        pauseConfirm = false;
                        pauseOpen = false;
                        menuOpen = false;
                        sprites[4] = null;
                        sprites[12] = null;
                        loadImage(5, GameMain.screen);
                        loadImage(8, GameMain.screen);
                        break;
                     }
                     animStep++;
                  }
                  break;
               }
               // The game is over (after the 30-tick banner, or an exit). Trial play asks for the
               // purchase here.
               if (GameMain.sponsored && !SaveStore.isFinished()) {
                  submitScore();
                  if (resetRequested) {
                     exitRequested = false;
                     firstPicked = false;
                     secondPicked = false;
                     break;
                  }
               }
               // A side 0 win goes to state 5. Any other end shows the replay prompt.
               if (outcome == 1) {
                  screenState = 5;
                  break;
               }
               gameOver = true;
               loadImage(6, GameMain.screen);
               break;
            }
            // End sequence timing: steps 0 and 2 wait 1 second, steps 1 and 3 hold a line for 1.5
            // seconds. Step 4 restores the banner sheet and plays the win or loss sound offline.
            if (subMenuState != 0 && subMenuState != 2) {
               if (subMenuState != 1 && subMenuState != 3) {
                  showResult = false;
                  sprites[5] = null;
                  sprites[8] = null;
                  loadImage(3, GameMain.screen);
                  subMenuState = 0;
                  if (!networkMode) {
                     frameTick = 0;
                     GameMain.sounds[outcome == 1 ? 4 : 5].play(1);
                  }
                  break;
               }
               tick(1500L);
            } else {
               tick(1000L);
            }
            subMenuState++;
            break;
         case 4: {
            setLabels("", GameMain.strings[3]);
            // Score table visit, after a placed win. setScreen runs the table screen, and the code
            // below prepares the portrait screen or the exit path.
            ChessScreen rankScreen = new ChessScreen((byte) 5);
            for (int i = 0; i < 16; i++) {
               sprites[i] = null;
            }
            topBarImage = SaveStore.loadImage("tlbar");
            loadImage(6, GameMain.screen);
            loadImage(10, GameMain.screen);
            loadImage(12, GameMain.screen);
            setScreen(rankScreen);
            gameOver = false;
            sprites[6] = null;
            // soundOn, the replay prompt's answer, picks between the portrait screen and leaving.
            screenState = soundOn ? (byte) 1 : (byte) 6;
            for (int i = 0; i < 16; i++) {
               sprites[i] = null;
            }
            topBarImage = SaveStore.loadImage("tlbar");
            loadImage(12, GameMain.screen);
            if (screenState == 1) {
               ChessScreen.loadImages(false, true, new int[]{0, 1, 2, 3, 4, 5, 6});
               loadImage(15, GameMain.screen);
               loadImage(11, GameMain.screen);
            } else {
               loadImage(0, GameMain.screen);
            }
            if (screenState == 1) {
               setLabels("", GameMain.strings[3]);
               GameMain.sounds[1].play(0);
            }
            break;
         }
         case 5: {
            // After a side 0 win, the play images are freed and the ChessScreen 13 visit runs. If
            // settleScore placed the score, the table (state 4) follows; otherwise the portrait
            // screen or the exit follows.
            backgroundImage = null;
            panelImage = null;
            gridImage = null;
            sprites[4] = null;
            topBarImage = SaveStore.loadImage("tlbar");
            scrollbarImage = SaveStore.loadImage("sbt");
            loadImage(2, GameMain.screen);
            loadImage(10, GameMain.screen);
            loadImage(12, GameMain.screen);
            loadImage(1, GameMain.screen);
            setScreen(new ChessScreen((byte) 13));
            scrollbarImage = null;
            if (scoreSaved) {
               screenState = 4;
               outcome = 0;
               break;
            }
            screenState = soundOn ? (byte) 1 : (byte) 6;
            sprites[2] = null;
            sprites[10] = null;
            sprites[1] = null;
            if (screenState == 1) {
               ChessScreen.loadImages(false, true, new int[]{0, 1, 2, 3, 4, 5, 6});
               loadImage(15, GameMain.screen);
               loadImage(11, GameMain.screen);
            } else {
               loadImage(0, GameMain.screen);
            }
            if (screenState == 1) {
               setLabels("", GameMain.strings[3]);
               GameMain.sounds[1].play(0);
            }
            break;
         }
         case 6:
            screenState = 1;
            gameOver = false;
            // A trial win placed in the table leaves here through the refused offer, not the name entry.
            scoreSaved = false;
            for (int i = 0; i < 16; i++) {
               sprites[i] = null;
            }
            GameMain.sounds[0].play(0);
            // Leaves the loop. The returned screen replaces this one.
            return new ChessScreen((byte) 1);
         default:
            break;
         }
         // After a trial reset, input is skipped for one pass and the flag is cleared.
         if (!resetRequested) {
            showCanvas();
         } else {
            resetRequested = false;
         }
         tick(100L);
         if (!pauseOpen) {
            // If frameTick has wrapped negative, it starts again at 0.
            frameTick = frameTick >= 0 ? frameTick + 1 : 0;
         }
      }
   }

   /**
    * Runs the base update, then, while getState() is 2, replaces the pressed key with fireKey.
    */
   protected final void update() {
      super.update();
      if (getState() == 2) {
         keyCode = fireKey;
      }
   }

   /**
    * Turns the pending keyCode and keyAction into actions for the current screenState, then clears
    * them. From render it looks like: arrows move a cursor or a choice, action 8 confirms, the
    * soft keys and '#' toggle the menu, and fireKey or '*' opens the ChessScreen 7 visit.
    */
   private void showCanvas() {
      // Keys are dropped during animations and captions, during the first 10 ticks of the outcome
      // 3 prompt, and after a win or loss until its prompt appears.
      if (exitRequested && !gameOver || showResult || timerFlash || pendingPick || keyCode == 0 && keyAction == 0 || outcome == 3 && frameTick <= 10 || (outcome == 1 || outcome == 2) && !gameOver) {
         clearKeyState();
         return;
      }
      // '*' (42) and fireKey go to the visit below only during play outside dialogs. Everywhere
      // else they go to the normal key handling.
      if (keyCode != fireKey && keyCode != 42 || gameOver || screenState == 1 || screenState == 2) {
         // Soft keys and '#' (35) toggle the menu only during play with outcome 0. Otherwise they
         // too go to the normal key handling.
         if (keyCode != -6 && keyCode != -7 && keyCode != 35 || outcome != 0 || screenState == 1 || screenState == 2) {
            switch (screenState) {
            case 1:
               switch (keyAction) {
               // Vertical keys: 0 and 4 swap, 1 and 5 swap, 2 and 3 go to the random button, and
               // the random button returns to lastChoice. A move onto firstPick is refused,
               // leaving the cursor where it was.
               case 1:
               case 6:
                  if (cursorIndex == 0) {
                     cursorIndex = firstPicked && firstPick == 4 ? 0 : 4;
                  } else if (cursorIndex == 4) {
                     cursorIndex = firstPicked && firstPick == 0 ? 4 : 0;
                  } else if (cursorIndex == 1) {
                     cursorIndex = firstPicked && firstPick == 5 ? 1 : 5;
                  } else if (cursorIndex == 5) {
                     cursorIndex = firstPicked && firstPick == 1 ? 5 : 1;
                  } else if (cursorIndex != 2 && cursorIndex != 3) {
                     if (cursorIndex == 6) {
                        // Returning from the random button lands on lastChoice, or on the other of
                        // 2 and 3 when lastChoice is the first pick.
                        cursorIndex = firstPicked && lastChoice == firstPick ? (lastChoice == 2 ? 3 : 2) : lastChoice;
                     }
                  } else {
                     lastChoice = cursorIndex;
                     cursorIndex = 6;
                  }
                  resetCursor();
                  break;
               case 2:
                  // Left moves within the row 0-3 or 4-6, wrapping and skipping firstPick. For
                  // example, from 4 the cursor goes to 6.
                  if (cursorIndex >= 0 && cursorIndex < 4) {
                     do {
                        cursorIndex = cursorIndex == 0 ? 3 : cursorIndex - 1;
                     } while (firstPicked && cursorIndex == firstPick);
                  } else {
                     do {
                        cursorIndex = cursorIndex == 4 ? 6 : cursorIndex - 1;
                     } while (firstPicked && cursorIndex == firstPick);
                  }
                  resetCursor();
                  break;
               case 5:
                  // Right moves within the same rows, wrapping 3 to 0 and 6 to 4, again skipping
                  // firstPick.
                  if (cursorIndex >= 0 && cursorIndex < 4) {
                     do {
                        cursorIndex = cursorIndex == 3 ? 0 : cursorIndex + 1;
                     } while (firstPicked && cursorIndex == firstPick);
                  } else {
                     do {
                        cursorIndex = cursorIndex == 6 ? 4 : cursorIndex + 1;
                     } while (firstPicked && cursorIndex == firstPick);
                  }
                  resetCursor();
                  break;
               case 8:
                  // Confirming the random button starts the ten-tick cycle in nextScreen instead
                  // of picking at once.
                  if (cursorIndex == 6) {
                     pendingPick = true;
                     frameTick = 0;
                     break;
                  }
                  if (firstPicked) {
                     if (!secondPicked) {
                        secondPicked = true;
                        secondPick = cursorIndex;
                        sideFlags[1] = secondPick % 2 != 0;
                     }
                     break;
                  }
                  firstPicked = true;
                  firstPick = cursorIndex;
                  cursorIndex = cursorIndex >= 5 ? 0 : cursorIndex + 1;
                  sideFlags[0] = firstPick % 2 != 0;
                  break;
               default:
                  break;
               }
               break;
            case 3:
               if (menuOpen) {
                  if (quitPrompt) {
                     switch (keyAction) {
                     case 1:
                     case 2:
                     case 5:
                     case 6:
                        quitChoice = !quitChoice;
                        break;
                     case 8:
                        if (quitChoice) {
                           // Giving up: in network play the side to move loses. Offline, side 0
                           // loses.
                           if (networkMode) {
                              outcome = (short) (turn == 0 ? 2 : 1);
                           } else {
                              outcome = 2;
                              GameMain.sounds[7].play(1);
                           }
                           menuOpen = false;
                           showResult = true;
                           sprites[12] = null;
                           sprites[4] = null;
                           loadImage(5, GameMain.screen);
                           loadImage(8, GameMain.screen);
                        } else {
                           menuOpen = false;
                           sprites[4] = null;
                           sprites[12] = null;
                           loadImage(5, GameMain.screen);
                           loadImage(8, GameMain.screen);
                           menuChoiceYes = true;
                           GameMain.sounds[7].play(1);
                        }
                        quitPrompt = false;
                        quitChoice = false;
                        gameOver = false;
                        break;
                     default:
                        break;
                     }
                     break;
                  }
                  switch (keyAction) {
                  case 1:
                  case 2:
                  case 5:
                  case 6:
                     if (!pauseOpen) {
                        menuChoiceYes = !menuChoiceYes;
                     }
                     break;
                  case 8:
                     // The first button opens the pause panel, and confirming again starts closing
                     // it. The second button asks whether to give up.
                     if (menuChoiceYes) {
                        if (!pauseOpen) {
                           pauseOpen = true;
                           GameMain.sounds[7].play(1);
                           break;
                        }
                        if (!pauseConfirm) {
                           pauseConfirm = true;
                           // The close starts from step 10 at most, so the panel rolls back from
                           // its slid-in position.
                           if (animStep > 10) {
                              animStep = 10;
                           }
                           break;
                        }
                        pauseConfirm = false;
                        break;
                     }
                     quitPrompt = true;
                     gameOver = true;
                     loadImage(6, GameMain.screen);
                     GameMain.sounds[7].play(1);
                     break;
                  default:
                     break;
                  }
                  break;
               }
               // Outside dialogs, keys do nothing on side 1's offline turn or after a win or loss.
               if ((!networkMode && (networkMode || turn != 0) || outcome == 1 || outcome == 2) && !gameOver) {
                  break;
               }
               switch (keyAction) {
               case 1:
                  // Each arrow key either flips the answer of the open dialog or moves the cursor
                  // one square, wrapping at the board edge.
                  if (outcome == 3) {
                     menuOption = !menuOption;
                     break;
                  }
                  if (gameOver) {
                     soundOn = !soundOn;
                     break;
                  }
                  if (cursor[0] > 0) {
                     cursor[0]--;
                     break;
                  }
                  cursor[0] = 3;
                  break;
               case 2:
                  if (outcome == 3) {
                     menuOption = !menuOption;
                     break;
                  }
                  if (gameOver) {
                     soundOn = !soundOn;
                     break;
                  }
                  if (cursor[1] > 0) {
                     cursor[1]--;
                     break;
                  }
                  cursor[1] = 7;
                  break;
               case 5:
                  if (outcome == 3) {
                     menuOption = !menuOption;
                     break;
                  }
                  if (gameOver) {
                     soundOn = !soundOn;
                     break;
                  }
                  if (cursor[1] < 7) {
                     cursor[1]++;
                     break;
                  }
                  cursor[1] = 0;
                  break;
               case 6:
                  if (outcome == 3) {
                     menuOption = !menuOption;
                     break;
                  }
                  if (gameOver) {
                     soundOn = !soundOn;
                     break;
                  }
                  if (cursor[0] < 3) {
                     cursor[0]++;
                     break;
                  }
                  cursor[0] = 0;
                  break;
               case 8:
                  if (outcome == 3) {
                     // Accepting ends the game through exitRequested and the banner. Either answer
                     // clears outcome 3 and the countdown, so declining resumes play.
                     if (menuOption) {
                        frameTick = 0;
                        exitRequested = true;
                        sprites[5] = null;
                        sprites[8] = null;
                        loadImage(3, GameMain.screen);
                        GameMain.sounds[7].play(1);
                        GameMain.sounds[6].play(1);
                     }
                     outcome = 0;
                     countdown = 0;
                     menuOption = false;
                     gameOver = false;
                     sprites[6] = null;
                     break;
                  }
                  if (gameOver) {
                     // The replay answer picks the portrait screen or state 6, and the portrait
                     // sheets load at once for the first.
                     screenState = soundOn ? (byte) 1 : (byte) 6;
                     gameOver = false;
                     exitRequested = false;
                     for (int i = 0; i < 16; i++) {
                        sprites[i] = null;
                     }
                     outcome = 0;
                     GameMain.sounds[7].play(1);
                     if (screenState == 1) {
                        ChessScreen.loadImages(false, true, new int[]{0, 1, 2, 3, 4, 5, 6});
                        topBarImage = SaveStore.loadImage("tlbar");
                        loadImage(15, GameMain.screen);
                        loadImage(11, GameMain.screen);
                        loadImage(12, GameMain.screen);
                        setLabels("", "");
                        GameMain.sounds[1].play(0);
                        break;
                     }
                     topBarImage = SaveStore.loadImage("tlbar");
                     loadImage(12, GameMain.screen);
                     loadImage(0, GameMain.screen);
                     break;
                  }
                  // During play, confirming acts on the cursor square as selectSquare decides.
                  selectSquare(cursor[0], cursor[1]);
                  break;
               default:
                  break;
               }
               break;
            default:
               break;
            }
            clearKeyState();
            return;
         }
         // First press opens the menu. A later press closes it, or, with the pause panel out,
         // starts the panel's close.
         if (!menuOpen) {
            menuChoiceYes = true;
            menuOpen = true;
            sprites[5] = null;
            sprites[8] = null;
            loadImage(4, GameMain.screen);
            loadImage(12, GameMain.screen);
         } else if (!pauseOpen) {
            gameOver = false;
            quitPrompt = false;
            quitChoice = false;
            pauseOpen = false;
            pauseConfirm = false;
            menuOpen = false;
            menuChoiceYes = true;
            sprites[4] = null;
            sprites[12] = null;
            loadImage(5, GameMain.screen);
            loadImage(8, GameMain.screen);
            animStep = 0;
         } else if (!pauseConfirm) {
            pauseConfirm = true;
            if (animStep > 10) {
               animStep = 10;
            }
         }
         clearKeyState();
         return;
      }
      if (menuOpen) {
         clearKeyState();
         return;
      }
      // loading is raised around the ChessScreen(7) visit. ChessScreen.exitFlag, if set
      // afterwards, abandons the game to state 6.
      tick(100L);
      loading = true;
      setScreen(new ChessScreen((byte) 7));
      SoundPlayer.stopCurrent();
      loading = false;
      if (screenState == 1) {
         GameMain.sounds[1].play(0);
      }
      if (ChessScreen.exitFlag) {
         secondPicked = false;
         firstPicked = false;
         pendingPick = false;
         ChessScreen.exitFlag = false;
         screenState = 6;
      }
      clearKeyState();
   }

   /**
    * Draws a rows by columns block of tileSize squares from sheet `sheet` as a nine-part frame:
    * baseFrame+0..2 on the top row, +3..5 in the middle rows and +6..8 on the bottom row, with the
    * left, centre and right parts in each. With rows = 1 only the top parts are used. For example,
    * 3 by 3 uses all nine frames once.
    */
   static void drawTiled(Graphics graphics, int sheet, int baseFrame, int x, int y, int tileSize, int columns, int rows) {
      for (int i = 0; i < rows; i++) {
         for (int j = 0; j < columns; j++) {
            int frame;
            if (i == 0) {
               if (j == 0) {
                  frame = baseFrame;
               } else if (j == columns - 1) {
                  frame = baseFrame + 2;
               } else {
                  frame = baseFrame + 1;
               }
            } else if (i == rows - 1) {
               if (j == 0) {
                  frame = baseFrame + 6;
               } else if (j == columns - 1) {
                  frame = baseFrame + 8;
               } else {
                  frame = baseFrame + 7;
               }
            } else if (j == 0) {
               frame = baseFrame + 3;
            } else if (j == columns - 1) {
               frame = baseFrame + 5;
            } else {
               frame = baseFrame + 4;
            }
            sprites[sheet].drawFrame(graphics, frame, x + j * tileSize, y + i * tileSize);
         }
      }
   }

   /**
    * Flips turn between 0 and 1. Under GameMain.sponsored without SaveStore.isFinished(),
    * moveCount rises each time turn returns to 0, and submitScore runs from 30 on. The clock of
    * the side to move restarts here (both sides in network play, otherwise side 0), so each timed
    * turn gets the full timeLimit.
    */
   private void switchTurn() {
      turn = 1 - turn;
      if (GameMain.sponsored && !SaveStore.isFinished()) {
         if (turn == 0) {
            moveCount++;
         }
         if (moveCount >= 30) {
            submitScore();
         }
      }
      if (turn == 0 || networkMode) {
         lastTickFrame = frameTick;
      }
   }

   /**
    * Scores a side 0 win offline and, if it beats a table entry, writes it into GameMain.scores
    * and GameMain.records and persists them.
    */
   private void settleScore() {
      if (networkMode) {
         return;
      }
      int level = 0;
      int[][] rankValues = new int[][]{{2000, 1500, 1000, 600, 400, 1000, 200}, {2300, 1725, 1150, 690, 460, 1150, 230}, {2600, 1950, 1300, 780, 520, 1300, 260}, {3000, 2250, 1500, 900, 600, 1500, 300}};
      // Shorter time limits use a higher level row and target: no clock gives 10000, 20 seconds
      // 11500, 15 seconds 13000 and 10 seconds 15000.
      switch (timeLimit) {
      case 0:
         level = 0;
         scoreTarget = 10000;
         break;
      case 10:
         level = 3;
         scoreTarget = 15000;
         break;
      case 15:
         level = 2;
         scoreTarget = 13000;
         break;
      case 20:
         level = 1;
         scoreTarget = 11500;
         break;
      default:
         break;
      }
      // Each piece side 1 captured lowers the count of its rank, so pieceCounts ends as side 0's
      // survivors.
      for (int i = 0; i < 16 && capturedIds[1][i] != 0; i++) {
         pieceCounts[capturedIds[1][i] - (capturedIds[1][i] > 7 ? 7 : 0) - 1]--;
      }
      // For example, at level 0 after losing the rank 1 piece and one rank 7, the sum is 1500*2 +
      // 1000*2 + 600*2 + 400*2 + 1000*2 + 200*4 = 9800.
      for (int i = 0; i < 7; i++) {
         sumScore += rankValues[level][i] * pieceCounts[i];
      }
      finalScore = scoreTarget + sumScore - bonusScore;
      ChessScreen.cursorRow = 4;
      // Finds the row to insert at in a table kept highest first. For example, with scores {9000,
      // 8000, 7000, 6000, 5000} and 7500, the scan stops at row 1, so the entry goes to row 2.
      while (ChessScreen.cursorRow >= 0 && finalScore > GameMain.scores[ChessScreen.cursorRow]) {
         ChessScreen.cursorRow--;
      }
      // Not above the last entry: the row count reaches 5, nothing is written, and the dialog
      // sheet loads for the replay prompt.
      if (++ChessScreen.cursorRow == 5) {
         loadImage(6, GameMain.screen);
         return;
      }
      scoreSaved = true;
      // Entries below the new row shift down one place, and the last entry is dropped.
      for (int i = 4; i > ChessScreen.cursorRow; i--) {
         for (int j = 0; j < 3; j++) {
            GameMain.records[i][j] = GameMain.records[i - 1][j];
         }
         GameMain.scores[i] = GameMain.scores[i - 1];
      }
      for (int i = 0; i < 3; i++) {
         GameMain.records[ChessScreen.cursorRow][i] = scoreRecord[i];
      }
      GameMain.scores[ChessScreen.cursorRow] = finalScore;
      GameMain.persistData(true);
      if (scoreSaved) {
         ChessScreen.showCanvas();
      }
   }

   private void pickRandomPiece() {
      // Picks uniformly among the 32 squares until it finds one face down, then flips it. Callers
      // reach it only while a face-down square remains; with none the loop would not end.
      do {
         int index = randomInt(0, 32);
         randCell[0] = index / 8;
         randCell[1] = index % 8;
      } while (board[randCell[0]][randCell[1]] != 1);
      if (board[randCell[0]][randCell[1]] == 1) {
         selectSquare(randCell[0], randCell[1]);
      }
   }

   /**
    * Adds a newly flipped piece to the list of the side owning colour `color`, at index count - 1,
    * so count must already include it. It then sorts the whole list by rank with pairwise swaps
    * that keep rank and square together. For example, ranks {2, 5} plus a new 3 become {2, 3, 5}.
    */
   private void recordPiece(int row, int col, int count, String color) {
      if (playerColors[0].equals(color)) {
         if (Integer.parseInt(pieceLabels[row][col]) > 7) {
            sideZeroIds[0][count - 1] = Integer.parseInt(pieceLabels[row][col]) - 7;
         } else {
            sideZeroIds[0][count - 1] = Integer.parseInt(pieceLabels[row][col]);
         }
         sideZeroIds[1][count - 1] = (row << 3) + col;
         for (int i = 0; i < count; i++) {
            for (int j = i + 1; j < count; j++) {
               if (sideZeroIds[0][i] > sideZeroIds[0][j]) {
                  int rank = sideZeroIds[0][i];
                  sideZeroIds[0][i] = sideZeroIds[0][j];
                  sideZeroIds[0][j] = rank;
                  int position = sideZeroIds[1][i];
                  sideZeroIds[1][i] = sideZeroIds[1][j];
                  sideZeroIds[1][j] = position;
               }
            }
         }
      }
      if (playerColors[1].equals(color)) {
         if (Integer.parseInt(pieceLabels[row][col]) > 7) {
            sideOneIds[0][count - 1] = Integer.parseInt(pieceLabels[row][col]) - 7;
         } else {
            sideOneIds[0][count - 1] = Integer.parseInt(pieceLabels[row][col]);
         }
         sideOneIds[1][count - 1] = (row << 3) + col;
         for (int i = 0; i < count; i++) {
            for (int j = i + 1; j < count; j++) {
               if (sideOneIds[0][i] > sideOneIds[0][j]) {
                  int rank = sideOneIds[0][i];
                  sideOneIds[0][i] = sideOneIds[0][j];
                  sideOneIds[0][j] = rank;
                  int position = sideOneIds[1][i];
                  sideOneIds[1][i] = sideOneIds[1][j];
                  sideOneIds[1][j] = position;
               }
            }
         }
      }
   }

   /**
    * Moves the mover's list entry from square `from` to square `to`. The rank order is kept
    * because ranks do not change. If no entry matches, the list is unchanged.
    */
   private void moveRecord(int side, int from, int to, int count) {
      if (side == 0) {
         for (int i = 0; i < count; i++) {
            if (from == sideZeroIds[1][i]) {
               sideZeroIds[1][i] = to;
               return;
            }
         }
         return;
      }
      for (int i = 0; i < count; i++) {
         if (from == sideOneIds[1][i]) {
            sideOneIds[1][i] = to;
            return;
         }
      }
   }

   /**
    * Every row is reset, so either side's list can be scored after it. moveScores entries become
    * -2, read later as "no step this way"; scoreMove itself never returns below -1.
    */
   private void clearTargets(boolean clearThreats, boolean clearMoves) {
      if (clearThreats) {
         for (int i = 0; i < targetInfo[0].length; i++) {
            targetInfo[0][i] = 0;
            targetInfo[1][i] = 0;
            targetInfo[2][i] = 0;
         }
      }
      if (clearMoves) {
         for (int i = 0; i < moveScores.length; i++) {
            for (int j = 0; j < moveScores[0].length; j++) {
               moveScores[i][j] = -2;
            }
         }
      }
   }

   /**
    * Records in targetInfo the best capture open to piece number index of a side's list (side
    * 1's for the search): [0] direction (1 up, 2 right, 3 down, 4 left), [1] victim rank, [2] the
    * scoreMove value of the victim's square.
    */
   private void computeThreats(int index, int rank, int row, int col) {
      movingColor = colorOf(pieceLabels[row][col]);
      // A rank 6 piece captures the second occupied square in a line. countGap returns 0 when
      // there is none, which points back at the piece's own square, and the colour check then
      // rejects it.
      if (rank == 6) {
         if (row - 2 >= 0) {
            int gap = countGap(1, row, col);
            String other = colorOf(pieceLabels[row - gap][col]);
            if (board[row - gap][col] == 2 && !movingColor.equals(other)) {
               int targetRank;
               if ((targetRank = Integer.parseInt(pieceLabels[row - gap][col])) > 7) {
                  targetRank -= 7;
               }
               addCandidate(index, 1, targetRank, scoreMove(1, rank, movingColor, row - gap, col));
            }
         }
         if (col + 2 < 8) {
            int gap = countGap(2, row, col);
            String other = colorOf(pieceLabels[row][col + gap]);
            if (board[row][col + gap] == 2 && !movingColor.equals(other)) {
               int targetRank;
               if ((targetRank = Integer.parseInt(pieceLabels[row][col + gap])) > 7) {
                  targetRank -= 7;
               }
               addCandidate(index, 2, targetRank, scoreMove(2, rank, movingColor, row, col + gap));
            }
         }
         if (row + 2 < 4) {
            int gap = countGap(3, row, col);
            String other = colorOf(pieceLabels[row + gap][col]);
            if (board[row + gap][col] == 2 && !movingColor.equals(other)) {
               int targetRank;
               if ((targetRank = Integer.parseInt(pieceLabels[row + gap][col])) > 7) {
                  targetRank -= 7;
               }
               addCandidate(index, 3, targetRank, scoreMove(3, rank, movingColor, row + gap, col));
            }
         }
         if (col - 2 >= 0) {
            int gap = countGap(4, row, col);
            String other = colorOf(pieceLabels[row][col - gap]);
            if (board[row][col - gap] == 2 && !movingColor.equals(other)) {
               int targetRank;
               if ((targetRank = Integer.parseInt(pieceLabels[row][col - gap])) > 7) {
                  targetRank -= 7;
               }
               addCandidate(index, 4, targetRank, scoreMove(4, rank, movingColor, row, col - gap));
            }
         }
      } else {
         if (row - 1 >= 0) {
            String other = colorOf(pieceLabels[row - 1][col]);
            if (board[row - 1][col] == 2 && !movingColor.equals(other)) {
               int targetRank;
               if ((targetRank = Integer.parseInt(pieceLabels[row - 1][col])) > 7) {
                  targetRank -= 7;
               }
               int risk = scoreMove(1, rank, movingColor, row - 1, col);
               // Capture rules by rank: rank 1 takes anything but 7, rank 7 takes only 1 and 7,
               // and any other rank takes pieces of equal or larger rank number.
               if (rank == 1) {
                  if (targetRank != 7) {
                     addCandidate(index, 1, targetRank, risk);
                  }
               } else if (rank == 7) {
                  if (targetRank == 1 || targetRank == 7) {
                     addCandidate(index, 1, targetRank, risk);
                  }
               } else if (rank <= targetRank) {
                  addCandidate(index, 1, targetRank, risk);
               }
            }
         }
         if (col + 1 < 8) {
            String other = colorOf(pieceLabels[row][col + 1]);
            if (board[row][col + 1] == 2 && !movingColor.equals(other)) {
               int targetRank;
               if ((targetRank = Integer.parseInt(pieceLabels[row][col + 1])) > 7) {
                  targetRank -= 7;
               }
               int risk = scoreMove(2, rank, movingColor, row, col + 1);
               if (rank == 1) {
                  if (targetRank != 7) {
                     addCandidate(index, 2, targetRank, risk);
                  }
               } else if (rank == 7) {
                  if (targetRank == 1 || targetRank == 7) {
                     addCandidate(index, 2, targetRank, risk);
                  }
               } else if (rank <= targetRank) {
                  addCandidate(index, 2, targetRank, risk);
               }
            }
         }
         if (row + 1 < 4) {
            String other = colorOf(pieceLabels[row + 1][col]);
            if (board[row + 1][col] == 2 && !movingColor.equals(other)) {
               int targetRank;
               if ((targetRank = Integer.parseInt(pieceLabels[row + 1][col])) > 7) {
                  targetRank -= 7;
               }
               int risk = scoreMove(3, rank, movingColor, row + 1, col);
               if (rank == 1) {
                  if (targetRank != 7) {
                     addCandidate(index, 3, targetRank, risk);
                  }
               } else if (rank == 7) {
                  if (targetRank == 1 || targetRank == 7) {
                     addCandidate(index, 3, targetRank, risk);
                  }
               } else if (rank <= targetRank) {
                  addCandidate(index, 3, targetRank, risk);
               }
            }
         }
         if (col - 1 >= 0) {
            String other = colorOf(pieceLabels[row][col - 1]);
            if (board[row][col - 1] == 2 && !movingColor.equals(other)) {
               int targetRank;
               if ((targetRank = Integer.parseInt(pieceLabels[row][col - 1])) > 7) {
                  targetRank -= 7;
               }
               int risk = scoreMove(4, rank, movingColor, row, col - 1);
               if (rank == 1) {
                  if (targetRank != 7) {
                     addCandidate(index, 4, targetRank, risk);
                  }
               } else if (rank == 7) {
                  if (targetRank == 1 || targetRank == 7) {
                     addCandidate(index, 4, targetRank, risk);
                  }
               } else if (rank <= targetRank) {
                  addCandidate(index, 4, targetRank, risk);
               }
            }
         }
      }
   }

   /**
    * Fills moveScores[index][1..4] for each empty neighbour with scoreMove of stepping there.
    * Blocked directions keep whatever clearTargets left.
    */
   private void computeMoves(int index, int rank, int row, int col) {
      movingColor = colorOf(pieceLabels[row][col]);
      if (row - 1 >= 0 && board[row - 1][col] == 0) {
         moveScores[index][1] = scoreMove(1, rank, movingColor, row - 1, col);
      }
      if (col + 1 < 8 && board[row][col + 1] == 0) {
         moveScores[index][2] = scoreMove(2, rank, movingColor, row, col + 1);
      }
      if (row + 1 < 4 && board[row + 1][col] == 0) {
         moveScores[index][3] = scoreMove(3, rank, movingColor, row + 1, col);
      }
      if (col - 1 >= 0 && board[row][col - 1] == 0) {
         moveScores[index][4] = scoreMove(4, rank, movingColor, row, col - 1);
      }
   }

   /**
    * Returns a random direction (1-4) toward a face-down neighbour, or 0 when there is none. Each
    * queuePick call adds one direction and redraws from all of those stored so far, so the last
    * call decides.
    */
   private int countNeighbors(int row, int col) {
      int count = 0;
      int picked = 0;
      if (row - 1 >= 0 && board[row - 1][col] == 1) {
         picked = queuePick(1, 0);
         count++;
      }
      if (col + 1 < 8 && board[row][col + 1] == 1) {
         picked = queuePick(2, count);
         count++;
      }
      if (row + 1 < 4 && board[row + 1][col] == 1) {
         picked = queuePick(3, count);
         count++;
      }
      if (col - 1 >= 0 && board[row][col - 1] == 1) {
         picked = queuePick(4, count);
      }
      return picked;
   }

   /**
    * Like countNeighbors, but for the square at jump distance (countGap) in each direction. A
    * distance of 0 points at the start square, which is never face down here.
    */
   private int findJumpCandidate(int row, int col) {
      int count = 0;
      int picked = 0;
      if (row - 2 >= 0) {
         int gap = countGap(1, row, col);
         if (board[row - gap][col] == 1) {
            picked = queuePick(1, 0);
            count++;
         }
      }
      if (col + 2 < 8) {
         int gap = countGap(2, row, col);
         if (board[row][col + gap] == 1) {
            picked = queuePick(2, count);
            count++;
         }
      }
      if (row + 2 < 4) {
         int gap = countGap(3, row, col);
         if (board[row + gap][col] == 1) {
            picked = queuePick(3, count);
            count++;
         }
      }
      if (col - 2 >= 0) {
         int gap = countGap(4, row, col);
         if (board[row][col - gap] == 1) {
            picked = queuePick(4, count);
         }
      }
      return picked;
   }

   /**
    * Keeps, per piece, the capture with the lowest victim rank number. A later equal rank does not
    * replace the earlier one.
    */
   private void addCandidate(int index, int dir, int targetRank, int risk) {
      if (targetInfo[0][index] == 0) {
         targetInfo[0][index] = dir;
         targetInfo[1][index] = targetRank;
         targetInfo[2][index] = risk;
         return;
      }
      if (targetInfo[1][index] > targetRank) {
         targetInfo[0][index] = dir;
         targetInfo[1][index] = targetRank;
         targetInfo[2][index] = risk;
      }
   }

   /**
    * Returns -1 if any neighbour of the square is a face-up enemy that checkThreat says can
    * capture a piece of this rank, otherwise 0. Off-board sides count as -2 and never threaten.
    */
   private int scoreSquare(int rank, String color, int row, int col) {
      int result = 0;
      int[] results = new int[4];
      if (row - 1 >= 0) {
         results[0] = checkThreat(rank, row - 1, col, color);
      } else {
         results[0] = -2;
      }
      if (col + 1 < 8) {
         results[1] = checkThreat(rank, row, col + 1, color);
      } else {
         results[1] = -2;
      }
      if (row + 1 < 4) {
         results[2] = checkThreat(rank, row + 1, col, color);
      } else {
         results[2] = -2;
      }
      if (col - 1 >= 0) {
         results[3] = checkThreat(rank, row, col - 1, color);
      } else {
         results[3] = -2;
      }
      for (int i = 0; i < results.length; i++) {
         if (results[i] == -1) {
            result = -1;
         } else if (result != -1) {
            result = 0;
         }
      }
      return result;
   }

   /**
    * Judges one neighbour for a piece of `rank`. It returns -1 when that enemy can capture the
    * piece, the enemy's rank when the piece can capture it, and 0 otherwise (own, face-down,
    * empty, or no capture either way). For example, rank 3 next to an enemy rank 5 gives 5, and
    * next to an enemy rank 2 gives -1.
    */
   private int checkThreat(int rank, int row, int col, String color) {
      String other = colorOf(pieceLabels[row][col]);
      int otherRank;
      if ((otherRank = Integer.parseInt(pieceLabels[row][col])) > 7) {
         otherRank -= 7;
      }
      if (board[row][col] == 2 && !color.equals(other)) {
         if (rank == 1 && otherRank == 7) {
            return -1;
         }
         if (rank == 7 && otherRank == 1) {
            return otherRank;
         }
         if (rank < otherRank) {
            if (rank == 6) {
               return 0;
            }
            return otherRank;
         }
         // An enemy rank 6 piece cannot capture next to it, so it is no threat here.
         if (otherRank == 6) {
            return 0;
         }
         return -1;
      }
      return 0;
   }

   /**
    * Stores `dir` at slot `count` and returns a random entry from slots 0 to count. The caller
    * raises its own count afterwards.
    */
   private int queuePick(int dir, int count) {
      int picked = 0;
      candidateDirs[count++] = dir;
      if (count != -1) {
         picked = candidateDirs[randomInt(0, count)];
      }
      return picked;
   }

   /**
    * Selects the square `distance` away in direction `dir` (1 up, 2 right, 3 down, 4 left), so
    * selectSquare applies the flip, step or capture there.
    */
   private void executeMove(int dir, int distance, int row, int col) {
      switch (dir) {
      case 1:
         selectSquare(row - distance, col);
         return;
      case 2:
         selectSquare(row, col + distance);
         return;
      case 3:
         selectSquare(row + distance, col);
         return;
      case 4:
         selectSquare(row, col - distance);
         break;
      default:
         break;
      }
   }

   /**
    * Rates a piece of `rank` standing on (row, col) after moving there in direction `dir`. It
    * checks the three neighbours other than the way back. The result is -1 if any is a threat,
    * else the smallest positive checkThreat value, else 0. For example, neighbour values {4, 0, 2}
    * give 2, and {4, -1, 2} give -1.
    */
   private int scoreMove(int dir, int rank, String color, int row, int col) {
      int result = 0;
      int[] results = new int[3];
      switch (dir) {
      case 1:
         if (row - 1 >= 0) {
            results[0] = checkThreat(rank, row - 1, col, color);
         }
         if (col + 1 < 8) {
            results[1] = checkThreat(rank, row, col + 1, color);
         }
         if (col - 1 >= 0) {
            results[2] = checkThreat(rank, row, col - 1, color);
         }
         break;
      case 2:
         if (row - 1 >= 0) {
            results[0] = checkThreat(rank, row - 1, col, color);
         }
         if (col + 1 < 8) {
            results[1] = checkThreat(rank, row, col + 1, color);
         }
         if (row + 1 < 4) {
            results[2] = checkThreat(rank, row + 1, col, color);
         }
         break;
      case 3:
         if (col + 1 < 8) {
            results[0] = checkThreat(rank, row, col + 1, color);
         }
         if (row + 1 < 4) {
            results[1] = checkThreat(rank, row + 1, col, color);
         }
         if (col - 1 >= 0) {
            results[2] = checkThreat(rank, row, col - 1, color);
         }
         break;
      case 4:
         if (row - 1 >= 0) {
            results[0] = checkThreat(rank, row - 1, col, color);
         }
         if (row + 1 < 4) {
            results[1] = checkThreat(rank, row + 1, col, color);
         }
         if (col - 1 >= 0) {
            results[2] = checkThreat(rank, row, col - 1, color);
         }
         break;
      default:
         break;
      }
      for (int i = 0; i < 3; i++) {
         if (result != 0 && results[i] != -1) {
            if (result != -1 && results[i] > 0 && results[i] < result) {
               result = results[i];
            }
         } else {
            result = results[i];
         }
      }
      return result;
   }

   /**
    * Acts on one square like a confirm key: an empty square moves the selected piece there if
    * adjacent, a face-down square flips it and passes the turn, an own face-up piece becomes
    * selected, an enemy piece is captured by the selected piece if the rules allow, and the
    * selected square is released. A refused move also releases the selection (actionState 1).
    */
   private void selectSquare(int row, int col) {
      if (board[row][col] == 0) {
         int selRow = 0;
         int selCol = 0;
         for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 8; j++) {
               if (board[i][j] == 3) {
                  hasSelection = true;
                  selRow = i;
                  selCol = j;
               }
            }
         }
         if (hasSelection) {
            // A step must be to one of the four neighbours of the selected piece. Any other empty
            // square releases the selection.
            if (selRow - 1 == row && selCol == col || selRow == row && selCol - 1 == col || selRow + 1 == row && selCol == col || selRow == row && selCol + 1 == col) {
               if (selRow == row) {
                  if (col - selCol > 0) {
                     moveDirection[0] = 2;
                     moveDirection[1] = col - selCol;
                  } else {
                     moveDirection[0] = 4;
                     moveDirection[1] = selCol - col;
                  }
               } else if (selCol == col) {
                  if (row - selRow > 0) {
                     moveDirection[0] = 3;
                     moveDirection[1] = row - selRow;
                  } else {
                     moveDirection[0] = 1;
                     moveDirection[1] = selRow - row;
                  }
               }
               moveFrom[0][0] = selRow;
               moveFrom[0][1] = selCol;
               moveFrom[0][2] = Integer.parseInt(pieceLabels[selRow][selCol]);
               moveFrom[1][0] = row;
               moveFrom[1][1] = col;
               moveFrom[1][2] = Integer.parseInt(pieceLabels[row][col]);
               moveKind = 1;
               actionState = 4;
            } else {
               actionState = 1;
               board[selRow][selCol] = 2;
               moveValid = false;
            }
            hasSelection = false;
         }
         return;
      }
      if (board[row][col] == 1) {
         GameMain.sounds[7].play(1);
         // The first flip fixes the colours. For example, if side 1 first flips label 9, side 1
         // becomes "r" and side 0 "b".
         if (firstTurn) {
            int label = Integer.parseInt(pieceLabels[row][col]);
            firstTurn = false;
            if (label <= 7) {
               playerColors[turn] = "b";
               playerColors[1 - turn] = "r";
            } else {
               playerColors[turn] = "r";
               playerColors[1 - turn] = "b";
            }
         }
         movingColor = colorOf(pieceLabels[row][col]);
         // A flip also drops any selection, so no stale markers remain.
         for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 8; j++) {
               if (board[i][j] == 3) {
                  board[i][j] = 2;
               }
            }
         }
         board[row][col] = 2;
         cursor[0] = row;
         cursor[1] = col;
         freeSquares--;
         // The flipped piece joins its owner's list, which may be the other side's.
         if (playerColors[turn].equals(movingColor)) {
            sideCounts[turn]++;
            recordPiece(row, col, sideCounts[turn], movingColor);
         } else {
            sideCounts[1 - turn]++;
            recordPiece(row, col, sideCounts[1 - turn], movingColor);
         }
         switchTurn();
         actionState = 2;
         return;
      }
      if (board[row][col] == 2) {
         movingColor = colorOf(pieceLabels[row][col]);
         if (playerColors[turn].equals(movingColor)) {
            // The selection sound plays only for key-driven sides.
            if (networkMode || turn != 1) {
               GameMain.sounds[7].play(1);
            }
            for (int i = 0; i < 4; i++) {
               for (int j = 0; j < 8; j++) {
                  if (board[i][j] == 3) {
                     board[i][j] = 2;
                  }
               }
            }
            actionState = 3;
            board[row][col] = 3;
            selectedSquare[0] = row;
            selectedSquare[1] = col;
            cursor[0] = row;
            cursor[1] = col;
            String label = pieceLabels[row][col];
            String color = movingColor;
            // 計算選中棋子可吃的目標 (threatMap[0]) 與可走的空格 (threatMap[1])
            for (int i = 0; i < threatMap[0].length; i++) {
               threatMap[0][i] = 0;
               threatMap[1][i] = 0;
            }
            int rank;
            if ((rank = Integer.parseInt(label)) > 7) {
               rank -= 7;
            }
            Integer.parseInt(pieceLabels[row][col]);
            // Rank 6 marks capture targets at jump distance, and every other rank marks adjacent
            // targets by the same rules as computeThreats.
            if (rank == 6) {
               threatMap[0][0] = (row << 3) + col;
               if (row - 2 >= 0) {
                  int gap = countGap(1, row, col);
                  String other = colorOf(pieceLabels[row - gap][col]);
                  if (board[row - gap][col] == 2 && !color.equals(other)) {
                     Integer.parseInt(pieceLabels[row - gap][col]);
                     threatMap[0][1] = gap;
                  }
               }
               if (col + 2 < 8) {
                  int gap = countGap(2, row, col);
                  String other = colorOf(pieceLabels[row][col + gap]);
                  if (board[row][col + gap] == 2 && !color.equals(other)) {
                     Integer.parseInt(pieceLabels[row][col + gap]);
                     threatMap[0][2] = gap;
                  }
               }
               if (row + 2 < 4) {
                  int gap = countGap(3, row, col);
                  String other = colorOf(pieceLabels[row + gap][col]);
                  if (board[row + gap][col] == 2 && !color.equals(other)) {
                     Integer.parseInt(pieceLabels[row + gap][col]);
                     threatMap[0][3] = gap;
                  }
               }
               if (col - 2 >= 0) {
                  int gap = countGap(4, row, col);
                  String other = colorOf(pieceLabels[row][col - gap]);
                  if (board[row][col - gap] == 2 && !color.equals(other)) {
                     Integer.parseInt(pieceLabels[row][col - gap]);
                     threatMap[0][4] = gap;
                  }
               }
            } else {
               threatMap[0][0] = (row << 3) + col;
               if (row - 1 >= 0) {
                  String other = colorOf(pieceLabels[row - 1][col]);
                  if (board[row - 1][col] == 2 && !color.equals(other)) {
                     int targetRank;
                     if ((targetRank = Integer.parseInt(pieceLabels[row - 1][col])) > 7) {
                        targetRank -= 7;
                     }
                     if (rank == 1) {
                        if (targetRank != 7) {
                           threatMap[0][1] = 1;
                        }
                     } else if (rank == 7) {
                        if (targetRank == 1 || targetRank == 7) {
                           threatMap[0][1] = 1;
                        }
                     } else if (rank <= targetRank) {
                        threatMap[0][1] = 1;
                     }
                  }
               }
               if (col + 1 < 8) {
                  String other = colorOf(pieceLabels[row][col + 1]);
                  if (board[row][col + 1] == 2 && !color.equals(other)) {
                     int targetRank;
                     if ((targetRank = Integer.parseInt(pieceLabels[row][col + 1])) > 7) {
                        targetRank -= 7;
                     }
                     if (rank == 1) {
                        if (targetRank != 7) {
                           threatMap[0][2] = 1;
                        }
                     } else if (rank == 7) {
                        if (targetRank == 1 || targetRank == 7) {
                           threatMap[0][2] = 1;
                        }
                     } else if (rank <= targetRank) {
                        threatMap[0][2] = 1;
                     }
                  }
               }
               if (row + 1 < 4) {
                  String other = colorOf(pieceLabels[row + 1][col]);
                  if (board[row + 1][col] == 2 && !color.equals(other)) {
                     int targetRank;
                     if ((targetRank = Integer.parseInt(pieceLabels[row + 1][col])) > 7) {
                        targetRank -= 7;
                     }
                     if (rank == 1) {
                        if (targetRank != 7) {
                           threatMap[0][3] = 1;
                        }
                     } else if (rank == 7) {
                        if (targetRank == 1 || targetRank == 7) {
                           threatMap[0][3] = 1;
                        }
                     } else if (rank <= targetRank) {
                        threatMap[0][3] = 1;
                     }
                  }
               }
               if (col - 1 >= 0) {
                  String other = colorOf(pieceLabels[row][col - 1]);
                  if (board[row][col - 1] == 2 && !color.equals(other)) {
                     int targetRank;
                     if ((targetRank = Integer.parseInt(pieceLabels[row][col - 1])) > 7) {
                        targetRank -= 7;
                     }
                     if (rank == 1) {
                        if (targetRank != 7) {
                           threatMap[0][4] = 1;
                        }
                     } else if (rank == 7) {
                        if (targetRank == 1 || targetRank == 7) {
                           threatMap[0][4] = 1;
                        }
                     } else if (rank <= targetRank) {
                        threatMap[0][4] = 1;
                     }
                  }
               }
            }
            threatMap[1][0] = (row << 3) + col;
            if (row - 1 >= 0 && board[row - 1][col] == 0) {
               threatMap[1][1] = 1;
            }
            if (col + 1 < 8 && board[row][col + 1] == 0) {
               threatMap[1][2] = 1;
            }
            if (row + 1 < 4 && board[row + 1][col] == 0) {
               threatMap[1][3] = 1;
            }
            if (col - 1 >= 0 && board[row][col - 1] == 0) {
               threatMap[1][4] = 1;
            }
            moveValid = true;
            return;
         }
         int selRow = 0;
         int selCol = 0;
         for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 8; j++) {
               if (board[i][j] == 3) {
                  hasSelection = true;
                  selRow = i;
                  selCol = j;
               }
            }
         }
         if (hasSelection) {
            // Labels 6 and 13 are the rank 6 pieces. Any other selected piece must be next to its
            // target.
            if (!pieceLabels[selRow][selCol].equals("6") && !pieceLabels[selRow][selCol].equals("13")) {
               if (selRow - 1 == row && selCol == col || selRow == row && selCol - 1 == col || selRow + 1 == row && selCol == col || selRow == row && selCol + 1 == col) {
                  String attacker = pieceLabels[selRow][selCol];
                  String target = pieceLabels[row][col];
                  // For the "b" side, the target's rank is its label - 7. A larger attacker number
                  // cannot capture unless it is 7 against 8, and label 1 cannot take label 14. For
                  // example, "3" takes "12" (rank 5), but "5" cannot take "10" (rank 3).
                  if (playerColors[turn].equals("b")) {
                     if (Integer.parseInt(attacker) > Integer.parseInt(target) - 7) {
                        if (attacker.equals("7") && target.equals("8")) {
                           prepareCapture(selRow, selCol, row, col);
                        } else {
                           actionState = 1;
                           board[selRow][selCol] = 2;
                           moveValid = false;
                        }
                     } else if (!attacker.equals("1") || !target.equals("14")) {
                        prepareCapture(selRow, selCol, row, col);
                     } else {
                        actionState = 1;
                        board[selRow][selCol] = 2;
                        moveValid = false;
                     }
                  } else if (playerColors[turn].equals("r")) {
                     // Same rules for the "r" side, with the attacker's label reduced by 7. "14"
                     // takes "1", and "8" cannot take "7".
                     if (Integer.parseInt(attacker) - 7 > Integer.parseInt(target)) {
                        if (attacker.equals("14") && target.equals("1")) {
                           prepareCapture(selRow, selCol, row, col);
                        } else {
                           actionState = 1;
                           board[selRow][selCol] = 2;
                           moveValid = false;
                        }
                     } else if (!attacker.equals("8") || !target.equals("7")) {
                        prepareCapture(selRow, selCol, row, col);
                     } else {
                        actionState = 1;
                        board[selRow][selCol] = 2;
                        moveValid = false;
                     }
                  }
               } else {
                  actionState = 1;
                  board[selRow][selCol] = 2;
                  moveValid = false;
               }
            } else {
               // 6 與 13 需隔一子吃子
               gapCount = 0;
               // Counts occupied squares strictly between the two squares. A target off the
               // selected piece's row and column leaves the count at 0, which cancels. For
               // example, from col 1 to col 5 with col 3 occupied, the count is 1 and the capture
               // goes ahead.
               if (selRow == row) {
                  if (selCol < col) {
                     for (int j = selCol + 1; j < col; j++) {
                        if (board[selRow][j] != 0) {
                           gapCount++;
                        }
                     }
                  } else {
                     for (int j = selCol - 1; j > col; j--) {
                        if (board[selRow][j] != 0) {
                           gapCount++;
                        }
                     }
                  }
               } else if (selCol == col) {
                  if (selRow < row) {
                     for (int i = selRow + 1; i < row; i++) {
                        if (board[i][col] != 0) {
                           gapCount++;
                        }
                     }
                  } else {
                     for (int i = selRow - 1; i > row; i--) {
                        if (board[i][col] != 0) {
                           gapCount++;
                        }
                     }
                  }
               }
               if (gapCount == 1) {
                  prepareCapture(selRow, selCol, row, col);
               } else {
                  actionState = 1;
                  board[selRow][selCol] = 2;
                  moveValid = false;
               }
            }
            hasSelection = false;
         }
         return;
      }
      // Confirming the selected square itself releases it.
      if (board[row][col] == 3) {
         actionState = 1;
         board[row][col] = 2;
         moveValid = false;
      }
   }

   /**
    * Returns the distance from (row, col) to the second occupied square in direction `dir`, or 0
    * when fewer than two lie that way. It also leaves the count in gapCount. For example, from col
    * 1 with cols 3 and 5 occupied to the right, it returns 4. Direction 1 scans only when two rows
    * lie above; callers check the same bound for the others.
    */
   private int countGap(int dir, int row, int col) {
      int distance = 0;
      gapCount = 0;
      switch (dir) {
      case 1:
         if (row - 2 >= 0) {
            for (int i = row - 1; i >= 0; i--) {
               if (board[i][col] != 0) {
                  gapCount++;
                  if (gapCount == 2) {
                     distance = row - i;
                     break;
                  }
               }
            }
         }
         break;
      case 2:
         for (int j = col + 1; j < 8; j++) {
            if (board[row][j] != 0) {
               gapCount++;
               if (gapCount == 2) {
                  distance = j - col;
                  break;
               }
            }
         }
         break;
      case 3:
         for (int i = row + 1; i < 4; i++) {
            if (board[i][col] != 0) {
               gapCount++;
               if (gapCount == 2) {
                  distance = i - row;
                  break;
               }
            }
         }
         break;
      case 4:
         for (int j = col - 1; j >= 0; j--) {
            if (board[row][j] != 0) {
               gapCount++;
               if (gapCount == 2) {
                  distance = col - j;
                  break;
               }
            }
         }
         break;
      default:
         break;
      }
      return distance;
   }

   /**
    * Labels 1-7 are "b" and everything else "r". The empty label "0" also gives "b", so callers
    * check board before trusting it.
    */
   private static String colorOf(String label) {
      if (Integer.parseInt(label) <= 7) {
         return "b";
      }
      return "r";
   }

   /**
    * Records a capture of (toRow, toCol) by the piece on (fromRow, fromCol) as the pending move,
    * with its direction and distance, for nextScreen to apply.
    */
   private void prepareCapture(int fromRow, int fromCol, int toRow, int toCol) {
      if (fromRow == toRow) {
         if (toCol - fromCol > 0) {
            moveDirection[0] = 2;
            moveDirection[1] = toCol - fromCol;
         } else {
            moveDirection[0] = 4;
            moveDirection[1] = fromCol - toCol;
         }
      } else if (fromCol == toCol) {
         if (toRow - fromRow > 0) {
            moveDirection[0] = 3;
            moveDirection[1] = toRow - fromRow;
         } else {
            moveDirection[0] = 1;
            moveDirection[1] = fromRow - toRow;
         }
      }
      moveFrom[0][0] = fromRow;
      moveFrom[0][1] = fromCol;
      moveFrom[0][2] = Integer.parseInt(pieceLabels[fromRow][fromCol]);
      moveFrom[1][0] = toRow;
      moveFrom[1][1] = toCol;
      moveFrom[1][2] = Integer.parseInt(pieceLabels[toRow][toCol]);
      moveKind = 0;
      actionState = 4;
   }

   /**
    * Turns threatMap[kind][dir] into a signed offset on one axis: up and left are negative, right
    * and down positive, and the other axis is 0. For example, dir 4 with distance 2 gives x -2 and
    * y 0.
    */
   private int getOffset(String axis, int kind, int dir) {
      int offset = 0;
      switch (dir) {
      case 1:
         if (axis.equals("y")) {
            offset = 0 - threatMap[kind][dir];
         }
         break;
      case 2:
         if (axis.equals("x")) {
            offset = 0 + threatMap[kind][dir];
         }
         break;
      case 3:
         if (axis.equals("y")) {
            offset = 0 + threatMap[kind][dir];
         }
         break;
      case 4:
         if (axis.equals("x")) {
            offset = 0 - threatMap[kind][dir];
         }
         break;
      default:
         break;
      }
      return offset;
   }

   private static void resetCursor() {
      // While the trial limit applies, the cursor is pinned to portrait 0 before the first pick
      // and to 1 before the second.
      if (GameMain.sponsored && !SaveStore.isFinished()) {
         if (!firstPicked) {
            cursorIndex = 0;
            return;
         }
         if (!secondPicked) {
            cursorIndex = 1;
         }
      }
   }

   /**
    * Two confirm prompts, then GameMain.engine.purchaseItem. Only a successful purchase marks SaveStore
    * finished, persists, and holds for 20 seconds. A refusal at either prompt, or a failed purchase,
    * sets state 6 and resetRequested.
    */
   private static void submitScore() {
      if (confirm(Messages.textPurchase, true)) {
         if (confirm(Messages.textConfirm, true)) {
            if (GameMain.engine.purchaseItem(GameEngine.display, GameEngine.canvas, Integer.parseInt("001"), null)) {
               try {
                  // An exception from markFinished is ignored, and the data is still persisted.
                  SaveStore.markFinished();
               } catch (Exception e) {
               }
               GameMain.persistData(true);
               showMessage("\u767c\u9001\u6210\u529f, \u6309\u4e0b\u78ba\u5b9a\u5f8c\u8fd4\u56de\u904a\u6232\u756b\u9762, \u5728\u975c\u5f8520 \u79d2\u5f8c\u5c07\u79fb\u9664\u8a66\u73a9\u9650\u5236");
               sleep(20000L);
               return;
            }
            screenState = 6;
            resetRequested = true;
            return;
         }
         screenState = 6;
         resetRequested = true;
         return;
      }
      screenState = 6;
      resetRequested = true;
   }

   /**
    * Paints black bands above, below, left and right of the 240 by 240 playfield at
    * GameMain.offsetX and GameMain.offsetY.
    */
   static void drawFrame(Graphics graphics) {
      clipScreen(graphics);
      setColor(graphics, 0);
      graphics.fillRect(0, 0, screenWidth, GameMain.offsetY);
      graphics.fillRect(0, GameMain.offsetY + 240, screenWidth, 3 * GameMain.offsetY);
      graphics.fillRect(0, GameMain.offsetY, GameMain.offsetX, 240);
      graphics.fillRect(screenWidth - GameMain.offsetX, GameMain.offsetY, GameMain.offsetX, 240);
   }

   /**
    * Builds sheet `index` from its two tags unless it is already loaded. It tries up to three
    * times with a collection before each try, and any Throwable is swallowed, so a sheet that
    * fails every time stays null.
    */
   public static void loadImage(int index, LoadingView view) {
      for (int attempt = 0; attempt < 3; attempt++) {
         System.gc();
         if (sprites[index] != null) {
            break;
         }
         try {
            sprites[index] = SpriteAtlas.create(TileSheet.create(primaryImageTags[index], view), altImageTags[index], view);
         } catch (Throwable e) {
         }
      }
   }
}
