/*
 * Drives the kdsgWebView activity through Robolectric's WebView shadow. The static loadURL set
 * before building is the page it loads, with JavaScript on, and its WebViewClient loads links in
 * the same view. Back goes back in history while there is history and finishes the activity once
 * there is none.
 */
package com.jaltalin.kdsg.tgjgdl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;

import com.dratatia.scnj.sg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class kdsgWebViewTest {

	@Test
	public void showsThePageKeepsLinksInsideAndGoesBackThenCloses() {
		// Set before the activity is built, since the page is loaded during setup.
		kdsgWebView.loadURL = "https://example.com/notice.html";
		kdsgWebView page = Robolectric.buildActivity(kdsgWebView.class).setup().get();
		WebView web = page.findViewById(R.id.kdsgWebView);
		assertEquals("https://example.com/notice.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());

		// true means the client handled the link itself, and the last loaded URL shows that it
		// loaded the link in this same view.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/event.html"));
		assertEquals("https://example.com/event.html", shadowOf(web).getLastLoadedUrl());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The shadow's canGoBack decides the branch: with history, back makes one goBack call and
		// does not finish.
		shadowOf(web).setCanGoBack(true);
		assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(page.isFinishing());
		shadowOf(web).setCanGoBack(false);
		page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(page.isFinishing());
	}
}
