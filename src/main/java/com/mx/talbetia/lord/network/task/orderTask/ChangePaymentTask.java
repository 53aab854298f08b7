/*
 * Posts a JSON request body to a configurable endpoint and reduces the reply's "code" to one of
 * three values: 1000, 1009 or 1001. The endpoint defaults to HTTP_LOGIN13 and is replaced by the
 * constructor that takes a url. Only an empty reply, a transport failure or a parse failure
 * throws. Connect timeouts and socket errors also set exceptionType, which getExceptionType
 * exposes. The caller reads code after the task ends.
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

public class ChangePaymentTask extends UtilityTask {


    /**
     * The five-argument constructor replaces this default with its url argument.
     */
    public String URL = HttpURL.HTTP_LOGIN13;
    public String resultString;
    public static final String TAG = "PayWayTask";
    public static int networkStatus = 404;

    /**
     * Left at 0 only when getData throws or has not run; every parsed reply sets it to 1000, 1009
     * or 1001.
     */
    public int code = 0;

    public String json;

    /**
     * Holds "socketException" after a connect timeout or socket error, "other" otherwise.
     */
    private String exceptionType = "other";

    /**
     * Leaves json null; StringEntity rejects null, so json must be assigned before getData.
     */
    public ChangePaymentTask(String uuid, Context context) {
        super(uuid, context);

    }

    public ChangePaymentTask(String uuid, Context context, ViewGroup main_view, String json, String url) {
        super(uuid, context, main_view);
        this.json = json;
        this.URL = url;
    }

    public ChangePaymentTask(String uuid, Context context, String json) {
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



            // A null or empty reply throws here, before parsing; the generic catch logs and
            // rethrows it.
            if(resultString==null||resultString.equals("")){
                throw new Exception(context.getResources().getString(
                        R.id.rlRichpushTitleBar));
            }
            HashMap<String, Object> map = JsonHelper.fromJson(resultString, new TypeToken<HashMap<String, Object>>() {
            });

            // The code goes through Double so that 1009.0 prints as "1009.0" and intValue gives
            // 1009. A non-numeric code throws NumberFormatException instead of reaching the else.
            if (map != null&&map.get("code") != null
                    && !map.get("code").equals("")
                    && Double.valueOf(map.get("code").toString())
                    .intValue() == 1000) {
                code = 1000;
            } else  if (map != null&&map.get("code") != null
                    && !map.get("code").equals("")
                    && Double.valueOf(map.get("code").toString())
                    .intValue() == 1009) {
                code =  1009;
            } else {
                // A null map, a missing or empty code, or any value other than 1000 and 1009 all
                // end here as 1001.
                code = 1001;
            }

        } catch (ConnectTimeoutException e) {

            // Both network failure types share the "socketException" tag before being rethrown.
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
            // Releases the client created for this call on every exit path.
            httpClient.getConnectionManager().shutdown();
        }
    }


    public String getExceptionType() {
        return exceptionType;
    }


}
