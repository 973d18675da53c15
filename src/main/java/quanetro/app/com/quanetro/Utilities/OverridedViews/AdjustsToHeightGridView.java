/*
 * Grid that grows to show all its items instead of scrolling. When the orientation test holds, it
 * puts every item in one row and widens itself to fit them; otherwise it uses one column.
 * onMeasure makes its height match the content.
 */
package quanetro.app.com.quanetro.Utilities.OverridedViews;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ListAdapter;

import quanetro.app.com.quanetro.R;

public class AdjustsToHeightGridView extends GridView {
	
	public AdjustsToHeightGridView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    final AdjustsToHeightGridView view = this;
	    getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
            @Override 
            public void onGlobalLayout() {
    	    	// ORIENTATION_LANDSCAPE is 2, so the test holds for portrait (1). The width
    	    	// becomes item count times services_grid_view_size, so 4 items at 80px gives
    	    	// 320px.
    	    	if ( getResources().getConfiguration().orientation % Configuration.ORIENTATION_LANDSCAPE == 1){
    	            view.getLayoutParams().width = (int) (getCount() * getResources().getDimension(R.dimen.services_grid_view_size)); 
    	    	}
            } 
	    });
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		this.setNumColumns(getResources().getConfiguration().orientation % Configuration.ORIENTATION_LANDSCAPE == 1 ? adapter.getCount() : 1);
		super.setAdapter(adapter);
	}
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
        // Let the grid take as much height as it needs so that all rows are shown
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST); 
        super.onMeasure(widthMeasureSpec, heightMeasureSpec); 
        ViewGroup.LayoutParams params = getLayoutParams(); 
        // Stores the measured height in the layout params so the parent gives the grid its full
        // content height.
        params.height = getMeasuredHeight(); 
    } 
}
