/*
 * Shows a scrolling credits page for a type code from 0 to 3. The constructor picks the text, the
 * layout and an optional photo tile, then wraps the text to 180 pixels. getNext loads sprites and
 * sets dataReceived, which lets onPaint start drawing. It then runs one frame every 150 ms until
 * handleKey sets state to 1; type 2 also exits after 30 frames. onPaint draws only while mHicanv
 * is set: during the first showCanvas()+1 frames of led, and again after a paging key.
 */
package AltaRen;

import javax.microedition.lcdui.Graphics;
import AltaRen.engine.GameEngine;
import AltaRen.engine.SplashScreen;

public final class CreditsScreen extends GameEngine
{

	public CreditsScreen(int _credType)
	{
	    lineHeight = GameEngine.font.getHeight() + 2;
        // A page holds as many lines as fit in 180 pixels, so a 16-pixel font gives a lineHeight
        // of 18 and pages of 10 lines.
        linesPerPage = 180 / lineHeight;
        photoID = -1;
        dataReceived = false;
        led = 0;
        mHicanv = true;
		credType = _credType;
        int stringID = 0;
        switch (credType)
        {
        case 0: // '\0'
			stringID = 1;
            justifyMode = 1;
            photoID = 2;
            break;

        case 1: // '\001'
			stringID = 2;
            justifyMode = 2;
            photoID = 3;
            break;

        case 2: // '\002'
			stringID = 3;
            justifyMode = 2;
            break;

        case 3: // '\003'
			stringID = 4;
            justifyMode = 1;
            break;
        }

		String creditsText = GameScreen.strings[stringID];
        if (credType == 1)
        {
			creditsText = (new StringBuffer()).append("[開發商名稱]*").append(midlet.getAppProperty("MIDlet-Vendor")).append("*www.studio.example").append("**[應用程式名稱]*").append(midlet.getAppProperty("MIDlet-Name")).append("**[版本名稱]*").append(midlet.getAppProperty("MIDlet-Version")).append("**").append(creditsText).toString();
        }
		creditsLines = wrapText(creditsText, 180);
	}


	protected final GameEngine getNext()
	{
		setTexts("", GameScreen.strings[credType != 2 ? 7 : 10]);
        GameScreen.loadSprite(14, (SplashScreen) null);		
        dataReceived = true;
        
        scrollIndex = 0;
		setDepth(-1);
		state = 0;

		while (state != 1)
		{
			led++;
			runFrame(150L);
			// Redraw on every intro frame; after that, paint only when handleKey sets mHicanv
			// again.
			if (led <= GameScreen.showCanvas() + 1)
				mHicanv = true;
			else
				mHicanv = false;

			if (eventParam != 0 || eventCode != 0)
			{
				handleKey();
				clearEvent();
			}

			if (credType == 2 && led > 30)
				break;
		}
		mHicanv = true;
    
		if (credType == 3)
        {
			showDialog(1, GameScreen.strings[5]);
        }
		return null;
	}


	private void handleKey()
	{
		// key code -7 leaves the screen directly
		if (eventCode != -7)
		{
			switch (eventParam)
			{
			case 1:
			case 2:
				// Paging back stops at the first line: from 15 with 10-line pages it goes to 5,
				// and from 10 or less it goes to 0.
				scrollIndex = scrollIndex > linesPerPage ? scrollIndex - linesPerPage : 0;
				mHicanv = true;
				break;

			case 5:
			case 6:
				// Paging forward only moves when the next page starts inside the text: with 25
				// lines and 10-line pages, 0 goes to 10, then 20, and 20 stays.
				scrollIndex = scrollIndex + linesPerPage < creditsLines.length ? scrollIndex + linesPerPage : scrollIndex;
				mHicanv = true;
				break;

			case 8:
				state = 1;
				break;
			}
		}
		else
		{
			state = 1;
		}
	}


	protected final void onDraw(Graphics g)
	{
		GameScreen.drawSelection(g, -1, credType != 2 ? 1 : 3);
	}


	protected final void onResize()
	{
		GameScreen.updateLayout();
	}


    protected final void onPaint(Graphics g)
    {
    	if (!dataReceived)
        {
    		return;
        }

        if (mHicanv)
        {
			GameScreen.sprites[12].drawTile(g, 0, GameScreen.offsetX - 12, GameScreen.offsetY - 12);

			GameScreen.drawMenuItem(g, led, true);
			if (led > GameScreen.getItemCount())
			{
				GameScreen.drawProgressBar(g, GameScreen.offsetX + 12, GameScreen.offsetY + 6, 216, 240, 5, led - GameScreen.getItemCount(), 0, true);
	        }
    
			// Photo, arrows and text appear only after the intro frames. The up arrow shows when
			// an earlier page exists, and the down arrow when lines remain past this page.
			if (led > GameScreen.showCanvas())
			{
				if (photoID != -1) {
					GameScreen.sprites[18].drawTile(g, photoID, (int) (GameScreen.offsetX + 72), GameScreen.offsetY + 18);
                }

				if (scrollIndex >= linesPerPage) {
					GameScreen.sprites[2].drawTile(g, 21, GameScreen.offsetX + 210, GameScreen.offsetY + 12);
                }

				if (scrollIndex + linesPerPage < creditsLines.length)
                {
					GameScreen.sprites[2].drawTile(g, 22, GameScreen.offsetX + 210, GameScreen.offsetY + 228);
                }

				scrollText(g, creditsLines);
            }
        
			GameScreen.drawBackground(g);
        }
    }


	private void scrollText(Graphics g, String text[])
	{
		setClipToScreen(g);
        
        for (int i = 0; i < linesPerPage; i++)
        {
			if (scrollIndex + i < text.length)
            {
				drawOutlinedText(g, text[scrollIndex + i],
						justifyMode == 1 ? GameScreen.offsetX + 30 : (GameEngine.getScreenWidth() - GameEngine.getStringWidth(getFont(), text[scrollIndex + i])) / 2,
						GameScreen.offsetY + 54 + i * lineHeight, 0, 0xdc37);
            }
        }
	}

    private volatile int state;
	private int lineHeight, scrollIndex, photoID = -1;
    private boolean dataReceived, mHicanv;
    private int led;
    private String creditsLines[];

    private int credType, justifyMode, linesPerPage;


}
