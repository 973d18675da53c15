/*
 * Builds the tariff list once, at creation: one inflated row per model from TariffsHelperManager.
 * Each row's icon is a drawable looked up by the model's icon name, and a tap on the row starts
 * TripActivity with that tariff's id. Any exception while the list is built is reported silently
 * to ACRA and closes the screen.
 */
package quanetro.app.com.quanetro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.acra.ACRA;

import quanetro.app.com.quanetro.Utilities.Managers.Trip.TariffsHelperManager;
import quanetro.app.com.quanetro.Utilities.Types.TripSimpleTariffModel;

/**
 * Lists every stored tariff with its icon and name; a tap starts the trip with that tariff.
 */
public class SelectTripTypeActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_trip_type);

        LinearLayout list = (LinearLayout) findViewById(R.id.selectTripTariffList);
        try {
            for (final TripSimpleTariffModel tariff : new TariffsHelperManager().getSimpleTariffModelsCollection()) {
                // Inflated against the list so its layout params apply, but left unattached until
                // addView. getIdentifier below yields 0 when no drawable has the icon's name.
                View item = getLayoutInflater().inflate(R.layout.item_select_trip_type, list, false);
                ((ImageView) item.findViewById(R.id.imgTripTariffIcon)).setImageResource(
                        getResources().getIdentifier(tariff.getIconName(), "drawable", getPackageName()));
                ((TextView) item.findViewById(R.id.lbTripTariffName)).setText(tariff.getName());
                // tariff is final, so each row's listener keeps its own model.
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SelectTripTypeActivity.this, TripActivity.class);
                        // TripActivity reads the id under its TRIP_TARIFF_ID key.
                        intent.putExtra(TripActivity.TRIP_TARIFF_ID, tariff.getId());
                        startActivity(intent);
                    }
                });
                list.addView(item);
            }
        } catch (Exception e) {
            // Rows already added are dropped along with the screen that finish closes.
            ACRA.getErrorReporter().handleSilentException(e);
            finish();
        }
    }
}
