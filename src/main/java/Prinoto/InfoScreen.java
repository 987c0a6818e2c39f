/*
 * Shows which of twenty item slots have been found, for ten entries that each have a level from 0
 * to 2. nextScene first turns the shared MainScreen timers and the found-item count into digit
 * arrays and sets ready. It then loops on input. render draws from those arrays and also reads the
 * live MainScreen.levels, itemFound and sprite sheets. The selected entry and its level drive the
 * bottom bar and the choice of text, and drawItem paints each found item at a position taken from
 * the offsets table. Result 35 toggles a paged text overlay, during which directional input turns
 * pages instead of changing the selection or level.
 */
package Prinoto;

import Prinoto.ui.GameEngine;
import Prinoto.ui.MusicPlayer;

import javax.microedition.lcdui.Graphics;

/**
 * 信息屏幕类
 * 继承自 GameEngine，用于显示游戏中的信息界面
 */
public final class InfoScreen extends GameEngine {

   /**
    * pageIndex keeps the key code returned by setSoftKeys, and closeKey is the other of the two
    * codes -6 and -7. charsPerRow is how many copies of tile 0 of sheet 4 fit across the 264-pixel
    * layout. itemX and itemY are scratch positions reused inside render. selected is the current
    * entry, which the input handling keeps between 0 and 9.
    */
   private int pageIndex, closeKey, charsPerRow, itemX, itemY, selected;

   /**
    * lineHeight is the small font height plus 3, and linesPerPage is how many such lines fit into
    * 204 pixels: a font height of 15 gives 18 and 11 lines. pageCount is recomputed on every
    * toggle, and pageNo is reset when the overlay opens.
    */
   private int lineHeight, linesPerPage, pageCount, pageNo; // 行高、每页行数、页数、当前页

   /**
    * render draws entry 0 first, then these entries in this order, so later ones paint over
    * earlier ones; together they cover 1 to 9 once each.
    */
   private int[] menuOrder = new int[] {7, 4, 3, 1, 9, 8, 6, 2, 5}; // 物品绘制顺序
   /**
    * Twenty x,y pairs, one per itemFound slot, read at itemIndex*2 and itemIndex*2+1 and added to
    * the item origin (screenLeft+90, panelY+panelHeight-122); slot 1, for instance, is drawn at
    * offset (24, 36).
    */
   private int[] offsets = new int[] {-24, 66, 24, 36, 72, -18, 24, 18, -24, 24, 72, 42, 18, -6, 24,
         66, 12, 78, 18, 36, -24, 66, 30, 42, 72, -18, 24, 18, -42, 12, 72, 36, 18, -12, 24, 66,
         12, 90, 6, 24}; // 偏移量数组

   /**
    * Digits of 5 points per found slot, so at most 100: index 0 holds the digit count and indices
    * 1 to 3 the units, tens and hundreds. For example, 3 found slots give 15, stored as {2,5,1,0}.
    */
   private byte[] stars; // 已找到物品得分的各位数字
   /**
    * One digit array per MainScreen.timers entry, built once on entry and drawn as three digits
    * with leading zeros.
    */
   private byte[][] itemLevels = new byte[4][0]; // 计时器的各位数字

   /**
    * ready keeps render idle until nextScene has built stars and itemLevels, and it is cleared
    * again on exit. done ends the input loop. showingText switches both render and input handling
    * to the text overlay.
    */
   private boolean ready, done, showingText; // 准备、完成、显示文本标志

   /**
    * Rebuilt on every result 35 and wrapped to 204 pixels, which fits inside the 216-pixel box
    * with 6 pixels of margin on each side.
    */
   private String currentText; // 当前文本
   private String[] textLines; // 文本行数组
   private int panelHeight = 228; // 面板高度
   /**
    * On screens at least 330 high the panel sits 42 pixels below screenTop. Shorter screens anchor
    * it to the bottom and leave a 60-pixel band under it, so a 320-high screen gives 320-60-228 =
    * 32.
    */
   private int panelY = screenHeight >= 330 ? MainScreen.screenTop + (270 - panelHeight)
         : screenHeight - 60 - panelHeight; // 面板Y坐标
   /**
    * Start of the 60-pixel band above the panel: MainScreen.bottomY on tall screens, where it
    * equals screenTop, and otherwise the top edge of the screen.
    */
   private int topY = screenHeight >= 330 ? MainScreen.bottomY : 0; // 顶部Y坐标

   /**
    * 渲染方法
    * 重写了父类的render方法，用于绘制信息屏幕
    * @param g Graphics对象，用于绘图
    */
   protected final void render(Graphics g) {
      // stars and itemLevels stay null until nextScene fills them, so drawing has to wait for
      // ready.
      if (!ready) {
         return;
      }

      // 绘制背景面板
      MainScreen.animations[0].drawFrame(g, 11, MainScreen.screenLeft, panelY);

      // 绘制左右两侧图形
      MainScreen.animations[7].drawFrame(g,
            0,
            MainScreen.screenLeft + 18,
            66 + (screenHeight >= 330 ? MainScreen.screenTop : 0));

      MainScreen.animations[7].drawFrame(g,
            1,
            MainScreen.screenLeft + 222,
            66 + (screenHeight >= 330 ? MainScreen.screenTop : 0));

      // 设置裁剪区域并填充颜色
      setClip(g);
      setColor(g, 3485228);
      // Fills the 60-pixel band starting at topY and the 60-pixel band directly below the panel.
      g.fillRect(MainScreen.screenLeft, topY, 264, 60);
      g.fillRect(MainScreen.screenLeft, panelY + panelHeight, 264, 60);

      // 绘制标题图像
      drawImage(g,
            MainScreen.imgTitle,
            (screenWidth - MainScreen.imgTitle.getWidth()) / 2,
            panelY + panelHeight + 36);

      // 获取图形宽度
      int tileWidth = MainScreen.animations[4].getWidth(0);

      // 绘制顶部和底部的图形
      for (int index = 0; index < charsPerRow; index++) {
         // Each pass places one column of tiles. Frame 6 is shifted 12 pixels to the right of
         // frame 1, while frames 0 and 5 share the same spot 6 pixels above the panel bottom.
         MainScreen.animations[4].drawFrame(g,
               1,
               MainScreen.screenLeft + index * tileWidth,
               topY + 60);

         MainScreen.animations[4].drawFrame(g,
               6,
               MainScreen.screenLeft + index * tileWidth + 12,
               topY + 60);

         MainScreen.animations[4].drawFrame(g,
               0,
               MainScreen.screenLeft + index * tileWidth,
               panelY + panelHeight - 6);

         MainScreen.animations[4].drawFrame(g,
               5,
               MainScreen.screenLeft + index * tileWidth,
               panelY + panelHeight - 6);
      }

      // 绘制底部信息栏
      MainScreen.animations[17].drawFrame(g, 13, MainScreen.screenLeft + 30, panelY + panelHeight + 6);
      // The middle slot shows the selected entry's frame, 0 to 9. The slot at +186 then shows
      // frame 10 for level 0, frame 10+level when that level's item is found, and two copies of
      // frame 14 side by side otherwise.
      MainScreen.animations[17].drawFrame(g, selected, MainScreen.screenLeft + 102, panelY + panelHeight + 6);

      // itemFound is indexed as selected + 10*(level-1), so level 1 uses slots 0 to 9 and level 2
      // uses slots 10 to 19; entry 3 at level 2 checks slot 13.
      if (MainScreen.levels[selected] == 0) {
         MainScreen.animations[17].drawFrame(g, 10, MainScreen.screenLeft + 186, panelY + panelHeight + 6);
      } else if (MainScreen.itemFound[selected + 10 * (MainScreen.levels[selected] - 1)]) {
         MainScreen.animations[17].drawFrame(g,
               10 + MainScreen.levels[selected],
               MainScreen.screenLeft + 186,
               panelY + panelHeight + 6);
      } else {
         int markWidth = MainScreen.animations[17].getWidth(14);

         for (int mark = 0; mark < 2; mark++) {
            MainScreen.animations[17].drawFrame(g,
                  14,
                  MainScreen.screenLeft + 186 + mark * markWidth,
                  panelY + panelHeight + 6);
         }
      }

      // 绘制选择箭头
      if (selected != 0) {
         // The entry arrows are hidden at the ends of the 0 to 9 range and the level arrows at the
         // ends of the 0 to 2 range, matching the clamps in nextScene.
         MainScreen.animations[4].drawFrame(g, 9, MainScreen.screenLeft + 18, panelY + panelHeight + 6);
      }

      if (selected != 9) {
         MainScreen.animations[4].drawFrame(g, 10, MainScreen.screenLeft + 18, panelY + panelHeight + 18);
      }

      // 绘制等级标记
      if (MainScreen.levels[selected] != 0) {
         MainScreen.animations[4].drawFrame(g, 11, MainScreen.screenLeft + 174, panelY + panelHeight + 12);
      }

      if (MainScreen.levels[selected] != 2) {
         MainScreen.animations[4].drawFrame(g, 12, MainScreen.screenLeft + 234, panelY + panelHeight + 12);
      }

      // 绘制四个统计项
      for (int index = 0; index < 4; index++) {
         // Lays the four timers out as a 2 by 2 grid relative to screenLeft and topY: index 0 at
         // (12,12), 1 at (84,12), 2 at (12,36) and 3 at (84,36).
         itemX = 12 + (index % 2 == 0 ? 0 : 72);
         itemY = 12 + (index / 2 == 0 ? 0 : 24);

         MainScreen.animations[14].drawFrame(g,
               index,
               MainScreen.screenLeft + itemX,
               topY + itemY);

         MainScreen.animations[6].drawFrame(g,
               10,
               MainScreen.screenLeft + itemX + 24,
               topY + itemY + 6);

         MainScreen.drawNumber(g,
               itemLevels[index],
               3,
               MainScreen.screenLeft + itemX + 36,
               topY + itemY + 6);

         // Draws the found-item score at 24-pixel steps from x 156 with leading zeros suppressed.
         // The hundreds digit appears only when it is 1, the tens when hundreds or tens is
         // nonzero, the units always at 204, and frame 10 at 228. For 15, tens 1 and units 5 are
         // drawn and the hundreds slot stays empty.
         if (index == 0 && stars[3] == 1) {
            MainScreen.animations[16].drawFrame(g,
                  stars[3],
                  MainScreen.screenLeft + 156,
                  topY + 12);
         } else if (index == 1 && (stars[3] != 0 || stars[2] != 0)) {
            MainScreen.animations[16].drawFrame(g,
                  stars[2],
                  MainScreen.screenLeft + 156 + 24,
                  topY + 12);
         } else if (index > 1) {
            MainScreen.animations[16].drawFrame(g,
                  index == 2 ? stars[1] : 10,
                  MainScreen.screenLeft + 156 + (index << 2) * 6,
                  topY + 12);
         }
      }

      // 绘制物品
      drawItem(g, 0);
      // Frame 20 is drawn after entry 0 and before the rest, so it lies above entry 0 but under
      // every other item.
      MainScreen.animations[15].drawFrame(g, 20,
            MainScreen.screenLeft + 90,
            panelY + panelHeight - 120 - 3 + 1);

      for (int order = 0; order < menuOrder.length; order++) {
         drawItem(g, menuOrder[order]);
      }

      // 如果是文本页面
      if (showingText) {
         // The overlay is painted last so that it covers the items: a 216-pixel square filled and
         // then framed by MainScreen.drawFrame.
         setClip(g);
         setColor(g, 3485228);
         g.fillRect(MainScreen.screenLeft + 24, MainScreen.screenTop + 60, 216, 216);
         MainScreen.drawFrame(g, MainScreen.screenLeft + 24, MainScreen.screenTop + 60, 216, 216);
         // row counts lines on this page, while line walks textLines from the first line of
         // pageNo. The loop stops at the end of the text or after linesPerPage rows, so the last
         // page may be short.
         int row = 0;

         setClip(g);
         setColor(g, 16777215);

         // 绘制每行文本
         for (int line = pageNo * linesPerPage;
               line < textLines.length && row < linesPerPage;
               row++, line++) {

            drawString(g,
                  textLines[line],
                  MainScreen.screenLeft + 24 + 6,
                  MainScreen.screenTop + 60 + row * lineHeight + 6);
         }

         // 绘制滚动按钮
         if (pageCount > 1) {
            // Each arrow shows only in a direction where another page exists.
            if (pageNo > 0) {
               MainScreen.animations[4].drawFrame(g,
                     9,
                     MainScreen.screenLeft + 24 + 216 - 12,
                     MainScreen.screenTop + 60 + 216 - 24);
            }

            if (pageNo < pageCount - 1) {
               MainScreen.animations[4].drawFrame(g,
                     10,
                     MainScreen.screenLeft + 24 + 216 - 12,
                     MainScreen.screenTop + 60 + 216 - 12);
            }
         }
      }
   }

   /**
    * 处理下一个场景
    * 重写了父类的nextScene方法，用于处理信息屏幕事件
    */
   protected final GameEngine nextScene() {
      // setSoftKeys returns one soft-key code and closeKey becomes the other: a return of -6 makes
      // the close key -7, and any other value gives -6.
      pageIndex = setSoftKeys(" ", MainScreen.texts[6]);
      closeKey = pageIndex == -6 ? -7 : -6;
      MainScreen.clips[2].start(0);
      // Integer division; with a 24-pixel tile, for example, 264/24 gives 11 columns.
      charsPerRow = 264 / MainScreen.animations[4].getWidth(0);
      lineHeight = smallFont.getHeight() + 3;
      linesPerPage = 204 / lineHeight;

      // These digit arrays are taken once on entry, whereas render keeps reading levels and
      // itemFound directly.
      for (int index = 0; index < 4; index++) {
         itemLevels[index] = MainScreen.makeDigits(MainScreen.timers[index], 4);
      }

      int total = 0;

      // Each found slot among the 20 adds 5, so the total ranges from 0 to 100 and fits the
      // four-element digit array.
      for (int index = 0; index < 20; index++) {
         if (MainScreen.itemFound[index]) {
            total += 5;
         }
      }

      stars = MainScreen.makeDigits(total, 4);
      // Set only after both digit arrays exist, since render reads them as soon as this is true.
      ready = true;

      // 主循环，处理用户输入
      while (!done) {
         tick(200L);
         // The close key ends the loop even while the text overlay is open.
         if (result == closeKey) {
            done = true;
         } else if (result == 35) {
            // 根据等级显示不同的文本
            currentText = MainScreen.levels[selected] == 0
                  ? MainScreen.texts[89 + selected]
                  : (MainScreen.itemFound[selected + (MainScreen.levels[selected] - 1) * 10]
                        ? MainScreen.texts[69 + selected + (MainScreen.levels[selected] - 1) * 10]
                        : MainScreen.texts[16]);

            // The text chosen above is texts[89+selected] for level 0,
            // texts[69+selected+10*(level-1)] for a found item, and texts[16] otherwise; entry 2
            // found at level 2 gives texts[81]. The text is also rebuilt when the overlay closes.
            textLines = wrapText(currentText, 204);
            // Ceiling division: 25 lines at 11 per page give 2 full pages plus 1, so 3.
            pageCount = textLines.length / linesPerPage;
            if (textLines.length % linesPerPage != 0) {
               pageCount++;
            }

            // pageNo resets only when the overlay is opening, not when it closes.
            if (!showingText) {
               pageNo = 0;
            }
            showingText = !showingText;
         } else if (!showingText) {
            // Outside the overlay, resultArg 1 and 6 move the selection, 2 and 5 lower or raise
            // the selected entry's level, and 8 leaves the screen; other values do nothing.
            switch (resultArg) {
            case 1:
               // Decrements first, then clamps back to 0, so the selection never goes below 0.
               selected = --selected < 0 ? 0 : selected;
               break;
            case 2:
               // The level is written into the shared MainScreen.levels and clamped to 0..2, so
               // the change remains after this screen closes.
               MainScreen.levels[selected] = --MainScreen.levels[selected] < 0
                     ? 0
                     : MainScreen.levels[selected];
               break;
            case 5:
               MainScreen.levels[selected] = ++MainScreen.levels[selected] > 2
                     ? (byte) 2
                     : MainScreen.levels[selected];
               break;
            case 6:
               selected = ++selected > 9 ? 9 : selected;
               break;
            case 8:
               done = true;
            }
         } else {
            // Inside the overlay only 1 and 6 act, turning pages within 0 to pageCount-1.
            switch (resultArg) {
            case 1:
               pageNo = --pageNo < 0 ? 0 : pageNo;
               break;
            case 6:
               pageNo = ++pageNo >= pageCount ? pageCount - 1 : pageNo;
            }
         }

         // Clears the handled input so the next pass does not act on it again.
         clearResult();
      }

      // Leaving stops the music started on entry and clears ready, so render draws nothing
      // afterwards.
      MusicPlayer.stop();
      ready = false;
      return null;
   }

   /**
    * 绘制物品
    * @param g Graphics对象，用于绘图
    * @param index 物品索引
    */
   private void drawItem(Graphics g, int index) {
      // Level 1 uses the index itself as the itemFound slot, while levels 0 and 2 both map to
      // index+10. Level 0 never reaches a draw that depends on this slot's found flag.
      int itemIndex = MainScreen.levels[index] == 1 ? index : index + 10;

      // Entries 6 and 7 follow their own rules. Entry 6 draws frame 21 unless its item is found at
      // a nonzero level, in which case it falls through to the generic draw. Entry 7 draws frame 7
      // when found at level 1, frame 17 at level 0 or when not found, and nothing when found at
      // level 2.
      switch (index) {
      case 6:
         if (MainScreen.levels[index] != 0 && MainScreen.itemFound[itemIndex]) {
            break;
         }

         MainScreen.animations[15].drawFrame(g,
               21,
               MainScreen.screenLeft + 90 + 30,
               panelY + panelHeight - 120 - 3 + 1);

         return;
      case 7:
         if (MainScreen.levels[index] == 1 && MainScreen.itemFound[itemIndex]) {
            MainScreen.animations[15].drawFrame(g,
                  7,
                  MainScreen.screenLeft + 90 + 24,
                  panelY + panelHeight - 120 - 3 + 1 + 66);

            return;
         }

         if (MainScreen.levels[index] == 0 || MainScreen.levels[index] > 0 && !MainScreen.itemFound[itemIndex]) {
            MainScreen.animations[15].drawFrame(g,
                  17,
                  MainScreen.screenLeft + 90 + 24,
                  panelY + panelHeight - 120 - 3 + 1 + 66);

            return;
         }
         return;
      default:
         break;
      }

      // In the generic draw the sprite frame equals the itemFound slot, and the position comes
      // from that slot's pair in offsets.
      if (MainScreen.levels[index] > 0 && MainScreen.itemFound[itemIndex]) {
         MainScreen.animations[15].drawFrame(g,
               itemIndex,
               MainScreen.screenLeft + 90 + offsets[itemIndex * 2],
               panelY + panelHeight - 120 - 3 + 1 + offsets[itemIndex * 2 + 1]);
      }
   }
}
