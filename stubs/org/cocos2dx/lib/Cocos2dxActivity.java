/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity, which is not part of this project:
 * only what kdsg uses. Its onCreate shows the view that onCreateView() returns.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {

	public abstract Cocos2dxGLSurfaceView onCreateView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the GL view itself as content; cocos2d-x instead puts it in a FrameLayout together
		// with a text field.
		setContentView(onCreateView());
	}
}
