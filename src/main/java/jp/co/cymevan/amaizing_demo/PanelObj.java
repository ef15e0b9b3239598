/*
 * Holds one panel on a square grid: init turns cell (x, y) into a pixel origin of cell index times
 * size, setMove adds a one-cell offset in a direction, and each move() call halves that offset so
 * getPosX/getPosY ease the drawn position toward the origin.
 */
package jp.co.cymevan.amaizing_demo;

/* パネルオブジェクトのデータ */
public class PanelObj{
    public  int act;          /*!< アクティブ状態か */
    public  int x,y;          /*!< マス座標 */
    public int type;          /*!< オブジェクト画像の種類 */
    public int size;          /*!< 1マスのサイズ */

    private int pos_x,pos_y;      /*!< 表示位置 */
    int move_x,move_y;        /*!< 移動量 */

    public PanelObj(){
        act=0;
        x=0;y=0;
        type=0;
        size=0;
        pos_x=0;pos_y=0;
        move_x=0;move_y=0;
    }

    public PanelObj(int _x,int _y,int _type,int _size){
        init(_x, _y, _type, _size);
    }


    public void init(int _x,int _y,int _type,int _size){
        act = 1;
        x = _x;      y = _y;
        type = _type;
        size = _size;

        pos_x = x*size;
        pos_y = y*size;
        move_x = 0;
        move_y = 0;
    }

    public int getPosX(){
        return pos_x+move_x;
        }
    public int getPosY(){
        return pos_y+move_y;
        }

    /**
     * Direction 0 shifts by -size on Y, 1 by +size on Y, 2 by +size on X and 3 by -size on X; any
     * other value leaves the offset unchanged.
     */
    public void setMove(int _dic){
        switch(_dic){
         case 0:
            setMove(0, -size);
            break;
         case 1:
            setMove(0, size);
            break;
         case 2:
            setMove(size, 0);
            break;
         case 3:
            setMove(-size, 0);
            break;
        }
    }

    private void setMove(int _x,int _y){
        move_x = _x;
        move_y = _y;
        }

    public void move(){
    move_x /= 2;
    move_y /= 2;

    // With size 32 the offset goes 16, 8, 4, 2, then 1 is snapped to 0, so it settles after five
    // calls.
    if(Math.abs(move_x) <= 1)move_x = 0;
    if(Math.abs(move_y) <= 1)move_y = 0;
    }
}
