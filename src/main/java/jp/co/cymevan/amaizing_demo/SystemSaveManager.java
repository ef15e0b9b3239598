/*
 * Keeps app-wide settings in a 100-byte array that is read from and written to the data file
 * "system_data" through gSys. Every getter and setter first triggers load if it has not run, and
 * setters change only memory until save is called. A zero in the first byte is treated as a first
 * launch, which fills in defaults and a random UID and saves them at once.
 */
package jp.co.cymevan.amaizing_demo;

import java.util.Random;

import jp.co.cymevan.library.HpLib_GSystem;

public class SystemSaveManager implements SystemSaveDataHeader{
    public byte[] data = new byte[100];
    private boolean loaded=false;
    private HpLib_GSystem gSys;

    public SystemSaveManager(HpLib_GSystem gSys){
        this.gSys = gSys;
        loaded = false;
    }

    public void load(){
        gSys.LoadDataFile("system_data", data,true);
        // Set before the first-launch branch, because save() would otherwise call load() again and
        // recurse.
        loaded = true;
        if(data[SYSDATA_APP_NEW]==0){

            // 各種設定の初期化
            data[SYSDATA_APP_NEW] = 1;
            data[SYSDATA_APP_VERSION] = 1;

            // ボリューム関係の初期化
            data[SYSDATA_BGM_VOLUME] = 70;
            data[SYSDATA_SE_VOLUME] = 70;
            data[SYSDATA_VIBRATION] = 1;

            // ユニークIDの設定
            createUID();

            // 上記のデフォルト値を保存
            save();
        }
    }

    public void save(){
        if(loaded==false)load();
        gSys.SaveDataFile("system_data",data);
    }

    private void createUID(){
        Random rnd = new Random();
        rnd.setSeed(System.currentTimeMillis());
        // nextInt(255) yields 0-254 for each byte.
        for(int i=0;i<8;i++){
            data[SYSDATA_UID_0+i]=(byte)rnd.nextInt(255);
        }
    }

    public String getUID(){
        String uid="";
        for(int i=0;i<8;i++){
            if(i>0)uid=uid+"-";
            // Masking with 0xff prints each byte unsigned, giving text like 12-200-3-...; it reads
            // data as it stands, without triggering load.
            uid=uid+(data[SYSDATA_UID_0+i]&0xff);
        }
        return uid;
    }

    public int getBGMVolume(){
        if(loaded==false)load();
        return data[SYSDATA_BGM_VOLUME];
    }

    public void setBGMVolume(int volume){
        if(loaded==false)load();
        // Stored as one signed byte, so only 0-127 read back unchanged; 200 would come back as
        // -56.
        data[SYSDATA_BGM_VOLUME]=(byte)volume;
    }

    public int getSEVolume(){
        if(loaded==false)load();
        return data[SYSDATA_SE_VOLUME];
    }

    public void setSEVolume(int volume){
        if(loaded==false)load();
        data[SYSDATA_SE_VOLUME]=(byte)volume;
    }

    public boolean getVibration(){
        if(loaded==false)load();
        if(data[SYSDATA_VIBRATION]==1)return true;
        else return false;
    }
    public void setVibration(boolean isVib){
        if(loaded==false)load();
        data[SYSDATA_VIBRATION]=(byte)(isVib?1:0);
    }

    public int getRunActivity(){
        if(loaded==false)load();
        return data[SYSDATA_BASE_LAST_STATUS];
    }
    public void setRunActivity(int actNum){
        if(loaded==false)load();
        data[SYSDATA_BASE_LAST_STATUS]=(byte)(actNum);
    }
}
