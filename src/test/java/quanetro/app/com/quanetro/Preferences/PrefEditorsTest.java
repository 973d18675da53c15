/*
 * Drives the tariff and service list screens as a user would, reaching each list through the full
 * settings and each editor through a row or the add button. Every editor is built from the intent
 * the list started, and finish hands the editor's result code back to the list under the recorded
 * request code, so the list has to refresh from the database. Helpers read the saved models back
 * from that database by name. The trip screens are opened afterwards to check that they show the
 * edited records. The list and request fields carry state between these steps within one test.
 */
package quanetro.app.com.quanetro.Preferences;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static quanetro.app.com.quanetro.Preferences.SettingsUi.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import DataBase.DatabaseHelperFactory;
import DataBase.Models.ServiceModel;
import DataBase.Models.TariffModel;
import quanetro.app.com.quanetro.R;
import quanetro.app.com.quanetro.SelectTripTypeActivity;

/** The tariff and service lists of the full settings and their editors. */
@RunWith(RobolectricTestRunner.class)
public class PrefEditorsTest {

    /**
     * The value a tariff keeps in a float field set to infinity: Integer.MAX_VALUE, which rounds
     * to 2^31 as a float, so it is compared through the same cast rather than as the int.
     */
    private static final float INFINITY = (float) Integer.MAX_VALUE;

    /**
     * The list screen under test, set by openList; rows, edit and finish all act on it.
     */
    private Activity list;
    /**
     * The last editor request the list started; finish replies to the list with its request code.
     */
    private ShadowActivity.IntentForResult request;

    private void openList(int title, Class<? extends Activity> type) {
        Intent intent = openFromSettings(title);
        // Fails early if the settings entry starts some screen other than the expected list.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        list = Robolectric.buildActivity(type, intent).setup().get();
    }

    private View[] rows() {
        // The two list screens keep their RecyclerView under different ids, chosen here by which
        // list is open.
        return SettingsUi.rows((RecyclerView) list.findViewById(list instanceof PrefTariffsListActivity
                ? R.id.pref_tariffs_list : R.id.pref_services_list));
    }

    /** Taps the row (or the add button, for null) and opens the editor it starts. */
    private <T extends Activity> T edit(View row, Class<T> editor) {
        if (row == null) tapText(list, R.string.add);
        else row.performClick();
        // Taken from the list's queue of started activities, so each call consumes the one editor
        // just started.
        request = shadowOf(list).getNextStartedActivityForResult();
        return Robolectric.buildActivity(editor, request.intent).setup().get();
    }

    private PrefEditTariffActivity editTariff(View row) {
        return edit(row, PrefEditTariffActivity.class);
    }

    /** Presses the editor's button and hands its result back to the list, as the system does. */
    private void finish(Activity editor, int buttonText) {
        tapText(editor, buttonText);
        assertTrue(editor.isFinishing());
        // The result intent is null, so the list can act only on the result code and must reload
        // its rows itself.
        shadowOf(list).callOnActivityResult(request.requestCode, shadowOf(editor).getResultCode(), null);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Scans all tariffs for the first one with this exact name; null when none matches, which the
     * assertNull checks rely on.
     */
    private static TariffModel tariff(String name) throws Exception {
        for (TariffModel tariff : DatabaseHelperFactory.getHelper().getTariffModelDAO().getAllTariffs())
            if (name.equals(tariff.getName())) return tariff;
        return null;
    }

    private static ServiceModel service(String name) throws Exception {
        for (ServiceModel service : DatabaseHelperFactory.getHelper().getServiceModelDAO().getAllServices())
            if (name.equals(service.getName())) return service;
        return null;
    }

    @Test
    public void tariffsAreEditedAndAddedWithInfinityAndIconAndOfferedForANewTrip() throws Exception {
        openList(R.string.settings_tariffs, PrefTariffsListActivity.class);
        View[] rows = rows();
        // The seeded database holds four tariffs, and the first is By distance.
        assertEquals(4, rows.length);
        assertEquals("By distance", text(rows[0], R.id.lbTariffName));
        for (View row : rows)
            assertFalse(text(row, R.id.lbTariffDescription).isEmpty());

        PrefEditTariffActivity editor = editTariff(rows[0]);
        assertEquals("By distance", text(editor, R.id.edtTariffName));
        type(editor, R.id.edtTariffName, "Airport");
        type(editor, R.id.etPriceRerKm, "12.5");
        finish(editor, R.string.settings_save);
        // rows() is called again because the list rebuilt its rows after the result.
        assertEquals("Airport", text(rows()[0], R.id.lbTariffName));
        assertEquals(12.5f, tariff("Airport").getPricePerKilometer(), 0f);
        // Renaming updates the record in place rather than adding a second one.
        assertNull(tariff("By distance"));

        editor = editTariff(null);
        type(editor, R.id.edtTariffName, "Night");
        // The infinity button fills both minimum-cost-including fields with the ∞ sign.
        tapText(editor, R.string.infinity);
        assertEquals("∞", text(editor, R.id.etMinCostInclDist));
        assertEquals("∞", text(editor, R.id.etMinCostInclTime));
        // Tariffs offer three icons in this order, and the time icon is picked from them.
        assertEquals(Arrays.asList(R.drawable.tariff_basic_icon, R.drawable.tariff_time_icon, R.drawable.tariff_distance_icon),
                pickIcon(editor, R.drawable.tariff_time_icon));
        finish(editor, R.string.settings_save);
        // Four seeded tariffs plus the new one make five rows.
        assertEquals(5, rows().length);
        TariffModel night = tariff("Night");
        assertEquals(INFINITY, night.getMinimumCostIncludeDist(), 0f);
        assertEquals(INFINITY, night.getMinimumCostIncludeMinutes(), 0f);
        // The icon is stored as its full resource name, not as the numeric id.
        assertEquals(list.getResources().getResourceName(R.drawable.tariff_time_icon), night.getIconName());

        // A new trip screen reads its tariff list from the same database, so the rename and the
        // addition show there and the old name is gone.
        SelectTripTypeActivity newTrip = Robolectric.buildActivity(SelectTripTypeActivity.class).setup().get();
        View tariffs = newTrip.findViewById(R.id.selectTripTariffList);
        assertNotNull(withText(tariffs, "Airport"));
        assertNotNull(withText(tariffs, "Night"));
        assertNull(withText(tariffs, "By distance"));
    }

    @Test
    public void copyAddsTheEditedCopyAndDeleteRemovesTheTariff() throws Exception {
        openList(R.string.settings_tariffs, PrefTariffsListActivity.class);
        PrefEditTariffActivity editor = editTariff(rows()[1]);
        assertEquals("By time", text(editor, R.id.edtTariffName));
        // Changed but not saved, so only the copy carries 150.
        type(editor, R.id.edtMinCost, "150");
        tapText(editor, R.string.settings_copy);
        assertTrue(editor.isFinishing());
        // Copy finishes this editor and starts a second one whose result is forwarded past it to
        // the list.
        Intent copyIntent = nextStarted();
        assertTrue((copyIntent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        // request still holds the first editor's request, so the finish below replies to the list
        // with that code.
        PrefEditTariffActivity copy = Robolectric.buildActivity(PrefEditTariffActivity.class, copyIntent).setup().get();
        assertEquals(list.getString(R.string.new_tariff), text(copy, R.id.edtTariffName));
        // The float is shown in Java's float format, hence 150.0.
        assertEquals("150.0", text(copy, R.id.edtMinCost));
        // The copy's result is forwarded to the list that opened the first editor.
        finish(copy, R.string.settings_save);
        assertEquals(5, rows().length);
        assertEquals(150f, tariff(list.getString(R.string.new_tariff)).getMinimumCost(), 0f);
        // By time keeps its old minimum cost, because the first editor was never saved.
        assertEquals(0f, tariff("By time").getMinimumCost(), 0f);

        // Delete also finishes with a result, and the list drops back to four rows.
        finish(editTariff(rows()[1]), R.string.delete);
        assertEquals(4, rows().length);
        assertNull(tariff("By time"));
    }

    @Test
    public void tariffFieldsParseInfinityAndBadNumbersAndPricesKeepTwoDecimals() throws Exception {
        openList(R.string.settings_tariffs, PrefTariffsListActivity.class);
        PrefEditTariffActivity editor = editTariff(null);
        type(editor, R.id.edtTariffName, "Rules");
        // A decimal typed into this whole-number field does not parse and is saved as 0.
        type(editor, R.id.etMinimalPaidSpeed, "12.5");
        // ∞ in a whole-number field is saved as Integer.MAX_VALUE.
        type(editor, R.id.etSpeedLimitWithoutIncreasedPrices, "∞");
        type(editor, R.id.etMinCostInclTime, "∞");
        // An empty field is saved as 0.
        type(editor, R.id.etFreeWaitingTime, "");
        EditText price = (EditText) editor.findViewById(R.id.etPricePerMinute);
        price.setText("");
        // Keys are appended one at a time, as typing does, so the field's filter sees each key and
        // refuses the third decimal: 12.345 ends as 12.34.
        for (char key : "12.345".toCharArray())
            price.append(String.valueOf(key));
        assertEquals("12.34", price.getText().toString());
        finish(editor, R.string.settings_save);

        TariffModel rules = tariff("Rules");
        assertEquals(0, rules.getMinimalPaidSpeed());
        assertEquals(Integer.MAX_VALUE, rules.getSpeedLimitWithoutIncreasedPrices());
        assertEquals(INFINITY, rules.getMinimumCostIncludeMinutes(), 0f);
        assertEquals(0f, rules.getFreeWaitingTimeInMinutes(), 0f);
        assertEquals(12.34f, rules.getPricePerMinute(), 0f);

        // Finds the saved tariff's row by its name and opens its editor.
        for (View row : rows())
            if ("Rules".equals(text(row, R.id.lbTariffName))) editor = editTariff(row);
        // The stored infinity is shown back as ∞ and the stored zero as 0.0.
        assertEquals("∞", text(editor, R.id.etMinCostInclTime));
        assertEquals("0.0", text(editor, R.id.etFreeWaitingTime));
    }

    @Test
    public void servicesAreAddedEditedAndDeletedWithTwoDecimalsAndIconAndShownInTheTrip() throws Exception {
        openList(R.string.settings_services, PrefServicesListActivity.class);
        // Each service row shows its name, then the price with one decimal and the rouble sign.
        assertEquals("Luggage 100.0₽", text(rows()[0], R.id.lbServiceName));
        assertEquals(4, rows().length);

        PrefEditServicesActivity editor = edit(null, PrefEditServicesActivity.class);
        type(editor, R.id.etName, "Toll");
        EditText price = (EditText) editor.findViewById(R.id.etPrice);
        for (char key : "12.345".toCharArray())
            price.append(String.valueOf(key));
        assertEquals("12.34", price.getText().toString());
        // The service picker offers seventeen icons, against the three offered for tariffs.
        assertEquals(17, pickIcon(editor, R.drawable.service_star).size());
        finish(editor, R.string.settings_save);
        // The new service is added as the fifth row, after the four seeded ones.
        assertEquals("Toll 12.34₽", text(rows()[4], R.id.lbServiceName));
        assertEquals(editor.getResources().getResourceName(R.drawable.service_star), service("Toll").getIconName());

        // An emptied price field keeps the price.
        editor = edit(rows()[4], PrefEditServicesActivity.class);
        // The saved price comes back with the two decimals the field kept.
        assertEquals("12.34", text(editor, R.id.etPrice));
        type(editor, R.id.etName, "Toll road");
        type(editor, R.id.etPrice, "."); // does not parse: the screen stays with the edits
        tapText(editor, R.string.settings_save);
        // A price that does not parse keeps the editor open and shows a toast instead of saving.
        assertFalse(editor.isFinishing());
        assertEquals(editor.getString(R.string.pref_service_not_saved), ShadowToast.getTextOfLatestToast());
        type(editor, R.id.etPrice, "");
        finish(editor, R.string.settings_save);
        assertEquals("Toll road 12.34₽", text(rows()[4], R.id.lbServiceName));
        // Toll road replaces Toll in place.
        assertNull(service("Toll"));

        editor = edit(rows()[0], PrefEditServicesActivity.class);
        finish(editor, R.string.delete);
        assertEquals(4, rows().length);
        assertNull(service("Luggage"));

        // startTrip leaves its service running, so it is destroyed as soon as the grid's rows have
        // been laid out.
        View[] icons = SettingsUi.rows((RecyclerView) startTrip(1).findViewById(R.id.gvServices));
        tripService.destroy();
        List<Integer> shown = new ArrayList<>();
        for (View icon : icons)
            shown.add(shadowOf(((ImageView) icon.findViewById(R.id.imgServiceIcon)).getDrawable()).getCreatedFromResId());
        // Four seeded services, plus Toll, minus Luggage, leave four icons.
        assertEquals(4, shown.size());
        assertTrue(shown.contains(R.drawable.service_star));
        assertFalse(shown.contains(R.drawable.service_luggage));
    }
}
