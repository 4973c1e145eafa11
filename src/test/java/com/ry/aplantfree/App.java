/*
 * Helpers that drive the app under Robolectric through the same entry points a user has: the
 * launcher intent, intents of started activities, the hardware menu key and list taps. launch and
 * next both go through open, which builds and fully starts the activity that an intent names.
 * openMenu and choose work the options menu through key events, and rows, column and caption read
 * what the list screen shows.
 */
package com.ry.aplantfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Drives the app as a user does: launcher, taps, menu key. */
final class App {
	private App() {
	}

	/**
	 * Resolves the intent through the package manager, so the manifest's launcher entry is
	 * exercised; the cast expects that entry to be AplantActivity.
	 */
	static AplantActivity launch() {
		Context c = RuntimeEnvironment.getApplication();
		return (AplantActivity) open(c.getPackageManager().getLaunchIntentForPackage(c.getPackageName()));
	}

	static Activity open(Intent intent) {
		try {
			// The intent must name its component explicitly. Its class is loaded by name, and
			// setup() takes it through create, start and resume with this intent as getIntent().
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The activity that a tap in {@code from} started. */
	static Activity next(Activity from) {
		return open(shadowOf(from).getNextStartedActivity());
	}

	static Menu openMenu(Activity a) {
		// Closing first makes the menu key below open the panel rather than toggle a panel that is
		// already open.
		a.closeOptionsMenu();
		View decor = a.getWindow().getDecorView();
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		shadowOf(a.getMainLooper()).idle();
		// The built panel is read back from the window's internals by reflection, so the returned
		// Menu carries the visibility and titles set when the activity prepared it.
		Object panel = ReflectionHelpers.callInstanceMethod(a.getWindow(), "getPanelState",
				ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL),
				ClassParameter.from(boolean.class, false));
		return ReflectionHelpers.getField(panel, "menu");
	}

	static void choose(Activity a, int itemId) {
		openMenu(a).performIdentifierAction(itemId, 0);
		shadowOf(a.getMainLooper()).idle();
	}

	/** One column of the rows that the list shows, in their order. */
	static List<String> rows(Activity a, String column) {
		return column(((ListView) a.findViewById(R.id.list)).getAdapter(), column);
	}

	/** One column of the rows of a cursor-backed list. */
	static List<String> column(ListAdapter adapter, String column) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Cursor c = (Cursor) adapter.getItem(i);
			// Each adapter item is taken to be a Cursor positioned on its row; an unknown column
			// name throws.
			out.add(c.getString(c.getColumnIndexOrThrow(column)));
		}
		return out;
	}

	static String caption(Activity a) {
		return ((TextView) a.findViewById(R.id.list_caption)).getText().toString();
	}
}
