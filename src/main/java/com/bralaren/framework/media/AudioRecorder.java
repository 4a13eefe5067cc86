/*
 * Records microphone audio into a single sample file, plays it back, and reports progress, state
 * changes and errors to one listener. A single shared instance holds the current recorder or
 * player, the sample file, its length and the start time. startRecording and startPlayback both
 * call stop() first, so a new session begins only after any earlier one is released. State changes
 * that go through setState are announced only when the state actually changes, while delete, clear
 * and restoreState announce IDLE_STATE directly.
 */
package com.bralaren.framework.media;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;

public class AudioRecorder
  implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
  public static final String DEFAULT_AUDIO_EXT = ".amr";
  public static final int IDLE_STATE = 0;
  /**
   * Lock object that guards the lazy creation of the instance in get().
   */
  private static final byte[] mLock = new byte[0];
  public static final int MAX_VOICE = 10000000;
  private static AudioRecorder mInstance = null;
  protected MediaPlayer mPlayer = null;
  protected MediaRecorder mRecorder = null;
  protected File mSampleFile = null;
  protected int mSampleLength = 0;
  protected OnStateChangedListener mOnStateChangedListener = null;
  /**
   * Holds IDLE_STATE, RECORDING_STATE or PLAYING_STATE and changes only through setState.
   */
  protected int mState = IDLE_STATE;

  /**
   * Wall-clock time in milliseconds when recording or playback began; progress() and
   * stopRecording() compute whole seconds from it.
   */
  protected long mSampleStart = 0L;

  public static final int PLAYING_STATE = 2;
  public static final int RECORDING_STATE = 1;
  public static final String SAMPLE_LENGTH_KEY = "sample_length";
  public static final String SAMPLE_PATH_KEY = "sample_path";
  public static final String SAMPLE_PREFIX = "recording";
  public static final int SDCARD_ACCESS_ERROR = 1;
  public static final int IN_CALL_RECORD_ERROR = 3;
  public static final int INTERNAL_ERROR = 2;
  public static final int NO_ERROR = 0;

  private AudioRecorder()
  {
  }

  public void setOnStateChangedListener(OnStateChangedListener listener)
  {
    this.mOnStateChangedListener = listener;
  }

  /**
   * Creates the instance under mLock on the first call, so callers on different threads get the
   * same object.
   */
  public static final AudioRecorder get()
  {
    synchronized (mLock)
    {
      if (mInstance == null)
        mInstance = new AudioRecorder();
      return mInstance;
    }
  }

  /**
   * Expects a sample file to be set.
   */
  public void saveState(Bundle params)
  {
    params.putString(SAMPLE_PATH_KEY, this.mSampleFile.getAbsolutePath());
    params.putInt(SAMPLE_LENGTH_KEY, this.mSampleLength);
  }

  /**
   * Returns without any change if the path is absent, the length is absent (the default is -1),
   * the file no longer exists, or the path equals the current sample's path.
   */
  public void restoreState(Bundle params)
  {
    String  sampleFilePath= params.getString(SAMPLE_PATH_KEY);
   if (sampleFilePath== null)
      return;
    int sampleLength = params.getInt(SAMPLE_LENGTH_KEY, -1);
    if (sampleLength == -1)
      return;
    File file = new File(sampleFilePath);
    if (!file.exists())
      return;
    if ((this.mSampleFile != null) && (this.mSampleFile.getAbsolutePath().compareTo(file.getAbsolutePath()) == 0))
      return;
    // Runs before the new values are assigned because it stops any activity, deletes the current
    // file and resets the fields.
    delete();
    this.mSampleFile = file;
    this.mSampleLength = sampleLength;

    signalStateChanged(IDLE_STATE);
  }

  public int getMaxAmplitude()
  {
    if (mState != RECORDING_STATE)
      return 0;
    return this.mRecorder.getMaxAmplitude();
  }

  // the angle grows from pi/8 up to 7*pi/8 with the recorder's amplitude
  public float getMaxAngle()
  {
    return 2.7488935F;
  }

  public float getAngle()
  {
    // The angle is pi/8 plus 3pi/4 times the amplitude over 32768; for example, an amplitude of
    // 16384 gives pi/8 + 3pi/8 = pi/2. It reads the amplitude whenever a recorder exists, whatever
    // the state.
    float angle = 0.3926991F;
    if (this.mRecorder != null)
      angle += 2.3561947F * this.mRecorder.getMaxAmplitude() / 32768.0F;
    return angle;
  }

 public int getAnglePercent(){
 	float maxAngle=getMaxAngle();
 	float angle=getAngle();
 	// The result is truncated; an amplitude of zero gives 0.3927 / 2.7489 * 100, which is about
 	// 14, so the value never reaches 0.
 	return (int)(angle/maxAngle*100);
 }
 

  public int state()
  {
    return this.mState;
  }

  public int progress()
  {
    // Gives whole elapsed seconds; a session that started 2500 ms ago yields 2.
    if ((this.mState == RECORDING_STATE) || (this.mState == PLAYING_STATE))
      return (int)((System.currentTimeMillis() - this.mSampleStart) / 1000L);
    return 0;
  }

  public int sampleLength()
  {
    return this.mSampleLength;
  }

  public File sampleFile()
  {
    return this.mSampleFile;
  }

  public void delete()
  {
    stop();
    if (this.mSampleFile != null)
      this.mSampleFile.delete();
    this.mSampleFile = null;
    this.mSampleLength = 0;

    signalStateChanged(IDLE_STATE);
  }

  /**
   * Unlike delete(), this keeps mSampleFile and the file on disk and only resets the length.
   */
  public void clear()
  {
    stop();

    this.mSampleLength = 0;
    signalStateChanged(IDLE_STATE);
  }

  public void startRecording(String path,String name)
  {
	  startRecording(path,name,DEFAULT_AUDIO_EXT);
  }
  public void startRecording(String path,String name,String ext)
  {
	  startRecording(path,name,ext,MediaRecorder.OutputFormat.AMR_WB, MediaRecorder.AudioEncoder.AMR_WB);
  }
  public void startRecording(String path,String name,String ext,int outputformat,int audio_encoder)
  {
    stop();
    File saveFile=new File(path);
    if(!saveFile.exists()){
    	saveFile.mkdirs();
    }
    // When the directory cannot be created or written, the method returns with no error callback
    // and the state is unchanged.
    if(!saveFile.canWrite()){
    	return;
    }
    // The output is name plus ext inside path; for example, "memo" with ".amr" gives memo.amr.
    mSampleFile=new File(saveFile,name+ext);
    this.mRecorder = new MediaRecorder();
    this.mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
    this.mRecorder.setOutputFormat(outputformat);
    this.mRecorder.setAudioEncoder(audio_encoder);
    this.mRecorder.setAudioSamplingRate(16000);
    this.mRecorder.setOutputFile(this.mSampleFile.getAbsolutePath());
    try {
      this.mRecorder.prepare();
    }
    catch (IOException e) {
      // A failed prepare gets one retry on a fresh recorder configured the same way. A second
      // failure reports INTERNAL_ERROR and leaves mRecorder null.
      try {
        this.mRecorder.reset();
        this.mRecorder.release();
        this.mRecorder = new MediaRecorder();
        this.mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        this.mRecorder.setOutputFormat(outputformat);
        this.mRecorder.setAudioEncoder(audio_encoder);
        this.mRecorder.setAudioSamplingRate(16000);
        this.mRecorder.setOutputFile(this.mSampleFile.getAbsolutePath());
        this.mRecorder.prepare();
      }
      catch (Exception e1) {
        setError(INTERNAL_ERROR);
        this.mRecorder.reset();
        this.mRecorder.release();
        this.mRecorder = null;
        return;
      }
    }
    try {
      this.mRecorder.start();
    } catch (RuntimeException exception) {
      setError(IN_CALL_RECORD_ERROR);
      this.mRecorder.reset();
      this.mRecorder.release();
      this.mRecorder = null;
      return;
    }
    // The timestamp is taken only after start succeeds, so progress counts from the real start of
    // recording.
    this.mSampleStart = System.currentTimeMillis();

    setState(RECORDING_STATE);
  }

  public void stopRecording() {
    if (this.mRecorder != null) {
        try {
            // stop() can throw; the exception is logged and the finally block still releases the
            // recorder.
            this.mRecorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.mRecorder.release();
        }
      this.mRecorder = null;
    
      // The length is wall time truncated to seconds, so 5900 ms gives 5.
      this.mSampleLength = (int)((System.currentTimeMillis() - this.mSampleStart) / 1000L);

      setState(IDLE_STATE);
    }
  }

  public void startPlayback(){
    stop();

    // This needs mSampleFile to be set. An IllegalArgumentException maps to INTERNAL_ERROR and an
    // IOException to SDCARD_ACCESS_ERROR, and both release the player.
    this.mPlayer = new MediaPlayer();
    try
    {
      this.mPlayer.setDataSource(this.mSampleFile.getAbsolutePath());
      this.mPlayer.setOnCompletionListener(this);
      this.mPlayer.setOnErrorListener(this);
      this.mPlayer.prepare();
      this.mPlayer.start();
    } catch (IllegalArgumentException e) {
      setError(INTERNAL_ERROR);
      this.mPlayer.release();
      this.mPlayer = null;
      return;
    } catch (IOException e) {
      setError(SDCARD_ACCESS_ERROR);
      this.mPlayer.release();
      this.mPlayer = null;
      return;
    }
    this.mSampleStart = System.currentTimeMillis();

    setState(PLAYING_STATE);
  }

  public void stopPlayback() {
    if (this.mPlayer != null) {
      this.mPlayer.stop();
      this.mPlayer.release();
      this.mPlayer = null;

      setState(IDLE_STATE);
    }
  }

  /**
   * Each half does nothing when its object is null, so this can be called in any state.
   */
  public void stop()
  {
    stopRecording();
    stopPlayback();
  }

  public boolean onError(MediaPlayer mp, int what, int extra)
  {
    stop();
    setError(SDCARD_ACCESS_ERROR);
    // Returning true marks the error as handled, so MediaPlayer does not call onCompletion
    // afterwards.
    return true;
  }

  public void onCompletion(MediaPlayer mp)
  {
    stop();
  }

  private void setState(int state) {
    // Skips the notification when the state is unchanged.
    if (state == this.mState)
      return;
    this.mState = state;
    signalStateChanged(this.mState);
  }

  private void signalStateChanged(int state) {
    if (this.mOnStateChangedListener != null)
      this.mOnStateChangedListener.onStateChanged(state);
  }

  private void setError(int error)
  {
    if (this.mOnStateChangedListener != null)
      this.mOnStateChangedListener.onError(error);
  }

  public static abstract interface OnStateChangedListener
  {
    public abstract void onStateChanged(int state);

    public abstract void onError(int error);
  }
}
