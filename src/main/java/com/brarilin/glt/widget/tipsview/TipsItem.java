/*
 * A selectable tag with an id and display name; TipsGroupView reads isChecked for initial styling
 * and flips it on clicks.
 */
package com.brarilin.glt.widget.tipsview;

public class TipsItem {
    public String tipName;
    public String tipId;

    public boolean isChecked = false;

    public TipsItem() {
    }

    public TipsItem(String tipId, String tipName) {
        this.tipId = tipId;
        this.tipName = tipName;
    }

    public TipsItem(String tipId, String tipName, boolean isChecked) {
        this(tipId, tipName);
        this.isChecked = isChecked;
    }
}
