/*
 * Builds a LoadingGridView over the posts this user has marked, with shabi text rows, and checks
 * its empty state and its reload on tap. The grid starts empty because nothing is marked yet. The
 * mark is then set on the backend by a direct request, not through the app, so only a reload can
 * show it.
 */
package com.cyriren.widget;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.bralaren.framework.data.model.BaseListModel;
import com.bralaren.framework.widget.layoutview.ILayoutView;
import com.cyriren.Host;
import com.cyriren.R;
import com.cyriren.app.entity.PostEntity;
import com.cyriren.app.entity.UserEntity;
import com.cyriren.app.model.ShabiListModel;
import com.cyriren.app.view.shabi.TextItem;

@RunWith(RobolectricTestRunner.class)
public class LoadingGridViewTest {

	@Test
	public void showsTheBlankViewWhoseTapReloadsTheGrid() throws Exception {
		String other = Host.register("other");
		String me = Host.register("me");
		UserEntity.get().login(me);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		final LoadingGridView<PostEntity> grid = new LoadingGridView<PostEntity>(host) {
			@Override
			protected BaseListModel<PostEntity> createMode() {
				return new ShabiListModel(null);
			}

			@Override
			protected int getListViewType() {
				// One view type, 0, is used for every row.
				return 0;
			}

			@Override
			protected ILayoutView<PostEntity> getLayoutView(int position, PostEntity entity, int viewtype) {
				return new TextItem(getContext());
			}
		};
		host.setContentView(grid);
		Host.waitFor(() -> Host.texts(grid).contains("暂无内容"));

		String id = Host.publish(other, "rude words");
		// post/shabi/set adds this user to the post's marks, so this user's shabi list now holds
		// exactly this post.
		Host.request("post/shabi/set", "uid=" + me + "&post_uid=" + other + "&post_id=" + id);
		View blank = grid.findViewById(R.id.blankview_desc);
		// Climbs from the blank view's description to the first ancestor with a click listener,
		// the view whose tap reloads.
		while (!blank.hasOnClickListeners()) {
			blank = (View) blank.getParent();
		}
		blank.performClick();
		// Both must hold: the post text is shown and the empty message is gone.
		Host.waitFor(() -> Host.texts(grid).contains("rude words") && !Host.texts(grid).contains("暂无内容"));
	}
}
