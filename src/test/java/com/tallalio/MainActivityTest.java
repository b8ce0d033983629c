package com.tallalio;

import static org.junit.Assert.*;

import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TableLayout;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity start(String... files) throws Exception {
		for (String name : files) {
			new File(Environment.getExternalStorageDirectory(), name).createNewFile();
		}
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void launchShowsRecordingsButtonsBannerAndMenu() throws Exception {
		MainActivity activity = start("R1.amr", "R2.AMR", "note.txt");
		ListView list = activity.findViewById(R.id.lstRec);
		Set<Object> shown = new HashSet<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			shown.add(list.getAdapter().getItem(i));
		}
		assertEquals(Set.of("R1.amr", "R2.AMR"), shown);
		assertFalse(activity.findViewById(R.id.imgStop).isEnabled());
		assertTrue(activity.findViewById(R.id.imgRecord).isEnabled());
		assertTrue(activity.findViewById(R.id.imgPlay).isEnabled());
		TableLayout table = activity.findViewById(R.id.TableLayout1);
		View banner = table.getChildAt(table.getChildCount() - 1);
		assertTrue(banner instanceof AdView);
		assertTrue(banner.getBottom() <= table.getHeight());
		Menu menu = new PopupMenu(activity, list).getMenu();
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals("Settings", menu.findItem(R.id.menu_settings).getTitle());
	}
}
