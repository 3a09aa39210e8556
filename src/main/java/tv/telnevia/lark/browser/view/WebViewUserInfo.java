/*
 * Extends the smtt SDK WebView into an in-app page host that lets web pages reach the app in three
 * ways: a JavascriptInterface object named androidObj, a JsBridge subclass that answers named
 * handlers, and custom URL schemes caught in shouldOverrideUrlLoading. init wires these together
 * once, so the constructor must set mContext and mGson before it runs. Page metadata and share
 * data come back by loading javascript: URLs that call androidObj, whose methods store fields and
 * switch to the UI thread before notifying listeners. Page events reach the host only through
 * optional listeners set from outside, and uploads depend on the host activity forwarding results
 * for request code 10000 to handleFileChooserResult.
 */
package tv.telnevia.lark.browser.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import tv.telnevia.lark.App;
import tv.telnevia.lark.R;
import tv.telnevia.lark.api.model.Extra;
import tv.telnevia.lark.api.model.MKUser;
import tv.telnevia.lark.browser.BrowserActivity;
import tv.telnevia.lark.browser.bridge.JsBridge;
import tv.telnevia.lark.browser.model.WebNavToUser;
import tv.telnevia.lark.browser.model.WebViewNavBean;
import tv.telnevia.lark.common.BaseCompatActivity;
import tv.telnevia.lark.common.sound.AppUtils;
import tv.telnevia.lark.common.sound.Logger;
import tv.telnevia.lark.common.data.EventBusKeyDefine;
import tv.telnevia.lark.common.view.LoadingDialog;
import tv.telnevia.lark.login.session.UserSession;
import tv.telnevia.lark.user.ProfileActivity;

public class WebViewUserInfo extends WebView {

	public WebViewUserInfo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// mContext must be set before init, because init reads its application context to find the
		// private cache directory.
		mContext = context;
		mGson=new Gson();
		init();
	}

	/**
	 * Called by the mkNavGoback, mkNavClose, mkNavRefresh and mkNavShare bridge handlers; while it
	 * is null those page requests are ignored.
	 */
	private NavComponentListener mNavComponentListener =null;
	/**设置导航按钮监听事件*/
	public void setOnNavComponentClickListener(NavComponentListener listener){mNavComponentListener=listener;}
	public interface NavComponentListener
	{
		void goBack();
		void close();
		void share();
		void refresh();
	}

	public void setWebGameLoadingListener(WebGameListener listener){mWebgameLoadingListener =listener;}

	/**
	 * Told about page starts with the current progress, and about the gameClose and
	 * gameLoadFinished mktv URLs; null means those events are dropped.
	 */
	private WebGameListener mWebgameLoadingListener =null;
	public interface WebGameListener{
		public void onGameLoading(int process);

		void onGameLoadFinished();

		void onGameClose();
	}
	
	/**
	 * Pending upload callback from the older openFileChooser path; it is held until
	 * handleFileChooserResult delivers a value and then cleared.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Pending upload callback from onShowFileChooser; it takes priority over mUploadMessage when
	 * both are set and is cleared after delivery.
	 */
	private ValueCallback<Uri[]> mUploadMessages;

	/**
	 * Set by startShare and read later on the UI thread by the androidObj share methods, so a
	 * second startShare replaces the receiver of any share still in progress.
	 */
	private ShareCallback callback;
	private Context mContext;
	private Gson mGson;//json解析

	/**激活h5界面*/
	public void notifyActiveH5()
	{
		// Calls the page-side handler mkActiveH5Callback through the bridge; the page's reply is
		// only logged.
		this.jsBridge.callHandler("mkActiveH5Callback", new JsBridge.Responder() {
			@Override
			public void callback(Object data) {
				Logger.logInfo("mkActiveH5Callback", ""+data);
			}
		});
	}

	public WebViewUserInfo(Context context) {
        // Delegates through the three-argument constructor, so every construction path ends in
        // init.
        this(context, null);
    }

    public WebViewUserInfo(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

	/**
	 * Created in init and installed as the WebViewClient, so it both routes URLs and answers
	 * bridge handlers.
	 */
	private BridgeWebViewClient jsBridge;

    /**宝箱是否被摇过1-摇过，0-未摇过*/
	private boolean rotaryPlayed = false;

	/**宝箱状态回调*/
	private ChestClickListener chestListener;

	/**
	 * Lets the host reset or seed the state that the agRotaryPlayed handler otherwise sets from
	 * the page.
	 */
	public void setRotaryPlayed(boolean rotaryPlayed){
		this.rotaryPlayed = rotaryPlayed;
	}

	/**点击宝箱监听*/
	public void setOnChestClickCallback(ChestClickListener chestListener){
		this.chestListener = chestListener;
	}

	/**宝箱被摇过监听*/
	public interface ChestClickListener {
		void onRotaryPlayed();
	}

	/**宝箱状态*/
	public boolean getRotaryPlayed(){
		return rotaryPlayed;
	}

	@Override
    /**宝箱webview加载*/
	public void loadUrl(String url) {
		// A null or empty URL is ignored instead of reaching the base WebView; the javascript:
		// calls in this class also pass through here.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		super.loadUrl(url);
	}

	private TitleListener listener;

	public void setListener(TitleListener listener) {
		this.listener = listener;
	}

	@Override
	public String getTitle() {
		// Returns the cached page title set by onReceivedTitle or by androidObj.getTitle, not the
		// base WebView's value; it starts as an empty string.
		return title;
	}

	public String getDescription() {
		return description;
	}

	public interface TitleListener {
		public void onPageStarted();
		public void onTitleChanged(String title);
	}

	public interface ShareCallback {
		public void getShareData(HashMap<String, String> share, boolean has);
	}

	/**
	 * Starts the two-step share exchange: the platform name picks a key, and the page is asked
	 * through androidObj.shareDataStart whether a telneviaShare object exists. For example, "QQ"
	 * gives shareToQQ, and the page then calls back with true and that key. Unknown platforms
	 * return after the callback has been stored, so nothing is sent and the callback is never
	 * called.
	 */
	public void startShare(String platForm, ShareCallback callback) {
		this.callback = callback;
		String content = "";
		if ("Wechat".equals(platForm)) {
			content = "shareToFriend";
		} else if ("WechatMoments".equals(platForm)) {
			content = "shareToTimeline";
		} else if ("SinaWeibo".equals(platForm)) {
			content = "shareToWeibo";
		} else if ("QQ".equals(platForm)) {
			content = "shareToQQ";
		} else if ("QZone".equals(platForm)) {
			content = "shareToQzone";
		} else {
			return;
		}
		Logger.logDebug("webview", "shareDataStart content="+content+" mPlatform="+platForm);
		this.loadUrl("javascript:window.androidObj.shareDataStart(typeof(telneviaShare)==\"object\",'" + content + "');");
	}

	private String title = "";
	private String description = "";
	private String imageUrl = "";

	private void init() {
		// JavaScript and the androidObj interface must be in place before any page loads, since
		// onPageFinished and startShare depend on calling androidObj from script.
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(new JsInterface(), "androidObj");
        jsBridge=new BridgeWebViewClient(this);
        setWebChromeClient(new ChromeClient());//设置webChromeClient监听
        setDownloadListener(new DownloadStarter());

		// The bridge also intercepts URL loading, so it must be the WebViewClient; it is built
		// before this call so the same instance serves both roles.
		setWebViewClient(jsBridge);
		
		setVerticalScrollBarEnabled(false);
		
		// Database storage goes into a private app directory named cache, next to DOM storage and
		// the default cache mode.
		String appCachePath = mContext.getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		getSettings().setDatabasePath(appCachePath);
		getSettings().setDomStorageEnabled(true);
		getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);

		this.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				// Back key presses step back through page history while there is some; otherwise
				// the event is not consumed and the host handles it, for example by closing.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
					if (canGoBack()) {
						goBack();
						return true;
					} 
				} 
				return false;
			}
		});

	}

    /**
     * js调用安卓，请求JS中表示分享佩的对象
     * */
	public final class JsInterface {

        @JavascriptInterface
        public void getTitle(String title) {

            // The field is written on the calling thread and read inside the posted Runnable, so
            // the listener sees the latest title when the Runnable runs.
            WebViewUserInfo.this.title = title;

                Logger.logDebug("webview", "getTitle, ------ mH5Title=" + title
                        + ", thread = " + Thread.currentThread());

                App.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onTitleChanged(WebViewUserInfo.this.title);
                        }
                    }
                });

        }

		@JavascriptInterface
		public void getDescription(String description) {
			WebViewUserInfo.this.description = description;
		}

		@JavascriptInterface
		public void getImageUrl(String imageUrl) {
			WebViewUserInfo.this.imageUrl = imageUrl;
		}

		@JavascriptInterface
		public void shareDataStart(boolean has, final String mPlatform) {
			// has is true when the page defined telneviaShare as an object; the second round trip
			// then reads link, imgUrl, title and desc under the chosen key. For example, key
			// shareToQQ reads telneviaShare.shareToQQ.link and the rest into finalShareData.
			if (has) {
				App.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						WebViewUserInfo.this
								.loadUrl("javascript:window.androidObj.finalShareData(telneviaShare."+mPlatform+".link, telneviaShare."+mPlatform+".imgUrl, telneviaShare."+mPlatform+".title, telneviaShare."+mPlatform+".desc);");
					}
				});
			} else {
				App.runOnUiThread(new Runnable() {
				    @Override
					public void run() {
						if (callback != null) {
							// No share object on the page: the callback gets a null map with has
							// false.
							callback.getShareData(null, has);
						}
					}
				});
			}
		}

		@JavascriptInterface
		public void finalShareData(final String link, final String imgUrl,
				final String title, final String desc) {

			Logger.logDebug("webview", "link="+link+" imgUrl="+imgUrl+" title="+title+" desc="+desc);
			App.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// Builds the share map with the four fixed keys link, imgUrl, title and desc;
					// values arrive as the page gave them and may be null.
					HashMap<String, String> share = new HashMap<String, String>();
					share.put("link", link);
					share.put("imgUrl", imgUrl);
					share.put("title", title);
					share.put("desc", desc);
					if (callback != null) {
						callback.getShareData(share, true);
					}
				}
			});
		}

	}

	/**
	 * JsBridge client that answers named calls from page script and also acts as the WebViewClient
	 * for URL routing, page start and finish, and errors.
	 */
	public class BridgeWebViewClient extends JsBridge {

		public BridgeWebViewClient(WebView webView) {
			super(webView,new BridgeHandler() {
				@Override
				public void handle(Object data, Responder responder) {
                    // Handler given to the JsBridge constructor; it logs the message and always
                    // replies with the same fixed text.
                    Logger.logDebug("webview", "收到消息 from JS:"  + data);

                    responder.callback("Response for message from android!");
				}
			});

			initBridge();
			
			//返回当前用户MKUser对象的JSON字符串
			registerHandler("agSynCurrentUser", new BridgeHandler() {

				@Override
				public void handle(Object data, Responder responder) {
					// The user is handed out only when isAppPage passes; otherwise null goes to
					// wrapJsonResult, which cannot parse the resulting text null as an object and
					// returns null.
					MKUser user= isAppPage() ? UserSession.loadUser() : null;
					String retuser=mGson.toJson(user);
					responder.callback(wrapJsonResult(retuser));
				}
			});

			registerHandler("agAsynCurrentUser", new BridgeHandler() {

				@Override
				public void handle(Object data, Responder responder) {
					MKUser user= isAppPage() ? UserSession.loadUser() : null;
					String retuser=mGson.toJson(user);
					responder.callback(wrapJsonResult(retuser));
				}
			});

			//返回一个同步当前用户Token
			registerHandler("agSynCurrentUserToken", new BridgeHandler() {
				@Override
				public void handle(Object data, Responder responder) {
					// Replies with the token wrapped as {"result":token}, or an empty string when
					// the page is not an app page or no user is stored; the log shows only whether
					// a token exists.
					MKUser user=isAppPage() ? UserSession.loadUser() : null;
					if (null != user) {
						String token=user.getToken();
						String backToken=wrapStringResult(token);
						Logger.logDebug("webview", "calback endToken, present=" + !TextUtils.isEmpty(token));
						responder.callback(backToken);
					}else {
						responder.callback("");
					}
				}
			});

			//用用户中心模块接口
			registerHandler("agUserCenter", new BridgeHandler() {

				@Override
				public void handle(Object data, Responder responder) {

					String jsonStr=data.toString();
					Logger.logInfo("webview", "agUserCenter content=" + jsonStr);
					// The uid is the digits after the first colon, for example {"uid":123} gives
					// 123} and then 123 once non-digits are stripped. Input of four characters or
					// fewer, or with no digits, is ignored; a run of digits beyond int range makes
					// Integer.valueOf throw.
					if (jsonStr.length() > 4) {
						String uid=jsonStr.substring(jsonStr.indexOf(":")+1).replaceAll("\\D", "");
						if(TextUtils.isEmpty(uid)){
							return;
						}
						ProfileActivity.start(mContext, Integer.valueOf(uid));
					}

				}
			});

            // 宝箱是否被摇过的状态
            registerHandler("agRotaryPlayed", new BridgeHandler() {
				@Override
                public void handle(Object data, Responder responder) {
					String jsonStr=data.toString();

                    // Only the exact string 1 marks the chest as shaken and notifies
                    // chestListener; 0 and any other value reset it to false without a callback.
                    if("0".equals(jsonStr)) {
                        rotaryPlayed = false;
                    }else if("1".equals(jsonStr)){
                        rotaryPlayed = true;
								if(chestListener != null){
									chestListener.onRotaryPlayed();
								}
                    }else{
                        rotaryPlayed = false;
                    }
                }
            });

			//返回Extra对象序列化后的JSON字符串
			registerHandler("mkExtra", new BridgeHandler() {

				@Override
				public void handle(Object data, Responder responder) {
					// Serializes a fresh Extra built from the application context and replies with
					// it nested under result.
					JsonElement json=mGson.toJsonTree(Extra.create(App.getAppContext()));
					responder.callback(wrapJsonResult(json.toString()));
				}
			});

			//发送隐藏分享的事件
			registerHandler("mkShareHidden", new BridgeHandler() {
				@Override
				public void handle(Object data, Responder responder) {
					if (null!=data) {
						String str=data.toString();
						// Forwards the raw data string on the EventBus as a message of type 4;
						// null data posts nothing.
						EventBus.getDefault().post(new EventBusKeyDefine.EventBusMsgData<String>(4,str));
					}
				}
			});

			//值为1时回调statusBarHeight
			registerHandler("mkNavigationBarHidden", new BridgeHandler() {

				@Override
				public void handle(Object data, Responder responder) {

					if (null!=data) {
						// Only the value 1 gets a reply, for example
						// {"result":{"rank":1,"statusBarHeight":72}} when the status bar is 72
						// pixels; any other value gets none.
						if ("1".equals(data.toString())) {

							int statusBarHeight = AppUtils.getStatusBarHeight(getContext());
							String backlg="{\"rank\":1,\"statusBarHeight\":" + statusBarHeight + "}";
							responder.callback(wrapJsonResult(backlg));
						}
					}
				}
			});

			//全面屏回调
			registerHandler("mkFullScreen", new BridgeHandler() {
				@Override
				public void handle(Object data, Responder responder) {
					// Below KitKat no reply is sent at all.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						
						
						int statusBarHeight = AppUtils.getStatusBarHeight(getContext());
						String backlg="{\"statusBarHeight\":" + statusBarHeight + "}";
						responder.callback(wrapJsonResult(backlg));
						
					}
				}
			});

			//显示/隐藏某一个导航组件
			registerHandler("mkNavComponentHidden", new BridgeHandler() {

				@Override
				public void handle(Object data, Responder responder) {

					if (null!=data) {
						String content=data.toString();
						
						// Each hide flag from the page is passed on only when the view sits in a
						// BrowserActivity, but the status bar height reply is sent regardless of
						// the host.
						WebViewNavBean nav=new Gson().fromJson(content,WebViewNavBean.class);

						if(getContext() instanceof BrowserActivity){
							((BrowserActivity)getContext()).setNavVisibility(nav.hideAll(),nav.hideGoBack(),
									nav.hideClose(),nav.hideTitle(),nav.hideShare(),nav.hideRefresh());
						}

						int statusBarHeight = AppUtils.getStatusBarHeight(getContext());
						String backData="{\"statusBarHeight\":" + statusBarHeight + "}";
						responder.callback(wrapJsonResult(backData));
						
					}

				}
			});

			//用户条款
			registerHandler("mkGotoUserTerms", new BridgeHandler() {
				
				@Override
				public void handle(Object data, Responder responder) {
					
					
					// Loads the terms page from App.apiHost into the bridge's own web view,
					// replacing the current page.
					if(AppUtils.getStringValue(getContext(), "server_type").equals("1")){
                        webView.loadUrl(App.apiHost + "static/terms.html");
                    }else{
                        webView.loadUrl(App.apiHost + "static/terms.html");
                    }
				}
			});


			//返回
			registerHandler("mkNavGoback", new BridgeHandler() {

				@Override
				public void handle(Object data, Responder responder) {
					if(mNavComponentListener!=null){
						mNavComponentListener.goBack();
					}
				}
			});

			//关闭
			registerHandler("mkNavClose", new BridgeHandler() {

				@Override
				public void handle(Object data, Responder responder) {
					if(mNavComponentListener!=null){
						mNavComponentListener.close();
					}
				}
			});

			//刷新
			registerHandler("mkNavRefresh", new BridgeHandler() {

				@Override
				public void handle(Object data, Responder responder) {

					if(mNavComponentListener!=null){
						mNavComponentListener.refresh();
					}
				}
			});

			registerHandler("mkNavShare", new BridgeHandler() {

				@Override
				public void handle(Object data, Responder responder) {

					if(mNavComponentListener!=null){
						mNavComponentListener.share();
					}
				}
			});

			registerHandler("mkOpenWeixin", new BridgeHandler() {

				@Override
				public void handle(Object data, Responder responder) {
					
					
				}
			});

			registerHandler("mkArouseRecharge", new BridgeHandler() {

				@Override
				public void handle(Object data, Responder responder) {
					
					
				}
			});

			registerHandler("mkToPageType", new BridgeHandler() {

				@Override
				public void handle(Object data, Responder responder) {
					
					
				}
			});

			registerHandler("mkStoreBaseinfo", new BridgeHandler() {

				@Override
				public void handle(Object data, Responder responder) {
					
					
				}
			});

			registerHandler("mkNavToUser", new BridgeHandler() {

				@Override
				public void handle(Object data, Responder responder) {
					
					// The data object is serialized by Gson and read back as WebNavToUser; the
					// profile opens only when both the result and its name-value pairs are
					// non-null.
					String content=new Gson().toJson(data);

					WebNavToUser toUer=new Gson().fromJson(content,WebNavToUser.class);
					if (null!=toUer && null!=toUer.getNameValuePairs()) {
						int uid=toUer.getNameValuePairs().getUid();
						ProfileActivity.start(getContext(), uid);
					}
				}

			});

		}

		/** Only a page of the app's own server (api_host) is given the user and the token. */
		private boolean isAppPage() {
			String url = webView.getUrl();
			return url != null && TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(App.apiHost).getHost());
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.logInfo("webview", "shouldOverrideUrlLoading url=" + url);
			// An empty URL is reported as handled, so nothing loads.
			if (TextUtils.isEmpty(url)) {
				return true;
			}

			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();
			String host = uri.getHost();
			if ("mktv".equals(scheme)) {
				String path = uri.getPath();
				Log.e("webview", "--path=" + path);
				
				if ("jump".equals(host)) {
					
					
					
					// Each branch matches when the path is a substring of the literal, so both /3
					// and /3/ open the browser, while a bare / is taken by the first branch, which
					// does nothing.
					if ("/1/".contains(path) || "/2/".contains(path)) {

					} else if ("/3/".contains(path)) {//mktv://jump/3/  (默认打开内建浏览器，app打开内建浏览器)
						
						String linkUrl = uri.getQueryParameter("url");
						Log.e("webview", "linkUrrl="+linkUrl);
						if (!TextUtils.isEmpty(linkUrl)) {
							BrowserActivity.start(WebViewUserInfo.this.getContext(), "", linkUrl);
						}
						
					} else if ("/4/".contains(path)) {
						
						
						String topic_id = uri.getQueryParameter("topic_id");
						String topic_title = uri.getQueryParameter("topic_title");
						String topic_intro = uri.getQueryParameter("topic_intro");
						    int topic_type = -1;
						try {
							 // A missing or non-numeric topic_type makes Integer.valueOf throw
							 // NumberFormatException, which is caught so topic_type stays -1.
							 topic_type = Integer.valueOf(uri.getQueryParameter("topic_type"));
						} catch (NumberFormatException e) {
							 e.printStackTrace();
						}
						
						
						if(!TextUtils.isEmpty(topic_id)){
							if(!TextUtils.isEmpty(topic_title)){
								
							}
						}
						
					} else if ("/5/".equals(path)) {
						
								String topic_id = uri.getQueryParameter("topic_id");
								String topic_title = uri.getQueryParameter("topic_title");
								int topic_type = -1;
								try {
									topic_type = Integer.valueOf(uri.getQueryParameter("topic_type"));
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
						
					} else if ("/6/".equals(path)) {
						
						
							String stream_id = uri.getQueryParameter("stream_id");
							String chatroom_id = uri.getQueryParameter("chatroom_id");
							
							if(!TextUtils.isEmpty(stream_id)){
								
								if(!TextUtils.isEmpty(chatroom_id)){
									
								}
								
							}
		            }

					// Every jump URL is reported as handled, even when no branch acts, so the page
					// never tries to load it.
					return true;
				}
				else if ("gameClose".equals(host)) {
					if (mWebgameLoadingListener != null) {
						mWebgameLoadingListener.onGameClose();
					}
					return true;
				}
				else if ("gameLoadFinished".equals(host)) {
					if (mWebgameLoadingListener != null) {
						mWebgameLoadingListener.onGameLoadFinished();
					}
					return true;
				}else {
					// Any other mktv host is handed to the system as ACTION_VIEW; if no app can
					// handle it, startActivity throws.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					mContext.startActivity(intent);
					return true;
				}

			} 
			else if("file".equals(scheme)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				mContext.startActivity(intent);
				return true;
			} 
			else if ("alipays".equals(scheme) && "platformapi".equals(host)) {
				// Alipay links need both the alipays scheme and the platformapi host; other
				// alipays URLs fall through to the base client.
				openAlipayUrl(url);
				return true;
			}
			else if ("h5game".equals(scheme)){

				if ("recharge".equals(host)) {

					if (null != loadingListener) {
						// The whole URL text is searched, so NotEnough anywhere selects type 0 and
						// coinCharge selects type 1 only when NotEnough is absent; neither word
						// means no callback.
						if (url.contains("NotEnough")) {
							loadingListener.onRechargeRequested(0);
						} else if (url.contains("coinCharge")) {
							loadingListener.onRechargeRequested(1);
						}
					}
				} else if ("loading-finished".equals(host)) {

					Log.i("h5urlpercent", "url=" + url);
					String percent = uri.getQueryParameter("percent");

					// A percent below 100 reports progress, for example percent=40 gives
					// onLoadingProgress(40); a missing percent or 100 and above ends loading. A
					// non-numeric percent makes Integer.valueOf throw.
					if (!TextUtils.isEmpty(percent)&& Integer.valueOf(percent)<100) {
						if (null != loadingListener) {
							loadingListener.onLoadingProgress(Integer.valueOf(percent));
						}
					} else if (null != loadingListener) {
						loadingListener.onLoadingFinished();
					}

				}else if ("refreshGold".equals(host)){

					String token = url.substring(url.indexOf("token=")+6);
					String gold = url.substring(url.indexOf("gold=")+5,url.indexOf("&"));
                }
				// Every h5game URL is reported as handled, whatever its host.
				return true;

			}else{
				return super.shouldOverrideUrlLoading(view, url);
			}
			

		}
		
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // These three script calls feed the page title and the description and image meta
            // contents back through androidObj, which caches them for getTitle and getDescription.
            view.loadUrl("javascript:window.androidObj.getTitle(document.title);");
            view.loadUrl("javascript:window.androidObj.getDescription(document.getElementsByName('description')[0].content);");
            view.loadUrl("javascript:window.androidObj.getImageUrl(document.getElementsByName('image')[0].content);");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            if (listener != null) {
                listener.onPageStarted();
            }

            if(mWebgameLoadingListener != null){
                // The game listener gets the progress at the moment the page starts, not later
                // updates; onProgressChanged only calls the base method.
                mWebgameLoadingListener.onGameLoading(view.getProgress());
            }

        }
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			
			// A failed load closes the shared loading dialog so it does not stay on screen over
			// the error.
			LoadingDialog.dismissLoading();
		}
	}
	

	
	private class ChromeClient extends WebChromeClient{

		@Override
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			WebViewUserInfo.this.mUploadMessage = uploadMsg;
			openImageChooser();
		}

		@Override
		public boolean onShowFileChooser(WebView webView,
				ValueCallback<Uri[]> filePathCallback,
				WebChromeClient.FileChooserParams fileChooserParams) {
			// Returning true tells the WebView the app will answer through filePathCallback;
			// handleFileChooserResults does so later, with null on cancel.
			WebViewUserInfo.this.mUploadMessages = filePathCallback;
			openImageChooser();
			return true;
		}
		
		@Override
		public void onProgressChanged(WebView webView, int newProgress) {
			super.onProgressChanged(webView, newProgress);
		}

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Keeps the cached title in sync with the native title event as well as the
            // script-supplied one, whichever arrives last.
            WebViewUserInfo.this.title = title;
            if (listener != null) {
                listener.onTitleChanged(WebViewUserInfo.this.title);
            }
        }
	}

	private class DownloadStarter implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Downloads are not fetched here; the URL is passed to whatever app handles
			// ACTION_VIEW for it.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Nests a JSON object text under result, for example {"a":1} becomes {"result":{"a":1}}. Empty
	 * input gives an empty string, and text that is not a JSON object gives null.
	 */
	private String wrapJsonResult(String result) {
		if (TextUtils.isEmpty(result)) {
			return "";
		}
		try {
			JSONObject json1 = new JSONObject(result);
			JSONObject json = new JSONObject();
			json.put("result", json1);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Wraps a plain string, for example abc becomes {"result":"abc"}; with a null input org.json
	 * drops the key, giving {}.
	 */
	private String wrapStringResult(String result) {
		try {
			JSONObject json = new JSONObject();
			json.put("result", result);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 选择图片 */
	private void openImageChooser() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// mContext must be an Activity, or the cast throws; the result comes back to that activity
		// with request code 10000.
		Activity act=(Activity) mContext;
		act.startActivityForResult(Intent.createChooser(intent,"Image Chooser"),10000);
	}

	/**
	 * 处理调用js时的相册选择结果
	 * 
	 */
	public void handleFileChooserResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 10000) {

			// A result with no pending callback is ignored, for example when the activity forwards
			// a stale code 10000 result.
			if (null == mUploadMessage && null == mUploadMessages)
				return;

			// A cancelled pick or missing intent yields null, which still has to be delivered so
			// the page's file input can be used again.
			Uri result = (data == null || resultCode != Activity.RESULT_OK) ? null
					: data.getData();
			if (mUploadMessages != null) {
				handleFileChooserResults(requestCode, resultCode, data);
			} else if (mUploadMessage != null) {
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			}

		}

	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void handleFileChooserResults(int requestCode, int resultCode,
			Intent intent) {

		// Runs only for code 10000 with a pending multi-file callback, and clears the callback
		// after one delivery so it is never answered twice.
		if (requestCode == 10000) {
			if (null == mUploadMessages) {
				return;
			}
			Uri[] results = null;
			// Check that the response is a good one
			if (resultCode == Activity.RESULT_OK && intent != null) {
				String dataString = intent.getDataString();
				ClipData clipData = intent.getClipData();
				if (clipData != null) {
					// Picks with several files arrive as ClipData and are copied one by one, for
					// example three images give three URIs.
					results = new Uri[clipData.getItemCount()];
					for (int i = 0; i < clipData.getItemCount(); i++) {
						ClipData.Item item = clipData.getItemAt(i);
						results[i] = item.getUri();
					}
				}
				// When the intent also has a data string, the result is replaced by that single
				// URI, so three clip items plus a data string yield one URI.
				if (dataString != null) {
					results = new Uri[] { Uri.parse(dataString) };
				}
			}
			mUploadMessages.onReceiveValue(results);
			mUploadMessages = null;
		}

	}

	private void openAlipayUrl(String alipayUrl) {
		// With an app that handles alipays links, the URL is opened and the host is finished; the
		// host must be a BaseCompatActivity or the cast throws.
		if (isAlipayInstalled()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("" + alipayUrl));
			getContext().startActivity(intent);
			((BaseCompatActivity) getContext()).finish();
		} else {
			// Without such an app, a dialog offers to open the download address from the
			// alipay_download_url string resource, and cancelling only closes it.
			new AlertDialog.Builder(getContext()).setMessage("是否下载并安装支付宝完成认证?")
					.setPositiveButton("好的", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							Intent in = new Intent(Intent.ACTION_VIEW);
							Uri content_url = Uri.parse(getContext().getString(R.string.alipay_download_url));
							in.setData(content_url);
							getContext().startActivity(in);
						}
					}).setNegativeButton("算了", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
						}
					}).show();
		}
	}

	private boolean isAlipayInstalled() {
		PackageManager packageManager = getContext().getPackageManager();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("alipays://"));
		// An app counts as installed when at least one activity resolves an ACTION_VIEW intent for
		// the alipays scheme.
		List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
		return (null != activities && activities.size() > 0);
	}

	private H5LoadingListener loadingListener;

	public void setH5LoadingListener(H5LoadingListener listener) {
		this.loadingListener = listener;
	}

	public interface H5LoadingListener {

		void onLoadingProgress(int percent);

		void onLoadingFinished();

		void onRechargeRequested(int type);//0 NotEnough 1 coinCharge

    }


}
