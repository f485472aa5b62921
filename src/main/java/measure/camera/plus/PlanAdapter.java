/*
 * Binds plans to the folder-cell layout, builds each thumbnail once and caches it on its plan, and
 * keeps a separate list of selected plans. Every getView redraws the check icon from that list, so
 * the selection stays correct when views are recycled. deleteSelectedPlans removes the selection
 * from storage and from the adapter, then calls PlanListActivity, so the adapter's context must be
 * that activity.
 */
package measure.camera.plus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The plans of one folder: thumbnail, title, date, area and length. The check icon of a cell
 * selects and unselects its plan.
 */
class PlanAdapter extends ArrayAdapter<Plans> {

    /**
     * Lookups in this list use Plans.equals.
     */
    private ArrayList<Plans> selectedPlans = new ArrayList<>();

    public PlanAdapter(Context context, int resource, ArrayList<Plans> plans) {
        super(context, resource, plans);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled cells are reused as they are, and only a missing one is inflated.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.grid_cell_folder, parent, false);
        }
        final Plans plan = getItem(position);
        if (plan.thumbnail == null) {
            // Caching the thumbnail on the plan means scrolling does not rebuild the bitmap.
            plan.thumbnail = plan.createThumbnail();
        }
        ((ImageView) convertView.findViewById(R.id.folderImageView)).setImageBitmap(plan.thumbnail);
        ((TextView) convertView.findViewById(R.id.folderNameTextView)).setText(plan.title);
        ((TextView) convertView.findViewById(R.id.counterTextView)).setText(plan.getDateText());
        ((TextView) convertView.findViewById(R.id.surfaceTextView)).setText(MeasureUtils.formatAreaAuto(plan.shape.getArea()));
        ((TextView) convertView.findViewById(R.id.lengthTextView)).setText(MeasureUtils.formatLength(plan.shape.getLength()));

        ImageView checkImageView = convertView.findViewById(R.id.counterIconTextView);
        checkImageView.setImageResource(selectedPlans.contains(plan)
                ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
        checkImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // remove returns false when the plan was not selected, so a single tap toggles its
                // selection.
                if (!selectedPlans.remove(plan)) {
                    selectedPlans.add(plan);
                }
                // The redraw makes the check icon show the new state.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    // Deletes the selected plans from the list and from storage, then refreshes the screen, which
    // opens the folder list once the folder is empty.
    public void deleteSelectedPlans() {
        // With nothing selected, nothing is deleted and refreshList is not called.
        if (selectedPlans.isEmpty()) {
            return;
        }
        for (Plans plan : selectedPlans) {
            PlanRepository.deletePlan(plan);
            // The loop walks selectedPlans rather than the adapter's list, so removing items from
            // the adapter does not disturb the iteration.
            remove(plan);
        }
        selectedPlans.clear();
        ((PlanListActivity) getContext()).refreshList();
    }
}
