/*
 * Keeps the state of one game object: its images, a position that moves toward a target, and a
 * frame-counted animation chosen by priority. Callers size the image array with setImageNumber,
 * fill it with SetImage, supply animeLoop with the frame length of each animation, and call proc
 * once per frame. proc moves the object with moveMath and advances its timer with animeMath.
 * setAnime replaces the current animation only when the new priority is at least nowPri; when a
 * one-shot animation ends, animeMath drops the priority and returns to defaultAnime, or hides the
 * object if deadEnd is set.
 */
package jp.co.cymevan.library;

    //******************************************************************************
    //Java用アニメーションクラス
    //　ゲーム内のオブジェクトやアニメーション処理はこのクラスから派生させて作る
    //　が、あまりカスタマイズ性の無いプログラムではそのまま利用しても良い
    //******************************************************************************
    public class HpLib_Object 
    {
            //オブジェクトに設定されるイメージ
            public HpLib_Image[] image;
            //オブジェクトの主データ
            public boolean active;
            public boolean disp;
            public int kind;
            public float x,  y;
            public int   sizeX,sizeY;
            public int  size;
            public int  height;
            public int  timer;

            public int  loaded;       //実際にアニメーションが読み込まれているかどうか
            //アニメーション用バッファ
            public short[] animeLoop;
            public int   animeNumber;
            public int   animeTimer;
            public boolean autoLoop;
            public boolean deadEnd;
            /**
             * Animation that animeMath returns to when a non-looping animation other than 0 ends;
             * set by setAnimeLoop.
             */
            public int  defaultAnime = 0;
            // スケール調整用
            protected float  animeScale=1.0f;
            private float  animeAlpha=1.0f;
            // 最後に表示した座標を記憶
            public int  lastDrawX;
            public int  lastDrawY;

            public boolean  hide;
            // アニメーション優先度
            public int nowPri;


            public int master;
            public int outTimer;

            /**
             * Bounds the loop in freeImage and is kept equal to the array length by
             * setImageNumber.
             */
            private int maxImageNumber;

            //	移動用
            public int moveSpeed;
            	    // 目的地
                  public float goX, goY;

    //******************************************************************************
    // 機　能：コンストラクタ
    //------------------------------------------------------------------------------    	
        public HpLib_Object()
        {
            init();
        }

    //******************************************************************************
    // 機　能：イメージ数を決定
    // 引　数：
    // 戻り値：
    //------------------------------------------------------------------------------    	
        public void setImageNumber(int imageNumber)
        {
            // The old images are released before the array is replaced. This includes images
            // handed in through SetImage, so an image shared with another object has its bitmap
            // recycled for that object too.
            freeImage();
            maxImageNumber = imageNumber;
            image = new HpLib_Image[imageNumber];

        }

    //******************************************************************************
    // 機　能：開放
    // 引　数：
    // 戻り値：
    //------------------------------------------------------------------------------    	
    public    void release()
    {
        // After image is set to null, setImageNumber must be called again before SetImage or
        // getImage.
        freeImage();
        image = null;
        freeAnime();

        //データ初期化
        active= false;
        disp    = false;
        master  = -1;
        loaded  = -1;

        nowPri = -2;

    }
    //******************************************************************************
    // 機　能：初期化
    //------------------------------------------------------------------------------    	
    public    void    init()
    {
        //データ
        active = false;
        // Objects start visible after init, while release leaves them hidden.
        disp         = true;
        x= 0.f; y=0.f;
        size= 0;
        timer= 0;

        kind   = 0;
        sizeX=sizeY= 0;
        height=0;
        timer   = 0;
        animeNumber=0;	
        animeTimer=0;       //アニメーションタイマー
        lastDrawX=lastDrawY=0;

        autoLoop      = false;
        master         = -1;
        outTimer    = 0;

        loaded        = -1;
        defaultAnime = 0;
        nowPri        = -2;

        deadEnd     =false;

        // A positive speed gives straight-line steps of that many units per frame in moveMath;
        // zero or less gives halving steps.
        moveSpeed = 10;
        goX = goY = 0.0f;
    }

    //******************************************************************************
    // 機　能：画像読み込み
    //------------------------------------------------------------------------------    	
    public void SetImage(HpLib_Image _img,int inum)
    {
        // inum must be below the count passed to setImageNumber, or the array access throws.
        image[inum] = _img;
    }
    //******************************************************************************
    // 機　能：画像開放
    //------------------------------------------------------------------------------    	
    public void    freeImage()
    {
        if (image!=null){
            for(int i=0;i<maxImageNumber;i++){
                if (image[i]!=null){
                    image[i].release();
                    image[i]=null;		
                }
            }
        }
    }
    //******************************************************************************
    // 機　能：画像取得
    //------------------------------------------------------------------------------    	
    public HpLib_Image getImage(int inum)
    {
        return  image[inum];
    }
    //******************************************************************************
    // 機　能：アニメーション種類指定(ループ)
    //------------------------------------------------------------------------------    
    public boolean setAnimeLoop(int setNum)
    {
            // Recording the animation here lets animeMath return to it later; priority -1 lets it
            // replace any animation whose priority is -1 or -2.
            defaultAnime = setNum;
            return setAnime(defaultAnime,true,-1);
    }

    //******************************************************************************	
    // 機　能：アニメーション種類指定
    //------------------------------------------------------------------------------    
    public boolean setAnime(int setNum,int pri)
    {
            return setAnime(setNum,false,pri);
    }

    //******************************************************************************	
    // 機　能：アニメーション種類指定
    //------------------------------------------------------------------------------    
    protected boolean setAnime(int setNum,boolean loop,int pri)
    {
        boolean  ret=false;
        // An equal priority also wins, so a later request at the same level replaces the current
        // one.
        if (pri >=  nowPri){
            nowPri          = pri;
            autoLoop   = loop;
            active      = true;
            // Requesting the animation that is already playing does not restart it and returns
            // false, though the loop flag and priority are still updated.
            if (animeNumber  !=  setNum){

                animeNumber  = setNum;
                // -1 so that the next animeMath increment brings the timer to 0 for the first
                // frame.
                animeTimer     = -1;
                ret = true;
            }
        }
        return ret;
    }
    //******************************************************************************
    // 機　能：アニメーションタイム設定
    //------------------------------------------------------------------------------	
    public int  SetAnimeTime(int count)
    {
        // Wraps count into the current animation's length: with a length of 8, a count of 19 gives
        // 3. A negative count gives a negative result through Java's remainder, and a length of 0
        // throws ArithmeticException.
        animeTimer= count %animeLoop[animeNumber];
        return animeTimer;
    }
    //******************************************************************************
    // 機　能：アニメーションスケール設定
    //------------------------------------------------------------------------------	
    public void  SetAnimeScale(float scale)
    {
        animeScale=scale;
    }
    //******************************************************************************
    // 機　能：アニメーションアルファ設定
    //------------------------------------------------------------------------------	
    public void  SetAnimeAlpha(float alpha)
    {
        animeAlpha = alpha;
    }

    //******************************************************************************
    // 機　能：アニメーション開放
    //------------------------------------------------------------------------------	
    public void  freeAnime()		
    {
        //アニメーション
        animeLoop    = null;
    }

    //******************************************************************************
    // 機　能：データ連結
    //------------------------------------------------------------------------------
    protected static int connectRead(byte[] buf,int index,int size)
    {
        // Reads size bytes from buf starting at index as one big-endian unsigned number: bytes
        // 0x01 and 0x02 with size 2 give 0x0102, that is 258. With size 4 and a first byte of 0x80
        // or above the result wraps to a negative int, and any bytes beyond four shift the earlier
        // ones out.
        int i,n;

        n = 0;
        // 1バイトずつ計算する
        for(i=0;i<size;i++){

            n <<= 8;
            n += Math.abs( buf[index+i] & 0x000000ff);
        }


        return n;
    }

    //******************************************************************************
    // 機　能：アニメーション処理
    //------------------------------------------------------------------------------    	
        public void    proc()
    {
        // Inactive objects neither move nor animate.
        if (active){
            // moveMath finally sets x and y exactly to the target, so this float comparison stops
            // calling it once the target is reached.
            if (goX != x ||
                    goY != y ){

                moveMath(this);

            }
            //アニメーション処理
            animeMath(this);
        }
    }

    //******************************************************************************
    // 機　能：位置を設定
    //------------------------------------------------------------------------------
    public void setPosition(int px,int py)
        {
            x = px;
            y = py;
            goX = x;
            goY = y;
        }

    //******************************************************************************
    // 機　能：移動を設定
    //------------------------------------------------------------------------------
    public void move(int px,int py,int speed)
        {
            moveSpeed = speed;
            goX = px;
            goY = py;
        }

    //******************************************************************************
    // 機　能：移動処理
    //------------------------------------------------------------------------------
    public static void moveMath(HpLib_Object anm)
    {
        // Steps moveSpeed units along the straight line to the target. From (0,0) to (30,40) at
        // speed 10, dist is 50, dx is 6 and dy is 8. proc calls this only when the position
        // differs from the target, so dist is not zero there.
        if (anm.moveSpeed > 0){

            float ax = anm.goX - anm.x;
            float ay = anm.goY - anm.y;
            float dist = (float)Math.sqrt(ax*ax + ay*ay);
            float dx,dy;
            dx = ax * anm.moveSpeed / dist;
            dy = ay * anm.moveSpeed / dist;
            anm.x += dx;
            // Each axis is clamped separately so the last step lands on the target instead of
            // passing it.
            if (dx > 0 && anm.x > anm.goX) anm.x = anm.goX;
            if (dx < 0 && anm.x < anm.goX) anm.x = anm.goX;
            anm.y += dy;
            if (dy > 0 && anm.y > anm.goY) anm.y = anm.goY;
            if (dy < 0 && anm.y < anm.goY) anm.y = anm.goY;

        }else{
            // Without a speed, each call moves half of the remaining distance: x going from 0 to
            // 10 passes 5, 7.5, 8.75 and 9.375, where the gap falls under 1 and x snaps to 10.
            anm.x = (anm.goX + anm.x)/2;
            anm.y = (anm.goY + anm.y)/2;
            if (Math.abs(anm.goX - anm.x) < 1.0f &&
            Math.abs(anm.goY - anm.y) < 1.0f) {
                anm.x = anm.goX;
                anm.y = anm.goY;
            }
        }
    }

    //******************************************************************************
    // 機　能：アニメーション処理
    //------------------------------------------------------------------------------    	
    public static void animeMath(HpLib_Object anm)
    {
        // The timer is increased first, so after setAnime sets it to -1 an animation of length 4
        // shows the timer values 0 to 3 and ends when the timer reaches 4.
        anm.animeTimer++;
        if(anm.animeLoop[anm.animeNumber] <=  anm.animeTimer ){

            // A deadEnd object is switched off and hidden at the end of its animation instead of
            // looping or returning to the default.
            if (anm.deadEnd){
                anm.active = false;
                anm.disp     = false;
            }else{
                //アニメーションループがオンかオフか
                if (anm.animeNumber!=0 &&	!anm.autoLoop){
                    
                    // Dropping the priority to -1 before setAnimeLoop lets the default animation
                    // pass the priority check in setAnime, whatever priority the finished
                    // animation had.
                    anm.nowPri            = -1;
                    anm.setAnimeLoop(anm.defaultAnime);
                }else{
                    // Animation 0 and looping animations restart from the first frame.
                    anm.animeTimer = 0;
                }

            }

        }
    }
}
