/*
 * Shows saved addresses in one list that keeps favourites at the top, then a header whose text is
 * "false" followed by the other addresses; a header with text "true" is always hidden. Starring a
 * row moves it to index 0. Unstarring moves it just below the "false" header, appending that
 * header first if none exists. Star changes are written through the application's address SQL
 * helper. The edit icon starts FavouriteEditActivity for a result, and updateHolder and deleteItem
 * read the same "addressBean" and "position" extras back from the returned Intent.
 */
package wizz.taxi.wizzcustomer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import wizz.taxi.wizzcustomer.R;
import wizz.taxi.wizzcustomer.activity.favourite.FavouriteEditActivity;
import wizz.taxi.wizzcustomer.application.MyApplication;
import wizz.taxi.wizzcustomer.flowview.booking.helper.SavedAddressesHelper;
import wizz.taxi.wizzcustomer.pojo.address.Address;
import wizz.taxi.wizzcustomer.util.StringUtils;

/**
 * Recycler view adapter for favourite and recent addresses
 */
public class FavouriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Request code passed to startActivityForResult when the edit screen is opened.
     */
    private final int FAVOURITE_ACTIVITY = 101;
    /**
     * Replaced by the constructor with the caller's list, which is then reordered in place by add
     * and remove, so the caller's list must be mutable.
     */
    private List<ListItem> listItems = Collections.emptyList();
    private SavedAddressesHelper.OnAddressClicked onClickListener;

    public FavouriteAdapter(List<ListItem> listItems) {

        this.listItems = listItems;

    }

    /**
     * Applies an edit result. The row at the "position" extra (0 if absent) is removed, and a new
     * FavouriteItem for the returned Address is inserted according to its favourite flag: at index
     * 0 for a favourite, or right after the "false" header otherwise. Unlike the star click, this
     * does not write to the address SQL helper. A null Intent does nothing.
     */
    public void updateHolder(Intent data) {

        if (data != null) {

            Address address = (Address) data.getSerializableExtra("addressBean");

            int position = data.getIntExtra("position", 0);

            FavouriteItem item = new FavouriteItem(address);

            if (address.isFavourite()) {

                address.setFavourite(true);

                listItems.remove(position);

                listItems.add(0, item);

            } else {

                address.setFavourite(false);

                listItems.remove(position);

                // Example: unfavouriting A in [header "true", A] leaves [header "true"]. No
                // "false" header exists, so one is appended at index 1, and A goes in at index 2.
                if (getPositionOfRecentHeader() == -1) {

                    HeaderItem recentHeaderItem = new HeaderItem("false");
                    listItems.add(listItems.size(), recentHeaderItem);

                }

                listItems.add(getPositionOfRecentHeader() + 1, item);

            }

            notifyDataSetChanged();

        }

    }

    /**
     * Removes the row at the "position" extra (0 if absent) and redraws the whole list. A null
     * Intent does nothing.
     */
    public void deleteItem(Intent data) {

        if (data != null) {

            int position = data.getIntExtra("position", 0);

            listItems.remove(position);

            notifyDataSetChanged();

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {

            // address row
            case ListItem.TYPE_EVENT: {

                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_favourite, null);

                return new MyViewHolder(v);

            }
            // header row
            case ListItem.TYPE_HEADER: {

                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_favourite_header, null);

                return new HeaderHolder(v);

            }
            default:
                throw new IllegalStateException("unsupported item type");

        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder _holder, int position) {

        int viewType = getItemViewType(position);

        switch (viewType) {

            case ListItem.TYPE_HEADER: {

                HeaderItem item = (HeaderItem) listItems.get(position);

                HeaderHolder holder = (HeaderHolder) _holder;

                // The "true" header is always hidden. The "false" header is shown only when at
                // least one row follows it, so an empty lower section shows no heading.
                if (item.getHeader().equals("true")) {

                    holder.tvFavouriteHeader.setVisibility(View.GONE);

                } else {

                    if (position + 1 == listItems.size()) {

                        holder.tvFavouriteHeader.setVisibility(View.GONE);

                    } else {

                        holder.tvFavouriteHeader.setVisibility(View.VISIBLE);

                    }

                }
                break;

            }
            case ListItem.TYPE_EVENT: {

                FavouriteItem item = (FavouriteItem) listItems.get(position);

                MyViewHolder holder = (MyViewHolder) _holder;

                // With a non-empty alias, the alias is the title and the full address the
                // subtitle. Otherwise the two address lines take those places.
                if (((item.getAddress().getAlias() != null)) && (!StringUtils.isNullOrEmpty(item.getAddress().getAlias()))) {

                    holder.addressAlias.setText(item.getAddress().getAlias());
                    holder.addressMain.setText(item.getAddress().getFullAddress());

                } else {

                    holder.addressAlias.setText(item.getAddress().getAddressLine1());
                    holder.addressMain.setText(item.getAddress().getAddressLine2());

                }

                // The check state is set from the model on every bind, so a recycled checkbox
                // never keeps the previous row's state.
                if (item.getAddress().isFavourite()) {

                    holder.chkFavouriteStar.setChecked(true);

                } else {

                    holder.chkFavouriteStar.setChecked(false);

                }

                // The click reads the item again at the bind-time position, and the view's context
                // must be an Activity for startActivityForResult. The extras put in here are the
                // ones updateHolder and deleteItem read back.
                holder.ivFavouriteEdit.setOnClickListener(view -> {

                    Bundle args = new Bundle();
                    args.putSerializable("addressBean", ((FavouriteItem) listItems.get(position)).getAddress());
                    args.putInt("position", position);
                    ((Activity) view.getContext()).startActivityForResult(new Intent(view.getContext(), FavouriteEditActivity.class).putExtras(args), FAVOURITE_ACTIVITY);

                });

                // The tag carries the Address from the item's getAddress(), so the click below
                // changes that same object.
                holder.chkFavouriteStar.setTag(item.getAddress());

                holder.chkFavouriteStar.setOnClickListener(view -> {

                    Address address = (Address) view.getTag();

                    // The CheckBox has already toggled when onClick runs, so isChecked() gives the
                    // new state. Example: with [A, B, header "false", C], starring C at 3 gives
                    // [C, A, B, header "false"]. Unstarring A at 0 in the original list gives [B,
                    // header "false", A, C].
                    if (holder.chkFavouriteStar.isChecked()) {

                        address.setFavourite(true);

                        ListItem menuItem = listItems.get(position);

                        listItems.remove(position);

                        listItems.add(0, menuItem);


                    } else {

                        address.setFavourite(false);

                        ListItem menuItem = listItems.get(position);

                        listItems.remove(position);

                        if (getPositionOfRecentHeader() == -1) {

                            HeaderItem recentHeaderItem = new HeaderItem("false");
                            listItems.add(listItems.size(), recentHeaderItem);

                        }

                        listItems.add((getPositionOfRecentHeader() + 1), menuItem);

                    }

                    // notifyDataSetChanged rebinds every row, so the positions captured by the
                    // listeners are refreshed after the move, before the next click.
                    notifyDataSetChanged();
                    // Persists the new favourite flag after the list has been rearranged.
                    MyApplication.getInstance().getAddressSQLHelper().updateAddress(address);

                });
                break;

            }
            // Unknown types bind nothing here, while onCreateViewHolder throws for them.
            default:
                break;

        }

    }


    /**
     * Scans in order for the first header whose text is "false" and returns -1 when there is none.
     * Callers use -1 to append such a header before inserting below it.
     */
    private int getPositionOfRecentHeader() {

        for (int i = 0; i < listItems.size(); i++) {

            if (listItems.get(i).getType() == ListItem.TYPE_HEADER) {

                if (((HeaderItem) listItems.get(i)).getHeader().equals("false")) {

                    return i;

                }

            }

        }

        return -1;

    }

    @Override
    public int getItemViewType(int position) {

        return listItems.get(position).getType();

    }

    @Override
    public int getItemCount() {

        return listItems.size();

    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private final ImageView ivFavouriteEdit;
        private final CheckBox chkFavouriteStar;
        final TextView addressAlias;
        final TextView addressMain;

        MyViewHolder(final View itemView) {

            super(itemView);

            this.addressAlias = itemView.findViewById(R.id.addressAlias);
            this.addressMain = itemView.findViewById(R.id.addressMain);
            this.ivFavouriteEdit = itemView.findViewById(R.id.ivFavouriteEdit);
            this.chkFavouriteStar = itemView.findViewById(R.id.chkFavouriteStar);

        }

    }

    class HeaderHolder extends RecyclerView.ViewHolder {

        final TextView tvFavouriteHeader;

        HeaderHolder(final View itemView) {

            super(itemView);

            this.tvFavouriteHeader = itemView.findViewById(R.id.tvFavouriteHeader);

        }

    }

}
