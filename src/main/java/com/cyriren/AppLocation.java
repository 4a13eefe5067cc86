/*
 * Lazily created singleton around a Baidu LocationClient. registLocation builds the client with
 * its options and an inner listener that caches each fix in mBDLocation and forwards it to the
 * single external listener. Callers set that listener, then call startLocation, which sends a real
 * request at most once per five seconds and otherwise replays the cached fix; stopLocation halts
 * the client and drops the listener. The getters read the cached fix and give "" for the city or
 * -1 for coordinates when there is none.
 */
package com.cyriren;

import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class AppLocation
{
	private static final long MIN_LOCATION_INTERVAL = 5 * 1000;		// 最小开启定位时间间隔，5秒钟
	
	/**
	 * Lock object guarding the lazy creation in get().
	 */
	private static final byte[] mLock = new byte[0];
	private static AppLocation mInstance = null;
	private LocationClient mLocationClient;
	private BDLocationListener mLocationListener;
	private BDLocation mBDLocation;
	/**
	 * Starts at 0, so the first startLocation after startup always sends a request.
	 */
	private long mPrevLocationTimestamp;		// 百度开启定位时间戳
	
	public static final AppLocation get()
	{
		synchronized (mLock)
		{
			if (mInstance == null)
			{
				mInstance = new AppLocation();
			}
			return mInstance;
		}
	}
	private AppLocation()
	{
	}
	
	public BDLocation getBDLocation()
	{
		return mBDLocation;
	}
	public String getCity()
	{
		String city = null;
		if(mBDLocation != null)
		{
			city = mBDLocation.getCity();
		}
		if(city==null)
		{
			city = "";
		}
		return city;
	}
	public String getAddrStr()
	{
		return mBDLocation!=null?mBDLocation.getAddrStr():null;
	}
	public double getLatitude()
	{
		return mBDLocation!=null?mBDLocation.getLatitude():-1;
	}
	public double getLongitude()
	{
		return mBDLocation!=null?mBDLocation.getLongitude():-1;
	}
	/**
	 * True only when both coordinates differ from the -1 no-fix value and the address is
	 * non-empty.
	 */
	public boolean getLocResult()
	{
		return (getLatitude()!=-1.0 && getLongitude()!=-1.0 && !TextUtils.isEmpty(getAddrStr()));
	}
	
	/**
	 * Must run before startLocation; without a client, startLocation returns false and sends no
	 * callback.
	 */
	public void registLocation()
	{
		mLocationClient = new LocationClient(Application.get());
		
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);	//可选，设置定位模式，高精度，低功耗，仅设备
		option.setOpenGps(true);		//可选，默认false,设置是否使用gps
		option.setIsNeedAddress(true);	//可选，默认是false，设置是否需要地址信息，默认不需要
		option.setAddrType("all");		//可选，如果设置了该选项，会返回地址信息
		option.setCoorType("bd09ll"); 	//可选，设置返回的定位结果坐标系，
		option.setPriority(2); 	//可选，设置定位优先级
		
		option.setProdName("com.zhizhisheng"); //可选，用于设置发起定位请求的来源
		
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(new BDLocationListener()
		{
			@Override
			public void onReceiveLocation(BDLocation location)
			{
				// This cached fix is what the getters and the throttled replay in startLocation
				// return.
				mBDLocation = location;
				if(mLocationListener != null)
				{
					mLocationListener.onReceiveLocation(location);
				}
			}

			@Override
			public void onReceivePoi(BDLocation location)
			{
				mBDLocation = location;
				if(mLocationListener != null)
				{
					mLocationListener.onReceivePoi(location);
				}
			}
		});
	}
	public void unregistLocation()
	{
		if(mLocationClient != null)
		{
			if(mLocationClient.isStarted())
			{
				mLocationClient.stop();
			}
			mLocationClient = null;
		}
	}
	
	// 开启定位(最小5s)
	public boolean startLocation()
	{
		boolean requested = false;
		if(mLocationClient != null)
		{
			long currTime = System.currentTimeMillis();
			// For example, a request at 0 ms and a call at 3000 ms gives 3000 < 5000, so the
			// cached fix is replayed; a call at 6000 ms sends a new request. The replayed fix can
			// be null if no answer has arrived yet.
			if((currTime - mPrevLocationTimestamp) < MIN_LOCATION_INTERVAL)	// 最小5s开启一次定位
			{
				if(mLocationListener != null)
				{
					mLocationListener.onReceiveLocation(mBDLocation);
				}
			}
			else
			{
				if(!mLocationClient.isStarted())
				{
					mLocationClient.start();
				}
				mLocationClient.requestLocation();
				
				// Updated only when a request is actually sent, so repeated calls inside the
				// window do not extend it.
				mPrevLocationTimestamp = currTime;
				requested = true;
			}
		}
		
		return requested;
	}
	
	// 停止定位
	public void stopLocation()
	{
		if(mLocationClient!=null)
		{
			if(mLocationClient.isStarted())
			{
				mLocationClient.stop();
			}
			// The listener is cleared only when a client exists, and callers must register again
			// before the next start.
			mLocationListener = null;
		}
	}
	
	public void registerLocationListener(BDLocationListener l)
	{
		mLocationListener = l;
	}
	
	/**
	 * Any other location type keeps the generic failure text.
	 */
	public String getErrorDesc()
	{
		String desc = "定位失败";
		if(mBDLocation != null)
		{
			switch(mBDLocation.getLocType())
			{
				case 0:				// 定位失败,无效定位结果
					desc = "定位失败,无效定位结果";
					break;
				case 63:			// 定位失败,网络连接失败
					desc = "定位失败,网络连接失败";
					break;
				case 167:			// 定位失败,服务器没有对应的位置信息
					desc = "定位失败,服务器没有对应的位置信息";
					break;
			}
		}
		return desc;
	}
}
