// Small working stand-in for PageIndicatorView. Draws one dot per ViewPager page, centred, with
// the selected page's dot darker, and follows the pager's page selection. It has no animations,
// no XML attributes and does not notice later changes to the pager's adapter.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class PageIndicatorView extends View {

    private static final int SELECTED_COLOR = 0xFF555555;
    private static final int UNSELECTED_COLOR = 0xFFCCCCCC;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private int count;
    private int selection;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 4 * density;
        spacing = 8 * density;
    }

    /**
     * Each call adds one more page listener and never removes the one given to an earlier pager,
     * and a null pager throws NullPointerException at the adapter lookup; the library's
     * PageIndicatorView releases the previous pager first and accepts null.
     */
    public void setViewPager(ViewPager pager) {
        count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        selection = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selection = position;
                invalidate();
            }
        });
        requestLayout();
        invalidate();
    }

    public int getCount() {
        return count;
    }

    public int getSelection() {
        return selection;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float dotsWidth = count == 0 ? 0 : count * 2 * radius + (count - 1) * spacing;
        int width = (int) Math.ceil(dotsWidth) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count == 0) {
            return;
        }
        float dotsWidth = count * 2 * radius + (count - 1) * spacing;
        int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float x = getPaddingLeft() + (innerWidth - dotsWidth) / 2 + radius;
        float y = getPaddingTop() + innerHeight / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selection ? SELECTED_COLOR : UNSELECTED_COLOR);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + spacing;
        }
    }
}
