/*
 * A RelativeLayout that inflates an icon-plus-text layout, sets the icon and starting text, and
 * can block touch focus on the text field.
 */
package measure.camera.plus;

import android.content.Context;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class AwesomeEditText extends RelativeLayout {

    public EditText editText;

    public AwesomeEditText(Context context, int iconId, String strText, boolean isEditable, boolean noInflate) {
        super(context);

        // With noInflate true nothing is inflated, so the child lookups below need those views to
        // exist or the setters fail.
        if (!noInflate) inflate(context, R.layout.awesome_edittext, this);
        ImageView iconImageView = findViewById(R.id.awesomeIconTextView);
        editText = findViewById(R.id.awesomeEditText);

        iconImageView.setImageResource(iconId);
        editText.setText(strText);
        if (!isEditable)  {
            // The text stays shown, but taps no longer focus it for editing.
            editText.setFocusableInTouchMode(false);
        }
    }

}
