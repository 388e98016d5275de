/*
 * Lets the user buy one monthly subscription edition, then registers the purchase with the server
 * and authenticates before moving on. onCreate picks the SKU and payload from the edition named in
 * the intent and starts the billing service; a click on the offer layout asks that service for a
 * purchase. The purchase observer is registered only while the activity is visible. When it
 * reports PURCHASED, it starts the register call, and a good register response in onTaskComplete
 * starts the authenticate call. The resulting token is stored, then a handler message opens the
 * confirmation screen. Alert dialogs report billing that cannot connect or is unsupported.
 */
package com.zaltador.agweather.subscription.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldafen.library.APIRequest;
import com.soldafen.library.AndroidLog;
import com.soldafen.library.ServiceResponse;
import com.zaltador.agweather.AgweatherApplication;
import com.zaltador.agweather.R;
import com.zaltador.agweather.asynctasks.ServiceAsyncTask;
import com.zaltador.agweather.listener.AsyncTaskCompleteListener;
import com.zaltador.agweather.subscription.Authenticate;
import com.zaltador.agweather.subscription.bean.AuthenticationBean;
import com.zaltador.agweather.subscription.bean.Registration;
import com.zaltador.agweather.subscription.helper.AuthenticationHelper;
import com.zaltador.agweather.subscription.helper.Consts;
import com.zaltador.agweather.subscription.helper.PurchaseObserver;
import com.zaltador.agweather.subscription.helper.ResponseHandler;
import com.zaltador.agweather.subscription.parser.Parser;
import com.zaltador.agweather.subscription.service.BillingService;
import com.zaltador.agweather.utils.GeneralUtils;
import com.zaltador.agweather.utils.Prefs;
import com.zaltador.agweather.utils.ServiceCallHelper;

import java.util.Locale;

/**
 *  This class is responsible for viewing the
 *  Subscription Details for the AGWeather Professional and Standard
 *
 *
 */
public class SubscriptionDetailsActivity extends Activity implements AsyncTaskCompleteListener<ServiceResponse> 
{
	// constants
    private static final String TAG = "SubscriptionDetailsActivity";
    
    // Used to identify the DialogID's
    private static final int DIALOG_CANNOT_CONNECT_ID = 1;
    /**
     * Both ids go through showDialog to onCreateDialog, which builds the alert the first time each
     * id is shown.
     */
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
   
    
    // used to Authenticate the user after successful Subscription
   	private static final int MSG_AUTHENTICATE = 0;
   	
   	// For the App screen Title
   	private TextView txtTitle = null;
   	// For Displaying the type of Product Version
   	private TextView txtAppVersion = null;
   	// For Displaying the Product Price
   	private TextView txtProductPrice =  null;
   	
   // Relative Layout 
   	private RelativeLayout relativeLayout_subscriptionsOneMonth = null;
   
     // Member variables 
	 // Billing Service
    private BillingService mBillingService = null;
    // PurchaseObserver
    private AgweatherPurchaseObserver mProductsPurchaseObserver = null;
    /**
     * This handler is given to the purchase observer and is separate from the handler field below,
     * which only acts on MSG_AUTHENTICATE.
     */
    private Handler mHandler = null;
	    
	 // Item name
     private String mItemName = "Agweather Test Product";
     // Product Id (Android market Id)
     private String mSku = "com.zaltador.agweather.onemonth";
   	
     // Payload value to be sent along with the request
     private String mPayloadContents = "agweatherpro1month"; 
     
     // AsyncTask Service name
   	private String[] registerMethod =  {"registerProduct"};
   	/**
   	 * onTaskComplete branches on the literals "registerProduct" and "authenticate", so these names
   	 * and those checks must stay identical or a finished call is ignored.
   	 */
   	private String[] authenticateMethod = {"authenticate"};
   	
   	// Registration Instance variable which holds the Registration info
   	// After the Product has been bought and registered with the server
   	private Registration registration = null;
   	/**
   	 * This is filled from the authenticate response. Afterwards only its token and the parameters
   	 * handed to authenticationHelper are used.
   	 */
   	private AuthenticationBean authenticationBean = null;
   	
   	// holds the app version for the Product which is bought
   	private String appVersion = null;
   	/**
   	 * This is copied from the registration response; saveRegistrationInfo stores the app version
   	 * only when this is non-null.
   	 */
   	private String mobileAppUserId = null;

   	// For Authentication
   	private AuthenticationHelper authenticationHelper = null;
     
    /**
     * The on Click Listener for the Buttons
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        public void onClick(View v) 
        {
            
        	if (v == relativeLayout_subscriptionsOneMonth) 
            {
                AndroidLog.d(TAG, "buying: " + mItemName + " sku: " + mSku);
                // A false result from requestPurchase shows the unsupported-billing dialog. A true
                // result does nothing more here, because the purchase state comes back later
                // through AgweatherPurchaseObserver.
                if (!mBillingService.requestPurchase(mSku, mPayloadContents)) 
                {
                	showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
                }
            }
            
        }
    };
	
    /**
     * Handles the messages posted to this activity
     */
    private Handler handler = new Handler()
    {
        // The handler is created as a field, so it is bound to the thread that constructs the
        // activity. onTaskComplete posts MSG_AUTHENTICATE here, so the screen change and finish
        // happen on that thread.
        @Override
        public void handleMessage(Message msg) 
        {
            switch (msg.what) 
            {
            	case MSG_AUTHENTICATE:
            	{
            		// if we are here, then we got the token
                    
            		// Show the purchase confirmation screen
            		Intent newIntent = new Intent(getApplicationContext(),SubscriptionPurchaseActivity.class);
		            // Forwards the edition string exactly as it arrived in this activity's intent;
		            // the confirmation screen compares it with the same string resources.
		            newIntent.putExtra(SubscriptionMainActivity.APP_VERSION,appVersion);
		            
		            startActivity(newIntent);
		            // finish this activity
		            finish();
		           
		            break;
            	}
            	
            } // end switch
        } // end handleMessage
    }; // end handler
    
    
	 // Async task callback methods
		public void onTaskComplete(ServiceResponse taskResponse, String curMethod) 
		{
			
			// Null arguments, any exception type other than NONE, and a null or empty body all end
			// here with no action and no message, so the user stays on this screen.
			if (taskResponse != null && curMethod != null) {
				if (taskResponse.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.NONE) {
					// The data is cast to String, and both parsers receive this raw text.
					String responseStr = (String) taskResponse.getData();
					if(responseStr != null && !responseStr.equals(""))
					{
					if (curMethod != null) {
						// handle the response of the finished service
						if (curMethod.equals("registerProduct")) 
						{
							AndroidLog.d(TAG, "Response after registering the product ==> " + responseStr);
							 // A null parse result stops the chain: no registration info is saved
							 // and authentication is never started.
							 registration = Parser.parseRegistrationResponse(responseStr);
					                // Order matters here: mobileAppUserId must be set before
					                // saveRegistrationInfo, which checks it, and authentication
					                // starts only after registration has parsed.
					                if (registration != null) 
					                {
					                    // Set the MobileUserId value
					                    mobileAppUserId = registration.getMobileAppUserId();
					                    // After the Response, Save it in Prefs
					                    saveRegistrationInfo();
					                    // After saving it in Prefs then call the Authenticate
					                    callAuthenticateService();
					                   
					                }
						}// end if (curMethod.equals("registerProduct")) 
						else if(curMethod.equals("authenticate"))
						{
							AndroidLog.d(TAG, "Response for Authentication received");
							
							// Moving on needs both a parsed bean and a non-null token. Without
							// either, nothing is stored and no message is posted.
							authenticationBean = Parser.parseAuthenticationResponse(responseStr);
							if (authenticationBean != null)
							{
						            // After the authentication, we are saving the token
								String token = authenticationBean.getToken();
								// The token is kept in two places, Prefs and the Application
								// object. The helper then saves the rest of the bean, and only
								// after that does the handler switch screens.
								if (token != null)
								{
									// store authentication token
						            Prefs.setAuthToken(token);
						            // save to the global static
						            ((AgweatherApplication) getApplication()).setToken(token);
						           

						           // Save the authentication parameters
						           if(authenticationHelper != null)
						           {
						        	   authenticationHelper.setAuthenticationParameters(authenticationBean);
						           }
						            // Resume the UI-specific operation on the main thread
						            // After the success from the server, we are
						            // redirecting from this screen
						            handler.sendEmptyMessage(MSG_AUTHENTICATE);		
								} 
							}

						}
					} // end if (curMethod != null) {
				}
				 // end if (taskResponse.getResponseExceptionType() ==
					// ServiceResponse.ResponseExceptionType.NONE) {
				}
			}
		}
     
	    /** Called when the activity is first created. */
	    @Override
	    protected void onCreate(Bundle savedInstanceState) 
	    {
	        super.onCreate(savedInstanceState);
	        
	        // To set the Heading
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        // gets the activity views
	        setContentView(R.layout.subscriptionscreen_details);
	        
	        // Get the intent for the product that you have selected
	        Intent intent = getIntent();
	        
	        // gets the appVersion from the Intent
	        String product = intent.getExtras().getString(SubscriptionMainActivity.APP_VERSION);
	        
	        // Any value other than PROFESSIONAL, ignoring case, falls to the standard SKU and
	        // payload. For example, "professional" selects the professional SKU, while "Standard"
	        // or an unknown string selects standard. These assignments replace the field defaults
	        // before any purchase can be requested.
	        if (product.equalsIgnoreCase(SubscriptionMainActivity.PROFESSIONAL))
	        {
	        	mItemName = "AGWeather Professional Edition";
	        	mSku = "agweatherpro1month";
	        	mPayloadContents = "agweatherpro1month";
	        } else
	        {
	        	mItemName = "AGWeather Standard Edition";
	        	mSku = "agweatherstd1month";
	        	mPayloadContents = "agweatherstd1month";
	        }

	        // Initializing the Authentication Helper
	        authenticationHelper = new AuthenticationHelper(this, false);
	        
	        // initializing the variables
	        txtTitle = (TextView) findViewById(R.id.txtTitle);
	        // setting the title
	        txtTitle.setText(R.string.agweather_tools_app_store);
	        // Application version
	        txtAppVersion = (TextView) findViewById(R.id.txtAppVersion);
	        // Product Price
	        txtProductPrice = (TextView) findViewById(R.id.txtView_subscriptionPrice);
	        
	        // relative Layout
	        relativeLayout_subscriptionsOneMonth = (RelativeLayout) findViewById(R.id.relativeLayout_subscriptionsOneMonth);
	        // set this view for On Click Listener
	        relativeLayout_subscriptionsOneMonth.setOnClickListener(buttonClickListener);
	        
	       
	        // To display the text message valued according to the appVersion
			Bundle extras = getIntent().getExtras();

			// The edition is read again here, only for display. The labels change only if it
			// equals one of the two string resources exactly; otherwise the layout's own texts
			// remain.
			if (extras != null) 
			{
				// Get the app version of the screen which you have clicked on
				appVersion = extras.getString(SubscriptionMainActivity.APP_VERSION);
				
				if (appVersion != null) 
				{
					// if user has selected the Standard version
					if (appVersion.equals(this.getString(R.string.standardVersion))) 
					{
						// Set the text message appropriately
						txtAppVersion.setText(this.getString(R.string.app_standard_version));
					
						// set the price of the product
						txtProductPrice.setText(this.getString(R.string.standard_month_price));
					} 
					else if (appVersion.equals(this.getString(R.string.proVersion))) 
					{
						// Set the text message appropriately
						txtAppVersion.setText(this.getString(R.string.app_pro_version));
						
						txtProductPrice.setText(this.getString(R.string.pro_month_price));
					}
				}
			} // end if (extras != null)   
	        
	        
	        
	        mHandler = new Handler();
	        mProductsPurchaseObserver = new AgweatherPurchaseObserver(mHandler);
	        mBillingService = new BillingService();
	        // setContext runs before checkBillingSupported and before every later requestPurchase
	        // from the click listener.
	        mBillingService.setContext(this);
	        
	        // Check if billing is supported.
	        if (!mBillingService.checkBillingSupported()) 
	        {
	            // A false result shows the cannot-connect dialog. When onBillingSupported is
	            // called with false, it shows the unsupported dialog instead.
	            showDialog(DIALOG_CANNOT_CONNECT_ID);
	        }

	       
	    
	    }

	    /**
	     * Called when this activity becomes visible.
	     */
	    @Override
	    protected void onStart() 
	    {
	        super.onStart();
	        // Registering in onStart and unregistering in onStop means purchase callbacks reach
	        // this activity only while it is visible. The two calls must stay paired on the same
	        // observer instance.
	        ResponseHandler.register(mProductsPurchaseObserver);
	    }

	    /**
	     * Called when this activity is no longer visible.
	     */
	    @Override
	    protected void onStop() 
	    {
	        super.onStop();
	        ResponseHandler.unregister(mProductsPurchaseObserver);
	    }

	    

	    @Override
	    protected void onDestroy() 
	    {
	        super.onDestroy();
	        // The billing service is unbound in onDestroy rather than onStop, so the connection
	        // outlives the periods when the activity is hidden. The null check covers a destroy
	        // where onCreate never reached the assignment.
	        if (mBillingService != null) 
	        {
	            mBillingService.unbind();
	        }
	    }
	    
	    
	    /**
	     * Creates and returns the given title and message.
	     * @param titleId - Tittle Id
	     * @param messageId - Message Id
	     */
	    private Dialog createDialog(int titleId, int messageId) 
	    {
	    	// help link with the current language and region filled in
			String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));
			
            AndroidLog.i(TAG, helpUrl);
            // helpUri is final so the Learn more listener can capture it. Both dialogs share the
            // same localized help link.
            final Uri helpUri = Uri.parse(helpUrl);

            // The actual dialog
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle(titleId)
	               .setIcon(android.R.drawable.stat_sys_warning);
	        // The dialog cannot be cancelled, so the user must choose OK, which only dismisses it,
	        // or Learn more, which opens the help link with ACTION_VIEW.
	        builder.setMessage(messageId)
	               .setCancelable(false)
	               .setPositiveButton(android.R.string.ok, null)
	               .setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() 
	               {
						public void onClick(DialogInterface dialogInterface, int which) 
						{
							final Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
					        startActivity(intent);
						}
					});
	        return builder.create();
	    }
	   
	    
	    /**
		  * A developer async task helper to make a call to to the server 
		  */
		private void callRegisterProductService(String itemId) 
		{
			// gets the request and pass it to ServiceAsync Task
			APIRequest[] req = 
			{
				getRegisterProductAPIRequest(itemId)
			};
			
			
			// gets you the asyncTask instance
			ServiceAsyncTask task = new ServiceAsyncTask(this,registerMethod,APIRequest.RequestMethod.POST);
			
			// calls the service for running the AsyncTask
			new ServiceCallHelper(this,this).callServiceAsyncTask(task, req, this);
		}
		
		
		/**
		 * A developer async task helper to make a call to the server to authenticate
		 */
		private void callAuthenticateService()
		{
			// makes a request to the service for Authentication method 
			
			APIRequest[] req = 
			{
				Authenticate.getAuthenticateRequest()
			};
			
			
			// gets you the asyncTask instance
			ServiceAsyncTask task = new ServiceAsyncTask(this,authenticateMethod,APIRequest.RequestMethod.GET);
			
			// calls the service for running the AsyncTask
			new ServiceCallHelper(this,this).callServiceAsyncTask(task, req, this);
            
		}
	    
	    /**
	     * A helper method which is used to get the ApiRequest for the particular Product
	     * which is sent to the server
	     * @param productId - Product id of the particular product like agweatherpro1month and etc
	     * @return APIRequest - An request whose registration url is POST request
	     */
	    private APIRequest getRegisterProductAPIRequest(String productId)
		{
			// Registration sends its data as headers: the email, a device name built from it, the
			// device id, the app id, the product id reported by the market, and the OS. The entity
			// body is set to an empty string.
			String url = getRegistrationUrl();
			APIRequest request = new APIRequest(url);

			request.setRequestMethod(APIRequest.RequestMethod.POST);

			request.addHeader("email", GeneralUtils.getEmail(AgweatherApplication
					.getAppContext()));
			// For an email value X, dev_name becomes "X's Android Device".
			request.addHeader(
					"dev_name",
					GeneralUtils.getEmail(AgweatherApplication.getAppContext())
							+ "'s Android Device");
			request.addHeader("dev_id", Prefs.getDeviceId(AgweatherApplication.getAppContext()));
			request.addHeader("app_id", "agweather");
	    
			// the registered product id
			request.addHeader("prod_id", productId);
		
			request.addHeader("os", "android");
		
			request.setRegisterEntity("");

			return request;
		}
		
		
		
		/**
		 * Gets the registration rest URL
		 * 
		 * @return registration URL
		 */
		private String getRegistrationUrl()
		{
			// The base is the same one the authenticate URLs use, followed by the register path.
			StringBuffer  baseUrl = new StringBuffer();
			
			baseUrl.append("https://online.weatherportal.example/online");
	        
			// append the BaseURI for registration
			baseUrl.append("/rest/common/users/register");
			return baseUrl.toString();
		}
		
		/**
		 * even though our strings.xml is a template, Android won't
		 * replace the tokens for us; we have do it ourselves
		 * @param str
		 * @return the original with region and language tokens replaced
		 */
		private String replaceLanguageAndRegion(String str) {
			// locate URL's that have region and language tokens
			if (str.contains("%lang%") || str.contains("%region%")) {
				// substitute language and or region if available
				Locale locale = Locale.getDefault();
				// For example, a default locale with language en and country US turns %lang% into
				// en and %region% into us. replace swaps every occurrence, and a locale with no
				// country yields an empty region.
				str = str.replace("%lang%", locale.getLanguage().toLowerCase());
				str = str.replace("%region%", locale.getCountry().toLowerCase());
			}
			return str;
		}
		
		/**
		 * Save response info to shared preferences so we
		 * don't have to authenticate every startup unless
		 * there is a problem
		 */
		private void saveRegistrationInfo()
		{
			// Only the edition string is stored, and only when both it and the registration's user
			// id are known; the user id itself is not saved here.
			if (appVersion != null && mobileAppUserId != null)
			{
				// Store in Prefs the App Version
				Prefs.setAppVersion(AgweatherApplication.getAppContext(),appVersion);
			
			}
		}
	    

	    /**
	     * Called when creating dialog windows. The application creates a number of dialog windows
	     * to alert the user about various error conditions.
	     * @param id Id of Dialog
	     */
	    @Override
	    protected Dialog onCreateDialog(int id) 
	    {
	       	// Unknown ids return null. showDialog is only called with the two ids declared at the
	       	// top of the class.
	       	Dialog dialog = null;
	        switch (id) 
	        {
        		case DIALOG_CANNOT_CONNECT_ID:
        			dialog = createDialog(R.string.cannot_connect_title, R.string.cannot_connect_message);
        			break;
	            
        		case DIALOG_BILLING_NOT_SUPPORTED_ID:
        			dialog = createDialog(R.string.billing_not_supported_title,R.string.billing_not_supported_message);
        			break;
	            
	            default:
	            break;
	        }
	        return dialog;
	    }

	  
	  
	    /**
	     * PurchaseObserver is used to get callbacks when Android Market sends
	     * messages to this application so that we can update the UI.
	     *
	     */
	    private class AgweatherPurchaseObserver extends PurchaseObserver 
	    {
	        public AgweatherPurchaseObserver(Handler handler) 
	        {
	            // The outer activity is passed as the observer's activity, together with the
	            // handler created in onCreate.
	            super(SubscriptionDetailsActivity.this, handler);
	        }
	       

	        @Override
	        public void onBillingSupported(boolean supported) 
	        {
	            AndroidLog.i(TAG, "supported: " + supported);
	            if (!supported) 
	            {
	            	showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
	            }
	        }

	        @Override
	        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
	                long purchaseTime, String developerPayload) 
	        {
	            // Only PURCHASED starts registration; other states are just logged. The item id
	            // from the market becomes the prod_id header of the register request.
	            AndroidLog.i(TAG, "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);
	            // if the Product is purchased
	            if (purchaseState == Consts.PurchaseState.PURCHASED) 
	            {
	            	AndroidLog.i(TAG,"PurchaseState.PURCHASED called...");
         
	             // call the service for registering the product to Server
	                callRegisterProductService(itemId);
	            }
	        }

	        @Override
	        public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) 
	        {
	            AndroidLog.i(TAG, request.mProductId + ": " + responseCode);
	            // Every response code here is only logged; a purchase moves on only through
	            // onPurchaseStateChange.
	            if (responseCode == Consts.ResponseCode.RESULT_OK) 
	            {
	                AndroidLog.i(TAG, "purchase was successfully sent to server");
	            } 
	            else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) 
	            {
	                AndroidLog.i(TAG, "user canceled purchase");
	            } 
	            else 
	            {
	                AndroidLog.i(TAG, "purchase failed");
	            }
	        }

	        @Override
	        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
	                Consts.ResponseCode responseCode) 
	        {
	            if (responseCode == Consts.ResponseCode.RESULT_OK) 
	            {
	                AndroidLog.d(TAG, "completed RestoreTransactions request");
	                SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
	                SharedPreferences.Editor edit = prefs.edit();
	                edit.commit();
	            } 
	            else 
	            {
	                AndroidLog.d(TAG, "RestoreTransactions error: " + responseCode);
	            }
	        }
	    } // end private class AgweatherPurchaseObserver extends PurchaseObserver 
	    

	   
		/**
		 * on Click of Back Button, the user will be redirected to the Subscription Main Activity
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
		 
		  // Back opens the main subscription screen and finishes this one, then still passes the
		  // key on to the default handling.
		  if(keyCode == KeyEvent.KEYCODE_BACK)
		  {
		   Intent IntentSubscription = new Intent(getApplicationContext(),SubscriptionMainActivity.class);
		   startActivity(IntentSubscription);
		   finish();
		  }
		  return super.onKeyDown(keyCode, event);
		 }
	    
} // end public class SubscriptionDetailsActivity extends Activity implements  AsyncTaskCompleteListener<ServiceResponse>
