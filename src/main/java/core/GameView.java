/*
 * Canvas that paints the current screen and forwards keys, visibility and size changes to
 * GameEngine. Each paint fills the background, then draws the current screen's subScreen, the
 * screen itself and any overlay; an Exception while painting is dropped, so that frame stays
 * incomplete.
 */
package core;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas {
  private int pressedKeys;
  private int releasedKeys;

  public final void paint(Graphics g) {
    try {
      // -1 means no fill; the fill reaches 2 px past every edge.
      if (GameEngine.currentScreen.background != -1) {
        g.setClip(-2, -2, GameEngine.canvas.getWidth() + 4, GameEngine.canvas.getHeight() + 4);
        g.setColor(GameEngine.currentScreen.background);
        g.fillRect(-2, -2, GameEngine.canvas.getWidth() + 4, GameEngine.canvas.getHeight() + 4);
      }
      g.setFont(GameEngine.font);
      if (GameEngine.currentScreen.subScreen != null)
        GameEngine.currentScreen.subScreen.drawScreen(g);
      GameEngine.currentScreen.drawScreen(g);
      if (GameEngine.overlay != null)
        GameEngine.overlay.drawScreen(g);
    } catch (Exception ignored) {
    } catch (Throwable t) {
      throw t;
    }
  }

  protected final void keyPressed(int keyCode) {
    int action;
    try {
      action = this.getGameAction(keyCode);
    } catch (Exception e) {
      action = 0;
    }
    // Records bit 1 << action, with action 0 used when getGameAction throws.
    this.pressedKeys |= 1 << action;
    GameEngine.currentScreen.onPress(keyCode, action);
  }

  protected final void keyReleased(int keyCode) {
    int action;
    try {
      action = this.getGameAction(keyCode);
    } catch (Exception e) {
      action = 0;
    }
    this.releasedKeys |= 1 << action;
    GameEngine.currentScreen.onRelease();
  }

  /**
   * State 2 makes tick wait until showNotify sets it back to 1.
   */
  protected final void hideNotify() {
    if (GameEngine.getCanvas() == this) {
      GameEngine.setState(2);
    }
  }

  protected final void showNotify() {
    GameEngine.setState(1);
  }

  protected final void sizeChanged(int w, int h) {
    GameEngine.setPendingSize(w, h);
  }

  GameView() {
      // Passing false keeps key events flowing to keyPressed and keyReleased.
      super(false);
    this.setFullScreenMode(true);
  }
}
