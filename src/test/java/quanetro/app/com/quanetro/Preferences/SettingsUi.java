/*
 * Test helpers that act on the settings screens as a user would: they tap preferences, texts and
 * list rows and answer preference dialogs. After each step they run the main looper, so posted
 * work such as dialogs and fragment transactions is done before the test checks anything. Views
 * are found by walking the view tree from a root and matching shown text. Lists are laid out at a
 * fixed size so their rows exist. startTrip brings up a trip screen bound to a running TaxService
 * and keeps that service in tripService for the caller to destroy.
 */
package quanetro.app.com.quanetro.Preferences;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.support.v7.preference.PreferenceGroup;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import quanetro.app.com.quanetro.Dialogs.PrefServicesIconsDialog;
import quanetro.app.com.quanetro.R;
import quanetro.app.com.quanetro.Service.TaxService;
import quanetro.app.com.quanetro.TripActivity;

/** What the settings tests do as a user: taps on texts, list rows and the preference dialogs. */
final class SettingsUi {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        // Runs every task queued on the paused main looper; each tapping helper calls it, so the
        // effects of the tap have happened when it returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static GingerbreadPrefsFragment prefs(FragmentActivity settings) {
        // Finds the preference fragment by its tag; null if the activity holds none.
        return (GingerbreadPrefsFragment) settings.getSupportFragmentManager()
                .findFragmentByTag(GingerbreadPrefsFragment.GingerbreadPrefsFragmentTag);
    }

    static void tapPref(FragmentActivity settings, int keyRes) {
        prefs(settings).findPreference(settings.getString(keyRes)).performClick();
        idle();
    }

    /** Opens the full settings and taps the entry with this title; returns the screen it starts. */
    static Intent openFromSettings(int titleRes) {
        // Builds a fresh full settings screen on each call; the screen it starts is taken from the
        // application's queue of started activities.
        FragmentActivity settings = Robolectric.buildActivity(PrefGingerbreadActivity.class).setup().get();
        titled(prefs(settings).getPreferenceScreen(), settings.getString(titleRes)).performClick();
        idle();
        return nextStarted();
    }

    /**
     * Depth-first search in child order through nested groups; returns the first preference whose
     * title matches, or null when none does.
     */
    private static Preference titled(PreferenceGroup group, String title) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            if (title.equals(String.valueOf(p.getTitle()))) return p;
            Preference inGroup = p instanceof PreferenceGroup ? titled((PreferenceGroup) p, title) : null;
            if (inGroup != null) return inGroup;
        }
        return null;
    }

    /** Taps a list preference and the entry at index in the dialog it opens. */
    static void choose(FragmentActivity settings, int keyRes, int index) {
        tapPref(settings, keyRes);
        ((AlertDialog) shownDialog(settings, PreferenceDialogFragmentCompat.class).getDialog())
                .getListView().performItemClick(null, index, index);
        idle();
    }

    /**
     * Sets the text directly and presses the positive button, then runs the looper so the dialog's
     * save has happened.
     */
    static void typeAndOk(DialogFragment fragment, int editId, String text) {
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        ((EditText) dialog.findViewById(editId)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * First fragment of the given type among those the activity holds, or null when no such dialog
     * is shown.
     */
    static <T extends DialogFragment> T shownDialog(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    /** Every view under root of this type; with a text, only those shown with exactly that text. */
    static <T extends View> List<T> views(View root, Class<T> type, CharSequence text) {
        List<T> found = new ArrayList<>();
        // With a text, the root must be a TextView and shown; without one, every view of the type
        // matches, shown or not.
        if (type.isInstance(root) && (text == null || root.isShown()
                && text.toString().equals(((TextView) root).getText().toString())))
            found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(views(((ViewGroup) root).getChildAt(i), type, text));
        return found;
    }

    static View withText(View root, CharSequence text) {
        List<TextView> found = views(root, TextView.class, text);
        return found.isEmpty() ? null : found.get(0);
    }

    static void tapText(Activity activity, int textRes) {
        // Every shown button with this text is clicked, not only the first.
        for (View button : views(activity.getWindow().getDecorView(), Button.class, activity.getString(textRes)))
            button.performClick();
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Lays the list out as a screen would and returns its rows. */
    static View[] rows(ViewGroup list) {
        // RecyclerView creates row views only during layout, so the list is measured and laid out
        // at 1080 by 5000 pixels; only rows that fit in that height become children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        View[] rows = new View[list.getChildCount()];
        for (int i = 0; i < rows.length; i++) rows[i] = list.getChildAt(i);
        return rows;
    }

    /** Taps the editor's icon, then the given icon in the picker; returns the icons offered. */
    static List<Integer> pickIcon(FragmentActivity editor, int iconRes) {
        editor.findViewById(R.id.imgIcon).performClick();
        idle();
        View root = shownDialog(editor, PrefServicesIconsDialog.class).getDialog().getWindow().getDecorView();
        // The icon grid is the first GridView in the dialog.
        GridView grid = views(root, GridView.class, null).get(0);
        List<Integer> offered = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            offered.add((Integer) grid.getAdapter().getItem(i));
        // Adapter items are drawable resource ids; indexOf gives -1 when the icon is not offered.
        int position = offered.indexOf(iconRes);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
        return offered;
    }

    /**
     * Set by startTrip; each caller destroys it before the test ends.
     */
    static ServiceController<TaxService> tripService;

    static Intent nextStarted() {
        // Pops the next activity started through the application, in start order.
        return shadowOf(app()).getNextStartedActivity();
    }

    /**
     * Starts a trip with this tariff as TripActivity does, with the started TaxService run by the
     * host and bound to the trip screen. The caller destroys tripService.
     */
    static TripActivity startTrip(int tariffId) {
        org.robolectric.android.controller.ActivityController<TripActivity> trip = Robolectric.buildActivity(
                TripActivity.class, new Intent(app(), TripActivity.class).putExtra(TripActivity.TRIP_TARIFF_ID, tariffId))
                .create().start();
        Intent started;
        // The trip screen may start other services first, so those are skipped until the
        // TaxService intent.
        do {
            started = shadowOf(app()).getNextStartedService();
        } while (!TaxService.class.getName().equals(started.getComponent().getClassName()));
        // Start id 1 with no flags, as the host would deliver the start.
        ServiceController<TaxService> controller = Robolectric.buildService(TaxService.class, started).create().startCommand(0, 1);
        tripService = controller;
        // Makes bindService hand the trip screen the binder from the service's own onBind.
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), TaxService.class), controller.get().onBind(started));
        // Resumed only once the service is running and bindable.
        TripActivity activity = trip.resume().visible().get();
        idle();
        return activity;
    }
}
