// Stand-in for DSBridge's DWebView (wendu.dsbridge, not served anywhere reachable), written from
// this app's calls only, with its own protocol. It registers one JavaScript interface, "_dsbridge":
// the page calls _dsbridge.call("name" or "namespace.name", '{"data": …, "callback": "fn"}').
// A @JavascriptInterface method name(Object) runs at once and its value is returned as text;
// name(Object, CompletionHandler) gets a handler whose complete(value) calls window.fn(value) in
// the page. callHandler calls a page function and hands its value on.
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DWebView extends WebView {
    private final Map<String, Object> mObjects = new HashMap<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public DWebView(Context context) {
        this(context, null);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), "_dsbridge");
    }

    public void addJavascriptObject(Object object, String namespace) {
        mObjects.put(namespace == null ? "" : namespace, object);
    }

    /**
     * Calls window[method](args…) in the page; a value other than null or undefined goes to handler.
     */
    @SuppressWarnings("unchecked")
    public <T> void callHandler(String method, Object[] args, final OnReturnValue<T> handler) {
        evaluate("window." + method + "&&window." + method + ".apply(null," + new JSONArray(Arrays.asList(args)) + ")",
                value -> {
                    try {
                        Object result = new JSONArray("[" + value + "]").get(0);
                        if (result != JSONObject.NULL) {
                            handler.onValue((T) result);
                        }
                    } catch (JSONException e) {
                        Log.w("DWebView", "no value from " + method, e);
                    }
                });
    }

    private void evaluate(final String script, final ValueCallback<String> callback) {
        mHandler.post(() -> evaluateJavascript(script, callback));
    }

    private class Bridge {
        @JavascriptInterface
        public String call(String name, String args) throws Exception {
            int dot = name.lastIndexOf('.');
            Object target = mObjects.get(dot < 0 ? "" : name.substring(0, dot));
            String methodName = name.substring(dot + 1);
            JSONObject json = new JSONObject(args == null || args.isEmpty() ? "{}" : args);
            Object data = json.opt("data");
            if (data == null || data == JSONObject.NULL) {
                data = "";
            }
            final String callback = json.optString("callback");
            for (Method method : target == null ? new Method[0] : target.getClass().getMethods()) {
                if (!method.getName().equals(methodName) || !method.isAnnotationPresent(JavascriptInterface.class)) {
                    continue;
                }
                if (method.getParameterTypes().length == 2) {
                    method.invoke(target, data, (CompletionHandler<Object>) value ->
                            evaluate("window." + callback + ".apply(null," + new JSONArray().put(value) + ")", null));
                    return "";
                }
                Object value = method.invoke(target, data);
                return value == null ? "" : value.toString();
            }
            throw new NoSuchMethodException(name);
        }
    }
}
