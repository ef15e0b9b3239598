/*
 * Launcher activity: once the library activity has set itself up, the whole screen becomes a GMain
 * view built with this activity.
 */
package jp.co.cymevan.amaizing_demo;

import android.os.Bundle;

import jp.co.cymevan.library.HpLib_Activity;

////////////////////////////////////////////////////////////
// HpLib_Amaizing Project - GActivity
// アプリケーションの起動クラス
////////////////////////////////////////////////////////////
public class GActivity extends HpLib_Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(new GMain(this));
	}
}
