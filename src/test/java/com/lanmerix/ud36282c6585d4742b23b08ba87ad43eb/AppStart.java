/*
 * Walks the app's launch chain under Robolectric. It resolves the package's launcher activity,
 * builds it through setup, and prints its sorted intent extras and the text of its visible views.
 * It then follows the activity that one started, until an activity starts none. Each step uses the
 * real intent the previous activity sent, so the extras printed are the ones the app passes along.
 */
package com.lanmerix.ud36282c6585d4742b23b08ba87ad43eb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TreeSet;

/**
 * The start: Robolectric is the app's host here. Launches the manifest's launcher activity and
 * starts each activity that one starts, as Android would, printing each with its intent's extras
 * and what its screen shows. Run with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setPackage limits resolution to this app, so no other installed launcher can be picked.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        String name = launcher.activityInfo.name;
        while (intent != null) {
            System.out.println("== " + name + " " + extras(intent.getExtras()));
            // setup runs create, start, resume and visible, so anything an activity starts in
            // those callbacks is recorded before the next line reads it.
            Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
            print(activity.getWindow().getDecorView(), "   ");
            // getNextStartedActivity returns null once nothing more was started. That null ends
            // the loop and also sets name to null.
            intent = shadowOf(activity).getNextStartedActivity();
            name = intent == null ? null : intent.getComponent().getClassName();
        }
    }

    private static String extras(Bundle extras) {
        StringBuilder text = new StringBuilder();
        if (extras != null) {
            // The keys are sorted through a TreeSet, so the printed line does not depend on the
            // Bundle's internal order.
            for (String key : new TreeSet<>(extras.keySet())) {
                text.append(key).append('=').append(extras.get(key)).append(' ');
            }
        }
        return text.toString();
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE cuts off its whole subtree, so a hidden panel prints none of
        // its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Every TextView, buttons included, prints at the same indent, because the indent is not
        // deepened for nested groups.
        if (view instanceof TextView) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
