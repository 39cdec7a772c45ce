/*
 * Shows a horizontally scrolling strip of promoted apps inside a caller-supplied RelativeLayout,
 * with a small ad badge pinned to its top-right corner. showBanner asks AppExchangeService for the
 * promoted list, read from a local file named after the configured URL, and falls back to a
 * built-in list of five entries when that yields nothing. Tapping an item shows a short toast and
 * opens the store page for its package through AppUtil. hideBanner acts on the views from the most
 * recent showBanner call, so it does something only after showBanner.
 */
package com.selnedor.lib.exchange;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.res.R;
import com.selnedor.lib.Logger;
import com.selnedor.lib.model.AppExchange;
import com.selnedor.lib.prefs.AppConstants;
import com.selnedor.lib.util.AppUtil;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class AppExchangeBanner {
	public static String KEY_BANNER_ANIMATION = "BANNER_ANIMATION";
	public static String ANIMATION_FLIP = "ANIM_FLIP";
	public static String ANIMATION_3D = "ANIM_3D";
	public static String ANIMATION_BLINK = "ANIM_BLINK";

	public static String VIEW_TYPE_LIST = "TYPE_LIST";
	public static String VIEW_TYPE_ONE_APP = "TYPE_ONE_APP";
	private static List<AppExchange> defaultApps = new LinkedList<>();
	String tag = AppExchangeBanner.class.getSimpleName();
	RelativeLayout container;
	ImageView adIcon;
	RecyclerView recyclerView;
	private List<AppExchange> apps = null;

	JSONObject emptyJson = new JSONObject();

	/**
	 * The built-in list is loaded up front so apps is not null even before showBanner runs.
	 */
	public AppExchangeBanner() {
		this.apps = createDefaultApps();
	}

	public void showBanner(final Context context, RelativeLayout container) {
		Logger.debug(tag,
				"showBannerInLayout with app size:" + this.apps.size());

		this.container = container;
		this.recyclerView = new RecyclerView(this.container.getContext());
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

		this.recyclerView.setLayoutManager(linearLayoutManager);

		// Null category and asset name mean every active entry is kept and no bundled asset is
		// read when the local file is missing; installed packages are still dropped.
		this.apps = AppExchangeService.getAppExchanges(context,
				getAdConfigValue(context.getPackageName()), null, null);

		// An empty result, for example when every listed app is already installed, also switches
		// to the defaults, so the strip is not left blank.
		if (this.apps == null || this.apps.size() == 0) {
			this.apps = createDefaultApps();
		}

		AppExchangeAdapter adapter = new AppExchangeAdapter(context,
				this.apps, new AppExchangeAdapter.ItemClickListener() {
					@Override
					public void onItemClick(AppExchange appExchange) {
						Toast.makeText(context, "Install on Google Play now.", Toast.LENGTH_SHORT)
								.show();
						AppUtil.openMarket(context, appExchange.getPackageName());
					}
				});

		recyclerView.setAdapter(adapter);

		adIcon = new ImageView(this.container.getContext());
		adIcon.setImageResource(R.drawable.icon_ads);

		// The strip is added before the badge; RelativeLayout draws later children on top, so the
		// badge overlays the strip's corner.
		this.container.addView(this.recyclerView,
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));

		// dpToPx turns 15 dp into pixels for this screen, e.g. 30 px at a density of 2.0, cast
		// down to int.
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
				(int) AppUtil.dpToPx(15f, context), (int) AppUtil.dpToPx(15f, context));
		iconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		this.container.addView(adIcon, iconParams);
	}

	/**
	 * Returns the same configured URL for any key; getAppExchanges uses only its last path part as
	 * the local file name.
	 */
	public static String getAdConfigValue(String key) {
		return AppConstants.APP_EXCHANGE_URL;
	}

	/**
	 * Every entry is marked "active" with priority "10000", matching the status rule applied to
	 * downloaded entries; these defaults do not go through the installed-app filter.
	 */
	private List<AppExchange> createDefaultApps() {
		AppExchange pro = new AppExchange();
		pro.setName("Compass");
		pro.setCategory("tool");
		pro.setDes("");
		pro.setPackageName("com.pro.app.compass");
		pro.setStatus("active");
		pro.setPriority("10000");
		pro.setPhoto("http://apps.example/exchangeAds/ico/com_pro_app_compass.png");

		AppExchange lvn = new AppExchange();
		lvn.setName("Lich van su");
		lvn.setCategory("tool");
		lvn.setDes("");
		lvn.setPackageName("com.lich.van.nien");
		lvn.setStatus("active");
		lvn.setPriority("10000");
		lvn.setPhoto("http://apps.example/exchangeAds/ico/icon_lvn.png");

		AppExchange abox = new AppExchange();
		abox.setName("18 Smart Tools");
		abox.setCategory("tool");
		abox.setDes("");
		abox.setPackageName("com.abox.swiss.knife");
		abox.setStatus("active");
		abox.setPriority("10000");
		abox.setPhoto("http://apps.example/exchangeAds/ico/icon_abox.png");

		AppExchange altp = new AppExchange();
		altp.setName("Game Ai Là Triệu Phú 2018");
		altp.setCategory("tool");
		altp.setDes("");
		altp.setPackageName("com.gamev.thuthach.trieuphu");
		altp.setStatus("active");
		altp.setPriority("10000");
		altp.setPhoto("http://apps.example/exchangeAds/ico/icon_altp.png");

		AppExchange ibubble = new AppExchange();
		ibubble.setName("iBubble Level Free");
		ibubble.setCategory("tool");
		ibubble.setDes("");
		ibubble.setPackageName("com.abox.bubble.level");
		ibubble.setStatus("active");
		ibubble.setPriority("10000");
		ibubble.setPhoto("http://apps.example/exchangeAds/ico/icon_bub_2.png");
		List<AppExchange> list = new LinkedList<>();

		list.add(pro);
		list.add(lvn);
		list.add(abox);
		list.add(altp);
		list.add(ibubble);

		return list;
	}

	/**
	 * The null checks make this a no-op before showBanner has run; views are set to GONE, not
	 * removed, so they stay in the container.
	 */
	public void hideBanner() {
		if (recyclerView != null) {
			recyclerView.setVisibility(View.GONE);
		}
		if (adIcon != null) {
			adIcon.setVisibility(View.GONE);
		}
	}
}
