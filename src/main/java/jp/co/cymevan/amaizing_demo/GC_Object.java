/*
 * Holds one on-screen character: position, visibility flags, an image, and a sprite animation
 * decoded from a packed byte buffer. SetAnimeData unpacks the buffer into modules (source
 * rectangles), frames, sprites, actions and a per-tick frame sequence. setAnime chooses an action,
 * subject to a priority. animeProc advances the timer each tick and handles the end of an action:
 * hiding, death at priority 99, looping, or returning to defaultAnime. The DrawAnimetion overloads
 * draw the current frame's sprites through DrawAnimeImage. SetAnimeScale must come before
 * SetAnimeData, because the scale is baked into module and frame values at load time.
 */
package jp.co.cymevan.amaizing_demo;

import android.graphics.Rect;

import jp.co.cymevan.library.HpLib_Graphics;
import jp.co.cymevan.library.HpLib_Image;

public class GC_Object {

	// 座標
	public int x, y;

	// 大きさ
	public int size;

	// タイマー
	public int timer;

	// 種別 敵・味方etc
	public int kind;

	// 当たり判定サイズ
	// 0:左上, 1:右下
	public int rectX[] = new int[2];
	/**
	 * GetFlameRect writes index col of these from the current frame; an entry keeps its old value
	 * when that frame stores zero there.
	 */
	public int rectY[] = new int[2];

	// 画像サイズ
	public int sizeX, sizeY;
	// 高さ
	public int height;

	// 生きてるか
	public boolean active;

	// アニメデータ
	public short[] actionData;			// 個別アクション名＋ループ
	public int animeNumber;				// 個別アクション
	public int animeTimer;				// 現在のアニメタイマ(スプライトのタイマ)
	public int defaultAnime = 0;		// 基本アニメ
	/**
	 * Used once by SetAnimeData on module and frame values, and again by DrawAnimeImage on sprite
	 * offsets and drawn sizes.
	 */
	private float animeScale = 1.0f;	// アニメ用拡大率

	// フレームデータ
	public short[] frameData;
	public short frameCounter;			// フレーム数

	// スプライトデータ
	public short[] spriteData;
	public short spriteCounter;			// スプライト数

	// モジュールデータ
	public short[] moduleData;			// モジュールデータ
	public short moduleCounter;			// モジュール数

	public byte[] moduleException;		// モジュール例外定義
	public short moduleExceptionCounter;	// モジュール例外数

	public short actionCounter;
	/**
	 * One frame number per tick. Action a shows frame sequenceData[actionData[a*6] + t] at tick t.
	 */
	public short[] sequenceData;		// アニメーションの再利用のためのデータ
	public short sequenceCounter;		// シーケンス数
	
	public short[] animeLoop;			// アニメループタイマ

	// ログ
	public int lastDrawX, lastDrawY;

	// 横入れループ表示？
	public boolean autoLoop;

	// 非表示？
	public boolean hide;

	// 表示？
	public boolean disp;

	// 親キャラ
	public int master;

	// ロード番号
	public int loaded;

	// タイマー
	public int outTimer;

	// 画像
	public HpLib_Image image;

	// アニメの優先度
	public int nowPri;
	
	// コンストラクタ
	GC_Object(){

		// init does not touch active, hide, image, animeScale or the animation arrays, so a reused
		// object needs SetAnimeData again.
		init();
	}


	// キャラの開放
	public void release(){

		freeImage();
		freeAnime();
		active = false;
		disp = false;
		master = -1;
		loaded = -1;
	}

	// キャラの初期化
	public void init(){

		// 座標
		x = 0;
		y = 0;
		
		// 大きさ
		size = 0;

		// タイマー
		timer = 0;

		// 種別 敵・味方etc
		kind = 0;

		// サイズ
		sizeX = 0;
		sizeY = 0;

		// 高さ
		height = 0;

		// タイマー
		timer = 0;

		// 現在のアクション
		animeNumber = 0;

		// タイマーリセット
		animeTimer = 0;

		// ログ初期化
		lastDrawX = 0;
		lastDrawY = 0;

		// 横入れループ表示？
		autoLoop = false;

		// 表示フラグ初期化
		disp = true;

		// 親キャラ
		master = -1;

		// 消滅タイマー
		outTimer = 0;

		// ロード番号
		loaded = -1;

		// 基本アニメ
		defaultAnime = 0;
		
		// アニメの優先度
		nowPri = 0;
	}

	// 画像の設定
	public void SetImage(HpLib_Image _img) {
		image = _img;
	}

	// 画像の開放
	public void freeImage() {
		image = null;
	}

	// アニメの設定
	public boolean setAnime(int setA, boolean loop){
		
		// With priority 0, the switch happens only while nowPri is 0 or below.
		return setAnime(setA, loop, 0);
	}

	// アニメの設定
	public boolean setAnime(int setA, boolean loop, int pri){

		boolean retFlag = false;

		// 優先度が低いものは切り替えない
		if (pri >= nowPri) {
			// Action numbers at or above actionCounter are ignored.
			if (setA < actionCounter) {
				// アニメ情報のセット
				nowPri      = pri;
				// Priority and loop flag are stored even when the action is unchanged, so a repeat
				// call can raise the priority without restarting the animation.
				autoLoop    = loop;
				// アニメ番号の変更が起きなければ何もしない
				if (animeNumber != setA) {
					this.animeNumber = setA;			// アクションナンバーをセット
					// -1 lets the next animeProc increment to 0, the first tick; a draw before
					// that clamps -1 to 0.
					this.animeTimer  = -1;					// アニメタイマーをセット(アニメを動かすと０になる) 
					// アニメするなら戻り値が変わる
					retFlag = true;					
				}
			}
		}
		
		// True only when the action number actually changed.
		return retFlag;
	}
	
	// アニメ時間の設定
	public int SetAnimeTime(int time){
		
		// リミッター
		animeTimer = time % animeLoop[animeNumber];
		
		// The timer wraps into the current action's length; for example, time 25 with a length of
		// 10 gives 5.
		return animeTimer;
	}
	
	public void SetAnimeScale(float scale){
		animeScale = scale;
	}
	
	// アニメデータの設定
	public boolean SetAnimeData(int offset, byte[] data){
		
		// 解放
		freeAnime();

		// モジュール
		moduleCounter = (short) (connectRead(data, offset++, 1) & 0xff);
		// The module count is one unsigned byte (0–255). Each of the module's four fields is also
		// read as one byte.
		moduleData    = new short[(moduleCounter & 0xff) * 4];
		for (int i = 0; i < (moduleCounter & 0xff) * 4; i++) {
			moduleData[i] = (short) connectRead(data, offset++, 1);
		}

		moduleExceptionCounter = (short)(connectRead(data, offset++, 1) & 0xff);
		for (int i = 0; i < moduleExceptionCounter; i++) {
			int ex0 = connectRead(data, offset++, 1);		// データはすべて１バイトで読み込む
			int ex1 = connectRead(data, offset++, 1);
			// Each exception is a triple (module, field, byte) that ORs the byte into bits 8–15.
			// For example, (2, 0, 1) adds 256 to moduleData[8], so values can exceed 255.
			moduleData[ex0 * 4 + ex1] |= (short) (connectRead(data, offset++, 1) << 8);
		}
		
		// 拡大率つけたり
		for (int i = 0; i < (moduleCounter & 0xff) * 4; i++) {
			// Scaling runs after the exceptions so extended values are scaled too. The float
			// product is truncated back to short.
			moduleData[i] *= animeScale;
		}
		
		// フレーム
		frameCounter = (short) (connectRead(data, offset++, 1) & 0xff);
		frameData    = new short[frameCounter * 6];
		for (int i = 0; i < frameCounter; i++) {
			// Two-byte fields are big-endian, since connectRead shifts earlier bytes up.
			frameData[i * 6 + 0] = (short) connectRead(data, offset, 2);		// 0      : スプライトの開始番号
			offset += 2;
			frameData[i * 6 + 1] = (short) connectRead(data, offset, 2);		// 1      : スプライトの数
			offset += 2;
			// The cast to byte makes positions signed (−128 to 127) before scaling.
			frameData[i * 6 + 2] = (short) ((byte) connectRead(data, offset++, 1) * animeScale);		// 2      : スプライトの設置位置ｘ
			frameData[i * 6 + 3] = (short) ((byte) connectRead(data, offset++, 1) * animeScale);		// 3      : スプライトの設置位置ｙ
			frameData[i * 6 + 4] = (short) ((byte) connectRead(data, offset++, 1) * animeScale);		// 4      : 当たり判定に使う座標 x
			frameData[i * 6 + 5] = (short) ((byte) connectRead(data, offset++, 1) * animeScale);		// 5      : 当たり判定に使う座標 y
		}

		// スプライトデータ
		spriteCounter = (short) connectRead(data, offset, 2);
		offset += 2;
		// Each field is read as two unsigned bytes and then cast to short, so 0x8000 and above
		// become negative.
		spriteData    = new short[spriteCounter * 4];
		for (int i = 0; i < spriteCounter * 4; i++) {
			spriteData[i] = (short) connectRead(data, offset, 2);
			offset += 2;
		}

		// シーケンスデータ
		actionCounter = (short) (connectRead(data, offset++, 1) & 0xff);
		actionData    = new short[actionCounter * 6];
		for (int i = 0; i < actionCounter; i++) {
			actionData[i * 6 + 0] = (short) connectRead(data, offset, 2);
			offset += 2;
			// The length is one byte cast to byte, so it is signed.
			actionData[i * 6 + 1] = (byte) connectRead(data, offset, 1);
			offset++;

			// The cast to byte keeps only the low 8 bits of each 2-byte field, as a signed value.
			actionData[i * 6 + 2] = (byte) connectRead(data, offset, 2);
			offset += 2;
			actionData[i * 6 + 3] = (byte) connectRead(data, offset, 2);
			offset += 2;
			actionData[i * 6 + 4] = (byte) connectRead(data, offset, 2);
			offset += 2;
			actionData[i * 6 + 5] = (byte) connectRead(data, offset, 2);
			offset += 2;
		}

		// シーケンスシーケンス
		sequenceCounter = (short) connectRead(data, offset, 2);
		offset += 2;
		sequenceData    = new short[sequenceCounter];
		// i advances inside the inner loop, once per repeat. For example, the pair (3, 4) writes
		// frame 3 into four consecutive slots; sequenceCounter is the total after this expansion.
		for (int i = 0; i < sequenceCounter;) {
			int frame = connectRead(data, offset++, 1);
			int repeat = connectRead(data, offset++, 1);			
			for (int no = 0; no < repeat; i++, no++) {
				sequenceData[i] = (short) frame;
			}
		}

		// アニメ時間
		animeLoop = new short[actionCounter];
		for (int i = 0; i < actionCounter; i++) {
			// animeProc and SetAnimeTime index this by animeNumber.
			animeLoop[i] = actionData[i * 6 + 1];
		}
		
		return true;
	}

	// アニメの開放
	public void freeAnime() {

		// モジュール情報の初期化
		moduleData = null;
		// animeNumber, animeTimer and nowPri are left as they are.
		moduleException = null;
		frameData = null;
		spriteData = null;
		actionData = null;
		sequenceData = null;
		animeLoop = null;
		moduleExceptionCounter = 0;
		moduleCounter = 0;
		spriteCounter = 0;
		frameCounter = 0;
		actionCounter = 0;
		sequenceCounter = 0;
	}


	// バッファから指定バイト数を連結して読み込み
	private int connectRead(byte[] buffer, int pos, int readByte){

		int data = 0;

		// バイト数分データを連結する
		for (int i = 0; i < readByte; i++) {
			// Big-endian concatenation: bytes 0x01, 0x2C give 300. The value after & 0xff is never
			// negative, so Math.abs leaves it unchanged.
			data <<= 8;
			data += Math.abs(buffer[pos + i] & 0xff);
		}

		return data;
	}


	// アニメカウンタ
	public void animeProc(boolean loop){

		animeTimer++;
		// An action of length 10 shows ticks 0 to 9; reaching 10 triggers the end handling below.
		if (animeLoop[animeNumber] <= animeTimer) {

			// 消える設定の場合
			if (outTimer == 1) {
				
				// An outTimer of 1 hides the object once, at the end of the current action.
				outTimer = 0;
				disp = false;
			}
			
			// 死亡フラグの場合
			if (nowPri == 99) {

				// Priority 99 marks an action whose end kills the object.
				active = false;		// 死亡設定
				nowPri = 0;			// アニメ優先度を解除
				disp = false;		// 消す
			}

			// ループ指定か、アニメが０か、自動ループ指定なら、ループ戻し
			if (loop || (animeNumber == 0) || autoLoop) {

				nowPri = 0;		// アニメ優先度を解除
				
				// とりあえず処理リセット
				animeTimer = 0;
			} else {
				// ループ以外で終わった場合は基本アニメに戻す
				nowPri = 0;
				// nowPri is cleared first so setAnime's priority check (pri 0 >= nowPri) accepts
				// the default action.
				setAnime(defaultAnime, false);
			}
		}
	}


	// 最終座標のログ取得
	public void SetLastPosition(int offX, int offY){

		// 最終位置をログで取得
		lastDrawX = x - offX;
		// Stores the last position relative to the given offset.
		lastDrawY = y - offY;
	}


	// 現在のフレームの当たり判定情報を返す
	public boolean GetFlameRect(int col){

		// col 0 reads frame fields 2 and 3, and col 1 reads fields 4 and 5. The method returns
		// false, leaving the rect unchanged, when either value is zero.
		boolean retFlag = false;

		// アクションナンバー０以上かつ、タイマー０以上
		if ((animeNumber >= 0) && (animeTimer >= 0)) {
			// フレーム情報確認
			int flame = sequenceData[actionData[animeNumber * 6] + animeTimer];
			if ((frameData[flame * 6 + 2 + col * 2] != 0) && (frameData[flame * 6 + 3 + col * 2] != 0)) {
				rectX[col] = frameData[flame * 6 + 2 + col * 2];
				rectY[col] = frameData[flame * 6 + 3 + col * 2];
				retFlag = true;
			}
		}

		return retFlag;
	}


	// スプライトの描画
	public void DrawAnimetion(HpLib_Graphics g, int offX, int offY) {

		// The three overloads differ only in the image (own or given) and the position (x, y or
		// dx, dy).
		if (disp && !hide) {
			
			// アニメ調整
			if (animeTimer < 0) {
				// Covers the -1 left by setAnime when drawing happens before animeProc.
				animeTimer = 0;
			}
			
			// アニメ描画
			DrawAnimeImage(g, image, x, y, offX, offY, null);			
		}
	}
	
	// スプライトの描画
	public void DrawAnimetion(HpLib_Graphics g, HpLib_Image img, int offX, int offY) {

		if (disp && !hide) {
			
			// アニメ調整
			if (animeTimer < 0) {
				animeTimer = 0;
			}

			// アニメ描画
			DrawAnimeImage(g, img, x, y, offX, offY, null);			
		}
	}

	// スプライトの描画
	public void DrawAnimetion(HpLib_Graphics g, int dx, int dy, int offX, int offY) {

		if (disp && !hide) {
			
			// アニメ調整
			if (animeTimer < 0) {
				animeTimer = 0;
			}
	
			// アニメ描画
			DrawAnimeImage(g, image, dx, dy, offX, offY, null);
		}
	}

	// アニメイメージ描画関数
	private void DrawAnimeImage(HpLib_Graphics g, HpLib_Image img, int dx, int dy, int offX, int offY, Rect rect) {

		// Looks up the frame that the current action shows at this tick.
		int frame = sequenceData[actionData[animeNumber * 6] + animeTimer];

		// Walks frameData[frame*6 + 1] sprites, starting at index frameData[frame*6].
		for (int n = frameData[frame * 6]; n < frameData[frame * 6] + frameData[frame * 6 + 1]; n++) {

			// Multiplied by 4 to get the module's offset within moduleData.
			int module = spriteData[n * 4] * 4;
			int flip   = spriteData[n * 4 + 3];
			// Flip 0, 1 and 2 pass 0, 64 and 128 as the last drawScaleRegion argument; any other
			// value draws nothing. Flips 1 and 2 also shift the position back by the module width
			// or height.
			if (flip == 0) {
				
				// ノーマル
				g.drawScaleRegion(img, moduleData[module], moduleData[module + 1], moduleData[module + 2], moduleData[module + 3], 
					dx + spriteData[n * 4 + 1] * animeScale - offX,
					dy + spriteData[n * 4 + 2] * animeScale - offY,
					moduleData[module + 2] * animeScale, moduleData[module + 3] * animeScale, 0
				);
									
			} else if (flip == 1) {
				
				// 左右逆
				g.drawScaleRegion(img, moduleData[module], moduleData[module + 1], moduleData[module + 2], moduleData[module + 3], 
					dx + (spriteData[n * 4 + 1] - moduleData[module + 2]) * animeScale - offX,
					dy + spriteData[n * 4 + 2] * animeScale - offY,
					moduleData[module + 2] * animeScale, moduleData[module + 3] * animeScale, 64
				);
			} else if (flip == 2) {
				
				// 上下逆
				g.drawScaleRegion(img, moduleData[module], moduleData[module + 1], moduleData[module + 2], moduleData[module + 3], 
					dx + spriteData[n * 4 + 1] * animeScale - offX,
					dy + (spriteData[n * 4 + 2] - moduleData[module + 3]) * animeScale - offY,
					moduleData[module + 2] * animeScale, moduleData[module + 3] * animeScale, 128
				);
			}
		}
	}
}
