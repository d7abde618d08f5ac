/*
 * Asks the user for a star rating and shows a text label for whole-star values. On OK it either
 * opens a store page URL with ACTION_VIEW (4 or 5 stars) or starts an email chooser for feedback.
 * The OK button starts greyed out with no listener. The first rating change recolours it and
 * attaches clickListener_ok, so OK does nothing until the user has rated.
 */
package com.talterel.clean.booster.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talterel.clean.booster.R;
import com.talterel.clean.booster.utils.ConfigUtils;

public class PraiseDialog extends Dialog {

	Button dialog_button_cancel;
	Button dialog_button_ok;
	RatingBar ratingBar;
	TextView rate_desciption;
	LinearLayout rl_dialog11;
	LinearLayout rl_dialog12;
	
	int flag = 0;
	Context context;
	

	public PraiseDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.alert_style);
		rl_dialog11 = (LinearLayout) findViewById(R.id.rl_dialog1);
		rl_dialog12 = (LinearLayout) findViewById(R.id.rl_dialog2);
		ratingBar = (RatingBar) findViewById(R.id.ratingbar);
		rate_desciption = (TextView) findViewById(R.id.rate_desciption);
		rate_desciption.setText("");
		dialog_button_cancel = (Button) findViewById(R.id.dialog_button_cancel);
		dialog_button_ok = (Button) findViewById(R.id.dialog_button_ok);
		// Only the text colour signals the disabled state; OK stays inert because no click
		// listener is attached until onRatingChanged runs.
		if (ratingBar.getRating() == 0) {
			dialog_button_ok.setClickable(false);
			dialog_button_ok.setTextColor(context.getResources().getColor(R.color.tranblue));
		}
		dialog_button_cancel.setOnClickListener(clickListener);
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener(){

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				// These are exact float comparisons, so only whole ratings from 1 to 5 get a
				// label; any other value keeps the previous text.
				if(rating == 1.0){
					rate_desciption.setText("不满意");
				}else if(rating == 2.0){
					rate_desciption.setText("满意");
				}else if(rating == 3.0){
					rate_desciption.setText("好");
				}else if(rating == 4.0){
					rate_desciption.setText("非常好");
				}else if(rating == 5.0){
					rate_desciption.setText("非常好");
				}
				// Runs on every change, including a drop back to zero, so once set the OK button
				// stays enabled.
				dialog_button_ok.setTextColor(context.getResources().getColor(R.color.blue));
				dialog_button_ok.setOnClickListener(clickListener_ok);		
			}
        	
        });
	}

	private View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			PraiseDialog.this.dismiss();
		}
	};
	
	private View.OnClickListener clickListener_ok = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads the bar again at click time rather than relying on the last change event; for
			// example, 3 stars takes the email branch.
			if (ratingBar.getRating() == 4.0 || ratingBar.getRating() == 5.0) {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
						Uri.parse("https://play.google.com/store/apps/details?id=com.talterel.clean.booster"));
				context.startActivity(intent);
				// Stored only on the store-page branch; the email branch leaves this flag
				// untouched.
				ConfigUtils.setBoolean(context, "high_opinion", true);
			} else {
				//mail to developer
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);   
				intent.setType("message/rfc822");  
				intent.putExtra(android.content.Intent.EXTRA_EMAIL,  
				new String[] { "feedback@example.com" });  
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback to Pin Clean");  
				context.startActivity(Intent.createChooser(intent,"Feedback to Pin Clean")); 
			}
			PraiseDialog.this.dismiss();
		}
	};
	

}
