/*
 * Robolectric tests that drive the news feed from Home: the list of blog, news and video groups,
 * an article's details and its mail-out, and a video's embedded player. Each test starts with
 * newsList, which opens the news screen through Home's button and waits for the list's adapter.
 * Rows are then selected with tap, which turns a group and child index into the list's flat
 * position. Host supplies the next started activity or controller, the polling waits and view
 * text, and its rule is applied around every test.
 */
package com.zaltador.agweather;

import static com.zaltador.agweather.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import com.zaltador.agweather.news.activity.NewsDetailsScreenActivity;
import com.zaltador.agweather.news.activity.NewsDetailsVideoActivity;
import com.zaltador.agweather.news.activity.NewsScreenActivity;
import com.zaltador.agweather.utils.DateUtils;

import weatherservice.WeatherService;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Rule
	public final TestRule host = Host.rule();

	/** Opens News from Home and waits for the feed to fill the list. */
	private static ExpandableListView newsList() {
		StartTest.launch().findViewById(R.id.btnHomeNews).performClick();
		NewsScreenActivity news = Host.next(NewsScreenActivity.class);
		ExpandableListView list = news.getExpandableListView();
		// The adapter stays null until the screen has set it, so every caller gets a list that can
		// already be read and tapped.
		Host.until(() -> list.getExpandableListAdapter() != null);
		return list;
	}

	/** Taps a child row of the list. */
	private static void tap(ExpandableListView list, int group, int child) {
		// Flat positions count expanded group headers as rows. With all groups expanded and two
		// children each, header 0 is 0, its children 1 and 2, header 1 is 3, so group 1 child 0 is
		// flat position 4.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(null, flat, 0);
	}

	@Test
	public void newsListsBlogsNewsAndVideosInExpandedGroups() {
		ExpandableListView list = newsList();
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Three groups, each already expanded with two rows; group 1 holds the news items and
		// group 2 the videos.
		assertEquals(3, adapter.getGroupCount());
		for (int group = 0; group < 3; group++) {
			assertTrue(list.isGroupExpanded(group));
			assertEquals(2, adapter.getChildrenCount(group));
		}
		assertEquals("Videos", text(adapter.getGroupView(2, true, null, list), R.id.txtView_newsHeader));
		// Views are built straight from the adapter rather than found on screen, so the checks do
		// not depend on layout or scrolling.
		View row = adapter.getChildView(1, 0, false, null, list);
		assertEquals("Corn futures climb on planting delays", text(row, R.id.txtView_newsTextViewOne));
		// The expected date is built with DateUtils.parseLocalTimeZone, so the assertion follows
		// the time zone of the machine running the test rather than a fixed text.
		assertEquals(DateUtils.parseLocalTimeZone("Wed Apr 17, 2013 11:00 AM CDT"), text(row, R.id.txtView_newsTextViewTwo));
	}

	@Test
	public void blogAndNewsItemsOpenTheirArticleAndMailIt() {
		ExpandableListView list = newsList();
		// Group 0 child 1 is the second blog entry; its details screen is titled Blogs.
		tap(list, 0, 1);
		NewsDetailsScreenActivity blog = Host.next(NewsDetailsScreenActivity.class);
		assertEquals("Blogs", text(blog, R.id.txtTitle));
		assertEquals("Spraying and the wind: a checklist", text(blog, R.id.txtView_Title_SubTitle));
		assertEquals("Marcus Lind", text(blog, R.id.txtView_AuthorName));

		tap(list, 1, 0);
		NewsDetailsScreenActivity news = Host.next(NewsDetailsScreenActivity.class);
		assertEquals("News", text(news, R.id.txtTitle));
		assertEquals("Corn futures climb on planting delays", text(news, R.id.txtView_Title_SubTitle));
		assertEquals("Staff Report", text(news, R.id.txtView_AuthorName));
		assertEquals(DateUtils.parseLocalTimeZone("Wed Apr 17, 2013 11:00 AM CDT"),
				text(news, R.id.txtView_PublishDate_Time));
		String body = text(news, R.id.txtView_Text_Contnet);
		// The body must be plain text: it begins with the article's opening words and no paragraph
		// tags are left; the body is the failure message.
		assertTrue(body, body.startsWith("December corn rose 8 cents") && !body.contains("<p>"));

		news.findViewById(R.id.imgBtn_email).performClick();
		// The mail button starts a chooser, so the send intent is unwrapped from its EXTRA_INTENT;
		// its subject is the title and its text the same body shown on screen.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Corn futures climb on planting delays", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(body, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aVideoLoadsThePlayerBuiltForItsEmbedCode() {
		ExpandableListView list = newsList();
		// Group 2 child 1 is the second video.
		tap(list, 2, 1);
		// The player's markup comes over TLS only.
		WeatherService.tlsOnly(true);
		// These are declared outside the try so the checks after the finally can use them; the
		// finally turns TLS-only mode off even if the wait or an assertion throws, so the switch
		// does not carry into later tests.
		ActivityController<NewsDetailsVideoActivity> player;
		ShadowWebView web;
		try {
			player = Host.nextController(NewsDetailsVideoActivity.class);
			assertEquals("Reading the wind before you spray", text(player.get(), R.id.txtView_videotitle));
			web = shadowOf((WebView) player.get().findViewById(R.id.webView_Video));
			// Polls until the WebView has been given its markup through loadDataWithBaseURL.
			Host.until(() -> web.getLastLoadDataWithBaseURL() != null);
		} finally {
			WeatherService.tlsOnly(false);
		}
		assertEquals("http://www.farm-portal.example", web.getLastLoadDataWithBaseURL().baseUrl);
		String html = web.getLastLoadDataWithBaseURL().data;
		// The markup must size the player at 300 by 200 and point at the embed path built from
		// this video's embed code.
		assertTrue(html, html.contains("width=\"300\" height=\"200\"") && html.contains("/video/embed/spray0415\""));

		// Leaving the screen pauses the player; coming back resumes it.
		player.pause().stop().restart().start().resume();
		// The shadow only records that each call happened, so one check covers both the pause on
		// leaving and the resume on return.
		assertTrue(web.wasOnPauseCalled() && web.wasOnResumeCalled());
	}
}
