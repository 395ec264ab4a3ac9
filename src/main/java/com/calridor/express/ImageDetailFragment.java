package com.calridor.express;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calridor.framework.ServerClient;
import com.calridor.webservices.model.Submission;
import com.squareup.picasso.Picasso;

import io.binstream.github.demo.tw.R;

import java.util.List;

/**
 * Shows one submission of a list large: its image and its author.
 */
public class ImageDetailFragment extends Fragment {
    private List<Submission> submissions;
    private int position;

    public static ImageDetailFragment newInstance() {
        return new ImageDetailFragment();
    }

    /**
     * Shows the submission at position. The modes and flags are taken as given: the detail has
     * one look.
     */
    public void configure(List<Submission> submissions, int mode, int source, int position,
                          boolean showUser, boolean showVotes) {
        this.submissions = submissions;
        this.position = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_detail, container, false);
        Submission submission = submissions.get(position);
        ((TextView) view.findViewById(R.id.detail_user)).setText(submission.userName);
        Picasso.get().load(ServerClient.serverUrl(submission.imageUrl)).into((ImageView) view.findViewById(R.id.detail_image));
        return view;
    }
}
