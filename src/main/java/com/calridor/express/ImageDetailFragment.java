/*
 * Takes one submission out of a list and stores its author name and image address as fragment
 * arguments. onCreateView later inflates image_detail, writes the name into its text view and has
 * Picasso load the image through ServerClient.serverUrl, so configure must run before the view is
 * created.
 */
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
 * Shows one submission of a list large: its image and its author, kept in the fragment arguments
 * so that a recreated detail shows them again.
 */
public class ImageDetailFragment extends Fragment {

    public static ImageDetailFragment newInstance() {
        return new ImageDetailFragment();
    }

    /**
     * Shows the submission at position. The modes and flags are taken as given: the detail has
     * one look.
     */
    public void configure(List<Submission> submissions, int mode, int source, int position,
                          boolean showUser, boolean showVotes) {
        // Only the two strings are kept, not the Submission; position must be a valid index of
        // submissions, else List.get throws.
        Bundle arguments = new Bundle();
        arguments.putString("detail.user", submissions.get(position).userName);
        arguments.putString("detail.image", submissions.get(position).imageUrl);
        // Call before the fragment is added, as Fragment.setArguments refuses once the fragment's
        // state has been saved.
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.image_detail, container, false);
        ((TextView) view.findViewById(R.id.detail_user)).setText(getArguments().getString("detail.user"));
        // Picasso loads asynchronously, so the view is returned before the image arrives.
        Picasso.get().load(ServerClient.serverUrl(getArguments().getString("detail.image"))).into((ImageView) view.findViewById(R.id.detail_image));
        return view;
    }
}
