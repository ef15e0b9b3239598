/*
 * Opcodes of the script bytecode; HpLib_Event.play reads each as a 2-byte value and dispatches on
 * it. Codes 0x00 to 0x15 are control flow and variable handling, 0x16 onward are messages and
 * select lists.
 */
package jp.co.cymevan.library;

interface HpLib_EventHeader {
	// gen
	public static final int EV_NULL            	= 0x0000;	//未設定（nop）
	public static final int EV_FINISH          	= 0x0001;	//イベント終了
	public static final int EV_JUMP            	= 0x0002;	//ブロックジャンプ
	public static final int EV_CALL_BLOCK		= 0x0003;	//ブロックコール
	public static final int EV_BACK_BLOCK		= 0x0004;	//ブロック終了復帰	
	public static final int EV_CHECK_NUMBER		= 0x0005;	//jumpNumberによる分岐
	
	public static final int EV_START_EVENT	   	= 0x0006;	//イベント開始
	public static final int EV_CHANGE_EVENT	   	= 0x0007;	//イベント遷移
	public static final int EV_START_SUB_EVENT	= 0x0008;	//nextを待ってサブイベントを起動させる

	public static final int EV_WAIT            	= 0x0009;	//時間待つ
	
	public static final int EV_EF_ON           	= 0x000A;	//ef伸ばす
	public static final int EV_EF_OFF          	= 0x000B;	//ef縮める
	public static final int EV_SET_INT         	= 0x000C;	//ヘッダのt[0]に、1234を代入
	public static final int EV_SET_PLAYER      	= 0x000D;	//ヘッダのp[0]に、1234を代入
	public static final int EV_CHECK_INT			= 0x000E;	//ヘッダのt[0]が4567で9852ならf1へジャンプ
	public static final int EV_CHECK_PLAYER    	= 0x000F;	//ヘッダのp[0]が4567で9852ならf1へジャンプ
	public static final int EV_SET_PTOI			= 0x0010;	//t[tpt]にp[pt]を代入
	public static final int EV_SET_ITOP			= 0x0011;	//p[tpt]にt[pt]を代入
	public static final int EV_SET_ITOI        	= 0x0012;	//t[tpt]にt[pt]を代入
	public static final int EV_SET_PTOP        	= 0x0013;	//p[tpt]にp[pt]を代入
	public static final int EV_ADD_INT         	= 0x0014;	//t[tpt]+=1234;(tplower,tpupper)で区間切る
	public static final int EV_ADD_PLAYER      	= 0x0015;  //p[tpt]+=1234;(tplower,tpupper)で区間切る


	// event
	public static final int EV_TALK				= 0x0016;	//話す
	public static final int EV_SELECT			= 0x0017;	//選択肢
	public static final int EV_ACTIVE_LIST		= 0x0018;	//選択肢アクティブ
	public static final int EV_DELETE_LIST		= 0x0019;	//選択肢削除
	/**
	 * This and EV_OFF_LIST have no case in play, so they reach gameEvent.
	 */
	public static final int EV_ON_LIST			= 0x001A;	//選択肢オン
	public static final int EV_OFF_LIST		= 0x001B;	//選択肢オフ
	
	/**
	 * One past the highest code defined here; codes from this value upward are free for subclasses
	 * to handle in gameEvent.
	 */
	public static final int EV_BASE_EVENT_LENGTH=0x001C;
}
