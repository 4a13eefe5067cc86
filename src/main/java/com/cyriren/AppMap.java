/*
 * Lazily created singleton around a Baidu map manager and a search object used for reverse
 * geocoding. registMap initializes the manager, showing a toast on failure, and binds MKSearch to
 * MySearchListener. lonlat2Poi converts degrees to the integer micro-degree GeoPoint, stores the
 * caller's callback and starts the search. The listener hands the address result to that callback
 * once and then clears it; the other search results are ignored.
 */
package com.cyriren;

import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class AppMap 
{
	private static final byte[] mLock = new byte[0];
	private static AppMap mInstance = null;
	
	private BMapManager mBMapManager = null;
	private MKSearch mMKSearch = null;
	/**
	 * Holds only one pending callback, so a second lonlat2Poi before the first result arrives
	 * replaces it and only the later caller is answered.
	 */
	private IBaiduMapCallback mMKCallback = null;
	
	public static final AppMap get()
	{
		synchronized (mLock)
		{
			if (mInstance == null)
			{
				mInstance = new AppMap();
			}
			return mInstance;
		}
	}
	private AppMap()
	{
	}
	
	public void lonlat2Poi(double latitude, double longitude, IBaiduMapCallback callback)
	{
		// A zero in either coordinate is treated as no position, and the callback gets null at
		// once.
		if(latitude!=0 && longitude!=0)
		{
			// For example, longitude 116.404 becomes 116404000; the int cast drops any digits past
			// the sixth decimal.
			int lon = (int)(longitude * 1000000);
			int lat = (int)(latitude * 1000000);
			try
			{
				mMKCallback = callback;
				mMKSearch.reverseGeocode(new GeoPoint(lat, lon));
			}
			catch(Exception e)
			{
				if(callback != null)
				{
					callback.onGetAddrResult(null);
				}
			}
		}
		else
		{
			if(callback != null)
			{
				callback.onGetAddrResult(null);
			}
		}
	}

	public void registMap()
	{
		mBMapManager = new BMapManager(Application.get());
		// A failed init only shows a toast; the search object is still created below.
		if(!mBMapManager.init(new MyGeneralListener()))
		{
			showToastMessage("初始化baidumap错误");
		}
		
		mMKSearch = new MKSearch();
		mMKSearch.init(mBMapManager, new MySearchListener());
	}
	/**
	 * Only the manager is destroyed; mMKSearch keeps its reference.
	 */
	public void unregistMap()
	{
		if(mBMapManager!=null)
		{
			mBMapManager.destroy();
			mBMapManager = null;
		}
	}
	private void showToastMessage(String msg)
	{
		Toast.makeText(Application.get(), msg, Toast.LENGTH_SHORT).show();
	}
	
	public interface IBaiduMapCallback
	{
		public void onGetAddrResult(MKAddrInfo result);
	}
	
	// 常用事件监听，用来处理通常的网络错误，授权验证错误等
	private class MyGeneralListener implements MKGeneralListener
	{
		@Override
		public void onGetNetworkState(int iError)
		{
			// Other error codes produce no message.
			if (iError == 2)
			{
				showToastMessage("网络出错");
			}
			else if (iError == 3)
			{
				showToastMessage("请输入正确的检索条件！");
			}
		}
		@Override
		public void onGetPermissionState(int iError)
		{
			if (iError != 0)
			{
				showToastMessage("请在 输入正确的授权Key,并检查您的网络连接是否正常！error: " + iError);
			}
			else
			{
				showToastMessage("key认证成功");
			}
		}
	}
	public class MySearchListener implements MKSearchListener
	{
		@Override
		public void onGetAddrResult(MKAddrInfo result, int iError)
		{
			// A failed search (null result) is passed on as null.
			if(mMKCallback != null)
			{
				mMKCallback.onGetAddrResult(result);
				// Cleared so that a later result with no pending request does not reach an earlier
				// caller.
				mMKCallback = null;
			}
		}
		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError)
		{
		}
		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult result, int iError)
		{
		}
		@Override
		public void onGetPoiDetailSearchResult(int type, int iError)
		{
		}
		@Override
		public void onGetPoiResult(MKPoiResult result, int type, int iError)
		{
		}
		@Override
		public void onGetShareUrlResult(MKShareUrlResult result, int type, int iError)
		{
		}
		@Override
		public void onGetSuggestionResult(MKSuggestionResult result, int iError)
		{
		}
		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result, int iError)
		{
		}
		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError)
		{
		}
	}
}
