package quanetro.app.com.quanetro;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import quanetro.app.com.quanetro.Dialogs.Interface.IOnDeleteItemDialogListener;
import quanetro.app.com.quanetro.Dialogs.Interface.IOnDiscountDialogListener;
import quanetro.app.com.quanetro.Utilities.Adapters.StatisticRecyclerViewAdapter;

/**
 * Shows the saved trips as a month, shift and trip tree. It hosts the adapter's edit and delete
 * dialogs and passes their answers on to the adapter.
 */
public class StatisticActivity extends BaseAppCompatActivity
        implements IOnDeleteItemDialogListener, IOnDiscountDialogListener {

    private static final String OPEN_STATE = "open_state";

    private StatisticRecyclerViewAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistic);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.statistic_title);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rvStatistic);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // After recreation the opened and closed nodes are restored in the order getOpenState wrote them.
        mAdapter = new StatisticRecyclerViewAdapter(savedInstanceState == null ? null : savedInstanceState.getBooleanArray(OPEN_STATE));
        mAdapter.setFragmentManager(getSupportFragmentManager());
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBooleanArray(OPEN_STATE, mAdapter.getOpenState());
    }

    @Override
    public void onDelPositiveClick(String id, String type, int position) {
        mAdapter.deleteItem(id, type, position);
    }

    @Override
    public void onApplyNewPriceClick(String id, float newPrice, int position) {
        mAdapter.editItem(id, newPrice, position);
    }
}
