/*
 * Parses a JSON string off the main thread, passes it through the ControlConfigBuilder singleton,
 * and reports to a callback on the main thread, where two fixed result strings select onError and
 * anything else goes to onSuccess.
 */
package elvetia.gamebox;

import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DomainResolveTask extends AsyncTask<String,String,String> {
    /**
     * 解析json格式成功，返回json数据
     */
    public interface  Callback{
        void onSuccess(String data);
        void  onError(String errMsg);
    }

    Callback callback;
    public  DomainResolveTask(Callback callback){
        this.callback = callback;
    }

    protected String parseDomain(String... params) {
        String result="JSONException";
        try {
            // Only params[0] is read; any further parameters are ignored.
            JSONObject jsonObject = new JSONObject(params[0]);
            jsonObject = ControlConfigBuilder.getInstance().buildResult(jsonObject);
            result =  jsonObject.toString();
        } catch (JSONException e){
            result = "JSONException";
        }catch (ControlConfigBuilder.ConfigException e){
            // Failures are encoded as fixed strings because the result reaches onPostExecute as a
            // plain String; handleResult matches these exact values.
            result="NoControlCodeException";
        }
        return result;
    }

    protected void handleResult(String code){
        super.onPostExecute(code);
        // With no callback the result is discarded.
        if(callback!=null){
            if(code.equals("JSONException"))
                callback.onError("Json格式异常");
            else if(code.equals("NoControlCodeException"))
                callback.onError("域名解析异常");
            else
                callback.onSuccess(code);

        }
    }
    @Override
    protected String doInBackground(String... params) {
        return parseDomain(params);
    }

    @Override
    protected void onPostExecute(String code) {
        handleResult(code);
    }
}
