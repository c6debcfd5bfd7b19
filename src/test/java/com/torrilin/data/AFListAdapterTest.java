/*
 * Checks under Robolectric how AFListAdapter makes and reuses cells. It must build each cell
 * through the cell class's (Context) constructor with the context it was given. It may reuse a
 * convertView only when that view is an instance of the cell class. It must read the very list
 * passed to setList. Cell records the last item that update handed it.
 */
package com.torrilin.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.torrilin.network.AFData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AFListAdapterTest {
	public static class Cell extends AFCellView {
		AFData data;

		public Cell(Context context) {
			super(context);
		}

		@Override
		public void update(AFData data) {
			this.data = data;
		}
	}

	@Test
	public void reusesOnlyItsOwnCellsAndKeepsTheGivenList() {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		AFListAdapter adapter = new AFListAdapter(activity, Cell.class);
		List<AFData> list = new ArrayList<AFData>();
		adapter.setList(list);
		AFData first = new AFData(), second = new AFData();
		// The items are added after setList, so a count of 2 shows the adapter reads this list and
		// not a copy of it.
		list.add(first);
		list.add(second);
		assertEquals(2, adapter.getCount());

		Cell cell = (Cell) adapter.getView(0, null, null);
		assertSame(activity, cell.getContext());
		assertSame(first, cell.data);
		assertSame(cell, adapter.getView(1, cell, null));
		assertSame(second, cell.data);
		// A plain View is no Cell, so getView must build a fresh cell rather than fill this one.
		View tail = new View(activity);
		assertNotSame(tail, adapter.getView(1, tail, null));
	}
}
