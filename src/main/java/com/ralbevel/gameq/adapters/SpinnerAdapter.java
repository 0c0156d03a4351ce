/*
 * A string ArrayAdapter that uses the platform's stock spinner layouts for the closed spinner and
 * for its dropdown.
 */
package com.ralbevel.gameq.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

public class SpinnerAdapter extends ArrayAdapter<String> {

    public SpinnerAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
