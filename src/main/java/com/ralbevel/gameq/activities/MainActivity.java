/*
 * Runs the main screen, which lists guides for one game's community guide pages and lets the user
 * narrow that list. The toolbar spinner picks the sort order, the floating button and the drawer
 * open a tag-and-search popup and a language picker, and each choice rebuilds a query url with
 * getFinalUrl and hands it to the single MyFragment. Sort, tag, search and language state live in
 * fields that every refresh reads, so each handler updates its own field before asking the
 * fragment to reload. Fragments ask the activity for work through a broadcast. A shared static
 * countdown decides when a loaded fullscreen ad is shown, and a banner shows only after it loads.
 */
package com.ralbevel.gameq.activities;

import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.ralbevel.gameq.App;
import com.ralbevel.gameq.R;
import com.ralbevel.gameq.adapters.SpinnerAdapter;
import com.ralbevel.gameq.fragments.MyFragment;
import com.ralbevel.gameq.models.GuideItem;
import com.ralbevel.gameq.utils.GameQApplication;
import com.ralbevel.gameq.views.FHDImageView;
import com.squareup.picasso.Picasso;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;
import hotchemi.android.rate.StoreType;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static, so the countdown is shared by every instance in the process and outlives a recreated
     * activity. It is also written to and restored from the saved state bundle.
     */
    private static int mAdShowCounter = 1;
    private InterstitialAd mInterstitialAd;
    private FloatingActionButton fab;
    private MyFragment myFragment;
    /**
     * One flag per entry of filtersArray, in the same order as the popup's checkboxes cb0, cb1 and
     * so on. The flags keep the popup's ticks between openings.
     */
    private boolean[] filters;
    private MenuItem mMenuFiltersItem;
    private MenuItem mMenuLangItem;
    private String[] gameUrls;
    private String[] gameTitles;
    private MenuItem mFiltersGroup;
    private Menu mGamesGroup;
    private NavigationView mNavigationView;
    /**
     * Set to true when the activity is rebuilt from saved state, so that showFragment leaves the
     * restored fragment as it is. The first spinner or drawer action by the user clears it, and
     * later showFragment calls reload again.
     */
    public boolean mFromSavedState;
    private Dialog mFilterDialog;

    private Tracker mTracker;
    private GuideItem mGuideItem;
    private boolean userIsInteracting = true;
    private int mFirstCheck = 0;
    private FragmentManager mFragmentManager;
    /**
     * Starts at 1 to match the default value of category, which is the top rated sort. The
     * spinner's entries are, in order, most popular, top rated, most recent and favorited.
     */
    private int mSpinnerPosition = 1;
    private Spinner mSpinner;
    /**
     * queryString holds one required-tag parameter per ticked filter, searchWord holds the encoded
     * search text, and language holds the language tag or is empty for all languages. Each starts
     * out empty.
     */
    private String queryString = "";
    private String category = "&browsefilter=toprated&browsesort=toprated";
    private String searchWord = "";
    private String language = "";
    private String[] filtersArray;
    private Integer langId;
    private String baseUrl;
    private SharedPreferences mPrefs;
    private AdView mAdView;
    private AdRequest mAdRequest;
    private boolean isMultiApp = false;
    private ArrayList<Integer> gameIds = new ArrayList<>();

    public void setmGuideItem(GuideItem guideItem) {
        this.mGuideItem = guideItem;
    }

    /**
     * Saves the ad countdown, the spinner position and the current base url. onCreate reads them
     * back when the activity is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt(App.KEY_ADS_COUNTDOWN, mAdShowCounter);
        savedInstanceState.putInt("mSpinnerPosition", mSpinnerPosition);
        savedInstanceState.putString("lastBaseUrl", baseUrl);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        GameQApplication application = (GameQApplication) getApplication();
        mTracker = application.getDefaultTracker();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        mNavigationView = (NavigationView) findViewById(R.id.nav_view);
        mNavigationView.setNavigationItemSelectedListener(this);

        mMenuFiltersItem = mNavigationView.getMenu().findItem(R.id.nav_filters_list);
        mMenuLangItem = mNavigationView.getMenu().findItem(R.id.nav_filters_lang);
        mFiltersGroup = mNavigationView.getMenu().findItem(R.id.nav_group_filters);
        mGamesGroup = mNavigationView.getMenu();

        // A resource flag picks between two builds. The multi-game build takes the game id from
        // the GuideItem passed in the launching intent and adds a menu item with id 7777 that
        // leads back to the game chooser. The single-game build reads a fixed id from resources.
        isMultiApp = getResources().getBoolean(R.bool.multi_app);

        String baseId;
        if (isMultiApp) {
            baseId = ((GuideItem) getIntent().getParcelableExtra("guideItem")).getId();
            mGamesGroup.add(R.id.nav_games_group, 7777, 0, getString(R.string.menu_discover));
        } else {
            baseId = getString(R.string.base_url);
        }

        // Menu ids 7777 and 7778 are added in code instead of the menu resource. setupMenuIcons
        // and onNavigationItemSelected look the items up by these same numbers.
        mGamesGroup.add(R.id.nav_games_group, 7778, 0, getString(R.string.menu_more_apps));
        baseUrl = "http://steamcommunity.com/app/" + baseId + "/guides/";

        FHDImageView flavorPic = (FHDImageView) mNavigationView.getHeaderView(0).findViewById(R.id.nav_header_pic);
        Picasso.with(this)
                .load("http://steamcdn-a.akamaihd.net/steam/apps/" + baseId + "/header.jpg")
                .fit()
                .placeholder(R.drawable.side_placeholder)
                .error(R.drawable.side_placeholder)
                .into(flavorPic);

        // Must run after the two items are added above, because setupMenuIcons looks them up with
        // findItem by id.
        setupMenuIcons(mNavigationView);

        mSpinner = (Spinner) findViewById(R.id.spinner);
        mSpinner.setAdapter(new SpinnerAdapter(toolbar.getContext(),
                new String[]{
                        getString(R.string.menu_mostpopular),
                        getString(R.string.menu_toprated),
                        getString(R.string.menu_mostrecent),
                        getString(R.string.menu_favorited)
                }));

        setupAdvertisments();

        mPrefs = getSharedPreferences(App.PREFS_NAME, MODE_PRIVATE);
        // Reads the stored language index, which defaults to 1 on a first run. Index 0 stands for
        // all languages.
        langId = mPrefs.getInt(App.KEY_LANG, 1);

        mMenuLangItem.setTitle(langId == 0
                ? getString(R.string.menu_filters_lang_all)
                : getResources().getStringArray(R.array.lang)[langId]);

        // The language name is appended as a required tag, with spaces turned into plus signs. An
        // entry such as "A B" gives &requiredtags%5B%5D=A+B, where %5B%5D is the url-encoded form
        // of [].
        language = langId == 0
                ? ""
                : "&requiredtags%5B%5D=" + getResources().getStringArray(R.array.lang)[langId].replace(" ", "+");

        IntentFilter filter = new IntentFilter(App.INTENT_ACTION);
        // The receiver stays registered for the activity's whole life. onDestroy unregisters it.
        registerReceiver(broadcastReceiver, filter);

        filtersArray = getResources().getStringArray(R.array.filters);
        // Sized from the filters resource array, so the popup layout needs one checkbox per entry,
        // with ids cb0 to cbN-1.
        filters = new boolean[filtersArray.length];

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setImageDrawable(new IconicsDrawable(this)
                .icon(GoogleMaterial.Icon.gmd_filter_list)
                .sizeDp(48)
                .color(Color.WHITE));
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Fab")
                        .setAction("Press Fab")
                        .build());
                showFiltersDialog();
            }
        });

        mFragmentManager = getFragmentManager();
        // On recreation the fragment manager restores the fragment by itself. Here the code only
        // finds that fragment again by its tag and restores the saved fields. The base url from
        // the bundle replaces the one built above.
        if (savedInstanceState != null) {
            mAdShowCounter = savedInstanceState.getInt(App.KEY_ADS_COUNTDOWN);
            mSpinnerPosition = savedInstanceState.getInt("mSpinnerPosition", mSpinnerPosition);
            myFragment = (MyFragment) mFragmentManager.findFragmentByTag(MyFragment.class.getName());
            mFromSavedState = true;
            baseUrl = savedInstanceState.getString("lastBaseUrl");
        } else {
            // On a first start the fragment is created with the default top rated url.
            showFragment(getFinalUrl());
        }

        // The selection is set before the listener is attached, and it matches mSpinnerPosition.
        // Any selection callback for this position therefore hits the guard in
        // spinnerClickListener and triggers no reload.
        mSpinner.setSelection(mSpinnerPosition, false);
        mSpinner.setOnItemSelectedListener(spinnerClickListener);

        // Sets up the rate prompt with the thresholds shown: 2 days after install, 5 launches and
        // a 2 day remind interval. The clicked button is only logged. The call on the last line
        // shows the prompt only when these conditions are met.
        AppRate.with(this)
                .setStoreType(StoreType.GOOGLEPLAY)
                .setInstallDays(2)
                .setLaunchTimes(5)
                .setRemindInterval(2)
                .setShowLaterButton(true)
                .setDebug(false)
                .setOnClickButtonListener(new OnClickButtonListener() {
                    @Override
                    public void onClickButton(int which) {
                        Log.d(MainActivity.class.getName(), Integer.toString(which));
                    }
                }).monitor();

        AppRate.showRateDialogIfMeetsConditions(this);
    }

    /**
     * Loads the banner once and prepares the fullscreen ad. The fullscreen ad is requested right
     * away, so it can already be loaded when showAdsBeforeWebFragment first asks for it.
     */
    private void setupAdvertisments() {
        mAdView = (AdView) findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mAdView.loadAd(adRequest);

        // The banner is shown only after an ad arrives and is removed from the layout if loading
        // fails.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                mAdView.setVisibility(View.GONE);
            }
        });

        mAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Ad Action")
                        .setAction("Main.A (List) Banner Click")
                        .build());
            }
        });

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_fullscreen));
        // Each time the fullscreen ad is closed a new one is requested, so there is usually a
        // loaded ad ready for the next countdown hit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Gives the drawer items their icons. Item 7777 exists only in the multi-game build, so its
     * lookup is guarded by the same flag that added it.
     */
    private void setupMenuIcons(NavigationView navigationView) {
        if (isMultiApp) navigationView.getMenu().findItem(7777).setIcon(buildMenuIcon(GoogleMaterial.Icon.gmd_apps));

        navigationView.getMenu().findItem(7778).setIcon(buildMenuIcon(GoogleMaterial.Icon.gmd_shop));

        navigationView.getMenu().findItem(R.id.nav_filters_lang)
                .setIcon(buildMenuIcon(GoogleMaterial.Icon.gmd_language));

        navigationView.getMenu().findItem(R.id.nav_filters_list)
                .setIcon(buildMenuIcon(GoogleMaterial.Icon.gmd_filter_list));

        navigationView.getMenu().findItem(R.id.nav_filters_clear)
                .setIcon(buildMenuIcon(GoogleMaterial.Icon.gmd_clear));

        navigationView.getMenu().findItem(R.id.nav_settings)
                .setIcon(buildMenuIcon(GoogleMaterial.Icon.gmd_settings));

        navigationView.getMenu().findItem(R.id.nav_faq)
                .setIcon(buildMenuIcon(GoogleMaterial.Icon.gmd_question_answer));

        navigationView.getMenu().findItem(R.id.nav_about)
                .setIcon(buildMenuIcon(GoogleMaterial.Icon.gmd_info_outline));
    }

    /**
     * Every drawer icon gets the same 20dp size and the secondary text colour, so the items look
     * uniform.
     */
    private Drawable buildMenuIcon(GoogleMaterial.Icon icon) {
        return new IconicsDrawable(this)
                .icon(icon)
                .sizeDp(20)
                .color(getResources().getColor(R.color.colorSecondaryText));
    }

    /**
     * Builds a fresh popup on each call and keeps it in mFilterDialog, so that onBackPressed can
     * dismiss it. When the popup is shown, only the ticked flags are pushed into their checkboxes.
     */
    public void showFiltersDialog() {
        mFilterDialog = new Dialog(this, R.style.AppTheme_PopupOverlay);
        mFilterDialog.setContentView(R.layout.popup_search);
        mFilterDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mFilterDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Checkboxes in the layout are named cb0, cb1, ... matching the filters array
                for (int i = 0; i < filters.length; i++) {
                    if (filters[i]) {
                        // Looks up the checkbox id by name at run time, so flag i always maps to
                        // the view with id cb + i.
                        int resId = getResources().getIdentifier("cb" + i, "id", getPackageName());
                        ((CheckBox) mFilterDialog.findViewById(resId)).setChecked(filters[i]);
                    }
                }
            }
        });

        Button applyBtn = (Button) mFilterDialog.findViewById(R.id.apply_btn);
        ImageButton closeBtn = (ImageButton) mFilterDialog.findViewById(R.id.close_btn);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFilterDialog.dismiss();
            }
        });

        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String btnText = "";
                int count = 0;

                // Reads every checkbox back into filters before the query is rebuilt, so unticking
                // a box clears its flag.
                for (int i = 0; i < filters.length; i++) {
                    int resId = getResources().getIdentifier("cb" + i, "id", getPackageName());
                    filters[i] = ((CheckBox) mFilterDialog.findViewById(resId)).isChecked();
                }

                queryString = "";
                // Always starts with &searchText=, even when the box is empty. The typed text is
                // url-encoded.
                searchWord = "&searchText=" + Uri.encode(((EditText) mFilterDialog.findViewById(R.id.search_word))
                        .getText().toString());

                // queryString is rebuilt from scratch on every apply. With entries 0 and 2 ticked
                // it becomes &requiredtags%5B%5D= followed by filtersArray[0], then the same
                // prefix followed by filtersArray[2], and count ends at 2.
                for (int i = 0; i < filters.length; i++) {
                    if (filters[i]) {
                        queryString += "&requiredtags%5B%5D=" + filtersArray[i];
                        count++;
                    }
                }

                // The tags and language go into the url through getFinalUrl. The fragment also
                // gets a separate filters string that includes the search text. The page is reset
                // to empty before the reload is run.
                if (myFragment != null) {
                    myFragment.setUrl(getFinalUrl());
                    myFragment.setFilters(queryString + searchWord + language);
                    myFragment.setCurrPage("");
                    myFragment.executeListMethods(true);
                }

                // Builds the drawer label from the decoded search text. A 20 character search
                // shows only its first 15 characters, in quotes, followed by an ellipsis. A search
                // of boss shows "boss" in quotes.
                btnText = Uri.decode(searchWord.replace("&searchText=", ""));

                if (btnText.length() > 15) {
                    btnText = "\"" + Uri.decode(searchWord.replace("&searchText=", "")).substring(0, 15) + "\"...";
                } else if (btnText.length() > 0) {
                    btnText = "\"" + btnText + "\"";
                }

                // For example, a search of boss with 2 ticked filters gives "boss", then a plus
                // sign, the filters label and [2]. With no search text, only the filters label and
                // [2] are shown.
                if (count > 0) {
                    btnText += (btnText.length() > 0
                            ? " + " + getString(R.string.filters)
                            : getString(R.string.filters));
                    btnText += " [" + count + "]";
                }

                // The label falls back to the no filters text when there is neither search text
                // nor a ticked filter.
                if (btnText.length() == 0) btnText = getString(R.string.no_filters_yet);

                mMenuFiltersItem.setTitle(btnText);
                mFilterDialog.dismiss();
            }
        });

        // The animation style is set on the window attributes before show, so it applies to this
        // showing.
        mFilterDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        mFilterDialog.show();
    }

    /**
     * Picking an entry updates the language tag, the drawer label and the stored index, then
     * reloads the fragment the same way the filter popup does.
     */
    private void showLanguageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.filter_language)
                .setItems(R.array.lang, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String[] langs = getResources().getStringArray(R.array.lang);

                        // The choice is matched by text against the first entry, so the first
                        // entry means all languages and clears the tag.
                        if (langs[which].equals(langs[0])) {
                            language = "";
                            mMenuLangItem.setTitle(getString(R.string.menu_filters_lang_all));
                        } else {
                            language = "&requiredtags%5B%5D=" + langs[which].replace(" ", "+");
                            mMenuLangItem.setTitle(langs[which]);
                        }

                        langId = which;
                        // Saved with apply, which writes in the background. onCreate reads this
                        // index on the next start.
                        mPrefs.edit().putInt(App.KEY_LANG, langId).apply();

                        // The same url, filters and page sequence as in the filter popup keeps the
                        // current tags and search text while changing only the language.
                        if (myFragment != null) {
                            myFragment.setUrl(getFinalUrl());
                            myFragment.setFilters(queryString + searchWord + language);
                            myFragment.setCurrPage("");
                            myFragment.executeListMethods(true);
                        }
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Positions 0 to 2 set the sort part of the url and show the list with the filter controls
     * visible.
     */
    private AdapterView.OnItemSelectedListener spinnerClickListener = new AdapterView.OnItemSelectedListener() {
        @Override public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            // The guard skips a position that is already active, so reselecting the same sort does
            // not reload.
            if (mSpinnerPosition != position) {
                mFromSavedState = false;

                if (position == 0) {
                    category = "&browsefilter=trend&browsesort=trend";
                    showFragment(getFinalUrl());
                    setFabVisibility(true);
                } else if (position == 1) {
                    category = "&browsefilter=toprated&browsesort=toprated";
                    showFragment(getFinalUrl());
                    setFabVisibility(true);
                } else if (position == 2) {
                    category = "&browsefilter=mostrecent&browsesort=mostrecent";
                    showFragment(getFinalUrl());
                    setFabVisibility(true);
                } else if (position == 3) {
                    // A null url makes showFragment load favourites in place of a web list. This
                    // branch does not change category or the fab.
                    showFragment(null);
                }

                // Stored only after the switch, so the guard above compares against the previous
                // choice.
                mSpinnerPosition = position;
            }
        }

        @Override public void onNothingSelected(AdapterView<?> parentView) { }
    };

    /**
     * Called through the broadcast receiver. The countdown only advances when an ad is loaded, so
     * calls made while no ad is ready do not use up a turn.
     */
    public void showAdsBeforeWebFragment() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            if (timeToShowAds()) {
                mInterstitialAd.show();
            }
        }
    }

    /**
     * A new request each time, since a fullscreen ad can be shown only once per load.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        // An open drawer takes the back press first, then the filter popup, then the guide page,
        // and only then the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (mFilterDialog != null && mFilterDialog.isShowing()) {
            mFilterDialog.dismiss();
        } else if (!getFragmentManager().popBackStackImmediate()) {
            // Reached only when the fragment back stack had nothing to pop, so the activity then
            // handles the back press itself.
            super.onBackPressed();
        }
    }

    /**
     * Every item clears mFromSavedState and closes the drawer, and returning true marks the item
     * as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        final int id = item.getItemId();
        mFromSavedState = false;

        // 7778 opens a store listing in an external viewer.
        if (id == 7778) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu Action")
                    .setAction("Get More Guides")
                    .build());
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/developer?id=Example%20Studio")
            ));
        } else if (id == 7777) {
            // 7777 opens the game chooser and finishes this screen, so back from there does not
            // return to this list.
            startActivity(new Intent(this, AppsActivity.class));
            finish();
        } else if (id == R.id.nav_settings) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu Action")
                    .setAction("See Settings")
                    .build());
            // Settings, FAQ and About all open the same activity, and the layout id in the extra
            // decides which page it shows.
            Intent mSender = new Intent(MainActivity.this, StuffActivity.class);
            mSender.putExtra(App.SI_LAYOUT_ID, R.layout.frag_settings);
            startActivity(mSender);
        } else if (id == R.id.nav_faq) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu Action")
                    .setAction("See FAQ")
                    .build());
            Intent mSender = new Intent(MainActivity.this, StuffActivity.class);
            mSender.putExtra(App.SI_LAYOUT_ID, R.layout.frag_faq);
            startActivity(mSender);
        } else if (id == R.id.nav_about) {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Menu Action")
                    .setAction("See About")
                    .build());
            Intent mSender = new Intent(MainActivity.this, StuffActivity.class);
            mSender.putExtra(App.SI_LAYOUT_ID, R.layout.frag_about);
            startActivity(mSender);
        } else if (id == R.id.nav_filters_clear) {
            removeFilters();
        } else if (id == R.id.nav_filters_list) {
            showFiltersDialog();
        } else if (id == R.id.nav_filters_lang) {
            showLanguageDialog();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void removeFilters() {
        // The language tag is kept in its field and in the url. The fragment gets an empty filter
        // string until the next apply or language choice.
        queryString = "";
        for (int i = 0; i < filters.length; i++) {
            filters[i] = false;
        }
        searchWord = "";

        mMenuFiltersItem.setTitle(getString(R.string.no_filters_yet));
        // Unlike apply in the popup, this does not reset the fragment's page before the reload.
        if (myFragment != null) {
            myFragment.setUrl(getFinalUrl());
            myFragment.setFilters("");
            myFragment.executeListMethods(true);
        }
    }

    // Returns true on every third call, when the countdown reaches zero
    public static boolean timeToShowAds() {
        // Starting from the initial value of 1, calls return false, true, false, false, true, and
        // so on. After each true the count is set back to 2, so two false calls come between
        // shows.
        if (mAdShowCounter == 0) {
            mAdShowCounter = 2;
            return true;
        } else {
            mAdShowCounter--;
            return false;
        }
    }

    // Handles requests sent from fragments
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // METHOD_DO_NOTHING matches no case, so intents without a method extra are ignored.
            int launchMethod = intent.getIntExtra(App.KEY_INTENT_METHOD, App.METHOD_DO_NOTHING);

            // A broadcast with any other method value falls through the switch and does nothing.
            switch (launchMethod) {
                case App.METHOD_SHOW_FS_ADS: {
                    showAdsBeforeWebFragment();
                    break;
                }
                case App.METHOD_FILTERS_DIALOG: {
                    showFiltersDialog();
                    break;
                }
                case App.METHOD_FILTERS_MENU: {
                    // A missing visibility extra counts as false, which hides both the fab and the
                    // filters menu group.
                    boolean isVisible = intent.getBooleanExtra(App.KEY_VISIBLE, false);
                    setFabVisibility(isVisible);
                    break;
                }
            }
        }
    };

    private void checkMenuItem() {
        int pos = 0;

        for (int i = 0; i < gameUrls.length; i++) {
            if (gameUrls[i].equals(baseUrl)) pos = i;
        }

        for (Integer id : gameIds) {
            if (id.equals(gameIds.get(pos))) {
                mGamesGroup.findItem(id).setCheckable(true);
                mGamesGroup.findItem(id).setChecked(true);
                mNavigationView.setCheckedItem(id);
                break;
            }
        }
    }

    /**
     * Releases the banner and unregisters the receiver that onCreate registered. If the receiver
     * were not unregistered, the activity would leak.
     */
    @Override
    protected void onDestroy() {
        destroyAdView();
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * Stops the banner and detaches it from its parent before clearing the field. The null check
     * makes a second call do nothing.
     */
    private void destroyAdView() {
        if (mAdView != null) {
            mAdRequest = null;
            mAdView.removeAllViews();
            mAdView.setAdListener(null);
            mAdView.destroy();
            ((ViewGroup) mAdView.getParent()).removeView(mAdView);
            mAdView = null;
        }
    }

    /**
     * Creates the one MyFragment on the first call. Later calls reuse that fragment, so there is
     * always at most one list fragment.
     */
    public void showFragment(String url) {
        if (myFragment == null) {
            myFragment = new MyFragment();
            myFragment.setUrl(url);
            // The tag is the class name, which onCreate uses to find the fragment again after
            // recreation. The url is set before the commit, so the fragment has it when it starts.
            mFragmentManager.beginTransaction()
                    .replace(R.id.frag_placeholder, myFragment, MyFragment.class.getName())
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .commit();
        } else {
            // The reload is skipped while the screen still shows restored state. The filters
            // string and page are reset, but queryString and language still reach the url through
            // getFinalUrl.
            if (!mFromSavedState) {
                myFragment.setUrl(url);
                myFragment.setFilters("");
                myFragment.setCurrPage("");
                // A null url, which the favourites entry passes, takes the favourites path in
                // place of a web list.
                if (url != null) {
                    myFragment.executeListMethods(true);
                } else {
                    myFragment.executeFavsMethod();
                }
            }
        }
    }

    /**
     * Joins the base url, a page size of 15, the sort, the tags and the language. The top rated
     * default gives the base url followed by
     * ?numperpage=15&browsefilter=toprated&browsesort=toprated. The search text is not part of
     * this url.
     */
    private String getFinalUrl() {
        return baseUrl + "?numperpage=15" + category + queryString + language;
    }

    /**
     * Shows or hides the fab and the drawer's filters group together, so neither way of filtering
     * is offered while the other is hidden.
     */
    public void setFabVisibility(boolean visible) {
        fab.setVisibility(visible ? View.VISIBLE : View.GONE);
        mFiltersGroup.setVisible(visible);
    }

    /**
     * Sends a screen view hit on every resume, not only on the first start.
     */
    @Override
    protected void onResume() {
        super.onResume();

        mTracker.setScreenName("List of Guides flavorSUPERHOT");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

}
