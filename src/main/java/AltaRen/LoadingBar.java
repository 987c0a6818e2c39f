/*
 * Progress splash that draws a message and a percentage above a one-pixel bar, inside a band
 * centred vertically. The constructor fixes the layout once. Each advance call adds one step out
 * of time, and paint fills the bar in proportion to elapsed/time.
 */
package AltaRen;

import javax.microedition.lcdui.Graphics;
import AltaRen.engine.GameEngine;
import AltaRen.engine.SplashScreen;

public final class LoadingBar extends SplashScreen
{

	public LoadingBar(GameEngine midlet, int _time, String _msg, int regionWidth,
			                        int regionHeight, int portrait, int clipTop) {
		super(midlet, _time);
		width = 168;
		xMargin = 12;
		yPadding = 6;
		progressColor = 0xffff00;
		frameColor = 0xff0000;
		textColor = 0xffffff;
		clipLeft = 0;
		message = _msg;
		time = _time;
		dTime = 0;
		elapsed = 0;
		// The width is measured with 100% appended, so the text keeps one x position as the number
		// grows.
		int tw = (GameEngine.getStringWidth(GameEngine.getFont(), (new StringBuffer()).append(message).append("100%").toString()));
		screenWidth = GameEngine.getScreenWidth();
		wt = width;
		regionLeft = 0;
		ww = (screenWidth - tw) / 2;
		ws = (screenWidth - wt) / 2;
		// Band height is two margins, one text line, the padding and 3 pixels for the bar frame; a
		// 14-pixel font gives 24+14+6+3 = 47.
		wd = (xMargin << 1) + GameEngine.getFont().getHeight() + yPadding + 3;
		regionTop = (GameEngine.getScreenHeight() - wd) / 2;
		hd = regionTop + xMargin;
		hs = hd + GameEngine.getFont().getHeight() + yPadding;
	}


	public final void paint(Graphics g)
	{
		GameEngine.setColorIndex(g, 0);
		g.setClip(regionLeft, regionTop, screenWidth, wd);
		g.fillRect(regionLeft, regionTop, screenWidth, wd);
		GameEngine.setColorIndex(g, frameColor);
		g.drawRect(ws - 1, hs - 1, wt + 1, 2);
		GameEngine.setColorIndex(g, progressColor);
		g.fillRect(ws, hs, (elapsed * wt) / time, 1);
		GameEngine.setColorIndex(g, textColor);
		GameEngine.drawTextAt(g, (new StringBuffer()).append(message).append((elapsed * 100) / time).append("%").toString(), ww, hd);
	}


	public final void advance()
	{
	    if (++elapsed > time) {
			elapsed = time;
		}
	    int deltaPerTenth = (elapsed * 100) / time;
	    
		// time must be positive, because paint and advance both divide by it. With time 500 the
		// percentage rises every 5 calls, and dTime trails it, so refreshScreen runs about once
		// per percent.
		if (deltaPerTenth >= dTime)
		{
			dTime++;
			refreshScreen();
		}
	}
	
	private int width, xMargin, yPadding;
	private int wd, wt, ws, ww, hd, hs, screenWidth, regionLeft, regionTop, clipLeft;
	private int progressColor, frameColor, textColor;
	private int time, dTime, elapsed;
}
