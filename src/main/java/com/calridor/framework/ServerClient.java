/*
 * A static network helper that chooses production or staging endpoints, downloads text through
 * OkHttp and downloads files through a shared Apache HTTP client. configure must run before
 * getFilteredUrl, since it stores the feed base and reads the staging preference that the URL
 * getters consult; setUseStaging can override that flag later. Both download methods pass their
 * URL through serverUrl. downloadToFile uses a concurrent map keyed by target path, so only one
 * download per file runs at a time. Checked exceptions from the Apache client are rethrown
 * unchecked through sneakyThrow.
 */
package com.calridor.framework;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

import com.calridor.utilities.Logger;
import com.calridor.utilities.SizePrefs;

import core.base.ResourceIds;
import core.base.errors.ResourceException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ServerClient
{
    /**
     * Set by configure. getFilteredUrl appends &-joined parameters directly to it, so it is
     * expected to already contain a query part.
     */
    private static String baseUrl;
    /**
     * Keys are the absolute target paths of downloads in progress; the value only marks presence.
     */
    private static ConcurrentHashMap<String, Boolean> activeDownloads = new ConcurrentHashMap<String, Boolean>();
    /**
     * Created once, on first use, under the class lock and shared by all execute calls.
     */
    private static DefaultHttpClient httpClient;
    private static boolean useStaging;

    public static String getDataUrl( boolean allow )
    {
        // Staging is only used when it is enabled and the caller allows it
        if ( useStaging && allow )
        {
            return "http://stage.photo-app.example/data/";
        }
        else
        {
            return "https://img-cdn.photo-app.example/data";
        }
    }

    private static String getCampaignUrl()
    {
        // getDataUrl uses staging only when its caller allows it, while this method and
        // getDefaultDataUrl follow the staging flag alone.
        if ( !useStaging )
        {
            return "https://apps.photo-app.example/data/campaign/?platform=android";
        }
        else
        {
            return "http://stage.photo-app.example/data/campaign/?platform=android";
        }
    }

    public static String getDefaultDataUrl()
    {
        if ( !useStaging )
        {
            return "https://img-cdn.photo-app.example/data";
        }
        else
        {
            return "http://stage.photo-app.example/data/";
        }
    }

    public static void configure( Context context, String baseUrl )
    {
        ServerClient.baseUrl = baseUrl;
        useStaging = SizePrefs.isStagingEnabled( context );
    }

    private static synchronized DefaultHttpClient getHttpClient()
    {
        if ( httpClient == null )
        {
            httpClient = createHttpClient();
        }
        return httpClient;
    }

    /**
     * Stale checking is off to skip a check on every request; execute closes expired connections
     * instead. The socket read timeout is 60 seconds.
     */
    private static DefaultHttpClient createHttpClient()
    {
        final HttpParams params = new BasicHttpParams();
        // Turn off stale checking.
        HttpConnectionParams.setStaleCheckingEnabled( params, false );
        // The socket read timeout is given in milliseconds.
        HttpConnectionParams.setSoTimeout( params, 60000 );

        // handle redirect
        HttpClientParams.setRedirecting( params, true );

        // Register the http and https schemes
        final SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register( new Scheme( "http", PlainSocketFactory.getSocketFactory(), 80 ) );
        schemeRegistry.register( new Scheme( "https", SSLSocketFactory.getSocketFactory(), 443 ) );

        // The thread-safe connection manager lets the single shared client serve concurrent
        // downloads.
        final ClientConnectionManager cm = new ThreadSafeClientConnManager( params, schemeRegistry );
        return new DefaultHttpClient( cm, params );
    }

    /**
     * The address the app asks for url: with the "calridor.server" system property set (by the
     * content server that runs and tests start), url's scheme and host are replaced by it;
     * unset, url itself.
     */
    public static String serverUrl( String url )
    {
        final String server = System.getProperty( "calridor.server" );
        // Finds the "//" after the scheme, then the next "/" after the host, and appends the path
        // and query from there to the property value. The url must contain a "/" after the host;
        // otherwise indexOf gives -1 and substring throws StringIndexOutOfBoundsException.
        return server == null ? url : server + url.substring( url.indexOf( '/', url.indexOf( "//" ) + 2 ) );
    }

    public static boolean isNetworkConnected( Context context )
    {
        final ConnectivityManager cm = ( ConnectivityManager ) context
                .getSystemService( Context.CONNECTIVITY_SERVICE );
        final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network counts as disconnected, while a network that is still connecting
        // counts as connected.
        if ( activeNetwork == null )
        {
            return false;
        }
        return activeNetwork.isConnectedOrConnecting();
    }

    public static boolean isWifiConnected( Context context )
    {
        final ConnectivityManager cm = ( ConnectivityManager ) context
                .getSystemService( Context.CONNECTIVITY_SERVICE );
        // Asks for the Wi-Fi network specifically, so this can be true even when another network
        // is the active one.
        final NetworkInfo activeNetwork = cm.getNetworkInfo( ConnectivityManager.TYPE_WIFI );
        if ( activeNetwork == null )
        {
            return false;
        }
        return activeNetwork.isConnectedOrConnecting();
    }

    public static void setUseStaging( boolean test )
    {
        useStaging = test;
    }

    public static String getFilteredUrl( Context context, int start )
    {
        final Resources resources = context.getResources();
        // get the country name specified by the phone
        final String country = resources.getConfiguration().locale.getCountry();

        // Produces the lower-case country code followed by subs, for example "&filter=de,subs". At
        // most one of the two extra filters is added, and the first preference wins when both are
        // set.
        String filter = "&filter=" + country.toLowerCase() + ",subs";

        if ( SizePrefs.useMobirooFilter( context ) )
        {
            filter += ",mobiroo";
        }
        else if ( SizePrefs.useAuFilter( context ) )
        {
            filter += ",au";
        }

        if ( SizePrefs.useDebugFeed( context ) )
        {
            // The debug flag goes before the filter; for example, start 20 gives baseUrl +
            // "&debug=true&filter=..,subs&start=20".
            return downloadText( context, baseUrl + "&debug=true" + filter + "&start=" + start );
        }
        return downloadText( context, baseUrl + filter + "&start=" + start );
    }

    public static String fetchCampaign( Context context, boolean test )
    {
        // In test mode, debug=true is added to the campaign query.
        return ( !test ) ? downloadText( context, getCampaignUrl() ) : downloadText( context, getCampaignUrl()
                + "&debug=true" );
    }

    public static String downloadText( Context context, String url )
    {
        String text = null;

        final HttpGet httpGet = new HttpGet( url );
        try
        {
            OkHttpClient httpClient = new OkHttpClient();
            Request.Builder req = new Request.Builder();
            req.url( serverUrl( url ) );
            // The body text is returned for any HTTP status; only an exception leaves the result
            // null.
            text = httpClient.newCall( req.build() ).execute().body().string();
        }
        catch ( Exception e )
        {
            // Every failure, including a null body, is logged and reported to the caller as a null
            // result.
            e.printStackTrace();
            Log.e( "yy", "Exception " + e.toString() );
        }
        return text;
    }

    private static void validateEntity( Context context, final HttpGet httpGet, HttpEntity entity )
    {
        try
        {
            // Examine our response.
            if ( entity == null )
            {
                throw new ResourceException( ResourceIds.download_invalid, context.getString( ResourceIds.download_invalid ) );
            }
            final Header contentType = entity.getContentType();
            // A missing content type or an HTML body counts as an invalid download, and the
            // request is aborted first so its connection is released.
            if ( contentType == null || contentType.getValue().startsWith( "text/html" ) )
            {
                httpGet.abort();
                throw new ResourceException( ResourceIds.download_invalid, context.getString( ResourceIds.download_invalid ) );
            }
        }
        catch ( Throwable e )
        {
            // Rethrows the ResourceException without a throws clause, so it reaches callers of
            // downloadToFile unchanged.
            throw sneakyThrow( e );
        }
    }

    public static boolean downloadToFile( Context context, String url, File savePath )
    {
        InputStream stream = null;
        FileOutputStream fileOutput = null;

        final String mark = savePath.getAbsolutePath();

        boolean startDownload = false;
        boolean success = false;
        try
        {
            // Try to put our unique target file path identifier to the currently downloading hashmap.
            final Object replacedEntry = activeDownloads.putIfAbsent( mark, Boolean.TRUE );
            // putIfAbsent returns null only for the first caller claiming this path. Any other
            // caller skips the download and returns false while the first one runs.
            if ( replacedEntry == null )
            {
                startDownload = true;

                final HttpGet httpGet = new HttpGet( serverUrl( url ) );
                boolean completed = false;
                try
                {
                    final HttpResponse response = execute( httpGet );
                    final StatusLine statusLine = response.getStatusLine();
                    // Any status other than 200 aborts the request and fails with an IOException,
                    // which the outer catch rethrows unchecked.
                    if ( statusLine.getStatusCode() != 200 )
                    {
                        httpGet.abort();
                        throw new IOException( statusLine.toString() );
                    }

                    final HttpEntity entity = response.getEntity();

                    // Further examine the response.
                    validateEntity( context, httpGet, entity );

                    final long size = entity.getContentLength();
                    // Downloads only when the length is known and differs from the file on disk. A
                    // length of -1 (unknown) or an existing file of equal length skips writing,
                    // and success stays false.
                    if ( size > 0 && size != savePath.length() )
                    {
                        stream = entity.getContent();

                        fileOutput = new FileOutputStream( savePath );
                        // Copies in 1024-byte chunks until read returns -1.
                        byte[] buffer = new byte[ 1024 ];
                        int bufferLength = 0;
                        while ( ( bufferLength = stream.read( buffer ) ) != -1 )
                        {
                            fileOutput.write( buffer, 0, bufferLength );
                        }
                        success = true;
                    }
                    else
                    {
                        // No content, or the file already has the same length: nothing to download.
                        httpGet.abort();
                    }
                    completed = true;
                }
                finally
                {
                    try
                    {
                        if ( stream != null )
                        {
                            stream.close();
                        }
                        if ( fileOutput != null )
                        {
                            fileOutput.close();
                        }
                    }
                    catch ( IOException e )
                    {
                        e.printStackTrace();
                    }

                    // completed stays false only when an exception escaped above, and then
                    // whatever file is at savePath is deleted, whether it is partial or an earlier
                    // copy.
                    if ( !completed )
                    {
                        Logger.error( "downloadToLocal failed: url = " + url );
                        savePath.delete();
                    }
                }
            }
        }
        catch ( Throwable e )
        {
            throw sneakyThrow( e );
        }
        finally
        {
            // Only the caller that claimed the path removes the entry, so a caller that lost the
            // race cannot clear the winner's mark.
            if ( startDownload )
            {
                // Remove downloaded entry, regardless of the downloading result.
                activeDownloads.remove( mark );
            }
        }
        return success;
    }

    public static HttpResponse execute( HttpUriRequest request )
    {
        final DefaultHttpClient httpClient = getHttpClient();
        // clean up dead connections
        httpClient.getConnectionManager().closeExpiredConnections();

        try
        {
            return httpClient.execute( request );
        }
        catch ( IOException e )
        {
            // The IOException escapes unchecked, so execute needs no throws clause.
            throw sneakyThrow( e );
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings( "unchecked" )
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T
    {
        // The generic cast is erased, so the original Throwable is thrown unchanged. The
        // RuntimeException return type lets callers write "throw sneakyThrow(e)" to satisfy the
        // compiler.
        throw ( T ) thrown;
    }
}
