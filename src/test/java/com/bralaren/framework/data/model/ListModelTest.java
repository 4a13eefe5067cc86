/*
 * Tests paged loading in ShabiListModel against the Host backend. A callback records each
 * delivered page as its page type, size and first post's content, and each failure as its status.
 * Posts are set up through Host so that the logged-in user has a known number of marked posts. The
 * tests check that pages arrive first-then-next until an empty page, that a new model delivers the
 * cached first page before the fresh one, and that a page which fails while the network is down is
 * requested again once the network is back.
 */
package com.bralaren.framework.data.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.bralaren.framework.net.http.Callback;
import com.bralaren.framework.net.http.Entity;
import com.cyriren.Host;
import com.cyriren.app.entity.PostEntity;
import com.cyriren.app.entity.UserEntity;
import com.cyriren.app.model.ShabiListModel;

@RunWith(RobolectricTestRunner.class)
public class ListModelTest {

	/** Each delivered page as "type size first-id", errors as "error status". */
	static class Pages extends Callback<ArrayList<PostEntity>> {
		final List<String> pages = new ArrayList<String>();

		@Override
		public void onFinish(Entity<ArrayList<PostEntity>> e) {
			ArrayList<PostEntity> posts = e.getParsedData();
			// For example, "FirstPage 20 p25"; an empty page has no first post and is logged as
			// just "NextPage 0".
			pages.add(getPageType() + " " + posts.size() + (posts.isEmpty() ? "" : " " + posts.get(0).content));
		}

		@Override
		public void onError(Entity<ArrayList<PostEntity>> e) {
			pages.add("error " + e.getEntityStatus());
		}
	}

	private static void await(Pages cb, int count) throws Exception {
		// Polls until the callback has logged exactly count entries.
		Host.waitFor(() -> cb.pages.size() == count);
	}

	/** Another phone publishes count posts and the user of this device marks each as shabi. */
	private static void shabiPosts(String name, int count) throws Exception {
		// Two users are registered: one publishes posts "p1" to "p" + count, and the other marks
		// each of them and becomes the logged-in user.
		String me = Host.register(name + "me");
		String other = Host.register(name + "other");
		for (int i = 1; i <= count; i++) {
			Host.request("post/shabi/set", "uid=" + me + "&post_id=" + Host.publish(other, "p" + i));
		}
		UserEntity.get().login(me);
	}

	@Test
	public void pagesComeFirstThenNextAndTheFirstPageIsCachedForTheNextStart() throws Exception {
		// 25 posts give a page of 20 (newest first, starting "p25"), then 5 starting "p5", then an
		// empty page.
		shabiPosts("a", 25);

		Pages cb = new Pages();
		ShabiListModel model = new ShabiListModel(null);
		assertTrue(model.getFirstPage(true, cb));
		await(cb, 1);
		model.getNextPage(cb);
		await(cb, 2);
		model.getNextPage(cb);
		await(cb, 3);
		assertEquals("[FirstPage 20 p25, NextPage 5 p5, NextPage 0]", cb.pages.toString());

		Pages restart = new Pages();
		new ShabiListModel(null).getFirstPage(true, restart);
		// Asserted before any wait, so the cached page is delivered during the getFirstPage call
		// itself; the fresh first page follows.
		assertEquals("[CachePage 20 p25]", restart.pages.toString());
		await(restart, 2);
		assertEquals("FirstPage 20 p25", restart.pages.get(1));
	}

	@Test
	public void aFailedPageIsAskedForAgain() throws Exception {
		shabiPosts("b", 21);
		Pages cb = new Pages();
		ShabiListModel model = new ShabiListModel(null);
		// With false, the first call logs only a fresh "FirstPage 20 p21", with no cached page
		// ahead of it.
		model.getFirstPage(false, cb);
		await(cb, 1);

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the next page fails with status -2 and shows a toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		model.getNextPage(cb);
		await(cb, 2);
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(network);
		// The retry returns the one remaining post "p1", so the failed request did not move the
		// model past that page.
		model.getNextPage(cb);
		await(cb, 3);
		assertEquals("[FirstPage 20 p21, error -2, NextPage 1 p1]", cb.pages.toString());
	}
}
