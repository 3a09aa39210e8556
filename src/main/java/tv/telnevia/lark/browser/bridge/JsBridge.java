package tv.telnevia.lark.browser.bridge;

import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tv.telnevia.lark.common.sound.Logger;

/**
 * A WebViewClient that lets the page and the app call each other by name.
 * After each page load it injects window.LarkBridge into the page:
 * LarkBridge.callHandler(name, data, callback) reaches the app's handler registered under name
 * (or the default handler), and LarkBridge.registerHandler(name, fn(data, respond)) lets the app
 * call the page with callHandler. Messages are JSON: the page sends them to the app through the
 * "larkBridgeNative" JavaScript interface, and the app sends them to the page by evaluating
 * LarkBridge._dispatch(message). A message is {handlerName, data, callbackId} or
 * {responseId, responseData}. A JSON object in data reaches a handler as a JSONObject.
 */
public class JsBridge extends WebViewClient {

    private static final String TAG = "JsBridge";

    private static final String BRIDGE_JS = "(function() {"
            + "if (window.LarkBridge) { return; }"
            + "var handlers = {}, callbacks = {}, seq = 0;"
            + "function send(msg, callback) {"
            + "  if (callback) { msg.callbackId = 'js_' + (++seq); callbacks[msg.callbackId] = callback; }"
            + "  window.larkBridgeNative.send(JSON.stringify(msg));"
            + "}"
            + "window.LarkBridge = {"
            + "  callHandler: function(name, data, callback) { send({handlerName: name, data: data}, callback); },"
            + "  send: function(data, callback) { send({data: data}, callback); },"
            + "  registerHandler: function(name, fn) { handlers[name] = fn; },"
            + "  _dispatch: function(msg) {"
            + "    if (msg.responseId) {"
            + "      var callback = callbacks[msg.responseId];"
            + "      delete callbacks[msg.responseId];"
            + "      if (callback) { callback(msg.responseData); }"
            + "      return;"
            + "    }"
            + "    var fn = handlers[msg.handlerName];"
            + "    if (fn) { fn(msg.data, function(data) {"
            + "      if (msg.callbackId) { send({responseId: msg.callbackId, responseData: data}); }"
            + "    }); }"
            + "  }"
            + "};"
            + "document.dispatchEvent(new Event('LarkBridgeReady'));"
            + "})();";

    public interface BridgeHandler {
        void handle(Object data, Responder responder);
    }

    public interface Responder {
        void callback(Object data);
    }

    protected final WebView webView;
    private final BridgeHandler defaultHandler;
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, Responder> responders = new HashMap<>();
    private int nextCallbackId = 0;

    public JsBridge(WebView webView, BridgeHandler defaultHandler) {
        this.webView = webView;
        this.defaultHandler = defaultHandler;
    }

    /** Opens the page's way in; the page side is injected when each page finishes loading. */
    public void initBridge() {
        webView.addJavascriptInterface(new NativeSide(), "larkBridgeNative");
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    /** Calls the page's handler registered under name; its answer goes to responder. */
    public void callHandler(String name, Responder responder) {
        String callbackId = "app_" + (++nextCallbackId);
        responders.put(callbackId, responder);
        JSONObject msg = new JSONObject();
        try {
            msg.put("handlerName", name);
            msg.put("callbackId", callbackId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dispatch(msg);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        view.evaluateJavascript(BRIDGE_JS, null);
    }

    private void dispatch(JSONObject msg) {
        webView.evaluateJavascript("window.LarkBridge && LarkBridge._dispatch(" + msg + ");", null);
    }

    /** Handles one message from the page, on the UI thread. */
    private void receive(String json) {
        Logger.logDebug(TAG, "from page: " + json);
        JSONObject msg;
        try {
            msg = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        String responseId = msg.optString("responseId", null);
        if (responseId != null) {
            Responder responder = responders.remove(responseId);
            if (responder != null) {
                responder.callback(valueOf(msg.opt("responseData")));
            }
            return;
        }
        final String callbackId = msg.optString("callbackId", null);
        Responder responder = new Responder() {
            @Override
            public void callback(Object data) {
                if (callbackId == null) {
                    return;
                }
                JSONObject reply = new JSONObject();
                try {
                    reply.put("responseId", callbackId);
                    reply.put("responseData", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dispatch(reply);
            }
        };
        BridgeHandler handler = handlers.get(msg.optString("handlerName", ""));
        (handler != null ? handler : defaultHandler).handle(valueOf(msg.opt("data")), responder);
    }

    private static Object valueOf(Object json) {
        return json == JSONObject.NULL ? null : json;
    }

    /** The page's way in; WebView calls it on a background thread. */
    public class NativeSide {
        @JavascriptInterface
        public void send(final String json) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    receive(json);
                }
            });
        }
    }
}
