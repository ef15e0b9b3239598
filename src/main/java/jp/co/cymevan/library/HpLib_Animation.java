/*
 * Parses a packed byte table into flat short arrays of modules, frames, sprites, actions and a
 * frame sequence, then draws the current frame of the inherited animation state. SetAnimeData,
 * usually through load, must run before drawing or GetFlameRect, because both index the arrays it
 * builds. Drawing maps the action's sequence start plus animeTimer to a frame number, walks that
 * frame's range of sprites, and copies each sprite's module region from the image. Module and
 * sprite positions are multiplied by animeScale while loading, but frame rectangles are scaled
 * only when GetFlameRect reads them.
 */
package jp.co.cymevan.library;

import android.graphics.Rect;

public class HpLib_Animation extends HpLib_Object {

	
	/**
	 * Four values per module, passed to drawRegion as the source region; the third and fourth also
	 * serve as the horizontal and vertical shift for sprite flags 1 and 2.
	 */
	public short[] moduleData = null;
	public byte[] moduleException = null;
	public short[] frameData = null;
	public short[] spriteData = null;
	public short[] actionData = null;
	public short[] sequenceData = null;

	public short moduleExceptionCounter = 0;
	public short moduleCounter = 0;
	public short spriteCounter = 0;
	public short frameCounter = 0;
	public short actionCounter = 0;
	public short sequenceCounter = 0;
	
	private String dataName = "";
	private int dataNumber = 0;
	private String imageName = "";
	private int imageNumber = 0;
	
	public HpLib_Animation(){
		setImageNumber(1);
	}
	
	public void SetImage(HpLib_Image _img){
		super.SetImage(_img, 0);
	}
	
	
	/**
	 * Only action numbers 0 to actionCounter-1 pass, so before any data is loaded (actionCounter
	 * 0) every request returns false.
	 */
	@Override
	protected boolean setAnime(int setA, boolean loop, int pri) {
		
		//アクションが設定内であれば処理
		if( setA  < actionCounter  && setA >= 0 ) 
			return super.setAnime(setA, loop, pri);

		return false;
		
	}
	
	public void setLoadData(String dataName, int dataNumber, String imageName, int imageNumber){
		this.dataName = dataName;
		this.dataNumber = dataNumber;
		this.imageName = imageName;
		this.imageNumber = imageNumber;
	}
	
	
	/**
	 * Uses one resource slot twice: the data file is parsed at the offset recorded for dataNumber
	 * and freed, and only then is the slot reloaded with the image file.
	 */
	public void load(HpLib_GSystem gSys, int resDevNumber){

		gSys.loadResourceData( resDevNumber, dataName );
		SetAnimeData( gSys.resourceData[resDevNumber], gSys.resourcePos[resDevNumber][dataNumber][0] );
		gSys.resFree(resDevNumber);
		
		gSys.loadResourceData( resDevNumber, imageName );
		SetImage( gSys.createResImage( resDevNumber, imageNumber ) );
		gSys.resFree(resDevNumber);
	}
	
	public HpLib_Image getImage(){
		return super.getImage(0);
	}

	
	
	//アニメデータをセット(data=データ,pos=データの開始場所)
	public boolean SetAnimeData(byte[] data, int pos){
		return SetAnimeData(data, pos, this);
	}
	
	/**
	 * Reads every section in file order with tPos as the running cursor, so each section's
	 * position depends on the counts read before it.
	 */
	private static boolean SetAnimeData(byte[] data, int pos, HpLib_Animation ani){
		
		//フリー
		freeAnime(ani);
		
		//ロード
		int tPos = pos;
		
		//モジュールデータ読み込み
		ani.moduleCounter = (short)( connectRead( data, tPos, 1 ) & 0xFF );
		tPos ++;
		// The module count is one unsigned byte, and each module is four single bytes.
		ani.moduleData = new short[ ( ani.moduleCounter & 0xFF ) * 4 ];
		for(int i = 0 ; i < ( ani.moduleCounter & 0xFF ) * 4 ; i ++ ){
			ani.moduleData[i] = (short)connectRead( data, tPos, 1 );
			tPos ++;
		}
		
		//モジュール例外ヒット情報読み込み
		
		ani.moduleExceptionCounter = (short)( connectRead( data, tPos, 1 ) & 0xFF );
		tPos ++;
		for(int i = 0 ; i < ani.moduleExceptionCounter ; i ++ ){
			int x = connectRead( data, tPos, 1 );
			int y = connectRead( data, tPos + 1, 1 );
			// Each exception record is three bytes: module index, field 0-3, and a byte ORed into
			// that field's upper eight bits; e.g. x=2, y=3, byte 1 adds 256 to moduleData[11].
			ani.moduleData[ x * 4 + y ] |= (short)(connectRead( data, tPos + 2 , 1 ) << 8);
			tPos += 3;
		}

		
		
		// Scaling runs after the exception bytes are merged, so the combined values are scaled.
		for(int i = 0 ; i < (( ani.moduleCounter & 0xFF ) * 4) ; i ++ ){
			ani.moduleData[i] *= ani.animeScale;
		}
		
		//フレームデータ読み取り
		ani.frameCounter = (short)( connectRead( data, tPos, 1 ) & 0xFF );
		tPos ++;
		
		// Each frame is eleven bytes in ten slots: a two-byte first sprite index, a signed
		// one-byte sprite count, then two four-byte rectangles at slots 2-5 and 6-9.
		ani.frameData = new short[ ani.frameCounter * 10 ];
		for(int i = 0 ; i < ani.frameCounter ; i ++ ){
			
			ani.frameData[i*10] = (short)connectRead( data, tPos, 2 );
			tPos += 2;
			ani.frameData[i*10+1] = (byte)connectRead( data, tPos, 1 );
			tPos += 1;
			ani.frameData[i*10+2] = (short)connectRead( data, tPos, 1 );
			tPos += 1;
			ani.frameData[i*10+3] = (short)connectRead( data, tPos, 1 );
			tPos += 1;
			ani.frameData[i*10+4] = (short)connectRead( data, tPos, 1 );
			tPos += 1;
			ani.frameData[i*10+5] = (short)connectRead( data, tPos, 1 );
			tPos += 1;
			ani.frameData[i*10+6] = (short)connectRead( data, tPos, 1 );
			tPos += 1;
			ani.frameData[i*10+7] = (short)connectRead( data, tPos, 1 );
			tPos += 1;
			ani.frameData[i*10+8] = (short)connectRead( data, tPos, 1 );
			tPos += 1;
			ani.frameData[i*10+9] = (short)connectRead( data, tPos, 1 );
			tPos += 1;
		}
		
		//スプライトデータを読み取り
		ani.spriteCounter = (short)( connectRead( data, tPos, 2 ) );
		tPos += 2;
		
		// The sprite count is two bytes; each sprite is six bytes: a signed module index, two-byte
		// x and y offsets multiplied by animeScale, and a flag byte.
		ani.spriteData = new short[ ani.spriteCounter * 4];
		for(int i = 0 ; i < ani.spriteCounter ; i ++ ){
			
			ani.spriteData[i*4+0] = (byte)connectRead( data, tPos, 1 );
			tPos ++;
			ani.spriteData[i*4+1] = (short)((short)connectRead( data, tPos, 2 ) * ani.animeScale);
			tPos += 2;
			ani.spriteData[i*4+2] = (short)((short)connectRead( data, tPos, 2 ) * ani.animeScale);
			tPos += 2;
			ani.spriteData[i*4+3] = (byte)connectRead( data, tPos, 1 );
			tPos ++;
			
		}
		
		
		//アクションデータを読み取り
		ani.actionCounter = (short)( connectRead( data, tPos, 1 ) & 0xFF );
		tPos ++;
		
		// Each action is five bytes in six slots: a two-byte start index into sequenceData, then
		// three signed bytes, the first of which becomes animeLoop; slots 4 and 5 stay zero.
		ani.actionData = new short[ ani.actionCounter * 6 ];
		for(int i = 0 ; i < ani.actionCounter ; i ++ ){
			
			ani.actionData[i*6] = (short)connectRead( data, tPos, 2 );
			tPos += 2;
			ani.actionData[i*6+1] = (byte)connectRead( data, tPos, 1 );
			tPos ++;
			ani.actionData[i*6+2] = (byte)connectRead( data, tPos, 1 );
			tPos ++;
			ani.actionData[i*6+3] = (byte)connectRead( data, tPos, 1 );
			tPos ++;
	
		}
		
		
		ani.sequenceCounter = (short)( connectRead( data, tPos, 2 ) );
		tPos += 2;
		
		// The count is the expanded length, while the file holds (frame, repeat) pairs; e.g.
		// (3,2),(5,1) expand to [3,3,5].
		ani.sequenceData = new short[ ani.sequenceCounter ];
		int seqCount = 0 ;
		
		//フレーム番号と繰り返し回数の組を展開
		while(seqCount < ani.sequenceCounter ){
			
			int frame = connectRead( data, tPos, 1 );
			int repeat = connectRead( data, tPos + 1, 1 );
			tPos += 2;
			
			for(int j = 0 ; j < repeat ; j ++ )
				ani.sequenceData[seqCount++] = (short)frame;
			
			
		}
	
		
		
		
		//アクションごとのループ設定を作る
		ani.animeLoop = new short[ani.actionCounter];
		for(int i = 0 ; i < ani.actionCounter; i ++ ){
			ani.animeLoop[i] = ani.actionData[i*6+1];
		}
		
		
		return true;
	}
	
	@Override
	public void freeAnime(){
		freeAnime(this);
		super.freeAnime();
	}
	
	protected static void freeAnime(HpLib_Animation ani){
		ani.moduleData = null;
		ani.moduleException = null;
		ani.frameData = null;
		ani.spriteData = null;
		ani.actionData = null;
		ani.sequenceData = null;
		
		ani.moduleExceptionCounter = 0;
		ani.moduleCounter = 0;
		ani.spriteCounter = 0;
		ani.frameCounter = 0;
		ani.actionCounter = 0;
		ani.sequenceCounter = 0;
		
	}
	
	/**
	 * Returns rectangle col (0 or 1) of the current frame, scaled, or null if no action is set or
	 * animeTimer is negative.
	 */
	public Rect GetFlameRect( int col ){
		
		Rect rc = null ;

		//アニメがセットされているか
		if( animeNumber >= 0 && animeTimer >= 0 ){
			
			rc = new Rect();
			int num = sequenceData[ actionData[ animeNumber * 6 ] + animeTimer ];
			
 			// A stored left or top of 0 means no rectangle, so it yields null.
 			if( frameData[ num * 10 + 2 + col * 4 ] == 0 || frameData[ num * 10 + 3 + col * 4 ] == 0 ){
				rc = null;
			}else{
				rc.left = (int)(frameData[ num * 10 + 2 + col * 4 ] * animeScale) ;
				rc.top = (int)(frameData[ num * 10 + 3 + col * 4 ] * animeScale) ;
				rc.right = (int)(frameData[ num * 10 + 4 + col * 4 ] * animeScale) ;
				rc.bottom = (int)(frameData[ num * 10 + 5 + col * 4 ] * animeScale) ;
			}
		}
		
		return rc;
	}
	
	
	//アニメ描画
	//オフセットを指定して描画
	public void DrawAnimetion( HpLib_Graphics g, int offX, int offY){
		// The overloads without scale draw only when disp is set and hide is clear, and clamp a
		// negative animeTimer to 0, the action's first sequence entry.
		if(disp){
			if(!hide){
				if ( animeTimer < 0 ) animeTimer = 0 ;
				DrawAnimetion(g, offX, offY , 1.0f);
			}
		}
	}
	//アニメ描画
	//オフセットを指定して描画
	public void DrawAnimetion( HpLib_Graphics g, int offX, int offY, float scale){
		// The scale overloads skip that check and the clamp.
		DrawAnimeImage( g, image[0], x, y, offX, offY, null, scale);
	}

	//アニメ描画
	//イメージを指定してオフセットを指定して描画
	public void DrawAnimetion( HpLib_Graphics g, HpLib_Image img, int offX, int offY){
		if(disp){
			if(!hide){
				if ( animeTimer < 0 ) animeTimer = 0 ;
				DrawAnimetion(g, img, offX, offY , 1.0f);
			}
		}
	}
	//アニメ描画
	//イメージを指定してオフセットを指定して描画
	public void DrawAnimetion( HpLib_Graphics g, HpLib_Image img, int offX, int offY, float scale){
		DrawAnimeImage( g, img, x, y, offX, offY, null, scale);
	}

	//アニメ描画
	//座標を指定してオフセットを指定して描画
	public void DrawAnimetion( HpLib_Graphics g, int dx, int dy, int offX, int offY){
		if(disp){
			if(!hide){
				if ( animeTimer < 0 ) animeTimer = 0 ;
				DrawAnimetion(g, dx, dy, offX, offY , 1.0f);
			}
		}
	}
	//アニメ描画
	//座標を指定してオフセットを指定して描画
	public void DrawAnimetion( HpLib_Graphics g, int dx, int dy, int offX, int offY, float scale){
		DrawAnimeImage( g, image[0], dx, dy, offX, offY, null, scale);
	}

	private void DrawAnimeImage( HpLib_Graphics g, HpLib_Image img, float dx, float dy, int offX, int offY, Rect rect, float scale){
		DrawAnimeImage(g, img, dx, dy, offX, offY, rect, this, scale);
	}




	//流用可能な描画メソッド



	private static void DrawAnimeImage( 
			HpLib_Graphics g, HpLib_Image img, float dx, float dy, int offX, int offY, 
			Rect rect, HpLib_Animation ani, float scale){

		//フレームをセット
		int frameID = ani.sequenceData[ ani.actionData[ ani.animeNumber * 6 ] + ani.animeTimer ];

		// Draws the frame's sprites in index order; e.g. first index 12 with count 3 draws sprites
		// 12, 13 and 14.
		for( int i = ani.frameData[ frameID * 10 ] ; i < ani.frameData[ frameID * 10 ] + ani.frameData[ frameID * 10 + 1 ]; i ++ ){

			int moduleID = ani.spriteData[ i * 4 ] * 4;
			
			int flag = ani.spriteData[ i * 4 + 3 ];
			int spNum = i * 4;

			// Any scale other than exactly 1.0 goes through drawRelativeScaleRegion with dx-offX,
			// dy-offY as an extra reference point; flags other than 0, 1 and 2 draw nothing.
			if(scale != 1.0f){
				if( flag == 0 ){
					g.drawRelativeScaleRegion(img, 
							ani.moduleData[ moduleID ], 
							ani.moduleData[ moduleID + 1 ],
							ani.moduleData[ moduleID + 2 ], 
							ani.moduleData[ moduleID + 3 ], 
							ani.spriteData[ spNum + 1 ] + dx - offX, 
							ani.spriteData[ spNum + 2 ] + dy - offY, 
							0, dx - offX, dy - offY, scale);
				}else if( flag == 1 ){
					// Flag 1 moves the destination left by the module width and passes 64; flag 2
					// moves it up by the module height and passes 128.
					g.drawRelativeScaleRegion(img, 
							ani.moduleData[ moduleID ], 
							ani.moduleData[ moduleID + 1 ],
							ani.moduleData[ moduleID + 2 ], 
							ani.moduleData[ moduleID + 3 ], 
							ani.spriteData[ spNum + 1 ] + dx - ani.moduleData[ moduleID + 2 ] - offX, 
							ani.spriteData[ spNum + 2 ] + dy - offY, 
							64, dx - offX, dy - offY, scale);
				}else if( flag == 2 ){
					g.drawRelativeScaleRegion(img, 
							ani.moduleData[ moduleID ], 
							ani.moduleData[ moduleID + 1 ],
							ani.moduleData[ moduleID + 2 ], 
							ani.moduleData[ moduleID + 3 ], 
							ani.spriteData[ spNum + 1 ] + dx - offX, 
							ani.spriteData[ spNum + 2 ] + dy - ani.moduleData[ moduleID + 3 ] - offY, 
							128, dx - offX, dy - offY, scale);
				}
				
			}else{
				
				//描画
				if( flag == 0 ){
					g.drawRegion(img, 
							ani.moduleData[ moduleID ], 
							ani.moduleData[ moduleID + 1 ],
							ani.moduleData[ moduleID + 2 ], 
							ani.moduleData[ moduleID + 3 ], 
							ani.spriteData[ spNum + 1 ] + dx - offX, 
							ani.spriteData[ spNum + 2 ] + dy - offY, 
							0);
				}else if( flag == 1 ){
					g.drawRegion(img, 
							ani.moduleData[ moduleID ], 
							ani.moduleData[ moduleID + 1 ],
							ani.moduleData[ moduleID + 2 ], 
							ani.moduleData[ moduleID + 3 ], 
							ani.spriteData[ spNum + 1 ] + dx - ani.moduleData[ moduleID + 2 ] - offX, 
							ani.spriteData[ spNum + 2 ] + dy - offY, 
							64);
				}else if( flag == 2 ){
					g.drawRegion(img, 
							ani.moduleData[ moduleID ], 
							ani.moduleData[ moduleID + 1 ],
							ani.moduleData[ moduleID + 2 ], 
							ani.moduleData[ moduleID + 3 ], 
							ani.spriteData[ spNum + 1 ] + dx - offX, 
							ani.spriteData[ spNum + 2 ] + dy - ani.moduleData[ moduleID + 3 ] - offY, 
							128);
				}
					
			}
		}
		
		// Keeps the offset-adjusted origin of this draw in the inherited lastDrawX and lastDrawY.
		ani.lastDrawX = (int)(dx - offX);
		ani.lastDrawY = (int)(dy - offY);

	}

	
}
