/*
 * Draws the menus and buttons of HpLib_SelectList using solid rectangles and text. Each item is
 * drawn between an Under hook and an Upper hook: the Under hook sets a clip rectangle and draws
 * backing, and the Upper hook clears the clip. drawListUpper also draws the pinch bar from the
 * base class's getPinchY and getPinchHeight.
 */
package jp.co.cymevan.amaizing_demo;

import jp.co.cymevan.library.HpLib_Graphics;
import jp.co.cymevan.library.HpLib_SelectList;

public class GSelectList extends HpLib_SelectList {

	// 描画クラス
	HpLib_Graphics g;
	
	// メインクラス
	GMain gMain;

	// リストの種別
	public static final int LID_MENU         = 1;
	
		
	// コンストラクタ
	GSelectList(GMain gm, HpLib_Graphics graphic, int ms, int ns, int ds) {
		// 選択メニュー可能なサイズ指定でコンストラクト
		super(ms, ns, ds);
		// 描画クラスの取得
		g = graphic;
		
		gMain = gm;
	}
	@Override
	public void drawButtonUnder(int x, int y, int w, int h) {
		g.clipRect(x, y, w, h);		
	}
	@Override
	public void drawButton(String[] itemList, int[] userPara, int[] userFlag, int x, int y,
			int w, int h, boolean isTouch) {
		
		// 枠ラインの描画
		g.setColor(32, 32, 32);
		// A dark fill forms a 2-pixel frame around the inner fill; the inner fill is lighter while
		// touched.
		g.fillRect(x, y, w, h);
		
		// 背景ライン
		if (isTouch) {
			g.setColor(210, 210, 210);
		} else {
			g.setColor(128, 128, 128);
		}
		g.fillRect(x + 2, y + 2, w - 4, h - 4);
		
		// 文字列描画
		g.setColor(255, 255, 255);
			for (int No = 0; No < itemList.length; No++) {
				if (itemList[No] != null) {
					// userPara gives each item's x offset from the button centre.
					g.drawString(itemList[No], userPara[No] + x + w / 2, y + h / 2, g.HCENTER|g.VCENTER);
				}
		}
			
	}
	@Override
	public void drawButtonUpper(int x, int y, int w, int h) {

		// クリップ領域解除
		g.clearClip();
	}
	@Override
	public void drawListUnder(int x, int y, int w, int h) {
		// 枠ライン二重
		g.setColor(32, 32, 32);
		// Draws a 10-pixel dark border outside the list before its grey background.
		g.fillRect(x - 10, y - 10, w + 20, h + 20);
		g.setColor(128, 128, 128);
		g.fillRect(x, y, w, h);
		
		// クリップ領域設定
		g.clipRect(x, y, w, h);
	}
	@Override
	public void drawList(String[] itemList, int[] userPara, int[] userFlag,
			int x, int y, int w, int h, boolean isTouch) {
		// リストの折り返しは考慮していない
		
		// 選択部分の描画
		if (isTouch) {
			g.setColor(210, 210, 210);
			g.fillRect(x, y, w, h);
		}
		
		// 文字列描画
		g.setColor(255, 255, 255);
		for (int No = 0; No < itemList.length; No++) {
			if (itemList[No] != null) {
				// Items are left-aligned 5 pixels in, plus the userPara offset. Each item's flags
				// are ORed with 2.
				g.drawString(itemList[No], x + 5 + userPara[No], y + h / 2, userFlag[No] | 2);
			}
		}		
	}
	@Override
	public void drawListUpper(int x, int y, int w, int h) {

		// クリップ領域解除
		g.clearClip();
		
		// ピンチ描画
		int py = getPinchY();
		int ph = getPinchHeight();
		
		g.setColor(255, 0, 0);
		// An 8-pixel-wide red bar, 20 pixels right of the list, at the pinch offset and height
		// reported by the base class.
		g.fillRect(x + w + 20, y + py, 8.0F, ph);
	}		
}
