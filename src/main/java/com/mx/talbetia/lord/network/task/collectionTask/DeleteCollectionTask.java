/*
 * Posts a JSON request body and interprets the "code" field of the JSON reply, returning normally
 * or throwing. The URL field is read when getData builds the request, so a caller can change it
 * before running the task. A reply that is empty, or that carries code 1001, becomes an exception.
 * Connect timeouts and socket failures additionally set exceptionType to "socketException", which
 * getExceptionType exposes. The callback hooks forward straight to onSucceed and onFailed.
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

public class DeleteCollectionTask extends UtilityTask {

    public String URL = HttpURL.HTTP_LOGIN3;
    public String resultString;
    public static final String TAG = "GetEventListTask";
    public static int networkStatus = 404;

    public String json;

    /**
     * Read through getExceptionType after a failure to tell network errors ("socketException")
     * from all others ("other").
     */
    private String exceptionType = "other";

    /**
     * This constructor sets no json; StringEntity refuses null, so getData fails unless json is
     * assigned first.
     */
    public DeleteCollectionTask(String uuid, Context context) {
        super(uuid, context);

    }

    public DeleteCollectionTask(String uuid, Context context, ViewGroup main_view, String json) {
        super(uuid, context, main_view);
        this.json = json;
    }

    public DeleteCollectionTask(String uuid, Context context, String json) {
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

        // A new client is created per call and shut down in the finally block, so no connection
        // state carries over between calls.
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



            // Null or empty bodies are rejected here so the parser never sees them.
            if(resultString==null||resultString.equals("")){
                throw new Exception(context.getResources().getString(
                        R.id.rlRichpushTitleBar));
            }
            HashMap<String, Object> map = JsonHelper.fromJson(resultString, new TypeToken<HashMap<String, Object>>() {
            });

            // Matching goes through Double so that a numeric code parsed as 1000.0 still equals
            // 1000 after intValue; text such as "abc" raises NumberFormatException, which the
            // generic catch logs and rethrows.
            if (map.get("code")!= null && !map.get("code").equals("")
                    && Double.valueOf(map.get("code").toString()).intValue() == 1000) {
                // Success returns quietly. A missing code, or any value besides 1000 and 1001,
                // also returns without error.
                return;
            } else if (map.get("code") != null
                    && !map.get("code").toString().equals("")
                    && Double.valueOf(map.get("code").toString()).intValue() == 1001) {
                throw new Exception(context.getResources().getString(
                        R.id.rlRichpushTitleBar));
            }

        } catch (ConnectTimeoutException e) {

            exceptionType = "socketException";
            Log.d(TAG, "" + e.getMessage());
            throw e;

        } catch (SocketException sExc) {
            // SocketException gets the same tag as a connect timeout, letting callers treat both
            // as network failures.
            exceptionType = "socketException";
            Log.d(TAG, "" + sExc.getMessage());
            throw sExc;
        } catch (Exception exc) {
            Log.d(TAG, "" + exc.getMessage());
            throw exc;
        } finally {
            // Shutting down here covers the normal return and all rethrown exceptions alike.
            httpClient.getConnectionManager().shutdown();
        }
    }


    public String getExceptionType() {
        return exceptionType;
    }


}
