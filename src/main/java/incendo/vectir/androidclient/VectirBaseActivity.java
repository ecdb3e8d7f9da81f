/*
 * Base activity that inflates the subclass's layout from getLayoutId in onCreate, with a custom
 * title bar on devices older than Honeycomb. It shows the footer menu and its back button when the
 * application's default mode is modeFooter. setHeaderTitle works only after onCreate, for layouts
 * that contain txtViewActivityHdr.
 */
package incendo.vectir.androidclient;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class VectirBaseActivity extends Activity {

	protected abstract int getLayoutId();
	
	//Convenience Method for setting the headerTitle by int
	protected final void setHeaderTitle(int resId){
		((TextView)findViewById(R.id.txtViewActivityHdr)).setText(resId);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must come before setContentView, or it throws, and setFeatureInt
		// must come after it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(getLayoutId());
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.vectir_title_bar);
		}else
			setContentView(getLayoutId());
		
		if (VectirApplication.getDefaultMode() == VectirApplication.modeFooter){
			RelativeLayout bb = (RelativeLayout)findViewById(R.id.menu_footer);
			// The footer and the back button are optional in a layout, so each is only touched if
			// found.
			if (bb != null )
				bb.setVisibility(View.VISIBLE);
			ImageButton bbBackBtn = (ImageButton)findViewById(R.id.btn_bb_back);
			if (bbBackBtn != null){
				bbBackBtn.setVisibility(View.VISIBLE);
				bbBackBtn.setOnClickListener(new BaseBackClickListener(this));
			}
		}
		
	}
}
