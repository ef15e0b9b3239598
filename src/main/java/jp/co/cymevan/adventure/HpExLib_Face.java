/*
 * Draws a standing picture as a base image with one eye pattern and one mouth pattern layered over
 * it. A caller describes the patterns with setEye/setMouth and their size setters, loads the
 * images through the graphics system, calls dispOn to show the picture, then calls math once per
 * frame and draw after it. math runs a random blink through the eye patterns in order, cycles the
 * mouth patterns while speech is flagged, and steps the linear move, alpha and scale tweens that
 * movePosition, changeAlpha and changeScale set up. release frees the images, and an image shared
 * by several slots is freed only once.
 */
package jp.co.cymevan.adventure;

import jp.co.cymevan.library.HpLib_GSystem;
import jp.co.cymevan.library.HpLib_Graphics;
import jp.co.cymevan.library.HpLib_Image;

//--------------------------------------
//立ち絵クラス
//	ベース画像に目パターン（瞬き）と口パターン（口パク）を重ねて表示する
//--------------------------------------
public class HpExLib_Face
{
	public String faceName;										// 話者名（メッセージのタイトルと照合）
	public boolean active;										// 表示中か
	public int x;												// 表示位置
	private int y, flag;										// 表示位置Y、アンカー
	public HpLib_Image baseImage;								// ベース画像
	public int eyeAnime, mouthAnime;							// 表示中の目・口パターン

	private String baseName;
	private int eyeNumber, mouthNumber;
	private String[] eyeName, mouthName;						// パターン画像名
	private HpLib_Image[] eyeImage, mouthImage;
	/**
	 * Column 0 is how many frames a pattern stays up, columns 1 and 2 are its offset on the
	 * unscaled base image, and columns 3 and 4 are the size of the region drawn.
	 */
	private int[][] eyeData, mouthData;							// { wait, x, y, w, h }
	private int eyeSet, mouthSet;								// 指定された目・口パターン
	/**
	 * A blinkStep of -1 means no blink is running; from 0 up it is the eye pattern currently shown
	 * by the blink.
	 */
	private int blinkStep = -1, blinkCount, mouthCount;			// 瞬き・口パクのカウンタ

	private float scale, baseScale;								// 拡大率
	private int alpha = 255;
	private int flip;											// HFLIP/VFLIP

	// 移動・拡大・透明度の変化 { 開始値, 目標値, 時間, 経過 }
	private float[] moveX = new float[4], moveY = new float[4], alphaMove = new float[4], scaleMove = new float[4];

	/**
	 * The integer scale becomes both the current scale and the base that dispOn resets to. The
	 * arrays are sized by the two counts, so pattern numbers passed later must stay below them.
	 */
	public HpExLib_Face(String faceName, String baseName, int eyeNumber, int mouthNumber, int scale)
	{
		this.faceName = faceName;
		this.baseName = baseName;
		this.eyeNumber = eyeNumber;
		this.mouthNumber = mouthNumber;
		this.scale = baseScale = scale;
		eyeName = new String[eyeNumber];
		eyeImage = new HpLib_Image[eyeNumber];
		eyeData = new int[eyeNumber][5];
		mouthName = new String[mouthNumber];
		mouthImage = new HpLib_Image[mouthNumber];
		mouthData = new int[mouthNumber][5];
	}

	public void setEye(int num, String name, int wait, int x, int y)
	{
		setPattern(eyeName, eyeData, num, name, wait, x, y);
	}

	public void setMouth(int num, String name, int wait, int x, int y)
	{
		setPattern(mouthName, mouthData, num, name, wait, x, y);
	}

	/**
	 * Width and height are left alone here; until setEyeRectAuto or setMouthRectAuto fills columns
	 * 3 and 4, the region drawn has zero size.
	 */
	private void setPattern(String[] names, int[][] data, int num, String name, int wait, int x, int y)
	{
		names[num] = name;
		data[num][0] = wait;
		data[num][1] = x;
		data[num][2] = y;
	}

	public void setEyeRectAuto(int num, int w, int h)
	{
		eyeData[num][3] = w;
		eyeData[num][4] = h;
	}

	public void setMouthRectAuto(int num, int w, int h)
	{
		mouthData[num][3] = w;
		mouthData[num][4] = h;
	}

	// 画像の読み込み（同じ名前の画像は一度だけ）
	public void load(HpLib_GSystem gSys)
	{
		baseImage = gSys.createResIDImage(baseName);
		for(int i = 0; i < eyeNumber; i++) eyeImage[i] = loadPattern(gSys, eyeName[i]);
		for(int i = 0; i < mouthNumber; i++) mouthImage[i] = loadPattern(gSys, mouthName[i]);
	}

	// 読み込み済みのパターンに同じ名前があればそれを使う
	private HpLib_Image loadPattern(HpLib_GSystem gSys, String name)
	{
		// A slot without a name stays empty, and drawPattern skips empty slots.
		if(name == null) return null;
		// Both the eye and the mouth slots loaded so far are searched, so a name used in several
		// slots is loaded only once and all of those slots share the image.
		for(int i = 0; i < eyeNumber; i++) if(eyeImage[i] != null && name.equals(eyeName[i])) return eyeImage[i];
		for(int i = 0; i < mouthNumber; i++) if(mouthImage[i] != null && name.equals(mouthName[i])) return mouthImage[i];
		return gSys.createResIDImage(name);
	}

	// 画像の解放
	public void release(HpLib_GSystem gSys)
	{
		if(baseImage != null) gSys.freeImage(baseImage);
		baseImage = null;
		// freePattern nulls every slot that holds the same image before freeing it, so later
		// iterations find null and a shared image is not freed twice.
		for(int i = 0; i < eyeNumber; i++) eyeImage[i] = freePattern(gSys, eyeImage[i]);
		for(int i = 0; i < mouthNumber; i++) mouthImage[i] = freePattern(gSys, mouthImage[i]);
	}

	private HpLib_Image freePattern(HpLib_GSystem gSys, HpLib_Image image)
	{
		if(image == null) return null;
		for(int i = 0; i < eyeNumber; i++) if(eyeImage[i] == image) eyeImage[i] = null;
		for(int i = 0; i < mouthNumber; i++) if(mouthImage[i] == image) mouthImage[i] = null;
		gSys.freeImage(image);
		return null;
	}

	// 表示開始
	public void dispOn(HpLib_GSystem gSys, int x, int y, int flag)
	{
		active = true;
		// A time of 0 applies position, alpha and scale at once, and stepMove then leaves those
		// values as they are.
		movePosition(x, y, flag, 0);
		changeAlpha(255, 0);
		changeScale(baseScale, 0);
	}

	public void changeFace(int eye)
	{
		eyeSet = eye;
		// During a blink the new eyes are only recorded; the blink restores eyeSet when it ends.
		if(blinkStep < 0) eyeAnime = eye;
	}

	public void changeFace(int eye, int mouth)
	{
		changeFace(eye);
		mouthSet = mouth;
		mouthAnime = mouth;
	}

	public void movePosition(int x, int y, int flag, int time)
	{
		this.flag = flag;
		// The move starts from the current position, so a new move issued mid-move carries on from
		// where the picture stands.
		setMove(moveX, this.x, x, time);
		setMove(moveY, this.y, y, time);
		if(time <= 0)
		{
			this.x = x;
			this.y = y;
		}
	}

	public void changeScale(float scale, int time)
	{
		setMove(scaleMove, this.scale, scale, time);
		if(time <= 0) this.scale = scale;
	}

	public void changeAlpha(int alpha, int time)
	{
		setMove(alphaMove, this.alpha, alpha, time);
		if(time <= 0) this.alpha = alpha;
	}

	private void setMove(float[] move, float from, float to, int time)
	{
		move[0] = from;
		move[1] = to;
		move[2] = time;
		move[3] = 0;
	}

	private float stepMove(float[] move, float now)
	{
		if(move[3] >= move[2]) return now;
		move[3]++;
		// The interpolation is linear over the elapsed share. For example, going from 0 to 640 in
		// 10 frames gives 64 after the first step and 640 after the tenth; from then on the
		// current value is returned.
		return move[0] + (move[1] - move[0]) * move[3] / move[2];
	}

	public void changeFaceName(String name)
	{
		faceName = name;
	}

	public void changeFlip(int flip)
	{
		this.flip = flip;
	}

	// 毎フレームの処理（瞬き・口パク・移動）
	public void math(HpLib_GSystem gSys, boolean kuchiPaku)
	{
		// 瞬き
		if(blinkStep < 0 && gSys.rnd.nextInt(60) == 0)
		{
			// Each frame without a blink has a one-in-60 chance of starting one.
			blinkStep = 0;
			blinkCount = 0;
		}
		if(blinkStep >= 0)
		{
			eyeAnime = blinkStep;
			// Each eye pattern stays up for its own wait. For example, three patterns with a wait
			// of 3 make a 9-frame blink before eyeSet returns.
			if(++blinkCount >= eyeData[blinkStep][0])
			{
				blinkCount = 0;
				if(++blinkStep >= eyeNumber)
				{
					blinkStep = -1;
					eyeAnime = eyeSet;
				}
			}
		}

		// 口パク
		if(kuchiPaku)
		{
			// While speaking, the mouth steps through every pattern by its wait and wraps around
			// modulo mouthNumber; once speaking stops, the mouth snaps back to mouthSet.
			if(++mouthCount >= mouthData[mouthAnime][0])
			{
				mouthCount = 0;
				mouthAnime = (mouthAnime + 1) % mouthNumber;
			}
		}
		else
		{
			mouthCount = 0;
			mouthAnime = mouthSet;
		}

		// The integer cast truncates the tween's fractional positions.
		x = (int)stepMove(moveX, x);
		y = (int)stepMove(moveY, y);
		alpha = (int)stepMove(alphaMove, alpha);
		scale = stepMove(scaleMove, scale);
	}

	// 描画
	public void draw(HpLib_Graphics g)
	{
		if(!active || baseImage == null) return;

		float w = baseImage.width * scale;
		float h = baseImage.height * scale;
		float left = x, top = y;
		// x and y are the anchor point selected by flag. For example, with HCENTER, x = 320 and a
		// scaled width of 200, the left edge is 220.
		if((flag & g.RIGHT) != 0) left -= w;
		if((flag & g.HCENTER) != 0) left -= w / 2;
		if((flag & g.BOTTOM) != 0) top -= h;
		if((flag & g.VCENTER) != 0) top -= h / 2;

		g.setAlpha(alpha);
		g.drawScaleImage(baseImage, left, top, w, h, flip);
		drawPattern(g, eyeImage[eyeAnime], eyeData[eyeAnime], left, top);
		drawPattern(g, mouthImage[mouthAnime], mouthData[mouthAnime], left, top);
		// Opacity is reset so that later drawing is not affected by this picture's alpha.
		g.setAlpha(255);
	}

	private void drawPattern(HpLib_Graphics g, HpLib_Image image, int[] data, float left, float top)
	{
		if(image == null) return;
		int px = data[1], py = data[2];
		// Pattern offsets are mirrored together with the base. For example, a region at px 10 with
		// width 20 on a base 100 wide lands at 70 under HFLIP.
		if((flip & g.HFLIP) != 0) px = baseImage.width - px - data[3];
		if((flip & g.VFLIP) != 0) py = baseImage.height - py - data[4];
		g.drawScaleRegion(image, 0, 0, data[3], data[4], left + px * scale, top + py * scale,
				data[3] * scale, data[4] * scale, flip);
	}
}
