/*
 * Shows every service from the database as a row with an icon. Alongside the rows it keeps an int
 * counter for each one. A counter above zero marks the icon as selected. The counter is also
 * written into the row's text view, which is kept invisible. The click listener comes from the
 * caller and is attached to every row, and no position tag is set here. Callers read the models
 * and counters back with getModel and getCheckedState, and replace the counters in bulk with
 * setCheckedState.
 */
package quanetro.app.com.quanetro.Utilities.Adapters;

import DataBase.DatabaseHelperFactory;
import DataBase.Models.ServiceModel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;

import quanetro.app.com.quanetro.R;

public class SpecialServicesAdapter extends RecyclerView.Adapter<SpecialServicesAdapter.ServicesViewHolder> {

    private List<ServiceModel> mItems;
    /**
     * One counter per service, indexed like mItems. It is sized once, from the list read in the
     * constructor, and neither the list nor the array is rebuilt afterwards.
     */
    private int[] mChecked;
    private Context ctx;
    private View.OnClickListener mItemClickListener;

    public SpecialServicesAdapter(Context context, View.OnClickListener itemClickListener) {
        try {
            mItems = DatabaseHelperFactory.getHelper().getServiceModelDAO().getAllServices();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed read gives an empty list, and then a zero-length counter array.
            mItems = new ArrayList<ServiceModel>();
        }
        mChecked = new int[mItems.size()];
        ctx = context;
        mItemClickListener = itemClickListener;
    }

    @Override
    public ServicesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.
                from(parent.getContext()).inflate(R.layout.item_services, parent, false);
        view.setOnClickListener(mItemClickListener);
        return new ServicesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ServicesViewHolder holder, int position) {
        ServiceModel model = mItems.get(position);
        holder.img.setImageResource(ctx.getResources().getIdentifier(model.getIconName(),
                "drawable", ctx.getPackageName()));
        // For example, a counter of 2 shows the icon selected and a counter of 0 shows it
        // unselected.
        holder.img.setSelected(mChecked[position] > 0);
        // The count is written to the text view but the view is hidden; INVISIBLE keeps its space
        // in the layout.
        holder.text.setVisibility(View.INVISIBLE);
        holder.text.setText(String.valueOf(mChecked[position]));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public class ServicesViewHolder extends RecyclerView.ViewHolder {

        private ImageView img;
        private TextView text;

        public ServicesViewHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.imgServiceIcon);
            text = (TextView) itemView.findViewById(R.id.lbServiceName);
        }
    }
    /**
     * An index outside the list is caught, sent to ACRA as a silent report and turned into null,
     * so callers must check for null.
     */
    public ServiceModel getModel(int index)
    {
        try {
            return mItems.get(index);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            ACRA.getErrorReporter().handleSilentException(ex);
            return null;
        }
    }
    public int getCheckedState(int index)
    {
        // Unlike getModel, this does not guard the index; an index outside the array throws
        // ArrayIndexOutOfBoundsException.
        return mChecked[index];
    }
    /**
     * Copies as many values as both arrays hold. For example, with 3 services and checked
     * {1,0,2,5}, the counters become {1,0,2} and the 5 is dropped. A shorter input leaves the
     * later counters as they were.
     */
    public void setCheckedState(int[] checked)
    {
        for(int i = 0; i < checked.length; ++i)
        {
            if(i >= mChecked.length)
                break;
            mChecked[i] = checked[i];
        }
        // Every row is rebound, because any counter may have changed.
        notifyDataSetChanged();
    }
}
