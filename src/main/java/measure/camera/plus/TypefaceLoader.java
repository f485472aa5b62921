/*
 * Builds a Typeface from an asset file named by fontName, using the given context.
 */
package measure.camera.plus;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceLoader {

    public static Typeface loadTypeface(Context context, String fontName) {
        return Typeface.createFromAsset(context.getAssets(), fontName);
    }
}
