/*
 * Builds and shows two popups held in static fields: the privacy notice, whose agree button
 * records consent in preferences, and a list of searched UIDs, where a tap hands the chosen UID to
 * the caller's Handler. Each init method must run before its show method, because the show method
 * uses the field that only init sets.
 */
package com.ml.saxxon.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ml.saxxon.R;

import java.util.List;

/**
 * The popup windows of the portrait screens.
 */
public class Popup4PortraitUtil {

    public static PopupWindow mShowPrivacy;
    public static PopupWindow mSerarchWindow;

    public static void initShowPrivacyWindow(final Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_privacy, null);
        // The last argument makes the popup focusable, so it takes touches and the back key while
        // it is shown.
        mShowPrivacy = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        view.findViewById(R.id.privacy_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored as the string "1", since SharedPreferencesUtil keeps every value as a
                // string, so a later check has to compare with "1".
                SharedPreferencesUtil.put(activity, "privacy_show", "1");
                mShowPrivacy.dismiss();
            }
        });
    }

    public static void showPrivacyWindow(View anchor) {
        mShowPrivacy.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    /**
     * Lists the UIDs found; a tap sends message 806 with the UID to the handler.
     */
    public static void initSearchWindow(Activity activity, final List<String> uids, final Handler handler) {
        ListView listView = new ListView(activity);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, uids));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // uids.get reads the caller's list at tap time, so that list must still match the
                // rows the adapter shows.
                handler.sendMessage(handler.obtainMessage(806, uids.get(position)));
                mSerarchWindow.dismiss();
            }
        });
        mSerarchWindow = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    public static void showSearchWindow(View anchor) {
        mSerarchWindow.showAsDropDown(anchor);
    }
}
