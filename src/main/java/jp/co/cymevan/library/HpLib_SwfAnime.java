/*
 * Parses a binary animation blob into object definitions, action start frames and per-frame layer
 * transforms, then draws one frame by chaining 2x3 affine transforms down a tree of nested objects
 * until image leaves are reached. load takes the blob and an image archive from a HpLib_GSystem
 * resource table, and SetAnimeData fills the arrays, first clearing any earlier parse.
 * DrawAnimetion uses the inherited animeNumber and animeTimer to pick a frame row and hands each
 * filled layer to DrawObject. Stored positions are divided by 20 before use.
 */
package jp.co.cymevan.library;

public class HpLib_SwfAnime extends HpLib_Object {
    /**
     * Count of object definitions, read from one unsigned byte, so 0 to 255.
     */
    private int objectNumber;
    /**
     * Kind 0 is an image leaf and kind 1 is a composite holding child objects; any other kind
     * stores only its kind byte.
     */
    private int[] objectKind;
    private int[] objectImage;
    private int[][] objectRect;
    private int[] objectSetNumber;
    private int[][] objectObject;
    /**
     * Indexed [object][child][axis]; objectScale and objectSkew follow the same layout.
     */
    private int[][][] objectPos;
    private double[][][] objectScale;
    private double[][][] objectSkew;
    /**
     * Start frame of each action plus one trailing entry, so action n runs from actionPos[n] up to
     * actionPos[n+1].
     */
    private int[] actionPos;
    private int fDataNumber;
    private int layerNumber;
    /**
     * Indexed [frame][layer]; a zero depth marks an empty slot that is skipped when drawing.
     */
    private int[][] layerDepth;
    private int[][] layerObject;
    private int[][][] layerPos;
    private double[][][] layerScale;
    private double[][][] layerSkew;
    private int animeFlip = 0;
    /**
     * Multiplies each corner's offset from the anchor point after all transforms, before flipping.
     */
    public float scale = 1f;
    public float rotate = 0f;

    public HpLib_SwfAnime() {
        scale = 1f;
    }

    /**
     * Sizes the image slots to the array length, so img[i] becomes the image that objectImage
     * value i refers to.
     */
    public void SetImage(HpLib_Image[] img) {
        super.setImageNumber(img.length);
        for (int i = 0; i < img.length; i++) {
            super.SetImage(img[i], i);
        }
    }

    public void load(HpLib_GSystem gSys, int saniResNumber, int saniNumber,
            int imageResNumber, int imageNumber, int tempResNumber) {
        HpLib_SwfAnime.load(this, gSys, saniResNumber, saniNumber,
                imageResNumber, imageNumber, tempResNumber);
    }

    /**
     * Reads the animation at resourcePos[saniResNumber][saniNumber][0], then copies the image
     * archive into the temporary slot and builds one image per entry counted in resourceNumber.
     */
    private static void load(HpLib_SwfAnime ani, HpLib_GSystem gSys, int saniResNumber,
            int saniNumber, int imageResNumber, int imageNumber, int tempResNumber) {
        byte[] saniData = gSys.resourceData[saniResNumber];
        int saniPos = gSys.resourcePos[saniResNumber][saniNumber][0];
        ani.SetAnimeData(saniData, saniPos);
        byte[] imageData = gSys.getResourceDataBuffer(imageResNumber, imageNumber);
        gSys.setResourceData(tempResNumber, imageData);
        ani.setImageNumber(gSys.resourceNumber[tempResNumber]);
        for (int i = 0; i < gSys.resourceNumber[tempResNumber]; i++) {
            ani.SetImage(gSys.createResImage(tempResNumber, i), i);
        }
        // The temporary slot is released only after every image has been created from it.
        gSys.resFree(tempResNumber);
    }

    public boolean SetAnimeData(byte[] data, int dPt) {
        return SetAnimeData(data, dPt, this);
    }

    private static boolean SetAnimeData(byte[] data, int dPt,
            HpLib_SwfAnime ani) {
        HpLib_SwfAnime.freeAnime(ani);
        // Fields are read one after another, and dPt advances by each field's byte width.
        ani.objectNumber = connectRead(data, dPt, 1) & 0xff;
        dPt++;
        ani.objectKind = new int[ani.objectNumber];
        ani.objectImage = new int[ani.objectNumber];
        ani.objectRect = new int[ani.objectNumber][4];
        ani.objectSetNumber = new int[ani.objectNumber];
        ani.objectObject = new int[ani.objectNumber][];
        ani.objectPos = new int[ani.objectNumber][][];
        ani.objectScale = new double[ani.objectNumber][][];
        ani.objectSkew = new double[ani.objectNumber][][];
        for (int i = 0; i < ani.objectNumber; i++) {
            ani.objectKind[i] = connectRead(data, dPt, 1) & 0xff;
            dPt++;
            // Kinds other than 0 and 1 consume no further bytes and leave their child arrays null.
            switch (ani.objectKind[i]) {
            case 0:
                ani.objectImage[i] = connectRead(data, dPt, 1) & 0xff;
                dPt++;
                break;
            case 1:
                for (int i1 = 0; i1 < 4; i1++) {
                    // The short cast sign-extends the 16-bit value, so 0xFFEC becomes -20.
                    ani.objectRect[i][i1] = (short) connectRead(data, dPt, 2);
                    dPt += 2;
                }
                ani.objectSetNumber[i] = connectRead(data, dPt, 1) & 0xff;
                dPt++;
                ani.objectObject[i] = new int[ani.objectSetNumber[i]];
                ani.objectPos[i] = new int[ani.objectSetNumber[i]][2];
                ani.objectScale[i] = new double[ani.objectSetNumber[i]][2];
                ani.objectSkew[i] = new double[ani.objectSetNumber[i]][2];
                for (int i1 = 0; i1 < ani.objectSetNumber[i]; i1++) {
                    ani.objectObject[i][i1] = connectRead(data, dPt, 1) & 0xff;
                    dPt++;
                    ani.objectPos[i][i1][0] = (short) connectRead(data, dPt, 2);
                    dPt += 2;
                    ani.objectPos[i][i1][1] = (short) connectRead(data, dPt, 2);
                    dPt += 2;
                    // Eight big-endian bytes are taken as the bit pattern of an IEEE 754 double.
                    ani.objectScale[i][i1][0] = Double.longBitsToDouble(ConnectReadL(
                            data, dPt, 8));
                    dPt += 8;
                    ani.objectScale[i][i1][1] = Double.longBitsToDouble(ConnectReadL(
                            data, dPt, 8));
                    dPt += 8;
                    ani.objectSkew[i][i1][0] = Double.longBitsToDouble(ConnectReadL(
                            data, dPt, 8));
                    dPt += 8;
                    ani.objectSkew[i][i1][1] = Double.longBitsToDouble(ConnectReadL(
                            data, dPt, 8));
                    dPt += 8;
                }
                break;
            }
        }
        int actionPosNum = connectRead(data, dPt, 1) & 0xff;
        dPt++;
        // One more entry than the action count, for the end of the last action.
        ani.actionPos = new int[actionPosNum + 1];
        for (int i = 0; i < (actionPosNum + 1); i++) {
            ani.actionPos[i] = connectRead(data, dPt, 2);
            dPt += 2;
        }
        // Frame count of each action; actionPos {0, 10, 10} gives {10, 1}, because a zero-length
        // action is raised to 1.
        ani.animeLoop = new short[actionPosNum];
        for (int i = 0; i < actionPosNum; i++) {
            ani.animeLoop[i] = (short) (ani.actionPos[i + 1] - ani.actionPos[i]);
            if (ani.animeLoop[i] < 1){
                ani.animeLoop[i] = 1;
            }
        }
        ani.fDataNumber = connectRead(data, dPt, 2);
        dPt += 2;
        ani.layerNumber = connectRead(data, dPt, 2);
        dPt += 2;
        // Every frame-by-layer slot is allocated, and empty slots keep their zero defaults.
        ani.layerDepth = new int[ani.fDataNumber][ani.layerNumber];
        ani.layerObject = new int[ani.fDataNumber][ani.layerNumber];
        ani.layerPos = new int[ani.fDataNumber][ani.layerNumber][2];
        ani.layerScale = new double[ani.fDataNumber][ani.layerNumber][2];
        ani.layerSkew = new double[ani.fDataNumber][ani.layerNumber][2];
        for (int i = 0; i < ani.fDataNumber; i++) {
            for (int i1 = 0; i1 < ani.layerNumber; i1++) {
                ani.layerDepth[i][i1] = connectRead(data, dPt, 4);
                dPt += 4;
                // A zero depth carries no further bytes for this slot.
                if (ani.layerDepth[i][i1] != 0) {
                    ani.layerObject[i][i1] = (short) connectRead(data, dPt, 2);
                    dPt += 2;
                    ani.layerPos[i][i1][0] = (short) connectRead(data, dPt, 2);
                    dPt += 2;
                    ani.layerPos[i][i1][1] = (short) connectRead(data, dPt, 2);
                    dPt += 2;
                    ani.layerScale[i][i1][0] = Double.longBitsToDouble(ConnectReadL(
                            data, dPt, 8));
                    dPt += 8;
                    ani.layerScale[i][i1][1] = Double.longBitsToDouble(ConnectReadL(
                            data, dPt, 8));
                    dPt += 8;
                    ani.layerSkew[i][i1][0] = Double.longBitsToDouble(ConnectReadL(
                            data, dPt, 8));
                    dPt += 8;
                    ani.layerSkew[i][i1][1] = Double.longBitsToDouble(ConnectReadL(
                            data, dPt, 8));
                    dPt += 8;
                }
            }
        }
        // No path in this method returns false.
        return true;
    }

    /**
     * Builds a big-endian unsigned value from byteNum bytes; bytes 0x01 0x02 give 0x0102, which is
     * 258. The mask keeps each byte in 0 to 255, so abs leaves it unchanged.
     */
    public static long ConnectReadL(byte[] buffer, int pt, int byteNum) {
        long data = 0x00;
        for (int i = 0; i < byteNum; i++) {
            data = (data << 8);
            data += Math.abs(buffer[(pt + i)] & 0x000000FF);
        }
        return data;
    }

    /**
     * Clears this class's arrays first, then the superclass state.
     */
    public void freeAnime() {
        HpLib_SwfAnime.freeAnime(this);
        super.freeAnime();
    }

    /**
     * Sets every array field to null, including the inherited animeLoop.
     */
    protected static void freeAnime(HpLib_SwfAnime ani) {
        ani.objectKind = null;
        ani.objectImage = null;
        ani.objectRect = null;
        ani.objectSetNumber = null;
        ani.objectObject = null;
        ani.objectPos = null;
        ani.objectScale = null;
        ani.objectSkew = null;
        ani.actionPos = null;
        ani.animeLoop = null;
        ani.layerDepth = null;
        ani.layerObject = null;
        ani.layerPos = null;
        ani.layerScale = null;
        ani.layerSkew = null;
    }

    public void DrawAnimetion(HpLib_Graphics g, int offX, int offY) {
        // Draws only when disp is set and hide is not; a negative timer is raised to 0 so the
        // frame stays at or after the action start.
        if (super.disp && !super.hide) {
            if(animeTimer < 0){
                animeTimer = 0;
            }
            HpLib_SwfAnime.DrawAnimeImage(g, offX, offY, this);
        }
    }

    public void setFlip(int flip) {
        this.animeFlip = flip;
    }

    /**
     * Frame row is actionPos[animeNumber] + animeTimer; action 1 starting at frame 10 with timer 3
     * draws row 13. Layers are drawn in index order.
     */
    private static void DrawAnimeImage(HpLib_Graphics g, int offX,
            int offY, HpLib_SwfAnime ani) {
        int frameID = (ani.actionPos[ani.animeNumber] + ani.animeTimer);
        for (int i = 0; i < ani.layerNumber; i++) {
            if (ani.layerDepth[frameID][i] != 0) {
                // Layout is [a, d, c, b, tx, ty], mapping x' = x*a + y*c + tx and y' = x*b + y*d +
                // ty; skews are negated, and positions are divided by 20 and shifted by -400 and
                // -600.
                double[] trans = { ani.layerScale[frameID][i][0],
                        ani.layerScale[frameID][i][1],
                        -ani.layerSkew[frameID][i][0],
                        -ani.layerSkew[frameID][i][1],
                        (ani.layerPos[frameID][i][0] / 20.0f) - 400,
                        (ani.layerPos[frameID][i][1] / 20.0f) - 600 + 0 };
                if( ani.rotate != 0){
                    double rd = Math.toRadians(ani.rotate);
                    // A rotation in the same layout, giving x' = x cos - y sin and y' = x sin + y
                    // cos; it is applied after the layer transform, so the layer offset turns with
                    // it.
                    double[] rotTrans = { Math.cos(rd), Math.cos(rd), -Math.sin(rd), Math.sin(rd), 0.0, 0 };
                    trans = addTrans(trans,rotTrans);
                }
                HpLib_SwfAnime.DrawObject(g, ani.layerObject[frameID][i],
                        trans, ani, offX, offY);
            }
        }
        // Records the anchor's screen position for this draw.
        ani.lastDrawX = (int)(ani.x - offX);
        ani.lastDrawY = (int)(ani.y - offY);
    }

    /**
     * Walks the children of objectID; an image child is drawn with its own transform and then
     * strans, and a composite child recurses with the two combined.
     */
    private static void DrawObject(HpLib_Graphics g, int objectID,
            double[] strans, HpLib_SwfAnime ani, int offX, int offY) {
        for (int i = 0; i < ani.objectSetNumber[objectID]; i++) {
            // Unlike the layer transform, child scale and skew are divided by 20 here as well.
            double[] trans2 = { ani.objectScale[objectID][i][0] / 20.0,
                    ani.objectScale[objectID][i][1] / 20.0,
                    -ani.objectSkew[objectID][i][0] / 20.0,
                    -ani.objectSkew[objectID][i][1] / 20.0,
                    ani.objectPos[objectID][i][0] / 20.0f,
                    ani.objectPos[objectID][i][1] / 20.0f };
            int objID = ani.objectObject[objectID][i];
            if (ani.objectKind[objID] == 0) {
                HpLib_Image image = ani.image[ani.objectImage[objID]];
                float w = image.width;
                float h = image.height;
                // Image corners in order (0,0), (0,h), (w,0), (w,h), stored as x,y pairs.
                float[] dRect = { 0, 0, 0, 0 + h, 0 + w, 0, 0 + w, 0 + h };
                for (int j = 0; j < 4; j++) {
                    float x = dRect[j * 2 + 0], y = dRect[j * 2 + 1];
                    dRect[j * 2 + 0] = (float) (x * trans2[0] + y * trans2[2] + trans2[4]);
                    dRect[j * 2 + 1] = (float) (x * trans2[3] + y * trans2[1] + trans2[5]);
                    x = dRect[j * 2 + 0]; y = dRect[j * 2 + 1];
                    dRect[j * 2 + 0] = (float) (x * strans[0] + y * strans[2] + strans[4] );
                    dRect[j * 2 + 1] = (float) (x * strans[3] + y * strans[1] + strans[5]);
                }
                // Scaling and flipping happen before the anchor is added, so a flip mirrors the
                // sprite around (x, y).
                for (int j = 0; j < 4; j++) {
                    dRect[j * 2 + 0] *= ani.scale;
                    dRect[j * 2 + 1] *= ani.scale;
                    // horizontal flip flag
                    if((ani.animeFlip & 0x40) != 0){
                        dRect[j * 2 + 0] *= -1;
                    }
                    // vertical flip flag
                    if((ani.animeFlip & 0x80) != 0){
                        dRect[j * 2 + 1] *= -1;
                    }
                }
                for (int j = 0; j < 4; j++) {
                    // Moves corners to the anchor point, less the camera offset.
                    dRect[j * 2 + 0] += ani.x - offX;
                    dRect[j * 2 + 1] += ani.y - offY;
                }
                g.drawTransImage(image, dRect);
            } else
                DrawObject(g, objID, addTrans(trans2, strans), ani, offX, offY);
        }
    }

    /**
     * Returns the transform that applies trans1 first, then trans2; translating by (5,0) and then
     * scaling by 2 gives tx = 10. Translations are rounded to float precision.
     */
    private static double[] addTrans(double[] trans1, double[] trans2) {
        double[] dTrans = new double[6];
        dTrans[0] = trans1[0] * trans2[0] + trans1[3] * trans2[2];
        dTrans[2] = trans1[2] * trans2[0] + trans1[1] * trans2[2];
        dTrans[4] = (float) (trans1[4] * trans2[0] + trans1[5] * trans2[2] + trans2[4]);// x

        dTrans[3] = trans1[0] * trans2[3] + trans1[3] * trans2[1];
        dTrans[1] = trans1[2] * trans2[3] + trans1[1] * trans2[1];
        dTrans[5] = (float) (trans1[4] * trans2[3] + trans1[5] * trans2[1] + trans2[5]);// y

        return dTrans;
    }

}
