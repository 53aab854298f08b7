/*
 * Posts a JSON request body to one of two endpoints chosen by a type string and checks the "code"
 * of the JSON reply. getData first sets URL from type, then sends the request and parses the
 * reply. Code 1000 and code 1001 are both stored in code, and 1001 also raises an exception.
 * Connect timeouts and socket errors are tagged through exceptionType before being rethrown. The
 * callback hooks forward directly to onSucceed and onFailed.
 */
package com.mx.talbetia.lord.network.task.orderTask;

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

public class CancelOrderTask extends UtilityTask {


    public String URL = HttpURL.HTTP_LOGIN3;
    public String resultString;
    public static final String TAG = "GetEventListTask";
    public static int networkStatus = 404;

    /**
     * Defaults to 0; set to 1000 on success and to 1001 just before that reply is turned into an
     * exception.
     */
    public int code;

    public String json;

    private String exceptionType = "other";

    /**
     * Defaults to "1"; only the constructor that takes a view and a type changes it.
     */
    private String type = "1";


    public CancelOrderTask(String uuid, Context context) {
        super(uuid, context);

    }

    /**
     * A null type would make type.equals throw NullPointerException in getData.
     */
    public CancelOrderTask(String uuid, Context context, ViewGroup main_view, String json,String type) {
        super(uuid, context, main_view);
        this.json = json;
        this.type = type;
    }

    public CancelOrderTask(String uuid, Context context, String json) {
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


        // type "2" posts to the LOGIN5 endpoint, every other type to LOGIN3
        if(type.equals("2")){

            // URL is reassigned on every getData call, so a value assigned to the public field
            // beforehand is overwritten.
            URL = HttpURL.HTTP_LOGIN5;

        }else if(type.equals("3")){

            // Type "3" and any other value end with the same URL.
            URL = HttpURL.HTTP_LOGIN3;

        }else{
            URL = HttpURL.HTTP_LOGIN3;
        }



        // The client is built only after URL is chosen, because the request below reads URL.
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



            // Empty replies fail here; the exception is logged and rethrown by the generic catch.
            if(resultString==null||resultString.equals("")){
                throw new Exception(context.getResources().getString(
                        R.id.rlRichpushTitleBar));
            }
            HashMap<String, Object> map = JsonHelper.fromJson(resultString, new TypeToken<HashMap<String, Object>>() {
            });

            // Codes are matched through Double, so 1000.0 reads as 1000 after intValue; a
            // non-numeric code throws NumberFormatException.
            if (map.get("code") != null
                    && !map.get("code").equals("")
                    && Double.valueOf(map.get("code").toString())
                    .intValue() == 1000) {
                code = 1000;
            }  else if (map.get("code") != null
                    && !map.get("code").toString().equals("")
                    && Double.valueOf(map.get("code").toString())
                    .intValue() == 1001) {

                // code is set before throwing, so a caller can still read 1001 after the failure
                // callback.
                code = 1001;
                throw new Exception(context.getResources().getString(
                        R.id.rlRichpushTitleBar));
            }

        } catch (ConnectTimeoutException e) {

            // Connect timeouts and socket errors both set "socketException"; other exceptions keep
            // "other".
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
            // Shuts the per-call client down on success and on every exception.
            httpClient.getConnectionManager().shutdown();
        }
    }


    public String getExceptionType() {
        return exceptionType;
    }


}
