/*
 * Checks both ways into the map screen: the place label on a post's detail screen and the map on
 * the nearby screen. Each must open the map centred on the expected coordinates, with a single
 * marker there. assertShowsPlace and assertNear share the checks and compare the map centre and
 * the marker's point in the map's microdegree units.
 */
package com.cyriren.app.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.cyriren.Host;
import com.cyriren.R;
import com.cyriren.app.entity.PostEntity;
import com.cyriren.app.entity.UserEntity;
import com.cyriren.app.view.MapView;

@RunWith(RobolectricTestRunner.class)
public class BaiduMapActivityTest {

	@Test
	public void aPostsPlaceOpensTheMapCentredThereWithAMarker() throws Exception {
		String uid = Host.register("map");
		// Logging in first makes the post's author the signed-in user.
		UserEntity.get().login(uid);
		PostEntity post = new PostEntity();
		post.id = Host.publish(uid, "over there");
		post.uid = uid;

		final DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
				new Intent().putExtra("postentity", post)).setup().get();
		// the header shows the post as the backend has it ("N秒前": its publish time)
		Host.waitFor(() -> Host.texts(detail.findViewById(R.id.lstcomment)).contains("秒前"));
		// The place label is tapped only after the header has loaded from the backend.
		detail.findViewById(R.id.tvpoi).performClick();

		// The map screen must show the post's place, 31.2304 / 121.4737.
		assertShowsPlace(Host.next(detail, BaiduMapActivity.class), 31.2304, 121.4737);
	}

	@Test
	public void ownPlaceOpensTheMapCentredThereWithAMarker() throws Exception {
		UserEntity.get().login(Host.register("me"));
		Host.giveLocation(31.2300, 121.4730);

		final NearByActivity nearby = Robolectric.buildActivity(NearByActivity.class).setup().get();
		// A filled address text marks that the fix has arrived, so the map tap below opens at it.
		Host.waitFor(() -> ((TextView) nearby.findViewById(R.id.tvaddr)).getText().length() > 0);
		nearby.findViewById(R.id.uvmap).performClick();

		assertShowsPlace(Host.next(nearby, BaiduMapActivity.class), 31.2300, 121.4730);
	}

	private static void assertShowsPlace(BaiduMapActivity map, double lat, double lng) {
		MapView view = (MapView) map.findViewById(R.id.bmapView);
		assertNear(lat, lng, view.getMapCenter());
		@SuppressWarnings("unchecked")
		ItemizedOverlay<OverlayItem> markers = (ItemizedOverlay<OverlayItem>) view.getOverlays().get(0);
		assertEquals(1, markers.getAllItem().size());
		assertNear(lat, lng, markers.getAllItem().get(0).getPoint());
	}

	private static void assertNear(double lat, double lng, GeoPoint point) {
		// GeoPoint keeps degrees times 1E6 as integers. A delta of 1 allows one unit of rounding,
		// so 31.2304 must read as 31230400 ± 1.
		assertEquals(lat * 1E6, point.getLatitudeE6(), 1);
		assertEquals(lng * 1E6, point.getLongitudeE6(), 1);
	}
}
