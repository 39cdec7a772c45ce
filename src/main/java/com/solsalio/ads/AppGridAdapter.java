/*
 * A grid adapter that binds each AppExchange in the given list to an inflated cell with a label,
 * an image, a badge and an install button. Tapping the image or the button launches the app's
 * package through AppLauncher and then tells the listener the package name. Cells are recycled
 * through a ViewHolder kept in the view tag.
 */
package com.solsalio.ads;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.app.res.R;
import com.selnedor.lib.model.AppExchange;
import com.selnedor.lib.util.RandomUtil;

import java.util.List;

public class AppGridAdapter extends BaseAdapter {

    AppActions.OnAppClickListener listener;
    Context context;
    List<AppExchange> apps;

    /**
     * Keeps the caller's list by reference; getCount and getView read it on every call.
     */
    public AppGridAdapter(Context context, List<AppExchange> apps, AppActions.OnAppClickListener listener) {
        this.context = context;
        this.apps = apps;
        this.listener = listener;
    }

    @Override
    public final int getCount() {
        return apps.size();
    }

    @Override
    public final Object getItem(int i) {
        // Returns null for every position; items are read from apps inside getView instead.
        return null;
    }

    @Override
    public final long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final AppExchange app = apps.get(position);
        if (app != null) {
            AQuery imageLoader = new AQuery(view);
            final ViewHolder holder;
            if (view == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                view = inflater.inflate(R.layout.item_apps_grid_top, parent, false);
                holder = new ViewHolder();
                holder.label = (TextView) view.findViewById(R.id.grid_item_label);
                holder.image = (ImageView) view.findViewById(R.id.grid_item_image);
                holder.newBadge = (ImageView) view.findViewById(R.id.imageViewNew);
                holder.installButton = (Button) view.findViewById(R.id.btnInstallApp);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.label.setText(app.getName());
            // Loads the photo URL with memory and file caching, scaled to a target width of 100,
            // with a fade-in.
            imageLoader.id(holder.image).image(apps.get(position).getPhoto(),
                    true, true, 100, 0, null, AQuery.FADE_IN_FILE, 0f);

            // Listeners are set again on every bind so a recycled cell launches the app now in its
            // position, not the one it showed before.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLauncher.launch(context, app.getPackageName());
                    if (listener != null)
                        listener.onAppClick(app.getPackageName());
                }
            });

            holder.installButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLauncher.launch(context, app.getPackageName());
                    if (listener != null)
                        listener.onAppClick(app.getPackageName());
                }
            });

            // The badge is shown for an even random number and hidden for an odd one, and it is
            // drawn again on each rebind, so it can change as cells scroll.
            int rand=RandomUtil.randomInt(100);
            if (rand%2==0) {
                holder.newBadge.setVisibility(View.VISIBLE);
            } else {
                holder.newBadge.setVisibility(View.GONE);
            }
        }
        return view;
    }

    // Holds the views of one grid item
    static class ViewHolder {
        Button installButton;
        ImageView newBadge;
        ImageView image;
        TextView label;
    }

}
