/*
 * Draws a pie chart of a list of entries inside a ring border, with each entry's title optionally
 * placed outside the pie on a bent leader line. setDatas stores the list and schedules a redraw.
 * onDraw sets the centre and a radius clamped to fit the view. drawCircle then paints the ring,
 * and drawPicData paints the slices and titles. Both drawing methods read centre and the clamped
 * radiusWidth, so they only give correct results when called from onDraw. getMaxTitleWidth is used
 * by both measuring and drawing, so the space kept for titles on each side is the same in both.
 */
package com.bralaren.framework.widget.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.bralaren.framework.R;
import com.bralaren.framework.utils.StringUtils;
import com.bralaren.framework.utils.UnitUtils;
import com.bralaren.framework.widget.base.MView;

import java.util.List;

public class PieChart extends MView {
	/**
	 * 描述外边框的颜色
	 */
	protected int roundColor;

	public int getRoundColor() {
		return roundColor;
	}

	public void setRoundColor(int cricleColor) {
		this.roundColor = cricleColor;
	}

	/**
	 * 描述外边框的宽度
	 */
	protected float roundWidth;

	public float getRoundWidth() {
		return roundWidth;
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}

	/**
	 * 饼图半径的宽度，不包含边框，
	 */
	protected float radiusWidth;

	public float getRadiusWidth() {
		return radiusWidth;
	}

	/**
	 * Zero or less lets onDraw pick the largest radius that fits. A positive value is still shrunk
	 * there when it does not fit. Like the other setters, this does not invalidate.
	 */
	public void setRadiusWidth(float radiusWidth) {
		this.radiusWidth = radiusWidth;
	}

	/**
	 * 文字描述的字体大小
	 */
	protected float titleSize;
	/**
	 * 是否显示边上的文字描述
	 */
	protected boolean titleIsDisplayable;
	/**
	 * In dp. dip2pix turns it into the padding on each side of a title, and one dp more gives the
	 * gap between the pie edge and the leader line's bend.
	 */
	protected static final int TITLE_LINE_MARGIN = 2;

	public float getTitleSize() {
		return titleSize;
	}

	public void setTitleSize(float titleSize) {
		this.titleSize = titleSize;
	}

	public boolean getTitleIsDisplayable() {
		return titleIsDisplayable;
	}

	public void setTitleIsDisplayable(boolean value) {
		this.titleIsDisplayable = value;
	}

	/**
	 * 描述的圆心
	 */
	protected Point centre;
	/**
	 * 图形数据
	 */
	protected List<ChartEntry> chartData;

	public PieChart(Context context) {
		this(context, null);
	}

	public PieChart(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PieChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// 获取自定义属性和默认值
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.PieChart);

		// Defaults for attributes missing from the layout: a pale ring, a 2px ring width, radius 0
		// (fit to the space), 22px titles, and titles shown. getDimension returns pixels, so these
		// plain defaults are pixels, not dp.
		roundColor = mTypedArray.getColor(
				R.styleable.PieChart_piechart_roundcolor,
				Color.parseColor("#F0F8FF"));
		roundWidth = mTypedArray.getDimension(
				R.styleable.PieChart_piechart_roundwidth, 2.0f);
		radiusWidth = mTypedArray.getDimension(
				R.styleable.PieChart_piechart_radiuswidth, 0.0f);

		titleSize = mTypedArray.getDimension(
				R.styleable.PieChart_piechart_title_size, 22.0f);
		titleIsDisplayable = mTypedArray.getBoolean(
				R.styleable.PieChart_piechart_title_is_displayable, true);

		mTypedArray.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = measureHeight(heightMeasureSpec);
		int width = measureWidth(widthMeasureSpec);

		setMeasuredDimension(width, height);

	}

	/**
	 * <p>
	 * Determines the height of this view
	 * </p>
	 * 
	 * @param measureSpec
	 *            A measureSpec packed into an int
	 * @return The height of the view, honoring constraints from measureSpec
	 */
	protected int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = View.MeasureSpec.getMode(measureSpec);
		int specSize = View.MeasureSpec.getSize(measureSpec);

		// AT_MOST is handled like EXACTLY, so wrap_content takes all the space offered. Only an
		// unspecified size uses the radius: radius 100 with a 2px ring gives 204px.
		if (specMode == View.MeasureSpec.AT_MOST) {
			result = specSize;
		} else if (specMode == View.MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (radiusWidth > 0) {
			// 未限定大小时按半径和边框计算
			result = (int) (radiusWidth * 2 + roundWidth * 2);
		} else {
			result = UnitUtils.dip2pix(getContext(), 120);
		}
		return result;
	}

	/**
	 * <p>
	 * Determines the width of this view
	 * </p>
	 * 
	 * @param measureSpec
	 *            A measureSpec packed into an int
	 * @return The width of the view, honoring constraints from measureSpec
	 */
	protected int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = View.MeasureSpec.getMode(measureSpec);
		int specSize = View.MeasureSpec.getSize(measureSpec);

		// Uses the same rule as measureHeight, but an unspecified width also keeps one title width
		// on each side: radius 100, ring 2 and 88px titles give 200 + 4 + 176 = 380px.
		if (specMode == View.MeasureSpec.AT_MOST) {
			result = specSize;
		} else if (specMode == View.MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (radiusWidth > 0) {
			// 未限定大小时按半径、边框和标题宽度计算
			result = (int) (radiusWidth * 2 + roundWidth * 2
					+ getMaxTitleWidth() * 2);
		} else {
			result = UnitUtils.dip2pix(getContext(),
					titleIsDisplayable ? 200 : 120);
		}
		return result;
	}

	/**
	 * 计算标题的最大宽度
	 * 
	 * @return
	 */
	protected int getMaxTitleWidth() {
		// Returns 0 when titles are hidden, no data is set, or every title measures empty.
		// Otherwise it returns the widest title's bounds plus TITLE_LINE_MARGIN dp on each side,
		// measured at the same size drawPicData uses.
		int width = 0;
		if (titleIsDisplayable && chartData != null) {
			Rect rect = new Rect();
			TextPaint textpaint = new TextPaint();
			textpaint.setTextSize(titleSize);
			for (ChartEntry entry : chartData) {
				textpaint.getTextBounds(entry.getTitle(), 0, entry.getTitle()
						.length(), rect);
				if (rect.width() > width) {
					width = rect.width();
				}
			}
			if (width > 0) {

				width += UnitUtils
						.dip2pix(getContext(), TITLE_LINE_MARGIN) * 2;
			}
		}
		return width;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		centre = new Point(getWidth() / 2, getHeight() / 2);
		// 校正圆环的显示，防止绘制的圆环超出了view的范围外
		int centre_x = (int) (centre.x - getMaxTitleWidth() - roundWidth);
		int centre_y = (int) (centre.y - roundWidth);
		// The radius is clamped so the ring and side labels stay inside the view. For a 400x300
		// view with 88px titles and a 2px border, the limits are 110 and 148, so the radius is at
		// most 110. The clamped value is used for this draw only; the set radius is put back after.
		float radius = radiusWidth;
		radiusWidth = Math.min(radiusWidth, centre_x);
		radiusWidth = Math.min(radiusWidth, centre_y);
		// With no radius set, or a clamped one at zero or below, the largest fitting radius is
		// used, floored at 0 when the titles leave no room.
		if (radiusWidth <= 0) {// 未明确指定饼图半径
			radiusWidth = Math.max(0, Math.min(centre_x, centre_y));
		}

		drawCircle(canvas);

		drawPicData(canvas);
		radiusWidth = radius;
	}

	/**
	 * 绘制饼图外边框
	 * 
	 * @param canvas
	 */
	protected void drawCircle(Canvas canvas) {
		Paint mPaintCircleBorder = new Paint();
		mPaintCircleBorder.setColor(roundColor);
		mPaintCircleBorder.setStyle(Paint.Style.STROKE);
		mPaintCircleBorder.setStrokeWidth(roundWidth);
		mPaintCircleBorder.setAntiAlias(true);
		// A stroke is centred on its path, so this radius puts the ring's inner edge on the pie
		// edge and its outer edge at radiusWidth + roundWidth, the space onDraw reserved.
		canvas.drawCircle(centre.x, centre.y, radiusWidth + roundWidth / 2,
				mPaintCircleBorder);
	}

	/**
	 * 绘制圆环的数据部分
	 * 
	 * @param canvas
	 */
	protected void drawPicData(Canvas canvas) {
		if (chartData != null) {
			// When every value is 0, part / sum is NaN and Math.round gives 0, so every sweep is 0
			// and no slice shows.
			float sum = 0;
			for (int i = 0; i < chartData.size(); i++) {
				sum += chartData.get(i).getValue();
			}
			// 绘制饼图
			Paint mPaintFill = new Paint();
			mPaintFill.setStyle(Paint.Style.FILL);
			mPaintFill.setAntiAlias(true);
			// 绘制每一份之间的中间线的画笔
			Paint mPaintBorder = new Paint();
			mPaintBorder.setStyle(Paint.Style.STROKE);
			mPaintBorder.setColor(roundColor);
			mPaintBorder.setStrokeWidth(1);
			mPaintBorder.setAntiAlias(true);

			// In Android's angles, measured clockwise from 3 o'clock, -90 is 12 o'clock, so slices
			// run clockwise from the top.
			int offset = -90;// 用于累计绕x轴旋转的角度
			float part = 0;
			int j = 0;
			for (j = 0; j < chartData.size(); j++) {
				ChartEntry e = chartData.get(j);
				mPaintFill.setColor(e.getColor());
				float left = centre.x - radiusWidth;
				float top = centre.y - radiusWidth;
				float right = centre.x + radiusWidth;
				float bottom = centre.y + radiusWidth;
				RectF oval = new RectF(left, top, right, bottom);
				// Each slice ends at its rounded running total, so the sweeps add up to 360. Seven
				// equal values give 51 or 52 each.
				part += e.getValue();
				int sweep = Math.round((part / sum) * 360) - (offset + 90);
				canvas.drawArc(oval, offset, sweep, true, mPaintFill);
				canvas.drawArc(oval, offset, sweep, true, mPaintBorder);// 饼图每一份之前的界线
				offset += sweep;
			}
			if (titleIsDisplayable) {// 是否显示标题文字和描述的连接线

				TextPaint mPaintText = new TextPaint();
				mPaintText.setTextSize(titleSize);

				// 描述的连接线画笔
				Paint mPaintLine = new Paint();
				mPaintLine.setStyle(Paint.Style.STROKE);
				mPaintLine.setStrokeWidth(UnitUtils.dip2pix(getContext(), 1));
				mPaintLine.setAntiAlias(true);

				// The label pass counts from 0 at 12 o'clock because sin gives the x offset and
				// cos the y offset (y is flipped below). It retraces the same rounded slice
				// boundaries as the fill pass.
				offset = 0;// 用于累计绕x轴旋转的角度
				part = 0;
				for (j = 0; j < chartData.size(); j++) {
					ChartEntry e = chartData.get(j);
					part += e.getValue();
					int sweep = Math.round((part / sum) * 360) - offset;
					// 定位描述起点
					double piecenter_x = radiusWidth
							* 0.8
							* Math.sin(2 * Math.PI * (sweep / 2 + offset) / 360);
					double piecenter_y = radiusWidth
							* 0.8
							* Math.cos(2 * Math.PI * (sweep / 2 + offset) / 360);
					// The line starts at 80% of the radius on the slice's middle angle, where
					// sweep / 2 is integer division. A slice from 0 to 90 with radius 100 starts
					// about 57px right of and above the centre.
					int pointX = (int) (centre.x + piecenter_x);
					int pointY = (int) (centre.y - piecenter_y);
					// The bend is level with the start, 3dp beyond the pie edge. It lies on the
					// right when the start is right of centre, and on the left otherwise,
					// including starts exactly at the top or bottom.
					Point textfrom = new Point(pointX, pointY);

					// 定位连接线折点
					Point textto = new Point((int) (centre.x + ((piecenter_x > 0 ? 1
							: -1) * (radiusWidth + UnitUtils.dip2pix(
							getContext(), TITLE_LINE_MARGIN + 1)))),
							textfrom.y);

					mPaintLine.setColor(e.getTitleColor());
					canvas.drawLine(textfrom.x, textfrom.y, textto.x, textto.y,
							mPaintLine);// 绘制连接线

					Rect rect = new Rect();
					// This local hides the dp constant and holds its pixel value, used only for
					// the text gap.
					int TITLE_LINE_MARGIN = UnitUtils.dip2pix(getContext(),
							PieChart.TITLE_LINE_MARGIN);
					mPaintText.setColor(e.getTitleColor());
					mPaintText
							.getTextBounds(e.getTitle(), 0, e.getTitle()
									.length(), rect);

					// 在连接线折点基础上绘制描述的实际位置，及文字开始的位置
					Point textcontent = new Point(piecenter_x > 0 ? textto.x
							+ TITLE_LINE_MARGIN : textto.x - rect.width()
							- TITLE_LINE_MARGIN, textto.y + rect.height() / 2);
					// Right-side text starts one margin past the bend, and left-side text ends one
					// margin before it. The baseline is half the text height below the line, so
					// the text sits roughly centred on it.
					canvas.drawText(e.getTitle(), textcontent.x, textcontent.y,
							mPaintText);

					offset += sweep;
				}
			}
		}
	}

	/**
	 * 设置显示图形的数据
	 */
	public void setDatas(List<ChartEntry> datas) {
		// The list is stored, not copied, so later changes to it show at the next redraw. Only
		// invalidate is called, so a width that depends on the titles is not remeasured here.
		chartData = datas;
		invalidate();
	}

	/**
	 * 饼图的单个数据对象
	 */
	public static class ChartEntry {
		/**
		 * 数据值
		 */
		protected float value;
		/**
		 * 数据的颜色
		 */
		protected int color;
		/**
		 * 数据的文字描述
		 */
		protected String title;
		/**
		 * 描述文字的颜色
		 */
		protected int titleColor;
		/**
		 * 描述文字的详细说明
		 */
		protected String desc;

		/**
		 * The title defaults to the formatted value, and the title colour to the slice colour.
		 */
		public ChartEntry(float value, int color, String desc) {
			this(value, color, StringUtils.getDecimalFormatString(value), color,
					desc);
		}

		public ChartEntry(float value, int color, String title, String desc) {
			this(value, color, title, color, desc);
		}

		public ChartEntry(float value, int color, String title, int titlecolor,
				String desc) {
			this.value = value;
			this.color = color;
			this.title = title;
			this.titleColor = titlecolor;
			this.desc = desc;
		}

		public int getColor() {
			return color;
		}

		public float getValue() {
			return value;
		}

		public String getTitle() {
			return title;
		}

		public int getTitleColor() {
			return titleColor;
		}

		public String getDesc() {
			return desc;
		}
	}
}
