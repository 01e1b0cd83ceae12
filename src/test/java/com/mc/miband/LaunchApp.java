/*
 * Runs the app's launcher activity under Robolectric and prints a text snapshot to standard
 * output. The snapshot covers the activity title, its visible view tree, the first service
 * started, the content of each shown dialog, and every activity or action it started. It has no
 * assertions.
 */
package com.mc.miband;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.mc.miband.model.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: Robolectric is the host. It launches the launcher activity of the
 * manifest as Android would and prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The manifest's MAIN/LAUNCHER entry decides which activity this intent names.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives create, start, post-create, resume and visible, as a real launch does.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        System.out.println("== " + launcher.getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView(), "  ");
        // Only the first queued service start is read and printed.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        System.out.println("== service started: " + (service == null ? "none" : service.getComponent().getClassName()));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            System.out.println("== dialog:");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        // Drains the queue of started activities; intents without a component are printed by their
        // action.
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null;
                next = shadowOf(activity).getNextStartedActivity()) {
            System.out.println("== started: " + (next.getComponent() != null ? next.getComponent().getClassName() : next.getAction()));
        }
    }

    /**
     * Prints the text of visible views depth-first at a fixed indent. A tab widget prints each
     * tab's title and stops. Invisible or gone views skip their whole subtree. A list prints each
     * item instead of its child views, showing an Application by its app name.
     */
    private static void print(View view, String indent) {
        if (view instanceof TabWidget) {
            for (int i = 0; i < ((TabWidget) view).getTabCount(); i++) {
                System.out.println(indent + "[tab] " + ((TextView) ((TabWidget) view).getChildTabViewAt(i).findViewById(android.R.id.title)).getText());
            }
            return;
        }
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getCount(); i++) {
                Object item = list.getItemAtPosition(i);
                System.out.println(indent + "- " + (item instanceof Application ? ((Application) item).getmAppName() : item));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
