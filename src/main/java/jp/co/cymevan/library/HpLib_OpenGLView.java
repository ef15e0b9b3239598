/*
 * Runs a game on its own thread inside a SurfaceView, drawing through an EGL context it creates on
 * that thread. surfaceCreated starts the thread; run sets up EGL, builds the graphics, system and
 * audio objects once, calls gameInit once and then loops. Each pass checks for screen-off suspend,
 * applies size changes, calls the subclass hooks, draws, paces the frame and swaps buffers. The
 * loop ends when nowRunning is cleared by stopThread, exit or changeActivity, after which run
 * tears down EGL and may finish or replace the Activity. Touch events arrive on the UI thread and
 * are passed to gSys in base-screen coordinates.
 */
package jp.co.cymevan.library;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

//******************************************************************************
//HpLib_OpenGLView
//  ＯｐｅｎＧＬＥＳを使う場合のＳＵＲＦＡＣＥＶＩＥＷ
//******************************************************************************
public abstract class HpLib_OpenGLView extends SurfaceView implements 
SurfaceHolder.Callback,Runnable{
    //---スレッドを構成するためのクラス
    private Thread thread;
    
    //---サーフェイスホルダー
    private SurfaceHolder holder;

    //---コンテキスト保存用
    private Context c;

    //---デバグ用
    private int debugWidth = 0;
    /**
     * When debugWidth is above 0, surfaceChanged uses these sizes in place of the real surface
     * size; both start at 0.
     */
    private int debugHeight = 0;

    //---ChangeAct用のActivityClass保存用
    private Class<?> nextActivityClass;
    
    // 各種クラス
    protected HpLib_Graphics g;
    protected HpLib_GSystem gSys;
    protected HpLib_Audio gAp;
    
    //---ＦＰＳ保存用
    private int fps;
    
    //---表示サイズ
    protected int baseWidth;
    protected int baseHeight;
    
    //---スレッド両フラグ
    private volatile boolean nowRunning;
    /**
     * Set in surfaceChanged and consumed on the game thread by checkReSize, which passes the new
     * size to g.
     */
    private boolean resize;
    
    // 終了関係フラグ
    private boolean activityFinish = false;
    private boolean activityChange = false;
    
    protected boolean isSuspend;
    
    /**
     * Kept across thread restarts on the same view, so gameInit runs only for the first run;
     * isInitDatas does the same for initDatas.
     */
    private boolean gameInited = false;
    /**
     * True from startThread until the loop in run starts. stopThread waits on it so that clearing
     * nowRunning cannot happen before run sets nowRunning to true, which would overwrite the stop
     * and keep the loop going.
     */
    private volatile boolean threadStarting = false;
    private boolean isInitDatas = false;

    // タイマー関係
    long startTime;
    /**
     * Milliseconds per frame, set by startInterval.
     */
    int delta;
    private int fpsCounter = 0;
    /**
     * Milliseconds summed over the frames counted in fpsCounter; every 10 frames interval turns
     * them into lastFps.
     */
    private int fpsPoint = 0;
    public int lastFps = 0;
    
    // openGL関係
    EGL10 egl;
    EGLDisplay edpy;
    EGLSurface surface;
    EGLContext context;
    
    //インテント
    public Intent intent;
    
    //******************************************************************************
    //  HpLib_OpenGLView    　コンストラクタ
    //   引数：コンテキスト
    //         表示するＦＰＳ　０以下の場合は５０ｍｓ間隔
    //         ベースサイズＸ
    //         ベースサイズＹ
    //******************************************************************************
    public HpLib_OpenGLView(Context context,int _fps,int _baseWidth,int _baseHeight){
        super(context);

        c = context;
        holder = getHolder();
        holder.addCallback(this);
        // Push-buffer surface type for the surface that the EGL window surface is created on.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        fps = _fps;
        baseWidth  = _baseWidth;
        baseHeight = _baseHeight;
        
        isSuspend = false;
        
        
    }

    //******************************************************************************
    //  HpLib_OpenGLView
    //   引数：コンテキスト
    //******************************************************************************
    public HpLib_OpenGLView(Context context){
        // Defaults to a 640 by 960 base size and a -1 fps, which gives a 50 ms frame.
        this(context,-1,640,960);
        c = context;
    }
    
    //******************************************************************************
    //  surfaceChanged
    //   引数：表示する画面サイズに変更があったときに呼ばれる
    //******************************************************************************
    public void surfaceChanged(SurfaceHolder holder,int format,int width,int height){
        //スレッドと同時にサーフェイス変更のテスト
        Log.i("Change","change !!!!!!!!!!!!!!!!");
        // Locked on this view because the size is written here on the UI thread and read by the
        // game thread.
        synchronized(this){
            if (debugWidth > 0){
                width = debugWidth;
                height = debugHeight;
            }

            // this.width and this.height are the private fields declared lower in the class, not
            // the View's own size.
            this.width = width;
            this.height= height;
            resize = true;
        }

    }

    //******************************************************************************
    //  surfaceCreated
    //   引数：Viewの作成時に呼び出される
    //******************************************************************************
    public void surfaceCreated(SurfaceHolder holder) {
        
        //スレッド開始
        Log.i("START THREAD","start !!!!!!!!!!!!!!!!");
        // The surface must exist before the thread starts, because run creates the EGL window
        // surface on holder.
        startThread();
    }

    //******************************************************************************
    //  surfaceDestroyed   　リソースの開放処理
    //   引数：リソースの解放
    //******************************************************************************
    public void surfaceDestroyed(SurfaceHolder holder) {
        //スレッド終了
        stopThread();
    }

    //******************************************************************************
    //  startThread　 スレッドの設定
    //******************************************************************************
    protected void startThread() {
        // A second call while a thread exists does nothing.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
            threadStarting = true;
        }
    }
    
    //******************************************************************************
    //  stopThread
    //******************************************************************************
    protected void stopThread() {
        if (thread != null) {
            
            // Waits until run has entered its loop so that the nowRunning = false below is not
            // overwritten.
            while (threadStarting){
                try{
                    Thread.sleep(100);
                    
                }catch(Exception e){}
                
            }
            
            nowRunning = false;
            try {
                
                // Blocks the calling thread until run has finished, including the suspend hooks
                // and EGL teardown that follow the loop.
                thread.join();
            } catch (InterruptedException e) {
            }
            thread = null;
        }
    }
    
    //******************************************************************************
    //  getGraphics
    //******************************************************************************
    public HpLib_Graphics getGraphics(){
        return g;
    }

    //******************************************************************************
    //  getGSystem
    //******************************************************************************
    public HpLib_GSystem getGSystem(){
        return gSys;
    }

    //******************************************************************************
    //  getAudio
    //******************************************************************************
    public HpLib_Audio getAudio(){
        return gAp;
    }

    //******************************************************************************
    //  run
    //******************************************************************************
    public void run() {
        
        // The EGL context must be current on this thread before the GL object is taken from it and
        // handed to g and gSys.
        EGLContext context = InitOpenGL();
        
        // OPENGLオブジェクトの取得
        GL10 gl = (GL10)context.getGL();
        
        // Creates g, gSys and gAp only on the first run; later runs reuse them with the new GL
        // object.
        initDatas();
        
        g.setGL(gl,gSys);
        gSys.setGL(gl);
        
        // Called on every thread start, after setGL has given gSys the GL object of the new
        // context.
        gSys.remakeImage();
        
        if (!gameInited){
            gameInit();
            gameInited = true;
        }
        // Audio is resumed before the subclass's gameResume hook.
        resume();
        gameResume();
        
        
        startInterval();
        
        nowRunning = true;
        
        // Used to poll for screen-off and keyguard state in the loop.
        PowerManager pm = (PowerManager)c.getSystemService(Context.POWER_SERVICE);
        KeyguardManager km = (KeyguardManager)c.getSystemService(Context.KEYGUARD_SERVICE);
        
        isSuspend = false;
        while(nowRunning){
            
            // Cleared inside the loop so that stopThread can go on only once the loop has started.
            threadStarting = false;
            
            // While suspended, the loop polls every 100 ms and resumes once the screen is on and
            // the keyguard no longer restricts input; nothing is drawn meanwhile.
            if (isSuspend){
                try{
                    Thread.sleep(100);
                }catch(Exception e){}
                
                if (pm.isScreenOn() && 
                        !km.inKeyguardRestrictedInputMode()){
                   isSuspend = false;
                    
                    resume();
                    gameResume();
                }
            }else{
                // サスペンドチェック
                if (!pm.isScreenOn()){
                    
                    isSuspend = true;
                    gameSuspend();
                    suspend();
                }
                
                
                // Order within a frame: apply any resize, update touch state in gSys, reset its
                // draw list, run the subclass hooks, draw, run audio per frame, wait for the frame
                // time, then swap buffers.
                checkReSize();
                gSys.setClicked();
                gSys.drReset();
                
                gameMainProcs();
                
                gSys.drDraw(g);
                gAp.frameProc();

                interval();
                
                egl.eglSwapBuffers(edpy,surface);
            }
            
            
        }
        
        // Reached when nowRunning is cleared; suspend hooks and image freeing run before EGL is
        // destroyed, while the context is still current.
        gameSuspend();
        suspend();
        
        gSys.freeAllImage();
        
        DestroyOpenGL();
        
        // If neither flag is set, as when surfaceDestroyed stopped the thread, g, gSys and gAp are
        // kept for the next startThread.
        if (activityFinish){
            release();
            ((Activity)c).finish();
        }else if (activityChange){
            release();
            Intent it = new Intent(c,nextActivityClass);
            ((Activity)c).startActivity(it);
            ((Activity)c).finish();
        }
    }
    
    
    /**
     * Order of the subclass hooks within one frame.
     */
    protected void gameMainProcs(){
        gameBefore();
        gameMath();
        gamePaint();
        gameAfter();
    }
    
    
    //******************************************************************************
    //  release
    //******************************************************************************
    private void release(){
        
        // After these fields are cleared, onTouchEvent ignores further events.
        gSys.releaseAllImage();
        
        gSys = null;
        g = null;
        gAp = null;
    }

    //******************************************************************************
    //  resume
    //******************************************************************************
    private void resume(){
        gAp.resume();
    }

    //******************************************************************************
    //  suspend
    //******************************************************************************
    private void suspend(){
        gAp.suspend();
    }
    
    //******************************************************************************
    //  exit
    //******************************************************************************
    public void exit(){
        
        // The loop ends after the current frame; run then releases resources and finishes the
        // Activity.
        nowRunning = false;
        
        activityFinish = true;
    }

    //******************************************************************************
    //  changeActivity
    //******************************************************************************
    public void changeActivity(Class<?> clazz){
        
        // The loop ends after the current frame; run then starts clazz and finishes the current
        // Activity.
        nowRunning = false;
        
        activityChange = true;
        
        nextActivityClass = clazz;
    }
    
    //******************************************************************************
    //  initDatas
    //******************************************************************************
    private void initDatas(){
        if (!isInitDatas){
            g = new HpLib_Graphics();
            gSys = new HpLib_GSystem(c,fps);
            gAp = new HpLib_Audio(c,gSys);
            
            // The image list is set up before gSys is handed to the Activity together with this
            // view.
            gSys.initImageList();
            ((HpLib_Activity)c).setGSystem(this,gSys);
            
            isInitDatas = true;
        }
    }
    
    //******************************************************************************
    //  checkReSize
    //******************************************************************************
    private void checkReSize(){
        // Passes both the surface size and the base size so g can work out scale and origin; the
        // flag is cleared only after g.init has run.
        if (resize){
            g.init(width,height,baseWidth,baseHeight);
            resize = false;
        }
    }
    
    //******************************************************************************
    //  *Initialize
    //******************************************************************************
    public abstract void gameInit();
    
    //******************************************************************************
    //  *Resume
    //******************************************************************************
    public abstract void gameResume();
    
    //******************************************************************************
    //  *Before
    //******************************************************************************
    public abstract void gameBefore();
    
    //******************************************************************************
    //  *Math
    //******************************************************************************
    public abstract void gameMath();

    //******************************************************************************
    //  *Paint
    //******************************************************************************
    public abstract void gamePaint();

    //******************************************************************************
    //  *After
    //******************************************************************************
    public abstract void gameAfter();
    
    //******************************************************************************
    //  *Suspend
    //******************************************************************************
    public abstract void gameSuspend();
    
    /**
     * Surface size written by surfaceChanged and passed to g by checkReSize.
     */
    private int width;
    private int height;



    //******************************************************************************
    //  startInterval
    //******************************************************************************
    private void startInterval(){
        // With 30 fps, delta is 1000/30 = 33 ms; with 0 or less fps it stays at 50 ms, about 20
        // frames per second.
        startTime = System.currentTimeMillis();
        delta = 50;
        if (fps > 0){
            delta = 1000/fps;
        }
    }

    //******************************************************************************
    //  interval
    //******************************************************************************
    private void interval(){

        long nowTime = System.currentTimeMillis();

        // Time spent on this frame since startTime was last set.
        long usedTime = nowTime - startTime;

        // If the clock went backward, the frame is treated as having used its whole time, so there
        // is no sleep.
        if (usedTime < 0){
            usedTime = delta;
        }

        // usedTime is capped at delta, so waitTime is never negative: with delta 33 and a 20 ms
        // frame the thread sleeps 13 ms, and a 40 ms frame gives no sleep.
        if (usedTime >= delta) usedTime = delta;

        int waitTime = (int)(delta-usedTime);

        if (waitTime>0){

            try{

                Thread.sleep(waitTime);
            }
            catch(Exception e){
            }
        }

        // Adds the full frame time, sleep included; ten 33 ms frames sum to 330 and give lastFps =
        // 10 * 1000 / 330 = 30.
        fpsPoint += (System.currentTimeMillis() - startTime);

        fpsCounter ++;
        if (fpsCounter >= 10){

            lastFps = (fpsCounter*1000)/fpsPoint;

            fpsCounter = 0;
            fpsPoint = 0;
        }

        // Reset after the sleep, so the next measurement covers the next frame's work.
        startTime = System.currentTimeMillis();
    }
    
    //******************************************************************************
    //  InitOpenGL
    //******************************************************************************
    private EGLContext InitOpenGL(){
        
        // Binds an EGL context to the game thread: default display, then a config with 5-6-5
        // colour bits and a 16-bit depth buffer.
        egl = (EGL10)EGLContext.getEGL();

        edpy = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        int[] version = new int[2];

        egl.eglInitialize(edpy,version);

        int[] configSpec = {
                EGL10.EGL_RED_SIZE,5,
                EGL10.EGL_GREEN_SIZE,6,
                EGL10.EGL_BLUE_SIZE,5,
                EGL10.EGL_DEPTH_SIZE,16,
                EGL10.EGL_NONE
        };

        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Only the first config that matches is asked for and used.
        egl.eglChooseConfig(edpy,configSpec,configs,1,numConfigs);
        EGLConfig config = configs[0];
        context = egl.eglCreateContext(edpy, config, EGL10.EGL_NO_CONTEXT, null);
        // Window surface drawn on this view's holder; made current with the context so GL calls on
        // this thread reach it.
        surface = egl.eglCreateWindowSurface(edpy,config,holder,null);
        egl.eglMakeCurrent(edpy,surface,surface,context);
        
        return context;
    }
    
    //******************************************************************************
    //  DestroyOpenGL
    //******************************************************************************
    private void DestroyOpenGL(){
        
        // The context and surface are unbound before they are destroyed, then the display is
        // terminated.
        egl.eglMakeCurrent(edpy, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroySurface(edpy, surface);
        egl.eglDestroyContext(edpy, context);
        
        egl.eglTerminate(edpy);
    }

    
    //******************************************************************************
    //  onTouchEvent
    //******************************************************************************
    public boolean onTouchEvent(MotionEvent event) {
        
        // Touches are ignored until initDatas has created gSys and g, and again after release
        // clears them; the event is always reported as handled.
        if (gSys!=null && g!=null){
            // API level 5 and later take the multi-touch path; the single-touch path below uses
            // slot 0 only.
            if(Build.VERSION.SDK_INT >= 5){
                touchEventMulti(event);
            }else{
            
            
                int action;
                int i,j,max;
                // マルチタッチは未対応

                action = event.getAction();
                switch(action & MotionEvent.ACTION_MASK){
                case MotionEvent.ACTION_DOWN:
                    for(j=0;j<1;j++){

                        if (gSys.mTouch[j] < 0 ){
                            // Converts screen pixels to base coordinates: with screenScale 2 and
                            // orgX 10, x = 100 becomes 100 / 2 - 10 = 40.
                            gSys.touchesBegan(j,0,(int)(event.getX()/g.screenScale - g.orgX),
                                    (int)(event.getY()/g.screenScale - g.orgY ) );
                            break;
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    max = 1;

                    for (i=0; i < max; ++i) {
                        for(j=0;j<1;j++){
                            gSys.touchesMoved(j,(int)(event.getX( )/g.screenScale - g.orgX),(int)(event.getY()/g.screenScale - g.orgY) );
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    for(j=0;j<1;j++){
                        gSys.touchesCancelled(j);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    for(j=0;j<1;j++){
                        gSys.touchesEnded(j,0,(int)(event.getX()/g.screenScale - g.orgX),(int)(event.getY()/g.screenScale - g.orgY) );
                        }
                    break;
                }
            }
        }

        return  true;
    }
    //******************************************************************************
    //  touchEventMulti
    //******************************************************************************
    private void touchEventMulti(MotionEvent event){
        int max;
        int action,index,i,j;

        action = event.getAction();
        action &= MotionEvent.ACTION_MASK;

        // Index of the pointer that went down or up, taken from the action bits.
        index = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;

        max = event.getPointerCount();
        switch(action){
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:

            // A new pointer takes the first of five slots whose mTouch value is below 0; if all
            // five are taken, the touch is dropped.
            for(j=0;j<5;j++){
                if (gSys.mTouch[j] < 0 ){
                    gSys.touchesBegan(j,event.getPointerId(index),(int)(event.getX(index)/g.screenScale - g.orgX),
                            (int)(event.getY(index)/g.screenScale - g.orgY ) );
                    break;
                }
            }
            break;
        case MotionEvent.ACTION_MOVE:

            // Each pointer in the event updates the slot that holds its id.
            for (i=0; i < max; ++i) {
                for(j=0;j<5;j++){
                    if (gSys.mTouch[j] == event.getPointerId(i)){
                        gSys.touchesMoved(j,(int)(event.getX(i)/g.screenScale - g.orgX),(int)(event.getY(i)/g.screenScale - g.orgY)  );
                    }
                }
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            for(j=0;j<5;j++){
                // When the event carries a single pointer, every slot is cancelled, not only the
                // one matching the id.
                if (gSys.mTouch[j] == event.getPointerId(index) || max <= 1){
                    gSys.touchesCancelled(j);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:

            for(j=0;j<5;j++){

                // With a single pointer left, every one of the five slots gets touchesEnded with
                // that pointer's id and position, whatever the slot holds.
                if (gSys.mTouch[j] == event.getPointerId(index) ||max <= 1){

                    gSys.touchesEnded(j,event.getPointerId(index),(int)(event.getX(index)/g.screenScale - g.orgX),(int)(event.getY(index)/g.screenScale - g.orgY) );
                }

            }
            break;
        }

    }
    
    //******************************************************************************
    //  startBrowser
    //******************************************************************************
    public void startBrowser(String subUrl){
        // Opens the given URI with an ACTION_VIEW intent started from the view's context, and
        // keeps that intent in the public field.
        Uri uri = Uri.parse(subUrl);
        intent = new Intent(Intent.ACTION_VIEW,uri);
        c.startActivity(intent);
    }
}
