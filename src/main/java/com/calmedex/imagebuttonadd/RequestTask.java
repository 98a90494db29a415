/*
 * Fetches a server response by POST on a background thread, parses it as XML with a SAXHandler
 * bound to the task's id, then shows the logo stored in default SharedPreferences under keys
 * ending in that id. onPreExecute first shows any logo already cached in preferences.
 * doInBackground does the network call and the parsing. onPostExecute reloads the logo from the
 * preferences as they stand after parsing. Images go through LogoAdUtils.getInstance().loadImage,
 * so initiateLoader should already have run.
 */
package com.calmedex.imagebuttonadd;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.calmedex.imagebuttonadd.parser.SAXHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class RequestTask extends AsyncTask<String, Integer, String> {

	/**
	 * Target address; doInBackground reads this field and ignores the arguments passed to
	 * execute().
	 */
	public String URL = " ";
	private int mRecurrenace;
	private Context mContext;
	JSONObject jsonData;
	SharedPreferences prefs = null;
	List<NameValuePair> postParameters = null;
	/**
	 * The image link shown from preferences before the request; onPostExecute compares the stored
	 * link against it after parsing.
	 */
	String initialImageLink = "";
	int id = 0;

	int initialNumber;

	public void setJSONObject(JSONObject fromServer) {
		this.jsonData = fromServer;
	}

	/**
	 * Posts postParameters form-encoded; the constructor leaves that list empty. Returns the body
	 * with its lines joined, or "" when every attempt fails.
	 */
	public String httpPostRequest(Context context, String url) {

		// The loop runs while counter >= 0 and each IOException decrements it, so starting from 5
		// the request is tried at most six times (5, 4, 3, 2, 1, 0) before it gives up with "".
		int counter = 5;
		String answear = "";

		HttpParams httpParameters = new BasicHttpParams();
		// Values are milliseconds: 3 s to connect, and 10 s of inactivity allowed on each socket
		// read.
		int timeoutConnection = 3000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		HttpClient client = new DefaultHttpClient(httpParameters);
		HttpPost request = new HttpPost(url);

		UrlEncodedFormEntity formEntity;
		try {
			formEntity = new UrlEncodedFormEntity(postParameters);
			request.setEntity(formEntity);

		} catch (UnsupportedEncodingException e1) {
		}

		// retry on I/O failure until the counter runs out
		while (counter >= 0) {
			try {
				HttpResponse response = client.execute(request);
				// Get the response
				BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

				String line = "";
				StringBuilder body = new StringBuilder();

				while ((line = rd.readLine()) != null) {
					// readLine strips line terminators, so the body comes back as a single line.
					body.append(line);
				}

				rd.close();
				answear = body.toString();
				break;
			} catch (IOException e) {
				--counter;
			}
		}

		// Runs after the loop, so connections are released both on success and after the last
		// failed attempt.
		client.getConnectionManager().shutdown();
		return answear;
	}

	/**
	 * Private; callers use the three-argument constructor, which also sets URL and id.
	 */
	private RequestTask(Context context) {
		this.mContext = context;
		jsonData = new JSONObject();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		postParameters = new ArrayList<NameValuePair>();

	}

	public RequestTask(Context context, String url, int id) {
		this(context);
		this.URL = url;
		this.id = id;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Shows the cached logo only when both an image link and a click link are stored for this
		// id; the show flag defaults to 1.
		if (!prefs.getString("buttonlogo_img" + id, "").equals("") && !prefs.getString("buttonlogo_link" + id, "").equals("")) {
			initialImageLink = prefs.getString("buttonlogo_img" + id, "");
			LogoAdUtils.getInstance().loadImage(prefs.getString("buttonlogo_img" + id, ""), prefs.getString("buttonlogo_link" + id, ""),
					prefs.getInt("buttonlogo_show" + id, 1));
		}
	}

	@Override
	protected String doInBackground(String... arg0) {

		String result;
		result = httpPostRequest(mContext, URL);

		SAXParserFactory spf;
		SAXParser sp;
		XMLReader xr;

		spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);

		try {
			sp = spf.newSAXParser();
			xr = sp.getXMLReader();

			// never resolve external entities from the server response
			xr.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			// SAXHandler gets the same context and id that onPostExecute later uses to read the
			// preferences.
			xr.setContentHandler(new SAXHandler(mContext, id));

			xr.parse(new InputSource(new StringReader(result)));
			// The raw body is returned only after a complete parse; any parser, SAX or I/O
			// exception falls through to return "", which onPostExecute ignores.
			return result;
		} catch (ParserConfigurationException e) {

			e.printStackTrace();
		} catch (SAXException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

		return "";
	}

	@Override
	protected void onPostExecute(String response) {

		if (!"".equals(response)) {
			// If the stored image link changed since onPreExecute, the disc-cache entry for the
			// current link is deleted before loading. Example: "a.png" before and "b.png" after,
			// so the cached file for "b.png" is deleted and then b.png is loaded.
			if (!initialImageLink.equals(prefs.getString("buttonlogo_img" + id, "")))
				LogoAdUtils.getInstance().clearDiscCache(prefs.getString("buttonlogo_img" + id, ""));
			// Runs whether or not the link changed, so the listener is called again even when
			// onPreExecute already showed the same logo.
			LogoAdUtils.getInstance().loadImage(prefs.getString("buttonlogo_img" + id, ""), prefs.getString("buttonlogo_link" + id, ""),
					prefs.getInt("buttonlogo_show" + id, 1));
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);

	}

	public void setContext(Context context) {
		this.mContext = context;
	}

	public int getmRecurrenace() {
		return mRecurrenace;
	}

	public void setmRecurrenace(int recurrenace) {
		mRecurrenace = recurrenace;
	}
}
