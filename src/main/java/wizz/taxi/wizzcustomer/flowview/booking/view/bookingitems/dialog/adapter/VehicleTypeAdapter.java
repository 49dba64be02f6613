/*
 * Shows a list of vehicle types (suitcase count, passenger count, name and image) in rows inflated
 * from row_vehicle_type, with one row drawn as highlighted. The highlighted row uses the selected
 * image, colour and person/baggage icons, and every other row is drawn in dark gray. Tapping a row
 * stores its position and rebinds all rows through notifyDataSetChanged, and callers read the
 * choice back with selectedPosition. The top, bottom, left and right border views of each row are
 * switched on or off from the position's parity and the list size.
 */
package wizz.taxi.wizzcustomer.flowview.booking.view.bookingitems.dialog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.pojo.appconfig.VehicleList;

public class VehicleTypeAdapter extends RecyclerView.Adapter<VehicleTypeAdapter.ViewHolder> {

    /**
     * Held by reference, so changes the caller makes to this list appear only after a notify call.
     */
    private final ArrayList<VehicleList> resultList;
    private final Context context;
    private LayoutInflater inflater;
    /**
     * Index of the highlighted row, starting from the constructor value and replaced on each tap;
     * a value matching no position, such as -1, leaves every row unhighlighted.
     */
    private int clickedPosition;

    public VehicleTypeAdapter(Context context, ArrayList<VehicleList> resultList, int clickedPosition) {

        this.context = context;
        this.resultList = resultList;
        this.clickedPosition = clickedPosition;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_vehicle_type, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // A null list or a null entry skips binding, so the holder keeps whatever it showed when
        // it was last bound.
        if (resultList != null && resultList.get(position) != null) {
            viewHolder.tvBookingVehicleBaggage.setText(String.valueOf(resultList.get(position).getSuitcases()));
            viewHolder.tvBookingVehiclePerson.setText(resultList.get(position).getPassengers());
            viewHolder.tvBookingVehicleType.setText(resultList.get(position).getName());
            viewHolder.ivVehicleImage.setImageResource(resultList.get(position).getResIDForImage(context, false));
            // Both branches set every colour, image and icon because holders are recycled; setting
            // them only for the highlighted row would leave highlight styling on reused rows.
            if (position == clickedPosition) {
                viewHolder.ivVehicleImage.setImageResource(resultList.get(position).getResIDForImage(context, true));
                viewHolder.tvBookingVehiclePerson.setTextColor(context.getResources().getColor(R.color.colorSelectedVehicle));
                viewHolder.tvBookingVehicleType.setTextColor(context.getResources().getColor(R.color.colorSelectedVehicle));
                viewHolder.tvBookingVehicleBaggage.setTextColor(context.getResources().getColor(R.color.colorSelectedVehicle));
                viewHolder.tvBookingVehiclePerson.setCompoundDrawablesWithIntrinsicBounds(R.drawable.graphic_person_h, 0, 0, 0);
                viewHolder.tvBookingVehicleBaggage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.graphic_baggage_h, 0, 0, 0);
            } else {
                viewHolder.ivVehicleImage.setImageResource(resultList.get(position).getResIDForImage(context, false));
                viewHolder.tvBookingVehiclePerson.setTextColor(context.getResources().getColor(R.color.dark_gray));
                viewHolder.tvBookingVehicleType.setTextColor(context.getResources().getColor(R.color.dark_gray));
                viewHolder.tvBookingVehicleBaggage.setTextColor(context.getResources().getColor(R.color.dark_gray));
                viewHolder.tvBookingVehiclePerson.setCompoundDrawablesWithIntrinsicBounds(R.drawable.graphic_person, 0, 0, 0);
                viewHolder.tvBookingVehicleBaggage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.graphic_baggage, 0, 0, 0);
            }

            // The listener captures the bind-time position, which stays valid because each click
            // rebinds every row, clearing the previous highlight and drawing the new one.
            viewHolder.rlMainVehicleSelect.setOnClickListener(v -> {
                clickedPosition = position;
                notifyDataSetChanged();
            });

            // A lone item hides all four border views.
            if (position == 0 && resultList.size() == 1) {
                viewHolder.viewRight.setVisibility(View.GONE);
                viewHolder.viewTop.setVisibility(View.GONE);
                viewHolder.viewBottam.setVisibility(View.GONE);
                viewHolder.viewLeft.setVisibility(View.GONE);
            } else {

                // Even positions show the right and bottom views and odd positions show only the
                // bottom view. With 3 items, rows 0 and 2 show a right view, rows 0 and 1 keep a
                // bottom view, and row 2, the last, hides it. With 4 items every row keeps its
                // bottom view.
                switch (position % 2) {
                    case 0:
                        viewHolder.viewTop.setVisibility(View.GONE);
                        viewHolder.viewBottam.setVisibility(View.VISIBLE);
                        viewHolder.viewRight.setVisibility(View.VISIBLE);
                        viewHolder.viewLeft.setVisibility(View.GONE);
                        // With an even size the last index is odd, so in this branch only the
                        // size-2 check can match, and it leaves the bottom view visible.
                        if (resultList.size() % 2 == 0) {
                            if (position == resultList.size() - 1) {
                                viewHolder.viewBottam.setVisibility(View.GONE);
                            } else if (position == resultList.size() - 2) {
                                viewHolder.viewBottam.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // With an odd size the last index is even, so the final, unpaired item
                            // lands here and loses its bottom view.
                            if (position == resultList.size() - 1) {
                                viewHolder.viewBottam.setVisibility(View.GONE);
                            }
                        }
                        break;
                    case 1:
                        viewHolder.viewTop.setVisibility(View.GONE);
                        viewHolder.viewBottam.setVisibility(View.VISIBLE);
                        viewHolder.viewRight.setVisibility(View.GONE);
                        viewHolder.viewLeft.setVisibility(View.GONE);
                        // With an even size the last index is odd and keeps its bottom view
                        // visible; size-2 is even and so never matches in this branch.
                        if (resultList.size() % 2 == 0) {
                            if (position == resultList.size() - 1)
                                viewHolder.viewBottam.setVisibility(View.VISIBLE);
                            else if (position == resultList.size() - 2)
                                viewHolder.viewBottam.setVisibility(View.GONE);
                        } else {
                            if (position == resultList.size() - 1) {
                                viewHolder.viewBottam.setVisibility(View.GONE);
                            }
                        }
                        break;
                }
            }

        }
    }

    /**
     * Returns the last tapped index, or the constructor value if no row has been tapped.
     */
    public int selectedPosition() {
        return clickedPosition;
    }

    @Override
    public int getItemCount() {
        return resultList.size();
    }

    /**
     * Looks up the row's child views once per inflated row, so binding does not search the view
     * tree again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        final TextView tvBookingVehicleType;
        final TextView tvBookingVehiclePerson;
        final TextView tvBookingVehicleBaggage;
        final ImageView ivVehicleImage;
        final View viewTop;
        final View viewBottam;
        final View viewLeft;
        final View viewRight;
        final RelativeLayout rlMainVehicleSelect;

        private ViewHolder(View view) {
            super(view);
            tvBookingVehicleType = view.findViewById(R.id.tvBookingVehicleType);
            tvBookingVehiclePerson = view.findViewById(R.id.tvBookingVehiclePerson);
            tvBookingVehicleBaggage = view.findViewById(R.id.tvBookingVehicleBaggage);
            viewTop = view.findViewById(R.id.viewTop);
            viewBottam = view.findViewById(R.id.viewBottam);
            viewLeft = view.findViewById(R.id.viewLeft);
            viewRight = view.findViewById(R.id.viewRight);
            ivVehicleImage = view.findViewById(R.id.ivVehicleImage);
            rlMainVehicleSelect = view.findViewById(R.id.rlMainVehicleSelect);
        }
    }
}
