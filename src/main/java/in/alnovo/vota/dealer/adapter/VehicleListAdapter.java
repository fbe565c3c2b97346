/*
 * Shows Vehicle models in a list view with the chassis number as title and the engine number as
 * subtitle, and narrows them by a search string. Two lists work together: vehicles is the caller's
 * list, which the adapter counts and reads by position, and allVehicles is a copy made at
 * construction from which filter rebuilds vehicles. Rows are reused through a holder kept in each
 * view's tag. The row icon is set once per inflated row from the category given to the
 * constructor, so every row shows the same icon.
 */
package in.alnovo.vota.dealer.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.alnovo.vota.dealer.R;
import in.alnovo.vota.dealer.model.Vehicle;

import java.util.ArrayList;
import java.util.Locale;

public class VehicleListAdapter extends ArrayAdapter<Vehicle> {
    /**
     * The caller's own list, not a copy; filter clears and refills it in place, so the caller sees
     * the filtered contents too.
     */
    private ArrayList<Vehicle> vehicles;        // the list of items
    /**
     * Snapshot taken in the constructor and only read afterwards; items added to the caller's list
     * later are dropped by the next filter call, since it rebuilds only from this copy.
     */
    private ArrayList<Vehicle> allVehicles;     // the list of search item

    private final Activity context;             // main context
    private final int layoutId;                 // row layout
    private int lastPosition = -1;
    /**
     * Category label that chooses the row icon; null or an unmatched label leaves the icon the row
     * layout already has.
     */
    private String category;
    Animation animationUp, animationDown;

    public VehicleListAdapter(Activity context, int layoutId, ArrayList<Vehicle> vehicles, String category) {
        super(context, layoutId, vehicles);

        this.context = context;
        this.layoutId = layoutId;
        this.vehicles = vehicles;
        this.category = category;

        allVehicles = new ArrayList<>();
        allVehicles.addAll(vehicles);

        animationUp = AnimationUtils.loadAnimation(getContext(), R.anim.up_from_bottom);
        animationDown =  AnimationUtils.loadAnimation(getContext(), R.anim.down_from_top);
    }

    @Override
    public int getCount() {
        // Counts the filtered list, so positions passed to getItem and getView index vehicles, not
        // the snapshot.
        return vehicles.size();
    }

    @Override
    public Vehicle getItem(int position) {
        return vehicles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so the same vehicle can get a different id after a
        // search reorders the visible list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;        // try to recycle view
        ViewHolder viewHolder;          // the view holder

        // Only a null convertView needs inflating and lookups; a recycled row already carries its
        // holder in its tag.
        if(view == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(layoutId, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            viewHolder.txtSubtitle = (TextView) view.findViewById(R.id.txtSubtitle);
            viewHolder.imgIcon = (ImageView) view.findViewById(R.id.imgIcon);

            // Runs for new rows only; recycled rows keep the icon set here, which is the same for
            // every row because category never changes.
            setUpListBullets(viewHolder.imgIcon);


            view.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) view.getTag();


        // setup title
        setUpTitle(viewHolder.txtTitle, position, 6);
        // setup subtitle
        setUpSubtitle(viewHolder.txtSubtitle, position, 32);

        lastPosition = position;

        return view;
    }

    /**
     * Search Function
     * @param search text to match against chassis numbers
     */
    public void filter(String search) {
        // The chassis numbers are lower-cased the same way, so matching ignores case: "ab12" finds
        // "XYAB1234".
        search = search.toLowerCase(Locale.getDefault());

        // Clearing first means the result holds only matches; since this is the caller's list, it
        // shrinks as well.
        vehicles.clear();
        // An empty search brings back every vehicle from the snapshot in its original order.
        if(search.length() == 0) {
            vehicles.addAll(allVehicles);
        } else {
            // Substring match anywhere in the chassis number; matches keep their snapshot order.
            for (Vehicle vehicle : allVehicles)
                if(vehicle.getChasisNumber().toLowerCase(Locale.getDefault()).contains(search))
                    vehicles.add(vehicle);
        }

        // Makes the list view re-read getCount and redraw the visible rows from the new contents.
        notifyDataSetChanged();
    }

    /**
     * Sets up title, highlighting its last characters
     */

    private void setUpTitle(TextView txtCaption, int position, int length) {
        String title = vehicles.get(position).getChasisNumber();
        // Only titles longer than length get bold black spans over their last length characters,
        // e.g. indices 11 to 17 of a 17-character chassis number when length is 6.
        if(title.length() > length) {


            Spannable s = new SpannableString(title);
            s.setSpan(new StyleSpan(Typeface.BOLD), title.length() - length, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(new ForegroundColorSpan(Color.BLACK), title.length() - length, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            txtCaption.setText(s);
        } else
            // A short title is shown as it is, so a recycled row never keeps another's title.
            txtCaption.setText(title);
    }

    private void setUpSubtitle(TextView txtCaption, int position, int length) {
        // The 11-character prefix counts toward the limit, so with length 32 an engine number
        // longer than 21 characters is cut to 32 characters plus an ellipsis; a null engine number
        // is concatenated as the text "null".
        String title = "Engine No. " + vehicles.get(position).getEngineNumber();
        if(title.length() > length) {
            title = title.substring(0, length) + "\u2026";
            txtCaption.setText(title);
        } else
            txtCaption.setText(title);
    }


    private void setUpListBullets(ImageView imageView) {
        // Checked first because a switch on a null String throws NullPointerException.
        if(category != null) {
            // Labels must match exactly, including case and spacing; an unlisted label sets no
            // image.
            switch (category) {
                case "Vehicle Billed":
                    imageView.setImageResource(R.mipmap.ic_assignment_black_24dp);
                    break;
                case "In-Transit":
                    imageView.setImageResource(R.mipmap.ic_directions_bus_black_24dp);
                    break;
                case "Still in Yard":
                    imageView.setImageResource(R.mipmap.ic_store_black_24dp);
                    break;
                case "Ready To Dispatch":
                    imageView.setImageResource(R.mipmap.ic_local_shipping_black_24dp);
                    break;
                case "Bill And Hold":
                    imageView.setImageResource(R.mipmap.ic_query_builder_black_24dp);
                    break;
                case "Delivered":
                    imageView.setImageResource(R.mipmap.ic_done_all_black_24dp);
                    break;
                case "Accidental":
                    imageView.setImageResource(R.mipmap.ic_error_outline_black_24dp);
                    break;
                case "Breakdown":
                    imageView.setImageResource(R.mipmap.ic_breakdown_black_24dp);
                    break;
                case "Police Custody":
                    imageView.setImageResource(R.mipmap.ic_police_black_24dp);
                    break;
            }
        }
    }


    /**
     * View Holder for holding layout files
     */
    private static class ViewHolder {
        /**
         * Child views of one inflated row, found once when that row is created.
         */
        private TextView txtTitle;
        private TextView txtSubtitle;
        private ImageView imgIcon;
    }
}
