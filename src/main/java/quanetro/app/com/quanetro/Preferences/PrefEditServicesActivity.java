/*
 * Creates or edits one service record, holding its name, price and icon, and writes it through the
 * service DAO. onCreate takes the model from an intent extra keyed by the model class's canonical
 * name. If there is no extra it builds a blank model and marks creating, which later picks create
 * over update on save. The icon dialog reports the user's choice through newIconSelected, which
 * changes both the model and the picture. The button handlers set RESULT_OK or RESULT_CANCELED
 * before finishing, so the caller can tell whether anything may have changed.
 */
package quanetro.app.com.quanetro.Preferences;

import DataBase.DatabaseHelperFactory;
import DataBase.Models.ServiceModel;
import DataBase.ServiceModelDAO;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import quanetro.app.com.quanetro.BaseAppCompatActivity;
import quanetro.app.com.quanetro.Dialogs.Interface.IPrefIconsDialogListener;
import quanetro.app.com.quanetro.Dialogs.PrefServicesIconsDialog;
import quanetro.app.com.quanetro.R;
import quanetro.app.com.quanetro.Utilities.DecimalDigitsInputFilter;

public class PrefEditServicesActivity extends BaseAppCompatActivity implements IPrefIconsDialogListener {

    ImageView sIcon;
    ServiceModel item;
    EditText sName;
    EditText sPrice;
    /**
     * True only when no model arrived in the intent; onSaveClick uses it to choose dao.create over
     * dao.update.
     */
    Boolean creating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pref_edit_services);
        sIcon = (ImageView) findViewById(R.id.imgIcon);
        sName = (EditText) findViewById(R.id.etName);
        sPrice = (EditText) findViewById(R.id.etPrice);

        item = getIntent().getParcelableExtra(ServiceModel.class.getCanonicalName());
        if (item == null) {
            // A new service starts with an empty name, price 0 and the bridge icon stored as its
            // full resource name.
            item = new ServiceModel("", 0, getResources().getResourceName(R.drawable.service_bridge));
            creating = true;
        }
        if (item.getIconName() != null) {
            // The stored icon name is the full name from getResourceName, which getIdentifier
            // resolves back to a drawable id.
            sIcon.setImageResource(getResources().getIdentifier(item.getIconName(), "drawable", getPackageName()));
        }

        sIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrefServicesIconsDialog.newInstance().show(getSupportFragmentManager(), "PrefServicesIconsDialog");
            }
        });

        sName.setText(item.getName());
        // A price of 0 leaves the field empty instead of showing "0.0".
        sPrice.setText(item.getPrice() != 0 ? String.valueOf(item.getPrice()) : null);
        sPrice.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});
    }

    public void onDelClick(View view) {

        try {
            // Delete errors are only logged, and the activity still returns RESULT_OK and closes.
            DatabaseHelperFactory.getHelper().getServiceModelDAO().delete(item);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setResult(RESULT_OK);
        finish();
    }

    public void onCancelClick(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void onSaveClick(View view) {
        // The result is set before saving, so if the save fails and the screen stays open,
        // RESULT_OK is already in place.
        setResult(RESULT_OK);

        try {
            // An empty price field leaves the model's price as it was, which is 0 for a new
            // service.
            if (sPrice.getText() != null && !TextUtils.isEmpty(sPrice.getText().toString())) {
                // The input filter limits decimals but may still let through text that does not
                // parse; that exception is caught below, nothing is saved and the screen stays.
                item.setPrice(Float.parseFloat(sPrice.getText().toString()));
            }

            item.setName(sName.getText().toString());

            ServiceModelDAO dao = DatabaseHelperFactory.getHelper().getServiceModelDAO();
            if (creating) {
                dao.create(item);
            } else {
                dao.update(item);
            }


        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.pref_service_not_saved, Toast.LENGTH_SHORT).show();
            return;
        }

        finish();
    }


    @Override
    public void newIconSelected(int iconId) {
        // Stores the name rather than the id, in the same form onCreate resolves back with
        // getIdentifier.
        item.setIconName(getResources().getResourceName(iconId));
        sIcon.setImageResource(iconId);
    }
}
