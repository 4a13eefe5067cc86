/*
 * Draws a line chart of string-keyed integer values as an Android view. The chart has a
 * background, a horizontal baseline with one gridline per split and key labels below it, and a
 * vertical axis with one gridline per entry and value labels to its left. It also has a polyline
 * through the data points, optional node bitmaps and value labels above the nodes. setDatas stores
 * the list and the selected index, clears initialized and invalidates. The next onDraw then
 * computes the Y range, the pixel positions and the node bitmaps once, and the draw methods read
 * those cached arrays.
 */
package com.bralaren.framework.widget.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.bralaren.framework.R;
import com.bralaren.framework.utils.ImageUtils;
import com.bralaren.framework.utils.UnitUtils;
import com.bralaren.framework.widget.base.MView;

import java.util.ArrayList;
import java.util.Map;

public class CruveChart extends MView {

	/**
	 * Y range modes: 0 keeps the bottom of the scale at zero, while 1 starts it at the smallest
	 * value; in both the top is the largest value, or 0 if every value is below 0.
	 */
	public static final int RANGEMODE_ZERO_MAXIMAL = 0;		//cr_yAxiaRangeMode
	public static final int RANGEMODE_MINIMUM_MAXIMAL = 1;
	
	/**
	 * Gaps and margins in dip, each passed through UnitUtils.dip2pix where used; the text gaps
	 * separate labels from the axes or nodes, and the axis margins pad the plot from the view
	 * edges.
	 */
	protected final int xAxiaHeadTextMagrin = 5;
	protected final int yAxiaHeadTextMagrin = 5;
	protected final int lineHeadTextMagrin = 7;
	protected final int xAxiaMagrinLeft = 5;
	protected final int xAxiaMagrinRight = 20;
	protected final int yAxiaMagrinTop = 20;
	protected final int yAxiaMagrinBottom = 5;
	 
	protected ArrayList<ChartEntry> chartData;
	/**
	 * Column x positions in pixels: [0] is the vertical axis, [1..n] are the n entries in order,
	 * and the last is the view width.
	 */
	protected int[] xAxiaPoint;
	/**
	 * Gridline y positions, yAxiaRangeSplitCount + 2 entries: [0] is the baseline, [1..split] are
	 * the gridlines going up, and the last is 0, the view top.
	 */
	protected int[] yAxiaPoint;
	/**
	 * One pixel point per entry, whose x comes from xAxiaPoint[i + 1].
	 */
	protected Point[] linePoint;
	/**
	 * Scale bounds from initializeMinMaxYValue, used both to place nodes and to write the Y
	 * labels.
	 */
	protected int maxYValue;
	protected int minYValue;
	/**
	 * Node bitmaps held by the view; they are recycled when replaced or on detach, and stay null
	 * when their resource id is 0.
	 */
	protected Bitmap bitmapNode;
	protected Bitmap bitmapNodeSel;
	
	/**
	 * Index into chartData of the selected entry; a negative value means none.
	 */
	protected int currentXAxiaIndex = -1;

	protected int yAxiaRangeMode = RANGEMODE_ZERO_MAXIMAL;
	protected int yAxiaRangeSplitCount = 5;
	protected int bgColor = 0xffffffff;
	protected boolean showXAxis = true;
	protected int xAxiaColor = 0xffcccccc;
	protected int xAxiaStrokeWidth = 1;
	protected boolean showXAxisHead = true;
	protected int xAxiaHeadTextColor = 0xff888888;
	protected int xAxiaHeadTextSize = 24;
	protected boolean showXAxisLine = true;
	protected int xAxiaLineColor = 0xffcccccc;
	protected int xAxiaLineStrokeWidth = 1;
	protected boolean xAxiaLineDottedLine = true;
	protected boolean showYAxis = true;
	protected int yAxiaColor = 0xffcccccc;
	protected int yAxiaStrokeWidth = 1;
	protected boolean showYAxisHead = true;
	protected int yAxiaHeadTextColor = 0xff888888;
	protected int yAxiaHeadTextSize = 24;
	protected boolean showYAxisLine = true;
	protected int yAxiaLineColor = 0xffcccccc;
	protected int yAxiaLineStrokeWidth = 1;
	protected boolean yAxiaLineDottedLine = true;
	protected int lineColor = 0xff888888;
	protected int lineStrokeWidth = 1;
	protected boolean showLineHead = true;
	protected int lineHeadTextColor = 0xff888888;
	protected int lineHeadTextSize = 22;
	protected boolean showLineNode = true;
	protected int lineNodeResId = 0;
	protected int lineNodeSelResId = 0;
	/**
	 * Side of the square a node bitmap is scaled into; half of it lies on each side of the point.
	 */
	protected int lineNodeRadus = 5;
	/**
	 * True while the cached positions and bitmaps match the current data; setDatas and detaching
	 * clear it.
	 */
	protected boolean initialized;
	
	/**
	 * One chart point: the key is the X label and the value the plotted number, stored as a
	 * primitive int, so getValue boxes it on each call and setValue unboxes its argument.
	 */
	public static class ChartEntry implements Map.Entry<String, Integer> {

		protected String key;
		protected int value;
		
		public ChartEntry(String key, int value) {
			this.key = key;
			this.value = value;
		}
		
		@Override
		public String getKey() {
			return key;
		}

		@Override
		public Integer getValue() {
			return value;
		}

		@Override
		public Integer setValue(Integer object) {
			// The previous value is returned, as Map.Entry expects.
			Integer old = value;
			value = object;
			return old;
		}

	}
	
	public CruveChart(Context context) {
		this(context, null);
	}

	public CruveChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Every attribute falls back to the field's current value, so the field initializers serve
		// as the defaults.
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CruveChart);
		
		bgColor = a.getColor(R.styleable.CruveChart_CruveChart_bgColor, bgColor);
		yAxiaRangeMode = a.getInt(R.styleable.CruveChart_CruveChart_yAxiaRangeMode, yAxiaRangeMode);
		yAxiaRangeSplitCount = a.getInt(R.styleable.CruveChart_CruveChart_yAxiaRangeSplitCount, yAxiaRangeSplitCount);
		showXAxis = a.getBoolean(R.styleable.CruveChart_CruveChart_showXAxis, showXAxis);
		xAxiaColor = a.getColor(R.styleable.CruveChart_CruveChart_xAxiaColor, xAxiaColor);
		// Dimensions come back in pixels and the cast truncates them, so 1.5 px becomes 1.
		xAxiaStrokeWidth = (int)a.getDimension(R.styleable.CruveChart_CruveChart_xAxiaStrokeWidth, xAxiaStrokeWidth);
		showXAxisHead = a.getBoolean(R.styleable.CruveChart_CruveChart_showXAxisHead, showXAxisHead);
		xAxiaHeadTextColor = a.getColor(R.styleable.CruveChart_CruveChart_xAxiaHeadTextColor, xAxiaHeadTextColor);
		int xtextsize = (int)a.getDimension(R.styleable.CruveChart_CruveChart_xAxiaHeadTextSize, 0);
		// getDimension returns pixels, and the sizes are used as pixels. An unset or zero attribute
		// keeps the default.
		if (xtextsize > 0) xAxiaHeadTextSize = xtextsize;
		showXAxisLine = a.getBoolean(R.styleable.CruveChart_CruveChart_showXAxisLine, showXAxisLine);
		xAxiaLineColor = a.getColor(R.styleable.CruveChart_CruveChart_xAxiaLineColor, xAxiaLineColor);
		xAxiaLineStrokeWidth = (int)a.getDimension(R.styleable.CruveChart_CruveChart_xAxiaLineStrokeWidth, xAxiaLineStrokeWidth);
		xAxiaLineDottedLine = a.getBoolean(R.styleable.CruveChart_CruveChart_xAxiaLineDottedLine, xAxiaLineDottedLine);
		showYAxis = a.getBoolean(R.styleable.CruveChart_CruveChart_showYAxis, showYAxis);
		yAxiaColor = a.getColor(R.styleable.CruveChart_CruveChart_yAxiaColor, yAxiaColor);
		yAxiaStrokeWidth = (int)a.getDimension(R.styleable.CruveChart_CruveChart_yAxiaStrokeWidth, yAxiaStrokeWidth);
		showYAxisHead = a.getBoolean(R.styleable.CruveChart_CruveChart_showYAxisHead, showYAxisHead);
		yAxiaHeadTextColor = a.getColor(R.styleable.CruveChart_CruveChart_yAxiaHeadTextColor, yAxiaHeadTextColor);
		int ytextsize = (int)a.getDimension(R.styleable.CruveChart_CruveChart_yAxiaHeadTextSize, 0);
		if (ytextsize > 0) yAxiaHeadTextSize = ytextsize;
		showYAxisLine = a.getBoolean(R.styleable.CruveChart_CruveChart_showYAxisLine, showYAxisLine);
		yAxiaLineColor = a.getColor(R.styleable.CruveChart_CruveChart_yAxiaLineColor, yAxiaLineColor);
		yAxiaLineStrokeWidth = (int)a.getDimension(R.styleable.CruveChart_CruveChart_yAxiaLineStrokeWidth, yAxiaLineStrokeWidth);
		yAxiaLineDottedLine = a.getBoolean(R.styleable.CruveChart_CruveChart_yAxiaLineDottedLine, yAxiaLineDottedLine);
		lineColor = a.getColor(R.styleable.CruveChart_CruveChart_lineColor, lineColor);
		lineStrokeWidth = (int)a.getDimension(R.styleable.CruveChart_CruveChart_lineStrokeWidth, lineStrokeWidth);
		showLineHead = a.getBoolean(R.styleable.CruveChart_CruveChart_showLineHead, showLineHead);
		lineHeadTextColor = a.getColor(R.styleable.CruveChart_CruveChart_lineHeadTextColor, lineHeadTextColor);
		int ctextsize = (int)a.getDimension(R.styleable.CruveChart_CruveChart_lineHeadTextSize, 0);
		if (ctextsize > 0) lineHeadTextSize = ctextsize;
		showLineNode = a.getBoolean(R.styleable.CruveChart_CruveChart_showLineNode, showLineNode);
		// A missing attribute keeps id 0, which means no node bitmap is loaded.
		lineNodeResId = a.getResourceId(R.styleable.CruveChart_CruveChart_lineNodeResId, lineNodeResId);
		lineNodeSelResId = a.getResourceId(R.styleable.CruveChart_CruveChart_lineNodeSelResId, lineNodeSelResId);
		lineNodeRadus = (int)a.getDimension(R.styleable.CruveChart_CruveChart_lineNodeRadus, lineNodeRadus);
		a.recycle();
		
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Frees the node bitmaps when the view leaves the window; the next draw loads them again.
		initialized = false;
		if (bitmapNode != null) {
			if (!bitmapNode.isRecycled()) {
				bitmapNode.recycle();
			}
			bitmapNode = null;
		}
		if (bitmapNodeSel != null) {
			if (!bitmapNodeSel.isRecycled()) {
				bitmapNodeSel.recycle();
			}
			bitmapNodeSel = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The background fills the whole view first, so null or empty data leaves a blank chart
		// and skips every computation below.
		canvas.drawColor(bgColor);
		if (chartData == null || chartData.size() < 1) {
			return;
		}
		
		// Must run before the draw calls, since they index xAxiaPoint, yAxiaPoint and linePoint
		// directly.
		initializeChart();
		drawXAxia(canvas);
		drawYAxia(canvas);
		// The line is drawn last so it lies over the axes and gridlines.
		drawCLine(canvas);
		
	}
	
	protected void initializeChart() {
		// Positions are computed once from the view size at the first draw after setDatas or after
		// the view left the window. Only these clear initialized, so later draws reuse the cached
		// arrays.
		if (!initialized) {
			initializeNodeBitmap();
			// Order matters: the Y range comes first because the left margin measures the
			// maxYValue text, and line points need both axis arrays.
			initializeMinMaxYValue();
			initializeXYAxiaPoint();
			initialized = true;
		}
	}
	
	/**
	 * Node bitmaps are reloaded on every re-initialization, so the previous pair is recycled
	 * first. Each is a copy, since a bitmap drawable's own bitmap is shared through the resource
	 * cache. A resource id of 0 leaves the bitmap null, and that node is then not drawn.
	 */
	protected void initializeNodeBitmap() {
		if (bitmapNode != null) {
			if (!bitmapNode.isRecycled()) {
				bitmapNode.recycle();
			}
			bitmapNode = null;
		}
		if (bitmapNodeSel != null) {
			if (!bitmapNodeSel.isRecycled()) {
				bitmapNodeSel.recycle();
			}
			bitmapNodeSel = null;
		}
		if (lineNodeResId > 0) {
			Drawable dNode = getResources().getDrawable(lineNodeResId);
			if (dNode != null) {
				bitmapNode = ImageUtils.drawable2Bitmap(dNode).copy(Bitmap.Config.ARGB_8888, false);
			}
		}
		if (lineNodeSelResId > 0) {
			Drawable dNodeSel = getResources().getDrawable(lineNodeSelResId);
			if (dNodeSel != null) {
				bitmapNodeSel = ImageUtils.drawable2Bitmap(dNodeSel).copy(Bitmap.Config.ARGB_8888, false);
			}
		}
		
	}
	
	protected void initializeMinMaxYValue() {
		// Both bounds reset on each computation; max starts at 0 in either mode, so it never drops
		// below 0.
		minYValue = 0;
		maxYValue = 0;
		if (yAxiaRangeMode == RANGEMODE_ZERO_MAXIMAL) {
			minYValue = 0;
		} else {
			minYValue = Integer.MAX_VALUE;
		}
		
		// For values 3, 8 and -2, mode 0 gives min 0 and max 8, and mode 1 gives min -2 and max 8;
		// for 5 and 9 in mode 1, min is 5 and max 9.
		for (int i = 0; i < chartData.size(); i++) {
			Map.Entry<String, Integer> entry = chartData.get(i);
			if (entry.getValue() > maxYValue) {
				maxYValue = entry.getValue();
			}
			if (yAxiaRangeMode == RANGEMODE_MINIMUM_MAXIMAL) {
				if (entry.getValue() < minYValue) {
					minYValue = entry.getValue();
				}
			}
		}
		
	}
	
	protected void initializeXYAxiaPoint() {
		initializeXAxiaPoint();
		initializeYAxiaPoint();
		initializeLinePoint();
	}

	protected void initializeXAxiaPoint() {	
		// Room for the Y labels left of the axis: the width of the maxYValue text at the Y label
		// size, plus the label gap, plus the left margin.
		int leftmargin = 0;
		if (showYAxisHead) {
			TextPaint textpainty = new TextPaint();
			textpainty.setTextSize(yAxiaHeadTextSize);
			leftmargin += (int)textpainty.measureText(String.valueOf(maxYValue));
			leftmargin += UnitUtils.dip2pix(getContext(), yAxiaHeadTextMagrin);
		}
		leftmargin += UnitUtils.dip2pix(getContext(), xAxiaMagrinLeft);
		int rightmargin = 0;
		// The last column sits at the inner edge of the right margin, and its centered key and
		// value labels reach half their widths past it, so the wider half is reserved.
		if (showXAxisHead) {
			TextPaint textpaintx = new TextPaint();
			textpaintx.setTextSize(xAxiaHeadTextSize);
			rightmargin = (int)textpaintx.measureText(chartData.get(chartData.size() - 1).getKey()) / 2;
		}
		if (showLineHead) {
			TextPaint textpaintc = new TextPaint();
			textpaintc.setTextSize(lineHeadTextSize);
			int rightmarginc = (int)textpaintc.measureText(String.valueOf(chartData.get(chartData.size() - 1).getValue())) / 2;
			rightmargin = Math.max(rightmargin, rightmarginc);
		}
		rightmargin += UnitUtils.dip2pix(getContext(), xAxiaMagrinRight);
		
		xAxiaPoint = new int[chartData.size() + 2];
		xAxiaPoint[0] = leftmargin;
		// For example, width 1000, left 100, right 100 and 4 entries give a step of 200, so
		// xAxiaPoint is 100, 300, 500, 700, 900, 1000; the first entry sits one step right of the
		// axis.
		final float xAxiaAve = (getWidth() - xAxiaPoint[0] - rightmargin) * 1.0f / (chartData.size());
		for (int i = 0 ; i < chartData.size(); i++) {
			xAxiaPoint[i + 1] = xAxiaPoint[0] + (int)((i + 1) * xAxiaAve);
		}
		// The end entry is the view width, so the baseline and horizontal gridlines run to the
		// right edge.
		xAxiaPoint[xAxiaPoint.length - 1] = getWidth();
	}

	protected void initializeYAxiaPoint() {	
		String smaxYValue = String.valueOf(maxYValue);
		int bottommargin = 0;
		// Only the last key is measured, and its bounds height sets the space below the baseline
		// for all key labels.
		if (showXAxisHead) {
			Rect rectx = new Rect();
			String maxXValue = chartData.get(chartData.size() - 1).getKey();
			TextPaint textpaintx = new TextPaint();
			textpaintx.setTextSize(xAxiaHeadTextSize);
			textpaintx.getTextBounds(maxXValue, 0, maxXValue.length(), rectx);
			bottommargin += rectx.height();
			bottommargin += UnitUtils.dip2pix(getContext(), xAxiaHeadTextMagrin);
		}
		bottommargin += UnitUtils.dip2pix(getContext(), yAxiaMagrinBottom);
		int topmargin = 0;
		// Y labels are centered on their gridlines, so half their height suffices; value labels
		// above the highest node need their full height plus the gap, and the larger of the two
		// wins.
		if (showYAxisHead) {
			Rect recty = new Rect();
			TextPaint textpainty = new TextPaint();
			textpainty.setTextSize(yAxiaHeadTextSize);
			textpainty.getTextBounds(smaxYValue, 0, smaxYValue.length(), recty);
			topmargin = recty.height() / 2;
		}
		if (showLineHead) {
			Rect rectc = new Rect();
			TextPaint textpaintc = new TextPaint();
			textpaintc.setTextSize(lineHeadTextSize);
			textpaintc.getTextBounds(smaxYValue, 0, smaxYValue.length(), rectc);
			topmargin = Math.max(topmargin, (rectc.height() + UnitUtils.dip2pix(getContext(), lineHeadTextMagrin)));
		}
		topmargin += UnitUtils.dip2pix(getContext(), yAxiaMagrinTop);
		
		yAxiaPoint = new int[yAxiaRangeSplitCount + 2];
		yAxiaPoint[0] = getHeight() - bottommargin;
		// For example, height 600, bottom 50, top 50 and 5 splits give a step of 100, so
		// yAxiaPoint is 550, 450, 350, 250, 150, 50, 0.
		final float yAxiaAve = (getHeight() - bottommargin - topmargin) * 1.0f / (yAxiaRangeSplitCount);
		for (int i = 0 ; i < yAxiaRangeSplitCount; i++) {
			yAxiaPoint[i + 1] = yAxiaPoint[0] - (int)((i + 1) * yAxiaAve);
		}
		// The top entry is 0 so the vertical axis and gridlines reach the view top.
		yAxiaPoint[yAxiaPoint.length - 1] = 0;
	}

	protected void initializeLinePoint() {
		linePoint = new Point[chartData.size()];
		// Band from the baseline to the highest gridline; index length - 2 skips the view-top
		// entry, so with the heights above this is 550 - 50 = 500.
		int yAxiaArea = yAxiaPoint[0] - yAxiaPoint[yAxiaPoint.length - 2];
		for (int i = 0; i < chartData.size(); i++) {
			// Maps a value into the band between the baseline and the top gridline. For example,
			// with minYValue 0, maxYValue 100, yAxiaArea 400 and a value of 25, the node sits 100
			// px above yAxiaPoint[0]. Equal values (an empty range) lie on the baseline.
			int y = (int)(yAxiaPoint[0] - (chartData.get(i).getValue() - minYValue) * (1.0f * yAxiaArea) / Math.max(1, maxYValue - minYValue));
			linePoint[i] = new Point(xAxiaPoint[i + 1], y);
		}
	}

	protected void drawXAxia(Canvas canvas) {
		// 坐标系X轴
		if (showXAxis) {
			final Paint xAxiaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			xAxiaPaint.setColor(xAxiaColor);
			xAxiaPaint.setStrokeWidth(xAxiaStrokeWidth);
			xAxiaPaint.setStyle(Paint.Style.STROKE);
			// The baseline runs from the vertical axis to the right edge of the view.
			canvas.drawLine(xAxiaPoint[0], yAxiaPoint[0], xAxiaPoint[xAxiaPoint.length - 1], yAxiaPoint[0], 
					xAxiaPaint);
		}
		
		// Y轴刻度线
		if (showXAxisLine) {
			final Paint xAxiaLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			xAxiaLinePaint.setColor(xAxiaLineColor);
			xAxiaLinePaint.setStrokeWidth(xAxiaLineStrokeWidth);
			xAxiaLinePaint.setStyle(Paint.Style.STROKE);
			if (xAxiaLineDottedLine) {
				// A 1 px on, 1 px off pattern, which renders as a dotted line.
				PathEffect effects = new DashPathEffect(new float[]{1,1},1);
				xAxiaLinePaint.setPathEffect(effects);
			}
			// Indices 1 through the split count only: index 0 is the baseline drawn above and the
			// last is the view top.
			for (int i = 1; i < yAxiaPoint.length - 1; i++) {
				canvas.drawLine(xAxiaPoint[0], yAxiaPoint[i], xAxiaPoint[xAxiaPoint.length - 1], yAxiaPoint[i], 
						xAxiaLinePaint);
			}
		}
		
		// X轴刻度值
		if (showXAxisHead) {
			TextPaint xAxiaHeadPaint = new TextPaint();
			xAxiaHeadPaint.setColor(xAxiaHeadTextColor);
			xAxiaHeadPaint.setTextSize(xAxiaHeadTextSize);
			final int marginy =  UnitUtils.dip2pix(getContext(), xAxiaHeadTextMagrin);
			for (int i = 0; i < chartData.size(); i++) {
				Rect rect = new Rect();
				String text = chartData.get(i).getKey();
				xAxiaHeadPaint.getTextBounds(text, 0, text.length(), rect);
				// Each key is centered on its column, with its text baseline one gap plus its own
				// bounds height below the axis, so the glyphs begin about one gap under it.
				int x = xAxiaPoint[i + 1] - rect.width() / 2;
				int y = yAxiaPoint[0] + marginy + rect.height();
				canvas.drawText(text, x, y, xAxiaHeadPaint);
			}
		}
	}
	
	protected void drawYAxia(Canvas canvas) {
		// 坐标系Y轴
		if (showYAxis) {
			final Paint yAxiaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			yAxiaPaint.setColor(yAxiaColor);
			yAxiaPaint.setStrokeWidth(yAxiaStrokeWidth);
			yAxiaPaint.setStyle(Paint.Style.STROKE);
			// The vertical axis runs at the plot's left edge from the baseline up to the view top.
			canvas.drawLine(xAxiaPoint[0], yAxiaPoint[0], xAxiaPoint[0], yAxiaPoint[yAxiaPoint.length - 1], 
					yAxiaPaint);
		}
		
		// X轴刻度线
		if (showYAxisLine) {
			final Paint yAxiaLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			yAxiaLinePaint.setColor(yAxiaLineColor);
			yAxiaLinePaint.setStrokeWidth(yAxiaLineStrokeWidth);
			yAxiaLinePaint.setStyle(Paint.Style.STROKE);
			if (yAxiaLineDottedLine) {
				PathEffect effects = new DashPathEffect(new float[]{1,1},1);
				yAxiaLinePaint.setPathEffect(effects);
			}
			// One vertical line through each entry's column; both end entries of xAxiaPoint are
			// skipped.
			for (int i = 1; i < xAxiaPoint.length - 1; i++) {
				canvas.drawLine(xAxiaPoint[i], yAxiaPoint[0], xAxiaPoint[i], yAxiaPoint[yAxiaPoint.length - 1], 
						yAxiaLinePaint);
			}
		}
		
		// Y轴刻度值
		if (showYAxisHead) {
			TextPaint yAxiaHeadPaint = new TextPaint();
			yAxiaHeadPaint.setColor(yAxiaHeadTextColor);
			yAxiaHeadPaint.setTextSize(yAxiaHeadTextSize);
			// The step uses integer division, so labels can stop short of maxYValue: with min 0,
			// max 98 and 5 splits the step is 19 and labels read 0 through 95, while node heights
			// use the exact range.
			final int ave = (maxYValue - minYValue) / yAxiaRangeSplitCount;
			final int marginx =  UnitUtils.dip2pix(getContext(), yAxiaHeadTextMagrin);
			// One label for the baseline and each gridline, none for the view-top entry.
			for (int i = 0; i < yAxiaPoint.length - 1; i++) {
				Rect rect = new Rect();
				String text = String.valueOf(minYValue + ave * i);
				yAxiaHeadPaint.getTextBounds(text, 0, text.length(), rect);
				// Right-aligned one gap left of the axis, with the text baseline half its height
				// below the gridline so it appears centered on it.
				int x = xAxiaPoint[0] - rect.width() - marginx;
				int y = yAxiaPoint[i] + rect.height() / 2;
				canvas.drawText(text, x, y, yAxiaHeadPaint);
			}
		}		
	}
	
	protected void drawCLine(Canvas canvas) {
		// 连线
		final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(lineColor);
		linePaint.setStrokeWidth(lineStrokeWidth);
		linePaint.setStyle(Paint.Style.STROKE);
		// Joins each node to the next one; a single entry yields no segment.
		for (int i = 0; i < linePoint.length - 1; i++) {
			canvas.drawLine(linePoint[i].x, linePoint[i].y, linePoint[i + 1].x, linePoint[i + 1].y, linePaint);
		}
		
		// 节点
		if (showLineNode) {
			for (int i = 0; i < linePoint.length; i++) {
				// The selected node uses only the selected bitmap; when that bitmap is null, the
				// selected node is not drawn at all.
				if (i == currentXAxiaIndex) {
					if (bitmapNodeSel != null) {
						final Rect srcRc = new Rect(0, 0, bitmapNodeSel.getWidth(), bitmapNodeSel.getHeight());
						// Centered on the point, with odd sizes losing a pixel: a size of 5 gives
						// 2 on each side, 4 across, and the whole bitmap is scaled into it.
						final Rect dstRc = new Rect((linePoint[i].x - lineNodeRadus/2), 
								(linePoint[i].y - lineNodeRadus/2), 
								(linePoint[i].x + lineNodeRadus/2), 
								(linePoint[i].y + lineNodeRadus/2));
						canvas.drawBitmap(bitmapNodeSel, srcRc, dstRc, null);
					}
				} else {
					if (bitmapNode != null) {
						final Rect srcRc = new Rect(0, 0, bitmapNode.getWidth(), bitmapNode.getHeight());
						final Rect dstRc = new Rect((linePoint[i].x - lineNodeRadus/2), 
								(linePoint[i].y - lineNodeRadus/2), 
								(linePoint[i].x + lineNodeRadus/2), 
								(linePoint[i].y + lineNodeRadus/2));
						canvas.drawBitmap(bitmapNode, srcRc, dstRc, null);
					}
				}
				
				
			}
		}	
		
		// 节点数值
		if (showLineHead) {
			final int headmargin =  UnitUtils.dip2pix(getContext(), lineHeadTextMagrin);
			final TextPaint lineHeadPaint = new TextPaint();
			lineHeadPaint.setColor(lineHeadTextColor);
			lineHeadPaint.setTextSize(lineHeadTextSize);
			for (int i = 0; i < linePoint.length; i++) {
				
				// With a selection in range only that entry gets a value label; a negative or
				// out-of-range index labels every entry.
				if (currentXAxiaIndex >= 0 && currentXAxiaIndex < linePoint.length 
						&& i != currentXAxiaIndex) {
					continue;
				}
				
				Rect rect = new Rect();
				String text = String.valueOf(chartData.get(i).getValue());
				lineHeadPaint.getTextBounds(text, 0, text.length(), rect);
				// Centered over the node, with the text baseline one gap above the node's center.
				int x = linePoint[i].x - rect.width() / 2;
				int y = linePoint[i].y - headmargin;
				canvas.drawText(text, x, y, lineHeadPaint);
			}
		}	
	}		
	
	/**
	 * 载入数据，刷新View
	 * @param data
	 * @param index  从0开始，传一个负数为不选中
	 */
	public void setDatas(ArrayList<ChartEntry> data, int index) {
		// The list itself is kept, not copied; labels read it on each draw, but the range and
		// positions are recomputed only after the next setDatas or a reattach.
		initialized = false;
		currentXAxiaIndex = index;
		chartData = data;
		invalidate();
	}

	public void setyAxiaRangeMode(int yAxiaRangeMode) {
		// Read when the range is next computed, after setDatas or a reattach; nothing is redrawn
		// here.
		this.yAxiaRangeMode = yAxiaRangeMode;
	}

	public void setyAxiaRangeSplitCount(int yAxiaRangeSplitCount) {
		// Number of gridline steps; it sizes yAxiaPoint at the next initialization and divides the
		// Y label step on every draw.
		this.yAxiaRangeSplitCount = yAxiaRangeSplitCount;
	}

	public void setBgColor(int bgColor) {
		// Used at the next draw; this and the other setters only store the value and do not
		// invalidate.
		this.bgColor = bgColor;
	}

	public void setShowXAxis(boolean showXAxis) {
		this.showXAxis = showXAxis;
	}

	public void setxAxiaColor(int xAxiaColor) {
		this.xAxiaColor = xAxiaColor;
	}

	public void setxAxiaStrokeWidth(int xAxiaStrokeWidth) {
		this.xAxiaStrokeWidth = xAxiaStrokeWidth;
	}

	public void setShowXAxisHead(boolean showXAxisHead) {
		this.showXAxisHead = showXAxisHead;
	}

	public void setxAxiaHeadTextColor(int xAxiaHeadTextColor) {
		this.xAxiaHeadTextColor = xAxiaHeadTextColor;
	}

	public void setxAxiaHeadTextSize(int xAxiaHeadTextSize) {
		// Sets the key label size at each draw, while the space it reserves below the baseline
		// changes only at the next initialization.
		this.xAxiaHeadTextSize = xAxiaHeadTextSize;
	}

	public void setShowXAxisLine(boolean showXAxisLine) {
		this.showXAxisLine = showXAxisLine;
	}

	public void setxAxiaLineColor(int xAxiaLineColor) {
		this.xAxiaLineColor = xAxiaLineColor;
	}

	public void setxAxiaLineStrokeWidth(int xAxiaLineStrokeWidth) {
		this.xAxiaLineStrokeWidth = xAxiaLineStrokeWidth;
	}

	public void setxAxiaLineDottedLine(boolean xAxiaLineDottedLine) {
		this.xAxiaLineDottedLine = xAxiaLineDottedLine;
	}

	public void setShowYAxis(boolean showYAxis) {
		this.showYAxis = showYAxis;
	}

	public void setyAxiaColor(int yAxiaColor) {
		this.yAxiaColor = yAxiaColor;
	}

	public void setyAxiaStrokeWidth(int yAxiaStrokeWidth) {
		this.yAxiaStrokeWidth = yAxiaStrokeWidth;
	}

	public void setShowYAxisHead(boolean showYAxisHead) {
		// Besides hiding the labels, this changes the left and top margins, which take effect at
		// the next initialization.
		this.showYAxisHead = showYAxisHead;
	}

	public void setyAxiaHeadTextColor(int yAxiaHeadTextColor) {
		this.yAxiaHeadTextColor = yAxiaHeadTextColor;
	}

	public void setyAxiaHeadTextSize(int yAxiaHeadTextSize) {
		this.yAxiaHeadTextSize = yAxiaHeadTextSize;
	}

	public void setShowYAxisLine(boolean showYAxisLine) {
		this.showYAxisLine = showYAxisLine;
	}

	public void setyAxiaLineColor(int yAxiaLineColor) {
		this.yAxiaLineColor = yAxiaLineColor;
	}

	public void setyAxiaLineStrokeWidth(int yAxiaLineStrokeWidth) {
		this.yAxiaLineStrokeWidth = yAxiaLineStrokeWidth;
	}

	public void setyAxiaLineDottedLine(boolean yAxiaLineDottedLine) {
		this.yAxiaLineDottedLine = yAxiaLineDottedLine;
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}

	public void setLineStrokeWidth(int lineStrokeWidth) {
		this.lineStrokeWidth = lineStrokeWidth;
	}

	public void setShowLineHead(boolean showLineHead) {
		this.showLineHead = showLineHead;
	}

	public void setLineHeadTextColor(int lineHeadTextColor) {
		this.lineHeadTextColor = lineHeadTextColor;
	}

	public void setLineHeadTextSize(int lineHeadTextSize) {
		this.lineHeadTextSize = lineHeadTextSize;
	}

	public void setShowLineNode(boolean showLineNode) {
		this.showLineNode = showLineNode;
	}

	public void setLineNodeSelResId(int lineNodeSelResId) {
		// The bitmap loads only in initializeNodeBitmap, so a new id appears after the next
		// setDatas or a reattach.
		this.lineNodeSelResId = lineNodeSelResId;
	}

	public void setLineNodeRadus(int lineNodeRadus) {
		// Read on each draw, so it needs no re-initialization.
		this.lineNodeRadus = lineNodeRadus;
	}

}
