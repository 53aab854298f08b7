/*
 * Fetches a list from a server by posting a JSON body and stores the "result" array of a
 * successful reply in COLLECTION_LIST. getData sends the request, parses the reply into a map and
 * records the matched code (1000 or 1001) in the public field code. Only an empty reply or a
 * transport or parse error throws. The caller reads code and COLLECTION_LIST after the task ends.
 * The client is shut down after every call.
 */
package com.mx.talbetia.lord.network.task.collectionTask;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;
import com.mx.talbetia.lord.common.util.JsonHelper;
import com.mx.talbetia.lord.interfaces.TaskCallback;
import com.mx.talbetia.lord.net.http.HttpURL;
import com.mx.talbetia.lord.net.http.MyHttpclient;
import com.mx.talbetia.lord.network.task.UtilityTask;
import com.mx.weltatix.R;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class GetCollectionListTask extends UtilityTask {


    /**
     * Null until the first reply with code 1000; after that the same list object is refilled on
     * each later success.
     */
    public ArrayList<LinkedHashTreeMap<String, String>> COLLECTION_LIST = null;

    public String URL = HttpURL.HTTP_LOGIN3;
    public String resultString;
    public static final String TAG = "GetAddressListTask";
    public static int networkStatus = 404;

    /**
     * Starts at 0 and is set only for codes 1000 and 1001; any other reply leaves the previous
     * value in place.
     */
    public int code = 0;


    public String json;

    /**
     * Becomes "socketException" on a connect timeout or socket error; every other failure leaves
     * it "other".
     */
    private String exceptionType = "other";

    /**
     * Does not set json; StringEntity rejects null, so json must be set before getData.
     */
    public GetCollectionListTask(String uuid, Context context) {
        super(uuid, context);

    }

    public GetCollectionListTask(String uuid, Context context, ViewGroup main_view, String json) {
        super(uuid, context, main_view);
        this.json = json;
    }

    public GetCollectionListTask(String uuid, Context context, String json) {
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



            // An empty body is turned into an exception, which the generic catch logs and
            // rethrows.
            if(resultString==null||resultString.equals("")){
                throw new Exception(context.getResources().getString(
                        R.id.rlRichpushTitleBar));
            }
            HashMap<String, Object> map = JsonHelper.fromJson(resultString, new TypeToken<HashMap<String, Object>>() {
            });

            // The code is matched through Double: a parsed 1000.0 becomes "1000.0", then 1000
            // after intValue. A non-numeric code raises NumberFormatException.
            if (map.get("code") != null
                    && !map.get("code").equals("")
                    && Double.valueOf(map.get("code").toString())
                    .intValue() == 1000) {
                code = 1000;
                // The cast is not checked at this point; the element type is only assumed from the
                // parsed JSON.
                ArrayList<LinkedHashTreeMap<String, String>> data =(ArrayList<LinkedHashTreeMap<String, String>>) map.get("result");


                // keep the existing list instance so holders of it see the new data
                if (COLLECTION_LIST == null) {
                    COLLECTION_LIST = data;
                } else {
                    // removeAll with the list itself as argument empties it, and addAll then
                    // copies in the new elements.
                    COLLECTION_LIST.removeAll(COLLECTION_LIST);
                    COLLECTION_LIST.addAll(data);
                }



            } else if (map.get("code") != null
                    && !map.get("code").toString().equals("")
                    && Double.valueOf(map.get("code")
                    .toString()).intValue() == 1001) {
                // Code 1001 is only recorded, not thrown, so the task still ends normally and the
                // caller must inspect code.
                code = 1001;
            }

        } catch (ConnectTimeoutException e) {

            // Connect timeouts and socket errors share this tag and are rethrown unchanged after
            // logging.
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
            // Releases the per-call client whether getData returns or throws.
            httpClient.getConnectionManager().shutdown();
        }
    }


    public String getExceptionType() {
        return exceptionType;
    }


}
