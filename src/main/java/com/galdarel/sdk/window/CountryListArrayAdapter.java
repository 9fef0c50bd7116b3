/*
 * Renders each country string as one single-line black TextView sized from the given text size.
 * Resource id 0 is passed to ArrayAdapter because getView builds the rows itself.
 */
package com.galdarel.sdk.window;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 地区下拉列表，每行一个 TextView
 */
public class CountryListArrayAdapter extends ArrayAdapter<String> {

    private Activity mActivity;
    private float textSize;

    public CountryListArrayAdapter(Activity activity, float textSize,
                                   ArrayList<String> countrys) {
        super(activity, 0, countrys);
        this.mActivity = activity;
        this.textSize = textSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView only when it is already a TextView, and resets every property so a
        // recycled row keeps nothing from its old item. Padding is a third of the text size: 36 px
        // text gives 12 px above and below.
        TextView row = convertView instanceof TextView ? (TextView) convertView
                : new TextView(mActivity);
        row.setText(getItem(position));
        row.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        row.setTextColor(Color.BLACK);
        row.setSingleLine(true);
        row.setPadding(0, (int) (textSize / 3), 0, (int) (textSize / 3));
        return row;
    }
}
