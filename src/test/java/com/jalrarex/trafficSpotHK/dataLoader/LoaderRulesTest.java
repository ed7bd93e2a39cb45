/*
 * Checks loader building blocks from inside their package: ReplyDataMap keeping listeners and
 * reasons, ThreadManager running queued tasks in order, and grid containers counting valid tiles
 * and converting between versions. The map and the reply data are inner classes, so both are made
 * through the mLoader service instance.
 */
package com.jalrarex.trafficSpotHK.dataLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.jalrarex.trafficSpotHK.AppHost;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoaderRulesTest {
	private final ServiceDataLoaderImpl mLoader = Robolectric.setupService(ServiceDataLoaderImpl.class);
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Wraps a raw value as reply data that can be placed in the map.
	 */
	private DataLoader.ReplyData data(final Object raw) {
		return mLoader.new ReplyData() {
			@Override
			Object getRawData() {
				return raw;
			}
		};
	}

	@Test
	public void replyDataMapKeepsListenersReasonsAndClearsOnlyLoadedEntries() {
		DataLoader.ReplyDataMap map = mLoader.new ReplyDataMap();
		assertEquals(DataLoader.REASON_ENTRY_NOTEXIST, map.getReason("a"));
		// With no data yet, adding a listener returns null and marks the entry as loading.
		assertNull(map.addListener("a", mHandler, "x"));
		assertEquals(DataLoader.REASON_LOADING_INPROGRESS, map.getReason("a"));
		map.addListener("a", mHandler, "x");
		map.addListener("a", mHandler, "y");
		// Adding x twice keeps a single entry for it, so only two listeners remain.
		assertEquals(2, map.getListenerList("a").size());

		DataLoader.ReplyData loaded = data("done");
		map.updateReplyData("a", loaded, DataLoader.REASON_LOADING_SUCCESS);
		assertSame(loaded, map.getReplyData("a"));
		assertEquals(2, map.getListenerList("a").size());
		map.addListener("b", mHandler, "z");
		// Clears listeners only for entries holding data: a has loaded data, while b was never
		// loaded and keeps z.
		map.clearAllListener();
		assertEquals(0, map.getListenerList("a").size());
		assertEquals(1, map.getListenerList("b").size());

		map.removeListener("b", mHandler, "z");
		assertEquals(0, map.getListenerList("b").size());
		map.addListener("b", mHandler, "z");
		// Inserting failed data drops b's listeners and records the error reason.
		map.insertReplyData("b", null, DataLoader.REASON_LOADING_ERROR);
		assertEquals(0, map.getListenerList("b").size());
		assertEquals(DataLoader.REASON_LOADING_ERROR, map.getReason("b"));
	}

	@Test
	public void threadManagerQueuesTasksBeyondItsChoreAndRunsThemInOrder() throws Exception {
		final List<Object> done = Collections.synchronizedList(new ArrayList<Object>());
		ThreadManager manager = new ThreadManager();
		manager.addThreadStack(new Chore() {
			@Override
			public void execute(Object info) {
				done.add(info);
			}
		});
		// Three tasks for one chore: tasks it cannot take yet wait in a queue and run in the order
		// given.
		manager.insertTask("first");
		manager.insertTask("second");
		manager.insertTask("third");
		assertTrue(AppHost.loopUntil(() -> done.size() == 3));
		assertEquals(java.util.Arrays.asList("first", "second", "third"), done);
		// A null task is dropped: the next one runs straight after "third".
		manager.insertTask(null);
		manager.insertTask("fourth");
		assertTrue(AppHost.loopUntil(() -> done.size() == 4));
		assertEquals(java.util.Arrays.asList("first", "second", "third", "fourth"), done);
	}

	@Test
	public void gridContainersCountValidTilesAndConvert() {
		GridContainerVer1 v1 = new GridContainerVer1();
		// Tile 1 has link index -1 and no URL, so validConfig counts 2 of the first 6 tiles.
		v1.setTileData(0, 4, "Central", "http://a/1.JPG");
		v1.setTileData(1, -1, null, null);
		v1.setTileData(2, 5, "Kowloon", "http://a/2.JPG");
		assertEquals(2, v1.validConfig(6));
		// An index past the tiles that were set gives a link index of -1.
		assertEquals(-1, v1.get(7).getLinkTreeIdx());
		// The version 2 container copies the three tiles that were set and keeps the count of
		// valid ones.
		GridContainerVer2 v2 = new GridContainerVer2(v1);
		assertEquals(3, v2.size());
		assertEquals("Kowloon", v2.get(2).getTitle());
		assertEquals("http://a/2.JPG", v2.get(2).getUrl());
		assertEquals(2, v2.validConfig(6));
		// Tiles past those copied have no URL.
		assertNull(v2.get(5).getUrl());
	}
}
