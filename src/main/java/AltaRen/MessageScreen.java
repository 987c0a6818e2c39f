/*
 * Shows a sequence of messages in a ScrollBox: a panel animates in, the texts are paged through,
 * and the panel animates out before getNext returns null. Each constructor entry has the form
 * kind&text; kind 0 aligns the box with 1 and any other kind with 2, and the kind also sets the
 * icon. returnCode is a stage counter. Stage 0 grows scrollY up to the item count, stage 1 handles
 * paging and skipping, and stage 2 shrinks scrollY to 0, then restores the saved
 * GameScreen2.state7 and the sound.
 */
package AltaRen;

import javax.microedition.lcdui.Graphics;

import AltaRen.engine.GameEngine;
import AltaRen.engine.SoundPlayer;

public final class MessageScreen extends GameEngine
{
	private String[] messages;

	private int[] messageKinds = {0, 1};
	private int messageIndex;

	private ScrollBox okButton = new ScrollBox((byte) 1,
			GameScreen.offsetX + 12, GameScreen.offsetY + 198, 216, 48,
			"", 4, (byte) 0,
			-6);

	private int scrollY = 0, returnTo, returnCode;

	private boolean started;

	MessageScreen(String[] messages)
	{
		this(messages, -1);
	}

	MessageScreen(String[] messages, int returnTo)
	{
		//Split each entry into its kind and its text, separated by a '&'
		this.messages = new String[messages.length];
		messageKinds = new int[messages.length];

		for (int i = 0; i < messages.length; i++)
		{
			String[] messageBits = GameEngine.splitString(messages[i], '&');
			// parseInt throws if the part before '&' is not an integer.
			messageKinds[i] = Integer.parseInt(messageBits[0]);
			this.messages[i] = messageBits[1];
		}

		this.returnTo = returnTo;
	}

	protected final void onPaint(Graphics g)
	{
		if (!started)
			return;

		GameScreen.drawMenuItem(g, scrollY, true);
		okButton.paint(g);
		GameScreen.drawBackground(g);
	}

	protected final void onDraw(Graphics g)
	{
		GameScreen.drawSelection(g, -1, 2);
	}

	protected final GameEngine getNext()
	{
		// With returnTo -1, music is held now and released at the end; otherwise it is stopped and
		// later restarted with playMusic(returnTo).
		if (returnTo != -1)
			SoundPlayer.stopActive();
		else SoundPlayer.hold();

		GameScreen.loadSprite(14, null);
		int oldMode = GameScreen2.state7;
		GameScreen2.state7 = 7;
		setTexts("", GameScreen.strings[11]);

		while (true)
		{
			runFrame(150L);

			if (!started)
				started = true;

			switch (returnCode)
			{
			case 0:
				if (++scrollY > GameScreen.getItemCount())
				{
					scrollY = GameScreen.getItemCount();
					okButton.setText(messages[messageIndex]);
					okButton.setAlign(messageKinds[messageIndex] == 0 ? (byte) 1 : (byte) 2);
					okButton.setIcon(messageKinds[messageIndex]);
					okButton.start();

					returnCode++;
				}
				break;

			case 1:
				// Stage 2 starts only after every message is used up and the box reports it has
				// finished.
				if (messageIndex >= messages.length && okButton.isFinished())
					returnCode++;

				okButton.tick();

				switch (eventParam)
				{
				case 8:
					if (okButton.isArrowVisible())
					{
						if (okButton.canScrollDown())
							okButton.scrollDown();
						else if (++messageIndex < messages.length)
						{
							okButton.setText(messages[messageIndex]);
							okButton.setAlign(messageKinds[messageIndex] == 0 ? (byte) 1 : (byte) 2);
							okButton.setIcon(messageKinds[messageIndex]);
						}
						else okButton.restart(false);
					}
					break;
				}

				// Code -7 skips the remaining messages by moving messageIndex past the end.
				if (eventCode == -7)
				{
					if (messageIndex < messages.length)
					{
						okButton.restart(false);
						messageIndex = messages.length;
					}
				}

				clearEvent();
				break;

			case 2:
				if (--scrollY < 0)
				{
					scrollY = 0;
					returnCode++;

					GameScreen2.state7 = oldMode;
					started = false;

					if (returnTo != -1)
						GameScreen.playMusic(returnTo, 0);
					else
					{
						SoundPlayer.release();
						// The volume is restored as level times cellStep.
						SoundPlayer.setVolume(GameScreen.level * GridMetrics.cellStep);
					}

					return null;
				}
			}
		}
	}
}
