/*
 * Submits a JSON request body by HTTP POST and records the outcome of the reply in public fields.
 * A reply with code 1000 fills oid, ordercode, sum and usejf from the reply map. Codes 1001, 1002,
 * 1005 and 1007 are only stored in code. Transport and parse failures are rethrown, with connect
 * timeouts and socket errors tagged in exceptionType. The caller reads code and the order fields
 * once the task has finished.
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

public class AddOrderTask extends UtilityTask {


    public String URL = HttpURL.HTTP_LOGIN3;
    public String resultString;
    public static final String TAG = "GetEventListTask";
    public static int networkStatus = 404;

    /**
     * Stays 0 on a fresh task unless the reply code is one of 1000, 1001, 1002, 1005 or 1007; any
     * other value leaves it unchanged.
     */
    public int code = 0;

    /**
     * The four fields below start empty and are overwritten only when the reply code is 1000.
     */
    public String oid = "";
    public String ordercode="";
    public String sum="";
    public String usejf="";


    public String json;

    /**
     * Changed to "socketException" only by a connect timeout or socket error.
     */
    private String exceptionType = "other";

    /**
     * No json is set here; since StringEntity rejects null, json must be assigned before getData.
     */
    public AddOrderTask(String uuid, Context context) {
        super(uuid, context);

    }

    public AddOrderTask(String uuid, Context context, ViewGroup main_view, String json) {
        super(uuid, context, main_view);
        this.json = json;
    }

    public AddOrderTask(String uuid, Context context, String json) {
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



            // An empty body becomes an exception, which the generic catch logs and rethrows.
            if(resultString==null||resultString.equals("")){
                throw new Exception(context.getResources().getString(
                        R.id.rlRichpushTitleBar));
            }
            // Each branch below checks map for null first, so a null parse result falls through
            // every branch and returns with code unchanged.
            HashMap<String, Object> map = JsonHelper.fromJson(resultString, new TypeToken<HashMap<String, Object>>() {
            });

            // Codes are compared after a round trip through Double: 1000.0 gives "1000.0", then
            // 1000. A non-numeric code throws NumberFormatException.
            if (map != null&&map.get("code") != null
                    && !map.get("code").equals("")
                    && Double.valueOf(map.get("code").toString())
                    .intValue() == 1000) {
                code = 1000;

                // All four keys must be present: a missing one makes toString throw
                // NullPointerException after code has already been set to 1000.
                oid = map.get("oid").toString();
                ordercode = map.get("ordercode").toString();
                sum = map.get("sum").toString();
                usejf = map.get("usejf").toString();


            } else if (map != null&&map.get("code") != null
                    && !map.get("code").equals("")
                    && Double.valueOf(map.get("code").toString())
                    .intValue() == 1002) {
                // Codes 1002, 1001, 1005 and 1007 are stored without throwing, so the task
                // finishes normally and the caller branches on code.
                code = 1002;
            } else if (map != null&&map.get("code") != null
                    && !map.get("code").toString().equals("")
                    && Double.valueOf(map.get("code")
                    .toString()).intValue() == 1001) {
                code = 1001;
            } else if (map != null&&map.get("code") != null
                    && !map.get("code").toString().equals("")
                    && Double.valueOf(map.get("code").toString())
                    .intValue() == 1005) {
                code = 1005;
            } else if (map != null&&map.get("code") != null
                    && !map.get("code").toString().equals("")
                    && Double.valueOf(map.get("code").toString())
                    .intValue() == 1007) {
                code = 1007;
            }

        } catch (ConnectTimeoutException e) {

            // Connect timeout and socket failure share one tag so a caller can treat both as
            // network errors.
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
            // The client created at the top is shut down on every exit path.
            httpClient.getConnectionManager().shutdown();
        }
    }


    public String getExceptionType() {
        return exceptionType;
    }


}
