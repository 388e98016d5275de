/*
 * Confirms a completed subscription and leads the user into the app. It reads the edition from the
 * APP_VERSION extra to choose the confirmation label. Its start button opens the home screen with
 * FLAG_ACTIVITY_CLEAR_TOP and then finishes this screen. The back key is swallowed, so that button
 * is the only way out.
 */
package com.zaltador.agweather.subscription.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zaltador.agweather.R;
import com.zaltador.agweather.home.activity.HomeScreenActivity;

/**
 *  This class will display the PopUp Window when the Subscription for the app is 
 *  successful
 *
 *
 */
public class SubscriptionPurchaseActivity  extends Activity
{

	// Variables for assigning the components of the Xml
	// For the App screen Title
   	private TextView txtTitle  = null;
   	// For the version name
   	private TextView txtView_versionName = null;
   	
   	// appVersion representation
   	private String appVersion = null;
   	// The Button used to start the Application
   	private Button btnStartApp = null;
   	
	
   	/**
     * The on Click Listener for the Buttons
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        public void onClick(View v) 
        {
           if(v == btnStartApp)
          {
        	// Create the Intent for the home activity
      		   Intent newIntent = new Intent(getApplicationContext(),HomeScreenActivity.class);
      		   // clear the activities above the home screen
      		   newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      		   // With FLAG_ACTIVITY_CLEAR_TOP, if a home screen already sits in the task, the
      		   // activities above it are closed and it is brought forward instead of a new copy
      		   // being stacked.
      		   startActivity(newIntent);
      		   // Finish the following activity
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
        // The no-title feature must be requested before setContentView; Android throws if it is
        // requested afterwards.
        setContentView(R.layout.subscriptionscreen_purchase);
       	
        // initializing the variables
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        // setting the title
        txtTitle.setText(R.string.agweather_tools_app_store);
        
        txtView_versionName = (TextView) findViewById(R.id.txtView_versionName);
        
        // The extra is the string forwarded by the details screen. The label changes only if it
        // equals one of the two string resources; otherwise the layout's text remains.
        Bundle extras = getIntent().getExtras();
        // If you get the extras from the Intent
        if (extras != null) 
		{
			// Get the app version of the screen which you have clicked on
			appVersion = extras.getString(SubscriptionMainActivity.APP_VERSION);
			
			if (appVersion != null) 
			{
				// if user has bought the Standard Version
				if (appVersion.equals(this.getString(R.string.standardVersion))) 
				{
					// Set the text message appropriately
					txtView_versionName.setText(this.getString(R.string.txt_subscription_standard_version));
				
				} else if (appVersion.equals(this.getString(R.string.proVersion))) 
				{
					// Set the text message appropriately
					txtView_versionName.setText(this.getString(R.string.txt_subscription_professional_version));
				}
				
			} 
		} // end if (extras != null)
    	
        // Creating the Button
        btnStartApp = (Button) findViewById(R.id.btn_start_app);
        btnStartApp.setOnClickListener(buttonClickListener);
    
	} // end protected void onCreate(Bundle savedInstanceState)

    
   @Override
public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returning false for back skips the default handling, so the key does nothing; every
        // other key goes to the superclass.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
        	// So that nothing happens
             return false;         
        }
       return super.onKeyDown(keyCode, event);
    }
   	
}
