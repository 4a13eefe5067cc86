package com.bralaren.framework.media;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

/**
 * Playlist item of MediaPlaybackService. Parcelled in this order: token, status, path, callback
 * binder. The token is made once per item and survives parcelling, so reports can be matched.
 */
public class AudioItem implements Parcelable {

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {

		@Override
		public AudioItem createFromParcel(Parcel source) {
			return new AudioItem(source);
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};

	private String token;
	private int status;
	private String path;
	/**
	 * Where MediaPlaybackService reports this item's status; may be null.
	 */
	IMediaPlayStatusChanged callback;

	public AudioItem() {
		token = UUID.randomUUID().toString();
	}

	private AudioItem(Parcel source) {
		token = source.readString();
		status = source.readInt();
		path = source.readString();
		callback = IMediaPlayStatusChanged.Stub.asInterface(source.readStrongBinder());
	}

	public String getToken() {
		return token;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setCallback(IMediaPlayStatusChanged callback) {
		this.callback = callback;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(token);
		parcel.writeInt(status);
		parcel.writeString(path);
		parcel.writeStrongBinder(callback != null ? callback.asBinder() : null);
	}
}
