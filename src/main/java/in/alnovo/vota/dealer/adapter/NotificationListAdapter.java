/*
 * Binds a list of Notification models to rows of a list view, reusing each inflated row through a
 * holder stored in the row's tag. getView fills the title from the chassis number, the subtitle
 * from the status name, and the date text from the notification time. It then plays a slide
 * animation chosen by comparing the position with the row drawn before it. The list handed to the
 * constructor is the one the base adapter counts and the one read here by position, so both always
 * see the same items.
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
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.alnovo.vota.dealer.R;
import in.alnovo.vota.dealer.model.Notification;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class NotificationListAdapter extends ArrayAdapter<Notification> {
    /**
     * The Activity supplies the layout inflater used when a new row must be created.
     */
    private final Activity context;                         // main context
    private final int layoutId;                             // row layout
    /**
     * Held by reference, not copied, so getView and the base adapter's count look at the same
     * items and positions line up.
     */
    private ArrayList<Notification> notifications;         // the list of items

    /**
     * Position of the row drawn most recently; starting at -1 means the very first row drawn, at
     * position 0 or more, always takes the upward animation.
     */
    private int lastPosition = -1;

    public NotificationListAdapter(Activity context, int layoutId, ArrayList<Notification> notifications) {
        super(context, layoutId, notifications);

        this.context = context;
        this.layoutId = layoutId;
        this.notifications = notifications;
    }

    // disable all items
    @Override
    public boolean isEnabled(int position) {
        // Every position reports disabled, so the list treats rows as display-only: no click
        // events and no selection highlight.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;    // try to use view recycling
        ViewHolder viewHolder;      // the view holder

        // A null convertView means there is no spare row to reuse, so one is inflated and its
        // children are found once and cached in a new ViewHolder; a recycled row brings its holder
        // back from its tag.
        if(view == null) {
            LayoutInflater inflater = context.getLayoutInflater();

            // attachToRoot is false because the list view adds the row itself; the parent only
            // supplies layout parameters here.
            view = inflater.inflate(layoutId, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.txtTitle = (TextView) view.findViewById(R.id.txtTitle);
            viewHolder.txtSubtitle = (TextView) view.findViewById(R.id.txtSubtitle);
            viewHolder.imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
            viewHolder.txtDate = (TextView)view.findViewById(R.id.txtDate);

            // The holder rides on the row, so the lookups above run once per inflated row rather
            // than once per bind.
            view.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) view.getTag();


        // setup title
        setUpTitle(viewHolder.txtTitle, position, 6);
        // setup status name
        viewHolder.txtSubtitle.setText("Status : " +(notifications.get(position).getStatusName().equals("null")?"Not Available":notifications.get(position).getStatusName()));
        // setup date
        viewHolder.txtDate.setText(notifications.get(position).getNotificationTime());

        // animate depending on scroll direction
        view.startAnimation(AnimationUtils.loadAnimation(getContext(), (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top));
        // Recorded after the animation is picked, so the next call compares against this row:
        // drawing position 7 after 6 picks up_from_bottom, drawing 3 after 7 picks down_from_top.
        // The status line above replaces the literal text "null" with "Not Available".
        lastPosition = position;

        return view;
    }


    /***
     * Sets up title, highlighting its last characters
     */

    private void setUpTitle(TextView txtCaption, int position, int length) {
        // The title is the chassis number; length is how many trailing characters to highlight.
        String title = notifications.get(position).getChasisNumber();
        // With length 6, a 17-character chassis number gets both spans over indices 11 to 17, the
        // last six characters; at six characters or fewer the start index would be zero or below,
        // so no spans are set.
        if(title.length() > length) {


            Spannable s = new SpannableString(title);
            // Both spans cover the same range, start inclusive and end exclusive, and neither
            // grows if text were later inserted at its edges.
            s.setSpan(new StyleSpan(Typeface.BOLD), title.length() - length, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(new ForegroundColorSpan(Color.BLACK), title.length() - length, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            txtCaption.setText(s);
        } else
            // A short title is shown as it is, so a recycled row never keeps another's title.
            txtCaption.setText(title);
    }

    private void setUpSubtitle(TextView txtCaption, int position, int length) {
        String title =notifications.get(position).getStatusName();
        if(title.length() > length) {
            title = title.substring(0, length) + "\u2026";
            txtCaption.setText(title);
        } else
            txtCaption.setText(title);
    }



    private void setUpDate(TextView txtDate, int position) {
        txtDate.setText(notifications.get(position).getNotificationTime().substring(0,6));
    }

    private void setUpTime(TextView txtTime, int position) {
        try {
            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:MM:SS");
            Date date = sdf.parse(notifications.get(position).getNotificationTime());
            c.setTime(date);

            sdf = new SimpleDateFormat("HH:MM a");
            txtTime.setText(sdf.format(c.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
            txtTime.setText("--:--");
        }
    }

    /**
     * View Holder for holding layout files
     */
    private static class ViewHolder {
        /**
         * Each field is a child view of one inflated row, filled in once when that row is created.
         */
        private TextView txtTitle;
        private TextView txtSubtitle;
        private ImageView imgIcon;
        private TextView txtDate;
        private TextView txtTime;
    }
}
