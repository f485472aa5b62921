package measure.camera.plus;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

/**
 * One plan's sketch with its title, area and length: the plan just measured (from the AR screen)
 * or the one chosen in the plan list.
 */
public class SketchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean fromArView = getIntent().getBooleanExtra("sketchActivityLaunchedFromArView", false);
        Plans plan = fromArView ? AppSettings.currentPlan : AppSettings.selectedPlan;
        Analytics2.logEvent("SketchActivity_onCreate");

        ImageView sketchImageView = new ImageView(this);
        sketchImageView.setImageBitmap(plan.createThumbnail());
        setContentView(sketchImageView);
        if (fromArView) {
            AlertsManager.rateAppIfNeeded(this);
        }
    }
}
