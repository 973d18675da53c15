/*
 * Shows the cost breakdown of a finished trip, lets the user apply a discount or tip, saves the
 * trip, returns to ActionActivity, and speaks the total. onCreate reads a TripInfoMessage parcel
 * and builds a TripResultCostCalculator from it to fill the labels. SetTotalPrice also caches the
 * numeric total in totalcost, which playSound reads afterwards. The discount/tip dialog calls back
 * into onApplyNewPriceClick, which writes the new full cost into the report and redraws the total.
 * Finishing, by button or Back, hands the report to SaveTripIntentService before leaving, and the
 * spoken announcement is queued only on first creation.
 */
package quanetro.app.com.quanetro;

import Core.Utilities.PriceCalculation.TripResultCostCalculator;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.io.InputStream;
import java.util.Vector;

import org.acra.ACRA;

import quanetro.app.com.quanetro.Dialogs.DiscountDialog;
import quanetro.app.com.quanetro.Dialogs.Interface.IOnDiscountDialogListener;
import quanetro.app.com.quanetro.Service.SaveTripIntentService;
import quanetro.app.com.quanetro.Service.SoundService;
import quanetro.app.com.quanetro.Utilities.Managers.SettingsManager;
import quanetro.app.com.quanetro.Utilities.TripInfoMessage;

public class TripResultActivity extends BaseAppCompatActivity implements IOnDiscountDialogListener {
    /**
     * Trip being shown. Its full cost is overwritten by the price dialog and on state save, and it
     * is the object persisted on finish. It stays null if neither saved state nor the intent
     * carried one.
     */
    private TripInfoMessage mReport;
    /**
     * Supplies every formatted label value. It is built once in onCreate and reused by
     * SetTotalPrice after each price change.
     */
    private TripResultCostCalculator mCalculator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_result);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        try {
            // On recreation the parcel saved in onSaveInstanceState wins over the launching
            // intent, so a changed price survives rotation.
            mReport = savedInstanceState != null ? savedInstanceState.getParcelable(TripInfoMessage.class.getCanonicalName()) : getIntent().getParcelableExtra(TripInfoMessage.class.getCanonicalName());
            // Any exception from here to the last label skips the remaining labels and falls to
            // the catch below. The activity stays open.
            mCalculator = new TripResultCostCalculator(getBaseContext(), mReport);
            SetTotalPrice();
            TextView textView = (TextView) findViewById(R.id.tvMinStartCost);
            textView.setText(mCalculator.getMinStartCostValue());
            textView = (TextView) findViewById(R.id.tvTotalTime);
            textView.setText(mCalculator.getTotalTimeValue());
            textView = (TextView) findViewById(R.id.tvPaidTime);
            textView.setText(mCalculator.getPaidTimeValue());
            textView = (TextView) findViewById(R.id.tvTotalDistance);
            textView.setText(mCalculator.getTotalDistanceValue());
            textView = (TextView) findViewById(R.id.tvPaidDistance);
            textView.setText(mCalculator.getPaidDistanceValue());
            textView = (TextView) findViewById(R.id.tvWaiting);
            textView.setText(mCalculator.getWaitingValue());
            textView = (TextView) findViewById(R.id.tvPause);
            textView.setText(mCalculator.getPauseValue());
            textView = (TextView) findViewById(R.id.tvCostPerMinuteAndKm);
            textView.setText(mCalculator.getCostPerMinuteAndKmValue());
            textView = (TextView) findViewById(R.id.tvCountrysideCostPerMinuteAndKm);
            textView.setText(mCalculator.getCountrysideCostPerMinuteAndKmValue());
            textView = (TextView) findViewById(R.id.tvWaitingCost);
            textView.setText(mCalculator.getWaitingCostValue());
            textView = (TextView) findViewById(R.id.tvHurryUp);
            textView.setText(mCalculator.getHurryUpValue());
            textView = (TextView) findViewById(R.id.tvAdditionalServices);
            textView.setText(mCalculator.getAdditionalServicesValue());
        } catch (Exception e) {
            e.printStackTrace();
            // The failure is shown as a snackbar over the content view and reported silently to
            // ACRA, without crashing.
            Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), R.string.result_report_error, Snackbar.LENGTH_LONG).show();
            ACRA.getErrorReporter().handleSilentException(e);
        }
        // Runs outside the try, so clips are still queued when the labels failed. If that happened
        // before SetTotalPrice, totalcost is still its default 0.
        playSound(savedInstanceState);
    }

    private Object lockObj = new Object();
    private MediaPlayer mediaPlayer;
    private Vector playersList;
    /**
     * Numeric total cached by SetTotalPrice. It is the only amount playSound speaks.
     */
    private float totalcost;

    /**
     * Refreshes the total, currency and discount/tip labels from mCalculator and updates
     * totalcost. It is called at creation and after each applied price.
     */
    private void SetTotalPrice(){

        TextView textView = (TextView) findViewById(R.id.tvTotalCost);
        TextView tvCurrency = (TextView) findViewById(R.id.tvCurrency);
        totalcost = mCalculator.getTotalCost();
        textView.setText(mCalculator.getPriceValue());
        tvCurrency.setText(mCalculator.getCurrency());
        TextView tvDiscountOrTip = (TextView) findViewById(R.id.tvDiscountOrTip);
        tvDiscountOrTip.setText(mCalculator.getDiscountValue());
        // GONE rather than INVISIBLE, so the label takes no space when the calculator reports no
        // discount.
        tvDiscountOrTip.setVisibility(mCalculator.getDiscountVisibility() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mReport != null) {
            try {
                // Reads the total back from the label, not from the calculator, replacing a
                // decimal comma so "123,50" parses as 123.5. On a parse failure the report keeps
                // its previous full cost and is still saved below.
                float totalCost = Float.valueOf(((TextView) findViewById(R.id.tvTotalCost)).getText().toString().replace(",", "."));
                mReport.setFullCost(totalCost);
            } catch (NumberFormatException ex)
            {
                ACRA.getErrorReporter().handleSilentException(ex);
            }
            outState.putParcelable(TripInfoMessage.class.getCanonicalName(), mReport);
        }
    }

    @Override
    public void onBackPressed(){
        // Back takes the same path as the finish button, so leaving this way also saves the trip.
        onFinishResultActivityClick(null);
    }

    /**
     * Order matters: the save request is sent first, then ActionActivity is started, then this
     * activity is closed. The view argument is unused, so null is accepted.
     */
    public void onFinishResultActivityClick(View view) {
        saveReportInDB(mReport);
        backToActionActivity();
        finish();
    }

    private void backToActionActivity() {
        Intent intent = new Intent(this, ActionActivity.class);
        // CLEAR_TOP brings an existing ActionActivity in the task to the front and removes the
        // activities above it, this one included.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("", true);
        startActivity(intent);
    }

    private void saveReportInDB(TripInfoMessage msg) {
        // With no report nothing is saved, but the caller still navigates away.
        if (msg != null) {
            SaveTripIntentService.startTripServiceRequest(getBaseContext(), msg);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_trip_result, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // res_discount opens the dialog in DISCOUNT mode and res_edit opens it in TIP mode. Other
        // items go to the superclass.
        if (id == R.id.res_discount) {
            onDiscountClick(null);
            return true;
        } else if (id == R.id.res_edit){
            onTipClick(null);
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    public void onDiscountClick(View view) {
        // Both dialogs share one fragment tag, so while either is showing, a second tap opens
        // nothing.
        if (mReport != null && getSupportFragmentManager().findFragmentByTag("DiscountDialogTag") == null) {
            // The dialog gets the base cost and the current full cost, and it reports the chosen
            // price through onApplyNewPriceClick.
            DiscountDialog.newInstance(DiscountDialog.PriceChangingType.DISCOUNT, mReport.getCost(), mReport.getFullCost()).show(getSupportFragmentManager(), "DiscountDialogTag");
        }
    }

    public void onTipClick(View view) {
        if (mReport != null && getSupportFragmentManager().findFragmentByTag("DiscountDialogTag") == null) {
            DiscountDialog.newInstance(DiscountDialog.PriceChangingType.TIP, mReport.getCost(), mReport.getFullCost()).show(getSupportFragmentManager(), "DiscountDialogTag");
        }
    }

    @Override
    public void onApplyNewPriceClick(String id, float newPrice, int position) {
        // The id and position arguments are ignored. Only the new price is stored, and the label
        // refresh goes through SetTotalPrice; the announcement is not repeated.
        mReport.setFullCost(newPrice);
        SetTotalPrice();
    }

    /**
     * Returns the mp3 named by name from the selected voice-pack asset folder, e.g.
     * "<pack>/1000.mp3". If anything fails, it returns the raw nul resource opened up front.
     */
    public InputStream getsound(String name){
        InputStream inputStream = getResources().openRawResource(R.raw.nul);
        try {
            String voicePack = SettingsManager.getInstance().getString("key_voicepack");

            // An empty voicepack setting falls back to the default pack from string resources.
            voicePack = voicePack.isEmpty() ? getString(R.string.def_voicepack) : voicePack ;
            String path = voicePack + "/" + name + ".mp3";
            InputStream asset = getAssets().open(path);
            // The fallback stream is closed only after the asset opened successfully. Otherwise
            // the exception skips this and the fallback is returned.
            inputStream.close();
            inputStream = asset;
        } catch (Exception e) {
            e.printStackTrace();
            ACRA.getErrorReporter().handleSilentException(e);
        }
        return inputStream;
    }

    private void queueSound(String name){
        // Sends one request per clip using the application context. The sequence of calls in
        // playSound is the sequence of requests.
        SoundService.startSoundRequest(TaxApplication.getAppContext(), name);
    }

    // Announces the trip cost by queueing voice-pack clips digit by digit (Russian word forms).
    private void playSound(Bundle savedInstanceState) {
        String digit;
        // A non-null bundle means the activity is being recreated, so the announcement is not
        // repeated, for example after rotation.
        if (savedInstanceState != null) return;

        Integer currency = 0;
        String currencySetting = SettingsManager.getInstance().getString("key_currency");
        // An empty currency setting leaves code 0. A setting that fails to parse is reported and
        // also leaves 0.
        if (!"".equals(currencySetting)) {
            try {
                currency =  Integer.parseInt(currencySetting);
            } catch (Exception ex) {
                ACRA.getErrorReporter().handleSilentException(ex);
            }
        }
        boolean ru = false;
        try {
            // Russian clips are used when key_language is "1", or when it is "0" and the device
            // language contains ru, be or uk. Otherwise the cost is not spoken and only the stop
            // sound can play.
            if (SettingsManager.getInstance().getString("key_language").equals("1") || (SettingsManager.getInstance().getString("key_language").equals("0") && (getResources().getConfiguration().locale.getLanguage().contains("ru") || getResources().getConfiguration().locale.getLanguage().contains("be") || getResources().getConfiguration().locale.getLanguage().contains("uk")))) {
                ru = true;
            }
            if (SettingsManager.getInstance().needStopSound()) {
                try {
                    // A custom stop sound's Uri path is passed as the clip name. Without one, the
                    // default thank-you clip is queued.
                    Uri stopSound = SettingsManager.getInstance().getStopSoundUri();
                    if (stopSound != null) {
                        queueSound(stopSound.getPath());
                    } else {
                        queueSound("blagodarim_za_poezdku");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ACRA.getErrorReporter().handleSilentException(e);
                }
            }
            if (SettingsManager.getInstance().getBoolean("key_totalcost_sound")) {
                if (ru) {
                    queueSound("stoimostj_poezdki_sostavlyaet");
                    // Whole units come from the floored float total. The fraction is voiced
                    // separately below.
                    double amount = Math.floor(this.totalcost);
                    int i;
                    // count-i is the position of the current digit counted from the right.
                    // Positions 1/4/7/10 are units, 2/5/8 are tens and 3/6/9 are hundreds of each
                    // three-digit group.
                    int count = String.format("%.0f", amount).length();
                    for (i = 0; i < count; i++) {
                        digit = String.valueOf(String.format("%.0f", amount).charAt(i));
                        int digitValue = Integer.parseInt(digit);
                        int st = 0;
                        // A hundreds digit queues one clip such as "300". A zero digit queues
                        // nothing.
                        if (count - i == 3 || count - i == 6 || count - i == 9) {
                            if (digitValue > 0) {
                                queueSound(String.valueOf(digitValue) + "00");
                            }
                        } else if (count - i == 2 || count - i == 5 || count - i == 8) {
                            if (digitValue > 0) {
                                switch (digit) {
                                    case "0":
                                        queueSound("nolj");
                                        break;
                                    case "1":
                                        queueSound(String.format("%.0f", amount).substring(i, i + 2));
                                        i++;
                                        break;
                                    default:
                                        queueSound(String.valueOf(digitValue) + "0");
                                        break;
                                }
                            }
                        } else if (count - i == 1 || count - i == 4 || count - i == 7 || count - i == 10) {
                            if (digitValue == 1) {
                                st = 1;
                            }
                            if (digitValue == 2 || digitValue == 3 || digitValue == 4) {
                                st = 2;
                            }
                            // A zero units digit is spoken only when it is the sole leading digit,
                            // so an amount of 0 says "0".
                            if (i == 0 || digitValue > 0) {
                                switch (digit) {
                                    case "1":
                                        // In the thousands position, or the hryvnia units position
                                        // (currency 3), 1 and 2 use the alternate clips "1a" and
                                        // "2e".
                                        if (count - i == 4 || (currency == 3 && count - i == 1)) {
                                            queueSound("1a");
                                            break;
                                        } else {
                                            queueSound("1");
                                            break;
                                        }
                                    case "2":
                                        if (count - i == 4 || (currency == 3 && count - i == 1)) {
                                            queueSound("2e");
                                            break;
                                        } else {
                                            queueSound("2");
                                            break;
                                        }
                                    default:
                                        queueSound(String.valueOf(digitValue));
                                        break;
                                }
                            }
                        }
                        // The billions word always follows the tenth-from-right digit, because it
                        // is the leading group whenever it exists.
                        if (count - i == 10) {
                            switch (st) {
                                case 1:
                                    queueSound("1000000000");
                                    break;
                                case 2:
                                    queueSound("1000000000a");
                                    break;
                                default:
                                    queueSound("1000000000ov");
                                    break;
                            }
                        }
                        // The millions word follows only a non-zero millions group. For 1000500
                        // this gives "1", "1000000", "500", then the currency word; the zero
                        // thousands group adds no "1000".
                        if (count - i == 7 && (long) amount / 1000000 % 1000 > 0) {
                            switch (st) {
                                case 1:
                                    queueSound("1000000");
                                    break;
                                case 2:
                                    queueSound("1000000a");
                                    break;
                                default:
                                    queueSound("1000000ov");
                                    break;
                            }
                        }
                        // Worked example for 1234 with currency 0: "1a", "1000a", "200", "30",
                        // "4", "rublya".
                        if (count - i == 4 && (long) amount / 1000 % 1000 > 0) {
                            switch (st) {
                                case 1:
                                    queueSound("1000a");
                                    break;
                                case 2:
                                    queueSound("1000i");
                                    break;
                                default:
                                    queueSound("1000");
                                    break;
                            }
                        }
                        // The currency word goes after the last digit, in the form chosen by st.
                        if (count - i == 1) {
                            // Codes 0 and 4 share the ruble clips. Code 2 speaks "evro" and codes
                            // 5 and 13 each have one clip. Codes 3, 6, 8, 10 and 12 pick a form by
                            // st. Codes 1, 9 and any unlisted code add no currency word.
                            switch (currency) {
                                case 0:
                                case 4:
                                    switch (st) {
                                        case 1:
                                            queueSound("rublj");
                                            break;
                                        case 2:
                                            queueSound("rublya");
                                            break;
                                        default:
                                            queueSound("rubley");
                                            break;
                                    }
                                case 1:
                                    break;
                                case 2:
                                    queueSound("evro");
                                    break;
                                case 3:
                                    switch (st) {
                                        case 1:
                                            queueSound("grivna");
                                            break;
                                        case 2:
                                            queueSound("grivni");
                                            break;
                                        default:
                                            queueSound("griven");
                                            break;
                                    }
                                    break;
                                case 5:
                                    queueSound("tenge");
                                    break;
                                case 6:
                                    switch (st) {
                                        case 1:
                                            queueSound("sum");
                                            break;
                                        case 2:
                                            queueSound("suma");
                                            break;
                                        default:
                                            queueSound("sumov");
                                            break;
                                    }
                                    break;
                                case 8:
                                    switch (st) {
                                        case 1:
                                            queueSound("lei");
                                            break;
                                        case 2:
                                            queueSound("leya");
                                            break;
                                        default:
                                            queueSound("leev");
                                            break;
                                    }
                                case 9:
                                    break;
                                case 10:
                                    switch (st) {
                                        case 1:
                                            queueSound("dram");
                                            break;
                                        case 2:
                                            queueSound("drama");
                                            break;
                                        default:
                                            queueSound("dramov");
                                            break;
                                    }
                                    break;
                                case 12:
                                    switch (st) {
                                        case 1:
                                            queueSound("som");
                                            break;
                                        case 2:
                                            queueSound("soma");
                                            break;
                                        default:
                                            queueSound("somov");
                                            break;
                                    }
                                    break;
                                case 13:
                                    queueSound("somani");
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    // The fraction is the float total minus its floor. Because totalcost is a
                    // float, it can differ slightly from the typed decimal before rounding.
                    double wholePart = amount;
                    amount = this.totalcost;
                    amount -= wholePart;
                    if (amount > 0.0d) {
                        // The fraction is scaled to hundredths and rounded. For 12.5 this gives
                        // "50", spoken as "50" followed by the zero-form "kopeek". A 0.05 fraction
                        // gives the one-digit string "5".
                        String cents = String.format("%.0f", 100.0d * amount);
                        count = cents.length();
                        for (i = 0; i < count; i++) {
                            digit = String.valueOf(cents.charAt(i));
                            int digitValue = Integer.parseInt(digit);
                            int st = 0;
                            // Tens of the cents string follow the same teen rule as the whole
                            // part, using cents.substring for 10 to 19.
                            if (count - i == 2 || count - i == 5 || count - i == 8) {
                                if (digitValue > 0) {
                                    switch (digit) {
                                        case "0":
                                            queueSound("0");
                                            break;
                                        case "1":
                                            queueSound(cents.substring(i, i + 2));
                                            i++;
                                            break;
                                        default:
                                            queueSound(digit + "0");
                                            break;
                                    }
                                }
                            } else if (count - i == 1 || count - i == 4 || count - i == 7 || count - i == 10) {
                                if (digitValue == 1) {
                                    st = 1;
                                }
                                if (digitValue == 2 || digitValue == 3 || digitValue == 4) {
                                    st = 2;
                                }
                                if (digitValue > 0) {
                                    switch (digit) {
                                        case "1":
                                            // Currency 2 uses the plain "1" and "2" clips before
                                            // "cent". Every other code uses "1a"/"2e" before the
                                            // kopeck words.
                                            if (currency == 2) {
                                                queueSound("1");
                                                break;
                                            } else {
                                                queueSound("1a");
                                                break;
                                            }
                                        case "2":
                                            if (currency == 2) {
                                                queueSound("2");
                                                break;
                                            } else {
                                                queueSound("2e");
                                                break;
                                            }
                                        default:
                                            queueSound(digit);
                                            break;
                                    }
                                }
                            }
                            // The cents word follows the last cents digit: the cent forms for
                            // currency 2 and the kopeck forms for every other code, chosen by st.
                            if (count - i == 1) {
                                if (currency == 2) {
                                    switch (st) {
                                        case 1:
                                            queueSound("cent");
                                            break;
                                        case 2:
                                            queueSound("centa");
                                            break;
                                        default:
                                            queueSound("centov");
                                            break;
                                    }
                                } else {
                                    switch (st) {
                                        case 1:
                                            queueSound("kopeyka");
                                            break;
                                        case 2:
                                            queueSound("kopeyki");
                                            break;
                                        default:
                                            queueSound("kopeek");
                                            break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The closing tips prompt is queued only with Russian clips and the key_tips_sound
            // setting on.
            if (SettingsManager.getInstance().getBoolean("key_tips_sound") && ru) {
                queueSound("esli_vam_ponravilasj_poezdka");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ACRA.getErrorReporter().handleSilentException(e);
        }
    }
}
