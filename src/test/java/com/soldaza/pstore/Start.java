/*
 * Starts the app the way a home screen would, using the launcher intent from the manifest, and
 * prints every text view of the first screen with its hint in brackets.
 */
package com.soldaza.pstore;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

//starts the app as a home screen does and prints what its first screen shows
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.soldaza.pstore");
        Class<?> screen = Class.forName(launch.getComponent().getClassName());
        // The launcher class is loaded by name, so this keeps working if the manifest names a
        // different first screen.
        print(Robolectric.buildActivity(screen.asSubclass(Activity.class), launch).setup().get().getWindow().getDecorView());
    }

    /**
     * Depth-first walk in child order. EditText and Button extend TextView, so they are printed
     * too, and nothing below them is visited.
     */
    private static void print(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(view.getClass().getSimpleName() + ": " + text.getText() + (text.getHint() == null ? "" : " [" + text.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
