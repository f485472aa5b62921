/*
 * Fills one grid cell per folder with its name, plan count, total area and total length, reusing
 * recycled cells through a holder. The item count and each row's data come from the list passed to
 * the constructor, not from ArrayAdapter's own storage. Every cell shows the same fixed folder
 * icon, while the first plan's thumbnail is built on demand and cached on that plan.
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

class FolderAdapter extends ArrayAdapter {
    private Context context;
    private ArrayList<Folders> folders;
    private LayoutInflater inflater;

    public FolderAdapter(Context context, int resourceId, ArrayList<Folders> foldersList ) {
        super(context, resourceId);
        this.context = context;
        folders = foldersList;

    }

    /*view holder class*/
    static class ViewHolder {
        ImageView folderImage;
        TextView folderName;
        TextView counter;
        TextView surface;
        TextView length;
        ImageView counterIcon;
        ImageView arrow;
    }

    /**
     * Overridden because super received no items, so ArrayAdapter's own storage stays empty; a
     * null folder list shows an empty grid.
     */
    @Override
    public int getCount() {
        return folders != null ? folders.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new cell is inflated and its child views looked up once; the holder stored as its tag
        // lets recycled cells skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.grid_cell_folder, null);

            holder.folderImage = convertView.findViewById(R.id.folderImageView);
            holder.folderName = convertView.findViewById(R.id.folderNameTextView);
            holder.counter = convertView.findViewById(R.id.counterTextView);
            holder.surface = convertView.findViewById(R.id.surfaceTextView);
            holder.length = convertView.findViewById(R.id.lengthTextView);
            holder.counterIcon = convertView.findViewById(R.id.counterIconTextView);
            holder.arrow = convertView.findViewById(R.id.arrowTextView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Folders folder = folders.get(position);

        holder.folderName.setText(folder.name);
        // Plan count gets an x prefix, e.g. three plans display as x3.
        holder.counter.setText("x" + folder.plans.size());
        holder.surface.setText(MeasureUtils.formatArea(folder.getSurface(), 1));
        holder.length.setText(MeasureUtils.formatLengthWithDigits(folder.getLength(), 1));

        //fill folderImage, only one image for all folders
        Plans plan0 = folder.plans.get(0);
        // folder.plans.get(0) throws on an empty plan list, so each folder must hold a plan; the
        // thumbnail is created only once per plan.
        if (plan0.thumbnail == null) {
            plan0.thumbnail = plan0.createThumbnail();
        }
        holder.folderImage.setImageDrawable(getContext().getDrawable(R.drawable.ic_folder_l));
        return convertView;
    }
}
