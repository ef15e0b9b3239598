/*
 * Draws 2D primitives, bitmap images and cached text through OpenGL ES 1.x. The drawing works in
 * logical coordinates of a fixed base size and maps them onto a viewport of any size. resize fixes
 * the projection, the scale factor and the letterbox offsets. The primitive and image draws then
 * convert into that space, adding the origin offset and the clip state kept in fields. Text is
 * rendered to textures that are reused through a most-recently-used cache. setGL must run before
 * init, and init must run before any draw, because those calls create the lists and GL state the
 * draws rely on.
 */
package jp.co.cymevan.library;

import android.graphics.Paint;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * Keeps the per-context drawing state. Every draw method reads the current colour, origin, clip
 * and group fields, so callers set those before drawing.
 */
public class HpLib_Graphics {
	protected HpLib_GSystem		gSys;
	protected GL10				gl;

	/**
	 * The logical design size; resize fits this area inside the viewport while keeping its aspect
	 * ratio.
	 */
	public int 					baseWidth,baseHeight;
	/**
	 * The logical size of the whole viewport, which is the base size widened on one axis by the
	 * letterbox margin.
	 */
	public int					screenWidth,screenHeight;
	/**
	 * The logical offset of the base area inside the screen, which is half of the extra margin on
	 * the widened axis.
	 */
	public int					orgX,orgY;
	/**
	 * Window pixels per logical unit, set by resize; the image and clip paths multiply by it.
	 */
	private float				scale=1.0f;
	public float				screenScale=1.0f;
	/**
	 * The translation resize pushes onto the projection; clearClip reapplies it when it restores
	 * the projection.
	 */
	private float 				defTransX,defTransY;
	private int 				viewportWidth,viewportHeight;

	/**
	 * The accumulated origin set by setOrigin and setTranslate. The modelview matrix carries the
	 * same offset for primitives, but image blits add it by hand.
	 */
	private float				nowAddX,nowAddY;
	/**
	 * The fractional pixel parts of the clip rectangle's window position; drawGraphic shifts
	 * primitive vertices by them.
	 */
	private float				ddaddX,ddaddY;
	/**
	 * Holds up to 100 xyz vertices, enough for circleQ circle points.
	 */
	private float[] 			vertexs=new float[300];
	/**
	 * Holds one RGBA entry for each vertex in vertexs, so 400 floats cover 100 vertices.
	 */
	private float[] 			colors=new float[400];
	/**
	 * The current colour as 0..255 components in R, G, B, A order.
	 */
	private int[]				nowColor={0,0,0,255};
	/**
	 * Per-channel multipliers applied to every draw. colorFilter sets only the first three, so
	 * index 3 stays at the 1.0 set in setGL.
	 */
	private float[]				colorFilter=new float[4];
	private boolean				isGrayScale;
	
	public int					fontSize=24;
	
	private Paint				paint;
	
	private boolean 			clippingNow;
	private float				clipX,clipY,clipW,clipH;
	
	/////////////////////////////////////////////////
	/* ★描画系フラグ */
	/////////////////////////////////////////////////
	public final int LEFT		=0x0000;
	public final int TOP		=0x0000;
	public final int HCENTER	=0x0001;
	public final int VCENTER	=0x0002;
	public final int RIGHT		=0x0004;
	public final int BOTTOM		=0x0008;
	public final int SCALE		=0x0010;
	public final int TILE		=0x0020;
	public final int HFLIP		=0x0040;
	public final int VFLIP		=0x0080;
	
	/////////////////////////////////////////////////
	/* ★文字列描画用設定 */
	/////////////////////////////////////////////////
	private final static int STR_IMAGE_MAX=128;
	/**
	 * The colour and size keys of cached string images, with the most recently used key at index
	 * 0.
	 */
	private ArrayList<String>	strList;
	/**
	 * Runs parallel to strList and holds the strImage slot id for each key at the same index.
	 */
	private ArrayList<Integer>	strImageList;
	/**
	 * Slots of rendered string images, indexed by the id of an strIList node.
	 */
	private HpLib_Image[]		strImage=new HpLib_Image[STR_IMAGE_MAX];
	/**
	 * Sentinels of the slot chain. Nodes between startSIList and endSIList are in use, and nodes
	 * after endSIList are free.
	 */
	private HpLib_ImageList		startSIList,endSIList;
	/**
	 * Slot nodes whose id equals their array index.
	 */
	private HpLib_ImageList[] 	strIList=new HpLib_ImageList[STR_IMAGE_MAX+1];
	

	/////////////////////////////////////////////////
	/* ★byteBufferサイズ */
	/////////////////////////////////////////////////
	private final static int	FBUFF_imgVer=0;
	private final static int	FBUFF_imgCol=1;
	private final static int	FBUFF_grpVer=2;
	private final static int	FBUFF_grpCol=3;

	/**
	 * Capacities in bytes. 32 bytes hold 8 floats for one quad's UVs or corners. 1200 and 1600
	 * bytes exactly fit vertexs and colors.
	 */
	private final static int[]	FBUFF_SIZE={
		32,	
		32,
		1200,
		1600
	};
	/**
	 * Direct native-order buffers shared by all instances. Each slot is refilled on every draw
	 * that uses it.
	 */
	private static ByteBuffer[]	myByteBuffer=new ByteBuffer[FBUFF_SIZE.length];
	private static FloatBuffer[] myFloatBuffer=new FloatBuffer[FBUFF_SIZE.length];
	
	/////////////////////////////////////////////////
	// グループ
	/////////////////////////////////////////////////
	private boolean				isGroupDraw = false;
	/**
	 * The rectangle used to mirror positions for HFLIP and VFLIP while isGroupDraw is set.
	 */
	private int					groupX,groupY,groupW,groupH;


	
	/////////////////////////////////////////////////
	// コンストラクタ
	/////////////////////////////////////////////////
	protected HpLib_Graphics() {
		// This paint renders string bitmaps; setColor and setFont keep it in sync with the current
		// state.
		paint=new Paint();
		paint.setAntiAlias(true);
		
		// FloatBuffer作成
		for (int i = 0; i < FBUFF_SIZE.length; i++){
			// The buffers are direct and in native order so GL can read them without copying.
			myByteBuffer[i] = ByteBuffer.allocateDirect(FBUFF_SIZE[i]);
			myByteBuffer[i].order(ByteOrder.nativeOrder());
			myFloatBuffer[i] = myByteBuffer[i].asFloatBuffer();
		}
	}
	
	
	////////////////////////////////////////////////////////////////////////
	// 初期化
	////////////////////////////////////////////////////////////////////////
	protected void setGL(GL10 gl,HpLib_GSystem g){
		// Stores the context and system that every later draw and texture call goes through.
		this.gl=gl;
		this.gSys=g;

		strList=new ArrayList<String>();
		strImageList=new ArrayList<Integer>();
		startSIList=new HpLib_ImageList();
		endSIList=new HpLib_ImageList();
		for(int i=0; i<STR_IMAGE_MAX+1; i++){
			strIList[i]=new HpLib_ImageList();
			strIList[i].id=i;
		}
		// Builds the chain start → end → node 0 … node 127 → null, so all slots start out free.
		startSIList.prev=null;
		startSIList.next=endSIList;
		endSIList.prev=startSIList;
		endSIList.next=strIList[0];
		strIList[0].prev=endSIList;
		// Each pass links node i to both of its neighbours; node 128 gets a prev link but is cut
		// off by the next line.
		for(int i=1; i<STR_IMAGE_MAX; i++){
			strIList[i-1].next=strIList[i];
			strIList[i].prev=strIList[i-1];
			strIList[i].next=strIList[i+1];
			strIList[i+1].prev=strIList[i];
		}
		strIList[STR_IMAGE_MAX-1].next=null;

		// With all multipliers at 1.0, colours pass through unchanged.
		for(int i=0; i<4; i++) colorFilter[i]=1.0f;
		isGrayScale=false;
		
		clippingNow=false;
	}

	/**
	 * Chooses the axis that fits exactly and widens the other. Example with base 480×800 and
	 * viewport 720×1280: 720/480 = 1.5 is less than 1280/800 = 1.6, so dh = 853.33, orgY = 53/2 =
	 * 26, screenHeight = 854 and scale = 1.5.
	 */
	protected void resize(int w,int h){
		viewportWidth=w;
		viewportHeight=h;
		gl.glViewport(0, 0, w, h);
		
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// The viewport is relatively taller than the base, so the logical height grows.
		if((float)w/baseWidth < (float)h/baseHeight){
			float dh=((float)h*baseWidth)/w;
			orgX=0;
			// The cast applies before the division, so the margin truncates first and then halves
			// by integer division.
			orgY=(int)(dh-baseHeight)/2;
			gl.glOrthof(0, baseWidth, 0, dh, -100f, 100f);
			defTransX=0;
			// Moves the projection origin to the top edge, less the margin, so that drawing with y
			// negated runs downward from the top of the base area.
			defTransY=dh-orgY;
			gl.glTranslatef(defTransX,defTransY,0);
			screenWidth=baseWidth;
			// Adding 0.999 rounds the fractional logical size up.
			screenHeight=(int)(0.999f+dh);
			
			// The width fits exactly in this branch, so its ratio is the pixel scale.
			scale=(float)w/baseWidth;
		}else{
			float dw=((float)w*baseHeight)/h;
			orgX=(int)(dw-baseWidth)/2;
			orgY=0;
			gl.glOrthof(0, dw, 0, baseHeight, -100f, 100f);
			defTransX=orgX;
			defTransY=baseHeight;
			gl.glTranslatef(defTransX,defTransY,0);
			screenWidth=(int)(0.999f+dw);
			screenHeight=baseHeight;

			scale=(float)h/baseHeight;
		}
		screenScale=scale;
		nowAddX=0;
		nowAddY=0;
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}

	/**
	 * baseWidth and baseHeight must be set before resize divides by them.
	 */
	protected void init(int w,int h,int baseW,int baseH){
		baseWidth=baseW;
		baseHeight=baseH;
		resize(w,h);
		
		// clear Color
		gl.glClearColor(1,1,1,1);

		// 各種有効設定
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		// The blend factors expect premultiplied colour, which setGraphicsColor and the image
		// paths produce by multiplying RGB by alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_BLEND);
		gl.glEnable(GL10.GL_POINT_SMOOTH);
	}

	
	////////////////////////////////////////////////////////////////////////
	// 描画系設定
	////////////////////////////////////////////////////////////////////////
	public void setOrigin(int newX,int newY){
		// Turns the absolute origin into a delta from the current one, because glTranslatef
		// accumulates. Y is negated because logical y runs downward.
		float addX = newX - nowAddX;
		float addY = newY - nowAddY;
		nowAddX = newX;
		nowAddY = newY;
		gl.glTranslatef(addX,-addY,0f);
	}
	/**
	 * Shifts the origin relative to its current value. The matrix offset stays in step with
	 * nowAddX and nowAddY.
	 */
	public void setTranslate(int addX,int addY){
		nowAddX += addX;
		nowAddY += addY;
		gl.glTranslatef(addX,-addY,0f);
	}

	public void setColor(int r,int g,int b){
		setColor(r,g,b,nowColor[3]);
	}
	
	public void setAlpha(int a){
		setColor(nowColor[0],nowColor[1],nowColor[2],a);
	}
	
	public void setColor(int r,int g,int b,int a){
		nowColor[0]=r;
		nowColor[1]=g;
		nowColor[2]=b;
		nowColor[3]=a;
		// Packs the colour as ARGB for the text paint; components are expected in 0..255.
		int color=(a<<24)|(r<<16)|(g<<8)|(b<<0);
		paint.setColor(color);
	}
	
	/**
	 * Unpacks an ARGB int into nowColor.
	 */
	public void setColor(int color){
		nowColor[0]=(color>>16)&0xff;
		nowColor[1]=(color>>8)&0xff;
		nowColor[2]=(color>>0)&0xff;
		nowColor[3]=(color>>24)&0xff;
		paint.setColor(color);
	}
	/**
	 * Fills one premultiplied RGBA entry per vertex. Example: colour (255,0,0,128) with filters at
	 * 1 gives about (0.50, 0, 0, 0.50).
	 */
	private void setGraphicsColor(int vertexsCount){
		for(int i=0; i<vertexsCount; i++){
			float alpha = (nowColor[3] / 255.0f);
			colors[i*4+0] = (nowColor[0] / 255.0f) * colorFilter[0] * alpha;
			colors[i*4+1] = (nowColor[1] / 255.0f) * colorFilter[1] * alpha;
			colors[i*4+2] = (nowColor[2] / 255.0f) * colorFilter[2] * alpha;
			// The alpha channel is not multiplied by itself, only by its filter.
			colors[i*4+3] = (nowColor[3] / 255.0f) * colorFilter[3];
		}
	}

	////////////////////////////////////////////////////////////////////////
	// clearColor設定
	////////////////////////////////////////////////////////////////////////
	public void setClearColor(int cr,int cg,int cb){
		// Components are in 0..255, and the clear colour is always opaque.
		gl.glClearColor(cr/255.0f,cg/255.0f,cb/255.0f,1.0f);
	}
	
	/**
	 * Returns an opaque ARGB value.
	 */
	public int getColorOfRGB(int r,int g,int b){
		return (0xff<<24)|(r<<16)|(g<<8)|(b<<0);
	}
	public int getColorOfRGBA(int r,int g,int b,int a){
		return (a<<24)|(r<<16)|(g<<8)|(b<<0);
	}
		
	/**
	 * The filter also multiplies the alpha already applied, in both the primitive and image paths.
	 */
	public void colorFilter(float r,float g,float b){
		this.colorFilter[0]=r;
		this.colorFilter[1]=g;
		this.colorFilter[2]=b;
	}

	/**
	 * Records the flag and hands it to the system object.
	 */
	public void colorGrayScale(boolean isGray){
		this.isGrayScale=isGray;
		this.gSys.setGrayScale(isGray);
	}
	
	
	////////////////////////////////////////////////////////////////////////
	// フォント変更
	////////////////////////////////////////////////////////////////////////
	public void setFont(int size){
		// This sets the size used both to measure strings and to key the string image cache.
		fontSize=size;
		paint.setTextSize(size);
	}
	
	public int stringWidth(String mozi){
		Paint textPaint=getFontPaint();
		return (int)textPaint.measureText(mozi);
	}

	/**
	 * Measures with a fresh paint, so fontSize stays unchanged.
	 */
	public int stringWidth(String mozi,int fSize){
		Paint textPaint=getFontPaint();
		textPaint.setTextSize(fSize);
		return (int)textPaint.measureText(mozi);
	}

	/**
	 * The height spans from the ascent to the descent of the current font size, truncated to int.
	 */
	public int stringHeight(){
		Paint textPaint=getFontPaint();
		return (int) (textPaint.descent() - textPaint.ascent());
	}
	/**
	 * A new paint each call keeps measurement separate from the drawing paint's colour and style.
	 */
	protected Paint getFontPaint(){
		Paint textPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(fontSize);
		return textPaint;
	}

	
	////////////////////////////////////////////////////////////////////////
	// 描画系設定
	////////////////////////////////////////////////////////////////////////
	public void clear(){
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	}
	
	/**
	 * Kind 4 is D_LINE, and 6 floats make two vertices.
	 */
	public void drawLine(float x1,float y1,float x2,float y2){
		vertexs[0] =x1; vertexs[1] =-y1; vertexs[2] =0;
		vertexs[3] =x2; vertexs[4] =-y2; vertexs[5] =0;
		drawGraphic(4,6);
	}
	
	/**
	 * Insets the outline by one unit on each side. The line loop and the corner points then lie
	 * within the given area.
	 */
	public void drawRect(float x0,float y0,float w0,float h0){
		float x = x0 + 1f;
		float y = y0 + 1f;
		float w = w0 - 2f;
		float h = h0 - 2f;
		// Vertices go clockwise around the outline, as GL_LINE_LOOP needs.
		vertexs[0] =x; vertexs[1] =-y; vertexs[2] =0;
		vertexs[3] =x; vertexs[4] =-y-h; vertexs[5] =0;
		vertexs[6] =x+w; vertexs[7] =-y-h; vertexs[8] =0;
		vertexs[9] =x+w; vertexs[10]=-y; vertexs[11]=0;
		drawGraphic(0,12);
	}

	/**
	 * The vertices are ordered top-left, bottom-left, top-right, bottom-right, the zig-zag order
	 * GL_TRIANGLE_STRIP needs for a quad.
	 */
	public void fillRect(float x,float y,float w,float h){
		vertexs[0] =x; vertexs[1] =-y; vertexs[2] =0;
		vertexs[3] =x; vertexs[4] =-y-h; vertexs[5] =0;
		vertexs[6] =x+w; vertexs[7] =-y; vertexs[8] =0;
		vertexs[9] =x+w; vertexs[10]=-y-h; vertexs[11]=0;
		drawGraphic(1,12);
	}
	
	/**
	 * Starts at minus the margin offsets so the whole screen is covered, letterbox margins
	 * included.
	 */
	public void fillAll(){
		fillRect(-orgX,-orgY,screenWidth,screenHeight);
	}
	
	/////////////////////////////////////////////////
	protected final int circleQ=100;

	/**
	 * Samples circleQ points around the circle. The 300 floats exactly fill vertexs.
	 */
	public void drawCircle(float cx,float cy,float r){
		for (int i = 0; i < circleQ; i++) {
			float rad =(float)(Math.PI*2*i/circleQ);
			vertexs[i*3+0]=(float)(cx +Math.cos(rad)*r);
			vertexs[i*3+1]=(float)(-cy +Math.sin(rad)*r);
			vertexs[i*3+2]=2;
		}
		drawGraphic(D_DCIRCLE, circleQ*3);
	}

	public void fillCircle(float cx,float cy,float r){
		for (int i = 0; i < circleQ; i++) {
			float rad =(float)(Math.PI*2*i/circleQ);
			vertexs[i*3+0]=(float)(cx +Math.cos(rad)*r);
			vertexs[i*3+1]=(float)(-cy +Math.sin(rad)*r);
			vertexs[i*3+2]=2;
		}
		drawGraphic(D_FCIRCLE, circleQ*3);
	}
	/////////////////////////////////////////////////
	
	protected final static int D_DRECT		= 0;
	protected final static int D_FRECT		= 1;
	protected final static int D_DCIRCLE	= 2;
	protected final static int D_FCIRCLE	= 3;
	protected final static int D_LINE		= 4;
	/**
	 * Sends vertexs and colors as client arrays with texturing off, then turns texturing back on.
	 * elementNumber/3 is the vertex count that gets coloured.
	 */
	protected void drawGraphic(int kind,int elementNumber){
		setGraphicsColor(elementNumber/3);
		// クリッピング時の端数分だけ頂点をずらす
		for(int i=0; i<elementNumber; i++){
			// Only x and y move by the clip fraction, and y moves opposite because the vertices
			// are stored negated. vertexs is changed in place.
			switch(i%3){
			case 0: 
				vertexs[i] += ddaddX; 
				break;
			case 1: 
				vertexs[i] -= ddaddY; 
				break;
			}
		}
		
		// Without unbinding the texture, the primitive would be tinted by the last bound image.
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		// The whole 300-float array is uploaded, while glDrawArrays reads only the first vertices.
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, makeFloatBuffer(vertexs,FBUFF_grpVer));
		gl.glColorPointer(4, GL10.GL_FLOAT, 0, makeFloatBuffer(this.colors,FBUFF_grpCol));

		gl.glPushMatrix();

		// The outline kinds also draw GL_POINTS at each vertex.
		switch(kind){
		case D_DRECT:
			gl.glDrawArrays(GL10.GL_LINE_LOOP, 0, 4);
			gl.glDrawArrays(GL10.GL_POINTS, 0, 4);
			break;
		case D_FRECT:
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			break;
		case D_DCIRCLE:
			gl.glDrawArrays(GL10.GL_LINE_LOOP, 0, circleQ);
			gl.glDrawArrays(GL10.GL_POINTS, 0, circleQ);
			break;
		case D_FCIRCLE:
			gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, circleQ);
			break;
		case D_LINE:
			gl.glDrawArrays(GL10.GL_LINE_STRIP, 0, 2);
			break;
		}

		gl.glPopMatrix();

		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
	}
	
	/////////////////////////////////////////////////
	// 画像axis描画
	/////////////////////////////////////////////////
	public void drawImage(HpLib_Image img,float px,float py,int drawAxis){
		// Draws at the image's own size.
		drawScaleImage(img, px, py, img.width, img.height, drawAxis);
	}
	public void drawScaleImage(HpLib_Image img,float px,float py,float sw,float sh,int drawAxis){
		// Computes img_dx to img_dh in window pixels with y pointing up. glDrawTexfOES below takes
		// window coordinates.
		setDrawFlag(px,py,sw,sh,drawAxis,true);

		// Sets colour as premultiplied alpha times the filter; the texture supplies RGB.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, img.texID);
		float a = nowColor[3]/255.0f;
		gl.glColor4f(
				colorFilter[0]*a,
				colorFilter[1]*a,
				colorFilter[2]*a,a
		); // set color

		// The crop starts at row height with a negative height, so the source rows are read from
		// height back to 0.
		int[] cropRect={0,img.height,img.width,-img.height};
		// The origin offset is added in pixels here because this blit takes window coordinates
		// rather than the modelview offset.
		img_dx += nowAddX * scale;
		img_dy -= nowAddY * scale;
		// Restores the full viewport for the blit, and trimmingClipRect crops the image to the
		// clip rectangle instead. The clip viewport is put back after drawing.
		if(clippingNow){
			gl.glViewport(0, 0, viewportWidth, viewportHeight);
			cropRect=trimmingClipRect(0,0,img.width,img.height);
		}
		
		// Flips by moving the crop start to the far edge and negating the extent. Example:
		// {0,64,32,-64} becomes {32,64,-32,-64}.
		if((drawAxis&HFLIP)!=0){
			cropRect[0]+=cropRect[2];
			cropRect[2]*=-1;
		}
		if((drawAxis&VFLIP)!=0){
			cropRect[1]+=cropRect[3];
			cropRect[3]*=-1;
		}
		
		// drawTexImage
		((GL11)gl).glTexParameteriv(
				GL10.GL_TEXTURE_2D, 
				GL11Ext.GL_TEXTURE_CROP_RECT_OES,
				cropRect, 0);
		((GL11Ext)gl).glDrawTexfOES(img_dx, img_dy, 0, img_dw, img_dh);
		
		if(clippingNow){
			gl.glViewport((int)clipX,(int)(viewportHeight+(-clipH-clipY)),(int)clipW,(int)clipH);
		}
		// Resets the colour so later draws are not tinted.
		gl.glColor4f(1,1,1,1); // set color
	}
	
	/**
	 * Trims img_dx to img_dh, which are window pixels with y up, to the clip rectangle. It cuts
	 * the source rectangle by the same ratio. Example: clipX=100, img_dx=90, img_dw=40, sw=20
	 * gives far0=-10 and wRate=0.5, so img_dw=30, sx=5, sw=15 and img_dx=100.
	 */
	private int[] trimmingClipRect(int sx,int sy,int sw,int sh){
		// 矩形のはみ出しをはかる
		float far0=(img_dx-clipX);
		// far2 is the right overhang, far1 the top one and far3 the bottom one; a negative value
		// means the image sticks out. The top of the clip in window space is viewportHeight-clipY.
		float far2=(clipX+clipW-(img_dx+img_dw));
		float far1=(viewportHeight-clipY-(img_dy+img_dh));
		float far3=(img_dy-(viewportHeight-(clipY+clipH)));
		
		// Source texels per window pixel, which converts cut pixels into cut texels.
		float wRate=sw/img_dw;
		float hRate=sh/img_dh;
		// The int source fields take the float products through compound assignment, so the trims
		// truncate.
		if(far0<0){
			img_dw+=far0;
			sx-=far0*wRate;
			sw+=far0*wRate;
			img_dx-=far0;
		}
		if(far2<0){
			img_dw+=far2;
			sw+=far2*wRate;
		}
		// Cutting the top moves sy down into the source, because source rows count downward.
		if(far1<0){
			img_dh+=far1;
			sy-=far1*hRate;
			sh+=far1*hRate;

			// Places the bottom edge so the trimmed top lines up with the clip's top edge.
			img_dy=viewportHeight-clipY-img_dh;
			img_dh-=0.9999f;
		}
		// Trimming the bottom raises img_dy by the overhang and lowers it by 0.9999. The source's
		// top row sy is kept.
		if(far3<0){
			img_dh+=far3;
			img_dy-=0.9999f+far3;
			sh+=far3*hRate;
		}

		// Returned in the same flipped layout as an untrimmed crop.
		int[] ret={sx,sy+sh,sw,-sh};
		return ret;
	}
	
	/////////////////////////////////////////////////
	// 変形画像描画
	/////////////////////////////////////////////////
	public void drawTransImage(
			HpLib_Image img,
			float[] spos
	){
		// Maps the image onto any four corners given as logical x,y pairs. The corners go
		// top-left, bottom-left, top-right, bottom-right to match the UV order.
		float sw=img.width,sh=img.height;
		float[] pos=new float[8];
		for (int i=0 ; i<4 ; i++ ) {
			pos[i*2+0]=spos[i*2+0];
			pos[i*2+1]=-spos[i*2+1];
		}
		// UVs cover only the image's width and height within its texWidth×texHeight texture.
		float[] panelUVs = {
				(0+0) / img.texWidth,	(0+0) / img.texHeight,
				(0+0) / img.texWidth,	(0+sh) / img.texHeight,
				(0+sw) / img.texWidth,	(0+0) / img.texHeight,
				(0+sw) / img.texWidth,	(0+sh) / img.texHeight
		};
		gl.glBindTexture(GL10.GL_TEXTURE_2D, img.texID);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, makeFloatBuffer(panelUVs,0));
		// The 8 corner floats fit the 32-byte slot.
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, makeFloatBuffer(pos,FBUFF_imgCol));
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);

		gl.glPushMatrix();

		// This path goes through the modelview matrix, so the origin offset applies without adding
		// it by hand.
		float a = nowColor[3]/255.0f;
		gl.glColor4f(colorFilter[0]*a,colorFilter[1]*a,colorFilter[2]*a,a); // set color
		gl.glTranslatef(0,0,0);
		gl.glScalef(1,1,1);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glColor4f(1,1,1,1); // reset color

		gl.glPopMatrix();
	}
	
	
	////////////////////////////////////////////////////////////////////////
	// 3D用画像描画
	////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////
	public void draw3DImage(HpLib_Image img,
			float rx,float ry,int drawAxis,float ax){
		// This passes ax as the z angle, so the image turns in the screen plane about its own
		// centre.
		draw3DImage(img,0,0,img.width,img.height,rx,ry,drawAxis,0,0,ax,HCENTER|VCENTER);
	}
	
	/**
	 * Turns the anchor flags into a pivot offset inside the source size. The int pivot truncates
	 * half sizes, and combined flags add up.
	 */
	public void draw3DImage(HpLib_Image img,
			float sx,float sy,float sw,float sh,
			float dstX,float dstY,int dFlag,
			float ax,float ay,float az,int axisCode){
		int axisX=0,axisY=0;
		if((axisCode&RIGHT)	 !=0) axisX+=sw;
		if((axisCode&BOTTOM) !=0) axisY+=sh;
		if((axisCode&HCENTER)!=0) axisX+=sw/2;
		if((axisCode&VCENTER)!=0) axisY+=sh/2;
		draw3DImage(img,sx,sy,sw,sh,dstX,dstY,dFlag,ax,ay,az,axisX,axisY);
	}
	
	/**
	 * setDrawFlag is called with is2D false, so img_* stay in logical units and y stays downward.
	 * The matrix does the scaling.
	 */
	public void draw3DImage(HpLib_Image img,
			float sx,float sy,float sw,float sh,
			float dstX,float dstY,int dFlag,
			float ax,float ay,float az,int axisX,int axisY){
		setDrawFlag(dstX,dstY,sw,sh,dFlag,false);
		
		// A unit square going right and down from (0,0) in strip order; glScalef stretches it to
		// the drawn size.
		float[] panelVertexs = { 0,0,0, -1,1,0, 1,-1 };
		float[] panelUVs = {
				sx / img.texWidth,	sy / img.texHeight,
				sx / img.texWidth,	(sy+sh) / img.texHeight,
				(sx+sw) / img.texWidth,	sy / img.texHeight,
				(sx+sw) / img.texWidth,	(sy+sh) / img.texHeight
		};
		gl.glBindTexture(GL10.GL_TEXTURE_2D, img.texID);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, makeFloatBuffer(panelUVs,0));
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, makeFloatBuffer(panelVertexs,FBUFF_imgCol));
		gl.glDisableClientState(GL10.GL_COLOR_ARRAY);

		gl.glPushMatrix();

		float a = nowColor[3]/255.0f;
		gl.glColor4f(colorFilter[0]*a,colorFilter[1]*a,colorFilter[2]*a,a); // set color
		// translate
		gl.glTranslatef(img_dx+axisX, -(img_dy+axisY), 0);
		gl.glRotatef(ax, 1, 0, 0);
		gl.glRotatef(ay, 0, 1, 0);
		gl.glRotatef(az, 0, 0, 1);
		gl.glTranslatef(-axisX, axisY, 0);
		// Scaling comes last so the pivot offsets stay in logical units.
		gl.glScalef(img_dw, img_dh, 1);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		
		gl.glColor4f(1,1,1,1); // reset color
		gl.glPopMatrix();
	}
	
	
	//////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////
	//
	// 描画用variable
	//
	////////////////////////////////////////////////////////////////////////
	private float	img_dx,img_dy,img_dw,img_dh;
	
	////////////////////////////////////////////////////////////////////////
	// flagを利用した描画位置変更
	////////////////////////////////////////////////////////////////////////	
	private void setDrawFlag(float dx,float dy,float dw,float dh,int dFlag,boolean is2D){
		// Mirrors the position across the group rectangle. Example: groupX=100, groupW=200,
		// dx=120, dw=30 gives dx=100+200-20-30=250.
		if(isGroupDraw){
			if((dFlag&HFLIP)!=0){
				dx = groupX+groupW-(dx-groupX) - dw;
			}
			if((dFlag&VFLIP)!=0){
				dy = groupY+groupH-(dy-groupY) - dh;
			}
		}
		// The 2D path turns top-down logical y into the bottom-up window y of the image's lower
		// edge.
		if(is2D){
			img_dx = orgX + dx;
			img_dy = screenHeight - dy - dh - orgY;
			img_dw = dw;
			img_dh = dh;
		}
		else{
			img_dx = dx;
			img_dy = dy;
			img_dw = dw;
			img_dh = dh;
		}
		
		// SCALE doubles the size before anchoring, so anchors use the doubled size.
		if((dFlag&SCALE)!=0){
			img_dw *= 2.00f;
			img_dh *= 2.00f;
		}

		// Window y points up in the 2D path, so BOTTOM and VCENTER add height, while the 3D path
		// subtracts it.
		if(is2D){
			if((dFlag&RIGHT)!=0) img_dx -= img_dw;
			if((dFlag&BOTTOM)!=0) img_dy += img_dh;
			if((dFlag&HCENTER)!=0) img_dx -= img_dw/2;
			if((dFlag&VCENTER)!=0) img_dy += img_dh/2;
		}else{
			if((dFlag&RIGHT)!=0) img_dx -= img_dw;
			if((dFlag&BOTTOM)!=0) img_dy -= img_dh;
			if((dFlag&HCENTER)!=0) img_dx -= img_dw/2;
			if((dFlag&VCENTER)!=0) img_dy -= img_dh/2;
		}
		
		// Widens by 0.6 units before scaling, so neighbouring tiles drawn at the tile pitch
		// overlap slightly.
		if((dFlag&TILE)!=0){
			img_dw+=0.6f;
			img_dh+=0.6f;
		}
		
		// Pixel scaling comes last, after every offset has been applied in logical units.
		if(is2D){
			img_dx *= scale;
			img_dy *= scale;
			img_dw *= scale;
			img_dh *= scale;
		}
	}
	///////////////////////////////////////////////////////////////

	
	////////////////////////////////////////////////////////////////////////
	// ★ 画像の一部描画 ★
	////////////////////////////////////////////////////////////////////////
	public void drawRegion(HpLib_Image img,int sx,int sy,int sw,int sh,float dx,float dy,int drawAxis){
		// Draws the source region at its own size.
		drawScaleRegion(img, sx, sy, sw, sh, dx, dy, sw, sh, drawAxis);
	}
	
	/**
	 * Scales the position about the point (relX, relY). Example: dx=110, relX=100, scale=2 gives
	 * x=120. The local orgX and orgY hide the fields.
	 */
	public void drawRelativeScaleRegion(HpLib_Image img,int sx,int sy,int sw,int sh,float dx,float dy,int drawAxis,
			float relX,float relY,float scale){
		float orgX = (dx - relX)*scale + relX;
		float orgY = (dy - relY)*scale + relY;
		if((drawAxis&RIGHT)!=0) orgX -= sw*scale;
		if((drawAxis&BOTTOM)!=0) orgY -= sh*scale;
		if((drawAxis&HCENTER)!=0) orgX -= sw*scale/2;
		if((drawAxis&VCENTER)!=0) orgY -= sh*scale/2;
		// Masking with ~0xf clears the four anchor bits, already applied above, while keeping
		// SCALE, TILE and the flips.
		drawScaleRegion(img, sx, sy, sw, sh, orgX,orgY, sw*scale,sh*scale, drawAxis&(~0xf));
	}
			
	public void drawScaleRegion(HpLib_Image img,int sx,int sy,int sw,int sh,float dx,float dy,float dw,float dh,
			int drawAxis){
		
		img_dx = dx;
		img_dy = screenHeight - dy - sh - orgY;
		img_dw = sw;
		img_dh = sh;
		// setDrawFlag sets all four img_* fields from the destination size.
		setDrawFlag(dx,dy,dw,dh,drawAxis,true);
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, img.texID);
		float a = nowColor[3]/255.0f;
		gl.glColor4f(colorFilter[0]*a,colorFilter[1]*a,colorFilter[2]*a,a); // set color
		// The crop is in the flipped layout; glTexParameterfv below takes it as floats.
		int[] cropRect={sx,sy+sh,sw,-sh};
		
		img_dx += nowAddX * scale;
		img_dy -= nowAddY * scale;
		if(clippingNow){
			gl.glViewport(0, 0, viewportWidth, viewportHeight);
			cropRect=trimmingClipRect(sx,sy,sw,sh);
		}

		if((drawAxis&HFLIP)!=0){
			cropRect[0]+=cropRect[2];
			cropRect[2]*=-1;
		}
		if((drawAxis&VFLIP)!=0){
			cropRect[1]+=cropRect[3];
			cropRect[3]*=-1;
		}
		
		float[] frect={cropRect[0],cropRect[1],cropRect[2],cropRect[3]};
		// drawTexImage
		((GL11)gl).glTexParameterfv(
				GL10.GL_TEXTURE_2D,
				GL11Ext.GL_TEXTURE_CROP_RECT_OES,
				frect, 0);
		((GL11Ext)gl).glDrawTexfOES(img_dx, img_dy, 0, img_dw, img_dh);
		if(clippingNow){
			gl.glViewport((int)clipX,(int)(viewportHeight+(-clipH-clipY)),(int)clipW,(int)clipH);
		}
		gl.glColor4f(1,1,1,1); // reset color
	}

	
	////////////////////////////////////////////////////////////////////////
	// ★ グループ制限する ★
	////////////////////////////////////////////////////////////////////////
	public void setGroup(int baseX,int baseY,int w,int h){
		isGroupDraw = true;
		groupX = baseX;
		groupY = baseY;
		groupW = w;
		groupH = h;
	}
	
	public void freeGroup(){
		isGroupDraw = false;
	}

	
	////////////////////////////////////////////////////////////////////////
	// ★文字列を描画する★
	////////////////////////////////////////////////////////////////////////
	public void drawString(String str,float px,float py,int drawAxis){
		if(str==null||str.equals("")) return;
		int imageID = getStrImageID(str);
		drawImage(strImage[imageID], px, py, drawAxis);
	}
	
	public void draw3DString(String str,float px,float py,int drawAxis, float az){
		if (str == null||str.equals(""))
			return;
		int imageID = getStrImageID(str);
		draw3DImage(strImage[imageID], 0,0,strImage[imageID].width,strImage[imageID].height,px, py, drawAxis, 0, 0, az, 0);
	}
	
	private int getStrImageID(String str){
		// 文字列画像にするStringを生成する
		String setStr=str+",r="+nowColor[0]+
				",g="+nowColor[1]+",b="+nowColor[2]+",fsize="+fontSize;
		// Cache keys hold the text, RGB and font size but not alpha, which is applied at draw time
		// through glColor4f.
		int imageID=0;
		int strPos=-1;
		// On a hit, the key and its slot id move to the front, so the list stays ordered from most
		// to least recently used.
		if(strList.contains(setStr)) strPos=strList.indexOf(setStr);
		if(strPos>=0){
			// 文字列を検索し、あったら先頭に持ってくる
			strList.remove(strPos); 
			strList.add(0, setStr);
			imageID=strImageList.get(strPos); 
			strImageList.remove(strPos);
			strImageList.add(0,imageID);
		}else if(strPos<0){
			// なかったら新規にbitmapを作成し、strImagesに追加
			if(strList.size()+1>=STR_IMAGE_MAX){
				strList.remove(STR_IMAGE_MAX-2);
				imageID = strImageList.get(STR_IMAGE_MAX-2);
				strImageList.remove(STR_IMAGE_MAX-2);
				
				// textureを解放
				if(strImage[imageID].texID!=0){
					int[] tex={strImage[imageID].texID};
					gl.glDeleteTextures(1,tex,0);
				}
				strImage[imageID].release();
				// Moves the evicted slot's node from the in-use section to just after endSIList,
				// so the next line takes it again.
				HpLib_ImageList cList=startSIList.next;
				while(cList!=endSIList){
					if(cList.id==imageID){
						cList.prev.next=cList.next;
						cList.next.prev=cList.prev;
						cList.prev=endSIList;
						cList.next=endSIList.next;
						cList.prev.next=cList;
						cList.next.prev=cList;
						break;
					}
					cList=cList.next;
				}
			}
			strList.add(0,setStr); 
			// The first free node after endSIList gives the new slot id.
			imageID=endSIList.next.id;
			strImageList.add(0,imageID);
			
			// 準備
			HpLib_ImageList nList=endSIList.next;
			HpLib_ImageList nnList=endSIList.next.next;
			endSIList.prev.next=nList;
			nList.prev=endSIList.prev;
			nList.next=endSIList;
			endSIList.prev=nList;
			endSIList.next=nnList;
			nnList.prev=endSIList;
	
			// Bitmap作成
			paint.setStyle(Paint.Style.FILL); // Fill!
			paint.setTextSize(fontSize);
			// Above version 1, the bitmap is drawn in opaque RGB and the paint's alpha is restored
			// afterwards. Otherwise the paint draws in its current colour, alpha included.
			if(gSys.libVersion>1){
				paint.setColor((0xff<<24)|(nowColor[0]<<16)|(nowColor[1]<<8)|(nowColor[2]<<0));
			}
			paint.setTextAlign(Paint.Align.LEFT);
			strImage[imageID]=new HpLib_Image(str,paint);
			strImage[imageID].texID=gSys.makeTexture(strImage[imageID].bmp); // make texture
			// The bitmap is recycled once uploaded; from then on the slot keeps only the texture.
			strImage[imageID].bmp.recycle(); // bitmap release!
			if(gSys.libVersion>1){
				paint.setColor((nowColor[3]<<24)|(nowColor[0]<<16)|(nowColor[1]<<8)|(nowColor[2]<<0));
			}
		}
		
		return imageID;
	}
	
	
	////////////////////////////////////////////////////////////////////////
	// ★クリッピング系処理★
	////////////////////////////////////////////////////////////////////////
	public void clipRect(int x,int y,int w,int h){
		// Converts the logical rectangle to window pixels, including the letterbox offset.
		clipX=((float)x+orgX)*scale;
		clipY=((float)y+orgY)*scale;
		clipW=w*scale;
		clipH=h*scale;
		
		// ddaddX is the fractional pixel that the int viewport drops. ddaddY is the y counterpart
		// in window space, and it is zero or negative.
		ddaddX=clipX-(int)clipX;
		ddaddY=(int)(viewportHeight+(-clipH-clipY))-(viewportHeight+(-clipH-clipY));
		
		// Window y counts up from the bottom, so the viewport's bottom edge is
		// viewportHeight-clipY-clipH.
		gl.glViewport((int)clipX,(int)(viewportHeight+(-clipH-clipY)),(int)clipW,(int)clipH);
		
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Maps the logical rectangle onto the whole clip viewport, so primitives outside it fall
		// outside the viewport.
		gl.glOrthof(0, w, 0, h, -100f, 100f);
		gl.glTranslatef(-x,h+y,0);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		
		clippingNow=true;
	}
	
	/**
	 * Returns to the full viewport and to resize's projection.
	 */
	public void clearClip(){
		clipX=clipY=0;
		clipW=viewportWidth; clipH=viewportHeight;

		ddaddX=ddaddY=0;
		gl.glViewport((int)clipX,(int)clipY,(int)clipW,(int)clipH);
		setOrth_and_Translate(clipW,clipH);
		clippingNow=false;
	}
	
	/**
	 * Rebuilds resize's projection from a viewport size, reusing the stored defTransX and
	 * defTransY.
	 */
	private void setOrth_and_Translate(float w,float h){
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		if(w/baseWidth < h/baseHeight){
			float dh=(baseWidth*h)/w;
			gl.glOrthof(0, baseWidth, 0, dh, -100f, 100f);
			gl.glTranslatef(defTransX,defTransY,0);
		}else{
			float dw=(baseHeight*w)/h;
			gl.glOrthof(0, dw, 0, baseHeight, -100f, 100f);
			gl.glTranslatef(defTransX,defTransY,0);
		}
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}
	
	
	
	////////////////////////////////////////////////////////////////////////
	// プライベートメソッド
	////////////////////////////////////////////////////////////////////////	
	private static FloatBuffer makeFloatBuffer(float[] array,int fNum){
		// Writes from position 0, since each call rewinds. The array must fit the slot's capacity,
		// or put throws BufferOverflowException. The data has to be consumed before the slot is
		// reused.
		myFloatBuffer[fNum].put(array);
		((Buffer)myFloatBuffer[fNum]).position(0);
		return myFloatBuffer[fNum];
	}
	/**
	 * Allocates a new direct buffer of 4 bytes per int on each call.
	 */
	private static IntBuffer makeIntBuffer(int[] array){
		ByteBuffer bb=ByteBuffer.allocateDirect(array.length*4);
		bb.order(ByteOrder.nativeOrder());
		IntBuffer ib=bb.asIntBuffer();
		ib.put(array);
		((Buffer)ib).position(0);
		return ib;
	}

	
	////////////////////////////////////////////////////////////////////////
	// accessor
	////////////////////////////////////////////////////////////////////////
	public float getAddX(){
		// Returns the origin offset in window pixels.
		return nowAddX * scale;
	}
	
	public float getAddY(){
		return nowAddY * scale;
	}
}
