/*
 * Shows the images of one bucket in a three-column grid, lets items be selected, and compresses
 * the selected images in the background. onApplyData starts loadAlbum with the bucketId set
 * beforehand. The scan result is posted to mHandler, which fills the grid and then calls the
 * inherited gotoSuccessful. Each grid item gets a back reference to this view, so selection
 * changes reach the IAlbumCallback through onCheckAlbumChanged, together with the selected count.
 * compressAlbum reads the select flags of the grid data, shows a non-cancelable dialog and
 * compresses on a worker thread. It hands the result list back through mHandler, which dismisses
 * the dialog and calls compressAlbumFinish.
 */
package com.bralaren.framework.widget.album;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bralaren.framework.R;
import com.bralaren.framework.activity.PhotoChooserActivity;
import com.bralaren.framework.manager.WindowManager;
import com.bralaren.framework.utils.ImageUtils;
import com.bralaren.framework.widget.MLoadingLayout;
import com.bralaren.framework.widget.adapterview.MGridView;
import com.bralaren.framework.widget.layoutview.ILayoutView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

/**相册界面*/
public class AlbumView extends MLoadingLayout {

	/**
	 * Message code for a finished scan; its obj is the ArrayList of AlbumEntity delivered by
	 * AlbumUtils.
	 */
	protected static final int HANLDER_WHAT_LOADFINISH = 0;
	
	/**
	 * Message code for finished compression; its obj is the list of result Uri strings, in the
	 * order of the selected items.
	 */
	protected static final int HANLDER_WHAT_COMPRESFINISH = 2;
	
	public void setBucketId(long bucketId){
		this.bucketId = bucketId;
	}
	/**
	 * Bucket that loadAlbum asks for; set it before onApplyData runs, otherwise the default 0 is
	 * passed.
	 */
	protected long bucketId;
	
	public void setAlbumCallback(IAlbumCallback callback){
		this.mAlbumCallback = callback;
	}
	protected IAlbumCallback mAlbumCallback;
	
	public static interface IAlbumCallback{
		/**选项改变时*/
		public void checkAlbumChanged(int currentPosition,AlbumEntity item,int selectCount);
		
		/**压缩图片结束*/
		public void compressAlbumFinish(ArrayList<String> selectImgPath);
	}
	/***图片列表*/
	public class AlbumGridView extends MGridView<AlbumEntity>{

		public AlbumGridView(Context context) {
			super(context);
		}
		
		@Override
		protected void initializeGridView() {
			super.initializeGridView();
			setNumColumns(3);
			setStretchMode(STRETCH_COLUMN_WIDTH);
		}

		@Override
		protected boolean enabledLoadNextPage() {
			// The whole bucket arrives in one scan result, so paging is turned off.
			return false;
		}
		
		@Override
		protected int getListViewType() {
			return GRIDVIEW_TYPE_VIEW;
		}
		
		@Override
		protected ILayoutView<AlbumEntity> getLayoutView(int position,AlbumEntity data,int itemViewType) {
			AlbumItem item = getListItem(position,data,itemViewType);
			// The back reference lets the item report selection changes to this view.
			item.setAlbumView(AlbumView.this);
			return item;
		}
	}
	public AlbumView(Context context) {
		super(context);
	}
	
	public AlbumView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View getLayoutView() {
		mGridView = new AlbumGridView(mContext);
		return mGridView;
	}
	
	/**获取图片项*/
	protected AlbumItem getListItem(int position,AlbumEntity data,int itemViewType){
		return new AlbumItem(mContext);
	}
	
	/**是否可以继续选择图片*/
	protected boolean canSelectMoreItem(){
		return true;
	}
	
	/**压缩图片对话资源*/
	protected int getCompressDialogResId(){
		return R.layout.photochooser_compress;
	}
	

	/**缓存文件夹的路径名称*/
	protected String getCachePicFolderName(){
		// The folder is created on demand so the compressed files can be written into it.
		String folder = PhotoChooserActivity.CachePicFolder();
		File file = new File(folder);
		if(!file.exists()){
			file.mkdirs();
		}
		return folder;
	}
	
	/**图片名称*/
	protected String getCompressPicFileName(){
		// The name is "compress", a formatted timestamp, "_", a random number from 0 to 99999 and
		// ".jpg", for example compress…_4821.jpg. The random part makes clashes less likely when
		// several images are compressed in the same instant.
		Random random = new Random();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssssss");
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("compress").append(format.format(new Date())).append("_").append(random.nextInt(100000)).append(".jpg");
		return sBuilder.toString();
	}
	
	protected AlbumGridView mGridView;
	@Override
	public void onApplyData() {
		super.onApplyData();
		// Each apply starts a new scan, and the grid data is replaced when that scan finishes.
		loadAlbum();
	}
	
	protected void onCheckAlbumChanged(int index,AlbumEntity item) {
		if(mAlbumCallback != null){
			// The selected count is recomputed over all grid data at call time.
			mAlbumCallback.checkAlbumChanged(index,item,getSelectedOrginAlbumCount());
		}
	}
	
	protected void loadAlbum(){
		AlbumUtils.get().getAlbumList(bucketId,new AlbumUtils.IScanAlbumCallback() {
			
			@Override
			public void onScanAlbumCallback(ArrayList<AlbumEntity> albums) {
				Message msg = mHandler.obtainMessage();
				msg.what = HANLDER_WHAT_LOADFINISH;
				msg.obj = albums;
				// Posting through mHandler, 100 ms later, moves the grid update from whatever
				// thread runs the scan callback to the handler's looper thread.
				mHandler.sendMessageDelayed(msg, 100);
			}
		});
	}
	
	/**
	 * Built without a Looper argument, so it uses the looper of the thread that constructs this
	 * view; all grid and dialog work below runs there.
	 */
	protected Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case HANLDER_WHAT_LOADFINISH:{
				ArrayList<AlbumEntity> result = (ArrayList<AlbumEntity>) msg.obj;
				mGridView.setDataSource(result);
				gotoSuccessful();
			}
				break;
			case HANLDER_WHAT_COMPRESFINISH:{
				// The dialog is dismissed first; the callback then gets the paths in the same
				// order as the selected items.
				if(compressDialog != null)
					compressDialog.dismiss();
				ArrayList<String> select = (ArrayList<String>) msg.obj;
				if(mAlbumCallback != null){
					mAlbumCallback.compressAlbumFinish(select);
				}
			}
			}
		}
		
	};
	

	/**
	 * Counts entities whose select flag is set; returns 0 when no data source has been set yet.
	 */
	public int getSelectedOrginAlbumCount(){
		int result = 0;
		ArrayList<AlbumEntity> datas = mGridView.getDataSource();
		if(datas != null){
			for(int i=0;i<datas.size();i++){
				if(datas.get(i).select){
					result ++;
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns the orgin paths of selected entities in grid order; returns an empty list, never
	 * null, when nothing is loaded.
	 */
	public ArrayList<String> getSelectedOrginAlbum(){
		ArrayList<String> result = new ArrayList<String>();
		ArrayList<AlbumEntity> datas = mGridView.getDataSource();
		if(datas != null){
			for(int i=0;i<datas.size();i++){
				if(datas.get(i).select){
					result.add(datas.get(i).orgin);
				}
			}
		}
		return result;
	}
	
	public boolean compressAlbum(){
		// The bounds are twice the screen size and the target size is 512 KB; for example, a
		// 1080x1920 screen gives 2160x3840 and 524288 bytes.
		float compressWidth = WindowManager.get().getScreenWidth()*2;
		float compressHeight = WindowManager.get().getScreenHeight()*2;
		int compressFileSize = 512*1024;
		return compressAlbum(compressWidth,compressHeight,compressFileSize);
	}
	
	protected Dialog compressDialog;
	/**
	 * 压缩文件
	 * 
	 * @param compressWidth 压缩图片的最大宽度
	 * @param compressHeight 压缩图片的最大高度
	 * @param compressFileSize 压缩后文件的大小
	 * @return 是否启动了压缩对话框
	 * */
	public boolean compressAlbum(final float compressWidth,final float compressHeight,final long compressFileSize){
		final ArrayList<AlbumEntity> select = new ArrayList<AlbumEntity>();
		ArrayList<AlbumEntity> datas = mGridView.getDataSource();
		if(datas != null){
			for(int i=0;i<datas.size();i++){
				if(datas.get(i).select){
					select.add(datas.get(i));
				}
			}
		}
		
		// With nothing selected, returns false and shows no dialog.
		if(select.size()<1){
			return false;
		}else{
			// The dialog is built once and reused across calls; setCancelable(false) keeps it on
			// screen until the finish message dismisses it.
			if(compressDialog == null){
				View root = LayoutInflater.from(mContext).inflate(getCompressDialogResId(), null);
				compressDialog = new Dialog(mContext,R.style.MDialogStyle);
				compressDialog.setCancelable(false);
				compressDialog.setCanceledOnTouchOutside(false);
				compressDialog.setContentView(root, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
			}
			compressDialog.show();
			
			// Compression runs on a new thread. select is a separate list built above, so later
			// changes to the grid's list do not change which items this run handles.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					ArrayList<String> result = new ArrayList<String>();
					for(int i=0;i<select.size();i++){
						Uri uri = Uri.fromFile(new File(select.get(i).orgin));
						// The first step scales the image down to the bounds. If it gives null,
						// the original file Uri is kept, so the result always has one entry per
						// selected image.
						Bitmap bitmap = ImageUtils.compressBitmapByBound(mContext, uri, compressWidth, compressHeight);
						if(bitmap != null){
							// The second step writes a .jpg into the cache folder, aiming at
							// compressFileSize, and its returned Uri replaces the original one.
							uri = ImageUtils.compressBitmapByQuanlity(bitmap, compressFileSize, getCachePicFolderName(), getCompressPicFileName());
						}
						result.add(uri.toString());
					}
					
					Message msg = mHandler.obtainMessage();
					msg.what = HANLDER_WHAT_COMPRESFINISH;
					msg.obj = result;
					// Posted back through mHandler so the dialog and the callback are handled on
					// its thread.
					mHandler.sendMessage(msg);
				}
			}).start();
		}
		
		return true;
	}
}
