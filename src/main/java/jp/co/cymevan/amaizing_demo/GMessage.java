/*
 * Message window built on HpExLib_AdventureMessage. The constructor builds a 12-entry colour table
 * and registers each entry with the base class. drawMessage wraps the base drawing with GMain's
 * window, title bar and wait marker, all at y 658.
 */
package jp.co.cymevan.amaizing_demo;

import jp.co.cymevan.adventure.HpExLib_AdventureMessage;

public class GMessage extends HpExLib_AdventureMessage {
	
	// メインクラス
	private GMain gMain;
	
	// 色配列
	public 	int		color[];
	public final static int COLOR_BLACK		= 0;
	public final static int COLOR_WHITE		= 1;
	public final static int COLOR_RED		= 2;
	public final static int COLOR_BLUE		= 3;
	public final static int COLOR_GREEN		= 4;
	public final static int COLOR_YELLOW	= 5;
	public final static int COLOR_SKY		= 6;
	public final static int COLOR_PINK		= 7;
	public final static int COLOR_BROWN		= 8;
	public final static int COLOR_PURPLE	= 9;
	public final static int COLOR_GRAY		= 10;
	public final static int COLOR_DARKRED	= 11;
	
	// コンストラクタ
	GMessage(GMain _gMain, int _max, int _string_max, int _font_size, int _font_x_size, int _font_y_size) {
		super(_gMain.g, _gMain.gAp, _max, _string_max, _font_size, _font_x_size, _font_y_size);
		
		// 色パラメータセット
		int[] _colors = new int[12];
		// Entries are RGB only; the loop below ORs in 0xff000000 for full alpha.
		_colors[COLOR_WHITE] 	= 0x00ffffff;
		_colors[COLOR_RED]		= 0x00ff0000;
		_colors[COLOR_BLUE]		= 0x000000ff;
 		_colors[COLOR_GREEN]	= 0x0000ff00;
 		_colors[COLOR_YELLOW]	= 0x00ffff00;
 		_colors[COLOR_SKY]		= 0x0000b4ff;
 		_colors[COLOR_PINK]		= 0x00ff0af0;
 		_colors[COLOR_BROWN]	= 0x00f064f0;
 		_colors[COLOR_PURPLE]	= 0x00f00af0;
 		_colors[COLOR_GRAY]		= 0x00808080;
 		_colors[COLOR_DARKRED]	= 0x0082264d;
		_colors[COLOR_BLACK]	= 0x00000000;
		color = _colors;
		
		gMain = _gMain;
		
		// Text defaults to table index 0.
		defaultColor = COLOR_BLACK;
		
		// 色表のカラーセット
		for (int i = 0; i <= 11; i++) {
			// The loop bound 11 matches the 12 entries of _colors.
			this.setColor(i, 0xff000000 | color[i]);
		}
	}
	
	public void setMessage(String name, String message) {
		super.setMessage(name, message);
	}
	
	public boolean checkCustomScript(boolean close) {
		return super.checkCustomScript(close);
	}
	
	private int faceNumber;
	/**
	 * Returns the stored face number and then resets it to -1, so each value is read once.
	 */
	public int getFaceCheck() {
		int ret = faceNumber;
		faceNumber = -1;
		return ret;
	}
	
	public void drawMessage() {
		if (isDraw) {
			gMain.DrawMessageWindow(0, 658);
			
			// The title bar and name are drawn only for a non-empty title, 60 pixels above the
			// first text line, followed by a full-width colon.
			if (!title.equals("")) {
				gMain.DrawMessageWindowTitle(0, 658);
				g.setColor(10, 10, 10);
				g.drawString(title + "：", getDrawX(0), getDrawY(0) - 60, 0);

			}
		
			super.drawMessage();
		
			// The wait marker is drawn after the text so it sits on top.
			if (isWaiting) {
				gMain.DrawMessageWait(0, 658);
			}
		}
	}
	
}
