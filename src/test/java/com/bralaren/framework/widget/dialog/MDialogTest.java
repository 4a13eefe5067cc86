/*
 * Shows MDialog, built by AlertDlgBuilder, in an activity and checks the texts in its window. It
 * also checks that button clicks reach their listeners, and when the dialog closes after a click
 * or on Back. The expected strings from Host.texts hold one text per line, in tree order.
 */
package com.bralaren.framework.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.cyriren.Host;

@RunWith(RobolectricTestRunner.class)
public class MDialogTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Listener names in the order they were clicked, filled by the record helper.
	 */
	private final List<String> clicks = new ArrayList<String>();

	private View.OnClickListener record(final String name) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				clicks.add(name);
			}
		};
	}

	@Test
	public void buttonCallsBackAndCloses() {
		MDialog dialog = new MDialog.AlertDlgBuilder(activity).setTitle("Alert").setMessage("Delete it?")
				.setPositiveButton("OK", record("ok")).setNegativeButton("Cancel", null).create();
		dialog.show();
		View root = dialog.getWindow().getDecorView();
		// The negative Cancel comes before the positive OK in the tree. A null listener still
		// produces a button.
		assertEquals("Alert\nDelete it?\nCancel\nOK\n", Host.texts(root));
		// button1 carries the positive button. setAutoClose is not called here, and the click also
		// dismisses the dialog.
		root.findViewById(android.R.id.button1).performClick();
		assertEquals("[ok]", clicks.toString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void withoutAutoCloseAndBackWhenNotCancelable() {
		MDialog dialog = new MDialog.AlertDlgBuilder(activity).setMessage("Wait").setAutoClose(false).setCancelable(false)
				.setNeutralButton("Later", record("later")).create();
		dialog.show();
		// Only a neutral button exists here, and clicking button2 records later. With auto close
		// off, the dialog stays open after the click.
		dialog.findViewById(android.R.id.button2).performClick();
		dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Idling the looper lets any posted dismiss run before the check.
		ShadowLooper.idleMainLooper();
		assertTrue(dialog.isShowing());
		assertEquals("[later]", clicks.toString());

		MDialog cancelable = new MDialog.AlertDlgBuilder(activity).setMessage("Go").create();
		cancelable.show();
		// A dialog left cancelable closes on Back.
		cancelable.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(cancelable.isShowing());
	}

	@Test
	public void contentViewTakesThePlaceOfTheMessage() {
		TextView content = new TextView(activity);
		content.setText("Pick one");
		// The content view takes the message's place, so the text unused never appears.
		MDialog dialog = new MDialog.AlertDlgBuilder(activity).setTitle("Alert").setMessage("unused").setContentView(content)
				.setPositiveButton("OK", null).create();
		dialog.show();
		assertEquals("Alert\nPick one\nOK\n", Host.texts(dialog.getWindow().getDecorView()));
	}
}
