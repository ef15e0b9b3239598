/*
 * Runtime helper for an Android OpenGL ES game: it loads packed resource files into numbered slots
 * and slices entries out of them, turns bitmaps into GL textures, tracks up to five touch points,
 * latches key presses, and reads and writes save files. Textures are tracked in a doubly linked
 * list built from a fixed pool, so they can be deleted or re-uploaded together. Raw touch events
 * set pending flags; setClicked publishes them once per frame to the public arrays that the
 * rectangle hit tests read. initImageList must run before any image is created, and setGL before
 * any texture work.
 */
package jp.co.cymevan.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.view.KeyEvent;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class HpLib_GSystem {
	/**
	 * Supplies resources, the package name and the private files directory to the loaders and save
	 * routines.
	 */
	private Context context;
	/**
	 * Set by setGL; every texture upload and delete goes through it, so it must be current on the
	 * calling thread.
	 */
	private GL10 gl;
	public Random rnd;
	
	protected int libVersion;
	/**
	 * Capacity of the image pool; entryImageList never hands out slot 0, so at most
	 * imageListLength-1 images are tracked.
	 */
	protected int imageListLength;
	public boolean isEnableTouch = true;
	/**
	 * Stays null until setExFile succeeds; getLoadResourceBuffer reads from it only when no
	 * drawable resource matches the name.
	 */
	public ZipResourceFile	expansionFile;
	
	public static final int TOUCH_MAX = 5;		// タッチポイントの最大数
	/**
	 * Pointer id owning each touch slot; -1 marks a free slot, which touchesEnded and
	 * touchesCancelled ignore.
	 */
	protected int mTouch[] = new int[TOUCH_MAX];
	
	/**
	 * Pending gesture flags written by the touch callbacks; setClicked copies them to the public
	 * ppClicked/ppFlicked/ppReleased arrays and clears them, so each gesture is visible for
	 * exactly one frame.
	 */
	private boolean ppClick[] = new boolean[TOUCH_MAX];
	private boolean ppFlick[] = new boolean[TOUCH_MAX];
	private boolean ppRelease[] = new boolean[TOUCH_MAX];
	public boolean ppClicked[] = new boolean[TOUCH_MAX];
	public boolean ppFlicked[] = new boolean[TOUCH_MAX];
	public boolean ppReleased[] = new boolean[TOUCH_MAX];
	/**
	 * Start time in milliseconds of the active touch; 0 means no touch is active, which checkTouch
	 * and the start/touch rectangle checks rely on.
	 */
	public long ppTimer[] = new long[TOUCH_MAX];
	/**
	 * Sx/Sy hold the start point, Ex/Ey the latest point, OldX/OldY the point before it, and Mx/My
	 * the summed movement since the start.
	 */
	public int ppSx[] = new int[TOUCH_MAX];
	public int ppSy[] = new int[TOUCH_MAX];
	public int ppEx[] = new int[TOUCH_MAX];
	public int ppEy[] = new int[TOUCH_MAX];
	public int ppOldX[] = new int[TOUCH_MAX];
	public int ppOldY[] = new int[TOUCH_MAX];
	/**
	 * Release coordinates of the last click in each slot, tested by checkClickRect.
	 */
	public int ppClickX[] = new int[TOUCH_MAX];
	public int ppClickY[] = new int[TOUCH_MAX];
	/**
	 * Index of the touch slot matched by the most recent successful check call.
	 */
	public int ctPP = 0;
	/**
	 * Filled by checkStartRectMulti with slot indexes; only the first ppNowNumber entries are
	 * valid.
	 */
	public int ppNow[] = new int[TOUCH_MAX];
	public int ppNowNumber = 0;
	public int ppMx[] = new int[TOUCH_MAX];
	public int ppMy[] = new int[TOUCH_MAX];

	private HpLib_ImageList[] imageList;
	private HpLib_ImageList startIList;
	private HpLib_ImageList endIList;
	
	public float fps = 20;
	
	/**
	 * RGB per debug rectangle kind: 0 for touch tests, 1 for click tests, 2 for push tests and 3
	 * for start tests, as passed to drSet.
	 */
	private static final int drCol[][] = { {0,120,255},{255,60,60},{200,180,0},{0,255,90} };
	
	
	/**
	 * button holds one-shot key bits that getKeyPadState clears when read; pressing holds the bits
	 * of keys currently held.
	 */
	private int button;
	private int pressing;
	/**
	 * Set by keyPressed once a mapped key arrives; until then getKeyPadState ignores button.
	 */
	private boolean fPBtn;
	private boolean isGrayScale;

	/**
	 * Bit flags combined into button and pressing; callers test them against getKeyPadState.
	 */
	public final int pushLeft	= 1<<16;
	public final int pushUp		= 1<<17;
	public final int pushRight	= 1<<18;
	public final int pushDown	= 1<<19;
	public final int pushStart	= 1<<20;
	public final int pushBack	= 1<<24;
	public final int pushMenu	= 1<<25;
	
	private boolean drCheck = false;
	public  int RESDEV_HPLIB_EVENT = 64;
	/**
	 * Slot count for the parallel resource arrays below, so valid slot numbers are 0 to 67.
	 */
	private static final int RESDEV_MAX = 68;
	public byte[][] resourceData = new byte[RESDEV_MAX][];				// データ軍
	public int[] resourceNumber = new int[RESDEV_MAX];					// ナンバー
	/**
	 * Per entry, [offset into resourceData, length] for the slot.
	 */
	public int[][][] resourcePos = new int[RESDEV_MAX][][];				// ポジション
	public String[][] resourceName = new String[RESDEV_MAX][];			// ファイル名軍
	public int[] resourceFileSize = new int[RESDEV_MAX];
	
	/**
	 * Count of debug rectangles recorded since drReset; each drRect row is {color kind, x, y,
	 * width, height}.
	 */
	private int drRectNumber;
	private int drRect[][] = new int[256][5];
	
	/**
	 * Release within clickTime ms that moved less than clickPremissible px counts as a click; a
	 * release within tapTime ms sets the release flag.
	 */
	public int clickTime = 500;						// クリック判定時間
	public int clickPremissible = 20;				// クリック判定移動値
	public int tapTime = 750;
	/**
	 * Index 0 and 1 receive the start and end times of the last release that was within tapTime.
	 */
	private long[] checkInteger = new long[5];
	
	

	public HpLib_GSystem( Context nContext, float fps ){
		super();
		this.context = nContext;
		this.fps = fps;
		isGrayScale = false;
		imageListLength = 512;
		rnd = new Random();
		rnd.setSeed( System.currentTimeMillis() );
		libVersion = 1;
		
		// Every slot starts free so end or cancel events before any touchesBegan do nothing.
		for( int i = 0;i < TOUCH_MAX;i++ ){
			mTouch[i] = -1;
		}
		
		expansionFile = null;
	}
	
	protected void setGL( GL10 gl ){
		this.gl = gl;
	}
	
	public int getMTouch(int idnum){
		return mTouch[idnum];
	}

	public void setLibVersion( int version ){		
		libVersion = version;
	}
	
	// リソースデータの読み込み系
	public byte[] getLoadResourceBuffer( String fileName ){
		byte[] rBuf;
		InputStream is = null;
		try{
			// Looks the name up as a drawable; 0 means no such resource.
			int id = context.getResources().getIdentifier( fileName, "drawable", context.getPackageName() );
			// With no resource and a mounted expansion file, reads "<name>.bin" from the zip; an
			// unknown name without an expansion file makes openRawResource throw, and the catch
			// below turns that into null.
			if( id == 0 && expansionFile != null ){
				is = expansionFile.getInputStream( fileName + ".bin" );
			}else{
				is = context.getResources().openRawResource(id);
			}
			// Each read call asks for at most 307200 bytes.
			int overSize = 307200;		// 一度に読み込むサイズ
			
			// The buffer is sized once from available(); a size of 0 returns null.
			int dataSize = is.available();
			if( dataSize > 0 ){
				rBuf = new byte[dataSize];
				int readSize = 0;
				int ret = 0;
				// Advances by the count each read actually returned; e.g. 700000 bytes are
				// requested as 307200, 307200, then 85600. End of stream stops the loop early and
				// leaves the rest zero.
				while( readSize < dataSize ){
					int tmpSize = overSize;
					if( readSize+tmpSize > dataSize ){
						tmpSize = dataSize - readSize;
					}
					ret = is.read( rBuf, readSize, tmpSize ); 
					if( ret < 0 ){
						break;
					}
					readSize += ret;	
				}
				is.close();
			}else{
				rBuf = null;
				is.close();
			}
		}catch( IOException e1 ){
			rBuf = null;
			try{
				is.close();
			}catch( Exception e2 ){
			}
		}catch( Exception e ){
			rBuf = null;
			try{
				is.close();
			}catch( Exception e2 ){
			}
		}
		
		return rBuf;
	}
	
		
	/**
	 * Reads a whole file by filesystem path into a new array, or returns null when it is empty or
	 * cannot be read.
	 */
	public byte[] getLoadMountBuffer( String fileName ){
		String path = fileName;
		byte[] rBuf;
		InputStream is = null;
		try{
			File f = new File(path);
		    is = new BufferedInputStream( new FileInputStream(f) );
			int overSize = 307200;		// 一度に読み込むサイズ
						
			int dataSize = is.available();
			if( dataSize > 0 ){
				rBuf = new byte[dataSize];
				// 大きい場合は分割して読む
				if( dataSize > overSize ){
					for( int i = 0;i < dataSize / overSize; i++ ){
						is.read( rBuf, i * overSize, overSize );
					}
				}
				is.read( rBuf, dataSize / overSize * overSize, dataSize % overSize );
				is.close();
			}else{
				rBuf = null;
				try{
					is.close();
				}catch( Exception e2 ){
				}
			}
		}catch( IOException e1 ){
			rBuf = null;
			try{
				is.close();
			}catch( Exception e2 ){
			}
		}catch( Exception e ){
			rBuf = null;
			try{
				is.close();
			}catch( Exception e2 ){
			}
		}
		return rBuf;
	}
	
	/**
	 * Joins path and name with "/" and parses the bytes with the unnamed layout of
	 * setResourceData; false only when nothing could be read.
	 */
	public boolean loadMountData( int resdevNumber, String filePath, String fileName ){
		byte[] ip = getLoadMountBuffer( filePath +"/"+ fileName );
		if( ip == null )return false;		
		return setResourceData( resdevNumber, ip );
	}
	
	public boolean loadResourceData( int resdevNumber, String fileName ){		// filePath = resDataXXX	fileName = resDataXXX.bin
		byte[] ip = getLoadResourceBuffer(fileName);
		if( ip == null )return false;
		return setResourceData( resdevNumber, ip );
	}
	
	/**
	 * Same as loadResourceData but parses the named layout of setResourceData2, so entries can be
	 * found by getResouceDataNumber.
	 */
	public boolean loadResourceData2( int resdevNumber, String fileName ){		// filePath = resDataXXX	fileName = resDataXXX.bin
		byte[] ip = getLoadResourceBuffer(fileName);
		if( ip == null )return false;
		return setResourceData2( resdevNumber, ip );
	}
	
	/**
	 * Layout: 4-byte big-endian data size, 2-byte entry count N, N pairs of 4-byte offset and
	 * 4-byte length, then the data block that offsets refer to. Returns true whenever parsing does
	 * not throw.
	 */
	public boolean setResourceData( int resdevNumber, byte[] resourceBuffer ){

		// Clearing first leaves resourceName null, so this slot has no names for lookup.
		resFree( resdevNumber );
		resourceFileSize[resdevNumber] = ConnectRead( resourceBuffer, 0, 4 );		// resFreeの後がいいね
		resourceData[resdevNumber] = new byte[resourceFileSize[resdevNumber]];
		// Masking keeps the count in 0 to 65535.
		resourceNumber[resdevNumber] = ConnectRead( resourceBuffer, 4, 2 )& 0xffff;		// データ内容個数
		resourcePos[resdevNumber] = new int[resourceNumber[resdevNumber]][2];
		for( int i = 0;i < resourceNumber[resdevNumber];i++ ){
			// Entry i occupies bytes 6+8i to 13+8i; with N = 3 the table ends at byte 29 and data
			// starts at 30.
			resourcePos[resdevNumber][i][0] = ConnectRead( resourceBuffer, i*8+6, 4 );
			resourcePos[resdevNumber][i][1] = ConnectRead( resourceBuffer, i*8+6+4, 4 );
		}
		// Copies everything after the table, so the declared size must be at least that many bytes
		// or arraycopy throws IndexOutOfBoundsException.
		System.arraycopy( resourceBuffer, resourceNumber[resdevNumber]*8+6, resourceData[resdevNumber], 0, resourceBuffer.length-(resourceNumber[resdevNumber]*8+6) );
		System.gc();
		
		
		return true;
	}
	
	/**
	 * データ名付きのリソースデータを設定する
	 * @param resdevNumber
	 * @param resourceBuffer
	 * @return
	 */
	public boolean setResourceData2( int resdevNumber, byte[] resourceBuffer ){
		int i1;
		int i2 = 0;
		String mStr;
		byte mData[];
		int mPos = 0;
		int mLength = 0;
		
		resFree( resdevNumber );
		resourceNumber[resdevNumber] = ConnectRead( resourceBuffer, mPos, 2 ) & 0xffff;											// データ個数
		mPos += 2;
		resourcePos[resdevNumber] = new int[resourceNumber[resdevNumber]][2];
		resourceName[resdevNumber] = new String[resourceNumber[resdevNumber]];	
		
		for( i1 = 0;i1 < resourceNumber[resdevNumber];i1++ ){									// データ名取得
			// A name is 0 to 255 bytes; e.g. length 3 followed by three bytes yields a 3-byte name
			// and moves mPos by 4.
			mLength = ConnectRead( resourceBuffer, mPos, 1 );	// byte単位(最大255)
			mPos++;
			mData = new byte[mLength];															// 仮読み込みバッファ生成
			for( i2 = 0;i2 < mLength;i2++ ){													// 仮読み込み処理
				mData[i2] = (byte)ConnectRead( resourceBuffer, mPos++, 1 );						// バッファにデータ格納
			}
			// Decodes with the platform default charset.
			mStr = new String( mData );															// 文字列に変換							
			resourceName[resdevNumber][i1] = mStr;												// 格納
		}
		
		resourceFileSize[resdevNumber] = ConnectRead( resourceBuffer, mPos, 4 );				// データサイズ読み込み
		mPos += 4;
		resourceData[resdevNumber] = new byte[resourceFileSize[resdevNumber]];
				
		for( i1 = 0;i1 < resourceNumber[resdevNumber];i1++ ){
			resourcePos[resdevNumber][i1][0] = ConnectRead( resourceBuffer, mPos, 4 );			// データ位置
			resourcePos[resdevNumber][i1][1] = ConnectRead( resourceBuffer, mPos+4, 4 );		// データ長さ
			mPos += 8;
		}
		// Copies exactly the declared size, unlike setResourceData, which copies the whole
		// remainder of the buffer.
		System.arraycopy( resourceBuffer, mPos, resourceData[resdevNumber], 0, resourceFileSize[resdevNumber] );
		
		System.gc();
		
		
		return true;
	}

	/**
	 * Empties one slot so its arrays can be collected; later lookups on it return -1 or null.
	 */
	public void resFree( int resdevNumber ){
		resourceData[resdevNumber] = null;
		resourceNumber[resdevNumber] = 0;
		resourcePos[resdevNumber] = null;
		resourceName[resdevNumber] = null;
		resourceFileSize[resdevNumber] = 0;
		System.gc();
	}
	
	/**
	 * Linear, case-sensitive search returning the first matching index; -1 when the slot has no
	 * names or nothing matches.
	 */
	public int getResouceDataNumber( int resdevNumber, String resDataName ){
		if( resourceName[resdevNumber] == null ){
			return -1;
		}
		for( int i = 0;i < resourceNumber[resdevNumber];i++ ){
			if( resourceName[resdevNumber][i].equals(resDataName) ){
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns a fresh copy of one entry; null when the slot is empty or dataNumber is at or past
	 * the entry count.
	 */
	public byte[] getResourceDataBuffer( int resdevNumber, int dataNumber ){
		if( resourceData[resdevNumber] == null )return null;
		if( dataNumber >= resourceNumber[resdevNumber] )return null;
		byte[] mData = new byte[resourcePos[resdevNumber][dataNumber][1]];
		System.arraycopy( resourceData[resdevNumber], resourcePos[resdevNumber][dataNumber][0], mData, 0, resourcePos[resdevNumber][dataNumber][1] );

		return mData;
	}
	
	/**
	 * Reads byteSize bytes big-endian as unsigned and truncates to int; e.g. 0x01 0x02 gives 258.
	 * Four bytes with the top bit set come back negative.
	 */
	public int ConnectRead( byte[] resourceData, int pos, int byteSize ){
		long rData = 0;
		for( int i = 0;i < byteSize;i++ ){
			rData = rData<<8;
			rData += (resourceData[pos+i]&0xff);
		}
		
		return (int)rData;
	}
	
	/**
	 * Same big-endian read kept as a long, so up to 8 bytes fit.
	 */
	public long ConnectReadL( byte[] resourceData, int pos, int byteSize ){
		long rData = 0;
		for( int i = 0;i < byteSize;i++ ){
			rData = rData<<8;
			rData += (resourceData[pos+i]&0xff);
		}
		
		return rData;
	}
	
	/**
	 * Reads a 2-byte length prefix then that many bytes; a zero length returns null, matching
	 * ConnectWriteString, which writes 0 for both null and "".
	 */
	public String ConnectReadString( byte[] resourceData, int pos ){
		int strSize = ConnectRead( resourceData, pos, 2 );
		if( strSize == 0 ){
			return null;
		}else{
			byte[] strBuffer = new byte[strSize];
			System.arraycopy( resourceData, pos + 2, strBuffer, 0, strSize );
			return new String( strBuffer );
		}
	}
	
	/**
	 * Writes the low byteSize bytes of data big-endian; e.g. 258 with byteSize 2 writes 0x01 0x02,
	 * and higher bytes are dropped.
	 */
	public void ConnectWrite( int data, byte[] writeData, int pos, int byteSize ){
		for( int i = 0;i < byteSize;i++ ){
			int wData = ( data >> ((byteSize - (i+1)) * 8) ) & 0xff;
			writeData[pos+i] = (byte)wData;
		}
	}

	public void ConnectWriteL( long data, byte[] writeData, int pos, int byteSize ){
		for( int i = 0;i < byteSize;i++ ){
			int wData = (int)(( data >> ((byteSize - (i+1)) * 8) ) & 0xffL);
			writeData[pos+i] = (byte)wData;
		}
	}

	/**
	 * Returns the bytes consumed (2 plus the encoded length) so callers can advance pos; the
	 * prefix counts encoded bytes, not characters.
	 */
	public int ConnectWriteString( String str, byte[] buffer, int pos ){
		if( str == null || str.equals("") ){
			ConnectWrite( 0, buffer, pos, 2);
			return 2;
		}else{
			byte[] strByte = str.getBytes();
			ConnectWrite( strByte.length, buffer, pos, 2);
			System.arraycopy( strByte, 0, buffer, pos + 2, strByte.length );
			return strByte.length + 2;
		}
	}

	// 文字列置き換え関数
	public String strSwap( String baseStr, String a, String b ){
		
		// Rebuilds the string around the first occurrence and rescans from the start each time, so
		// text produced by a replacement is searched again.
		while( true ){
			int fPos = baseStr.indexOf(a);
			if( fPos < 0 ){
				break;
			}
			baseStr = baseStr.substring( 0, fPos ) + b + baseStr.substring( fPos + a.length() );
		}
		
		return baseStr;
	} 
	
	// 文字列埋める系
	public String addSpace( String baseStr, int mSize ){
		// Pads on the right up to mSize measured in encoded bytes, so a multibyte character counts
		// more than once; longer input is returned unchanged.
		byte[] ba = baseStr.getBytes();
		int num = mSize - ba.length;
		for( int i = 0;i < num;i++ ){
			baseStr += " "; 
		}
		return baseStr;
	}
	
	/**
	 * Left-pads the decimal text with spaces up to mSize characters; e.g. 42 with width 5 gives "
	 * 42".
	 */
	public String addSSpace( int data, int mSize ){
		String str = new String( data + "" );
		int num = mSize - str.length();
		for( int i = 0;i < num;i++ ){
			str = " " + str;
		}
		return str;
	}
	
	/**
	 * Left-pads with zeros up to mSize characters; e.g. 7 with width 3 gives "007".
	 */
	public String addZero( int data, int mSize ){
		String str = new String( data + "" );
		int num = mSize - str.length();
		for( int i = 0;i < num;i++ ){
			str = "0" + str;
		}
		return str;
	}

	/**
	 * Caps the value at max; minSave below applies the matching floor.
	 */
	public int maxSave(int valume, int max) {
		if( valume > max ){
			return max;
		}
		return valume;
	}

	public int minSave(int valume, int min) {
		if( valume < min ){
			return min;
		}
		return valume;
	}
	
	// リソースデータ関連
	public HpLib_Image createImage( byte[] buffer, int offset, int length ){
		return createImage( buffer, offset, length, 0 );
	}

	/**
	 * Decodes the bytes, uploads them as a texture and registers the image for rebuilding. option
	 * 0 keeps a copy of the encoded bytes, option 1 keeps the decoded bitmap, and any other value
	 * keeps neither, so remakeImage cannot re-upload it.
	 */
	public HpLib_Image createImage( byte[] buffer, int offset, int length, int option ){
		Bitmap bmp = BitmapFactory.decodeByteArray( buffer, offset, length );
		HpLib_Image image = new HpLib_Image();
		image.createFromBmp( bmp );
		bmp.recycle();
		image.myName = "create from buffer size = "+length;
		image.texID = makeTexture( image.bmp );
		// bmpID 0 stops remakeImage from taking the resource-id path for this image.
		image.bmpID = 0;
		if( option == 0 ){
			image.bmp.recycle();
			image.bmp = null;
			image.bmpBuffer = new byte[length];
			System.arraycopy( buffer, offset, image.bmpBuffer, 0, length );
		}else if( option == 1 ){
			image.bmpBuffer = null;
		}else{
			image.bmp.recycle();
			image.bmp = null;
			image.bmpBuffer = null;
		}
		// -1 when the pool is full; the image then works but is not rebuilt or deleted by the list
		// walks.
		image.listNumber = entryImageList( image );
		
		return image;
	}

	/**
	 * Decodes straight from the slot's data block using the entry's offset and length.
	 */
	public HpLib_Image createResImage( int resdevNumber, int dataNumber ){
		return createImage( resourceData[resdevNumber], resourcePos[resdevNumber][dataNumber][0], resourcePos[resdevNumber][dataNumber][1] );
	}
	
	public HpLib_Image createResIDImage( int id ){
		return createResIDImage( id, true );
	}
	
	public HpLib_Image createResIDImage( String resName ){
		int id = context.getResources().getIdentifier( resName, "drawable", context.getPackageName() );
		return createResIDImage( id, true );
	}
	
	/**
	 * loadOn true records the resource id so remakeImage can reload it; false leaves bmpID 0.
	 */
	public HpLib_Image createResIDImage( int id, boolean loadOn ){
		HpLib_Image image = new HpLib_Image();
		makeResourceImage( image, id, loadOn );
		image.listNumber = entryImageList( image );
		
		return image;
	}
	
	/**
	 * Keeps only the texture and optionally the id; both the bitmap and the buffer are discarded
	 * after upload.
	 */
	private void makeResourceImage( HpLib_Image image, int id, boolean loadOn ){
		Bitmap bmp = BitmapFactory.decodeResource( context.getResources(), id );
		image.createFromBmp( bmp );
		bmp.recycle();
		image.myName = "create from id = "+id;
		image.texID = makeTexture( image.bmp );
		if( loadOn ){
			image.bmpID = id;
		}else{
			image.bmpID = 0;
		}
		image.bmpBuffer = null;
		image.bmp.recycle();
		image.bmp = null;
	}

	/**
	 * Deletes the GL texture when one exists, unlinks the image from the list, then releases it;
	 * gl must be current on the calling thread.
	 */
	public void freeImage( HpLib_Image image ){
		if( image != null ){
			if( image.texID != 0 ){
				int[] textures = new int[1];
				textures[0] = image.texID;
				gl.glDeleteTextures(1, textures, 0);
			}
			deleteImageList( image );
			image.release();
		}
	}
	
	/**
	 * Walks the list between the sentinels and uploads each image again with new texture names,
	 * taking the source in order: kept bitmap, kept encoded bytes, resource id. Images with none
	 * of these keep their old texID.
	 */
	protected void remakeImage(){
		Bitmap bmp;
		HpLib_ImageList list = startIList.next;
		while( list != endIList ){
			if( list.image.bmp != null ){
				list.image.texID = makeTexture( list.image.bmp );
			}else if( list.image.bmpBuffer != null ){
				bmp = BitmapFactory.decodeByteArray( list.image.bmpBuffer, 0, list.image.bmpBuffer.length );
				list.image.createFromBmp( bmp );
				bmp.recycle();
				list.image.texID = makeTexture( list.image.bmp );
				list.image.bmp.recycle();
				list.image.bmp = null;
			}else if( list.image.bmpID != 0 ){
				makeResourceImage( list.image, list.image.bmpID, true );				
			}
			list = list.next;
		}
	}

	/**
	 * Deletes textures but leaves texID values and links in place, so remakeImage can still walk
	 * and rebuild them.
	 */
	protected void freeAllImage(){
		HpLib_ImageList list = startIList.next;
		while( list != endIList ){
			if( list.image.texID != 0 ){
				int[] textures = new int[1];
				textures[0] = list.image.texID;
				gl.glDeleteTextures(1, textures, 0);
			}
			list = list.next;
		}
	}
	
	/**
	 * Releases every tracked image and clears its node's image, which entryImageList treats as a
	 * free slot; links are left as they are.
	 */
	protected void releaseAllImage(){
		HpLib_ImageList list = startIList.next;
		while( list != endIList ){
			list.image.release();
			list.image = null;
			list = list.next;
		}
		
	}
	
	/**
	 * Generates one texture name, binds it on unit 0, uploads mip level 0 from the bitmap, and
	 * sets linear filtering with edge clamping. The texture is left bound.
	 */
	public int makeTexture( Bitmap bmp ){
		int[] textures = new int[1];
		gl.glGenTextures(1, textures, 0 );
		gl.glActiveTexture(GL10.GL_TEXTURE0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR );
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR );
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE );
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE );
		
		return textures[0];
	}
	
	protected void setGrayScale( boolean sw ){
		isGrayScale = sw;
	}
	
	/**
	 * Two sentinel nodes make an empty list when start.next is end; the pool nodes are allocated
	 * up front and linked in as images are added.
	 */
	protected void initImageList(){		// createAppしたら起動したほうが
		startIList = new HpLib_ImageList();
		endIList = new HpLib_ImageList();
		startIList.next = endIList;
		startIList.prev = null;
		endIList.next = null;
		endIList.prev = startIList;
		
		imageList = new HpLib_ImageList[imageListLength];
		for( int i = 0;i < imageListLength;i++ ){
			imageList[i] = new HpLib_ImageList();
		}
	}
	
	/**
	 * Takes the first pool node from index 1 whose image is null and appends it before the end
	 * sentinel, so list order is insertion order; the first image after initImageList gets slot 1.
	 */
	private int entryImageList( HpLib_Image image ){
		// リストの中からひとまず未使用のリストを選ぶ
		int num = 1;
		while( num < imageListLength && imageList[num].image != null ){
			num++;
		}
		if( num >= imageListLength ){
			return -1;
		}
		endIList.prev.next = imageList[num];
		imageList[num].prev = endIList.prev;
		imageList[num].next = endIList;
		endIList.prev = imageList[num];
		
		imageList[num].image = image;
		
		return num;
	}
	
	/**
	 * A negative listNumber means the image was never linked.
	 */
	protected void deleteImageList( HpLib_Image image ){
		if( image.listNumber < 0 ){
			return;
		}
		imageList[image.listNumber].image = null;
		imageList[image.listNumber].prev.next = imageList[image.listNumber].next;
		// prev.next now points at the old next node, so this sets that node's prev back to the
		// removed node's prev.
		imageList[image.listNumber].prev.next.prev = imageList[image.listNumber].prev;
		imageList[image.listNumber].prev = null;
		imageList[image.listNumber].next = null;
		image.listNumber = 0;
	}
	
	/**
	 * Clears this frame's click and release results, e.g. to consume them; flicks stay set.
	 */
	public void ppClr(){
		for( int i = 0;i < TOUCH_MAX;i++ ){
			ppClicked[i] = false;
			ppReleased[i] = false;
		}
	}
	
	/**
	 * Claims slot num for pointer id; the latest point, the previous point and the start point all
	 * become (x, y), movement sums reset and the timer starts.
	 */
	protected void touchesBegan( int num, int id, int x, int y ){
		mTouch[num] = id;
		
		ppSx[num] = x;
		ppSy[num] = y;
		ppOldX[num] = x;
		ppOldY[num] = y;
		ppEx[num] = x;
		ppEy[num] = y;
		ppMx[num] = 0;
		ppMy[num] = 0;
		ppTimer[num] = System.currentTimeMillis();
	}
	
	// ボタン押したときにリセットするタイプなどで使う必要アリ
	protected void clickCancel(){
		// A zero timer makes any later release fail every time test, since now minus 0 is far
		// above the limits, and makes checkTouch see no active touch.
		for( int i = 0;i < TOUCH_MAX;i++ ){
			ppTimer[i] = 0;
		}
	}

	protected void touchesEnded( int num, int id, int x, int y ){
		// Only a slot claimed by touchesBegan is processed.
		if( mTouch[num] >= 0 ){		
			
			// Uses the last moved point, not the release point, for the distance test; e.g. start
			// (100,100), last move (110,95), release after 300 ms gives a click with the defaults.
			if( System.currentTimeMillis() - ppTimer[num] < clickTime ){
				if( Math.abs( ppEx[num] - ppSx[num] ) < clickPremissible ){
					if( Math.abs( ppEy[num] - ppSy[num] ) < clickPremissible ){
						ppClick[num] = true;
						ppClickX[num] = x;
						ppClickY[num] = y;
					}
				}
			}

			ppOldX[num] = ppEx[num];
			ppOldY[num] = ppEy[num];
			ppEx[num] = x;
			ppEy[num] = y;
			ppMx[num] += ppEx[num] - ppOldX[num];
			ppMy[num] += ppEy[num] - ppOldY[num];
			
			// Release is flagged for any touch shorter than tapTime, whatever its movement.
			if( System.currentTimeMillis() - ppTimer[num] < tapTime ){
				ppRelease[num] = true;
				checkInteger[0] = ppTimer[num];
				checkInteger[1] = System.currentTimeMillis();
			}

			// Any difference between the release and start points counts, so a short touch can set
			// both click and flick.
			if( System.currentTimeMillis() - ppTimer[num] < clickTime ){
				if( ppEx[num] != ppSx[num] || ppEy[num] != ppSy[num] ){
					ppFlick[num] = true;
				}
			}

			
			// Frees the slot and zeroes the timer so checkTouch and the rectangle checks stop
			// seeing this touch.
			ppTimer[num] = 0;
			mTouch[num] = -1;
		}
	}

	/**
	 * Shifts the latest point to old and adds the step, so ppMx/ppMy hold the net displacement
	 * from the start.
	 */
	protected void touchesMoved( int num, int x, int y ){
		ppOldX[num] = ppEx[num];
		ppOldY[num] = ppEy[num];
		ppEx[num] = x;
		ppEy[num] = y;
		ppMx[num] += ppEx[num] - ppOldX[num];
		ppMy[num] += ppEy[num] - ppOldY[num];
	}
	
	/**
	 * Frees the slot without setting any gesture flag.
	 */
	protected void touchesCancelled( int num ){
		if( mTouch[num] >= 0 ){
			mTouch[num] = -1;
			ppTimer[num] = 0;
		}
	}
	
	
	/**
	 * Call once per frame after event handling and before the check methods, so each gesture is
	 * reported for exactly one frame.
	 */
	protected void setClicked(){
		for( int i = 0;i < TOUCH_MAX;i++ ){
			ppFlicked[i] = false;
			if( ppFlick[i] ){
				ppFlicked[i] = true;
			}
			ppFlick[i] = false;
			ppClicked[i] = false;
			if( ppClick[i] ){
				ppClicked[i] = true;
			}
			ppClick[i] = false;
			ppReleased[i] = false;
			if( ppRelease[i] ){
				ppReleased[i] = true;
			}
			ppRelease[i] = false;
		}
	}

	public void enableTouch(){
		isEnableTouch = true;
	}

	public void disableTouch(){
		isEnableTouch = false;
	}
	
	/**
	 * Records the debug rectangle even when touch is disabled. Edges are inclusive, so width w
	 * covers sx to sx+w; the lowest matching slot wins and is stored in ctPP.
	 */
	public boolean checkClickRect( int sx, int sy, int sWidth, int sHight ){
		
		if( drCheck ){
			drSet( 1, sx, sy, sWidth, sHight );	
		}
		if( !isEnableTouch )return false;
		for( int i = 0;i < TOUCH_MAX;i++ ){
			
			if( ppClicked[i] ){
				if( ppClickX[i] >= sx &&  ppClickX[i] <= sx + sWidth ){
					if( ppClickY[i] >= sy && ppClickY[i] <= sy + sHight ){
						ctPP = i;
						return true;
					}
				}
			}
		}		
		return false;
	}
	
	/**
	 * True when any slot clicked this frame, storing the first such slot in ctPP.
	 */
	public boolean checkClick(){
		if( !isEnableTouch )return false;
		for( int i = 0;i < TOUCH_MAX;i++ ){
			if( ppClicked[i] ){
				ctPP = i;
				return true;
			}
		}		
		return false;
	}

	/**
	 * True while any touch is active, meaning a nonzero start time.
	 */
	public boolean checkTouch(){
		if( !isEnableTouch )return false;
		for( int i = 0;i < TOUCH_MAX;i++ ){
			if( ppTimer[i] == 0 ){
				continue;
			}
			return true;
		}		
		return false;
	}

	// 部分当たり判定で使う
	public boolean checkPushRect( int px, int py, int sWidth, int sHight, boolean saiseki ){
		if( saiseki ){
		
			int divX = (sWidth * 1 / 10)+5;
			int divY = (sHight * 1 / 10)+5;
			
			px -= divX;
			py -= divY;
			sWidth += (sWidth * 2 / 10)+10;
			sHight += (sHight * 2 / 10)+10;
		}
		
		return checkPushRect( px, py, sWidth, sHight );
	}
	
	/**
	 * Touch enabling is checked per slot inside checkPushRectOne.
	 */
	public boolean checkPushRect( int px, int py, int sWidth, int sHight ){
		if( drCheck ){
			drSet( 2, px, py, sWidth, sHight );	
		}
		
		
		for( int i = 0;i < TOUCH_MAX;i++ ){
			if( checkPushRectOne( i, px, py, sWidth, sHight ) ){
				return true;
			}
		}		
		return false;
	}
	

	/**
	 * True when slot num was released this frame and both its start and release points lie inside
	 * the inclusive rectangle.
	 */
	public boolean checkPushRectOne( int num, int px, int py, int sWidth, int sHight ){
		
		if( !isEnableTouch )return false;
		if( num < 0 || num >= TOUCH_MAX )return false;
		if( ppReleased[num] ){
			if( ppSx[num] >= px ){
				if( ppSx[num] <= px + sWidth ){
					if( ppSy[num] >= py ){
						if( ppSy[num] <= py + sHight ){
							
							if( ppEx[num] >= px ){
								if( ppEx[num] <= px + sWidth ){
									if( ppEy[num] >= py ){
										if( ppEy[num] <= py + sHight ){
											ctPP = num;
											return true;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * True while the touch is active and began inside the rectangle, even if it has since moved
	 * out.
	 */
	public boolean checkStartRectOne( int num, int px, int py, int sWidth, int sHight ){
		if( !isEnableTouch )return false;
		if( num < 0 || num >= TOUCH_MAX )return false;
		if( ppTimer[num] != 0 ){
			if( ppSx[num] >= px ){
				if( ppSx[num] <= px + sWidth ){
					if( ppSy[num] >= py ){
						if( ppSy[num] <= py + sHight ){
							ctPP = num;
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * True while the touch is active and its latest point is inside the rectangle.
	 */
	public boolean checkTouchRectOne( int num, int px, int py, int sWidth, int sHight ){
		if( !isEnableTouch )return false;
		if( num < 0 || num >= TOUCH_MAX )return false;
		if( ppTimer[num] != 0 ){
			if( ppEx[num] >= px ){
				if( ppEx[num] <= px + sWidth ){
					if( ppEy[num] >= py ){
						if( ppEy[num] <= py + sHight ){
							ctPP = num;
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	
	public boolean checkStartRect( int px, int py, int sWidth, int sHight ){
		if( drCheck ){
			drSet( 3, px, py, sWidth, sHight );	
		}
		if( !isEnableTouch )return false;
		for( int i = 0;i < TOUCH_MAX;i++ ){
			if( checkStartRectOne( i, px, py, sWidth, sHight ) ){
				ctPP = i;
				return true;
			}
		}		
		return false;
	}

	public boolean checkTouchRect( int px, int py, int sWidth, int sHight ){
		boolean ret = false;
		if( drCheck ){
			drSet( 0, px, py, sWidth, sHight );	
		}
		for( int i = 0;i < TOUCH_MAX;i++ ){
			if( checkTouchRectOne( i, px, py, sWidth, sHight ) ){
				ctPP = i;
				ret = true;
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns 2 for a click inside, 1 for an active touch currently inside, 0 otherwise. With
	 * debug on, two rectangles are recorded because checkClickRect adds its own.
	 */
	public int checkTouchTapRect( int px, int py, int sWidth, int sHight ){
		if( drCheck ){
			drSet( 0, px, py, sWidth, sHight );	
		}
		if( !isEnableTouch )return 0;
		if( checkClickRect( px, py, sWidth, sHight ) ){
			return 2;		// クリックしてる状態
		}
		for( int i = 0;i < TOUCH_MAX;i++ ){
			if( ppTimer[i] == 0 ){
				continue;
			}
			if( ppEx[i] >= px ){
				if( ppEx[i] <= px + sWidth ){
					if( ppEy[i] >= py ){
						if( ppEy[i] <= py + sHight ){
							ctPP = i;
							return 1;		// タップ状態にある
						}
					}
				}
			}
		}		
		return 0;
	}

	// 範囲内で開始したタッチをスタートタッチ順にppNowへ並べ、その個数を返す
	public int checkStartRectMulti( int px, int py, int sWidth, int sHight ){
		if( !isEnableTouch )return 0;
		int i;
		int j;
		int saveNum;
		int tempNum;
		
		ppNowNumber = 0;
		
		for( i = 0;i < TOUCH_MAX;i++ ){
			if( ppTimer[i] == 0 ){
				continue;
			}
			if( ppSx[i] >= px ){
				if( ppSx[i] <= px + sWidth ){
					if( ppSy[i] >= py ){
						if( ppSy[i] <= py + sHight ){
							saveNum = i;
							for( j = 0;j < ppNowNumber;j++ ){
								if( ppTimer[ppNow[j]] > ppTimer[saveNum] ){
									tempNum = ppNow[j];
									ppNow[j] = saveNum;
									saveNum = tempNum;
								}
							}
							ppNow[j] = saveNum;
							ppNowNumber++;
						}
					}
				}
			}
		}		
		
		return ppNowNumber;
	}
	
	/**
	 * Appends one debug rectangle; drReset empties the list and drDraw draws them.
	 */
	private void drSet( int col, int sx, int sy, int sWidth, int sHight ){
		drRect[drRectNumber][0] = col;
		drRect[drRectNumber][1] = sx;
		drRect[drRectNumber][2] = sy;
		drRect[drRectNumber][3] = sWidth;
		drRect[drRectNumber][4] = sHight;
		drRectNumber++;
	}
	
	protected void drReset(){
		drRectNumber = 0;
	}
	
	/**
	 * Draws each recorded rectangle in its kind's color at alpha 196, then restores alpha 255.
	 */
	protected void drDraw( HpLib_Graphics g ){
		for( int i = 0;i < drRectNumber;i++){
			g.setColor( drCol[drRect[i][0]][0], drCol[drRect[i][0]][1], drCol[drRect[i][0]][2], 196 );
			g.drawRect( drRect[i][1], drRect[i][2], drRect[i][3], drRect[i][4] );
		}
		g.setAlpha( 255 );
	}

	public void setDebugRect( boolean onoff ){
		drCheck = onoff;
	}

	/**
	 * Combines held keys with the latched one-shot bits and clears the latch, so a press shows up
	 * once even if the key was released before this call.
	 */
	public int getKeyPadState(){
		int ret = 0;
		if( fPBtn ){
			ret |= button;
			button = 0;
		}
		ret |= pressing;
		return ret;
	}
	
	public void flushKeyState(){
		button = 0;
		pressing = 0;
	}
	
	/**
	 * Directions accumulate with OR; start, menu and back replace button, dropping any unread
	 * direction bits. Center and Enter both give pushStart, Back and Del both give pushBack, and
	 * other keys are ignored.
	 */
	protected void keyPressed(int keyCode) {		// 押しっぱなしと押した瞬間を分けて考える必要あり

		boolean set = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			button = pushStart;
			pressing |= pushStart;
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			button |= pushLeft;
			pressing |= pushLeft;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			button |= pushRight;
			pressing |= pushRight;
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			button |= pushUp;
			pressing |= pushUp;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			button |= pushDown;
			pressing |= pushDown;
			break;
		case KeyEvent.KEYCODE_MENU:
			button = pushMenu;
			pressing |= pushMenu;
			break;
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_DEL:
			button = pushBack;
			pressing |= pushBack;
			break;
		default:
			set = false;
			break;
		}
		if (set) {
			fPBtn = true;
		}
	}

	/**
	 * Clears only the held bit; a latched press stays until getKeyPadState reads it.
	 */
	protected void keyReleased(int keyCode) {		// 押しっぱなしと押した瞬間を分けて考える必要あり
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
			pressing &= ~pushStart;
			break;
		case KeyEvent.KEYCODE_ENTER:
			pressing &= ~pushStart;
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			pressing &= ~pushLeft;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			pressing &= ~pushRight;
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			pressing &= ~pushUp;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			pressing &= ~pushDown;
			break;
		case KeyEvent.KEYCODE_MENU:
			pressing &= ~pushMenu;
			break;
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_DEL:
			pressing &= ~pushBack;
			break;
		}
	}
		// 戻り値整理系
	
	public int getReturnPos( int timer, int staSpan ) {

		int number = timer / staSpan;
		int rest = timer % staSpan;
		int ret = rest * (1 - number%2) + (staSpan-1-rest)*(number%2);

		return ret;
	}
	
	/**
	 * Replaces the whole file with res; any exception gives false, and close errors are ignored.
	 */
	public boolean SaveDataFile( String fileName, byte[] res ){	// アプリが消されるまで保持するデータ  ./files/ 以下にfileName.savとして保存される
		FileOutputStream fos = null;
		boolean succesFlg = false;
		try{ 
			fos = context.openFileOutput( fileName+".sav", Context.MODE_PRIVATE ); 
			fos.write(res);
			succesFlg = true;
		}catch(Exception e){ 
			succesFlg = false;
		}finally{
			if( fos != null ){
				try{
					fos.close();
				}catch( Exception e ){
				}
			}
		}
		return succesFlg;
	}

	/**
	 * Copies the file into res from the start in 1024-byte reads; a shorter file leaves the tail
	 * of res untouched, and a longer one throws in arraycopy and returns false. A missing file
	 * with erase set zero-fills res and creates the file, returning whether that save worked.
	 */
	public boolean LoadDataFile( String fileName, byte[] res, boolean erase ){
		FileInputStream fin = null;
		String pass;
		boolean ret = false;
		int saveLength = 0;
		byte[] buffer = new byte[1024];
		
		try{
			pass = context.getFilesDir() + "/";
			pass += fileName + ".sav";
			fin = new FileInputStream( pass ); 
			while( true ){
				int length = fin.read( buffer );
				if( length <= 0 )break;
				System.arraycopy( buffer, 0, res, saveLength, length );
				saveLength += length;
			}
			ret = true;
		}catch(FileNotFoundException e ){
			ret = false;
			if( erase ){
				Arrays.fill( res, (byte)0 );
				ret = SaveDataFile( fileName, res );
			}
		}catch(Exception e ){
			ret = false;
		}finally{
			if( fin != null ){
				try{
					fin.close(); 
				}catch( Exception e ){
				}
			}
		}
		return ret;
	}

	/**
	 * Writes one salt byte masked with a constant, then two copies of res, each XORed with the key
	 * bytes cycled from a different start: salt for the first, (salt+100)&0xff for the second.
	 * e.g. an 8-byte key and salt 10 use key index (10+i)%8, then (110+i)%8. These steps run
	 * outside the try, so an empty key with non-empty res throws ArithmeticException to the
	 * caller.
	 */
	public boolean WWSaveDataFile( String fileName, byte[] res, String keys ){
		FileOutputStream fos = null;
		boolean succesFlg = false;
		
		byte[] bKeys = keys.getBytes();
		// A new salt on every save makes the file bytes differ even for identical data.
		byte ukey = (byte)(new SecureRandom().nextInt() & 0xff);
		byte[] eBuffer = new byte[res.length*2+1];
		
		eBuffer[0] = (byte)(ukey ^ 0x6b);
		System.arraycopy(res, 0, eBuffer, 1, res.length);
		System.arraycopy(res, 0, eBuffer, 1+res.length, res.length);
		
		for( int i = 0;i < res.length;i++ ){
			eBuffer[1+i] ^= bKeys[((ukey & 0xff) + i) % bKeys.length];
		}
		for( int i = 0;i < res.length;i++ ){
			eBuffer[1+res.length+i] ^= bKeys[(((ukey + 100) & 0xff) + i) % bKeys.length];
		}
		
		try{ 

			fos = context.openFileOutput(fileName +".wsv", Context.MODE_PRIVATE); 				// 暗号化版
			fos.write(eBuffer);
			succesFlg = true;
		}catch(Exception e){ 
			succesFlg = false;
		}finally{
			if( fos != null ){
				try{
					fos.close();
				}catch( Exception e ){
				}
			}
		}
		return succesFlg;
	}
	
	/**
	 * Expects a file of 2*res.length+1 bytes, undoes the XOR on both copies and accepts the data
	 * only when they match. A wrong key or changed bytes zero-fill res and return false; any
	 * exception returns false.
	 */
	public boolean WWLoadDataFile( String fileName, byte[] res, String keys ){
		FileInputStream fin = null;
		String pass;
		boolean ret = false;
		int saveLength = 0;
		byte[] buffer = new byte[1024];
		
		byte[] bKeys = keys.getBytes();
		
		byte[] dBuffer = new byte[res.length*2+1];
		byte[] cBuffer = new byte[res.length];
		
		
		try{
			pass = context.getFilesDir() + "/";
			pass += fileName +".wsv";
			fin = new FileInputStream( pass ); 
			while( true ){
				int length = fin.read( buffer );
				if( length <= 0 )break;
				System.arraycopy( buffer, 0, dBuffer, saveLength, length );
				saveLength += length;
			}

			// Recovers the salt in the range 0 to 255 by undoing the constant mask.
			int ukey = (dBuffer[0] ^ 0x6b) & 0xff;
			
			for( int i = 0;i < res.length;i++ ){
				dBuffer[1+i] ^= bKeys[((ukey & 0xff) + i) % bKeys.length];
			}
			for( int i = 0;i < res.length;i++ ){
				dBuffer[1+res.length+i] ^= bKeys[(((ukey + 100) & 0xff) + i) % bKeys.length];
			}
			
			// res receives the first copy before the comparison, which is why a mismatch must zero
			// it again.
			System.arraycopy( dBuffer, 1, res, 0, res.length );
			System.arraycopy( dBuffer, 1+res.length, cBuffer, 0, res.length );
			
			if( Arrays.equals(res, cBuffer) ){
				ret = true;
			}else{
				Arrays.fill( res, (byte)0 );
				ret = false;
			}
			
		}catch(Exception e ){
			ret = false;
		}finally{
			if( fin != null ){
				try{
					fin.close(); 
				}catch( Exception e ){
				}
			}
		}
		return ret;
	}
	
	/**
	 * Opens the main expansion zip of the given version with no patch file; on failure the
	 * exception is swallowed and expansionFile keeps its previous value.
	 */
	public void setExFile( int version, Context context ){
		try{
			expansionFile = APKExpansionSupport.getAPKExpansionZipFile(context, version, 0);
		}catch( Exception e ){
			
		}
	}
}
