/*
 * Runs one resumable HTTP download on a pooled worker thread and reports its outcome through the
 * callback. excute or executeUrgent queue the task and register it with the entity's context. run
 * then checks the entity, and excuteHttpRequest connects with a Range header that starts at the
 * existing .tmp file's length, retrying some failures for at most three attempts in total.
 * getStreamData writes the body into the temp file at the offset the server's Content-Range
 * reports, and renames the file to the final path once every expected byte has arrived.
 * Worker-side code only posts ResultCode messages, and mHandler applies them on the main thread;
 * the begin/end hooks are the exception and run on the worker.
 */
package com.bralaren.framework.net.rbd;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bralaren.framework.BaseApplication;
import com.bralaren.framework.net.Entity;
import com.bralaren.framework.net.ITask;
import com.bralaren.framework.net.engine.IEngineTask;
import com.bralaren.framework.net.engine.ThreadPoolExecutor;
import com.bralaren.framework.utils.FileUtils;
import com.bralaren.framework.utils.HttpUtils;
import com.bralaren.framework.utils.LogUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

class Task implements IEngineTask, ITask
{
	private static final String TEMPFILE_EXT = ".tmp";
	private static final String TAG = Task.class.getSimpleName();
	private static final int MAXRETRYTIME = 3; //最大重试次数
	private static final int BUFFER_SIZE = 8 * 1024;
	/**
	 * Progress is posted once per this many reads rather than for every 8 KB buffer, which limits
	 * traffic to the main thread.
	 */
	private static final int BUFFER_COUNT = 5; 
	
	protected RBDEntity mEntity;
	protected RBDCallback mListener;
	
	/**
	 * Set by cancel from another thread and checked before connecting and after each read.
	 */
	protected boolean isCanceled = false;
	
	/**
	 * Counts attempts within one run: run resets it, and every excuteHttpRequest entry increments
	 * it, recursive retries included.
	 */
	private int currRetryTime = 0;
	
	Task(RBDEntity entity, RBDCallback listener)
	{
		this.mEntity = entity;
		this.mListener = listener;
	}
	
	@Override
	public int getPriority() { return mEntity != null ? mEntity.getPriority() : 5; }
	@Override
	public boolean isValid()
	{ 
		boolean valid;
		if(isCanceled)
		{
			valid = false;
		}
		else if(mEntity != null)
		{
			valid = mEntity.isValid();
			// An invalid entity also triggers onInvalid on the main thread, but the task stays
			// registered because the INVALID case does not unregister.
			if(!valid)
				mHandler.sendEmptyMessage(ResultCode.INVALID);
		}
		else valid = true;
		return valid;
	}
	
	@Override
	public void notifyWake(){}
	@Override
	public void excute()
	{
		if(mEntity != null)
		{
			ThreadPoolExecutor.get().execute(this);
			registTask();
		}
	}
	@Override
	public void executeUrgent()
	{
		if(mEntity != null)
		{
			ThreadPoolExecutor.get().execute(this, true);
			registTask();
		}
	}
	
	protected void registTask()
	{
		if(mEntity.getContext() != null)
			mEntity.getContext().registTask(this);
	}
	protected void unregistTask()
	{
		if(mEntity.getContext() != null)
			mEntity.getContext().unregistTask(this);
	}
	
	@Override
	public void cancel() 
	{
		// The flag is set before removal from the pool, so a download already running stops at its
		// next check and ends with CANCEL.
		isCanceled = true;
		ThreadPoolExecutor.get().remove(this);
		LogUtils.info(TAG, "cancel task url : " + mEntity.getBaseUrl());
	}
	
	@Override
	public void run()
	{
		try
		{
			// The checks run in this order, so an empty URL or path reports ERROR even for a task
			// that was canceled.
			if(TextUtils.isEmpty(mEntity.getBaseUrl()))
			{
				mEntity.setMessage("base url is empty");
				mHandler.sendEmptyMessage(ResultCode.ERROR);
			}
			else if(TextUtils.isEmpty(mEntity.getFilePath()))
			{
				mEntity.setMessage("saved file path is empty");
				mHandler.sendEmptyMessage(ResultCode.ERROR);
			}
			else if(isCanceled)
			{
				mHandler.sendEmptyMessage(ResultCode.CANCEL);
			}
			else
			{
				long stime = System.currentTimeMillis();
				currRetryTime = 0;
				excuteHttpRequest();
				long etime = System.currentTimeMillis();
				LogUtils.info(TAG, "execute task finish time is: "+(etime-stime)+"ms");
			}	
		}
		catch (OutOfMemoryError e) 
		{
			LogUtils.error(TAG, e);
		}
	}
	
	private void excuteHttpRequest()
	{
		String errormsg = "";
		HttpURLConnection conn = null;
		// Post-increment means counter values 0, 1 and 2 proceed, while the fourth call (counter
		// 3) fails with the retry message.
		if(currRetryTime++ >= MAXRETRYTIME)
		{
			errormsg = "connection has runout max retry time";
		}
		else
		{
			// Runs on the worker thread once per attempt, retries included.
			if(mListener != null) mListener.onBeginRequest(mEntity);
			try
			{
				String baseUrl = mEntity.getBaseUrl();
				if(baseUrl == null || "".equals(baseUrl))
				{
					errormsg = "connection url is empty";
				}
				else
				{
					LogUtils.info(TAG, "create connection baseUrl:" + baseUrl);
					// With no network, the ERROR posted below is recorded by the handler as
					// NETINVALID.
					if(HttpUtils.isNetWorkConnected(BaseApplication.get()))
					{
						// Returns null if setup threw; connect then fails into the generic catch,
						// and that message becomes the error.
						conn = initHttpConnection();
						int code = 0;
						try 
						{
							// A cancel before connecting posts CANCEL, and the finally block still
							// disconnects.
							if(isCanceled)
							{
								mHandler.sendEmptyMessage(ResultCode.CANCEL);
								return;
							}
							conn.connect();
							// On any exception code stays 0, which is neither a success nor in the
							// retry range, so the captured message becomes the error.
							code = conn.getResponseCode();
						}
						catch (SocketTimeoutException e) 
						{ 
							errormsg = "SocketTimeoutException : " + e.getMessage();
						}
						catch (UnknownHostException e) 
						{ 
							errormsg = "UnknownHostException : " + e.getMessage();
						}
						catch (Exception e) 
						{ 
							errormsg = "Exception : " + e.getMessage();
						}
						LogUtils.info(TAG, "response code="+code);
						// 206 is the partial reply to the Range header; 200 is accepted too, for
						// example when the server ignores the range.
						if(code == 200 || code == 206)
						{
							excuteHttpResponse(conn); 
						}
						else if(mEntity.isRetryOnError() && ((code < 0) || ((code >= 500) && (code <= 505))))
						{
							//暂停500毫秒再进行重新连接
							LogUtils.error(TAG, "retry connect, prev response code:" + code);
							destroyHttpConnection(conn);
							conn = null;
							// The nested call shares currRetryTime and posts its own result;
							// errormsg in this frame stays empty, so no second error is posted.
							Thread.sleep(500);
							excuteHttpRequest();
						}
						else if(TextUtils.isEmpty(errormsg)) errormsg = "No Exception, response code:" + code;
					}
					else errormsg = "network not available";
				}
			}
			catch (Exception e) 
			{
				// Also catches an InterruptedException from the retry sleep.
				errormsg = e.getMessage();
			}
			finally 
			{
				// Runs on every path; after a retry conn is already null, so that connection is
				// not disconnected twice.
				destroyHttpConnection(conn);
			}
		}
		// An empty message means the response path or a nested call has already posted the result.
		if(!TextUtils.isEmpty(errormsg))
		{
			mEntity.setMessage(errormsg);
			mHandler.sendEmptyMessage(ResultCode.ERROR);
			LogUtils.error(TAG, errormsg);
		}
	}
	private HttpURLConnection initHttpConnection()
	{
		HttpURLConnection conn = null;
		
		try 
		{
			// The temp file's length is the resume offset: for example, an 18432000-byte .tmp file
			// leads to the request "bytes=18432000-".
			long filesize = FileUtils.getFileLength(mEntity.getFilePath()+TEMPFILE_EXT);
			conn = HttpUtils.createHttpConnection(mEntity.getBaseUrl());
			conn.setConnectTimeout(25000); 
			conn.setReadTimeout(30000);
			conn.setRequestProperty("Connection","Keep-Alive");//设置字段,保持连接。
			conn.setRequestProperty("Content-Type", "application/octet-stream");//设置文件类型MIME
			conn.setRequestProperty("Range","bytes=" + filesize + "-");
			conn.setRequestMethod("GET");
			// Lets the listener adjust the connection before connect is called.
			if(mListener != null) mListener.onBeginConnection(conn);
		}
		catch (Exception e) 
		{
			// Errors are only logged, and the caller gets null or a partly configured connection.
			LogUtils.error(TAG, e);
		}
		
		return conn;
	}
	private void excuteHttpResponse(HttpURLConnection conn)
	{
		String errormsg = "";
		try 
		{
			// onBeginResponse and onEndResponse run on this worker thread, unlike the result
			// callbacks that go through mHandler.
			if(mListener != null) mListener.onBeginResponse(conn);
			errormsg = getStreamData(conn);
			// A cancel during reading reports CANCEL even though getStreamData returned an error
			// text, and onEndResponse is skipped.
			if(isCanceled)
			{
				mEntity.setMessage(errormsg);
				mHandler.sendEmptyMessage(ResultCode.CANCEL);
				return;
			}
		}
		catch (Exception e) 
		{
			errormsg = e.getMessage();
		}
		if(mListener != null) mListener.onEndResponse(mEntity);
		if(!TextUtils.isEmpty(errormsg))
		{
			mEntity.setMessage(errormsg);
			mHandler.sendEmptyMessage(ResultCode.ERROR);
			LogUtils.error(TAG, errormsg);
		}
		else
		{
			mHandler.sendEmptyMessage(ResultCode.FINISH);
		}
	}
	private String getStreamData(HttpURLConnection connection) throws Exception
	{
		InputStream stream = null;
		RandomAccessFile accessFile = null;
		byte buffer[] = new byte[BUFFER_SIZE];
		try 
		{
			int oldsize = 0;
			int totalsize = 0;
			ResponseRange responseRange = getResponseContentRange(connection);
			// Content-Range "bytes 18432000-524287999/524288000" gives oldsize 18432000 and
			// totalsize 505856000, the bytes still to receive. With no header or a start of 0,
			// Content-Length is used instead.
			if(responseRange != null && responseRange.start > 0 && responseRange.length > 0)
			{
				oldsize = responseRange.start;
				totalsize = responseRange.length - responseRange.start;
			}
			else
			{
				totalsize = connection.getContentLength();
			}
			// getContentLength returns -1 when the length is unknown, so such a response fails
			// here.
			if(totalsize <= 0)
			{
				return "connection getContentLength <= 0";
			}
			int recvsize = 0;
			File file = new File(mEntity.getFilePath() + TEMPFILE_EXT); 
			try 
			{
				if (!file.exists()) 
				{
					try
					{
						// Creates missing parent directories of the final path; failures here are
						// ignored and show up at createNewFile.
						String paths = mEntity.getFilePath().substring(0, mEntity.getFilePath().lastIndexOf(File.separator));
						File parentFile = new File(paths);
						if(!parentFile.exists())
							parentFile.mkdirs();
					}
					catch (Exception e) { }
					file.createNewFile();
		        }						
			}
			catch (Exception e) 
			{
				LogUtils.error(TAG, e);
				return e.getMessage();
			}
			// The first message reports the resumed offset before any byte arrives.
			setProgress(oldsize+recvsize, oldsize+totalsize);
			
			// Mode "rwd" writes file content synchronously to the device on each write. Seeking to
			// the server's range start makes writes follow the offset the server chose.
			accessFile = new RandomAccessFile(file, "rwd");
			accessFile.seek(oldsize);
	    	stream = connection.getInputStream();
	    	int rSize = 0;
	    	int num = 0;
	    	while((rSize = stream.read(buffer)) != -1)  
	        {				
	            recvsize += rSize;  
	            accessFile.write(buffer, 0, rSize);
	            // num starts at 0, so reads 1, 6, 11 and so on post progress: one read in five.
	            if(num % BUFFER_COUNT == 0)
	            	setProgress(oldsize+recvsize, oldsize+totalsize);
	            num++;
	            // Stops as soon as the expected count is reached or on cancel; disconnecting ends
	            // the response.
	            if(isCanceled || recvsize >= totalsize)
	            {
	            	connection.disconnect();
	            	break;
	            }
	        }   
	    	// This final message carries the last received count, even when the last read fell
	    	// between progress posts.
	    	setProgress(oldsize+recvsize, oldsize+totalsize);
	        if(recvsize >= totalsize)
	        {
	        	File newfile = new File(mEntity.getFilePath());
				// Any existing file at the final path is replaced; if the rename fails, the .tmp
				// file is kept for a later resume.
				if(newfile.exists()) newfile.delete();
				if(!file.renameTo(newfile)) return "rename to " + newfile.getPath() + " failed";
	        	return ""; 
	        }
	        else
	        {
	        	// A short stream leaves the temp file in place, so the next run resumes from its
	        	// length.
	        	return (isCanceled ? "user canceled download" : "connection recv size < total size");
	        }
		}
		catch (Exception e)
		{
			LogUtils.error(TAG, e);
			return e.getMessage();
		}
		finally
		{
			try 
			{
				if(stream != null) stream.close();
				if(accessFile != null) accessFile.close();
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * Finds the Content-Range header case-insensitively. Returns null when it is absent,
	 * unparseable or not of the form "bytes start-end/total".
	 */
	private ResponseRange getResponseContentRange(HttpURLConnection connection)
	{
		for(int i=0; true; i++)
		{
			String headerkey = connection.getHeaderFieldKey(i);
			// The JDK's connection gives the status line as key 0, with a null name.
			if (headerkey == null && i > 0) break;
			//返回信息中的Content-Range情况 Bytes 18432000-524287999/524288000
			if (headerkey != null && headerkey.toLowerCase().equals("content-range")) 
			{
				String range = connection.getHeaderField(headerkey);
				// Skips the six-character "bytes " prefix without checking the unit.
				int start = "bytes ".length();
				if (start <= range.length()) 
				{
					String[] rangeValues = null;
					try
					{
						rangeValues = range.substring(start, range.length()).split("-");
					}
					catch (IndexOutOfBoundsException e)
					{
						e.printStackTrace();
						break;
					}
					if (rangeValues != null && rangeValues.length == 2)
					{
						try 
						{
							ResponseRange responseRange = new ResponseRange();
							responseRange.start = Integer.parseInt(rangeValues[0].trim());
							// length holds the total after "/", not the size of the span;
							// getStreamData subtracts start from it. Both values are ints, so a
							// size beyond the int range fails to parse.
							responseRange.length = Integer.parseInt(rangeValues[1].split("/")[1].trim());
							return responseRange;
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
						}
					}
				}
				// Only the first Content-Range header is examined.
				break;
			}
		}
		return null;
	}
	private class ResponseRange
	{
		public int start;
		public int length;
	}
	
	/**
	 * The sizes travel in the message's int fields arg1 and arg2.
	 */
	private void setProgress(int curSize, int totalSize)
	{
		Message msg = Message.obtain();
		msg.what = ResultCode.PROGRESS;
		msg.arg1 = curSize;
		msg.arg2 = totalSize;
		mHandler.sendMessage(msg);
	}
	
	private void destroyHttpConnection(HttpURLConnection conn)
	{
		if(conn != null)
		{
			try
			{
				conn.disconnect();
			} 
			catch (Exception e) 
			{
				LogUtils.error(TAG, e);
			}
		}
	}
	
	/**
	 * ERROR, FINISH and CANCEL are terminal, and the handler unregisters the task for them;
	 * PROGRESS and INVALID leave it registered.
	 */
	private final class ResultCode
	{
		public static final int ERROR = -1;
		public static final int FINISH = 1000;
		public static final int CANCEL = 1010;
		public static final int PROGRESS = 1020;
		public static final int INVALID = 1030;
	}
	
	/**
	 * Bound to the main looper, so every entity status change and result callback made here
	 * happens on the UI thread, in the order the messages were posted.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			int code = msg.what;
			switch (code)
			{
				case ResultCode.ERROR:
					
					boolean isConnected = HttpUtils.isNetWorkConnected(BaseApplication.get());
					// With no network, an error is stored as status NETINVALID instead of ERROR.
					if(isConnected) mEntity.setEntityStatus(code);
					else mEntity.setEntityStatus(Entity.NETINVALID);

					if(mListener != null) mListener.onError(mEntity);
					unregistTask();
					break;
					
				case ResultCode.FINISH:
					
					// The entity status is set before the listener runs, so onFinish sees the
					// final status.
					mEntity.setEntityStatus(code);
					if(mListener != null) mListener.onFinish(mEntity);
					unregistTask();
					break;
					
				case ResultCode.PROGRESS: //进度更新
					
					mEntity.setEntityStatus(code);
					mEntity.setDownloadProgress(msg.arg1, msg.arg2);
					if(mListener != null) mListener.onDownloadProgress(mEntity);
					break;
					
				case ResultCode.CANCEL:
					
					mEntity.setEntityStatus(code);
					if(mListener != null) mListener.onCancel(mEntity);
					unregistTask();
					break;
					
				case ResultCode.INVALID:
					
					mEntity.setEntityStatus(code);
					if(mListener != null) mListener.onInvalid(mEntity);
					break;
			}
		}
	};
}
