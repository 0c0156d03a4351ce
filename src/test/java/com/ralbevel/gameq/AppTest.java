/*
 * Robolectric tests that drive the app end to end. They cover launch, reminders, settings, the
 * drawer, ads, the rating prompt, back navigation, paging, filters, language, restore, offline
 * retry, the guide WebView and favourites. The statically imported Start helpers supply launch(),
 * host(), site, text(), guide(), drawer() and waitForList(). The local helpers click, select,
 * search and chooseLanguage each act on the UI and then wait for the list to reload. Results are
 * read through shadows: started activities, alarms, notifications, broadcasts, dialogs and log
 * tags.
 */
package com.ralbevel.gameq;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.ralbevel.gameq.activities.AppsActivity;
import com.ralbevel.gameq.activities.LaunchActivity;
import com.ralbevel.gameq.activities.MainActivity;
import com.ralbevel.gameq.activities.StuffActivity;
import com.ralbevel.gameq.models.GuideItem;
import com.ralbevel.gameq.notifications.ScheduleService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import hotchemi.android.rate.AppRate;

import static com.ralbevel.gameq.Start.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Takes the next recorded activity start and consumes it, returning null when none is left.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static String paging(Activity a) {
        return text(a, R.id.paging_info);
    }

    /**
     * setup() runs the activity through create, start and resume with the chosen layout extra.
     */
    private static StuffActivity stuff(int layoutId) {
        return Robolectric.buildActivity(StuffActivity.class,
                new Intent().putExtra(App.SI_LAYOUT_ID, layoutId)).setup().get();
    }

    @Test
    public void firstLaunchStoresFlagAndOpensMainAfterOneSecond() throws Exception {
        host();
        // Only create runs here, which is enough to store the first-launch flag and schedule the
        // move to MainActivity.
        Activity splash = Robolectric.buildActivity(LaunchActivity.class).create().get();
        assertTrue(app.getSharedPreferences(App.PREFS_NAME, 0).getBoolean(App.PREFS_NOT_FIRST_LAUNCH, false));
        // Nothing has started yet, so the move waits for the delay.
        assertNull(next());
        // Advancing the main looper clock by one second runs the delayed start.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        launch(); // a later launch moves on too
        // Clearing the preferences makes the next splash count as a first launch again.
        app.getSharedPreferences(App.PREFS_NAME, 0).edit().clear().commit();
        Robolectric.buildActivity(LaunchActivity.class).create().destroy(); // left during the splash
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A splash destroyed before the delay must start nothing.
        assertNull(next());
    }

    private ShadowNotificationManager fireReminder() {
        // Exactly one alarm must be scheduled, and its PendingIntent's saved intent is used to
        // start the service as if the alarm had fired.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        Intent alarm = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        // The arguments are flags 0 and startId 1, and the returned shadow exposes whatever
        // notifications were posted.
        Robolectric.buildService(ScheduleService.class, alarm).create().startCommand(0, 1);
        return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));
    }

    @Test
    public void reminderAtThreeTomorrowPostsNotificationThatOpensTheApp() throws Exception {
        launch();
        // The expected time is tomorrow at 15:00.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_YEAR, 1);
        at.set(Calendar.HOUR_OF_DAY, 15);
        at.set(Calendar.MINUTE, 0);
        // Dividing by 60000 compares whole minutes, so seconds and milliseconds may differ between
        // the two values.
        assertEquals(at.getTimeInMillis() / 60000, shadowOf((AlarmManager) app.getSystemService(
                Application.ALARM_SERVICE)).peekNextScheduledAlarm().getTriggerAtMs() / 60000);
        // The first notification's content intent must open LaunchActivity.
        Intent open = shadowOf(fireReminder().getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(LaunchActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void settingsSwitchedOffAreStoredAndObeyed() throws Exception {
        StuffActivity settings = stuff(R.layout.frag_settings);
        // Each click flips a switch from its default on to off, and the new value is saved right
        // away.
        settings.findViewById(R.id.settings_notifications).performClick();
        settings.findViewById(R.id.settings_images).performClick();
        MainActivity main = launch().get();
        // The alarm still fires, but with notifications off no notification is posted.
        assertEquals(0, fireReminder().size());
        assertEquals(View.GONE, row(main, R.id.guide_image).getVisibility());
        // The image switch also turns off automatic image loading in the guide WebView.
        assertFalse(openGuide(main).getSettings().getLoadsImagesAutomatically());
    }

    @Test
    public void drawerItemsOpenTheirScreensAndAreTracked() throws Exception {
        MainActivity main = launch().get();
        // The two arrays are parallel: drawer item i must start StuffActivity with layout i.
        int[] items = {R.id.nav_settings, R.id.nav_faq, R.id.nav_about};
        int[] layouts = {R.layout.frag_settings, R.layout.frag_faq, R.layout.frag_about};
        for (int i = 0; i < items.length; i++) {
            pick(main, items[i]);
            assertEquals(layouts[i], next().getIntExtra(App.SI_LAYOUT_ID, 0));
        }
        // An item id outside the three above is expected to fire an ACTION_VIEW intent.
        pick(main, 7778);
        assertEquals(Intent.ACTION_VIEW, next().getAction());
        // Analytics hits are checked through the log lines under the Tracker tag.
        String hits = ShadowLog.getLogsForTag("Tracker").toString();
        assertTrue(hits.contains("See FAQ") && hits.contains("screen=List of Guides"));
    }

    @Test
    public void aboutShowsVersionAndUpReturns() {
        StuffActivity about = stuff(R.layout.frag_about);
        assertTrue(text(about, R.id.about_text).endsWith(BuildConfig.VERSION_NAME));
        // A menu item with android.R.id.home takes the up-arrow branch of onOptionsItemSelected.
        about.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(about.isFinishing());
    }

    @Test
    public void bannerShowsAndInterstitialOnEveryThirdGuideOpening() throws Exception {
        MainActivity main = launch().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());
        // Six ad requests with the looper idled after each so the receiver runs; two interstitial
        // logs mean one ad for every third request.
        for (int i = 0; i < 6; i++) {
            main.sendBroadcast(new Intent(App.INTENT_ACTION).putExtra(App.KEY_INTENT_METHOD, App.METHOD_SHOW_FS_ADS));
            ShadowLooper.idleMainLooper();
        }
        assertEquals(2, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    @Test
    public void ratingPromptAfterTwoDaysAndFiveLaunches() throws Exception {
        launch();
        assertNull(ShadowDialog.getLatestDialog());
        // Seeds AppRate's own preferences with an install three days ago and four launches, so the
        // next launch is the fifth.
        app.getSharedPreferences("android_rate_pref_file", 0).edit()
                .putLong("android_rate_install_date", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3))
                .putInt("android_rate_launch_times", 4).commit();
        // AppRate keeps its first context in a static.
        ReflectionHelpers.setStaticField(AppRate.class, "singleton", null);
        launch();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backClosesDrawerThenPopupThenLeaves() throws Exception {
        MainActivity main = launch().get();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // The drawer opens without animation so that it is open immediately.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        // The closing slide is animated, so time is advanced before checking.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        drawer.computeScroll(); // ends the closing slide
        ShadowLooper.idleMainLooper();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        main.findViewById(R.id.fab).performClick();
        // The first back press closes the popup and the activity stays open; only the next press
        // finishes it.
        main.onBackPressed();
        assertFalse(ShadowDialog.getLatestDialog().isShowing() || main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void appsListOpensTheGameTapped() {
        Activity apps = Robolectric.buildActivity(AppsActivity.class).setup().get();
        // AppsActivity's ListView is the only child of the content root.
        ListView list = (ListView) ((ViewGroup) apps.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getCount());
        // Tapping position 1 must pass the second app id in the GuideItem extra.
        list.performItemClick(null, 1, 1);
        assertEquals("690040", ((GuideItem) next().getParcelableExtra("guideItem")).getId());
    }

    private static void pick(MainActivity main, int item) {
        // Calls the navigation handler directly with the drawer's menu item, without opening the
        // drawer.
        main.onNavigationItemSelected(drawer(main).findItem(item));
    }

    private static void click(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        waitForList(a);
    }

    private static void select(Activity a, int category) throws Exception {
        ((Spinner) a.findViewById(R.id.spinner)).setSelection(category);
        waitForList(a);
    }

    private static void search(MainActivity main, String text, int tag) throws Exception {
        main.findViewById(R.id.fab).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        // A tag of 0 means no filter checkbox is ticked.
        if (tag != 0) ((CheckBox) popup.findViewById(tag)).setChecked(true);
        ((EditText) popup.findViewById(R.id.search_word)).setText(text);
        popup.findViewById(R.id.apply_btn).performClick();
        waitForList(main);
    }

    @Test
    public void listPagesAndCategories() throws Exception {
        MainActivity main = launch().get();
        // The first page shows 15 of 19, and next shows the remaining 4.
        assertEquals("Showing 1-15 of 19 entries", paging(main));
        String topRated = guide(main, 0).getTitle();
        click(main, R.id.next_btn);
        assertEquals("Showing 16-19 of 19 entries", paging(main));
        click(main, R.id.prev_btn);
        // Going back must show the same first guide, so the earlier page reloaded.
        assertEquals(topRated, guide(main, 0).getTitle());
        select(main, 2);
        assertEquals("Showing 1-15 of 19 entries", paging(main));
        // Category 2 keeps the same count but orders the guides differently.
        assertNotEquals(topRated, guide(main, 0).getTitle());
    }

    @Test
    public void filtersSearchNoResultAndClear() throws Exception {
        MainActivity main = launch().get();
        search(main, "boss", R.id.cb2);
        assertEquals("Showing 1-1 of 1 entries", paging(main));
        // The drawer item sums up the search word and the number of ticked filters.
        assertEquals("\"boss\" + Filters [1]", drawer(main).findItem(R.id.nav_filters_list).getTitle());
        search(main, "no such guide", R.id.cb2);
        assertEquals(main.getString(R.string.no_results), text(main, R.id.placeholder_text));
        Dialog popup = ShadowDialog.getLatestDialog();
        click(main, R.id.placeholder_btn);
        // The empty-results button must open a new dialog rather than return the earlier popup.
        assertNotSame(popup, ShadowDialog.getLatestDialog());
        select(main, 2);
        // Clearing filters must restore the full 19 entries and the "No filters yet" title.
        pick(main, R.id.nav_filters_clear);
        waitForList(main);
        assertEquals("Showing 1-15 of 19 entries", paging(main));
        assertEquals("No filters yet", drawer(main).findItem(R.id.nav_filters_list).getTitle());
    }

    private static void chooseLanguage(MainActivity main, int which) throws Exception {
        pick(main, R.id.nav_filters_lang);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        waitForList(main);
    }

    @Test
    public void languageReloadsAndIsKept() throws Exception {
        chooseLanguage(launch().get(), 2);
        // A new activity must still show the chosen language, which proves the choice was stored.
        MainActivity main = launch().get();
        assertEquals("Russian", drawer(main).findItem(R.id.nav_filters_lang).getTitle());
        assertEquals("Showing 1-6 of 6 entries", paging(main));
        chooseLanguage(main, 0);
        // Choice 0 gives a different total of 37 entries.
        assertEquals("Showing 1-15 of 37 entries", paging(main));
    }

    @Test
    public void restoreKeepsCategoryAndPage() throws Exception {
        ActivityController<MainActivity> controller = launch();
        select(controller.get(), 2);
        click(controller.get(), R.id.next_btn);
        // recreate() simulates a configuration change, and the retained fragment redraws page 2
        // without a new load, so the progress bar stays hidden.
        MainActivity main = controller.recreate().get();
        assertEquals(View.GONE, main.findViewById(R.id.progress).getVisibility());
        assertEquals("Showing 16-19 of 19 entries", paging(main));
        assertEquals(2, ((Spinner) main.findViewById(R.id.spinner)).getSelectedItemPosition());
    }

    @Test
    public void noConnectionPlaceholderRetries() throws Exception {
        MainActivity main = launch().get();
        site.stop();
        // With the server stopped, moving to the next page fails into the no-connection
        // placeholder.
        click(main, R.id.next_btn);
        assertEquals(main.getString(R.string.no_connection), text(main, R.id.placeholder_text));
        site.start();
        click(main, R.id.placeholder_btn);
        // Retry reuses the page already stored by the failed next click, so it lands on entries
        // 16-19.
        assertEquals("Showing 16-19 of 19 entries", paging(main));
    }

    private static WebView openGuide(MainActivity main) {
        ((ListView) main.findViewById(R.id.list)).performItemClick(null, 0, 0);
        // Idling runs the fragment transaction, which makes the guide fragment and its WebView
        // exist.
        ShadowLooper.idleMainLooper();
        return (WebView) main.getFragmentManager().findFragmentByTag(App.FRAG_TAG_GUIDE).getView();
    }

    @Test
    public void guideOpensInWebViewAndBackReturns() throws Exception {
        MainActivity main = launch().get();
        assertEquals(guide(main, 0).getUrl(), shadowOf(openGuide(main)).getLastLoadedUrl());
        // The first broadcast must be the full-screen ad request sent before the guide opens.
        assertEquals(App.METHOD_SHOW_FS_ADS, shadowOf(app).getBroadcastIntents().get(0)
                .getIntExtra(App.KEY_INTENT_METHOD, 0));
        // While a guide is open the fab is hidden, and after back pops the guide it shows again.
        assertEquals(View.GONE, main.findViewById(R.id.fab).getVisibility());
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNull(main.getFragmentManager().findFragmentByTag(App.FRAG_TAG_GUIDE));
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab).getVisibility());
    }

    private static View row(Activity a, int id) {
        ListView list = (ListView) a.findViewById(R.id.list);
        // Builds row 0 straight from the adapter, so the test does not depend on the ListView
        // laying out its children.
        return list.getAdapter().getView(0, null, list).findViewById(id);
    }

    @Test
    public void favouritesAreKeptAcrossRestarts() throws Exception {
        MainActivity main = launch().get();
        ((CheckBox) row(main, R.id.guide_star)).setChecked(true);
        String title = guide(main, 0).getTitle();
        main = launch().get();
        // Spinner entry 3 is expected to show the favourites, and the fab is hidden there.
        select(main, 3);
        assertEquals(title, guide(main, 0).getTitle());
        assertEquals(View.GONE, main.findViewById(R.id.fab).getVisibility());
        ((CheckBox) row(main, R.id.guide_star)).setChecked(false);
        assertEquals(main.getString(R.string.no_favourites), text(main, R.id.placeholder_text));
    }
}
