/*
 * Handles the game-specific adventure-script commands 200–208 on top of HpExLib_Adventure.
 * gameOriEvent reads each command's parameters with readEvent and readEventString, then either
 * forwards them to GMain or updates telop state. Command 205 loads a list of telop strings.
 * Command 206 is re-run each call by rewinding readPosition: it releases one telop at a time into
 * telopData slots and ages them until the end wait passes. Command 204 places a telop effect into
 * a free telopExData slot.
 */
package jp.co.cymevan.amaizing_demo;

import java.lang.reflect.Array;

import jp.co.cymevan.adventure.HpExLib_Adventure;
import jp.co.cymevan.library.HpLib_Graphics;

// アドベンチャーイベントクラス
public class GEvent extends HpExLib_Adventure {
	
	// メインクラス
	GMain gMain;
	
	// 描画クラス
	HpLib_Graphics g;
	
	// テロップ用変数
	static public final int EVENTER_MAX 	= 5;			// 同時にイベントが進むことができる最大数
	static public final int TELOP_MAX  		= 100;			// テロップの同時表示上限
	static public final int TELOP_EX_MAX	= 10;			// テロップ演出の同時表示上限
	public int telopCount 	= 0;							// 現在流れているテロップ番号
	public	int telopLength 	= 0;	 					// テロップ全体数
	public int telopTimer 	= 0;							// テロップタイマ
	/**
	 * A slot is free when [0] is -1. [1] counts ticks since the telop appeared, and the slot is
	 * freed above 550.
	 */
	public short[][] telopData = new short[TELOP_MAX][2];	// [][0]:テロップ番号 [][1]:表示開始からの時間
	public String telopMoji[] = new String[TELOP_MAX];		// テロップ文字

	// テロップ演出変数
	public int telopExData[][] = new int[TELOP_EX_MAX][5];	// 各パラメータ+1で格納 ([][3]は表示位置)
	public String telopExMoji[] = new String[TELOP_EX_MAX];	// テロップ文字
	
	// テロップ演出用パラメータ配列
	private int[]	 		exData = new int[20];
	private byte[][] 		exBuffer = new byte[3][];
	
	// コンストラクタ
	GEvent(GMain gmain){
		
		// All shared systems come from gmain, so its fields must be built before GEvent.
		super(gmain.gSys, 0, gmain.gMes, EVENTER_MAX, gmain.t, gmain.p, gmain.ef, gmain.sList, gmain.exObject, gmain.exFace);
		
		// メインクラスの参照取得
		gMain = gmain;
		
		// 描画クラスの参照取得
		g	= gMain.g;
		
		// テロップ演出の初期化
		for (int i = 0; i < TELOP_EX_MAX; i++) {
			telopExData[i][0] = -1;
		}

		// テロップの初期化
		for (int i = 0; i < TELOP_MAX; i++) {
			telopData[i][0] = -1;
		}		
	}
	
	@Override
	public void entryMessage(String name, String message) {
		gMain.gMes.setMessage(name, message);
	}
	@Override
	public boolean gameOriEvent(int nowEvent) {
		// Returns true in every case except when 204 registers an effect, which returns false.
		switch (nowEvent) {
		
		
		// ステージ開始
		case 200:		// 0 = ステージ名／1 = ステージイベント／2 = bgm名
			
			// Arguments are evaluated left to right, so the three strings are read in script
			// order.
			gMain.setStageData(readEventString(), readEventString(), readEventString(), getEventerName(playingNumber));
			break;
			
		// タイトル
		case 201:					// 無し
			
			// title_mode is reset only when stage_selct_mode is not 1.
			if (gMain.stage_selct_mode != 1) {
				gMain.title_mode	= 0;
			}
			
			gMain.returnTitle();
			break;

		// 背景変更
		case 202:		// 0 = イベントバック番号
			
			gMain.now_evt_bg_no =  readEvent(2);
			break;
			

		// マルチイベント
		case 203:				// 0 = イベントナンバ
			
			gMain.setGameID(readEvent(2));
			
			break;
						
		// テロップ演出
		case 204:  		// 1 = char座標x, 2 = char座標y, 3 = 演出種別, 4 = イベントナンバ, 続けてテロップ文字

			
			// パラメータ読み込み
			exData[1] = readEvent(2);
			exData[2] = readEvent(2);
			exData[3] = readEvent(2);
			exData[4] = readEvent(2);

			// 次読み込み
			exData[0] = exData[4];
			// The string is read even when no slot is free, keeping the script position in step.
			String _buf_str = readEventString();
			
			// 現在使用されていない演出に情報をセット
			int _ex_no;
			for (_ex_no = 0; _ex_no < TELOP_EX_MAX; _ex_no++) {
				// Picks the first slot whose [0] is 0 or below; _ex_no ends at TELOP_EX_MAX when
				// none is free.
				if (telopExData[_ex_no][0] <= 0) {
					break;
				} 
			}
					
			// 空きが存在するならイベントセット（空きがないならイベントは無視）
			if (_ex_no < TELOP_EX_MAX ){
				
				// 文章セット
				telopExMoji[_ex_no] 	= _buf_str; 
				
				// イベント情報を内部にコピーする
				for (int i = 0; i < 5; i++) {	
					// Adding 1 keeps a zero parameter from reading as a free slot; for example,
					// event number 0 is stored as 1.
					telopExData[_ex_no][i] = exData[i] + 1;		// 0がnullデータと判定されるので＋１する
				}
				
				// 3:表示位置
				switch(exData[3]) {
				case 1:
					telopExData[_ex_no][3] = 4;		// 右上
					break;
				case 2:
					telopExData[_ex_no][3] = 1;		// 真上
					break;
				case 3:
					telopExData[_ex_no][3] = 8;		// 左上
					break;
				
				case 4:
					telopExData[_ex_no][3] = 12;	// 左
					break;
				case 5:
					telopExData[_ex_no][3] = 9;		// 右
					break;
					
				default :
					telopExData[_ex_no][3] = 0;		// 中央
					break;
				}

				// 演出を登録した場合はfalseを返す
				return false;
			}
			
			break;			
			
		// テロップ開始
		case 205:
	
			// テロップ格納
			exData[0] = readEvent(2);
			
			String _buf;
			int i;
			// Reads up to exData[0] strings, stopping early at "■". telopLength receives the
			// number actually stored.
			for (i = 0; i< exData[0]; i++) {
				
				// テロップ取得し、テロップ文字配列にセーブする
				_buf = readEventString();

				if (_buf.equals("■")) {
					break;	
				}
				telopMoji[i]	= _buf;						// テロップ文字
			}
			telopCount 		= 0;									// テロップカウンター
			telopLength 	= i;									// テロップ配列数/表示ループ回数
			// The first telop appears after 10 ticks.
			telopTimer		= 10;									// テロップタイマ
			for ( i = 0; i < TELOP_MAX; i++) {
				telopData[i][0] = -1;
			}		
			break;
		
		// テロップ終了待ち　テロップが全部消えるまで待つ
		case 206:	

			
			// exData[0] is how far readPosition is rewound: 2 repeats this command on the next
			// call, and 0 lets the script move on.
			exData[0] = 2;		// 処理後の返し値

			// 表示テロップ量設定（画面タッチ中は早送り）
			exData[1] = 1;
			// Touching the 640×960 area processes 8 ticks per call instead of 1.
			if (gSys.checkTouchRect(0, 0, 640, 960)) {
				exData[1] = 8;
			}

			// 表示テロップ量繰り返し
			int k;
			for (k = 0; k < exData[1]; k++) {

				// テロップ表示
				if (telopCount < telopLength) {
		
					// テロップタイマ
					if (0 >= telopTimer) {
					
						// テロップセット
						for (i = 0; i < TELOP_MAX; i++) {
							if (telopData[i][0] < 0) {
								telopData[i][0] = (short)telopCount;			// テロップ番号
								telopData[i][1] = 0;
								telopCount++;
		
								// 最後のテロップなら終了時間長め設定
								if (telopCount == telopLength) {
									telopTimer = 550;								
								} else {
		
									// 通常表示
									telopTimer = 44;
								}
								break;
							}
						}
					}
					
				// テロップ終了待ち
				} else {
			
					// 待ち時間が過ぎたら動作終了
					if (telopTimer < 0) {
						exData[0] = 0;
					}
				}
			
				// テロップタイマ
				telopTimer--;
				
				// テロップ時間更新
				for (i = 0; i < TELOP_MAX; i++) {
					if (telopData[i][0] > -1) {
						telopData[i][1]++;
			
						// 表示終了チェック
						if (telopData[i][1] > 550) {
							telopData[i][0] = -1;
						}
					}
				}
			}
	
			// 終了していなければ同じイベントを再実行するため読み込み位置を戻す
			readPosition[playingNumber] -= exData[0];			
			break;			
	
		// 操作ヒロインオフ
		case 207:		// 0 = 起動オブジェクト番号
			
			// The value read is stored directly as stageHeroineOff.
			gMain.stageHeroineOff = readEvent(2);			
			break;

		// イベントから戦闘開始
		case 208:			
			exData[0] =  readEvent(2);						// 0 = 戦闘イベント番号
			String startEvent   =  readEventString();		// 1 = 戦闘開始のイベント名
			
			gMain.setEvData(exData[0], startEvent);
			break;
		}
		
		return true;
	}

}
