package jp.co.cymevan.adventure;

//--------------------------------------
//アドベンチャー拡張のヘッダ
//	イベント番号はgameEvent内に直接記述している
//--------------------------------------
public interface HpExLib_AdventureHeader {
}
