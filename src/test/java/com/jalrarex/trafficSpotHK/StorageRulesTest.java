/*
 * Checks storage rules without the main screen. A new DataStorage over the same context reads back
 * the links, grid tiles and bookmarks another instance wrote, and an old database at version 9 is
 * moved when storage opens. The IRemoteService stub is checked both in-process and through a
 * binder proxy. Every DataStorage here takes mActivity and mContext.
 */
package com.jalrarex.trafficSpotHK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import com.jalrarex.trafficSpotHK.dataReader.ImageListReaderImpl;
import com.jalrarex.trafficSpotHK.dataReader.LinkTree;
import com.jalrarex.trafficSpotHK.dataStorage.DataStorage;
import com.jalrarex.trafficSpotHK.dataStorage.MapBookmark;
import com.jalrarex.trafficSpotHK.remoteService.IRemoteService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageRulesTest {
	private final Context mContext = RuntimeEnvironment.getApplication();
	/**
	 * A plain Activity is enough as DataStorage's first argument; no app screen is started.
	 */
	private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void linksGridAndBookmarksSurviveANewStart() {
		DataStorage storage = new DataStorage(mActivity, mContext);
		// The bundled imagelocation raw file is parsed and inserted as the link tree.
		storage.imageLinkMapInsert(new ImageListReaderImpl(mContext)
				.readImageListFromStream(mContext.getResources().openRawResource(R.raw.imagelocation)));
		storage.setGridConfigure(1, "K101F");
		// Slot 4 with zoom 14 and the centre in millionths of a degree, so 114170000 reads back as
		// 114.17.
		storage.updateMapBookmark(new MapBookmark(4, "Harbour", 14, 22290000, 114170000));

		// A second instance can only return what the first one persisted, which is what a new
		// start would see.
		DataStorage restarted = new DataStorage(mActivity, mContext);
		List<LinkTree> links = restarted.getImageLinkMap();
		assertEquals(3, links.size());
		assertEquals(2, links.get(2).getChildNode().size());
		// Name index 1 holds the Chinese name.
		assertEquals("新界", links.get(2).getName(1));
		assertEquals("http://tdcctv.data.one.gov.hk/N102F.JPG", restarted.getImageLinkByKey("N102F").getUrl());
		assertEquals("Cross Harbour Tunnel Kowloon toll plaza", restarted.getGridConfigure().get(1).getTitle());
		// Tile 0 was never set, so its URL is null.
		assertNull(restarted.getGridConfigure().get(0).getUrl());
		assertEquals(1, restarted.getMapBookmarkCount());
		assertEquals("Harbour", restarted.getMapBookmark(4).mTitle);
		assertEquals(114.17, restarted.getMapBookmark(4).mMapCenter.longitude, 1e-9);
	}

	@Test
	public void aDatabaseBelowVersionTenMovesItsGridAndBookmarksToXml() {
		// Builds the older schema by hand under the name datastorage, with one link, one tile
		// pointing at that link through link_id 7, and one bookmark.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(mContext.getDatabasePath("datastorage"), null);
		old.execSQL("create table LinkMatch (_id integer primary key, key text not null, title_en text not null, "
				+ "title_zh_tw text not null, url text not null, parent_id integer)");
		old.execSQL("create table tiledInfo (_id integer primary key, title text not null, link_id integer)");
		old.execSQL("create table mapbookmark (_id integer primary key, title text not null, mapzoomlevel integer, "
				+ "mapcenterlat integer, mapcenterlong integer)");
		ContentValues link = new ContentValues();
		link.put("_id", 7);
		link.put("key", "H102F");
		link.put("title_en", "North Point");
		link.put("title_zh_tw", "北角");
		link.put("url", "http://tdcctv.data.one.gov.hk/H102F.JPG");
		link.put("parent_id", 1);
		old.insert("LinkMatch", null, link);
		old.execSQL("insert into tiledInfo values (2, 'North Point', 7)");
		old.execSQL("insert into mapbookmark values (1, 'Home', 15, 22300000, 114170000)");
		// Version 9 is below ten, so the next DataStorage to open runs the move.
		old.setVersion(9);
		old.close();

		DataStorage storage = new DataStorage(mActivity, mContext);
		// Tile 2 takes its title from the tiledInfo row and its URL from the LinkMatch row it
		// points at.
		assertEquals("North Point", storage.getGridConfigure().get(2).getTitle());
		assertEquals("http://tdcctv.data.one.gov.hk/H102F.JPG", storage.getGridConfigure().get(2).getUrl());
		assertEquals("Home", storage.getMapBookmark(1).mTitle);
		// The old link rows are not carried into the link map, which stays empty.
		assertEquals(0, storage.imageLinkMapCount());
	}

	@Test
	public void theRemoteServiceStubAnswersLocallyAndThroughAProxy() throws Exception {
		final int[] step = { 0 };
		final IRemoteService.Stub stub = new IRemoteService.Stub() {
			@Override
			public void requestUpdate(int s) {
				step[0] = s;
			}
		};
		// Within the same process, asInterface returns the stub itself.
		assertSame(stub, IRemoteService.Stub.asInterface(stub));
		// This Binder has no local interface attached, so asInterface wraps it in a proxy. The
		// call below is then marshalled through a Parcel and forwarded to the stub's transact.
		IBinder remote = new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
				return stub.transact(code, data, reply, flags);
			}
		};
		IRemoteService proxy = IRemoteService.Stub.asInterface(remote);
		assertTrue(proxy != stub);
		proxy.requestUpdate(-2);
		assertEquals(-2, step[0]);
		assertNull(IRemoteService.Stub.asInterface(null));
	}
}
