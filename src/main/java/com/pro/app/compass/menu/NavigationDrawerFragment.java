/*
 * Builds a drawer panel that shows a shuffled grid of apps fetched from an ad exchange, one picked
 * app of the day, and buttons that pass store, feedback, rate, share and about actions to
 * AppLauncher. onCreateView inflates the layout, and onActivityCreated then wires its buttons and
 * starts loading, so the view must exist first. The app list is a static field shared by every
 * instance; it is filled from the network, then from saved apps, then from built-in defaults.
 * needsReload marks the defaults case so onResume tries saved apps again. The hosting activity
 * calls setUp to attach the drawer toggle, and the drawer opens by itself until the user has
 * opened it once.
 */
package com.pro.app.compass.menu;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.selnedor.lib.adapter.AppGridAdapter;
import com.androidquery.AQuery;
import com.solsalio.ads.AppLauncher;
import com.pro.app.compass.R;
import com.selnedor.lib.AppStore;
import com.selnedor.lib.Logger;
import com.selnedor.lib.api.APIServices;
import com.selnedor.lib.api.RequestCallback;
import com.selnedor.lib.api.response.ResponseAdExchange;
import com.selnedor.lib.data.AppItem;
import com.selnedor.lib.exchange.AppFilter;
import com.selnedor.lib.model.api.AdExchange;
import com.selnedor.lib.prefs.AppSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class NavigationDrawerFragment extends Fragment {

    /**
     * Static, so a list loaded once is reused by later instances in the same process, and loadApps
     * skips the network request while it is non-empty.
     */
    private static List<AppItem> apps;
    private FrameLayout rootView;
    GridView appGrid;
    AppGridAdapter appAdapter;
    private NavigationDrawerCallbacks callbacks;

    /**
     * Mirrors the "navigation_drawer_learned" preference; while it is false, setUp opens the
     * drawer automatically.
     */
    private boolean drawerLearned;
    /**
     * Set only when onCreate receives a saved state, which stops setUp from opening the drawer
     * again after the fragment is recreated.
     */
    private boolean fromSavedState;

    /**
     * Restored in onCreate and written in onSaveInstanceState; no other code here assigns it.
     */
    private int selectedPosition = 0;

    private ActionBar obtainActionBar() {
        return getActivity().getActionBar();
    }

    private android.support.v4.app.ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private View drawerView;
    //-------AppOfDay
    ImageView appOfDayImage;
    /**
     * Set by showApps to the first item after shuffling; the app-of-day image click handler reads
     * it.
     */
    AppItem appOfDay = null;
    /**
     * Set to true only when the built-in defaults were shown, which tells onResume to try saved
     * apps again.
     */
    Boolean needsReload = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here so the flag is ready before the activity calls setUp.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        drawerLearned = sp.getBoolean("navigation_drawer_learned", false);
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
            fromSavedState = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // rootView comes from onCreateView, which runs before this method, so every lookup here
        // searches the inflated drawer layout.
        rootView.findViewById(R.id.imageButtonRightMenuGift).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppLauncher.openStore(getActivity());
                    }
                });
        rootView.findViewById(R.id.imageButtonRightMenuFeedback).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AppLauncher.sendFeedback(getActivity(), "");
                    }
                });
        rootView.findViewById(R.id.imageButtonRightMenuRate).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppLauncher.openAppPage(getActivity(), getActivity().getApplicationInfo().packageName);
                    }
                });

        rootView.findViewById(R.id.imageButtonRightMenuShare).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppLauncher.shareApp(getActivity());
                    }
                });

        ImageButton about = (ImageButton) rootView.findViewById(R.id.imageButtonRightMenuAbout);
        about.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppLauncher.showAbout(getActivity(), "");
                    }
                });
        ImageButton store = (ImageButton) rootView.findViewById(R.id.imageButtonRightMenuStore);
        store.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppLauncher.openStore(getActivity());
                    }
                });

        // ---Show app of day--

        appOfDayImage = (ImageView) rootView.findViewById(R.id.imageViewAppOfDay);
        // Opens the store page of whichever app showApps last picked as the app of day.
        appOfDayImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLauncher.openAppPage(getActivity(), appOfDay.getPackageName());
            }
        });
        //--------Get Exchange list-----
        appGrid = (GridView) rootView.findViewById(R.id.gridViewMenuRightAppList);
        // Runs last because showApps uses appGrid and appOfDayImage, which are assigned above.
        loadApps();
    }


    /**
     * A non-empty cached list is shown directly. Otherwise the exchange id from AppSettings is
     * requested with 30 passed along. A good response is filtered, converted and replaces the
     * list, while an error response or a failed request goes to loadFallbackApps.
     */
    private void loadApps() {
        if (apps == null || apps.size() <= 0) {
            String exchangeId = AppSettings.getInstance(getActivity()).getExchangeLeftMenuId();
            APIServices.getAdExchange(exchangeId,
                    30, new RequestCallback() {
                        @Override
                        public void onResponse(Object response) {
                            handleExchange((ResponseAdExchange) response);
                        }

                        public void handleExchange(ResponseAdExchange exchange) {
                            // A null response and one flagged with an error take the same fallback
                            // path as a failed request.
                            if (exchange != null && !exchange.isHasError()) {
                                List<AdExchange> list = exchange.getItems();
                                Logger.log("APIServices.getAdExchange:size" + list.size());
                                list = AppFilter.filterExchangeApps(list);
                                Logger.log("APIServices.getAdExchange:size filtered" + list.size());
                                // Replaces the shared list even when filtering left it empty;
                                // toAppList then returns an empty list, and showApps hides the
                                // grid.
                                apps = toAppList(list);
                                needsReload = false;
                                showApps();
                            } else {
                                loadFallbackApps();
                            }
                        }

                        @Override
                        public void onFailure(String errorMessage, String[] errors) {
                            // A failure that arrives after the fragment left its activity has
                            // nothing to show.
                            if (!isAdded()) {
                                return;
                            }
                            // Shows the raw error text before falling back, so the grid can still
                            // fill from saved or default apps.
                            Toast
                                    .makeText(getActivity(),
                                            " errorMessage " + errorMessage, Toast.LENGTH_LONG)
                                    .show();
                            loadFallbackApps();
                        }
                    });
        } else {
            showApps();
        }

    }


    /**
     * Fallback order is saved apps, then built-in defaults. It does nothing when a list is already
     * present, so a failure after an earlier success keeps those apps, or once the fragment has
     * left its activity.
     */
    private void loadFallbackApps() {
        if (isAdded() && (apps == null || apps.size() == 0)) {
            apps = AppStore.loadSavedApps(getActivity());
            if (apps == null || apps.size() == 0) {
                apps = AppStore.loadDefaultApps(getActivity());
                // Only the defaults case sets the flag; saved apps are kept without a retry.
                needsReload = true;
            }
            showApps();
        }
    }


    /**
     * Copies five fields from each exchange entry into a new AppItem, keeping the input order;
     * null or empty input gives an empty list rather than null.
     */
    private List<AppItem> toAppList(List<AdExchange> list) {
        List<AppItem> appList = new ArrayList<AppItem>();
        if (list != null && list.size() > 0) {
            for (AdExchange adE : list) {
                AppItem model = new AppItem();
                model.setPackageName(adE.getApp_packagename());
                model.setName(adE.getApp_name());
                model.setImage(adE.getApp_image());
                model.setMessageEnglish(adE.getMessage_english());
                model.setMessageVietnam(adE.getMessage_vietnam());
                appList.add(model);
            }
        }
        return appList;
    }

    private void showApps() {
        try {
            if (apps != null && apps.size() > 0) {
                // Shuffles the shared list in place with a time-seeded Random, so each call
                // changes both the grid order and the app of day; for example [A, B, C] may become
                // [C, A, B], making C the app of day.
                Collections.shuffle(apps, new Random(System.nanoTime()));
                appOfDay = apps.get(0);
                // AQuery loads the image named by the item's image value into the app-of-day view.
                new AQuery(getActivity()).id(appOfDayImage).image(appOfDay.getImage());
                appAdapter = new AppGridAdapter(getActivity(), apps);
                appGrid.setAdapter(appAdapter);
                appGrid.setVisibility(View.VISIBLE);
            } else {
                appGrid.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (needsReload) {
            // Replaces the shared list with saved apps; if none are saved yet, the flag stays set,
            // so the next resume tries again.
            apps = AppStore.loadSavedApps(getActivity());
            if (apps.size() > 0) {
                Logger.log("menu right reload applist sucess");
                showApps();
                needsReload = false;
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container; the returned view becomes rootView for
        // onActivityCreated.
        rootView = (FrameLayout) inflater.inflate(
                R.layout.drawer_compass_slide, container,
                false);
        return rootView;
    }

    public boolean isDrawerOpen() {
        // False until setUp has run, because drawerLayout is still null before then.
        return drawerLayout != null && drawerLayout.isDrawerOpen(drawerView);
    }

    /**
     * Must be called while the fragment is attached, since it uses getActivity; fragmentId names
     * the activity view that holds the drawer content.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        drawerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
                Gravity.START);
        ActionBar actionBar = obtainActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

        }

        // takes and handles the ActionBar "Home"/"Up" button
        drawerToggle = new android.support.v4.app.ActionBarDrawerToggle(getActivity(), this.drawerLayout, R.drawable.ic_drawer,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!isAdded()) {
                    return;
                }
                // Rebuilding the menu lets onCreateOptionsMenu drop the global menu now that the
                // drawer is closed.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }

                // The first opening saves the learned flag, so later launches no longer open the
                // drawer by themselves.
                if (!drawerLearned) {
                    drawerLearned = true;
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean("navigation_drawer_learned", true).apply();
                }

                // Rebuilding the menu lets onCreateOptionsMenu add the global menu and title while
                // the drawer is open.
                getActivity().invalidateOptionsMenu();
            }
        };
        // Opens the drawer only when the user has never opened it and the fragment is not being
        // restored.
        if (!drawerLearned && !fromSavedState) {
            this.drawerLayout.openDrawer(drawerView);
        }
        // Posted so that syncState runs on a later pass of the UI thread, after the drawer layout
        // has settled, and the toggle indicator matches the drawer's open or closed state.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
        this.drawerLayout.setDrawerListener(drawerToggle);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Checks the cast at attach time and replaces the exception with a clear message when
            // the activity does not implement the interface.
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to an activity it has left.
        callbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // drawerToggle is assigned only in setUp, so this relies on setUp having run first.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The global menu and app title are shown only while the drawer is open.
        if (drawerLayout != null && isDrawerOpen()) {
            inflater.inflate(R.menu.global, menu);
            restoreActionBar();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles home/up taps first, opening or closing the drawer and consuming the
        // event.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        if (item.getItemId() == R.id.action_example) {
            Toast.makeText(getActivity(), "Example action.", Toast.LENGTH_SHORT).show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void restoreActionBar() {
        ActionBar actionBar = obtainActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
            actionBar.setTitle(R.string.app_name_v1);
        }
    }

    /**
     * Declares no methods; onAttach checks only that the host activity implements it.
     */
    public interface NavigationDrawerCallbacks {

    }

}
