/*
 * Runs a sliding-panel puzzle game inside an OpenGL view subclass, together with its logo, title
 * menus, scripted story events, option, help and confirm overlays, and save files. gameInit builds
 * the message, event, face and select-list helpers, loads settings and images, and calls
 * cs_gameInit to build the puzzle tables. Each frame, gameMath reads touches and advances the
 * screen chosen by eventID, gamePaint draws that screen, and gameAfter copies nextID into eventID,
 * so a screen change requested during a frame takes effect from the next one. While any exMPFlg
 * entry is set, the overlay windows take all input and the screen logic is skipped. The puzzle is
 * a second state machine in cs_gameMath keyed by state: a hero walks from panel to panel on a 4x4
 * board while the player slides panels into the blank cell.
 */
package jp.co.cymevan.amaizing_demo;

import android.content.Context;

import java.util.Arrays;
import java.util.Random;

import jp.co.cymevan.adventure.HpExLib_Adventure;
import jp.co.cymevan.adventure.HpExLib_Face;
import jp.co.cymevan.library.HpLib_Animation;
import jp.co.cymevan.library.HpLib_Audio;
import jp.co.cymevan.library.HpLib_GSystem;
import jp.co.cymevan.library.HpLib_Graphics;
import jp.co.cymevan.library.HpLib_Image;
import jp.co.cymevan.library.HpLib_OpenGLView;

////////////////////////////////////////////////////////////
// HpLib_Amaizing Project - GMain
// このクラスでゲームをプログラミングします。
////////////////////////////////////////////////////////////

public class GMain extends HpLib_OpenGLView
{
	// プロセス関連定数
	private static final int	GPROC_LOGO					= 0;						// ゲームプロセス-ロゴ

	// リソース数
	public static final int		DEFINE_EVT_IMG_NUM			= 5;						// イベント画像の数
	/**
	 * Sizes objImage and objAnim, and LoadObject loads this many entries from each resource pack.
	 * The code uses fixed slots: objAnim 0 and 1 animate the hero and heroine, 2 to 4 the animated
	 * stage objects, 5 to 7 the pick-up effects, and 8 the stage start and clear banner.
	 */
	public static final int		DEFINE_OBJ_DATA_NUM			= 9;						// オブジェクトデータの数

	// リソース開発時に使う定数
	public static final int		RESDEV_TEMP					= 0;						// その他

	// その他の定数
	private static final int	contentSpace				= 140;						// 行間


	// ゲーム内部変数（アプリケーション側で扱う）
	HpLib_Graphics	g;																		// グラフィックス
	/**
	 * Both the options gauge and the fade code end up calling this audio object's volume setters;
	 * every sound effect goes through SoundIn.
	 */
	HpLib_Audio		gAp;																	// オーディオ
	/**
	 * Public so that other classes can reach it; gameMath calls messageProc on it every frame that
	 * no overlay is open.
	 */
	public GMessage	gMes;																	// メッセージ
	/**
	 * Event runner: gameMath calls mainProc only while no select list is active and no message is
	 * showing, and gamePaint calls its draw hooks around the screen drawing.
	 */
	GEvent			gEvt;																	// イベント
	private HpExLib_Adventure gAdv;															// アドベンチャ
	HpLib_GSystem	gSys;
	GActivity		act;

	/**
	 * When true, the story list shows four entries and does not scroll, and the stage-select page
	 * arrows are neither drawn nor checked.
	 */
	private boolean	demo_f				= true;												// デモフラグ(true=デモ,false=製品版)

	/**
	 * True only until the first pass through the GPROC_LOGO case, which switches to the logo
	 * sequence. Later passes through that case, as after returnTitle, go straight to the title.
	 */
	private boolean	logo_up_f			= true;												// ロゴスタート切替フラグ
	/**
	 * Logo sequence phase: 0 fades the logo in, 1 holds it for two seconds, 2 fades to white.
	 */
	private int		logo_step			= 0;												// ロゴスタートステップ
	/**
	 * Alpha of the logo image, raised by 25 per frame until it reaches 255.
	 */
	private int		logoFadInTime		= 0;												//ロゴフェードインカウンター
	/**
	 * Alpha of the white cover. It rises by 15 per frame at the end of the logo, and the title
	 * screen then lowers it by 15 per frame, giving a fade back in.
	 */
	private int		logoFadOutTime		= 0;												//ロゴフェードアウトカウンター
	private int		logo_dat			= 0;												// データ表示・非表示検知用（ロゴ）
	/**
	 * Start time in milliseconds of the current logo phase; phases 1 and 2 each wait more than
	 * 2000 ms from it.
	 */
	private long	logoTimer;																//ロゴ表示タイマー
	private HpLib_Image	logImage;															//ロゴ画像

	/**
	 * gameMath keeps last frame's key bits here, so the key 0x1000000 opens the quit window only
	 * on a frame where the previous frame had no key down.
	 */
	private int		keyOldState;																//ボタン入力状態（1フレーム前）
	private int		keyState;																	//ボタン入力状態

	private int[]	exData = new int[10];													//拡張情報配列
	private HpLib_Image[]	exImage = new HpLib_Image[10];												//拡張画像配列
	
	/**
	 * Face objects for the adventure scenes; gameInit fills the first four, and
	 * DrawMessageWindowTitle looks up the speaker among them.
	 */
	public HpLib_Animation[]	exObject = new HpLib_Animation[10];										//拡張オブジェクト
	public HpExLib_Face[]		exFace = new HpExLib_Face[10];

	/**
	 * Eight choice lists; gEvt.activeList holds the index of the one currently waiting for a
	 * touch, or a negative value when none is.
	 */
	public GSelectList[]	sList = new GSelectList[8];											// 選択肢

	public Random	rnd;																	// 乱数

	/**
	 * Fade multiplier in percent; the volume sent to the audio object is bgmBaseVolume * bgmVolume
	 * / 100. For example, a base of 80 during a half-done fade of 50 plays at 40.
	 */
	private int		bgmVolume;															//BGMボリューム(%、ファーム側の値)
	private int		seVolume;																//SEボリューム(%、ファーム側の値)
	/**
	 * The user setting in percent (0 to 100 in steps of 10 from the option gauge), kept in the
	 * system save file.
	 */
	private int		bgmBaseVolume;															//BGMボリューム(%、セーブ・ロードする値)
	/**
	 * Eased copy of bgmBaseVolume used only to place the gauge knob, so that the knob glides to a
	 * new value.
	 */
	private int		drawBgmBaseVolume;														//BGMボリューム(%、描画/入力用値)
	private int		seBaseVolume;															//SEボリューム(%、セーブ・ロードする値)
	private int		drawSeBaseVolume;														//SEボリューム(%、描画/入力用値)
	/**
	 * Signed step added to bgmVolume by MusicFad each frame: positive fades in to 100, negative
	 * fades out to 0 and stops the music.
	 */
	private byte	bgmFadSpeed;															//BGMフェード速度(正の値でIN、負の値でOUT)

	/**
	 * Screen requested for the next frame; gameAfter copies it into eventID. A few title and
	 * select paths set both at once, so the new screen starts on the same frame.
	 */
	private int		nextID;																	// 次のプロセスID
	private int		eventID;																// 今のプロセスID

	public int[]	t		= new int[50];													// 数値
	public int[]	p		= new int[50];													// 位置データ
	public int[]	ef		= new int[50];													// フラグ

	public int		gameTimer = 0;															// ゲームタイマー

	// セーブデータ
	private byte[]	savedata		= new byte[2000];										// セーブデータバッファ
	
	// ファイル一覧
	private Class<?>[]		appliClass		= new Class[0];									// 実行用正規ファイル一覧

	// システムセーブデータ処理用
	private SystemSaveManager	saveManager = null;											// システムセーブデータ処理用クラス

	// コンフィグセーブデータ
	private boolean	isVibration;															// バイブレーション設定

	// 音楽
	private int		nowPlayingMusic = -1;													// 再生中の曲番号
	private int		soundNumber;															//播放的声音编号
	/**
	 * Set by PlayMusic: true when the requested play count is 0, which playBGM turns back into a
	 * play count of 0.
	 */
	private boolean	isLoop;																	//音楽循环播放标志

	/**
	 * 0 for normal text speed and 1 for fast. gameMath passes 1 or -2 to messageProc accordingly,
	 * and the value is stored in both save files.
	 */
	private int		mojiSpeed = 0;															// 文字表示速度
	/**
	 * Number of cs_gameMath runs per frame. The loop re-reads it after each run, so when
	 * cs_gameMath sets it to 10 (finger held on the lower-left corner) the puzzle advances up to
	 * ten steps in one frame.
	 */
	private int		key_ff_on = 1;															// 早送り倍率
	/**
	 * Frames left before the game-over menu accepts taps. gameOver and timeOver set it to 60, and
	 * cs_gamePaint fades the menu in over the last 40 of them.
	 */
	private int		no_key_time = 0;														// 決定キー遅延時間
	/**
	 * Set to a label each time a run starts from E_EVENT_01_START, and cleared by setStageData.
	 */
	private String	skip_event_string = "";													// スキップイベントストップ設定

	// 拡張ウィンドウ定義
	private final int	EX_MP_MAX					= 20;
	/**
	 * One open flag per overlay window, indexed by the EX_MP_DEF_ constants. Any nonzero entry
	 * makes gameMath skip all screen and puzzle logic, and exMP decides which window gets the
	 * input.
	 */
	private int[]		exMPFlg						= new int[EX_MP_MAX];
	private final int	EX_MP_DEF_SEL_WINDOW		= 2;			// 選択肢 窓定義
	private final int	EX_MP_DEF_HELP_WINDOW		= 1;			// ヘルプ 窓定義
	private final int	EX_MP_DEF_OPTION_WINDOW		= 0;			// オプション 窓定義

	//システムイメージ
	private final int	SYSTEM_BG									= 0;			// SYSTEM BG
	/**
	 * Consecutive indices into sysImage, in the same order as the images packed in the
	 * amaizing_system_png resource that LoadSystem reads entry by entry. Inserting or removing one
	 * constant shifts every image after it.
	 */
	private final int	SYSTEM_BUTTON_L_OFF							= SYSTEM_BG+1;			// 長ボタン	off
	private final int	SYSTEM_BUTTON_L_ON							= SYSTEM_BUTTON_L_OFF+1;			// 長ボタン	on
	private final int	SYSTEM_BUTTON_PAUSE_OFF						= SYSTEM_BUTTON_L_ON+1;			// ポーズ	Off
	private final int	SYSTEM_BUTTON_PAUSE_ON						= SYSTEM_BUTTON_PAUSE_OFF+1;			// ポーズ	on
	private final int	SYSTEM_BUTTON_S_OFF							= SYSTEM_BUTTON_PAUSE_ON+1;			// 小ボタン	off
	/**
	 * Unselected state of a small button; the option window draws whichever text-speed button is
	 * not chosen with it.
	 */
	private final int	SYSTEM_BUTTON_S_OFF_OFF						= SYSTEM_BUTTON_S_OFF+1;			// 小ボタン	off off
	private final int	SYSTEM_BUTTON_S_ON							= SYSTEM_BUTTON_S_OFF_OFF+1;			// 小ボタン	on
	
	private final int	SYSTEM_FONT_GAMEOVER						= SYSTEM_BUTTON_S_ON+1;			// ゲームオーバー
	private final int	SYSTEM_FONT_HAJIME							= SYSTEM_FONT_GAMEOVER+1;			// はじめ
	private final int	SYSTEM_FONT_HUTUU_OFF						= SYSTEM_FONT_HAJIME+1;			// 普通	off
	private final int	SYSTEM_FONT_HUTUU_ON						= SYSTEM_FONT_HUTUU_OFF+1;			// 普通	on
	private final int	SYSTEM_FONT_KOUSOKU_OFF						= SYSTEM_FONT_HUTUU_ON+1;			// 高速	off
	private final int	SYSTEM_FONT_KOUSOKU_ON						= SYSTEM_FONT_KOUSOKU_OFF+1;			// 高速	on
	private final int	SYSTEM_FONT_MODORU							= SYSTEM_FONT_KOUSOKU_ON+1;			// もどる
	private final int	SYSTEM_FONT_NO								= SYSTEM_FONT_MODORU+1;			// 　いいえ
	private final int	SYSTEM_FONT_OK								= SYSTEM_FONT_NO+1;			// 　了解
	private final int	SYSTEM_FONT_RETRY							= SYSTEM_FONT_OK+1;			// リトライ
	private final int	SYSTEM_FONT_SAIKAI							= SYSTEM_FONT_RETRY+1;			// 再開
	private final int	SYSTEM_FONT_SETTEI							= SYSTEM_FONT_SAIKAI+1;			// 設定
	private final int	SYSTEM_FONT_TIME							= SYSTEM_FONT_SETTEI+1;			// タイム
	private final int	SYSTEM_FONT_TIME_SEC						= SYSTEM_FONT_TIME+1;			// タイムが０に
	private final int	SYSTEM_FONT_TITLENI							= SYSTEM_FONT_TIME_SEC+1;			// 　タイトルへ
	private final int	SYSTEM_FONT_TUDUKI							= SYSTEM_FONT_TITLENI+1;			// 　続きから
	private final int	SYSTEM_FONT_YES								= SYSTEM_FONT_TUDUKI+1;			// 　はい
	private final int	SYSTEM_GOAL									= SYSTEM_FONT_YES+1;			// 　ゴール
	private final int	SYSTEM_HEART_0								= SYSTEM_GOAL+1;			// ハート	0
	private final int	SYSTEM_HEART_1								= SYSTEM_HEART_0+1;			// ハート	1
	private final int	SYSTEM_HERO_ICON							= SYSTEM_HEART_1+1;			// 主人公	のアイコン
	private final int	SYSTEM_MESSAGE_L							= SYSTEM_HERO_ICON+1;			// メッセージ	名前欄
	private final int	SYSTEM_MESSAGE_PAGE							= SYSTEM_MESSAGE_L+1;			// メッセージ	送り
	private final int	SYSTEM_MESSAGE_W							= SYSTEM_MESSAGE_PAGE+1;			// メッセージ	ウィンドウ
	
	/**
	 * First digit strip. DrawNumber adds an offset to it: offset 19 lands on SYSTEM_NUMBER2, and
	 * offset 1 lands on SYSTEM_OBJ_HEART.
	 */
	private final int	SYSTEM_NUMBER								= SYSTEM_MESSAGE_W+1;			// ナンバー
	
	/**
	 * Still images for stage objects of kinds 5 to 8. DrawObjImage picks SYSTEM_OBJ_HEART + kind -
	 * 5, so kind 6 draws SYSTEM_OBJ_KEY.
	 */
	private final int	SYSTEM_OBJ_HEART							= SYSTEM_NUMBER+1;			// オブジェ	　ハート
	private final int	SYSTEM_OBJ_KEY								= SYSTEM_OBJ_HEART+1;			// オブジェ	　鍵
	private final int	SYSTEM_OBJ_KUMO								= SYSTEM_OBJ_KEY+1;			// オブジェ	　クモの巣
	private final int	SYSTEM_OBJ_TIME								= SYSTEM_OBJ_KUMO+1;			// オブジェ	　時間
	
	private final int	SYSTEM_OPTION_BG							= SYSTEM_OBJ_TIME+1;			// オプション	ウィンドウ
	private final int	SYSTEM_OPTION_BGM							= SYSTEM_OPTION_BG+1;			// オプション	BGM
	private final int	SYSTEM_OPTION_GAUGE							= SYSTEM_OPTION_BGM+1;			// オプション	ゲージ
	private final int	SYSTEM_OPTION_MOJI							= SYSTEM_OPTION_GAUGE+1;			// オプション	MOJI
	private final int	SYSTEM_OPTION_SE							= SYSTEM_OPTION_MOJI+1;			// オプション	SE
	private final int	SYSTEM_OPTOPN_TUMAMI						= SYSTEM_OPTION_SE+1;			// オプション	つまみ
	
	private final int	SYSTEM_GOAL_GATE							= SYSTEM_OPTOPN_TUMAMI+1;			// ゴール	門
	/**
	 * Base image for DrawLineWindow types 0, 2, 3 and 4, which add their frame and background
	 * offsets to it.
	 */
	private final int	SYSTEM_MESSAGE_ANY							= SYSTEM_GOAL_GATE+1;			// ウィンドウ枠

	private final int	SYSTEM_FONT_HELP							= SYSTEM_MESSAGE_ANY+1;			// 　ヘルプ

	private final int	SYSTEM_SYS_START							= SYSTEM_FONT_HELP+1;			// スタート
	private final int	SYSTEM_SYS_FF								= SYSTEM_SYS_START+1;			// 早送り
	private final int	SYS_HELP_ARROW_OFF							= SYSTEM_SYS_FF+1;			// アロー OFF
	private final int	SYS_HELP_ARROW_ON							= SYS_HELP_ARROW_OFF+1;			// アロー On
	private final int	SYS_FONT_SKIP								= SYS_HELP_ARROW_ON+1;			// スキップ
	private final int	SYSTEM_NUMBER2								= SYS_FONT_SKIP+1;			// ナンバー2
	private final int	SYSTEM_STAGE_SEL_VECTOR						= SYSTEM_NUMBER2+1;			// ステージ選択矢印

	/**
	 * Twenty-eight stage buttons, four per chapter. The stage page picks SYSTEM_SEL_STAGE1_1 +
	 * column + row*4 + page*12.
	 */
	private final int	SYSTEM_SEL_STAGE1_1							= SYSTEM_STAGE_SEL_VECTOR+1;			//	ステージ選択ボタン
	private final int	SYSTEM_SEL_STAGE1_2							= SYSTEM_SEL_STAGE1_1+1;
	private final int	SYSTEM_SEL_STAGE1_3							= SYSTEM_SEL_STAGE1_2+1;
	private final int	SYSTEM_SEL_STAGE1_4							= SYSTEM_SEL_STAGE1_3+1;

	private final int	SYSTEM_SEL_STAGE2_1							= SYSTEM_SEL_STAGE1_4+1;			//	ステージ選択ボタン
	private final int	SYSTEM_SEL_STAGE2_2							= SYSTEM_SEL_STAGE2_1+1;
	private final int	SYSTEM_SEL_STAGE2_3							= SYSTEM_SEL_STAGE2_2+1;
	private final int	SYSTEM_SEL_STAGE2_4							= SYSTEM_SEL_STAGE2_3+1;

	private final int	SYSTEM_SEL_STAGE3_1							= SYSTEM_SEL_STAGE2_4+1;			//	ステージ選択ボタン
	private final int	SYSTEM_SEL_STAGE3_2							= SYSTEM_SEL_STAGE3_1+1;
	private final int	SYSTEM_SEL_STAGE3_3							= SYSTEM_SEL_STAGE3_2+1;
	private final int	SYSTEM_SEL_STAGE3_4							= SYSTEM_SEL_STAGE3_3+1;

	private final int	SYSTEM_SEL_STAGE4_1							= SYSTEM_SEL_STAGE3_4+1;			//	ステージ選択ボタン
	private final int	SYSTEM_SEL_STAGE4_2							= SYSTEM_SEL_STAGE4_1+1;
	private final int	SYSTEM_SEL_STAGE4_3							= SYSTEM_SEL_STAGE4_2+1;
	private final int	SYSTEM_SEL_STAGE4_4							= SYSTEM_SEL_STAGE4_3+1;

	private final int	SYSTEM_SEL_STAGE5_1							= SYSTEM_SEL_STAGE4_4+1;			//	ステージ選択ボタン
	private final int	SYSTEM_SEL_STAGE5_2							= SYSTEM_SEL_STAGE5_1+1;
	private final int	SYSTEM_SEL_STAGE5_3							= SYSTEM_SEL_STAGE5_2+1;
	private final int	SYSTEM_SEL_STAGE5_4							= SYSTEM_SEL_STAGE5_3+1;

	private final int	SYSTEM_SEL_STAGE6_1							= SYSTEM_SEL_STAGE5_4+1;			//	ステージ選択ボタン
	private final int	SYSTEM_SEL_STAGE6_2							= SYSTEM_SEL_STAGE6_1+1;
	private final int	SYSTEM_SEL_STAGE6_3							= SYSTEM_SEL_STAGE6_2+1;
	private final int	SYSTEM_SEL_STAGE6_4							= SYSTEM_SEL_STAGE6_3+1;

	private final int	SYSTEM_SEL_STAGE7_1							= SYSTEM_SEL_STAGE6_4+1;			//	ステージ選択ボタン
	private final int	SYSTEM_SEL_STAGE7_2							= SYSTEM_SEL_STAGE7_1+1;
	private final int	SYSTEM_SEL_STAGE7_3							= SYSTEM_SEL_STAGE7_2+1;
	private final int	SYSTEM_SEL_STAGE7_4							= SYSTEM_SEL_STAGE7_3+1;

	private final int	SYSTEM_FONT_STORY							= SYSTEM_SEL_STAGE7_4+1;			// ストーリー

	private final int	SYSTEM_STARGE_ROCK							= SYSTEM_FONT_STORY+1;			// ステージロック
	private final int	SYSTEM_SCROLL_BAR							= SYSTEM_STARGE_ROCK+1;			// スクロールバー
	private final int	SYSTEM_FONT_STAGE_SELECT					= SYSTEM_SCROLL_BAR + 1;			// ステージセレクト

	/**
	 * The story list draws SYSTEM_TUDUKI_WINDOW + i for entries 0 to 7, so entry 0 uses this image
	 * and entries 1 to 7 use the seven story windows that follow.
	 */
	private final int	SYSTEM_TUDUKI_WINDOW						= SYSTEM_FONT_STAGE_SELECT+1;			//	続きからウィンドウ
	private final int	SYSTEM_STORY_1_WINDOW						= SYSTEM_TUDUKI_WINDOW+1;			//	ストーリーウィンドウ
	private final int	SYSTEM_STORY_2_WINDOW						= SYSTEM_STORY_1_WINDOW+1;
	private final int	SYSTEM_STORY_3_WINDOW						= SYSTEM_STORY_2_WINDOW+1;
	private final int	SYSTEM_STORY_4_WINDOW						= SYSTEM_STORY_3_WINDOW+1;
	private final int	SYSTEM_STORY_5_WINDOW						= SYSTEM_STORY_4_WINDOW+1;
	private final int	SYSTEM_STORY_6_WINDOW						= SYSTEM_STORY_5_WINDOW+1;
	private final int	SYSTEM_STORY_7_WINDOW						= SYSTEM_STORY_6_WINDOW+1;

	/**
	 * Chapter headings for the stage page, picked as SYSTEM_FONT_STORY_1 + row + page*3 and drawn
	 * only above the first column.
	 */
	private final int	SYSTEM_FONT_STORY_1							= SYSTEM_STORY_7_WINDOW+1;
	private final int	SYSTEM_FONT_STORY_2							= SYSTEM_FONT_STORY_1+1;
	private final int	SYSTEM_FONT_STORY_3							= SYSTEM_FONT_STORY_2+1;
	private final int	SYSTEM_FONT_STORY_4							= SYSTEM_FONT_STORY_3+1;
	private final int	SYSTEM_FONT_STORY_5							= SYSTEM_FONT_STORY_4+1;
	private final int	SYSTEM_FONT_STORY_6							= SYSTEM_FONT_STORY_5+1;
	private final int	SYSTEM_FONT_STORY_7							= SYSTEM_FONT_STORY_6+1;
	private final int	SYSTEM_FONT_END								= SYSTEM_FONT_STORY_7+1;
	private final int	SYSTEM_SELECT_WINDOW						= SYSTEM_FONT_END+1;			//	選択ウィンドウ

	private final int	SYSTEM_STAGE_SEL_VECTOR_ON					= SYSTEM_SELECT_WINDOW+1;			//	ステージ選択矢印 押下

	/**
	 * Total count, used to size sysImage and as the number of images LoadSystem tries to create.
	 */
	private final int	SYSTEM_IMG_MAX								= SYSTEM_STAGE_SEL_VECTOR_ON+1;

	/**
	 * Shares the value 0 with GPROC_LOGO, so returnTitle sends control through the logo case of
	 * gameMath, which reloads the save and shows the title.
	 */
	private final int	GID_SET_TITLE_INIT				= 0;		//タイトル初期化処理
	private final int	GID_SET_TITLE					= 1;		//タイトルメイン処理
	private final int	GID_SET_GAME_MAIN				= 2;		//ゲームメイン処理
	private final int	GID_SET_ADVENTURE				= 3;		//イベントメイン処理
	private final int	GID_SET_LOGO_INIT				= 4;		//ロゴメイン処理

	/**
	 * Style codes for DrawLineWindow; each picks a base image and the frame and background offsets
	 * added to it.
	 */
	private final int	WINDOW_TYPE_0_0 				= 0;
	private final int	WINDOW_TYPE_0_1 				= WINDOW_TYPE_0_0 + 1;
	private final int	WINDOW_TYPE_0_2 				= WINDOW_TYPE_0_1 + 1;
	private final int	WINDOW_TYPE_0_3 				= WINDOW_TYPE_0_2 + 1;
	private final int	WINDOW_TYPE_0_4 				= WINDOW_TYPE_0_3 + 1;

	//パネル
	private HpLib_Image[][]		panelImg = new HpLib_Image[3][39];
	/**
	 * One field background per stage kind; LoadPanel creates entry stageKind and cs_gamePaint
	 * draws it first.
	 */
	private HpLib_Image[]		stageImg = new HpLib_Image[4];

	//背景
	private HpLib_Image[]		evtImg = new HpLib_Image[DEFINE_EVT_IMG_NUM];

	//システム
	private HpLib_Image[]		sysImage = new HpLib_Image[SYSTEM_IMG_MAX];

	/**
	 * Source images for the animations in objAnim; LoadObject creates them only while the entries
	 * are null, so later stages reuse them.
	 */
	HpLib_Image[]				objImage = new HpLib_Image[DEFINE_OBJ_DATA_NUM];
	public GC_Object[]			objAnim = new GC_Object[DEFINE_OBJ_DATA_NUM];

	/**
	 * Page of DataSet.help_string shown in the help window, kept between 0 and the last page by
	 * checkHelpWindow.
	 */
	public int					now_help_no = 0;
	/**
	 * Title background number passed to DrawEventBg: 3 is the main title, 10 is the story and
	 * stage lists, and -1 draws nothing.
	 */
	public int					now_evt_bg_no = -1;

	/**
	 * Set to 1 by gameRelease; from then on gamePaint returns at once so released images are not
	 * drawn.
	 */
	public int					game_end_flg = 0;

	// 逆方向の変換テーブル（0=上,1=下,2=左,3=右）
	private int[]				dicReturn = {1,0,3,2};

	/**
	 * Stage layout shared with the editors: cs_gameMath copies its panel field and object table
	 * into the live board in state 0, and the editor states write back into it.
	 */
	public StageData			stageData = new StageData();

	/**
	 * Movable panels of the board. Only the first 16 are used, and cell (x, y) is panelObj[x*4 +
	 * y].
	 */
	private PanelObj[]			panelObj = null;
	/**
	 * Routing table built in cs_gameInit: panelData[type][entry side][1] is the side the hero
	 * leaves by, with -1 meaning no path and -2 meaning game over.
	 */
	private int [][][]			panelData = null;
	/**
	 * Panel type per cell as [x][y], 0 being the blank cell. State 0 copies it into panelObj, and
	 * the panel editor cycles it.
	 */
	private int [][]			panelField = null;
	/**
	 * Per-frame record of cells that were tapped or moved: -1 for untouched, otherwise a slide
	 * direction.
	 */
	private int [][]			panelFieldBuf = null;
	private int [][]			panelIndex = null;
	private int[]				panelNext = null;
	private int					panelSelIndex = 0;

	private int					setTimer = 0;
	private int					waitTimer = 0;
	private int					waitTimerMax = 0;
	/**
	 * Puzzle phase: 0 loads the stage, 1 shows the start banner and waits for a tap, 2 is play, 10
	 * and 11 are game over and time over, 19 and 20 run the clear banner, 50 waits after clearing,
	 * and 100 and 200 are the panel and object editors.
	 */
	private int					state = 0;
	private int					rennsa = 0;		//連鎖

	/**
	 * Tuning values used by the puzzle. For example, with PANEL_SIZE 140, PANEL_SPACE 0 and the
	 * field origin (39, 156), cell (3, 3) starts at screen point (459, 576).
	 */
	public int					KIERU_KAZU = 3;
	public int					OKU_TIME = 100;
	public int					PANEL_KIND = 3;
	public int					PANEL_SIZE = 140;
	public int					PANEL_SPACE = 0;
	public int					PANEL_FIELD_X = 39;
	public int					PANEL_FIELD_Y = 156;

	public int					deleteFukkatuflg = 0;
	public int					no_soroi_check = 1;
	/**
	 * When 1, checkBlockPanel treats the panel under the hero as fixed, so a slide that would
	 * carry the hero is refused.
	 */
	public int					no_move_player_panel = 1;

	public int					game_mode = 0;																// ゲームのモード

	/**
	 * Index for the stage background and for the row of panelImg; state 0 takes it from stageData.
	 */
	public int					stageKind = 0;																	// ステージ種
	public int					stageTime = 60;																	// ステージ時間
	public int					stageNowTime = 0;
	/**
	 * Frames left on the stage clock. Dividing by stageData.STAGE_FLAME_RATE gives the seconds
	 * that are shown, and time pick-ups add 30 seconds' worth.
	 */
	public int					stageCountTime = 0;																	// ステージ毎のカウント時間
	/**
	 * 0 while playing, 1 while the pause menu is open, and 2 while the touch-start prompt waits
	 * after the banner.
	 */
	public int					stagePause = 0;																	// ステージポーズフラグ

	/**
	 * Index of the object chosen in the object editor, or -1 when none is chosen.
	 */
	public int					stageSelObj = -1;
	public int					stageSelObjSetFlg = 0;
	/**
	 * 1 while a key object (kind 6) is still on the board; the goal only opens once the key has
	 * been taken.
	 */
	public int					stageGateFlg = 0;
	/**
	 * 1 while the heroine stands apart on her own panel (the stage has a kind-1 marker); the hero
	 * must reach her panel before the goal counts.
	 */
	public int					stageHagureFlg = 0;
	/**
	 * Strength of the dark overlay in cs_gamePaint, eased toward 128 or 200 and decayed back to 0.
	 */
	public int					stageFadeAlpha = 0;
	public int					stageHeroineOff = 0;

	/**
	 * Selects both the text of the confirm window from select_message and the action
	 * checkSelectWindow runs on "yes".
	 */
	public int					now_sel_window = 0;

	public String				stageBgm = "";
	public String				stageName = "";																	// ステージデータファイル名
	/**
	 * Event label started after a story-mode clear in state 20; setStageData sets it.
	 */
	public String				stageEndEvent = "";																	// ステージクリア時に呼ばれるイベント名

	/**
	 * Event being played, saved as the resume point. A non-empty value makes the continue and
	 * stage-select buttons appear on the title.
	 */
	public String				evtFileName = "";																// 現在ロードされているイベントスクリプトファイル名

	/**
	 * Set when a game-over or pause button opens the confirm window; exMP clears it on its next
	 * call and skips that call's work.
	 */
	public boolean				set_flame_no_check = false;

	/**
	 * Thirty press-highlight flags. gameMath clears them each frame, touch checks set them, and
	 * drawing reads them to pick pressed images. The array is allocated in cs_gameInit, so
	 * gameInit must run first.
	 */
	public int[]				pushFlg = null;
	/**
	 * Twenty-five characters: slot 0 is the hero, slot 1 the heroine, and slots 2 and up hold the
	 * stage objects in the order they appear in stageData.
	 */
	public CharData[]			charData = null;

	////////////////////////////////////////////////
	//選択肢ウィンドウ メッセージ
	////////////////////////////////////////////////
	private String[][] select_message = {
		{
			"月刊サンプルポータルに", "戻ります",
			"よろしいですか？", "", "", ""
		},
		{
			"最初からはじめる場合は",
			"セーブデータが", "消えてしまいます。",
			"よろしいですか？", "", ""
		},
		{
			"リトライします。",
			"よろしいですか？", "", "", "", ""
		},
		{
			"タイトルに戻ります。",
			"よろしいですか？", "", "", "", ""
		},
		{
			"続きから選択する場合は",
			"セーブデータが", "消えてしまいます。",
			"よろしいですか？"
		},
	};

	/**
	 * 1 when play started from the stage-select grid; a clear then runs stage_sel_clear instead of
	 * unlocking and continuing the story.
	 */
	public int				stage_selct_mode = 0;
	/**
	 * Title sub-screen: 0 is the main buttons, 1 the scrolling story list, 2 the stage grid.
	 */
	public int				title_mode = 0;

	/**
	 * Stage-grid page from 0 to 2; pages 0 and 1 show three chapter rows and page 2 shows one.
	 */
	private int				stage_list_num = 0;
	private int[][]			stage_pushFlg = new int[4][4];
	/**
	 * Set by setEvData so that gameMath starts ev_name on the next frame where no message,
	 * background or animation is busy.
	 */
	private int				ev_start_f = 0;
	private String			ev_name = "";
	private int				scroll_init = 0;
	private int				up_f = 0;
	private int				my = 0;

	/**
	 * Chapter used when the confirm window is answered with "yes" in mode 4.
	 */
	private int				select_stage_no = 0;

	// ステージ選択用セーブデータ
	private int[][]			stage_rockFlg = new int[8][4];
	/**
	 * Saved progress as [chapter, event within chapter]. The chapter also picks the event file,
	 * named amaizing_stage_ plus the chapter number, in startEvt.
	 */
	private int[]			save_stage_num = new int[2];											//[0]セーブデータステージナンバー、
																							//[1]セーブデータイベントナンバー
	private int				clear_num = 0;												//選択条件用クリアすべきナンバー
	private boolean			isDrawLog = false;												//バックログ表示フラグ

	/**
	 * Story-list scroll offset in pixels, kept between 0 and contentAllAreaH - contentAreaH by
	 * drugScrollProc.
	 */
	private float			scrollY = 0.0F;												// スクロール位置
	/**
	 * Drag velocity; drugScrollProc applies it and shrinks it by 5% each frame, giving inertia
	 * after release.
	 */
	private float			scrollVy;												// スクロールスピード

	private boolean			isApDrug = false;												// ドラッグ判定用
	private int				drugOldX, drugOldY;										// ドラッグ判定座標

	/**
	 * Frames the current touch has stayed on the scroll bar. The first frame decides between
	 * dragging the slider and paging, and paging repeats after 0.3 seconds.
	 */
	private int				isScrollBarTimer = 0;										// スクロールバー用カウンター
	/**
	 * True when the bar touch began outside the slider, so the slider steps a page toward the
	 * finger instead of following it.
	 */
	private boolean			isOutOfBar = false;												// バー範囲外フラグ

	private int				scrollBarY;												//スクロールバーY座標
	private int				scrollBarH;												//スクロールバー高さ
	private int				sliderY;												//スライダーY座標
	private int				sliderH;												//スライダー高さ
	private int				sliderLength;											//スライダー長さ
	private int				sliderDefY = 0;											//スライダーY座標 (ドラッグ開始時)

	// ３行表示用
	private int				contentAllAreaH;										//全コンテントエリア
	/**
	 * Bottom limit of the visible list; entries whose top falls below it are neither drawn nor
	 * tappable.
	 */
	private int				contentAreaH;											//コンテントエリア高さ

	/////////////////////////////////////////////////////////////////////
	//ゲームコンストラクタ
	/////////////////////////////////////////////////////////////////////
	public GMain(Context context)
	{
		// The 640 and 960 match the coordinate space used by every touch rectangle and draw call
		// in this class.
		super(context, 20,640,960);

		//以下、変数初期化処理
		act						= (GActivity)context;
		getContext();
	}

	/////////////////////////////////////////////////////////////////////
	//ゲーム初期化処理（フレームの設定・変数の初期化等）
	/////////////////////////////////////////////////////////////////////
	@Override
	public void gameInit()
	{
		// Fetches the framework objects first, because the message, event and select-list helpers
		// built below are handed this view and these objects.
		gSys			= getGSystem();
		g				= getGraphics();
		g.setFont(28);

		gAp				= getAudio();													// オーディオ情報取得
		gMes			= new GMessage(this, 3, 43, 754, 320, 55);
		gEvt			= new GEvent(this);

		for(int i=0;i<sList.length; i++)
			sList[i]	= new GSelectList(this, g, 5, 1, 1);									// 選択肢定義処理

		// イベントに各機能ハンドラを接続
		gMes.gAd		= gEvt;																// メッセージにイベント接続
		// Links the event runner to the message box and sets up its choice styles, backlog depth
		// and three face positions before any script runs.
		gEvt.setSystemColor(12, gMes.color);												// システムカラーの指定
		gEvt.setSelectListStyle(0, 0, 80, 10, 15);											// 通常の選択肢		：最上段
		gEvt.setSelectListStyle(1, 1, 70, 15, 15);											// ミニゲーム用選択肢：下段
		gMes.setBackLog(50);																// バックログ機能設定
		gEvt.setFacePos(0,   0, 776,  8);													// 立ち絵の左右指定
		gEvt.setFacePos(1, 320, 776,  9);
		gEvt.setFacePos(2, 640, 776, 12);

		
		//顔の表情セッティング
		String[][]	faceSetString			= {

			{
				"ピース",					//アドベンチャー用顔グラフィック（表情付き）
				"amaizing_face_hero",		//キャラクタテクスチャ
				"amaizing_face_hero_0",		//瞬き０
				"amaizing_face_hero_1",		//瞬き１
				"amaizing_face_hero_2",		//瞬き２
				"amaizing_face_hero_3",		//瞬き３
				"amaizing_face_none",		//口が全て閉じ状態
				"amaizing_face_none",		//口が少し開いた状態
				"amaizing_face_none",		//口が開いた状態
				"amaizing_face_none",		//口がハッキリ開いた状態
			},

			{
				"メイズ",					//アドベンチャー用顔グラフィック（表情付き）
				"amaizing_face_heroine",	//キャラクタテクスチャ
				"amaizing_face_heroine_0",	//瞬き０
				"amaizing_face_heroine_1",	//瞬き１
				"amaizing_face_heroine_2",	//瞬き２
				"amaizing_face_heroine_3",	//瞬き３
				"amaizing_face_none",		//口が全て閉じ状態
				"amaizing_face_none",		//口が少し開いた状態
				"amaizing_face_none",		//口が開いた状態
				"amaizing_face_none",		//口がハッキリ開いた状態
			},
			
			{
				"仮面の男",					//アドベンチャー用顔グラフィック（表情付き）
				"amaizing_face_admin",		//キャラクタテクスチャ
				"amaizing_face_none",		//瞬き０
				"amaizing_face_none",		//瞬き１
				"amaizing_face_none",		//瞬き２
				"amaizing_face_none",		//瞬き３
				"amaizing_face_none",		//口が全て閉じ状態
				"amaizing_face_none",		//口が少し開いた状態
				"amaizing_face_none",		//口が開いた状態
				"amaizing_face_none",		//口がハッキリ開いた状態

			},
			
			{
				"？？？",					//アドベンチャー用顔グラフィック（表情付き）
				"amaizing_face_heroine",	//キャラクタテクスチャ
				"amaizing_face_heroine_0",	//瞬き０
				"amaizing_face_heroine_1",	//瞬き１
				"amaizing_face_heroine_2",	//瞬き２
				"amaizing_face_heroine_3",	//瞬き３
				"amaizing_face_none",		//口が全て閉じ状態
				"amaizing_face_none",		//口が少し開いた状態
				"amaizing_face_none",		//口が開いた状態
				"amaizing_face_none",		//口がハッキリ開いた状態

			},

			};

		
		//顔のポジションセッティング（目X,目Y,目W,目H,口X,口Y,口W,口H）
		int[][]		faceSetData	= {
								{112,72,140,167,0,0,2,2},	//主人公
								{50,110,134,136,0,0,2,2},	//メイズ
								{0,0,2,2,0,0,2,2},			//管理人
								{50,110,134,136,0,0,2,2},	//メイズ？
		};
		
		// Builds the four faces from the tables above. Each face gets four eye frames and four
		// mouth frames, all sharing one offset and rectangle, and animation starts at frame 0.
		// Column 0 is the name that DrawMessageWindowTitle compares with the speaker.
		for(int i=0; i< 4; i++)
		{
			exFace[i] = new HpExLib_Face(faceSetString[i][0], faceSetString[i][1], 4, 4, 1);
			exFace[i].setEye(0, faceSetString[i][2], 1, faceSetData[i][0], faceSetData[i][1]);
			exFace[i].setEye(1, faceSetString[i][3], 1, faceSetData[i][0], faceSetData[i][1]);
			exFace[i].setEye(2, faceSetString[i][4], 1, faceSetData[i][0], faceSetData[i][1]);
			exFace[i].setEye(3, faceSetString[i][5], 1, faceSetData[i][0], faceSetData[i][1]);
			exFace[i].setEyeRectAuto(0, faceSetData[i][2], faceSetData[i][3]);
			exFace[i].setEyeRectAuto(1, faceSetData[i][2], faceSetData[i][3]);
			exFace[i].setEyeRectAuto(2, faceSetData[i][2], faceSetData[i][3]);
			exFace[i].setEyeRectAuto(3, faceSetData[i][2], faceSetData[i][3]);
			exFace[i].setMouth(0, faceSetString[i][6], 1, faceSetData[i][4], faceSetData[i][5]);
			exFace[i].setMouth(1, faceSetString[i][7], 1, faceSetData[i][4], faceSetData[i][5]);
			exFace[i].setMouth(2, faceSetString[i][8], 1, faceSetData[i][4], faceSetData[i][5]);
			exFace[i].setMouth(3, faceSetString[i][9], 1, faceSetData[i][4], faceSetData[i][5]);
			exFace[i].setMouthRectAuto(0, faceSetData[i][6], faceSetData[i][7]);
			exFace[i].setMouthRectAuto(1, faceSetData[i][6], faceSetData[i][7]);
			exFace[i].setMouthRectAuto(2, faceSetData[i][6], faceSetData[i][7]);
			exFace[i].setMouthRectAuto(3, faceSetData[i][6], faceSetData[i][7]);
			exFace[i].eyeAnime = 0;
			exFace[i].mouthAnime = 0;
		}
		
		
		// Starts on the logo case; its first pass switches to the logo sequence.
		eventID				= GPROC_LOGO;													// イベントIDの初期化
		nextID				= eventID;														// 次イベントIDの初期化

		gameTimer			= 0;															// ゲームカウンター初期化

		//ゲームボリューム初期化
		bgmVolume = 100;
		// Fade multipliers start at 100 so that the loaded base volumes are applied unscaled.
		seVolume = 100;

		/* セーブデータの読み込み */
		loadSystemData();																	//コンフィグセーブデータ読み込み

		// Must follow loadSystemData, which fills bgmBaseVolume and seBaseVolume from the save.
		UpdateGameVolume();																	// ゲーム中のボリューム値に変換

		// The effect table is sized before the names are loaded into it; SoundIn numbers index
		// this list.
		gAp.initSE(DataSet.loadSeNameString.length);												// サウンドエフェクト（効果音）設定、ロード
		gAp.loadSEs(DataSet.loadSeNameString, 0, DataSet.loadSeNameString.length);

		//パズル部分初期化
		cs_gameInit();

		// Loads sysImage last; every menu and HUD draw reads it.
		LoadSystem();
	}
	
	/////////////////////////////////////////////////////////////////////
	//ゲーム復帰時処理（明示的な復帰時処理をここに記述）
	//ゲーム停止時処理（明示的な停止時処理をここに記述）
	/////////////////////////////////////////////////////////////////////
	@Override
	public void gameResume()
	{
		// The message helper exists only once gameInit has run, hence the null check.
		if(gMes != null) gMes.resume();
	}
	
	@Override
	public void gameSuspend()
	{
		
	}
	
	/////////////////////////////////////////////////////////////////////
	//フレーム開始前／終了後の処理
	/////////////////////////////////////////////////////////////////////
	@Override
	public void gameBefore()
	{
	}
	
	@Override
	public void gameAfter()
	{
		// Commits the screen chosen during this frame, so code that only sets nextID sees the
		// change from the next frame.
		eventID = nextID;
		
		// Frame counter used for blinking; it wraps back to 0 at the limit, and the modulo-based
		// blinks keep working across the wrap.
		gameTimer++;

		// カウンタのループ
		if(gameTimer >= 134217717) gameTimer = 0;

		// Counts down each timed caption slot; gamePaint draws a slot while its counter is above
		// zero.
		for (int i=0; i<10; i++) if (gEvt.telopExData[i][0] > 0) gEvt.telopExData[i][0]--;
		
	}


	/////////////////////////////////////////////////////////////////////
	//ゲーム計算処理（ゲーム進行に関しての処理）
	/////////////////////////////////////////////////////////////////////
	@Override
	public void gameMath()
	{
		// Advances one frame: it updates key and music state, lets an open overlay take the input,
		// runs the event script and message box, then runs the current screen chosen by eventID.
		int		i = 0;

		keyOldState = keyState;
		keyState = gSys.getKeyPadState();

		MusicFad();																			// 音楽処理

		// Highlights are per frame: clearing all 30 here means a button looks pressed only while a
		// touch is on it this frame.
		for(int j=0; j< 30; j++){
			pushFlg[j] = 0;
		}
		
		// キー入力で終了確認ウィンドウを開く
		if((keyState & 0x1000000) != 0 && keyOldState == 0)
		{
			// The click sound plays unless the quit confirm window is already the one showing.
			if(exMPFlg[EX_MP_DEF_SEL_WINDOW] != 1 || now_sel_window != 0)
			{
				SoundIn(1);
			}

			now_sel_window = 0;
			exMPFlg[EX_MP_DEF_SEL_WINDOW] = 1;

		}
		
		// exMP(0) returns the pressed button of the open overlay, or 0. A nonzero result ends the
		// frame, and the scan below stops screen logic while any overlay flag stays set.
		if( exMP(0) == 0){

		for(i=0;i<EX_MP_MAX;i++)
			if(exMPFlg[i] != 0)	break;

		if(i >= EX_MP_MAX)
		{
			// イベントの計算
			if(gEvt.activeList < 0 && gMes.isActive == false) gEvt.mainProc();


			//タッチ判定
			boolean _check = gSys.checkClickRect(0, 0, 640, 960);
			// Without a fresh tap, a touch held for more than 200 ms still counts as a tap for the
			// message box, so holding the screen pages through text.
			if( !_check )
			{
				//クリックされていない場合
				gSys.ctPP = gSys.ppNow[0];
				if (System.currentTimeMillis() - gSys.ppTimer[gSys.ctPP] > 200)
				{
					//押し続けが200msを超えた場合、継続タッチとして扱う
					_check = gSys.checkTouchRect(0, 0, 640, 960);
				}
			}
			// The -2 speed for fast text comes from mojiSpeed; the last argument stays false here.
			gMes.messageProc((mojiSpeed==0)?1:-2, _check, false);


			//背景またはメッセージの計算処理中の場合スキップする
			if(!gMes.isDraw && gEvt.playAll() <= 0 && gEvt.getPlayingCount() <= 0 )
			{
					
					// Starts the event queued by setEvData once nothing is animating. It resets
					// the event index and raises clear_num to the queued chapter, so that chapter
					// becomes selectable in the story list.
					if( ev_start_f == 1 ) {
							save_stage_num[1] = 0;
							if( clear_num < save_stage_num[0] )	clear_num = save_stage_num[0];
							
							startEvt( ev_name );
							
							
							ev_start_f = 0;
							ev_name = "";
							
							
					}
							
				//イベントエディタ出力用イベント選択肢処理
				if(gEvt.activeList >= 0)
				{
					// The extended touch test is tried before the plain one; either way a chosen
					// row ends the list, and clearing activeList lets gEvt.mainProc resume.
					i = -1;

					if(i < 0) i = sList[gEvt.activeList].checkExTouchSelect();
					if(i < 0) i = sList[gEvt.activeList].checkTouchSelect(gSys);

					if(i >= 0)
					{
						sList[gEvt.activeList].endProc();
						gEvt.activeList = -1;
					}
				}

				// 選択肢の計算処理
				for(i=0;i<8;i++)
				if(sList[i] != null) sList[i].proc(gSys);

				// Fast-forward is off by default; only cs_gameMath turns it on, while the corner
				// area is held.
				key_ff_on = 1;

				switch(eventID)
				{
					// ロゴ処理
					
					case GPROC_LOGO:													//ゲーム終了 -> タイトル

						// First visit: switches to the logo sequence and loads the logo image. It
						// returns at once so the title setup below does not run yet.
						if(logo_up_f){
							logo_up_f = false;
							nextID = GID_SET_LOGO_INIT;
							eventID= nextID;
							logImage = gSys.createResIDImage("base_hplogo");
							return;
						}
						else{
							// Later visits, such as after returnTitle, free the event backgrounds
							// and set them to null so that DrawEventBg reloads whichever one it
							// needs.
							for(i=0;i<DEFINE_EVT_IMG_NUM; i++)
							{
								if(evtImg[i] != null) gSys.freeImage(evtImg[i]);
								evtImg[i] = null;
							}
						}
						//初期背景
						nextID = GID_SET_TITLE;
						// Picks the main title background, or the list background if a sub-screen
						// was left open.
						if( title_mode == 0 ) now_evt_bg_no = 3;
						else now_evt_bg_no = 10;

						// Closes every overlay so the title starts without a window.
						for(i=0;i<EX_MP_MAX; i++)
							exMPFlg[i] = 0;

						//イベントデータ初期化
						evtFileName				= "";

						// Restores evtFileName, stage locks and progress, which decide which title
						// buttons are shown.
						loadGameData();												// セーブデータの読み込み

						gAp.playBGM("bgm023", 0, 0);										// 音楽再生

						break;
					
					//タイトル画面処理
					case GID_SET_TITLE:
						{
							//拡張窓が動作中なら何もしない
							for(i=0;i<EX_MP_MAX && exMPFlg[i] == 0; ) i++;
		
							// An open overlay owns the input, so the title ignores touches until
							// it closes.
							if( i < EX_MP_MAX )
								break;
							
							// ロゴフェード(フェードアウト)
							if( logoFadOutTime > 0 ) {
								// Title fade-in: the white cover starts at 255 after the logo and
								// drops by 15 per frame, so the buttons respond after 17 frames.
								logoFadOutTime -= 15;
								return;
							}

							switch( title_mode ) {
								case 0:									
								{

									// Button layout: start at (29, 412, 597x166); continue 141 px
									// above it at y 271; stage select 282 px below continue at y
									// 553; end, settings and help along the bottom at y 787.
									// gamePaint draws the same rectangles.
									int		_x, _y, _w, _h;
// 	0
									_x = 29;
									_y = 412;
									_w = 597;
									_h = 166;
									if( gSys.checkTouchRect( _x, _y, _w, _h ) ) pushFlg[0] = 1;
									if( gSys.checkPushRect( _x, _y, _w, _h ) ) {
										SoundIn(1);
										// A new game resets both progress numbers before starting
										// the first event, and startEvt saves that fresh state.
										save_stage_num[0] = 0;
										save_stage_num[1] = 0;
										eventID		= GID_SET_ADVENTURE;	
										nextID		= GID_SET_ADVENTURE;	
										startEvt( "E_EVENT_01_START" );
										skip_event_string = "E_EVENT_STAGE_01_START";
										return;
									}
// 1
									_y = _y -141;
									// Continue and stage select exist only when a resume event has
									// been saved.
									if( evtFileName != null && !evtFileName.equals( "" ) ) {
										if( gSys.checkTouchRect( _x, _y, _w, _h ) ) pushFlg[1] = 1;
										if( gSys.checkPushRect( _x, _y, _w, _h ) ) {
											SoundIn(1);
											
											//ストーリー選択
											now_evt_bg_no = 10;
											title_mode = 1;
											// Sets the list geometry and resets the scroll and
											// slider so the story list opens at the top.
											setContentForm();
											scroll_init = 1;
											scrollVy = 0;
											scrollY = 0;
											sliderY = 0;
											
											return;
										}
									}
// 4
									 _y = _y +282;
									if( evtFileName != null && !evtFileName.equals( "" ) ) {
										if( gSys.checkTouchRect( _x, _y, _w, _h ) ) pushFlg[4] = 1;
										if( gSys.checkPushRect( _x, _y, _w, _h ) ) {
											SoundIn(1);
											
											//ステージ選択
											now_evt_bg_no = 10;
											title_mode = 2;
											stage_selct_mode = 1;
											return;
										}
									}
									
// 3				
									_x = 192; _y = 787; _w = 257; _h = 166;
									// A release opens the quit confirm window. While merely
									// touched, the method returns right after setting the
									// highlight, so the buttons tested later are skipped for that
									// frame.
									if( gSys.checkPushRect( _x, _y, _w, _h ) ) {
										SoundIn(1);
										now_sel_window = 0;		//終了確認ウィンドウ
										exMPFlg[EX_MP_DEF_SEL_WINDOW] = 1;
										return;
									}
									if( gSys.checkTouchRect( _x, _y, _w, _h ) ) { pushFlg[3] = 1; return;}
									
// 2
									_x = 0; _y = 787; _w = 257; _h = 166;
									if( gSys.checkPushRect( _x, _y, _w, _h ) ) {
										SoundIn(1);
										now_sel_window = 0;		//オプションウィンドウ
										exMPFlg[EX_MP_DEF_OPTION_WINDOW] = 1;
										
										// Starts the gauge knobs at the stored volumes so they do
										// not glide in from an old value.
										drawBgmBaseVolume = bgmBaseVolume;
										drawSeBaseVolume = seBaseVolume;
										
										return;
										}
									if( gSys.checkTouchRect( _x, _y, _w, _h ) ) { pushFlg[2] = 1; return;}
// 10
									_x += 257 + 126;
									if( gSys.checkPushRect( _x, _y, _w, _h ) ) {
										SoundIn(1);
										now_sel_window = 0;		//ヘルプウィンドウ
										exMPFlg[EX_MP_DEF_HELP_WINDOW] = 1;
										
										now_help_no = 0;
										
										return;
									}
									if( gSys.checkTouchRect( _x, _y, _w, _h ) )  pushFlg[10] = 1;
									
								}
								break;
								case 1:										
								{

									int		_x, _y, _w, _h;
									
									// Converts the scroll offset into a vertical shift for every
									// entry; demo mode pins it to 0 and shows only four entries.
									my = (int)( -scrollY );
									
									int stage_num = 8;
									
									if( demo_f) {
										my = 0;
										stage_num = 4;
									}
									
									
									
									for(i=0;i<stage_num;i++ ) {
										
										up_f = 1;
										_y = 135;
										// An entry's top is 135 + i*140 + my + 25. It is active
										// only between 160 and contentAreaH (670). For example,
										// entry 4 with no scroll sits at 720 and stays inactive
										// until the list is scrolled up by more than 50 px.
										if( (_y + i*contentSpace + my + 25) < 135 + 25)	up_f = 0;			// ウィンドウより上なら無効
										if( (_y + i*contentSpace + my + 25) > contentAreaH )	up_f = 0;	// ウィンドウより下なら無効

										if( up_f == 1 ) {
										
											// Entry i replays chapter i - 1 and opens only once
											// clear_num has reached i - 1; the break also stops
											// the scan of every later entry.
											if( i - 1 > clear_num ) break;

											if( demo_f ) {			
													_x = 155; _y = _y + i*contentSpace + my + 30; _w = 365; _h = 90;
											}
											else {
													_x = 135; _y = _y + i*contentSpace + my + 25; _w = 370; _h = 90;
											}

											if( gSys.checkPushRect( _x, _y, _w, _h ) ) {
												SoundIn(1);
												// Entry 0 resumes the saved event; the other entries
												// restart their chapter from its first event, with
												// the chapter stored first because startEvt reads it
												// to choose the event file.
												if( i == 0 ) {
													eventID		= GID_SET_ADVENTURE;	
													nextID		= GID_SET_ADVENTURE;	
													startEvt( evtFileName );
													break;
												}
												save_stage_num[0] = i - 1;
												save_stage_num[1] = 0;
												eventID		= GID_SET_ADVENTURE;	
												nextID		= GID_SET_ADVENTURE;	
												startEvt( "E_EVENT_01_START" );
											
												break;
											}
											// Highlight slots 11 to 18 belong to the eight list
											// entries.
											if( gSys.checkTouchRect( _x, _y, _w, _h ) ) { pushFlg[i+11] = 1; break;}
										}
									}
									
									// scrollBarProc returns true while the touch began on the bar,
									// and drag scrolling is skipped so the two do not fight.
									if(scrollBarProc() == false) {
										
									drugScrollProc();
									
									}

								
								// 3				
									_x = 192; _y = 787; _w = 257; _h = 166;
									if( gSys.checkPushRect( _x, _y, _w, _h ) ) {
										SoundIn(1);
										title_mode = 0;
										now_evt_bg_no = 3;
										return;
									}
									if( gSys.checkTouchRect( _x, _y, _w, _h ) ) { pushFlg[3] = 1; return; }
								}
								
								break;
								case 2:
								{
								
									int		_x, _y, _w, _h;
									
									// Columns are stages 0 to 3. The row count is 3 - (page/2*2):
									// pages 0 and 1 show three chapters, and page 2 shows one, for
									// seven chapters in all.
									for( i = 0; i < 4; i++ ) {		//一行中に表示されるステージ数
										for( int  j= 0; j < (3 - (stage_list_num / 2 * 2)); j++ ) {		//表示される章の数
											 _x = 26 + i*156;
											 _y = 150 + j*190;
											 _w = 120;
											 _h = 120;

											if( gSys.checkPushRect( _x, _y, _w, _h ) ) {
												
												// A locked stage (flag 0) plays the refusal sound
												// and does nothing else.
												if( stage_rockFlg[stage_list_num*3 + j][i] == 0 ) {
													SoundIn(5);
													return;
												}
												SoundIn(1);
														
												// Starts the chosen stage's event for chapter page*3
												// + row; stage_startEvt does not save progress.
												stage_startEvt( stage_list_num*3 + j, i );
							
												return;
											}
											// Stage highlights are kept in their own array and
											// rewritten on every pass, since the per-frame pushFlg
											// clear does not cover them.
											if( gSys.checkTouchRect( _x, _y, _w, _h ) ) stage_pushFlg[i][j] = 1;
											else stage_pushFlg[i][j] = 0;
										}
									}

								// 上下小ボタン	
								if( demo_f == false) {
								// 上				
									 _x = (640/2) - (120/2); _y = 18; _w = 120; _h = 69;
									  // The up arrow is 120x69 and centred (x 260 to 380). It only
									  // responds when an earlier page exists, and the down arrow
									  // only when a later one exists.
									  if( gSys.checkPushRect( _x, _y, _w, _h ) ){ 
									  	if(stage_list_num != 0 ) {
											SoundIn(1);
											stage_list_num--;
										
											if( stage_list_num < 0 ) stage_list_num = 0;
											return;
									  	}
									}
									if( gSys.checkTouchRect( _x, _y, _w, _h ) ) if(stage_list_num != 0 ) pushFlg[20] = 1;
								// 下				
									_y = 707;
									if( gSys.checkPushRect( _x, _y, _w, _h ) ){ 
									  	if( stage_list_num != 2 ) {
											SoundIn(1);
											stage_list_num++;
									  
											if( stage_list_num > 2 ) stage_list_num = 2;
											return;
									  	}	
									}
									if( gSys.checkTouchRect( _x, _y, _w, _h ) ) if( stage_list_num != 2 ) pushFlg[21] = 1;
								}
// 3				
									_x = 192; _y = 787; _w = 257; _h = 166;
									// Back also clears stage_selct_mode so a later story clear
									// takes the story path.
									if( gSys.checkPushRect( _x, _y, _w, _h ) ) {
										SoundIn(1);
										title_mode = 0;
										stage_selct_mode = 0;
										now_evt_bg_no = 3;
										return;
									}
									if( gSys.checkTouchRect( _x, _y, _w, _h ) ) { pushFlg[3] = 1; return; }
								}
								break;
								
							}
						}
						break;
					
					// メインゲーム処理
					case GID_SET_GAME_MAIN:
						{
							//拡張窓が動作中なら何もしない
							for(i=0;i<EX_MP_MAX && exMPFlg[i] == 0; ) i++;
		
							// An overlay such as the retry or quit confirm window suspends the
							// whole puzzle, timer included.
							if( i < EX_MP_MAX )
								break;
							
							key_ff_on = 1;

							// The loop bound is read again after each run, so when cs_gameMath
							// raises key_ff_on to 10 the loop keeps going, giving up to ten puzzle
							// steps per frame while fast-forward is held.
							for( i = 0; i < key_ff_on; i++) {
								cs_gameMath();
							}
								
						}
						break;

					case GID_SET_ADVENTURE:																// メインゲーム(イベント)処理
						// Event scenes need no screen logic here; the script advances through
						// gEvt.mainProc and the message box above.
						for(i=0;i<EX_MP_MAX && exMPFlg[i] == 0; ) i++;
						break;
					
					case GID_SET_LOGO_INIT:															//ロゴ
						switch( logo_step ) {				
							case 0:
							//ロゴフェード
								logoFadInTime += 25;
								// With steps of 25 the logo reaches full alpha after 11 frames
								// (275 >= 255), and the hold timer starts then.
								if( logoFadInTime >= 255 ) {
									logo_step++;
									logoTimer = System.currentTimeMillis();
								}
								break;
								
							case 1:
								// After a two-second hold, the title background and save data are
								// prepared before the fade-out, so the title is ready when the
								// fade ends.
								logo_dat=(int)(System.currentTimeMillis()-logoTimer);
								if(logo_dat > 2000){
									for(i=0;i<DEFINE_EVT_IMG_NUM; i++)
									{
										if(evtImg[i] != null) gSys.freeImage(evtImg[i]);
										evtImg[i] = null;
									}
									now_evt_bg_no = 3;

									for(i=0;i<EX_MP_MAX; i++)
										exMPFlg[i] = 0;

									loadGameData();												// セーブデータの読み込み
									
									logo_step++;
									logoTimer = System.currentTimeMillis();
								}
								break;
								
								
							case 2:
								// The fade-out needs both full white and at least two more
								// seconds. Clamping to 255 lets the title fade in from full white.
								logoFadOutTime += 15;
								logo_dat=(int)(System.currentTimeMillis()-logoTimer);
								if(logoFadOutTime >= 255 && logo_dat > 2000){
									logoFadOutTime = 255;
									nextID = GID_SET_TITLE;
									if(logImage != null) gSys.freeImage(logImage);
									logImage = null;

									gAp.playBGM("bgm023", 0, 0);										// 音楽再生

								}
								break;
						}
						break;
					
					default: break;
					
				}
			}
		}

		}
	}
	
	/////////////////////////////////////////////////////////////////////
	//ゲーム画面描画
	/////////////////////////////////////////////////////////////////////
	@Override
	public void gamePaint()
	{
		// Set by gameRelease, after which the images may already be released.
		if (game_end_flg == 1) return;

		// 画面クリア
		g.setClearColor(0,0,0);
		g.clear();
		
		// テキストウィンドウなど、背景・キャラクタの下に描画するものの処理
		gEvt.drawBefore();
		
		// 背景描画
		gEvt.bgDraw();
		
		// Title backgrounds are drawn over the event background and under the screen content.
		DrawEventBg(now_evt_bg_no);
		
		// ゲーム描画
		switch(eventID)
		{
			case GID_SET_TITLE:
				// While the white cover is fading, only the cover is drawn, so the buttons appear
				// as it clears.
				if( logoFadOutTime > 0 ) { g.setColor(255, 255, 255);g.setAlpha(logoFadOutTime);g.fillAll();}
				else {
					
					switch( title_mode ) {
						case 0:
						{
									int		_x, _y, _w, _h;
// 	0
									_x = 29;
									_y = 412;
									_w = 597;
									_h = 166;
									
									DrawButton( 0, SYSTEM_BUTTON_L_OFF, SYSTEM_BUTTON_L_ON, SYSTEM_FONT_HAJIME, _x, _y, _w, _h);
// 	1
									_y = _y - 141;
										
									// Continue and stage select are drawn only under the same
									// saved-event condition that enables them in gameMath.
									if( evtFileName != null && !evtFileName.equals( "" ) ) {
										DrawButton( 1, SYSTEM_BUTTON_L_OFF, SYSTEM_BUTTON_L_ON, SYSTEM_FONT_TUDUKI, _x, _y, _w, _h);
// 	4
										_y = _y + 282;
										DrawButton( 4, SYSTEM_BUTTON_L_OFF, SYSTEM_BUTTON_L_ON, SYSTEM_FONT_STAGE_SELECT, _x, _y, _w, _h);
										
									}
// 	3
									_x = 192; _y = 787; _w = 257; _h = 166;
									DrawButton( 3, SYSTEM_BUTTON_S_OFF, SYSTEM_BUTTON_S_ON, SYSTEM_FONT_END, _x, _y, _w, _h);
// 	2
									_x = 0;
									DrawButton( 2, SYSTEM_BUTTON_S_OFF, SYSTEM_BUTTON_S_ON, SYSTEM_FONT_SETTEI, _x, _y, _w, _h);
// 	10

									_x += (257) + (126);
									DrawButton( 10, SYSTEM_BUTTON_S_OFF, SYSTEM_BUTTON_S_ON, SYSTEM_FONT_HELP, _x, _y, _w, _h);
									
						}
							break;
						case 1:
						{
									int		_x, _y, _w, _h;
									int		stage_num = 8;							
							
									my = (int)( -scrollY );
									
									if( demo_f) {
										my = 0;
										stage_num = 4;
									}
								
								
									// The list frame uses window type 1 (select window image),
									// 531x635 at (72, 115).
									DrawLineWindow(WINDOW_TYPE_0_1, 72, 115, 531, 960 - 325);
									for(int i=0;i<stage_num;i++ ) {
										
										up_f = 1;
										_y = 135;
	
										if( (_y + i*contentSpace + my + 25) < 135 + 25)	up_f = 0;			// ウィンドウより上なら無効
										if( (_y + i*contentSpace + my + 25) > contentAreaH )	up_f = 0;			// ウィンドウより下なら無効

										// Clips entries to the list window so partly scrolled
										// entries are cut off at its edges.
										g.clipRect(67, 135, 640-67-67, 555);

										if( demo_f ) {
											g.drawImage(sysImage[SYSTEM_TUDUKI_WINDOW + i], 155, _y + i*contentSpace + my + 35, 0);
										}else {
											g.drawImage(sysImage[SYSTEM_TUDUKI_WINDOW + i], 135, _y + i*contentSpace + my + 25, 0);
										}
										
										// Darkens an entry while it is touched, or while its
										// chapter is still locked by clear_num.
										if( pushFlg[i+11] == 1 || i - 1 > clear_num ) {
											g.setColor(20,20,20);g.setAlpha(125);
											if( demo_f ) {
												g.fillRect(155, _y + i*contentSpace + my + 30, 365, 90);
											}else {
												g.fillRect(135, _y + i*contentSpace + my + 25, 370, 90);
											}
											
											g.setAlpha(255);g.setColor(255,255,255);
										}
									}
									g.clearClip();

									// The scroll bar exists only outside demo mode: a black 40 px
									// track at x 540, with the slider drawn from image slices.
									_x = 640 - (100);
									if( !demo_f ) {
										g.setColor(0,0,0);g.fillRect(_x, scrollBarY, 40, scrollBarH);g.setColor(124,124,124);

										my = 0;
										// The slider is built from 32 px slices of the bar image:
										// a top cap (source y 0), repeated middles (source y 32)
										// and a bottom cap (source y 64). With sliderLength 327
										// the middle repeats (327-64)/32 = 8 times, plus a 327%32
										// = 7 px remainder.
										for(int i=0;i<(sliderLength - 32 - 32) / 32;i++ ) {
											g.drawRegion(sysImage[SYSTEM_SCROLL_BAR], 0, 32, 640 - 587, 32, 640 - 107, scrollBarY + sliderY - 4 + 32 + my, 0);
											my += 32;
										}
										if( sliderLength - 32 - 32 > 0 ) {
											g.drawRegion(sysImage[SYSTEM_SCROLL_BAR], 0, 32, 640 - 587, sliderLength % 32, 640 - 107, scrollBarY + sliderY - 4 + 32 + my, 0);
										}

										g.drawRegion(sysImage[SYSTEM_SCROLL_BAR], 0, 0, 640 - 587, 32, 640 - 107, scrollBarY + sliderY - 4, 0);
										g.drawRegion(sysImage[SYSTEM_SCROLL_BAR], 0, 32+32, 640 - 587, 32, 640 - 107, scrollBarY + sliderY + sliderH + 4 - 32, 0);
									}
									
// 	3
									_x = 192; _y = 787; _w = 257; _h = 166;
									DrawButton( 3, SYSTEM_BUTTON_S_OFF, SYSTEM_BUTTON_S_ON, SYSTEM_FONT_MODORU, _x, _y, _w, _h);
						}
							break;
							
						case 2:
						{
									int		_x, _y, _w, _h;
									for( int i = 0; i < 4; i++ ) {		//一行中に表示されるステージ数
										for( int  j= 0; j < 3 - (stage_list_num / 2 * 2); j++ ) {		//表示される章の数

											 _x = 26 + i*156;
											 _y = 150 + j*190;

											 _w = 120;
											 _h = 120;
										
										 // Chapter headings sit 63 px above the first column only.
										 if( i == 0 ) g.drawImage(sysImage[SYSTEM_FONT_STORY_1 + i + j + stage_list_num*3], _x, _y - 63, 0);
											// For example, page 1, row 2, column 3 gives
											// SYSTEM_SEL_STAGE1_1 + 3 + 8 + 12, which is
											// SYSTEM_SEL_STAGE6_4, the last stage of chapter 1*3+2
											// = 5.
											g.drawImage(sysImage[SYSTEM_SEL_STAGE1_1 + i + j*4 + stage_list_num*4*3], _x, _y, 0);
											if( stage_pushFlg[i][j] == 1 ) {
												g.setColor(0,0,0);g.setAlpha(125);
												g.fillRect(_x, _y, _w, _h);
												g.setAlpha(255);g.setColor(255,255,255);
											}
											
											if( stage_rockFlg[stage_list_num*3 + j][i] == 0 ) {
												g.drawImage(sysImage[SYSTEM_STARGE_ROCK], _x + 20, _y + 20, 0);
											}
									
										}
									}
									if( demo_f == false) {
									// 上
										 _x = 320; _y = 18;
											if(stage_list_num != 0 ) {
												if( pushFlg[20] == 0 ) {
													// The same arrow image is used for both directions;
													// the lower one is drawn rotated by 180.
													g.draw3DImage(sysImage[SYSTEM_STAGE_SEL_VECTOR], _x, _y, 1, 0);
												}
												else {
													g.draw3DImage(sysImage[SYSTEM_STAGE_SEL_VECTOR_ON], _x, _y, 1, 0);
												}
											}

									// 下				
									 _y = 706 + 1;
										if( stage_list_num != 2 ) {
											if( pushFlg[21] == 0 ) {
												g.draw3DImage(sysImage[SYSTEM_STAGE_SEL_VECTOR], _x, _y, g.HCENTER, 180);
											}
											else {
												g.draw3DImage(sysImage[SYSTEM_STAGE_SEL_VECTOR_ON], _x, _y, g.HCENTER, 180);
											}
										}
									}

// 	3
									_x = 192; _y = 787; _w = 257; _h = 166;
									DrawButton( 3, SYSTEM_BUTTON_S_OFF, SYSTEM_BUTTON_S_ON, SYSTEM_FONT_MODORU, _x, _y, _w, _h);
						}
							break;
					}
				}
				break;
			case GID_SET_GAME_MAIN:
				cs_gamePaint();
				break;
			case GID_SET_LOGO_INIT:															//ロゴ
				g.setColor(255, 255, 255);
				g.fillAll();
				g.setAlpha(logoFadInTime);
				// Fill white, then draw the logo at the fade-in alpha, centred on the 640x960
				// screen.
				if(logImage != null) g.drawImage(logImage, 640 >> 1, 960 >> 1, g.HCENTER|g.VCENTER);
				if(logoFadOutTime > 0 ) { g.setColor(255, 255, 255);g.setAlpha(logoFadOutTime);g.fillAll();}
				g.setAlpha(255);
				
				break;
			
		}
			
		// メッセージなど、背景・キャラクタの上に描画するものの処理
		gEvt.mainDraw();

		// Caption layers are drawn after the event's own top layers so they stay readable.
		gEvt.drawAfter();
		
		for(int i = 0; i < 10; i++){
			if(gEvt.telopExData[i][0] > 0){
				drawStringBG(gEvt.telopExMoji[i], gEvt.telopExData[i][1], gEvt.telopExData[i][2], gEvt.telopExData[i][3]);
				
			}
		}

		{
			int _alpha, _color;
			
			for(int i = 0; i < 100; i++){
				if(gEvt.telopData[i][0] >= 0) {
				
					// A scrolling caption is drawn at y = 700 minus its counter. Brightness ramps
					// over counters 0 to 9 and 541 to 549. For example, counter 5 gives 125,
					// counter 545 gives (550-545)*25 = 125, and anything between gives 255.
					if( gEvt.telopData[i][1] < 10 ) { _alpha = (gEvt.telopData[i][1]*25);g.setColor(gEvt.telopData[i][1]*25,gEvt.telopData[i][1]*25,gEvt.telopData[i][1]*25);}
					else if( gEvt.telopData[i][1] > 540 ) { _alpha = ((550 - gEvt.telopData[i][1])*25);g.setColor(((550 - gEvt.telopData[i][1])*25),((550 - gEvt.telopData[i][1])*25),((550 - gEvt.telopData[i][1])*25));}
					else { _alpha = 255;g.setColor(255,255,255);}
					
					_color = _alpha;
					g.setColor(_color, _color, _color);
		
					g.drawString(gEvt.telopMoji[gEvt.telopData[i][0]], 640 >> 1, 700 - gEvt.telopData[i][1], g.HCENTER);
				}
			}
		}
		
		int telopCount;
		int telopLength;
		
		telopCount = gEvt.telopCount;
		telopLength = gEvt.telopLength;

		//拡張ウィンドウ描画
		exMP(1);

		// Overlay windows may set clipping, so it is reset at the end of the frame.
		g.clearClip();
	}


	/**
	 * Builds the puzzle's fixed tables, pools and default board once. gameInit calls it before the
	 * first gameMath, which needs pushFlg to exist.
	 */
	public	void cs_gameInit()
	{


		// State 0 makes the first GAME_MAIN frame load the stage's images and layout.
		state	= 0;																	// リソースロード前


		// 乱数初期化
		rnd = new Random();
		rnd.setSeed(System.currentTimeMillis());


		// パネルの動作処理とグラフィックのセットを管理
		panelObj	= new PanelObj[100];
		for (int i=0; i<100; i++)
		{
			panelObj[i] = new PanelObj();
		}
		
		// 各パネルの種類ごとの動作方向を管理
		// panelData[パネルの種類][入り口の方向(0=上,1=下,2=左,3=右)][方向]
		//		panelData[ ][ ][0] = 入り口の方向
		//		panelData[ ][ ][1] = 通ってきた時にどっちに出て行くか
		//		0=上,1=下,2=左,3=右,-1=なし,-2=ゲームオーバー
		panelData	= new int[20][][];
		// Each panel type has four entries, one per entry side j, and slot 0 keeps j. Slot 1 is
		// filled below for types 0 to 11 and stays 0 for the rest.
		for (int i=0; i<20; i++)
		{
			panelData[i] = new int[4][];
			for (int j=0; j<4; j++)
			{
				panelData[i][j] = new int[2];
				panelData[i][j][0] = j;
			}
		}
		// Exit side per entry side (0 up, 1 down, 2 left, 3 right). For example, type 1 entered
		// from side 0 sends the hero out by side 3. Types 0 and 11 end the game on entry, and -1
		// makes the hero turn back.
		panelData[ 0][0][1] = -2; panelData[ 0][1][1] = -2; panelData[ 0][2][1] = -2; panelData[ 0][3][1] = -2;
		panelData[ 1][0][1] =  3; panelData[ 1][1][1] =  2; panelData[ 1][2][1] =  1; panelData[ 1][3][1] =  0;
		panelData[ 2][0][1] =  2; panelData[ 2][1][1] =  3; panelData[ 2][2][1] =  0; panelData[ 2][3][1] =  1;
		panelData[ 3][0][1] =  1; panelData[ 3][1][1] =  0; panelData[ 3][2][1] = -1; panelData[ 3][3][1] = -1;
		panelData[ 4][0][1] = -1; panelData[ 4][1][1] = -1; panelData[ 4][2][1] =  3; panelData[ 4][3][1] =  2;
		panelData[ 5][0][1] =  3; panelData[ 5][1][1] = -1; panelData[ 5][2][1] = -1; panelData[ 5][3][1] =  0;
		panelData[ 6][0][1] = -1; panelData[ 6][1][1] =  3; panelData[ 6][2][1] = -1; panelData[ 6][3][1] =  1;
		panelData[ 7][0][1] =  2; panelData[ 7][1][1] = -1; panelData[ 7][2][1] =  0; panelData[ 7][3][1] = -1;
		panelData[ 8][0][1] = -1; panelData[ 8][1][1] =  2; panelData[ 8][2][1] =  1; panelData[ 8][3][1] = -1;
		panelData[ 9][0][1] =  1; panelData[ 9][1][1] =  0; panelData[ 9][2][1] =  3; panelData[ 9][3][1] =  2;
		// Type 10 has no path at all; checkBlockPanel also treats types 10 and 11 as fixed.
		panelData[10][0][1] = -1; panelData[10][1][1] = -1; panelData[10][2][1] = -1; panelData[10][3][1] = -1;
		panelData[11][0][1] = -2; panelData[11][1][1] = -2; panelData[11][2][1] = -2; panelData[11][3][1] = -2;

		// 各パネルの種類
		panelField = new int[10][];
		for (int i=0; i<10; i++){panelField[i] = new int[10];}

		// パネルの並び
		panelIndex	= new int[10][];
		panelFieldBuf = new int[10][];
		for (int j=0; j<10; j++){panelIndex[j] = new int[10];panelFieldBuf[j] = new int[10];}

		panelNext = new int[100];

		// 選択されたパネル
		panelSelIndex	= 0;

		charData = new CharData[25];
		for(int i=0; i<25; i++)
		charData[i]		= new CharData();

		// A default 4x4 layout, copied into stageData so that the board and the editors have data
		// before any stage file is loaded.
		panelField[0][0]  = 3;
		panelField[1][0]  = 3;
		panelField[2][0]  = 5;
		panelField[3][0]  = 7;
		
		panelField[0][1]  = 6;
		panelField[1][1]  = 4;
		panelField[2][1]  = 0;
		panelField[3][1]  = 4;

		panelField[0][2]  = 3;
		panelField[1][2]  = 7;
		panelField[2][2]  = 6;
		panelField[3][2]  = 3;

		panelField[0][3]  = 5;
		panelField[1][3]  = 4;
		panelField[2][3]  = 4;
		panelField[3][3]  = 8;

		for( int j = 0; j < 4; j++ ) {
			for( int k = 0; k < 4; k++ ) {
				stageData.panelField[j][k] = panelField[j][k];
				
			}
		}
		
		
		pushFlg = new int[30];

		for(int i=0; i< 30; i++){
			pushFlg[i] = 0;
		}
	
	
	}

	public	void cs_gameMath()
	{
		switch( state ) {
			case 0:
			{
					// Frees the previous stage's backgrounds, panel images and field backgrounds
					// before loading new ones; the null assignments keep later code from drawing
					// freed images.
					now_evt_bg_no = -1;
					for(int i=0;i<DEFINE_EVT_IMG_NUM; i++)
					{
						if(evtImg[i] != null) gSys.freeImage(evtImg[i]);
						evtImg[i] = null;
					}

					for( int j = 0; j < 3; j++ ){					
						for(int i=0;i<12; i++)
						{
							if(panelImg[j][i] != null) gSys.freeImage(panelImg[j][i]);
							panelImg[j][i] = null;
						}
					}
					
					for(int i=0;i<3; i++)
					{
						if(stageImg[i] != null) gSys.freeImage(stageImg[i]);
						stageImg[i] = null;
					}
					
					// Asks the VM to collect after the images are freed and before the new ones
					// are created.
					System.gc();
					
					LoadObject();

					// Copies the stage layout into the live board, then places each panel object
					// at its cell, with cell (j, k) stored at index j*4+k.
					for( int j = 0; j < 4; j++ ) {
						for( int k = 0; k < 4; k++ ) {
							panelField[j][k] = stageData.panelField[j][k];
						}
					}
					
					//パネルオブジェクトセット
					for( int j = 0; j < 4; j++ ) {
						for( int k = 0; k < 4; k++ ) {
							panelObj[j*4+k].init( j, k, panelField[j][k], PANEL_SIZE );
						}
					}
					
					//キャラクターデータ初期化
					for( int j = 0; j < 25; j++ ) {
						charData[j].init();
					}
					
					
					// Sets the hero moving at the stage speed. It then reads the exit from
					// panelData for the panel under the hero and the side from getTargetDic, and
					// initCharMove aligns the hero to that entry and exit.
					charData[0].init();
					charData[0].setVector( stageData.stageSpeed, 0 );
					initCharMove( 0, 1 );
					charData[0].move_dic = panelData[panelObj[charData[0].panel_x*4+charData[0].panel_y].type][charData[0].getTargetDic( PANEL_SIZE )][1];
					charData[0].now_dic = charData[0].getTargetDic( PANEL_SIZE );
					initCharMove( charData[0].now_dic, charData[0].move_dic );
					charData[0].img = 0;

					// Scans the 30 stage objects: a kind-1 marker means the heroine starts apart,
					// and a kind-6 key means the goal starts closed.
					stageGateFlg = 0;
					stageHagureFlg = 0;
					
					for( int j = 0; j < 30; j++ ) {
						if( stageData.obj[j][stageData.STOBJ_DATA_IMG] == 1 ) {
							stageHagureFlg = 1;
						}
						
						if( stageData.obj[j][stageData.STOBJ_DATA_IMG] == 6 ) {
							stageGateFlg = 1;
						}
					}

					// The heroine defaults to 20 px above the middle of cell (0, 0), beside the
					// hero; a kind-1 marker below moves her to her own cell.
					charData[1].init();
					charData[1].entry( PANEL_SIZE/2+0, -20, 0 );
					charData[1].setPanelPos( 0, 0 );
					charData[1].img = 1;
					// Objects of kind 2 and up fill character slots from 2 upward, in table order,
					// each with its appear, hit and return timers.
					int k = 0;
					for( int j = 0; j < 30; j++ ) {
						if( stageData.obj[j][stageData.STOBJ_DATA_IMG] >= 2 ) {
							charData[k+2].entry( PANEL_SIZE/2+0, PANEL_SIZE/2+0, 0 );
							charData[k+2].setPanelPos( stageData.getObjPosX(j), stageData.getObjPosY(j) );
							charData[k+2].img = stageData.obj[j][stageData.STOBJ_DATA_IMG];
							
							int	_st_time, _del_time, _re_time;
							_st_time  = stageData.obj[j][stageData.STOBJ_DATA_ST_TIME];					// 最初に出てくるタイマー
							_del_time = stageData.obj[j][stageData.STOBJ_DATA_DEL_TIME];				// プレイヤーに当たった時に出てくるタイマー
							_re_time  = stageData.obj[j][stageData.STOBJ_DATA_RE_TIME];					// 元に戻るタイマー

							
							charData[k+2].setTimer(stageData.STAGE_FLAME_RATE, _st_time, _del_time, _re_time );
							k++;
						}
						else if( stageData.obj[j][stageData.STOBJ_DATA_IMG] == 1 ) {
							charData[1].setPanelPos( stageData.getObjPosX(j), stageData.getObjPosY(j) );
							charData[1].entry( PANEL_SIZE/2+0, PANEL_SIZE/2+0, 0 );
						}
					}
					
					// The clock is counted in frames from the stage's time value.
					stageKind		= stageData.stageKind;										// ステージ種
					stageTime		= stageData.stageTime;										// ステージ時間
					stageCountTime 	= stageTime;

					stagePause = 0;
					
					// State 1 is set before loading so the next call shows the start banner.
					state = 1;
					LoadStageBG(stageKind);
					LoadPanel(stageKind);
					

					// Objects slot 8 holds the start banner, drawn centred at (320, 480); the
					// stage music is stopped so the start jingle plays alone.
					SetEffect( 8, 320, 480 );
					
					gAp.stopBGM();
					
					gAp.playSound("jin001");
			}
				break;
			case 1:
					// Once the banner ends, the first frame starts the stage music and resets
					// gameTimer. The banner is frozen on its last frame, hidden, and the
					// touch-start prompt is shown (stagePause 2).
					objAnim[ 8 ].animeProc( true );
					if( objAnim[ 8 ].disp == false ) {
									
							if( stagePause == 0) {
								
								gameTimer = 0;
								gAp.playBGM( stageBgm, 0, 0 );										// 音楽再生
							}
							
							stagePause = 2;
							
							objAnim[ 8 ].outTimer = 1;
							objAnim[ 8 ].animeTimer = objAnim[ 8 ].animeLoop[ objAnim[ 8 ].animeNumber ] - 1;
							objAnim[ 8 ].disp = true;
							
							objAnim[ 8 ].disp = false;
							// A tap on the board area begins play and clears the prompt.
							if( gSys.checkPushRect(38, 156, 560, 560) ){
								state=2;
								stagePause=0;
							}
							
					}
					
					break;
				case 2:
				{

					//ポーズボタンチェック
					if( stagePause == 0 ) {
					
							// While running, holding the lower-left 250x250 area turns on
							// ten-times speed for this frame's loop.
							if( gSys.checkTouchRect(0,800,250,250) ) key_ff_on = 10;				
							
							if( gSys.checkTouchRect(238,773,165,165) ) pushFlg[0] = 1;	
					}
					// The pause button toggles the menu; turning fast-forward off also ends the
					// extra runs this frame.
					if( gSys.checkPushRect(238,773,165,165) ) {
						
						key_ff_on = 1;
									
						SoundIn(1);
						
						if( stagePause == 0 ) stagePause = 1;
						else stagePause = 0;
					}
					
					// The pause menu offers three rows at y 176 + 180*j: resume, retry and title.
					// While it is open, nothing below runs, so the clock and characters stand
					// still.
					if( stagePause == 1 ) {
					
							int j;
							
							for( j =0; j < 3; j++ ) {

									if( gSys.checkTouchRect( 24, 176+j*180, 597, 166 ) )	pushFlg[j+1] = 1;
									if( gSys.checkPushRect( 24, 176+j*180, 597, 166 ) )	break;
							}
							
							if( j > 2 ) break;
							
							SoundIn(1);
							switch( j ) {
								case 0:
									stagePause = 0;
									break;
								case 1:
									// Retry and title both go through the confirm window. The flag
									// skips one exMP call so the tap that opened it is not also
									// taken as an answer.
									now_sel_window = 2;
									exMPFlg[EX_MP_DEF_SEL_WINDOW] = 1;

									set_flame_no_check = true;

									break;
								case 2:
									now_sel_window = 3;
									exMPFlg[EX_MP_DEF_SEL_WINDOW] = 1;

									set_flame_no_check = true;
									
									break;
								default:
									break;
							}

							break;
					}
					
						// One frame off the clock per run. When 20 seconds or fewer remain, a tick
						// sounds on each whole second. For example, with a rate of R frames the
						// ticks fall at 20R, 19R and so on down to R.
						stageCountTime --;
						
						if( stageCountTime <= 0 ) {
							timeOver();
						}
						else if( stageCountTime / stageData.STAGE_FLAME_RATE <= 20 ) {
							if( (stageCountTime % stageData.STAGE_FLAME_RATE) == 0 ) SoundIn(4);
						}
					
					// Advances the slide animation of panels still moving.
					for (int j =0; j<100; j++) {
						if( panelObj[j].act != 0 ) {
							panelObj[j].move();
							
						}
					}
					
					charData[0].move();

					// キャラクターの進行方向が変更される要因
					if( charData[0].hitTarget() == true ) {
						
						// On reaching the edge target of its panel, the hero's next step is chosen
						// from that side.
						charData[0].move_dic = charData[0].getTargetDic( PANEL_SIZE );
						
						// Leaving the bottom-right cell (3, 3) by side 0, beside the goal drawn
						// below the board, clears the stage, but only once the key is taken and
						// the heroine has rejoined.
						if( charData[0].move_dic == 0 && charData[0].panel_x == 3 && charData[0].panel_y == 3 ) {
							if( stageGateFlg == 0 && stageHagureFlg == 0) {
								state = 19;
								break;
							}
						}

						charData[0].actMoveDic();
						// The leaving side is kept so the hero can turn back if the next panel
						// refuses entry.
						int buf = charData[0].move_dic;

						//フィールド外なら進めない
						if( charData[0].panel_x >= 0 && charData[0].panel_x < 4 && charData[0].panel_y >= 0 && charData[0].panel_y < 4 )
							charData[0].move_dic = panelData[panelObj[charData[0].panel_x*4+charData[0].panel_y].type][dicReturn[charData[0].getTargetDic( PANEL_SIZE )]][1];
						else
							charData[0].move_dic = -1;
						
						// With no path (-1) or a deadly panel (-2, which also ends the game), the
						// hero reverses into the panel it came from, and its route there is
						// recomputed from the reversed side.
						if( charData[0].move_dic == -1 || charData[0].move_dic == -2 ) {
							if( charData[0].move_dic == -2 )
								gameOver();
							charData[0].move_dic = dicReturn[buf];
							charData[0].actMoveDic();
							charData[0].move_dic = panelData[panelObj[charData[0].panel_x*4+charData[0].panel_y].type][charData[0].getTargetDic( PANEL_SIZE )][1];
							charData[0].now_dic = charData[0].getTargetDic( PANEL_SIZE );
							initCharMove( charData[0].now_dic, charData[0].move_dic );
						}
						else {
							// Otherwise the entry side is the opposite of the leaving side. For
							// example, leaving by side 3 means entering the next panel from side
							// 2.
							charData[0].now_dic = dicReturn[buf];
							initCharMove( charData[0].now_dic, charData[0].move_dic );
						}
						
					}
					
					// A joined heroine chases the hero's absolute position, panel offset included,
					// at the same speed. She stops once she is within 5.5 times that speed on both
					// axes, so she trails behind.
					if( stageHagureFlg == 0 ) {
						//ヒロインキャラクター移動処理
						charData[1].setVector( charData[0].vec_pow, 0 );
						charData[1].tar_x = charData[0].pos_x + charData[0].panel_x * PANEL_SIZE * charData[0].FIX_POINT;
						charData[1].tar_y = charData[0].pos_y + charData[0].panel_y * PANEL_SIZE * charData[0].FIX_POINT;
						if( !( Math.abs( charData[1].tar_x - charData[1].pos_x ) < charData[1].vec_pow * 5.5F ) 
							|| !( Math.abs( charData[1].tar_y - charData[1].pos_y ) < charData[1].vec_pow * 5.5F )  ) {
							charData[1].move(); 
						}
						
							
					}
					else {
						charData[1].anime_dic = 0;
						
					}
					
					//他のオブジェクトと当たった時状態を変える処理
					for( int j = 0; j < 25; j++ ) {
						// Only active objects with a kind above 0 are checked; the hero itself is
						// kind 0.
						if( charData[j].act == 0 ) continue;
						if( charData[j].img < 1 ) continue;
						
						// キャラクターが乗っているパネルと同じかどうか
						Boolean _hit_check = ( charData[0].panel_x == charData[j].panel_x && charData[0].panel_y == charData[j].panel_y );
						
						// Hazard kinds 2 to 4 run their appear, hide and return timers, which also
						// know whether the hero shares their cell.
						if( 1 < charData[j].img && charData[j].img < 5 ) {
							charData[j].checkTimer( _hit_check );
						}

						if( _hit_check == true ) {
								// Reaching the separated heroine's cell rejoins her: she is placed
								// at her cell centre in board coordinates and then follows the
								// hero.
								if( charData[j].img == 1 && stageHagureFlg == 1 ) {
									stageHagureFlg = 0;
									charData[1].entry(charData[1].panel_x*PANEL_SIZE+PANEL_SIZE/2, charData[1].panel_y*PANEL_SIZE+PANEL_SIZE/2, 0);
									charData[1].setPanelPos( 0, 0 );
								}
								
								int _mx = charData[0].panel_x*PANEL_SIZE+PANEL_SIZE/2 + PANEL_FIELD_X;
								int _my = charData[0].panel_y*PANEL_SIZE+PANEL_SIZE/2 + PANEL_FIELD_Y;
								
								// A visible hazard costs one life and hides for its return time.
								// Kind 2 costs a second life, and kind 3 also halves the speed for
								// three seconds.
								if( charData[j].obj_now_time >= 0 && 1 < charData[j].img && charData[j].img < 5 ) {
									SoundIn(6);
									charData[0].life--;
									charData[j].obj_now_time = - charData[j].obj_re_time;
									if( charData[j].img == 2 ){
										charData[0].life--;
										SoundIn(6);
									}
									if( charData[j].img == 3 ) {
										charData[0].setVector( stageData.stageSpeed/2, 0 );
										charData[0].obj_now_time = stageData.STAGE_FLAME_RATE * 3;
										SoundIn(3);
										
										SetEffect( 6, _mx, _my );
										
									}
									int img = charData[j].img;
								}
								// A heart adds a life, up to three, and is used up. The effect
								// slot equals the kind, so kind 5 plays objAnim 5.
								if( charData[j].img == 5 ) {
									charData[0].life++;
									charData[j].act = 0;
									if( charData[0].life >= 3 ) charData[0].life = 3;
									SoundIn(2);
									
									SetEffect( charData[j].img, _mx, _my );
								}
								// The key opens the goal for the clear check above.
								if( charData[j].img == 6 ) {
									stageGateFlg = 0;
									charData[j].act = 0;
									SoundIn(2);
								}
								// Kind 7 slows the hero like kind 3, but is used up; its effect is
								// objAnim 6.
								if( charData[j].img == 7 ) {
									charData[0].setVector( stageData.stageSpeed/2, 0 );
									charData[0].obj_now_time = stageData.STAGE_FLAME_RATE * 3;
									charData[j].act = 0;
									SoundIn(3);
									
									SetEffect( charData[j].img - 1, _mx, _my );
									
								}
								// Kind 8 adds 30 seconds to the clock and plays effect 7.
								if( charData[j].img == 8 ) {
									stageCountTime += (stageData.STAGE_FLAME_RATE * 30);
									charData[j].act = 0;
									SoundIn(4);
									
									SetEffect( charData[j].img - 1, _mx, _my );
									
								}
						}
					}
					
					if( charData[0].life <= 0 ) {
						gameOver();
					}
					
					// The slow-down timer counts down and restores full speed when it reaches 1.
					// Starting from 3R, the slow-down lasts 3R - 1 frames.
					if( charData[0].obj_now_time >= 1 ) charData[0].obj_now_time --;
					if( charData[0].obj_now_time == 1 ) {
						charData[0].obj_now_time = 0;
						charData[0].setVector( stageData.stageSpeed, 0 );
					}
					
					// Picks walk or idle animation: frames anime_dic, plus 4 while the character
					// has speed.
					for( int j = 0; j < 2; j++ ) {
						int _move = 0;
						if( charData[j].vec_pow != 0 ) _move = 1;
						objAnim[ j ].setAnime( charData[j].anime_dic + _move*4, true );
					}
					
					for (int i = 0; i < DEFINE_OBJ_DATA_NUM; i++) {					
						if(objAnim[i] != null) {
							objAnim[i].animeProc(true);							
						}
					}


				
					// Only the cell where a touch started counts. checkBlank gives the direction
					// toward the blank in that row or column, and setting j and k to 4 ends both
					// loops so at most one slide happens per run.
					for (int j =0; j<4; j++) {
						for (int k =0; k<4; k++) {
							//押されたら
							panelFieldBuf[j][k]  = -1;
							if(gSys.checkStartRect(PANEL_FIELD_X+(PANEL_SIZE + PANEL_SPACE )*j, PANEL_FIELD_Y+(PANEL_SIZE + PANEL_SPACE )*k, PANEL_SIZE, PANEL_SIZE) ){
								panelFieldBuf[j][k] = checkBlank(j, k);
								if(panelFieldBuf[j][k] >= 0){
                                    SoundIn(5);
									setMovePanel(j, k, panelFieldBuf[j][k] );
									j = 4;
									k = 4;
								}
							}
						}
					}
				}
					break;
				case 10:
				case 11:
				{
							// The game-over menu ignores taps until the 60-frame delay has run
							// out.
							no_key_time --;
							if( no_key_time <= 0 ) no_key_time = 0;
							
							if( no_key_time > 0 ) break;
						
							int j;
							
							// Rows j = 1 to 3 at y 356, 536 and 716 match the retry, title and
							// skip buttons drawn by cs_gamePaint. Skip jumps to state 19, the same
							// path as a clear.
							for( j =1; j < 4; j++ ) {

									if( gSys.checkTouchRect( 24, 176+j*180, 597, 166 ) )	pushFlg[j+1] = 1;
									if( gSys.checkPushRect( 24, 176+j*180, 597, 166 ) )	break;
							}
							
							if( j > 3 ) break;
							
							SoundIn(1);
							switch( j ) {
								case 0:
									stagePause = 0;
									break;
								case 1:
									now_sel_window = 2;
									exMPFlg[EX_MP_DEF_SEL_WINDOW] = 1;

									set_flame_no_check = true;

									break;
								case 2:
									now_sel_window = 3;
									exMPFlg[EX_MP_DEF_SEL_WINDOW] = 1;

									set_flame_no_check = true;

									break;
								case 3:
									state=19;
									break;
								default:
									break;
							}
				}
					break;
				// Starts the clear banner (animation 1 of slot 8) and the clear jingle in place of
				// the music.
				case 19:

							state = 20;
							SetEffect( 8, 320, 480 );
							objAnim[ 8 ].setAnime( 1, true );

							gAp.stopBGM();
							gAp.playSound("jin002");

							
							break;
				case 20:

							// After the banner, stage-select play returns through stage_sel_clear.
							// Story play unlocks stage_rockFlg[chapter][event], with event clamped
							// to 3, moves to the next event and starts stageEndEvent, which also
							// saves. State 50 then idles.
							objAnim[ 8 ].animeProc( true );
							if( objAnim[ 8 ].disp == false ) {
									
									objAnim[ 8 ].outTimer = 1;
									objAnim[ 8 ].animeTimer = objAnim[ 8 ].animeLoop[ objAnim[ 8 ].animeNumber ] - 1;
									objAnim[ 8 ].disp = true;
									
									if( stage_selct_mode == 1 ) {
										stage_sel_clear();
									}
									else {
										if( save_stage_num[1] > 3 ) save_stage_num[1] = 3;
										
										stage_rockFlg[save_stage_num[0]][save_stage_num[1]] = 1;
										debug_Log( "stageEndEvent:" + stageEndEvent );

										save_stage_num[1]++;

										startEvt( stageEndEvent );

									}
									
									state = 50;
									
							}
					break;
				// Panel editor: each tap on a cell cycles its type from 0 to 11 and writes it back
				// to stageData.
				case 100:
						
						for (int j =0; j<4; j++) {
							for (int k =0; k<4; k++) {
								if(gSys.checkPushRect(PANEL_FIELD_X+(PANEL_SIZE + PANEL_SPACE )*j, PANEL_FIELD_Y+(PANEL_SIZE + PANEL_SPACE )*k, PANEL_SIZE, PANEL_SIZE) ){
									panelField[j][k]++;
									if( panelField[j][k] >= 12 ) panelField[j][k] = 0;
									stageData.panelField[j][k] = panelField[j][k];
								}
							}
						}
							
					break;
				// Object editor: tapping a cell with an object selects it, and tapping it again
				// cycles its kind from 1 to 8. Tapping an empty cell gives it the first free slot
				// (kind below 0) as kind 2.
				case 200:
				{
					int	_mx, _my;
					int j;
					
					_mx = -1; _my = -1;	
					for (j =0; j<4; j++) {
						for (int k =0; k<4; k++) {
							if(gSys.checkPushRect(PANEL_FIELD_X+(PANEL_SIZE + PANEL_SPACE )*j, PANEL_FIELD_Y+(PANEL_SIZE + PANEL_SPACE )*k, PANEL_SIZE, PANEL_SIZE) ){
								_mx = j;
								_my = k;
							}
						}
					}
					
					if( _mx != -1 ) {
						for( j = 0; j < 30; j++ ) {
							if( stageData.getObjPosX( j ) != _mx ) continue;
							if( stageData.getObjPosY( j ) != _my ) continue;

							if( j != stageSelObj ) {
								stageSelObj = j;
								stageSelObjSetFlg = 1;
							}
							else {

								stageData.obj[j][stageData.STOBJ_DATA_IMG] ++;
								if( stageData.obj[j][stageData.STOBJ_DATA_IMG] >= 9 ) stageData.obj[j][stageData.STOBJ_DATA_IMG] = 1;
								stageSelObjSetFlg = 1;
							}
							break;
						}
						
						if( j >= 30 ) {
							for( j = 0; j < 30; j++ ) {
								if( stageData.obj[j][stageData.STOBJ_DATA_IMG] < 0 ) {
									stageData.setObjPos( j, _mx, _my );
									stageData.obj[j][stageData.STOBJ_DATA_IMG] = 2;
									stageSelObj = j;
									stageSelObjSetFlg = 1;
									break;
								}
							}
						}
						
					}
				}
					break;
				default:
					break;
			
			}
			
	}


	/**
	 * Draws the puzzle in layers: field background, HUD, panels, objects, the two characters in
	 * depth order, goal and clock, effects, dimming, banner and menus. Nothing is drawn before
	 * state 0 has loaded the stage.
	 */
	public	void cs_gamePaint()
	{
		if(  state == 0){;return;}


		//背景描画
		g.drawImage(stageImg[stageKind], 0, 0, 0);
		
		g.drawImage(sysImage[SYSTEM_HERO_ICON], 0, 0, 0);

		// Three heart slots 92 px apart; filled hearts for the lives left.
		for( int i = 0; i < 3; i++ ) {
			int ind;
			if( i < charData[0].life ) {
				ind = SYSTEM_HEART_1;
			}
			else {
				ind = SYSTEM_HEART_0;
			}
			g.drawImage(sysImage[ind], 113 + i*92, 28, 0 );
		}
		
		// フィールド背景
		g.drawImage(sysImage[SYSTEM_BG], 3, 180-61, 0);

			// The panel editor draws the stored field with each type number over its cell; play
			// draws the sliding panel objects instead.
			if( state == 100 ) {
				for (int j =0; j<4; j++) {
					for (int k =0; k<4; k++) {
						
						if( panelField[j][k] != 0 )
							g.drawImage(panelImg[stageKind][panelField[j][k]], PANEL_FIELD_X+(PANEL_SIZE + PANEL_SPACE )*j, PANEL_FIELD_Y+(PANEL_SIZE + PANEL_SPACE )*k, 0);

							g.setColor(250, 255, 250);
						g.drawString("" + panelField[j][k], PANEL_FIELD_X + ((PANEL_SIZE + PANEL_SPACE )*j) + PANEL_SIZE/2, PANEL_FIELD_Y+(PANEL_SIZE + PANEL_SPACE )*k + PANEL_SIZE/2, 0);
					}
				}
			}
			else {
				for (int j =0; j<100; j++) {
					if( panelObj[j].act == 0 )		continue;
					if( panelObj[j].type == 0 )		continue;
						
					g.drawImage(panelImg[stageKind][panelObj[j].type], PANEL_FIELD_X + panelObj[j].getPosX(), PANEL_FIELD_Y+panelObj[j].getPosY(), 0);
				}
			}
			
			//ステージオブジェクト描画
			if( state == 200 ) {
				for( int j = 0; j < 30; j++ ) {
					if( stageData.obj[j][stageData.STOBJ_DATA_IMG] < 0 ) continue;
					if( stageSelObj == j ) {
						g.setColor( 250, 0, 0, 128 );
						g.fillRect( (PANEL_FIELD_X+stageData.getObjPosX(j)*(PANEL_SIZE+PANEL_SPACE)), (PANEL_FIELD_Y+stageData.getObjPosY(j)*(PANEL_SIZE+PANEL_SPACE)), PANEL_SIZE, PANEL_SIZE );
					}
					
					DrawObjImage( stageData.obj[j][stageData.STOBJ_DATA_IMG], PANEL_FIELD_X+(stageData.getObjPosX(j)*(PANEL_SIZE+PANEL_SPACE))+PANEL_SIZE / 2, PANEL_FIELD_Y+(stageData.getObjPosY(j)*(PANEL_SIZE+PANEL_SPACE))+PANEL_SIZE / 2 );
				}
			}
			else {
				// Objects ride the panel they sit on: the panel's slide offset is added, so they
				// move with it. A hazard is hidden while its timer is negative.
				for (int j =2; j<25; j++) {
					if( charData[j].act == 0 ) continue;
					if( charData[j].img < 2 ) continue;
					
					int _mx = charData[j].getX() + PANEL_FIELD_X + panelObj[charData[j].panel_x*4+charData[j].panel_y].getPosX();
					int _my = charData[j].getY() + PANEL_FIELD_Y + panelObj[charData[j].panel_x*4+charData[j].panel_y].getPosY();
					
					if( charData[j].obj_now_time >= 0 ) DrawObjImage( charData[j].img, _mx ,_my );
				}
			}
			
			// キャラクターの表示（奥にいる方から描く）
			{
				
				int _mx, _my;
				
				int j = 0;
				
				// Whichever of the hero and heroine has the smaller y is drawn first, so the lower
				// one overlaps it; the loop then switches to the other.
				if( charData[1].pos_y - (charData[0].pos_y + charData[0].panel_y*PANEL_SIZE*charData[0].FIX_POINT) < 0 ) {
					j = 1;
				}

				for( int k = 0; k < 2; k++ ) {
					if( charData[j].act == 0 ) continue;

					g.setColor( 250, 250, 250);
					
					if( charData[j].hitTarget() == true ) g.setColor( 250, 0, 0);
					

					_mx = charData[j].getX() + PANEL_FIELD_X + panelObj[charData[j].panel_x*4+charData[j].panel_y].getPosX();
					_my = charData[j].getY() + PANEL_FIELD_Y + panelObj[charData[j].panel_x*4+charData[j].panel_y].getPosY();
					
					// A joined heroine already moves in board coordinates, so no panel offset is
					// added.
					if( stageHagureFlg == 0 && j == 1 ) {
						_mx = charData[j].getX() + PANEL_FIELD_X;
						_my = charData[j].getY() + PANEL_FIELD_Y;
					}


					if(! (j == 1 && (stageHeroineOff == 1) ) ) DrawObjImage( charData[j].img, _mx ,_my );
					
					if( j == 0 ) j = 1;
					else j = 0;
					
				}
			}
			if( stageGateFlg == 1 ) g.drawImage(sysImage[SYSTEM_GOAL_GATE], 400, 955-239, 0);
			else g.drawImage(sysImage[SYSTEM_GOAL], 400, 955-239, 0);
			
			g.drawImage(sysImage[SYSTEM_FONT_TIME], 441, 11, 0);
			
			// The clock switches to the second digit font once 20 or fewer seconds remain.
			if( stageCountTime / stageData.STAGE_FLAME_RATE <= 20 ) DrawNumber( 1, 0, stageCountTime / stageData.STAGE_FLAME_RATE, 550, 68, 0 );
			else DrawNumber( 0, 0, stageCountTime / stageData.STAGE_FLAME_RATE, 550, 68, 0 );
			
			for( int i = 5; i < 8; i++ ) {
				objAnim[i].DrawAnimetion( g, 0, 0 );
			}
			
			// Shows the fast-forward icon while the corner is held.
			if( key_ff_on == 1 ) {
				g.drawImage(sysImage[SYSTEM_SYS_START], 0, 730, 0);
			}
			else {
				g.drawImage(sysImage[SYSTEM_SYS_FF], 0, 730, 0);
			}

			
			if( stagePause != 1 ) g.drawImage(sysImage[ (pushFlg[0] == 0) ? SYSTEM_BUTTON_PAUSE_OFF : SYSTEM_BUTTON_PAUSE_ON], 240-2, 775-2, 0);
			
			
			if( stagePause == 2 ) {
				// The touch-start prompt blinks: shown for 21 of every 30 frames.
				if( (gameTimer % 30) <= 20 ) {
					g.setFont(40);
					drawStringBG2("タッチスタート", 640 >> 1, 440, 3);
					g.setFont(28);
				}
			}
					
			//画面エフェクト処理
			if( (stagePause == 1 || state == 1 || state >= 10) && stagePause != 2 ) {
				int _alpha;
				_alpha = (state >= 10 || state >= 11) ? 200:128;
				stageFadeAlpha = (stageFadeAlpha + _alpha) / 2;
				if( stageFadeAlpha >= _alpha ) stageFadeAlpha = _alpha;
			}
			else {
				stageFadeAlpha /= 4;
				
			}

			if( stageFadeAlpha > 0 ) {
				g.setColor(10,10,10,stageFadeAlpha);
				g.fillAll();
				g.setColor(0,0,0,255);
			}
			
			objAnim[ 8 ].DrawAnimetion( g, 0, 0 );
			
			// In the last 20 seconds, a faint red wash appears on the first four frames of each
			// second.
			if( stageCountTime / stageData.STAGE_FLAME_RATE <= 20 && stageCountTime % stageData.STAGE_FLAME_RATE <= 3 ) { g.setColor(250,10,10,10);g.fillAll();g.setColor(0,0,0,255);}
			
			// Pause menu buttons use the same rows that cs_gameMath tests.
			if( stagePause == 1 ) {
							int _line = 0;//行のカウンター


							g.setColor(0,0,0,255);
							g.drawImage(sysImage[( pushFlg[1] == 0 ) ? SYSTEM_BUTTON_L_OFF:SYSTEM_BUTTON_L_ON], 24, 176, 0);
							g.drawImage(sysImage[SYSTEM_FONT_SAIKAI], 151, 176 + 60, 0);
							_line ++;

							
 							g.drawImage(sysImage[( pushFlg[2] == 0 ) ? SYSTEM_BUTTON_L_OFF:SYSTEM_BUTTON_L_ON], 24, 176+180, 0);
							g.drawImage(sysImage[SYSTEM_FONT_RETRY], 151, 176 + 60+180, 0);
							_line ++;

 							g.drawImage(sysImage[( pushFlg[3] == 0 ) ? SYSTEM_BUTTON_L_OFF:SYSTEM_BUTTON_L_ON], 24, 176+180*2, 0);
							g.drawImage(sysImage[SYSTEM_FONT_TITLENI], 151, 176 + 60+180*2, 0);
							_line ++;
							
							
							g.drawImage(sysImage[( pushFlg[0] == 0 ) ? SYSTEM_BUTTON_PAUSE_OFF : SYSTEM_BUTTON_PAUSE_ON], 240-2, 775-2, 0);




			}
			
							
			if( state == 0 ) {
			}
			else if( state == 1 ) {
			}
			else if( state == 10 ) {
			}
			else if( state == 11 ) {
			}
			else if( state == 20 ) {
			}

					g.setColor(250, 0, 0);
					
					// The menu fades in over the last 40 delay frames with alpha (41 -
					// no_key_time)*255/41: 6 at 40 and 255 at 0.
					if( state == 10 || state == 11 ) {
						g.drawImage(sysImage[SYSTEM_FONT_GAMEOVER], 640 >> 1, 236, g.HCENTER);
						if( no_key_time <= 40 ) {
							g.setColor(0,0,0,(( 40 - no_key_time + 1)*255)/41);
							int _line = 0;//行のカウンター

							 g.drawImage(sysImage[( pushFlg[2] == 0 ) ? SYSTEM_BUTTON_L_OFF:SYSTEM_BUTTON_L_ON], 24, 356, 0);
							g.drawImage(sysImage[SYSTEM_FONT_RETRY], 151, 416, 0);
							_line ++;

 							g.drawImage(sysImage[( pushFlg[3] == 0 ) ? SYSTEM_BUTTON_L_OFF:SYSTEM_BUTTON_L_ON], 24, 536, 0);
							g.drawImage(sysImage[SYSTEM_FONT_TITLENI], 151, 596, 0);
							_line ++;
							
							
 							g.drawImage(sysImage[( pushFlg[4] == 0 ) ? SYSTEM_BUTTON_L_OFF:SYSTEM_BUTTON_L_ON], 24, 716, 0);
							g.drawImage(sysImage[SYS_FONT_SKIP], 151, 776, 0);
							
							
						}
					}
					
					g.setColor(0,0,0,255);
					

	}

	// 他の処理
	public	void resetGame()
	{
		// State 0 reloads the current stageData, so retry restarts the same stage from its initial
		// layout.
		state = 0;
	}

	public	void startGame()
	{
		state = 2;

	}
	public	void editGame()
	{
		// Editor states (100 panels, 200 objects) run only the edit input in cs_gameMath.
		state = 100;

	}
	public	void editObj()
	{
		state = 200;

	}
	// 他の処理
	public	void gameOver()
	{
		// Both end states wait 60 frames before their menu takes taps, and replace the music with
		// the end jingle.
		no_key_time = (60);
		state = 10;

		gAp.stopBGM();

		gAp.playSound("jin003");

	}

	public	void timeOver()
	{
		no_key_time = (60);
		state = 11;
		stageNowTime = 0;

		gAp.stopBGM();
		gAp.playSound("jin003");

	}

	public	void returnTitle()
	{
		// Sends control through the logo case, which rebuilds the title on the next frame.
		nextID = GID_SET_TITLE_INIT;

	}

	public void setGameID( int _nextID )
	{
		nextID = _nextID;
	}
	
	/////////////////////////////////////////////////////////////////////
	//ゲームリリース処理（メディアの解放等）
	/////////////////////////////////////////////////////////////////////
	public void gameRelease()
	{
			// Set first so that gamePaint stops drawing before any image is released.
			game_end_flg = 1;
		int i ,j;
			for(i=0;i<10;i++)
				if(exImage[i] != null) exImage[i].release();
			
			for( i = 0; i < 3; i++ )
				for(j=0;j<39;j++)
                            if(panelImg[i][j] != null) panelImg[i][j].release();


			for(i=0;i<4;i++)
				if(stageImg[i] != null) stageImg[i].release();

			for(i=0;i<DEFINE_EVT_IMG_NUM;i++)
				if(evtImg[i] != null) evtImg[i].release();

			for(i=0;i<SYSTEM_IMG_MAX;i++)
				if(sysImage[i] != null) sysImage[i].release();

			for(i=0;i<DEFINE_OBJ_DATA_NUM;i++)
				if(objImage[i] != null) objImage[i].release();
				
			for(i=0;i<DEFINE_OBJ_DATA_NUM;i++)
				if(objAnim[i] != null) objAnim[i].release();
	}
	
	public void setStageData( String stName, String stEvent, String stBgm, String nowEvent ) {
		
			// Records the calling event as the resume point and saves it before the stage starts.
			evtFileName		= nowEvent;
			skip_event_string = "";
			saveGameData();
	
			stageName		= stName;
			stageEndEvent = stEvent;
			stageBgm 		= stBgm;
			// Loads the stage layout from the named resource, then switches to the puzzle screen
			// in its loading state.
			byte[] buffer = gSys.getLoadResourceBuffer(stageName);
			stageData.load(buffer);

			nextID = GID_SET_GAME_MAIN;
			state = 0;

			stageHeroineOff = 0;
		}

		// 同じ列・行にある空きパネルの方向を返す（-1=なし）
		public int checkBlank(int x, int y){
			// Returns the slide direction toward the blank cell, or -1 when the tapped cell is
			// itself the blank. The row scan wins over the column scan. For example, with the
			// blank at (1, 2), tapping (1, 0) finds no blank in row 0 and returns 0 from the
			// column scan.
			int ret = -1;
			if(panelObj[x*4+y].type != 0){
				for(int k=0; k<4; k++){
					if(panelObj[x*4+k].type == 0){
						if(k <= y){ret = 1;}
						else{ret = 0;}
					}
				}

				for(int j=0; j<4; j++){
					if(panelObj[j*4+y].type == 0){
						if(j <= x) return 2;
						else return 3;
					}
				}
			}

			return ret;
		}
		/**
		 * Slides every panel between the tapped cell and the blank one step toward the blank,
		 * carrying the characters on them. It does nothing when a fixed panel lies in between.
		 */
		private void setMovePanel(int x, int y, int dic)
		{
			int		next_buf = 0;
			int		x_max = 4;
			int		y_max = 4;

			
			// Characters keep no leftover move direction; only those on moved cells get one below.
			for( int i = 0; i < 25; i++ ) {
				if( charData[i].act != 0 ) {
					charData[i].move_dic = -1;
				}
			}

			// 空きパネルまでの間に動かせないパネルがあれば中止
			switch(dic)
			{
			case 0:	// 下				
				// First walks from the tapped cell toward the blank, stopping at it, and returns
				// if any panel on the way cannot move. The second loop then shifts types along the
				// same path.
				for(int k=y; k<y_max && checkBlockPanel(x, k) != 0; k++){	if(checkBlockPanel(x, k) == -1)return;}
				// The tapped cell takes type 0 (becomes blank) and each next cell takes the
				// previous type until the old blank is reached. For example, types [3, 5, 0, 7]
				// tapped at 0 become [0, 3, 5, 7].
				for(int k=y; k<y_max; k++){	next_buf = setMovePanelOne(x, k, dic, next_buf); if(next_buf == -1)break;}
				break;
				
			case 1:	// 上
				for(int k=y; k>=0 && checkBlockPanel(x, k) != 0; k--){	if(checkBlockPanel(x, k) == -1)return;}
				for(int k=y; k>=0; k--){	next_buf = setMovePanelOne(x, k, dic, next_buf); if(next_buf == -1)break;}
				break;
				
			case 2:	// 左
				for(int j=x; j>=0 && checkBlockPanel(j, y) != 0; j--){	if(checkBlockPanel(j, y) == -1)return;}
				for(int j=x; j>=0; j--){	next_buf = setMovePanelOne(j, y, dic, next_buf); if(next_buf == -1)break;}
				break;
				
			case 3:	// 右
				for(int j=x; j<x_max && checkBlockPanel(j, y) != 0; j++){	if(checkBlockPanel(j, y) == -1)return;}
				for(int j=x; j<x_max; j++){	next_buf = setMovePanelOne(j, y, dic, next_buf); if(next_buf == -1)break;}
				break;
			}
			
			// Moves the characters marked during the shift.
			for( int i = 0; i < 25; i++ ) {
				if( charData[i].act != 0 ) {
					charData[i].actMoveDic();
				}
			}
			
		}


	// 0=空き、1=動かせる、-1=動かせない
	private int checkBlockPanel(int jx, int ky){
		// Returns 0 for the blank cell, -1 for types 10 and 11 or for the hero's cell while
		// no_move_player_panel is 1, and 1 for a movable panel.
		return(		
			panelObj[jx*4 + ky].type != 0 ? 
				panelObj[jx*4 + ky].type != 10 && panelObj[jx*4 + ky].type != 11 ? 
						( ( no_move_player_panel == 1 && charData[0].panel_x == jx && charData[0].panel_y == ky )? -1 : 1 ) : -1
																										: 0);
	}

	/**
	 * Puts next_buf into the cell, starts its slide animation and marks the characters on it to
	 * move the same way. Returns -1 once it overwrote the blank, so the caller stops.
	 */
	private int setMovePanelOne(int jx, int ky, int dic, int next_buf)
	{
		int		buf;
		
		buf = panelObj[jx*4 + ky].type;
		panelObj[jx*4 + ky].type = next_buf;
		panelFieldBuf[jx][ky] = dic;
		
		panelObj[jx*4 + ky].setMove(dic);				//補間距離設定
		
		// 動き方向のセット
		for( int i = 0; i < 20; i++ ) {
			
			//はぐれていないヒロインはパネルと一緒に動かない
			if( stageHagureFlg == 0 && i == 1 ){
				continue;
			}
			
			if( charData[i].act != 0 ) {
				if( charData[i].panel_x == jx && charData[i].panel_y == ky ) {
					charData[i].move_dic = dic;
				}
			}
		}
		
		return buf == 0 ? -1 : buf;
	}

	/**
	 * Sets up the hero for a pass through one panel: turn sign and angle for a curve, the start
	 * point on the entry edge and the target on the exit edge. Straight paths leave vec_dic at 0.
	 */
	private void initCharMove(int _now_dic, int _tar_dic) {
		charData[0].vec_dic		= 0;
		
		
		// 次の動き方向の初期化
		switch(_now_dic )
		{
		case 0:

				if(_tar_dic==2){charData[0].setRad(0+90);charData[0].vec_dic		= 1;}
				if(_tar_dic==3){charData[0].setRad(0+90);charData[0].vec_dic		= -1;}
				
				
			
			break;
		case 1:
				if(_tar_dic==2){charData[0].setRad(180+90);charData[0].vec_dic		= -1;}
				if(_tar_dic==3){charData[0].setRad(180+90);charData[0].vec_dic		= 1;}
			break;
		case 2:
			
				if(_tar_dic==0){charData[0].setRad(0);charData[0].vec_dic		= -1;}
				if(_tar_dic==1){charData[0].setRad(0);charData[0].vec_dic		= 1;}
			break;
		case 3:
				if(_tar_dic==0){charData[0].setRad(180);charData[0].vec_dic		= 1;}
				if(_tar_dic==1){charData[0].setRad(180);charData[0].vec_dic		= -1;}
			break;
		}
		
		
			switch( _now_dic ) {		//入り口の方向
			case 0:
					// Edge points on a 140 px panel: side 0 is (70, 140), side 1 is (70, 0), side
					// 2 is (0, 70) and side 3 is (140, 70). The same points serve as entry points
					// and as exit targets.
					charData[0].entry( PANEL_SIZE/2+0, PANEL_SIZE+0, 0 );
					break;
				case 1:
					charData[0].entry( PANEL_SIZE/2+0, 0, 1 );
					break;
				case 2:
					charData[0].entry( 0, PANEL_SIZE/2+0, 2 );
					break;
				case 3:
					charData[0].entry( PANEL_SIZE+0, PANEL_SIZE/2+0, 3 );
					break;
			}
			
			switch( _tar_dic ) {		//出口の方向
				case 0:
					charData[0].setTargetPos( PANEL_SIZE/2+0, PANEL_SIZE+0 );
					break;
				case 1:
					charData[0].setTargetPos( PANEL_SIZE/2+0, 0 );
					break;
				case 2:
					charData[0].setTargetPos( 0, PANEL_SIZE/2+0 );
					break;
				case 3:
					charData[0].setTargetPos( PANEL_SIZE+0, PANEL_SIZE/2+0 );
					break;
			}

	}

	public void setCharSpeed( int _spd )
	{
		// The speed is scaled by 1000 before being stored.
		charData[0].setVector( _spd * 1000, 0 );
	}

	public void startEvt( String _filename )
	{
		evtFileName = _filename;
		// The chapter number picks the event file, named amaizing_stage_ plus the chapter; the new
		// resume point is saved at once.
		int _area_num = save_stage_num[0];
		gEvt.setEventer( "amaizing_stage_" + _area_num, evtFileName );
		saveGameData();
	}

	public void stage_startEvt( int _area_num, int stage_num )
	{
		// The column picks the stage's event label from DataSet.evtFileStageName.
		gEvt.setEventer( "amaizing_stage_" + _area_num, DataSet.evtFileStageName[stage_num] );
	}

	public void stage_sel_clear()
	{
		gEvt.setEventer( "amaizing_stage_0", "E_EVENT_STAGE_SELECT_END" );
	}

	public void SetEffect( int no, int _x, int _y )
	{
		// Restarts an effect or banner at a screen point from animation 0 and makes it visible.
		objAnim[no].x = _x;
		objAnim[no].y = _y;
		objAnim[no].setAnime( 0, true );
		objAnim[no].disp = true;
		objAnim[no].outTimer = 1;
		objAnim[no].animeTimer = 0;
	}


//////////////////////////////////////////////
//拡張ウィンドウ
//////////////////////////////////////////////
public int exMP(int _sw) {

	// With _sw 0 it handles input for the single open window with the highest index and returns
	// its result. Otherwise it draws every open window in index order, so the higher ones end on
	// top. When set_flame_no_check is set, the next call only clears it.
	int ret = 0;

	// 1フレームだけ拡張ウィンドウの処理を止める
	if( set_flame_no_check ) {
		set_flame_no_check = false;
	}
	else if( _sw == 0 ) {
		
		for( int j =  EX_MP_MAX - 1; j >= 0; j-- ) {
			if( exMPFlg[j] == 0 ) continue;
			
			switch( j ) {
				case EX_MP_DEF_OPTION_WINDOW:return  checkOptionWindow(j);							//オプション
				case EX_MP_DEF_HELP_WINDOW:return  checkHelpWindow(j);								//ヘルプ
				case EX_MP_DEF_SEL_WINDOW:return  checkSelectWindow(j, now_sel_window);			//選択肢
				default:
					continue;
			}
		}
	}
	else {
		for( int j = 0; j < EX_MP_MAX; j++ ) {
			if( exMPFlg[j] == 0 ) continue;
			
			switch( j ) {
				case EX_MP_DEF_OPTION_WINDOW: DrawOptionWindow( j ); break;						//オプション
				case EX_MP_DEF_HELP_WINDOW: DrawHelpWindow( j ); break;								//ヘルプ
				case EX_MP_DEF_SEL_WINDOW: DrawSelectWindow( j, select_message[ now_sel_window ] ); break;						//選択肢
				default:
					continue;
			}
		}
	}
	
	return ret;
}


////////////////////////////////////////////////
//オプションウィンドウ 処理
////////////////////////////////////////////////
public	int	checkOptionWindow(int op_no) {
	double	rate;

	int			ret;							// 選択番号のリターン値

	ret = 0;

	//サウンドゲージの表示値を実際の値へ近づける
	drawBgmBaseVolume = ( bgmBaseVolume*90 + drawBgmBaseVolume*10) / 100;
	drawSeBaseVolume = ( seBaseVolume*90 + drawSeBaseVolume*10) / 100;
	
	if(Math.abs( drawBgmBaseVolume - bgmBaseVolume ) <= 2)	drawBgmBaseVolume = bgmBaseVolume;
	if(Math.abs( drawSeBaseVolume - seBaseVolume ) <= 2)		drawSeBaseVolume = seBaseVolume;

				//どれか押されたら
	int		_x, _y, _w, _h;
				
	// Normal and fast text speed buttons, side by side 274 px apart.
	_x = 50;	_y = 123;	_w = 257; _h = 166;
				
	if( gSys.checkTouchRect( _x, _y, _w, _h ) ) pushFlg[4] = 1;
	if( gSys.checkPushRect( _x, _y, _w, _h ) ) ret = 3;
	
				
	_x += 0 + 257+17;
	if( gSys.checkTouchRect( _x, _y, _w, _h ) ) pushFlg[5] = 1;
	if( gSys.checkPushRect( _x, _y, _w, _h ) ) ret = 4;

	if( ret == 3 ) { mojiSpeed = 0; SoundIn(1);}
	if( ret == 4 ) { mojiSpeed = 1;SoundIn(1);}
	//ゲージ
	
	_x = 79; _y = 337; _w = 455; _h = 150;
	
				// Each gauge is eleven 41 px cells starting at x 99; cell i sets volume 10*i. A
				// touch rather than a release is used, so dragging sets the level live. For
				// example, x 300 falls in cell 4, giving 40.
				_w /= 11;
				_x += 20;
				
				for(int i=0;i<= 10;i++) {
					if( gSys.checkTouchRect( _x, _y, _w, _h ) ) {
						rate = i;
						bgmBaseVolume = (int)(rate*10);
						
						
						UpdateBGMVolume();
					}
					_x += 40 + 1;
				}
				
				// An effect plays only when the SE level actually changed, so the user hears the
				// new level.
				int checkse = seBaseVolume;
	_x = 79; _y = 337 + 215; _w = 455; _h = 150;
	

				
					_w /= 11;
					_x += 20;
				
				for(int i=0;i<= 10;i++) {
					if( gSys.checkTouchRect( _x, _y, _w, _h ) ) {
						rate = i;
						seBaseVolume = (int)(rate*10);

						UpdateSEVolume();
					}
					_x += 40 + 1;
				}

				if(checkse != seBaseVolume)
				{
					SoundIn(0);
				}
				
// 	3
	_x = 192; _y = 677 + 17; _w = 257; _h = 166;
	if( gSys.checkTouchRect( _x, _y, _w, _h ) ) pushFlg[0] = 1;
				
	// OK closes the window and saves the settings to the system file.
	if( gSys.checkPushRect( _x, _y, _w, _h ) ) ret = 2;


	if( ret == 2 ) {
					
		SoundIn(1);
		exMPFlg[op_no] = 0;
		saveSystemData();
	}

	return ret;
}


public	void DrawOptionWindow( int op_no )  {
				
	int				_x, _y, _w, _h;
		
	// A half-dark veil over the whole screen sets the window apart from the game behind it.
	g.setColor(10,10,10,128);g.fillAll();
	g.setColor(250,250,255,255);

	_x = 31; _y = 60; g.drawImage(sysImage[SYSTEM_OPTION_BG], _x, _y, 0);
	_x = 320; _y = 84; g.drawImage(sysImage[SYSTEM_OPTION_MOJI], _x, _y, g.HCENTER);

	_x = 320; _y = 297; g.drawImage(sysImage[SYSTEM_OPTION_BGM], _x, _y, g.HCENTER);
	
	_x = 320; _y = 297+211; g.drawImage(sysImage[SYSTEM_OPTION_SE], _x, _y, g.HCENTER);

	
				
	_x = 320; _y = 412; g.drawImage(sysImage[SYSTEM_OPTION_GAUGE], _x, _y, g.HCENTER);
	int		tumami_x;
	// The knob x is volume*415/100 + 99. For example, volume 40 places it at x 265.
	tumami_x = drawBgmBaseVolume*415 / 100 + 99;		//つまみの位置を音量から算出
	g.drawImage(sysImage[SYSTEM_OPTOPN_TUMAMI], tumami_x, _y - 22, 0);

	_x = 320; _y = 627; g.drawImage(sysImage[SYSTEM_OPTION_GAUGE], _x, _y, g.HCENTER);
	tumami_x = drawSeBaseVolume*415 / 100 + 99;		//つまみの位置を音量から算出
	g.drawImage(sysImage[SYSTEM_OPTOPN_TUMAMI], tumami_x, _y - 22, 0);
	
		//ボタン
	_x = 50;	_y = 123;	_w = 257; _h = 166;
	// The chosen speed gets the plain button and the "on" label; the other gets the dimmed button
	// and the "off" label.
	DrawButton( 4, (mojiSpeed==0)? SYSTEM_BUTTON_S_OFF:SYSTEM_BUTTON_S_OFF_OFF, SYSTEM_BUTTON_S_ON, (mojiSpeed==0)? SYSTEM_FONT_HUTUU_ON:SYSTEM_FONT_HUTUU_OFF, _x, _y, _w, _h);

	_x += 0 + 257+17;
	DrawButton( 5, (mojiSpeed==1)? SYSTEM_BUTTON_S_OFF:SYSTEM_BUTTON_S_OFF_OFF, SYSTEM_BUTTON_S_ON, (mojiSpeed==1)? SYSTEM_FONT_KOUSOKU_ON:SYSTEM_FONT_KOUSOKU_OFF, _x, _y, _w, _h);

// 	3
	_x = 192; _y = 677 + 17; _w = 257; _h = 166;
	DrawButton( 0, SYSTEM_BUTTON_S_OFF, SYSTEM_BUTTON_S_ON, SYSTEM_FONT_OK, _x, _y, _w, _h);
	
}


////////////////////////////////////////////////
//ヘルプウィンドウ 処理
////////////////////////////////////////////////
public	int	checkHelpWindow(int op_no) {

	// The left and right halves of the top 700 px turn the page back and forward, with a sound
	// only when the page changes; OK closes the window.
	int			ret;							// 選択番号のリターン値

	ret = 0;

				//どれか押されたら
	int		_x, _y, _w, _h;
				
	_x = 0;	_y = 0;	_w = 320; _h = 700;
				
	if( gSys.checkTouchRect( _x, _y, _w, _h ) ) pushFlg[5] = 1;
	if( gSys.checkPushRect( _x, _y, _w, _h ) ) ret = 3;
	
				
	_x = 320;	_y = 0;	_w = 320; _h = 700;
	if( gSys.checkTouchRect( _x, _y, _w, _h ) ) pushFlg[6] = 1;
	if( gSys.checkPushRect( _x, _y, _w, _h ) ) ret = 4;

	if( ret == 3 ) {

		if( now_help_no <= 0 ) now_help_no = 0;
		else {
			now_help_no--;
			SoundIn(0);
		}
	}
	if( ret == 4 ) {

		if( now_help_no >= DataSet.help_string.length - 1) now_help_no = DataSet.help_string.length - 1;
		else {
			now_help_no++;
			SoundIn(0);
		}
	}
	//-------------------------------------------
	
	_x = 192; _y = 677 + 67; _w = 257; _h = 166;
	if( gSys.checkTouchRect( _x, _y, _w, _h ) ) pushFlg[0] = 1;
				
	if( gSys.checkPushRect( _x, _y, _w, _h ) ) ret = 2;


	if( ret == 2 ) {
		
		SoundIn(1);
		exMPFlg[op_no] = 0;
	}

	return ret;
}


public	void DrawHelpWindow( int op_no )  {
				
	int				_x, _y, _w, _h;

	int				_help_no;
		
	_help_no = now_help_no;

	
		g.setColor(10,10,10,128);g.fillAll();
		g.setColor(250,250,255,255);
		
		//ヘルプ窓
		_x = 25; _y = 25; _w = 590; _h = 910;
		
		DrawLineWindow( _x, _y, _w, _h );
		
		_y = (960/2) - (160/2);
		
		// Arrows are drawn only toward pages that exist, and shift 2 px outward while touched.
		if( now_help_no > 0 ) {
			g.drawImage(sysImage[ (pushFlg[5] == 0) ? SYS_HELP_ARROW_OFF:SYS_HELP_ARROW_ON ], 0-pushFlg[5]*2, _y, 0);

		}
		if( now_help_no < DataSet.help_string.length - 1) {
			g.drawImage(sysImage[ (pushFlg[6] == 0) ? SYS_HELP_ARROW_OFF:SYS_HELP_ARROW_ON ], 640+pushFlg[6]*2, _y, g.RIGHT|g.HFLIP);
		}
		
		_x = 25; _y = 25;

		g.setColor(0,0,0,255);
		_x += 270 + 25;	_y += 25+25;
		int _line = 0;
			g.drawString( DataSet.help_string[_help_no][0], _x, 50+25 , g.HCENTER);
			_y += 32;
		for( int i = 1; i < DataSet.help_string[_help_no].length; i++ ){
				g.drawString( DataSet.help_string[_help_no][i], _x, 82+25 + _line*44, g.HCENTER);
				_line++;
		}	


// 	3
	_x = 192; _y = 744 + 25; _w = 257; _h = 166;
	DrawButton( 0, SYSTEM_BUTTON_S_OFF, SYSTEM_BUTTON_S_ON, SYSTEM_FONT_OK, _x, _y, _w, _h);
	
}

////////////////////////////////////////////////
//選択肢ウィンドウ 処理
////////////////////////////////////////////////
public	int	checkSelectWindow(int op_no, int _sel) {

	// The yes button is at (0, 587) and no at (383, 587). No just closes the window. Yes closes it
	// and runs the action for _sel: 0 quits, 1 starts over, 2 retries the stage, 3 returns to the
	// title, 4 continues from select_stage_no.
	int			ret;							// 選択番号のリターン値

	ret = 0;

	//はいボタン
	//-------------------------------------------
	int		_x, _y, _w, _h;	
	
	_x = 0; _y = 587; _w = 257; _h = 166;
	if( gSys.checkTouchRect( _x, _y, _w, _h ) ) pushFlg[8] = 1;
				
	if( gSys.checkPushRect( _x, _y, _w, _h ) ) ret = 1;

	//いいえボタン
	_x += 0 + 257+126;
	
	if( gSys.checkTouchRect( _x, _y, _w, _h ) ) pushFlg[9] = 1;
					
	if( gSys.checkPushRect( _x, _y, _w, _h ) ) ret = 2;

	if( ret == 2 ) {
					
		SoundIn(1);
		exMPFlg[op_no] = 0;
	}
	
	if( ret == 1 ) {
							
		SoundIn(1);
		exMPFlg[op_no] = 0;
		
		switch( _sel ){
		case 0:
			// Releases the images before leaving the app.
			gameRelease();
			exit();
			break;
		case 1:
			
			//最初からはじめる
			eventID		= GID_SET_ADVENTURE;	
			nextID		= GID_SET_ADVENTURE;	
				
			save_stage_num[0] = 0;	// ステージナンバー
			save_stage_num[1] = 0;	// イベントナンバー

			startEvt( "E_EVENT_01_START" );
			
			skip_event_string = "E_EVENT_STAGE_01_START";
			
			break;
		case 2:
			resetGame();	// リトライ
			break;
		case 3:
			returnTitle();
			break;
		case 4:
			//続きから
		save_stage_num[0] = select_stage_no;
		save_stage_num[1] = 0;
		eventID		= GID_SET_ADVENTURE;	
		nextID		= GID_SET_ADVENTURE;	

		startEvt( "E_EVENT_01_START" );
		
		skip_event_string = "E_EVENT_STAGE_01_START";

			break;
		}
	}
	return ret;
}


public	void DrawSelectWindow( int op_no, String[] disp_str )  {
				
	int				_x, _y, _w, _h;
		

		g.setColor(10,10,10,128);g.fillAll();
		g.setColor(0,0,0,255);
		
		//選択窓
		_x = 0; _y = 300; _w = 638; _h = 449;
		DrawLineWindow( _x, _y, _w, _h );
		_x += 72 - 10;
		
		int _line = 0;
		String wMozi = null;
		
		_y += 32;
		// Message lines start at y 332 and are 44 px apart; empty strings in select_message just
		// leave blank rows.
		for(int i=0; i< disp_str.length; i++){
			wMozi = disp_str[i];
			g.drawString( wMozi, _x, 288+44 + _line*44, 0);
			_line++;
		}	

	
// 	8
	_x = 0; _y = 587; _w = 257; _h = 166;
	DrawButton( 8, SYSTEM_BUTTON_S_OFF, SYSTEM_BUTTON_S_ON, SYSTEM_FONT_YES, _x, _y, _w, _h);
 	
	_x += 0 + 257+126;
	DrawButton( 9, SYSTEM_BUTTON_S_OFF, SYSTEM_BUTTON_S_ON, SYSTEM_FONT_NO, _x, _y, _w, _h);
		
}



	/**
	 * Kinds below 5 are animations drawn at the given point; kinds 5 and up are stills centred on
	 * it.
	 */
	public	void DrawObjImage( int no, int x, int y ) {
		
		HpLib_Image		_img;
		int				_x, _y;
		
		if( no < 5 ) _img = null;
		else _img = sysImage[ SYSTEM_OBJ_HEART + no - 5 ];
		

		if( no < 5 ) {
			_x = x;
			_y = y;
		}
		else {
			_x = x - (_img.width / 2); _y = y - (_img.height / 2);
		}

		if( _img == null ) {
			objAnim[no].x		= _x;
			objAnim[no].y		= _y;
			objAnim[no].DrawAnimetion( g, 0, 0);
		}
		else {
			g.drawImage(_img, _x, _y, 0);
		}
	}	
	
	public	void DrawButton( int push_no, int button_no, int button_push_no, int button_font_no, int _x, int _y, int _w, int _h ) {
		
		
		// The pressed image is used while pushFlg[push_no] is 1; the label is centred in the w by
		// h box.
		if( pushFlg[push_no] == 1 ) g.drawImage(sysImage[button_push_no], _x, _y, 0);
		else g.drawImage(sysImage[button_no], _x, _y, 0);
		g.drawImage(sysImage[button_font_no], _w/2+_x, _h/2+_y, g.HCENTER|g.VCENTER);
	}
	
	public	void DrawMessageWindow( int _x, int _y) {
		
	  	// メッセージウィンドウ
			g.drawImage(sysImage[SYSTEM_MESSAGE_W], _x, _y, 0);
	}
	public	void DrawMessageWindowTitle( int _x, int _y) {
		
		int	pos = 5;
		int	i;
		
		// Looks for an active face whose name matches the message title. A face left of x 100 puts
		// the name plate on the left, otherwise on the right, flipped. With no match, nothing is
		// drawn.
		for(i = 0;i<exFace.length;i++)
		if(exFace[i] != null)
		if(exFace[i].active && gMes.title != null && gMes.title.equals(exFace[i].faceName))
		{
			if( exFace[i].x < 100 ) pos = 0;
			else pos = 2;
			break;
		}

		if( i < exFace.length)
		{
			// メッセージウィンドウの名前
			
			if( pos == 0 ) g.drawImage(sysImage[SYSTEM_MESSAGE_L], _x+94, _y-67, 0);
			if( pos == 2 ) g.drawImage(sysImage[SYSTEM_MESSAGE_L], _x+ 640-94, _y-67, g.RIGHT|g.HFLIP);
		}
		
	}
	public	void DrawMessageWait( int _x, int _y) {
		
		// The page marker bobs 0 to 3 px with the low two bits of gameTimer.
		g.drawImage(sysImage[SYSTEM_MESSAGE_PAGE], _x+569, _y+247+4+(gameTimer&0x03), 0);
	}



	private void DrawLineWindow( int x, int y, int w, int h ) {
		DrawLineWindow( WINDOW_TYPE_0_0, x, y, w, h );
	}
	
/******************************************
# 概要	：	枠線・ウィンドウの作成

# 返値	：	なし

# 機能	：	3x3分割の画像を並べて枠と背景を描画

# 引数	：	int _type : ウィンドウ種類
				int	x : x座標
				int y : y座標
				int w : 幅指定
				int h : 高さ指定
******************************************/
	private void DrawLineWindow( int _type, int x, int y, int w, int h ) {

		// The window image is a 252 px square cut into 3x3 cells of 84 px: corners, edges and a
		// centre. The centre and edges are tiled over the box, the leftover strips are drawn as
		// partial cells, and the corners are placed last.
		int _scr_scale = 1;								// 表示拡大・縮小

		int	workFULLWH = 252;					// 画像全体の幅(px)
		int	workBGWH = workFULLWH / 3;			// 分割１サイズの幅(px)
		int	workPosWH = workBGWH / _scr_scale;							// 表示位置
		int workPosX;
		int workPosY;

		int img_id = 0;
		int _bg = 0;
		int _waku = 0;
  		
  		switch( _type ) {
  			case WINDOW_TYPE_0_0:
  				img_id = SYSTEM_MESSAGE_ANY;
  				_waku = 0;
  				_bg = 0;
  				break;
  			case WINDOW_TYPE_0_1:
				img_id = SYSTEM_SELECT_WINDOW;
  				_waku = 0;
  				_bg = 0;
  				break;
  			case WINDOW_TYPE_0_2:
  				img_id = SYSTEM_MESSAGE_ANY;
  				_waku = 2;
  				_bg = 2;
  				break;
  			case WINDOW_TYPE_0_3:
  				img_id = SYSTEM_MESSAGE_ANY;
  				_waku = 3;
  				_bg = 3;
  				break;
  			case WINDOW_TYPE_0_4:
  				img_id = SYSTEM_MESSAGE_ANY;
  				_waku = 4;
  				_bg = 4;
  				break;
  			default:
  				break;
  		}

// 背景表示
		if( _bg >= 0 && h >= workBGWH ) {
			int workW = w / workPosWH;
			int workH = h / workPosWH;
			for(int i=1; i<workW - 1; i++){
				workPosX = x + i*84;
				for(int j=1; j<workH - 1; j++){
					workPosY = y + j*84;
					g.drawRegion(sysImage[img_id + _bg],
								workBGWH, workBGWH, workBGWH, workBGWH, workPosX, workPosY, 0);
				}
			}
			
			// 下辺・中間調整
			workW = w / workPosWH;
			// The leftover height (h % 84) is drawn as a partial centre strip just above the last
			// cell row; the same is done for the width below.
			int j = h % workPosWH;
			workPosY = y + h - j - 84;
			j *= _scr_scale;
			for(int i=1; i<workW - 1; i++){
				workPosX = x + i*84;
					g.drawRegion(sysImage[img_id + _bg],
								workBGWH, workBGWH, workBGWH, j, workPosX, workPosY, 0);
			}
			
			// 右辺・中間調整
			workH = h / workPosWH;
			int k = w % workPosWH;
			workPosX = x + w - k - 84;
			k *= _scr_scale;
			for(int i=1; i<workH - 1; i++){
				workPosY = y + i*84;
					g.drawRegion(sysImage[img_id + _bg],
								workBGWH, workBGWH, k, workBGWH, workPosX, workPosY, 0);
			}
			
			// 右下・中間調整
			j = h % workPosWH;
			k = w % workPosWH;
			workPosX = x + w - k - 84;
			workPosY = y + h - j - 84;
			j *= _scr_scale;
			k *= _scr_scale;
			g.drawRegion(sysImage[img_id + _bg],
						workBGWH, workBGWH, k, j, workPosX, workPosY, 0);
		}

// 境界線表示
		if( _waku >= 0 ) {
			// 横直線（上辺・下辺）
			int workW = w / workPosWH;
			// Top and bottom edges use the middle cell of the top and bottom rows (source y 0 and
			// 168). The bottom one is drawn at y + h with a different anchor code, so it sits
			// flush with the bottom edge.
			for(int i=1; i<workW - 1; i++){
				workPosX = x + i*84;
				g.drawRegion(sysImage[img_id + _waku],
							workBGWH, 0, workBGWH, workBGWH, workPosX, y, 0);
				g.drawRegion(sysImage[img_id + _waku],
							workBGWH, 168, workBGWH, workBGWH, workPosX, y + h, 8);
			}
			if( h >= workBGWH ) {
				// 縦直線（左辺・右辺）
				int workH = h / workPosWH;
				for(int i=1; i<workH - 1; i++){
					workPosY = y + i*84;
					g.drawRegion(sysImage[img_id + _waku],
								0, workBGWH, workBGWH, workBGWH, x, workPosY, 0);
					g.drawRegion(sysImage[img_id + _waku],
								168, workBGWH, workBGWH, workBGWH, x + w, workPosY, 4);
				}
			}
			
			// 横直線（上辺・下辺）・中間調整
			int k = w % workPosWH;
			workPosX = x + w - k - 84;
			k *= _scr_scale;
			if( k > 0 ) {
				g.drawRegion(sysImage[img_id + _waku],
							workBGWH, 0, k, workBGWH, workPosX, y, 0);
				g.drawRegion(sysImage[img_id + _waku],
							workBGWH, 168, k, workBGWH, workPosX, y + h, 8);
			}
			if( h >= workBGWH ) {
				// 縦直線（左辺・右辺）・中間調整
				int j = h % workPosWH;
				workPosY = y + h - j - 84;
				j *= _scr_scale;
				if( j > 0 ) {
					g.drawRegion(sysImage[img_id + _waku],
								0, workBGWH, workBGWH, j, x, workPosY, 0);
					g.drawRegion(sysImage[img_id + _waku],
								168, workBGWH, workBGWH, j, x + w, workPosY, 4);
				}
			}
			
			
			// ４コーナー
			g.drawRegion(sysImage[img_id + _waku],
						0, 0, workBGWH, workBGWH, x, y, 0);
			g.drawRegion(sysImage[img_id + _waku],
						168, 0, workBGWH, workBGWH, x + w, y, 4);
			g.drawRegion(sysImage[img_id + _waku],
						168, 168, workBGWH, workBGWH, x + w, y + h, 12);
			g.drawRegion(sysImage[img_id + _waku],
						0, 168, workBGWH, workBGWH, x, y + h, 8);
		}
	}

	// 数値表示（x は一の位の位置、上位の0は表示しない）
	private void DrawNumber( int _font, int type, int num, int x, int y, final int _anchor ) {
	
		// Prints num with its ones digit at x and each higher digit fW further left, skipping
		// leading zeros. Font 0 uses SYSTEM_NUMBER at 30x48, font 1 uses offset 19
		// (SYSTEM_NUMBER2) at 30x48, font 7 uses offset 1 at 14x20, and any other n uses offset
		// n+1 at 18x26.
		int	I;
		int	fW, fH;
		int	kick = 0;
		int	chk = 0;
		int	wx, wy;

		if(_font == 0)
		{
			fW	= 30;				// 文字幅
			fH	= 48;				// 文字高さ
		}
		else if(_font == 7)
		{
			_font = 1;
			fW	= 14;				// 文字幅
			fH	= 20;				// 文字高さ
		}
		else if(_font == 1)
		{
			_font = 19;
			fW	= 30;				// 文字幅
			fH	= 48;				// 文字高さ
		}
		else
		{
			_font += 1;
			fW	= 18;				// 文字幅
			fH	= 26;				// 文字高さ
		}

		wy = 100000000;
		// Scans nine digits from the hundred-millions down. For example, with 45 and font 0,
		// leading zeros are skipped until 4 is drawn at x-30, then 5 at x.
		for(I=8; I>=0; I--)
		{
			wx = (num/wy)%10;				// 該当桁の数字を取り出す

			if(wx <= 0)
			{
				// Zero itself is drawn as a single 0 at x, and the loop ends.
				if(num==0)		// 0の時は一桁だけ表示
				{
					wx = 0;
					I = 0;
				}
				else if(chk==0)		// 上位の0は飛ばす
				{
					wy /= 10;
					continue;
				}
			}
			chk = 1;

			g.drawRegion(sysImage[_font+SYSTEM_NUMBER],
						fW*wx, fH*kick,
						fW, fH,
						x-(I*fW), y, _anchor);
			wy /= 10;
		}
	}

	private void drawStringBG(String h_str, int x, int y, int flag)
	{
		// Draws four copies offset by 1 px in a dark colour, then the text in a light colour on
		// top, giving a 1 px outline.
		g.setColor(74, 16, 0);
		g.drawString(h_str, x + 1, y, flag);
		g.drawString(h_str, x - 1, y, flag);
		g.drawString(h_str, x, y - 1, flag);
		g.drawString(h_str, x, y + 1, flag);
		g.setColor(245, 245, 245);
		g.drawString(h_str, x, y, flag);
	}

	private void drawStringBG2(String h_str, int x, int y, int flag)
	{
		g.setColor(0, 0, 10);
		g.drawString(h_str, x + 1, y, flag);
		g.drawString(h_str, x - 1, y, flag);
		g.drawString(h_str, x, y - 1, flag);
		g.drawString(h_str, x, y + 1, flag);
		g.setColor(245, 245, 255);
		g.drawString(h_str, x, y, flag);
	}

	public	void DrawEventBg( int _no ) {

		// Remaps the number: 4 means none, and 10 uses slot 4. A slot is loaded the first time it
		// is drawn, and slots 0 to 2 are drawn 96 px lower.
		if( _no == 4 ) _no = -1;
		if( _no == 10 ) _no = 4;
		
		if( _no >= 0 ) {
			if( evtImg[_no] == null ) {
				LoadStageBG( _no );
			}
			
			int _y = 0;
			if( _no <= 2 ) _y = 96;
			
			g.drawImage(evtImg[_no], 0, 0+_y, 0);
		}

	}

private void LoadStageBG( int _no ) {
	
	// Loads the whole background pack into resource slot 0 to create one image, then frees the
	// pack.
	gSys.loadResourceData(0, "amaizing_evtbg");

	int i;
	i = _no;
	evtImg[i]=		gSys.createImage(gSys.resourceData[0],
		gSys.resourcePos[0][i][0], gSys.resourcePos[0][i][1]);
	gSys.resFree(0);

}


private void LoadSystem() {

		/* システムイメージ */
		{
			// Creates every system image in order. If creation throws, the loop stops there, and
			// later entries keep their previous value, which is null on the first call.
			gSys.loadResourceData(0, "amaizing_system_png");

			try {
			for(int i=0; i<SYSTEM_IMG_MAX; i++)
			{
				sysImage[i]= gSys.createImage(gSys.resourceData[0],
						gSys.resourcePos[0][i][0],
						gSys.resourcePos[0][i][1]);
			}
			} catch(Exception e) {
			
			}

			gSys.resFree(0);
		}

}
		
		//パネル初期化
		private void LoadPanel( int _no ) {

			// Each stage kind owns 12 panel images starting at entry kind*12, and its field
			// background is entry 36 + kind. For example, kind 2 uses panels 24 to 35 and
			// background 38.
			gSys.loadResourceData(0, "amaizing_panel");
			int i,j;
			for( i = _no*12, j = 0; i < _no*12 + 12; i++, j++) {
				panelImg[_no][j]=
						gSys.createImage(gSys.resourceData[0],
						gSys.resourcePos[0][i][0],
						gSys.resourcePos[0][i][1]);
				}

			//背景
			i = 12*3;
			stageImg[_no]=gSys.createImage(gSys.resourceData[0],
					gSys.resourcePos[0][i+_no][0],
					gSys.resourcePos[0][i+_no][1]);
			
			gSys.resFree(0);

		}
	
private void LoadObject() {
	/* ファイルよりオブジェクトイメージ作成 */
	if(objImage[0] == null) {
		gSys.loadResourceData(0, "amaizing_obj");
	}

	int i;
	for(i=0; i< DEFINE_OBJ_DATA_NUM; i++)
	{
		if(objImage[i] == null) {
			objImage[i] = gSys.createImage(gSys.resourceData[0],
					gSys.resourcePos[0][i][0],
		        	gSys.resourcePos[0][i][1]);
		}
	}
	
	gSys.resFree(0);
	if(objAnim[0] == null) {
		gSys.loadResourceData(0, "amaizing_animation");
	}

	for(i=0; i< DEFINE_OBJ_DATA_NUM; i++)
	{
		if(objAnim[i] == null) {
			objAnim[i] = new GC_Object();
			objAnim[i].SetAnimeData(gSys.resourcePos[0][i][0],
					gSys.resourceData[0]);
		}
		// Animations are rewound and given their image on every stage load, including reused ones.
		objAnim[i].setAnime(0, true);
		objAnim[i].SetImage(objImage[i]);
	}
	
	gSys.resFree(0);
	
	// Slots 0 to 7 are drawn at double size; the banner in slot 8 keeps its own scale.
	for(i=0; i<8; i++)
	{
		objAnim[i].SetAnimeScale( 2.0F );
	}
	
	// Effect and banner slots stay hidden until SetEffect shows them.
	for(i=5; i<9; i++)
	{
		objAnim[i].outTimer = 1;
		objAnim[i].disp = false;
	}
}


///////////////////////////////////////////////////////////////////////////////////////////////////
///	音声制御
/////////////////////////////////////////////////////////////////////////////////////////////////////////////

//ゲーム音声ボリューム変換処理
private	void	UpdateGameVolume()
{
// Applies both user settings scaled by their fade multipliers.
gAp.setBGMVolume(bgmBaseVolume * bgmVolume / 100);
gAp.setSEVolume(seBaseVolume * seVolume / 100);
}

private	void	UpdateBGMVolume()
{
gAp.setBGMVolume((bgmBaseVolume * bgmVolume / 100));
}

private	void	UpdateSEVolume()
{
gAp.setSEVolume(seBaseVolume * seVolume / 100);
}

private	void gsSound(GSelectList gs)
{
}

// 音楽フェード処理
private	void	MusicFad()
{
	// Steps the BGM fade once per frame. A fade-in stops at 100, and a fade-out that reaches 0
	// stops the music.
	if(bgmFadSpeed > 0 && bgmVolume != 100)												// フェードイン
	{
		bgmVolume += bgmFadSpeed;
		
		if(bgmVolume > 99)
		{
			bgmVolume = 100;
		}
		UpdateBGMVolume();														// ゲーム中のボリューム値に変換
	}
	else if(bgmFadSpeed < 0 && bgmVolume != 0)											// フェードアウト
	{
		bgmVolume += bgmFadSpeed;
		
		if(bgmVolume < 1)
		{
			StopMusic();
			bgmVolume = 0;
		}
		UpdateBGMVolume();														// ゲーム中のボリューム値に変換
	}
}

public boolean SoundIn(int number)
{
	// Negative numbers play nothing; the result is true in every case.
	if(number >= 0) gAp.playSE(number);
	return true;
}

// 音楽停止
private	void	StopMusic()
{
	// Stops the BGM only if PlayMusic started one, then marks nothing as playing.
	if(nowPlayingMusic != -1)
	{
		gAp.stopBGM();
	}
	
	nowPlayingMusic = -1;
}

private	void	PlayMusic(int num, int count)
{
	// Asking for the tune already playing does nothing, so it does not restart.
	if(nowPlayingMusic == num) return;
	nowPlayingMusic = num;
	if(num >= 0) {
		gAp.setBGMVolume((bgmBaseVolume*20*bgmVolume/100)*1);
		isLoop = (count == 0);
		playBGM(num, isLoop, 0);
	}
}

private	void	playBGM(int num, boolean loop, int pos)
{
	String[]		bgmName = {"bgm1", "bgm2", "bgm3", "bgm4"};
	
	// A looping request becomes play count 0.
	int count = loop ? 0 : 1;
	
	gAp.playBGM(bgmName[num], count, pos);
}

/////////////////////////////////////////////////////////////////////////////
//セーブ・ロード処理
/////////////////////////////////////////////////////////////////////////////
// システムデータセーブ・ロード処理
private	void			saveSystemData()
{
			MakeSystemSaveData(true);
		}
	
	private	void			loadSystemData()
	{
					MakeSystemSaveData(false);
				}
	
	/**
	 * The system file holds a 4-byte text speed at offset 0. BGM and SE volume and vibration go
	 * through SystemSaveManager. Loading reads the file and then the manager's values; saving
	 * writes the file, then applies the volumes and stores them in the manager.
	 */
	private void 			MakeSystemSaveData( boolean save_fl ){
		
		int saveSize;

		saveSize = 0;

		byte[]			_exBuffer;			// 汎用バッファ
		
		
		_exBuffer = new byte[ saveSize + 4 ];

		Arrays.fill(_exBuffer, (byte)0);
		saveSize = 0;

		
		// セーブデータロード
		if(save_fl == false)
	    {
			gSys.LoadDataFile("amaizing_save_file_system", _exBuffer, true);
	    	
	    	// システムセーブデータ処理用クラスのインスタンス生成
	    	if(saveManager == null) saveManager = new SystemSaveManager(gSys);
	    	
	    	// セーブデータ取得
	    	bgmBaseVolume	= saveManager.getBGMVolume();											// BGM音量
			seBaseVolume	= saveManager.getSEVolume();											// SE音量
			isVibration		= saveManager.getVibration();											// バイブレーション有無
	    }
	    
		int add_byte = 4;
		if(save_fl)			gSys.ConnectWrite( mojiSpeed, _exBuffer, saveSize, add_byte );								// 文字速度
		else					mojiSpeed = gSys.ConnectRead( _exBuffer, saveSize, add_byte );
		
		saveSize+=add_byte;

		if(save_fl)
		{
			gSys.SaveDataFile("amaizing_save_file_system", _exBuffer);
    		// システムセーブデータ処理用クラスのインスタンス生成
    		if(saveManager == null) saveManager = new SystemSaveManager(gSys);
    		// システムセーブデータ処理用クラスにデータ設定
    		gAp.setBGMVolume(bgmBaseVolume);
			gAp.setSEVolume(seBaseVolume);
			saveManager.setBGMVolume(bgmBaseVolume);												// ＢＧＭ音量
			saveManager.setSEVolume(seBaseVolume);												// ＳＥ音量
			saveManager.setVibration(isVibration);												// バイブ有無
			
			// 保存
			saveManager.save();
		}
}

// ゲームデータセーブ・ロード処理
private void saveGameData(){
	MakeSaveData( true );
}

private void loadGameData(){
	MakeSaveData( false );
}

/**
 * The game file is 225 bytes. Bytes 0 to 80 hold the resume event name in SJIS ending with a
 * newline, 81 to 84 the text speed, 85 to 212 the 32 stage lock flags, 213 to 220 the two progress
 * numbers, and 221 to 224 clear_num. The same offsets drive reading and writing.
 */
private void MakeSaveData( boolean save_fl ){
		int saveSize;

		saveSize = 0;

		byte[]			_exBuffer;			// 汎用バッファ
		
	  
		_exBuffer = new byte[ saveSize + 81 + 4 + 128 + 8 + 4 ];		// イベント名 + 文字速度 + ステージ解放 + ステージ番号 + クリア数
		Arrays.fill(_exBuffer, (byte)0);
		saveSize = 0;
		if( !save_fl ) gSys.LoadDataFile("amaizing_save_file_demo", _exBuffer, true);
		//文字列セーブ
		
		int	add_byte;
		add_byte = 81;
		if( save_fl ) {
			byte[]					_buffer = null;
			
			try
			{
				_buffer = (evtFileName + "\n").getBytes("SJIS");
			}
			catch(Exception e){}
			
			System.arraycopy(_buffer, 0, _exBuffer, saveSize,_buffer.length);
		}
		else
		{
			evtFileName = ConnectString( _exBuffer, saveSize );
		}

		saveSize+=add_byte;
		
		if( evtFileName != null ) {
			// A save sitting at the first event restores the matching skip label.
			if( evtFileName.equals( "E_EVENT_01_START" ) ){
				skip_event_string = "E_EVENT_STAGE_01_START";
			}
		}
		
		//文字速度（書き込みのみ）
		add_byte = 4;
		
		// Text speed is written here but is loaded only from the system file.
		if( save_fl ) gSys.ConnectWrite( mojiSpeed, _exBuffer, saveSize, add_byte );

		// Moves to the fixed start of the lock flags (byte 85), whatever was done above.
		saveSize = add_byte + 81;
		
		add_byte = 4;

		for( int i = 0; i < 8; i ++ ) {
			for( int k = 0; k < 4; k ++ ) {
				if( save_fl ) gSys.ConnectWrite( stage_rockFlg[i][k], _exBuffer, saveSize, add_byte );								// ステージ解放フラグ
				else  stage_rockFlg[i][k] = gSys.ConnectRead( _exBuffer, saveSize, add_byte );
		
				
				saveSize+=add_byte;
			}
		}
		
		add_byte = 4;
		for( int i = 0; i < 2; i++ ) {
			
			if( save_fl ) gSys.ConnectWrite( save_stage_num[i], _exBuffer, saveSize, add_byte );								// ステージ・イベント番号
			else  save_stage_num[i] = gSys.ConnectRead( _exBuffer, saveSize, add_byte );
			
			
			saveSize+=add_byte;
		}
		
		add_byte = 4;
		if( save_fl ) gSys.ConnectWrite( clear_num, _exBuffer, saveSize, add_byte );								// クリア数
		else  clear_num = gSys.ConnectRead( _exBuffer, saveSize, add_byte );
		
		saveSize+=add_byte;

		
		if( save_fl ) gSys.SaveDataFile("amaizing_save_file_demo", _exBuffer);							// セーブファイル作成
}

	// 改行までをSJIS文字列として読み込む
	private	String ConnectString(byte[] buffer, int pos)
	{
		// Reads bytes from pos up to the first newline and decodes them as SJIS. Any exception
		// leaves the result null, which the evtFileName checks guard against.
		String		name		= null;
		int			_readCount	= 0;
		byte[]		_tempMozi	= new byte[1000];
		
		try
		{
			for(int i = 0;; i++)
			{
				int		data		= gSys.ConnectRead(buffer, pos + _readCount, 1);
				
				_readCount				+= 1;
				
				// 改行の場合は文字列を作成する
				if(data == 0x0A)
				{
					_tempMozi[i]		= 0;
					
					name				= new String(_tempMozi, 0, i, "SJIS");
					break;
				}
				
				_tempMozi[i]				= (byte)data;
			}
		}
		catch (Exception e)
		{
		}
		
		
		return(name);
	}

private	void debug_Log( String _str ){
}


/**
 * Stores the chapter now but defers the event start to gameMath, which waits until the screen is
 * idle.
 */
public	void setEvData( int _chapter_num ,String label_Name ) {
	
	save_stage_num[0] = _chapter_num;
	ev_name = label_Name;
	
	ev_start_f = 1;
}

/**
 * List geometry: visible height 670, content height 1215, bar height 580. The slider height is
 * 670*580/1215 = 319 px, drawn 327 px long, and never shorter than 64.
 */
private	void	setContentForm() {
// ３行表示用フォーム設定
			
		contentAreaH	= 960 - 290;						// コンテントエリア高さ
		contentAllAreaH	= 1215;								// 全コンテントエリア
		
		scrollBarY = 135;								// スクロールバーＹ位置
		scrollBarH = contentAreaH - 90;					// スクロールバーの高さ
		
		sliderH = contentAreaH * scrollBarH / contentAllAreaH;			// スライダー高さ
		
		sliderLength = sliderH + 8;							// 描画用のスライダー長さ
		if(sliderLength < 64)	sliderLength = 64;
		
	}

private void drugScrollProc()
{
	// スクロール
	if(gSys.checkStartRect(0, -g.orgY, 640, (g.screenHeight - 136)))
	{
		// A touch that started in the drag area scrolls only once it has moved more than 14 px.
		// After that, the velocity is the finger's movement since the last frame.
		if(isApDrug == false && Math.abs( gSys.ppSy[gSys.ctPP] - gSys.ppEy[gSys.ctPP] ) <= 14 )
		{
			scrollVy = 0;
		}
		else
		{
			if(isApDrug == false)
			{
				drugOldY = gSys.ppOldY[gSys.ctPP];
			}
			
			isApDrug = true;
			
			if(gSys.ppTimer[gSys.ctPP] > 0)
			{
				scrollVy = gSys.ppEy[gSys.ctPP] - drugOldY;
			}
			
			drugOldY = gSys.ppEy[gSys.ctPP];
		}
	}
	else
	{
		isApDrug = false;
	}
	
	
	// Applies the velocity and damps it by 5% per frame, so the list keeps drifting after release.
	if(scrollVy != 0)
	{
		scrollY -= scrollVy;
		scrollVy *= 0.95f;
	}
	
	// スクロール位置を制限
	if(scrollY < 0)
	{
		scrollY = 0;
	}

	if(scrollY > (contentAllAreaH - contentAreaH))
	{
		scrollY = contentAllAreaH - contentAreaH;
	}
					
	// Maps the offset onto the bar. For example, 545 gives 580*545/1215 = 260.
	sliderY = (int)(scrollBarH * scrollY / contentAllAreaH);
}

private boolean	scrollBarProc()
{
	boolean		ret;
	
	ret = true;
	
	// Handles touches that began on the bar column (x 540 to 620). On the first frame it records
	// whether the slider itself was hit; returns false when the bar is not touched.
	if(gSys.checkStartRect(640 - 100, scrollBarY, 80, scrollBarH))
	{
		if(isScrollBarTimer == 0)
		{
			if(gSys.checkStartRect(640 - 100 + 20, scrollBarY + sliderY, 80, sliderLength))
			{
				sliderDefY = sliderY;
			}
			else
			{
				isOutOfBar = true;
			}
		}
			
		// A touch off the slider pages it one slider height toward the finger, without passing it.
		// This happens on the first frame and then every frame after 0.3 seconds of holding.
		if(isOutOfBar && (isScrollBarTimer == 0 || isScrollBarTimer > (0.3f * gSys.fps)))
		{
			if(gSys.ppEy[gSys.ctPP] > (sliderY + sliderH / 2 + scrollBarY))
			{
				sliderY += sliderH;
				
				if(gSys.ppEy[gSys.ctPP] < (sliderY + sliderH / 2 + scrollBarY))
				{
					sliderY = gSys.ppEy[gSys.ctPP] - (sliderH / 2) - scrollBarY;
				}
			}
			else if(gSys.ppEy[gSys.ctPP] < (sliderY + sliderH / 2 + scrollBarY))
			{
				sliderY -= sliderH;
				
				if(gSys.ppEy[gSys.ctPP] > (sliderY + sliderH / 2 + scrollBarY))
				{
					sliderY = gSys.ppEy[gSys.ctPP] - (sliderH / 2) - scrollBarY;
				}
			}
		}
		else if(isOutOfBar == false)
		{
			// Dragging the slider moves it by the finger's travel since the touch began.
			sliderY = sliderDefY + (gSys.ppEy[gSys.ctPP] - gSys.ppSy[gSys.ctPP]);
		}
		
		if(sliderY < 0)		sliderY = 0;
		if(sliderY > (scrollBarH - sliderH))		sliderY = scrollBarH - sliderH;
		
		// Maps the clamped slider back to the list offset and cancels any inertia, so a drag drift
		// does not carry on afterwards.
		scrollY = contentAllAreaH * sliderY / scrollBarH;

		isScrollBarTimer++;
		
		scrollVy = 0;
		
	}
	else
	{
		isScrollBarTimer = 0;
		isOutOfBar = false;
		
		ret = false;
	}
	
	return(ret);
}

}
