/*
 * A menu screen whose constructor type picks one of several layouts that the code's own comments
 * label main menu (0), pause menu (2), sound prompt (3), settings (4, or 5 from pause) and item
 * screen (6); each type sets the item keys and sprites. getNext runs a frame loop that reads key
 * events and either moves selectedIndex or changes settings in GameScreen. On confirm it acts on
 * the selected key: it starts another screen, returns a screen or null, or opens a confirm dialog
 * driven by runDialog and drawn by drawDialog. onPaint draws from the same fields the loop updates
 * (frame, selectedIndex, scrollStart, offsetY and the dialog state). The static itemInfo,
 * wrappedLines and purchased arrays are sized in the static block and refilled each time a type-6
 * screen is built.
 */
package AltaRen;

import javax.microedition.lcdui.Graphics;

import AltaRen.engine.GameEngine;
import AltaRen.engine.SoundPlayer;
import AltaRen.engine.SplashScreen;

public final class ShopScreen extends GameEngine {
    
    /**
     * Set to 1 by FIRE or key code -6 to leave the inner input loop in getNext; runDialog also
     * resets it to 0.
     */
    private int selectionDone; //if end
    /**
     * Index into items, moved with wrap-around modulo itemCount, e.g. with 8 keys UP from 0 gives
     * (0 - 1 + 8) % 8 = 7.
     */
    private int selectedIndex; //which item selected
    /**
     * Keys serve both as tile indices of sprite 18 in drawItem and as cases of the confirm switch
     * in getNext; in type 6, keys 100 to 105 map to itemInfo rows 0 to 5.
     */
    private byte[] items; //item keys
    private int itemCount; //num of items
    private int screenType;
    /**
     * Incremented once per input-loop pass and never reset; onPaint takes it modulo 15 for the
     * wobble and compares it against frame counts from GameScreen to decide when bars, arrows and
     * items appear.
     */
    private int frame = 0;
    /**
     * onPaint draws nothing until getNext sets this; it is cleared again before returning for a
     * new game or for keys 5 to 7.
     */
    private boolean active = false;
    private int itemX;
    private int itemY;
    /**
     * Fifteen (dx, dy) pairs indexed by frame % 15; the main menu reads the backdrop offset at
     * frame and the other layers at frame + 3, so the layers move out of step, e.g. frame 4 gives
     * {1, 2} and {-1, 2}.
     */
    private int[][] offsets = {
        {0, 0},
        {1, 1},
        {1, 1},
        {1, 1},
        {1, 2},
        {1, 2},
        {1, 3},
        {-1, 2},
        {-1, 2},
        {-1, 1},
        {0, 1},
        {-1, 1},
        {-1, 0},
        {0, -1},
        {-1, 0}
    };
    /**
     * Static, so once one main-menu instance has finished or skipped its intro, later main-menu
     * instances start with it done and skip the 26-frame wait.
     */
    private static boolean introDone;
    /**
     * Static and set back to true by every constructor; only types 2 and 5 clear it.
     */
    private static boolean showBackdrop;
    /**
     * Starts at 5 for the main menu and drops by one per frame after the intro; onPaint draws the
     * bottom tiles offsetY * 4 pixels lower, so the row slides up 20 pixels to y 216, and the
     * selected item is only drawn once this reaches 0.
     */
    private int offsetY;
    private TileSprite spriteLeft;
    private TileSprite spriteRight;
    /**
     * Rows of {title, description}; titles are wrapped for the list and descriptions become the
     * dialog message.
     */
    private static String[][] itemInfo;
    /**
     * Row i holds the title of itemInfo row i wrapped to the list width; filled by the type-6
     * constructor and read by onPaint, countFittingLines and scrollToSelection.
     */
    private static String[][] wrappedLines;
    /**
     * One flag per itemInfo row; a set flag changes the row colour and stops a confirm from
     * opening the dialog.
     */
    private static boolean[] purchased;
    
    
    /**
     * First itemInfo row drawn by the type-6 list; only scrollToSelection changes it.
     */
    private int scrollStart = 0;
    private static int panelWidth = 192;
    private static int panelHeight = 216;
    /**
     * The panel is centred in a 240-pixel square: (240 - 192) / 2 = 24, and likewise panelY is
     * (240 - 216) / 2 = 12.
     */
    private static int panelX = (240 - panelWidth) / 2;
    private static int panelY = (240 - panelHeight) / 2;
    /**
     * Set when an unpurchased item is confirmed; onPaint draws the dialog while it is set and
     * getNext clears it once the dialog has run.
     */
    private boolean showMessage;
    String message = "";
    private String[] visibleLines;
    /**
     * Highlighted dialog button, always 0 or 1; runDialog returns it on FIRE.
     */
    private int buttonIndex;
    /**
     * First wrapped message line shown in the dialog, kept between 0 and the last line index.
     */
    private int scrollTop;
    /**
     * Number of text lines the dialog shows after one font line and 24 pixels are reserved for the
     * buttons and margins, e.g. font height 16 gives (216 - 16 - 24) / 16 = 11.
     */
    private int visibleCount = (panelHeight - GameEngine.getFontHeight(true) - 24) / GameEngine.getFontHeight(true);
    /**
     * 0 shows two buttons and lets LEFT/RIGHT switch between them; 1 shows only one button and
     * ignores LEFT/RIGHT.
     */
    byte messageState = 0;

    
    /**
     * Stores the type and sets the shared item origin, then the switch sets the keys, extra
     * sprites and layout for that type; itemCount must come from a non-empty key array, because
     * getNext uses it as a modulus.
     */
    public ShopScreen( int type ){
        screenType = type;
        selectedIndex = 0;
        showBackdrop = true;
        // Sprites 18 (item tiles), 12 (backdrop) and 2 (arrows and dialog frame) are drawn by more
        // than one type, so every type loads them.
        GameScreen.loadSprite(18, (SplashScreen)null);
        GameScreen.loadSprite(12, (SplashScreen)null);
        GameScreen.loadSprite(2, (SplashScreen)null);
        itemX = 72;
        itemY = 216;
        // Only the main menu slides its bottom row in, so every other type starts at 0.
        offsetY = screenType == 0? 5 : 0;
        switch( screenType ){
            //Main menu
            case 0:
                GameScreen.loadSprite(0, (SplashScreen)null);
                GameScreen.loadSprite(15, (SplashScreen)null);
                // Each key is handled by the confirm switch in getNext, e.g. 0 returns a new
                // GameScreen2, 20 opens the item screen and 8 opens settings.
                items = new byte[] {0, 20, 8, 1, 9, 2, 3, 4};
                spriteLeft = new TileSprite(GameScreen.sprites[15], 0);
                spriteRight = new TileSprite(GameScreen.sprites[15], 1);
                break;
                //Pause menu
            case 2:
                GameScreen.loadSprite( 14, (SplashScreen)null );
                items = new byte[] {5, 20, 8, 2, 6, 7};
                itemY = 216;
                showBackdrop = false;
                break;
            //Sound prompt before the main menu
            case 3:
                items = new byte[]{10};
                break;
            //Setting in pause menu
            case 5:
                // Falls through into case 4, so the two settings types share keys and layout and
                // differ only in the hidden backdrop.
                showBackdrop = false;
            //Setting in menu
            case 4:
                GameScreen.loadSprite( 14, (SplashScreen)null );
                items = new byte[] {10, 11, 19};
                itemX = 30;
                itemY = 156;
                break;
            //Item screen
            case 6:
                GameScreen.loadSprite( 14, (SplashScreen)null );
                itemX = 12;
                itemY = 12;
                //Pre-wrap all text
                for (int i = 0; i < wrappedLines.length; i++) 
                    wrappedLines[i] = GameEngine.wrapText(itemInfo[i][0], 192 - itemX);
                //Set items
                items = new byte[] {100, 101, 102, 103, 104, 105, 19};
                //Set purchased
                for(int i=0; i<purchased.length; i++) purchased[i] = false;
                // The flags are first cleared and then rebuilt from the current game state, so an
                // item already owned is shown in the other colour and cannot be bought again.
                if(GameScreen2.invincible) purchased[0] = true;
                if(GameScreen.introSeen) purchased[1] = true;
                if(GameScreen2.bombs > 0) purchased[2] = true;
                if(GameScreen.musicOn) purchased[3] = true;
                if(GameScreen.vibrationOn) purchased[4] = true;
                if(GameScreen.tutorialDone) purchased[5] = true;
                break;
        }
        // Every type sets a non-empty array, so the modulo operations in getNext never divide by
        // zero.
        itemCount = items.length;
    }

    /**
     * Draws in layers: the wobbling backdrop, a per-type layer, then, unless the main-menu intro
     * is still running, the items or list and any open dialog, and finally GameScreen's background
     * pass.
     */
    protected final void onPaint(Graphics graphics) {
        if(!active) return;
        int baseOffsetX = 0;
        int baseOffsetY = 0;
        int offsetX = 0;
        int offsetY = 0;
        // Only the main menu wobbles; all other types keep zero offsets.
        if(this.screenType == 0 ) {
            baseOffsetX = this.offsets[this.frame % 15][0];
            baseOffsetY = this.offsets[this.frame % 15][1];
            offsetX = this.offsets[(this.frame + 3) % 15][0];
            offsetY = this.offsets[(this.frame + 3) % 15][1];
        }

        // The backdrop tile is placed 12 pixels up and left of the screen origin, shifted by the
        // wobble offset.
        if(showBackdrop) GameScreen.sprites[12].drawTile(graphics, 0, GameScreen.offsetX - 12 + baseOffsetX,  GameScreen.offsetY - 12 + baseOffsetY);
        switch(this.screenType) 
        {
            case 0:
                //Draw main menu
                spriteLeft.draw(graphics, this.frame, offsetX, offsetY, baseOffsetX, baseOffsetY);
                spriteRight.draw(graphics, this.frame, offsetX, offsetY, baseOffsetX, baseOffsetY);			
                GameScreen.sprites[0].drawTile(graphics, 2, GameScreen.offsetX + 12 + offsetX, GameScreen.offsetY + 54 + offsetY);
                GameScreen.sprites[0].drawTile(graphics, 3, GameScreen.offsetX + 48, GameScreen.offsetY + 6);
                break;
            
            case 2:
                /*pause menu*/
                GameScreen.drawMenuItem(graphics, this.frame, true);
                // Once frame passes GameScreen.getItemCount(), the bar is drawn with the extra
                // frame count as its progress argument, so it advances one step per frame.
                if(this.frame > GameScreen.getItemCount()) GameScreen.drawProgressBar(graphics, GameScreen.offsetX + 12, GameScreen.offsetY + 210, 216, 36, 2, this.frame - GameScreen.getItemCount(), 0, true);
                if(this.frame > GameScreen.showCanvas()) {
                    GameScreen.sprites[2].drawTile( graphics, 24, GameScreen.offsetX + 18, GameScreen.offsetY + 222);
                    GameScreen.sprites[2].drawTile( graphics, 23, GameScreen.offsetX + 210, GameScreen.offsetY + 222);
                }            
                break;
            
            case 3:
                // Strings 12 and 13 are centred in the 240-pixel width, the first one font height
                // above y 180 and the second at y 180.
                drawOutlinedText(graphics, GameScreen.strings[12], GameScreen.offsetX + (240 - getStringWidth( getFont(), GameScreen.strings[12])) /2, GameScreen.offsetY + 180 - font.getHeight(), 0, 0x00DC37);
                drawOutlinedText(graphics, GameScreen.strings[13], GameScreen.offsetX + (240 - getStringWidth( getFont(), GameScreen.strings[13])) /2, GameScreen.offsetY + 180, 0, 0x00DC37);
                break;
            
            case 4:
            case 5:
                GameScreen.drawMenuItem(graphics, this.frame, true);            
                if(this.frame > GameScreen.getItemCount()) GameScreen.drawProgressBar(graphics, GameScreen.offsetX + 12, GameScreen.offsetY + 12 + 138, 216, 96, 3, this.frame - GameScreen.getItemCount(), 0, true);
                break;
                
            case 6:
                GameScreen.drawMenuItem(graphics, this.frame, true);
                if(this.frame > GameScreen.getItemCount()) GameScreen.drawProgressBar(graphics, GameScreen.offsetX + 12, GameScreen.offsetY + 6, 216, 240, 5, this.frame - GameScreen.getItemCount(), 0, true);
                break;
        }

        // This is false only for the main menu before its intro is done, so during the intro just
        // the backdrop and menu sprites appear.
        if(this.screenType != 0 || screenType == 0 && introDone) 
        {
            switch(this.screenType) 
            {
                //Sound prompt and Main menu
                case 0:
                case 3:
                    // At offsetY 5 these tiles sit at y 236; each frame lifts them 4 pixels until
                    // they reach y 216.
                    GameScreen.sprites[0].drawTile(graphics, 0, GameScreen.offsetX + 66, GameScreen.offsetY + 216 + this.offsetY * 4);
                    GameScreen.sprites[0].drawTile(graphics, 1, GameScreen.offsetX + 120, GameScreen.offsetY + 216 + this.offsetY * 4);
                    break;
            }

            // Type 6 enters here and draws its list once frame passes GameScreen.showCanvas(); the
            // main menu while sliding, and types 2, 4 and 5 until that frame, also enter but draw
            // nothing. Types 3 and 2, and the main menu after the slide, take the next branch, and
            // types 4 and 5 take the last one.
            if(this.screenType != 3 && (this.screenType != 0 || this.offsetY != 0) &&((this.screenType != 2 && this.screenType != 4 && this.screenType != 5) || this.frame <= GameScreen.showCanvas()))
            {
                //Flow item select
                if(this.screenType == 6 && this.frame > GameScreen.showCanvas())
                {
                    // drawY accumulates each block's height from scrollStart, and a block whose
                    // bottom would pass y 228 ends the list.
                    int drawY = 0;
                    for(int i = scrollStart; i < wrappedLines.length; i++) 
                    {
                        final int oldDrawY = drawY;
                        if(selectedIndex == i) 
                        {
                            GameEngine.setClipToScreen(graphics);
                            graphics.setColor(0x56B612);
                            // A 6-pixel dot left of the selected entry, lifted 3 pixels from half
                            // a font line so it centres on the first text line.
                            graphics.fillArc(GameScreen.offsetX + 12 + itemX , GameScreen.offsetY + 6 + (itemY + drawY + GameEngine.getFontHeight(false) / 2 - 3), 6, 6, 0, 360);
                        }

                        drawY += wrappedLines[i].length * GameEngine.getFontHeight(true);

                        if(drawY > 228) break;

                        // Draw text lines
                        for(int j = 0; j < wrappedLines[i].length; j++) {
                            drawOutlinedText(
                                graphics, 
                                wrappedLines[i][j], 
                                GameScreen.offsetX + 12 + itemX + 12, 
                                GameScreen.offsetY + 6 + itemY + oldDrawY + j * GameEngine.getFontHeight(true),
                                0,
                                purchased[i] ? 0x6E1B : 0x00DC37
                            );
                        }
                    }
                }
            }
            else if(this.screenType != 4 && this.screenType != 5)
            {
                // Only the selected key is drawn, through the instance showCanvas, at the type's
                // item origin.
                drawItem(graphics, this.showCanvas(), itemX, itemY);
            }
            else
            {
                // The settings types list every key 30 pixels apart, with a dot 6 pixels left of
                // the selected row.
                for(int i = 0; i < items.length; i++) 
                {
                    int currentY = itemY + i * 30;
                    if(i == selectedIndex) 
                    {
                        GameEngine.setClipToScreen(graphics);
                        graphics.setColor(0x56B612);
                        graphics.fillArc(GameScreen.offsetX + itemX - 6, GameScreen.offsetY + currentY + 9, 6, 6, 0, 360);
                    }

                    drawItem(graphics, items[i], itemX + 12, currentY);
                }
            }
            if(showMessage)
            {
                // Drawn after the items, so the dialog covers them.
                drawDialog(graphics);
            }
        }
        
        GameScreen.drawBackground( graphics );
    }

    //Draws an item; settings 10 and 11 are followed by their current value
    private void drawItem(Graphics graphics, int itemId, int x, int y)
    {
        while(true)
        {
            GameScreen.sprites[18].drawTile(graphics, itemId, GameScreen.offsetX + x, GameScreen.offsetY + y);
            if(itemId == 10 || itemId == 11)
            {
                int nextItemId = 0;
                int nextX = x + 48;
                if(screenType == 4 || screenType == 5)
                {
                    GameScreen.sprites[2].drawTile(graphics, 24, GameScreen.offsetX + nextX + 3, GameScreen.offsetY + y + 6);
                    GameScreen.sprites[2].drawTile(graphics, 23, GameScreen.offsetX + nextX + 69, GameScreen.offsetY + y + 6);
                    nextX += 18;
                }
                switch(itemId)
                {
                    case 11:
                        nextItemId = GameScreen.soundEnabled ? 12 : 13;
                        break;
                    case 10:
                    {
                        // Level 0 shows tile 13; otherwise settings show a per-level tile starting
                        // at 14, and other types show tile 12.
                        nextItemId = GameScreen.level == 0 ? 13 : (screenType == 4 || screenType == 5 ? 14 + (GameScreen.level - 1) : 12);
                        nextX += (screenType == 4 || screenType == 5) && GameScreen.level > 0 ? 15 : 0;
                        break;
                    }
                }
                
                itemId = nextItemId;
                x = nextX;
                continue;
            }
            break;
        }
    }
    
    /**
     * Returns the key of the selected item.
     */
    public final int showCanvas() {
        return this.items[this.selectedIndex];
    }

    protected final void onDraw( Graphics graphics ) {
        GameScreen.drawSelection( graphics, 3, -1 );
    }

    /**
     * Blocks while the menu runs. The inner loop advances one frame per pass and handles one key
     * event; confirm leaves it, and the switch on the selected key either returns (a new screen or
     * null) or falls back into the outer loop. If a dialog was opened, it then runs it and, on the
     * first button, attempts the purchase for the selected row.
     */
    protected final GameEngine getNext() {
        setTexts(GameScreen.strings[9], "");

        // The sound prompt pauses the player while the level is 0, matching the value it will
        // show.
        if(screenType == 3)
            SoundPlayer.setPaused(GameScreen.level == 0);
        if(screenType == 0) 
            GameScreen.playMusic(0, 0);

        active = true;
        // Drops any pending event so the key that opened this screen is not read as the first
        // input.
        clearEvent();
        while(true) {
            // Reloaded at the start of every outer pass, i.e. after each confirm that did not
            // return.
            GameScreen.loadSprite(12, (SplashScreen)null);
            selectionDone = 0;
            while(selectionDone != 1) {
                ++frame;
                //Main menu slide-in animation
                if(introDone && offsetY > 0) --offsetY;
                // The main-menu intro ends on its own after 26 frames.
                if(screenType == 0 && !introDone && frame > 26) {
                    introDone = true;
                }
                runFrame(150L);
                if (eventParam != 0 || eventCode != 0) {
                    // During the main-menu intro, the first key only ends the intro and is not
                    // acted on.
                    if (screenType == 0 && !introDone) {
                        introDone = true;
                        clearEvent();
                        continue;
                    }
                    if (eventCode == -6) {
                        // key code -6 confirms as well
                        selectionDone = 1;
                    } else {
                        switch (eventParam) {
                            case 8: // FIRE
                            {
                                selectionDone = 1;
                                break;
                            }
                            case 1: // UP
                                selectedIndex = (selectedIndex - 1 + itemCount) % itemCount;
                                if (screenType == 6) {
                                    scrollToSelection();
                                }
                                break;
                            case 2: // LEFT
                                //sound visible
                                if (screenType == 3){
                                    // The sound prompt toggles the level between 0 and
                                    // GridMetrics.cellHalf.
                                    GameScreen.level = (GameScreen.level == 0) ? GridMetrics.cellHalf : 0;
                                    GameScreen.syncSettings(true);
                                }else if(screenType == 4 || screenType == 5) {
                                    if(showCanvas() == 10) {
                                        // Decrements with wrap-around, e.g. level 0 becomes
                                        // cellCount - 1; only type 4 applies it at once.
                                        GameScreen.level = (--GameScreen.level + GridMetrics.cellCount) % GridMetrics.cellCount;
                                        if(screenType == 4) applySettings();
                                    }
                                    if(showCanvas() == 11)
                                        GameScreen.soundEnabled =!GameScreen.soundEnabled;
                                    // Any LEFT press in settings is synced, whichever row is
                                    // selected.
                                    GameScreen.syncSettings(true);
                                } else {
                                    selectedIndex = (selectedIndex - 1 + itemCount) % itemCount;
                                    if (screenType == 6) {
                                        scrollToSelection();
                                    }
                                }
                                break;
                            case 5: // RIGHT
                                /* sound visible */
                                if (screenType == 3){
                                    GameScreen.level = (GameScreen.level == 0) ? GridMetrics.cellHalf : 0;
                                    GameScreen.syncSettings(true);
                                }else if(screenType == 4 || screenType == 5){
                                    if(showCanvas() == 10){
                                        // Increments with wrap-around, so cellCount - 1 becomes 0.
                                        GameScreen.level = ++GameScreen.level % GridMetrics.cellCount;
                                        if(screenType == 4) applySettings();
                                    }
                                    if(showCanvas() == 11)
                                        GameScreen.soundEnabled =!GameScreen.soundEnabled;
                                    GameScreen.syncSettings(true);
                                } else {
                                    // Outside the prompt and settings, RIGHT moves the selection
                                    // like DOWN.
                                    selectedIndex = ++selectedIndex % itemCount;
                                    if(screenType == 6) {
                                        scrollToSelection();
                                    }
                                }
                                break;
                            case 6: // DOWN
                                selectedIndex = ++selectedIndex % itemCount;
                                if(screenType == 6) {
                                    scrollToSelection();
                                }
                                break;
                        }
                    }
                    clearEvent();
                }
            }
            switch(showCanvas()) {
                case 0:
                    SoundPlayer.stopActive();
                    active = false;
                    // A new game always starts with invincible cleared.
                    GameScreen2.invincible = false;
                    // Starting a game stops the active sound and deactivates this screen before
                    // handing over.
                    return new GameScreen2();
                case 1:
                    // Keys that only start a child screen break out of the switch, so the outer
                    // loop restarts the menu.
                    this.startEngine(new HighScoreScreen(0));
                    break;
                case 2:
                    this.startEngine(new CreditsScreen(0));
                    if(this.screenType != 2) break;
                    break;
                case 3:
                    this.startEngine(new CreditsScreen(1));
                    if(this.screenType != 2) break;
                    break;
                case 4:
                    this.startEngine(new CreditsScreen(2));
                    // Unlike keys 2 and 3, key 4 returns null after starting its screen.
                    return null;
                case 5:
                case 6:
                case 7:
                    active = false;
                    return null;
                case 8:
                    // From the pause menu, settings open as type 5 with this screen's parent;
                    // elsewhere they open as type 4.
                    if(screenType == 2){
                        ShopScreen settings = new ShopScreen(5);
                        settings.setParent(parent);
                        startEngine(settings);
                        break;
                    }
                    this.startEngine(new ShopScreen( 4 ));
                    break;
                case 9:
                    this.showDialog(0,null);
                    return null;
                case 20:
                    //Item screen
                    this.startEngine(new ShopScreen( 6 ));
                    break;
                case 19:
                    // Key 19 is the last entry in the settings and item screens; it sets vibration
                    // from soundEnabled and returns null.
                    SoundPlayer.setVibrate(GameScreen.soundEnabled);
                    return null;
                case 10:
                    // Confirming in the sound prompt applies the chosen level and moves on to a
                    // new main menu; other types ignore a confirm on key 10.
                    if(screenType == 3) {
                        this.applySettings();
                        return new ShopScreen(0);
                    }
                    break;
                case 100:
                case 101:
                case 102:
                case 103:
                case 104:
                case 105:
                    // Keys 100 to 105 map to itemInfo rows 0 to 5; an owned row does nothing,
                    // otherwise its description becomes the two-button dialog message.
                    if(!purchased[showCanvas() - 100])
                    {
                        
                        message = itemInfo[showCanvas() - 100][1];
                        showMessage = true;
                        messageState = 0;
                    }
                    break;
            }
            if(showMessage) 
            {
                // runDialog blocks until FIRE; 0 means the first button was chosen, and any other
                // result just closes the dialog.
                switch(runDialog()) 
                {
                    case 0:
                        switch(showCanvas())
                        {
                            case 100:
                                // Each key passes its own code (2 to 7) to purchase. On success
                                // the matching game flag is set and the row marked owned; on
                                // failure the dialog switches to state 1 with a failure message
                                // and runs again until dismissed.
                                if(GameScreen.engine.purchase(display, canvas, 2, "購買暴走"))
                                {GameScreen2.invincible = true; purchased[showCanvas() - 100] = true;}
                                else
                                {
                                    messageState = 1;
                                    message = "購買失敗,請稍後再試";
                                    runDialog();
                                }
                                break;
                            case 101:
                                if(GameScreen.engine.purchase(display, canvas, 3, "購買新關卡"))
                                {GameScreen.introSeen = true; GameScreen.syncSettings(true); purchased[showCanvas() - 100] = true;}
                                else
                                {
                                    messageState = 1;
                                    message = "購買失敗,請稍後再試";
                                    runDialog();
                                }
                                break;
                            case 102:
                                if(GameScreen.engine.purchase(display, canvas, 4, "購買爆彈"))
                                {GameScreen2.bombs = 5; purchased[showCanvas() - 100] = true;}
                                else 
                                {
                                    messageState = 1;
                                    message = "購買失敗,請稍後再試";
                                    runDialog();
                                }
                                break;
                            case 103:
                                if(GameScreen.engine.purchase(display, canvas, 5, "購買四級武裝"))
                                { GameScreen.musicOn = true; GameScreen.syncSettings(true); GameScreen2.reloadSpawnTables(); purchased[showCanvas() - 100] = true;}else
                                {
                                    messageState = 1;
                                    message = "購買失敗,請稍後再試";
                                    runDialog();
                                }
                                break;
                            case 104:
                                if(GameScreen.engine.purchase(display, canvas, 6, "購買飛彈武裝"))
                                {GameScreen.vibrationOn = true; GameScreen.syncSettings(true); purchased[showCanvas() - 100] = true; GameScreen2.reloadSpawnTables();}
                                else
                                 {
                                    messageState =1;
                                    message = "購買失敗,請稍後再試";
                                    runDialog();
                                }
                                break;
                            case 105:
                                if(GameScreen.engine.purchase(display, canvas, 7, "購買導彈武裝"))
                                { GameScreen.tutorialDone = true; GameScreen.syncSettings(true); purchased[showCanvas() - 100] = true;GameScreen2.reloadSpawnTables();}
                                else
                                {
                                    messageState =1;
                                    message = "購買失敗,請稍後再試";
                                    runDialog();
                                }
                                break;
                            
                        }
                        break;
                    case 1:
                }
                // Clearing this stops onPaint from drawing the dialog before the outer loop
                // restarts.
                showMessage = false;
            }
        }
    }

    /**
     * Counts how many itemInfo entries from scrollStart fit in 228 pixels, where a block that
     * would make the total reach 228 ends the count. Returns -1 when even the first entry does not
     * fit. Example with font height 16 and three lines per entry: totals 48, 96, 144 and 192 fit,
     * then 240 does not, so 4 is returned.
     */
    private int countFittingLines() {
        int available = 228;
        int total = 0;
        int index = scrollStart;

        final int lineHeight = GameEngine.getFontHeight(true);

        // Accumulate the height of each entry until the area is full
        while (index < wrappedLines.length) {
            int linesInCurrent = wrappedLines[index].length;
            int blockHeight = linesInCurrent * lineHeight;
            int newTotal = total + blockHeight;

            if (newTotal >= available) break;

            total = newTotal;
            index++;
        }

        // If index > scrollStart, at least one entry fits
        return index > scrollStart ? (index - scrollStart) : -1;
    }


    /**
     * Pages rather than scrolls: it restarts at 0 and jumps whole pages until the selection falls
     * on the current page, e.g. with 4 entries per page, selection 5 gives scrollStart 4. If the
     * selection is the last key, it stops after the first jump, and a page that fits nothing (-1)
     * also stops it.
     */
    private void scrollToSelection() {
        scrollStart = 0;
        int fittingLines;
        while((fittingLines = countFittingLines()) != -1 && selectedIndex >= scrollStart + fittingLines) {
            scrollStart += fittingLines;
            if(selectedIndex == items.length - 1) break;
        }
    }

    /**
     * Wraps the message to 192 - 24 = 168 pixels and resets scroll and button, then polls one
     * event per frame until FIRE. UP and DOWN scroll within bounds, and LEFT and RIGHT toggle the
     * button between 0 and 1 unless messageState is 1. The event is cleared each pass, so each key
     * press counts once.
     */
    final int runDialog()
    {
        visibleLines = GameEngine.wrapText(message, panelWidth - 24);
        
        scrollTop = 0;
        selectionDone = 0;
        buttonIndex= 0;

        while(true) {
            switch(GameEngine.eventParam)
            {
                case 1:
                    if(canScrollUp()) {
                        scrollTop--;
                        if(scrollTop < 0)
                            scrollTop = 0;
                    }
                    break;
                case 6:
                    if(canScrollDown()) {
                        scrollTop++;
                        if(scrollTop >= visibleLines.length)
                            scrollTop = visibleLines.length - 1;
                    }
                    break;
                case 2:
                    if(messageState != 1)
                    {
                        buttonIndex--;
                        if(buttonIndex < 0)
                            buttonIndex = 1;
                    }
                    break;
                case 5:
                    if(messageState != 1)
                    {
                        buttonIndex++;
                        if(buttonIndex > 1)
                            buttonIndex = 0;
                    }
                    
                    break;
                case 8:
                    clearEvent();
                    // Returns before the clear at the end of the loop, so the event is cleared
                    // here instead.
                    return buttonIndex;
            }
            clearEvent();
            runFrame(150);
        }
    }
    
    /**
     * Draws the framed panel and the visible slice of text. Up and down arrows at the right edge
     * appear when text lies above or below the window. Buttons along the bottom are highlighted
     * red when selected: state 0 shows strings 10 and 7, state 1 only string 7, which is
     * highlighted because runDialog resets buttonIndex to 0.
     */
    final void drawDialog(Graphics g) {
        GameEngine.drawTiledRegion(g, GameScreen.sprites[2], 3, GameScreen.offsetX + panelX, GameScreen.offsetY + panelY, panelWidth, panelHeight);
        // Draw visible text
        for(int i = scrollTop; i < visibleLines.length && i < scrollTop + visibleCount; i++) {
            drawOutlinedText(
                g,
                visibleLines[i],
                GameScreen.offsetX + panelX + 12,
                GameScreen.offsetY + panelY + 12 + (i - scrollTop) * GameEngine.getFontHeight(true),
                0,
                0x00DC37
            );
        }

        if(canScrollUp()) GameScreen.sprites[2].drawTile(g, 21, GameScreen.offsetX + panelX + panelWidth - 18, GameScreen.offsetY + panelY + 12);
        if(canScrollDown()) GameScreen.sprites[2].drawTile(g, 22, GameScreen.offsetX + panelX + panelWidth - 18, GameScreen.offsetY + panelY + panelHeight - 12 - GameEngine.getFontHeight(true) - 12);

            switch(messageState) 
            {
                case 0:
                    drawOutlinedText(g, GameScreen.strings[10] , GameScreen.offsetX + panelX + 12, GameScreen.offsetY + panelY + panelHeight - GameEngine.getFontHeight(true) - 12, 0, buttonIndex == 0? 0xFF0000 : 0x00DC37);
                    drawOutlinedText(g, GameScreen.strings[7] , GameScreen.offsetX + panelX + panelWidth - GameEngine.getStringWidth(GameEngine.getFont(), GameScreen.strings[7]) - 12, GameScreen.offsetY + panelY + panelHeight - GameEngine.getFontHeight(true) - 12, 0, buttonIndex == 1? 0xFF0000 : 0x00DC37);
                    break;
                case 1:
                    drawOutlinedText(g, GameScreen.strings[7] , GameScreen.offsetX + panelX + panelWidth - GameEngine.getStringWidth(GameEngine.getFont(), GameScreen.strings[7]) - 12, GameScreen.offsetY + panelY + panelHeight - GameEngine.getFontHeight(true) - 12, 0, buttonIndex == 0? 0xFF0000 : 0x00DC37);
                    break;
            }
        
    }
    
    private  boolean canScrollUp() {
        return scrollTop > 0;
    }
    
    private  boolean canScrollDown() {
        // With 15 lines and 11 visible, this holds for scrollTop 0 to 3 and fails at 4, where 4 +
        // 11 = 15.
        return  scrollTop + visibleCount < visibleLines.length;
    }
    
    
    /**
     * Level 0 pauses the player; a non-zero level unpauses it and restarts the selected music
     * unless selectedItem is -1. The volume is always set to level times GridMetrics.cellStep.
     */
    static void applySettings() {
        if(GameScreen.level == 0 && !SoundPlayer.isPaused()) SoundPlayer.setPaused(true);
        else if(GameScreen.level != 0 && SoundPlayer.isPaused()) {
            SoundPlayer.setPaused(false);
            if(GameScreen.selectedItem != -1) GameScreen.playMusic(GameScreen.selectedItem, 0);
        }
        SoundPlayer.setVolume(GameScreen.level * GridMetrics.cellStep);
    }
    
    protected final void onResize() {
        GameScreen.updateLayout();
    }

    /** Runs the static block below once the strings are loaded. */
    static void init() {
    }
    
    static {
        /* Item info items */
        itemInfo =
        new String[][] {
            { "暴走",  "購買後有30秒無敵時間,並將武器提升至第四級,必須花費10元.(按下確認發送購買簡訊後即扣款)" },
            { "購買新關卡", "購買後,將永久開啟第二關和第三關,讓您一次玩個夠!必須花費10元.(按下確認發送購買簡訊後即扣款)" },
            { "購買爆彈", "購買後,將可以使用爆彈，在危機時清除畫面上所有子彈和敵機! 必須花費10元獲得5個爆彈.(按下確認發送購買簡訊後即扣款)" },
            { "開啟四級武裝", "購買後,在遊戲內可以將武器升級到第四級,必須花費10元.(按下確認發送購買簡訊後即扣款)" },
            { "開啟飛彈武裝", "購買後,在遊戲內可以將武器更換為強力飛彈,必須花費10元.(按下確認發送購買簡訊後即扣款)" },
            { "開啟導彈武裝", "購買後,在遊戲內可以將武器更換為追蹤導彈,必須花費10元.(按下確認發送購買簡訊後即扣款)" },
            {GameScreen.strings[7], ""}
        };
        
        // One flag per itemInfo row, including the last row, which no purchase ever sets.
        purchased = new boolean[itemInfo.length];
        
        // Only the outer array is made here; the type-6 constructor fills each row before the list
        // is drawn.
        wrappedLines = new String[itemInfo.length][];
        
    }
}
