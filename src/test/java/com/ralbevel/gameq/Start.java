/*
 * Runs the app in Robolectric the way a real start would. host() starts one local
 * SteamCommunityServer for the whole JVM and registers the ScheduleService binding. launch() calls
 * host() first, so the binding and the server's proxy properties exist before any activity is
 * created. It then starts the launch activity from the package's launcher intent and builds
 * MainActivity from the intent that activity started. waitForList() polls until loading ends, and
 * run() uses the view helpers to print the screen's contents before drawing the window to a PNG.
 */
package com.ralbevel.gameq;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralbevel.gameq.activities.LaunchActivity;
import com.ralbevel.gameq.activities.MainActivity;
import com.ralbevel.gameq.models.GuideItem;
import com.ralbevel.gameq.notifications.ScheduleService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import steamcommunity.SteamCommunityServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (mvn -q test -Dtest=Start), as the launcher and the OS would, against the Steam
 * Community stand-in: prints the main screen and saves it to target/main-screen.png. Tests use launch().
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /**
     * Shared by every test in the JVM; it is null until the first host() call and is not stopped
     * here.
     */
    static SteamCommunityServer site;

    // The Steam Community stand-in, started once, and the service binding.
    static void host() throws Exception {
        // Without this check, a later call would open a second server and move the proxy
        // properties to its new port.
        if (site == null) {
            site = new SteamCommunityServer();
            site.start();
        }
        Application app = RuntimeEnvironment.getApplication();
        // This runs on every call, not just the first, because Robolectric gives each test a fresh
        // Application.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScheduleService.class),
                Robolectric.setupService(ScheduleService.class).onBind(null));
    }

    // The launcher intent, then the splash's next activity, until its list is shown.
    static ActivityController<MainActivity> launch() throws Exception {
        host();
        Application app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume.
        Robolectric.buildActivity(LaunchActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // Runs main-looper tasks due within one second, so a start of the next activity posted
        // with a delay up to that length has already happened.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        waitForList(main.get());
        return main;
    }

    /**
     * Makes at most 200 rounds of 20 ms of looper time plus a 25 ms real sleep. That gives other
     * threads about 5 seconds of wall time to post their results before it fails.
     */
    static void waitForList(Activity activity) throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            // The list counts as loaded once the progress view is invisible or gone; a layout
            // without that id throws a NullPointerException here.
            if (activity.findViewById(R.id.progress).getVisibility() != View.VISIBLE) return;
            Thread.sleep(25);
        }
        throw new AssertionError("the list did not load");
    }

    /**
     * A missing id gives a NullPointerException, and a view that is not a TextView gives a
     * ClassCastException.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static GuideItem guide(Activity a, int position) {
        return (GuideItem) ((ListView) a.findViewById(R.id.list)).getItemAtPosition(position);
    }

    static Menu drawer(Activity a) {
        return ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
    }

    @Test
    public void run() throws Exception {
        MainActivity main = launch().get();
        System.out.println("Category: " + ((Spinner) main.findViewById(R.id.spinner)).getSelectedItem());
        Menu menu = drawer(main);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            System.out.println("Drawer: " + item.getTitle());
            // hasSubMenu is tested before each getSubMenu call, so items without a submenu print
            // no nested lines.
            for (int j = 0; item.hasSubMenu() && j < item.getSubMenu().size(); j++) {
                System.out.println("Drawer:   " + item.getSubMenu().getItem(j).getTitle());
            }
        }
        for (int i = 0; i < ((ListView) main.findViewById(R.id.list)).getCount(); i++) {
            System.out.println("Guide: " + guide(main, i).getTitle() + " - " + guide(main, i).getDescription());
        }
        System.out.println(text(main, R.id.paging_info));

        View screen = main.getWindow().getDecorView();
        // The size is the decor view's laid-out size; a zero width or height makes createBitmap
        // throw. NATIVE graphics mode is what makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist.
        FileOutputStream png = new FileOutputStream("target/main-screen.png");
        // The quality value of 100 has no effect for PNG, which is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        png.close();
    }
}
