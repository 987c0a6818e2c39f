/*
 * Runs the title, settings, mode, slot-picking and confirmation menus as one screen class, with
 * the constructor's mode argument choosing the layout and the list of item ids. The constructor
 * fixes the panel size, the row window and the list position. nextScreen then finishes setup and
 * sets ready, which lets paintContent start drawing. It polls resultChoice and resultCode every
 * 100 ms, moving the cursor or toggling options, and returns the next screen: another MainMenu, a
 * GameScreen, or null. The slot carousel position and two option flags are static, so they carry
 * from one MainMenu instance to the next until resetSlots restores them.
 */
package SelnoTix;

import SelnoTix.a.AuthGate;
import SelnoTix.engine.MusicPlayer;
import SelnoTix.engine.ProgressBar;
import SelnoTix.engine.ScreenManager;
import SelnoTix.util.SaveData;

import javax.microedition.lcdui.Graphics;

/**
 * Modes handled are 0 to 7 and 9; paintContent and nextScreen each branch on the same menuType the
 * constructor stored.
 */
public final class MainMenu extends ScreenManager {
    /**
     * Pending outcome for the polling loop: 0 none, 1 confirm the item under the cursor, 2 go
     * back; it is reset to 0 each time the outer menu loop restarts.
     */
    private int action;
    private int menuType;
    /**
     * Item ids, not sprite frames; showCanvas returns one of these, and spriteIds maps it to the
     * frame that is drawn.
     */
    private byte[] menuItems;
    /**
     * Cursor row within the visible window, from 0 to visibleCount - 1; the item under it is
     * menuItems[(scrollOffset + selected) % itemCount].
     */
    private int selected = 0;
    /**
     * Index of the item shown in the first row; only the title menu can have more items than rows,
     * so every other menu keeps this at 0.
     */
    private int scrollOffset = 0;
    private int visibleCount;
    private int itemCount;
    /**
     * Slide direction of the slot strip and index into slideOffsets: 0 still, 1 after a move with
     * code 2, 2 after a move with code 5.
     */
    private int moveDir = 0;
    /**
     * Set only at the end of nextScreen's setup; paintContent draws nothing before then, because
     * the slot menus read textScroller, which nextScreen creates.
     */
    private boolean ready = false;
    /**
     * Passed to drawItem as its loaded argument; true picks sprite-frame rendering over text-label
     * rendering.
     */
    private boolean entering = false;
    private boolean showSelector = false;
    private boolean showHeader;
    private boolean showFooter;
    /**
     * True while the slot strip slides after a move; it hides the ticker and the selection arrows,
     * and it is cleared once tickCount passes 4.
     */
    private boolean animating = false;
    /**
     * When set at the end of an input step, the loop returns new MainMenu(9). Slot menu 1 sets it
     * once any slot holds state 1, and menu 3 sets it once three slots are picked.
     */
    private boolean pending = false;
    /**
     * Full-version detail box flag for the slot menus: codes 2 and 5 open the box and confirm
     * closes it; while it is open, codes 1 and 6 do not scroll textOffset.
     */
    private boolean scrollingText = false;
    private int bannerWidth = 0;
    private int listY;
    private int listX;
    private int listYOffset;
    /**
     * Panel size in 12-pixel cells; pixelWidth and pixelHeight are these values times 12, so 18 by
     * 11 gives a 216 by 132 pixel panel.
     */
    private int gridWidth;
    private int gridHeight;
    private int pixelWidth;
    private int pixelHeight;
    /**
     * Index of the first wrapped line shown; codes 1 and 6 move it by scrollStep, clamped at 0
     * below and kept under wrappedLines.length above.
     */
    private int textOffset;
    private String[] wrappedLines;
    /**
     * Field initializers run before the constructor body, so the constructor's scrollStep formula
     * already sees this font height.
     */
    private int lineHeight = getFontHeight(true);
    /**
     * Lines moved per scroll step. Slot menus recompute it as (gridHeight - 2) cells of 12 pixels
     * divided by lineHeight, so 48 / 16 gives 3 for a 16-pixel font.
     */
    private int scrollStep = 2;
    private String[] bannerLines;
    private int detailLineCount;
    /**
     * 192 pixels is 16 cells; bannerLines are wrapped at 168 so the text fits inside the 12 pixels
     * of padding on each side, since it is drawn from boxX + 12.
     */
    private int detailWidth = 192;
    private int detailHeight;
    /**
     * Frames since the last slot move; it is reset on each move, times the slide, and drives the
     * 15-pixel portrait shift through tickCount % 5.
     */
    private int tickCount = 0;
    /**
     * Frames since the last confirm or since setup; it animates the arrows and the selection
     * frame, and a confirm waits until it passes 2.
     */
    private int idleTicks;
    /**
     * Slots this instance has set to state 0 in menu 3; it starts at 0 for each new MainMenu and
     * caps the picks at three.
     */
    private int selectionCount = 0;
    /**
     * Eight rows of six values each; the slot menus copy them into hitBoxCopy before handling each
     * input.
     */
    private static final short[][] hitBoxes = {{66, 13, 49, 15, 33, 19}, {8, 29, 1, 34, -4, 40}, {135, 19, 119, 15, 102, 13},
            {-4, 56, 1, 62, 8, 67}, {172, 40, 167, 34, 160, 29}, {33, 77, 49, 81, 66, 83},
            {160, 67, 167, 62, 172, 56}, {102, 83, 119, 81, 135, 77}};
    /**
     * Maps an item id to the frame of sprite 25 that drawItem draws. For example, item 12 draws
     * frame 16 and item 13 draws frame 17, which drawItem pairs with the soundOn and musicOn value
     * frames. Item 14 draws frame 23 and item 16 draws frame 25. The 27 entries bound the item ids
     * that can be drawn.
     */
    private static final byte[] spriteIds = {0, 1, 4, 3, 2, 5, 6, 7, 8, 9, 10, 11, 16, 17, 23, 24, 25, 26, 27, 0, 10, 18, 19, 28, 12, 14, 18};
    /**
     * Scratch array with the same 8 by 6 shape as hitBoxes, refilled on each slot menu input.
     */
    private static short[][] hitBoxCopy = new short[8][hitBoxes[0].length];
    /**
     * Scene chosen by the last start action and passed to LoadingScreen.loadBackground; it is
     * public and static, so it stays readable after this menu returns.
     */
    public static int nextScene = 0;
    /**
     * Static, so it is cleared the first time a title menu runs nextScreen and stays false
     * afterwards.
     */
    private static boolean firstOpen = true;
    /**
     * Option flags flipped by items 12 and 13 in menu 7. They are static, so they survive into the
     * next MainMenu, where they set profile.level; musicOn also sets LoadingScreen.progress.
     */
    private static boolean soundOn = true;
    private static boolean musicOn = true;
    /**
     * Carousel state shared across instances. selectedSlot stays equal to previewSlot + 2 modulo 8
     * because both move together, so the centred portrait (strip position 2) shows the selected
     * slot. resetSlots restores the starting pair of 1 and 7.
     */
    private static int selectedSlot = 1;
    private static int previewSlot = 7;
    /**
     * Portraits drawn at once, out of slotTotal slots; the drawing index also wraps with a fixed %
     * 8, which matches slotTotal.
     */
    private static int slotCount = 5;
    private static int slotTotal = 8;
    /**
     * Bottom-line ticker for the selected slot's description; nextScreen creates it, so it is null
     * until then.
     */
    private TextLayout textScroller;

    static {
        // slot anchor points, not used
        short[][] slotAnchors = {{84, 12}, {18, 24}, {150, 24}, {-6, 48}, {174, 48}, {18, 72}, {150, 72}, {84, 84}};
    }

    /**
     * Picks the panel size in cells and the item id list for the mode, then derives the row window
     * and the list position from sprite sizes and the screen size. Nothing is drawn until
     * nextScreen sets ready.
     */
    public MainMenu(int mode) {
        this.menuType = mode;
        entering = true;
        switch (menuType) {
            case 0:
                gridWidth = 14;
                gridHeight = 3;
                LoadingScreen.spriteIndex = 15;
                LoadingScreen.animFrame = 11;
                // Item 7 is listed first only when LoadingScreen.stage is above zero; choosing it
                // restarts play from that stage rounded down to a multiple of 10.
                if (LoadingScreen.stage > 0) {
                    menuItems = new byte[]{7, 0, 3, 5, 18, 23, 4};
                } else {
                    menuItems = new byte[]{0, 3, 5, 18, 23, 4};
                }
                break;
            case 1:
            case 2:
            case 3:
            case 9:
                gridWidth = 20;
                gridHeight = 6;
                // Integer division: with gridHeight 6 the interior is 48 pixels, so a 16-pixel
                // line height gives a step of 3 lines and a 20-pixel one gives 2.
                scrollStep = 12 * (gridHeight - 2) / lineHeight;
                if (menuType == 9) {
                    menuItems = new byte[]{16, 17};
                } else {
                    menuItems = new byte[]{14, 15};
                }
                LoadingScreen.persist(LoadingScreen.profile.isSaved());
                break;
            case 4:
                gridWidth = 18;
                gridHeight = 12;
                // Item 6 is offered only when the profile is not over, the build is not the full
                // version, and either SaveData is locked or the profile stage is not 0.
                if (!LoadingScreen.profile.isGameOver() && !LoadingScreen.fullVersion && (!SaveData.isUnlocked() || LoadingScreen.profile.stage != 0)) {
                    menuItems = new byte[]{1, 3, 8, 6, 2};
                } else {
                    menuItems = new byte[]{1, 3, 8, 2};
                }
                break;
            case 5:
                gridWidth = 0;
                gridHeight = 0;
                // Mode 5 has no panel, since both sizes are 0, and it has a single item.
                menuItems = new byte[]{8};
                break;
            case 6:
                gridWidth = 18;
                gridHeight = 11;
                menuItems = new byte[]{8, 9, 10, 2};
                break;
            case 7:
                gridWidth = 18;
                gridHeight = 6;
                menuItems = new byte[]{12, 13};
                break;
            // Any other mode leaves menuItems null, so the menuItems.length read below throws.
            default:
                break;
        }
        // Example: mode 0 is 14 by 3 cells, giving a 168 by 36 pixel panel.
        pixelWidth = 12 * gridWidth;
        pixelHeight = 12 * gridHeight;
        selected = 0;
        scrollOffset = 0;
        itemCount = menuItems.length;
        // Only the title menu shows a six-row window over a possibly longer list; every other mode
        // shows all of its items at once.
        if (menuType == 0) {
            visibleCount = 6;
        } else {
            visibleCount = itemCount;
        }
        if (menuType == 5) {
            // Centres the item frame, an 18-pixel gap and value frame 12 of sprite 25, using the
            // same spacing drawItem uses for value frames, so the single row of mode 5 sits
            // mid-screen.
            listX = (screenWidth - (18 + LoadingScreen.sprites[25].getWidth(0) + LoadingScreen.sprites[25].getWidth(12))) / 2;
            listYOffset = -24;
            listY = (screenHeight + listYOffset) / 2;
        } else if (menuType == 2) {
            listYOffset = -36;
            listY = screenHeight + listYOffset;
        } else if (menuType == 9) {
            // Centres frame 25 of sprite 25 vertically inside the panel, so listY lands
            // pixelHeight above the screen bottom plus that centring margin.
            listYOffset = -pixelHeight + (pixelHeight - LoadingScreen.sprites[25].getHeight(25)) / 2;
            listY = screenHeight + listYOffset;
        } else if (menuType == 7 || menuType == 4 || menuType == 6) {
            listX = (screenWidth - (LoadingScreen.sprites[25].getWidth(0) - LoadingScreen.sprites[1].getWidth(0) + 66)) / 2;
            // Puts the panel bottom 24 pixels above the screen bottom and centres a column of
            // 24-pixel rows in it. For mode 6, 132 - 96 leaves a margin of 18, so the offset is
            // -24 - 132 + 18 = -138.
            listYOffset = -24 - pixelHeight + (pixelHeight - visibleCount * 24) / 2;
            listY = screenHeight + listYOffset;
        } else {
            listX = (screenWidth - LoadingScreen.sprites[25].getWidth(0)) / 2;
            listYOffset = -24 - pixelHeight + (pixelHeight - visibleCount * 24) / 2;
            listY = screenHeight + listYOffset;
        }
        // bannerLines is built only in the full version, and paintContent reads it only under the
        // same flag; detailHeight adds 12 pixels of padding above and below the wrapped lines.
        if (LoadingScreen.fullVersion) {
            bannerLines = wrapText(LoadingScreen.strings[6], 168);
            detailLineCount = bannerLines.length;
            detailHeight = 12 + detailLineCount * lineHeight + 12;
        }
    }

    /**
     * Draws the mode's background and decorations, then the visible rows; it returns at once until
     * nextScreen has set ready.
     */
    protected final void paintContent(Graphics g) {
        if (!ready) return;
        switch (menuType) {
            case 0:
            case 5:
            case 7:
                // Fills a 240-pixel column starting at offsetX2 down the full height before the
                // backdrop goes on top.
                LoadingScreen.fillColorRect(g, 16777215, LoadingScreen.offsetX2, 0, 240, screenHeight);
                if (menuType == 7) {
                    // Mode 7 draws its panel with its bottom 24 pixels above the screen bottom,
                    // where the constructor centred its rows.
                    LoadingScreen.drawSprite(g, 2, (screenWidth - pixelWidth) / 2, screenHeight - pixelHeight - 24, pixelWidth, pixelHeight);
                }
                LoadingScreen.drawBackdrop(g);
                break;
            case 1:
            case 2:
            case 3:
            case 9: {
                int barX = (screenWidth - LoadingScreen.sprites[26].getWidth(1)) / 2;
                int[] slideOffsets = {0, 15, -15};
                // first portrait shown, shifted by one while sliding
                int firstSlot = previewSlot;
                // previewSlot has already moved by the time moveDir is set, so during the slide
                // the strip starts from the old first slot. After a code 2 move from 7,
                // previewSlot is 6 and firstSlot is 7; after a code 5 move from 7, previewSlot is
                // 0 and firstSlot wraps back to 7.
                if (moveDir == 0) {
                    firstSlot = previewSlot;
                } else if (moveDir == 1) {
                    if ((firstSlot = previewSlot + 1) > slotTotal - 1) {
                        firstSlot = 0;
                    }
                } else if (moveDir == 2 && (firstSlot = previewSlot - 1) < 0) {
                    firstSlot = slotTotal - 1;
                }
                // Top border: 19 copies of frame 6 laid side by side, starting 12 pixels above the
                // top edge.
                for (int col = 0; col < 19; col++) {
                    LoadingScreen.sprites[26].drawFrame(g, 6, barX + LoadingScreen.sprites[26].getWidth(6) * col, -12);
                }
                LoadingScreen.sprites[26].drawFrame(g, 1, barX, 0);
                LoadingScreen.sprites[26].drawFrame(g, 0, (screenWidth - LoadingScreen.sprites[26].getWidth(0)) / 2,
                        screenHeight - LoadingScreen.sprites[26].getHeight(0) - LoadingScreen.sprites[26].getHeight(9));
                LoadingScreen.sprites[26].drawFrame(g, 2, 0, 0);
                LoadingScreen.sprites[26].drawFrame(g, 3, screenWidth - LoadingScreen.sprites[26].getWidth(2), 0);
                // Five portrait positions: position 2 is centred on screen and the outer ones sit
                // partly past the edges relative to offsetX2; the final else skips any slotCount
                // above 5.
                for (int slot = 0; slot < slotCount; slot++) {
                    int baseX;
                    if (slot == 0) {
                        baseX = LoadingScreen.offsetX2 - 84;
                    } else if (slot == 1) {
                        baseX = LoadingScreen.offsetX2 - 6;
                    } else if (slot == 2) {
                        baseX = (screenWidth - LoadingScreen.sprites[6].getWidth(0)) / 2;
                    } else if (slot == 3) {
                        baseX = screenWidth - LoadingScreen.offsetX2 + 6 - LoadingScreen.sprites[6].getWidth(0);
                    } else if (slot == 4) {
                        baseX = screenWidth - LoadingScreen.offsetX2 - 12;
                    } else {
                        continue;
                    }
                    // During a slide the whole strip shifts 15 pixels per tick in the moveDir
                    // direction, and not at all when still. At tickCount 3 the shift is +45 after
                    // a code 2 move and -45 after a code 5 move.
                    int portraitX = baseX + slideOffsets[moveDir] * (tickCount % 5);
                    int portraitY = screenHeight - LoadingScreen.sprites[26].getHeight(9) - LoadingScreen.sprites[6].getHeight(0);
                    // Wraps the slot index at 8, so firstSlot 7 at position 2 shows slot 1.
                    int index = (firstSlot + slot) % 8;
                    LoadingScreen.sprites[6 + index].drawFrame(g, 0, portraitX, portraitY);
                    // Slot state 1 draws frame 0 of sprite 3 over the portrait at +12, state 0
                    // draws frame 1 at +24, and -1 draws no marker.
                    if (LoadingScreen.profile.slotStates[index] == 1) {
                        LoadingScreen.sprites[3].drawFrame(g, 0, portraitX + 12, portraitY);
                    } else if (LoadingScreen.profile.slotStates[index] == 0) {
                        LoadingScreen.sprites[3].drawFrame(g, 1, portraitX + 24, portraitY);
                    }
                }
                // Side borders: rows counts the whole frame 4 heights between the top and bottom
                // bars, and the loop draws one extra row to cover the remainder.
                int rows = (screenHeight - LoadingScreen.sprites[26].getHeight(9) - LoadingScreen.sprites[26].getHeight(1)) / LoadingScreen.sprites[26].getHeight(4);
                for (int row = 0; row < rows + 1; row++) {
                    LoadingScreen.sprites[26].drawFrame(g, 4, 0, LoadingScreen.sprites[26].getHeight(2) + LoadingScreen.sprites[26].getHeight(4) * row);
                    LoadingScreen.sprites[26].drawFrame(g, 5, screenWidth - LoadingScreen.sprites[26].getWidth(5),
                            LoadingScreen.sprites[26].getHeight(2) + LoadingScreen.sprites[26].getHeight(4) * row);
                }
                // Ceiling division so the bottom bar reaches the right edge: on a 240-pixel screen
                // with a 50-pixel tile, 240 / 50 is 4 with remainder 40, so 5 tiles are drawn.
                int tiles = screenWidth / LoadingScreen.sprites[26].getWidth(9);
                if (screenWidth % LoadingScreen.sprites[26].getWidth(9) != 0) {
                    tiles++;
                }
                for (int tile = 0; tile < tiles; tile++) {
                    LoadingScreen.sprites[26].drawFrame(g, 9, LoadingScreen.sprites[26].getWidth(9) * tile, screenHeight - LoadingScreen.sprites[26].getHeight(9));
                }
                setColor(g, 16777215);
                if (!animating) {
                    // scroll the slot description as a ticker
                    TextLayout scroller = textScroller;
                    // Each repaint moves the text left by scrollSpeed and credits the same width
                    // to revealedWidth, so the ticker speed follows the repaint rate, not the 100
                    // ms input loop.
                    scroller.textX -= scroller.scrollSpeed;
                    scroller.revealedWidth += scroller.scrollSpeed;
                    // Reveals characters at the right end one at a time: while the credited width
                    // covers the next character, that width is spent and endIndex grows, stopping
                    // at the end of the text.
                    while (scroller.endIndex != scroller.text.length()
                            && scroller.revealedWidth >= getTextWidth(getFont(), scroller.text.substring(scroller.endIndex, scroller.endIndex + 1))) {
                        scroller.revealedWidth -= getTextWidth(getFont(), scroller.text.substring(scroller.endIndex, scroller.endIndex + 1));
                        scroller.endIndex++;
                    }
                    // Drops characters that have passed the left clip edge, moving textX right by
                    // each one's width so the remaining text keeps its place on screen.
                    while (scroller.textX < scroller.clipLeft) {
                        if (scroller.startIndex + 1 != scroller.text.length()) {
                            scroller.textX += getTextWidth(getFont(), scroller.text.substring(scroller.startIndex, scroller.startIndex + 1));
                            scroller.startIndex++;
                            continue;
                        }
                        // When only the last character is left, the ticker restarts with the first
                        // character placed flush against the right edge of the clip.
                        scroller.startIndex = 0;
                        scroller.endIndex = 1;
                        scroller.revealedWidth = 0;
                        scroller.textX = scroller.clipLeft + scroller.clipWidth
                                - getTextWidth(getFont(), scroller.text.substring(scroller.startIndex, scroller.endIndex));
                        break;
                    }
                    if (scroller.text != null) {
                        drawText(g, scroller.text.substring(scroller.startIndex, scroller.endIndex), scroller.textX, scroller.textY);
                    }
                }
                if (!animating) {
                    // Shows the selected slot's frame of sprite 27 above the bottom bar, with
                    // arrows on either side that drift outward by 2 pixels per tick. The offset 2
                    // * ((idleTicks - 1) % 5) gives 0, 2, 4, 6 and 8 for idleTicks 1 to 5, then
                    // repeats.
                    LoadingScreen.sprites[27].drawFrame(g, selectedSlot + 0, (screenWidth - LoadingScreen.sprites[27].getWidth(0)) / 2,
                            screenHeight - LoadingScreen.sprites[26].getHeight(9) - LoadingScreen.sprites[27].getHeight(0) + 12);
                    LoadingScreen.sprites[26].drawFrame(g, 7, (screenWidth - LoadingScreen.sprites[27].getWidth(0)) / 2 - 18 - 2 * ((idleTicks - 1) % 5),
                            screenHeight - LoadingScreen.sprites[26].getHeight(9) - LoadingScreen.sprites[27].getHeight(0) + 12
                                    + (LoadingScreen.sprites[27].getHeight(0) - LoadingScreen.sprites[26].getHeight(7)) / 2);
                    LoadingScreen.sprites[26].drawFrame(g, 8, (screenWidth + LoadingScreen.sprites[27].getWidth(0)) / 2 - LoadingScreen.sprites[26].getWidth(8) + 18 + 2 * ((idleTicks - 1) % 5),
                            screenHeight - LoadingScreen.sprites[26].getHeight(9) - LoadingScreen.sprites[27].getHeight(0) + 12
                                    + (LoadingScreen.sprites[27].getHeight(0) - LoadingScreen.sprites[26].getHeight(7)) / 2);
                }
                // Modes 2 and 9 cover the strip with the tiled background and their own panel at
                // the screen bottom.
                if (menuType == 2 || menuType == 9) {
                    LoadingScreen.drawTiledBackground(g);
                }
                if (menuType == 2 || menuType == 9) {
                    LoadingScreen.drawSprite(g, 2, (screenWidth - pixelWidth) / 2, screenHeight - pixelHeight, pixelWidth, pixelHeight);
                }
                for (int pass = 0; pass < 8; ++pass) {
                    // The detail box appears only in the full version while scrollingText is set;
                    // it lists bannerLines starting at textOffset and skips indexes past the end.
                    if (LoadingScreen.fullVersion && scrollingText) {
                        LoadingScreen.drawSprite(g, 2, (screenWidth - detailWidth) / 2, screenHeight - 24 - detailHeight, detailWidth, detailHeight);
                        int boxX = (screenWidth - detailWidth) / 2;
                        int boxY = screenHeight - 24 - detailHeight;
                        int lineCount = bannerLines.length;
                        clipToCanvas(g);
                        setColor(g, 16777215);
                        for (int line = 0; line < lineCount; line++) {
                            if (textOffset + line < bannerLines.length) {
                                drawText(g, bannerLines[textOffset + line], boxX + 12, boxY + 12 + line * lineHeight);
                            }
                        }
                    }
                    if (menuType == 2) {
                        // Mode 2 places frames 20 and 22 of sprite 25 side by side inside its
                        // panel, 12 pixels below the panel top.
                        int buttonX = (screenWidth - (LoadingScreen.sprites[25].getWidth(20) + LoadingScreen.sprites[25].getWidth(22))) / 2 + 12 + 2;
                        LoadingScreen.sprites[25].drawFrame(g, 20, buttonX - 6 + 3, screenHeight - pixelHeight + 12);
                        LoadingScreen.sprites[25].drawFrame(g, 22, buttonX + LoadingScreen.sprites[25].getWidth(20) - 12 + 2, screenHeight - pixelHeight + 12);
                    }
                }
                break;
            }
            case 4:
                LoadingScreen.drawSprite(g, 2, (screenWidth - pixelWidth) / 2, screenHeight - pixelHeight - 24, pixelWidth, pixelHeight);
                break;
            case 6:
                LoadingScreen.drawBackdrop(g);
                break;
            default:
                break;
        }
        // Each row shows menuItems[(row + scrollOffset) % itemCount], so in a 7-item title menu
        // with scrollOffset 1, the sixth row shows the seventh item.
        for (int row = 0; row < visibleCount; ++row) {
            byte item = menuItems[(row + scrollOffset) % itemCount];
            int rowWidth;
            // Modes 2 and 9 put their two items side by side on one line. listX is recomputed per
            // item, with the second item 60 or 96 pixels right of the first. Both are offset from
            // a centred span made of the two items' frame widths plus 36.
            if (menuType == 2) {
                rowWidth = LoadingScreen.sprites[25].getWidth(23) + LoadingScreen.sprites[25].getWidth(24) + 36;
                switch (item) {
                    case 14:
                        listX = (screenWidth - rowWidth) / 2;
                        break;
                    case 15:
                        listX = (screenWidth - rowWidth) / 2 + 60;
                        break;
                    default:
                        break;
                }
            } else if (menuType == 9) {
                rowWidth = LoadingScreen.sprites[25].getWidth(25) + LoadingScreen.sprites[25].getWidth(26) + 36;
                switch (item) {
                    case 16:
                        listX = (screenWidth - rowWidth) / 2;
                        break;
                    case 17:
                        listX = (screenWidth - rowWidth) / 2 + 96;
                        break;
                    default:
                        break;
                }
            }
            // Slot menus 1 and 3 draw no list rows, since their content is the portrait strip.
            // Modes 2 and 9 use listY, mode 4 stacks 24-pixel rows from listY, and the rest centre
            // 30-pixel rows: six rows on a 320-pixel screen start at 70 + 6 = 76.
            if (menuType != 1 && menuType != 3) {
                if (menuType == 0) {
                    drawItem(g, spriteIds[item], listX, menuType != 2 && menuType != 9 ?
                            (menuType != 4 ?
                                    (screenHeight - visibleCount * 30) / 2 + row * 30 + 6 :
                                    listY + row * 24) :
                            listY, entering, row == selected);
                } else {
                    drawItem(g, spriteIds[item], listX, menuType != 2 && menuType != 9 ?
                            (menuType != 4 ?
                                    (screenHeight - visibleCount * 30) / 2 + row * 30 + 6 :
                                    listY + row * 24) :
                            listY, entering, row == selected);
                }
            }
        }
    }

    /**
     * Draws one row: the selection frame if this is the cursor row, then the scroll arrows, then
     * the item's frame. Option items also get their current value frame, placed 18 pixels past the
     * width of frame 0. With loaded false, it draws a string label and an on/off string instead.
     */
    private void drawItem(Graphics g, int spriteIdx, int x, int y, boolean loaded, boolean selected) {
        String label;
        int w;
        if (selected) {
            // Starts the selection frame 24 pixels left of the item and centres it vertically in a
            // 24-pixel row; idleTicks animates it.
            LoadingScreen.drawFrameSprite(g, x - 24, y + (24 - LoadingScreen.sprites[1].getHeight(0)) / 2, this.showHeader, this.showFooter, bannerWidth, idleTicks);
        }

        // The up arrow shows when items are scrolled off the top and the down arrow when any
        // remain below the window; only the title menu can meet either test.
        if (scrollOffset >= 1) {
            LoadingScreen.sprites[2].drawFrame(g, 10, (screenWidth - LoadingScreen.sprites[2].getWidth(10)) / 2, (screenHeight - visibleCount * 30) / 2 + 6 - 12);
        }

        if (scrollOffset + visibleCount < itemCount) {
            LoadingScreen.sprites[2].drawFrame(g, 11, (screenWidth - LoadingScreen.sprites[2].getWidth(10)) / 2, (screenHeight + visibleCount * 30) / 2);
        }

        if (loaded) {
            LoadingScreen.sprites[25].drawFrame(g, spriteIdx, x, y);
            // Frames 8 to 11 add frame 12 or 13 (14 or 15 for vibration) from the matching
            // LoadingScreen flag, and 16 and 17 add frame 18 or 19 from soundOn and musicOn.
            // Measuring frame 0, not the item's own frame, keeps the value column aligned across
            // rows.
            switch (spriteIdx) {
                case 8:
                    w = LoadingScreen.sprites[25].getWidth(0);
                    LoadingScreen.sprites[25].drawFrame(g, LoadingScreen.soundEnabled ? 12 : 13, x + w + 18, y);
                    return;
                case 9:
                    w = LoadingScreen.sprites[25].getWidth(0);
                    LoadingScreen.sprites[25].drawFrame(g, LoadingScreen.sfxEnabled ? 12 : 13, x + w + 18, y);
                    return;
                case 10:
                    w = LoadingScreen.sprites[25].getWidth(0);
                    LoadingScreen.sprites[25].drawFrame(g, LoadingScreen.musicEnabled ? 12 : 13, x + w + 18, y);
                    return;
                case 11:
                    w = LoadingScreen.sprites[25].getWidth(0);
                    LoadingScreen.sprites[25].drawFrame(g, LoadingScreen.vibrationEnabled ? 14 : 15, x + w + 18, y);
                    return;
                case 16:
                    w = LoadingScreen.sprites[25].getWidth(0);
                    LoadingScreen.sprites[25].drawFrame(g, soundOn ? 18 : 19, x + w + 18, y);
                    return;
                case 17:
                    w = LoadingScreen.sprites[25].getWidth(0);
                    LoadingScreen.sprites[25].drawFrame(g, musicOn ? 18 : 19, x + w + 18, y);
                    return;
                default:
                    break;
            }
        } else {
            // Text mode looks the label up in LoadingScreen.strings by the same index; labels 36
            // to 39, 44 and 45 get a value string after an 18-pixel gap measured from the label
            // width.
            label = LoadingScreen.strings[spriteIdx];
            w = getTextWidth(getFont(), label);
            LoadingScreen.drawOutlinedText(g, label, x, y, 0, 16773632);
            int valueOffset;
            switch (spriteIdx) {
                case 36:
                    valueOffset = getTextWidth(getFont(), LoadingScreen.strings[36]) + 18;
                    LoadingScreen.drawOutlinedText(g, LoadingScreen.soundEnabled ? LoadingScreen.strings[40] : LoadingScreen.strings[41], x + valueOffset, y, 0, 16773632);
                    break;
                case 37:
                    valueOffset = getTextWidth(getFont(), LoadingScreen.strings[37]) + 18;
                    LoadingScreen.drawOutlinedText(g, LoadingScreen.sfxEnabled ? LoadingScreen.strings[40] : LoadingScreen.strings[41], x + valueOffset, y, 0, 16773632);
                    break;
                case 38:
                    valueOffset = getTextWidth(getFont(), LoadingScreen.strings[38]) + 18;
                    LoadingScreen.drawOutlinedText(g, LoadingScreen.musicEnabled ? LoadingScreen.strings[40] : LoadingScreen.strings[41], x + valueOffset, y, 0, 16773632);
                    break;
                case 39:
                    valueOffset = getTextWidth(getFont(), LoadingScreen.strings[39]) + 18;
                    LoadingScreen.drawOutlinedText(g, LoadingScreen.vibrationEnabled ? LoadingScreen.strings[42] : LoadingScreen.strings[43], x + valueOffset, y, 0, 16773632);
                    break;
                case 44:
                    valueOffset = getTextWidth(getFont(), LoadingScreen.strings[44]) + 18;
                    LoadingScreen.drawOutlinedText(g, soundOn ? LoadingScreen.strings[46] : LoadingScreen.strings[47], x + valueOffset, y, 0, 16773632);
                    break;
                case 45:
                    valueOffset = getTextWidth(getFont(), LoadingScreen.strings[45]) + 18;
                    LoadingScreen.drawOutlinedText(g, musicOn ? LoadingScreen.strings[46] : LoadingScreen.strings[47], x + valueOffset, y, 0, 16773632);
                    return;
                default:
                    break;
            }
        }

    }

    /**
     * Returns the item id under the cursor, not a row or a frame; nextScreen and activateItem both
     * switch on it.
     */
    public final int showCanvas() {
        return menuItems[(scrollOffset + selected) % itemCount];
    }

    /**
     * Flips the option under the cursor when a toggling menu gets code 2 or 5; any item outside 8
     * to 13 does nothing. Item 8 goes through LoadingScreen.toggleSound, items 9 to 11 flip
     * LoadingScreen flags directly, and 12 and 13 flip this class's static flags.
     */
    private void activateItem() {
        switch (showCanvas()) {
            case 8:
                LoadingScreen.toggleSound(-1);
                return;
            case 9:
                LoadingScreen.sfxEnabled = !LoadingScreen.sfxEnabled;
                return;
            case 10:
                LoadingScreen.musicEnabled = !LoadingScreen.musicEnabled;
                return;
            case 11:
                LoadingScreen.vibrationEnabled = !LoadingScreen.vibrationEnabled;
                return;
            case 12:
                soundOn = !soundOn;
                return;
            case 13:
                musicOn = !musicOn;
                return;
            default:
        }
    }

    /**
     * Finishes the setup that needs the running screen, then blocks in a loop that polls input
     * every 100 ms and returns the next screen. The outer menuLoop is re-entered after actions
     * that show another screen and come back; this resets action and, for the title menu, restarts
     * its music.
     */
    protected final ScreenManager nextScreen() {
        showSelector = false;
        showHeader = true;
        showFooter = true;
        bannerWidth = LoadingScreen.sprites[25].getWidth(0);
        textScroller = new TextLayout(6, this);
        // The ticker starts with the selected slot's string, centred vertically in a 48-pixel band
        // at the screen bottom.
        textScroller.layoutText(LoadingScreen.strings[8 + selectedSlot], screenWidth, 0, screenHeight - 48 + (48 - getFontHeight(false)) / 2);

        switch (menuType) {
            case 0:
                if (firstOpen) {
                    showSelector = false;
                    firstOpen = false;
                } else {
                    showSelector = false;
                }
                break;
            case 1:
                // Mode 1 clears all slot states, then falls through into mode 3's setup, since the
                // case has no break.
                LoadingScreen.profile.clearSlots();
            case 3:
                pending = false;
                // Wrapped at pixelWidth - 24, which is 216 pixels for these 20-cell panels,
                // leaving 12 pixels on each side.
                wrappedLines = wrapText(LoadingScreen.strings[8 + previewSlot], pixelWidth - 24);
                idleTicks = 0;
                tickCount = 0;
                break;
            case 2:
            case 4:
            case 5:
            case 6:
            case 9:
                // These modes pass showFooter false to the selection frame; modes 4 and 6 also
                // call setDepth(-1), and mode 5 drops the header as well.
                showFooter = false;
                switch (menuType) {
                    case 4:
                    case 6:
                        setDepth(-1);
                        break;
                    case 5:
                        showHeader = false;
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                showSelector = false;
                showFooter = false;
                break;
            default:
                break;
        }

        // Modes with a way back get a second soft key label, strings[16], and key setting 1; the
        // rest get an empty label and -1.
        if (menuType == 1 || menuType == 2 || menuType == 3 || menuType == 7 || menuType == 9) {
            setText(LoadingScreen.strings[19], LoadingScreen.strings[16]);
            setSoftKeys(5, 1, 16777215, 0, 6);
        } else {
            setText(LoadingScreen.strings[19], "");
            setSoftKeys(5, -1, 16777215, 0, 6);
        }
        // Music is paused whenever LoadingScreen.soundEnabled is off.
        MusicPlayer.setPaused(!LoadingScreen.soundEnabled);
        ready = true;
        clearResult();

        menuLoop:
        while (true) {
            // Each pass of menuLoop restarts the title music from clip 0, so coming back from the
            // settings menu, which stops the current music first, brings the music back.
            if (menuType == 0) {
                MusicPlayer.stopCurrent();
                LoadingScreen.midiClips[0].play(0);
            }
            action = 0;
            while (true) {
                // A confirm waits for idleTicks to pass 2. Setting action to 1 resets idleTicks to
                // 0, so the choice runs on the third frame afterwards, about 300 ms later, and no
                // new input is read in the meantime.
                if (action == 1) {
                    if (idleTicks > 2) {
                        int choice;
                        // Cases that break out of this switch (1, 2 and 6) reset the carousel and
                        // return null; cases that continue menuLoop stay in this menu.
                        switch (choice = showCanvas()) {
                            case 0:
                                resetSlots();
                                return new MainMenu(7);
                            case 1:
                            case 2:
                                break;
                            case 3:
                                // Items 3 and 23 show a message screen, then set this menu's soft
                                // keys again before resuming.
                                LoadingScreen.loadSprite(0, (ProgressBar) null);
                                setScreen(new MessageScreen(0));
                                setText(LoadingScreen.strings[19], "");
                                setSoftKeys(5, -1, 16777215, 0, 6);
                                continue menuLoop;
                            case 4:
                                setScreen(new MessageScreen(2));
                                return null;
                            case 5: {
                                // The settings menu (mode 6) opens with this menu as its parent
                                // after the music stops; menuLoop then restarts, which replays the
                                // title music.
                                MainMenu settingsMenu = new MainMenu(6);
                                MusicPlayer.stopCurrent();
                                settingsMenu.setParent(this);
                                clearResult();
                                ScreenManager.setScreen(settingsMenu);
                                continue menuLoop;
                            }
                            case 6:
                                // Copies the profile stage into LoadingScreen.stage and sets
                                // progress from musicOn (0 when on, 1 when off), then breaks to
                                // the reset-and-return-null path.
                                LoadingScreen.stage = LoadingScreen.profile.stage;
                                LoadingScreen.progress = musicOn ? 0 : 1;
                                break;
                            case 7:
                                // Integer division rounds the stage down to a multiple of 10, so
                                // stage 37 restarts at 30; the profile is reset and saved before
                                // the scene is chosen.
                                LoadingScreen.profile.mode = 1;
                                LoadingScreen.profile.level = LoadingScreen.progress;
                                LoadingScreen.profile.stage = LoadingScreen.stage / 10 * 10;
                                LoadingScreen.profile.reset();
                                LoadingScreen.profile.save();
                                MusicPlayer.stopCurrent();
                                // selectionA[0] picks the scene: 1 gives 4, 3 gives 3, 6 gives 1.
                                // Any other value gives 0 when randomInt(0, 2) returns 0, and 2
                                // otherwise. nextScene is assigned before loadBackground reads it.
                                LoadingScreen.loadBackground(nextScene = LoadingScreen.selectionA[0] == 1 ? 4
                                        : (LoadingScreen.selectionA[0] == 3 ? 3 : (LoadingScreen.selectionA[0] == 6 ? 1 : (randomInt(0, 2) == 0 ? 0 : 2))));
                                return new GameScreen(true, false);
                            case 8:
                                if (menuType == 5) {
                                    return new MainMenu(0);
                                }
                                continue menuLoop;
                            case 12:
                            case 13:
                                // Item 12 stores mode 0 with its level taken from soundOn, and
                                // item 13 stores mode 1 with its level taken from musicOn; a flag
                                // that is on gives level 0, off gives 1. The profile starts at
                                // stage 0 and goes to slot menu 1.
                                LoadingScreen.profile.mode = choice == 12 ? 0 : 1;
                                LoadingScreen.profile.level = (choice == 12 ? soundOn : musicOn) ? 0 : 1;
                                LoadingScreen.profile.stage = 0;
                                LoadingScreen.profile.reset();
                                LoadingScreen.profile.save();
                                return new MainMenu(1);
                            case 14:
                                return new MainMenu(3);
                            case 15:
                                // fillRandomSlots(3) picks the slots, then each slot in state 1
                                // loads a background using the same slot-to-scene mapping as item
                                // 7. Each call overwrites nextScene, so slots 1 and 6 load scene 4
                                // then scene 1 and leave nextScene at 1.
                                LoadingScreen.profile.fillRandomSlots(3);
                                MusicPlayer.stopCurrent();
                                for (int i = 0; i < 8; ++i) {
                                    if (LoadingScreen.profile.slotStates[i] == 1) {
                                        LoadingScreen.loadBackground(nextScene = i == 1 ? 4 : (i == 3 ? 3 : (i == 6 ? 1 : (randomInt(0, 2) == 0 ? 0 : 2))));
                                    }
                                }
                                return new GameScreen(false, true);
                            case 16:
                                // When hasEmptySlot reports false, a build that is neither
                                // unlocked nor full goes to mode 2; otherwise fillRandomSlots(3)
                                // runs before the game starts. When it reports true, the picked
                                // slots start the game as they are.
                                if (!LoadingScreen.profile.hasEmptySlot()) {
                                    if (!SaveData.isUnlocked() && !LoadingScreen.fullVersion) {
                                        return new MainMenu(2);
                                    }
                                    LoadingScreen.profile.fillRandomSlots(3);
                                    MusicPlayer.stopCurrent();
                                    for (int i = 0; i < 8; ++i) {
                                        if (LoadingScreen.profile.slotStates[i] == 1) {
                                            LoadingScreen.loadBackground(nextScene = i == 1 ? 4 : (i == 3 ? 3 : (i == 6 ? 1 : (randomInt(0, 2) == 0 ? 0 : 2))));
                                        }
                                    }
                                    return new GameScreen(false, true);
                                }
                                MusicPlayer.stopCurrent();
                                for (int i = 0; i < 8; ++i) {
                                    if (LoadingScreen.profile.slotStates[i] == 1) {
                                        LoadingScreen.loadBackground(nextScene = i == 1 ? 4 : (i == 3 ? 3 : (i == 6 ? 1 : (randomInt(0, 2) == 0 ? 0 : 2))));
                                    }
                                }
                                return new GameScreen(false, true);
                            case 17:
                                // Item 17 backs out. With hasEmptySlot false, it returns state 1
                                // slots to -1 and reopens mode 1; otherwise it returns state 0
                                // slots to -1 and reopens mode 3.
                                if (!LoadingScreen.profile.hasEmptySlot()) {
                                    for (int i = 0; i < 8; ++i) {
                                        if (LoadingScreen.profile.slotStates[i] == 1) {
                                            LoadingScreen.profile.slotStates[i] = -1;
                                        }
                                    }
                                    return new MainMenu(1);
                                }
                                for (int i = 0; i < 8; ++i) {
                                    if (LoadingScreen.profile.slotStates[i] == 0) {
                                        LoadingScreen.profile.slotStates[i] = -1;
                                    }
                                }
                                return new MainMenu(3);
                            case 18:
                                // Passes AuthGate.getProp(4) to openUrl and then stays in this
                                // menu.
                                openUrl(AuthGate.getProp(4), null);
                                continue menuLoop;
                            case 23:
                                LoadingScreen.loadSprite(0, (ProgressBar) null);
                                setScreen(new MessageScreen(1));
                                setText(LoadingScreen.strings[19], "");
                                setSoftKeys(5, -1, 16777215, 0, 6);
                                continue menuLoop;
                            default:
                                continue menuLoop;
                        }
                        resetSlots();
                        return null;
                    }
                } else if (resultChoice != 0 || resultCode != 0) {
                    if (menuType != 1 && menuType != 3) {
                        // For list menus, -7 sets action 2 (back) and -6 sets action 1 (confirm);
                        // any other code falls through to resultChoice.
                        switch (resultCode) {
                            case -7:
                                action = 2;
                                break;
                            case -6:
                                action = 1;
                                break;
                            default:
                                // these menus toggle the highlighted option instead of moving
                                boolean togglesOption = menuType == 5 || menuType == 6 || menuType == 7 || menuType == 4;
                                switch (resultChoice) {
                                    case 1:
                                    case 2:
                                        // In menus 4 to 7, codes 2 and 5 toggle the item under the
                                        // cursor while codes 1 and 6 still move it. Elsewhere,
                                        // codes 1 and 2 both move up and codes 5 and 6 both move
                                        // down.
                                        if (resultChoice == 2 && togglesOption) {
                                            activateItem();
                                            break;
                                        }
                                        // The title menu wraps from the top row to the last
                                        // window: with 7 items and 6 rows, scrollOffset becomes 1
                                        // and selected becomes 5, so the cursor lands on the
                                        // seventh item. Other menus wrap selected modulo
                                        // visibleCount.
                                        if (menuType == 0 && selected == 0 && scrollOffset == 0) {
                                            scrollOffset = itemCount - visibleCount;
                                            selected = visibleCount - 1;
                                        } else if (selected == 0 && visibleCount < itemCount) {
                                            scrollOffset = (--scrollOffset + itemCount) % itemCount;
                                        } else {
                                            selected = (--selected + visibleCount) % visibleCount;
                                        }
                                        break;
                                    case 5:
                                    case 6:
                                        if (resultChoice == 5 && togglesOption) {
                                            activateItem();
                                            break;
                                        }
                                        // Moving down from the last row of the last window wraps
                                        // the title menu back to the top; otherwise the window
                                        // scrolls by one or the cursor moves down, wrapping modulo
                                        // visibleCount.
                                        if (menuType == 0 && selected == visibleCount - 1 && scrollOffset + visibleCount == itemCount) {
                                            scrollOffset = 0;
                                            selected = 0;
                                        } else if (selected == visibleCount - 1 && visibleCount < itemCount) {
                                            scrollOffset = ++scrollOffset % itemCount;
                                        } else {
                                            selected = ++selected % visibleCount;
                                        }
                                        break;
                                    case 8:
                                        // persist runs only when the set of enabled flags
                                        // differs from enabledCount, one bit per flag.
                                        int soundEnabled = 0;
                                        if (LoadingScreen.musicEnabled) {
                                            soundEnabled += 1;
                                        }
                                        if (LoadingScreen.sfxEnabled) {
                                            soundEnabled += 2;
                                        }
                                        if (LoadingScreen.vibrationEnabled) {
                                            soundEnabled += 4;
                                        }
                                        if (LoadingScreen.soundEnabled) {
                                            soundEnabled += 8;
                                        }
                                        // Example: music and sound on with sfx and vibration off
                                        // gives 1 + 8 = 9. Setting action to 1 afterwards confirms
                                        // the item under the cursor.
                                        if (soundEnabled != LoadingScreen.enabledCount) {
                                            LoadingScreen.enabledCount = soundEnabled;
                                            LoadingScreen.persist(true);
                                        }
                                        action = 1;
                                        break;
                                    default:
                                        break;
                                }
                                break;
                        }
                        clearResult();
                    } else {
                        // Slot menus treat -6 as code 8, so that key and code 8 both confirm a
                        // slot.
                        if (resultCode == -6) {
                            resultChoice = 8;
                        }

                        // -7 leaves with action 2, which returns to the title menu further down.
                        if (resultCode == -7) {
                            action = 2;
                        } else {
                            switch (resultChoice) {
                                case 1:
                                case 2:
                                case 5:
                                case 6:
                                case 8:
                                    int currentMenuType = menuType;
                                    short[] xyOffset = {0, 0};
                                    for (int i = 0; i < hitBoxes.length; ++i) {
                                        for (int j = 0; j < hitBoxes[0].length; ++j) {
                                            hitBoxCopy[i][j] = hitBoxes[i][j];
                                        }
                                    }
                                    switch (resultChoice) {
                                        case 1:
                                            if (!scrollingText) {
                                                // Scrolling up clamps at 0: with scrollStep 3,
                                                // textOffset 2 goes to 0 and textOffset 5 goes to 2.
                                                textOffset = textOffset > scrollStep ? textOffset - scrollStep : 0;
                                            }
                                            break;
                                        case 2:
                                        case 5:
                                            if (LoadingScreen.fullVersion) {
                                                scrollingText = true;
                                            } else {
                                                tickCount = 0;
                                                textOffset = 0;
                                                // Code 2 moves both carousel indexes back one and
                                                // code 5 moves them forward one, wrapping within
                                                // slotTotal. Moving them together keeps the centred
                                                // portrait on selectedSlot; tickCount was reset
                                                // above to restart the slide timer.
                                                if (resultChoice == 2) {
                                                    if (--selectedSlot < 0) {
                                                        selectedSlot = slotTotal - 1;
                                                    }

                                                    if (--previewSlot < 0) {
                                                        previewSlot = slotTotal - 1;
                                                    }

                                                    moveDir = 1;
                                                } else {
                                                    if (++selectedSlot > slotTotal - 1) {
                                                        selectedSlot = 0;
                                                    }

                                                    if (++previewSlot > slotTotal - 1) {
                                                        previewSlot = 0;
                                                    }

                                                    moveDir = 2;
                                                }

                                                animating = true;
                                            }

                                            // The ticker is laid out again for the new slot's
                                            // string, centred on the height of frame 9 of sprite
                                            // 26, which forms the bottom bar.
                                            textScroller.layoutText(LoadingScreen.strings[8 + selectedSlot], screenWidth, 0,
                                                    screenHeight - LoadingScreen.sprites[26].getHeight(9) + (LoadingScreen.sprites[26].getHeight(9) - getFontHeight(false)) / 2);
                                            break;
                                        case 6:
                                            if (!scrollingText) {
                                                // Scrolling down moves only if the new first line
                                                // still exists: with 7 wrapped lines and scrollStep
                                                // 3, textOffset goes from 0 to 3 to 6 and then stays
                                                // at 6.
                                                textOffset = textOffset + scrollStep < wrappedLines.length ? textOffset + scrollStep : textOffset;
                                            }
                                            break;
                                        case 8:
                                            if (LoadingScreen.fullVersion && scrollingText) {
                                                scrollingText = false;
                                            } else {
                                                if (currentMenuType == 1) {
                                                    // single choice: clear the previous pick, then flip this slot
                                                    for (int i = 0; i < 8; ++i) {
                                                        if (LoadingScreen.profile.slotStates[i] == 1) {
                                                            LoadingScreen.profile.slotStates[i] = -1;
                                                            break;
                                                        }
                                                    }

                                                    // Example: slot 3 holds 1 and the cursor is on slot
                                                    // 5. Slot 3 becomes -1, slot 5 flips from -1 to 1,
                                                    // and pending is set, so the loop opens mode 9. If
                                                    // the cursor slot is the one just cleared, it reads
                                                    // -1 and flips back to 1.
                                                    LoadingScreen.profile.slotStates[selectedSlot] = LoadingScreen.profile.slotStates[selectedSlot] == -1 ? 1 : -1;

                                                    for (int i = 0; i < 8; ++i) {
                                                        if (LoadingScreen.profile.slotStates[i] == 1) {
                                                            pending = true;
                                                        }
                                                    }
                                                } else {
                                                    // multiple choice: up to three slots
                                                    if (LoadingScreen.profile.slotStates[selectedSlot] != 1) {
                                                        if (LoadingScreen.profile.slotStates[selectedSlot] == -1) {
                                                            if (selectionCount < 3) {
                                                                LoadingScreen.profile.slotStates[selectedSlot] = 0;
                                                                ++selectionCount;
                                                            }
                                                        } else {
                                                            LoadingScreen.profile.slotStates[selectedSlot] = -1;
                                                            --selectionCount;
                                                        }
                                                    }

                                                    // Picking the third slot sets pending, which sends
                                                    // the player to mode 9 at the end of this step.
                                                    if (selectionCount < 3) {
                                                        pending = false;
                                                    } else {
                                                        pending = true;
                                                    }
                                                }

                                                moveDir = 0;
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        clearResult();
                    }

                    // A confirm restarts idleTicks so the three-frame delay counts from now.
                    // Otherwise, back from any menu except 0, 4 and 6 returns the title menu, and
                    // pending opens mode 9.
                    if (action == 1) {
                        idleTicks = 0;
                    } else {
                        if (action == 2 && menuType != 0 && menuType != 6 && menuType != 4) {
                            return new MainMenu(0);
                        }
                        if (pending) {
                            return new MainMenu(9);
                        }
                    }
                }
                // After each 100 ms frame wait, idleTicks and tickCount each advance by one.
                waitFrame(100L);
                ++idleTicks;
                ++tickCount;
                // The slide repeats every five frames, so it ends once one cycle has played.
                if (animating && tickCount > 4) {
                    animating = false;
                    moveDir = 0;
                }
            }
        }
    }

    /**
     * Restores the carousel to its starting state: selectedSlot 1 and previewSlot 7, so slot 1 is
     * centred, with five portraits drawn from eight slots. It runs before leaving through item 0
     * and on the path that returns null.
     */
    private static void resetSlots() {
        selectedSlot = 1;
        previewSlot = 7;
        slotCount = 5;
        slotTotal = 8;
    }
}
