/*
 * Exercises the trip result screen by launching TripResultActivity with a TripInfoMessage extra
 * built by trip(), then driving its price dialog, recreation, spoken total and close. Dialog
 * answers go through answer(), which idles the main looper, fills the dialog tagged
 * "DiscountDialogTag", presses OK and checks that the dialog is gone. Spoken output is read from
 * the SoundService starts that the shadow application records, drained by clips(). The save on
 * close is checked by running the recorded SaveTripIntentService intent by hand and reading the
 * trip table, which setUp empties.
 */
package quanetro.app.com.quanetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import Core.Utilities.Distance.KmWarden;
import Core.Utilities.PriceCalculation.TripResultCostCalculator;
import DataBase.DatabaseHelperFactory;
import DataBase.Models.TripModel;
import quanetro.app.com.quanetro.Service.SaveTripIntentService;
import quanetro.app.com.quanetro.Service.SoundService;
import quanetro.app.com.quanetro.Utilities.Managers.SettingsManager;
import quanetro.app.com.quanetro.Utilities.Managers.Trip.ShiftManager;
import quanetro.app.com.quanetro.Utilities.TripInfoMessage;

/** The trip result screen, its discount and tip, the spoken total and the save on close. */
@RunWith(RobolectricTestRunner.class)
public class TripResultActivityTest {

    /**
     * The shadow records the services and activities the screen starts. Each getNext call consumes
     * one entry, so clips() and the closing test drain a queue shared across the test.
     */
    private ShadowApplication app;

    @Before
    public void setUp() throws Exception {
        app = shadowOf(RuntimeEnvironment.getApplication());
        // Emptying the trip table lets the closing test expect exactly one saved trip.
        DatabaseHelperFactory.getHelper().getTripModelDAO().deleteBuilder().delete();
    }

    @Test
    public void resultScreenShowsEveryLineOfTheCalculator() throws Exception {
        TripInfoMessage report = trip(1234.5f);
        TripResultActivity screen = open(report).get();

        // The shown lines are compared with a calculator built on the same screen and report, so
        // these checks cover the wiring, not the formulas; only the total time and the currency
        // are pinned to literal text.
        TripResultCostCalculator calculator = new TripResultCostCalculator(screen, report);
        assertEquals(calculator.getMinStartCostValue(), text(screen, R.id.tvMinStartCost));
        assertEquals(calculator.getTotalTimeValue(), text(screen, R.id.tvTotalTime));
        assertEquals(calculator.getPaidTimeValue(), text(screen, R.id.tvPaidTime));
        assertEquals(calculator.getTotalDistanceValue(), text(screen, R.id.tvTotalDistance));
        assertEquals(calculator.getPaidDistanceValue(), text(screen, R.id.tvPaidDistance));
        assertEquals(calculator.getWaitingValue(), text(screen, R.id.tvWaiting));
        assertEquals(calculator.getPauseValue(), text(screen, R.id.tvPause));
        assertEquals(calculator.getCostPerMinuteAndKmValue(), text(screen, R.id.tvCostPerMinuteAndKm));
        assertEquals(calculator.getCountrysideCostPerMinuteAndKmValue(), text(screen, R.id.tvCountrysideCostPerMinuteAndKm));
        assertEquals(calculator.getWaitingCostValue(), text(screen, R.id.tvWaitingCost));
        assertEquals(calculator.getHurryUpValue(), text(screen, R.id.tvHurryUp));
        assertEquals(calculator.getAdditionalServicesValue(), text(screen, R.id.tvAdditionalServices));
        // The second seeded service was picked once.
        assertTrue(text(screen, R.id.tvAdditionalServices).startsWith(screen.getString(R.string.service_stoppage) + " ("));
        // The report's 1500 seconds are shown as 00:25:00.
        assertEquals("00:25:00", text(screen, R.id.tvTotalTime));
        assertEquals("₽", text(screen, R.id.tvCurrency));

        // The decimals of the total are drawn smaller; an unchanged price shows no discount line.
        Spanned total = (Spanned) ((TextView) screen.findViewById(R.id.tvTotalCost)).getText();
        assertEquals("1234.50", total.toString());
        RelativeSizeSpan[] spans = total.getSpans(0, total.length(), RelativeSizeSpan.class);
        assertEquals(1, spans.length);
        // In "1234.50" index 4 is the decimal point, so the smaller text starts there and the
        // whole part keeps its full size.
        assertEquals(4, total.getSpanStart(spans[0]));
        assertEquals(View.GONE, screen.findViewById(R.id.tvDiscountOrTip).getVisibility());
    }

    @Test
    public void discountAndTipReplaceTheTotalAndShowTheirLine() {
        TripResultActivity screen = open(trip(200)).get();

        // The discount button takes a percentage: 25% off 200 leaves 150.
        button(screen, R.string.dialog_get_discount).performClick();
        answer(screen, "25");
        assertEquals("150", text(screen, R.id.tvTotalCost));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvDiscountOrTip).getVisibility());
        assertEquals("Discount: 25%", text(screen, R.id.tvDiscountOrTip));

        // The menu's edit item opens the same dialog but takes a new price; 230 against the trip's
        // 200 is shown as a tip of 30.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.res_edit));
        answer(screen, "230");
        assertEquals("230", text(screen, R.id.tvTotalCost));
        assertEquals("Tip: 30₽", text(screen, R.id.tvDiscountOrTip));

        // Back to the trip's own price: the line goes away.
        button(screen, R.string.result_button_tip).performClick();
        // 200 is the trip's own price, so there is neither a discount nor a tip left to show.
        answer(screen, "200");
        assertEquals(View.GONE, screen.findViewById(R.id.tvDiscountOrTip).getVisibility());
    }

    @Test
    public void dialogAppliesOnlyValidInputAndRoundsIt() {
        // The cases run in order on one screen, so an invalid entry expects whatever the last
        // valid one left: 100 gives 0, 15 gives 170, then 101, -1 and an empty entry keep 170, and
        // 0 brings back 200.
        TripResultActivity screen = open(trip(200)).get();
        // Discounts 0..100 of the trip's price; anything else keeps the current price.
        String[][] discounts = {{"100", "0"}, {"15", "170"}, {"101", "170"}, {"-1", "170"}, {"", "170"},
                {"0", "200"}};
        for (String[] c : discounts) {
            screen.onDiscountClick(null);
            answer(screen, c[0]);
            assertEquals("discount " + c[0], c[1], text(screen, R.id.tvTotalCost));
        }
        // A tip is the new price itself, rounded, without its sign; bad input keeps the price.
        String[][] tips = {{"212.6", "213"}, {"-90.4", "90"}, {"abc", "90"}};
        // The tips continue from 200: 212.6 rounds to 213, -90.4 drops its sign and rounds to 90,
        // and "abc" keeps 90.
        for (String[] c : tips) {
            screen.onTipClick(null);
            answer(screen, c[0]);
            assertEquals("tip " + c[0], c[1], text(screen, R.id.tvTotalCost));
        }
    }

    @Test
    public void changedPriceSurvivesRecreationAndIsNotSpokenAgain() {
        // Turns the spoken total on, so opening the screen queues SoundService clips.
        speak("1", "0");
        ActivityController<TripResultActivity> controller = open(trip(200));
        // Drains the clips queued by the first opening, so the check after restoring sees only
        // what the restored screen queued.
        clips();
        button(controller.get(), R.string.result_button_tip).performClick();
        answer(controller.get(), "250");
        Bundle state = new Bundle();
        // Pause, stop and then save state, in the order the system uses before it kills a process;
        // the bundle must carry the changed price.
        controller.pause().stop().saveInstanceState(state);

        // Brought back after the process was killed: the launch intent as it was first sent.
        TripResultActivity restored = Robolectric.buildActivity(TripResultActivity.class, intent(trip(200))).setup(state).get();
        assertEquals("250", text(restored, R.id.tvTotalCost));
        assertEquals(View.VISIBLE, restored.findViewById(R.id.tvDiscountOrTip).getVisibility());
        assertTrue(clips().isEmpty());
    }

    @Test
    public void spokenTotalQueuesItsClipsInOrder() {
        speak("1", "0");
        SettingsManager.getInstance().setBoolean("key_stop_trip_sound", true);
        SettingsManager.getInstance().setBoolean("key_tips_sound", true);
        open(trip(1234.5f));
        // With both extra sounds on, one phrase comes before the total and one after. 1234.5 is
        // spoken as the thousand, 200, 30 and 4, then the currency word, then 50 and the word for
        // the minor units.
        assertEquals(Arrays.asList("blagodarim_za_poezdku", "stoimostj_poezdki_sostavlyaet",
                "1a", "1000a", "200", "30", "4", "rublya", "50", "kopeek",
                "esli_vam_ponravilasj_poezdka"), clips());
    }

    @Test
    public void wholePartTakesItsWordForms() {
        speak("1", "0");
        // total() opens a new screen each time and strips the common opening clip. Each list is
        // therefore the number's clips followed by a currency word whose form depends on the
        // number: 21 ends in "rublj", 15 in "rubley". In 2005000 the millions and the thousands
        // each take their own form.
        assertEquals(Arrays.asList("20", "1", "rublj"), total(21));
        assertEquals(Arrays.asList("15", "rubley"), total(15));
        assertEquals(Arrays.asList("2e", "1000i", "rubley"), total(2000));
        assertEquals(Arrays.asList("11", "1000", "500", "rubley"), total(11500));
        assertEquals(Arrays.asList("1", "1000000", "rubley"), total(1000000));
        assertEquals(Arrays.asList("2", "1000000a", "5", "1000", "rubley"), total(2005000));
    }

    @Test
    public void currencyAndMinorUnitsTakeTheirWordForms() {
        speak("1", "0");
        assertEquals(Arrays.asList("1", "rublj", "1a", "kopeyka"), total(1.01f));
        // A zero whole part is still spoken as "0" with its currency word.
        assertEquals(Arrays.asList("0", "rubley", "20", "2e", "kopeyki"), total(0.22f));
        // The currency setting changes both the currency word and the minor-unit word. Zero minor
        // units add no clips, as 1 and 2 show.
        speak("1", "2");
        assertEquals(Arrays.asList("1", "evro", "20", "1", "cent"), total(1.21f));
        assertEquals(Arrays.asList("5", "evro", "2", "centa"), total(5.02f));
        assertEquals(Arrays.asList("2", "evro", "5", "centov"), total(2.05f));
        speak("1", "3");
        assertEquals(Arrays.asList("1a", "grivna"), total(1));
        assertEquals(Arrays.asList("2e", "grivni"), total(2));
    }

    @Test
    @Config(qualifiers = "ru")
    public void totalIsSpokenOnlyInRussianMode() {
        // Under the "ru" qualifier, language "0" speaks the total and the tips phrase, while
        // language "2" queues no clips at all.
        speak("0", "0");
        SettingsManager.getInstance().setBoolean("key_tips_sound", true);
        assertEquals(Arrays.asList("5", "rubley", "esli_vam_ponravilasj_poezdka"), total(5));
        speak("2", "0");
        open(trip(5));
        assertTrue(clips().isEmpty());
    }

    @Test
    public void closingSavesTheTripInTheShiftAndReturnsToTheMenu() throws Exception {
        TripResultActivity screen = open(trip(200)).get();
        button(screen, R.string.result_button_tip).performClick();
        answer(screen, "230");

        // Back finishes the screen, starts the save service and opens the menu. Robolectric only
        // records the service start, so the test runs the recorded intent itself.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        Intent save = app.getNextStartedService();
        assertEquals(SaveTripIntentService.class.getName(), save.getComponent().getClassName());
        Robolectric.buildIntentService(SaveTripIntentService.class, save).create().handleIntent();
        List<TripModel> trips = DatabaseHelperFactory.getHelper().getTripModelDAO().queryForAll();
        assertEquals(1, trips.size());
        // The saved row keeps the report's id and 12.5 km, the current shift and the tipped price
        // of 230 rather than 200. Its finish time lies 1,500,000 ms, the report's 1500 s, after
        // its start.
        assertEquals("trip-1", trips.get(0).getTripId());
        assertEquals(ShiftManager.getInstance().getCurrentShift(), trips.get(0).getShift());
        assertEquals(230f, trips.get(0).getCost(), 0f);
        assertEquals(12.5f, trips.get(0).getDistance(), 0f);
        assertEquals(1500000L, trips.get(0).getTimeFinish().getTime() - trips.get(0).getTimeStart().getTime());

        Intent menu = app.getNextStartedActivity();
        assertEquals(ActionActivity.class.getName(), menu.getComponent().getClassName());
        // The menu comes back without asking for updates again.
        Robolectric.buildActivity(ActionActivity.class, menu).setup();
        for (Intent started; (started = app.getNextStartedService()) != null; ) {
            assertTrue(!"quanetro.app.com.quanetro.Service.action.update".equals(started.getAction()));
        }
    }

    // A finished trip of 25 minutes and 12.5 km on the seeded "distance and time" tariff.
    private static TripInfoMessage trip(float cost) {
        // The tests check only the id, the cost, the 12.5 km distance and the 1500 s duration of
        // this report.
        return new TripInfoMessage("trip-1", cost, 12.5f, 10f, 1583400000000L, 1500, 1200,
                false, false, false, 2f, 300, false, false, 1f, 120, 180, 60, 3, 0, 0f,
                new int[]{0, 1, 0, 0}, new KmWarden(RuntimeEnvironment.getApplication()));
    }

    /** The intent the finished trip opens the result screen with. */
    private static Intent intent(TripInfoMessage report) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TripResultActivity.class);
        // The report goes under the class's canonical name, the key the screen reads its report
        // from.
        intent.putExtra(TripInfoMessage.class.getCanonicalName(), report);
        return intent;
    }

    private static ActivityController<TripResultActivity> open(TripInfoMessage report) {
        // setup() takes the activity through create, start and resume, so any clips from opening
        // are already queued when this returns.
        return Robolectric.buildActivity(TripResultActivity.class, intent(report)).setup();
    }

    private static void speak(String language, String currency) {
        // The total is spoken only while this switch is on; the language and currency settings are
        // stored as their string codes.
        SettingsManager.getInstance().setBoolean("key_totalcost_sound", true);
        SettingsManager.getInstance().setString("key_language", language);
        SettingsManager.getInstance().setString("key_currency", currency);
    }

    /** The clips spoken after the opening phrase for a trip of the given price. */
    private List<String> total(float cost) {
        open(trip(cost));
        List<String> clips = clips();
        // Fails unless the opening phrase comes first; removing it leaves only the clips for the
        // price.
        assertEquals("stoimostj_poezdki_sostavlyaet", clips.remove(0));
        return clips;
    }

    /** The clip names queued with SoundService since the last call, in order. */
    private List<String> clips() {
        List<String> names = new ArrayList<>();
        // Every started service is consumed, including those that aren't SoundService, so later
        // getNextStartedService calls won't see them.
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            if (SoundService.class.getName().equals(intent.getComponent().getClassName()))
                names.add(intent.getStringExtra("sound_name"));
        }
        return names;
    }

    /** Types the answer into the open price dialog and presses its OK button. */
    private static void answer(TripResultActivity screen, String value) {
        // Idling first lets the dialog fragment's transaction run, so the fragment can be found by
        // its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("DiscountDialogTag");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog closes even on rejected input; only the price shows whether the value was
        // applied.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("DiscountDialogTag"));
    }

    private static String text(TripResultActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static Button button(TripResultActivity screen, int textId) {
        // Buttons are found by their visible text, taken from the string resource, rather than by
        // view id.
        Button button = find(screen.findViewById(android.R.id.content), screen.getString(textId));
        assertNotNull(button);
        return button;
    }

    private static Button find(View view, String text) {
        // contentEquals compares the button's CharSequence, which may be spanned, with the plain
        // string.
        if (view instanceof Button && text.contentEquals(((Button) view).getText()))
            return (Button) view;
        // The search is depth first and returns the first match in child order, or null if there
        // is none.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = find(((ViewGroup) view).getChildAt(i), text);
                if (button != null)
                    return button;
            }
        }
        return null;
    }
}
