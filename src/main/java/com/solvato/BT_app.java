/*
 * Parses the config JSON once into a list of BT_item screens, each keeping its whole JSON object,
 * and looks screens up by itemId or nickname in list order.
 */
package com.solvato;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app as bt_config.txt describes it: a JSON object whose "screens" array holds the screens.
 */
public class BT_app {

    private ArrayList<BT_item> screens = new ArrayList<BT_item>();

    public BT_app(String configJSON) throws JSONException {
        // getJSONArray throws JSONException when "screens" is missing or not an array, so
        // construction fails instead of giving an app with no screens.
        JSONArray items = new JSONObject(configJSON).getJSONArray("screens");
        for(int i = 0; i < items.length(); i++) {
            JSONObject tmpJson = items.getJSONObject(i);
            BT_item screen = new BT_item();
            // optString gives an empty string for a missing key, so every screen's id, nickname
            // and type are non-null for the lookups below.
            screen.setItemId(tmpJson.optString("itemId"));
            screen.setItemNickname(tmpJson.optString("itemNickname"));
            screen.setItemType(tmpJson.optString("itemType"));
            screen.setJsonObject(tmpJson);
            screens.add(screen);
        }
    }

    public ArrayList<BT_item> getScreens() {
        return screens;
    }

    public BT_item getScreenDataByItemId(String itemId) {
        for(BT_item screen : screens) {
            // Matching ignores case and the first match wins, so a duplicate id resolves to the
            // earlier screen; no match gives null.
            if(screen.getItemId().equalsIgnoreCase(itemId)) {
                return screen;
            }
        }
        return null;
    }

    public BT_item getScreenDataByItemNickname(String itemNickname) {
        for(BT_item screen : screens) {
            if(screen.getItemNickname().equalsIgnoreCase(itemNickname)) {
                return screen;
            }
        }
        return null;
    }
}
