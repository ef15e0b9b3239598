/*
 * Base Activity that forwards a fixed set of hardware keys to an HpLib_GSystem once a subclass has
 * called setGSystem. Until then, and for any other key, events go to the default Activity
 * handling. The lifecycle overrides only pass through to super, and onCreate binds the volume
 * buttons to the music stream.
 */
package jp.co.cymevan.library;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;

public class HpLib_Activity extends Activity {
    private HpLib_OpenGLView view;
    private HpLib_GSystem gSys;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 音量調整ボタンによって制御される音量の種類を指定
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onDestroy() {
            super.onDestroy();
    }

    @Override
    public void onStart() {
            super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
            super.onStop();
    }

    @Override
    public void onRestart() {
            super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Subclasses call this to start key forwarding; passing a null _gSys restores default key
     * handling.
     */
    protected void setGSystem(HpLib_OpenGLView _view,HpLib_GSystem _gSys){
        gSys = _gSys;
        view = _view;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean retFlag = false;

        if(gSys==null){
            retFlag = super.onKeyDown(keyCode, event);
        }else{
        	switch (keyCode) {
        	case KeyEvent.KEYCODE_DPAD_UP:
        	case KeyEvent.KEYCODE_DPAD_DOWN:
        	case KeyEvent.KEYCODE_DPAD_LEFT:
        	case KeyEvent.KEYCODE_DPAD_RIGHT:
        	case KeyEvent.KEYCODE_DPAD_CENTER:		//カーソルキー
        	case KeyEvent.KEYCODE_BACK:		//戻るキー
        	case KeyEvent.KEYCODE_MENU:		//終了キー
        	case KeyEvent.KEYCODE_ENTER:	//ケータイエンターキー
        	case KeyEvent.KEYCODE_DEL:		//クリア＆Cキー
	            // Returning true consumes the event, so BACK and MENU no longer get the Activity's
	            // default action and the game system must handle them.
	            gSys.keyPressed(keyCode);
	            retFlag = true;
        	break;

        	default:
        		retFlag = super.onKeyDown(keyCode, event);
        	break;
        	}
        }

        return retFlag;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The key-up list holds the same keys as the key-down list, so every press that reached
        // gSys also delivers its release.
        if(gSys==null)return super.onKeyUp(keyCode, event);
        boolean retFlag = false;

        switch (keyCode) {
    	case KeyEvent.KEYCODE_DPAD_UP:
    	case KeyEvent.KEYCODE_DPAD_DOWN:
    	case KeyEvent.KEYCODE_DPAD_LEFT:
    	case KeyEvent.KEYCODE_DPAD_RIGHT:
    	case KeyEvent.KEYCODE_DPAD_CENTER:		//カーソルキー
    	case KeyEvent.KEYCODE_MENU:		//終了キー
    	case KeyEvent.KEYCODE_BACK:		//戻るキー
    	case KeyEvent.KEYCODE_ENTER:	//ケータイエンターキー
    	case KeyEvent.KEYCODE_DEL:		//クリア＆Cキー
    		gSys.keyReleased(keyCode);
    		retFlag = true;
    	break;
    	default:
    		retFlag = super.onKeyUp(keyCode, event);
    		break;
        }
        return retFlag;
    }

}
