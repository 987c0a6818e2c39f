/*
 * Abstract base for multi-part sprites whose collision, targeting and distance checks run over an
 * array of FlashBar children rather than the sprite itself. The static create factory picks one of
 * two name and layout tables by type code, loads the tile sets and wraps them in a BossShip or
 * Boss. distanceTo records the index of the nearest enabled child, and getSelectedChild reads that
 * index back, so it should follow a distanceTo call. Subclasses supply update and isEnabled2 and
 * fill children2.
 */
package AltaRen;

import javax.microedition.lcdui.Graphics;
import AltaRen.engine.SplashScreen;
import AltaRen.engine.TileSet;

abstract class WidgetGroup extends ChaserSprite
{
  protected int state;
  protected TileSet[] items;
  /**
   * Parts that collisions and distances are measured against; while null, isTargetable is false,
   * getSelectedChild and collidesWith report nothing, and distanceTo returns Integer.MAX_VALUE.
   */
  protected FlashBar[] children2;
  /**
   * Index into children2 of the child found nearest by the last distanceTo call, or -1 when none
   * qualified; it holds the default 0 before any call.
   */
  private int nearestIndex;
  protected DrawTarget host;

  protected WidgetGroup(TileSet[] tiles, DrawTarget host)
  {
    // The first tile set also serves as the group's own sprite image, so tiles must be non-empty.
    super(tiles[0], (byte)1, 0);
    this.host = host;
    items = tiles;

    state = 0;
  }

  public abstract void update();

  public final boolean isTargetable()
  {
    // Targetable only when the group itself is enabled and at least one child is enabled.
    if (isEnabled())
    {
      boolean flag = false;
      if (children2 != null)
        for (int i = 0; i < children2.length; i++)
        {
          if (!children2[i].isEnabled())
            continue;
          flag = true;
          break;
        }
      if (flag)
        return true;
    }
    return false;
  }

  public static final WidgetGroup create(int type, DrawTarget host, SplashScreen splash)
  {
    int mut = 0,i;
    // Type 24 selects the second table; 22 and every other code fall back to the first.
    switch(type)
    {
      case 22:mut = 0;
        break;
      case 24:
        mut = 1;
    }

    TileSet[] tiles = new TileSet[spriteNames[mut].length];
    // each tile set gets up to three load attempts
    for (i = 0; i < tiles.length; i++)
      for (int j = 0; (tiles[i] == null) && (j < 3); j++)
        tiles[i] = TileSet.createFromPath(spriteNames[mut][i], spriteLayouts[mut][i], splash);
    // Types 22, 23 and 25 all build a BossShip; any other code yields null.
    switch (type)
    {
    case 22:
      return new BossShip(tiles, host);
    case 23:
      return new BossShip(tiles, host);
    case 24:
      return new Boss(tiles, host);
    case 25:
      return new BossShip(tiles, host);
    }
    return null;
  }

  protected static void drawMarker(Graphics graphics, int frame, int x, int y)
  {
    // Draws three of the four phases and skips (frame + 1) % 4: frame 5 gives phases 1, 3 and 0,
    // so tiles 6, 8 and 5, each shifted by its wobbleTable row. A negative frame would give
    // negative remainders, so frame is expected to be non-negative.
    int i = frame % 4;
    int j = (frame + 2) % 4;
    int k = (frame + 3) % 4;
    GameScreen.sprites[6].drawTile(graphics, i + 5, x + GameScreen2.wobbleTable[i][0], y + GameScreen2.wobbleTable[i][1]);
    GameScreen.sprites[6].drawTile(graphics, j + 5, x + GameScreen2.wobbleTable[j][0], y + GameScreen2.wobbleTable[j][1]);
    GameScreen.sprites[6].drawTile(graphics, k + 5, x + GameScreen2.wobbleTable[k][0], y + GameScreen2.wobbleTable[k][1]);
  }

  public final ChaserSprite getSelectedChild()
  {
    if ((children2 == null) || (nearestIndex == -1) || (children2[nearestIndex] == null) || (!children2[nearestIndex].isEnabled()))
      return null;
    return children2[nearestIndex];
  }

  public abstract boolean isEnabled2();

  public boolean collidesWith(ChaserSprite other)
  {
    if (children2 == null)
      return false;
    for (int i = 0; i < children2.length; i++)
    {
      // Against kind 5 every child counts, even disabled ones; other kinds only hit enabled
      // children.
      if (other.kind == 5)
      {
        if (children2[i].collidesWith(other))
          return true;
      }
      else if ((children2[i].isEnabled()) && (children2[i].collidesWith(other)))
        return true;
    }
    return false;
  }

  public final int distanceTo(ChaserSprite other)
  {
    // Returned unchanged, with nearestIndex at -1, when no child is non-null and enabled.
    int i = 2147483647;
    this.nearestIndex = -1;
    if (children2 == null)
      return i;
    for (int j = 0; j < children2.length; j++)
    {
      int k;
      // Squared distance without a root: a child at (10,20) against (13,24) scores 9 + 16 = 25.
      // The strict comparison keeps the first child on ties.
      if ((children2[j] == null) || (!children2[j].isEnabled()) || ((k = Math.abs((children2[j].getX() - other.getX()) * (children2[j].getX() - other.getX())) + Math.abs((children2[j].getY() - other.getY()) * (children2[j].getY() - other.getY()))) >= i))
        continue;
      i = k;
      this.nearestIndex = j;
    }
    return i;
  }

  /**
   * Indexed as [table][tile set][frame] with four shorts each, parallel to spriteNames, and passed
   * as is to TileSet.createFromPath.
   */
  private static short[][][][] spriteLayouts = { { { {210, 120, 0, 0}, { 18,   6,   6, 144 }, { 18,   6,  24, 144 }, { 18,   6,  42, 144 }, { 18,   6,  60, 144 }, { 18,   6,  78, 144 }, { 18,   6,  96, 144 }, { 6,  12,   0, 144 }, { 54,  36, 156, 120 }, { 78,  24,   0, 120 }, { 78,  24,  78, 120 } }, { { 78,  24,   0,   0 }, { 78,  24,   0,  24 }, { 54,  30,  78,   0 } }, { { 18,  24,   0,   0 }, { 18,  24,  18,   0 }, { 18,  24,  36,   0 }, { 18,  24,  54,   0 }, { 18,  24,  72,   0 } }, { { 216, 138,   0,   0 } } }, { { { 42,  192,   0,   0 }, { 42,  192,  42,   0 }, { 18,  156,  84,   0 }, { 6,   36, 102,   0 }, { 12,   6, 108,   0 }, { 6,    6, 132,   0 }, { 24,   66, 108,   6 }, { 12,   6, 120,   0 }, { 6,    6, 138,   0 }, { 24,  66, 132,   6 }, { 6,    6,  84, 180 }, { 6,    6,  90, 180 }, { 36,  96, 102,  72 }, { 6,    6,  84, 162 }, { 6,    6,  90, 162 }, { 6,   12,  84, 168 }, { 6,   12,  90, 168 }, { 6,   12,  96, 168 }, { 6,   12, 102, 168 }, { 6,   12, 108, 168 }, { 6,   12, 114, 168 }, { 6,   12, 120, 168 }, { 6,   12, 126, 168 } }, { { 12,   6,   0,   0 }, { 6,   6,  24,   0 }, { 24,  72,   0,   6 }, { 12,   6,  12,   0 }, { 6,   6,  30,   0 }, { 24,  72,  24,   6 }, { 6,    6,  36,   0 }, { 6,   6,  48,   0 }, { 24,  72,  48,   6 }, { 6,   6,   42,   0 }, { 6,  6,   54,   0 }, { 24, 72,   72,   6 }, { 36, 96,    0,  78 }, { 36, 96,   36,  78 } }, { { 18,  24,   0,   0 }, { 18,  24,  18,   0 }, { 18,  24,  36,   0 }, { 18,  24,  54,   0 }, { 18,  24,  72,   0 } }, { { 18,  24,   0,   0 }, { 18,  24,  18,   0 }, { 36,  42,   0,  24 }, { 18,  24,  36,   0 }, { 18,  24,  36,  24 } } } };

  private static String[][] spriteNames = { { "tb1n", "tb1e", "tfx01", "tbs" }, { "tb2n", "tb2e", "tfx01", "tfx02" } };
}
