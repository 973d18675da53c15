/*
 * Shows trip statistics as a tree that folds open and shut: months contain shifts, and shifts
 * contain single trips, all read from the trip table. The constructor builds the TreeItem tree and
 * numbers every node depth-first through each item's Index. It takes the open or closed state from
 * an optional array, which getOpenState can produce. After every change to the tree (build,
 * toggle, edit, delete), byPassingTheDeep is called before the rows are read again. After that,
 * getItem(position) and size() map list rows to nodes. Row taps toggle nodes. The edit and delete
 * icons open dialogs through the fragment manager, and those dialogs are given the position and
 * ids that editItem and deleteItem take.
 */
package quanetro.app.com.quanetro.Utilities.Adapters;

import DataBase.DatabaseHelperFactory;
import DataBase.Items.TripBaseItem;
import DataBase.Items.TripInMonthItem;
import DataBase.Items.TripInShiftItem;
import DataBase.Items.TripSingleItem;

import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import quanetro.app.com.quanetro.Dialogs.DeleteStatisticItemQuestionDialog;
import quanetro.app.com.quanetro.Dialogs.DiscountDialog;
import quanetro.app.com.quanetro.R;
import quanetro.app.com.quanetro.TaxApplication;
import quanetro.app.com.quanetro.Utilities.Managers.Base.LocalizationManager;
import quanetro.app.com.quanetro.Utilities.Managers.SettingsManager;
import quanetro.app.com.quanetro.Utilities.Types.TreeItem;
import quanetro.app.com.quanetro.Utilities.Types.TripItemType;

public class StatisticRecyclerViewAdapter extends RecyclerView.Adapter<StatisticRecyclerViewAdapter.ViewHolder>
        implements View.OnClickListener {

    /**
     * The root node; it is never shown itself, and its children are the month nodes.
     */
    TreeItem mTreeItems;
    private FragmentManager mFragmentManager;
    /**
     * These formats, and the currency and distance names below, are read once when the adapter is
     * created, so a later locale or settings change shows only in a new adapter.
     */
    private final SimpleDateFormat monthBlockFormat = new SimpleDateFormat("MM yyyy", LocalizationManager.getLocale());
    private final SimpleDateFormat dayBlockFormat = new SimpleDateFormat("dd MMM", LocalizationManager.getLocale());
    private final SimpleDateFormat finishTimeFormat = new SimpleDateFormat("HH:mm", LocalizationManager.getLocale());
    private final SimpleDateFormat fullTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", LocalizationManager.getLocale());
    private final String currencyName = SettingsManager.getInstance().getCurrencyName();
    private final String distanceUnitName = SettingsManager.getInstance().getUnitOfDistanceName();

    public StatisticRecyclerViewAdapter()
    {
        // With no saved state, every node keeps the open value that TreeItem gives it.
        this(null);
    }
    /**
     * startOpenState is read in the same depth-first order used to number items here, so it must
     * come from getOpenState on the same data or the indexes will not line up. Nodes past its end
     * keep their default state.
     */
    public StatisticRecyclerViewAdapter(boolean[] startOpenState)
    {
        try {
            // One query for the months, then one for each month's shifts and one for each shift's
            // trips, so building costs 1 + months + shifts queries.
            List<TripInMonthItem> tripsInMonth = DatabaseHelperFactory.getHelper().getTripModelDAO().getTripsByMonthAndYear();
            mTreeItems = new TreeItem();
            mTreeItems.children = new ArrayList<TreeItem>();
            // The root is open so that its month nodes can appear as rows.
            mTreeItems.open = true;
            // A single counter runs across all three levels in depth-first order. For example,
            // month A gets 0, its first shift 1, that shift's two trips 2 and 3, the second shift
            // 4, its trip 5, and the next month 6.
            int Index = 0;
            for (TripInMonthItem monthItem : tripsInMonth) {
                TreeItem item = new TreeItem(mTreeItems);
                if(startOpenState != null && Index < startOpenState.length)
                    item.open = startOpenState[Index];
                // The post-increment stores this node's number in its value and moves the counter
                // on to the next node.
                monthItem.Index = Index++;
                item.value = monthItem;
                item.children = new ArrayList<TreeItem>();
                item.type = TripItemType.Month;
                List<TripInShiftItem> shifts =
                        DatabaseHelperFactory.getHelper().getTripModelDAO().getTripsByShifts(monthItem.Period);
                for (TripInShiftItem shiftItem : shifts) {
                    TreeItem shift = new TreeItem(item);
                    if(startOpenState != null && Index < startOpenState.length)
                        shift.open = startOpenState[Index];
                    shiftItem.Index = Index++;
                    shift.value = shiftItem;
                    shift.children = new ArrayList<TreeItem>();
                    shift.type = TripItemType.Shift;
                    for (TripSingleItem singleItem :
                            DatabaseHelperFactory.getHelper().getTripModelDAO().getSingleTrip(shiftItem.Shift)) {
                        TreeItem single = new TreeItem(shift);
                        if(startOpenState != null && Index < startOpenState.length)
                            single.open = startOpenState[Index];
                        singleItem.Index = Index++;
                        single.value = singleItem;
                        single.type = TripItemType.Trip;
                        shift.children.add(single);
                    }
                    item.children.add(shift);
                }
                mTreeItems.children.add(item);
            }
            // Works out the visible rows from the finished tree; until this runs, getItem and size
            // are not used.
            mTreeItems.byPassingTheDeep();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any tree that was only partly built is dropped, and an empty root is used so that
            // the adapter still has something to show.
            mTreeItems = new TreeItem();
            mTreeItems.byPassingTheDeep();
        }
    }
    public boolean[] getOpenState()
    {
        // Returns the open states in the same numbering, so they can be handed to the boolean[]
        // constructor of a new adapter built from the same data.
        return mTreeItems.getOpenState();
    }
    public void setFragmentManager(FragmentManager fragmentManager)
    {
        // Must be set before any edit or delete icon is tapped, because editClick and delClick use
        // it directly.
        mFragmentManager = fragmentManager;
    }
    @Override
    public StatisticRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All three levels inflate the same layout; the indent and which buttons show are set in
        // the holder subclasses.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_statistic, parent, false);
        v.setOnClickListener(this);
        // The view type numbers come from getItemViewType: 0 for Month, 1 for Shift, 2 for Trip.
        switch (viewType) {
            case 0:
                return new ViewHolder1Level(v);
            case 1:
                return new ViewHolder2Level(v);
            case 2:
                return new ViewHolder3Level(v);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(StatisticRecyclerViewAdapter.ViewHolder holder, int position) {
        TreeItem item = mTreeItems.getItem(position);
        TripBaseItem base = item.value;
        int plusIcon = R.drawable.plus_icon;
        switch (item.type) {
            case Month:
                // Minus when open and plus when closed. Trip rows set no icon because
                // ViewHolder3Level hides it.
                holder.icon.setImageResource(item.open ? R.drawable.minus_icon : plusIcon);
                holder.name.setText(monthBlockFormat.format(base.Time) + ":");
                break;
            case Shift:
                holder.icon.setImageResource(item.open ? R.drawable.minus_icon : plusIcon);
                holder.name.setText(dayBlockFormat.format(base.Time) + ":");
                break;
            case Trip:
                TripSingleItem trip = (TripSingleItem) base;
                String timeText = finishTimeFormat.format(trip.Time) + "-" +
                        finishTimeFormat.format(trip.TimeFinish);
                holder.name.setText(timeText);
                break;
        }
        // For example, Cost 12.5 with currency "$" and Distance 3 with unit "km" shows "(12.50$ -
        // 3.00km)".
        holder.info.setText(String.format("(%.2f%s - %.2f%s)", base.Cost, currencyName, base.Distance, distanceUnitName));
        // onClick reads this position back to find the node to toggle.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemViewType(int position) {
        TreeItem headerTreeItem = mTreeItems.getItem(position);
        switch (headerTreeItem.type) {
            case Month:
                return 0;
            case Shift:
                return 1;
            case Trip:
                return 2;
            default:
                return 0;
        }
    }
    @Override
    public int getItemCount() {
        return mTreeItems.size();
    }
    @Override
    public void onClick(View view) {
        // Flips the tapped node's open flag, then recomputes the visible rows and rebinds them
        // all, so a month or shift shows or hides its children.
        final int position = (int) view.getTag();
        TreeItem item = mTreeItems.getItem(position);
        item.open = !item.open;
        mTreeItems.byPassingTheDeep();
        notifyDataSetChanged();
    }
    /**
     * pos is the visible row of the trip. The database is written first, so if it throws, the tree
     * is left unchanged and a toast is shown.
     */
    public void editItem(String Id, float newCost, int pos) {
        try {
            DatabaseHelperFactory.getHelper().getTripModelDAO().setTripNewCost(Id, newCost);
            TreeItem item = mTreeItems.getItem(pos);
            // Passes the old cost minus the new cost, with no change to distance. For example, 10
            // changed to 12 passes -2. The difference is worked out before the tree is touched.
            mTreeItems.recursRemoveCost(item, item.value.Cost - newCost, 0f);
            mTreeItems.byPassingTheDeep();
            notifyDataSetChanged();
        }
        catch (Exception ex)
        {
            Toast.makeText(TaxApplication.getAppContext(), R.string.statistic_error_edit_message, Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }
    /**
     * type is the enum name that delClick passes on; a name that is not a TripItemType makes
     * Enum.valueOf throw, which the catch below turns into a toast.
     */
    public void deleteItem(String Id, String type, int pos)
    {
        try {
            TripItemType itemType = Enum.valueOf(TripItemType.class, type);
            switch (itemType) {
                case Shift:
                    DatabaseHelperFactory.getHelper().getTripModelDAO().removeShift(Id);
                    break;
                case Trip:
                    DatabaseHelperFactory.getHelper().getTripModelDAO().removeTrip(Id);
                    break;
                default:
                    break;
            }
            TreeItem item = mTreeItems.getItem(pos);
            // Cost and distance are read from the node before it is removed from the tree.
            mTreeItems.recursRemoveCost(item, item.value.Cost, item.value.Distance);
            mTreeItems.recursRemoveItem(item);
            mTreeItems.byPassingTheDeep();
            notifyDataSetChanged();
        }
        catch (Exception ex)
        {
            Toast.makeText(TaxApplication.getAppContext(), R.string.statistic_error_del_message, Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }
    /**
     * Both action icons report getLayoutPosition, the position as currently laid out, which
     * matches the indexes that getItem uses.
     */
    abstract class ViewHolder extends RecyclerView.ViewHolder {

        protected ImageView icon;
        protected TextView name;
        protected TextView info;
        protected ImageView editBt;
        protected ImageView delBt;
        public ViewHolder(View vi) {
            super(vi);
            icon = (ImageView) vi.findViewById(R.id.imgStatIcon);
            name = (TextView) vi.findViewById(R.id.tvStatName);
            info = (TextView) vi.findViewById(R.id.tvStatInfo);
            editBt = (ImageView) vi.findViewById(R.id.imgStatEdit);
            delBt = (ImageView) vi.findViewById(R.id.imgStatDel);

            editBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticRecyclerViewAdapter.this.editClick(getLayoutPosition());
                }
            });
            delBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticRecyclerViewAdapter.this.delClick(getLayoutPosition());
                }
            });
        }
    }

    /**
     * Month rows: no indent, and no edit or delete button.
     */
    class ViewHolder1Level extends ViewHolder {
        public ViewHolder1Level(View v) {
            super(v);
            ((RelativeLayout.LayoutParams)icon.getLayoutParams()).leftMargin = 0;
            editBt.setVisibility(View.GONE);
            delBt.setVisibility(View.GONE);
        }
    }
    /**
     * Shift rows: indented by 15, with delete only.
     */
    class ViewHolder2Level extends ViewHolder {

        public ViewHolder2Level(View v) {
            super(v);
            ((RelativeLayout.LayoutParams)icon.getLayoutParams()).leftMargin = 15;
            editBt.setVisibility(View.GONE);
            delBt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Trip rows: indented by 30, with edit and delete. The icon is INVISIBLE so that it still
     * takes up space and the text lines up.
     */
    class ViewHolder3Level extends ViewHolder {
        public ViewHolder3Level(View v) {
            super(v);
            ((RelativeLayout.LayoutParams)icon.getLayoutParams()).leftMargin = 30;
            icon.setVisibility(View.INVISIBLE);
            editBt.setVisibility(View.VISIBLE);
            delBt.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Only trip rows show the edit button, so the cast to TripSingleItem holds. The tag check
     * stops a second dialog from opening on a quick double tap. The current cost is passed as both
     * the old and the starting value, together with the position.
     */
    private void editClick(int position)
    {
        if (mFragmentManager.findFragmentByTag("DiscountDialogTag") == null) {
            TreeItem item = mTreeItems.getItem(position);
            TripSingleItem singleItem = (TripSingleItem)item.value;
            DiscountDialog discountDialog =
                    DiscountDialog.newInstance(singleItem.TripId,
                            DiscountDialog.PriceChangingType.TIP, singleItem.Cost,
                            singleItem.Cost, position);
            discountDialog.show(mFragmentManager, "DiscountDialogTag");
        }
    }
    private void delClick(int position)
    {
        if(mFragmentManager.findFragmentByTag("DeleteStatisticItemQuestionDialogTag") == null)
        {
            TreeItem item = mTreeItems.getItem(position);
            // Stays empty for a Month row, although month rows never show a delete button.
            String Id = "";
            if(item.type == TripItemType.Shift)
            {
                Id = ((TripInShiftItem)item.value).Shift;
            }
            else if(item.type == TripItemType.Trip)
            {
                Id = ((TripSingleItem)item.value).TripId;
            }
            StringBuilder name = new StringBuilder();
            if(item.type == TripItemType.Shift)
            {
                name.append(TaxApplication.getAppContext().getString(R.string.statistic_shift));
            }
            else {
                name.append(TaxApplication.getAppContext().getString(R.string.statistic_trip));
            }
            // The label is the kind of node, its start time as dd-MM-yyyy HH:mm, then cost with
            // currency and distance with unit, printed as plain numbers and not rounded like the
            // info line.
            name.append(" ").append(fullTimeFormat.format(item.value.Time)).append(" ").
                    append(item.value.Cost).append(currencyName).append(" - ").
                    append(item.value.Distance).append(distanceUnitName);
            DeleteStatisticItemQuestionDialog dialog =
                    DeleteStatisticItemQuestionDialog.newInstance(
                            Id, item.type.name(), name.toString(), position);
            dialog.show(mFragmentManager, "DeleteStatisticItemQuestionDialogTag");
        }
    }
}
