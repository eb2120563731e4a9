/*
 * Shows a tips web site in a WebView with back, refresh and open buttons, plus the app's options
 * menu. The WebViewClient sends links whose path ends in .pdf through the Google Drive viewer
 * prefix. It also keeps tipUrl set to the real address of the page being shown, with that prefix
 * removed. The open button passes tipUrl to openTip, which either hands a non-PDF address to an
 * external app through a chooser or starts FileDownloadTask. That task saves the PDF to external
 * storage and then offers a PDF viewer.
 */
package com.aldanor.abeocoder;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TipsScreen extends AbeoActivity
{
	private static String tipsUrl = "https://coder.example/tips/";
	/**
	 * Prefix that, when followed by a PDF address, shows that PDF inside the Drive viewer;
	 * onPageStarted strips it off again to recover the address.
	 */
	private static String googlePdfUrl = "https://drive.google.com/viewerng/viewer?embedded=true&url=";


	private TipsScreen activityRef;
	private Handler myHandler;

	private TextView mVersionText;
	private TextView mURL;

	private TextView mPhoneNumber;
	private TextView mEmailAddress;

	private WebView webView;
	private Button backButton;
	/**
	 * Address of the page being shown, without the viewer prefix; written by both client callbacks
	 * and read by the open button and by shouldOverrideUrlLoading.
	 */
	private String tipUrl = tipsUrl;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tips);

		myHandler = new Handler();
		activityRef = this;

		backButton = (Button) this.findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				// Do a back function
				if(webView.canGoBack())
				{
		            webView.goBack(); 
				}
			}
		});

		Button refreshButton = (Button) this.findViewById(R.id.refreshButton);
		refreshButton.setOnClickListener(new View.OnClickListener() 
		{ 
			public void onClick(View v)
			{
				// Do a reload
				webView.reload();
			}
		});

		Button viewerButton = (Button) this.findViewById(R.id.openButton);
		viewerButton.setOnClickListener(new View.OnClickListener() 
		{ 
			public void onClick(View v)
			{
				// Open the current tip
				openTip(tipUrl);
			}
		});

		// Set up the web view
		webView = (WebView) this.findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.loadUrl(tipsUrl);
		WebViewClient client = new WebViewClient()
		{
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Returning false lets the WebView load url itself; returning true means this
				// method has already started a different load instead.
				boolean handled = false;
				String filePart = url;
				
				// Handle reload on launch special case
				if ((tipUrl != null) && url.contains(googlePdfUrl))
				{
					url = tipUrl;
				}

				// Get the url minus the arguments
				try
				{
					// If url cannot be parsed, filePart keeps the whole string and is still tested
					// for the .pdf ending.
					URL filenameUrl = new URL(url);
					filePart = filenameUrl.getFile();
				}
				catch (Exception ex) {} 
				
				// See if this is a PDF so we can do special handling on it
				tipUrl = url;
				// Example: a link whose path ends in guide.pdf is cancelled and replaced by a load
				// of the viewer prefix followed by that link, while tipUrl keeps the plain link.
				if (filePart.endsWith(".pdf"))
				{
					handled = true;
					view.loadUrl(googlePdfUrl + url);
				}
				
				return handled;
			}
			
			 @Override 
			 public void onPageStarted(WebView view, String url, Bitmap favicon)
			 {
				 super.onPageStarted(view, url, favicon);
				 
				 // Refreshed at both the start and the finish of each load, so the back button
				 // follows the WebView history.
				 backButton.setEnabled(view.canGoBack());
				 
				// Get the URL without the viewer prefix
				 String s = url;
				 // Drops the first prefix-length characters, which assumes the prefix starts the
				 // URL; the prefix followed by a PDF address leaves just that PDF address.
				 if (url.contains(googlePdfUrl)) s = url.substring(googlePdfUrl.length());
				 tipUrl = s;
		    }
		    
			public void onPageFinished(WebView view, String url)
			{
				 super.onPageFinished(view, url);
				 
				 backButton.setEnabled(view.canGoBack());
		   } 
		};

		webView.setWebViewClient(client);
    }

    private void openTip(String url)
    {
    	// url is the caller's address, but the PDF branch below reads tipUrl; the open button
    	// passes tipUrl, so the two are the same there.
    	String filePart = url;

		// Get the url minus the arguments
		try
		{
			URL filenameUrl = new URL(url);
			filePart = filenameUrl.getFile();
		}
		catch (Exception ex) {} 
		
		if (filePart.endsWith(".pdf"))
		{
			// Open the PDF in an external app
			try
			{
				// Set the filename
				URL filenameUrl = new URL(tipUrl);
				String filename = filenameUrl.getFile();
				// Keeps the text after the last '/', e.g. a path ending in /tips/guide.pdf gives
				// guide.pdf, which becomes the saved file's name.
				filename = filename.substring(filename.lastIndexOf('/') + 1);

				// Start the file download task
				new FileDownloadTask().execute(tipUrl, filename);
			}
			catch (Exception ex) {} 
		}
		else
		{
			// A non-PDF address goes to whichever app the user picks in the chooser, and NEW_TASK
			// starts that app in its own task.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setData(Uri.parse(url));
			Intent chooser = Intent.createChooser(browserIntent, "Open Viewer");
			chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(chooser);
		}
    }

	public boolean onCreateOptionsMenu(Menu menu)
	{
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.main_menu, menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    // Handle item selection
	    switch (item.getItemId())
	    {
	        case R.id.search_item:
	        	{
		        	// Start a new search screen
					Intent i = new Intent(activityRef, SearchScreen.class);
					// CLEAR_TOP with SINGLE_TOP returns to an existing SearchScreen instead of
					// stacking a new one.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					activityRef.startActivity(i);
	        	}
	            return true;

	        case R.id.category_item:
	        	{
					Intent i = new Intent(activityRef, CategoryScreen.class);
					activityRef.startActivity(i);
				}
	            return true;

	        case R.id.favorites_item:
	        	{
					Intent i = new Intent(activityRef, FavoritesScreen.class);
					activityRef.startActivity(i);
				}
	            return true;

	        case R.id.drugs_item:
	        	{
					Intent i = new Intent(activityRef, DrugsScreen.class);
					activityRef.startActivity(i);
				}
	            return true;

	        case R.id.account_item:
	        	{
					Intent i = new Intent(activityRef, AccountScreen.class);
					activityRef.startActivity(i);
				}
	            return true;

	        case R.id.about_item:
	        	{
					Intent i = new Intent(activityRef, AboutScreen.class);
					activityRef.startActivity(i);
				}
	            return true;

	        case R.id.help_item:
	        	{
					Intent i = new Intent(activityRef, HelpScreen.class);
					activityRef.startActivity(i);
				}
	            return true;

	        // Already on this screen, so this entry reloads the start page rather than opening
	        // another TipsScreen.
	        case R.id.tips_item:
	        	{
					// Refresh the page
					webView.loadUrl(tipsUrl);
				}
	            return true;

	        case R.id.purchase_item:
	        	{
					Intent i = new Intent(activityRef, PurchaseScreen.class);
					activityRef.startActivity(i);
				}
	            return true;

	        case R.id.exit_item:
	        	{
	        		// Exit the app
	        		SearchScreen.exitApp = true;
	
					// Start a new search screen which will exit the app
					Intent i = new Intent(activityRef, SearchScreen.class);
					// exitApp is set before this intent is sent, so SearchScreen already sees it
					// when it is brought back to the front.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					activityRef.startActivity(i);
				}
	            return true;

	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}

	/**
	 * Runs the download off the main thread; execute takes the address first and the file name
	 * second.
	 */
	private class FileDownloadTask extends AsyncTask<String, Void, Void>
	{
		protected Void doInBackground(String... strings)
		{
			// Download the file to the external storage on the phone
			try 
			{
				String fileUrl = strings[0];
				String filename = strings[1];

				// Get the tips folder on the external storage
				String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
				// Files go into a folder at the external storage root; mkdir's result is ignored,
				// so an existing folder is simply reused.
				File folder = new File(extStorageDirectory, "abeoCoderTips");
				folder.mkdir();
				
				// Start the download
				File pdfFile = new File(folder, filename);
				// createNewFile does nothing when the file already exists, and the
				// FileOutputStream below truncates it, so a later download with the same name
				// overwrites the earlier file.
				pdfFile.createNewFile();
				URL url = new URL(fileUrl);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				// A download sends no body; with output on, the platform turns the GET into a POST.
				urlConnection.setDoOutput(false);
				urlConnection.connect();

				InputStream inputStream = urlConnection.getInputStream();
				FileOutputStream fileOutputStream = new FileOutputStream(pdfFile);
				byte buffer[] = new byte[65356];
				int bufferLength = 0;

				// Copy the file
				try
				{
					// read returns -1 at the end of the stream, which ends the copy, and each
					// write uses only the bytes actually read.
					while ((bufferLength = inputStream.read(buffer)) > 0)
					{
						fileOutputStream.write(buffer, 0, bufferLength );
					}
				}
				finally
				{
					// Runs even when the copy fails; the exception then skips the viewer below.
					fileOutputStream.close();
					inputStream.close();
					urlConnection.disconnect();
				}
				
				// Open the PDF for viewing
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				// The saved file is offered to any app that declares it can view application/pdf.
				browserIntent.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
				Intent chooser = Intent.createChooser(browserIntent, "Open Viewer");
				chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(chooser);
			}
			catch (Exception exception) 
			{
				// Failures are only logged, and the user sees no message.
				exception.printStackTrace();
			}
			
			return null;
		}
	}
}
