package com.aldanor.abeocoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class TipsTest extends AbeoTestBase {

	@Test
	public void pdfTipIsShownThroughTheViewerAndDownloadedOnOpen() throws Exception {
		TipsScreen tips = start(TipsScreen.class);
		WebView web = tips.findViewById(R.id.webView);
		assertEquals("https://coder.example/tips/", shadowOf(web).getLastLoadedUrl());

		String pdf = "https://coder.example/tips/coding-tips.pdf";
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pdf));
		assertEquals("https://drive.google.com/viewerng/viewer?embedded=true&url=" + pdf, shadowOf(web).getLastLoadedUrl());

		tips.findViewById(R.id.openButton).performClick();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent viewer = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("application/pdf", viewer.getType());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/www/tips/coding-tips.pdf")),
				Files.readAllBytes(new File(viewer.getData().getPath()).toPath()));
	}
}
