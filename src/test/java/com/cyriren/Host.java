package com.cyriren;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

import com.cyriren.app.activity.MainActivity;
import com.cyriren.app.entity.UserEntity;

/**
 * The host's part for tests and the start: the backend stand-in behind the JVM's proxy settings, a GPS
 * fix for the device, the main looper run until a screen shows what is awaited, and the texts a
 * person sees on a screen.
 */
public final class Host {

	private static BackendServer sBackend;

	public static BackendServer backend() throws IOException {
		if (sBackend == null) {
			sBackend = BackendServer.start(0);
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(sBackend.getPort()));
		}
		return sBackend;
	}

	/** A form POST to the backend, as another phone would send it; returns the JSON answer. */
	public static String request(String path, String form) throws IOException {
		java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL("http://api.service.example/v1.1/zs/" + path).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.getOutputStream().write(form.getBytes("UTF-8"));
		return new String(conn.getInputStream().readAllBytes(), "UTF-8");
	}

	/** Registers a phone with the backend; returns its uid. */
	public static String register(String phone) throws IOException {
		backend();
		return request("reg", "imei=" + phone + "&imsi=" + phone).replaceAll(".*\"uid\":\"([^\"]+)\".*", "$1");
	}

	/** The user publishes the text near the place giveLocation gives in tests; returns the post's id. */
	public static String publish(String uid, String text) throws IOException {
		return request("post/publish", "uid=" + uid + "&content=" + text.replace(' ', '+') + "&lat=31.2304&lng=121.4737&city=")
				.replaceAll(".*\"post_id\":\"([^\"]+)\".*", "$1");
	}

	/** The user opens the app, located, and waits for the home timeline. */
	public static MainActivity home(String uid) throws Exception {
		UserEntity.get().login(uid);
		giveLocation(31.2300, 121.4730);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("home") != null);
		return main;
	}

	public static void giveLocation(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** Runs the main looper (its clock 100 ms a step) while background work goes on, until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** Starts the activity the given one asked for last, as the system would. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		return starting(from, type).setup().get();
	}

	/** The controller of the activity the given one asked for last, not yet created. */
	public static <T extends Activity> ActivityController<T> starting(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		return Robolectric.buildActivity(type, intent);
	}

	/** Prints what the screen shows, as a person would read it. */
	public static void show(String screen, View view) {
		System.out.println("== " + screen + " ==\n" + texts(view));
	}

	/** The texts of the shown TextViews below the view, one a line. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	/** The first view of the type at or below the view. */
	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}
}
