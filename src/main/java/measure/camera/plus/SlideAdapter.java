/*
 * Supplies a pager with slides built in code. The count comes from IMAGES, and instantiateItem
 * pairs IMAGES and TEXTS by position, so the two arrays must stay the same length.
 */
package measure.camera.plus;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The home screen's slides: a picture and a text each.
 */
public class SlideAdapter extends PagerAdapter {

    private static final int[] IMAGES = {R.drawable.slide_measure, R.drawable.slide_plans};
    private static final int[] TEXTS = {R.string.slide_measure, R.string.slide_plans};

    private Context context;

    public SlideAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return IMAGES.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the slide view itself as the key, so comparing by identity is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout slide = new LinearLayout(context);
        slide.setOrientation(LinearLayout.VERTICAL);
        slide.setGravity(Gravity.CENTER);
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(IMAGES[position]);
        TextView textView = new TextView(context);
        textView.setText(TEXTS[position]);
        textView.setGravity(Gravity.CENTER);
        slide.addView(imageView);
        slide.addView(textView);
        // The slide is added to the container here, and destroyItem removes that same view when
        // the pager drops it.
        container.addView(slide);
        return slide;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
