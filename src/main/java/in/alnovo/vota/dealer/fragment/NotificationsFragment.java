/*
 * Lists the vehicle notifications held in the local database and fetches new ones from the server.
 * fetchNotifications sends the user type, the user id and the last sync time when the network is
 * available, and otherwise shows the stored list straight away. onRequestCompleted stores the
 * returned items that are not older than the last sync time, moves that time forward, and always
 * rebuilds the list from the database. Creating the view, the refresh menu item and the GCM
 * notification broadcast all call the same fetch. The receiver is registered in onResume and
 * removed in onDestroyView, and receiverRegistered tracks which of the two ran last.
 */
package in.alnovo.vota.dealer.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import in.alnovo.vota.dealer.GCMIntentService;
import in.alnovo.vota.dealer.R;
import in.alnovo.vota.dealer.adapter.NotificationListAdapter;
import in.alnovo.vota.dealer.controller.WebServiceHandler;
import in.alnovo.vota.dealer.controller.WebServiceListener;
import in.alnovo.vota.dealer.model.Notification;
import in.alnovo.vota.dealer.model.WebService;
import in.alnovo.vota.dealer.sqlite.DatabaseHandler;
import in.alnovo.vota.dealer.util.GeneralUtilities;
import in.alnovo.vota.dealer.util.SharedPreferencesUtilities;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationsFragment extends Fragment implements WebServiceListener {
    /**
     * This static flag is shared by all instances. This class sets it true in onResume and false
     * only in onDestroyView, so it stays true while the fragment is paused.
     */
    public static boolean isInForeground = false;
    private View rootView;
    private WebServiceHandler webServiceHandler;
    private DatabaseHandler databaseHandler;
    private BroadcastReceiver receiver;
    /**
     * Guards onResume so that the receiver is registered only once between view creation and
     * onDestroyView.
     */
    private boolean receiverRegistered;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs once per fragment instance, and the first fetch starts here, before the
        // receiver exists.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_list, container, false);
            databaseHandler = new DatabaseHandler(getActivity());
            webServiceHandler = new WebServiceHandler(getActivity());
            webServiceHandler.webServiceListener = this;

            hideListTitle();
            fetchNotifications();

            // The receiver is only created here; it is registered later, in onResume.
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    fetchNotifications();
                }
            };
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        isInForeground = true;

        // The receiver is registered on the first resume after the view is made and unregistered
        // in onDestroyView; registering it again would deliver each broadcast once more.
        if (!receiverRegistered)
            getActivity().registerReceiver(receiver, new IntentFilter(GCMIntentService.GCM_NOTIFICATION_BROADCAST));
        receiverRegistered = true;
    }

    private void hideListTitle() {
        rootView.findViewById(R.id.txtListTitle).setVisibility(View.GONE);
    }

    /**
     * Shows the database contents, not the response, and runs after every sync attempt and
     * straight away when offline. When the database returns no rows, the empty view with the bold
     * message is shown.
     */
    private void prepareListView() {
        try {
            ListView listView = (ListView) rootView.findViewById(R.id.listView);
            listView.setPadding(0, 15, 0, 0);
            TextView txtEmptyList = (TextView) rootView.findViewById(R.id.txtEmptyList);
            txtEmptyList.setTypeface(txtEmptyList.getTypeface(), Typeface.BOLD);
            txtEmptyList.setText("Do Not Have New Notifications.\nPlease Check Later.");
            listView.setEmptyView(txtEmptyList);
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(new NotificationListAdapter(getActivity(), R.layout.layout_notification_list, databaseHandler.getNotifications()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // isInForeground is set outside the try, so it is cleared even when one of these steps
        // throws.
        try {
            if (rootView.getParent() != null)
                ((ViewGroup) rootView.getParent()).removeView(rootView);

            super.onDestroyView();
            webServiceHandler.cancelRequest();
            getActivity().unregisterReceiver(receiver);
            receiverRegistered = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        isInForeground = false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Search and GPS are hidden, while refresh stays visible and is handled in
        // onOptionsItemSelected.
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_gps).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Refresh runs the same fetch as view creation, and every item still reaches super.
            case R.id.action_refresh:
                fetchNotifications();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void fetchNotifications() {
        SharedPreferencesUtilities sharedPreferencesUtilities = new SharedPreferencesUtilities(getActivity());
        HashMap<String, String> formData = new HashMap<>();
        formData.put("UserType", getResources().getString(R.string.user_type));
        formData.put("UserId", sharedPreferencesUtilities.getString("objectId"));
        // The same preference key is parsed in onRequestCompleted with the pattern "dd MMM yyyy
        // HH:mm:ss", so its stored form must match that pattern.
        formData.put("LastSyncedOn", sharedPreferencesUtilities.getDate("notificationTimeStamp"));
        GeneralUtilities generalUtilities = new GeneralUtilities(getActivity());

        // When offline, no request is made and the stored notifications are shown immediately.
        if (generalUtilities.isConnected()) //call web service if network exist
            webServiceHandler.requestToServer(sharedPreferencesUtilities.getApiEndPoint() + "Api/Notification?type=getvehiclenotification", WebService.NOTIFICATIONS, formData, true);
        else
            prepareListView();
    }

    @Override
    public void onRequestCompleted(String response, int api) {
        SharedPreferencesUtilities sharedPreferencesUtilities = new SharedPreferencesUtilities(getActivity());
        // Locale.ENGLISH makes the month abbreviations parse the same way on any device locale,
        // and the pattern must match both the stored time and each notificationTime.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.ENGLISH);
        try {
            // If the stored value does not match the pattern, parse throws here: nothing is stored
            // or updated, and only the finally block's list rebuild runs.
            Date date = simpleDateFormat.parse(sharedPreferencesUtilities.getDate("notificationTimeStamp"));
            JSONObject jsonObject = new JSONObject(response);

            // A status other than "1" shows the server's message, and the finally block still
            // redraws the stored list.
            if (jsonObject.getString("status").equals("1")) {
                ArrayList<Notification> notifications = new ArrayList<>();
                JSONArray jsonArray = jsonObject.getJSONArray("vehicleNotificationList");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);

                    // Items at or after the cut-off are kept, so one in the same second as the
                    // last sync is not lost; one stored before is updated by its id.
                    if (!simpleDateFormat.parse(object.getString("notificationTime")).before(date)) {
                        notifications.add(new Notification(object.getString("id"),
                                object.getString("chasisNumber"),
                                object.getString("engineNumber"),
                                object.getString("statusAlias"),
                                object.getString("notificationTime"),
                                object.getString("isDeleted"),
                                object.getString("isDeletedByDealer")));
                    }
                }

                // Runs even when the filter kept no items.
                databaseHandler.insertNotifications(notifications);

                // The new cut-off is the last array element's notificationTime, whether or not
                // that element passed the filter.
                if (jsonArray.length() > 0) //saving time of last item in response array as last sync
                    sharedPreferencesUtilities.setValue("notificationTimeStamp", jsonArray.getJSONObject(jsonArray.length() - 1).getString("notificationTime"));
            } else
                new GeneralUtilities(getActivity()).showAlertDialog("Request Cancelled", jsonObject.getString("message"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // getActivity() is null once the fragment is detached, so the rebuild is skipped then.
            // Otherwise it runs after success, an error status or an exception.
            Activity activity = getActivity();
            if (activity != null)
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        prepareListView();
                    }
                });
        }
    }

    /**
     * A failed request does nothing: no alert appears and the list is not rebuilt, so it keeps
     * whatever it showed before.
     */
    @Override
    public void onRequestFailure(IOException e, int api) {

    }
}
