/*
 * Launches linkup under Robolectric as a device with OpenGL ES 2.0 and then 1.0, checking the
 * views it builds, the StatsAgent lines it logs and whether it finishes. Each test starts from
 * reset statics and an empty save folder, and both wait for the update check's logged failure.
 */
package com.mireto.linkup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest{
	@Before
	public void setUp(){
		Phone.freshProcess();
	}

	@After
	public void tearDown(){
		Phone.delete(Phone.SAVED);
	}

	@Test
	public void launchWithGles2HoldsTheEngineViewsAndPausesAndResumesThem() throws Exception{
		ActivityController<linkup> controller = Phone.launch(0x20000).setup();
		// Child 0 of the frame inside the content view must be the text field, and child 1 must be
		// the GL view.
		ViewGroup frame = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(frame.getChildAt(0) instanceof Cocos2dxEditText);
		assertTrue(frame.getChildAt(1) instanceof Cocos2dxGLSurfaceView);
		assertTrue(Phone.logged("StatsAgent", "init 00001 com.mireto.linkup 1"));
		assertTrue(Phone.updateCheckFailed());

		// Clearing the log first lets the next checks see only this pause and resume.
		ShadowLog.clear();
		controller.pause();
		assertTrue(Phone.logged("StatsAgent", "onPause"));
		controller.resume();
		assertTrue(Phone.logged("StatsAgent", "onResume"));
	}

	@Test
	public void launchWithoutGles2Finishes() throws Exception{
		// Only create() runs, since the activity should finish there.
		linkup activity = Phone.launch(0x10000).create().get();
		assertTrue(activity.isFinishing());
		assertTrue(Phone.logged("activity", "don't support gles2.0"));
		assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
		assertTrue(Phone.updateCheckFailed());
	}
}
