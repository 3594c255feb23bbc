/*
 * Runs on a background thread that waits for a cached keystore.bks file, builds one shared HTTP
 * client whose https scheme trusts that BKS keystore, and then posts each stored hit to the beacon
 * address as a URL-encoded form. The constructor tries to build the client early, and run tries
 * again if it is still missing. Each hit string is split into key/value pairs and sent with up to
 * five attempts. A hit is deleted from the store only after a response arrives, and a class-wide
 * lock keeps two tasks from working through the store at once.
 */
package com.renrilin.technologies.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.renrilin.technologies.util.ads.D;
import com.renrilin.technologies.util.ads.FileCacheUtils;
import com.renrilin.technologies.util.res.ResourceHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class SendAnalyticsDataTask extends Thread {

	private static final int CONNECTION_TIMEOUT = 30 * 1000;
	private static final int SO_TIMEOUT = 60 * 1000;

	/**
	 * Any active network whose state is neither DISCONNECTED nor DISCONNECTING counts as online,
	 * so CONNECTING gives true; no active network gives false.
	 */
	public static boolean isInternetConnected(Context ctx) {
		ConnectivityManager connMgr = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		if (networkInfo != null
				&& networkInfo.getState() != NetworkInfo.State.DISCONNECTED
				&& networkInfo.getState() != NetworkInfo.State.DISCONNECTING)
			return true;
		else
			return false;
	}

	/**
	 * Stores the new client in the static httpClient as a side effect. Returns null, and stores
	 * nothing, when the keystore fails to load; any other failure, such as a missing cache file,
	 * is rethrown as a RuntimeException.
	 */
	public static DefaultHttpClient newHttpClient(Context context) {

		try {
			X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
	        HttpParams httpParams;

	        SchemeRegistry registry = new SchemeRegistry();

			KeyStore ks = KeyStore.getInstance("BKS");
			// The jar resource is tried first, and the file-cache copy only when that yields null,
			// which is why run waits for the cached file.
			InputStream stream = ResourceHelper.getInstance().openJarInputStream("keystore.bks");

			if (stream == null) {
				stream = new FileInputStream(FileCacheUtils.getFile("keystore.bks", context));
			}

			try {
				ks.load(stream, "KEYSTORE_PASSWORD".toCharArray());

				SSLSocketFactory socketFactory = new SSLSocketFactory(ks);
				socketFactory
						.setHostnameVerifier(hostnameVerifier);
				registry.register(new Scheme("https", socketFactory, 443));
				HttpsURLConnection
						.setDefaultHostnameVerifier(hostnameVerifier);
			} catch (Exception e) {
				e.printStackTrace();
				D.d("Analytics", "Exception on loading BKS key");
				return null;
			} finally {
				// Runs on both the success path and the early null return, so the keystore stream
				// is always closed once the inner try is entered.
				stream.close();
			}

	        httpParams = new BasicHttpParams();
	        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
	        HttpProtocolParams.setContentCharset(httpParams, "UTF-8");

	        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

	        SingleClientConnManager manager = new SingleClientConnManager(
					httpParams, registry);

	        HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
	        HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
	        HttpConnectionParams.setStaleCheckingEnabled(httpParams, true);

	        httpParams.setParameter("http.protocol.handle-redirects", true);

	        ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRoute() {
	            public int getMaxForRoute(HttpRoute httpRoute) {
	                return 20;
	            }
	        });
	        ConnManagerParams.setTimeout(httpParams,SO_TIMEOUT);
	        final DefaultHttpClient defaultHttpClient = new DefaultHttpClient(manager, httpParams);
	        D.d("Analytics","http client is created  successfully");

	        httpClient = defaultHttpClient;
	        return defaultHttpClient;
		} catch (Exception e) {
			android.util.Log.e("Analytics", android.util.Log.getStackTraceString(e));
			throw new RuntimeException(e);
		}
	}

	/**
	 * Shared by all instances and set only by newHttpClient; it stays null after a keystore
	 * failure, so the next getHttpClient call tries to build again.
	 */
	private static DefaultHttpClient httpClient;

	private final AnalyticsStore store;
	private final Context context;
	
	private String getAnalyticsURL() {
		return "https://s.analytics-server.example:8889/beacon";
	}
	
	/**
	 * Keeps the application context, but the store is looked up with the context as passed. The
	 * client build runs on the calling thread.
	 */
	public SendAnalyticsDataTask(Context context) {
		this.context = context.getApplicationContext();
		getHttpClient();
		store = PersistentAnalyticsStore.get(context);
	}
	
	/**
	 * Splits "a=1&b=2" into {a=1, b=2}. A piece with no '=' is dropped, "k=x=y" keeps only k=x,
	 * and a repeated key keeps its last value.
	 */
	private static Map<String, String> getParams(String hitString) {
		String[] pairs = TextUtils.split(hitString, "&");
		Map<String, String> params = new HashMap<String, String>();
		for (String param : pairs) {
			String[] keyValue = TextUtils.split(param, "=");
			if(keyValue.length > 1) {
				// may not have "=" sign
				params.put(keyValue[0], keyValue[1]);
			}
		}
		return params;
	}
	
	/**
	 * May return null when a build attempt fails to load the keystore.
	 */
	private HttpClient getHttpClient() {
		if(httpClient == null) {
			return newHttpClient(context);
		} else {
			return httpClient;
		}
	}
	
	private synchronized String getServerAddress() {
		return getAnalyticsURL();
	}
	
	/**
	 * The class lock is held for the whole run, so a second task blocks here until the first has
	 * finished with the store.
	 */
	public void run() {
		synchronized (SendAnalyticsDataTask.class) {
			// Polls once a second until the cached keystore exists; an interrupt is only logged,
			// so polling continues.
			while (!FileCacheUtils.exists("keystore.bks", context)) {
				try {
					Thread.sleep(1000);
					D.d("Analytics","sleep 1 second...");
				} catch (InterruptedException e) {
					D.e("Analytics",android.util.Log.getStackTraceString(e));
				}
			}
			getHttpClient();
			List<Hit> hits = store.getHits();
			// A null list from the store ends the run with nothing sent.
			if (hits == null) {
				return;
			}
			D.d("Analytics","Start work with hits, count = " + hits.size());
			for (Hit hit : hits) {
				
				Map<String, String> params = getParams(hit.hitString);
				String address;
				try {
					address = getServerAddress();
				} catch (Exception e1) {
					e1.printStackTrace();
					address = getAnalyticsURL();
				}
				HttpPost httpPost = new HttpPost(address);
				D.d("Analytics", address);
				D.d("Analytics", hit.hitString);

				List<NameValuePair> values = new ArrayList<NameValuePair>();
				// The pairs come from a HashMap, so the posted field order need not match the
				// order in the hit string.
				for(Map.Entry<String, String> pair : params.entrySet()) {
					values.add(new BasicNameValuePair(pair.getKey(), pair.getValue()));
				}
				// Connectivity is checked before each hit, and losing it ends the whole run,
				// leaving this hit and later ones stored.
				if(!isInternetConnected(context)) {
					D.d("Analytics","internet is not connected");
					return;
				} else {
					D.d("Analytics","internet connection is OK");
				}
				long pingStart = System.currentTimeMillis();
				boolean sent = false;
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(values));
					int retryCount = 5;
					// The post-decrement gives exactly five attempts, which log 4, 3, 2, 1, 0.
					while(retryCount-- > 0) {
						D.d("Analytics","retryCount = " + retryCount);
						try {
							// Fetching the client on each attempt lets a later attempt use a
							// client built in the meantime; a null client throws
							// NullPointerException, which is caught below as a failed attempt.
							HttpClient client = getHttpClient();
							httpPost.setHeader("User-Agent", System.getProperty("http.agent"));
							httpPost.removeHeaders("Connection");
							D.d("Analytics","final executing");
							HttpResponse httpResponse = client.execute(httpPost);
							android.util.Log.d("Analytics", "hit sended for " + (System.currentTimeMillis() - pingStart));
							sent = true;
							// Consuming the body releases the single managed connection for the
							// next post. The status code is never checked, so any reply counts as
							// sent.
							if (httpResponse.getEntity() != null) {
								httpResponse.getEntity().consumeContent();
							}
							break;
						} catch (NullPointerException e2) {
							android.util.Log.d("Analytics", "hit failed for " + (System.currentTimeMillis() - pingStart));
							continue;
						}
					}
				} catch (ClientProtocolException e) {
					android.util.Log.d("Analytics", "hit failed for " + (System.currentTimeMillis() - pingStart));
					e.printStackTrace();
					break;
				} catch (IOException e) {
					android.util.Log.d("Analytics", "hit failed for " + (System.currentTimeMillis() - pingStart));
					e.printStackTrace();
					break;
				} finally {
					// Only a hit the beacon answered is removed; the others are sent again later.
					if (sent) {
						D.d("Analytics","remove hits");
						store.deleteHits(Collections.singletonList(hit));
					}
				}
			}
		}
	}
	
}
