package com.ry.aplantfree;

import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app from its launcher intent and prints the list screen: mvn -B -q test -Dtest=Start */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		AplantActivity a = App.launch();
		System.out.println(App.caption(a));
		List<String> names = App.rows(a, "name");
		// Both columns come from the same adapter rows, so index i pairs a plant's name with its
		// Latin name.
		List<String> lnames = App.rows(a, "lname");
		for (int i = 0; i < names.size(); i++) {
			System.out.println(names.get(i) + " - " + lnames.get(i));
		}
	}
}
