/*
 * A preference row drawn with the preference_icon layout that binds an icon, a title and a summary
 * into it. The icon comes from the first attribute of its styleable in XML, or from setIcon. It is
 * kept in this class's own field, which onBindViewHolder reads each time the row is bound. setIcon
 * and setHighlighted ask for a rebind through notifyChanged.
 */
package quanetro.app.com.quanetro.Utilities.OverridedViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import quanetro.app.com.quanetro.R;

public class ProfilePhotoPreferenceScreen extends Preference {
    private Drawable mIcon;

    public ProfilePhotoPreferenceScreen(Context context, AttributeSet attrs) {
        // Delegates with 0 as the default style attribute.
        this(context, attrs, 0);
    }

    public ProfilePhotoPreferenceScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.preference_icon);
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.ProfilePhotoPreferenceScreen, defStyleAttr, 0);
        // Index 0 is the first attribute of the ProfilePhotoPreferenceScreen styleable, and the
        // result is null when the XML sets none.
        mIcon = array.getDrawable(0);
        // The TypedArray must be recycled once read, and it is not touched afterwards.
        array.recycle();
    }

    private String mTitle;

    private String mSummary;

    private boolean mHighlight;

    @Override
    public void onBindViewHolder(final PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        ImageView icon = (ImageView) holder.findViewById(R.id.icon);
        // A missing icon view or a null icon leaves the image as the layout has it.
        if (icon != null && mIcon != null) {
            icon.setImageDrawable(mIcon);
        }
        // The title and summary views are used without a null check, so the layout must define
        // both ids.
        TextView title = (TextView) holder.findViewById(R.id.title);
        // getTitle and getSummary also hold the texts set in XML, which do not pass through
        // setTitle and setSummary.
        title.setText(getTitle());
        TextView summary = (TextView) holder.findViewById(R.id.summary);
        summary.setText(getSummary());
    }

    @Override
    public void setIcon(Drawable icon) {
        // Only a real change stores the icon and rebinds the row; giving the same drawable again,
        // or null twice, does nothing.
        if ((icon == null && mIcon != null) || (icon != null && !icon.equals(mIcon))) {
            mIcon = icon;
            notifyChanged();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Also keeps a String copy, or null when given null.
        mTitle = title != null ? title.toString() : null;
    }

    @Override
    public void setSummary(CharSequence summary) {
        super.setSummary(summary);
        mSummary = summary != null ? summary.toString() : null;
    }

    @Override
    public Drawable getIcon() {
        // Returns the icon held here rather than the base Preference's, since setIcon above never
        // passes it to the superclass.
        return mIcon;
    }

    public void setHighlighted(boolean flag) {
        mHighlight = flag;
        notifyChanged();
    }
}
