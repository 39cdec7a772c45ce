/*
 * Builds each cell in code: onCreateViewHolder makes a vertical LinearLayout holding a square
 * ImageView and a fixed-width TextView, and onBindViewHolder fills them from the AppExchange at
 * that position. The list and listener are kept by reference, so the caller owns the list and must
 * notify the adapter after changing it.
 */
package com.selnedor.lib.exchange;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.selnedor.lib.model.AppExchange;
import com.selnedor.lib.util.AppUtil;

import java.util.List;

/**
 * One cell per app: its icon above its name. A tap on a cell hands its app to the listener.
 */
public class AppExchangeAdapter extends RecyclerView.Adapter<AppExchangeAdapter.ViewHolder> {
	private Context context;
	private List<AppExchange> apps;
	private ItemClickListener listener;

	public interface ItemClickListener {
		public void onItemClick(AppExchange appExchange);
	}

	public AppExchangeAdapter(Context context, List<AppExchange> apps, ItemClickListener listener) {
		this.context = context;
		this.apps = apps;
		this.listener = listener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The cast drops any fraction, and the same size is used for width and height, so the icon
		// is square.
		int size = (int) AppUtil.dpToPx(48f, context);
		LinearLayout cell = new LinearLayout(context);
		cell.setOrientation(LinearLayout.VERTICAL);
		cell.setGravity(Gravity.CENTER_HORIZONTAL);
		ImageView image = new ImageView(context);
		cell.addView(image, new LinearLayout.LayoutParams(size, size));
		TextView label = new TextView(context);
		// One line only, in a 72 dp wide box, so longer names are cut off instead of widening the
		// cell.
		label.setSingleLine(true);
		cell.addView(label, new LinearLayout.LayoutParams((int) AppUtil.dpToPx(72f, context),
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return new ViewHolder(cell, image, label);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final AppExchange app = apps.get(position);
		holder.label.setText(app.getName());
		// Reloads the picture on every bind, so a recycled cell gets the new app's photo rather
		// than keeping the old one.
		new AQuery(holder.itemView).id(holder.image).image(app.getPhoto());
		// A new listener per bind captures this position's app, so a recycled cell never reports
		// the app it showed before.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Called without a null check, so the adapter must be built with a listener.
				listener.onItemClick(app);
			}
		});
	}

	@Override
	public int getItemCount() {
		return apps.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView image;
		TextView label;

		ViewHolder(View itemView, ImageView image, TextView label) {
			super(itemView);
			this.image = image;
			this.label = label;
		}
	}
}
