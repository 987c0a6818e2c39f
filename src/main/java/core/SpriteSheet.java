/*
 * Holds one image and a source rectangle per frame, and draw copies a frame's rectangle to the
 * target point. Both factories fill the rectangles through populate, which advances the optional
 * tracker once per sheet, whatever the frame count. frameWidths and frameHeights stay
 * package-visible so that GameEngine.drawTiled can read them.
 */
package core;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import util.RecordStorage;

public final class SpriteSheet {
    private Image image;
    private int unused = 0;
   int[] frameWidths;
   private int[] srcX;
    int[] frameHeights;
    private int[] srcY;

   public final int getFrameWidth(int index) {
      int offset = 0;
      int frame = index;
      SpriteSheet sheet = this;
      int frameWidth;
      return frameWidth = frameWidths[frame];
   }

   public final int getFrameHeight(int index) {
      int offset = 0;
      int frame = index;
      SpriteSheet sheet = this;
      int frameHeight;
      return frameHeight = frameHeights[frame];
   }

   public final void draw(Graphics g, int frame, int x, int y) {
      // Transform 0 draws the region unrotated, and anchor 20 puts its top-left corner at (x, y);
      // frame must be below the row count given to populate.
      g.drawRegion(this.image, this.srcX[frame], this.srcY[frame], this.frameWidths[frame], this.frameHeights[frame], 0, x, y, 20);
   }

   public static SpriteSheet fromResource(String path, short[][] frames, ProgressTracker tracker) {
      SpriteSheet sheet = new SpriteSheet();
      sheet.image = RecordStorage.loadImage(path);
      return populate(sheet, frames, tracker);
   }

   public static SpriteSheet fromBytes(byte[] data, short[][] frames, ProgressTracker tracker) {
      SpriteSheet sheet = new SpriteSheet();
      // Decodes the whole array as one image.
      sheet.image = Image.createImage(data, 0, data.length);
      return populate(sheet, frames, tracker);
   }

   // each frame row is {width, height, srcX, srcY}
   private static SpriteSheet populate(SpriteSheet sheet, short[][] frames, ProgressTracker tracker) {
      sheet.srcX = new int[frames.length];
      sheet.srcY = new int[frames.length];
      sheet.frameWidths = new int[frames.length];
      sheet.frameHeights = new int[frames.length];

      // The row {18, 6, 0, 36} yields an 18 x 6 frame copied from (0, 36).
      for(int i = 0; i < frames.length; ++i) {
         sheet.srcX[i] = frames[i][2];
         sheet.srcY[i] = frames[i][3];
         sheet.frameWidths[i] = frames[i][0];
         sheet.frameHeights[i] = frames[i][1];
      }

      if (tracker != null) {
         tracker.advance();
      }

      return sheet;
   }

    protected SpriteSheet() {}
}
