/*
 * Hosts three VehicleListFragment pages in a scrollable tabbed pager, each told what to list
 * through its STATUS argument: Breakdown, Accidental or Police Custody. onCreateView takes the
 * analytics tracker from the application object, and onResume later uses it to report a screen
 * view before setting the action bar title. The pager and tab layout are kept in public static
 * fields that each onCreateView overwrites, so other classes reach the views of the most recently
 * created instance.
 */
package in.alnovo.vota.dealer.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import in.alnovo.vota.dealer.R;
import in.alnovo.vota.dealer.VotaDealer;
import in.alnovo.vota.dealer.adapter.ViewPagerAdapter;
import in.alnovo.vota.dealer.custom.CustomViewPager;
import in.alnovo.vota.dealer.util.GeneralUtilities;

public class CriticalKeysViewPagerFragment extends Fragment implements ViewPager.OnPageChangeListener {
    public static TabLayout tabLayout;
    public static CustomViewPager viewPager;
    private Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.fragment_viewpager, container, false);
        // The tracker must be set here because onResume uses it; the cast requires the application
        // to be VotaDealer.
        mTracker = ((VotaDealer) getActivity().getApplication()).getDefaultTracker();
        initializeViewPager(convertView);
        return convertView;
    }

    private void initializeViewPager(View convertView) {
        viewPager = (CustomViewPager) convertView.findViewById(R.id.viewPager);
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());

        // The order of these calls sets the tab order, and each tab title matches the status
        // string passed to its page.
        adapter.addFragment(getFragment("Breakdown"), "Breakdown");
        adapter.addFragment(getFragment("Accidental"), "Accidental");
        adapter.addFragment(getFragment("Police Custody"), "Police Custody");
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);

        tabLayout = (TabLayout) convertView.findViewById(R.id.tabLayout);
        // The tabs are linked only after the adapter is set on the pager.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    private Fragment getFragment(String status) {
        Bundle bundle = new Bundle();
        // VehicleListFragment reads this STATUS value to know which vehicles to list.
        bundle.putString("STATUS", status);

        Fragment fragment = new VehicleListFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen view is sent on every resume, not only on first display.
        mTracker.setScreenName("Vehicle List");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        GeneralUtilities utilities = new GeneralUtilities(getActivity());
        utilities.setUpActionBar(this, "Break Off");
    }
}
