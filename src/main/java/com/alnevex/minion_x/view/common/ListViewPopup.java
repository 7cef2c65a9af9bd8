package com.alnevex.minion_x.view.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alnevex.minion_x.R;

/**
 * ListViewPopup
 * Shows the "ITEMS" strings as a list. A pick returns RESULT_OK with the item's text as
 * "SELECTED_VALUE" and its index as "POSITION"; Back returns RESULT_CANCELED.
 */
public class ListViewPopup extends Activity implements AdapterView.OnItemClickListener {

    private String[] items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_view_popup);

        // ITEMS must be present: both the adapter and onItemClick read this array.
        items = getIntent().getStringArrayExtra("ITEMS");

        ListView listView = (ListView) findViewById(R.id.popupListView);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.putExtra("SELECTED_VALUE", items[position]);
        // With an ArrayAdapter and no header rows, position is the index into items.
        intent.putExtra("POSITION", position);
        setResult(RESULT_OK, intent);
        finish();
    }
}
