/*
 * Shows the app's main tool menu. onCreateView inflates the layout. onViewCreated binds the list
 * and the bottom bar, wires the home button and places a banner ad. initFragment then fills the
 * list with four tool entries and asks for notification permission when it is missing. Because
 * initFragment uses the views bound in onViewCreated, it has to run after that method. In the hard
 * install-referrer flow the bottom bar is shown and a back press returns to MainMenu; otherwise a
 * back press does nothing here. The remaining public methods are self-contained helpers that share
 * no state with the menu.
 */
package com.caldalix.easyhelper.app.menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.caldalix.easyhelper.R;
import com.caldalix.easyhelper.app.flow.menu.MainMenu;
import com.caldalix.easyhelper.app.menu.utils.MenuItem;
import com.caldalix.easyhelper.app.menu.utils.MenuListAdapter;
import com.caldalix.easyhelper.main.Utils;
import com.caldalix.easyhelper.tools.alarm.AlarmFragment;
import com.caldalix.easyhelper.tools.appmanager.AppManagerFragment;
import com.caldalix.easyhelper.tools.bigfiles.BigFilesStartFragment;
import com.caldalix.easyhelper.tools.organizer.PhotoStartFragment;
import com.caldalix.mylib.barrelads.BarrelAds;
import com.caldalix.mylib.installreferrer.MoonInstallReferrer;
import com.caldalix.mylib.navigationcontroller.EasyFragment;
import com.caldalix.mylib.navigationcontroller.FragmentRequest;
import com.caldalix.mylib.notifications.MoonNotifications;

import java.util.ArrayList;
import java.util.List;

public class MainMenuFragment extends EasyFragment {

    /**
     * Made visible only in initFragment, when the install referrer reports the hard flow.
     */
    LinearLayout bottomBar;
    ListView menuListView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_menu,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bottomBar = view.findViewById(R.id.bottom_bar);
        menuListView = view.findViewById(R.id.listview);

        view.findViewById(R.id.home_button).setOnClickListener(v->{
            // The home button leaves this screen for the MainMenu fragment, whatever the flow.
            goAway(new FragmentRequest(MainMenu.class));
        });

        BarrelAds barrelAds = getBarrelAds();
        // With no ads instance the banner step is skipped. The container is looked up in the host
        // activity, not in this fragment's view.
        if (barrelAds != null) {
            FrameLayout adContainer = requireActivity().findViewById(R.id.ad_view_container);
            barrelAds.showBannerInContainer(adContainer);
        }
    }

    @Override
    public void initFragment() {
        super.initFragment();
        List<MenuItem> menuItems = new ArrayList<>();
        // Permission is asked for only when it is missing and the fragment is attached, and the
        // dialog needs the host cast to AppCompatActivity.
        if (getActivity() != null && !MoonNotifications.checkPermissions(getActivity())){
            MoonNotifications.requestNotificationPermissionWithDialog((AppCompatActivity) getActivity(),R.mipmap.ic_launcher, R.string.app_name,null);
        }

        // Each entry pairs an icon, a title, a subtitle and a fragment class.
        menuItems.add(new MenuItem(R.drawable.ic_alarm, R.string.alarm_title, R.string.alarm_title_second, AlarmFragment.class));
        menuItems.add(new MenuItem(R.drawable.ic_app_manager,R.string.app_manager,R.string.app_manager_title_second, AppManagerFragment.class));
        menuItems.add(new MenuItem(R.drawable.ic_photo_finder,R.string.photo_organizer,R.string.photo_organizer_title, PhotoStartFragment.class));
        menuItems.add(new MenuItem(R.drawable.ic_big_files,R.string.big_files,R.string.big_files_title, BigFilesStartFragment.class));
        // The 10 dp gap between rows is converted to pixels for the screen density.
        menuListView.setDividerHeight(Utils.dpToPx(requireContext(), 10));
        menuListView.setAdapter(new MenuListAdapter(requireActivity(), this, menuItems));

        if (MoonInstallReferrer.isFlowHard(requireContext())){
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backPressed() {
        // isAdded guards requireContext, which throws once the fragment is detached.
        if (isAdded() && MoonInstallReferrer.isFlowHard(requireContext())){
            goAway(new FragmentRequest(MainMenu.class));
        }
    }

    public void showToast(Context context, String message) {
        if (context == null || message == null || message.isEmpty()) {
            Log.e("ComplexClass", "Invalid context or message");
            return;
        }

        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public int calculateSum(int[] numbers) {
        if (numbers == null) {
            return 0;
        }
        int sum = 0;
        for (int number : numbers) {
            sum += number;
        }
        return sum;
    }

    public boolean isPalindrome(String input) {
        if (input == null) {
            return false;
        }

        int start = 0;
        // Two indices move inward and compare characters case-sensitively, so "" and "a" count as
        // palindromes but "Aa" does not.
        int end = input.length() - 1;

        while (start < end) {
            if (input.charAt(start) != input.charAt(end)) {
                return false;
            }
            start++;
            end--;
        }

        return true;
    }

    public void saveDataToPreferences(Context context, String key, String value) {
        if (context == null || key == null || value == null) {
            return;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public String retrieveDataFromPreferences(Context context, String key) {
        if (context == null || key == null) {
            return null;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        // A missing key returns "Default Value", while a null context or key returns null.
        return sharedPreferences.getString(key, "Default Value");
    }

    public List<String> filterStrings(List<String> input, int minLength) {
        List<String> result = new ArrayList<>();
        if (input == null) {
            return result;
        }

        for (String str : input) {
            // Null elements are skipped, and the length bound is inclusive.
            if (str != null && str.length() >= minLength) {
                result.add(str);
            }
        }

        return result;
    }

    public double calculateAverage(double[] values) {
        if (values == null || values.length == 0) {
            return 0;
        }

        double sum = 0;
        for (double value : values) {
            sum += value;
        }
        // {1, 2, 4} gives 7 / 3, about 2.33; null or empty input returns 0 instead of dividing by
        // zero.
        return sum / values.length;
    }
}
