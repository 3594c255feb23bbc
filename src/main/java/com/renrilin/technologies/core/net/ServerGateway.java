/*
 * Sends HTTP requests through one shared, pooled Apache HttpClient and returns the raw response,
 * its body as a string, or the body parsed as a JSON object. The public GET helpers feed
 * sendRequest, which builds the request, sets a fixed user agent, retries execution and passes the
 * response to checkResponse; rejected statuses become ServerCommunicationException. The JSON and
 * string variants then read and release the entity. The single instance comes from getInstance,
 * while getSystemUserAgent separately fetches and caches the WebView's user agent by hopping to
 * the main thread, and getLastRedirect uses HttpURLConnection instead of the pooled client.
 */
package com.renrilin.technologies.core.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.renrilin.technologies.util.ads.Close;
import com.renrilin.technologies.util.ads.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ServerGateway {


	/**
	 * Stays null until a WebView has reported it, and also if the wait is interrupted first.
	 */
	private static String systemUserAgent = null;
    
    /**
     * Milliseconds: 10 s to connect, and 60 s both for socket reads and for waiting on a pooled
     * connection.
     */
    private static final int CONNECTION_TIMEOUT = 10000;
    private static final int SO_TIMEOUT = 60000;
    /**
     * Every route gets this same cap from the ConnPerRoute below.
     */
    private static final int MAX_CONNECTIONS = 10;
    private static final String DEFAULT_CONTENT_TYPE = "application/x-www-form-urlencoded";
    
    private static ServerGateway instance = null;

	/**
	 * The class lock, shared with getInstance, is held for the whole wait, so concurrent callers
	 * queue and the WebView is created only once.
	 */
	public static synchronized String getSystemUserAgent(final Context context) {
		// Waiting here on the main thread would deadlock, because the posted runnable needs that
		// same thread to count the latch down.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			throw new RuntimeException("Cannot call from main thread");
		}
		if (null == systemUserAgent) {
			final CountDownLatch latch = new CountDownLatch(1);
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					// A WebView has to be created on the main thread, hence the post instead of a
					// direct call.
					WebView webView = new WebView(context);
					WebSettings webSettings = webView.getSettings();
					systemUserAgent = webSettings.getUserAgentString();
					latch.countDown();
				}
			});

			try {
				// Returns once the runnable has stored the string; the write before countDown is
				// visible after await.
				latch.await();
			} catch (InterruptedException e) {
				// An interrupt ends the wait early, and the value returned may still be null. The
				// interrupt is kept for the caller.
				Log.d("ServerGateway -> getSystemUserAgent: ", e.getMessage());
				Thread.currentThread().interrupt();
			}

		}
		return systemUserAgent;
	}

    public static synchronized ServerGateway getInstance() {
		if(instance == null){
    		instance = new ServerGateway();
    	}
    	return instance;
	}
    
    //HttpClient Instance
    private final DefaultHttpClient httpClient;
    /**
     * Built once from Build and Locale values in the constructor, independent of
     * getSystemUserAgent.
     */
    private final String userAgent;

    private enum HttpMethods{GET, POST, DELETE, PUT}
    
    private ServerGateway() {

		this.httpClient = newThreadSafeHttpClient();
		this.userAgent = getCurrentUserAgent();
		

    }
    
    /**
     * Example: release "4.4", locale en_US, codename "REL", model "X1", build id "ABC" gives
     * "Mozilla/5.0 (Linux; U; Android 4.4; en-us; X1 Build/ABC) AppleWebKit/534.30 ...".
     * Locale.getCountry returns an empty string rather than null, so a language-only locale yields
     * "en-".
     */
    private static String getCurrentUserAgent() {

        Locale l = Locale.getDefault();
        StringBuffer buffer = new StringBuffer();
        String version = android.os.Build.VERSION.RELEASE;
        if (version.length() > 0) {
            buffer.append(version);
        } else {
            buffer.append("1.0");
        }
        buffer.append("; ");
        String language = l.getLanguage();
        if (language != null) {
            buffer.append(language.toLowerCase());
            String country = l.getCountry();
            if (country != null) {
                buffer.append("-");
                buffer.append(country.toLowerCase());
            }
        } else {
            // default to "en"
            buffer.append("en");
        }
        // The model is appended only on release builds; preview codenames leave it out.
        if("REL".equals(android.os.Build.VERSION.CODENAME)) {
            String model = android.os.Build.MODEL;
            if (model.length() > 0) {
                buffer.append("; ");
                buffer.append(model);
            }
        }
        String id = android.os.Build.ID;
        if (id.length() > 0) {
            buffer.append(" Build/");
            buffer.append(id);
        }
        return String.format("Mozilla/5.0 (Linux; U; Android %s) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30",
                buffer);
    }

    @SuppressLint("BrowserCompatHostnameVerifier")
    private static DefaultHttpClient newThreadSafeHttpClient() {
        try {
            final X509HostnameVerifier hostNameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
            final HttpParams params = new BasicHttpParams();
            final SchemeRegistry schemeRegistry = new SchemeRegistry();
			final SSLSocketFactory sslSocketFactory = SSLSocketFactory
					.getSocketFactory();
			sslSocketFactory.setHostnameVerifier(hostNameVerifier);
			// This sets the default for every HttpsURLConnection opened later in the process,
			// including the one in getLastRedirect.
			HttpsURLConnection.setDefaultHostnameVerifier(hostNameVerifier);
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
            schemeRegistry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

            // A thread-safe manager lets the single shared client serve concurrent callers.
            final ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
            HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
            // Stale checking tests a pooled connection before reusing it, at a small cost per
            // request.
            HttpConnectionParams.setStaleCheckingEnabled(params, true);
            params.setParameter("http.protocol.handle-redirects", true);
            ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRoute() {
                @Override
                public int getMaxForRoute(HttpRoute route) {
                    return MAX_CONNECTIONS;
                }
            });
            ConnManagerParams.setTimeout(params, SO_TIMEOUT);
            
            return new DefaultHttpClient(cm, params);
        }
        catch (Exception e) {
            // Setup failures are rethrown unchecked, so getInstance fails instead of returning a
            // gateway without a client.
            throw new RuntimeException(e);
        }
    }

	public JSONObject sendGetRequestJSON(final String url)
			throws ServerCommunicationException {
		return sendRequestJSON(url, null, HttpMethods.GET, null);
	}

	@SuppressWarnings("WeakerAccess")
	public HttpResponse sendGetRequest(final String url)
			throws ServerCommunicationException {
		// The caller owns the returned response and has to consume its entity so the pooled
		// connection is released.
		return sendRequest(url, null, HttpMethods.GET, null);
	}

	public String sendGetRequestString(final String url)
			throws ServerCommunicationException {
		// Errors from sendRequest pass through unchanged; only a failure while reading the body
		// becomes ERROR_CODE_INTERNET, and that exception carries no cause.
		final HttpResponse response = sendGetRequest(url);
		HttpEntity entity = null;
		try {
			entity = response.getEntity();
			return ServerGateway.getResponseString(entity);
		} catch (IOException e) {
			throw new ServerCommunicationException(
					ServerCommunicationException.ERROR_CODE_INTERNET);
		} finally {
			Close.safeConsume(entity);
		}
	}

	/**
	 * The userAgent argument is sent in place of the gateway's own.
	 */
	public String getLastRedirect(String url, String userAgent)
			throws ServerCommunicationException {
		URL u;
		try {
			u = new URL(url);

			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			conn.setRequestProperty("User-Agent", userAgent);
			// HttpURLConnection does not follow redirects that switch between http and https, so
			// such a redirect leaves a Location header to return; otherwise getURL gives the URL
			// reached after following.
			conn.setInstanceFollowRedirects(true);
			// Reading a header is what actually sends the request. The connection is released
			// once the answer has been read.
			try {
				String location = conn.getHeaderField("Location");
				if (location != null) {
					return location;
				}
				return conn.getURL().toString();
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			throw new ServerCommunicationException(
					ServerCommunicationException.ERROR_CODE_INTERNET, e);
		}
	}

    /**
     * Parse JSON response and returns it as JSONObject
     */
    private JSONObject sendRequestJSON(final String url, final String body, final HttpMethods method, final List<? extends Header> headers) throws ServerCommunicationException {

		// Only statuses that checkResponse accepts get here.
		final HttpResponse response = sendRequest(url, body, method, headers);
		final HttpEntity entity = response.getEntity();
        try {
            return parseJSONObject(entity);
        } catch (JSONException e) {
            throw new ServerCommunicationException(ServerCommunicationException.ERROR_CODE_JSON_PARSE, e);
        } finally {
            // Runs even when parsing fails, so the connection is released either way.
            consumeEntity(entity);
        }
    }

    /**
     * Returns Http response wrapping request response(text, headers, status code, etc...)
     */
    private HttpResponse sendRequest(final String url, final String body, final HttpMethods method, final List<? extends Header> headers) throws ServerCommunicationException {
        HttpResponse response;
        final AbstractHttpMessage request;
        try {
        	switch (method) {
        	case GET:
        		request = new HttpGet(url);
        		break;
        		
			case POST:
        		request = new HttpPost(url);
        		break;
        		
			case DELETE:
        		request = new HttpDelete(url);
        		break;
        		
			case PUT:
        		request = new HttpPut(url);
        		break;
        		
			default:
				request = null;
				break;
			}
			((HttpUriRequest) request).setHeader("User-Agent", userAgent);
            if (headers != null) {
                for (final Header header : headers) {
					((HttpUriRequest) request).setHeader(header);
                }
            }
            // An empty body counts as none, and a body is attached only to POST and PUT; for GET
            // and DELETE it is dropped.
            if (body != null && !body.equals("")) {
                // Can throw UnsupportedEncodingException, which the catch below maps to
                // ERROR_CODE_UNSUPPORTED_ENCODING.
                final StringEntity entity = new StringEntity(body);
                entity.setContentType(DEFAULT_CONTENT_TYPE);
                if (request instanceof HttpEntityEnclosingRequestBase) {
                    ((HttpEntityEnclosingRequestBase)request).setEntity(entity);
                }
            }
            // Attempts run back to back with no pause, and each failure is only logged; once all
            // fail, the caller sees only ERROR_CODE_INTERNET.
            int retryCount = 5;

            response = null;
            // Up to 5 attempts, stops at the first successful one
            while (retryCount-- > 0 && response == null)
            try {
                response = httpClient.execute((HttpUriRequest)request);
            } catch (Exception e) {
                Log.d("ServerGateway -> sendRequest: ", e.getMessage());
            }
            if ( response == null)
                throw new ServerCommunicationException(ServerCommunicationException.ERROR_CODE_INTERNET);

        } catch (UnsupportedEncodingException e) {
            throw new ServerCommunicationException(ServerCommunicationException.ERROR_CODE_UNSUPPORTED_ENCODING, e);
        }

        //Check response; a refused response is consumed so its connection goes back to the pool
        try {
            checkResponse(response);
        } catch (ServerCommunicationException e) {
            consumeEntity(response.getEntity());
            throw e;
        }

        return response;
    }

    /**
     *  Check that response doesn't have an error status (4xx or 5xx) and isn't empty (204)
     * @param response
     * @throws ServerCommunicationException
     */
    private void checkResponse(final HttpResponse response) throws ServerCommunicationException {
        // Example: 404 / 100 = 4 gives ERROR_CODE_HTTP_PROTOCOL_ERROR with sub-code 404; 302 gives
        // 3 and passes; 204 gives 2 and is caught by the next check.
        int statusCode = response.getStatusLine().getStatusCode();
        final int status = statusCode / 100;
        if (status == 4 || status == 5)
            throw new ServerCommunicationException(ServerCommunicationException.ERROR_CODE_HTTP_PROTOCOL_ERROR, statusCode);
        // No content is treated as an error
        if (statusCode == 204)
            throw new ServerCommunicationException(ServerCommunicationException.ERROR_NO_CONTENT);
    }

    /**
     * Parse text response from Entity as JSONObject
     */
    private static JSONObject parseJSONObject(final HttpEntity entity) throws JSONException, ServerCommunicationException {
        // A null entity ends in ERROR_CODE_UNKNOWN; a body that is not JSON object text raises
        // JSONException, which the caller maps.
        if (entity != null) {
            String responseString = null;
            try {
                responseString = getResponseString(entity);
            } catch (IOException e) {
                throw new ServerCommunicationException(ServerCommunicationException.ERROR_CODE_INTERNET, e);
            }
            return new JSONObject(responseString);
        }

        throw new ServerCommunicationException(ServerCommunicationException.ERROR_CODE_UNKNOWN);
    }

    private static String getResponseString(HttpEntity entity) throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try{
            entity.writeTo(stream);
            // Decodes the bytes with the platform default charset.
            return stream.toString();
        }finally {
            // The entity is consumed here, so a caller's later consume acts on an entity that has
            // already been read.
            consumeEntity(entity);
        }
    }

    /**
     * Free resources allocated by Entity
     * @param entity to consume content
     */
    private static void consumeEntity(HttpEntity entity) {
        // Null is allowed, and release errors are only logged, so cleanup in finally blocks never
        // replaces the exception that is already propagating.
        if (entity != null) {
            try {
                entity.consumeContent();
            } catch (IOException e) {
                Log.d("ServerGateway -> consumeEntity: ", e.getMessage());
            }
        }
    }
    
}
