/*
 * A centred text view of at most seven lines that picks a font size to fill its box, based on the
 * text's length. The size tiers, the length-to-size cache and the box size are all static, so the
 * first instance to be laid out fixes them for every instance. setText cuts text to 100 characters
 * and, while the box size is unknown, waits for a layout pass before sizing. setFontSize builds
 * the tiers through initFontSize, then looks up or computes a size for the text's length.
 */
package com.cyriren.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.bralaren.framework.widget.base.MTextView;
import com.cyriren.R;

import java.util.HashMap;

public class AutoTextView extends MTextView {
    
    /**
     * Tier i describes text laid out on i+1 lines: its font size and how many characters it holds.
     */
    private static FontData[] FONTSIZE = new FontData[7];
    private static HashMap<Integer, Integer> MAP_FONTSIZE;
    private final static int MAX_LINES = 7;
    
    private static int HEIGHT;
    private static int WIDTH;
    
    public AutoTextView(Context context) {
        super(context);
    }

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void initializeView(Context context) {
        super.initializeView(context);
        setMaxLines(MAX_LINES);
        setLineSpacing(getResources().getDimension(R.dimen.postitem_linespacingextra), 1.0f);
        setGravity(Gravity.CENTER);
    }
 
    /**
     * Ignores its argument, so the seven-line limit can't be changed. setLineSpacing likewise
     * always uses the dimension resource.
     */
    @Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(MAX_LINES);
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(getResources().getDimension(R.dimen.postitem_linespacingextra), 1.0f);
    }

    @Override
    public void setText(CharSequence text, final TextView.BufferType type) {
        String value = "";
        if(!TextUtils.isEmpty(text)) {
            value = text.toString();
            value = value.substring(0, Math.min(value.length(), 100));
        }
        if (WIDTH > 0 && HEIGHT > 0) {
            setFontSize(value);
            superSetText(value, type);
        } else {
            superSetText(text, type);
            final String pendingValue = value;
            // The listener stays attached until a layout pass reports a non-zero size. It then
            // stores that size, removes itself and sets the truncated text again.
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                
                @Override
                public void onGlobalLayout() {
                    if(getWidth() > 0 && getHeight() > 0) {
                        HEIGHT = getHeight();
                        WIDTH = getWidth();
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        setFontSize(pendingValue);
                        superSetText(pendingValue, type);
                    }                    
                }
            });
        }
    }
    
    private void superSetText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
    }
    
    public void setFontSize(String str) {
        if(!TextUtils.isEmpty(str)) {
            initFontSize();
            int length = str.length();
            if (MAP_FONTSIZE == null) {
                MAP_FONTSIZE = new HashMap<Integer, Integer>();
            }
            // The cache is keyed by length alone, so strings of equal length share a size. In the
            // two-line tier, that shared size is the one measured for the first string of that
            // length.
            if (!MAP_FONTSIZE.containsKey(length)) {
                int mywidth = WIDTH - getPaddingLeft() - getPaddingRight();
                Paint paint = getPaint();
                for (int i = 0; i < FONTSIZE.length; i++) {
                    // Tiers run from one line upward; the first tier whose capacity holds the
                    // length wins, and the seven-line tier takes any longer text.
                    if (length <= FONTSIZE[i].fontlength || i == FONTSIZE.length - 1) {
                        int fontsize = FONTSIZE[i].fontsize;
                        // For the two-line tier it tries sizes between that tier's size and the
                        // one-line size. It keeps the largest size at which the whole string,
                        // measured on one line, fits the width and the full view height.
                        if (i == 1) {
                            int minsize = fontsize + 1;
                            int maxsize = FONTSIZE[0].fontsize;
                            int maxheight = HEIGHT;
                            for (int size = minsize; size < maxsize; size++) {
                                paint.setTextSize(size);
                                FontMetrics fm = paint.getFontMetrics();
                                float twidth = paint.measureText(str);
                                float theight = (int) Math.ceil(fm.descent - fm.top) + 2;
                                if (twidth <= mywidth && theight <= maxheight) {
                                    fontsize = size;
                                } else {
                                    break;
                                }
                            }
                        }
                        MAP_FONTSIZE.put(length, fontsize);
                        break;
                    }
                }
            }
            // The loop always stores a size, because the last tier accepts any length, so this
            // lookup never returns null.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, MAP_FONTSIZE.get(length));
        }
    }
    
    private void initFontSize() {
        int myheight = HEIGHT - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < MAX_LINES; i++) {
            if (null == FONTSIZE[i]) {
                // The height for each line is the padded height minus one spacing per line, split
                // among the lines. For example, 300 px with 10 px spacing gives (300 - 20) / 2 =
                // 140 for two lines.
                int fontheight = (int) ((myheight - ((i + 1) * getResources().getDimension(R.dimen.postitem_linespacingextra))) / (i + 1));
                int fontsize = getFontSize(fontheight);
                // Taking 4 px off the largest fitting size leaves a margin. Capacity is characters
                // per line times the line count: 600 px wide with 40 px glyphs gives 15 per line,
                // or 30 for two lines.
                fontsize -= 4;
                int fontlength = getFontLength(fontsize);
                fontlength *= (i + 1);
                FONTSIZE[i] = new FontData(fontsize, fontlength);
            }
        }
    }
    
    //得到字体高度对应的字体大小
    private int getFontSize(int fontheight) {
        int size=0;
        // Counts down from one below the line height with a default Paint and returns the first
        // size whose top-to-descent height fits. If none fits, it returns the line height itself.
        for(size=fontheight-1;size>0;size--){
        Paint paint=new Paint();
        paint.setTextSize(size);
        FontMetrics fm = paint.getFontMetrics();
        double textheight =Math.ceil(fm.descent - fm.top);
        if(textheight <= fontheight){
            return size;
        }
     }
     return fontheight;
    }

    private int getFontLength(int fontsize) {
        int myWidth = WIDTH - getPaddingLeft() - getPaddingRight();
        // getPaint returns the view's own paint, so its text size changes here. setFontSize sets
        // the final size afterwards.
        Paint paint = getPaint();
        paint.setTextSize(fontsize);
        // Capacity is measured with the width of one CJK glyph, so it counts characters of that
        // width.
        int singleWidth = (int)Math.ceil(paint.measureText("傻"));
        return myWidth / singleWidth;
    }
    
    private static class FontData {
        int fontsize;
        int fontlength;
        
        public FontData (int size, int length) {
            this.fontsize = size;
            this.fontlength = length;
        }
    }
}
