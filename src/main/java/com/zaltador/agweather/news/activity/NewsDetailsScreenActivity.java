/*
 * Shows one blog post, news item or video entry passed in by NewsScreenActivity under
 * NewsScreenActivity.KEY_BEAN, and lets the user share it by email or go home through the brand
 * logo. onCreate reads the serialized bean, picks a branch by its runtime type, copies its fields
 * into the strSet strings and pushes them into the text views. emailClick later sends those same
 * strings as subject and body, so they only hold content once onCreate has matched a bean.
 */
package com.zaltador.agweather.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soldafen.library.AndroidLog;
import com.zaltador.agweather.R;
import com.zaltador.agweather.news.bean.BlogBean;
import com.zaltador.agweather.news.bean.NewsBean;
import com.zaltador.agweather.news.bean.VideoBean;
import com.zaltador.agweather.utils.GeneralUtils;

public class NewsDetailsScreenActivity extends Activity {
	public static final String TAG = "NewsDetailsScreenActivity";
	private ImageButton email = null;
	private TextView title = null, title_subtitle = null,
			author_name = null, publishdate_time = null, text_content = null;
	private String strSetTitle_SubTitle = null,
			strSetAuthorName = null, strSetPublishDate_Time = null,
			strSetText_Content = null;
	private ImageButton imgBtnBrandLogo = null;
	/**
	 * Typed as Object because the extra may be any of the three bean types; the instanceof chain
	 * in onCreate decides which getters apply.
	 */
	private Object bean = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newsscreen_details);

		Bundle extras = getIntent().getExtras();

		email = (ImageButton) findViewById(R.id.imgBtn_email);
		title = (TextView) findViewById(R.id.txtTitle);
		title_subtitle = (TextView) findViewById(R.id.txtView_Title_SubTitle);
		author_name = (TextView) findViewById(R.id.txtView_AuthorName);
		publishdate_time = (TextView) findViewById(R.id.txtView_PublishDate_Time);
		text_content = (TextView) findViewById(R.id.txtView_Text_Contnet);
		imgBtnBrandLogo = (ImageButton) findViewById(R.id.imgBtnBrandLogo);

		imgBtnBrandLogo.setOnClickListener(brandLogoClick);

		email.setVisibility(View.VISIBLE);

		email.setOnClickListener(emailClick);

		// Default heading. It stays News when there are no extras or the bean matches none of the
		// three types, and then every strSet field stays null.
		title.setText("News");

		if (extras != null) {
			bean = extras
					.getSerializable(NewsScreenActivity.KEY_BEAN);
			if (bean instanceof BlogBean) {

				strSetTitle_SubTitle = ((BlogBean) bean).getTitle();
				strSetAuthorName = ((BlogBean) bean).getAuthor();
				strSetPublishDate_Time = ((BlogBean) bean).getPublishTime();
				// Html.fromHtml parses the markup and toString drops the spans, so the view and
				// the email body get plain text: <p>Rain <b>today</b></p> keeps the words Rain
				// today without the tags.
				strSetText_Content = Html.fromHtml(((BlogBean) bean).getText())
						.toString();

				title.setText("Blogs");
				title_subtitle.setText(this.strSetTitle_SubTitle);
				author_name.setText(this.strSetAuthorName);
				publishdate_time.setText(this.strSetPublishDate_Time);
				text_content.setText(this.strSetText_Content);

			} else if (bean instanceof NewsBean) {

				strSetTitle_SubTitle = ((NewsBean) bean).getSubtitle();
				strSetAuthorName = ((NewsBean) bean).getAuthor();
				strSetPublishDate_Time = ((NewsBean) bean).getPublishdate();
				strSetText_Content = Html.fromHtml(
						((NewsBean) bean).getContent()).toString();

				title.setText("News");
				title_subtitle.setText(this.strSetTitle_SubTitle);
				author_name.setText(this.strSetAuthorName);
				publishdate_time.setText(this.strSetPublishDate_Time);
				text_content.setText(this.strSetText_Content);

			} else if (bean instanceof VideoBean) {

				strSetTitle_SubTitle = ((VideoBean) bean).getTitle();
				// Video entries fill no author or date, so those two views keep their layout text.
				// The embed code is shown as is, with no HTML conversion.
				strSetText_Content = ((VideoBean) bean).getEmbedCode();

				title.setText("Videos");
				title_subtitle.setText(this.strSetTitle_SubTitle);
				text_content.setText(this.strSetText_Content);
			}
		}
	}

	/*
	 * Email function for send email it creates a chooser on alert
	 */
	View.OnClickListener emailClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Builds the share intent from the title and content captured in onCreate and wraps it
			// in a chooser so the user picks the sending app; null strSet fields go in as null
			// extras.
			Intent email = new Intent(Intent.ACTION_SEND);
			email.setType("plain/text");
			email.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { "" });
			email.putExtra(android.content.Intent.EXTRA_SUBJECT,
					strSetTitle_SubTitle);
			email.putExtra(android.content.Intent.EXTRA_TEXT, strSetText_Content);
			startActivity(Intent.createChooser(email, "Send mail..."));
		}

	};

	View.OnClickListener brandLogoClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			GeneralUtils.goToHome(NewsDetailsScreenActivity.this);
		}
	};

	/*
	 * Logs the destruction of the news details screen
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Logged at error level through AndroidLog.
		AndroidLog.e(TAG, "onDestroyCalled");

	}
}
