/*
 * Runs a whole play session of a vertically scrolling shooter: getNext loops over the static
 * state7, builds the object pools, steps one game tick per pass and returns the next screen when
 * play ends. A play tick (state 4) scrolls the tile sheets, spawns enemies from the level schedule
 * and fires the ship's weapon. It then runs updateEnemies, the pickup pass and updateEnemyShots,
 * while onPaint draws from the same arrays and fields. Positions are world units in which the
 * screen top sits at y = frame, so frame rising by one per tick while the ship and enemies also
 * move down by one keeps them still on screen. Shots, bullets, missiles, pickups and effect
 * records live in fixed pools searched round-robin from a cursor; a slot is reused when
 * isOffScreen reports it, and retired objects are moved to (-100, 0).
 */
package AltaRen;

import AltaRen.engine.GameEngine;
import AltaRen.engine.SoundPlayer;
import AltaRen.engine.SplashScreen;
import AltaRen.engine.SpriteGroup;
import AltaRen.engine.TileSet;
import AltaRen.engine.TileSheet;

import javax.microedition.lcdui.Graphics;

/**
 * setupStage hands this instance to LoadingBar and WidgetGroup.create, and drawSprite, drawPoly
 * and attachPanel are public, so objects built with it can add bullets and effect records to the
 * pools here.
 */
public final class GameScreen2 extends GameEngine implements DrawTarget {

   /**
    * Pickup kinds that dropped items cycle through and that maybeDrop and triggerBomb choose from;
    * buildSpawnTypes makes it from the current settings, so it holds 2 to 4 entries.
    */
   private static byte[] spawnTypes;
   /**
    * One-entry table that maybeDrop uses on alternate drops; collecting kind 14 adds a bomb.
    */
   private static final byte[] fallbackSpawn = new byte[] { 14 };
   /**
    * Flips between 1 and 0 on each drop that is not kind 16, choosing fallbackSpawn at 1 and
    * spawnTypes at 0; reset to 0 at stage start.
    */
   private int spawnCounter;
   /**
    * State of the getNext loop, also read by onPaint, drawPlayer and drawBullets: 0 new game, 1
    * stage setup, 2 game-over banner, 3 after the last world, 4 play, 6 stage clear, 7 pause
    * requested, 8 final result, 9 leave the loop, 99 shop, 1000 pause menu running.
    */
   public static int state7;
   /**
    * State restored when the pause menu answers 5; written whenever a pause is requested during
    * play or stage clear.
    */
   private static int savedState;
   /**
    * Tick counter of the stage and also the world y of the screen top, since the view advances one
    * world unit per tick: screen y = world y - frame.
    */
   public static int frame;
   /**
    * Horizontal direction of the last move: 0 left, 2 right, 1 after a left or right key is
    * released or the ship is reset; a change of direction resets moveCount.
    */
   private int lastMoveDir;
   /**
    * 0 while moving up (tiles 5 and 6 drawn under the ship), 2 while moving down, 1 after an up or
    * down key is released or the ship is reset.
    */
   private int moveState;
   /**
    * Bit mask of keys now held, kept by applyKey: 1 bomb, 2 left, 4 right, 8 up, 16 down.
    */
   private int pressedKeys;
   /**
    * Keys seen since the last tick: applyKey ORs pressedKeys in after every press or release and
    * the loop clears it after reading, so a key pressed and released between two ticks still acts
    * once.
    */
   private int heldKeys;
   /**
    * Rows of {key code, second match value, key bits}; column one holds the codes of the digit
    * keys '0' to '9' (48 to 57). Diagonal rows combine bits, e.g. 49 gives 10 = up 8 | left 2 and
    * 57 gives 20 = down 16 | right 4.
    */
   private static final int[][] keyTable = new int[][] { { 48, 0, 1 }, { 50, 1, 8 }, { 56, 6, 16 }, { 52, 2, 2 }, { 54, 5, 4 }, { 49, 0, 10 }, { 51, 0, 12 }, { 55, 0, 18 }, { 57, 0, 20 } };
   /**
    * Ticks the ship has moved the same horizontal way: 1 selects the first banking frame (mode 1
    * left, 3 right), higher counts the second (2 or 4).
    */
   private int moveCount;
   /**
    * Set when a boss marker record reports isEnabled2 or the world 2 timeout runs out; the next
    * play tick switches to state 6.
    */
   private boolean levelEnded;
   /**
    * Set when a boss row spawns; from then on scheduleBase follows frame, which holds back the
    * remaining schedule rows.
    */
   private boolean bossSpawned;
   /**
    * Ticks left in the death sequence, starting at 30; while non-zero the ship is hidden, cannot
    * move, fire or collect pickups, and cannot be hit.
    */
   private int respawnTimer;
   /**
    * Starting value of respawnTimer, kept so the extra explosions can be timed by elapsed ticks.
    */
   private int respawnDuration;
   /**
    * Protection after a respawn or stage start (32 ticks): while non-zero nothing hurts the ship,
    * and onPaint skips it on ticks where the count is a multiple of 4 so it blinks.
    */
   private int invulnTimer;
   /**
    * The ship; its mode picks the level frame 0, left banking 1 and 2, or right banking 3 and 4.
    */
   private ChaserSprite player;
   /**
    * 24 shots of weapons 1 to 3, moved and hit-tested against enemies in updateEnemyShots.
    */
   private ChaserSprite[] playerShots;
   /**
    * 24 homing missiles of weapon 4, launched by spawnEnemyShot; their type field holds the index
    * of the enemy they chase, or -100.
    */
   private ChaserSprite[] enemyShots;
   /**
    * 128 hostile bullets launched through drawSprite; updateEnemies moves them and calls
    * triggerBomb when one touches the ship.
    */
   private ChaserSprite[] effects;
   /**
    * Slot last handed out by addPlayerShot; the next search starts one past it.
    */
   private int playerShotIndex;
   /**
    * Slot last handed out by drawSprite; the next search starts one past it.
    */
   private int effectIndex;
   /**
    * Enemy slots, replaced by setupStage: 64 ordinary enemies, or 1 or 3 multi-part enemies once a
    * boss row runs.
    */
   private ChaserSprite[] enemies;
   /**
    * Slot last filled by spawnEnemy; wraps with the array length, so it also works for the 1- and
    * 3-slot boss arrays.
    */
   private int enemyIndex;
   /**
    * 48 short-lived effect records (explosions, score popups, shell bursts, boss markers) written
    * by attachPanel; flags holds the ticks left and updateEnemies lowers it by one per tick.
    */
   private KeyState[] bullets;
   /**
    * Record attachPanel writes next; after each write it moves on to a record whose flags is below
    * 1.
    */
   private int bulletIndex;
   /**
    * 16 pickups, dropped by formations or scattered when the ship is hit; mode holds the pickup
    * kind.
    */
   private ChaserSprite[] sparks;
   /**
    * Slot last handed out by addSpark.
    */
   private int sparkIndex;
   /**
    * Bomb countdown from 16: while positive the screen shakes, above 11 drawBossBurst shows
    * closing rings, and below 11 hostile bullets are cleared and visible enemies lose health.
    */
   private int flashTimer;
   /**
    * Level script from GameScreen.loadLevel; each row is {x in 12-unit cells, y offset in cells
    * from the screen top, delay in ticks after the previous spawn, kind}, read from the last row
    * toward the first.
    */
   private short[][] schedule;
   /**
    * Next schedule row to spawn; -1 once the script is used up.
    */
   private int scheduleIndex;
   /**
    * Counts 0 to 20 while a banner slides into place in states 2 and 6; onPaint moves the banner
    * tiles 6 units and the divider 12 units per count.
    */
   private int fadeTicks;
   /**
    * Frame of the previous spawn; a row fires once frame reaches its delay plus this value.
    */
   private int scheduleBase;
   private boolean finalStage;
   /**
    * Points earned; getLevel returns it and setSpeed overwrites it.
    */
   private int score;
   private int bonusCount;
   /**
    * Wraps through 0 to 95 on ticks outside states 2 and 6; drawWarning shows the world label when
    * it is not a multiple of 3.
    */
   private int blinkCounter;
   /**
    * Used as the background scroll step per tick: setMode stores 2, or 8 in world 2, and getScore
    * returns it.
    */
   private int lives = 2;
   /**
    * Rows of {first step, trailOffsets row, first tile, count, stride} for the large explosion; a
    * row adds a part for steps from its first step up to, not including, first step + count ×
    * stride.
    */
   private static final byte[][] trailLayout = new byte[][] { { (byte)0, (byte)0, (byte)1, (byte)2, (byte)1 }, { (byte)2, (byte)1, (byte)3, (byte)3, (byte)1 }, { (byte)4, (byte)2, (byte)5, (byte)4, (byte)2 }, { (byte)4, (byte)3, (byte)5, (byte)4, (byte)2 }, { (byte)4, (byte)4, (byte)5, (byte)4, (byte)2 }, { (byte)4, (byte)5, (byte)5, (byte)4, (byte)2 }, { (byte)6, (byte)6, (byte)5, (byte)4, (byte)2 }, { (byte)6, (byte)7, (byte)5, (byte)4, (byte)2 } };
   /**
    * Part offsets x, y, chosen by column 1 of trailLayout.
    */
   private static final byte[][] trailOffsets = new byte[][] { { (byte)0, (byte)0 }, { (byte)-6, (byte)-6 }, { (byte)6, (byte)-4 }, { (byte)-4, (byte)-8 }, { (byte)-4, (byte)-20 }, { (byte)8, (byte)-14 }, { (byte)-10, (byte)-14 }, { (byte)10, (byte)-10 } };
   static final byte[][] wobbleTable = new byte[][] { { (byte)0, (byte)0 }, { (byte)1, (byte)5 }, { (byte)-1, (byte)10 }, { (byte)1, (byte)20 } };
   /**
    * World 1 to 3; stage clear after world 3 leads to state 3 and the final result.
    */
   private int world;
   /**
    * Reserve lives: 2 at a new game, shown by levelMeter and lowered by each ordinary respawn;
    * with none left a death offers a purchase that sets it to 5, while declining sets -1.
    */
   private int continues;
   /**
    * Active weapon 1 to 4, picked by collecting pickup kinds 10 to 13.
    */
   private int weaponType;
   /**
    * Bombs in stock, static; pickup kind 14 adds one up to 5 and key bit 1 spends one.
    */
   static int bombs;
   /**
    * Weapon strength from 1, raised by collecting the pickup of the current weapon up to
    * weaponLevelCap; held at 4 while invincible.
    */
   private int weaponLevel;
   /**
    * Highest level a pickup can give: 4 when GameScreen.musicOn, else 3.
    */
   private static int weaponLevelCap = 3;
   /**
    * Cleared when a kind 22 row spawns on a special device; specialTimer then counts toward the
    * shop.
    */
   private boolean normalMode = true;
   /**
    * While true the ship cannot be hit; setPaused sets it, initPlayer and stage start clear it.
    */
   private boolean paused = false;
   /**
    * Counts play ticks after the kind 22 spawn on a special device; at 300 the loop switches to
    * state 99.
    */
   private int specialTimer = 0;
   /**
    * Static; created in getNext before the loop starts.
    */
   private static FlashBar spriteData;
   /**
    * Extra layer scrolled each play tick by the same step as the tiles; drawn between enemy layers
    * in world 1 only.
    */
   private Scenery scenery;
   /**
    * True while the boss warning text pulses in the middle of the play area.
    */
   private boolean warningShown;
   /**
    * Shows lifeCount, the world 2 kill count, in the lower right after frame 20.
    */
   private DigitCounter lifeMeter = new DigitCounter();
   /**
    * Shows the reserve lives, clamped at 0.
    */
   private DigitCounter levelMeter = new DigitCounter(1);
   /**
    * Shows bombs.
    */
   private DigitCounter powerMeter = new DigitCounter(1);
   /**
    * Shows score.
    */
   private DigitCounter scoreMeter = new DigitCounter(6);
   /**
    * Enemies removed by releaseEnemy in world 2; reset at stage start.
    */
   private int lifeCount;
   /**
    * Ticks since the world 2 script ran down to its last row: 30 shows a hint, over 90 ends the
    * stage.
    */
   private int timeoutCounter;
   /**
    * Grows by 100 per tick once a banner has finished: 7000 ends the game-over state (70 ticks),
    * 6000 ends stage clear (60 ticks).
    */
   private int progress;
   /**
    * Left tile positions x, y for weapon 2, indexed by frame % 4.
    */
   private static final int[][] leftSparkOffsets = new int[][] { { 4, 8 }, { 2, 13 }, { 0, 17 }, { 1, 23 } };
   /**
    * Right tile positions x, y for weapon 2, indexed by frame % 4.
    */
   private static final int[][] rightSparkOffsets = new int[][] { { 15, 8 }, { 17, 13 }, { 19, 17 }, { 18, 23 } };
   /**
    * Per ship mode, the x, y offset of weapon 2's tile 38.
    */
   private static final int[][] shipOffsets = new int[][] { { 10, 3 }, { 6, 4 }, { 4, 4 }, { 5, 4 }, { 0, 4 } };
   /**
    * While true the weapon fires and drawPlayer adds the weapon and movement tiles; setPaused
    * clears it and stage start sets it again.
    */
   private boolean running;
   /**
    * Loading bar onPaint shows instead of the game while setupStage builds a boss.
    */
   private LoadingBar overlay;
   /**
    * Set once the pools exist and cleared by releaseResources; onPaint draws the game only while
    * it is set.
    */
   private boolean drawingReady;
   /**
    * Thread that runs the pause menu; state 1000 polls its finished flag and drops it afterwards.
    */
   private GameThread loader;
   /**
    * Set on every call of triggerBomb, even while invincible; cleared on an ordinary respawn and
    * when leaving through the pause menu.
    */
   static boolean playerDead;
   /**
    * Base tile sheet per world, indexed by world - 1.
    */
   private static String[] sheetNames = new String[] { "tgm2", "tgm1", "tgm1" };
   /**
    * Four tile maps per world, indexed by (world - 1) × 4 + sheet.
    */
   private static String[] tileNames = new String[] { "m11", "m11", "m11", "m11", "m21", "m21", "m21", "m21", "m31", "m32", "m33", "m33" };
   /**
    * The four tile maps of the loaded world, scrolled one after another.
    */
   private TileSheet[] sheets;
   /**
    * Holds the current and the next sheet; onPaint draws it before everything else.
    */
   private SpriteGroup tileGroup;
   private int sheetOffset;
   /**
    * Top of the current sheet's 288-row viewport; drops by the scroll step each tick, and once
    * negative the next sheet fills the gap above.
    */
   private int scrollOffset;
   /**
    * Current sheet; nextSheetIndex stays one ahead.
    */
   private int sheetIndex;
   private int nextSheetIndex;
   /**
    * World - 1 whose sheets are in memory, so replaying the same world skips the reload.
    */
   private int loadedWorld;
   /**
    * While true triggerBomb only sets playerDead, weaponLevel is held at 4 and flashSprite is
    * drawn over the ship; the play tick clears it after 300 ticks.
    */
   static boolean invincible = false;
   /**
    * Grows by 100 per play tick while invincible; past 30000, that is 300 ticks, invincibility
    * ends and the count restarts.
    */
   private static int invincibleTicks = 0;
   /**
    * Purchase dialog that onPaint draws over the game while confirmPurchase waits.
    */
   private ShopScreen shopScreen;
   /**
    * Two 42×48 frames drawn over the ship while invincible.
    */
   private TileSet flashSprite;

   /**
    * Shows only the loading bar while one is set; otherwise, once the pools exist and state7 is 2
    * or more, paints the tile layer, the objects and banners of the state, then the HUD, the
    * purchase dialog and GameScreen.drawBackground last.
    */
   protected final void onPaint(Graphics g) {
      if (this.overlay != null) {
         this.overlay.paint(g);
      } else if (this.drawingReady && state7 >= 2) {
         if (state7 > 1) {
            // Sheets are 264×288 viewports, 24 wider and 48 taller than the 240×240 play area, so
            // drawing at (-12, -24) centres them.
            this.tileGroup.paintChildren(g, GameScreen.offsetX - 12, GameScreen.offsetY - 24);
         }

         switch (state7) {
            case 2:
               // Game-over banner: as fadeTicks goes 0 to 20, tile 0 slides down from y -28 to 92,
               // tile 5 up from 244 to 124, and the divider grows 12 units per tick to the full
               // 240 width.
               GameScreen.sprites[16].drawTile(g, 0, GameScreen.offsetX + 30, GameScreen.offsetY + 6 * this.fadeTicks - 24 - 4);
               GameScreen.sprites[16].drawTile(g, 5, GameScreen.offsetX + 30, GameScreen.offsetY + 240 - 6 * this.fadeTicks + 4);
               setColorIndex(g, 16777215);
               setClipToScreen(g);
               g.drawLine(GameScreen.offsetX, GameScreen.offsetY + 120, GameScreen.offsetX + 12 * this.fadeTicks, GameScreen.offsetY + 120);
               break;
            case 3:
            case 5:
            default:
               break;
            case 4:
            case 7:
               this.drawEnemies(g);
               this.drawPlayerShots(g);
               this.drawBossBurst(g);
               this.drawBullets(g);
               // Hidden for the whole death sequence, and while invulnTimer runs skipped on counts
               // that are multiples of 4.
               if (this.respawnTimer == 0 && (this.invulnTimer == 0 || this.invulnTimer % 4 != 0)) {
                  this.drawPlayer(g);
               }

               this.drawDebris(g);
               this.drawWarning(g);
               if (this.warningShown) {
                  int color = g.getColor();
                  // Pulses the warning: frame % 5 = 0 to 4 gives shade 0, 85, 170, 85, 0 in green
                  // and blue over full red, so the text goes from red toward pink and back.
                  int shade = 255 * (2 - Math.abs(frame % 5 - 2)) / 3;
                  setColorIndex(g, 16711680 | shade << 8 | shade);
                  String[] lines = wrapText(GameScreen.strings[75], 240);

                  for(int n = 0; n < lines.length; ++n) {
                     // Each wrapped line is centred horizontally; the first sits at mid-height and
                     // later ones follow one font height lower each.
                     drawTextAt(g, lines[n], GameScreen.offsetX + (240 - getStringWidth(getFont(), lines[n])) / 2, GameScreen.offsetY + (240 - getFontHeight(true)) / 2 + n * getFontHeight(true));
                  }

                  setColorIndex(g, color);
               }
               break;
            case 6:
            case 1000:
               this.drawEnemies(g);
               this.drawPlayerShots(g);
               this.drawBossBurst(g);
               this.drawBullets(g);
               if (this.respawnTimer == 0 && (this.invulnTimer == 0 || this.invulnTimer % 4 != 0)) {
                  this.drawPlayer(g);
               }

               this.drawDebris(g);
               this.drawWarning(g);
               // Stage-clear banner: four tiles close on the divider, each 114 units from its
               // resting place at fadeTicks 1 and in place at 20.
               if (this.fadeTicks != 0) {
                  GameScreen.sprites[16].drawTile(g, 2, GameScreen.offsetX + 30, GameScreen.offsetY + 92 - 6 * (20 - this.fadeTicks));
                  GameScreen.sprites[16].drawTile(g, 1, GameScreen.offsetX + 60, GameScreen.offsetY + 68 - 6 * (20 - this.fadeTicks));
                  setColorIndex(g, 16777215);
                  setClipToScreen(g);
                  g.drawLine(GameScreen.offsetX, GameScreen.offsetY + 120, GameScreen.offsetX + 12 * this.fadeTicks, GameScreen.offsetY + 120);
                  GameScreen.sprites[16].drawTile(g, 3, GameScreen.offsetX + 30, GameScreen.offsetY + 124 + 6 * (20 - this.fadeTicks));
                  GameScreen.sprites[16].drawTile(g, 4, GameScreen.offsetX + 60, GameScreen.offsetY + 148 + 6 * (20 - this.fadeTicks));
               }
               break;
         }

         // HUD frame and meters are drawn after the field so they stay on top.
         GameScreen.sprites[2].drawTile(g, 2, GameScreen.offsetX - 12, GameScreen.offsetY);
         this.levelMeter.draw(g, 78, 3);
         this.powerMeter.draw(g, 126, 3);
         this.scoreMeter.draw(g, 222, 3);
         // World 2 kill counter, shown from frame 21.
         if (this.world == 2 && frame > 20) {
            drawTiledRegion(g, GameScreen.sprites[2], 3, GameScreen.offsetX + 180, GameScreen.offsetY + 204, 48, 24);
            this.lifeMeter.draw(g, 210, 210);
         }

         if (this.shopScreen != null) {
            this.shopScreen.drawDialog(g);
         }

         GameScreen.drawBackground(g);
      }
   }

   /**
    * Paints the ship and what moves with it: its sheet 17 tile, player shots and missiles (under
    * the ship), the weapon and movement tiles while the weapon runs, and the invincibility
    * overlay.
    */
   private void drawPlayer(Graphics g) {
      // World y to screen y.
      int py = this.player.getY() - frame;
      int px = this.player.getX();
      int currentWorld = this.world;
      GameScreen.sprites[17].drawTile(g, 13 + this.player.getMode(), GameScreen.offsetX + px + 12, GameScreen.offsetY + py + 24);
      // Shots and missiles are painted here, before the ship, so they sit beneath it; in other
      // states they are not drawn.
      if (state7 == 4 || state7 == 7 || state7 == 6 || state7 == 2 || state7 == 1000) {
         for(int i = 0; i < 24; ++i) {
            if (!this.playerShots[i].isOffScreen(0, 0, 0)) {
               this.playerShots[i].paint(g);
            }
         }

         for(int i = 0; i < 24; ++i) {
            if (!this.enemyShots[i].isOffScreen(0, 0, 24)) {
               this.enemyShots[i].paint(g);
            }
         }
      }

      if (this.running) {
         // Weapon 1 shows tile 11 centred above the ship on 2 ticks of every 4; from level 2 two
         // more sit at one third and two thirds of the ship width.
         if (frame % 4 < 2 && this.weaponType == 1) {
            GameScreen.sprites[3].drawTile(g, 11, GameScreen.offsetX + px + (this.player.getWidth() - 11) / 2, GameScreen.offsetY + py - 6);
            if (this.weaponLevel > 1) {
               GameScreen.sprites[3].drawTile(g, 11, GameScreen.offsetX + px + this.player.getWidth() / 3 - 6, GameScreen.offsetY + py + 10);
               GameScreen.sprites[3].drawTile(g, 11, GameScreen.offsetX + px + (this.player.getWidth() << 1) / 3 + 6 - 11, GameScreen.offsetY + py + 10);
            }
         } else if (this.weaponType == 2 && frame % 2 == 0) {
            GameScreen.sprites[3].drawTile(g, 38, GameScreen.offsetX + px + shipOffsets[this.player.getMode()][0], GameScreen.offsetY + py + shipOffsets[this.player.getMode()][1]);
         }

         this.player.paint(g);
         // Only while moving up: tiles 5 and 6 alternate each tick, 37 units below the ship's top.
         if (this.moveState == 0) {
            GameScreen.sprites[3].drawTile(g, frame % 2 == 0 ? 5 : 6, GameScreen.offsetX + px + this.player.getWidth() / 2 - 3 + (this.player.getMode() != 0 ? 3 : 0), GameScreen.offsetY + py + 37);
            GameScreen.sprites[3].drawTile(g, frame % 2 == 0 ? 5 : 6, GameScreen.offsetX + px + this.player.getWidth() / 2 - (this.player.getMode() != 0 ? 3 : 0), GameScreen.offsetY + py + 37);
         }

         if (this.weaponType == 2) {
            // Two consecutive frames of a 4-frame cycle on each side; e.g. frame 6 draws tiles 20
            // and 21. Right banking (mode 3 or 4) shifts them 12 units left.
            int sparkFrame = frame % 4;
            GameScreen.sprites[3].drawTile(g, sparkFrame + 18, GameScreen.offsetX + px + leftSparkOffsets[sparkFrame][0] - (this.player.getMode() >= 3 ? 12 : 0), GameScreen.offsetY + py + leftSparkOffsets[sparkFrame][1]);
            GameScreen.sprites[3].drawTile(g, sparkFrame + 18, GameScreen.offsetX + px + rightSparkOffsets[sparkFrame][0] - (this.player.getMode() >= 3 ? 12 : 0), GameScreen.offsetY + py + rightSparkOffsets[sparkFrame][1]);
            sparkFrame = (sparkFrame + 1) % 4;
            GameScreen.sprites[3].drawTile(g, sparkFrame + 18, GameScreen.offsetX + px + leftSparkOffsets[sparkFrame][0] - (this.player.getMode() >= 3 ? 12 : 0), GameScreen.offsetY + py + leftSparkOffsets[sparkFrame][1]);
            GameScreen.sprites[3].drawTile(g, sparkFrame + 18, GameScreen.offsetX + px + rightSparkOffsets[sparkFrame][0] - (this.player.getMode() >= 3 ? 12 : 0), GameScreen.offsetY + py + rightSparkOffsets[sparkFrame][1]);
         }
      } else {
         // With the weapon stopped, only the ship itself is painted.
         this.player.paint(g);
      }

      if (invincible && this.flashSprite != null) {
         // blink faster during the last five seconds of invincibility
         if (30000 - invincibleTicks < 5000) {
            if (frame % 2 == 0) {
               // In the last 50 ticks the overlay appears on even ticks only and changes frame
               // every 2 ticks.
               this.flashSprite.drawTile(g, (frame / 2) % 2, GameScreen.offsetX + px - 6 - (this.player.getMode() != 0 ? 6 : 0), GameScreen.offsetY + py - 3);
            }
         } else {
            this.flashSprite.drawTile(g, frame % 2, GameScreen.offsetX + px - 6 - (this.player.getMode() != 0 ? 6 : 0), GameScreen.offsetY + py - 3);
         }
      }

   }

   /**
    * Paints enemies in layers so that types 20, 21 and 24 sit under the world 1 scenery and the
    * rest above it: first sheet 17 tiles and types 22 and up, then types 20, 21 and 24, then the
    * scenery, then the remaining types.
    */
   private void drawEnemies(Graphics g) {
      int i2;
      for(i2 = 0; i2 < this.enemies.length; ++i2) {
         if (this.enemies[i2].isEnabled()) {
            if (this.enemies[i2].type >= 22) {
               this.enemies[i2].paint(g);
            } else {
               int ex = this.enemies[i2].getX();
               // World y to screen y.
               int ey = this.enemies[i2].getY() - frame;
               if (this.enemies[i2].type != 20 && this.enemies[i2].type != 21 && ex < GameScreen.offsetX + 240) {
                  GameScreen.sprites[17].drawTile(g, this.enemies[i2].getMode(), GameScreen.offsetX + ex + 12, GameScreen.offsetY + ey + 24);
               }
            }
         }
      }

      for(i2 = 0; i2 < this.enemies.length; ++i2) {
         if (this.enemies[i2].isEnabled() && (this.enemies[i2].type == 20 || this.enemies[i2].type == 21 || this.enemies[i2].type == 24)) {
            this.enemies[i2].paint(g);
         }
      }

      if (this.world == 1) {
         this.scenery.drawAll(g, GameScreen.offsetX, GameScreen.offsetY);
      }

      for(i2 = 0; i2 < this.enemies.length; ++i2) {
         if (this.enemies[i2].isEnabled() && this.enemies[i2].type != 20 && this.enemies[i2].type != 21 && this.enemies[i2].type != 24) {
            this.enemies[i2].paint(g);
         }
      }

   }

   /**
    * Paints the 128-slot effects pool, which holds the hostile bullets launched by drawSprite,
    * skipping slots that isOffScreen reports.
    */
   private void drawPlayerShots(Graphics g) {
      for(int i = 0; i < 128; ++i) {
         if (!this.effects[i].isOffScreen(0, 0, 0)) {
            this.effects[i].paint(g);
         }
      }

   }

   /**
    * Paints live effect records (flags > 0) by kind: index -1 a '200' score popup, -3 a five-frame
    * burst, pressed records the large multi-part explosion, -2 nothing, any other a two-frame
    * spark.
    */
   private void drawBullets(Graphics g) {
      for(int i2 = 0; i2 < 48; ++i2) {
         if (this.bullets[i2].flags > 0) {
            if (this.bullets[i2].index == -1) {
               GameScreen.drawDigits(g, GameScreen.sprites[11], 0, GameScreen.toDigits(200, 3, false), this.bullets[i2].value, this.bullets[i2].count - frame, false);
            } else {
               if (this.bullets[i2].index == -3) {
                  GameScreen.sprites[6].drawTile(g, 16 + frame % 5, GameScreen.offsetX + this.bullets[i2].value, GameScreen.offsetY + this.bullets[i2].count - frame);
               } else if (this.bullets[i2].pressed) {
                  if (state7 != 7 && state7 != 6 && state7 != 1000) {
                     KeyState bullet = this.bullets[i2];
                     // Large records start at flags 14 and lose one per tick, so lastStep runs 0
                     // to 13; flags 10, for example, draws step 4.
                     int lastStep = 14 - bullet.flags;
                     int firstStep = 0;
                     // With released set only the current step is drawn; otherwise every step from
                     // 0 up to it.
                     if (bullet.released) {
                        firstStep = lastStep;
                     }

                     for(int i3 = firstStep; i3 < lastStep + 1; ++i3) {
                        for(int i4 = 0; i4 < 8; ++i4) {
                           // Each of the 8 layout rows adds a part while the step lies inside its
                           // span.
                           if (i3 >= trailLayout[i4][0] && i3 < trailLayout[i4][0] + trailLayout[i4][3] * trailLayout[i4][4]) {
                              bullet.sync();
                              int partX = bullet.value + 6 + trailOffsets[trailLayout[i4][1]][0];
                              int partY = bullet.count - frame + i3 + 6 + trailOffsets[trailLayout[i4][1]][1];
                              int tile = trailLayout[i4][2] + i3 - trailLayout[i4][0];
                              // Rows whose offset row is above 1 add a drift kept in table[offset
                              // row - 2], change tile every two steps and, on the current step
                              // when it is an even distance from the row start, nudge that drift;
                              // the y range is weighted toward negative values, so these parts
                              // wander upward.
                              if (trailLayout[i4][1] > 1) {
                                 partX += bullet.table[trailLayout[i4][1] - 1 - 1][0];
                                 partY += bullet.table[trailLayout[i4][1] - 1 - 1][1];
                                 tile = trailLayout[i4][2] + (i3 - trailLayout[i4][0]) / 2;
                                 if (i3 == lastStep && (i3 - trailLayout[i4][0]) % 2 == 0) {
                                    bullet.table[trailLayout[i4][1] - 1 - 1][0] += randomRange(-3, 4);
                                    bullet.table[trailLayout[i4][1] - 1 - 1][1] += randomRange(-3, 1);
                                 }
                              }

                              // Parts outside the play area are skipped.
                              if (partY > -24 && partX > -24 && partX < screenWidth) {
                                 GameScreen.sprites[6].drawTile(g, tile, GameScreen.offsetX + partX, GameScreen.offsetY + partY);
                              }
                           }
                        }
                     }
                  }
               } else if (this.bullets[i2].index != -2) {
                  // Small spark: on odd ticks the next tile is drawn 6 units up and to the left.
                  GameScreen.sprites[6].drawTile(g, this.bullets[i2].index + (frame % 2 == 0 ? 0 : 1), GameScreen.offsetX + this.bullets[i2].value - (frame % 2 == 0 ? 0 : 6), GameScreen.offsetY + this.bullets[i2].count - frame - (frame % 2 == 0 ? 0 : 6));
               }
            }
         }
      }

   }

   /**
    * Paints pickups. Kind 16 flips its shown tile on ticks where frame % 6 is 3: shown 16 becomes
    * 17 and 17 becomes 16, while the mode field stays 16.
    */
   private void drawDebris(Graphics g) {
      for(int i = 0; i < 16; ++i) {
         if (!this.sparks[i].isOffScreen(0, 0, 0)) {
            if (this.sparks[i].mode == 16 && frame % 6 == 3) {
               this.sparks[i].setMode(this.sparks[i].mode + (this.sparks[i].getMode() - this.sparks[i].mode + 1) % 2);
            }

            this.sparks[i].paint(g);
         }
      }

   }

   /**
    * Bomb picture keyed to flashTimer: above 11, rings closing on the 192-unit square at (24, 24);
    * at 11 nothing; below 11, three rings of particles spreading from (90, 90).
    */
   private void drawBossBurst(Graphics g) {
      if (this.flashTimer > 0) {
         int i;
         int i2;
         if (this.flashTimer > 11) {
            setClipToScreen(g);
            // The inset grows 24 units per tick; flashTimer 14 gives i = 48, inset 49 and a
            // 94-unit circle.
            i = (16 - this.flashTimer) * 24;
            i2 = i + 1;
            setColorIndex(g, 16777215);
            g.drawArc(GameScreen.offsetX + 24 + i2, GameScreen.offsetY + 24 + i2, 192 - (i2 << 1), 192 - (i2 << 1), 0, 360);
            i2 -= 2;
            g.drawArc(GameScreen.offsetX + 24 + i2, GameScreen.offsetY + 24 + i2, 192 - (i2 << 1), 192 - (i2 << 1), 0, 360);
            ++i2;
            setColorIndex(g, 3250340);
            g.drawArc(GameScreen.offsetX + 24 + i2, GameScreen.offsetY + 24 + i2, 192 - (i2 << 1), 192 - (i2 << 1), 0, 360);
            i2 += 25;
            setColorIndex(g, 16777215);
            // Filled disc 25 units inside the coloured ring.
            g.fillArc(GameScreen.offsetX + 24 + i2, GameScreen.offsetY + 24 + i2, 192 - (i2 << 1), 192 - (i2 << 1), 0, 360);
         } else if (this.flashTimer < 11) {
            // three expanding rings of particles
            i = 33 - this.flashTimer * 3;
            // Inner ring: flashTimer 10 gives 3 particles 121 degrees apart at radius 0,
            // flashTimer 1 gives 30 particles 13 degrees apart at radius 216; the outer two rings
            // add 6 and 12 particles at radius +24 and +48.
            i2 = 360 / i + 1;
            int i3 = (11 - this.flashTimer - 1) * 24;

            for(int index = 0; index < i; ++index) {
               int angle = index * i2 % 360;
               // x and y scale getCurveValue(angle, 0) and getCurveValue(angle, 1) by radius /
               // 100.
               GameScreen.sprites[13].drawTile(g, 0, GameScreen.offsetX + 90 + i3 * GameScreen.getCurveValue(angle, 0) / 100, GameScreen.offsetY + 90 + i3 * GameScreen.getCurveValue(angle, 1) / 100);
            }

            i += 6;
            i2 = 360 / i + 1;

            for(int index = 0; index < i; ++index) {
               int angle = index * i2 % 360;
               GameScreen.sprites[13].drawTile(g, 0, GameScreen.offsetX + 90 + (i3 + 24) * GameScreen.getCurveValue(angle, 0) / 100, GameScreen.offsetY + 90 + (i3 + 24) * GameScreen.getCurveValue(angle, 1) / 100);
            }

            i += 6;
            i2 = 360 / i + 1;

            for(int index = 0; index < i; ++index) {
               int angle = index * i2 % 360;
               GameScreen.sprites[13].drawTile(g, 0, GameScreen.offsetX + 90 + (i3 + 48) * GameScreen.getCurveValue(angle, 0) / 100, GameScreen.offsetY + 90 + (i3 + 48) * GameScreen.getCurveValue(angle, 1) / 100);
            }
         }
      }

   }

   /**
    * During the first 20 ticks of play shows tile 1 and, 12 units to its right, the world tile (6,
    * 7 or 8 for worlds 1 to 3), on two of every three blinkCounter values.
    */
   private void drawWarning(Graphics g) {
      if (frame <= 20) {
         if (this.blinkCounter % 3 > 0 && frame != 0 && state7 == 4) {
            // Tile 1 is centred and then moved 12 units left to make room; both tiles end on the
            // line y = 120.
            int labelX = (240 - GameScreen.sprites[16].getTileWidth(1)) / 2 - 12;
            int labelY = 120 - GameScreen.sprites[16].getTileHeight(1);
            GameScreen.sprites[16].drawTile(g, 1, GameScreen.offsetX + labelX, GameScreen.offsetY + labelY);
            labelX += GameScreen.sprites[16].getTileWidth(1) + 12;
            GameScreen.sprites[16].drawTile(g, this.world - 1 + 6, GameScreen.offsetX + labelX, GameScreen.offsetY + labelY);
         }
      }
   }

   /**
    * Maps a key event onto keyTable bits: a row matches when index equals its key code or
    * direction equals its non-zero middle value, and the loop stops at the first match. Presses
    * set the bits; releases clear them, and also reset moveState for up and down or the banking
    * count for left and right.
    */
   private void applyKey(int index, int direction, boolean isPress) {
      for(int i = 0; i < 9; ++i) {
         if (index != 0 && index == keyTable[i][0] || direction != 0 && direction == keyTable[i][1]) {
            int key = keyTable[i][2];
            if (isPress) {
               this.pressedKeys |= key;
            } else {
               if ((key & 8) != 0 || (key & 16) != 0) {
                  this.moveState = 1;
               }

               if ((key & 2) != 0 || (key & 4) != 0) {
                  this.lastMoveDir = 1;
                  this.moveCount = 0;
               }

               this.pressedKeys &= ~key;
            }

            this.heldKeys |= this.pressedKeys;
            break;
         }
      }

   }

   /**
    * Press: the base class sees the event first, then the key bits are set.
    */
   protected final void setEvent(int keyCode, int repeatCount) {
      super.setEvent(keyCode, repeatCount);
      this.applyKey(keyCode, repeatCount, true);
   }

   /**
    * Release: only the key bits change.
    */
   protected final void onEvent(int keyCode, int repeatCount) {
      this.applyKey(keyCode, repeatCount, false);
   }

   /**
    * Puts the ship back on its level frame and clears movement state; after a right-banking frame
    * (mode 3 or 4) it shifts x by the width difference so the right edge stays where it was.
    */
   private void resetPlayer() {
      int oldWidth = 0;
      if (this.player.getMode() == 3 || this.player.getMode() == 4) {
         oldWidth = this.player.getWidth();
      }

      this.player.setMode(0);
      if (oldWidth != 0) {
         this.player.moveBy(oldWidth - this.player.getWidth(), 0);
      }

      this.lastMoveDir = 1;
      this.moveState = 1;
   }

   /**
    * Fresh ship for a new game or respawn: weapon 1 at level 1, hittable again, level frame.
    */
   private void initPlayer() {
      this.weaponType = 1;
      this.weaponLevel = 1;
      this.paused = false;
      this.resetPlayer();
   }

   /**
    * One tick of enemy behaviour: steers each enemy by type, handles contact with the ship, runs
    * each type's firing cycle and retires enemies far off screen; then moves hostile bullets,
    * bursts shells and ages effect records. Headings are degrees, with 90 going up the screen and
    * 270 down.
    */
   private void updateEnemies() {
      // Enemy contact with the ship is tested with this different hit box. The box is set back to
      // zero insets after updateEnemies in getNext (1970), before pickups are tested.
      this.player.setHitBox(-6, -12, -6, -12);

      for(int i = 0; i < this.enemies.length; ++i) {
         if (this.enemies[i].isEnabled()) {
            ChaserSprite enemy = this.enemies[i];
            // Matches the one-unit advance of frame, so an enemy without motion of its own keeps
            // its screen position.
            enemy.moveBy(0, 1);
            // turnCount counts ticks spent moving; spawnEnemy starts it at -5 and shots cannot
            // hurt the enemy until it reaches 0, except turrets in mode 7 or 8.
            if (!enemy.active) {
               ++enemy.turnCount;
            }

            switch(enemy.type) {
               case 1:
                  // Type 1 descends and, once below mid-screen, turns back upward: 60 on the left
                  // half, 120 on the right.
                  if (enemy.getY() - frame > 120) {
                     if (enemy.getX() < 120) {
                        enemy.setHeading(60);
                     } else {
                        enemy.setHeading(120);
                     }
                  }
                  break;
               case 2:
               case 3:
               case 8:
               case 9:
               case 10:
               default:
                  break;
               case 4:
               case 6:
                  // Types 4 and 6 switch between 330 and 210 every 15 moving ticks.
                  if (enemy.turnCount == 15) {
                     enemy.setHeading(enemy.getHeading() == 330 ? 210 : 330);
                     enemy.turnCount = 0;
                  }
                  break;
               case 5:
               case 7:
                  // Uneven zigzag: type 5 holds 330 for 8 ticks and 210 for 24, type 7 the
                  // reverse.
                  if (enemy.turnCount == (enemy.type == 5 ? 8 : 24) && enemy.getHeading() == 330) {
                     enemy.setHeading(210);
                     enemy.turnCount = 0;
                  } else if (enemy.turnCount == (enemy.type == 5 ? 24 : 8) && enemy.getHeading() == 210) {
                     enemy.setHeading(330);
                     enemy.turnCount = 0;
                  }
                  break;
               case 11:
               case 12:
                  // Types 11 and 12 bounce between x 12 and x 204.
                  if (enemy.getHeading() == 210 && enemy.getX() <= 12) {
                     enemy.setHeading(330);
                  } else if (enemy.getHeading() == 330 && enemy.getX() >= 204) {
                     enemy.setHeading(210);
                  }
                  break;
               case 13:
                  // Type 13 path by x: 15 until 96, 30 until 144, 150 back to 96, 210 to 48, 330
                  // to 96, then 345 onward.
                  if (enemy.getHeading() == 15 && enemy.getX() >= 96) {
                     enemy.setHeading(30);
                  } else if (enemy.getHeading() == 30 && enemy.getX() >= 144) {
                     enemy.setHeading(150);
                  } else if (enemy.getHeading() == 150 && enemy.getX() <= 96) {
                     enemy.setHeading(210);
                  } else if (enemy.getHeading() == 210 && enemy.getX() <= 48) {
                     enemy.setHeading(330);
                  } else if (enemy.getHeading() == 330 && enemy.getX() >= 96) {
                     enemy.setHeading(345);
                  }
                  break;
               case 14:
                  // Type 14 mirrors it from the right: 165, then 150 at 144, 30 at 96, 330 at 144,
                  // 210 at 192 and 195 back at 144.
                  if (enemy.getHeading() == 165 && enemy.getX() <= 144) {
                     enemy.setHeading(150);
                  } else if (enemy.getHeading() == 150 && enemy.getX() <= 96) {
                     enemy.setHeading(30);
                  } else if (enemy.getHeading() == 30 && enemy.getX() >= 144) {
                     enemy.setHeading(330);
                  } else if (enemy.getHeading() == 330 && enemy.getX() >= 192) {
                     enemy.setHeading(210);
                  } else if (enemy.getHeading() == 210 && enemy.getX() <= 144) {
                     enemy.setHeading(195);
                  }
                  break;
               case 15:
                  // Type 15 crosses rightward with a bump: 30 between x 48 and 108, 330 until 168,
                  // then level again; type 16 does the same leftward.
                  if (enemy.getHeading() == 0 && enemy.getX() >= 48 && enemy.getX() < 108) {
                     enemy.setHeading(30);
                  } else if (enemy.getHeading() == 30 && enemy.getX() >= 108) {
                     enemy.setHeading(330);
                  } else if (enemy.getHeading() == 330 && enemy.getX() >= 168) {
                     enemy.setHeading(0);
                  }
                  break;
               case 16:
                  if (enemy.getHeading() == 180 && enemy.getX() <= 168 && enemy.getX() > 108) {
                     enemy.setHeading(150);
                  } else if (enemy.getHeading() == 150 && enemy.getX() <= 108) {
                     enemy.setHeading(210);
                  } else if (enemy.getHeading() == 210 && enemy.getX() <= 48) {
                     enemy.setHeading(180);
                  }
                  break;
               case 17:
               case 18:
               case 19:
                  // Types 18 and 19 come in diagonally and straighten to 270 at x 84 or x 132.
                  if (enemy.type == 18 && enemy.getX() >= 84) {
                     enemy.setHeading(270);
                  } else if (enemy.type == 19 && enemy.getX() <= 132) {
                     enemy.setHeading(270);
                  }

                  // dive at the player once close enough
                  if (this.player.getY() - enemy.getY() < 120 && this.player.getY() - enemy.getY() > 96) {
                     // The +6 happens once: after it the speed no longer equals the base value
                     // from levelData column 2.
                     if (enemy.speed == GameScreen.levelData[enemy.type][2]) {
                        enemy.speed += 6;
                     }

                     enemy.turnTowards(this.player.getX(), this.player.getY());
                  }
                  break;
               case 20:
               case 21:
                  // Turrets (20, 21) become shootable, turnCount 0, once getY() is at least minus
                  // their height.
                  if (enemy.getY() >= -enemy.getHeight() && enemy.turnCount < 0) {
                     enemy.turnCount = 0;
                  }

                  // They skip advance() below, so these 2 units plus the 1 above are all of their
                  // movement.
                  enemy.moveBy(0, 2);
                  break;
               // Multi-part enemies move through WidgetGroup.update.
               case 22:
               case 24:
                  ((WidgetGroup)enemy).update();
                  break;
               case 26:
               case 27:
               case 28:
                  // Four-frame animation driven by frame.
                  enemy.setMode(frame % 4);
                  break;
               case 29:
               case 30:
                  enemy.setMode(frame % 4);
                  // Types 29 and 30 also bounce between the screen edges, treating the enemy as 18
                  // units wide.
                  if (enemy.getHeading() == 45 && enemy.getX() + 18 > 240) {
                     enemy.setHeading(135);
                  } else if (enemy.getHeading() == 135 && enemy.getX() < 0) {
                     enemy.setHeading(45);
                  }
                  break;
            }

            // Turrets neither follow a heading nor hurt the ship on contact.
            if (enemy.type != 20 && enemy.type != 21) {
               // An active enemy holds still; the firing windows below set active, so most
               // shooters pause while firing.
               if (!enemy.active) {
                  enemy.advance();
               }

               // Contact with the ship, skipped for types 24 and 26 to 30, during the death
               // sequence or protection, and while paused.
               if (!this.paused && enemy.type != 24 && enemy.type != 26 && enemy.type != 27 && enemy.type != 28 && enemy.type != 29 && enemy.type != 30 && this.respawnTimer == 0 && this.invulnTimer == 0 && enemy.collidesWith(this.player)) {
                  // Ordinary enemies explode and vanish on contact; types 22 to 25 stay, and the
                  // ship is hit either way.
                  if (enemy.type < 22 || enemy.type > 25) {
                     this.spawnBulletAt(enemy.getX(), enemy.getY(), true);
                     this.releaseEnemy(i);
                  }

                  this.triggerBomb();
               }
            }

            // Firing cycles run once the enemy's top is inside the screen (getY() ≥ frame); types
            // 22, 24 and 26 to 30 are left out.
            if (enemy.getY() >= frame && enemy.type != 22 && enemy.type != 24 && enemy.type != 26 && enemy.type != 27 && enemy.type != 28 && enemy.type != 29 && enemy.type != 30) {
               int shotX;
               int shotY;
               switch(enemy.type) {
                  case 1:
                     ++enemy.stepCount;
                     shotX = enemy.getX() + enemy.getWidth() / 2 - GameScreen.sprites[6].getTileWidth(12);
                     shotY = enemy.getY() + enemy.getHeight() / 2;
                     // Type 1 fires a five-bullet fan at 180, 225, 270, 315 and 0 degrees on steps
                     // 8, 11 and 14 of an 80-tick cycle, holding still on each of those ticks.
                     switch (enemy.stepCount) {
                        case 8:
                        case 11:
                        case 14:
                           // five-shot fan
                           for(int k = 0; k < 5; ++k) {
                              this.drawSprite(shotX, shotY, 0, 12, (180 + k * 45) % 360, 6);
                           }

                           enemy.active = true;
                           break;
                        default:
                           enemy.active = false;
                     }

                     if (enemy.stepCount >= 80) {
                        enemy.stepCount = 0;
                     }
                     break;
                  case 2:
                  case 3:
                     ++enemy.stepCount;
                     shotX = enemy.getX() + enemy.getWidth() / 2 - GameScreen.sprites[6].getTileWidth(12);
                     shotY = enemy.getY() + enemy.getHeight() / 2;
                     // Types 2 and 3 hold still on steps 16 to 39 of a 90-tick cycle and every
                     // fifth step fire a six-bullet arc; type 2 starts at 240 + 4 × (step / 5),
                     // e.g. 256 at step 20, and type 3 at 300 - 4 × (step / 5), sweeping the other
                     // way.
                     if (enemy.stepCount > 15 && enemy.stepCount < 40) {
                        if (enemy.stepCount % 5 == 0) {
                           if (enemy.type == 2) {
                              this.spawnArc(false, shotX, shotY, 6, 240 + (enemy.stepCount / 5 << 2), 150, 12, 4);
                           } else {
                              this.spawnArc(true, shotX, shotY, 6, 300 - (enemy.stepCount / 5 << 2), 150, 12, 4);
                           }
                        }

                        enemy.active = true;
                     } else {
                        enemy.active = false;
                     }

                     if (enemy.stepCount >= 90) {
                        enemy.stepCount = 0;
                     }
                     break;
                  case 4:
                  case 5:
                  case 6:
                  case 7:
                     ++enemy.stepCount;
                     int tileWidth = GameScreen.sprites[6].getTileWidth(13);
                     shotX = enemy.getX() + enemy.getWidth() - (tileWidth << 1);
                     shotY = enemy.getY() + enemy.getHeight() / 2;
                     // Types 4 to 7 fire two downward bullets, from the left and right of the
                     // body, on steps 10, 13, 16 and 19 of a 60-tick cycle, and hold still from
                     // step 10 to 19.
                     switch (enemy.stepCount) {
                        case 10:
                        case 13:
                        case 16:
                        case 19:
                           this.drawLineBullets(false, new int[]{enemy.getX() + tileWidth, shotY, shotX, shotY}, 11, 6);
                           break;
                        default:
                           break;
                     }

                     if (enemy.stepCount >= 10 && enemy.stepCount <= 19) {
                        enemy.active = true;
                     } else {
                        enemy.active = false;
                     }

                     if (enemy.stepCount >= 60) {
                        enemy.stepCount = 0;
                     }
                     break;
                  case 8:
                  case 9:
                  case 10:
                     ++enemy.stepCount;
                     shotX = enemy.getX() + (enemy.getWidth() - GameScreen.sprites[6].getTileWidth(15)) / 2;
                     shotY = enemy.getY();
                     // Types 8 to 10 fire one upward bullet from 12 units above their top on step
                     // 25 of a 120-tick cycle, without stopping.
                     switch (enemy.stepCount) {
                        case 25:
                           this.drawLineBullets(true, new int[]{shotX, shotY - 12}, 15, 7);
                           break;
                        default:
                           break;
                     }

                     if (enemy.stepCount >= 120) {
                        enemy.stepCount = 0;
                     }
                     break;
                  case 11:
                  case 12:
                  case 13:
                  case 14:
                     shotX = enemy.getX() + enemy.getWidth() / 2 - GameScreen.sprites[6].getTileWidth(13) / 2;
                     // Types 11 to 14 count steps only while their centre is less than 114 units
                     // below the screen top; on step 12 of the 80-step cycle they fire one bullet
                     // aimed at the ship.
                     if ((shotY = enemy.getY() + enemy.getHeight() / 2) - frame < 114) {
                        ++enemy.stepCount;
                        switch (enemy.stepCount) {
                           case 12:
                              this.aimBullets(enemy, this.player, new int[]{shotX, shotY}, 13, 5);
                              break;
                           default:
                              break;
                        }

                        if (enemy.stepCount >= 80) {
                           enemy.stepCount = 0;
                        }
                     }
                     break;
                  case 15:
                  case 16:
                     ++enemy.stepCount;
                     shotY = enemy.getY() + enemy.getHeight() / 2 - GameScreen.sprites[6].getTileHeight(14) / 2;
                     // Types 15 and 16 hold still for steps 12 to 26 of a 40-tick cycle and on
                     // steps 12, 16, 20 and 24 fire two aimed bullets, from the left edge and from
                     // 11 units to its right.
                     if (enemy.stepCount > 11 && enemy.stepCount < 27) {
                        if (enemy.stepCount % 4 == 0) {
                           this.aimBullets(enemy, this.player, new int[]{enemy.getX(), shotY, enemy.getX() + 11, shotY}, 14, 6);
                        }

                        enemy.active = true;
                     } else {
                        enemy.active = false;
                     }

                     if (enemy.stepCount >= 40) {
                        enemy.stepCount = 0;
                     }
                     break;
                  case 17:
                  case 18:
                  case 19:
                     ++enemy.stepCount;
                     // Types 17 to 19 do not shoot here; they hold still only while stepCount is
                     // 11 to 14.
                     if (enemy.stepCount > 10 && enemy.stepCount < 15) {
                        enemy.active = true;
                     } else {
                        enemy.active = false;
                     }
                     break;
                  case 20:
                  case 21:
                     // Turrets: mode 0 waits for step 80 (spawnEnemy starts them at 72), mode 7
                     // lasts three ticks and moves to mode 8 with the count reset. At step 30 of
                     // mode 8, if the ship is not close, type 20 fires one aimed bullet and type
                     // 21 four eight-bullet rings curving 1 to 4 degrees per tick. Mode 8 ends at
                     // step 50 (type 20) or 100 (type 21), and mode 7 then runs three ticks before
                     // mode 0.
                     switch (enemy.getMode()) {
                        case 0:
                           ++enemy.stepCount;
                           if (enemy.stepCount == 80) {
                              enemy.setMode(7);
                           }
                           break;
                        case 7:
                           ++enemy.stepCount;
                           if (enemy.stepCount == (enemy.type == 20 ? 50 : 100) + 3) {
                              enemy.setMode(0);
                           } else if (enemy.stepCount == 83) {
                              enemy.stepCount = 0;
                              enemy.setMode(8);
                           }
                           break;
                        case 8:
                           ++enemy.stepCount;
                           shotX = enemy.getX() + enemy.getWidth() / 2 - GameScreen.sprites[6].getTileWidth(13) / 2;
                           shotY = enemy.getY() + enemy.getHeight() / 2 - GameScreen.sprites[6].getTileHeight(13) / 2;
                           if (!isClose(enemy, this.player, 48) && enemy.stepCount == 30) {
                              if (enemy.type == 20) {
                                 this.aimBullets(enemy, this.player, new int[]{shotX, shotY}, 13, 5);
                              } else {
                                 this.spawnRing(shotX, shotY, 8, 1, 14, 4);
                                 this.spawnRing(shotX, shotY, 8, 2, 14, 5);
                                 this.spawnRing(shotX, shotY, 8, 3, 14, 6);
                                 this.spawnRing(shotX, shotY, 8, 4, 14, 7);
                              }
                           }

                           if (enemy.stepCount == (enemy.type == 20 ? 50 : 100)) {
                              enemy.setMode(7);
                           }
                           break;
                        default:
                           ++enemy.stepCount;
                           // Any other mode, such as the one releaseEnemy sets, steps through
                           // ChaserSprite.WALK_ANIM_EXT one entry per four ticks.
                           enemy.setMode(ChaserSprite.WALK_ANIM_EXT[enemy.stepCount / 4 % ChaserSprite.WALK_ANIM_EXT.length]);
                     }
                     break;
                  default:
                     break;
               }
            }

            // Enemies are retired only well off screen, with margins of five times their size;
            // mode 3 moves the vertical margin to the other side.
            if (this.enemies[i].isOffScreen(this.enemies[i].getWidth() * 5, this.enemies[i].getMode() == 3 ? 0 : this.enemies[i].getHeight() * 5, this.enemies[i].getMode() == 3 ? this.enemies[i].getHeight() * 5 : 0)) {
               this.enemies[i].setEnabled(false);
               // An escaping enemy cancels its formation's drop: every enemy sharing its id loses
               // it, so their deaths no longer call maybeDrop.
               if (this.enemies[i].hitPoints != 0) {
                  int group = this.enemies[i].hitPoints;

                  for(int k = 0; k < this.enemies.length; ++k) {
                     if (this.enemies[k].hitPoints == group) {
                        this.enemies[k].hitPoints = 0;
                     }
                  }
               }
            }
         }
      }

      for(int i = 0; i < 128; ++i) {
         if (!this.effects[i].isOffScreen(0, 0, 0)) {
            ChaserSprite shot = this.effects[i];
            // A hostile bullet's delayTicks is its turn rate: the heading changes by that many
            // degrees each tick, so plain bullets use 0 and spawnRing bullets curve.
            shot.setHeading((360 + shot.getHeading() + shot.delayTicks) % 360);
            shot.moveBy(0, 1);
            shot.advance();
            if (shot.mode == 10) {
               // shell bursts after travelling far enough or on contact
               int distance = (shot.getX() - (shot.startX >> 8)) * (shot.getX() - (shot.startX >> 8)) + (shot.getY() - (shot.startY >> 8)) * (shot.getY() - (shot.startY >> 8));
               // Squared distances from the launch point: beyond 150 units (22500) a shell bursts
               // at random, beyond 240 (57600) at once. startX and startY are shifted right by 8,
               // so they hold the launch point scaled by 256.
               if (distance >= 22500 && randomRange(0, 10) == 0 || distance >= 57600 || this.respawnTimer == 0 && shot.collidesWith(this.player)) {
                  // spriteData is a 12×12 area (set up in getNext). It is moved to the burst point
                  // to decide whether the blast reaches the ship.
                  spriteData.setPosition(shot.getX(), shot.getY());
                  if (this.respawnTimer == 0 && this.invulnTimer == 0 && spriteData.collidesWith(this.player) && !this.paused) {
                     this.triggerBomb();
                  }

                  // Burst animation record (kind -3); the shell is then parked.
                  this.attachPanel(shot.getX(), shot.getY(), false, -3, true, null);
                  shot.setPosition(-100, 0);
               }

               if (shot.isOffScreen(0, 0, 0)) {
                  shot.setPosition(-100, 0);
               }
            } else {
               // Plain bullet touching the ship; the bullet itself carries on.
               if (this.respawnTimer == 0 && this.invulnTimer == 0 && shot.collidesWith(this.player) && !this.paused) {
                  this.triggerBomb();
               }

               if (shot.isOffScreen(0, 0, 0)) {
                  shot.setPosition(-100, 0);
               }
            }
         }
      }

      // Ages every effect record by one tick; drawBullets and the boss check treat flags > 0 as
      // alive.
      for(int i = 0; i < 48; ++i) {
         if (this.bullets[i].flags > 0) {
            --this.bullets[i].flags;
         }
      }

   }

   /**
    * True when the two sprites are less than 48 units apart on both axes.
    */
   private static boolean isClose(ChaserSprite a, ChaserSprite b, int range) {
      return Math.abs(a.getX() - b.getX()) < 48 && Math.abs(a.getY() - b.getY()) < 48;
   }

   /**
    * Called when an enemy with a formation id dies; drops a pickup at its position only when no
    * other enabled enemy carries the same id.
    */
   private void maybeDrop(ChaserSprite enemy, int index) {
      int enemyCount = 1;

      for(int i = 0; i < this.enemies.length; ++i) {
         if (this.enemies[i].isEnabled() && i != index && this.enemies[i].hitPoints == enemy.hitPoints) {
            enemyCount = 0;
            break;
         }
      }

      // the last member of a formation drops an item
      if (enemyCount != 0) {
         int spawnValue = 0;
         int spawnIndex = enemy.hitPoints;
         // Formation id 16 yields pickup kind 16 at cycle position 0.
         if (enemy.hitPoints != 16) {
            // Drops take turns: a bomb, then a kind from the drop tables.
            ++this.spawnCounter;
            if (this.spawnCounter > 1) {
               this.spawnCounter = 0;
            }

            // spawnCounter is 0 at stage start, so the first drop makes it 1 and picks from
            // fallbackSpawn; spawnValue also becomes the pickup's starting position in its cycle.
            spawnValue = randomRange(0, this.spawnCounter == 0 ? spawnTypes.length : fallbackSpawn.length);
            spawnIndex = this.spawnCounter == 0 ? spawnTypes[spawnValue] : fallbackSpawn[spawnValue];
         }

         // Heading is a random multiple of 15 degrees.
         this.addSpark(enemy.getX(), enemy.getY(), spawnIndex, spawnValue, randomRange(0, 24) * 15);
      }
   }

   /**
    * Moves the player's shots and hit-tests them against enemies, then steers and hit-tests the
    * weapon 4 missiles. Damage comes off the enemy's delayTicks, which spawnEnemy loads from
    * levelData column 1; at 0 or below the enemy dies, scores levelData column 3 and may drop a
    * pickup.
    */
   private void updateEnemyShots() {
      for(int i = 0; i < 24; ++i) {
         if (!this.playerShots[i].isOffScreen(0, 0, 0)) {
            // Mode 7 shots (weapon 3) follow their heading until frame reaches the tick stored in
            // turnCount, then climb 12 units per tick.
            if (this.playerShots[i].mode != 7) {
               this.playerShots[i].advance();
               // Weapon 2 beams (modes 15 to 17) gain max(1, weaponLevel) speed per tick, e.g. 3
               // at level 3.
               if (this.playerShots[i].mode >= 15 && this.playerShots[i].mode <= 17) {
                  this.playerShots[i].speed += Math.max(1, (this.weaponLevel << 1) * 12 / 24);
               }
            } else if (this.playerShots[i].turnCount > frame) {
               this.playerShots[i].advance();
            } else {
               this.playerShots[i].moveBy(0, -12);
            }
         }

         for(int k = 0; k < this.enemies.length; ++k) {
            // A shot can hit an enemy that is targetable and past its spawn grace (or a turret in
            // mode 7 or 8) while the shot is below the screen top; a shot parked at y 0 fails that
            // test, so it cannot hit a second enemy.
            if (this.enemies[k].isTargetable() && (this.enemies[k].turnCount >= 0 || this.enemies[k].getMode() == 8 || this.enemies[k].getMode() == 7) && this.playerShots[i].getY() > frame) {
               // Offsets that centre a 12-unit square on the enemy.
               int centerX = (this.enemies[k].getWidth() - 12) / 2;
               int centerY = (this.enemies[k].getHeight() - 12) / 2;
               if (this.enemies[k].collidesWith(this.playerShots[i])) {
                  this.enemies[k].delayTicks -= this.playerShots[i].delayTicks;
                  if (this.enemies[k].delayTicks <= 0) {
                     if (this.enemies[k].hitPoints != 0) {
                        this.maybeDrop(this.enemies[k], k);
                     }

                     // Types 22 to 25 leave a boss marker record (kind -2) instead of an explosion
                     // and give no points here.
                     if (this.enemies[k].type >= 22 && this.enemies[k].type <= 25) {
                        this.attachPanel(0, 0, false, -2, true, this.enemies[k]);
                     } else {
                        this.spawnBulletAt(this.enemies[k].getX() + centerX, this.enemies[k].getY() + centerY, true);
                        this.score += GameScreen.levelData[this.enemies[k].type][3];
                        // From world 2 on, an enemy killed in mode 2 fires one last aimed bullet
                        // unless the ship is within 48 units on both axes.
                        if (this.enemies[k].getMode() == 2 && this.world >= 2 && !isClose(this.enemies[k], this.player, 48)) {
                           this.aimBullets(this.enemies[k], this.player, new int[]{this.enemies[k].getX() + this.enemies[k].getWidth() / 2, this.enemies[k].getY() + this.enemies[k].getHeight() / 2}, 13, 6);
                        }
                     }

                     this.releaseEnemy(k);
                  } else {
                     // Non-lethal hit: small spark at the shot.
                     this.spawnBulletAt(this.playerShots[i].getX(), this.playerShots[i].getY(), false);
                  }

                  this.playerShots[i].setPosition(-100, 0);
               }
            }
         }

         if (this.playerShots[i].isOffScreen(0, 0, 24)) {
            this.playerShots[i].setPosition(-100, 0);
         }
      }

      for(int i = 0; i < 24; ++i) {
         if (!this.enemyShots[i].isOffScreen(0, 0, 24)) {
            // Launch delay: turnCount starts at -3 and on reaching 0 the heading is applied again
            // through applyHeading.
            if (++this.enemyShots[i].turnCount == 0) {
               this.enemyShots[i].applyHeading(this.enemyShots[i].getHeading());
            }

            this.enemyShots[i].moveBy(0, 1);
            int shotX = this.enemyShots[i].getX();
            int shotY = this.enemyShots[i].getY();
            // Missile with a live target: hit-test once the target is past its spawn grace,
            // otherwise steer toward its centre.
            if (this.enemyShots[i].type != -100 && this.enemies[this.enemyShots[i].type].isTargetable()) {
               int targetIndex = this.enemyShots[i].type;
               if (this.enemies[targetIndex].isTargetable()) {
                  int targetW = this.enemies[targetIndex].getWidth();
                  int targetH = this.enemies[targetIndex].getHeight();
                  if (this.enemies[targetIndex].turnCount >= 0 && this.enemies[targetIndex].collidesWith(this.enemyShots[i])) {
                     this.enemies[targetIndex].delayTicks -= this.enemyShots[i].delayTicks;
                     this.enemyShots[i].setPosition(-100, 0);
                     if (this.enemies[targetIndex].delayTicks <= 0) {
                        int centerX = (targetW - 12) / 2;
                        int centerY = (targetH - 12) / 2;
                        if (this.enemies[targetIndex].hitPoints != 0) {
                           this.maybeDrop(this.enemies[targetIndex], targetIndex);
                        }

                        if (this.enemies[targetIndex].type >= 22 && this.enemies[targetIndex].type <= 25) {
                           this.attachPanel(0, 0, false, -2, true, this.enemies[targetIndex]);
                        } else {
                           this.spawnBulletAt(shotX + centerX, shotY + centerY, true);
                           this.score += GameScreen.levelData[this.enemies[targetIndex].type][3];
                           // Same last shot as for player shots, but here only in world 3.
                           if (this.enemies[targetIndex].getMode() == 2 && this.world == 3 && !isClose(this.enemies[targetIndex], this.player, 48)) {
                              this.aimBullets(this.enemies[targetIndex], this.player, new int[]{this.enemies[targetIndex].getX() + this.enemies[targetIndex].getWidth() / 2, this.enemies[targetIndex].getY() + this.enemies[targetIndex].getHeight() / 2}, 13, 6);
                           }
                        }

                        this.releaseEnemy(targetIndex);
                     } else {
                        this.spawnBulletAt(shotX, shotY, false);
                     }
                  } else {
                     this.enemyShots[i].turnTowards(this.enemies[targetIndex].getX() + this.enemies[targetIndex].getWidth() / 2, this.enemies[targetIndex].getY() + this.enemies[targetIndex].getHeight() / 2);
                  }
               }
            } else if (this.enemyShots[i].turnCount >= 0 && --this.enemyShots[i].stepCount > 0) {
               // no live target: accelerate and look for a new one
               this.enemyShots[i].speed += 3;
               int target;
               // stepCount starts at 5 and is lowered before the test, so a missile without a
               // target speeds up and searches on at most four ticks, from speed 12 to 24, and
               // then flies on straight.
               if ((target = this.findTarget(this.enemyShots[i], true)) != -1 && this.enemies[target].turnCount >= 0) {
                  int aimX = this.enemies[target].getX() + this.enemies[target].getWidth() / 2;
                  int aimY = this.enemies[target].getY() + this.enemies[target].getHeight() / 2;
                  this.enemyShots[i].type = target;
                  ChaserSprite child;
                  // Multi-part enemies are aimed at their selected child's centre.
                  if (this.enemies[this.enemyShots[i].type].type >= 22 && this.enemies[this.enemyShots[i].type].type <= 25 && (child = ((WidgetGroup)this.enemies[this.enemyShots[i].type]).getSelectedChild()) != null) {
                     aimX = child.getX() + child.getWidth() / 2;
                     aimY = child.getY() + child.getHeight() / 2;
                  }

                  this.enemyShots[i].turnTowards(aimX, aimY);
               }
            }

            if (!this.enemyShots[i].isOffScreen(0, 0, 24)) {
               this.enemyShots[i].advance();
               if (this.enemyShots[i].isOffScreen(0, 0, 24)) {
                  this.enemyShots[i].setPosition(-100, 0);
               }
            }
         }
      }

   }

   /**
    * Returns the index of the nearest targetable enemy that passes the screen check with
    * distanceTo below 41616, or -1. With untargetedOnly, enemies already chased by a missile are
    * skipped except types 22 to 25; if that finds nothing, the search runs again without the
    * restriction.
    */
   private int findTarget(ChaserSprite enemy, boolean untargetedOnly) {
      int nearestDist = 41616;
      int nearestIndex = -1;

      for(int i = 0; i < this.enemies.length; ++i) {
         if (this.enemies[i].isTargetable() && (!untargetedOnly || this.enemies[i].type >= 22 && this.enemies[i].type <= 25 || !this.isTargeted(i))) {
            int dist;
            if (!this.enemies[i].isOffScreen(-12, -12, -12) && (dist = this.enemies[i].distanceTo(enemy)) < nearestDist) {
               nearestDist = dist;
               nearestIndex = i;
            }
         }
      }

      if (untargetedOnly && nearestIndex == -1) {
         // One retry only: the second call passes false and cannot recurse further.
         nearestIndex = this.findTarget(enemy, false);
      }

      return nearestIndex;
   }

   /**
    * True when some missile's type holds this enemy index.
    */
   private boolean isTargeted(int index) {
      for(int i = 0; i < 24; ++i) {
         if (this.enemyShots[i].type == index) {
            return true;
         }
      }

      return false;
   }

   /**
    * Writes one effect record at bulletIndex: x and y go to value and count, flag selects the
    * large explosion, kind goes to index (-1 score popup, -2 boss marker, -3 burst, other values a
    * small spark) and owner is the sprite it belongs to.
    */
   public final void attachPanel(int x, int y, boolean flag, int kind, boolean unused, ChaserSprite owner) {
      // A boss marker is added once per owner, so repeat kills of the same multi-part enemy stop
      // here.
      if (kind == -2 && owner != null) {
         for(int i = 0; i < this.bullets.length; ++i) {
            if (this.bullets[i].index == -2 && owner == KeyState.getSprite(this.bullets[i])) {
               return;
            }
         }
      }

      this.bullets[this.bulletIndex].value = x;
      this.bullets[this.bulletIndex].count = y;
      this.bullets[this.bulletIndex].pressed = flag;
      KeyState.setSprite(this.bullets[this.bulletIndex], owner);
      this.bullets[this.bulletIndex].released = true;
      this.bullets[this.bulletIndex].index = kind;
      // Lifetime in ticks: large explosion 14, popup 10, boss marker 300, any other 5.
      if (flag) {
         this.bullets[this.bulletIndex].flags = 16 - 2;
      } else if (this.bullets[this.bulletIndex].index == -1) {
         this.bullets[this.bulletIndex].flags = 16 - 6;
      } else if (this.bullets[this.bulletIndex].index == -2) {
         this.bullets[this.bulletIndex].flags = 25 * 12;
      } else {
         this.bullets[this.bulletIndex].flags = 16 - 11;
      }

      // Clears the six drift offsets used by the large explosion's parts.
      for(int i = 0; i < 6; ++i) {
         byte[] offsets = this.bullets[this.bulletIndex].table[i];
         this.bullets[this.bulletIndex].table[i][1] = 0;
         offsets[0] = 0;
      }

      // Moves the cursor to the next expired record; if none has expired within a full lap it ends
      // back on the record just written.
      for(int i = 0; i < 48; ++i) {
         this.bulletIndex = ++this.bulletIndex % 48;
         if (this.bullets[this.bulletIndex].flags < 1) {
            i = 48;
         }
      }

   }

   /**
    * Large 14-tick multi-part explosion, or a small spark drawn with tiles 1 and 2 for 5 ticks.
    */
   private void spawnBulletAt(int x, int y, boolean large) {
      this.attachPanel(x, y, large, 1, true, null);
   }

   /**
    * Floating '200' score popup for 10 ticks.
    */
   private void spawnExplosion(int x, int y, int unused) {
      this.attachPanel(x, y, false, -1, true, null);
   }

   /**
    * Launches a hostile bullet into the next free effects slot, searching up to all 128 from the
    * cursor; if none is free the bullet is dropped. timeout goes to delayTicks, the per-tick turn
    * in degrees, and setStartPosition records the launch point that shell bursts measure from.
    */
   public final void drawSprite(int x, int y, int timeout, int mode, int heading, int speed) {
      boolean found = false;

      for(int i = 0; !found && i < 128; ++i) {
         this.effectIndex = ++this.effectIndex % 128;
         if (this.effects[this.effectIndex].isOffScreen(0, 0, 0)) {
            found = true;
         }
      }

      if (found) {
         this.effects[this.effectIndex].setStartPosition(x, y);
         this.effects[this.effectIndex].turnCount = 0;
         this.effects[this.effectIndex].mode = mode;
         this.effects[this.effectIndex].setMode(mode);
         this.effects[this.effectIndex].speed = speed;
         this.effects[this.effectIndex].setHeading(heading);
         this.effects[this.effectIndex].delayTicks = timeout;
      }

   }

   /**
    * Puts a pickup of kind mode into the next free of 16 slots; index is its starting position in
    * the spawnTypes cycle, kept in turnCount.
    */
   private void addSpark(int x, int y, int mode, int index, int heading) {
      boolean found = false;

      for(int i = 0; !found && i < 16; ++i) {
         this.sparkIndex = ++this.sparkIndex % 16;
         if (this.sparks[this.sparkIndex].isOffScreen(0, 0, 0)) {
            found = true;
         }
      }

      if (found) {
         this.sparks[this.sparkIndex].setPosition(x, y);
         this.sparks[this.sparkIndex].mode = mode;
         this.sparks[this.sparkIndex].setMode(mode);
         // Avoids exact axis headings, e.g. 90 becomes 105, so bouncing items move diagonally.
         if (heading % 90 == 0) {
            heading += 15;
         }

         this.sparks[this.sparkIndex].setHeading(heading);
         // Kind 16 glides for 2 ticks at speed 8; other kinds bounce off the edges up to 10 times
         // at a speed from randomRange(6, 8).
         this.sparks[this.sparkIndex].stepCount = this.sparks[this.sparkIndex].mode == 16 ? 2 : 10;
         this.sparks[this.sparkIndex].speed = this.sparks[this.sparkIndex].mode == 16 ? 8 : randomRange(6, 8);
         this.sparks[this.sparkIndex].turnCount = index;
      }

   }

   /**
    * Puts a player shot into the next free of 24 slots, or drops it if none is free. startY goes
    * to turnCount, which mode 7 shots read as the frame at which they stop spreading.
    */
   private void addPlayerShot(int x, int y, int startY, int heading, int mode, int speed, int delayTicks) {
      boolean found = false;

      for(int i = 0; !found && i < 24; ++i) {
         this.playerShotIndex = ++this.playerShotIndex % 24;
         if (this.playerShots[this.playerShotIndex].isOffScreen(0, 0, 0)) {
            found = true;
         }
      }

      if (found) {
         this.playerShots[this.playerShotIndex].setPosition(x, y);
         this.playerShots[this.playerShotIndex].turnCount = startY;
         this.playerShots[this.playerShotIndex].setHeading(heading);
         this.playerShots[this.playerShotIndex].mode = mode;
         this.playerShots[this.playerShotIndex].setMode(mode);
         this.playerShots[this.playerShotIndex].speed = speed;
         this.playerShots[this.playerShotIndex].delayTicks = delayTicks; // damage
      }

   }

   /**
    * Launches a weapon 4 missile. The search starts at slot 1 on each call, so low slots fill
    * first and slot 0 is tried last. It waits 3 ticks (turnCount -3), may search on 4 ticks
    * (stepCount 5) and starts without a target (-100) at speed 12, carrying damage in delayTicks.
    */
   private void spawnEnemyShot(int x, int y, int heading, int damage) {
      boolean found = false;
      int slot = 0;

      for(int i = 0; !found && i < 24; ++i) {
         ++slot;
         slot %= 24;
         if (this.enemyShots[slot].isOffScreen(0, 0, 24)) {
            found = true;
         }
      }

      if (found) {
         this.enemyShots[slot].setPosition(x, y);
         this.enemyShots[slot].mode = 4;
         this.enemyShots[slot].turnCount = -3;
         this.enemyShots[slot].stepCount = 5;
         this.enemyShots[slot].setHeading(heading);
         this.enemyShots[slot].type = -100;
         this.enemyShots[slot].speed = 12;
         this.enemyShots[slot].delayTicks = damage;
      }

   }

   /**
    * Handles the ship being hit: sets playerDead and, unless invincible, explodes the ship,
    * scatters weaponLevel to weaponLevel + 2 random pickups from spawnTypes and starts the 30-tick
    * death sequence. With no reserve lives left it also parks all 24 player shots.
    */
   private void triggerBomb() {
      playerDead = true;
      if (invincible) {
         return;
      }

      this.spawnBulletAt(this.player.getX(), this.player.getY(), true);
      int dropCount = randomRange(this.weaponLevel, this.weaponLevel + 2);

      for(int i = 0; i < dropCount; ++i) {
         int pick = randomRange(0, spawnTypes.length);
         this.addSpark(this.player.getX(), this.player.getY(), spawnTypes[pick], pick, randomRange(0, 24) * 15);
      }

      if (this.continues < 1) {
         this.respawnDuration = 30;
         this.respawnTimer = 30;

         for(int i = 0; i < 24; ++i) {
            this.playerShots[i].setPosition(-100, 0);
         }
      } else {
         this.respawnDuration = 30;
         this.respawnTimer = 30;
      }

   }

   /**
    * Removes a killed enemy: turrets (20, 21) stay enabled in the first WALK_ANIM_EXT mode with
    * the count reset; other types are disabled, and in world 2 each one raises the kill counter.
    */
   private void releaseEnemy(int index) {
      if (this.enemies[index].type == 20 || this.enemies[index].type == 21) {
         this.enemies[index].setMode(ChaserSprite.WALK_ANIM_EXT[0]);
         this.enemies[index].stepCount = 0;
      } else {
         this.enemies[index].setEnabled(false);
         if (this.world == 2) {
            this.lifeMeter.setValue(++this.lifeCount);
         }
      }

   }

   /**
    * Prepares the enemy slots and discards all pending effect records. 22: one multi-part enemy;
    * 24: three, after Boss.resetInstanceCount; 100: 64 enemies on sprite sheet 10 for world 2; any
    * other value: 64 on sheet 4. Boss builds run behind a loading bar with setDepth(-1) around
    * them.
    */
   private void setupStage(int index) {
      this.bullets = new KeyState[48];

      for(int i = 0; i < 48; ++i) {
         this.bullets[i] = new KeyState(this);
      }

      this.enemies = null;
      if (index == 22) {
         // Missile targets are enemy indices, which the new array makes meaningless.
         for(int i = 0; i < this.enemyShots.length; ++i) {
            this.enemyShots[i].type = -100;
         }

         this.enemies = new ChaserSprite[1];
         setDepth(-1);
         // While overlay is set, onPaint shows only the bar as WidgetGroup.create loads.
         this.overlay = new LoadingBar(this, 4, "Loading...", 0, 0, 0, 3);
         this.enemies[0] = WidgetGroup.create(index, this, this.overlay);
         this.showCanvas();
         this.overlay = null;
         setDepth(0);
      } else if (index == 24) {
         for(int i = 0; i < this.enemyShots.length; ++i) {
            this.enemyShots[i].type = -100;
         }

         Boss.resetInstanceCount();
         this.enemies = new ChaserSprite[3];
         this.overlay = new LoadingBar(this, 12, "Loading...", 0, 0, 0, 3);
         this.showCanvas();
         setDepth(-1);
         this.enemies[0] = WidgetGroup.create(index, this, this.overlay);
         this.enemies[1] = WidgetGroup.create(index, this, this.overlay);
         this.enemies[2] = WidgetGroup.create(index, this, this.overlay);
         this.overlay = null;
         setDepth(0);
      } else if (index == 100) {
         setDepth(-1);
         this.overlay = new LoadingBar(this, 1, "Loading...", 0, 0, 0, 3);
         GameScreen.loadSprite(10, this.overlay);
         this.showCanvas();
         this.overlay = null;
         setDepth(0);
         this.enemies = new ChaserSprite[64];

         for(int i = 0; i < 64; ++i) {
            this.enemies[i] = new ChaserSprite(GameScreen.sprites[10], (byte)1, 0);
         }
      } else {
         switch(this.world) {
            case 1:
            case 2:
            case 3:
               GameScreen.loadSprite(4, (SplashScreen)null);
         }

         this.enemies = new ChaserSprite[64];

         for(int i = 0; i < this.enemies.length; ++i) {
            this.enemies[i] = new ChaserSprite(GameScreen.sprites[4], (byte)1, 0);
         }
      }

      this.enemyIndex = 0;
   }

   /**
    * Fills the next free enemy slot from levelData[index]: column 0 mode, 1 health in delayTicks,
    * 2 speed. formation goes into hitPoints as the shared drop id. If no slot is free the enemy is
    * not spawned.
    */
   private void spawnEnemy(int x, int y, int index, int heading, int formation) {
      boolean found = false;

      for(int i = 0; !found && i < this.enemies.length; ++i) {
         this.enemyIndex = ++this.enemyIndex % this.enemies.length;
         if (!this.enemies[this.enemyIndex].isEnabled()) {
            found = true;
         }
      }

      if (found) {
         this.enemies[this.enemyIndex].setPosition(x, y);
         this.enemies[this.enemyIndex].type = index;
         this.enemies[this.enemyIndex].setMode(GameScreen.levelData[index][0]);
         this.enemies[this.enemyIndex].delayTicks = GameScreen.levelData[index][1];
         this.enemies[this.enemyIndex].speed = GameScreen.levelData[index][2];
         this.enemies[this.enemyIndex].setEnabled(true);
         this.enemies[this.enemyIndex].setHeading(heading);
         this.enemies[this.enemyIndex].hitPoints = formation;
         this.enemies[this.enemyIndex].setHitBox(0, 0, 0, 0);
         // Type 25 gets a hit box inset by 34 and 9 units and starts at step 14; turrets start at
         // step 72, so they change mode after 8 ticks.
         if (index != 24) {
            if (index == 25) {
               this.enemies[this.enemyIndex].setHitBox(-34, -9, -34, -9);
               this.enemies[this.enemyIndex].stepCount = 14;
            } else {
               this.enemies[this.enemyIndex].stepCount = index != 20 && index != 21 ? 0 : 72;
            }
         }

         // Turrets and types 22 and 24 start active; while active, updateEnemies does not call
         // advance on them.
         this.enemies[this.enemyIndex].active = index == 20 || index == 21 || index == 24 || index == 22;
         // Five moving ticks of immunity to shots, counted up in updateEnemies.
         this.enemies[this.enemyIndex].turnCount = -5;
      }

   }

   /**
    * When the engine reports state 2, remembers the game state and requests the pause menu; a
    * pause already under way is left alone.
    */
   protected final void onStateChanged() {
      super.onStateChanged();
      if (this.getState() == 2 && state7 != 1000 && state7 != 7) {
         savedState = state7;
         state7 = 7;
      }

   }

   /**
    * Clears key bits and pending events; outside a pause it also resets the ship frame, so keys
    * held across a hint or menu do not keep it moving.
    */
   public final void showCanvas() {
      this.pressedKeys = 0;
      this.heldKeys = 0;
      this.clearEvent();
      if (state7 != 7 && state7 != 1000) {
         this.resetPlayer();
      }

   }

   /**
    * Starts music 6 and the game-over banner.
    */
   private static void gameOver() {
      GameScreen.playMusic(6, 1);
      state7 = 2;
   }

   protected final void onDraw(Graphics g) {
      GameScreen.drawSelection(g, 4, 5);
   }

   /**
    * Runs the whole game and returns the next screen: ShopScreen(3) from state 99, ShopScreen(0)
    * from the pause menu or after the high-score screen. Each pass handles one state; states that
    * only set up the next one use continue and skip runFrame.
    */
   protected final GameEngine getNext() {
      try {
         this.setTexts(GameScreen.strings[8], "\u5f48\u85e5\u5eab");
         // Preloads the sprite sheets used during play.
         GameScreen.loadSprite(3, this.overlay);
         GameScreen.loadSprite(4, this.overlay);
         GameScreen.loadSprite(6, this.overlay);
         GameScreen.loadSprite(7, this.overlay);
         GameScreen.loadSprite(9, this.overlay);
         GameScreen.loadSprite(5, this.overlay);
         GameScreen.loadSprite(11, this.overlay);
         GameScreen.loadSprite(13, this.overlay);
         spriteData = new FlashBar(GameScreen.sprites[3], 12, 12);
         // Starts ResultScreen 0 with string group 43 before the first state runs.
         startEngine(new ResultScreen(0, GameScreen.splitStrings(43)));
         state7 = 0;

         // State 9 ends the loop.
         while(state7 != 9) {
            switch (state7) {
               case 0:
                  // New game: world 1, 2 reserve lives, score 0, spawn tables from the current
                  // settings, and pools built once for the run.
                  this.world = 1;
                  this.continues = 2;
                  this.score = 0;
                  this.flashSprite = TileSet.createFromPath("tfd.png", new short[][]{{42, 48, 0, 0}, {42, 48, 42, 0}}, null);
                  spawnTypes = buildSpawnTypes();
                  weaponLevelCap = pickWeaponLevelCap();
                  this.player = new ChaserSprite(GameScreen.sprites[3], (byte)5, 0);
                  this.initPlayer();
                  this.playerShots = new ChaserSprite[24];

                  for(int i = 0; i < 24; ++i) {
                     this.playerShots[i] = new ChaserSprite(GameScreen.sprites[3], (byte)7, 12);
                  }

                  this.enemyShots = new ChaserSprite[24];

                  for(int i = 0; i < 24; ++i) {
                     this.enemyShots[i] = new ChaserSprite(GameScreen.sprites[3], (byte)7, 22);
                  }

                  this.effects = new ChaserSprite[128];

                  for(int i = 0; i < 128; ++i) {
                     this.effects[i] = new ChaserSprite(GameScreen.sprites[6], (byte)0, 9);
                  }

                  this.sparks = new ChaserSprite[16];

                  for(int i = 0; i < 16; ++i) {
                     this.sparks[i] = new ChaserSprite(GameScreen.sprites[7], (byte)3, 0);
                  }

                  this.scenery = new Scenery(GameScreen.sprites[5]);
                  this.drawingReady = true;
                  state7 = 1;
                  continue;
               case 1: {
                  // Stage start: clears timers and the bomb, resets frame to 0 and gives 32 ticks
                  // of protection.
                  this.running = true;
                  this.respawnTimer = 0;
                  this.flashTimer = 0;
                  this.fadeTicks = 0;
                  frame = 0;
                  this.invulnTimer = 32;
                  this.spawnCounter = 0;
                  this.levelEnded = false;
                  this.finalStage = false;
                  this.bossSpawned = false;
                  // World 2 uses sheet 10 enemies and scroll step 8; other worlds sheet 4 and step
                  // 2.
                  if (this.world == 2) {
                     this.setupStage(100);
                     this.lifeCount = 0;
                     this.timeoutCounter = 0;
                     this.setMode(8);
                  } else {
                     this.setupStage(0);
                     this.setMode(2);
                  }

                  this.schedule = null;
                  this.schedule = GameScreen.loadLevel(this.world);
                  int currentWorld = this.world;
                  this.sheetIndex = 0;
                  this.nextSheetIndex = 1;
                  int sheetSet = currentWorld - 1;
                  // Sheets are loaded only when the world needs a different set from the one in
                  // memory.
                  if (this.sheets == null || this.sheets != null && this.loadedWorld != sheetSet) {
                     this.loadedWorld = sheetSet;
                     TileSheet baseSheet = TileSheet.load(sheetNames[sheetSet], null);
                     this.sheets = new TileSheet[4];

                     for(int i = 0; i < 4; ++i) {
                        this.sheets[i] = TileSheet.loadPixels(baseSheet, tileNames[(sheetSet << 2) + i], null);
                     }

                     this.tileGroup = new SpriteGroup();
                     this.tileGroup.add(this.sheets[this.sheetIndex]);
                     this.tileGroup.add(this.sheets[this.nextSheetIndex]);
                  }

                  this.sheetOffset = 0;
                  // The view starts on the bottom 288 rows of the first sheet; scrolling lowers
                  // the offset toward its top.
                  this.scrollOffset = this.sheets[this.sheetIndex].getRowCount() * this.sheets[this.sheetIndex].getTileHeight() - 288;
                  this.sheets[this.sheetIndex].setViewport(0, this.scrollOffset, 264, 288);
                  this.sheets[this.nextSheetIndex].setViewport(0, 0, 0, 0);
                  // Ship centred horizontally, two ship heights above the bottom of the screen.
                  this.player.setPosition((240 - this.player.getWidth()) / 2, frame + 240 - (this.player.getHeight() << 1));

                  for(int i = 0; i < 24; ++i) {
                     this.playerShots[i].setEnabled(false);
                  }

                  this.playerShotIndex = 0;
                  this.scheduleBase = 0;

                  for(int i = 0; i < 128; ++i) {
                     this.effects[i].setEnabled(false);
                  }

                  this.effectIndex = 0;
                  this.bulletIndex = 0;

                  for(int i = 0; i < 16; ++i) {
                     this.sparks[i].setEnabled(false);
                  }

                  this.sparkIndex = 0;

                  for(int i = 0; i < 24; ++i) {
                     this.enemyShots[i].setEnabled(false);
                  }

                  // Schedule rows are consumed from the last to the first.
                  this.scheduleIndex = this.schedule.length - 1;
                  this.paused = false;
                  GameScreen.loadSprite(16, (SplashScreen)null);
                  GameScreen.loadSprite(17, (SplashScreen)null);
                  switch (this.world) {
                     case 1:
                        GameScreen.playMusic(1, 0);
                        break;
                     default:
                        break;
                  }

                  state7 = 4;
                  break;
               }
               case 2:
                  // Game over: 20 ticks of banner, then 70 more before leaving the loop.
                  if (this.fadeTicks < 20) {
                     ++this.fadeTicks;
                     break;
                  }

                  if ((this.progress += 100) >= 7000) {
                     this.progress = 0;
                     state7 = 9;
                  }
                  break;
               case 3:
                  if (GameScreen.sprites[12] == null) {
                     GameScreen.loadSprite(12, (SplashScreen)null);
                  }

                  savedState = state7;
                  // Reached from stage clear after world 3: with lives in reserve it goes to the
                  // final result (state 8); a negative count means game over.
                  if (this.continues >= 0) {
                     if (this.world > 2) {
                        state7 = 8;
                        continue;
                     }

                     if (this.scheduleIndex <= 0) {
                        this.finalStage = true;
                     } else {
                        this.finalStage = false;
                     }

                     state7 = 4;
                     continue;
                  }

                  gameOver();
                  continue;
               case 4: {
                  // The first play tick of worlds 2 and 3 shows a hint screen (string group 58 or
                  // 64) before anything moves.
                  if ((this.world == 2 || this.world == 3) && frame == 0) {
                     MessageScreen hint = new MessageScreen(GameScreen.splitStrings(this.world == 2 ? 58 : 64), this.world == 2 ? 2 : 3);
                     hint.setParent(this);
                     startEngine(hint);
                     this.showCanvas();
                  }

                  ++frame;
                  // The scroll step is the negated lives field, 2 or 8.
                  int scroll = -this.lives;
                  this.scrollOffset += scroll;
                  // the background scrolls through the sheets, swapping in the next one when a sheet runs out
                  if (this.scrollOffset < 0 && this.scrollOffset > -288) {
                     // While the offset lies between 0 and -288 the next sheet shows its last
                     // -scrollOffset rows above the current one; -50 shows its last 50 rows.
                     this.sheets[this.nextSheetIndex].setViewport(0, this.sheets[this.nextSheetIndex].getRowCount() * this.sheets[this.nextSheetIndex].getTileHeight() + this.scrollOffset, 264, 288);
                  } else if (this.scrollOffset <= -288) {
                     // Once the current sheet has scrolled fully away, the next one becomes
                     // current (sheet indices stop advancing at 2) and the offset moves into it by
                     // the new sheet's height.
                     if (this.sheetIndex < 2) {
                        this.tileGroup.remove(this.sheets[this.sheetIndex]);
                        ++this.sheetIndex;
                        ++this.nextSheetIndex;
                        this.tileGroup.add(this.sheets[this.nextSheetIndex]);
                     }

                     this.scrollOffset += this.sheets[this.sheetIndex].getRowCount() * this.sheets[this.sheetIndex].getTileHeight();
                     this.sheets[this.nextSheetIndex].setViewport(0, 0, 0, 0);
                  }

                  this.sheets[this.sheetIndex].setViewport(0, this.scrollOffset, 264, 288);
                  this.scenery.scroll(this.lives);
                  // Keeps the ship's screen position as frame advances.
                  this.player.moveBy(0, 1);
                  if (this.flashTimer > 0) {
                     // The screen shakes 3 units up and down on alternate ticks while the bomb
                     // runs.
                     GameScreen.offsetY += this.flashTimer % 2 == 0 ? 3 : -3;
                     --this.flashTimer;
                     if (this.flashTimer == 11) {
                        SoundPlayer.vibrate(1000);
                     }

                     // Ticks 10 down to 0 of the bomb: all hostile bullets vanish and each visible
                     // enemy loses 50 per tick, 550 in all if it stays visible; kills score and
                     // drop as with shots.
                     if (this.flashTimer < 11) {
                        for(int i = 0; i < 128; ++i) {
                           if (!this.effects[i].isOffScreen(0, 0, 0)) {
                              this.effects[i].setPosition(-100, 0);
                           }
                        }

                        for(int i = 0; i < this.enemies.length; ++i) {
                           if (this.enemies[i].isVisible()) {
                              this.enemies[i].delayTicks -= 50;
                              if (this.enemies[i].delayTicks <= 0) {
                                 if (this.enemies[i].hitPoints != 0) {
                                    this.maybeDrop(this.enemies[i], i);
                                 }

                                 if (this.enemies[i].type >= 22 && this.enemies[i].type <= 25) {
                                    this.attachPanel(0, 0, false, -2, true, this.enemies[i]);
                                 } else {
                                    this.spawnBulletAt(this.enemies[i].getX(), this.enemies[i].getY(), true);
                                    this.score += GameScreen.levelData[this.enemies[i].type][3];
                                 }

                                 this.releaseEnemy(i);
                              }
                           }
                        }
                     }
                  } else {
                     // Without a bomb, GameScreen.updateOffsetY handles the vertical offset.
                     GameScreen.updateOffsetY();
                  }

                  if (this.bossSpawned) {
                     // With a boss up, a row fires only if its delay is at most 1, since frame ≥
                     // delay + frame - 1; rows with longer delays do not spawn while this is set.
                     this.scheduleBase = frame - 1;
                  }

                  if (this.levelEnded) {
                     state7 = 6;
                     GameScreen.playMusic(7, 1);
                  } else {
                     // For a boss row, the warning shows from 24 ticks before its spawn until 2
                     // ticks before; a delay of 100 after a spawn at frame 500 shows it on frames
                     // 576 to 597.
                     if (this.scheduleIndex >= 0 && (this.schedule[this.scheduleIndex][3] == 22 || this.schedule[this.scheduleIndex][3] == 24)) {
                        if (this.schedule[this.scheduleIndex][2] + this.scheduleBase - frame <= 2) {
                           this.warningShown = false;
                        } else if (this.schedule[this.scheduleIndex][2] + this.scheduleBase - frame <= 24) {
                           this.warningShown = true;
                        }
                     }

                     // Spawns every row that is due this tick; a delay of 0 spawns in the same
                     // tick as the row before it.
                     while(this.scheduleIndex >= 0 && frame >= this.schedule[this.scheduleIndex][2] + this.scheduleBase) {
                        // Row x is in 12-unit cells; y counts from the current screen top.
                        int spawnX = this.schedule[this.scheduleIndex][0] * 12;
                        int spawnY = frame + this.schedule[this.scheduleIndex][1] * 12;
                        int kind = this.schedule[this.scheduleIndex][3];
                        int formation;
                        // Rows at indices that are multiples of 8 give their enemies formation id
                        // 16, whose last survivor drops pickup kind 16.
                        if (this.scheduleIndex % 8 == 0) {
                           formation = 16;
                        } else {
                           formation = 0;
                        }

                        switch (kind) {
                           case 1:
                              // Kind 1 spawns a pair, the second one tile height less 6 units
                              // above the first.
                              this.spawnEnemy(spawnX, spawnY, 1, 270, formation);
                              this.spawnEnemy(spawnX, spawnY - GameScreen.sprites[4].getTileHeight(1) + 6, 1, 270, formation);
                              break;
                           case 2:
                              this.spawnEnemy(spawnX, spawnY, 2, 0, formation);
                              break;
                           case 3:
                              this.spawnEnemy(spawnX, spawnY, 3, 180, formation);
                              break;
                           case 4:
                              this.spawnEnemy(spawnX, spawnY, 4, 330, formation);
                              break;
                           case 5:
                              this.spawnEnemy(spawnX, spawnY, 5, 330, formation);
                              break;
                           case 6:
                              this.spawnEnemy(spawnX, spawnY, 6, 210, formation);
                              break;
                           case 7:
                              this.spawnEnemy(spawnX, spawnY, 7, 210, formation);
                              break;
                           case 8:
                           case 9:
                           case 10: {
                              int heading;
                              int stepX;
                              int stepY;
                              // Kinds 8 to 10 spawn three in a line: kind 8 straight down a
                              // column, 9 and 10 slanting by a third of a tile width per enemy.
                              if (kind == 8) {
                                 heading = 90;
                                 stepX = 0;
                                 stepY = GameScreen.sprites[4].getTileHeight(3) + 4;
                              } else if (kind == 9) {
                                 heading = 60;
                                 stepX = -GameScreen.sprites[4].getTileWidth(3) / 3;
                                 stepY = GameScreen.sprites[4].getTileHeight(3);
                              } else {
                                 heading = 120;
                                 stepX = GameScreen.sprites[4].getTileWidth(3) / 3;
                                 stepY = GameScreen.sprites[4].getTileHeight(3);
                              }

                              for(int k = 0; k < 3; ++k) {
                                 this.spawnEnemy(spawnX, spawnY, kind, heading, formation);
                                 spawnX += stepX;
                                 spawnY += stepY;
                              }
                              break;
                           }
                           case 11:
                           case 12:
                           case 13:
                           case 14: {
                              int heading;
                              int stepX;
                              int stepY;
                              // Kinds 11 to 14 spawn five spaced two thirds of a tile apart.
                              if (kind == 11) {
                                 heading = 210;
                                 stepX = (GameScreen.sprites[4].getTileWidth(4) << 1) / 3;
                                 stepY = (-GameScreen.sprites[4].getTileHeight(4) << 1) / 3;
                              } else if (kind == 12) {
                                 heading = 330;
                                 stepX = (-GameScreen.sprites[4].getTileWidth(4) << 1) / 3;
                                 stepY = (-GameScreen.sprites[4].getTileHeight(4) << 1) / 3;
                              } else if (kind == 13) {
                                 heading = 15;
                                 stepX = (-GameScreen.sprites[4].getTileHeight(4) << 1) / 3;
                                 stepY = 0;
                              } else {
                                 heading = 165;
                                 stepX = (GameScreen.sprites[4].getTileHeight(4) << 1) / 3;
                                 stepY = 0;
                              }

                              for(int k = 0; k < 5; ++k) {
                                 this.spawnEnemy(spawnX, spawnY, kind, heading, formation);
                                 spawnX += stepX;
                                 spawnY += stepY;
                              }
                              break;
                           }
                           case 15:
                           case 16: {
                              int heading;
                              int stepX;
                              // Kinds 15 and 16 spawn two, a tile width plus 24 units apart, with
                              // formation id 10 whatever the row index.
                              if (kind == 15) {
                                 heading = 0;
                                 stepX = -(GameScreen.sprites[4].getTileWidth(5) + 24);
                              } else {
                                 heading = 180;
                                 stepX = GameScreen.sprites[4].getTileWidth(5) + 24;
                              }

                              for(int k = 0; k < 2; ++k) {
                                 this.spawnEnemy(spawnX, spawnY, kind, heading, 10);
                                 spawnX += stepX;
                              }
                              break;
                           }
                           case 17:
                           case 18:
                           case 19: {
                              int heading;
                              int stepX;
                              int stepY;
                              // Kinds 17 to 19 spawn two, five thirds of a tile apart, the second
                              // higher up.
                              if (kind == 17) {
                                 heading = 270;
                                 stepX = 0;
                                 stepY = -GameScreen.sprites[4].getTileHeight(6) * 5 / 3;
                              } else if (kind == 18) {
                                 heading = 330;
                                 stepX = -GameScreen.sprites[4].getTileWidth(6) * 5 / 3;
                                 stepY = -GameScreen.sprites[4].getTileHeight(6) * 5 / 3;
                              } else {
                                 heading = 210;
                                 stepX = GameScreen.sprites[4].getTileWidth(6) * 5 / 3;
                                 stepY = -GameScreen.sprites[4].getTileHeight(6) * 5 / 3;
                              }

                              for(int k = 0; k < 2; ++k) {
                                 this.spawnEnemy(spawnX, spawnY, kind, heading, formation);
                                 spawnX += stepX;
                                 spawnY += stepY;
                              }
                              break;
                           }
                           case 20:
                              this.spawnEnemy(spawnX, spawnY, 20, 0, formation);
                              break;
                           case 21:
                              this.spawnEnemy(spawnX, spawnY, 21, 0, formation);
                              break;
                           // Boss 22: setupStage replaces the enemy array, so enemies still on
                           // screen are dropped; on a special device the shop countdown starts.
                           case 22:
                              if (GameScreen.isSpecialDevice) {
                                 this.normalMode = false;
                                 this.specialTimer = 1;
                              }

                              this.warningShown = false;
                              this.setupStage(22);
                              this.spawnEnemy(spawnX, spawnY, 22, 270, 0);
                              this.bossSpawned = true;
                              break;
                           // Boss 24: three parts at x 24, 96 and 168, the middle one 24 units and
                           // the right one 12 units higher.
                           case 24:
                              this.warningShown = false;
                              this.setupStage(24);
                              this.spawnEnemy(24, spawnY, 24, 270, 0);
                              this.spawnEnemy(96, spawnY - 24, 24, 270, 0);
                              this.spawnEnemy(168, spawnY - 12, 24, 270, 0);
                              this.bossSpawned = true;
                              break;
                           case 26:
                              this.spawnEnemy(spawnX, spawnY, kind, 90, formation);
                              break;
                           case 27:
                              this.spawnEnemy(spawnX, spawnY, kind, 60, formation);
                              break;
                           case 28:
                              this.spawnEnemy(spawnX, spawnY, kind, 120, formation);
                              break;
                           case 29:
                              this.spawnEnemy(spawnX, spawnY, kind, 45, formation);
                              break;
                           case 30:
                              this.spawnEnemy(spawnX, spawnY, kind, 135, formation);
                              break;
                           default:
                              break;
                        }

                        // Next row; its delay counts from this tick.
                        --this.scheduleIndex;
                        this.scheduleBase = frame;
                     }
                  }

                  if (this.respawnTimer > 0) {
                     if (this.respawnTimer > 1) {
                        // Death sequence: on elapsed ticks 4, 6 and 8 two more explosions appear
                        // at random points over the ship.
                        if (this.respawnDuration - this.respawnTimer > 2 && this.respawnDuration - this.respawnTimer < 10 && (this.respawnDuration - this.respawnTimer - 2) % 2 == 0) {
                           this.spawnBulletAt(this.player.getX() + randomRange(0, 24), this.player.getY() + randomRange(0, 24), true);
                           this.spawnBulletAt(this.player.getX() + randomRange(0, 24), this.player.getY() + randomRange(0, 24), true);
                        }

                        --this.respawnTimer;
                     } else if (this.continues < 1) {
                        if (this.confirmPurchase("\u60a8\u662f\u5426\u9858\u610f\u82b1\u8cbb10\u5143\u63a5\u95dc\uff1f", "008")) {
                           this.continues = 5;
                           this.initPlayer();
                           this.respawnTimer = 0;
                           this.invulnTimer = 32;
                           savedState = 4;
                        } else {
                           this.continues = -1;
                           gameOver();
                        }
                     } else {
                        // Ordinary respawn spends one reserve life.
                        this.initPlayer();
                        this.respawnTimer = 0;
                        this.invulnTimer = 32;
                        --this.continues;
                        playerDead = false;
                     }
                  } else {
                     if (this.invulnTimer > 0) {
                        --this.invulnTimer;
                     }

                     if (this.running) {
                        // Weapon fire for this tick; each shot's last argument is its damage.
                        switch (this.weaponType) {
                           case 1:
                              // Weapon 1: twin forward shots every 4 ticks at 100 damage; level 2
                              // adds a side pair every 8 ticks (45 and 135 degrees, 60 and 120
                              // from level 3), level 3 an outer pair every 12, level 4 four more
                              // every 16.
                              if (frame % 4 == 0) {
                                 this.addPlayerShot(this.player.getX() + (this.player.getWidth() - 11) / 2, this.player.getY() + 6, this.player.getY(), 90, 12, 12, 100);
                                 this.addPlayerShot(this.player.getX() + (this.player.getWidth() - 11) / 2 + 4 + 3, this.player.getY() + 6, this.player.getY(), 90, 12, 12, 100);
                              }

                              if (this.weaponLevel > 1 && frame % 8 == 0) {
                                 this.addPlayerShot(this.player.getX() + this.player.getWidth() - 7 - 12, this.player.getY() + 12, this.player.getY(), this.weaponLevel == 2 ? 45 : 60, 13, 12, 90);
                                 this.addPlayerShot(this.player.getX() + 12, this.player.getY() + 12, this.player.getY(), this.weaponLevel == 2 ? 135 : 120, 10, 12, 90);
                              }

                              if (this.weaponLevel > 2 && frame % 12 == 0) {
                                 this.addPlayerShot(this.player.getX() + this.player.getWidth() - 8 - 6, this.player.getY() + 12, this.player.getY(), 30, 14, 12, 85);
                                 this.addPlayerShot(this.player.getX() + 6, this.player.getY() + 12, this.player.getY(), 150, 9, 12, 85);
                              }

                              if (this.weaponLevel > 3 && frame % 16 == 0) {
                                 this.addPlayerShot(this.player.getX() + this.player.getWidth() - 8 - 6, this.player.getY() + 12, this.player.getY(), 75, 13, 12, 60);
                                 this.addPlayerShot(this.player.getX() + 6, this.player.getY() + 12, this.player.getY(), 105, 10, 12, 60);
                                 this.addPlayerShot(this.player.getX() + this.player.getWidth() - 8 - 6, this.player.getY() + 12, this.player.getY(), 15, 14, 12, 60);
                                 this.addPlayerShot(this.player.getX() + 6, this.player.getY() + 12, this.player.getY(), 165, 9, 12, 60);
                              }
                              break;
                           case 2: {
                              // Weapon 2: one beam segment per tick, its x offset cycling through
                              // weaponLevel + 1 positions 3 units apart (2 apart at level 4);
                              // damage 50, 70, 90 or 110 by level.
                              int centerX = (this.player.getWidth() - 11) / 2;
                              switch (this.weaponLevel) {
                                 case 1: {
                                    int phase = this.player.turnCount % 2;
                                    this.addPlayerShot(this.player.getX() + centerX + phase * 12 / 6 + phase, this.player.getY() - 18 + 6, this.player.getY() + phase, 90, 15, 6, 50);
                                    break;
                                 }
                                 case 2: {
                                    int phase = this.player.turnCount % 3;
                                    this.addPlayerShot(this.player.getX() + centerX + phase * 12 / 6 + phase, this.player.getY() - 18 + 6, this.player.getY() + phase, 90, 16, 6, 70);
                                    break;
                                 }
                                 case 3: {
                                    int phase = this.player.turnCount % 4;
                                    this.addPlayerShot(this.player.getX() + centerX + phase * 12 / 6 + phase, this.player.getY() - 18 + 6, this.player.getY() + phase, 90, 17, 6, 90);
                                    break;
                                 }
                                 case 4: {
                                    int phase = this.player.turnCount % 5;
                                    this.addPlayerShot(this.player.getX() + centerX + phase * 12 / 6, this.player.getY() - 18 + 6, this.player.getY(), 90, 17, 6, 110);
                                    break;
                                 }
                                 default:
                                    break;
                              }

                              ++this.player.turnCount;
                              break;
                           }
                           case 3:
                              // Weapon 3: every 10 ticks, pairs of mode 7 shots leave heading down
                              // and outward, then climb once frame reaches 4 to 7 ticks later;
                              // higher levels add pairs, each with lower damage (150 down to 80)
                              // and higher speed (2 up to 5).
                              if (frame % 10 == 0) {
                                 int leftX = this.player.getX() + this.player.getWidth() / 2 - 2 - 8;
                                 int rightX = this.player.getX() + this.player.getWidth() / 2 + 2;
                                 int centerY = this.player.getY() + this.player.getHeight() / 2;
                                 this.addPlayerShot(leftX, centerY + 2, frame + 4, 265, 7, Math.max(2, 2), 150);
                                 this.addPlayerShot(rightX, centerY + 2, frame + 4, 275, 7, Math.max(2, 2), 150);
                                 if (this.weaponLevel > 1) {
                                    this.addPlayerShot(leftX, centerY + 3, frame + 5, 235, 7, Math.max(2, 3), 120);
                                    this.addPlayerShot(rightX, centerY + 3, frame + 5, 305, 7, Math.max(2, 3), 120);
                                 }

                                 if (this.weaponLevel > 2) {
                                    this.addPlayerShot(leftX, centerY + 4, frame + 6, 225, 7, Math.max(2, 4), 100);
                                    this.addPlayerShot(rightX, centerY + 4, frame + 6, 315, 7, Math.max(2, 4), 100);
                                 }

                                 if (this.weaponLevel > 3) {
                                    this.addPlayerShot(leftX, centerY + 5, frame + 7, 220, 7, Math.max(2, 5), 80);
                                    this.addPlayerShot(rightX, centerY + 5, frame + 7, 320, 7, Math.max(2, 5), 80);
                                 }
                              }
                              break;
                           case 4:
                              // Weapon 4: every 12 ticks, homing missiles in 2, 4, 6 or 8
                              // directions by level; damage 120, 100 at level 2, 80 above.
                              if (frame % 12 == 0) {
                                 int damage = 120;
                                 if (this.weaponLevel > 3) {
                                    damage = 80;
                                 } else if (this.weaponLevel > 2) {
                                    damage = 80;
                                 } else if (this.weaponLevel > 1) {
                                    damage = 100;
                                 }

                                 int missileX = this.player.getX() + (this.player.getWidth() - GameScreen.sprites[3].getTileWidth(25)) / 2;
                                 int missileY = this.player.getY() + (this.player.getHeight() - GameScreen.sprites[3].getTileHeight(25)) / 2;
                                 this.spawnEnemyShot(missileX, missileY, 45, damage);
                                 this.spawnEnemyShot(missileX, missileY, 135, damage);
                                 if (this.weaponLevel > 1) {
                                    int sideX = this.player.getX() + (this.player.getWidth() - GameScreen.sprites[3].getTileWidth(23)) / 2;
                                    int sideY = this.player.getY() + (this.player.getHeight() - GameScreen.sprites[3].getTileHeight(23)) / 2;
                                    this.spawnEnemyShot(sideX, sideY, 0, damage);
                                    this.spawnEnemyShot(sideX, sideY, 180, damage);
                                 }

                                 if (this.weaponLevel > 2) {
                                    int sideX = this.player.getX() + (this.player.getWidth() - GameScreen.sprites[3].getTileWidth(25)) / 2;
                                    int sideY = this.player.getY() + (this.player.getHeight() - GameScreen.sprites[3].getTileHeight(25)) / 2;
                                    this.spawnEnemyShot(sideX, sideY, 315, damage);
                                    this.spawnEnemyShot(sideX, sideY, 225, damage);
                                 }

                                 if (this.weaponLevel > 3) {
                                    int sideX = this.player.getX() + (this.player.getWidth() - GameScreen.sprites[3].getTileWidth(23)) / 2;
                                    int sideY = this.player.getY() + (this.player.getHeight() - GameScreen.sprites[3].getTileHeight(23)) / 2;
                                    this.spawnEnemyShot(sideX, sideY, 90, damage);
                                    this.spawnEnemyShot(sideX, sideY, 270, damage);
                                 }
                              }
                              break;
                           default:
                              break;
                        }
                     }
                  }

                  this.updateEnemies();
                  this.player.setHitBox(0, 0, 0, 0);

                  for(int i = 0; i < 16; ++i) {
                     if (!this.sparks[i].isOffScreen(0, 0, 0)) {
                        // item drops cycle through the available power-up kinds
                        if (this.sparks[i].mode != 16 && frame % 20 == 0) {
                           // turnCount starts at the drop's table position, so each change steps
                           // along spawnTypes; with {10, 11, 12} from position 1 it goes 12, 10,
                           // 11.
                           this.sparks[i].mode = spawnTypes[++this.sparks[i].turnCount % spawnTypes.length];
                           this.sparks[i].setMode(this.sparks[i].mode);
                        }

                        if (this.sparks[i].isOffScreen(0, 0, 0)) {
                           this.sparks[i].setPosition(-100, 0);
                        } else if (this.sparks[i].mode == 16) {
                           this.sparks[i].moveBy(0, Math.max(2, 2));
                           if (this.sparks[i].stepCount > 0) {
                              this.sparks[i].advance();
                              --this.sparks[i].stepCount;
                           }
                        } else {
                           // Other kinds bounce inside the 240-unit area while bounces remain: top
                           // or bottom reflects the heading (30 becomes 330), a side mirrors it
                           // (30 becomes 150); with no bounces left they drift off.
                           this.sparks[i].advance();
                           this.sparks[i].moveBy(0, 2);
                           if (this.sparks[i].stepCount > 0) {
                              if (this.sparks[i].getX() >= 0 && this.sparks[i].getX() <= 240 - this.sparks[i].getWidth()) {
                                 if (this.sparks[i].getY() - frame < 0 || this.sparks[i].getY() - frame > 240 - this.sparks[i].getHeight()) {
                                    if (this.sparks[i].getY() - frame < 0) {
                                       this.sparks[i].setPosition(this.sparks[i].getX(), frame);
                                    }

                                    if (this.sparks[i].getY() - frame > 240 - this.sparks[i].getHeight()) {
                                       this.sparks[i].setPosition(this.sparks[i].getX(), frame + 240 - this.sparks[i].getHeight());
                                    }

                                    this.sparks[i].setHeading(360 - this.sparks[i].getHeading());
                                    --this.sparks[i].stepCount;
                                 }
                              } else {
                                 if (this.sparks[i].getX() < 0) {
                                    this.sparks[i].setPosition(0, this.sparks[i].getY());
                                 }

                                 if (this.sparks[i].getX() > 240 - this.sparks[i].getWidth()) {
                                    this.sparks[i].setPosition(240 - this.sparks[i].getWidth(), this.sparks[i].getY());
                                 }

                                 this.sparks[i].setHeading((360 - this.sparks[i].getHeading() + 180) % 360);
                                 --this.sparks[i].stepCount;
                              }
                           }
                        }

                        // Collecting: kinds 10 to 13 select weapons 1 to 4. Taking the current
                        // weapon's pickup raises its level up to the cap; at the cap, and for 11
                        // to 13 on a special device, it gives 200 points and a popup instead.
                        // Switching weapon keeps the level.
                        if (this.respawnTimer == 0 && this.player.collidesWith(this.sparks[i])) {
                           switch (this.sparks[i].mode) {
                              case 10:
                                 if (this.weaponType == 1) {
                                    if (this.weaponLevel >= weaponLevelCap) {
                                       this.spawnExplosion(this.sparks[i].getX(), this.sparks[i].getY(), -1);
                                       this.score += 200;
                                       break;
                                    }

                                    ++this.weaponLevel;
                                    break;
                                 }

                                 this.weaponType = 1;
                                 break;
                              case 11:
                                 if (GameScreen.isSpecialDevice) {
                                    this.spawnExplosion(this.sparks[i].getX(), this.sparks[i].getY(), -1);
                                    this.score += 200;
                                    break;
                                 }

                                 if (this.weaponType == 2) {
                                    if (this.weaponLevel >= weaponLevelCap) {
                                       this.spawnExplosion(this.sparks[i].getX(), this.sparks[i].getY(), -1);
                                       this.score += 200;
                                       break;
                                    }

                                    ++this.weaponLevel;
                                    break;
                                 }

                                 this.weaponType = 2;
                                 break;
                              case 12:
                                 if (GameScreen.isSpecialDevice) {
                                    this.spawnExplosion(this.sparks[i].getX(), this.sparks[i].getY(), -1);
                                    this.score += 200;
                                    break;
                                 }

                                 if (this.weaponType == 3) {
                                    if (this.weaponLevel >= weaponLevelCap) {
                                       this.spawnExplosion(this.sparks[i].getX(), this.sparks[i].getY(), -1);
                                       this.score += 200;
                                       break;
                                    }

                                    ++this.weaponLevel;
                                    break;
                                 }

                                 this.weaponType = 3;
                                 break;
                              case 13:
                                 if (GameScreen.isSpecialDevice) {
                                    this.spawnExplosion(this.sparks[i].getX(), this.sparks[i].getY(), -1);
                                    this.score += 200;
                                    break;
                                 }

                                 if (this.weaponType == 4) {
                                    if (this.weaponLevel >= weaponLevelCap) {
                                       this.spawnExplosion(this.sparks[i].getX(), this.sparks[i].getY(), -1);
                                       this.score += 200;
                                       break;
                                    }

                                    ++this.weaponLevel;
                                    break;
                                 }

                                 this.weaponType = 4;
                                 break;
                              // Kind 14 adds a bomb up to 5, else 200 points; kind 16 gives 200
                              // points.
                              case 14:
                                 if (bombs < 5) {
                                    ++bombs;
                                    break;
                                 }

                                 this.spawnExplosion(this.sparks[i].getX(), this.sparks[i].getY(), -1);
                                 this.score += 200;
                                 break;
                              case 16:
                                 this.spawnExplosion(this.sparks[i].getX(), this.sparks[i].getY(), -1);
                                 this.score += 200;
                                 ++this.bonusCount;
                                 break;
                              default:
                                 break;
                           }

                           this.sparks[i].setPosition(-100, 0);
                        }
                     }
                  }

                  // Shots are resolved after enemies and pickups have moved.
                  this.updateEnemyShots();

                  for(int i = 0; i < 48; ++i) {
                     // A boss marker whose owner reports isEnabled2 ends the stage on the next
                     // tick.
                     if (this.bullets[i].index == -2 && ((WidgetGroup)KeyState.getSprite(this.bullets[i])).isEnabled2()) {
                        this.levelEnded = true;
                     }
                  }

                  // Negative reserve counts show as 0.
                  this.levelMeter.setValue(this.continues > 0 ? this.continues : 0);
                  this.levelMeter.tick();
                  this.powerMeter.setValue(bombs);
                  this.powerMeter.tick();
                  this.scoreMeter.setValue(this.score);
                  this.scoreMeter.tick();
                  if (this.world == 2 && !this.levelEnded) {
                     // World 2 has no boss row: once the schedule is down to its last row, 30
                     // ticks later a hint appears and setPaused stops the weapon, and after 90 the
                     // stage ends.
                     if (this.scheduleIndex <= 0) {
                        if (++this.timeoutCounter == 30) {
                           MessageScreen hint = new MessageScreen(GameScreen.splitStrings(61));
                           hint.setParent(this);
                           startEngine(hint);
                           this.showCanvas();
                           this.setPaused(false);
                        } else if (this.timeoutCounter > 90) {
                           this.timeoutCounter = 0;
                           this.levelEnded = true;
                        }
                     }

                     this.lifeMeter.tick();
                  }

                  // On a special device, the shop (state 99) follows 299 ticks after boss 22
                  // spawned.
                  if (GameScreen.isSpecialDevice && !this.normalMode && this.specialTimer > 0 && ++this.specialTimer == 300) {
                     this.fadeTicks = 0;
                     state7 = 99;
                  }

                  if (invincible) {
                     if (this.weaponLevel != 4) {
                        this.weaponLevel = 4;
                     }

                     if ((invincibleTicks += 100) > 30000) {
                        invincibleTicks = 0;
                        invincible = false;
                     }
                  }
                  break;
               }
               case 6:
                  // Stage clear: 20 banner ticks, then 60 more, then the next world, or state 3
                  // after world 3.
                  if (this.fadeTicks < 20) {
                     ++this.fadeTicks;
                     break;
                  }

                  if ((this.progress += 100) >= 6000) {
                     this.progress = 0;
                     ++this.world;
                     if (this.world > 3) {
                        state7 = 3;
                        break;
                     }

                     // In the limited version, going past world 1 requires confirmPurchase.
                     // Declining sends the game back to world 1 and shows game over. Success sets
                     // introSeen and saves it.
                     if (!GameScreen.introSeen) {
                        if (!this.confirmPurchase("\u8cfc\u8cb7\u5f8c\uff0c\u5c07\u6c38\u4e45\u958b\u555f\u7b2c\u4e8c\u95dc\u548c\u7b2c\u4e09\u95dc\uff0c\u8b93\u60a8\u4e00\u6b21\u73a9\u500b\u5920!\u5fc5\u9808\u82b1\u8cbb10\u5143", "003")) {
                           this.world = 1;
                           this.fadeTicks = 0;
                           gameOver();
                           this.shopScreen = null;
                           continue;
                        }

                        GameScreen.introSeen = true;
                        GameScreen.syncSettings(true);
                        this.shopScreen = null;
                     }

                     state7 = 1;
                     continue;
                  }
                  break;
               case 7:
                  // Pause: stops sound and starts the menu thread if none is running; state 1000
                  // waits for it.
                  SoundPlayer.setPaused(true);
                  state7 = 1000;
                  if (this.loader == null) {
                     this.loader = new GameThread(this);
                     this.loader.start();
                  }
                  break;
               case 8:
                  this.releaseResources();
                  startEngine(new ResultScreen(1, null));
                  // Final bonus of 10000 before the high-score screen.
                  this.score += 10000;
                  state7 = 9;
                  continue;
               case 99:
                  this.releaseResources();
                  GameScreen.loadSprite(12, (SplashScreen)null);
                  return new ShopScreen(3);
               case 1000:
                  // When the menu thread ends, its error is rethrown here; otherwise choice 5
                  // resumes the saved state, 6 shows game over and 7 returns ShopScreen(0).
                  if (this.loader != null && this.loader.finished) {
                     ShopScreen.applySettings();
                     GameThread finishedLoader;
                     if ((finishedLoader = this.loader).error != null) {
                        throw finishedLoader.error;
                     }

                     int choice = finishedLoader.screen.showCanvas();
                     this.loader = null;
                     switch (choice) {
                        case 5:
                           state7 = savedState;
                           this.showCanvas();
                           break;
                        case 6:
                           gameOver();
                           playerDead = false;
                           break;
                        case 7:
                           this.releaseResources();
                           playerDead = false;
                           return new ShopScreen(0);
                        default:
                           break;
                     }
                  }
                  break;
               default:
                  break;
            }

            // Input and pacing for every state except the two pause states.
            if (state7 != 1000 && state7 != 7) {
               switch (state7) {
                  case 4:
                     // eventCode -7 starts ShopScreen(6) over the game; -6 requests a pause.
                     switch (eventCode) {
                        case -7:
                           startEngine(new ShopScreen(6));
                           break;
                        case -6:
                           if (state7 != 6) {
                              savedState = state7;
                              state7 = 7;
                           }
                           break;
                        default:
                           if (this.respawnTimer == 0) {
                              if ((this.heldKeys |= this.pressedKeys) != 0) {
                                 // Bomb key: starts a 16-tick bomb if one is in stock and none is
                                 // running, and discards the rest of this tick's input.
                                 if ((this.heldKeys & 1) != 0) {
                                    // fire a bomb
                                    if (bombs > 0 && this.flashTimer <= 0) {
                                       this.flashTimer = 16;
                                       --bombs;
                                    }

                                    this.pressedKeys = 0;
                                    this.heldKeys = 0;
                                 } else {
                                    if ((this.heldKeys & 8) != 0) {
                                       this.moveState = 0;
                                       // Up moves 10 units, stopping at the screen top; down moves
                                       // 11, stopping 4 units past the bottom edge.
                                       this.player.setPosition(this.player.getX(), this.player.getY() - 10 < frame ? frame : this.player.getY() - 10);
                                    } else if ((this.heldKeys & 16) != 0) {
                                       this.moveState = 2;
                                       this.player.setPosition(this.player.getX(), this.player.getY() > frame + 240 - this.player.getHeight() - 10 + 4 ? frame + 240 - this.player.getHeight() + 4 : this.player.getY() + 10 + 1);
                                    }

                                    // Left and right move 10 units, stopping about 4 units past
                                    // either edge; the first tick of a direction uses the light
                                    // banking frame, later ticks the full one.
                                    if ((this.heldKeys & 2) != 0) {
                                       if (this.lastMoveDir != 0) {
                                          this.moveCount = 0;
                                       }

                                       this.lastMoveDir = 0;
                                       if (++this.moveCount == 1) {
                                          this.player.setMode(1);
                                       } else {
                                          this.player.setMode(2);
                                       }

                                       this.player.setPosition(this.player.getX() > 6 ? this.player.getX() - 10 : -4, this.player.getY());
                                    } else if ((this.heldKeys & 4) != 0) {
                                       if (this.lastMoveDir != 2) {
                                          this.moveCount = 0;
                                       }

                                       this.lastMoveDir = 2;
                                       if (++this.moveCount == 1) {
                                          this.player.setMode(3);
                                       } else {
                                          this.player.setMode(4);
                                       }

                                       this.player.setPosition(this.player.getX() < 230 - this.player.getWidth() + 4 ? this.player.getX() + 10 : 240 - this.player.getWidth() + 4, this.player.getY());
                                    }
                                 }
                              } else {
                                 // No key this tick: back to the level frame.
                                 this.resetPlayer();
                              }
                           }
                           break;
                     }
                     break;
                  case 6:
                     switch (eventCode) {
                        case -6:
                           savedState = state7;
                           state7 = 7;
                           break;
                        default:
                           break;
                     }
                     break;
                  default:
                     break;
               }

               // heldKeys is cleared after each tick, so a press acts for one tick unless the key
               // stays down.
               this.heldKeys = 0;
               this.clearEvent();
               // One tick of pacing; the warning blink counter advances except in the banner
               // states.
               runFrame(100L);
               if (state7 != 6 && state7 != 2) {
                  this.blinkCounter = ++this.blinkCounter % 96;
               }
               continue;
            }

            // Pause states only wait.
            runFrame(100L);
         }

         // Leaving the loop: pools released, high-score screen shown with the final score, then
         // the shop screen.
         this.releaseResources();
         startEngine(new HighScoreScreen(this.score));
         return new ShopScreen(0);
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Drops the pools and the curve table and clears drawingReady so onPaint stops drawing the
    * field; only state 0 builds the pools again.
    */
   private void releaseResources() {
      GameScreen.clearCurveTable();
      this.player = null;
      this.playerShots = null;
      this.enemyShots = null;
      this.effects = null;
      this.enemies = null;
      this.sparks = null;
      this.bullets = null;
      this.drawingReady = false;
   }

   /**
    * Fires one bullet per x, y pair in points, each on the heading from the enemy to the target's
    * centre.
    */
   private void aimBullets(ChaserSprite enemy, ChaserSprite target, int[] points, int mode, int speed) {
      int targetX = target.getX() + target.getWidth() / 2;
      int targetY = target.getY() + target.getHeight() / 2;

      for(int i = 0; i < points.length / 2; ++i) {
         this.drawSprite(points[i << 1], points[(i << 1) + 1], 0, mode, enemy.angleTo(targetX, targetY), speed);
      }

   }

   /**
    * Fires one mode 12, speed 6 bullet per heading, from the matching x, y pair in points.
    */
   public final void drawPoly(int[] points, int[] headings, int unused1, int unused2) {
      for(int i = 0; i < headings.length; ++i) {
         this.drawSprite(points[i << 1], points[(i << 1) + 1], 0, 12, headings[i], 6);
      }

   }

   /**
    * One bullet per x, y pair, straight up (90) or straight down (270).
    */
   private void drawLineBullets(boolean up, int[] points, int mode, int speed) {
      int i = 0;

      for(int heading = up ? 90 : 270; i < points.length / 2; ++i) {
         this.drawSprite(points[i << 1], points[(i << 1) + 1], 0, mode, heading, speed);
      }

   }

   /**
    * Six mode 12, speed 4 bullets 25 degrees apart from startAngle, rising angles or falling ones
    * when clockwise is set; +720 keeps the angle positive. Type 2 at step 20 gives 256, 281, 306,
    * 331, 356 and 21.
    */
   private void spawnArc(boolean clockwise, int x, int y, int count, int startAngle, int spread, int speed, int unused) {
      int step = 25;
      if (clockwise) {
         step = -25;
      }

      for(int i = 0; i < 6; ++i) {
         spread = (startAngle + 720 + i * step) % 360;
         this.drawSprite(x, y, 0, 12, spread, 4);
      }

   }

   /**
    * Eight mode 14 bullets at 45-degree steps; damage goes to delayTicks, which updateEnemies adds
    * to the heading each tick, so the ring spirals.
    */
   private void spawnRing(int x, int y, int count, int damage, int mode, int speed) {
      for(int i = 0; i < 8; ++i) {
         this.drawSprite(x, y, damage, 14, i * 45 % 360, speed);
      }

   }

   protected final void onResize() {
      GameScreen.updateLayout();
   }

   /**
    * Stores the scroll step in lives.
    */
   public final void setMode(int val) {
      this.lives = val;
   }

   /**
    * Returns the scroll step held in lives.
    */
   public final int getScore() {
      return this.lives;
   }

   /**
    * Returns the ship.
    */
   public final ChaserSprite getPanel() {
      return this.player;
   }

   /**
    * Returns score.
    */
   public final int getLevel() {
      return this.score;
   }

   /**
    * Overwrites score.
    */
   public final void setSpeed(int val) {
      this.score = val;
   }

   /**
    * Stops the weapon and makes the ship unhittable whatever the flag; stage start restores
    * running, and initPlayer or stage start clears paused.
    */
   public final void setPaused(boolean flag) {
      if (this.running) {
         this.running = false;
      }

      this.paused = true;
   }

   /**
    * Rebuilds the pickup table and level cap from the current settings.
    */
   public static void reloadSpawnTables() {
      spawnTypes = buildSpawnTypes();
      weaponLevelCap = pickWeaponLevelCap();
   }

   /**
    * Returns a copy one byte longer with b at the end.
    */
   private static byte[] appendByte(byte[] data, int b) {
      byte[] out = new byte[data.length + 1];

      for(int i = 0; i < data.length; ++i) {
         out[i] = data[i];
      }

      out[out.length - 1] = (byte)b;
      return out;
   }

   /**
    * Kinds 10 and 11 are always in the table; 12 is added when GameScreen.vibrationOn, 13 when
    * GameScreen.tutorialDone, giving {10, 11, 12, 13} with both set.
    */
   private static byte[] buildSpawnTypes() {
      byte[] types = new byte[] { 10, 11 };
      if (GameScreen.vibrationOn) {
         types = appendByte(types, 12);
      }

      if (GameScreen.tutorialDone) {
         types = appendByte(types, 13);
      }

      return types;
   }

   private static int pickWeaponLevelCap() {
      if (GameScreen.musicOn) {
         return 4;
      } else {
         return 3;
      }
   }

   /**
    * Shows a purchase dialog until the player buys or declines. Setting state7 to 7 keeps onPaint
    * drawing the field under the dialog and stops onStateChanged overwriting savedState; the
    * caller chooses the next state afterwards. Choice 0 buys through GameScreen.engine.purchase
    * with amount parsed as an int, and a failure shows an error and asks again; choice 1 declines.
    */
   private boolean confirmPurchase(String message, String amount) {
      state7 = 7;
      this.shopScreen = new ShopScreen(6);

      while(true) {
         this.shopScreen.message = message;
         this.shopScreen.messageState = 0;
         switch(this.shopScreen.runDialog()) {
            case 0:
               if (GameScreen.engine.purchase(display, canvas, Integer.parseInt(amount), null)) {
                  this.shopScreen = null;
                  return true;
               }

               this.shopScreen.messageState = 1;
               this.shopScreen.message = "\u8cfc\u8cb7\u5931\u6557,\u8acb\u7a0d\u5f8c\u518d\u8a66";
               this.shopScreen.runDialog();
               break;
            case 1:
               this.shopScreen = null;
               return false;
            default:
               break;
         }
      }
   }

   /**
    * The unchecked cast lets any Throwable, checked or not, leave getNext unchanged. The
    * RuntimeException return type lets callers write throw.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

}
