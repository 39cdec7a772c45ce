/*
 * Reads JSON config files from the app's assets and turns them into model lists. readAsset loads a
 * file as UTF-8 text, and the two loaders parse that text into AppExchange or AppUpdateItem
 * objects. Each loader returns a list that is left empty when the file or the keys it expects are
 * missing.
 */
package com.selnedor.lib.util;

import android.content.Context;

import com.selnedor.lib.Logger;
import com.selnedor.lib.model.AppExchange;
import com.selnedor.lib.model.AppUpdateItem;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetLoader {

    /**
     * Sizes the buffer from available() and reads once. Any IO failure is printed and gives null,
     * which callers must check for.
     */
    public static String readAsset(Context ctx, String file) {
        String json = null;
        try {
            InputStream is = ctx.getAssets().open(file);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return json;
    }
    
    /**
     * Expects an AppExchange object holding a values object whose members are entries. An entry is
     * kept only if its name is non-empty and its status equals active, ignoring case. An entry
     * whose construction throws JSONException is logged and skipped, and the loop goes on.
     */
    public static List<AppExchange> loadAppExchanges(Context ctx,String pathFileConfig) {
    	Logger.log("--------------- loadAppExchangeAsset --------------- At file: "+ pathFileConfig);
    	List<AppExchange> appExchanges = new ArrayList<AppExchange>();
    	JSONObject json, object,values;
    	try {
			String content = readAsset(ctx, pathFileConfig);
			if(content == null) return appExchanges;
			json = new JSONObject(content);
			object = json.optJSONObject("AppExchange");
			if(object == null) return appExchanges;
			
			values = object.optJSONObject("values");
			if(values == null) return appExchanges;
			
			AppExchange appExchange;
			JSONArray keys = values.names();
			if(keys == null) return appExchanges;
			for(int i = 0; i < keys.length(); i++) {
				try {
					appExchange = new AppExchange(values.optJSONObject(keys.get(i).toString()));
					if(appExchange.getName() != null 
							&& appExchange.getName().length() > 0
							&& appExchange.getStatus() != null
							&& appExchange.getStatus().equalsIgnoreCase("active")) {
						appExchanges.add(appExchange);
					}
				} catch (JSONException e) {
					Logger.logError(e);
				}
			}
		} catch (JSONException e1) {
			Logger.logError(e1);
		}
    	Logger.log("--------------- loadAppExchangeAsset --------------- list app size: "+ appExchanges.size());
    	return appExchanges;
    }
    
    /**
     * Looks up a single entry under tk_app.values, keyed by the package name with dots turned into
     * underscores: com.example.app becomes com_example_app. A missing key throws and is logged,
     * leaving the list empty; otherwise the list holds exactly one item.
     */
    public static List<AppUpdateItem> loadAppUpdateItems(Context ctx,String pathFileConfig) {
    	List<AppUpdateItem> appUpdateItems = new ArrayList<AppUpdateItem>();
    	JSONObject json, tk_app,values;
    	try {
			json = new JSONObject(readAsset(ctx, pathFileConfig));
			if(json != null) {
				tk_app = json.getJSONObject("tk_app");
				String name = ctx.getPackageName().replace('.', '_');
				values = tk_app.getJSONObject("values");
				AppUpdateItem item = new AppUpdateItem(values.getJSONObject(name));
				if(item != null) {
					appUpdateItems.add(item);
				}
			}
		} catch (JSONException e1) {
			Logger.logError(e1);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return appUpdateItems;
    }
}
