/*
 * Sends a caller-supplied JSON body by HTTP POST and turns the JSON reply into either a normal
 * return or a thrown exception. getData builds its own client, posts the body as UTF-8 and reads
 * the reply as text. It parses the reply into a map and checks the "code" entry, then shuts the
 * client's connection manager down whether the call succeeded or failed. Network failures are
 * tagged in exceptionType before being rethrown. onStateFinish and onStateError only forward to
 * the callback.
 */
package com.mx.talbetia.lord.network.task.collectionTask;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.net.http.MyHttpclient;
import com.mx.talbetia.lord.network.task.UtilityTask;
import com.mx.weltatix.R;

import java.net.SocketException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class AddCollectionTask extends UtilityTask {

    public String URL = HttpURL.HTTP_LOGIN3;
    public String resultString;
    public static final String TAG = "GetEventListTask";
    public static int networkStatus = 404;

    public String json;

    /**
     * Stays "other" until getData catches a connect timeout or socket error; the exceptions raised
     * inside the try for an empty reply or code 1001 leave it unchanged.
     */
    private String exceptionType = "other";

    /**
     * Leaves json null, so json must be assigned before getData runs, because StringEntity rejects
     * a null string.
     */
    public AddCollectionTask(String uuid, Context context) {
        super(uuid, context);

    }

    public AddCollectionTask(String uuid, Context context, ViewGroup main_view, String json) {
        super(uuid, context, main_view);
        this.json = json;
    }

    public AddCollectionTask(String uuid, Context context, String json) {
        super(uuid, context);
        this.json = json;
    }


    @Override
    public void onStateFinish(final TaskCallback Callback) {
        Callback.onSucceed();
    }

    @Override
    public void onStateError(final TaskCallback Callback) {
        Callback.onFailed();
    }

    @Override
    public void onPreStart() {

    }

    @Override
    public void getData() throws Exception {

        HttpClient httpClient = new MyHttpclient().getHttpClient(15000, 15000);

        HttpPost httpPost = new HttpPost(URL);


        Log.d(TAG, "URL == " + URL);
        Log.d(TAG, "json == " + json);

        httpPost.setEntity(new StringEntity(json, HTTP.UTF_8));

        HttpResponse response;


        try {
            response = httpClient.execute(httpPost);
            HttpEntity httpEntity = response.getEntity();

            String  resultString = EntityUtils.toString(httpEntity);
            Log.d(TAG, "resultString == " + resultString);



            // An empty reply fails before parsing; this exception reaches the generic catch below,
            // where it is logged and rethrown.
            if(resultString==null||resultString.equals("")){
                throw new Exception(context.getResources().getString(
                        R.id.rlRichpushTitleBar));
            }
            HashMap<String, Object> map = JsonHelper.fromJson(resultString, new TypeToken<HashMap<String, Object>>() {
            });

            // The code is compared through its text: a parsed 1000.0 prints as "1000.0",
            // Double.valueOf reads it back and intValue gives 1000, so integer and decimal forms
            // both match. A non-numeric code throws NumberFormatException instead.
            if (map.get("code")!= null && !map.get("code").equals("")
                    && Double.valueOf(map.get("code").toString()).intValue() == 1000) {
                // Code 1000 returns here; a missing code, or one other than 1000 and 1001, also
                // ends the method without an exception.
                return;
            } else if (map.get("code") != null
                    && !map.get("code").toString().equals("")
                    && Double.valueOf(map.get("code").toString()).intValue() == 1001) {
                throw new Exception(context.getResources().getString(
                        R.id.rlRichpushTitleBar));
            }

        } catch (ConnectTimeoutException e) {

            // Connect timeouts and socket errors share the "socketException" tag; these clauses
            // must come before the Exception clause, which would otherwise make them unreachable
            // and fail compilation.
            exceptionType = "socketException";
            Log.d(TAG, "" + e.getMessage());
            throw e;

        } catch (SocketException sExc) {
            exceptionType = "socketException";
            Log.d(TAG, "" + sExc.getMessage());
            throw sExc;
        } catch (Exception exc) {
            Log.d(TAG, "" + exc.getMessage());
            throw exc;
        } finally {
            // Runs after success and after every exception, so each getData call releases the
            // client it created.
            httpClient.getConnectionManager().shutdown();
        }
    }


    public String getExceptionType() {
        return exceptionType;
    }


}
