/*
 * Plays a fixed loading animation. getNextScreen runs a 50-step loop that advances frame and stage
 * and passes a per-step delay to tick. drawScreen reads the same fields to layer sprites according
 * to stage. Pointer input jumps straight to the last frame. When the loop ends the image is
 * released, and drawScreen stops drawing because running is false.
 */
package util;

import javax.microedition.lcdui.Graphics;

import core.GameEngine;
import core.SpriteSheet;

public final class LoadingScreen extends GameEngine {

   private SpriteSheet loadingImage;
   private int imageX;
   private int imageY;
   private boolean running;

   /**
    * Each of the 45 rows (indices 0-44) gives a loadingImage frame and then x and y offsets from
    * the centred origin. drawScreen clamps frame to 44, so the last row holds once the animation
    * passes it.
    */
   private static final int[][] frameOffsets = {
      // type, x, y
      { 1, -60, -12 },
      { 1, -42,  -6 },
      { 1, -24,   6 },
      { 2,  -6,  18 },
      { 1,   0,  12 },
      { 3,   6,   6 },
      { 1,  12,  12 },
      { 2,  18,  18 },
      { 1,  24,  12 },
      { 3,  30,   6 },
      { 1,  36,  12 },
      { 2,  42,  18 },
      { 1,  48,  12 },
      { 3,  54,   6 },
      { 1,  60,  12 },
      { 2,  66,  18 },
      { 1,  66,  12 },
      { 3,  66,   6 },
      { 1,  66,  12 },
      { 2,  66,  18 },
      { 4,  60,  12 },
      { 5,  54,   6 },
      { 6,  48,  -6 },
      { 6,  54,   0 },
      { 6,  48,  -6 },
      { 6,  54,   0 },
      { 6,  48,  -6 },
      { 5,  54,   6 },
      { 4,  60,  12 },
      { 2,  66,  18 },
      { 1,  48,  12 },
      { 3,  36,   6 },
      { 1,  24,  12 },
      { 2,  12,  18 },
      { 1,   6,  12 },
      { 2, -12,  18 },
      { 1, -12,  12 },
      { 3, -12,   6 },
      { 1, -12,  12 },
      { 2, -12,  18 },
      { 1, -12,   0 },
      { 1,  -6, -18 },
      { 3,   0, -30 },
      { 1,  11, -12 },
      { 1,  11,   0 }
   };

   /**
    * These are offsets for frame 0 during stage 1, one row per frame from frame 29 on. For
    * example, frame 31 picks row 2 and draws it 84 right of its resting place, and it settles at 0
    * from frame 35.
    */
   private static final int[][] progressOffsets = {
      {  162, 0 },
      {  126, 0 },
      {   84, 0 },
      {   42, 0 },
      {   18, 0 },
      {    6, 0 },
      {    0, 0 }
   };

   private int stage;
   private int frame;
   private byte flags = 0;
   private SpriteSheet progressImage;

   public LoadingScreen() {
      this((byte) 0);
   }

   private LoadingScreen(final byte flags) {

   }

   protected final GameEngine getNextScreen() {

      // 実行画面背景色を白に
      super.setBackground(0xFFFFFF);

      // Each row describes one frame of the sheet. Frame 0 is the large image used for centring,
      // values 1-6 come from frameOffsets, and frames 7-11 are the pieces drawn at i + 7 in stage
      // 2.
      loadingImage = SpriteSheet.fromResource(
        "j_loading.png",
        new short[][] {
          { 144,   30,   0,   0 },
          {   6,    6, 144,   0 },
          {   6,    6, 150,   0 },
          {   6,    6, 156,   0 },
          {   6,   12, 144,   6 },
          {  12,   12, 144,  18 },
          {  12,   24, 156,   6 },
          {  18,    6,   0,  36 },
          {  18,    6,  18,  36 },
          {  18,    6,  36,  36 },
          {  18,    6,  54,  36 },
          {  18,    6,  72,  36 }
        }, null);

      // Centres frame 0. For example, a 240 by 320 screen gives imageX 48 and imageY 145.
      imageX = (width - loadingImage.getFrameWidth(0)) / 2;
      imageY = (height - loadingImage.getFrameHeight(0)) / 2;

      // The same flag bit guards both loading and drawing, so drawScreen never touches an unloaded
      // progress sheet.
      if ((flags & 1) > 0) {
         progressImage = SpriteSheet.fromResource(
           "j_loading_sc.png",
           new short[][] {
             { 78, 18,  0,  0 },
             { 78, 18,  0, 18 },
             { 78, 18,  0, 36 },
             { 78, 18,  0, 54 },
             { 78, 18,  0, 72 }
           }, null);
      }

      running = true;

      int step = 100;
      // Without a skip, frames 0-43 use step 100. Frames 44-48 use 250, because the switch at
      // frame 44 changes the step before that tick, and the last pass uses 2000 to hold the final
      // picture.
      for (int i = 0; i < 50; i++) {
         // 入力があればアニメーションを飛ばす
         if (pointerX != 0) {
            clearPointer();
            // 最終フレームへ
            i = frame = 49;
            // 最終段階の表示
            stage = 2;
         }

         switch (frame) {
            case 29:
               stage = 1;
               break;
            case 44:
               stage = 2;
               step = 250;
               break;
            default:
               break;
         }

         if (i == 49) {
            step = 2000;
         }

         tick(step);

         frame++;
      }

      // This is cleared before the image is released, so drawScreen returns early instead of
      // drawing from a null sheet.
      running = false;
      loadingImage = null;

      return null;
   }

   protected final void drawScreen(Graphics g) {
      if (!running) {
         return;
      }
      int i;

      // Cases fall through on purpose: stage 2 also draws the stage 1 and stage 0 layers beneath
      // it.
      switch (stage) {
         case 2:
            // This index is 0 at frame 44 and clamped at 4, selecting sheet frames 7-11. After a
            // skip, frame is 49, so frame 11 shows at once.
            i = (frame - 44) > 4 ? 4 : (frame - 44);
            // 文字
            loadingImage.draw(g, i + 7,
               imageX + 144,
               imageY + 18);
            // プログレスバー
            if ((flags & 1) > 0) {
              progressImage.draw(g, i,
                 imageX + 66, imageY + 30);
            }
         case 1:
            i = (frame - 29) > (progressOffsets.length - 1) ?
                  (progressOffsets.length - 1) : (frame - 29);
            loadingImage.draw(g, 0,
               imageX + progressOffsets[i][0],
               imageY + progressOffsets[i][1]);
         case 0:
            i = frame > 44 ? 44 : frame;
            loadingImage.draw(g,
               frameOffsets[i][0],
               imageX + frameOffsets[i][1],
               imageY + frameOffsets[i][2]);
            break;
      }
   }
}
