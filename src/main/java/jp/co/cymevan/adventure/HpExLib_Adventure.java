/*
 * Runs a script-driven adventure scene on top of the event interpreter it extends. Each frame,
 * mainProc advances script playback, animations, the message window, choice lists and character
 * faces, and mainDraw draws them. drawBefore and drawAfter bracket each frame with screen quake, a
 * colour filter, flashes and fades. gameEvent maps command codes 500–539 to ms_EV_ handlers that
 * read their own operands with readEvent/readEventString; codes outside that set go to the
 * subclass's gameOriEvent. Handlers only store state such as fade, quake, flash and background
 * scroll, which the draw methods consume frame by frame. setSystemColor must run before any fade
 * or flash draws, because setColor indexes sysColor.
 */
package jp.co.cymevan.adventure;

import jp.co.cymevan.library.HpLib_Animation;
import jp.co.cymevan.library.HpLib_Audio;
import jp.co.cymevan.library.HpLib_Event;
import jp.co.cymevan.library.HpLib_GSystem;
import jp.co.cymevan.library.HpLib_Graphics;
import jp.co.cymevan.library.HpLib_Image;
import jp.co.cymevan.library.HpLib_SelectList;

public abstract class HpExLib_Adventure extends HpLib_Event implements HpExLib_AdventureHeader {

	// 色
	protected int sysColor[][];
	
	//フェイスグラフィック
	protected int facePos[][] = new int[64][3];

	/**
	 * fadColor is a sysColor index, fadType picks the fadProc effect (0 means none), and fadSpeed
	 * is the base frame count; some effects run fadSpeed*2 or fadSpeed*3 frames.
	 */
	public int fadColor,fadType,fadSpeed=4;
	/**
	 * Frames elapsed in the current fade; -1 when no fade is running.
	 */
	protected int fadTimer;
	
	/**
	 * Scratch slots for command operands read before calling a handler.
	 */
	private int ex[] = new int[20];
	protected int quakeLevel,quakeTimer;
	/**
	 * One row per quake level: element 0 is the number of frames, then one {x, y} origin offset
	 * pair per frame. Level 0 has no frames, levels 1–4 have data, and only the first count pairs
	 * of a row are read.
	 */
	private int[][] quakeData = {
		{0,0,0},
		{5,0,1,0,-1,0,1,0,-1,0,0},
		{7,-1,2,1,-2,-2,1,2,-1,-2,-2,2,2,0,-2,0,2,0,0},
		{7,-2,3,2,-3,-3,2,3,-2,-3,-3,3,3,0,-3,0,3,0,0},
		{7,-3,4,3,-4,-4,3,4,-3,-4,-4,4,4,0,-4,0,4,0,0}
		};
	/**
	 * flashColor holds two sysColor indices that alternate each frame, where a negative entry
	 * skips the fill that frame; flashTimer is the frames left (-1 when idle).
	 */
	public int flashColor[]=new int[2],flashTimer=-1,flashColorNum=0;
	/**
	 * talkSound is the sound-effect number played while text shows (-1 off); with talkSoundKind 1
	 * it plays every talking frame, with 0 only when a talk starts.
	 */
	public int talkSound = -1,talkSoundKind=1;
	/**
	 * Playback index that issued the current talk command, set in ms_EV_TALK and turned into a bit
	 * of the playAll mask while the message is active.
	 */
	private int messagePlayEventer;
	protected HpExLib_AdventureMessage adMes;
	
	/**
	 * Resource device number handed to animation loads.
	 */
	private int tempResDev = 0;
	
	//ディスプレイモード
	public int nowDisplayMode = 0;
	
	//テキスト表示演出子モード
	private int talkMode = 0;
	/**
	 * autoNextTime is the frames between automatic text advances (0 disables it), and
	 * autoNextCount counts toward it.
	 */
	private int autoNextTime = 0;
	private int autoNextCount = 0;
	/**
	 * True only on the frame the auto-advance counter wraps.
	 */
	private boolean autoNext = false;
	
	//テキスト表示速度
	public int talkSpeed = 1;
	
	//背景画像
	protected String nowBGName[] = new String[4];
	/**
	 * Four background layers. bgX/Y/W/H is the source region in the image, bgDx/Dy/Dw/Dh the
	 * destination region, bgVx/Vy the scroll speed in tenths of a pixel per frame, and bgVAddX/Y
	 * the sub-pixel remainders.
	 */
	public HpLib_Image bgImage[] = new HpLib_Image[4];
	protected int bgX[] = new int[4];
	protected int bgY[] = new int[4];
	protected int bgW[] = new int[4];
	protected int bgH[] = new int[4];
	protected int bgDx[] = new int[4];
	protected int bgDy[] = new int[4];
	protected int bgDw[] = new int[4];
	protected int bgDh[] = new int[4];
	protected int bgVx[] = new int[4];
	protected int bgVy[] = new int[4];
	protected int bgVAddX[] = new int[4];
	protected int bgVAddY[] = new int[4];
	
	//contructor-------------------------------------------------------------------------------------------------------------
	public HpExLib_Adventure(HpLib_GSystem gSys,int tempResDev,HpExLib_AdventureMessage adMes,int eventMaxNumber,
			int t[],int p[] ,int ef[],HpLib_SelectList[] sList,HpLib_Animation aObject[],HpExLib_Face exFace[]){
		// Graphics and audio are taken from adMes, so adMes must be non-null. aObject and exFace
		// must be non-null arrays, because mainProc and mainDraw loop over their lengths without a
		// null check.
		super(gSys,5,t,p,ef,sList);
		
		// 変数の初期化
		talkMode = 0;
		talkSpeed = 1;
		
		// 背景の初期化．
		nowBGName = new String[4];
		bgImage = new HpLib_Image[4];
		bgX = new int[4];bgY = new int[4];
		bgW = new int[4];bgH = new int[4];
		bgDx = new int[4];bgDy = new int[4];
		bgDw = new int[4];bgDh = new int[4];
		bgVx = new int[4];bgVy = new int[4];
		bgVAddX = new int[4];bgVAddY = new int[4];
		
		// Drawing and audio share the message window's graphics and audio objects.
		g = adMes.g;
		gAp = adMes.gAp;
		
		this.tempResDev = tempResDev;
		//グラフィックの設定
		fadTimer = -1;
		isBlackOut = false;
		
		flashTimer = -1;
		
		this.adMes = adMes;
		
		talkSound = -1;
		
		this.aObject = aObject;

		this.exFace = exFace;

	}
	
	//mathProc--------------------------------------------------------------------------------------
	public void mainProc(){
		// Uses this frame's click as the signal to advance text.
		mainProc(gSys.checkClick());
	}
	public void mainProc(boolean messageNext){
		
		int i,ret;
		// While a choice list is waiting, script playback is held and only the list, the message
		// and the animations run.
		if(activeList<0){
			int stopFlag = 0;
			// Sets the bit of the player that started the active message in the mask given to
			// playAll.
			if(adMes.isActive)stopFlag |= 1 << messagePlayEventer;
			playAll(stopFlag);
		}
		
		
		for(i = 0;i < aObject.length;++i) {
			if(aObject[i]!=null)aObject[i].proc();
		}
		
		
		//テキスト送り
		if(autoNextTime>0){
			// Example: with autoNextTime 3, autoNext is true on frames 3, 6, 9 and false between
			// them.
			autoNextCount++;
			if(autoNextCount>=autoNextTime){
				autoNextCount = 0;
				autoNext = true;
			}else{
				autoNext = false;
			}
		}else{
			autoNext = false;
		}
		
		// messageNext comes from the click and autoNext from the timer above; either one can
		// advance the text.
		adMes.messageProc(talkSpeed,messageNext,autoNext);
		
		// The effect repeats each frame for kind 1 while text is still printing, and plays once
		// per message for kind 0.
		if(talkSound>=0 &&
		   ( ( talkSoundKind==1 && adMes.talkingNow) ||
		   (talkSoundKind==0 && adMes.isTalkStart()) ) ){
			gAp.playSE(talkSound);
		}
		
		
		// リストの開票処理
		if(activeList>=0){
			ret = -1;
			// The extended touch check runs first; the plain touch check is tried only if it found
			// nothing.
			if(ret<0)ret = sList[activeList].checkExTouchSelect(gSys);
			if(ret<0)ret = sList[activeList].checkTouchSelect(gSys);
			if(ret>=0)selectedList(ret);
		}
		if(sList!=null){
			for(i = 0;i < sList.length;++i) {
				if(sList[i]!=null)sList[i].proc(gSys);
			}
		}
		
		//フェイス処理
		for(i = 0;i < exFace.length;++i) {
			if(exFace[i]!=null){
				// Lip-sync is on only while the active message is still printing and its title
				// equals this face's name.
				boolean kuchiPaku = false;
				if(adMes.isActive && adMes.talkingNow && adMes.title!=null && adMes.title.equals(exFace[i].faceName)){
					kuchiPaku = true;
				}
				exFace[i].math(gSys,kuchiPaku);
			}
		}
	}
	
	/**
	 * Values of 1000 and up set the flag passed to setSelected, and the remainder is the choice
	 * index: 1002 gives (true, 2) and 2 gives (false, 2). The full value goes to setJumpNumber.
	 * activeList is cleared last because setSelected and endProc still need it.
	 */
	public void selectedList(int selectNumber){
		//選択肢で選択したときの処理
		setJumpNumber(selectNumber);
		setSelected(activeList,selectNumber>=1000,selectNumber%1000);
		sList[activeList].endProc();
		activeList = -1;
	}
	
	//表示-------------------------------------------------------------------------------------------------
	public void bgDraw(){
		/**
		 * 背景の描画です．背景数は4つまでです．
		 */
		for(int i = 0;i < 4 && bgImage[i]!=null;i++){
			// Each layer is drawn before it moves, so a scroll shows up on the next frame. The
			// loop stops at the first null layer, so layers must be filled from index 0 without
			// gaps.
			g.drawScaleRegion(bgImage[i],bgX[i],bgY[i],bgW[i],bgH[i],
					bgDx[i],bgDy[i],bgDw[i],bgDh[i],
					0);
			
			// Whole tenths are applied and the rest is carried. With bgVx 15, frame 1 gives 15 (x
			// += 1, carry 5) and frame 2 gives 20 (x += 2, carry 0), so it moves 1.5 px per frame.
			// Java's % keeps the sign, so negative speeds carry negative remainders.
			bgVAddX[i] += bgVx[i];
			bgVAddY[i] += bgVy[i];
			bgX[i] += bgVAddX[i]/10;
			bgY[i] += bgVAddY[i]/10;
			
			// The source region is clamped inside the image. The upper clamp runs after the lower
			// one, so it wins when the region is wider than the image.
			if(bgX[i]<0)bgX[i]=0;
			if(bgY[i]<0)bgY[i]=0;
			if(bgX[i]+bgW[i]>bgImage[i].width)bgX[i]=bgImage[i].width-bgW[i];
			if(bgY[i]+bgH[i]>bgImage[i].height)bgY[i]=bgImage[i].height-bgH[i];
			
			bgVAddX[i] %= 10;
			bgVAddY[i] %= 10;
		}
	}
	
	
	protected HpLib_Graphics g;
	protected HpLib_Audio gAp;
	
	/**
	 * The draw order makes later items sit on top: animations, then faces, the message window and
	 * choice lists. Backgrounds are drawn separately by bgDraw.
	 */
	public void mainDraw(){
		
		int i;
		
		// Only animations that are both displayed and active are drawn; hidden ones still run proc
		// in mainProc.
		for(i = 0;i < aObject.length;++i) {
			if(aObject[i]!=null){
				if(aObject[i].disp && aObject[i].active){
					aObject[i].DrawAnimetion(g,0,0);
				}
				
			}
		}
		//表情
		for(i = 0;i < exFace.length;++i) {
			if(exFace[i]!=null){
				exFace[i].draw(g);
			}
		}
		adMes.drawMessage();
		
		
		//選択肢描画
		if(sList!=null){
			for(i = 0;i < sList.length;++i) {
				if(sList[i]!=null)sList[i].draw();
			}
		}
	}
	
	/**
	 * Bytes are masked with 0xFF so that, for example, byte -1 becomes 255 instead of -1. The
	 * source must have at least colorDataLength rows.
	 */
	public void setSystemColor(int colorDataLength,byte sysColor[][]){
		this.sysColor = new int[colorDataLength][3];
		for(int i = 0;i < colorDataLength;i++){
			setSystemColorOne(i,sysColor[i][0]&0xFF,sysColor[i][1]&0xFF,sysColor[i][2]&0xFF);
		}
	}
	public void setSystemColor(int colorDataLength,int sysColor[][]){
		this.sysColor = new int[colorDataLength][3];
		for(int i = 0;i < colorDataLength;i++){
			setSystemColorOne(i,sysColor[i][0],sysColor[i][1],sysColor[i][2]);
		}
	}
	/**
	 * Unpacks 0xRRGGBB values, so 0x336699 becomes r 51, g 102, b 153.
	 */
	public void setSystemColor(int colorDataLength,int sysColor[]){
		this.sysColor = new int[colorDataLength][3];
		for(int i = 0;i < colorDataLength;i++){
			setSystemColorOne(i,(sysColor[i]>>16)&0xFF,(sysColor[i]>>8)&0xFF,(sysColor[i]>>0)&0xFF);
		}
	}
	
	/**
	 * The parameter g shadows the graphics field inside this method.
	 */
	public void setSystemColorOne(int num,int r,int g,int b){
		this.sysColor[num][0] = r;
		this.sysColor[num][1] = g;
		this.sysColor[num][2] = b;
	}
	
	
	/**
	 * When true, drawAfter covers the whole screen in fadColor at full alpha every frame. Dark
	 * fades and fade type 1 set it; type 2 and light fades clear it.
	 */
	protected boolean isBlackOut;
	public void setFadSpeed(int speed){
		this.fadSpeed = speed;
	}
	//イベント処理--------------------------------------------------------------------------------
	public boolean gameEvent(int nowEvent){
		//ゲーム固有のイベントです．
		
		switch (nowEvent) {
		// Operands read inside a case are taken in script order before the handler runs. gameEvent
		// returns false whenever the handler does; of the handlers dispatched here, only the fade
		// handler returns true.
		case 500	:	if(!ms_EV_QUAKE())	return false;break;
			//カットシーン処理
		case 501		:	if(!ms_EV_FAD())	return false;	break;
		// The short cast sign-extends a two-byte operand, so 65535 becomes -1 and a negative flash
		// colour (no fill that frame) can be encoded.
		case 502	:	ex[0]=(short)readEvent(2);
		ex[1]=(short)readEvent(2);
		ex[2]=readEvent(2);
		if(!ms_EV_FLASH(ex[0],ex[1],ex[2])) return false; break;
			
			//サウンド処理
		case 503	:	ex[0]=readEvent(2);
		if(!ms_EV_VIBRATION(ex[0]))			return false; break;
		case 504		:	{	int seNumber = readEvent(2);
			if(!ms_EV_PLAY_SE(seNumber))		return false;	}break;
		case 505	:	{
			String bgmName = readEventString();
			int time = readEvent(2);
			if(!ms_EV_PLAY_BGM(bgmName,time)) return false; break;}
		case 506	:	if(!ms_EV_STOP_BGM())	return false; break;
		case 507	:	if(!ms_EV_CHANGE_VOLUME())	return false; break;
			
		case 508		:	{	int displayMode = readEvent(2);
			if(!ms_EV_DISP_MODE(displayMode))	return false;	}break;
		case 509		:	{	int talkSoundKind = (short)readEvent(2);
			int talkSound = (short)readEvent(2);
			if(!ms_EV_TALK_SOUND(talkSoundKind,talkSound))	return false;}break;
			//テキスト処理
		case 510		:	{	int talkMode = readEvent(1);
			if(!ms_EV_TALK_MODE(talkMode))	return false;}break;
		case 511		:	if(!ms_EV_TALK_SPEED()) return false; break;
		case 512			:	if(!ms_EV_TALK_ROW()) return false; break;
		case 513			:	if(!ms_EV_TALK_POS()) return false; break;
		case 514			:	if(!ms_EV_TALK_LINE_SPACE()) return false; break;
		case 515			:	if(!ms_EV_TALK_LINE_WIDTH()) return false; break;
		case 516			:	if(!ms_EV_TALK_AUTO()) return false; break;
		case 517	:	if(!ms_EV_TEXT_SHADOW()) return false; break;
			
			//アニメ処理
		case 518		:	if(!ms_EV_LOAD_ANIME()) return false; break;
		case 519		:	{	int objectNum = readEvent(2);
			int x = readEvent(2);
			int y = readEvent(2);
			int animeNum = readEvent(2);
			if(!ms_EV_ON_ANIME(objectNum,x,y,animeNum,readEvent(1) != 0))	return false;	}break;
		case 520		:	{	int objectNum = readEvent(2);
			if(!ms_EV_OFF_ANIME(objectNum))	return false;	}break;
		case 521		:	{	int objectNum = readEvent(2);
			if(!ms_EV_DEL_ANIME(objectNum))	return false;	}break;
		case 537			:	{	int objectNum = readEvent(2);	int x = readEvent(2);
			int y = readEvent(2);
			int spd = readEvent(2);
			if(!ms_EV_MOVE_ANIME(objectNum,x,y,spd))	return false;}break;
		case 538		:	{	int objectNum = readEvent(2);	int action = readEvent(2);
			if(!ms_EV_ACTION_ANIME(objectNum,action))	return false;}break;
		case 539		:	{	int objectNum = readEvent(2);	int action = readEvent(2);
			if(!ms_EV_CHANGE_ACTION_ANIME(objectNum,action))	return false;}break;
		case 522		:	if(!ms_EV_SET_MALTI_TALK()) return false; break;
			//背景処理
		case 523			:	{	int bgnum = readEvent(1);
			String bgName = readEventString();
			if(!ms_EV_SET_BG(bgnum,bgName))	return false;}break;
		case 524			:	if(!ms_EV_MOVE_BG()) return false; break;
		case 525		:	if(!ms_EV_SCALE_BG()) return false; break;
		case 526		:	if(!ms_EV_DISPAREA_BG()) return false; break;
			
			//キャラクタ処理
		case 527				:	if(!ms_EV_LOAD_FACE()) return false; break;
		// Four operands are read, and the first three go to the handler.
		case 528			:	ex[0]=readEvent(2);
		ex[1]=readEvent(2);
		ex[2]=readEvent(2);
		ex[3]=readEvent(2);
		if(!ms_EV_ON_FACE(ex[0],ex[1],ex[2])) return false;
		break;
		case 529				:	if(!ms_EV_OFF_FACE()) return false; break;
		case 530				:	if(!ms_EV_DEL_FACE()) return false; break;
		case 531				:	if(!ms_EV_MOVE_FACE()) return false; break;
		case 532				:	ex[0]=readEvent(2);
		ex[1]=readEvent(2);
		ex[2]=readEvent(2);
		if(!ms_EV_CHANGE_FACE(ex[0],ex[1],ex[2])) return false;
		break;
		case 533				:	if(!ms_EV_SCALE_FACE()) return false; break;
		case 534				:	if(!ms_EV_ALPHA_FACE()) return false; break;
		case 535				:	if(!ms_EV_RENAME_FACE()) return false; break;
		case 536				:	if(!ms_EV_FLIP_FACE()) return false; break;
			
		// Command codes that are not listed here are handled by the subclass.
		default:
			if(!gameOriEvent(nowEvent))return false;
		}
		
		return true;
		
	}
	
	public abstract boolean gameOriEvent(int nowEvent);
	
	//イベント管理--------------------------------------------
	public void drawBefore(){
		/**
		 * 描画前に処理を行います
		 */
		if(quakeLevel>0){
			// Quake advances one frame per call. Frame t of level L uses the pair at indices 2t+1
			// and 2t+2, so level 1 frame 0 shifts the origin to (0, 1). When the timer reaches the
			// row's count, the quake ends.
			if(quakeData[quakeLevel][0]<=quakeTimer){
				quakeLevel = 0;
				quakeTimer = 0;
			}else{
				g.setOrigin(quakeData[quakeLevel][quakeTimer*2+1],quakeData[quakeLevel][quakeTimer*2+2]);
				quakeTimer++;
			}
		}
		if(nowDisplayMode == 1){
			// Display mode 1 multiplies colours by about 0.42, 0.29 and 0.17 until drawAfter
			// restores 1, 1, 1; the two calls must bracket the frame.
			g.colorFilter(107/256f,74/256f,43/256f);
		}
	}
	
	/**
	 * Runs in this order: remove the filter, reset the origin, flash, fade, then blackout. Because
	 * blackout comes after fadProc, a dark fade that ends this frame is already covered.
	 */
	public void drawAfter(){
		if(nowDisplayMode == 1){
			g.colorFilter(1,1,1);
		}
		g.setOrigin(0,0);
		if(flashTimer>=0){
			// Alternates the two colours at alpha 200. A flash of time 3 draws on four frames
			// (timer 3, 2, 1, 0) and then stops at -1.
			int fcolor = flashColor[(flashColorNum++)&1];
			if(fcolor>=0){
				setColor(fcolor,200);
				g.fillAll();
			}
			flashTimer--;
		}
		fadProc();
		if(isBlackOut){
			setColor(fadColor,255);
			g.fillAll();
		}
	}
	/**
	 * color is a sysColor row, so it must be below the palette length.
	 */
	private void setColor(int color,int alpha){
		g.setColor(sysColor[color][0],sysColor[color][1],sysColor[color][2],alpha);
	}
	
	//ゲーム固有のエベント－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－－
	public boolean ms_EV_QUAKE(){
		//画面振動
		quakeLevel = readEvent(2);
		// Restarts the level's frame sequence from its first offset pair.
		quakeTimer = 0;
		return false;
	}
	public boolean ms_EV_FAD(){
		//フェードイン・アウト
		int type = readEvent(2);
		int color = readEvent(2);
		return ms_EV_FAD(type,color);
	}
	public boolean ms_EV_FAD(int type,int color){
		fadType = type;
		// Restarting fadTimer at 0 replaces any fade already in progress.
		fadTimer = 0;
		fadColor = color;
		return true;
	}
	
	/**
	 * Draws one frame of the selected fade, and fadType 0 draws nothing. Types 1 and 2 only set
	 * the blackout flag and keep fadType as it is. Odd types from 3 up end in blackout and even
	 * types end clear; finishing resets fadType through fadFinish. Rectangle coordinates subtract
	 * the origin so they land in screen space.
	 */
	private void fadProc(){
		int i,j;
		switch(fadType){
		case 1:/*黒塗り*/	isBlackOut = true;	break;
		case 2:/*透過*/	isBlackOut = false;	break;
		case 3:/*暗転*/
			isBlackOut = false;
			if(fadTimer>=fadSpeed){
				fadFinish();
				isBlackOut = true;
			}else{
				// Alpha rises by 256/fadSpeed per frame: with fadSpeed 4 it is 0, 64, 128, 192,
				// and at timer 4 the fade finishes and blackout takes over.
				setColor(fadColor,256*fadTimer/fadSpeed);
				g.fillAll();
				fadTimer++;
			}
			break;
		case 4:/*明転*/
			isBlackOut = false;
			if(fadTimer>=fadSpeed){
				fadFinish();
			}else{
				// The reverse ramp: alpha starts at 256 and falls by 256/fadSpeed per frame.
				setColor(fadColor,256-256*fadTimer/fadSpeed);
				g.fillAll();
				fadTimer++;
			}
			break;
		case 5:/*フェード暗*/
			isBlackOut = false;
			if(fadTimer>=fadSpeed*3){
				fadFinish();
				isBlackOut = true;
			}else{
				setColor(fadColor,256*fadTimer/(fadSpeed*3));
				g.fillAll();
				fadTimer++;
			}
			break;
		case 6:/*フェード明*/
			isBlackOut = false;
			if(fadTimer>=fadSpeed*3){
				fadFinish();
			}else{
				setColor(fadColor,256-256*fadTimer/(fadSpeed*3));
				g.fillAll();
				fadTimer++;
			}
			break;
		case 7:/*縦暗*/
			isBlackOut = false;
			if(fadTimer>=fadSpeed){
				fadFinish();
				isBlackOut = true;
			}else{
				setColor(fadColor,255);
				// Vertical stripes at a pitch of fadSpeed*2 grow outward around x = pitch*i+4.
				// With fadSpeed 4 and timer 3, each covers 8i+1 to 8i+7.
				for(i = 0;i < g.screenWidth/(fadSpeed*2);i++){
					g.fillRect(fadSpeed*2*i+4-fadTimer-g.orgX,
						   0-g.orgY,
						   fadTimer*2,g.screenHeight);
				}
				fadTimer++;
			}
			break;
		case 8:/*縦明*/
			isBlackOut = false;
			if(fadTimer>=fadSpeed){
				fadFinish();
			}else{
				setColor(fadColor,255);
				for(i = 0;i < g.screenWidth/(fadSpeed*2);i++){
					// Gaps shrink instead: with fadSpeed 4 the bars are 6, 4 and then 2 px wide,
					// starting at 8i+3+timer.
					g.fillRect(fadSpeed*2*i+3+fadTimer-g.orgX,
						   0-g.orgY,
						   fadSpeed*2-2-fadTimer*2,g.screenHeight);
				}
				fadTimer++;
			}
			break;
		case 9:/*横暗*/
			isBlackOut = false;
			if(fadTimer>=fadSpeed){
				fadFinish();
				isBlackOut = true;
			}else{
				setColor(fadColor,255);
				// Same as the vertical stripes, but horizontal, stepping down the screen height.
				for(i = 0;i < g.screenHeight/(fadSpeed*2);i++){
					g.fillRect(0-g.orgX,
						   fadSpeed*2*i+4-fadTimer-g.orgY,
						   g.screenWidth,fadTimer*2);
				}
				fadTimer++;
			}
			break;
		case 10:/*横明*/
			isBlackOut = false;
			if(fadTimer>=fadSpeed){
				fadFinish();
			}else{
				setColor(fadColor,255);
				for(i = 0;i < g.screenHeight/(fadSpeed*2);i++){
					g.fillRect(0-g.orgX,
						   fadSpeed*2*i+3+fadTimer-g.orgY,
						   g.screenWidth,fadSpeed*2-2-fadTimer*2);
				}
				fadTimer++;
			}
			break;
		case 11:/*井暗*/
			isBlackOut = false;
			if(fadTimer>=fadSpeed){
				fadFinish();
				isBlackOut = true;
			}else{
				setColor(fadColor,255);
				// Both stripe sets together form a grid that closes over the screen.
				for(i = 0;i < g.screenWidth/(fadSpeed*2);i++){
					g.fillRect(fadSpeed*2*i+4-fadTimer-g.orgX,
						   0-g.orgY,
						   fadTimer*2,g.screenHeight);
				}
				for(i = 0;i < g.screenHeight/(fadSpeed*2);i++){
					g.fillRect(0-g.orgX,
						   fadSpeed*2*i+4-fadTimer-g.orgY,
						   g.screenWidth,fadTimer*2);
				}
				fadTimer++;
			}
			break;
		case 12:/*井明*/
			isBlackOut = false;
			if(fadTimer>=fadSpeed){
				fadFinish();
			}else{
				setColor(fadColor,255);
				for(i = 0;i < g.screenWidth/(fadSpeed*2);i++){
					g.fillRect(fadSpeed*2*i+3+fadTimer-g.orgX,
						   0-g.orgY,
						   fadSpeed*2-2-fadTimer*2,g.screenHeight);
				}
				for(i = 0;i < g.screenHeight/(fadSpeed*2);i++){
					g.fillRect(0-g.orgX,
						   fadSpeed*2*i+3+fadTimer-g.orgY,
						   g.screenWidth,fadSpeed*2-2-fadTimer*2);
				}
				fadTimer++;
			}
			break;
		case 13:/*ダイヤ暗*/
			isBlackOut = false;
			if(fadTimer>=fadSpeed){
				fadFinish();
				isBlackOut = true;
			}else{
				setColor(fadColor,255);
				// A grid of squares each grows by 2 px per frame around its cell centre.
				for(j = 0;j < g.screenHeight/(fadSpeed*2);j++)
					for(i = 0;i < g.screenWidth/(fadSpeed*2);i++){
						g.fillRect(fadSpeed*2*i+4-fadTimer-g.orgX,fadSpeed*2*j+4-fadTimer-g.orgY,fadTimer*2,fadTimer*2);
					}
				fadTimer++;
			}
			break;
		case 14:/*ダイヤ明*/
			isBlackOut = false;
			if(fadTimer>=fadSpeed){
				fadFinish();
			}else{
				setColor(fadColor,255);
				for(j = 0;j < g.screenHeight/(fadSpeed*2);j++)
					for(i = 0;i < g.screenWidth/(fadSpeed*2);i++){
						g.fillRect(fadSpeed*2*i+3+fadTimer-g.orgX,fadSpeed*2*j+3+fadTimer-g.orgY,
							   fadSpeed*2-2-fadTimer*2,fadSpeed*2-2-fadTimer*2);
					}
				fadTimer++;
			}
			break;
		case 15:/*暗右*/
			isBlackOut = false;
			if(fadTimer>=fadSpeed*2){
				fadFinish();
				isBlackOut = true;
			}else{
				setColor(fadColor,255);
				// A solid block grows from the left to width*t/(fadSpeed*2), for example 60 px at
				// t 2 with width 240 and fadSpeed 4. Seven 8 px bands after its edge fade through
				// alphas 224, 192 … 32.
				g.fillRect(0-g.orgX,
					   0-g.orgY,
					   g.screenWidth*fadTimer/(fadSpeed*2),g.screenHeight);
				
				for(i = 1;i <8;i++){
					setColor(fadColor,(8-i)*256/8);
					g.fillRect(0-g.orgX+g.screenWidth*fadTimer/(fadSpeed*2)+(i-1)*8
						   ,0-g.orgY,8,g.screenHeight);
				}
				fadTimer++;
			}
			break;
		case 16:/*明右*/
			isBlackOut = false;
			if(fadTimer>=fadSpeed*2){
				fadFinish();
			}else{
				setColor(fadColor,255);
				// The solid area shrinks using t+1, so at t 0 with fadSpeed 4 it already covers
				// 7/8 of the width.
				g.fillRect(0-g.orgX,
					   0-g.orgY,
					   g.screenWidth*((fadSpeed*2)-(fadTimer+1))/(fadSpeed*2),g.screenHeight);
				for(i = 1;i <8;i++){
					setColor(fadColor,(8-i)*256/8);
					g.fillRect(0-g.orgX+g.screenWidth*((fadSpeed*2)-(fadTimer+1))/(fadSpeed*2)+(i-1)*8
						   ,0-g.orgY,8,g.screenHeight);
				}
				fadTimer++;
			}
			break;
		case 17:/*暗左*/
			isBlackOut = false;
			if(fadTimer>=fadSpeed*2){
				fadFinish();
				isBlackOut = true;
			}else{
				setColor(fadColor,255);
				// Mirror of the left wipe: the block grows from the right edge, and the soft bands
				// sit to the left of it.
				g.fillRect(0-g.orgX+g.screenWidth-g.screenWidth*(fadTimer)/(fadSpeed*2),
					   0-g.orgY,
					   g.screenWidth*(fadTimer)/(fadSpeed*2),g.screenHeight);
				for(i = 1;i <8;i++){
					setColor(fadColor,(8-i)*256/8);
					g.fillRect(0-g.orgX+g.screenWidth-g.screenWidth*(fadTimer)/(fadSpeed*2)-(i)*8
						   ,0-g.orgY,8,g.screenHeight);
				}
				fadTimer++;
			}
			break;
		case 18:/*明左*/
			isBlackOut = false;
			if(fadTimer>=fadSpeed*2){
				fadFinish();
			}else{
				setColor(fadColor,255);
				g.fillRect(0-g.orgX+g.screenWidth-g.screenWidth*((fadSpeed*2)-(fadTimer+1))/(fadSpeed*2),
					   0-g.orgY,
					   g.screenWidth*((fadSpeed*2)-(fadTimer+1))/(fadSpeed*2),g.screenHeight);
				for(i = 1;i <8;i++){
					setColor(fadColor,(8-i)*256/8);
					g.fillRect(0-g.orgX+g.screenWidth-g.screenWidth*((fadSpeed*2)-(fadTimer+1))/(fadSpeed*2)-(i)*8
						   ,0-g.orgY,8,g.screenHeight);
				}
				fadTimer++;
			}
			break;
		case 19:/*暗下*/
			isBlackOut = false;
			if(fadTimer>=fadSpeed*2){
				fadFinish();
				isBlackOut = true;
			}else{
				setColor(fadColor,255);
				// Vertical versions of the wipes: the block grows down from the top, with bands
				// below its edge.
				g.fillRect(0-g.orgX,
					   0-g.orgY,
					   g.screenWidth,g.screenHeight*(fadTimer)/(fadSpeed*2));
				for(i = 1;i <8;i++){
					setColor(fadColor,(8-i)*256/8);
					g.fillRect(0-g.orgX
						   ,0-g.orgY+g.screenHeight*(fadTimer)/(fadSpeed*2)+(i-1)*8,
						   g.screenWidth,8);
				}
				fadTimer++;
			}
			break;
		case 20:/*明下*/
			isBlackOut = false;
			if(fadTimer>=fadSpeed*2){
				fadFinish();
			}else{
				setColor(fadColor,255);
				g.fillRect(0-g.orgX,
					   0- g.orgY,
					   g.screenWidth,g.screenHeight*((fadSpeed*2)-(fadTimer+1))/(fadSpeed*2));
				for(i = 1;i <8;i++){
					setColor(fadColor,(8-i)*256/8);
					g.fillRect(0-g.orgX
						   ,0-g.orgY+g.screenHeight*((fadSpeed*2)-(fadTimer+1))/(fadSpeed*2)+(i-1)*8,
						   g.screenWidth,8);
				}
				fadTimer++;
			}
			break;
		case 21:/*暗上*/
			isBlackOut = false;
			if(fadTimer>=fadSpeed*2){
				fadFinish();
				isBlackOut = true;
			}else{
				setColor(fadColor,255);
				// The block grows up from the bottom edge, with bands above it.
				g.fillRect(0-g.orgX,
					   0-g.orgY+g.screenHeight-g.screenHeight*fadTimer/(fadSpeed*2),
					   g.screenWidth,g.screenHeight*(fadTimer)/(fadSpeed*2));
				for(i = 1;i <8;i++){
					setColor(fadColor,(8-i)*256/8);
					g.fillRect(0-g.orgX
						   ,0-g.orgY+g.screenHeight-g.screenHeight*fadTimer/(fadSpeed*2)-(i)*8,
						   g.screenWidth,8);
				}
				fadTimer++;
			}
			break;
		case 22:/*明上*/
			isBlackOut = false;
			if(fadTimer>=fadSpeed*2){
				fadFinish();
			}else{
				setColor(fadColor,255);
				g.fillRect(0-g.orgX,
					   0-g.orgY+g.screenHeight-g.screenHeight*((fadSpeed*2)-(fadTimer+1))/(fadSpeed*2),
					   g.screenWidth,g.screenHeight*((fadSpeed*2)-(fadTimer+1))/(fadSpeed*2));
				for(i = 1;i <8;i++){
					setColor(fadColor,(8-i)*256/8);
					g.fillRect(0-g.orgX
						   ,0-g.orgY+g.screenHeight-g.screenHeight*((fadSpeed*2)-(fadTimer+1))/(fadSpeed*2)-(i)*8,
						   g.screenWidth,8);
				}
				fadTimer++;
			}
			break;
			
		}
		// Restores full alpha for whatever draws next, since the fades leave their last alpha set.
		g.setAlpha(255);
	}
	
	private void fadFinish(){
		// Marks the fade as idle; ms_EV_FAD sets fadTimer back to 0 when the next fade starts.
		fadType = 0;
		fadTimer = -1;
	}
	public boolean ms_EV_FLASH(int color1,int color2,int time){
		flashColor[0] = color1;
		flashColor[1] = color2;
		flashTimer = time;
		// Resets the alternation so the first flash frame uses color1.
		flashColorNum=0;
		return false;
	}
	public boolean ms_EV_VIBRATION(int fcount){
		// Converts frames to milliseconds: at 30 fps, 15 frames give 1000/30*15 = 500 ms.
		gAp.vibration((int)((1000f/gSys.fps)*fcount));
		return false;
	}
	public boolean ms_EV_PLAY_SE(int senum){
		gAp.playSE(senum);
		return false;
	}
	public boolean ms_EV_PLAY_BGM(){
		//BGM再生
		String bgmName = readEventString();
		int time = readEvent(2);
		return ms_EV_PLAY_BGM(bgmName,time);
	}
	public boolean ms_EV_PLAY_BGM(String bgmName,int volmaxtime){
		//BGM再生
		if(bgmName.equals("")){
			gAp.stopBGM();
		}else{
			gAp.playBGMFadIn(bgmName,volmaxtime);
		}
		return false;
	}
	public boolean ms_EV_STOP_BGM(){
		//BGM停止
		int time = readEvent(2);
		gAp.stopBGMFadOut(time);
		return false;
	}
	public boolean ms_EV_CHANGE_VOLUME(){
		//ボリュームの値変更
		int volume = readEvent(2);
		int time = readEvent(2);
		gAp.setBGMVolumeVolume(volume,time);
		return false;
	}
	public boolean ms_EV_DISP_MODE(int displayMode){
		//表示モード
		this.nowDisplayMode = displayMode;
		return false;
	}
	public boolean ms_EV_TALK_SOUND(int _talkSoundKind,int _talkSound){
		//メッセージ送り時のサウンド
		this.talkSoundKind = _talkSoundKind;
		this.talkSound = _talkSound;
		return false;
	}
	public boolean ms_EV_TALK_MODE(int _talkMode){
		//メッセージウインドの表示方法
		this.talkMode = _talkMode;
		return false;
	}
	public boolean ms_EV_TALK_SPEED(){
		talkSpeed = readEvent(2);
		// Values of zero or below are raised to 1.
		if(talkSpeed<=0)talkSpeed = 1;
		return false;
	}
	public boolean ms_EV_TEXT_SHADOW(){
		int red = (short)readEvent(2);
		// A negative red ends the command after one operand and turns the shadow off. Otherwise
		// three more operands are read, so the command's length depends on its first value.
		if(red<0){
			adMes.setShadow(0,0,0);
		}else{
			int green = (short)readEvent(2);
			int blue = (short)readEvent(2);
			int alpha = (short)readEvent(2);
			int color = g.getColorOfRGBA(red,green,blue,alpha);
			adMes.setShadow(color,1,1);
		}
		return false;

	}
	
	
	
	
	//アニメーション-----------------------------------------------------------------------------------------------
	protected HpLib_Animation aObject[];
	/**
	 * Only records what to load; loadObject does the loading.
	 */
	public void createObject(int objectNum,String dataName,int dataNumber,String imageName,int imageNumber){
		aObject[objectNum] = new HpLib_Animation();
		aObject[objectNum].setLoadData(dataName,dataNumber,imageName,imageNumber);
	}
	/**
	 * The slot must already hold an object.
	 */
	public void loadObject(int objectNum){
		aObject[objectNum].load(gSys,tempResDev);
	}
	public void releaseObject(int objectNum){
		if(aObject[objectNum]!=null){
			aObject[objectNum].release();
		}
	}
	public boolean ms_EV_ON_ANIME(int objectNum,int x,int y,int animeNum,boolean deadEndFlag){
		
		// An empty slot makes this a no-op, although gameEvent has already consumed the operands.
		if(aObject[objectNum]==null){
			//パラメータは呼び出し元で読み込み済み
		}else{
			// Loads the image on first use, so a separate load command is optional.
			if(aObject[objectNum].getImage()==null)loadObject(objectNum);
			
			aObject[objectNum].setPosition(x,y);
			
			// deadEndFlag plays the animation once from frame 0 and marks it deadEnd; otherwise it
			// loops.
			if(deadEndFlag){
				aObject[objectNum].setAnime(animeNum,0);
				aObject[objectNum].deadEnd = true;
			}else{
				aObject[objectNum].setAnimeLoop(animeNum);
				aObject[objectNum].deadEnd = false;
			}
			
			aObject[objectNum].active = true;
			aObject[objectNum].disp = true;
		}
		
		return false;
	}
	
	public boolean ms_EV_MOVE_ANIME(int objectNum,int x,int y,int spd){
		aObject[objectNum].move(x,y,spd);
		return false;
	}
	public boolean ms_EV_ACTION_ANIME(int objectNum,int action){
		// Plays the action once with argument 10, while ms_EV_CHANGE_ACTION_ANIME below switches
		// the loop instead.
		aObject[objectNum].setAnime(action,10);
		return false;
	}
	public boolean ms_EV_CHANGE_ACTION_ANIME(int objectNum,int action){
		aObject[objectNum].setAnimeLoop(action);
		return false;
	}
	
	
	public boolean ms_EV_OFF_ANIME(int objectNum){
		
		// Loads the image even while hiding, so a later show draws at once.
		if(aObject[objectNum].getImage()==null)loadObject(objectNum);
		
		aObject[objectNum].active = false;
		aObject[objectNum].disp = false;
		return false;
	}
	
	public boolean ms_EV_LOAD_ANIME(){
		int objectNum;
		objectNum = readEvent(2);
		// Creates an empty animation if the slot is null, so loading never meets a null slot.
		if(aObject[objectNum]==null)aObject[objectNum] = new HpLib_Animation();
		if(aObject[objectNum].getImage()==null)loadObject(objectNum);
		return false;
	}
	public boolean ms_EV_DEL_ANIME(int objectNum){
		// Releases resources but leaves the object in the slot; ON_ANIME reloads it when its image
		// is null.
		releaseObject(objectNum);
		return false;
	}
	public boolean ms_EV_TALK_ROW(){
		adMes.setRowMax(readEvent(2));
		return false;
	}
	public boolean ms_EV_TALK_POS(){
		int x = readEvent(2);
		int y = readEvent(2);
		int center = readEvent(2);
		adMes.setPosition(x,y,center);
		return false;
	}
	public boolean ms_EV_TALK_LINE_SPACE(){
		adMes.setLineSize(readEvent(2));
		return false;
	}
	public boolean ms_EV_TALK_LINE_WIDTH(){
		adMes.setLineSizeMax(readEvent(2));
		return false;
	}
	public boolean ms_EV_TALK_AUTO(){
		float time = readEvent(2);
		// Converts milliseconds to frames: at 30 fps, 1000 ms gives 30 frames. A nonzero time that
		// rounds down, such as 10 ms, becomes 1, and 0 turns auto-advance off.
		this.autoNextTime = (int)(time/(1000f/gSys.fps));
		if(time==0)autoNextTime = 0;
		else if(autoNextTime==0)autoNextTime = 1;
		return false;
	}
	
	public boolean ms_EV_SET_MALTI_TALK(){
		adMes.setBackTalk(readEvent(2));
		return false;
	}
	//背景処理----------------------------------------
	public boolean ms_EV_SET_BG(int bgnum,String bgName){
		// A different image on the layer is freed first. The same name keeps its loaded image but
		// still has its region and scroll reset below.
		if(nowBGName[bgnum]!=null && !nowBGName[bgnum].equals(bgName)){
			gSys.freeImage(bgImage[bgnum]);
			bgImage[bgnum] = null;
			nowBGName[bgnum] = null;
		}
		// An empty name only clears the layer. Since bgDraw stops at the first null layer,
		// clearing layer 1 also hides layers 2 and 3.
		if(!bgName.equals("")){
			if(nowBGName[bgnum]==null){
				bgImage[bgnum] = gSys.createResIDImage(bgName);
				nowBGName[bgnum] = bgName;
			}
			// The source region resets to the full image with no scroll, while the destination
			// region is left as set by DISPAREA.
			bgX[bgnum] = 0;
			bgY[bgnum] = 0;
			bgW[bgnum] = bgImage[bgnum].width;
			bgH[bgnum] = bgImage[bgnum].height;
			bgVx[bgnum] = 0;
			bgVy[bgnum] = 0;
			bgVAddX[bgnum] = 0;
			bgVAddY[bgnum] = 0;
		}
		return false;
	}
	public boolean ms_EV_MOVE_BG(){
		int bgnum = readEvent(1);
		// Velocity is in tenths of a pixel per frame; see bgDraw.
		bgVx[bgnum] = readEvent(2);
		bgVy[bgnum] = readEvent(2);
		return false;
	}
	public boolean ms_EV_SCALE_BG(){
		int bgnum = readEvent(1);
		// Sets the source region, which bgDraw clamps to the image on the next frame.
		bgX[bgnum] = readEvent(2);
		bgY[bgnum] = readEvent(2);
		bgW[bgnum] = readEvent(2);
		bgH[bgnum] = readEvent(2);
		return false;
	}
	private boolean ms_EV_DISPAREA_BG(){
		int bgnum = readEvent(1);
		// Sets where the layer is drawn on screen.
		bgDx[bgnum] = readEvent(2);
		bgDy[bgnum] = readEvent(2);
		bgDw[bgnum] = readEvent(2);
		bgDh[bgnum] = readEvent(2);
		return false;
	}
	//キャラクタ処理---------------------------------------------
	protected HpExLib_Face exFace[];
	public boolean ms_EV_LOAD_FACE(){
		int charnum = readEvent(2);
		loadCharacter(charnum);
		return false;
	}
	public boolean ms_EV_ON_FACE(int charnum,int pos,int face){
		// Loads the character on first show. pos must be a facePos slot from 0 to 63.
		if(exFace[charnum].baseImage==null)loadCharacter(charnum);
		exFace[charnum].dispOn(gSys,facePos[pos][0],facePos[pos][1],facePos[pos][2]);
		
		exFace[charnum].changeFace(face);
		return false;
	}
	public boolean ms_EV_ON_FACE(){
		// Reads the same four operands as case 528, and the first three are passed on.
		ex[0]=readEvent(2);
		ex[1]=readEvent(2);
		ex[2]=readEvent(2);
		ex[3]=readEvent(2);
		
		return ms_EV_ON_FACE(ex[0],ex[1],ex[2]);
	}
	public void loadCharacter(int cnum){
		exFace[cnum].load(gSys);
	}
	public void setFacePos(int num,int x,int y){
		facePos[num][0] = x;
		facePos[num][1] = y;
		// Three-argument form stores flag 0.
		facePos[num][2] = 0;
	}
	public void setFacePos(int num,int x,int y,int flag){
		facePos[num][0] = x;
		facePos[num][1] = y;
		facePos[num][2] = flag;
	}
	public boolean ms_EV_OFF_FACE(){
		int charnum = readEvent(2);
		exFace[charnum].active = false;
		// The second operand is read and discarded, which moves the script position past it.
		readEvent(2);
		return false;
	}
	public boolean ms_EV_DEL_FACE(){
		int charnum = readEvent(2);
		exFace[charnum].active = false;
		// Deactivates the face before releasing its resources so it is not drawn in between.
		exFace[charnum].release(gSys);
		return false;
	}
	public boolean ms_EV_MOVE_FACE(){
		int charnum = readEvent(2);
		int posID = readEvent(2);
		// The target comes from facePos slot posID; the command's last operand is passed as the
		// fourth argument.
		exFace[charnum].movePosition(facePos[posID][0],facePos[posID][1],facePos[posID][2], readEvent(2) );
		return false;
	}
	public boolean ms_EV_CHANGE_FACE(int charnum,int eye,int mouth){
		exFace[charnum].changeFace(eye,mouth);
		return false;
	}
	public boolean ms_EV_SCALE_FACE(){
		int charnum = readEvent(2);
		int scale = readEvent(2);
		int time = readEvent(2);
		// The percentage becomes a factor, so 150 gives 1.5.
		exFace[charnum].changeScale(scale/100f,time);
		return false;
	}
	public boolean ms_EV_ALPHA_FACE(){
		int charnum = readEvent(2);
		int alpha = readEvent(2);
		int time = readEvent(2);
		exFace[charnum].changeAlpha(alpha,time);
		return false;
	}
	public boolean ms_EV_RENAME_FACE(){
		int charnum = readEvent(2);
		exFace[charnum].changeFaceName(readEventString() );
		return false;
	}
	public boolean ms_EV_FLIP_FACE(){
		int charnum = readEvent(2);
		exFace[charnum].changeFlip(readEvent(2));
		return false;
	}
	
	public abstract void entryMessage(String title,String message);
	public boolean ms_EV_TALK() {
		// Records which player issued the talk, so mainProc can put its bit in the playAll mask
		// while the message is active.
		this.messagePlayEventer = this.playingNumber;
		return super.ms_EV_TALK();
	}
}
