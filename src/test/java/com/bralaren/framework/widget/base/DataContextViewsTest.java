/*
 * Robolectric tests that give the data-bound views a Post as data context and read back the text,
 * visibility, click and rating state the views took from it. The attrs helper turns a positional
 * list of attribute ids into an AttributeSet whose values are the binding expressions, so each
 * test picks which Post fields a view binds. A change to the Post or to a binding expression shows
 * only after the next setDataContext call, so each change is followed by one before the
 * assertions.
 */
package com.bralaren.framework.widget.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.AttributeSet;
import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.AttributeSetBuilder;

import com.bralaren.framework.R;

/** MTextView and MRatingBar take their binding expressions from layout attributes and read them from a data context. */
@RunWith(RobolectricTestRunner.class)
public class DataContextViewsTest {

	/**
	 * Data context whose public fields are the binding targets. title is an Object so a test can
	 * put either a string or a string resource id in it, and shown starts as GONE.
	 */
	public static class Post {
		public Object title;
		public Author author = new Author();
		public Integer shown = View.GONE;
		public View.OnClickListener open;
		public Float score = 3.5f;
		public Integer stars = 7;
		public Object step = 0.5f;
		public RatingBar.OnRatingBarChangeListener rated;
	}

	/**
	 * Reached through the expression author.name although the field is mName, so the binding
	 * resolves name through getName. The tests set mName directly, which the nesting in the test
	 * class allows.
	 */
	public static class Author {
		private String mName = "ann";

		public String getName() {
			return mName;
		}
	}

	/** Attribute i (0 for none) bound to the i-th expression. */
	static AttributeSet attrs(int... attr) {
		// Position i in attr pairs with exprs[i] and a zero skips that expression. For example,
		// attrs(0, 0, 0, R.attr.binding_value) binds binding_value to score.
		AttributeSetBuilder builder = Robolectric.buildAttributeSet();
		String[] exprs = { "title", "shown", "open", "score", "stars", "step", "rated" };
		for (int i = 0; i < attr.length; i++) {
			if (attr[i] != 0) {
				builder.addAttribute(attr[i], exprs[i]);
			}
		}
		return builder.build();
	}

	@Test
	public void textViewShowsItsBoundValues() {
		MTextView view = new MTextView(RuntimeEnvironment.getApplication(),
				attrs(R.attr.binding_text, R.attr.binding_visibility, R.attr.binding_onclick));
		Post post = new Post();
		boolean[] opened = new boolean[1];
		post.title = "hello";
		// The listener writes into a one-element array because a lambda can only capture
		// effectively final locals.
		post.open = v -> opened[0] = true;
		view.setDataContext(post);
		assertEquals("hello", view.getText().toString());
		assertEquals(View.GONE, view.getVisibility());
		view.performClick();
		assertTrue(opened[0]);

		// title now holds a string resource id, which the view shows as that resource's text.
		// shown set to null makes the view fall back to VISIBLE.
		post.title = R.string.widget_footerbar_loadall;
		post.shown = null;
		view.setDataContext(post);
		assertEquals("已全部加载", view.getText().toString());
		assertEquals(View.VISIBLE, view.getVisibility());
		// The next assertion shows that slot 2 holds the text expression. author.name is read
		// through Author.getName, and the new expression takes effect only on the next
		// setDataContext.
		view.setBindingValue(2, "author.name");
		view.setDataContext(post);
		assertEquals("ann", view.getText().toString());
		// A path that does not resolve gives empty text rather than an exception.
		view.setBindingValue(2, "author.missing");
		view.setDataContext(post);
		assertEquals("", view.getText().toString());
	}

	@Test
	public void measureListenerKeepsAHeightLimit() {
		MTextView view = new MTextView(RuntimeEnvironment.getApplication());
		int[] heights = new int[2];
		// The listener gets the height the text would need and the height the view keeps under its
		// max-height limit.
		view.setMeasureListener((original, collapsed) -> {
			heights[0] = original;
			heights[1] = collapsed;
		});
		view.setText("one\ntwo\nthree\nfour\nfive\nsix\nseven\neight");
		// Eight lines are measured against a limit of two line heights, with the height
		// unspecified. So the needed height exceeds the limit, while the collapsed height and the
		// measured height both equal it.
		int limit = view.getLineHeight() * 2;
		view.setMaxHeight(limit);
		view.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		assertTrue(heights[0] > limit);
		assertEquals(limit, heights[1]);
		assertEquals(limit, view.getMeasuredHeight());
	}

	@Test
	public void ratingBarShowsItsBoundValues() {
		MRatingBar bar = new MRatingBar(RuntimeEnvironment.getApplication(),
				attrs(0, 0, 0, R.attr.binding_value, R.attr.binding_maxval, R.attr.binding_perval, R.attr.binding_onchanged));
		Post post = new Post();
		float[] rated = new float[1];
		post.rated = (b, rating, fromUser) -> rated[0] = rating;
		bar.setDataContext(post);
		assertEquals(7, bar.getNumStars());
		assertEquals(0.5f, bar.getStepSize(), 0.001f);
		assertEquals(3.5f, bar.getRating(), 0.001f);
		// A setRating call from code still reaches the bound change listener with the new rating.
		bar.setRating(5f);
		assertEquals(5f, rated[0], 0.001f);

		post.score = null;
		// A null score resets the rating to 0. step as a Double shows that a numeric binding need
		// not be a Float.
		post.step = 0.5d;
		bar.setDataContext(post);
		assertEquals(0f, bar.getRating(), 0.001f);
	}

	@Test
	public void containerHandsItsDataContextOnToTheBoundViewsInside() {
		Context context = RuntimeEnvironment.getApplication();
		MLinearLayout row = new MLinearLayout(context);
		MTextView title = new MTextView(context);
		title.setBindingValue(2, "title");
		MTextView name = new MTextView(context);
		name.setBindingValue(2, "author.name");
		// name sits inside a plain FrameLayout, so the data context has to pass through a view
		// that is not data bound itself.
		FrameLayout inner = new FrameLayout(context);
		inner.addView(name);
		row.addView(title);
		row.addView(inner);

		Post post = new Post();
		post.title = "Suzhou";
		row.setDataContext(post);
		assertEquals("Suzhou", title.getText().toString());
		assertEquals("ann", name.getText().toString());

		// A second Post with a new title and author name shows the bound views read the context
		// again on each setDataContext.
		Post next = new Post();
		next.title = "Lhasa";
		next.author.mName = "bo";
		row.setDataContext(next);
		assertEquals("Lhasa", title.getText().toString());
		assertEquals("bo", name.getText().toString());
	}
}
