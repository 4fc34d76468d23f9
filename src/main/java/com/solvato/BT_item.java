/*
 * Plain holder for one config item: id, type and nickname start empty and index at 0, plus the
 * item's JSON object, from which its other properties are read.
 */
package com.solvato;

import org.json.JSONObject;

/**
 * One item of the app: a screen of bt_config.txt, an element of a screen or a row of a table.
 */
public class BT_item {

    private String itemId = "";
    private String itemType = "";
    private String itemNickname = "";
    private int itemIndex = 0;
    /**
     * Null until setJsonObject; BT_strings.getJsonPropertyValue treats a null object as having no
     * properties, so reads then give their defaults.
     */
    private JSONObject jsonObject = null;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getItemNickname() {
        return itemNickname;
    }

    public void setItemNickname(String itemNickname) {
        this.itemNickname = itemNickname;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }
}
