/*
 * Lists every tariff from the database's tariff table, one row each, with an icon found by name,
 * the tariff name and a longer text built by BaseTariffDescriptor. The list is read in the
 * constructor and read again by reloadItems, which then rebinds every row. Each bound row stores
 * its position as its tag, and the single click listener hands that position to
 * IEditTariffListener, which can get the model with getItem.
 */
package quanetro.app.com.quanetro.Utilities.Adapters;

import DataBase.DatabaseHelperFactory;
import DataBase.Models.TariffModel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import quanetro.app.com.quanetro.R;
import quanetro.app.com.quanetro.TaxApplication;
import quanetro.app.com.quanetro.Utilities.ConvertersAndDescriptors.BaseTariffDescriptor;
import quanetro.app.com.quanetro.Utilities.ConvertersAndDescriptors.ITariffDescriptor;

public class PrefTariffsRecycleViewAdapter extends RecyclerView.Adapter<PrefTariffsRecycleViewAdapter.ViewHolder> implements View.OnClickListener{
    private List<TariffModel> mItems;
    /**
     * Set after fillItemsList in the constructor; it stays fixed because it is final.
     */
    private final IEditTariffListener mListener;
    public PrefTariffsRecycleViewAdapter(IEditTariffListener listner)
    {
        fillItemsList();
        mListener = listner;
    }
    private void fillItemsList()
    {
        try {
            mItems = DatabaseHelperFactory.getHelper().getTariffModelDAO().getAllTariffs();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // A failed query leaves an empty list, so the adapter shows nothing instead of failing
            // on a null list.
            mItems = new ArrayList<TariffModel>();
        }
    }
    public TariffModel getItem(int pos)
    {
        return mItems.get(pos);
    }
    @Override
    public PrefTariffsRecycleViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pref_tariffs, parent, false);
        // The adapter itself handles every row tap, so the tapped row is told apart only by its
        // tag.
        v.setOnClickListener(this);
        return new PrefTariffsRecycleViewAdapter.ViewHolder(v);
    }

    @Override
    public void onClick(View v) {
        // The tag holds the position from the most recent bind, which is the index into mItems
        // that the listener expects.
        int itemPosition = (int)v.getTag();
        mListener.editTariff(itemPosition);
    }

    @Override
    public void onBindViewHolder(PrefTariffsRecycleViewAdapter.ViewHolder holder, int position) {
        Context ctx = holder.itemView.getContext();
        TariffModel currentItem = mItems.get(position);
        // A new descriptor is made for each bind from the application context and the row's model;
        // only its full description text is used.
        ITariffDescriptor descriptor = new BaseTariffDescriptor(TaxApplication.getAppContext(), currentItem);
        // An icon name that is not a drawable in this package gives identifier 0.
        holder.icon.setImageResource(ctx.getResources().getIdentifier(currentItem.getIconName(), "drawable",
                ctx.getPackageName()));
        holder.name.setText(currentItem.getName());
        // The description comes from the descriptor, and the name line comes straight from the
        // model.
        holder.description.setText(descriptor.getFullTariffDescription());
        // Without this tag, onClick could not tell which tariff was tapped.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
    class ViewHolder extends RecyclerView.ViewHolder {
        protected ImageView icon;
        protected TextView name;
        protected TextView description;

        public ViewHolder(View vi) {
            super(vi);
            icon = (ImageView) vi.findViewById(R.id.imgTariffIcon);
            name = (TextView) vi.findViewById(R.id.lbTariffName);
            description = (TextView) vi.findViewById(R.id.lbTariffDescription);
        }
    }
    public void reloadItems()
    {
        // Reloads from the database and rebinds all rows, because the positions of existing rows
        // may have moved.
        fillItemsList();
        notifyDataSetChanged();
    }
    public interface IEditTariffListener
    {
        void editTariff(int pos);
    }
}
