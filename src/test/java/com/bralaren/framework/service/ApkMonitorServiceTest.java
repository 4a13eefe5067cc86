/*
 * Starts a subclass of ApkMonitorService that watches for uninstall through a native child
 * process. It checks that deleting the app's data directory makes that child run the command given
 * for execvp, and that destroying the service ends the child. The command touches a marker file,
 * so the file's creation shows the command ran; child processes are counted through ProcessHandle.
 */
package com.bralaren.framework.service;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bralaren.framework.broadcast.ApkMonitorReceiver;
import com.cyriren.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/** The native watcher started by ApkMonitorService runs the given command once the app's data dir is gone. */
@RunWith(RobolectricTestRunner.class)
public class ApkMonitorServiceTest {
	/**
	 * Static so that the service instance Robolectric builds can read the command set by start.
	 */
	static String[] command;

	public static class Receiver extends ApkMonitorReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Not a daemon; watches uninstall, uses the static command, has no action, and names Receiver
	 * as its receiver class.
	 */
	public static class Monitor extends ApkMonitorService {
		@Override
		protected boolean isDeamonService() {
			return false;
		}

		@Override
		protected boolean isMonitorUninstall() {
			return true;
		}

		@Override
		protected String[] getUninstallParamInExecvp() {
			return command;
		}

		@Override
		protected String getServiceAction() {
			return null;
		}

		@Override
		protected Class<? extends ApkMonitorReceiver> getReceiverClass() {
			return Receiver.class;
		}
	}

	/** A watcher left by a failed test would outlive the JVM. */
	@After
	public void endWatcher() {
		com.bralaren.framework.jni.Process.destroyProcessNative();
	}

	/** Starts the service and waits for its watcher process. */
	private ServiceController<Monitor> start(File marker) throws Exception {
		// The execvp argument vector: touch creates the marker file.
		command = new String[] { "touch", marker.getPath() };
		ServiceController<Monitor> service = Robolectric.buildService(Monitor.class).create().startCommand(0, 1);
		// The watcher is expected to be this JVM process's only child.
		Host.waitFor(() -> ProcessHandle.current().children().count() == 1);
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		// Starting the service enables the receiver component.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(
				new ComponentName(RuntimeEnvironment.getApplication(), Receiver.class)));
		return service;
	}

	private static void removeDataDir() throws Exception {
		try (Stream<Path> all = Files.walk(new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir).toPath())) {
			// Reverse order visits entries before their parent directories, so each directory is
			// empty by the time it is deleted.
			all.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	@Test
	public void uninstallRunsTheCommand() throws Exception {
		File marker = File.createTempFile("uninstalled", "");
		// Deleted at once, so it exists again only after the watcher has run touch.
		marker.delete();
		ServiceController<Monitor> service = start(marker);
		removeDataDir();
		Host.waitFor(marker::exists);
		service.destroy();
		// Destroying the service after the command ran leaves no child process.
		assertEquals(0, ProcessHandle.current().children().count());
	}

	@Test
	public void destroyEndsTheWatcher() throws Exception {
		start(File.createTempFile("uninstalled", "")).destroy();
		// no watcher is left to run the command
		assertEquals(0, ProcessHandle.current().children().count());
	}
}
