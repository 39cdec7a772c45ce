/*
 * Binds a list of AppItem entries to a grid of icon-and-label cells, and tapping an icon opens
 * that app's page through AppLauncher using its package name. getView inflates item_apps only when
 * no recycled cell is passed in, keeps the label and image in a ViewHolder stored as the view's
 * tag, and loads each image asynchronously with AQuery.
 */
package com.selnedor.lib.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.solsalio.ads.AppLauncher;
import com.app.res.R;
import com.selnedor.lib.data.AppItem;

import java.util.List;

public class AppGridAdapter extends BaseAdapter {
    Context context;
    List<AppItem> apps;

    public AppGridAdapter(Context context, List<AppItem> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public final int getCount() {
        return apps.size();
    }

    @Override
    public final Object getItem(int i) {
        return null;
    }

    @Override
    public final long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder vh = null;
        final AppItem item = apps.get(i);
        if (item == null)
            return view;

        AQuery loader = new AQuery(view);
        if (view == null) {
            view = ((Activity) context).getLayoutInflater().inflate(R.layout.item_apps, viewGroup, false);
            vh = new ViewHolder();
            vh.label = view.findViewById(R.id.grid_item_label);
            vh.image = (ImageView) view.findViewById(R.id.grid_item_image);
            view.setTag(vh);
        } else
            vh = (ViewHolder) view.getTag();
        vh.label.setText(item.getName());

        // The image is loaded with memory and file caching, a 100 pixel target width and a
        // fade-in. The click listener is set again on every bind, so a recycled cell opens the app
        // it now shows.
        loader.id(vh.image)
                .image(apps.get(i).getImage(), true, true, 100, 0, null, AQuery.FADE_IN_FILE, 0);

        vh.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppLauncher.openAppPage(context, item.getPackageName());
            }
        });
        return view;
    }

    static class ViewHolder {
        ImageView image;
        TextView label;
    }

}
