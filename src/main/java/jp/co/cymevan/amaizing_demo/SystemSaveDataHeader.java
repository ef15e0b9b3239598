/*
 * Byte offsets into the 100-byte system save buffer of SystemSaveManager; a zero at offset 0 marks
 * a first launch. The eight UID slots must stay consecutive from offset 6, because the UID code
 * indexes them as the first slot plus 0 to 7.
 */
package jp.co.cymevan.amaizing_demo;

interface SystemSaveDataHeader
{
    public final static int SYSDATA_APP_NEW = 0;		/* 新規起動かの判断*/
    public final static int SYSDATA_APP_VERSION = 1;		/* バージョン情報*/
    public final static int SYSDATA_BGM_VOLUME = 2;
    public final static int SYSDATA_SE_VOLUME = 3;
    public final static int SYSDATA_VIBRATION = 4;

    public final static int SYSDATA_BASE_LAST_STATUS = 5;		/*現在動いているActivityのINDEX*/

    public final static int SYSDATA_UID_0 = 6;
    public final static int SYSDATA_UID_1 = 7;
    public final static int SYSDATA_UID_2 = 8;
    public final static int SYSDATA_UID_3 = 9;
    public final static int SYSDATA_UID_4 = 10;
    public final static int SYSDATA_UID_5 = 11;
    public final static int SYSDATA_UID_6 = 12;
    public final static int SYSDATA_UID_7 = 13;
}
