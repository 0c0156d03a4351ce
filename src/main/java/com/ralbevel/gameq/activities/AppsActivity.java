/*
 * Lists the games named in the app_names array as rows of R.layout.item_app, each topped by a
 * header picture that Picasso fetches using the id at the same index of app_ids. A tap starts
 * MainActivity with a GuideItem built from that game's id and name. The two arrays are read in
 * parallel by position, so entry i of one must belong with entry i of the other.
 */
package com.ralbevel.gameq.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralbevel.gameq.R;
import com.ralbevel.gameq.models.GuideItem;
import com.squareup.picasso.Picasso;

/**
 * Multi-app builds: the games of R.array.app_ids; a tap opens the game's guides.
 */
public class AppsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both arrays are final so the anonymous adapter and listener below can read them by
        // position.
        final String[] ids = getResources().getStringArray(R.array.app_ids);
        final String[] names = getResources().getStringArray(R.array.app_names);

        ListView list = new ListView(this);
        // The ListView is built in code and becomes the whole content view in setContentView at
        // the end, so no layout file is inflated.
        list.setAdapter(new ArrayAdapter<String>(this, R.layout.item_app, R.id.app_name, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates or reuses the row and writes names[position] into
                // R.id.app_name, so only the picture is added here.
                View row = super.getView(position, convertView, parent);
                // fit() scales the picture to the ImageView's measured size, and the same
                // placeholder also stands in when the download fails.
                Picasso.with(getContext())
                        .load("http://steamcdn-a.akamaihd.net/steam/apps/" + ids[position] + "/header.jpg")
                        .fit()
                        .placeholder(R.drawable.side_placeholder)
                        .error(R.drawable.side_placeholder)
                        .into((ImageView) row.findViewById(R.id.app_pic));
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a game's id and name are known here, so the three other GuideItem fields
                // are empty strings.
                startActivity(new Intent(AppsActivity.this, MainActivity.class)
                        .putExtra("guideItem", new GuideItem(ids[position], names[position], "", "", "")));
            }
        });
        setContentView(list);
    }
}
