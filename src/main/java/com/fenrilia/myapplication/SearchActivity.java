/*
 * Sets up the search screen: a two-column grid of results, a text field and a search button.
 * results is the list MovieAdapter displays, so whatever fills it and notifies the adapter updates
 * the grid. onCreate also starts the shared search index loading, so it is ready sooner for the
 * search button and the keyboard action listeners.
 */
package com.fenrilia.myapplication;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class SearchActivity extends AppCompatActivity {

    public EditText searchInput;
    public ImageView searchButton;
    public RecyclerView resultsView;
    public MovieAdapter adapter;
    /**
     * Shared with the adapter instead of copied, so both always see the same entries.
     */
    public ArrayList results;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // The layout brings its own search bar, so the action bar is hidden when the theme
        // provides one.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        searchInput = findViewById(R.id.searchInput);
        searchButton = findViewById(R.id.searchButton);
        resultsView = findViewById(R.id.searchResultsView);

        // Two columns, so movie cards appear in pairs.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        resultsView.setLayoutManager(layoutManager);
        // Focuses the input so the user can type without tapping it first.
        searchInput.requestFocus();

        results = new ArrayList();
        adapter = new MovieAdapter(results, new MovieClickCallback(this, 2));
        resultsView.setAdapter(adapter);

        getApplicationContext();
        // 确保搜索索引已开始加载
        synchronized (SearchDataManager.class) {
            // ensureLoaded is static synchronized on the same class monitor, and Java locks are
            // reentrant, so the outer block simply holds that lock around the call.
            SearchDataManager.ensureLoaded();
        }

        // The button and the keyboard's editor action are wired to separate listener classes,
        // which both receive this activity.
        searchButton.setOnClickListener(new ActionClickListener(this, 2));
        searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));
    }

}
