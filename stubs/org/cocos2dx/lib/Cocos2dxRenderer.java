// Stand-in for the game engine's renderer (the engine itself is not rebuilt): it draws nothing.
package org.cocos2dx.lib;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Empty; the engine's renderer runs native code here.
 */
public class Cocos2dxRenderer implements GLSurfaceView.Renderer{
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config){
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height){
	}

	@Override
	public void onDrawFrame(GL10 gl){
	}
}
