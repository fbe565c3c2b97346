package in.alnovo.vota.dealer.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.alnovo.vota.dealer.R;
import in.alnovo.vota.dealer.adapter.ViewPagerAdapter;
import in.alnovo.vota.dealer.custom.CustomViewPager;
import in.alnovo.vota.dealer.util.GeneralUtilities;

/**
 * The main screen: a Dashboard tab and a Notifications tab. With the argument "GCM" set, it opens
 * on the Notifications tab.
 */
public class ViewPagerFragment extends Fragment {
    /**
     * Static, so the dashboard can hide the tabs and stop paging while its search is open.
     */
    public static TabLayout tabLayout;
    public static CustomViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.fragment_viewpager, container, false);
        viewPager = (CustomViewPager) convertView.findViewById(R.id.viewPager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new HomeFragment(), "Dashboard");
        adapter.addFragment(new NotificationsFragment(), "Notifications");
        viewPager.setAdapter(adapter);

        tabLayout = (TabLayout) convertView.findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        if (getArguments() != null && getArguments().getBoolean("GCM")) {
            viewPager.setCurrentItem(1);
            getArguments().remove("GCM");
        }
        return convertView;
    }

    @Override
    public void onResume() {
        super.onResume();
        new GeneralUtilities(getActivity()).setUpActionBar(this, getString(R.string.app_name));
    }
}
