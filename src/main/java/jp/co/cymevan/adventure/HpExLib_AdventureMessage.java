/*
 * Message window for adventure scenes: the library message class set up with the given geometry,
 * plus an audio handle and a link to the adventure it belongs to.
 */
package jp.co.cymevan.adventure;

import jp.co.cymevan.library.HpLib_Audio;
import jp.co.cymevan.library.HpLib_Graphics;
import jp.co.cymevan.library.HpLib_Message;

//--------------------------------------
//アドベンチャー用メッセージウィンドウクラス
//--------------------------------------
public class HpExLib_AdventureMessage extends HpLib_Message
{
	public HpLib_Audio gAp;									// オーディオ
	/**
	 * The constructor leaves this null, so the adventure that owns the window has to assign it.
	 */
	public HpExLib_Adventure gAd;							// 接続されたイベント

	//コンストラクタ
	public HpExLib_AdventureMessage(HpLib_Graphics g, HpLib_Audio gAp, int rowMax, int x, int y, int centerX, int lineSize)
	{
		super(g, rowMax, x, y, centerX, lineSize);
		this.gAp = gAp;
	}

	//	独自スクリプトは無いので組み込みスクリプトの処理を行う
	public boolean checkCustomScript(boolean push)
	{
		// Every call returns true, so each script tag falls through to the built-in handling of
		// the base class.
		return true;
	}
}
