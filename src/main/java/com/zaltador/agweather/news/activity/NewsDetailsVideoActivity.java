/*
 * Plays a video entry by asking a web service for the embed HTML that matches the bean's embed
 * code and rendering it in a WebView. onCreate reads the VideoBean from
 * NewsScreenActivity.KEY_BEAN, sets up the WebView and title bar, then calls callNewsService.
 * ServiceCallHelper runs a ServiceAsyncTask and reports back through onTaskComplete with the tag
 * NEWS_VIDEO_CALLBACK_METHOD, which loads the returned HTML. onPause and onResume forward the
 * lifecycle to the WebView, and the title bar is hidden whenever the screen is wider than tall or
 * turned to landscape.
 */
package com.zaltador.agweather.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soldafen.library.APIRequest;
import com.soldafen.library.AndroidLog;
import com.soldafen.library.ServiceResponse;
import com.zaltador.agweather.R;
import com.zaltador.agweather.asynctasks.ServiceAsyncTask;
import com.zaltador.agweather.listener.AsyncTaskCompleteListener;
import com.zaltador.agweather.news.bean.VideoBean;
import com.zaltador.agweather.utils.GeneralUtils;
import com.zaltador.agweather.utils.ServiceCallHelper;

import java.lang.reflect.InvocationTargetException;

@SuppressWarnings("deprecation")
public class NewsDetailsVideoActivity extends Activity implements
        AsyncTaskCompleteListener<ServiceResponse> {
    private static final String TAG = "NewsDetailsVideoActivity";
    /**
     * Tag passed to the async task and checked in onTaskComplete, so a response is only used when
     * it carries this exact string.
     */
    private final String NEWS_VIDEO_CALLBACK_METHOD = "newscallbackmethodforvideo";
    private VideoBean bean = null;
    private String strVideoTitle = null, strEmbedCode = null;
    private WebView webView = null;
    DisplayMetrics metrics;
    private TextView videoTitle = null, titleBar = null;
    private ImageButton imgBtnBrandLogo = null;
    /**
     * Display size in pixels, read once in onCreate to choose the initial title bar visibility.
     */
    int width, screen_width = 0, screen_height = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.newsscreen_video);
        imgBtnBrandLogo = (ImageButton) findViewById(R.id.imgBtnBrandLogo);
        imgBtnBrandLogo.setOnClickListener(buttonClickListener);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Display.getWidth and getHeight are deprecated, as is setPluginsEnabled below, which is
        // what the class-level SuppressWarnings covers.
        screen_width = display.getWidth();
        screen_height = display.getHeight();

        Bundle extras = getIntent().getExtras();
        webView = (WebView) findViewById(R.id.webView_Video);
        videoTitle = (TextView) findViewById(R.id.txtView_videotitle);
        titleBar = (TextView) findViewById(R.id.txtTitle);

        // enables javascript and plugins for the embedded video
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginsEnabled(true);

        if (extras != null) {
            // The cast assumes a VideoBean was stored under KEY_BEAN, and any other Serializable
            // type throws ClassCastException here. Without extras or a bean, strEmbedCode and
            // strVideoTitle stay null.
            bean = (VideoBean) extras.getSerializable(NewsScreenActivity.KEY_BEAN);
            if (bean != null) {
                strEmbedCode = bean.getEmbedCode();
                strVideoTitle = bean.getTitle();
            }
        }

        videoTitle.setText(strVideoTitle);
        titleBar.setText("Videos");
        // Landscape test by size: 800x480 hides the title bar, while 480x800 or a square display
        // shows it. onConfigurationChanged keeps it in step after rotation.
        if (screen_width > screen_height) {
            findViewById(R.id.linearLayout_titleBar).setVisibility(View.GONE);
        } else {
            findViewById(R.id.linearLayout_titleBar).setVisibility(View.VISIBLE);
        }
        // Must run after strEmbedCode is set, because the request URL is built from it.
        callNewsService();

    }

    /**
     * Call News Service to request for Video Data
     */
    private void callNewsService() {

        APIRequest[] services = {new APIRequest(getNewsUrlforVideo())};
        // Fixed width and height query parameters sent with the GET request.
        services[0].addParam("width", "300");
        services[0].addParam("height", "200");

        ServiceAsyncTask asyncTask = new ServiceAsyncTask(
                NewsDetailsVideoActivity.this, new String[]{NEWS_VIDEO_CALLBACK_METHOD},
                APIRequest.RequestMethod.GET);
        ServiceCallHelper serviceHelper = new ServiceCallHelper(this, this);
        // The activity is passed as listener, so the result arrives in onTaskComplete.
        serviceHelper.callServiceAsyncTask(asyncTask, services, this);

    }

    private String getNewsUrlforVideo() {
        // The embed code is appended as the last path segment. If it is null, StringBuffer appends
        // the text null.
        return new StringBuffer().append("https://online.news-feed.example/online")
                .append("/rest/ag/video/display/").append(strEmbedCode).toString();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Looks up WebView.onPause by name and invokes it on webView with no arguments. Any
            // lookup or invocation failure is only logged, so pausing the activity never fails
            // because of it.
            Class.forName("android.webkit.WebView")
                    .getMethod("onPause", (Class[]) null)
                    .invoke(webView, (Object[]) null);

        } catch (ClassNotFoundException cnfe) {
            AndroidLog.printStackTrace(TAG, cnfe);
        } catch (NoSuchMethodException nsme) {
            AndroidLog.printStackTrace(TAG, nsme);
        } catch (InvocationTargetException ite) {
            AndroidLog.printStackTrace(TAG, ite);
        } catch (IllegalAccessException iae) {
            AndroidLog.printStackTrace(TAG, iae);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Same reflective call for onResume, with every exception caught by one handler and
            // logged.
            Class.forName("android.webkit.WebView")
                    .getMethod("onResume", (Class[]) null)
                    .invoke(webView, (Object[]) null);
        } catch (Exception e) {
            AndroidLog.printStackTrace(TAG, e);
        }
    }

    /**
     * Hides the title bar in landscape and shows it in portrait
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientations other than landscape and portrait leave the visibility unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById(R.id.linearLayout_titleBar).setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            findViewById(R.id.linearLayout_titleBar).setVisibility(View.VISIBLE);
        }
    }

    /*
     * Converts Pixel into DIPs
     */
    public int GetDipsFromPixel(float pixels) {
        final float scale = getResources().getDisplayMetrics().density;
        // Multiplies by display density and rounds half up through the 0.5 offset: 50 at density
        // 1.5 gives 75.5, truncated to 75.
        int dps = (int) (pixels * scale + 0.5f);
        return dps;
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Brand logo returns to the home screen
            if (view == imgBtnBrandLogo) {
                GeneralUtils.goToHome(NewsDetailsVideoActivity.this);
            }
        }
    };

    /**
     * Callback on Completion of Video Service
     */
    @Override
    public void onTaskComplete(ServiceResponse response, String ref) {
        // Perform null Validation
        if (response == null || ref == null)
            return;

        // Only handle a successful video service response
        if (ref.equals(NEWS_VIDEO_CALLBACK_METHOD)
                && response.getResponseExceptionType() == ServiceResponse.ResponseExceptionType.NONE) {

            String embed_code = (String) response.getData();
            // Besides null, the literal string null is rejected, covering a service that returns
            // that text as its body.
            if (embed_code != null && !embed_code.equals("null")) {

                AndroidLog.d(TAG, "Video Details Activity ====> " + embed_code);
                // Loads the returned HTML straight into the WebView with a fixed base URL, against
                // which relative links in the embed markup resolve.
                webView.loadDataWithBaseURL("http://www.farm-portal.example", embed_code, "text/html", "utf-8", null);
            }
        }

    }
}
