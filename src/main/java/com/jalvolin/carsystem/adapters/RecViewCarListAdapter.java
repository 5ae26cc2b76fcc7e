/*
 * Shows a list of cars as cards and lets the user toggle a car's selection by tapping its card,
 * keyed by the car's server ID rather than its row. The selection array comes from
 * SelectedCarsController at construction, and each toggle writes the change to both that array and
 * the controller. Binding reads the array to pick the base or the selected card color. A tap
 * toggles the car and then asks RecyclerView to rebind only that row, so the new color appears at
 * once.
 */
package com.jalvolin.carsystem.adapters;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvolin.carsystem.R;
import com.jalvolin.carsystem.controllers.SelectedCarsController;
import com.jalvolin.carsystem.entities.CarItem;

import java.util.ArrayList;
import java.util.List;

//риклу вю карт лист адаптер
public class RecViewCarListAdapter extends RecyclerView.Adapter<RecViewCarListAdapter.CarViewHolder>
{
    /**
     * Held by reference: getItemCount and binding read this list directly, so outside changes show
     * only after a notify call.
     */
    private ArrayList<CarItem> carList;
    /**
     * Keys are server car IDs, not adapter positions, and a present key means selected. For
     * example, tapping the car with server ID 42 in row 0 stores key 42.
     */
    private SparseBooleanArray selectedItems;

    public RecViewCarListAdapter(ArrayList<CarItem> carList) {
        this.carList = carList;
        // Starts from whatever the controller holds, so cars already selected there are colored as
        // selected on first bind.
        selectedItems = SelectedCarsController.getInstance().getSelectedCars();
    }

    /**
     * carId is the server car ID from the click handler. The local array and
     * the controller are updated together, so both always add or both remove the same key.
     */
    public void toggleSelection(int carId) {
        if (selectedItems.get(carId, false)) {
            selectedItems.delete(carId);
            SelectedCarsController.getInstance().deleteSelectedCarById(carId);
        }
        else {
            selectedItems.put(carId, true);
            SelectedCarsController.getInstance().addSelectedCarItem(carId);
        }
    }

    public void clearSelections() {
        // Only the local array is cleared here and the controller is not called. The full rebind
        // then resets every card to the base color.
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    public List<Integer> getSelectedItems() {
        // Returns server car IDs, not positions, in the ascending key order that
        // SparseBooleanArray keeps.
        List<Integer> items = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public CarViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.car_item_list, viewGroup, false);
        return new CarViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final CarViewHolder carViewHolder, final int position) {
        carViewHolder.car_typename.setText(carList.get(position).getTypeName());
        carViewHolder.car_number.setText(carList.get(position).getNumber());
        carViewHolder.car_description.setText(carList.get(position).getDescription());

        if (TextUtils.isEmpty(carList.get(position).getUrl())) {
            carViewHolder.car_photo.setImageResource(R.mipmap.car_general_icon);
        }
        else {
            carViewHolder.car_photo.setImageResource(R.mipmap.car_general_icon);
        }

        if (selectedItems == null) {
            carViewHolder.cv.setCardBackgroundColor(carViewHolder.cv.getContext().getResources().getColor(R.color.acr_base_color));
        }
        else {
            // A negative index means the car's server ID is absent from the selection.
            if (selectedItems.indexOfKey(carList.get(position).getServerCarID()) < 0) {
                carViewHolder.cv.setCardBackgroundColor(carViewHolder.cv.getContext().getResources().getColor(R.color.acr_base_color));
            }
            else {
                carViewHolder.cv.setCardBackgroundColor(carViewHolder.cv.getContext().getResources().getColor(R.color.selected_car_item_color));
            }
        }

        carViewHolder.cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling by server ID makes the selection follow the car rather than the row it
                // happens to occupy.
                int carId = carList.get(position).getServerCarID();
                toggleSelection(carId);

                // notifyItemChanged makes RecyclerView call onBindViewHolder again for this row,
                // and that call recolors the card from the updated selection.
                int pos = carViewHolder.getAdapterPosition();
                notifyItemChanged(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return carList.size();
    }

    /**
     * Holds the row's views, looked up once per inflated layout, so rebinding a recycled row does
     * no findViewById calls.
     */
    public static class CarViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView car_number;
        TextView car_typename;
        TextView car_description;
        ImageView car_photo;
        ImageView car_selection_item;

        CarViewHolder(View itemView) {
            super(itemView);
            cv = (CardView)itemView.findViewById(R.id.cv);
            car_number = (TextView)itemView.findViewById(R.id.car_number);
            car_typename = (TextView)itemView.findViewById(R.id.car_typename);
            car_description = (TextView)itemView.findViewById(R.id.car_description);
            car_photo = (ImageView)itemView.findViewById(R.id.car_photo);
            car_selection_item = (ImageView)itemView.findViewById(R.id.car_selection_item);
        }
    }
}
