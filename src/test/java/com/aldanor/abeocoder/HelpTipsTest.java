/*
 * Tests the help screen's text and the tips screen's web view. The web view checks cover its start
 * page and its back, refresh and open buttons. A PDF link is shown through an online viewer, and
 * on open the PDF is downloaded to a file that is handed to a PDF app.
 */
package com.aldanor.abeocoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class HelpTipsTest extends AbeoTestBase {

	@Test
	public void helpShowsTheHelpText() {
		// The help text is found by position: it is the first child of the content view's first
		// child.
		ViewGroup root = start(HelpScreen.class).findViewById(android.R.id.content);
		View scroll = root.getChildAt(0);
		assertEquals(app.getString(R.string.help_text), ((TextView) ((ViewGroup) scroll).getChildAt(0)).getText().toString());
	}

	@Test
	public void tipsGoBackRefreshAndOpenTheCurrentPage() {
		TipsScreen tips = start(TipsScreen.class);
		WebView web = tips.findViewById(R.id.webView);
		assertEquals("https://coder.example/tips/", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).setCanGoBack(true);
		tips.findViewById(R.id.backButton).performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		tips.findViewById(R.id.refreshButton).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());

		tips.findViewById(R.id.openButton).performClick();
		Intent viewer = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("https://coder.example/tips/", viewer.getDataString());
	}

	@Test
	public void pdfTipIsShownThroughTheViewerAndDownloadedOnOpen() throws Exception {
		TipsScreen tips = start(TipsScreen.class);
		WebView web = tips.findViewById(R.id.webView);
		assertEquals("https://coder.example/tips/", shadowOf(web).getLastLoadedUrl());

		String pdf = "https://coder.example/tips/coding-tips.pdf";
		// For a PDF link the client returns true and loads the document through the viewer address
		// built from that link.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pdf));
		assertEquals("https://drive.google.com/viewerng/viewer?embedded=true&url=" + pdf, shadowOf(web).getLastLoadedUrl());

		tips.findViewById(R.id.openButton).performClick();
		// The PDF is downloaded in the background before the viewer intent starts, so the test
		// waits for a started activity.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent viewer = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("application/pdf", viewer.getType());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/www/tips/coding-tips.pdf")),
				Files.readAllBytes(new File(viewer.getData().getPath()).toPath()));
	}
}
