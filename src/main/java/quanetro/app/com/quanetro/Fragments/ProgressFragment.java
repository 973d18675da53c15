package quanetro.app.com.quanetro.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import quanetro.app.com.quanetro.R;

/**
 * Base fragment that shows a progress indicator until its content is ready. The content view is
 * handed in with setContentView; while the content is empty, an empty text with an update button
 * is shown in its place.
 */
public class ProgressFragment extends Fragment {

    private View mProgressContainer;
    private FrameLayout mContentContainer;
    private View mContentView;
    private View mEmptyView;
    private TextView mEmptyText;
    private Button mUpdateButton;
    private View.OnClickListener mUpdateClickListener;
    private boolean mContentShown = true;
    private boolean mContentEmpty = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());

        FrameLayout progress = new FrameLayout(inflater.getContext());
        progress.addView(new ProgressBar(inflater.getContext()), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mProgressContainer = progress;
        root.addView(progress, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mContentContainer = new FrameLayout(inflater.getContext());
        LinearLayout empty = new LinearLayout(inflater.getContext());
        empty.setOrientation(LinearLayout.VERTICAL);
        empty.setGravity(Gravity.CENTER);
        mEmptyText = new TextView(inflater.getContext());
        mEmptyText.setGravity(Gravity.CENTER);
        empty.addView(mEmptyText);
        mUpdateButton = new Button(inflater.getContext());
        mUpdateButton.setText(R.string.trip_progress_update);
        mUpdateButton.setOnClickListener(mUpdateClickListener);
        empty.addView(mUpdateButton);
        mEmptyView = empty;
        mContentContainer.addView(empty, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(mContentContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        updateVisibility();
        return root;
    }

    @Override
    public void onDestroyView() {
        // The content view is kept: the fragments hand the same view in again after recreation.
        if (mContentView != null && mContentView.getParent() != null)
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        mProgressContainer = null;
        mContentContainer = null;
        mEmptyView = null;
        mEmptyText = null;
        mUpdateButton = null;
        super.onDestroyView();
    }

    /**
     * Puts the given view into the content area, in place of an earlier one.
     */
    public void setContentView(View view) {
        if (mContentView != null && mContentView.getParent() != null)
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        mContentView = view;
        if (view != null && mContentContainer != null) {
            if (view.getParent() != null)
                ((ViewGroup) view.getParent()).removeView(view);
            mContentContainer.addView(view, 0, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        updateVisibility();
    }

    /**
     * true shows the content (or the empty text), false the progress indicator.
     */
    public void setContentShown(boolean shown) {
        mContentShown = shown;
        updateVisibility();
    }

    /**
     * true shows the empty text and the update button in place of the content view.
     */
    public void setContentEmpty(boolean empty) {
        mContentEmpty = empty;
        updateVisibility();
    }

    public void setEmptyText(int resId) {
        setEmptyText(getString(resId));
    }

    public void setEmptyText(String text) {
        if (mEmptyText != null)
            mEmptyText.setText(text);
    }

    /**
     * Listener of the update button shown with the empty text; may be set before the view exists.
     */
    public void setUpdateClickListener(View.OnClickListener listener) {
        mUpdateClickListener = listener;
        if (mUpdateButton != null)
            mUpdateButton.setOnClickListener(listener);
    }

    private void updateVisibility() {
        if (mContentContainer == null)
            return;
        mProgressContainer.setVisibility(mContentShown ? View.GONE : View.VISIBLE);
        mContentContainer.setVisibility(mContentShown ? View.VISIBLE : View.GONE);
        mEmptyView.setVisibility(mContentEmpty ? View.VISIBLE : View.GONE);
        if (mContentView != null)
            mContentView.setVisibility(mContentEmpty ? View.GONE : View.VISIBLE);
    }
}
