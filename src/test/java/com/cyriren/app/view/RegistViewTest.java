/*
 * Starts the main screen with HTTP sent to a proxy port where nothing listens, so registration
 * fails and shows its error. It then points the port back at the backend and retries by tapping
 * the error text. tap finds a shown text view by its text and clicks its nearest clickable
 * ancestor.
 */
package com.cyriren.app.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.cyriren.Host;
import com.cyriren.R;
import com.cyriren.app.activity.MainActivity;
import com.cyriren.app.entity.UserEntity;

@RunWith(RobolectricTestRunner.class)
public class RegistViewTest {

	@Test
	public void registrationWithTheBackendDownShowsTheErrorAndATapRetries() throws Exception {
		String port = String.valueOf(Host.backend().getPort());
		// Binding port 0 takes a free port, and closing it at once leaves a port with no listener,
		// so connections to it are refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));

		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View regist = main.findViewById(R.id.uvregist);
		Host.waitFor(() -> Host.texts(regist).contains("初始化失败"));
		assertFalse(UserEntity.get().isLogin());

		// The backend's own port goes back into the proxy setting before the retry.
		System.setProperty("http.proxyPort", port);
		tap(regist, "初始化失败");
		Host.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("location") != null);
		assertTrue(UserEntity.get().isLogin());
	}

	/** Taps the clickable view that holds the shown text, as a finger on it would. */
	static boolean tap(View view, String text) {
		// A hidden view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			// Climbs from the matching text view to the first clickable ancestor. The precondition
			// is that one exists.
			while (!view.isClickable()) {
				view = (View) view.getParent();
			}
			return view.performClick();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Children are searched depth-first, in order, and the first view that takes the
				// tap ends the search.
				if (tap(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
