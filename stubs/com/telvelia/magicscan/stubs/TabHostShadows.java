/*
 * Registers empty shadows for TabHost, TabSpec, ActivityGroup and TabActivity, a getParent that
 * calls Activity's own method directly, and a sandbox check that always returns false.
 */
package com.telvelia.magicscan.stubs;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import static org.robolectric.util.reflector.Reflector.reflector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host stand-in, not app code: empty shadows that take the place of Robolectric's own TabHost and
 * TabActivity fakes, so the framework's real TabHost starts each tab's activity as Android does,
 * and a tab's activity knows the TabActivity it runs in.
 * robolectric.properties (written by pom.xml) hands them to every run.
 */
public class TabHostShadows {

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(Activity.class)
	public static class Embedded extends ShadowActivity {
		@Implementation
		protected Activity getParent() {
			return reflector(ActivityReflector.class, realActivity).getParent();
		}
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		Activity getParent();
	}

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class Tabs extends Group {
	}

	/** Robolectric's host lacks the SDK sandbox; no activity here is a sandbox activity. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class SandboxAuthority {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
