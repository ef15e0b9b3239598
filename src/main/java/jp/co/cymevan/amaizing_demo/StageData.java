/*
 * Holds one stage's settings (panel field, 30 five-value gimmick records, time, speed and 50
 * result flags) and converts them to and from a byte buffer. save and load both run makeData,
 * which walks the fields in one fixed order, so a layout change there affects both directions.
 */
package jp.co.cymevan.amaizing_demo;

/*! ステージデータ */
public class StageData {
    public int[][] panelField=null;		/*!< ステージフィールド（縦*横） */
    public int[] stageFlg=null;		/*!< 各ステージでの成否 */

    public int[][] obj=null;			/*!< スライドギミック・アイテムの種類 */
    public int objNum=0;		/*!< スライドギミック・アイテムの数 */

    public int stageKind;		/*!< ステージの種類 */

    public int stageTime;	/*!< ステージ制限時間 */
    public int stageSpeed;	/*!< ステージ表示速度 */

    /**
     * Column indices into each obj record; an image of -1 marks a slot with no gimmick.
     */
    public int STOBJ_DATA_IMG = 0;
    public int STOBJ_DATA_XY = 1;
    public int STOBJ_DATA_ST_TIME = 2;
    public int STOBJ_DATA_DEL_TIME = 3;
    public int STOBJ_DATA_RE_TIME = 4;
    public int STAGE_FLAME_RATE = 20;	/*!< ステージごとにあるフレームレート */

    public StageData(){
       panelField = new int[10][];
        int i=0;
        for(i=0;i<10;i++)panelField[i]=new int[10];
        stageFlg = new int[50];
        obj = new int[30][];
        for(i=0;i<30;i++)obj[i]=new int[5];
        init();
    }

    public void init(){
       // Only the top-left 4x4 cells are reset, the same block makeData serializes.
       panelField[0][0]=0;panelField[1][0]=0;panelField[2][0]=0;panelField[3][0]=0;
       panelField[0][1]=0;panelField[1][1]=0;panelField[2][1]=0;panelField[3][1]=0;
       panelField[0][2]=0;panelField[1][2]=0;panelField[2][2]=0;panelField[3][2]=0;
       panelField[0][3]=0;panelField[1][3]=0;panelField[2][3]=0;panelField[3][3]=0;

        stageKind = 0;
        stageTime = STAGE_FLAME_RATE * 60;
        stageSpeed = 15 * 1000;

        for (int i = 0; i < 30; i++)
        {
            obj[i] = new int[5];
            obj[i][STOBJ_DATA_IMG] = -1;				/*ギミックなし*/
            obj[i][STOBJ_DATA_XY] = 0;
            obj[i][STOBJ_DATA_ST_TIME] = 0;				/*最初から*/
            obj[i][STOBJ_DATA_DEL_TIME] = 1;
            obj[i][STOBJ_DATA_RE_TIME] = 1;
        }
    }

    /* 位置はXを上位3ビット、Yを下位3ビットに詰めて保持 */
    public int getObjPosX(int no){return (obj[no][STOBJ_DATA_XY]>>3)&0x07;}
    public int getObjPosY(int no){return (obj[no][STOBJ_DATA_XY]>>0)&0x07;}
    /**
     * X goes to bits 3-5 and Y to bits 0-2, each limited to 0-7: x=2, y=5 packs to 16|5 = 21,
     * which the getters split back into 2 and 5.
     */
    public void setObjPos(int no,int _x,int _y){obj[no][STOBJ_DATA_XY] = ((_x<<3)&0x38) | ((_y<<0)&0x07);}

    public byte[] save(byte[] buff){
        return makeData(true,buff);
    };

    public void load(byte []buff){
        makeData(false,buff);
    };

    /* 先頭2バイトにデータ長を書き込む */
    private byte[] makeData(Boolean save_flg,byte []buff)
    {
        // After the two length bytes come kind (1), time (2, high first), speed (2), the 4x4 field
        // (16) and 30x5 gimmick values (150), reaching offset 173; the 50 flags follow only when
        // the buffer is longer, giving 223.
        int ci,pi,l_count = 2;

        if(save_flg)buff[l_count++]=(byte)stageKind;
        else stageKind = buff[l_count++];

        if(save_flg)
        {
            buff[l_count++] = (byte)(((stageTime)&0xff00) >> 8);
            buff[l_count++] = (byte)(((stageTime)&0x00ff) >> 0);
        }
        else
        {
            // Masking after the shift strips the sign extension of Java's signed bytes, so
            // 0x04,0xB0 reads back as 1200.
            stageTime = (buff[l_count++]<<8)&0xff00;
            stageTime |= (buff[l_count++]<< 0) & 0x00ff;
        }
        if(save_flg)
        {
            // Speed is stored divided by 1000, so 15000 is written as 0x00,0x0F and any remainder
            // below 1000 is lost on reload.
            buff[l_count++] = (byte)(((stageSpeed/1000)&0xff00) >> 8);
            buff[l_count++] = (byte)(((stageSpeed/1000)&0x00ff) >> 0);
        }
        else
        {
            stageSpeed = (buff[l_count++]<< 8) & 0xff00;
            stageSpeed |= (buff[l_count++]<< 0) & 0x00ff;
            stageSpeed *= 1000;
        }
        for(ci=0;ci<4;ci++)	/*!< ステージフィールド（縦*横） */
        {
            for(pi=0;pi<4;pi++)
            {
                if(save_flg)buff[l_count++]=(byte)panelField[ci][pi];
                else panelField[ci][pi] = buff[l_count++];
            }
        }
        for(ci=0;ci<30;ci++)	/*!< スライドギミック・アイテムの種類 */
        {
            for(pi=0;pi<5;pi++)
            {
                // Values come back as signed bytes, so -1 survives while anything above 127
                // returns negative.
                if(save_flg)buff[l_count++]=(byte)(obj[ci][pi]);
                else obj[ci][pi] = buff[l_count++];
            }
        }


        if(buff.length>l_count)
        {
            for(ci=0;ci<50;ci++)	/*!< 各ステージでの成否 */
            {
                if(save_flg)buff[l_count++]=(byte)(stageFlg[ci]);
                else stageFlg[ci] = buff[l_count++];
            }
        }

        // The final offset is written as the length header on load as well as on save.
        buff[0]=(byte)(((l_count)&0xff00)>>8);
        buff[1]=(byte)(((l_count)&0x00ff)>>0);
        return buff;
    }
};
