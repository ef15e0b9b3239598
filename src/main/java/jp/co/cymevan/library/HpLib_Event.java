/*
 * Runs small bytecode scripts, each held in one of a fixed number of slots, that are cut out of
 * resource files loaded through gSys. setEventer finds a named script inside a file and copies its
 * block table and bytecode into a free slot. play then steps that slot, reading 2-byte opcodes and
 * dispatching each to a handler until one returns true, which ends the slot's turn; playAll does
 * this for every active slot. Handlers read operands through readEvent and readEventString, which
 * advance the slot's readPosition, and act on the caller's t, p and ef arrays, the select lists,
 * or other slots. Each loaded file keeps a bit mask of the slots that opened it and is released
 * when deleteEventer clears its last bit.
 */
package jp.co.cymevan.library;

import java.io.UnsupportedEncodingException;

public abstract class HpLib_Event implements HpLib_EventHeader {

	private static final int openEventMax=62,evnterMaxNumberMax=30;

	public int jumpNumber=0;
	
	/**
	 * Scratch operand registers shared by play and the handlers; each opcode overwrites them, so
	 * their values are only meaningful during the handler that set them.
	 */
	protected int[] exdata = new int[20];
	protected String[] exmoji = new String[10];

	/**
	 * Parallel table of loaded files: name, bytes, and a bit mask with one bit per slot using the
	 * file; an entry with a null or empty name is free.
	 */
	private String[] openFileName= new String[openEventMax];
	protected byte[][] openFileData= new byte[openEventMax][];
	private int[] openFileUse= new int[openEventMax];

	/**
	 * Output of getEventerName: the last name it decoded, compared by setEventer.
	 */
	protected String checkEventerName="";
	private int ex[] = new int[10];

	public boolean isExSelect = false;
	public int listX, listY, listWidth, listRow, listItemNumber, listColumn,
	listNum, listStyle;
	/**
	 * playingNumber is the slot that readEvent, readBuffer, readEventString and all handlers act
	 * on; play sets it. nowSubEvent is -2 before any sub event has started, -1 once sub events are
	 * to be skipped, otherwise the slot of the running sub event.
	 */
	public int playingNumber, nowSubEvent;
	public boolean listCancelPermit;
	/**
	 * リストのスタイル
	 */
	public int[] listWSpace=new int[257];
	/**
	 * リストのスタイル
	 */
	public int[] listHSpace=new int[257];
	/**
	 * リストのスタイル
	 */
	public int[] listHeight=new int[257];
	/**
	 * アクティブなリスト
	 */
	public int activeList = -1;
	/**
	 * リストのスタイル
	 */
	public int[] listKind=new int[257];
	
	/**
	 * Stored by reference, so script writes to these arrays are seen by whoever passed them in. ef
	 * is a bit array: flag n lives in ef[n/32], bit n%32.
	 */
	public int[] t,p,ef;
	protected HpLib_GSystem gSys;
	public HpLib_SelectList[] sList;
	public int selected;		

	public byte[] jumpAdress;
	public int eventMaxNumber,lastListNumber;
	private int nowActivereadPosition;
	protected String[] eventerFileName,eventerEventerName;
	public boolean[] isEventActive;
	protected int[] blockNumber;
	/**
	 * Per slot: block index to byte offset inside that slot's eventerData, used as the target of
	 * jumps, calls and branches.
	 */
	protected int[][] blockAdress;
	protected byte[][] eventerData;
	public int[] readPosition;
	/**
	 * Per-slot return stack for EV_CALL_BLOCK, 16 entries deep; subBlockDeep is its current depth,
	 * so more than 16 nested calls throws ArrayIndexOutOfBoundsException.
	 */
	private int[][] backupAddressFromSubEvent;
	protected int[] subBlockDeep;
	private int[] waitTimer;
	/**
	 * Allocates every per-slot array at eventMaxNumber entries, and gives list style slots 0
	 * through 255 a default look (kind 0, height 80, spacing 10 by 15).
	 */
	public HpLib_Event(HpLib_GSystem gSys,int eventMaxNumber,int[] t,int[] p,int[] ef,HpLib_SelectList[] sList){
		this.gSys=gSys;
		this.t=t;
		this.p=p;
		this.ef=ef;
		this.sList=sList;
		t[3]=22;

		this.eventMaxNumber=eventMaxNumber;
		nowActivereadPosition=0;
		nowSubEvent=-2;

		eventerFileName=new String[eventMaxNumber];
		eventerEventerName=new String[eventMaxNumber];
		isEventActive= new boolean[eventMaxNumber];
		blockNumber= new int[eventMaxNumber];
		blockAdress= new int[eventMaxNumber][];
		eventerData= new byte[eventMaxNumber][];
		readPosition= new int[eventMaxNumber];
		backupAddressFromSubEvent= new int[eventMaxNumber][16];
		subBlockDeep= new int[eventMaxNumber];
		waitTimer= new int[eventMaxNumber];
		for(int i=0;i<256;i++){
			listKind[i]=0;			
			listHeight[i]=80;
			listWSpace[i]=10;
			listHSpace[i]=15;
		}
	}
	/**
	 * イベントファイルを開く。
	 * @param fileName イベントファイル
	 * @return イベントファイルID
	 */
	public int openEventFile(String fileName){
		// Loads the file's bytes through gSys, then registers them under bit 31 of the use mask.
		byte[] buffer = gSys.getLoadResourceBuffer(fileName);
		return openEventFile(fileName,buffer);				
	}
	/**
	 * イベントファイルを開く。
	 * @param fileName イベントファイル
	 * @param buffer 指定したイベントファイルのバイトデータ
	 * @return イベントファイルID
	 */
	public int openEventFile(String fileName,byte[] buffer){
		return openEventFile(fileName, buffer, 31);				
	}
	
	/**
	 * Takes the first free table entry without checking whether the name is already open; returns
	 * -1 for a null or empty name or when all 62 entries are in use.
	 */
	private int openEventFile(String fileName,byte[] buffer,int eventNumber){
		if(fileName!=null && !fileName.equals("")){
			for(int i=0;i<openEventMax;i++){
				if(openFileName[i]==null || openFileName[i].equals("")){
					openFileName[i]=fileName;
					openFileData[i]=buffer;
					openFileUse[i]=openFileUse[i] | (1<<eventNumber);
					return i;
				}
			}
		}
		return -1;
	} 
	/**
	 * 文字列で指定したイベントファイルを解放
	 * @param fileName 解放するイベントファイル
	 */
	public void releaseEventFile(String fileName){
		// Releases only the first entry whose name matches; the use mask is ignored.
		for(int i=0;i<openEventMax;i++){
			if(openFileName[i]!=null){
				if(openFileName[i].equals(fileName)){
					releaseEventFile(i);
					break;
				}
			}
		}
	}
	
	public void releaseEventFile(int fileNumber){
		openFileName[fileNumber]=null;
		openFileData[fileNumber]=null;
		openFileUse[fileNumber]=0;
	}
	
	/**
	 * Returns the entry of an already open file as it is; only a newly loaded file gets
	 * eventNumber's bit set. With doMake false a missing file gives -1.
	 */
	protected int getEventFileData(String fileName,int eventNumber,boolean doMake){
		for(int i=0;i<openEventMax;i++){
			if(openFileName[i]!=null){
				if(openFileName[i].equals(fileName))return i;
			}
		}
		if(doMake){
			byte[] buffer = gSys.getLoadResourceBuffer(fileName);
			return openEventFile(fileName,buffer,eventNumber);
		}else{
			return -1;
		}
	}

	/**
	 * Layout read here: one count byte, that many names each ended by byte 10, a 6-byte record per
	 * name (4-byte offset, 2-byte length), then at the chosen offset a 2-byte block count, 2-byte
	 * block offsets and the bytecode. Returns the slot used, eventMaxNumber when no slot is free,
	 * or -1 if any exception is thrown while parsing.
	 */
	public int setEventer(String fileName,String eventerName){
		int eventerNumber,eventerInNum,Px;
		int[] setData= new int[5];
		try{
			for(int i=0;i<eventMaxNumber;i++){
				if(!isEventActive[i]){
					int fileID = getEventFileData(fileName, i, true);
					byte[] buffer = openFileData[fileID];
					eventerFileName[i]=fileName;
					eventerEventerName[i]=eventerName;						
					Px=0;
					eventerInNum=(byte)gSys.ConnectRead(buffer,Px++,1);
					eventerNumber=-1;
					// Every name is scanned so Px ends at the record table; when names repeat, the
					// last match wins.
					for(int j=0;j<eventerInNum;j++){
						Px=getEventerName(buffer,Px);
						if(eventerName.equals(checkEventerName)){
							eventerNumber=j;
						}
					}
					// Skips to this name's 6-byte record, e.g. eventerNumber 2 with the table at
					// 20 reads the offset at 32 and the length at 36.
					Px+=eventerNumber*6;
					setData[1]=gSys.ConnectRead(buffer,Px,4);
					Px+=4;
					setData[2]=gSys.ConnectRead(buffer,Px,2) &0xffff;
					Px+=2;
					// setData[0] is never assigned and stays 0, so this rewinds Px by
					// eventerNumber*6+6 back to the table start, and the next line moves to table
					// start + offset - 1 (in the example, 20 + offset - 1).
					Px+=setData[0]*6-(eventerNumber*6+6);
					Px+=setData[1]-(setData[0]*6+1);
					blockNumber[i]=(short)gSys.ConnectRead(buffer,Px,2);
					Px+=2;
					blockAdress[i]=null;blockAdress[i]=new int[blockNumber[i]];
					for(int j=0;j<blockNumber[i];j++){
						blockAdress[i][j]=(short)gSys.ConnectRead(buffer,Px,2);
						Px+=2;
					}
					// The recorded length covers the block table too, so the bytecode is length
					// minus 2*blocks+2; e.g. length 50 with 3 blocks leaves 42 bytes.
					eventerData[i]=null;eventerData[i]=new byte[setData[2]-(blockNumber[i]*2+2)];
					System.arraycopy(buffer,Px,eventerData[i],0,setData[2]-(blockNumber[i]*2+2));
					readPosition[i]=0;
					waitTimer[i]=0;
					isEventActive[i]=true;
					subBlockDeep[i]=0;
					return i;
				}
			}
			return eventMaxNumber;
		}catch(Exception e){}
		return -1;
	}

	/**
	 * Scans from Px to the byte 10 and decodes the bytes before it as Shift-JIS into
	 * checkEventerName; returns the index just past the terminator. Running off the end is caught
	 * and leaves checkEventerName unchanged.
	 */
	protected int getEventerName(byte[] buffer,int Px){
		int j=Px;
		while(true)
		{try{if(Math.abs(buffer[j++] & 0xff)==10)
		{int strLen=j-Px-1;
		checkEventerName=new String(buffer,Px,strLen,"SJIS");
		break;}}catch(Exception e){break;}}
		return j;
	}

	/**
	 * すべてのイベントを終了させる
	 */
	public void deleteAllEventer(){
		nowSubEvent=-1;
		for(int i=0;i<eventMaxNumber;i++)deleteEventer(i);
	}
	/**
	 * 指定したイベントを終了させる
	 * @param evtNumber イベントNo
	 */
	public void deleteEventer(int evtNumber){
		// eventerFileName is left in place so the file entry can still be found by name below.
		blockNumber[evtNumber]=0;
		blockAdress[evtNumber]=null;
		eventerData[evtNumber]=null;
		isEventActive[evtNumber]=false;
		// doMake false so looking up the file never loads it again; the slot's bit is cleared and
		// the file entry freed when no bits remain.
		int fileID = getEventFileData(eventerFileName[evtNumber],evtNumber,false);
		if(fileID>=0){
			openFileUse[fileID]=openFileUse[fileID] & ~(1<<evtNumber);
			if(openFileUse[fileID]==0){
				releaseEventFile(fileID);
			}
		}
	}
	/**
	 * 指定したイベントに使用しているイベントファイルを返す
	 * @param num イベントNo
	 * @return イベントファイル名
	 */
	public String getFileName(int num){
		return eventerFileName[num];
	}
	public String getEventerName(int num){
		return eventerEventerName[num];
	}

	/**
	 * 現在のイベントを、指定バイトだけ読み込む
	 * @param Byte 読み込みバイト数
	 * @return 読み込んだデータ
	 */
	public int readEvent(int Byte){
		int rt=0;
		// Big-endian and unsigned: bytes 0x01 0x02 give 258 and 0xFF 0xFE gives 65534, which is
		// why callers cast to short for signed 2-byte operands. A 4-byte read fills the whole int.
		for(int i=0;i<Byte;i++){
			rt=rt<< 8;
			rt=rt | (eventerData[playingNumber][readPosition[playingNumber]+i]&0xff);
		}
		readPosition[playingNumber]+=Byte;
		return rt;
	}
	/**
	 * 現在のイベントを、指定バイトだけバッファに読み込む
	 * @param dst 読み込んだデータを格納するバイト配列
	 * @param pos dstでの格納開始位置
	 * @param length 読み込みバイト数
	 */
	public void readBuffer(byte[] dst, int pos, int length) {
		System.arraycopy(eventerData[playingNumber], readPosition[playingNumber], dst, pos, length);
		readPosition[playingNumber]+=length;
	}	

	/**
	 * 現在のイベントから文字列を読み込む
	 * @return 読み込んだ文字列
	 */
	public String readEventString(){
		// Strings are a 2-byte length followed by that many Shift-JIS bytes; on an encoding
		// failure "-" is returned but the bytes are still skipped.
		int strLen=readEvent(2);
		String Name="-";
		try{Name=new String(eventerData[playingNumber],readPosition[playingNumber],strLen,"SJIS");
		}catch(UnsupportedEncodingException e){}
		readPosition[playingNumber]+=strLen;
		return Name;
	}
	/**
	 * （停止フラグ無しで）すべてのイベントを実行する
	 * @return 実行数
	 */
	public int playAll(){
		return playAll(0x0);
	}
	/**
	 * すべてのイベントを実行する
	 * @param stopFlag 実行したくないイベントのフラグ
	 * @return 実行数
	 */
	public int playAll(int stopFlag){
		int doCount=0;
		// Bit i of stopFlag skips slot i; the count includes slots whose play stopped at once.
		for(int i=0;i<eventMaxNumber;i++)if(isEventActive[i] && ((1 << i) & stopFlag) ==0){play(i);doCount++;}
		return doCount;
	}
	/**
	 * 現在実行されているイベント数を取得する
	 * @return 実行中のイベント数
	 */
	public int getPlayingCount(){
		nowActivereadPosition=0;
		for(int i=0;i<eventMaxNumber;i++)if(isEventActive[i])nowActivereadPosition++;
		return nowActivereadPosition;
	}
	/**
	 * 指定したイベントを実行する
	 * @param evtNumber イベントNo
	 * @return 処理を中断した場合はtrue、イベントが無効ならfalse
	 */
	public boolean play(int evtNumber){
		// Handlers return false to go straight on to the next opcode in the same call and true to
		// end this slot's turn; play returns false only for an inactive slot.
		boolean result = false;
		if(isEventActive[evtNumber]){
			playingNumber=evtNumber;
			processloop: while(true){
				int nowEvent=readEvent(2);
				switch(nowEvent){
				case EV_START_EVENT:
					if(!ms_EV_START_EVENT())continue;break;
				case EV_CHANGE_EVENT:
					if(!ms_EV_CHANGE_EVENT())continue;break;
				case EV_START_SUB_EVENT:
					if(!ms_EV_START_SUB_EVENT())continue;break;
				case EV_CHECK_NUMBER:
					if(!ms_EV_CHECK_NUMBER())continue;break;
				// A no-op still ends the turn, because break falls through to result=true.
				case EV_NULL:
					break;
				case EV_FINISH:
					if(!ms_EV_FINISH())continue;break;
				case EV_JUMP:
					exdata[0]=readEvent(1);
					exdata[1]=(short)readEvent(2);
					if(!ms_EV_JUMP(exdata[0],exdata[1]))continue;break;
				case EV_CALL_BLOCK:
					if(!ms_EV_CALL_BLOCK())continue;break;
				case EV_BACK_BLOCK:
					if(!ms_EV_BACK_BLOCK())continue;break;
				case EV_WAIT:
					if(!ms_EV_WAIT())continue;break;
				case EV_SET_INT:
					if(!ms_EV_SET_INT())continue;break;
				case EV_EF_ON:
					exdata[0]=(short)readEvent(2);
					if (!ms_EV_EF_ON(exdata[0])) continue;break;
				case EV_EF_OFF:
					exdata[0]=(short)readEvent(2);
					if (!ms_EV_EF_OFF(exdata[0])) continue;break;
				case EV_SET_PLAYER:
					if(!ms_EV_SET_PLAYER())continue;break;
				case EV_CHECK_INT:
					if(!ms_EV_CHECK_INT())continue;break;
				case EV_CHECK_PLAYER:
					if(!ms_EV_CHECK_PLAYER())continue;break;
				case EV_SET_PTOI:
					if(!ms_EV_SET_PTOI())continue;break;
				case EV_SET_ITOP:
					if(!ms_EV_SET_ITOP())continue;break;
				case EV_SET_ITOI:
					if(!ms_EV_SET_ITOI())continue;break;
				case EV_SET_PTOP:
					if(!ms_EV_SET_PTOP())continue;break;
				case EV_ADD_INT:
					if(!ms_EV_ADD_INT())continue;break;
				case EV_ADD_PLAYER:
					if(!ms_EV_ADD_PLAYER())continue;break;
				case EV_TALK:
					if(!ms_EV_TALK())continue;break;
				case EV_SELECT:
					if(!ms_EV_SELECT())continue;break;
				case EV_ACTIVE_LIST:
					ex[0]=readEvent(1);
					if(!ms_EV_ACTIVE_LIST(ex[0]))continue;break;
				case EV_DELETE_LIST:
					ex[0]=readEvent(1);
					if(!ms_EV_DELETE_LIST(ex[0]))continue;break;
				// Codes not listed, including EV_ON_LIST and EV_OFF_LIST, go to the subclass.
				default:
					if(!gameEvent(nowEvent))continue;break;
				}
				result=true;
				break processloop;
			}
		}
		return result;
	}
	public abstract boolean gameEvent(int eventID);

	public boolean ms_EV_TALK(){
		exmoji[0]=readEventString();
		exmoji[1]=readEventString();
		return ms_EV_TALK(exmoji[0],exmoji[1]);
	}
	public boolean ms_EV_TALK(String title,String mes){
		entryMessage(title,mes);
		return true;
	}
	public abstract void entryMessage(String title,String mes);

	/**
	 * Returns true so play stops before reading from the slot's now null data. A finished sub
	 * event moves nowSubEvent to -1, so later EV_START_SUB_EVENT opcodes skip.
	 */
	public boolean ms_EV_FINISH(){
		if(playingNumber==nowSubEvent)nowSubEvent=-1;
		deleteEventer(playingNumber);
		return true;
	}
	/**
	 * Operands were read in play: 1-byte block index and 2-byte signed flag; the jump happens only
	 * when checkFlag passes.
	 */
	public boolean ms_EV_JUMP(int jump,int flag){
		if(checkFlag(flag))readPosition[playingNumber]=blockAdress[playingNumber][jump];
		return false;
	}
	/**
	 * The saved return point is just past this opcode's operands, so EV_BACK_BLOCK resumes at the
	 * next instruction. A flag of 0 calls unconditionally.
	 */
	public boolean ms_EV_CALL_BLOCK(){
		exdata[0]=readEvent(1);
		exdata[1]=(short)readEvent(2);
		if(exdata[1]==0 || checkFlag(exdata[1])){
			backupAddressFromSubEvent[playingNumber][subBlockDeep[playingNumber]]=readPosition[playingNumber];
			subBlockDeep[playingNumber]++;
			readPosition[playingNumber]=blockAdress[playingNumber][exdata[0]];
		}
		return false;
	}

	/**
	 * With an empty return stack, execution restarts at the start of the bytecode.
	 */
	public boolean ms_EV_BACK_BLOCK(){
		if(subBlockDeep[playingNumber]<=0){
			readPosition[playingNumber]=0;
		}else{
			subBlockDeep[playingNumber]--;
			readPosition[playingNumber]=backupAddressFromSubEvent[playingNumber][subBlockDeep[playingNumber]];
		}
		return false;
	}

	public int getDeep(int evtNumber){
		return subBlockDeep[evtNumber];
	}

	/**
	 * Returns -1 when the flag check fails. An empty file name means the current slot's file.
	 */
	private int startSetEventer(String fileName,String jumpEventerName,int checkFlag){
		int num=-1;
		if(checkFlag==0 || checkFlag(checkFlag)){
			if(fileName.equals("")){
				fileName=eventerFileName[playingNumber];
			}
			num=setEventer(fileName,jumpEventerName);
		}
		return num;
	}

	public boolean ms_EV_START_EVENT(){
		exmoji[0]=readEventString();
		exmoji[1]=readEventString();
		exdata[0]=(short)readEvent(2);
		startSetEventer(exmoji[0],exmoji[1],exdata[0]);
		return false;
	}

	/**
	 * Starts the new script before deleting this one, so the file entry stays in use if both share
	 * a file; a running sub event hands its role to the new slot.
	 */
	public boolean ms_EV_CHANGE_EVENT(){
		exmoji[0]=readEventString();
		exmoji[1]=readEventString();
		exdata[0]=(short)readEvent(2);
		int num=startSetEventer(exmoji[0],exmoji[1],exdata[0]);
		if(nowSubEvent==playingNumber)nowSubEvent=num;
		deleteEventer(playingNumber);
		return true;
	}

	/**
	 * While a sub event runs, the opcode is rewound and the turn ends, so it is retried every
	 * frame until that sub event finishes. If nowSubEvent is -1 the operands are skipped;
	 * otherwise (the initial -2) the sub event is started and its slot recorded.
	 */
	public boolean ms_EV_START_SUB_EVENT(){
		boolean result=true;
		if(nowSubEvent>=0){
			readPosition[playingNumber]-=2;
		}else if(nowSubEvent==-1){
			readEventString();
			readEventString();
			readEvent(2);
			result=false;
		}else{
			exmoji[0]=readEventString();
			exmoji[1]=readEventString();
			exdata[0]=(short)readEvent(2);
			nowSubEvent=startSetEventer(exmoji[0],exmoji[1],exdata[0]);
			result=false;
		}
		return result;
	}

	/**
	 * Operand is a 2-byte frame count N. The first visit loads N, rewinds to the opcode and ends
	 * the turn; later visits count down and move past the operand at zero. For N=3 the slot stops
	 * here for four frames. N must be positive, since a zero count reloads 0 every visit.
	 */
	public boolean ms_EV_WAIT(){
		{
			{
				if(waitTimer[playingNumber]>0){
					{
						waitTimer[playingNumber]--;
						if(waitTimer[playingNumber]<=0){readPosition[playingNumber]+=2;return true;}}
				}else{
					waitTimer[playingNumber]=readEvent(2);
					readPosition[playingNumber]-=2;
				}
			}
		}readPosition[playingNumber]-=2;return true;
	}

	/**
	 * e.g. num 37 sets bit 5 of ef[1].
	 */
	public boolean ms_EV_EF_ON(int num){
		ef[num/32]|=1<<(num & 31);
		return false;
	}

	public boolean ms_EV_EF_OFF(int num){
		ef[num/32]&=~(1<<(num & 31));
		return false;
	}

	/**
	 * Operands: 2-byte count, then that many 1-byte block indices. jumpNumber, set from outside
	 * through setJumpNumber, picks one: entries {4,7,9} with jumpNumber 1 go to block 7. It must
	 * be below the count.
	 */
	public boolean ms_EV_CHECK_NUMBER(){
		int bunki=readEvent(2);
		jumpAdress=new byte[bunki];
		for(int i=0;i<bunki;i++)jumpAdress[i]=(byte)readEvent(1);
		readPosition[playingNumber]=blockAdress[playingNumber][jumpAdress[jumpNumber]&0xff];
		jumpAdress=null;
		return false;
	}
	public void setJumpNumber(int number){
		jumpNumber=number;
	}
	
	/**
	 * Records the chosen item and the list it came from; scripts can then branch on it.
	 */
	public void setSelected(int actNum, boolean isExSelect, int number){
		selected=number;
		lastListNumber=actNum;
		this.isExSelect=isExSelect;
	}

	/**
	 * Operands: 2-byte index into t, 4-byte value.
	 */
	public boolean ms_EV_SET_INT(){
		exdata[0]=readEvent(2);
		t[exdata[0]]=readEvent(4);
		return false;
	}

	public boolean ms_EV_SET_PLAYER(){
		exdata[0]=readEvent(2);
		p[exdata[0]]=readEvent(4);
		return false;
	}

	/**
	 * Operands: 2-byte index, 4-byte lower and upper bounds (inclusive), 1-byte block. The block
	 * byte is always consumed; e.g. t[5]=10 with bounds 5..20 jumps.
	 */
	public boolean ms_EV_CHECK_INT(){
		exdata[0]=readEvent(2);exdata[1]=readEvent(4);exdata[2]=readEvent(4);
		if(t[exdata[0]]>=exdata[1] && t[exdata[0]]<=exdata[2])
			readPosition[playingNumber]=blockAdress[playingNumber][readEvent(1)];
		else readEvent(1);
		return false;
	}

	public boolean ms_EV_CHECK_PLAYER(){
		exdata[0]=readEvent(2);exdata[1]=readEvent(4);exdata[2]=readEvent(4);
		if(p[exdata[0]]>=exdata[1] && p[exdata[0]]<=exdata[2])
			readPosition[playingNumber]=blockAdress[playingNumber][readEvent(1)];
		else readEvent(1);
		return false;
	}

	/**
	 * Destination index is read first, then source index, for this and the next three copies.
	 */
	public boolean ms_EV_SET_PTOI(){
		exdata[0]=readEvent(2);
		t[exdata[0]]=p[readEvent(2)];
		return false;
	}

	public boolean ms_EV_SET_ITOP(){
		exdata[0]=readEvent(2);
		p[exdata[0]]=t[readEvent(2)];
		return false;
	}

	public boolean ms_EV_SET_ITOI(){
		exdata[0]=readEvent(2);
		t[exdata[0]]=t[readEvent(2)];
		return false;
	}

	public boolean ms_EV_SET_PTOP(){
		exdata[0]=readEvent(2);
		p[exdata[0]]=p[readEvent(2)];
		return false;
	}

	/**
	 * Adds first, then clamps to lower and upper: t=8, +5, bounds 0..10 gives 10. Lower is applied
	 * before upper, so with lower above upper the result is upper.
	 */
	public boolean ms_EV_ADD_INT(){
		exdata[0]=readEvent(2);
		t[exdata[0]]+=readEvent(4);
		exdata[1]=readEvent(4);
		exdata[2]=readEvent(4);
		if(t[exdata[0]]<exdata[1])t[exdata[0]]=exdata[1];
		if(t[exdata[0]]>exdata[2])t[exdata[0]]=exdata[2];
		return false;
	}

	public boolean ms_EV_ADD_PLAYER(){
		exdata[0]=readEvent(2);
		p[exdata[0]]+=readEvent(4);
		exdata[1]=readEvent(4);exdata[2]=readEvent(4);
		if(p[exdata[0]]<exdata[1])p[exdata[0]]=exdata[1];
		if(p[exdata[0]]>exdata[2])p[exdata[0]]=exdata[2];
		return false;
	}

	/**
	 * 選択肢の見栄えを設定
	 * @param num 設定するリストのインデックス
	 * @param kind 描画スタイル（セレクター準拠）
	 * @param height リスト高さ
	 * @param wSpace リストヨコ空白
	 * @param hSpace リストタテ空白
	 */
	public void setSelectListStyle(int num, int kind, int height, int wSpace, int hSpace){
		listKind[num]=kind;
		listHeight[num]=height;
		listWSpace[num]=wSpace;
		listHSpace[num]=hSpace;		
	}

	/**
	 * Operand order: list 1, style 1, cancel 1 (1 allows cancel), x 2, y 2, width 2, rows 1,
	 * columns 1, item count 1, item strings, extra count 1, extra strings. Height, spacing and
	 * draw kind come from the style tables at listStyle, not from the script.
	 */
	public boolean ms_EV_SELECT(){
		listNum=readEvent(1);
		listStyle=readEvent(1);
		listCancelPermit=readEvent(1)==1;
		listX=readEvent(2);
		listY=readEvent(2);
		listWidth=readEvent(2);
		listRow=readEvent(1);
		listColumn=readEvent(1);
		listItemNumber=readEvent(1);
		createSelectList(1,1);
		for(int i=0;i<listItemNumber;i++){
			sList[listNum].entryItem(-1, readEventString());
		}//選択肢作成
		exdata[0]=readEvent(1);
		sList[listNum].setExItemNumber(exdata[0]);
		for(int i=0;i<exdata[0];i++){
			sList[listNum].entryExItem(i, readEventString(), i);
		}//拡張選択肢作成
		return false;
	}

	/**
	 * Reads its settings from the list* fields, so they must be set before the call; setInit runs
	 * first.
	 */
	public void createSelectList(int nameNumber, int dataNumber) {
		sList[listNum].setInit(listItemNumber, nameNumber, dataNumber);
		sList[listNum].setStyle(listStyle);
		sList[listNum].setPosition(listX,listY);
		sList[listNum].setSize(listWidth,listHeight[listStyle]);
		sList[listNum].setRowColumn(listRow,listColumn);
		sList[listNum].setSpace(listWSpace[listStyle],listHSpace[listStyle]);
		sList[listNum].setDrawStyle(listKind[listStyle]);
		sList[listNum].cancelPermit=listCancelPermit;
		
	}	

	/**
	 * 設定値を受け取ることで、任意の選択肢を作成する
	 * @param listNum 作成するリストの番号
	 * @param listItemNumber リストの項目数
	 * @param nameNumber 名前個数
	 * @param dataNumber データ個数
	 * @param listX X座標
	 * @param listY Y座標
	 * @param listWidth 幅
	 * @param listHeight 高さ
	 * @param listRow 行数
	 * @param listColumn 列数
	 * @param listWSpace ヨコ間隔
	 * @param listHSpace タテ間隔
	 * @param listKind 描画スタイル
	 * @param listCancelPermit キャンセル許可
	 * @param listStyle リストスタイル
	 */
	public void createCustomList(int listNum, int listItemNumber, int nameNumber, int dataNumber,
			int listX, int listY, int listWidth, int listHeight, int listRow, int listColumn, int listWSpace,
			int listHSpace, int listKind, boolean listCancelPermit, int listStyle){
		this.listNum=listNum;
		// Overwrites the style table entry at listStyle, so later script lists using that style
		// get these values too.
		this.listKind[listStyle]=listKind;
		this.listHeight[listStyle]=listHeight;
		this.listWSpace[listStyle]=listWSpace;
		this.listHSpace[listStyle]=listHSpace;
		
		this.listStyle=listStyle;
		this.listItemNumber=listItemNumber;
		this.listX=listX;
		this.listY=listY;
		this.listWidth=listWidth;
		this.listRow=listRow;
		this.listColumn=listColumn;
		this.listCancelPermit=listCancelPermit;
		
		createSelectList(nameNumber, dataNumber);
	}

	/**
	 * Ends the turn so the list can run before the script continues.
	 */
	public boolean ms_EV_ACTIVE_LIST(int listNum){
		activeList = listNum;
		sList[activeList].startProc();
		return true;
	}

	public boolean ms_EV_DELETE_LIST(int listNum){
		int i=listNum;
		sList[i].endProc();
		if(activeList==i)activeList=-1;
		return true;
	}		

	/**
	 * 0 always passes; positive n passes when flag n is set; negative n passes when flag -n is
	 * clear, e.g. -37 passes when bit 5 of ef[1] is 0.
	 */
	public boolean checkFlag(int num){
		boolean result = true;
		if(num==0)return true;
		{
			if(num>0){
				if((ef[num/32]&(1<<(num&31)))==0)return false;
			}else{num*=-1;
			if((ef[num/32]&(1<<(num&31)))!=0)return false;
			}
		}
		return result;
	}

		
	
}
