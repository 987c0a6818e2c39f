/*
 * Draws a number using up to six digit frames from a sprite sheet. setNumber fills digits within
 * the first digitCount slots, padding higher slots with 0, and marks later slots -1. render draws
 * left to right, starting at the width and height fields and moving by each frame's width.
 */
package Prinoto.ui;

import javax.microedition.lcdui.Graphics;

//显示数字
public final class NumberDisplay extends EmptyFrameCursor {

	private int[] digits;

	public NumberDisplay(SpriteSheet sheet, int baseFont, int x, int y) {
		setSheet(sheet);
		setPosition(x, y);
		digits = new int[6];
	}

	public final void setNumber(int value, int min, int digitCount, final int alignment) {
		
		for (int i = digitCount; i < digits.length; ++i) {
			digits[i] = -1;
		}
		// With value 42 and digitCount 4, digits become [0,0,4,2,-1,-1]. Higher digits that do not
		// fit are lost, so 12345 with 3 slots shows 345.
		while (--digitCount >= 0) {
			digits[digitCount] = value % 10; //当前数字取余求余数后即百、十或个位
			if ((value /= 10) == 0) {         //全部都算完，value出来值为0
				break;
            }
		}

		while (--digitCount >= 0) { // 其餘高位補 0
			digits[digitCount] = 0;
		}
	}

	public final void render(Graphics g) {
		int x = width;
		for (int i = 0; i < digits.length; ++i) {
			int n = digits[i];
			if (n != -1) {
				sheet.drawFrame(g, n, x, height);
				x += sheet.getWidth(n);
			}
		}
	}
}
