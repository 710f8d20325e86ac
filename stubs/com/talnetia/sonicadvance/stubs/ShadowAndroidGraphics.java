/* Stand-in for the phone's GPU check: Robolectric has no EGL, so this Robolectric shadow answers libGDX's
 * OpenGL ES 2.0 check with yes and lets AndroidLauncher.onCreate run. No frame is ever drawn under Robolectric. */
package com.talnetia.sonicadvance.stubs;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {

	@Implementation
	protected boolean checkGL20() {
		return true;
	}
}
