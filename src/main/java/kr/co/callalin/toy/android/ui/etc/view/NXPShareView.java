/*
 * A share panel view: initView binds the title, description, close button and grid from its
 * inflated layout and hides the back button. The setters then fill these views in, skipping any
 * view that the layout lacks.
 */
package kr.co.callalin.toy.android.ui.etc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;

public class NXPShareView extends NXPLinearLayout {

	private TextView descriptionTextView;
	private TextView titleTextView;

	private GridView shareGridView;
	private ImageButton closeButton;

	public NXPShareView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NXPShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NXPShareView(Context context) {
		super(context);
	}

	@Override
	protected void initView() {
		titleTextView 		= (TextView) 	findViewById(R.id.title);
		closeButton 		= (ImageButton)	findViewById(R.id.closeBtn);
		View backButton		= 				findViewById(R.id.backBtn);
		if(backButton != null)
			backButton.setVisibility(View.INVISIBLE);
		
		descriptionTextView = (TextView)	findViewById(R.id.npshare_title);

		// The grid stays null if the layout has no share_type_Info view, and setListAdapter then
		// does nothing.
		shareGridView 		= (GridView) 	findViewById(R.id.share_type_Info);
	}
	
	public void setOnCloseButtonClickListener(OnClickListener onClickListener) {
		if(closeButton != null)
			closeButton.setOnClickListener(onClickListener);
	}

	public void setTitle(String title) {
		if(titleTextView != null) 
			titleTextView.setText(title);
	}

	public void setDescriptionText(String description) {
		if(descriptionTextView != null) 
			this.descriptionTextView.setText(description);
	}
	
	public void setListAdapter(ListAdapter adapter) {
		// A null adapter is only logged, and the grid keeps its previous adapter.
		if(null == adapter) {
			ToyLog.d("NXPShareView Adapter is null");
			return;
		}
		
		if(shareGridView != null) shareGridView.setAdapter(adapter);
	}
}
