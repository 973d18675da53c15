/*
 * Shows every service read from the database's service table as a list row. Each row has an icon
 * looked up by name among the drawable resources, and a label made of the name, the price and the
 * configured currency name. The list is read in the constructor and read again by reloadItems,
 * which then rebinds every row. A tap on a row reads the position stored in the row's tag at bind
 * time and passes it to the listener, which can turn it back into a model with getItem.
 */
package quanetro.app.com.quanetro.Utilities.Adapters;

import DataBase.DatabaseHelperFactory;
import DataBase.Models.ServiceModel;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import quanetro.app.com.quanetro.R;
import quanetro.app.com.quanetro.Utilities.Managers.SettingsManager;

public class PrefServicesRecycleViewAdapter extends RecyclerView.Adapter<PrefServicesRecycleViewAdapter.ViewHolder> implements View.OnClickListener{
    private List<ServiceModel> mItems;
    private IEditServiceListener mListener;
    public PrefServicesRecycleViewAdapter(IEditServiceListener listener)
    {
        fillItemsList();
        mListener = listener;
    }
    private void fillItemsList()
    {
        try {
            mItems = DatabaseHelperFactory.getHelper().getServiceModelDAO().getAllServices();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // If the database read fails, the list becomes empty instead of null, so getItemCount
            // and binding still work and simply show no rows.
            mItems = new ArrayList<ServiceModel>();
        }
    }
    public ServiceModel getItem(int pos)
    {
        return mItems.get(pos);
    }
    public void reloadItems()
    {
        fillItemsList();
        // Every position may now point at a different model, so the whole list is rebound rather
        // than single rows.
        notifyDataSetChanged();
    }
    @Override
    public PrefServicesRecycleViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pref_servises, parent, false);
        // This adapter is the one click listener shared by all rows; which row was tapped comes
        // from the tag written in onBindViewHolder, not from the holder.
        v.setOnClickListener(this);
        return new PrefServicesRecycleViewAdapter.ViewHolder(v);
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer position from the last bind, so it indexes mItems as it stood
        // then.
        int itemPosition = (int)v.getTag();
        mListener.editService(itemPosition);
    }

    @Override
    public void onBindViewHolder(PrefServicesRecycleViewAdapter.ViewHolder holder, int position) {
        ServiceModel model = mItems.get(position);
        // getIdentifier finds the icon by its name in this package's drawable resources and
        // returns 0 when no such name exists.
        holder.icon.setImageResource(holder.itemView.getContext().getResources().getIdentifier(model.getIconName(), "drawable", holder.itemView.getContext().getPackageName()));
        // The label is the name, one space, then the price and the currency name with no space
        // between them.
        holder.name.setText(model.getName() + " " + model.getPrice() + SettingsManager.getInstance().getCurrencyName());
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        protected ImageView icon;
        protected TextView name;

        public ViewHolder(View vi) {
            super(vi);
            icon = (ImageView) vi.findViewById(R.id.imgServiceIcon);
            name = (TextView) vi.findViewById(R.id.lbServiceName);
        }
    }
    /**
     * The listener receives a list position, not a model; getItem turns it into the model.
     */
    public interface IEditServiceListener
    {
        void editService(int pos);
    }
}
