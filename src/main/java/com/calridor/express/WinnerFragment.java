/*
 * Lists winning submissions in a vertical RecyclerView and opens a detail view for a tapped one.
 * showSubmissions stores the list and rebuilds the adapter, and onCreateView also builds it from
 * whatever list is stored at that point. A tap pushes an ImageDetailFragment over the same
 * submissions onto the back stack.
 */
package com.calridor.express;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.calridor.express.SubmissionAdapters.SubmissionAdapter;
import com.calridor.webservices.model.Submission;

import io.binstream.github.demo.tw.R;

import java.util.List;

public class WinnerFragment extends Fragment implements AdapterView.OnItemClickListener {
    private List<Submission> submissions;
    private RecyclerView winnerList;
    private SubmissionAdapter adapter;
    private LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);

    public WinnerFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment WinnerFragment.
     */
    public static WinnerFragment newInstance() {
        WinnerFragment fragment = new WinnerFragment();
        return fragment;
    }

    /**
     * Builds a new SubmissionAdapter on every call, so the list shown is whatever submissions
     * holds at that moment.
     */
    private void setupList() {

        adapter = new SubmissionAdapter(getActivity(), submissions, true, true);
        adapter.setMode(1);
        adapter.setOnItemClickListener(this);
        winnerList.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));
        winnerList.setAdapter(adapter);
    }
    /**
     * Call only after onCreateView, since setupList uses winnerList.
     */
    public void showSubmissions(List<Submission> submissions){
        setSubmissions(submissions);
        setupList();
    }

    /**
     * Only stores the list; nothing changes on screen until setupList runs.
     */
    public void setSubmissions(List<Submission> submissions) {
        this.submissions = submissions;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.winner_fragment, container, false);
        winnerList = view.findViewById(R.id.winner_list);
        setupList();

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ImageDetailFragment detail = ImageDetailFragment.newInstance();
        // Passes the adapter's list rather than the field, along with the tapped position.
        detail.configure(this.adapter.getSubmissions(), 1, 1, position, true, false);

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.image_detail_fragment, detail);
        // Putting the transaction on the back stack means Back removes the detail fragment and
        // returns to this list.
        transaction.addToBackStack("detail");
        transaction.commit();
    }
}
