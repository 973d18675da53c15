/*
 * A toggle button that can carry one extra drawable state, state_over_speed, so that a state-list
 * drawable can give it its own look while over speed is set.
 */
package quanetro.app.com.quanetro.Utilities.OverridedViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import quanetro.app.com.quanetro.R;

public class OverSpeedRedButton extends ToggleButton {
	private static final int[] STATE_OVER_SPEED = {R.attr.state_over_speed};
	public OverSpeedRedButton(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	private boolean mIsOverSpeed = false;
	public void setOverSpeed(boolean value){
		mIsOverSpeed = value;
		// Makes the view rebuild its state set through onCreateDrawableState.
		refreshDrawableState();
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Asking for one extra slot leaves room for the over-speed state that mergeDrawableStates
		// writes in.
		final int[] drawableState = super.onCreateDrawableState(extraSpace+1) ;
		if (mIsOverSpeed)
			mergeDrawableStates(drawableState, STATE_OVER_SPEED);
		return drawableState;
	}

}
