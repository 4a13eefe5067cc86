/*
 * Drives the AudioRecorder singleton through recording, stopping and playback on Robolectric's
 * MediaRecorder and MediaPlayer, logging every state and error callback as a string in events. The
 * first test checks where and how the recorder writes the sample, and the state sequence of one
 * record-and-play cycle. The second makes playback fail twice: first at setDataSource, then
 * partway through, through an error the shadow fires 500 ms in.
 */
package com.bralaren.framework.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Records a sample with AudioRecorder and plays it back, on Robolectric's MediaRecorder and MediaPlayer. */
@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest {
	private final List<String> events = new ArrayList<String>();

	private AudioRecorder recorder() {
		// The singleton gets a fresh listener that writes to this test's events list.
		AudioRecorder r = AudioRecorder.get();
		r.setOnStateChangedListener(new AudioRecorder.OnStateChangedListener() {
			@Override
			public void onStateChanged(int state) {
				events.add("state " + state);
			}

			@Override
			public void onError(int error) {
				events.add("error " + error);
			}
		});
		return r;
	}

	/** The recorder on the device's fake clock, so a second of recording passes at once. */
	@Test
	@Config(instrumentedPackages = "com.bralaren.framework.media")
	public void recordsThenPlaysBackTheSample() throws Exception {
		AudioRecorder r = recorder();
		// The directory does not exist yet; the later isDirectory check shows that startRecording
		// creates it.
		File dir = new File(Files.createTempDirectory("rec").toFile(), "voice");
		r.startRecording(dir.getPath(), "hello");
		assertEquals(AudioRecorder.RECORDING_STATE, r.state());
		ShadowMediaRecorder rec = shadowOf(r.mRecorder);
		// The sample is the given name plus ".amr", inside the given directory.
		assertEquals(new File(dir, "hello.amr").getPath(), rec.getOutputPath());
		assertEquals(MediaRecorder.AudioSource.MIC, rec.getAudioSource());
		assertEquals(MediaRecorder.OutputFormat.AMR_WB, rec.getOutputFormat());
		assertEquals(16000, rec.getAudioSamplingRate());
		assertTrue(dir.isDirectory());
		// 1100 ms of fake time, so the stopped sample is at least one second long.
		shadowOf(Looper.getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS);
		r.stopRecording();
		assertTrue(r.sampleLength() >= 1);

		// Keyed by the sample's exact absolute path; a 1000 ms length ends within the next 1100 ms
		// idle.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(r.sampleFile().getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		r.startPlayback();
		assertEquals(AudioRecorder.PLAYING_STATE, r.state());
		assertTrue(r.mPlayer.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS);
		assertEquals(AudioRecorder.IDLE_STATE, r.state());
		// One state event each for starting to record, stopping, starting playback and playback
		// ending.
		assertEquals("[state 1, state 0, state 2, state 0]", events.toString());
	}

	@Test
	public void unreadableOrFailingSampleReportsAnError() throws Exception {
		AudioRecorder r = recorder();
		File dir = Files.createTempDirectory("rec").toFile();
		r.startRecording(dir.getPath(), "a");
		r.stopRecording();
		DataSource sample = DataSource.toDataSource(r.sampleFile().getAbsolutePath());
		// setDataSource on this path throws, so startPlayback leaves the recorder idle and reports
		// error 1.
		ShadowMediaPlayer.addException(sample, new IOException("unreadable"));
		r.startPlayback();
		assertEquals(AudioRecorder.IDLE_STATE, r.state());

		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(5000, 0);
		info.scheduleErrorAtOffset(500, 1, 0);
		// Clears the registered exception so that the media info added next is used for the same
		// path.
		ShadowMediaPlayer.resetStaticState();
		ShadowMediaPlayer.addMediaInfo(sample, info);
		r.startPlayback();
		assertEquals(AudioRecorder.PLAYING_STATE, r.state());
		// 600 ms passes the error scheduled at 500 ms, which ends playback and returns the
		// recorder to idle.
		shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
		assertEquals(AudioRecorder.IDLE_STATE, r.state());
		assertEquals("[state 1, state 0, error 1, state 2, state 0, error 1]", events.toString());
	}
}
