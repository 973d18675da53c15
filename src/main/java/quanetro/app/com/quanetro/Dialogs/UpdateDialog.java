package quanetro.app.com.quanetro.Dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import quanetro.app.com.quanetro.ActionActivity;
import quanetro.app.com.quanetro.BaseAppCompatActivity;
import quanetro.app.com.quanetro.R;
import quanetro.app.com.quanetro.Service.TaxService;

/**
 * Creates a dialog warning the user with a message, optionally linking to Google Play or to a web page.
 *
 * @see BaseAppCompatActivity
 */
public class UpdateDialog extends BaseAppCompatActivity {
    /*
    STATIC
     */

    public static final String MESSAGE        = "message";
    public static final String FORCE_CLOSE    = "force_close";
    public static final String URL            = "url";
    public static final String GOOGLE_PLAY    = "google_play";

    /*
    LOCALS
     */

    AlertDialog mDialog;

    /*
    LIFECYCLE METHODS
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Create dialog
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder (this);
        // Cancelling is off both here and on touch outside, so the dialog closes only through its
        // buttons.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle(R.string.dialog_attention);
        dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
        View rootView = LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_message, null, false);
        ((TextView)rootView.findViewById(R.id.message)).setText(Html.fromHtml(getMessage()));
        dialogBuilder.setView(rootView);

        //Builds the dialog
        dialogBuilder.setPositiveButton(isForceClose() ? R.string.exit : R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                close();
            }
        });

        if(isGooglePlay()){
            dialogBuilder.setNegativeButton(R.string.dialog_google_play, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent;
                    try {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
                        // The store page is launched for a result so that returning from it
                        // reaches onActivityResult, which closes this screen and stops the
                        // service.
                        startActivityForResult(intent, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(dialogBuilder.getContext(), R.string.dialog_update_exception, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        if(isUrlPresent()) {
            dialogBuilder.setNeutralButton(R.string.dialog_site, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent;
                    try {
                        String url = getUrl();
                        if (!url.startsWith("http://") && !url.startsWith("https://")) {
                            url = "http://" + url;
                        }
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivityForResult(intent, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(dialogBuilder.getContext(), R.string.dialog_update_exception, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        mDialog = dialogBuilder.create();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the store or web page always closes, whatever the result code.
        close();
    }

    @Override
    public void finish() {
        // On a forced close ActionActivity is brought forward with the FORCE_CLOSE extra so that
        // it can close itself too.
        if(isForceClose()) { //Asks ActionActivity to close as well
            Intent intent = new Intent(this, ActionActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(FORCE_CLOSE, true);
            startActivity(intent);
        }
        super.finish();
    }

    /*
    PUBLIC METHODS
     */

    /**
     * @return {@code true} if closing this dialog also closes the app
     */
    public boolean isForceClose(){
        return getIntent().getBooleanExtra(FORCE_CLOSE, false);
    }

    /**
     * @return {@code true} if a web page link is given
     */
    public boolean isUrlPresent(){
        String url = getUrl();
        // A null or empty URL extra hides the site button.
        return url != null && !TextUtils.isEmpty(url);
    }

    /**
     * @return a {@link String} encapsulating the URL
     */
    public String getUrl(){
        return getIntent().getStringExtra(URL);
    }

    /**
     * @return {@code true} if a Google Play link is offered
     */
    public boolean isGooglePlay(){
        // Only the int value 1 turns on the store button; a missing extra reads as 0.
        return getIntent().getIntExtra(GOOGLE_PLAY, 0) == 1;
    }

    /**
     * @return a {@link String} encapsulating the message
     */
    public String getMessage(){
        return getIntent().getStringExtra(MESSAGE) == null ? "" : getIntent().getStringExtra(MESSAGE);
    }

    /**
     * Closes the dialog
     */
    public void close(){
        // Every way out of this screen goes through here, so the quanetro service is stopped
        // whenever the dialog closes.
        stopService(new Intent(this, TaxService.class)); //Stops the quanetro
        if(mDialog != null)
            mDialog.dismiss();
        finish();
    }
}
