/*
 * Inflates a consent notice, fills its text from string resources, and wires two links: "more"
 * opens the policy page, and "OK" records consent and hides the inner layout. Consent is read from
 * GdprConsent when the view is built and again on every layout pass, so consent given after the
 * view was built also hides the notice.
 */
package measure.camera.plus;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

//
// Show GDPR notice.
//
public class GdprView extends RelativeLayout {

    public GdprView (Context context, final Activity activity) {
        super(context);
        inflate(context, R.layout.gdpr_layout, this);

        // Hides the whole view when consent already exists, unlike the OK handler, which hides
        // only the inner layout.
        if (GdprConsent.hasConsent()) {
            this.setVisibility(GONE);
        }

        String privacy1 = AppSettings.appContext.getResources().getString(R.string.privacy1);
        String privacy2  = AppSettings.appContext.getResources().getString(R.string.privacy2);

        String privacy4  = AppSettings.appContext.getResources().getString(R.string.privacy4);

        String privacy6  = AppSettings.appContext.getResources().getString(R.string.privacy6);
        String privacy7  = AppSettings.appContext.getResources().getString(R.string.privacy7);
        String privacy8  = AppSettings.appContext.getResources().getString(R.string.privacy8);
        String privacy9  = AppSettings.appContext.getResources().getString(R.string.privacy9);
        String privacy10  = AppSettings.appContext.getResources().getString(R.string.privacy10);

        String privacy19  = AppSettings.appContext.getResources().getString(R.string.privacy19);

        TextView gdprTextView = findViewById(R.id.gdprTextView);
        // Parts are joined with no separator, so each resource must carry its own spacing and line
        // breaks.
        gdprTextView.setText(privacy1 + privacy2 + privacy4 + privacy6 + privacy7 + privacy8 + privacy9 + privacy10 + privacy19);

        TextView gdprMoreTextView = findViewById(R.id.gdprMoreTextView);
        gdprMoreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics2.trackEvent("GDPR_click_more");
                Analytics2.openGdprPolicy(activity);
            }
        });

        // Final because the OK listener and the layout listener both capture it.
        final RelativeLayout gdprRelativeLayout = findViewById(R.id.gdprRelativeLayout);
        TextView gdprOKTextView = findViewById(R.id.gdprOKTextView);
        gdprOKTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics2.trackEvent("GDPR_click_ok");
                GdprConsent.giveConsent();
                // Consent is stored before hiding, so the layout listener finds it and keeps the
                // layout hidden.
                gdprRelativeLayout.setVisibility(GONE);
            }
        });

        // The listener stays attached and runs after each layout pass, checking consent each time.
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (GdprConsent.hasConsent()) {
                    gdprRelativeLayout.setVisibility(View.GONE);
                }
            }
        });
    }
}
