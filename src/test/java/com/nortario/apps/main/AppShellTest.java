package com.nortario.apps.main;

import static org.junit.Assert.*;

import android.app.Fragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppShellTest {
    @Test
    public void startShowsInputScreen() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        Fragment f = a.getFragmentManager().findFragmentById(com.mathstudio.math.solver.R.id.container);
        assertTrue(String.valueOf(f), f instanceof InputFragment);
    }
}
