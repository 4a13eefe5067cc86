package com.bralaren.framework.media;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.bralaren.framework.BaseApplication;
import com.bralaren.framework.net.rbd.RBDFactory;
import com.bralaren.framework.service.DownloadService;
import com.bralaren.framework.service.DownloadTask;
import com.bralaren.framework.service.IDownloadCallBack;
import com.bralaren.framework.utils.FileUtils;
import com.bralaren.framework.utils.StringUtils;

import java.io.File;

public class AudioPlayer {
	/**
	 * Playlist item whose status follows reports from the playback service. Only reports carrying
	 * this item's token are applied; others and null tokens are ignored.
	 */
	public static class AudioItem extends com.bralaren.framework.media.AudioItem {

		private String uri;
		private String local;
		private IAudioItemStatusChanged changed;
		private IMediaPlayStatusChanged.Stub callback = new IMediaPlayStatusChanged.Stub() {
			@Override
			public void onStatusChanged(com.bralaren.framework.media.AudioItem audio) throws RemoteException {
				if (audio != null && audio.getToken() != null && audio.getToken().equals(getToken())) {
				    setStatusInternal(audio.getStatus());
				}
			}
		};

		public IAudioItemStatusChanged getChanged() {
			return changed;
		}

		public void setChanged(IAudioItemStatusChanged changed) {
			this.changed = changed;
		}

		public AudioItem() {
			super();
			super.setCallback(callback);
		}

		/**
		 * Status 1 is set by play(), 4 by stop() and 6 when a download fails. Only 1 and 2 count
		 * here.
		 */
		public boolean shouldStop() {
			return getStatus() == 1 || getStatus() == 2;
		}

		/**
		 * With downFirst, the file at uri is fetched to cacheFolder/<MD5 of uri>.amr before
		 * playing. For example, "/cache" gives "/cache/<md5>.amr". uri and local are fixed by the
		 * first call, and cacheFolder is used only while local is empty. play() streams directly
		 * and ignores the folder.
		 */
		public void play(boolean downFirst, String cacheFolder) {
		    setStatusInternal(1);
			if (downFirst) {
				if (TextUtils.isEmpty(uri)) {
					uri = getPath();
				}
				if (TextUtils.isEmpty(local)) {
					local = cacheFolder + File.separator + StringUtils.MD5(uri) + ".amr";
				}
				AudioPlayer.get().downloadAudio(this);
			} else {
				AudioPlayer.get().openAndPlay(this);
			}
		}

		public void play() {
			play(false, null);
		}

		public void stop() {
		    setStatusInternal(4);
			AudioPlayer.get().stop();
		}
		
		/**
		 * The listener is called on whatever thread reports the change, including download
		 * callbacks.
		 */
		final void setStatusInternal(int status) {
		    setStatus(status);
            if (changed != null) {
                changed.onStatusChanged(status);
            }
		}
	}

	public static interface IAudioItemStatusChanged {
		public void onStatusChanged(int status);
	}

	public static final AudioPlayer get() {
		synchronized (mLock) {
			if (mInstance == null) {
				mInstance = new AudioPlayer();
			}
			return mInstance;
		}
	}

	private AudioPlayer() {
		super();
	}

	/********************************************* 以下操作Service ***************************************************/
	private boolean serviceBinded = false;
	/**
	 * Null until the service connects. Every passthrough below then returns a fallback (-1, false
	 * or null) and does nothing else.
	 */
	private IMediaPlaybackService serviceAudio = null;
	private DownloadTask mTask;

	public void bindService() {
		if (!serviceBinded) {
			Intent intent = new Intent(BaseApplication.get(), MediaPlaybackService.class);
			// When binding fails, the user only gets a toast; there is no retry.
			if (!BaseApplication.get().bindService(intent, serviceConn, Context.BIND_AUTO_CREATE)) {
				Toast.makeText(BaseApplication.get(), "绑定AudioPlayer失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void unbindService() {
		if (serviceBinded && serviceConn != null) {
			BaseApplication.get().unbindService(serviceConn);
			serviceBinded = false;
			serviceAudio = null;
		}
	}

	private ServiceConnection serviceConn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			serviceBinded = true;
			serviceAudio = IMediaPlaybackService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceBinded = false;
		}

	};
	/************************************************ 以上操作Service **************************************************/

	/************************************************ 以下传递Service操作 **********************************************/

	public boolean isPlaying() {
		if (serviceAudio != null) {
			try {
				return serviceAudio.isPlaying();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 设置循环模式
	 * 
	 * @param mode
	 *            循环模式
	 */
	public void setRepeatMode(int mode) {
		if (serviceAudio != null) {
			try {
				serviceAudio.setRepeatMode(mode);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 读取循环模式
	 * 
	 * @return 循环模式，未连接Service时返回-1
	 */
	public int getRepeatMode() {
		if (serviceAudio != null) {
			try {
				return serviceAudio.getRepeatMode();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	/**
	 * 设定播放时是否发送Broadcast
	 * 
	 * @param send
	 */
	public void setSendBroadcast(boolean send) {
		if (serviceAudio != null) {
			try {
				serviceAudio.setSendBroadcast(send);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 得到播放时是否发送Broadcast
	 */
	public boolean getSendBroadcast() {
		if (serviceAudio != null) {
			try {
				return serviceAudio.getSendBroadcast();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 下载音频文件，并在下载之后播放
	 * 
	 * @param audio
	 */
	public void downloadAudio(final AudioItem audio) {
		// Reuses a non-empty cached file. Otherwise it cancels the previous download so only one
		// runs. Status 2 plays from local, while 3 and 5 mark the item with 6. If the task cannot
		// be created or queued, it falls back to streaming from uri.
		if (FileUtils.getFileLength(audio.local) > 0) {
			audio.setPath(audio.local);
			openAndPlay(audio);
		} else {
			try {
			    if (mTask != null) {
	                RBDFactory.get().removeTask(mTask);
			    }
				mTask = new DownloadTask(audio.uri, audio.local, null, new IDownloadCallBack.Stub() {
                    
                    @Override
                    public void onStatusChanged(int status) throws RemoteException {
                        switch(status) {
                            case DownloadService.DOWNLOAD_SUCC:
                                audio.setPath(audio.local);
                                openAndPlay(audio);
                                break;
                            case DownloadService.DOWNLOAD_ERROR:
                            case DownloadService.DOWNLOAD_INVALID:
                                audio.setStatusInternal(6);
                                break;
                        }
                    }
                    
                    @Override
                    public void onDownloadProgress(long currentSize, long totalSize) throws RemoteException {
                        
                    }
                });
				RBDFactory.get().addTask(mTask);
			} catch (Exception e) {
			    e.printStackTrace();
			    audio.setPath(audio.uri);
			    openAndPlay(audio);
			}
		}
	}

	/**
	 * 在后台线程中打开并播放一个播放源
	 * 
	 * @param audio
	 */
	public void openAndPlay(final AudioItem audio) {
		// Each call runs the binder call on a new thread, so the caller is not blocked. If the
		// service is not connected nothing happens, and the item keeps status 1.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (serviceAudio != null) {
					try {
						serviceAudio.openAndPlay(audio);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * 设置播放列表，并从列表的第position项开始播放
	 * 
	 * @param audios
	 * @param position
	 */
	public void open(AudioItem[] audios, int position) {
		if (serviceAudio != null) {
			try {
				serviceAudio.open(audios, position);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 添加播放源
	 * 
	 * @param audios
	 */
	public void add(AudioItem[] audios, int autoplay) {
		if (serviceAudio != null) {
			try {
				serviceAudio.add(audios, autoplay);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 删除源
	 * 
	 * @param from
	 * @param to
	 */
	public int removes(int from, int to) {
		if (serviceAudio != null) {
			try {
				return serviceAudio.removes(from, to);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	/**
	 * 删除源
	 * 
	 * @param audio
	 */
	public int remove(AudioItem audio) {
		if (serviceAudio != null) {
			try {
				return serviceAudio.remove(audio);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	/**
	 * 转移
	 * 
	 * @param position
	 * @param toWhere
	 */
	public void move(int position, int toWhere) {
		if (serviceAudio != null) {
			try {
				serviceAudio.move(position, toWhere);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获得播放列表
	 */
	public AudioItem[] getItems() {
		if (serviceAudio != null) {
			try {
				return (AudioItem[]) serviceAudio.getItems();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 获得当前播放源
	 */
	public AudioItem getItem() {
		if (serviceAudio != null) {
			try {
				return (AudioItem) serviceAudio.getItem();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 获得当前播放源位于播放列表中的位置
	 */
	public int getIndex() {
		if (serviceAudio != null) {
			try {
				return serviceAudio.getIndex();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	/**
	 * 选定播放源
	 * 
	 * @param position
	 */
	public void setIndex(int position) {
		if (serviceAudio != null) {
			try {
				serviceAudio.setIndex(position);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 停止播放
	 */
	public void stop() {
		if (serviceAudio != null) {
			try {
				serviceAudio.stop();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 暂停播放
	 */
	public void pause() {
		if (serviceAudio != null) {
			try {
				serviceAudio.pause();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 继续播放
	 */
	public void play() {
		if (serviceAudio != null) {
			try {
				serviceAudio.play();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 播放上一首
	 */
	public void prev() {
		if (serviceAudio != null) {
			try {
				serviceAudio.prev();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 播放下一首
	 */
	public void next() {
		if (serviceAudio != null) {
			try {
				serviceAudio.next();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * position, duration and seek return -1 when the service is not connected or the remote call
	 * fails.
	 */
	public long position() {
		if (serviceAudio != null) {
			try {
				return serviceAudio.position();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	public long duration() {
		if (serviceAudio != null) {
			try {
				return serviceAudio.duration();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	public long seek(long pos) {
		if (serviceAudio != null) {
			try {
				return serviceAudio.seek(pos);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	/**
	 * A zero-length array used only as the singleton lock.
	 */
	private final static byte[] mLock = new byte[0];
	private static AudioPlayer mInstance = null;
}
