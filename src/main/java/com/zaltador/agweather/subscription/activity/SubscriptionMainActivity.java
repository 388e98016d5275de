/*
 * Shows the two subscription editions and opens the details screen for the one chosen. Each button
 * sends the edition name under the APP_VERSION extra and then finishes this screen. Because of
 * that, the details screen's back key starts a fresh instance of this screen rather than returning
 * to the old one.
 */
package com.zaltador.agweather.subscription.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zaltador.agweather.R;

/**
 *  The Main Activity for the Subscription Details
 *
 *
 */
public class SubscriptionMainActivity extends Activity
{
	
	 // For the App screen Title
   	private TextView txtTitle = null;

   	// Intent extra key and its values for the product version
   	public static final String APP_VERSION = "appVersion";
   	/**
   	 * The details screen compares the received value with PROFESSIONAL ignoring case, and treats
   	 * every other value, STANDARD included, as the standard edition.
   	 */
   	public static final String PROFESSIONAL = "Professional";
   	public static final String STANDARD = "Standard";
   	
   	// For the View Details of particular version of the product
   	private Button btnviewDetailsProfessional = null;
   	private Button btnViewDetailsStandard = null;
   	
	
   	/**
     * The on Click Listener for the Buttons
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        public void onClick(View v) 
        {
           // The two branches differ only in the extra value. finish removes this screen from the
           // back stack once the details screen is started.
           if(v == btnviewDetailsProfessional)
          {
        	// Create the Intent for handling the Purchase 
  		   Intent newIntent = new Intent(getApplicationContext(),SubscriptionDetailsActivity.class);
  		   // Sends a String value to the Activity via intent
  		   newIntent.putExtra(SubscriptionMainActivity.APP_VERSION, SubscriptionMainActivity.PROFESSIONAL);
  		   startActivity(newIntent);
  		   finish();
  		   
          } else if(v == btnViewDetailsStandard)
          {
        	// Create the Intent for handling the Purchase 
    		   Intent newIntent = new Intent(getApplicationContext(),SubscriptionDetailsActivity.class);
    		   // Sends a String value to the Activity via intent
    		   newIntent.putExtra(SubscriptionMainActivity.APP_VERSION, SubscriptionMainActivity.STANDARD);
    		   startActivity(newIntent);
    		   finish();   	   
          }
            
        }
    };
	
   	
   	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
	      // To set the Heading
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.subscriptionscreen_main);
   	
        // initializing the variables
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        // setting the title
        txtTitle.setText(R.string.agweather_tools_app_store);
        
        // The buttons are looked up after setContentView. The listener tells them apart by
        // identity, comparing the clicked view with these fields.
        btnviewDetailsProfessional = (Button) findViewById(R.id.btn_viewDetails_professional);
        btnViewDetailsStandard = (Button) findViewById(R.id.btn_viewDetails_standard);
        
        btnviewDetailsProfessional.setOnClickListener(buttonClickListener);
        btnViewDetailsStandard.setOnClickListener(buttonClickListener);
	}
   	
} // end SubscriptionMainActivity extends Activity
