/*
 * Plays one background track on player[0] with a per-frame volume fade, cycles short sounds
 * through MediaPlayer slots 1 to 4, and plays indexed effects through a SoundPool. frameProc is
 * meant to run once per frame: it steps the fade, stops the track when a fade-out reaches 0, and
 * restarts a looping track found stopped or flagged for retry. suspend saves the track name and
 * position and stops everything, and resume replays from there. initSE must run before the other
 * SoundPool methods, which index its arrays.
 */
package jp.co.cymevan.library;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;

public class HpLib_Audio implements	MediaPlayer.OnCompletionListener {
	
    private static final int SOUND_AP_MAX               = 4;
	private int nowUseSound;
	private Context c;
	private HpLib_GSystem gSys;
	private int[] seIDs;
	private int[] ssID;
	private int seMaxNumber;
	public String nowPlayingBGM = null;
	private int lastBGMPos = 0;
	private String lastPlayBGM = null;
	public int bgmVolume, soundVolume;
	private Vibrator vibrator;
	/**
	 * volumeFadNow is a 0-100 fade level applied on top of bgmVolume; volumeFadAdd is the
	 * per-frame step, 0 when no fade runs.
	 */
	public float volumeFadNow, volumeFadTarget, volumeFadAdd;
	public boolean reTryMusic;
	
	public MediaPlayer[] player = new MediaPlayer[5];	//BGM用を一つ+SE用を四つ
	private SoundPool spool;

	
    /**
     * BGMとSEの保持領域と再生再開用のリソースなどの初期化.
     * @param _c コンテキスト
     */
    public HpLib_Audio(Context _c, HpLib_GSystem _gSys) {

        c = _c;
        gSys = _gSys;

        nowUseSound = 0;

        bgmVolume = 100;
        soundVolume = 100;
		volumeFadAdd = 0;
		volumeFadNow = 100;
		volumeFadTarget = 100;
        
 		// バイブレーション
		vibrator = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);

		//再生リトライ
		reTryMusic = false;
		
    }

    /**
     * アプリ終了時などの解放処理.
     */
    public void release() {

        // プレイヤーの解放
        for(int i = 0 ; i < 5 ; i ++ ){
        	if(player[i] != null){
        		player[i].stop();
        		player[i].setOnCompletionListener(null);
	            player[i].release();
	            player[i] = null;
        	}
        }
        if(spool != null){
        	spool.release();
        	spool = null;
        }

    }

    /**
     * アプリ再開時に呼ばれるのを想定.
     */
    protected void resume() {
    	//BGMを再生
    	if(lastPlayBGM != null){
    		// Count 0 makes the resumed track loop whatever its original count was.
    		playBGM(lastPlayBGM, 0, lastBGMPos);
    	}
    }
    /**
     * アプリが途中で終了する時に呼ばれるのを想定.
     */
    protected void suspend() {
    	//BGM停止
    	lastBGMPos = getBGMPosition();
    	// Name and position are read before stopBGM, which releases the player and clears
    	// nowPlayingBGM.
    	lastPlayBGM = nowPlayingBGM;
    	stopBGM();
    	stopAllSE();
    	stopAllSound();
    }
    

	protected void frameProc(){
		
		//フェード処理
		if(volumeFadAdd != 0){
			volumeFadNow += volumeFadAdd;
			
			//MAXヴォリューム判定
			if(volumeFadAdd>0){
				// Clamping at the target ends the fade, and a fade-out that lands on 0 stops the
				// track, which is how stopBGMFadOut finishes.
				if(volumeFadNow >= volumeFadTarget){
					volumeFadNow = volumeFadTarget;
					volumeFadAdd = 0;
				}
			}
			
			//MINヴォリューム判定
			if(volumeFadAdd<0){
				if(volumeFadNow <= volumeFadTarget){
					volumeFadNow = volumeFadTarget;
					volumeFadAdd = 0;
					if(volumeFadNow == 0){
						stopBGM();
					}
				}
			}
			
			
			//更新された音量をセット
			setBGMVolume(bgmVolume);
		}
		//再生失敗時に再度再生をする
		if(reTryMusic){
			if(player[0] == null){
				reTryMusic = false;
			}else{
				try{
					player[0].seekTo(0);
					player[0].start();
					reTryMusic = false;
				}catch(Exception e){}
			}
			
		}else{
			if(nowPlayingBGM != null){
				if(player[0] == null){
					reTryMusic = false;
				}else{
					// A track set to loop that is found not playing is restarted from the start.
					if(player[0].isPlaying() == false  && player[0].isLooping() == true){
						try{
							player[0].seekTo(0);
							player[0].start();
							reTryMusic = false;
						}catch(Exception e){}
					}
				}
			}
		}
	}
    
	//バイブレーション
	public void vibration(int time){
		vibrator.vibrate(time);
	}

	//ボリュームセット
	public void setBGMVolume(int volume){
		bgmVolume = volume;
		if(player[0] != null){
			// Effective volume is bgmVolume × fade / 10000; e.g. 80 at fade 50 gives 0.4 per
			// channel.
			player[0].setVolume(volume*volumeFadNow/10000f, volume*volumeFadNow/10000f);
		}
	}
	
	//ボリュームセット
	public void setBGMVolumeVolume(int goVolume, int time){
		volumeFadTarget = goVolume ;
		
		if(time>0){
			// The step is a fixed 100/time per frame whatever the distance, e.g. time 50 steps 2,
			// so 100 to 0 takes 50 frames; at the target the previous step is kept.
			if(volumeFadNow > volumeFadTarget)
				volumeFadAdd = -100f/time;
			else if(volumeFadNow < volumeFadTarget)
				volumeFadAdd = 100f/time;
		}else{
			volumeFadNow = goVolume;
			volumeFadAdd = 0;
		}

	}

	public void setSEVolume(int volume){
		soundVolume = volume;
		for(int i = 1 ; i < 5 ; i ++ ){
			if(player[i] != null){
				player[i].setVolume(volume/100f ,volume/100f);
			}
		}
	}
	
	public void playBGM(String musicFile, int count) {
		
		// A single space means stop only.
		if (musicFile.equals(" ")){
			stopBGM();
		}else{
			playBGM(musicFile, count, 0);
		}
   	 
	}
	
    /**
     * BGMを再生する.
     * @param musicFile BGMのリソース名
     * @param count ループカウント(0:ループ)
     * @param seekPos 再生開始位置
     */
	public void playBGM(String musicFile, int count, int seekPos) {
		stopBGM();
		setBGMVolumeVolume(100, 0);
		playBGMSuper(musicFile, count, seekPos);
	}


	private void playBGMSuper(String musicFile, int count, int seekPos){
		//第一引数はリソース名、第二引数はフォルダ名、第三引数はパッケージ名
		//リソースに無ければ拡張ファイルから読み込む
		try {
			int resID = c.getResources().getIdentifier(musicFile, "drawable", c.getPackageName());
			// The name is first looked up as a drawable resource; name + .ogg is read from the
			// expansion file only when no such resource exists and an expansion file is present.
			if(resID == 0 && gSys.expansionFile != null){
				
					
				player[0] = new MediaPlayer();
				AssetFileDescriptor assDes = gSys.expansionFile.getAssetFileDescriptor(musicFile + ".ogg");
				player[0].setAudioStreamType(AudioManager.STREAM_MUSIC);
				player[0].setDataSource(assDes.getFileDescriptor(),assDes.getStartOffset(),assDes.getLength());
				assDes.close();
				player[0].prepare();
				
				
			}else{
				player[0] = MediaPlayer.create(c,resID);
			}
			
			setBGMVolume(bgmVolume);
			player[0].seekTo(seekPos);
			player[0].start();
			
			// count only chooses looping (0) or one play; nowPlayingBGM is set only when every
			// earlier step succeeded, since exceptions are swallowed.
			player[0].setLooping((count==0)?true:false);
			nowPlayingBGM = musicFile;
		}
		catch (Exception e){}
	}
	
	
    /**
     * BGMをフェードインして再生する.
     * @param musicFile BGMのリソース名 (スペースを指定した場合は停止のみ)
     * @param time フェードインタイム
     */
	public void playBGMFadIn(String musicFile, int time) {
		// stopBGM resets the fade to full, so volumeFadNow is set to 0 afterwards to rise to 100
		// over time frames.
		stopBGM();
		if(time > 0){
			volumeFadNow = 0;
			setBGMVolumeVolume(100, time);
		}
		
		if (!musicFile.equals(" ")){
			playBGMSuper(musicFile, 0, 0);
		}
	}
	
	public void stopBGMFadOut(int time) {
		// A fade-out only sets the target; frameProc stops the track at 0.
		if(time>0)
			setBGMVolumeVolume(0, time);
		else
			stopBGM();
	}
	
    /**
     * BGMを停止する.
     */
    public void stopBGM() {
    	setBGMVolumeVolume(100, 0);
    	
	    	if(player[0]!=null){
	    		// Separate try blocks let release run even when stop throws.
	    		try {
			        player[0].stop();
	    		}catch (Exception e) {}
	    		try {
	        		player[0].setOnCompletionListener(null);
			        player[0].release();
			        player[0] = null;
			        nowPlayingBGM = null;
			        reTryMusic = false;
	    		}catch (Exception e) {}
	    	}
    }
    
	public int getBGMPosition(){
		
		if(player[0] != null){
			return player[0].getCurrentPosition();
		}
		return 0;
	}
		
    

	public void playSound(String musicFile) {
		try{
			// Reuses the next of four slots, releasing what it holds; the fifth sound replaces the
			// first.
			if(player[nowUseSound+1]!=null){
				player[nowUseSound+1].stop();
		        player[nowUseSound+1].release();
		        player[nowUseSound+1] = null;
			}
    	}catch (Exception e) {}
    	
    	try{
	        
			int resID = c.getResources().getIdentifier(musicFile, "drawable", c.getPackageName());
	        player[nowUseSound+1] = MediaPlayer.create(c,resID);
	        player[nowUseSound+1].start();
			player[nowUseSound+1].setVolume(soundVolume/100f ,soundVolume/100f);
			
			// The slot index advances only when the sound started.
			nowUseSound ++ ;
			if(nowUseSound >= SOUND_AP_MAX) nowUseSound = 0 ;
			
		}
		catch (Exception e){
		}
    }
    
    
    public void stopAllSound(){
    	for(int i = 0 ; i < SOUND_AP_MAX ; i ++ ){
    		if(player[i+1]!=null){
    			try {
    		        player[i+1].stop();
    		        player[i+1].release();
    		        player[i+1] = null;
    			}catch (Exception e) {}
    		}
    	}
    }
    
    public void initSE(int sNumber){
    	// Up to 10 streams at once; -1 in both arrays marks an effect not loaded or not started.
    	spool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
    	
    	seMaxNumber = sNumber;
    	seIDs = new int[seMaxNumber];
    	ssID = new int[seMaxNumber];
    	
    	for(int i = 0 ; i < seMaxNumber ; i ++ ){
    		seIDs[i] = -1;
    		ssID[i] = -1;
    	}
    }

    
    public void loadSEs( String[] fileName, int index, int length ){
    	for( int i = index ; i < index + length ; i ++ ){
    		if(i >= seMaxNumber)break;
    		// Indexes already loaded are skipped, and the loop stops at seMaxNumber.
    		if(seIDs[i] < 0){
		    	int resID = c.getResources().getIdentifier(fileName[i], "drawable", c.getPackageName());
		    	seIDs[i] = spool.load(c,resID ,1);
    		}
    	}
    }
    
    public void loadSE(String fileName, int index){

		if(seIDs[index] < 0){
	    	int resID = c.getResources().getIdentifier(fileName, "drawable", c.getPackageName());
	    	seIDs[index] = spool.load(c,resID ,1);
		}
    }
    
    public int playSE(int number){
    	if(seIDs == null) return -1;
    	// Only the latest stream ID per effect is kept, so stopSE stops only the most recent
    	// playback.
    	ssID[number] = spool.play(seIDs[number], soundVolume/100f, soundVolume/100f, 0, 0, 1f);
    	return ssID[number];
    }
    
    public void stopSE(int number){
    	if(seIDs == null) return;
    	if(ssID[number] >= 0){
			spool.stop(ssID[number]);
		}
    }
    
    public void stopSEPlayer(int playerNumber){
    	// Takes a stream ID as returned by playSE, not an effect index.
    	spool.stop(playerNumber);
    }
    
    public void stopAllSE(){
    	if(seIDs == null) return;
    	for(int i = 0 ; i < seMaxNumber ; i ++ ){
    		if(ssID[i] >= 0){
    			spool.stop(ssID[i]);
    		}
		}
    }

	@Override
	//BGMが再生終了した時の処理
	public void onCompletion(MediaPlayer mediaPlayer){
		
			// Restarts the track from the start; if that throws, reTryMusic makes frameProc try
			// again.
			if(player[0] != null){
			try{
				player[0].seekTo(0);
				player[0].start();
			}catch(Exception e){
				reTryMusic = true;
				
			}
		}
	}


}
