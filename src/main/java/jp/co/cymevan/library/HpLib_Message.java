/*
 * Runs a scripted message window. messageProc reads the message string a few characters per call
 * and appends plain characters to per-row strings. After the subclass hook checkCustomScript, it
 * acts on two-character % codes for line breaks, key waits, color ranges, shaking text, centering,
 * clearing and finishing. At the start of each row, makeNextStringImage saves the row state, runs
 * the same parser ahead to the row's end, renders the whole row with its colors and optional
 * shadow into a bitmap and texture, then restores the state. drawMessage shows only as much of
 * each image as the text reached so far, which gives the typing effect. clearMessage moves
 * finished row images into a back-talk history, and entryBackLog copies each finished message's
 * row texts into a ring-buffer backlog.
 */
package jp.co.cymevan.library;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.lang.reflect.Array;

//--------------------------------------
//メッセージウィンドウクラス
//	スクリプトの解釈が不必要なもの～
//--------------------------------------
public abstract class HpLib_Message
{
	/**
	 * How many color ranges and shaking runs one row can hold; dispColor reserves three bytes per
	 * range and vibPos one pair per run.
	 */
	public static final int COLOR_CHANGE_MAX = 5;

	//--スクリプト解釈する必要のある変数たち
	public int rowMax;
	/**
	 * lineSize is the vertical pixel step between rows in getDrawY; lineSizeMax is the pixel width
	 * a row may reach before normalTalkMoji wraps it, 512 unless setLineSizeMax changes it.
	 */
	public int lineSize, lineSizeMax;
	/**
	 * defX and defY place row 0; centered rows are placed so their image midpoint lands on
	 * centerX.
	 */
	public int defX, defY, centerX;
	public int addDrawY;
	public String title, message;
	public HpLib_Graphics g;
	/**
	 * Palette indexed by the numbers in %is codes and by defaultColor, filled through setColor.
	 */
	public int[] colors = new int[64];

	/**
	 * Number of extra re-reads of a %w code before isMessageWaiting reports true and a push can
	 * release it; setWaitCount changes it.
	 */
	private int keyWaitSetCount = 5;	// 付けてない場合にどれだけ表示するか、のカウンタ

	// メッセージの現在の状態を示すフラグ達
	public boolean isDraw, isActive, isKeepWindow, isWaiting;

	/**
	 * Pixel width of the current row's text so far, compared against lineSizeMax.
	 */
	public int nowLineSize;
	
	public HpLib_Image[] mesImage;								// 表示用イメージ
	public String[] dispString;									// 字列
	/**
	 * Per row, up to COLOR_CHANGE_MAX triples of {palette index, first character, character after
	 * the last}; changeColorCount says how many are in use.
	 */
	public byte[][] dispColor;									// 色情報 = { 色の変わる位置, 色 * カラー分... }
	public boolean[] fCenter;									// センタリングフラグ
	public int[] vibCount;										// 振動文字の数
	/**
	 * Per row, {start, end} character positions of each shaking run, counted like
	 * entryedMoziCount.
	 */
	public int[][][] vibPos;									// 振動文字の位置
	public String checkingMozi;									// チェック中文字
	/**
	 * Index into message of the next character to read; every getNext method reads and moves it.
	 */
	public int checkCount = 0;									// チェック文字数カウンタ

	/**
	 * While true, messageAnalyze ignores its per-call character limit and keeps parsing until a
	 * key wait, the message end or a look-ahead line break clears it.
	 */
	public boolean goNextWait;

	public int nowLineNumber;	// 処理中のライン番号

	public boolean talkingNow = false;	// 文字を追加したか
	private boolean talkStartNow = false;	// 今回のループで会話開始したか

	public int fontSize = 28;	// フォントサイズ
	public int defaultColor = 0;	// 規定色
	
	public int[] changeColorCount;	// 色情報の数
	public boolean isColorChange;	// 色変更中か

	public int entryedMoziCount;	// 現在のラインの書き込み済み文字数
	
	private boolean keepBackTalk = false;		// バック会話を保存するか

	public String[] analyzed_dispString;		// 様々な変数を残しての解析した文字列
	private String[][] backLog;					// バックログ
	private String[] backLogTitle;				// バックログのタイトル
	/**
	 * backTalk[0] is the most recently cleared page; each page keeps one image per row.
	 */
	private HpLib_Image[][] backTalk;			// バック会話用
	private boolean[][] backTalkCenter;			// バック会話のセンタリングフラグ
	public String[] backTalkTitle;				// バック会話のタイトル
	private int backMaxNumber = 0;				// 残すバックログの数
	public int backTalkCount = 0;				// 何枚分のバック会話が残っているか
	/**
	 * Full text of each row rendered for the current message, one entry per makeNextStringImage
	 * call, in 50 slots.
	 */
	protected String[] tempBackLog = new String[50];		// バックログの一時保存（メッセージ表示中のもの）
	protected int tempBackLogCount = 0;			// 一時保存カウンタ
	private int logMaxNumber = 0;				// 残せるバックログの数
	/**
	 * Ring-buffer slot that the next finished message is written to in backLog.
	 */
	protected int satBackLogCount = 0;			// バックログの現在格納場所を示す
	private int allBackLogNumber = 0;			// バックログの現在格納数

	protected boolean nowAnalyze = false;

	private String lastTitle;					// 前のタイトル

	private int keyWaitCount;	// 付けてない場合にどれだけ表示するか、のカウンタ
	
	private boolean isKill = false;

	//バック会話エリア
	private boolean[] back_fCenter;								// センタリングフラグ
	/**
	 * Scratch copies that makeNextStringImage fills before its look-ahead pass and copies back
	 * afterwards.
	 */
	private String[] back_dispString;							// 字列
	private byte[][] back_dispColor;							// 色情報 = { 色の変わる位置, 色 * カラー分... }
	private int[] back_vibCount;								// 振動文字の数
	private int[][][] back_vibPos;								// 振動文字の位置
	private int[] back_changeColorCount;

	//コンストラクタ
	public HpLib_Message(HpLib_Graphics inG, int inLineMax, int inX, int inY, int inCenter, int inLineSize)
	{
		g = inG;
		title = "";
		message = "";
		isActive = false;
		// Allocates the per-row arrays; keepBackTalk is still false here, so no back-talk storage
		// is touched.
		setRowMax(inLineMax);
		lineSizeMax = 512;
		setPosition(inX, inY, inCenter);
		setLineSize(inLineSize);
	}
	
	//画像からテクスチャを作り直す
	public void resume()
	{
		// Rebuilds each texture ID from the bitmap its image keeps, for the visible rows and for
		// every stored back-talk page.
		for(int i = 0; i < rowMax; i++)
		{
			if(mesImage[i] != null)
				if(mesImage[i].bmp != null)
					mesImage[i].texID = g.gSys.makeTexture(mesImage[i].bmp);
		}
		for(int j = 0; j < backMaxNumber; j++)
		{
			for(int i = 0; i < rowMax; i++)
			{
				if(backTalk[j][i] != null)
					if(backTalk[j][i].bmp != null)
						backTalk[j][i].texID = g.gSys.makeTexture(backTalk[j][i].bmp);
			}
		}
	}

	//キー待ち状態かどうか
	public boolean isMessageWaiting()
	{
		// True only once a %w has been reached and re-read keyWaitSetCount more times, so a push
		// cannot skip it before then.
		return isWaiting && (keyWaitCount <= 0);
	}
	
	public void setPosition(int inX, int inY, int center)
	{
		defX = inX;
		defY = inY;
		centerX = center;
	}

	public void setLineSize(int size)
	{
		lineSize = size;
	}

	public void setRowMax(int linemax)
	{
		// バックログがどうなっているのかを取得
		if(keepBackTalk)	setBackTalk(backMaxNumber, linemax);

		rowMax = linemax;
		// The spare slot at index rowMax is read when lineReturn scrolls the rows up.
		mesImage = new HpLib_Image[rowMax + 1];	// 上限より１つ多めなのは追加の会話が入る所に余裕を持たせる為
		dispString = new String[rowMax + 1];
		dispColor = new byte[rowMax + 1][COLOR_CHANGE_MAX * 3];
		fCenter = new boolean[rowMax];
		vibCount = new int[rowMax];
		vibPos = new int[rowMax][COLOR_CHANGE_MAX][2];
		changeColorCount = new int[rowMax + 1];
		analyzed_dispString = new String[rowMax + 1];
		back_dispString = new String[rowMax + 1];
		back_dispColor = new byte[rowMax + 1][COLOR_CHANGE_MAX * 3];
		back_fCenter = new boolean[rowMax];
		back_vibCount = new int[rowMax];
		back_vibPos = new int[rowMax][COLOR_CHANGE_MAX][2];
		back_changeColorCount = new int[rowMax + 1];
	}

	public void setLineSizeMax(int linesizemax)
	{
		lineSizeMax = linesizemax;
	}

	public void setColor(int setNumber, int colcode)
	{
		colors[setNumber] = colcode;
	}

	public void setMessage(String nextTitle, String nextMessage)
	{
		title = nextTitle;
		message = nextMessage;
		isDraw = true;
		isKeepWindow = true;
		// checkCount is reset before clearMessage so the look-ahead that renders the first row
		// starts at the message start; lastTitle is set only afterwards, so the archived page
		// keeps the previous title.
		checkCount = 0;
		clearMessage(true);
		lastTitle = nextTitle;
		isActive = true;
		talkStartNow = true;	// 新しい会話が始まったか
	}

	public boolean isTalkStart()
	{
		// One-shot read: returns true once per setMessage and clears the flag.
		boolean ret = talkStartNow;
		talkStartNow = false;
		return ret;
	}

	//バックログ用の会話数を設定
	public void setBackTalk(int backNumber)
	{
		setBackTalk(backNumber, rowMax);
	}

	//バックログ用の会話数を設定
	private void setBackTalk(int backNumber, int new_row_max)
	{
		// Frees the old pages using the old backMaxNumber before it is replaced; a count of 0 or
		// less turns back-talk keeping off.
		clearBackTalk();
		backMaxNumber = backNumber;
		if(backNumber > 0)
		{
			backTalk = new HpLib_Image[backNumber][new_row_max];
			backTalkCenter = new boolean[backNumber][new_row_max];
			backTalkTitle = new String[backNumber];
			keepBackTalk = true;
		}
		else
		{
			keepBackTalk = false;
		}
	}

	public void clearBackTalk()
	{
		for(int j = 0; j < backMaxNumber; j++)
		{
			for(int i = 0; i < rowMax; i++)
			{
				freeMesImage(backTalk[j][i]);
				backTalk[j][i] = null;
			}
		}
		backTalkCount = 0;
	}

	//バックログ用の会話保存の実態を設定
	public void setBackLog(int backNumber)
	{
		// Passing false leaves the arrays unallocated so they can be sized to the new count below;
		// on the first call logMaxNumber is 0, so the null backLog is never indexed.
		clearBackLog(false);
		logMaxNumber = backNumber;
		if(backNumber != 0)
		{
			backLog = new String[backNumber][];

			backLogTitle = new String[backNumber];

			satBackLogCount = 0;
		}
	}

	//バックログの取得
	public String[] getBackLog(int backnumber)
	{
		String[] nowlog = null;
		if(backnumber < 0 || backnumber > logMaxNumber){}
		else
		{
			if(backnumber > 0)
			{
				// Counts back from the next write slot: with logMaxNumber 10 and satBackLogCount
				// 3, backnumber 1 gives (3+10-1)%10 = 2, the entry written last.
				nowlog = backLog[(satBackLogCount + logMaxNumber - backnumber) % logMaxNumber];
			}
			else
			{
				// 0 means the message in progress, built from the rows rendered so far.
				if(lastTitle.equals(""))
				{
					nowlog = new String[]{" "};
				}
				else
				{
					nowlog = new String[tempBackLogCount];
					for(int i = 0; i < tempBackLogCount; i++)
						nowlog[i] = tempBackLog[i];
				}
			}
		}
		return nowlog;
	}

	//バックログ数取得
	public int getBackLogCount()
	{
		int count = Math.min(allBackLogNumber, logMaxNumber);
		// While active, the message in progress counts as one more entry, matching backnumber 0 in
		// getBackLog.
		return isActive ? count + 1 : count;
	}

	//バックログ用のタイトルを取得
	public String getBackLogTitle(int backNumber)
	{
		// 0 gives the title of the message in progress; larger numbers use the same ring index as
		// getBackLog.
		return (backNumber < 0 || backNumber > logMaxNumber) ? null : (backNumber > 0 ? backLogTitle[(satBackLogCount + logMaxNumber - backNumber) % logMaxNumber] : lastTitle); 
	}

	//バックログの情報をクリアします
	public void clearBackLog()
	{
		clearBackLog(true);
	}
	
	public void clearBackLog(boolean make)
	{
		for(int i = 0; i < logMaxNumber; i++)
			backLog[i] = null;
		backLogTitle = null;
		satBackLogCount = 0;
		tempBackLogCount = 0;
		allBackLogNumber = 0;
		if(make)
		{
			backLog = new String[logMaxNumber][];
			backLogTitle = new String[logMaxNumber];
		}
	}
	
	//バックログに今のものを追加
	protected void entryBackLog()
	{
		// Runs when a message ends; with an empty title the rows are dropped rather than stored,
		// and once satBackLogCount wraps each new entry overwrites the oldest slot.
		if(logMaxNumber != 0 && tempBackLogCount != 0)
		{
			// 名前ログだけ、ってのは無視する
			if(lastTitle.equals(""))
			{
				tempBackLogCount = 0;
				return;
			}

			backLog[satBackLogCount] = new String[tempBackLogCount];
			for(int i = 0; i < tempBackLogCount; i++)
			{
				backLog[satBackLogCount][i] = tempBackLog[i];
			}
			backLogTitle[satBackLogCount] = lastTitle;
			satBackLogCount++;
			// Wraps to slot 0 after logMaxNumber entries; allBackLogNumber keeps counting past
			// that, and getBackLogCount caps it.
			satBackLogCount %= logMaxNumber;
			allBackLogNumber++;
			tempBackLogCount = 0;
		}
	}

	//	メッセージのクリア
	public void clearMessage(boolean makeNext)
	{
		nowLineSize = 0;
		nowLineNumber = 0;
		entryedMoziCount = 0;

		// Archives only when a page has been rendered: the oldest page is freed, the others shift
		// one place, and the current images move to page 0.
		if(keepBackTalk && mesImage[0] != null)
		{
			//	バックログの最後を捨てる
			for(int i = 0; i < rowMax; i++)
			{
				freeMesImage(backTalk[backMaxNumber - 1][i]);
				backTalk[backMaxNumber - 1][i] = null;
			}

			//	順番に移動＞＞＞
			for(int j = backMaxNumber - 1; j > 0; j--)
			{
				for(int i = 0; i < rowMax; i++)
				{
					backTalk[j][i] = backTalk[j - 1][i];
					backTalkCenter[j][i] = backTalkCenter[j - 1][i];
					backTalkTitle[j] = backTalkTitle[j - 1];
				}
			}

			//	新しい会話を追加
			for(int i = 0; i < rowMax; i++)
			{
				backTalk[0][i] = mesImage[i];
				backTalkCenter[0][i] = fCenter[i];
				// Nulling the row hands its texture to backTalk, so the freeing loop below does
				// not delete it.
				mesImage[i] = null;
			}
			backTalkTitle[0] = lastTitle;

			backTalkCount++;
			if(backTalkCount > backMaxNumber) backTalkCount = backMaxNumber;
		}

		for(int i = 0; i < rowMax; i++)
		{
			// 全体に渡ってセンタリングを解除
			fCenter[i] = false;
			vibCount[i] = 0;
		}

		// Covers the spare row at index rowMax too.
		for(int i = 0; i < rowMax + 1; i++)
		{
			for(int j = 0; j < COLOR_CHANGE_MAX; j++)
			{
				dispColor[i][j * 3 + 0] = 0;
				dispColor[i][j * 3 + 1] = 0;
				dispColor[i][j * 3 + 2] = 0;
			}
			changeColorCount[i] = 0;
			dispString[i] = "";
			freeMesImage(mesImage[i]);
			mesImage[i] = null;
		}

		checkingMozi = "";

		// Renders the first row of the new page from the current checkCount.
		if(makeNext)
			makeNextStringImage();
	}

	private void freeMesImage(HpLib_Image mimage)
	{
		if(mimage != null)
		{
			// A texID of 0 means no texture was made, so only nonzero IDs are deleted.
			if(mimage.texID != 0)
			{
				int[] texture = new int[]{mimage.texID};
				g.gl.glDeleteTextures(1, texture, 0);
			}
			mimage.release();
		}
	}

	//メッセージ処理
	public void messageProc(int goNextWaitCheckCount, boolean push){ messageProc(goNextWaitCheckCount, push, false); }
	/**
	 * pop is joined to push only for checkScript, so it can release a key wait but does not start
	 * the fast-forward at the top of messageAnalyze.
	 */
	public void messageProc(int goNextWaitCheckCount, boolean push, boolean pop)
	{
		if(isActive)
			messageAnalyze(goNextWaitCheckCount, push, pop, false);
	}
	
	/**
	 * goNextWaitCheckCount is the number of counted characters per call; for example, a limit of 2
	 * adds at most two counted characters unless goNextWait is set. preDraw, used with -2, marks
	 * the look-ahead pass that leaves activity, backlog and scrolling untouched.
	 */
	private void messageAnalyze(int goNextWaitCheckCount, boolean push, boolean pop, boolean preDraw)
	{
		int pCounter = 0;

		nowAnalyze = preDraw;

		{
			// 待機状態でない時にＯＫキーを押したか
			if(!isWaiting && (push || goNextWaitCheckCount <= 0))
			{
				// A push, or a limit of zero or less, makes this call run on to the next stopping
				// point instead of a few characters.
				goNextWait = true;
			}
		}

		talkingNow = false;

		// メッセージを全部処理してしまう
		while(true)
		{
			// おわり
			if(checkCount >= message.length() || isKill)
			{
				// 終了したら行数系の特殊チェックは除外
				checkingMozi = "";

				if(!preDraw){
					// The look-ahead can reach the message end too, but only a real pass
					// deactivates the message and stores its backlog.
					isActive = false;
				}
				isKill = false;

				// The window stays drawn after the end only if isKeepWindow is still set;
				// setMessage and %k set it and %F clears it.
				isDraw = isKeepWindow;
	
				if(goNextWait){
					goNextWait = false;
				}

				if(!preDraw){
					//バックログに今のものを追加
					entryBackLog();
				}
			}
			else
			{

				//基本座標を補正するなら
				if(addDrawY != 0)
				{
					addDrawY = 0;
				}

				//１文字取得
				checkingMozi = getNextMozi(true);

				// この中は特殊機能のチェック＆処理
				if(checkingMozi.equals("%"))
				{
					//１文字取得
					checkingMozi = getNextMozi(true);

					// continue skips the limit check and the push reset, so codes that return
					// false cost nothing and a push still reaches a later %w; a true result falls
					// through, so a literal such as %% is appended and counted.
					if(!checkCustomScript(push) || !checkScript(goNextWaitCheckCount, push | pop, preDraw)) continue;	//	もう一度かえってスクリプトの解析を続行
				}
				else //	通常の文字の処理
				{
					normalTalkMoji(goNextWaitCheckCount, preDraw);
				}
	
				// 文字が無ければ字を足さない
				if(checkingMozi != null && !checkingMozi.equals(""))
				{
					//１文字追加して表示
					dispString[nowLineNumber] += checkingMozi;
					// entryedMoziCount is the character index within the row that color and
					// shaking positions are recorded against.
					entryedMoziCount++;
					nowLineSize = g.stringWidth(dispString[nowLineNumber], fontSize);
				}
			}

			// タイマがオーバーした場合
			if(++pCounter >= goNextWaitCheckCount && !goNextWait) break;

			// タイマの関係ない文字を検討中
			push = false;
		}

		nowAnalyze = false;
	}
	
	public void killMessage()
	{
		// Drawing ends whatever isKeepWindow holds.
		if(isActive){
			isDraw = isKeepWindow;
			if(goNextWait)	goNextWait = false;
			isActive = false;
			isDraw = false;
		}
	}

	// スクリプトの処理を行う
	// falseを返すとその文字は表示に追加しない
	private boolean checkScript(int goNextWaitCheckCount, boolean push, boolean preDraw)
	{
		//	改行
		if(checkingMozi.equals("r"))
		{
			// In a real pass lineReturn renders the next row's image; returning false keeps the
			// break from counting against the per-call limit.
			lineReturn(goNextWaitCheckCount, preDraw);
			checkingMozi = "";
			// ＯＫ待ちの時は次の文字へ移らないので無音でＯＫが出る
			if(!preDraw)	return false;
		}
		//	ＯＫ待ち
		else if(checkingMozi.equals("w"))
		{
			checkingMozi = "";
			// The look-ahead skips key waits, so the rendered row includes the text after them.
			if(!preDraw){
				if(keyWaitCount > 0) keyWaitCount--;
				if(!isWaiting)
				{
					// First visit: stop any fast-forward and rewind two places to the '%', so %w
					// is read again on every later iteration, then start the countdown.
					goNextWait = false;
					checkCount -= 2;
					isWaiting = true;
					keyWaitCount = keyWaitSetCount;
				}
				else
				{
					// Release needs a push and a finished countdown, otherwise rewind again; with
					// keyWaitSetCount 5, five re-reads bring the count to 0 and a push on that
					// read or any later one passes the code.
					if(push && keyWaitCount <= 0)
						isWaiting = false;
					else
					{
						isWaiting = true;
						checkCount -= 2;
					}
				}
			}
		}
		//	色の変化
		else if(checkingMozi.equals("i"))
		{
			checkingMozi = getNextMozi(false);
			//	色の変化の終了
			if(checkingMozi.equals("e"))
			{
				// Closes the open range at the current character, then skips the e, which was only
				// peeked.
				dispColor[nowLineNumber][(changeColorCount[nowLineNumber] - 1) * 3 + 2] = (byte)entryedMoziCount;
				checkCount += 1;
				checkingMozi = "";
				isColorChange = false;
				return false;
			}
			//	文字色の開始
			else if(checkingMozi.equals("s"))
			{
				//	既に色の変化中なら前のを終わらす
				if(isColorChange)
					dispColor[nowLineNumber][(changeColorCount[nowLineNumber] - 1) * 3 + 2] = (byte)entryedMoziCount;

				// Moves two places past the s, so the palette number read by getNextInt starts one
				// character after the s and ends before the next ':'.
				checkCount += 2;
				int nextI = getNextInt();
				// Opens a new triple with its palette index and start; the end is filled by %ie, a
				// line break or the next %is.
				dispColor[nowLineNumber][changeColorCount[nowLineNumber] * 3 + 0] = (byte)nextI;
				dispColor[nowLineNumber][changeColorCount[nowLineNumber] * 3 + 1] = (byte)entryedMoziCount;
				changeColorCount[nowLineNumber]++;
				isColorChange = true;
				checkingMozi = "";
				return false;
			}
			return false;
		}
		//	画面をクリアして再開始
		else if(checkingMozi.equals("c"))
		{
			// バック会話用のクリア処理
			if(preDraw){
				// In the look-ahead a clear ends the row being measured, because the loop stops
				// once goNextWait is false.
				checkingMozi = "";
				// ＯＫ待ちの時は次の文字へ移らないので無音でＯＫが出る
				goNextWait = false;
				return true;
			}else{
				// A real pass archives the page and renders a fresh first row from the position
				// after the code.
				clearMessage(true);
				return false;
			}
		}
		//	文字を上下でゆらす
		else if(checkingMozi.equals("v"))
		{
			checkingMozi = getNextMozi(true);
			// s opens a run at the current character; e closes the last one opened.
			if(checkingMozi.equals("s"))
			{
				vibPos[nowLineNumber][vibCount[nowLineNumber]][0] = entryedMoziCount;
				vibCount[nowLineNumber]++;
			}
			else if(checkingMozi.equals("e"))
			{
				vibPos[nowLineNumber][vibCount[nowLineNumber] - 1][1] = entryedMoziCount;
			}
			return false;
		}
		//	メッセージを表示し続ける
		else if(checkingMozi.equals("k"))
		{
			isKeepWindow = true;
			return false;
		}
		//	メッセージを中止する
		else if(checkingMozi.equals("F"))
		{
			if(preDraw)
			{
				checkingMozi = "";
				// ＯＫ待ちの時は次の文字へ移らないので無音でＯＫが出る
				goNextWait = false;
				return true;
			}
			// Hides the window and frees its row images, while parsing carries on after the code.
			MessageFinish();
			return false;
		}
		//	文字送りを止めて待機する
		else if(checkingMozi.equals("S"))
		{
			// Lifts the per-call character limit for the rest of this run, as a push does.
			goNextWait = true;
			return false;
		}
		//	センタリング処理
		else if(checkingMozi.equals("h"))
		{
			fCenter[nowLineNumber] = true;
			return false;
		}
		else if(checkingMozi.equals("%"))
		{
			// %% is a literal percent sign: it is width-checked like any character, and returning
			// true lets it be appended.
			normalTalkMoji(goNextWaitCheckCount, preDraw);
			return true;
		}
		else return false; //マッチするものがないのでスクリプト処理は追加なし
		return true;
	}

	// 通常の文字の処理
	private void normalTalkMoji(int goNextWaitCheckCount, boolean preDraw)
	{
		// Wraps when this character would push the row past lineSizeMax. checkCount moves back to
		// the character (two places for %%) so the look-ahead inside lineReturn renders the next
		// row starting with it, then it is restored so the caller appends the character to that
		// new row.
		if(nowLineSize + g.stringWidth(checkingMozi, fontSize) > lineSizeMax)
		{
			String mozi = checkingMozi;	// 改行処理で消されるので退避
			int nextCount = checkCount;
			checkCount -= mozi.equals("%") ? 2 : 1;	// 次の行の画像はこの文字から
			lineReturn(goNextWaitCheckCount, preDraw);
			checkCount = nextCount;
			checkingMozi = mozi;
		}

		if(!preDraw){
			talkingNow = true;
		}
	}

	//	ＯＫ待ちのカウント時間
	public void setWaitCount(int i)
	{
		keyWaitSetCount = i;
	}

	public String getNextMozi(boolean offset1){
		return getNextMozi(0, 1, offset1);
	}

	public String getNextMozi(int offset, int size, boolean offset1)
	{
		// Takes size characters from checkCount+offset but advances checkCount by one only when
		// offset1 is set; reading past the end throws StringIndexOutOfBoundsException.
		String ret = message.substring(checkCount + offset, checkCount + offset + size);
		if(offset1)
			checkCount++;
		return ret;
	}

	//	８ビット（１バイト）の数字を取得する
	public int getNextInt()
	{
		//：までの文字列を取得
		String sms = getNextString();
		//数値に変換
		byte bms = (byte)Integer.parseInt(sms);

		// The cast keeps the low 8 bits, so 200 comes back as -56; text that is not a number makes
		// parseInt throw NumberFormatException.
		return bms;
	}

	//	次に：が現れるまでの文字列を取得する
	public String getNextString()
	{
		//	数値の後の：を探す
		int moziCount = 1;
		// Testing starts one past checkCount, so the first character always belongs to the value;
		// with "12:" at checkCount the loop stops at moziCount 3, returns "12" and moves
		// checkCount past the ':'.
		do
		{
			checkingMozi = getNextMozi(moziCount, 1, false);
			moziCount++;
		}while(!checkingMozi.equals(":"));

		checkingMozi = getNextMozi(0, moziCount - 1, false);
		checkCount += moziCount;

		return checkingMozi;
	}

	// 改行処理
	private void lineReturn(int goNextWaitCheckCount, boolean preDraw)
	{
		// An open color range is closed at the row end and its palette index kept, so it can be
		// reopened at character 0 of the next row and the color carries across the break.
		byte colorNumber = 0;
		//	既に色の変化中なら前のを終わらす
		if(isColorChange)
		{
			dispColor[nowLineNumber][(changeColorCount[nowLineNumber] - 1) * 3 + 2] = (byte)entryedMoziCount;
			colorNumber = dispColor[nowLineNumber][(changeColorCount[nowLineNumber] - 1) * 3 + 0];
		}

		// 最終行なら全体を１行ずらす
		if(nowLineNumber == rowMax - 1)
		{
			// On the last row a real pass scrolls every row up one place, dropping row 0's image
			// and pulling the spare slot into the last row; the look-ahead stays on the same row.
			if(!preDraw){
				//	先頭行の画像を捨てる
				freeMesImage(mesImage[0]);
				mesImage[0] = null;

				int i;
				//	順番に移動＞＞＞
				for(i = 0; i < rowMax; i++)
				{
					dispString[i] = dispString[i + 1];
					System.arraycopy(dispColor[i + 1], 0, dispColor[i], 0, COLOR_CHANGE_MAX * 3);
					changeColorCount[i] = changeColorCount[i + 1];
					mesImage[i] = mesImage[i + 1];
				}
				// The centering and shaking arrays have no spare slot, so they shift one row fewer
				// and the last row is reset.
				for(i = 0; i < rowMax - 1; i++)
				{
					fCenter[i] = fCenter[i + 1];
					vibCount[i] = vibCount[i + 1];
					for(int j = 0; j < COLOR_CHANGE_MAX; j++)
					{
						vibPos[i][j][0] = vibPos[i + 1][j][0];
						vibPos[i][j][1] = vibPos[i + 1][j][1];
					}
				}
				fCenter[rowMax - 1] = false;
				vibCount[rowMax - 1] = 0;

				dispString[rowMax] = "";

				//	ずれた絵を下げる
				addDrawY = lineSize / 2;
			}
		}
		else
		{
			nowLineNumber++;
		}

		//	改行の準備だけ
		nowLineSize = 0;
		entryedMoziCount = 0;
		//	既に色の変化中なら新しい場所に前の色のを新規作成
		if(isColorChange)
		{
			dispColor[nowLineNumber][changeColorCount[nowLineNumber] * 3 + 0] = colorNumber;
			dispColor[nowLineNumber][changeColorCount[nowLineNumber] * 3 + 1] = (byte)entryedMoziCount;
			changeColorCount[nowLineNumber]++;
		}
		// 先読み解析中は改行で文字送り待ちを解除する
		if(goNextWaitCheckCount == -2)
		{
			// The -2 limit marks the look-ahead; clearing goNextWait here stops it at the end of
			// the row it is rendering.
			goNextWait = false;
		}

		if(!preDraw)
		{
			makeNextStringImage();
		}
	}

	//	メッセージウィンドウ終了命令
	public boolean MessageFinish()
	{
		// Hides the window and frees its rows but leaves isActive set, so messageProc keeps
		// parsing.
		isKeepWindow = false;
		isDraw = false;
		for(int i = 0; i < rowMax; i++)
		{
			freeMesImage(mesImage[i]);
			mesImage[i] = null;
		}
		title = "";

		return false;
	}


	public int getDrawX(int lineNumber)
	{
		// Centered rows use the full rendered image width, so their position stays fixed while
		// characters are revealed.
		return fCenter[lineNumber] ? centerX - mesImage[lineNumber].width / 2 : defX;	// センタリング処理
	}

	public int getDrawY(int lineNumber)
	{
		return defY + lineSize * lineNumber;
	}

	//	バックログ作成機能
	//	次の画像を作成する（バック用）
	private void makeNextStringImage()
	{
		// The caller's font size is saved here and restored at the end.
		int backFontSize = g.fontSize;
		g.setFont(fontSize);

		String drawStr;
		int back_nowLineNumber;
		int back_checkCount;
		//今の値を取得
		for(int i = 0; i < rowMax; i++)
		{
			back_fCenter[i] = fCenter[i];
			back_vibCount[i] = vibCount[i];
			for(int j = 0; j < COLOR_CHANGE_MAX; j++)
			{
				back_vibPos[i][j][0] = vibPos[i][j][0];
				back_vibPos[i][j][1] = vibPos[i][j][1];
			}
		}
		for(int i = 0; i < rowMax + 1; i++)
		{
			for(int j = 0; j < COLOR_CHANGE_MAX; j++)
			{
				back_dispColor[i][j * 3 + 0] = dispColor[i][j * 3 + 0];
				back_dispColor[i][j * 3 + 1] = dispColor[i][j * 3 + 1];
				back_dispColor[i][j * 3 + 2] = dispColor[i][j * 3 + 2];
			}
			back_changeColorCount[i] = changeColorCount[i];
			back_dispString[i] = dispString[i];
		}
		checkingMozi = ""; // タイマ関係のチェックを回避
		back_nowLineNumber = nowLineNumber; // 今の行を取得
		back_checkCount = checkCount; //今チェックしている文字位置を取得

		// Runs until goNextWait clears at the row end, at a %c or %F, or at the message end;
		// everything it changes is copied back from the saved state below.
		messageAnalyze(-2, false, false, true);
		// 上の処理を行うと皆のが一時的にかわる為表示だけ保存するか
		for(int i = 0; i < rowMax; i++)
		{
			analyzed_dispString[i] = dispString[i];
		}
		//ちなみに表示されていない文字も保存されているので注意

		//	バック会話の描画
		drawStr = dispString[back_nowLineNumber];
		if(drawStr.equals(""))
		{
			//文字が出て無いと長さの計算も難しいのでスペースを格納
			drawStr = " ";
		}

		//バックログ
		if(logMaxNumber > 0)
		{
			// Each row's full text is kept for the backlog whether or not it has been revealed
			// yet.
			tempBackLog[tempBackLogCount] = drawStr;
			tempBackLogCount++;
		}

		//ここでフォントのサイズを計算
		int simgWidth = g.stringWidth(drawStr, fontSize);
		int simgHeight = g.stringHeight();
		// A shadow enlarges the bitmap by its offsets so that the shifted copy fits.
		switch(shadowKind)
		{
			case 1: // 縁
				simgWidth += shadowX;
				simgHeight += shadowY;
				break;
		}

		Bitmap bmp = Bitmap.createBitmap(simgWidth, simgHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		Paint paint = g.getFontPaint();
		//	一つずつ色を取得して描画
		int nowPos = 0;
		int addX = 0;
		switch(shadowKind)
		{
		// The whole row is drawn once in shadowColor at the offset, behind the colored text drawn
		// next.
		case 1: drawStr = dispString[back_nowLineNumber].substring(nowPos);
				setCanvasText(drawStr, shadowColor, addX + shadowX, shadowY, paint, canvas);
				break;
		case 0:
		default:
			break;
		}
		// Each range draws the default-colored text before it, then its own text in its palette
		// color; with "abcdef" and one range {2, 1, 3}, "a" is default, "bc" uses colors[2], and
		// "def" is drawn in the default color after the loop.
		for(int i = 0; i < changeColorCount[back_nowLineNumber]; i++)
		{
			drawStr = dispString[back_nowLineNumber].substring(nowPos, dispColor[back_nowLineNumber][i * 3 + 1]);
			addX = setCanvasText(drawStr, colors[defaultColor], addX, 0, paint, canvas);
			drawStr = dispString[back_nowLineNumber].substring(dispColor[back_nowLineNumber][i * 3 + 1], dispColor[back_nowLineNumber][i * 3 + 2]);
			addX = setCanvasText(drawStr, colors[dispColor[back_nowLineNumber][i * 3 + 0]], addX, 0, paint, canvas);
			nowPos = dispColor[back_nowLineNumber][i * 3 + 2];
		}
		drawStr = dispString[back_nowLineNumber].substring(nowPos);
		addX = setCanvasText(drawStr, colors[defaultColor], addX, 0, paint, canvas);

		mesImage[back_nowLineNumber] = new HpLib_Image();
		mesImage[back_nowLineNumber].createFromBmp(bmp);
		mesImage[back_nowLineNumber].texID = g.gSys.makeTexture(mesImage[back_nowLineNumber].bmp);

		// 保存しておいたものからすべて元に直す
		for(int i = 0; i < rowMax; i++)
		{
			fCenter[i] = back_fCenter[i];
			vibCount[i] = back_vibCount[i];
			for(int j = 0; j < COLOR_CHANGE_MAX; j++)
			{
				vibPos[i][j][0] = back_vibPos[i][j][0];
				vibPos[i][j][1] = back_vibPos[i][j][1];
			}
		}
		for(int i = 0; i < rowMax + 1; i++)
		{
			for(int j = 0; j < COLOR_CHANGE_MAX; j++)
			{
				dispColor[i][j * 3 + 0] = back_dispColor[i][j * 3 + 0];
				dispColor[i][j * 3 + 1] = back_dispColor[i][j * 3 + 1];
				dispColor[i][j * 3 + 2] = back_dispColor[i][j * 3 + 2];
			}
			changeColorCount[i] = back_changeColorCount[i];
			dispString[i] = back_dispString[i];
		}

		// The row being started is empty in the real pass, so its width and character count
		// restart at zero.
		nowLineSize = 0;
		entryedMoziCount = 0;
		checkingMozi = ""; // タイマ関係のチェックを回避
		nowLineNumber = back_nowLineNumber;
		checkCount = back_checkCount; //今チェックしている文字位置を元に戻す

		// 元に戻す
		g.setFont(backFontSize);
	}

	private int setCanvasText(String drawStr, int col, int x, int addY, Paint paint, Canvas canvas)
	{
		if(!drawStr.equals(""))
		{
			paint.setColor(col);
			// A baseline at -ascent puts the text top at addY; the returned x is advanced by the
			// drawn width for the next segment.
			canvas.drawText(drawStr, x, (int)(- paint.ascent()) + addY, paint);
			x += g.stringWidth(drawStr, fontSize);
		}
		return x;
	}

	private int shadowColor = 0x000000;
	private int shadowKind = 0; //影の種類
	private int shadowX, shadowY;
	public void setShadow(int in_col, int in_x, int in_y)
	{
		// All zeros turns the shadow off; any other value draws the whole row once more in in_col,
		// offset by in_x and in_y.
		if(in_col == 0 && in_x == 0 && in_y == 0)
		{
			shadowKind = 0;
		}
		else
		{
			shadowKind = 1;
			shadowColor = in_col;	//縁の設定
			//影の位置指定
			shadowX = in_x;
			shadowY = in_y;
		}
	}

	//	自分で描画
	public void drawMessage()
	{
		if(!isDraw) return;

		int backFontSize = g.fontSize;
		g.setFont(fontSize);

		for(int i = 0; i < rowMax; i++)
		{
			// nowAnalyze = true : makeNextStringImage()の中
			if(mesImage[i] != null)
			{
				// Shaking rows are drawn as alternating still and shaking slices of the row image
				// following vibPos; other rows show one slice as wide as the text reached so far,
				// which reveals the pre-rendered row gradually.
				if(vibCount[i] != 0)
				{
					// The slice cursor restarts at the left of each row.
					vibDrawX = vibDrawCount = vibDrawW = 0;
					for(int j = 0; j < vibCount[i]; j++)
					{
						drawVibString(i, vibPos[i][j][0], false);
						drawVibString(i, vibPos[i][j][1], true);
					}
					// Draws any still text after the last run.
					if(vibDrawCount < dispString[i].length())
					{
						drawVibString(i, dispString[i].length(), false);
					}
				}
				else
				{
					g.drawRegion(mesImage[i], 0, 0, g.stringWidth(dispString[i], fontSize), mesImage[i].height, getDrawX(i), getDrawY(i), 0);
				}
			}
		}

		g.setFont(backFontSize);
	}

	//	描画処理 （振動文字テスト）
	private int vibDrawX, vibDrawCount, vibDrawW;
	private void drawVibString(int dispLine, int nowCount, boolean viblation)
	{
		int backFontSize = g.fontSize;
		g.setFont(fontSize);
		String ss;
		// Positions past the revealed text are clamped to its length, so unrevealed characters are
		// not drawn.
		if(nowCount >= dispString[dispLine].length())
			ss = dispString[dispLine].substring(vibDrawCount);
		else
			ss = dispString[dispLine].substring(vibDrawCount, nowCount);

		vibDrawW = g.stringWidth(ss, fontSize);

		if(vibDrawW > 0)
		{
			if(viblation){
				// nextInt() % 2 is -1, 0 or 1, so a shaking slice moves by at most one pixel on
				// each axis per frame.
				g.drawRegion(mesImage[dispLine], vibDrawX, 0, vibDrawW, mesImage[dispLine].height, getDrawX(dispLine) + vibDrawX + g.gSys.rnd.nextInt() % 2, getDrawY(dispLine) + g.gSys.rnd.nextInt() % 2, 0);
			}
			else{
				g.drawRegion(mesImage[dispLine], vibDrawX, 0, vibDrawW, mesImage[dispLine].height, getDrawX(dispLine) + vibDrawX, getDrawY(dispLine), 0);
			}
		}
		// The next slice starts where this one ended, in pixels and in characters.
		vibDrawX += vibDrawW;
		vibDrawCount = nowCount;

		g.setFont(backFontSize);
	}

	//	バック会話の描画
	//	addX/Yは画像の描画位置の補正 backNumber はどれぐらい前の会話の描画かを示す(1が最近なもの)
	public void drawBackMessage(int backNumber, int addX, int addY)
	{
		// backNumber 1 is the most recent page, stored at index 0; out-of-range numbers draw
		// nothing.
		if(backNumber <= 0 || backNumber > backMaxNumber) return;

		int backFontSize = g.fontSize;
		g.setFont(fontSize);

		for(int i = 0; i < rowMax; i++)
		{
			if(backTalk[backNumber - 1][i] != null)
				g.drawImage(backTalk[backNumber - 1][i], (backTalkCenter[backNumber - 1][i] ? centerX - backTalk[backNumber - 1][i].width / 2 : defX) + (float)addX, getDrawY(i) + (float)addY, 0);
		}

		g.setFont(backFontSize);
	}

	//	カスタムスクリプトの解読＆処理を行う
	//	falseを返すと組み込みスクリプトの処理は行わない
	public abstract boolean checkCustomScript(boolean push);
}
