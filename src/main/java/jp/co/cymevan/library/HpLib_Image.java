/*
 * Holds one image as an ARGB_8888 bitmap whose sides are padded to power-of-two texture sizes from
 * 16 to 2048. It is built either from a text string drawn with a Paint or by copying another
 * bitmap into its top-left corner. width and height keep the real content size, and texWidth and
 * texHeight give the padded size. release recycles the bitmap and clears the ids.
 */
package jp.co.cymevan.library;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

//******************************************************************************
//Java用イメージクラス
//******************************************************************************
public class HpLib_Image {
	
    /**
     * Size of the drawn content in pixels, which can be smaller than the padded bitmap given by
     * texWidth and texHeight.
     */
    public int width;
    public int height;
    public int texWidth;
    public int texHeight;
    public int texID;
    public int listNumber;
    public byte[] bmpBuffer;
    public int bmpID;
    public Bitmap bmp;

    public String myName;
    
//******************************************************************************
// 機　能：イメージ作成(デフォルトコンストラクタ)
//------------------------------------------------------------------------------    	
    public HpLib_Image()
    {

    }
//******************************************************************************
// 機　能：文字列からイメージ作成
//------------------------------------------------------------------------------    	
    public HpLib_Image(String target,Paint tPaint)
    {
        // ascent is negative, so descent minus ascent is the full line height from the top of the
        // tallest glyph to the lowest descender.
        width = (int)tPaint.measureText(target);
        height   = (int)(tPaint.descent() - tPaint.ascent());

        texWidth = getTexSize(width);
        texHeight = getTexSize(height);

        // 作成場所の確保
        if (bmp!=null){
            bmp.recycle();
            bmp=null;
        }
        bmp = Bitmap.createBitmap( texWidth, texHeight,  Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bmp);
        // Drawing at a baseline of -ascent puts the top of the tallest glyphs on row 0 of the
        // bitmap.
        canvas.drawText(target, 0.f, (int)-tPaint.ascent(), tPaint);

        myName = "STR:" + target;
    }
//******************************************************************************
// 機　能：ビットマップからイメージ作成
//------------------------------------------------------------------------------    	
    public void createFromBmp(Bitmap defBitmap)
    {
        width = defBitmap.getWidth();
        height   = defBitmap.getHeight();

        texWidth = getTexSize(width);
        texHeight = getTexSize(height);

        // 作成場所の確保
        if (bmp!=null){
            bmp.recycle();
            bmp=null;
        }
        bmp = Bitmap.createBitmap( texWidth, texHeight,  Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bmp);
        // A null Paint copies the pixels as they are; the padded area to the right and below the
        // source stays transparent.
        canvas.drawBitmap(defBitmap, 0.f, 0.f,null);
    }
//******************************************************************************
// 機　能：イメージ開放
//------------------------------------------------------------------------------    	
    public void release()
    {
        if (bmp != null){

            bmp.recycle();
            bmp= null;
        }

        // Only the bitmap and the ids are cleared; width, height and the texture sizes keep their
        // values.
        texID = 0;
        bmpID  = 0;
        bmpBuffer = null;
    }
//******************************************************************************
// 機　能：テクスチャサイズを取得
//------------------------------------------------------------------------------    	
    private int getTexSize(int size)
    {
        // Doubles from 16 until the value reaches size, stopping at 2048: size 100 gives 16, 32,
        // 64, 128 and returns 128, size 0 returns 16, and size 3000 returns 2048.
        int i = 16;
        for(;i<size; i <<= 1)
        {
            if (i >= 2048){
                break;
            }
        }
        return i;
    }
}		// class END
