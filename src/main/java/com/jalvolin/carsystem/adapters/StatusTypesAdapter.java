/*
 * Renders status types as CircularProgressButtons and lets the user pick the current status. The
 * pick is stored under the preference key "selstatus_servId" and then sent to the server. On each
 * getView the stored ID decides a button's look: the matching type is shown at progress 100 with
 * no click handler, and every other type is blue at progress 0 and clickable. A click saves the
 * new ID, shows indeterminate progress, sends a local broadcast for unavailable or free, and runs
 * UpdateStatusTypeTask. Its callback deletes the stored ID on failure and then rebinds every
 * button. Choosing the unavailable tag first asks for confirmation in a yes/no dialog.
 */
package com.jalvolin.carsystem.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalvolin.carsystem.R;
import com.jalvolin.carsystem.activities.DashboardActivity;
import com.jalvolin.carsystem.asynctasks.UpdateStatusTypeTask;
import com.jalvolin.carsystem.controllers.StatusTypesController;
import com.jalvolin.carsystem.entities.Constants;
import com.jalvolin.carsystem.entities.StatusTypeItem;
import com.jalvolin.carsystem.interfaces.IActionClick;
import com.jalvolin.carsystem.interfaces.ISetStatusType;
import com.jalvolin.carsystem.utils.ACRCarSystemSettings;
import com.jalvolin.carsystem.utils.Helpers;
import com.jalvolin.carsystem.utils.circularbutton.CircularProgressButton;

import java.util.ArrayList;

// адаптер списка статусов
public class StatusTypesAdapter extends BaseAdapter
{
    /**
     * An Activity is needed for inflation, resources, preferences, broadcasts and the dialog, and
     * it is checked for DashboardActivity on logout.
     */
    private Activity context;
    private ArrayList<StatusTypeItem> statusTypes;

    public StatusTypesAdapter(Activity context, ArrayList<StatusTypeItem> statusTypes) {
        this.context = context;
        this.statusTypes = statusTypes;
    }

    @Override
    public int getCount() {
        return statusTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return statusTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the ID, so IDs are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row keeps its button's old colors, progress and listener, so every branch
        // below sets all of them again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.circularbutton_item, parent, false);
        }

        final StatusTypeItem item = statusTypes.get(position);

        final CircularProgressButton btnStatus = (CircularProgressButton) convertView.findViewById(R.id.btnStatus);
        // If the layout lacks this button, the row is returned blank.
        if (btnStatus != null) {
            btnStatus.setText(item.getName());
            // The same text is set for each button state, so the label stays the same while
            // progress moves between idle, working, complete and error.
            btnStatus.setCompleteText(item.getName());
            btnStatus.setErrorText(item.getName());
            btnStatus.setIdleText(item.getName());
            btnStatus.setTextColor(Color.BLACK);

            // -1 is the default when no status has been stored, and then no button matches as
            // selected.
            long selTypeID = ACRCarSystemSettings.getInstance().getLong(context, "selstatus_servId", -1L);
            if (selTypeID == item.getServerCarID()) {
                btnStatus.setStrokeColor(context.getResources().getColor(R.color.acr_base_color));
                btnStatus.setBackgroundColor(context.getResources().getColor(R.color.acr_base_color));
                // Removing the listener makes a tap on the current status do nothing.
                btnStatus.setOnClickListener(null);

                btnStatus.setProgress(100);
            }
            else {
                btnStatus.setStrokeColor(context.getResources().getColor(R.color.cpb_blue));
                btnStatus.setBackgroundColor(context.getResources().getColor(R.color.cpb_blue));
                btnStatus.setProgress(0);
                btnStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ///check for unavailable status!!!
                        String tagName = StatusTypesController.getInstance().getStatusTagName(item.getServerCarID());
                        // Only the unavailable tag needs confirmation. Any other status is applied
                        // at once in the else branch.
                        if (tagName.equals(Constants.STATUS_UNAVAILABLE_TAG)) {
                            //show an error dialog
                            Helpers.showErrorDialog(context, context.getString(R.string.status_update), context.getString(R.string.change_status_to_unavailable_msg),
                                    context.getString(R.string.yes), context.getString(R.string.no),
                                    new IActionClick() {
                                        @Override
                                        public void onPositiveClick() {
                                            //set to prefs
                                            ACRCarSystemSettings.getInstance().putLong(context, "selstatus_servId", item.getServerCarID());
                                            // Progress 50 in indeterminate mode keeps the button
                                            // spinning until notifyDataSetChanged rebinds it to
                                            // 100 or 0.
                                            btnStatus.setIndeterminateProgressMode(true);
                                            btnStatus.setProgress(50);
                                            //notify that the status became unavailable
                                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constants.BROADCAST_UNAVAILABLE_ACTION));
                                            //update status on a server
                                            updateStatus();
                                        }

                                        @Override
                                        public void onNegativeClick() {

                                        }
                                    });
                        }
                        else {
                            //set to prefs
                            ACRCarSystemSettings.getInstance().putLong(context, "selstatus_servId", item.getServerCarID());
                            // The preference is written before the server answers, so the rebind
                            // after success already shows this button as selected. For example,
                            // picking ID 3 stores 3, and the next getView draws button 3 at 100.
                            btnStatus.setIndeterminateProgressMode(true);
                            btnStatus.setProgress(50);

                            //notify that the status is no longer unavailable
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constants.BROADCAST_FREE_ACTION));
                            //update status on a server
                            updateStatus();
                        }
                    }
                });
            }
        }

        return convertView;
    }

    private void updateStatus() {
        //update status on a server
        UpdateStatusTypeTask updateStatusTask = new UpdateStatusTypeTask(context, true, -1, new ISetStatusType() {
            @Override
            public void onOperationStatus(boolean successOp) {
                //update status UI
                if (!successOp) {
                    // The key is deleted rather than restored, so after a failed update getView
                    // reads -1 and every button is drawn idle.
                    ACRCarSystemSettings.getInstance().delete(context, "selstatus_servId");
                }

                // Rebinding all rows moves the selected look to the stored ID and returns the
                // previously selected button to blue and clickable.
                notifyDataSetChanged();
            }

            @Override
            public void onLogoutApplication() {
                // Logout happens only when the host is a DashboardActivity; otherwise this
                // callback does nothing.
                if (context instanceof DashboardActivity) {
                    ((DashboardActivity)context).logoutApp(true);
                }
            }
        });
        // The task runs asynchronously, and the callbacks above run when it reports back.
        updateStatusTask.execute();
    }
}
