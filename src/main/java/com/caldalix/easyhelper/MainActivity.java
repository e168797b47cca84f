package com.caldalix.easyhelper;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.caldalix.easyhelper.tools.organizer.ShowGroupsFragment;
import com.caldalix.mylib.EasyActivity;
import com.caldalix.mylib.navigationcontroller.FragmentRequest;

/**
 * The app's only screen host. Its layout holds the fragment container and the banner container;
 * the photo organizer's "done" notification opens it on the groups screen.
 */
public class MainActivity extends EasyActivity {

    /**
     * Extra and value set by PhotoOrganizerService on the intent of its "done" notification.
     */
    private static final String EXTRA_TARGET_FRAGMENT = "target_fragment";
    private static final String TARGET_SHOW_GROUPS = "ShowGroupsFragment";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Committed after the first fragment, so on a fresh start it replaces the splash.
        if (savedInstanceState == null) {
            openTargetFragment(getIntent());
        }
    }

    /**
     * The activity is singleTop, so a notification tapped while it runs arrives here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openTargetFragment(intent);
    }

    private void openTargetFragment(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }
        if (TARGET_SHOW_GROUPS.equals(intent.getStringExtra(EXTRA_TARGET_FRAGMENT))) {
            setFragment(new FragmentRequest(ShowGroupsFragment.class));
        }
    }
}
