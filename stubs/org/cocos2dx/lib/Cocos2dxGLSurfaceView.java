// Stand-in for the game engine's GL view (the engine itself is not rebuilt): a GLSurfaceView that takes the renderer and the text field.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView{
	private Cocos2dxEditText textField;

	public Cocos2dxGLSurfaceView(Context context){
		super(context);
	}

	public void setCocos2dxRenderer(Cocos2dxRenderer renderer){
		setRenderer(renderer);
	}

	public void setTextField(Cocos2dxEditText editText){
		textField = editText;
	}
}
