/*
 * Shows service requests as cards with an issue type, a description and a location label. A tap on
 * a card's details button is forwarded to the IRequestDetails callback passed in at construction.
 * Each bind starts a RequestItemLocationWorkerTask, which is given the location TextView and the
 * item's coordinates. The description first passes through checkForValidData, so empty text or the
 * text "null" is shown as a dash.
 */
package com.jalvolin.carsystem.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvolin.carsystem.R;
import com.jalvolin.carsystem.activities.RequestsActivity;
import com.jalvolin.carsystem.asynctasks.RequestItemLocationWorkerTask;
import com.jalvolin.carsystem.entities.RequestItem;
import com.jalvolin.carsystem.utils.circularbutton.CircularProgressButton;

import java.util.ArrayList;

public class RecViewRequestsAdapter extends RecyclerView.Adapter<RecViewRequestsAdapter.RequestViewHolder>
{
    private ArrayList<RequestItem> rqList;
    /**
     * May be null; in that case taps on the details button are ignored.
     */
    private RequestsActivity.IRequestDetails iRequestDetails;

    public RecViewRequestsAdapter(ArrayList<RequestItem> rqList, RequestsActivity.IRequestDetails iRequestDetails) {
        this.rqList = rqList;
        this.iRequestDetails = iRequestDetails;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public RequestViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.request_item_list, viewGroup, false);
        return new RequestViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RequestViewHolder rqViewHolder, final int position) {
        Context context = rqViewHolder.cv.getContext();

        // The label comes from a format string resource, and the item's type name fills its
        // placeholder.
        rqViewHolder.issue_type_card_lbl.setText(context.getString(R.string.issue_type_card_lbl, rqList.get(position).getIssueTypeName()));
        rqViewHolder.issue_description_card_lbl.setText(context.getString(R.string.issue_description_card_lbl, checkForValidData(rqList.get(position).getDescription())));

        // A new task is created and executed on every bind, including when a recycled holder is
        // bound again, and each one targets that holder's location label.
        RequestItemLocationWorkerTask rqItemLocation = new RequestItemLocationWorkerTask(context, rqViewHolder.issue_location_card_lbl, rqList.get(position).getLongitude(), rqList.get(position).getLatitude(), null);
        rqItemLocation.execute();

        rqViewHolder.btnRequestDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iRequestDetails != null) {
                    // Passes the RequestItem at the bound position to the callback, which decides
                    // how to show its details.
                    iRequestDetails.onClickRequestDetails(rqList.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return rqList.size();
    }

    /**
     * Example: null or "" gives "-" because TextUtils.isEmpty is true for both. "NULL" also gives
     * "-" because the check lowercases first. "Brakes" is returned unchanged.
     */
    private String checkForValidData(String value) {
        String result = value;

        if (TextUtils.isEmpty(result)) {
            result = "-";
        }
        else if (result.toLowerCase().equals("null")) {
            result = "-";
        }

        return result;
    }

    /**
     * Caches the card's views when the row is inflated so that binding only sets text and
     * listeners.
     */
    public static class RequestViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView issue_type_card_lbl;
        TextView issue_description_card_lbl;
        TextView issue_location_card_lbl;
        CircularProgressButton btnRequestDetails;

        RequestViewHolder(View itemView) {
            super(itemView);
            cv = (CardView)itemView.findViewById(R.id.cv);
            issue_type_card_lbl = (TextView)itemView.findViewById(R.id.issue_type_card_lbl);
            issue_description_card_lbl = (TextView)itemView.findViewById(R.id.issue_description_card_lbl);
            issue_location_card_lbl = (TextView)itemView.findViewById(R.id.issue_location_card_lbl);
            btnRequestDetails = (CircularProgressButton)itemView.findViewById(R.id.btnRequestDetails);
        }
    }
}
