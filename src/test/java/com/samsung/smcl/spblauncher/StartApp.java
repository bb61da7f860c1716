package com.samsung.smcl.spblauncher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.samsung.smcl.allapps.AllAppsState;
import com.samsung.smcl.allapps.AppPageState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: opens the app from its launcher entry, as the home key does, and prints which screen
 * opened and what it shows. Run it with `mvn -B -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		Activity anchor = Robolectric.buildActivity(HomeAnchorActivity.class).setup().get();
		Intent next = shadowOf(anchor).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(AppLauncherActivity.class, next).setup().get();
		assertEquals(AppLauncherActivity.class.getName(), next.getComponent().getClassName());

		StringBuilder out = new StringBuilder("Opened: " + screen.getClass().getSimpleName() + " (All Apps)\n");
		AllAppsState state = AllAppsState.getInstance();
		for (AppPageState page : state.getPages()) {
			out.append(page == state.getSelectedPage() ? "  * " : "    ").append("group \"").append(page.getTitle())
					.append("\": ").append(page.getApps().size()).append(" apps\n");
		}
		System.out.print(out);
	}
}
