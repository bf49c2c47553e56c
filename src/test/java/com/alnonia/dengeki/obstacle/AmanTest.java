/*
 * Starts the aman activity under Robolectric and checks that its content's first child is an acan
 * whose am field is that same activity.
 */
package com.alnonia.dengeki.obstacle;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AmanTest {
	@Test
	public void startShowsTheGameView() {
		aman a = Robolectric.buildActivity(aman.class).setup().get();
		ViewGroup content = a.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof acan);
		assertTrue(((acan)content.getChildAt(0)).am == a);
	}
}
