/*
 * Keeps one growing list of winners that WinnerFragment shows and fills it page by page. Each
 * request appends "&start=" and the current count to the EXTRA_WINNERS address, and the reply is
 * parsed with Gson off the main thread. The page is then appended and the list's adapter notified.
 * The scroll listener asks for the next page at the current item count.
 */
package com.calridor.express;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.calridor.framework.ServerClient;
import com.calridor.utilities.AsyncUtils;
import com.calridor.webservices.model.Submission;
import com.google.gson.Gson;

import io.binstream.github.demo.tw.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A campaign's winners: WinnerFragment's list, filled page by page from the address in
 * EXTRA_WINNERS (a page is the JSON array of Submissions that starts at item start); scrolling near
 * the end loads the next page. A tapped winner opens over the list in image_detail_fragment.
 */
public class WinnersActivity extends FragmentActivity {
    public static final String EXTRA_WINNERS = "campaign.winners";

    /**
     * Handed to WinnerFragment before any page arrives, so adding to it here is what fills the
     * list on screen.
     */
    private final List<Submission> winners = new ArrayList<>();
    private RecyclerView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.winners);
        ((WinnerFragment) getSupportFragmentManager().findFragmentById(R.id.winners_list)).showSubmissions(winners);
        list = findViewById(R.id.winner_list);
        // The list is a linear one: the listener follows its layout manager, with the threshold of
        // a one-column grid.
        EndlessGridScrollListener nextPage = new EndlessGridScrollListener(new GridLayoutManager(this, 1)) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView recyclerView) {
                // totalItemsCount is the next start: after a first page of 20, the next request
                // asks from 20.
                loadPage(totalItemsCount);
            }
        };
        nextPage.setLinearLayoutManager((LinearLayoutManager) list.getLayoutManager());
        list.addOnScrollListener(nextPage);
        // The first page starts at item 0.
        loadPage(0);
    }

    /**
     * Appends the page that starts at item start; a page that cannot be had adds nothing.
     */
    private void loadPage(final int start) {
        // The extra must already hold a query string, since "&start=" is appended: an address
        // ending "?id=7" becomes "?id=7&start=20".
        final String url = getIntent().getStringExtra(EXTRA_WINNERS) + "&start=" + start;
        AsyncUtils.executeParallel(new AsyncTask<Void, Void, Submission[]>() {
            @Override
            protected Submission[] doInBackground(Void... params) {
                return new Gson().fromJson(ServerClient.downloadText(getApplicationContext(), url), Submission[].class);
            }

            @Override
            protected void onPostExecute(Submission[] page) {
                if (page != null) {
                    // Runs on the main thread; start must equal the list's size before this page,
                    // because the inserted range is reported from start.
                    winners.addAll(Arrays.asList(page));
                    list.getAdapter().notifyItemRangeInserted(start, page.length);
                }
            }
        });
    }
}
