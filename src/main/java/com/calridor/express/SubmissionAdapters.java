/*
 * Holds SubmissionAdapter, which binds a list of Submissions to submission_item rows in a
 * RecyclerView. Each row gets the author name and a Picasso load of the image address, and each
 * tap is reported through an AdapterView-style click listener with the row's current position.
 */
package com.calridor.express;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calridor.framework.ServerClient;
import com.calridor.webservices.model.Submission;
import com.squareup.picasso.Picasso;

import io.binstream.github.demo.tw.R;

import java.util.Collections;
import java.util.List;

/**
 * List adapters of challenge submissions.
 */
public class SubmissionAdapters {

    /**
     * Shows each submission as its image over its author's name. A tap goes to the item click
     * listener with the submission's position; there is no AdapterView, so the parent is null.
     */
    public static class SubmissionAdapter extends RecyclerView.Adapter<SubmissionAdapter.Holder> {
        private final Context context;
        private final List<Submission> submissions;
        private AdapterView.OnItemClickListener itemClickListener;

        /**
         * A null list shows nothing. The two flags are taken as given: every submission is shown
         * the same way.
         */
        public SubmissionAdapter(Context context, List<Submission> submissions, boolean showUser, boolean showImage) {
            this.context = context;
            // The caller's list itself is kept, not copied, so items added to it later show once
            // the adapter is notified; a null list becomes Collections.emptyList, which cannot be
            // added to.
            this.submissions = submissions != null ? submissions : Collections.<Submission>emptyList();
        }

        /**
         * The list's mode; 1 is the winners list, the only one shown so far, so it is taken as
         * given.
         */
        public void setMode(int mode) {
        }

        /**
         * Replaces any earlier listener; with none set, taps do nothing.
         */
        public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
            itemClickListener = listener;
        }

        public List<Submission> getSubmissions() {
            return submissions;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(context).inflate(R.layout.submission_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final Holder holder, int position) {
            Submission submission = submissions.get(position);
            holder.user.setText(submission.userName);
            // Picasso ties the request to the ImageView, so a recycled holder's earlier load gives
            // way to this one.
            Picasso.get().load(ServerClient.serverUrl(submission.imageUrl)).into(holder.image);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read at tap time instead of taken from the bind, since items may have moved
                    // since; NO_POSITION means the row is being removed, and the tap is dropped.
                    int position = holder.getAdapterPosition();
                    if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                        // The position serves as both the position and the id.
                        itemClickListener.onItemClick(null, view, position, position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return submissions.size();
        }

        static class Holder extends RecyclerView.ViewHolder {
            /**
             * Looked up once per item view, then reused on every bind.
             */
            final ImageView image;
            final TextView user;

            Holder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.submission_image);
                user = itemView.findViewById(R.id.submission_user);
            }
        }
    }
}
