/*
 * Shows an exit confirmation dialog that can also list other apps from an ad exchange in a grid.
 * show builds the dialog and wires its buttons. When the network is available and
 * AppExchangeService allows it, loadExchangeApps fills the grid from the held static list, from an
 * APIServices request or, on failure, from saved or bundled apps. showApps then shuffles the list
 * into an AppGridAdapter.
 */
package com.selnedor.lib.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.solsalio.ads.AppLauncher;
import com.app.res.R;
import com.selnedor.lib.AppStore;
import com.selnedor.lib.Logger;
import com.selnedor.lib.adapter.AppGridAdapter;
import com.selnedor.lib.api.APIServices;
import com.selnedor.lib.api.RequestCallback;
import com.selnedor.lib.api.response.ResponseAdExchange;
import com.selnedor.lib.data.AppItem;
import com.selnedor.lib.exchange.AppExchangeService;
import com.selnedor.lib.exchange.AppFilter;
import com.selnedor.lib.model.api.AdExchange;
import com.selnedor.lib.prefs.AppSettings;
import com.selnedor.lib.util.AppUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * All state is static. Each show replaces the context and views, while the app list survives
 * across dialogs.
 */
public class ExitAppDialog {
    static Context context;
    static GridView gridView;
    static TextView messageView;
    private static List<AppItem> apps = null;
    static String language = Locale.getDefault().getLanguage();

    /**
     * ctx must be an Activity, because the confirm button and the error path cast it in order to
     * finish it. titleE and messageE replace the default title and message only when they are
     * non-empty and the network is available.
     */
    public static void show(Context ctx, String titleE, String messageE) {
        try {

            context = ctx;
            boolean netWork = AppUtil.isNetworkAvailable(context);

            final Dialog dialog = new Dialog(context, R.style.DialogSlideAnim);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.dialog_exit_app_lib);
            Button bt = (Button) dialog.findViewById(R.id.dialog_confim_back);
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            bt = (Button) dialog.findViewById(R.id.dialog_confim_oke);
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming dismisses the dialog, finishes the activity and ends the whole
                    // process with System.exit(0).
                    dialog.dismiss();
                    ((Activity) context).finish();
                    System.exit(0);
                }
            });

            Button button = (Button) dialog
                    .findViewById(R.id.dialog_confim_moreapp);
            TextView title = (TextView) dialog.findViewById(R.id.ExitTitle);
            messageView = (TextView) dialog.findViewById(R.id.textViewMessage);
            gridView = (GridView) dialog.findViewById(R.id.grid);

            messageView.setText(R.string.confirm_exit_app);

            // Offline, the more-apps button and the grid are hidden, and the default message
            // stays.
            if (netWork) {
                // The more-apps button opens the host app's own store page, found by its package
                // name.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        AppLauncher.openAppPage(context, context.getPackageName());
                    }
                });

                if (titleE != null && titleE.length() > 0) {
                    title.setText(titleE);
                }
                if (messageE != null && messageE.length() > 0) {
                    messageView.setText(messageE);
                }
                AppExchangeService appExchangeService = new AppExchangeService(context);
                // When the exchange service does not allow showing apps on back, the grid and
                // more-apps button are hidden and the default message is restored, even if
                // messageE was set.
                if (appExchangeService.canShowOnBack()) {
                    loadExchangeApps();
                } else {
                    gridView.setVisibility(View.GONE);
                    button.setVisibility(View.GONE);
                    messageView.setText(R.string.confirm_exit_app);
                }
            } else {
                button.setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
            }

            dialog.show();
        } catch (Exception ex) {
            Logger.logError(ex.toString());
            try {
                ((Activity) context).finish();
            } catch (Exception ex1) {
                Logger.logError(ex1.toString());
            }
        }
    }

    private static void loadExchangeApps() {
        // A list kept from an earlier dialog is reused without a request. Otherwise apps are
        // requested for the configured exit exchange id.
        if (apps != null && apps.size() > 0) {
            showApps();
        } else {
            String exchangeId = AppSettings.getInstance(context).getExchangeExitId();
            APIServices.getAdExchange(exchangeId, 30, new RequestCallback() {
                @Override
                public void onResponse(Object object) {
                    onExchangeResponse((ResponseAdExchange) object);
                }

                @Override
                public void onFailure(String errorMessage, String[] errors) {
                    // A failed request shows its error text as a toast before falling back to
                    // local apps.
                    Toast.makeText(context, " errorMessage " + errorMessage, Toast.LENGTH_LONG).show();
                    loadFallbackApps();
                }
            });
        }
    }

    /**
     * A null or error response falls back to local apps. Otherwise the items pass through
     * AppFilter.filterExchangeApps, are converted and replace the static list before the grid is
     * shown.
     */
    public static void onExchangeResponse(ResponseAdExchange response) {
        if (response == null || response.isHasError()) {
            loadFallbackApps();
        } else {
            List<AdExchange> fetchApps = response.getItems();
            Logger.log("APIServices.getAdExchange:size" + fetchApps.size());
            List<AdExchange> filteredApps = AppFilter.filterExchangeApps(fetchApps);
            Logger.log("APIServices.getAdExchange:size filtered" + filteredApps.size());
            apps = convertExchange(filteredApps);
            showApps();
        }
    }

    private static void loadFallbackApps() {
        // Does nothing when a list is already held. Saved apps are tried before the bundled
        // defaults, and whichever is used then passes through filterAdItems.
        if (apps == null || apps.size() == 0) {
            apps = new ArrayList<>();
            apps = AppStore.loadSavedApps(context);
            if (apps == null || apps.size() == 0) {
                apps = AppStore.loadDefaultApps(context);
            }
            // Fallback lists go through filterAdItems, while responses go through filterExchangeApps.
            apps = AppFilter.filterAdItems(apps);
            showApps();
        }
    }

    /**
     * Copies the package name, name, image and both message fields from each exchange entry. Null
     * or empty input gives an empty list.
     */
    private static List<AppItem> convertExchange(List<AdExchange> fetchApps) {
        List<AppItem> allApps = new ArrayList<>();
        if (fetchApps == null || fetchApps.size() <= 0) return allApps;
        for (AdExchange app : fetchApps) {
            AppItem item = new AppItem();
            item.setPackageName(app.getApp_packagename());
            item.setName(app.getApp_name());
            item.setImage(app.getApp_image());
            item.setMessageEnglish(app.getMessage_english());
            item.setMessageVietnam(app.getMessage_vietnam());
            allApps.add(item);
        }

        return allApps;
    }

    private static void showApps() {
        try {
            if (apps != null && apps.size() > 0) {
                // Shuffles the static list itself with a nanoTime seed, so the order changes on
                // every show. An empty list hides the grid and restores the default message
                // instead.
                Collections.shuffle(apps, new Random(System.nanoTime()));
                gridView.setAdapter(new AppGridAdapter(context, apps));
            } else {
                gridView.setVisibility(View.GONE);
                messageView.setText(R.string.confirm_exit_app);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

}
