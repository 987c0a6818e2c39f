package AltaRen;

import javax.microedition.lcdui.Graphics;
import AltaRen.engine.GameEngine;

final class ScrollBox
{
    /** the coordinates of the box */
    private int x, y;
    /** the dimensions of the box (in pixels) */
    private int width, height;
    private int textX, textY;
    /**
     * the alignment of the box (1 = left, default)
     */
    private byte align = 1;
    /** the number of ticks the box builds up before the text is shown */
    private int duration;
    /** the box style passed on to the progress bar painter */
    private byte style;
    /** the elapsed ticks */
    private int elapsed;
    /** contains the box text */
    private String[] lines;
    /** the number of text lines visible in the box */
    private int lineHeight;
    /** the index of the topmost line visible in the info box */
    private int scrollTop;
    /** if true a blinking marker is painted */
    private boolean arrowVisible;
    /** the scroll box goes through several phases, see the phase constants */
    private byte phase;
    /** indicates if the current game box is a success or a failure */
    private boolean success;
    private int icon;

    private static final byte PHASE_INACTIVE  = 0;
    private static final byte PHASE_BUILDUP   = 1;
    private static final byte PHASE_FULFILLED = 2;
    private static final byte PHASE_FAILED    = 3;


    public ScrollBox(byte align, int x, int y, int width, int height, String text, int duration, byte boxStyle)
    {
        // Only position, text and box style are taken from the arguments. The box is always 216x48
        // and builds up over 9 ticks.
        init(align, x, y, 216, 48,
             9, boxStyle, 0);
        this.setText(text);
    }

    /**
     * <u>Attention:</u> ignores align and box style!!!
     */
    public ScrollBox(byte align, int x, int y, int width, int height, String text, int boostState, byte boxStyle, int dx)
    {
        // The box is always left-aligned with style 0 and takes 4 ticks. Its text area is 6 pixels
        // shorter than the box.
        init((byte) 1, x, y, 216, 48,
             4, (byte) 0, -3 * 2);
        this.setText(text);
    }
    public final void setIcon(int i)
    {
        icon = i;
    }

    /**
     * @see ScrollBox#setAlign
     */
    public final void setAlign(byte align)
    {
        // With align 1 the text starts 48 pixels in, leaving room for the left icon. Otherwise it
        // starts 12 pixels in.
        this.align = align;
        if (this.align == 1)
        {
            textX = 12 * 4;
        } else {
            textX = 12;
        }
    }


  private void init (byte align, int x, int y, int width, int height,
                     int duration, byte style, int addOnHeight)
  {
      this.align = align;
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
      this.duration = duration;
      // This is the number of whole text rows that fit, at least 1. With 12-pixel fonts, 48/12
      // gives 4 rows, or 42/12 gives 3 with the -6 add-on.
      this.lineHeight =
          Math.max(1, (height + addOnHeight) / GameEngine.getFontHeight(true));
      // This centres the rows vertically, using at least 1 pixel. For example, (42-36)/2 gives 3.
      textY =
          Math.max(1,
                   (height + addOnHeight -
                    lineHeight * GameEngine.getFontHeight(true)) / 2);
      this.style = style;
      this.setAlign(align);
      this.phase = PHASE_INACTIVE;
      resetCounters();
  }

    /**
     * Sets the text to be shown in the box; does not yet paint it.
     * This method resets  <code>scrollTop</code> to zero, which means that
     * the text is always shown starting from the first line.
     *
     * @param text the text to be painted
     */
    public final void setText(String text)
    {
        // This reserves 60 pixels for margins and icon, so a 216-pixel box wraps at 156.
        int lineWidth = width - 12 * 5;
        lines = GameEngine.wrapText(text, lineWidth);
        scrollTop = 0;
    }

    /**
     * @return true if the blinking marker is shown
     */
    public final boolean isArrowVisible()
    {
        return arrowVisible;
    }

    /** scroll info box one page up */
    public final void scrollUp()
    {
        if (scrollTop > 0)
            scrollTop -= lineHeight;
    }

    /** scroll the info box one page down */
    public final void scrollDown()
    {
        if (canScrollDown())
            scrollTop += lineHeight;
    }

    /**
     * @return true if scroll down will work (false if all lines are visible anyway)
     */
    public final boolean canScrollDown ()
    {
        // Pages start at 0, lineHeight, and so on. With 10 lines and 4 rows, the tops are 0, 4 and
        // 8.
        return (scrollTop+lineHeight < lines.length);
    }

    /** current box is restarted as a failure (timing reset, phase kept) */
    public final void restart (boolean success)
    {
        this.success = false;
        resetCounters();
    }


    private boolean isIdle ()
    {
        return (phase==PHASE_INACTIVE); // game box inactive
    }

    public final boolean isFinished()
    {
        return (phase==PHASE_FAILED);
    }

    /**
     * resets timing and removes the marker
     */
    private void resetCounters ()
    {
        elapsed = 0;
        arrowVisible = false;
    }

    public final void start()
    {
        this.phase = PHASE_BUILDUP;
        this.success = true;
        resetCounters();
    }

    public final void tick ()
    {
        if (isIdle() || isFinished())
            return;

        elapsed++;
        // The phase changes only on the exact tick. Afterwards a fulfilled box keeps counting, and
        // that count drives the blinking.
        if (elapsed == duration)
        {
            phase =
                success
                ? PHASE_FULFILLED
                : PHASE_FAILED;
            this.arrowVisible = (phase==PHASE_FULFILLED);
        }
    }

    public final void paint (Graphics g)
    {
        if (isIdle() || isFinished())		//да не се показва само текста без квадратчето
            return;

        GameScreen.drawProgressBar(g, x, y, width, height,
                         duration, elapsed, style, success);

        // The text appears from the tick after build-up ends, and only for fulfilled boxes,
        // because failed ones return early.
        if (elapsed > duration)
        {
            if(align == 1)
                GameScreen.sprites[9].drawTile(g, icon,x + 3, y + 3);
            else
                GameScreen.sprites[9].drawTile(g, icon,x + width -(GameScreen.sprites[9].getTileWidth(icon) + 3), y + 3);
            int color = g.getColor();
            g.setColor(0xff00);	//green
            for (int i=scrollTop; (i<scrollTop+lineHeight) && (i < lines.length); i++)
                GameEngine.drawTextAt(g, lines[i], x + textX, y + textY +
                                GameEngine.getFontHeight(true) * (i - scrollTop));
            g.setColor(0x56b612);
            // The marker is visible for two ticks and hidden for two.
            if (arrowVisible && (elapsed/2) % 2 == 0)
            g.fillArc(x + width - 12 , y + height - 12, 6,6, 0, 360);
            g.setColor(color);
        }
    }
}
