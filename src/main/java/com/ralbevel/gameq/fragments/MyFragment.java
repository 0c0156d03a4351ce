/*
 * Shows one of three things: a paged list of guides scraped from a web page, the starred guides
 * read from preferences, or, when it has arguments, a single guide in a WebView. The host sets the
 * url, filters and page through the setters. executeListMethods then fetches url + filters + page
 * with Jsoup on a worker thread and posts the result to the main thread, where onPageLoaded turns
 * the page into mGuideItems. showList then draws the list, the paging bar or a placeholder.
 * Requests that need the host, such as hiding the filters menu or showing a full-screen ad, go out
 * as broadcasts through sendMethod.
 */
package com.ralbevel.gameq.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbevel.gameq.App;
import com.ralbevel.gameq.R;
import com.ralbevel.gameq.models.GuideItem;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * The guides of url + filters + current page, or the favourites when the url is null; given an
 * App.SI_URL argument, that guide's page. Retained, so a restore shows the same list without a reload.
 */
public class MyFragment extends Fragment implements View.OnClickListener {

    /**
     * A null value means this fragment shows the favourites instead of fetching a page.
     */
    private String mUrl;
    /**
     * mFilters and mCurrPage are appended to mUrl in that order, and an empty string adds nothing.
     */
    private String mFilters = "";
    /**
     * Holds "&p=" plus the page number taken from a paging link, or empty for the first page.
     */
    private String mCurrPage = "";
    /**
     * Address of the request in flight, or null when there is none. A finished request is shown
     * only while it still matches, and showList shows the progress bar while it is set.
     */
    private String mLoadingUrl;
    /**
     * Each load replaces this list rather than clearing it, and GuideAdapter wraps whichever list
     * object is current when the adapter is built.
     */
    private ArrayList<GuideItem> mGuideItems = new ArrayList<>();
    /**
     * The last fetched page, kept for its paging text and prev/next links. It is null after a
     * failed load and for the favourites.
     */
    private Document mPage;
    /**
     * Tells showList which placeholder to draw instead of the list. App.METHOD_DO_NOTHING means
     * the list itself is shown.
     */
    private int mPlaceholderType = App.METHOD_DO_NOTHING;
    private SharedPreferences mPrefs;

    /**
     * Null until the first onCreateView. A non-null value there later means the retained fragment
     * already holds data to redraw.
     */
    private View mView;

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setFilters(String filters) {
        mFilters = filters;
    }

    public void setCurrPage(String currPage) {
        mCurrPage = currPage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps mGuideItems, mPage and the other fields across a rotation, which lets
        // onCreateView redraw without fetching again.
        setRetainInstance(true);
        mPrefs = getActivity().getSharedPreferences(App.PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments mark a single-guide fragment created by openGuide, which returns a WebView and
        // never touches the list fields.
        if (getArguments() != null) return createGuideView();

        // A view made again for the retained fragment shows what it already has.
        boolean restored = mView != null;
        mView = inflater.inflate(R.layout.frag_list, container, false);
        ((ListView) mView.findViewById(R.id.list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mGuideItems, which is the same list object the current
                // GuideAdapter wraps.
                openGuide(mGuideItems.get(position));
            }
        });
        mView.findViewById(R.id.prev_btn).setOnClickListener(this);
        mView.findViewById(R.id.next_btn).setOnClickListener(this);
        mView.findViewById(R.id.placeholder_btn).setOnClickListener(this);

        // A redraw of data already held comes first. Otherwise a list url starts a fetch, and
        // without one the favourites are shown.
        if (restored) {
            showList();
        } else if (mUrl != null) {
            executeListMethods(true);
        } else {
            executeFavsMethod();
        }
        return mView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.placeholder_btn) {
            // Prev and next read the p query parameter from the page's own matching link. For
            // example, a next link carrying p=2 makes mCurrPage "&p=2" before the reload.
            setCurrPage("&p=" + Uri.parse(pageLink(v.getId() == R.id.prev_btn ? "<" : ">")).getQueryParameter("p"));
            executeListMethods(true);
        } else if (mPlaceholderType == App.METHOD_NO_CONNECTION_PLACEHOLDER) {
            executeListMethods(true);
        } else {
            sendMethod(App.METHOD_FILTERS_DIALOG, App.VISIBLE);
        }
    }

    public void executeListMethods(boolean showProgress) {
        // The address is captured now, so setter calls made while the request runs do not change
        // this request.
        final String url = mUrl + mFilters + mCurrPage;
        mLoadingUrl = url;
        // showProgress only decides whether the bar appears right away, and later showList hides
        // it again once mLoadingUrl is cleared.
        if (showProgress && mView != null) mView.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        // Jsoup's blocking get runs off the UI thread, and this main-looper Handler brings the
        // result back so that views are touched only on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Document page = null;
                try {
                    page = Jsoup.connect(url).get();
                } catch (IOException e) {
                    // A failure leaves page null, which onPageLoaded turns into the no-connection
                    // placeholder.
                    Log.w(MyFragment.class.getName(), url, e);
                }
                final Document loaded = page;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the latest request is shown.
                        if (url.equals(mLoadingUrl)) onPageLoaded(loaded);
                    }
                });
            }
        }).start();
    }

    private void onPageLoaded(Document page) {
        // Clearing the in-flight address lets showList hide the progress bar.
        mLoadingUrl = null;
        mPage = page;
        mGuideItems = new ArrayList<>();
        // A null page gives an empty Elements, so the loop runs zero times.
        for (Element guide : page == null ? new Elements() : page.select("a.workshopItemCollection")) {
            String href = guide.attr("abs:href");
            // The anchor's absolute href is the guide address, and its id query parameter becomes
            // the favourites key. A missing title, description or image element yields an empty
            // string.
            mGuideItems.add(new GuideItem(Uri.parse(href).getQueryParameter("id"),
                    guide.select(".workshopItemTitle").text(),
                    guide.select(".workshopItemShortDesc").text(),
                    guide.select("img.workshopItemPreviewImage").attr("abs:src"),
                    href));
        }
        // A null page gives the no-connection placeholder and a page with no guide anchors gives
        // the empty-results placeholder. Otherwise the list is shown.
        mPlaceholderType = page == null ? App.METHOD_NO_CONNECTION_PLACEHOLDER
                : mGuideItems.isEmpty() ? App.METHOD_EMPTYLIST_FILTER_PLACEHOLDER : App.METHOD_DO_NOTHING;
        showList();
    }

    // The page's own link to the previous ("<") or next (">") page, if it has one.
    private String pageLink(String text) {
        // The link text must match exactly, and the first match wins. No match returns null, which
        // showList uses to disable the button, and mPage must be non-null when this runs.
        for (Element link : mPage.select("a.pagebtn")) {
            if (link.text().equals(text)) return link.attr("abs:href");
        }
        return null;
    }

    // The starred guides, without the network; the filters hide while they are shown.
    public void executeFavsMethod() {
        // Clearing this also makes any network result still pending be dropped, because its url no
        // longer matches.
        mLoadingUrl = null;
        mGuideItems = new ArrayList<>();
        JSONObject favourites = loadFavourites();
        for (Iterator<String> ids = favourites.keys(); ids.hasNext(); ) {
            JSONArray f = favourites.optJSONArray(ids.next());
            // Each value is the five-field array that setFavourite writes, read back by position,
            // and a missing field becomes an empty string through optString.
            mGuideItems.add(new GuideItem(f.optString(0), f.optString(1), f.optString(2), f.optString(3),
                    f.optString(4)));
        }
        // With no page, showList hides the paging bar.
        mPage = null;
        mPlaceholderType = mGuideItems.isEmpty()
                ? App.METHOD_EMPTYLIST_FAV_PLACEHOLDER : App.METHOD_DO_NOTHING;
        sendMethod(App.METHOD_FILTERS_MENU, App.GONE);
        showList();
    }

    private void showList() {
        // A result that arrives before the view exists has nothing to draw on, and onCreateView
        // redraws from the retained fields later.
        if (mView == null) return;
        boolean placeholder = mPlaceholderType != App.METHOD_DO_NOTHING;
        ListView list = (ListView) mView.findViewById(R.id.list);
        // A new adapter is built each time so it wraps the current mGuideItems object, since loads
        // replace that list instead of changing it.
        list.setAdapter(new GuideAdapter());
        list.setVisibility(placeholder ? View.GONE : View.VISIBLE);
        mView.findViewById(R.id.progress).setVisibility(mLoadingUrl != null ? View.VISIBLE : View.GONE);
        // The paging bar appears only for a fetched page whose list is actually showing.
        mView.findViewById(R.id.paging).setVisibility(mPage != null && !placeholder ? View.VISIBLE : View.GONE);
        if (mPage != null) {
            ((TextView) mView.findViewById(R.id.paging_info)).setText(mPage.select(".workshopBrowsePagingInfo").text());
            mView.findViewById(R.id.prev_btn).setEnabled(pageLink("<") != null);
            mView.findViewById(R.id.next_btn).setEnabled(pageLink(">") != null);
        }

        mView.findViewById(R.id.placeholder).setVisibility(placeholder ? View.VISIBLE : View.GONE);
        boolean disconnected = mPlaceholderType == App.METHOD_NO_CONNECTION_PLACEHOLDER;
        ((TextView) mView.findViewById(R.id.placeholder_text)).setText(disconnected ? R.string.no_connection
                : mPlaceholderType == App.METHOD_EMPTYLIST_FILTER_PLACEHOLDER ? R.string.no_results
                : R.string.no_favourites);
        Button button = (Button) mView.findViewById(R.id.placeholder_btn);
        button.setText(disconnected ? R.string.retry : R.string.change_filters);
        button.setVisibility(mPlaceholderType == App.METHOD_EMPTYLIST_FAV_PLACEHOLDER ? View.GONE : View.VISIBLE);
    }

    private void sendMethod(int method, boolean visible) {
        // The request goes to whichever receiver listens for App.INTENT_ACTION, carrying a method
        // code and a visibility flag.
        getActivity().sendBroadcast(new Intent(App.INTENT_ACTION)
                .putExtra(App.KEY_INTENT_METHOD, method)
                .putExtra(App.KEY_VISIBLE, visible));
    }

    private void openGuide(GuideItem guideItem) {
        // Every guide tap first asks the host for a full-screen ad.
        sendMethod(App.METHOD_SHOW_FS_ADS, App.VISIBLE);
        Bundle args = new Bundle();
        args.putString(App.SI_URL, guideItem.getUrl());
        // The filters come back with the list, unless the list is the favourites.
        args.putBoolean(App.KEY_VISIBLE, mUrl != null);
        MyFragment guide = new MyFragment();
        guide.setArguments(args);
        // add rather than replace keeps the list fragment and its state underneath, and the back
        // stack entry lets back remove the guide.
        getFragmentManager().beginTransaction()
                .add(R.id.frag_placeholder, guide, App.FRAG_TAG_GUIDE)
                .addToBackStack(null)
                .commit();
    }

    private View createGuideView() {
        WebView webView = new WebView(getActivity());
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        // This reads the separate WebView image preference, which defaults to App.IMAGES_SHOW.
        webView.getSettings().setLoadsImagesAutomatically(
                mPrefs.getBoolean(App.PREFS_WEBVIEW_IMAGES, App.IMAGES_SHOW));
        webView.loadUrl(getArguments().getString(App.SI_URL));
        sendMethod(App.METHOD_FILTERS_MENU, App.GONE);
        return webView;
    }

    @Override
    public void onDestroyView() {
        // When a guide closes, the filters menu returns to the visibility that openGuide stored.
        // List fragments have no arguments and send nothing.
        if (getArguments() != null) sendMethod(App.METHOD_FILTERS_MENU, getArguments().getBoolean(App.KEY_VISIBLE));
        super.onDestroyView();
    }

    // The starred guides: each guide's fields by its id, as JSON in the preferences.
    private JSONObject loadFavourites() {
        try {
            // A missing key reads as an empty object, and unparsable JSON also yields an empty
            // object instead of an error.
            return new JSONObject(mPrefs.getString(App.PREFS_FAVOURITES, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private void setFavourite(GuideItem g, boolean starred) {
        JSONObject favourites = loadFavourites();
        // Removing before putting means starring twice keeps one entry and unstarring an absent id
        // does nothing. The whole object is then rewritten.
        favourites.remove(g.getId());
        try {
            if (starred) favourites.put(g.getId(), new JSONArray(Arrays.asList(g.getId(), g.getTitle(),
                    g.getDescription(), g.getImageUrl(), g.getUrl())));
        } catch (JSONException e) {
            Log.w(MyFragment.class.getName(), e);
        }
        mPrefs.edit().putString(App.PREFS_FAVOURITES, favourites.toString()).apply();
        // In the favourites view the list reloads, so an unstarred guide disappears at once.
        if (mUrl == null) executeFavsMethod();
    }

    private class GuideAdapter extends ArrayAdapter<GuideItem> {

        GuideAdapter() {
            // The adapter is given the mGuideItems object itself, so the rows index that same
            // list.
            super(getActivity(), R.layout.item_guide, mGuideItems);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.item_guide, parent, false);
            final GuideItem guideItem = getItem(position);
            ((TextView) row.findViewById(R.id.guide_title)).setText(guideItem.getTitle());
            ((TextView) row.findViewById(R.id.guide_desc)).setText(guideItem.getDescription());

            ImageView image = (ImageView) row.findViewById(R.id.guide_image);
            // The list thumbnails follow their own preference, separate from the WebView image
            // setting.
            if (mPrefs.getBoolean(App.PREFS_LISTVIEW_IMAGES, App.IMAGES_SHOW)) {
                image.setVisibility(View.VISIBLE);
                Picasso.with(getContext()).load(guideItem.getImageUrl())
                        .placeholder(R.drawable.side_placeholder).into(image);
            } else {
                image.setVisibility(View.GONE);
            }

            CheckBox star = (CheckBox) row.findViewById(R.id.guide_star);
            // The old listener is removed before setChecked; otherwise a recycled row's listener
            // would fire and star or unstar the previous guide.
            star.setOnCheckedChangeListener(null);
            // The star state is read from the stored favourites for every row, so it stays correct
            // across reloads.
            star.setChecked(loadFavourites().has(guideItem.getId()));
            star.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setFavourite(guideItem, isChecked);
                }
            });
            return row;
        }
    }
}
