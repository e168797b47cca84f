/*
 * Shows an animated waiting screen for one step of a function, then moves on to FuncStepDone.
 * initFragment reads the "prefix" argument and looks the function up through FuncWorker. It
 * returns to MainMenu when the arguments, the function or the step animation are missing, or when
 * the function is already completed. Otherwise it loops a Lottie composition chosen by prefix and
 * current step, fills the title and three step texts, and spins three indicator images. A separate
 * main-thread timer, started in onViewCreated, swaps each indicator for a done icon in turn and
 * then navigates forward; onDestroyView cancels it.
 */
package com.caldalix.easyhelper.app.flow.functions;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.caldalix.easyhelper.R;
import com.caldalix.easyhelper.app.flow.menu.MainMenu;
import com.caldalix.easyhelper.app.flow.utils.Func;
import com.caldalix.easyhelper.app.flow.utils.FuncAnimationsList;
import com.caldalix.easyhelper.app.flow.utils.FuncWorker;
import com.caldalix.easyhelper.app.flow.utils.LottiePreloadManager;
import com.caldalix.easyhelper.app.flow.utils.SplashAnimation;
import com.caldalix.easyhelper.main.Utils;
import com.caldalix.mylib.navigationcontroller.EasyFragment;
import com.caldalix.mylib.navigationcontroller.FragmentRequest;

import java.util.ArrayList;
import java.util.List;

public class FuncSplash extends EasyFragment {

    LottieAnimationView lottieAnimationView;
    TextView headerTitle;
    TextView tStep1;
    TextView tStep2;
    TextView tStep3;

    /**
     * Three step indicators; the timer marks them in index order, using stepIndex as the position.
     */
    ImageView rotatingImages[];

    View rootView;

    /**
     * Counts the indicators already marked done, from 0 up to rotatingImages.length; reaching the
     * length makes the next tick navigate instead.
     */
    int stepIndex = 0;
    /**
     * Delay in milliseconds before each timer tick; it is shortened once, after the last indicator
     * is marked, so the screen leaves soon after.
     */
    long animationDuration = 3300;

    /**
     * Replaced in animationControl by a handler bound to the main looper.
     */
    private Handler handler = new Handler();
    private Runnable stepRunnable;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.f_func_splash, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView = view;

        lottieAnimationView = view.findViewById(R.id.lottie_aview);
        headerTitle = view.findViewById(R.id.headerTitle);

        tStep1 = view.findViewById(R.id.text_step_1);
        tStep2 = view.findViewById(R.id.text_step_2);
        tStep3 = view.findViewById(R.id.text_step_3);

        // The array length of 3 fixes how many ticks mark an indicator before the screen
        // navigates.
        rotatingImages = new ImageView[3];
        rotatingImages[0] = view.findViewById(R.id.img_step_1);
        rotatingImages[1] = view.findViewById(R.id.img_step_2);
        rotatingImages[2] = view.findViewById(R.id.img_step_3);

        // The timer starts here and does not wait for initFragment, so the step countdown runs
        // whether or not the checks below succeed.
        animationControl();
    }

    @Override
    public void initFragment() {
        // Uses rootView and the views found in onViewCreated, so it relies on that method having
        // run first.
        super.initFragment();
        FuncWorker worker = new FuncWorker(getContext());

        if (getArguments() == null) {
            goBackToMenu();
            return;
        }

        // check prefix
        String prefix = getArguments().getString("prefix", null);
        if (prefix == null) {
            goBackToMenu();
            return;
        }

        Func func = worker.getFuncByPrefix(prefix);

        // check if the function is created
        if (func == null) {
            goBackToMenu();
            return;
        }

        // check if the function is completed
        if (func.isFuncCompleted()) {
            // A completed function has no step left to play, so the splash is skipped.
            goBackToMenu();
            return;
        }

        Utils.startWaitAnimations(getContext(), rootView);

        // The animation depends on the current step, so each step of the same function can show a
        // different one; null sends the user back to the menu.
        SplashAnimation splashAnimation = FuncAnimationsList.getAnimation(prefix, func.getCurrentStep());
        if (splashAnimation == null) {
            goBackToMenu();
            return;
        }

        lottieAnimationView.setScaleX(splashAnimation.getScale());
        lottieAnimationView.setScaleY(splashAnimation.getScale());
        // The composition is read from the cache that FuncStart fills with every animation for
        // this prefix.
        lottieAnimationView.setComposition(LottiePreloadManager.getComposition(splashAnimation.getResId()));

        // Loops until the fragment goes away; the timer, not the animation, decides when the
        // screen ends.
        lottieAnimationView.setRepeatCount(LottieDrawable.INFINITE);
        lottieAnimationView.playAnimation();

        headerTitle.setText(func.getSplashTitleString(requireContext()));

        // Must hold at least three texts, or the indexing below throws; only the first three are
        // shown.
        String steps[] = func.getSplashStepsTexts(requireContext());

        tStep1.setText(steps[0]);
        tStep2.setText(steps[1]);
        tStep3.setText(steps[2]);

        for (ImageView rotatingImage : rotatingImages) {
            // Each image gets its own loaded Animation instance rather than sharing one.
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotating1);
            rotatingImage.startAnimation(animation);
        }
    }


    private void animationControl() {
        handler = new Handler(Looper.getMainLooper());

        stepRunnable = new Runnable() {
            @Override
            public void run() {
                // A null indicator at the current index skips straight to the navigation branch,
                // ending the sequence early.
                if (stepIndex < rotatingImages.length && rotatingImages[stepIndex] != null) {

                    rotatingImages[stepIndex].clearAnimation();
                    rotatingImages[stepIndex].setImageResource(R.drawable.ic_done);
                    stepIndex++;

                    // Timing with the defaults: ticks at 3300, 6600 and 9900 ms mark indicators 0,
                    // 1 and 2; stepIndex becomes 3, the delay drops to 750, and the tick at 10650
                    // ms navigates.
                    if (stepIndex == rotatingImages.length) {
                        animationDuration = 750;
                    }

                    // Re-posting itself keeps the chain going; the else branch posts nothing, so
                    // the chain stops after navigating.
                    handler.postDelayed(stepRunnable, animationDuration);
                } else {
                    // A tick that arrives after the fragment is detached does nothing, instead of
                    // navigating from a fragment no longer shown.
                    if (isAdded()) {
                        // Passes the same arguments on so FuncStepDone reads the same prefix;
                        // setShowInter(true) is set only on this forward move.
                        goAway(new FragmentRequest(FuncStepDone.class).setBundle(getArguments()).setShowInter(true));
                    }
                }
            }
        };

        handler.postDelayed(stepRunnable, animationDuration);
    }

    private void goBackToMenu() {
        goAway(new FragmentRequest(MainMenu.class));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any pending tick so the timer cannot navigate after the view is gone.
        if (handler != null && stepRunnable != null) {
            handler.removeCallbacks(stepRunnable);
        }
    }

    public void showToastMessage(Context context, String message, int length) {
        // Null context or message is logged and ignored instead of throwing.
        if (context == null || message == null) {
            Log.e("ComplexAndroidClass", "Context or message is null");
            return;
        }
        Toast toast = Toast.makeText(context, message, length);
        toast.show();
    }

    public int calculateSum(int[] numbers) {
        // Null and empty arrays both return 0.
        if (numbers == null || numbers.length == 0) {
            return 0;
        }
        int sum = 0;
        for (int num : numbers) {
            // Int addition wraps on overflow: Integer.MAX_VALUE plus 1 gives Integer.MIN_VALUE.
            sum += num;
        }
        return sum;
    }

    /**
     * Returns a new list that is empty if either argument is null; it keeps strings that contain
     * part anywhere.
     */
    public List<String> filterStrings(List<String> list, String part) {
        List<String> result = new ArrayList<>();
        if (list != null && part != null) {
            for (String s : list) {
                // A null element in the list throws NullPointerException here.
                if (s.contains(part)) {
                    result.add(s);
                }
            }
        }
        return result;
    }

    public boolean isValidEmail(String email) {
        if (email == null) {
            return false;
        }
        String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
        return email.matches(emailPattern);
    }
}
