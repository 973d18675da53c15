/*
 * A floating overlay bubble that shows the running price, and optionally speed, distance and
 * duration, above other apps. One lazily created instance inflates the view once. setVisible reads
 * settings and theme colors and adds the bubble to the WindowManager, hide removes it, and
 * updatePrice posts text changes to the main thread. All three take the TaxWidget class lock, so
 * showing, hiding and redrawing do not interleave. A tap shorter than 200 ms asks TaxService to
 * show its activity, and moving after 300 ms drags the bubble.
 */
package quanetro.app.com.quanetro.Utilities.Widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.acra.ACRA;

import quanetro.app.com.quanetro.R;
import quanetro.app.com.quanetro.Service.TaxService;
import quanetro.app.com.quanetro.TaxApplication;
import quanetro.app.com.quanetro.Utilities.Managers.SettingsManager;
import quanetro.app.com.quanetro.Utilities.MathUtils;
import quanetro.app.com.quanetro.Utilities.Types.TaxServicesCommands;

public class TaxWidget implements android.view.View.OnTouchListener {
    /**
     * Read once when the class loads, so the application context must be available before
     * TaxWidget is first used.
     */
    private final static Context mContext = TaxApplication.getAppContext();
    /**
     * volatile, so that the double-checked read in getInstance sees a fully built instance.
     */
    private static volatile TaxWidget mInstance;
    boolean touched;
    /**
     * Time of the last ACTION_DOWN in milliseconds; both the tap limit and the drag delay are
     * measured from it.
     */
    long touchedms;
    boolean longclick;
    boolean moved;
    ViewGroup.LayoutParams lp;
    WindowManager.LayoutParams lp2;
    /**
     * startx and starty are the raw finger position at touch down, and movex and movey are the
     * window offset then; a drag adds the finger's travel to the offset.
     */
    private float startx, starty, movex, movey;
    private WindowManager mWindowManager;
    private LinearLayout fBubble;
    private TextView tvWidget1;
    private TextView tvWidget2;
    private TextView tvWidget3;
    private TextView tvWidget4;
    /**
     * Window parameters used when the bubble is added; setSettings writes their gravity.
     */
    private WindowManager.LayoutParams myParams;
    /**
     * Bound to the main looper, so updatePrice can be called from any thread while the views are
     * changed only on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set from settings by setSettings; volatile because updatePrice reads it on the calling
     * thread.
     */
    private volatile boolean isEnable = false;
    /**
     * Colors filled in by setVisible from the current theme.
     */
    private int bcolor = 0;
    private int tcolor = 0;
    private int acolor = 0;

    /**
     * The lock is taken only while no instance exists, and the second read inside it stops two
     * threads from both creating one.
     */
    public static TaxWidget getInstance() {
        TaxWidget localInstance = mInstance;
        if (localInstance == null) {
            synchronized (TaxWidget.class) {
                localInstance = mInstance;
                if (localInstance == null) {
                    mInstance = localInstance = new TaxWidget();
                }
            }
        }
        return localInstance;
    }

    private TaxWidget() {
        // From Android O on, overlays must use TYPE_APPLICATION_OVERLAY, and older versions use
        // TYPE_SYSTEM_ALERT. FLAG_NOT_FOCUSABLE leaves key input to the window beneath, and
        // TRANSLUCENT allows the see-through background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            myParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        else
            myParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        // Inflated without a parent, because the bubble becomes a window's content only when
        // added.
        fBubble = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.view_widget2, null, false);
        // Must run after myParams is built, since it writes that object's gravity.
        setSettings();
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        fBubble.setOnTouchListener(this);
        tvWidget1 = fBubble.findViewById(R.id.tvWidget1);
        tvWidget2 = fBubble.findViewById(R.id.tvWidget2);
        tvWidget3 = fBubble.findViewById(R.id.tvWidget3);
        tvWidget4 = fBubble.findViewById(R.id.tvWidget4);
        // Only the price line uses the digital font.
        tvWidget1.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/digital_regular.ttf"));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                logd("touch down");
                longclick = false;
                touched = true;
                touchedms = System.currentTimeMillis();
                moved = false;
                startx = event.getRawX();
                starty = event.getRawY();

                logd("touch down: x=" + startx + " y=" + starty);
                // The params are window params only once the bubble is attached; while lp is null,
                // the drag base keeps its previous values.
                lp = fBubble.getLayoutParams();
                if (lp != null) {
                    lp2 = (WindowManager.LayoutParams) lp;
                    movex = lp2.x;
                    movey = lp2.y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                logd("touch up");
                touched = false;
                // A release within 200 ms of the down counts as a tap and starts TaxService with
                // INTENT_SHOW_ACTIVITY under the action key. ACTION_CANCEL is handled the same
                // way, and a longer press only sets longclick.
                if (System.currentTimeMillis() - touchedms < 200) {
                    longclick = false;
                    logd("touch up -> shortclick");
                    Intent intent = new Intent(TaxApplication.getAppContext(), TaxService.class);
                    intent.putExtra(TaxServicesCommands.INTENT_ACTION,
                            TaxServicesCommands.INTENT_SHOW_ACTIVITY);
                    mContext.startService(intent);
                } else {
                    logd("touch up -> longclick");
                    longclick = true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                moved = true;
                // Moves in the first 300 ms after the down are ignored, so a jittery tap does not
                // shift the bubble; later moves place the window at its start offset plus the
                // finger's travel.
                if (System.currentTimeMillis() - touchedms > 300) {
                    lp = fBubble.getLayoutParams();
                    if (lp != null) {
                        lp2 = (WindowManager.LayoutParams) lp;
                        // Example: start at x=100, finger moved from 50 to 80 gives x=130. With
                        // END or BOTTOM gravity the offset counts from that edge, so it shrinks.
                        lp2.x = (int) (movex + ((lp2.gravity & Gravity.END) == Gravity.END ? -1 : 1) * (event.getRawX() - startx));
                        lp2.y = (int) (movey + ((lp2.gravity & Gravity.BOTTOM) == Gravity.BOTTOM ? -1 : 1) * (event.getRawY() - starty));
                        WindowManager windowManager = (WindowManager)
                                mContext.getSystemService(Context.WINDOW_SERVICE);
                        if (windowManager != null) {
                            try {
                                // Throws when the view is no longer attached; the error is ignored
                                // and the drag goes on.
                                windowManager.updateViewLayout(fBubble, lp2);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                break;
        }

        return false;
    }

    private void setSettings() {
        // Enable flag and position are read afresh on each call, so setVisible picks up changes
        // made since the last show.
        isEnable = SettingsManager.getInstance().isWidgetEnable();
        WidgetPosition position = SettingsManager.getInstance().getWidgetPosition();
        // Each position maps to a gravity, and the gravity decides which edges x and y count from,
        // as the drag code in onTouch relies on. Top, Right, Down and Left set only one axis.
        switch (position) {
            case LefTop:
                myParams.gravity = Gravity.START | Gravity.TOP;
                break;
            case Top:
                myParams.gravity = Gravity.TOP;
                break;
            case RightTop:
                myParams.gravity = Gravity.END | Gravity.TOP;
                break;
            case Right:
                myParams.gravity = Gravity.END;
                break;
            case RightDown:
                myParams.gravity = Gravity.END | Gravity.BOTTOM;
                break;
            case Down:
                myParams.gravity = Gravity.BOTTOM;
                break;
            case LeftDown:
                myParams.gravity = Gravity.START | Gravity.BOTTOM;
                break;
            case Left:
                myParams.gravity = Gravity.START;
                break;
        }
    }

    public void updatePrice(final float price, final float distance, final long duration,
                            final float speed) {
        // Checked on the calling thread; when the widget is disabled, the update is dropped
        // without posting.
        if (isEnable) {
            mHandler.post(new Runnable() {
                              @Override
                              public void run() {
                                  // Same lock as setVisible and hide, so the text does not change
                                  // while the bubble is being added or removed.
                                  synchronized (TaxWidget.class) {

                                      if (fBubble != null) {

                                          // Display options are read on every update, so toggling
                                          // them takes effect with the next price.
                                          boolean showDuration = SettingsManager.getInstance().getBoolean
                                                  ("key_widget_duration");
                                          boolean showDistance = SettingsManager.getInstance().getBoolean
                                                  ("key_widget_distance");
                                          boolean showSpeed = SettingsManager.getInstance().getBoolean
                                                  ("key_widget_speed");
                                          boolean hideDecimal = SettingsManager.getInstance().getBoolean
                                                  ("key_hidedecimal");
                                          int roundAmount = SettingsManager.getInstance()
                                                  .getStringInt("key_round_amount");
                                          float widgetSize = SettingsManager.getInstance().getWidgetSize();
                                          // The price uses five times widgetSize, while speed,
                                          // distance and duration use widgetSize itself.
                                          float size = 5f * widgetSize;
                                          String text;
                                          int delimLen = 0;


                                          // When roundAmount is 1 to 4 or above 7, or decimals are
                                          // hidden, the price is rounded up to a whole number, so
                                          // 12.1 shows as 13. Otherwise two decimals are kept with
                                          // the separator removed: 12.35 becomes "1235", and
                                          // delimLen 2 marks the last two digits.
                                          if ((roundAmount > 0 && roundAmount < 5) || (roundAmount > 7) || hideDecimal) {
                                              text = String.format("%.0f", Math.ceil(price));
                                          } else {
                                              // String.format uses the default locale, so the
                                              // separator may be a comma or a dot, and both are
                                              // stripped.
                                              text = String.format("%.2f", price).replace(",","").replace(".", "");
                                              delimLen = 2;
                                          }
                                          int len = text.length();

                                          Spannable spannable = new SpannableString(text);

                                          // For example, "1235" at widgetSize 1 draws "12" at 5x
                                          // and "35" at 3x size.
                                          if (delimLen > 0) {
                                              spannable.setSpan(new RelativeSizeSpan(1.0f*size),
                                                      0, len - delimLen, Spannable
                                                              .SPAN_INCLUSIVE_EXCLUSIVE);
                                              spannable.setSpan(new RelativeSizeSpan(0.6f*size),
                                                      len - delimLen, len, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                          } else {
                                              spannable.setSpan(new RelativeSizeSpan(1.0f*size),
                                                      0, len, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                          }

                                          tvWidget1.setText(spannable);


                                          if (showSpeed) {

                                              // Speed is shown as a whole number.
                                              text = String.format("%.0f", speed);
                                              len = text.length();

                                              spannable = new SpannableString(text);

                                              spannable.setSpan(new RelativeSizeSpan(1.0f*widgetSize),
                                                      0, len, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                                              tvWidget2.setText(spannable);
                                              tvWidget2.setVisibility(View.VISIBLE);
                                          } else {
                                              // Each optional line is hidden with GONE rather than
                                              // emptied, so it takes no space in the bubble.
                                              tvWidget2.setVisibility(View.GONE);
                                          }

                                          if (showDistance) {

                                              // Two decimals followed by the distance unit name
                                              // from settings.
                                              text = String.format("%.2f", distance) + " " +
                                                      SettingsManager.getInstance().getUnitOfDistanceName();
                                              len = text.length();

                                              spannable = new SpannableString(text);

                                              spannable.setSpan(new RelativeSizeSpan(1.0f*widgetSize),
                                                      0, len, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                                              tvWidget3.setText(spannable);
                                              tvWidget3.setVisibility(View.VISIBLE);
                                          } else {
                                              tvWidget3.setVisibility(View.GONE);
                                          }

                                          if (showDuration) {

                                              text = MathUtils.convertSecondToHHMMString(duration);
                                              len = text.length();

                                              spannable = new SpannableString(text);

                                              spannable.setSpan(new RelativeSizeSpan(1.0f*widgetSize),
                                                      0, len, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                                              tvWidget4.setText(spannable);
                                              tvWidget4.setVisibility(View.VISIBLE);
                                          } else {
                                              tvWidget4.setVisibility(View.GONE);
                                          }
                                      }
                                  }
                              }
                          }

            );
        }
    }

    public void setVisible() {
        synchronized (TaxWidget.class) {
            // Settings are re-read, so the current position and enable state apply on each show.
            setSettings();
            // An already attached bubble is skipped, so repeated calls do not add it twice.
            if (isEnable)
                if (fBubble.getParent() == null) {
                    // Fallback colors, kept when the theme lookup fails.
                    tcolor = 0xFEEEC8;
                    acolor = 0xFEEEC8;
                    bcolor = 0x060928;
                    try {
                        Resources.Theme theme = mContext.getResources().newTheme();
                        // A fresh theme built from the current theme setting supplies the window
                        // background for the bubble, the foreground for the side lines and the
                        // accent for the price.
                        theme.applyStyle(SettingsManager.getInstance().getCurrentTheme(), true);

                        TypedValue typedValue = new TypedValue();

                        theme.resolveAttribute(android.R.attr.windowBackground, typedValue, true);
                        bcolor = typedValue.data;
                        theme.resolveAttribute(android.R.attr.colorForeground, typedValue, true);
                        tcolor = typedValue.data;
                        theme.resolveAttribute(android.R.attr.colorAccent, typedValue, true);
                        acolor = typedValue.data;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        ACRA.getErrorReporter().handleSilentException(ex);
                    }

                    // On devices whose manufacturer matches this check, with an API level above
                    // Jelly Bean and below M, the theme colors are replaced by the fixed
                    // fallbacks.
                    if (Build.MANUFACTURER.equalsIgnoreCase("samsung") && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN
                            && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        tcolor = 0xFEEEC8;
                        acolor = 0xFEEEC8;
                        bcolor = 0x060928;
                    }
                    try {

                        // For an opaque color, alpha 0xFF minus 0x34 leaves 0xCB, which is 203 of
                        // 255.
                        fBubble.setBackgroundColor(bcolor - 0x34000000);    // 80% opacity
                        tvWidget1.setTextColor(acolor - 0x34000000);  // 80% opacity
                        tvWidget2.setTextColor(tcolor - 0x34000000);  // 80% opacity
                        tvWidget3.setTextColor(tcolor - 0x34000000);  // 80% opacity
                        tvWidget4.setTextColor(tcolor - 0x34000000);  // 80% opacity

                        // The && binds before the ||: from M on, the bubble is added only when
                        // overlay permission is granted, and below M it is always added. Without
                        // permission nothing shows and no error is raised.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                && Settings.canDrawOverlays(TaxApplication.getAppContext())
                                || Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                            if (fBubble.getParent() == null)
                                mWindowManager.addView(fBubble, myParams);

                    } catch (Exception e) {
                        // Failures are reported silently through ACRA, and the bubble stays
                        // hidden.
                        ACRA.getErrorReporter().handleSilentException(e);
                    }
                }
        }
    }

    public void hide() {
        synchronized (TaxWidget.class) {
            // Removes the bubble only while it is attached and the enable flag from the last
            // setSettings call is set.
            if (isEnable)
                if (fBubble.getParent() != null)
                    try {
                        mWindowManager.removeView(fBubble);
                    } catch (Exception e) {
                        ACRA.getErrorReporter().handleSilentException(e);
                    }
        }
    }

    // logging is disabled
    private void logd(String text) {
    }

    /**
     * Screen spots offered for the bubble; setSettings maps each one to a window gravity.
     */
    public enum WidgetPosition {
        LefTop,
        Top,
        RightTop,
        Right,
        RightDown,
        Down,
        LeftDown,
        Left
    }
}
