/*
 * Lets the user draw on a PaintView that is added at run time into the llcanvas container, then
 * posts the drawing. onFindView finds the views, builds the canvas and picks the default pen, and
 * onBindListener wires the title bar, post, undo, clear and the colour and size buttons. The paint
 * view's callback calls updateButtons after each finished stroke, so undo, clear and post are
 * enabled exactly while the paint view has a stroke to undo. doSubmitGraffiti renders the canvas
 * to a bitmap, writes it as a JPEG and, only if that worked, hands the file's Uri to a new
 * PostActivity.
 */
package com.cyriren.app.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.bralaren.framework.fragment.BaseFragment;
import com.cyriren.R;
import com.cyriren.activity.CameraActivity;
import com.cyriren.app.activity.PostActivity;
import com.cyriren.external.graffiti.PaintView;
import com.cyriren.external.graffiti.PaintViewCallBack;
import com.cyriren.widget.TitleBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Finger drawing for a post. When done, the drawing is saved as a JPEG in the camera cache folder
 * and a new PostActivity gets it as "postcamera", as CameraActivity does with a photo.
 */
public class GraffitiFragment extends BaseFragment {

	/**
	 * A fixed name, so each post overwrites the drawing file saved by the one before.
	 */
	private static final String GRAFFITIFILE = "graffiti.jpg";

	// Pen colours of imgcolor01-05 and pen widths (dp) of imgsize01-06.
	private static final int[] COLOR_IDS = { R.id.imgcolor01, R.id.imgcolor02, R.id.imgcolor03, R.id.imgcolor04,
			R.id.imgcolor05 };
	/**
	 * COLORS[i] is the colour of the button COLOR_IDS[i]; selectColor indexes COLORS by button
	 * position, so COLORS must be at least as long as COLOR_IDS.
	 */
	private static final int[] COLORS = { 0xff000000, 0xffff0000, 0xff0000ff, 0xff00aa00, 0xffffcc00 };
	private static final int[] SIZE_IDS = { R.id.imgsize01, R.id.imgsize02, R.id.imgsize03, R.id.imgsize04,
			R.id.imgsize05, R.id.imgsize06 };
	/**
	 * Widths in dp, matched by position to SIZE_IDS; selectSize turns them into pixels.
	 */
	private static final int[] SIZES = { 2, 4, 6, 9, 12, 16 };

	private TitleBar titleBar;
	private View btnPost;
	private View imgUndo;
	private View imgClear;
	/**
	 * Sized from the id arrays and filled by position in onFindView, so the listeners' indexes
	 * line up with COLORS and SIZES.
	 */
	private View[] imgColors = new View[COLOR_IDS.length];
	private View[] imgSizes = new View[SIZE_IDS.length];
	private PaintView uvPaint;

	public GraffitiFragment() {
	}

	@Override
	protected int getContentResId() {
		return R.layout.activity_graffiti;
	}

	@Override
	protected void onFindView(View view) {
		super.onFindView(view);
		titleBar = (TitleBar) view.findViewById(R.id.titlebar);
		btnPost = view.findViewById(R.id.btnpost);
		imgUndo = view.findViewById(R.id.imgundo);
		imgClear = view.findViewById(R.id.imgclear);
		for (int i = 0; i < COLOR_IDS.length; i++)
			imgColors[i] = view.findViewById(COLOR_IDS[i]);
		for (int i = 0; i < SIZE_IDS.length; i++)
			imgSizes[i] = view.findViewById(SIZE_IDS[i]);

		// The drawing surface fills the llcanvas container.
		uvPaint = new PaintView(getActivity());
		ViewGroup llCanvas = (ViewGroup) view.findViewById(R.id.llcanvas);
		llCanvas.addView(uvPaint, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// uvPaint must exist before these calls, because both set the pen on it; the defaults are
		// black and 4 dp.
		selectColor(0);
		selectSize(1);
		// Nothing is drawn yet, so undo, clear and post start disabled.
		updateButtons();
	}

	@Override
	protected void onBindListener() {
		super.onBindListener();

		titleBar.setLeftIconOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				performBackKeyClicked();
			}
		});

		btnPost.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doSubmitGraffiti();
			}
		});

		imgUndo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// undo takes the last stroke off a list and would fail on an empty one, hence the
				// check.
				if (uvPaint.canUndo())
					uvPaint.undo();
				updateButtons();
			}
		});

		imgClear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				uvPaint.clear();
				updateButtons();
			}
		});

		// One listener serves every colour and size button; it finds the clicked view by identity,
		// and a view sits in only one of the two arrays, so at most one select call runs.
		OnClickListener choiceListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				for (int i = 0; i < imgColors.length; i++)
					if (imgColors[i] == v)
						selectColor(i);
				for (int i = 0; i < imgSizes.length; i++)
					if (imgSizes[i] == v)
						selectSize(i);
			}
		};
		for (View img : imgColors)
			img.setOnClickListener(choiceListener);
		for (View img : imgSizes)
			img.setOnClickListener(choiceListener);

		uvPaint.setCallBack(new PaintViewCallBack() {

			@Override
			public void onTouchDown() {
				// Nothing changes until the stroke is finished.
			}

			@Override
			public void onHasDraw() {
				updateButtons();
			}
		});
	}

	private void selectColor(int index) {
		uvPaint.setPenColor(COLORS[index]);
		for (int i = 0; i < imgColors.length; i++)
			imgColors[i].setSelected(i == index);
	}

	private void selectSize(int index) {
		// Converts dp to pixels, e.g. index 1 is 4 dp, which gives 8 px at density 2.0.
		uvPaint.setPenSize(SIZES[index] * getResources().getDisplayMetrics().density);
		for (int i = 0; i < imgSizes.length; i++)
			imgSizes[i].setSelected(i == index);
	}

	/**
	 * Undo, clear and done work only while something is drawn.
	 */
	private void updateButtons() {
		// canUndo is true while at least one stroke is kept, so once every stroke is undone all
		// three buttons turn off even though redo is still possible.
		boolean hasDraw = uvPaint.canUndo();
		imgUndo.setEnabled(hasDraw);
		imgClear.setEnabled(hasDraw);
		btnPost.setEnabled(hasDraw);
	}

	private void doSubmitGraffiti() {
		// The post button is disabled when nothing is drawn, but the check keeps an empty canvas
		// from being saved and posted.
		if (!uvPaint.canUndo())
			return;

		// The result of mkdirs is not checked; if the folder is missing, opening the stream
		// throws, and that counts as a failed save.
		File folder = new File(CameraActivity.CachePicFolder());
		folder.mkdirs();
		File file = new File(folder, GRAFFITIFILE);
		// getBitmap makes a new bitmap the size of the view each time; it is only needed until
		// compressed, so the finally block recycles it.
		Bitmap bitmap = uvPaint.getBitmap();
		boolean saved = false;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// compress returns false when it cannot write the JPEG, which is treated the same as
			// an exception.
			saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			saved = false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// A failed close may mean the data never reached the file, so it also counts
					// as a failure.
					saved = false;
				}
			}
			bitmap.recycle();
		}
		if (!saved) {
			// Shows a failure toast and stays on the drawing, so the user can try again.
			showToastMessage("保存涂鸦失败");
			return;
		}

		// A new post screen takes the drawing as its picture; this one (with this fragment) closes.
		Intent intent = new Intent(getActivity(), PostActivity.class);
		// Passed under the "postcamera" key, the same way a camera photo reaches PostActivity.
		intent.putExtra("postcamera", Uri.fromFile(file));
		startActivity(intent);
		// Closes the host activity, so back from the post screen does not return to the drawing.
		getActivity().finish();
	}
}
