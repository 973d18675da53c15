/*
 * Shows the stored services in a list and opens PrefEditServicesActivity for a result, either with
 * the tapped service as an extra or with no extra to add one. The adapter reports a tap through
 * editService with the row's position, and each return from the editor reloads the adapter's
 * items.
 */
package quanetro.app.com.quanetro.Preferences;

import DataBase.Models.ServiceModel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import quanetro.app.com.quanetro.BaseAppCompatActivity;
import quanetro.app.com.quanetro.R;
import quanetro.app.com.quanetro.Utilities.Adapters.PrefServicesRecycleViewAdapter;

/**
 * Lists the stored services; a tap opens the service in PrefEditServicesActivity, the add button
 * opens it empty, and the list reloads when the editor returns.
 */
public class PrefServicesListActivity extends BaseAppCompatActivity implements PrefServicesRecycleViewAdapter.IEditServiceListener {

    /**
     * Request code that onActivityResult compares to recognise the editor's return.
     */
    public static final int PREF_EDIT_SERVICE = 16194;

    private PrefServicesRecycleViewAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pref_services_list);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.pref_services_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets this activity, which implements its IEditServiceListener.
        mAdapter = new PrefServicesRecycleViewAdapter(this);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void editService(int pos) {
        Intent intent = new Intent(this, PrefEditServicesActivity.class);
        // The key is ServiceModel's canonical class name, so the editor must read the service
        // under that same key.
        intent.putExtra(ServiceModel.class.getCanonicalName(), mAdapter.getItem(pos));
        startActivityForResult(intent, PREF_EDIT_SERVICE);
    }

    public void onAddClick(View view) {
        // No extra is sent, so the editor opens without a service.
        startActivityForResult(new Intent(this, PrefEditServicesActivity.class), PREF_EDIT_SERVICE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so a cancelled edit reloads the list as well.
        if (requestCode == PREF_EDIT_SERVICE) {
            mAdapter.reloadItems();
        }
    }
}
