/*
 * Lists the stored tariffs and opens PrefEditTariffActivity for a result. A tapped row, reported
 * by the adapter through editTariff, goes along as an extra, and the add button sends none. Every
 * return from the editor reloads the adapter.
 */
package quanetro.app.com.quanetro.Preferences;

import DataBase.Models.TariffModel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import quanetro.app.com.quanetro.BaseAppCompatActivity;
import quanetro.app.com.quanetro.R;
import quanetro.app.com.quanetro.Utilities.Adapters.PrefTariffsRecycleViewAdapter;

/**
 * Lists the stored tariffs; a tap opens the tariff in PrefEditTariffActivity, the add button opens
 * it empty, and the list reloads when the editor returns.
 */
public class PrefTariffsListActivity extends BaseAppCompatActivity implements PrefTariffsRecycleViewAdapter.IEditTariffListener {

    /**
     * onActivityResult uses this code to tell the editor's return from other results.
     */
    public static final int PREF_EDIT_TARIFF = 16193;

    private PrefTariffsRecycleViewAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pref_tariffs_list);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.pref_tariffs_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // This activity is passed in as the adapter's IEditTariffListener.
        mAdapter = new PrefTariffsRecycleViewAdapter(this);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void editTariff(int pos) {
        Intent intent = new Intent(this, PrefEditTariffActivity.class);
        // The extra is keyed by TariffModel's canonical class name, which the editor must use to
        // read it.
        intent.putExtra(TariffModel.class.getCanonicalName(), mAdapter.getItem(pos));
        startActivityForResult(intent, PREF_EDIT_TARIFF);
    }

    public void onAddClick(View view) {
        // Without the extra the editor starts with no tariff to edit.
        startActivityForResult(new Intent(this, PrefEditTariffActivity.class), PREF_EDIT_TARIFF);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code triggers the reload, so leaving the editor without saving reloads too.
        if (requestCode == PREF_EDIT_TARIFF) {
            mAdapter.reloadItems();
        }
    }
}
