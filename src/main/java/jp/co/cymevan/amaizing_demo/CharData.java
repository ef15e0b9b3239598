/*
 * Holds one character's movement state in fixed-point units and advances it one frame at a time.
 * Positions and targets are world coordinates multiplied by FIX_POINT, while panel_x/panel_y track
 * a grid cell that actMoveDic steps from move_dic. move() either heads straight for the target or
 * sweeps an angle for circular motion, updating the position and the facing in anime_dic. A
 * separate counter, obj_now_time, runs from a negative start value up to a delete threshold and
 * then wraps to a negative reappear value.
 */
package jp.co.cymevan.amaizing_demo;

public class CharData {
	public int org_x,org_y;
	public int pos_x,pos_y;		// 歩行時の絶対位置
	public int tar_x,tar_y;		// 移動目標地点
	public int vec_pow;			// ベクトルの強さ
	public int vec_dic;			// ベクトル回転方向
	public double vec_rad;		// ベクトルの角度（ラジアン）
	public double vec_deg;		// ベクトルの角度（デグリー）
	public int move_dic;		// 移動方向
	public int panel_x,panel_y;	// 移動できるマス地点
	public int now_dic;	 		// 今向いている方向
	public int img;				// 画像（今は無し）
	public int life;
	public int obj_st_time = 0;		// タイマー（オブジェクト）
	public int obj_del_time = 0;	// 消える時間
	public int obj_re_time = 0;		// 出てくる時間
	public int obj_now_time = 0;	// 現在のタイマーの数値
	
	public int act;
	public int anime_dic;
	
	/**
	 * Scale for stored coordinates: pixel 12 is kept as 120000, and the getters divide back,
	 * truncating toward zero.
	 */
	public int FIX_POINT = 10000;
	
	public CharData(){
		life = 3;
		img = 3;
		vec_deg = 0;
		obj_st_time = 0;
		obj_del_time = 0;
		obj_re_time = 0;
		obj_now_time = 0;
		
		init();
	}

	public void init(){
		act = 0;
		pos_x = 0;
		pos_y = 0;
		vec_pow = 0;
		vec_pow = 0;
		life = 3;
		move_dic = -1;
		now_dic = 0;
		vec_dic = 0;
		panel_x = 0;
		panel_y = 0;
		img = -1;
		obj_st_time  = 0;
		obj_del_time = 0;
		obj_re_time  = 0;
		obj_now_time = 0;
		
		anime_dic = 0;
	}
	
	// 移動方向チェック
	public void actMoveDic(){
		// The value -1, set by init, means no step; 0 to 3 move down, up, left and right, with y
		// growing downward.
		if(move_dic >= 0){
			switch (move_dic) {
			case 0: 
				panel_y++; 
				break;
			case 1: 
				panel_y--; 
				break;
			case 2: 
				panel_x--; 
				break;
			case 3: 
				panel_x++; 
				break;
			}
		}
	}
	
/*
 * 基本関数
 * x,y座標系は、左上 0,0 から右下によってXY共に大きくなる数値
 * 角度は3時あたりを0とした反時計回りに数値が上がる。単位はdegとradの両方を設定する。
 * 撃つ方向設定は、角度で指定する方法と、目標地点に撃つ方法の2つがある。
 * また、移動中にベクトルを変更するのに、ベクトル回転方向設定を行う。
 */	
	public void setTranslate(int _x,int _y){
		org_x = FIX_POINT * _x;
		org_y = FIX_POINT * _y;
	}
	
	public void setPanelPos(int x,int y){
		panel_x = x;
		panel_y = y;
	}
	
	public int getX(){
		return pos_x/FIX_POINT;
	}
	public int getY(){
		return pos_y/FIX_POINT;
	}
	public int getTarX(){
		return tar_x/FIX_POINT;
	}
	public int getTarY(){
		return tar_y/FIX_POINT;
	}
	
	public void entry(int _x,int _y,int _dic){
		act = 1;
		setPos(_x, _y);
		now_dic = _dic;	
	}
	
	public void move(){
		int vec_x,vec_y;
		if(vec_dic == 0){
		// 回転してない場合
			double _rad = Math.atan2((double)(tar_y-pos_y)/FIX_POINT,(double)(tar_x-pos_x)/FIX_POINT);
			vec_x = (int)(vec_pow*Math.cos(_rad));
			vec_y = (int)(vec_pow*Math.sin(_rad));
		}else{
		// 円運動する場合
			vec_rad += vec_dic;
			// The angle unit depends on speed: vec_pow 20000 gives vec_deg 54.95, and dividing by
			// 2*vec_deg makes vec_deg steps of vec_rad a quarter turn; y is negated so angles rise
			// counter-clockwise on screen.
			vec_deg = 109.9f/((double)vec_pow/FIX_POINT);
			vec_x = (int)(vec_pow*Math.cos(vec_rad*Math.PI/(vec_deg*2f)));
			vec_y = (int)(vec_pow*Math.sin(vec_rad*Math.PI/(vec_deg*2f))*-1f);
		}
		// アニメーションの方向チェック
		if(Math.abs(vec_x) > Math.abs(vec_y)){
			// 左右のアニメーション
			if(vec_x < 0){
				anime_dic = 2;
			}else{
				anime_dic = 3;
			}
		}else{
			// 上下のアニメーション
			if (vec_y < 0){
				anime_dic = 1;
			}else{
				anime_dic = 0;
			}
		}
		pos_x += vec_x;
		pos_y += vec_y;
	}
	
	public void setRad(int _rad){
		vec_deg = 109.9f/((double)vec_pow/FIX_POINT);
		// Maps degrees to speed-dependent units, so 90 becomes vec_deg.
		vec_rad = (_rad/90.0)*vec_deg;
	}
	
	// ラジアンの調整
	public void resetRad(int _rad){
		if(vec_dic == 0){	
			vec_rad = _rad;
		}else{
			// Rescales vec_rad after a speed change so the same angle is kept in the new unit.
			double _deg = vec_deg;
			vec_deg = 109.9f/((double)vec_pow/FIX_POINT);
			vec_rad = (vec_rad*vec_deg)/_deg;
		}
	}
	
	// 当たり判定
	public Boolean hitTarget(){
		Boolean ret = false;
		// The 1.5-step margin lets a step that overshoots still count as a hit.
		if(Math.abs(tar_x - pos_x) <= vec_pow*1.5f){
			if(Math.abs(tar_y - pos_y) <= vec_pow*1.5f){
				ret = true;
			}
		}
		return ret;
	}
	public int getTargetDic(int panel_size){
		int dic = -1;
		// Later checks override earlier ones, so x edges win at corners; -1 means the target is
		// inside.
		if((tar_y / FIX_POINT)  <= 0) dic = 1;
		if((tar_y / FIX_POINT) >= panel_size) dic = 0;
		if((tar_x / FIX_POINT) <= 0) dic = 2;
		if((tar_x / FIX_POINT) >= panel_size) dic = 3;	
		return dic;
	}
		
	// 移動
	public void addPos(int _x,int _y){
		pos_x += _x;
		pos_y += _y;
	}

	// 絶対
	public void setPos(int _x, int _y) {
		pos_x = _x * FIX_POINT;
		pos_y = _y * FIX_POINT;
	}

	// 移動先設定
	public void setTargetPos(int _x, int _y) {
		tar_x = _x * FIX_POINT;
		tar_y = _y * FIX_POINT;
	}

	// ベクトルの強さとラジアンをセットする
	public void setVector(int _pow, int _rad) {
		vec_pow = _pow;
		resetRad(_rad);
	}
	
	// タイマーセット
	public void setTimer(int _flame_rate,int _st_time,int _del_time,int _re_time){
		// With rate 30 and start 2, the counter begins at -60.
		obj_st_time = _st_time * _flame_rate;
		obj_del_time = _del_time * _flame_rate;
		obj_re_time = _re_time * _flame_rate;
		obj_now_time = -obj_st_time;
	}
	// タイマーのチェック
	public void checkTimer(Boolean _zero_check){
		obj_now_time ++;
		// With _zero_check set, a step that reaches 0 is undone.
		if (_zero_check && obj_now_time == 0) obj_now_time--;
		// With del 90 and re 60, reaching 90 wraps the counter to -60.
		if (obj_now_time >= obj_del_time) obj_now_time = -obj_re_time;
	}
}
