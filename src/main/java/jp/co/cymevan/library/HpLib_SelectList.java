/*
 * Keeps an abstract, scrollable grid of selectable items for a touch screen, and leaves the actual
 * drawing to subclass hooks. Each item lives in parallel arrays indexed by its position: strings,
 * string positions, int data and an active flag. setInit (which the argument constructor calls)
 * must run before items are entered. Each frame, proc(gSys) turns thumb drags, taps on the
 * scrollbar track and finger drags with inertia into dispRow and movedY. checkTouchSelect then
 * moves the cursor and reports a pushed item, and draw passes the visible rows to the abstract
 * hooks. Cursor and scroll state can be saved per list ID in a fixed table of 100 entries.
 */
package jp.co.cymevan.library;

import android.graphics.Rect;

public abstract class HpLib_SelectList
{
	public static final int COMMAND_CANCEL		= 999;
	
	/**
	 * Chooses the hook set in draw: style 0 uses drawButton*, style 1 uses drawList*; proc and
	 * checkTouchSelect treat both alike.
	 */
	public static final int DRAW_STYLE_BUTTON	= 0;
	public static final int DRAW_STYLE_LIST		= 1;
	
	/**
	 * When no drag is active, moveSpeed is multiplied by this each frame, e.g. 10 → 7 → 4.9 →
	 * 3.43, and it is zeroed once it falls below minSpeed.
	 */
	public float slowDownRate	= 0.7f;		// 滑らかだーーん係数
	public float minSpeed		= 4.0f;		// 移動距離最低値（ムダな処理を省く）
	public int slipSpeed		= 3;		// 自動移動のスピード
	/**
	 * Caps how far movedY may overshoot past the first or last row while dragging.
	 */
	public int edgeMovePoint	= 3;		// 淵ドラッグでの移動量
	
	// key target
	private static final int ID_MAX = 100;
	/**
	 * A zero entry marks the first free slot, because IDs are filled from the front; only IDs
	 * above 0 are stored.
	 */
	private int[] listIDList = new int[ID_MAX];
	private int[] backCursorX = new int[ID_MAX];
	private int[] backCursorY = new int[ID_MAX];
	private int[] backDispRow = new int[ID_MAX];
	
	// flag
	private boolean touchNow = false;
	public boolean keySelect = false;
	
	// area
	protected int pointX, pointY;			// リスト全体の表示起点
	protected int listWidth, listHeight;	// リストの幅
	
	// button
	protected int pinchWidth;				// つまみボタンの幅
	
	// content
	private int nameNumber;					// コンテント扱う文字列の数
	private int dataNumber;					// 数値の情報数
	private int itemNumber, itemMaxNumber;	// アイテムの数、最大数
	private String name[][];				// アイテムの文字列情報
	private int namePosX[][];				// 文字列描画Ｘ座標
	private int namePosFlag[][];			// 文字列描画基準位置
	private int data[][];					// アイテムの数値情報
	private int dataX[], dataY[] ;			// アイテムプレースメント情報
	private boolean aFlag[];				// アクティブフラグ（使用可否）
	
	// for ex_button, ex_list
	private int exItemNumber;				// ボタン以外の項目
	private String exName[];				// 名前
	private int exRect[][];					// エリア
	public boolean exLight[];				// 表示状態
	private int exData[];					// アクセス任意情報
	
	// pos, size ...
	protected int row;						// 行数
	protected int column;					// 列数
	protected int buttonWidth;				// 一要素の幅
	protected int buttonHeight;				// 一要素の高さ
	protected int wSpace;					// 要素間の幅
	protected int hSpace;					// 要素間の高さ
	protected int rowHeight;				// 要素と要素の縦移動距離
	protected int allRow;					// 全項目の行数
	protected int dispRow;					// 表示先頭行
	protected int cursorX, cursorY;			// カーソル現在位置
	private int listID;						// リストに与える任意のＩＤ
	
	// draw
	private int drawNumNow;					// 描画を操作の対象要数番号
	private int drawStyle;					// 描画メソッドの変更
	/**
	 * -100 is a sentinel meaning there is no previous drag sample yet.
	 */
	private int drugOldY			= -100;
	/**
	 * Pixel offset inside the current row; positive values shift the items up; proc keeps it
	 * within ±rowHeight.
	 */
	private int movedY;
	private float moveSpeed		= 0.0f;
	
	// pinch, page draw
	private int pinchY;						// つまみの高さ
	/**
	 * -1 means no pointer is grabbing the thumb; pageDrugger uses the same convention.
	 */
	private int pinchDrugger		= -1;	// つまみドラッグ管理番号
	private int pageDrugger			= -1;	// ページドラッグ管理番号
	private int pageUpDown			= 0;	// ページ領域決定フラグ 0:none 1:up 2:down
	private int pageDrugTimer		= 0;	// ページ送りの自動継続タイマー
	
	// フラグ
	public boolean isActive;				// 動作状態（true = ＯＮ）
	public boolean isDisp;					// 表示するかどうか
	public boolean cancelPermit;			// キャンセル許可

	// style
	private int style;	// 描画、動作スタイル（０でデフォルト）
	
	/**
	 * Index itemMaxNumber+1, a spare slot that sortItem and changeItem use as scratch space.
	 */
	private int TEMP_DATA;	// 入れ替え用の一時領域
	
	// construcor
	public HpLib_SelectList()
	{
		
	}
	
	public HpLib_SelectList( int iMN, int typeNum, int dataNum )
	{
		setInit( iMN, typeNum, dataNum );
	}
	
	// init
	public void setInit( int iMN, int typeNum, int dataNum )
	{
		// release old datas
		release();
		
		// for datas
		itemMaxNumber = iMN;	// 保存用
		// Rows are sized itemMaxNumber+2: deleteItem reads slot itemNumber (up to itemMaxNumber),
		// and TEMP_DATA needs its own slot.
		TEMP_DATA = itemMaxNumber + 1;		// 保存用
		nameNumber = typeNum;
		// entryItem writes column 0, so typeNum must be at least 1.
		name = new String[itemMaxNumber + 2][nameNumber];
		namePosX = new int[itemMaxNumber + 2][nameNumber];
		namePosFlag = new int[itemMaxNumber + 2][nameNumber];
		dataNumber = dataNum;
		data = new int[itemMaxNumber + 2][dataNumber];
		dataX = new int[itemMaxNumber + 2];
		dataY = new int[itemMaxNumber + 2];
		aFlag = new boolean[itemMaxNumber + 2];
		
		// init datas
		exRect = null;
		exItemNumber = 0;
		exLight = null;
		exData = null;
		itemNumber = 0;
		pointX = 0;
		pointY = 0;
		row = 3;
		column = 1;
		buttonWidth = 50;
		buttonHeight = 30;
		wSpace = 5;
		hSpace = 5;
		listID = -1;
		dispRow = 0;
		cursorX = 0;
		cursorY = 0;
		drawStyle = 0;
		moveSpeed = 0.0f;
		movedY = 0;
		drugOldY = -100;
		pinchWidth = 80;
		// With these defaults (3×1 cells of 50×30 with 5-pixel gaps) the list is 50 wide and 100
		// high.
		resetRect();
		
		// init flag
		isActive = false;
		isDisp = false;
		cancelPermit = false;
		touchNow = false;
		keySelect = false;
		
		// init style
		style = 0;
		
		// etc
		allRow = (itemNumber + (column-1)) / column;
	}
	
	public void release()
	{
		name = null;
		data = null;
		dataX = null;
		dataY = null;
		nameNumber = 0;
		dataNumber = 0;
		exRect = null;
		exLight = null;
		exData = null;
		exItemNumber = 0;
	}
	
	// change control parameter
	public void setPosition( int pX, int pY )
	{
		pointX = pX;
		pointY = pY;
	}
	
	public void setSize( int bW, int bH )
	{
		buttonWidth = bW;
		buttonHeight = bH;
		resetRect();
	}
	
	public void setSpace( int wS, int hS )
	{
		wSpace = wS;
		hSpace = hS;
		resetRect();
	}
	
	public void setRowColumn( int rw, int cl )
	{
		row = rw;
		column = cl;
		resetRect();
		
		// allRow is the ceiling of itemNumber/column, e.g. 7 items in 3 columns give (7+2)/3 = 3
		// rows.
		allRow = (itemNumber+(column-1))/column;
	}
	
	public void setDrawStyle( int dStyle )
	{
		drawStyle = dStyle;
	}
	
	public void setPinchWidth( int pWidth )
	{
		pinchWidth = pWidth;
	}
	
	private void resetRect()
	{
		// No trailing gap is counted, e.g. 2 columns of 50 with gap 5 give 105.
		listWidth = (buttonWidth + wSpace) * column - wSpace;
		listHeight = (buttonHeight + hSpace) * row - hSpace;
		rowHeight = buttonHeight + hSpace;
	}
	
	public void setStyle( int _style )
	{
		style = _style;
	}
	
	public int getStyel()
	{
		return style;
	}
	
	// カーソルの保存位置を設定。
	// 未指定に変更する場合、loadsetは意味を持たない
	public boolean setCursor( int _listID, boolean loadset )
	{
		boolean ret = false;
		// save
		for( int ct=0; (listID>0)&&(ct<ID_MAX)&&(listIDList[ct]!=0); ct++ )
		{
			if( listIDList[ct] == listID )
			{
				backCursorX[ct] = cursorX;
				backCursorY[ct] = cursorY;
				backDispRow[ct] = dispRow;
				break;
			}
		}
		if( _listID > 0 )
		{
			int pos, ct;
			pos = -1;
			for( ct=0; (ct<ID_MAX)&&(listIDList[ct]!=0); ct++ )
			{
				if( listIDList[ct] == _listID )
				{
					pos = ct;
					break;
				}
			}
			
			if( pos >= 0 )
			{
				// load
				cursorX = backCursorX[pos];
				cursorY = backCursorY[pos];
				dispRow = backDispRow[pos];
				listID = _listID;
				return true;
			}
			else
			{
				// new
				listIDList[ct] = _listID;
				backCursorX[ct] = 0;
				backCursorY[ct] = 0;
				backDispRow[ct] = 0;
			}
		}
		
		cursorX = 0;
		cursorY = 0;
		dispRow = 0;
		listID = _listID;
		return ret;
	}
	
	public int getItemNumber()
	{
		return itemNumber;
	}
	
	public boolean setListID( int ID )
	{
		return setCursor( ID, false );
	}
	
	public int getListID()
	{
		return listID;
	}
	
	// set names
	public int entryItem( int pos, String _name )
	{
		// A negative pos appends the item at the end. itemNumber grows even when pos names an
		// existing slot, and insertItem relies on this after shifting items up.
		if( pos < 0 ) pos = itemNumber;
		if( pos >= itemMaxNumber )
		{
			// 最大数を超えている
			pos = -1;
		}
		else
		{
			name[pos][0] = _name;
			// dataX receives the row and dataY the column of the slot.
			dataX[pos] = pos / column;
			dataY[pos] = pos % column;
			aFlag[pos] = true;
			itemNumber++;
			allRow = (itemNumber+(column-1))/column;
		}
		
		return pos;
	}
	
	public void setActiveFlag( int num, boolean flag )
	{
		aFlag[num] = flag;
	}
	
	// setting items
	public void setName( int dNo, int pos, String _name )
	{
		name[dNo][pos] = _name;
	}
	
	public void setNamePos( int dNo, int pos, int x, int flag )
	{
		namePosX[dNo][pos] = x;
		namePosFlag[dNo][pos] = flag;
	}
	
	public void setData( int dNo, int pos, int _data )
	{
		data[dNo][pos] = _data;
	}
	
	public int getData( int dNo, int pos )
	{
		return data[dNo][pos];
	}
	
	// delete, insert items
	public int deleteItem( int pos )
	{
		int num;
		
		if( itemNumber != 0 )
		{
			// Each later item is pulled down one slot, so the item at pos is overwritten.
			for( num=pos; num<itemNumber; num++ )
			{
				copyData( num, num+1 );
			}
			
			itemNumber--;
			allRow = (itemNumber+(column-1))/column;
			// Pulls the cursor back onto the new last item, e.g. 5 items in 2 columns give cursorX
			// 0, cursorY 2.
			if( itemNumber > 0 && cursorX+cursorY*column >= itemNumber )
			{
				cursorX = (itemNumber - 1) % column;
				cursorY = (itemNumber - 1) / column;
			}
			
			return itemNumber;
		}
		return 0;
	}
	
	private void copyData( int dnum, int snum )
	{
		int i;
		
		for( i=0; i<nameNumber; i++ )
		{
			name[dnum][i] = name[snum][i];
			namePosX[dnum][i] = namePosX[snum][i];
			namePosFlag[dnum][i] = namePosFlag[snum][i];
		}
		for( i=0; i<dataNumber; i++ )
		{
			data[dnum][i] = data[snum][i];
		}
		aFlag[dnum] = aFlag[snum];
	}

	public int insertItem( int pos, String _name )
	{
		int num;
		
		// Copying from the top down moves each item before its slot is overwritten.
		for( num=itemNumber-1; num>=pos; num-- )
		{
			copyData( num+1, num );
		}
		
		return entryItem( pos, _name );
	}
	
	/**
	 * Moves the item at pos2 to pos1 and shifts the items in between by one. For example, pos1=1
	 * and pos2=3 gives temp←3, 3←2, 2←1, 1←temp; pos1=3 and pos2=1 gives temp←1, 1←2, 2←3, 3←temp.
	 */
	public void sortItem( int pos1, int pos2 )
	{
		if( pos1 != pos2 )
		{
			copyData( TEMP_DATA, pos2 );
			if( pos1 < pos2 )
			{
				// 動かす順番が逆
				for( int i=pos2-1; i>=pos1; i-- )
				{
					copyData( i+1, i );
				}
			}
			else
			{
				// 飛ばす順番逆
				for( int i=pos2; i<pos1; i++ )
				{
					copyData( i, i+1 );
				}
			}
			copyData( pos1, TEMP_DATA );
		}
	}
	
	public boolean changeItem( int pos1, int pos2 )
	{
		boolean ret = false;
		
		if( (pos1 < itemNumber) && (pos2 < itemNumber) )
		{
			// Swaps the two slots through the scratch slot TEMP_DATA.
			copyData( TEMP_DATA, pos1 );
			copyData( pos1, pos2 );
			copyData( pos2, TEMP_DATA );
			ret = true;
		}
		return ret;
	}
	
	// get name datas
	public int getNames( String[] stings, int kind )
	{
		// Returns the item count even when stings is null; the copy is cut to the shorter of the
		// count and the caller's array.
		String[] names = new String[itemNumber];
		for( int i=0; i<itemNumber; i++ )
		{
			names[i] = name[i][kind];
		}
		if( stings != null ) System.arraycopy( names, 0, stings, 0, Math.min( itemNumber, stings.length ) );
		
		return itemNumber;
	}
	
	public int getDatas( int[] values, int kind )
	{
		int[] g_data = new int[itemNumber];
		for( int i=0; i<itemNumber; i++ )
		{
			g_data[i] = data[i][kind];
		}
		if( values != null ) System.arraycopy( g_data, 0, values, 0, Math.min( itemNumber, values.length ) );
		
		return itemNumber;
	}
	
	/**
	 * Must run before entryExItem, setExRect or checkExTouchSelect, since those index these
	 * arrays.
	 */
	public void setExItemNumber( int num )
	{
		exItemNumber = num;
		exName = new String[exItemNumber];
		exRect = new int[exItemNumber][4];
		exLight = new boolean[exItemNumber];
		exData = new int[exItemNumber];
	}
	
	public void entryExItem( int num, String name )
	{
		exName[num] = name;
		// Without an explicit value, an item's data defaults to its own index.
		exData[num] = num;
	}
	
	public void entryExItem( int num, String name, int data )
	{
		exName[num] = name;
		exData[num] = data;
	}
	
	public void setExRect( int num, int x, int y, int tX, int tY )
	{
		exRect[num][0] = x;
		exRect[num][1] = y;
		exRect[num][2] = tX;
		exRect[num][3] = tY;
	}
	
	public int getExData( int num )
	{
		return exData[num];
	}
	
	// for active process
	public void startProc()
	{
		isActive = true;
		isDisp = true;
	}
	
	public void endProc()
	{
		isActive = false;
		isDisp = false;
	}
	
	/**
	 * Per-frame motion update. Thumb drag, track paging and body drag each start only while
	 * neither pinchDrugger nor pageDrugger holds a pointer, so at most one of the two grabs is
	 * held.
	 */
	public void proc( HpLib_GSystem gSys )
	{
		boolean drugNow = false;
		
		switch( drawStyle )
		{
		case 0:	// Button
		case 1:	// List
			// The scrollbar sits right of the list, at pointX+listWidth and pinchWidth wide, and
			// only reacts when there are more rows than fit.
			if( allRow > row )
			{
				// ｙプレートつまみ表示
				// 初回スタート
				if( (pageDrugger < 0) && (pinchDrugger < 0) && isActive &&
					gSys.checkStartRect( pointX+listWidth, pointY+getPinchY(), pinchWidth, getPinchHeight() ) ) pinchDrugger = gSys.ctPP;
			}
			
			// つまみ処理
			if( pinchDrugger >= 0 )
			{
				if( gSys.ppTimer[pinchDrugger] != 0 )
				{
					int pinchH = getPinchHeight();
					int nowPos;
					int newDispRow;
					moveSpeed = 0.0f;	// 即座に移動ストップ
					// 座標をリストの枠に納める
					pinchY = gSys.ppEy[pinchDrugger] - pinchH / 2 - pointY;
					if( pinchY < 0 ) pinchY = 0;
					if( pinchY > listHeight-pinchH ) pinchY = listHeight - pinchH;
					// Maps thumb offset to scroll pixels. For example, 35-pixel rows, allRow 10,
					// row 3, listHeight 100 and thumb height 28: pinchY 36 gives 245*36/72 = 122,
					// which is dispRow 3 and movedY 17.
					nowPos = (buttonHeight+hSpace) * (allRow-row) * pinchY / (listHeight-pinchH);
					newDispRow = nowPos / (buttonHeight+hSpace);
					if( newDispRow != dispRow )
					{
						listMove( newDispRow-dispRow );
					}
					movedY = nowPos % (buttonHeight+hSpace);
				}
				else
				{
					// remove
					pinchDrugger = -1;
				}
			}
			
			//-----------------------------------------------------------------
			
			// ｘプレートページ送り
			// 初回スタート
			if( allRow > row )
			{
				// A touch on the track pages up if it lands above the thumb centre and down
				// otherwise.
				if( (pageDrugger < 0) && (pinchDrugger < 0) && isActive && gSys.checkTouchRect( pointX+listWidth, pointY, pinchWidth, listHeight ) )
				{
					int pinchCenter = pointY + getPinchY() + getPinchHeight() / 2;
					pageDrugger = gSys.ctPP;
					// 上・下のチェック
					if( gSys.ppEy[gSys.ctPP] < pinchCenter )
					{
						pageUpDown = 1;
					}
					else
					{
						pageUpDown = 2;
					}
					pageDrugTimer = 0;
				}
			}
			
			// 連続ページ送り
			if( pageDrugger >= 0 )
			{
				if( gSys.ppTimer[pageDrugger] != 0 )
				{
					// One page turns at once; once the timer passes half a second of frames (15 at
					// 30 fps), a page turns every frame while the touch is held.
					if( (pageDrugTimer == 0) || (pageDrugTimer > (int)(gSys.fps*0.5f)) )
					{
						// ページ送りチェック
						int pinchCenter = pointY + getPinchY() + getPinchHeight() / 2;
						if( pageUpDown == 1 )
						{
							// 上ボタン
							// 上の領域にあるかチェックのみ
							if( gSys.ppEy[gSys.ctPP] < pinchCenter ) listMove( -row );
						}
						else
						{
							// 下
							// 下の領域にあるかチェックのみ
							if( gSys.ppEy[gSys.ctPP] > pinchCenter ) listMove( row );
						}
					}
					pageDrugTimer++;
				}
				else
				{
					// remove
					pageDrugger = -1;
				}
			}
			
			
			// The first sample is taken from the pointer's previous Y, so the first frame's speed
			// is measured too. moveSpeed is the upward pixel movement since the last frame.
			if( (allRow > row) && (pageDrugger<0) && (pinchDrugger<0) && isActive && gSys.checkStartRect( pointX, pointY, listWidth, listHeight ) )
			{
				// ドラッグ処理とスピード計測
				// 初めてのタッチも外している（最初のポインタの移動幅が不明のため）
				if( drugOldY == -100 ) drugOldY = gSys.ppOldY[gSys.ctPP];
				moveSpeed = drugOldY - gSys.ppEy[gSys.ctPP];
				drugOldY = gSys.ppEy[gSys.ctPP];
				drugNow = true;
			}
			else
			{
				drugOldY = -100;
			}
			
			// movedYは移動時しか値を扱わないため、以降の処理は必ず移動動作時にのみ行われる
			movedY += moveSpeed;
			if( movedY != 0 )
			{
				// Whole rows in movedY scroll dispRow. At either end, listMove returns true, and
				// the overshoot is capped at edgeMovePoint before the remainder is kept.
				if( listMove( movedY / rowHeight ) )
				{
					if( (dispRow == (itemNumber+column-1) / column - row) && (movedY > edgeMovePoint) ) movedY = edgeMovePoint;
					if( (dispRow == 0) && (movedY < -edgeMovePoint) ) movedY = -edgeMovePoint;
				}
				movedY %= rowHeight;
			}
			
			// 動作の減速と停止
			if( !drugNow )
			{
				// ドラッグの状態ではない場合
				moveSpeed *= slowDownRate;
				
				// Once slow, movedY creeps by slipSpeed toward the nearer row boundary each frame.
				// With rowHeight 35, movedY 20 gives 55%35 = 20 > 17, so it grows toward 35;
				// movedY -10 gives 25 > 17, so it grows toward 0.
				if( (moveSpeed < minSpeed) && (moveSpeed > -minSpeed) )
				{
					// スピードの速さにより速度の微調整と移動量のチェックを行い、適切な状態に保っておく
					// 移動量のチェックは、動作後に一時停止、動作後に再開を行った場合の対処
					// 速度減速後の慣性が無い場合などはmoveSpeedは0のまま、或いはごく低い値では一定に遷移しない
					// その場合、移動量の正規化も含め処理が行えない
					if( Math.abs( movedY ) < slipSpeed )	// 移動量が速度に満たない場合はZEROに置き換え
					{
						movedY = 0;
					}
					else if( ((movedY + rowHeight) % rowHeight) > (rowHeight / 2) )	// 近い方の行を判定
					{
						// 近いところまでとりあえず移す、下側方向
						movedY += slipSpeed;
					}
					else
					{
						// 近いところまでとりあえず移す、上側
						movedY -= slipSpeed;
					}
					moveSpeed = 0.0f;
				}
			}
			
			break;
		}
	}
	
	/**
	 * A touched visible item takes the cursor. The item's index is returned only when the cursor
	 * item is pushed while scrolling is almost still (|moveSpeed| < minSpeed) and the item is
	 * active; every other case returns -1.
	 */
	public int checkTouchSelect( HpLib_GSystem gSys )
	{
		Rect drct;
		int ret;
		
		if( !isActive )
		{
			ret = -1;
		}
		else
		{
			switch( drawStyle )
			{
			case DRAW_STYLE_BUTTON:
			case DRAW_STYLE_LIST:
				// ドラッグ／タッチ時のカーソル処理
				for( int i=dispRow*column; i<(dispRow*column+row*column); i++ )
				{
					drct = getRectData( i );
					if( drct == null ) continue;
					if( gSys.checkTouchRect( drct.left, drct.top, drct.width(), drct.height() ) )
					{
						cursorX = i % column;
						cursorY = i / column;
						touchNow = true;
						break;
					}
				}
				
				if( Math.abs( moveSpeed ) < minSpeed )
				{
					// 座標オブジェクトの取得
					drct = getRectData( cursorX+cursorY*column );
					if( drct == null ) return -1;
					// 押下チェック（一応優先でカーソルの再設定は行われない）
					if( gSys.checkPushRect( drct.left, drct.top, drct.width(), drct.height() ) )
					{
						// 押下情報の確認
						ret = cursorX+cursorY*column;
						// 使用可否の確認
						if( aFlag[ret] )
						{
							// 活性
							return ret;
						}
					}
				}
				
				// return selected item
				ret = -1;
				break;
			default:
				ret = -1;
			}
		}
		
		return ret;
	}
	
	public int getCursorPos()
	{
		return cursorX+cursorY*column;
	}
	
	public int checkExTouchSelect( HpLib_GSystem gSys )
	{
		int i;
		int setNum = -1;
		
		for( i=0; i<exItemNumber; i++ ) exLight[i] = false;
		
		for( i=0; i<exItemNumber; i++ )
		{	
			// Case 2 falls through, so a tapped item is also lit; a later tapped item replaces
			// setNum, which is offset by 1000.
			switch( gSys.checkTouchTapRect( exRect[i][0], exRect[i][1], exRect[i][2], exRect[i][3] ) )
			{
			case 2:
				setNum = i + 1000;
				gSys.disableTouch();
			case 1:
				exLight[i] = true;
			case 0:
				break;
			}
		}
		
		return setNum;
	}
	
	/**
	 * The argument-less form always reports -1.
	 */
	public int checkExTouchSelect()
	{
		return -1;
	}
	
	/**
	 * Clamps dispRow to 0..last top row (e.g. 10 rows with 3 visible give 7) and moves cursorY by
	 * the same amount, so the cursor keeps its screen row. Returns true when the list rests at
	 * either end.
	 */
	public boolean listMove( int vNum )
	{
		boolean ret = false;
		
		// 現在表示行に加算
		int oldDispRow = dispRow;
		dispRow = dispRow + vNum;
		if( dispRow < 0 ) dispRow = 0;
		if( dispRow > ((itemNumber+column-1)/column - row) ) dispRow = (itemNumber+column-1)/column - row;
		cursorY += dispRow - oldDispRow;
		// A cursor that lands beyond the last item in a partial final row steps up one row.
		if( (cursorY*column+cursorX) >= itemNumber ) cursorY--;
		if( cursorY < 0 )
		{
			cursorY = 0;
			cursorX = 0;
		}
		
		// 端に到達しているか
		if( (dispRow == 0) || (dispRow == ((itemNumber+column-1)/column - row)) )
		{
			// 動けない状態
			ret = true;
		}
		
		return ret;
	}
	
	public int getDrawingNumber()
	{
		return drawNumNow;
	}
	
	// 基底ボタンを描画
	// 文字列表示は個々でオーバーライドによるビットマップ等の直接描画方針
	public void draw()
	{
		int ct, i, j;
		Rect drct;
		
		// list draw
		ct = dispRow*column;
		
		int startRow = 0, endRow = row;
		// An offset scroll exposes part of one extra row, above for negative movedY and below for
		// positive.
		if( movedY < 0 )
		{
			startRow--;
		}
		else if( movedY > 0 )
		{
			endRow++;
		}
		
		if( isDisp )
		{
			switch( drawStyle )
			{
			case 0:
				// 背景の描画
				drawButtonUnder( pointX, pointY, listWidth, listHeight );
				// 全てのボタンの描画
				for( j=startRow; j<endRow; j++ )
				{
					for( i=0; i<column; i++ )
					{
						drawNumNow = ct+i+column*j;
						if( (drawNumNow >= 0) && (drawNumNow < itemNumber) )
						{
							drct = getRectData(drawNumNow);
							drawButton( name[drawNumNow], namePosX[drawNumNow], namePosFlag[drawNumNow],
									drct.left, drct.top, drct.width(), drct.height(),
									(drawNumNow==cursorY*column+cursorX)&&touchNow );
						}
					}
				}
				// 上層の描画と選択状態の操作
				drawButtonUpper( pointX, pointY, (buttonWidth + wSpace) * column - wSpace, (buttonHeight + hSpace) * row - hSpace );
				break;
			
			case 1:
				// 背景の描画
				drawListUnder( pointX, pointY, listWidth, listHeight );
				// 全てのボタンの描画
				for( j=startRow; j<endRow; j++ )
				{
					for( i=0; i<column; i++ )
					{
						drawNumNow = ct+i+column*j;
						if( (drawNumNow >= 0) && (drawNumNow < itemNumber) )
						{
							drct = getRectData(drawNumNow);
							// 個々に選択枠を描画。
							drawList( name[drawNumNow], namePosX[drawNumNow], namePosFlag[drawNumNow],
									drct.left, drct.top, drct.width(), drct.height(),
									(drawNumNow==cursorY*column+cursorX) );
						}
					}
				}
				// 上層の描画と選択状態の操作
				drawListUpper( pointX, pointY, (buttonWidth + wSpace) * column - wSpace, (buttonHeight + hSpace) * row - hSpace );
				break;
			}
			
			// touchNow is cleared after each drawn frame unless keySelect holds it on.
			touchNow = keySelect;
		}
	}
	
	public abstract void drawButtonUnder( int pX, int pY, int tW, int tH );
	public abstract void drawButtonUpper( int pX, int pY, int tW, int tH );
	public abstract void drawButton( String[] name, int[] strPos, int[] namePosFlag,
			int pX, int pY, int tW, int tH, boolean touched );
	public abstract void drawListUnder( int pX, int pY, int tW, int tH );
	public abstract void drawListUpper( int pX, int pY, int tW, int tH );
	public abstract void drawList( String[] name, int[] strPos, int[] namePosFlag,
			int pX, int pY, int tW, int tH, boolean onCursor );

	// ボタン座標の取得
	// 引数は連番を指定
	public Rect getRectData( int inum )
	{
		Rect drct;
		
		if( (inum < itemNumber) && (inum >= 0) )
		{
			drct = new Rect();
			drct.left = pointX + (buttonWidth + wSpace) * (inum % column);
			drct.top = pointY + (buttonHeight + hSpace) * (inum / column - dispRow) - movedY;
			drct.right = drct.left + buttonWidth;
			drct.bottom = drct.top + buttonHeight;
		}
		else
		{
			drct = null;
		}
		
		return drct;
	}
	
	public int getPinchY()
	{
		// When nothing is dragging the thumb, its offset follows the scroll:
		// (listHeight*dispRow+movedY)/allRow.
		return (pinchDrugger >= 0) ? pinchY : ((listHeight*dispRow + movedY) / allRow);
	}
	
	public int getPinchHeight()
	{
		// The thumb height is listHeight scaled by the visible share of the full content height,
		// e.g. 100*100/345 = 28.
		int ret = listHeight * listHeight / ((buttonHeight+hSpace)*allRow - hSpace);
		return ret;
	}
}
