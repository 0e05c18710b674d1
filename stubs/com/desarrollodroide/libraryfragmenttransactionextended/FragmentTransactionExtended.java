// Stand-in for com.desarrollodroide.libraryfragmenttransactionextended.FragmentTransactionExtended, written for
// this project from its callers: replaces the first fragment by the second in the container through the
// framework FragmentTransaction, animated with the chosen transition (a), committed by b.
package com.desarrollodroide.libraryfragmenttransactionextended;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class FragmentTransactionExtended {

    /** The new fragment slides in from the right while the old one slides out to the left. */
    private static final int SLIDING = 11;
    private static final long DURATION = 300;

    private final Context context;
    private final FragmentTransaction transaction;
    private final Fragment second;
    private final int containerId;
    private int transition = -1;

    public FragmentTransactionExtended(Context context, FragmentTransaction transaction, Fragment first,
                                       Fragment second, int containerId) {
        this.context = context;
        this.transaction = transaction;
        this.second = second;
        this.containerId = containerId;
    }

    /** Chooses the transition: 11 slides, any other fades. */
    public void a(int transition) {
        this.transition = transition;
    }

    /** Replaces the fragment in the container (the first) by the second, animated, and commits. */
    public void b() {
        View container = context instanceof Activity ? ((Activity) context).findViewById(containerId) : null;
        if (transition == SLIDING && container instanceof ViewGroup && container.getWidth() > 0) {
            slide((ViewGroup) container);
        } else {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }
        transaction.replace(containerId, second);
        transaction.commit();
    }

    /** Lets the container animate the views that the transaction adds and removes, once. */
    private void slide(final ViewGroup container) {
        int width = container.getWidth();
        LayoutTransition layoutTransition = new LayoutTransition();
        layoutTransition.setAnimator(LayoutTransition.APPEARING,
                ObjectAnimator.ofFloat(null, View.TRANSLATION_X, width, 0f));
        layoutTransition.setAnimator(LayoutTransition.DISAPPEARING,
                ObjectAnimator.ofFloat(null, View.TRANSLATION_X, 0f, -width));
        layoutTransition.disableTransitionType(LayoutTransition.CHANGE_APPEARING);
        layoutTransition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        layoutTransition.setStartDelay(LayoutTransition.APPEARING, 0);
        layoutTransition.setStartDelay(LayoutTransition.DISAPPEARING, 0);
        layoutTransition.setDuration(DURATION);
        layoutTransition.addTransitionListener(new LayoutTransition.TransitionListener() {
            private int running;

            @Override
            public void startTransition(LayoutTransition t, ViewGroup parent, View view, int type) {
                running++;
            }

            @Override
            public void endTransition(LayoutTransition t, ViewGroup parent, View view, int type) {
                if (--running == 0) {
                    container.post(new Runnable() {
                        @Override
                        public void run() {
                            if (container.getLayoutTransition() == t) container.setLayoutTransition(null);
                        }
                    });
                }
            }
        });
        container.setLayoutTransition(layoutTransition);
    }
}
