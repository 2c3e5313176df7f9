// Stand-in for the game engine's activity (the engine itself is not rebuilt): only what linkup calls.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity{
	protected String packageName;

	public void setPackageName(String packageName){
		this.packageName = packageName;
	}
}
