/*
 * Runs a payment page inside a WebView and turns its result into an Activity result. onCreate
 * POSTs the "post" extra to the "url" extra, and a progress dialog is shown while pages load.
 * After every page finishes, injected JavaScript hands the page's full HTML to WebViewLogger
 * through the "activity" interface. That happens only when onPageStarted has flagged a completion
 * page and the HTML contains amwcpay_response. WebViewLogger flattens the markup with parse,
 * splits each line with java_SplitLine, and finishes with RESULT_OK plus "ret" and "payid". The
 * back or search key finishes with RESULT_CANCELED instead.
 */
package com.alnonia.dengeki.obstacle;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

public class payweb extends Activity {
	private Dialog dialog = null;
	/**
	 * Written in onPageStarted and read in WebViewLogger, which runs on the JavaScript bridge's
	 * thread, hence volatile.
	 */
	private volatile boolean responsePage = false;

	private static boolean isResponsePage(String url) {
		if (url == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		String host = uri.getHost();
		String path = uri.getPath();
		if (host == null || path == null) {
			return false;
		}
		host = host.toLowerCase(Locale.US);
		return (host.equals("payment.example") || host.endsWith(".payment.example"))
				&& path.indexOf("done.php") >= 0;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buywebview);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        WebView webView = (WebView)findViewById(R.id.AMW_BUY_WEBVIEW);

    	//WebSettings設定
    	webView.getSettings().setJavaScriptEnabled(true);		//JavaScriptをONにする
    	//独自のWebViewClientを作成し、ページ遷移要求に対しカストムWebViewClientを差し込む。
    	webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	// Each new navigation re-evaluates the flag, so leaving the completion page
            	// disables result parsing again.
            	responsePage = isResponsePage(url);
            	// 完了ページで承認レスポンスを取得するWebViewを非表示にする。
            	if (url.indexOf("payment.example") >= 0 && url.indexOf("done.php") >= 0) {
            		view.setVisibility(View.INVISIBLE);
            	}
            	else if(dialog==null) {
			        // A dialog is created only when none is showing, so redirects during one load
			        // do not stack dialogs.
			        dialog = new Dialog(view.getContext());
        			dialog.setTitle("通信中...");
        			//  ダイアログを表示
        			dialog.show();
        			// While the dialog is shown it receives the keys, so back and search must
        			// cancel the Activity here as well.
        			dialog.setOnKeyListener(new Dialog.OnKeyListener(){
        				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        					if(KeyEvent.KEYCODE_SEARCH==keyCode || KeyEvent.KEYCODE_BACK==keyCode) {
        						Intent intent = new Intent();
        						setResult(RESULT_CANCELED, intent);
        						finish();
        						return true;
        					}
        					else {
        						return false;
        					}
        				}
        			});
            	}
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
        		if(dialog!=null) {
					dialog.dismiss();
        			dialog=null;
        		}
                // WebViewの応答内容をActivity側で取得するために
                // JavaScriptのコードをページに向け実行する。
                view.loadUrl("javascript:window.activity.WebViewLogger(document.documentElement.outerHTML);");
            }

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
        		if(dialog!=null) {
					dialog.dismiss();
        			dialog=null;
        		}
			}
    	});
    	
    	// The injected script reaches WebViewLogger as window.activity.
    	webView.addJavascriptInterface(this, "activity");
    	
		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		// Both extras must be present; a null post throws on getBytes, which uses the default
		// charset.
		String post = intent.getStringExtra("post");

		// POST送信
		webView.postUrl(url, post.getBytes());
    
    }

    /* 端末のBackキーでキャンセルとして終了する */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acting only on ACTION_DOWN makes one press finish the Activity once; other keys still
        // reach the WebView.
        if(event.getAction()==KeyEvent.ACTION_DOWN && event.getKeyCode()==KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
    
    // WebViewから実行される関数
    public void WebViewLogger(String data) {
        if(responsePage && data != null && data.indexOf("amwcpay_response")>=0) {
        	// -1 means no result field was found, 1 means OK and 0 means NG; below, NG with
        	// error_type ip_error becomes -2.
        	int ret=-1;
        	String payid="";
        	String etype="";
        	ArrayList<String> xml = parse(data);
        	
        	for(int l=0;l<xml.size();l++) {
	        	String[] sp = java_SplitLine(xml.get(l),',');
	        	if(sp==null || sp.length<3) {
	        		continue;
	        	}
	        	// Triples are matched at any offset, so "html,body,amwcpay_response,result,OK"
	        	// still matches at i=2. Later matches overwrite earlier ones.
	        	for(int i=0;i<sp.length-2;i++) {
		        	if(sp[i].equals("amwcpay_response") && sp[i+1].equals("result")) {
		        		if(sp[i+2].equals("OK")) {
		        			ret = 1;
		        		}
		        		else if(sp[i+2].equals("NG")) {
		        			ret = 0;
		        		}
		        	}
		        	if(sp[i].equals("amwcpay_response") && sp[i+1].equals("payment_id")) {
		        		payid = sp[i+2];
		        	}
		        	if(sp[i].equals("error") && sp[i+1].equals("error_type")) {
		        		etype = sp[i+2];
		        	}
	        	}
        	}
        	if(ret==0 && etype.equals("ip_error")) {
        		ret=-2;
        	}
			Intent intent = new Intent();
			intent.putExtra("ret", ret);
			intent.putExtra("payid", payid);
			setResult(RESULT_OK, intent);
			finish();
        }
    }
    
	// 区切り文字ごとに分割する(最後の区切り以降の文字列は含まない)
	public String[] java_SplitLine(String _str, int _delim) {
		int i, num, pos_s, pos_e;

		num = 0;
		pos_e = -1;
		// A first pass counts delimiters to size the array, so text after the last delimiter is
		// dropped. For example, "a,b,c," gives [a,b,c], "a,b" gives [a], and ",," gives two empty
		// strings.
		while ((pos_e = _str.indexOf(_delim, pos_e + 1)) != -1) {
			num += 1;
		}
		String list[] = new String[num];
		num = 0;
		pos_s = 0;
		while (true) {
			pos_e = _str.indexOf(_delim, pos_s);
			if (pos_e == -1)
				break;
			list[num] = _str.substring(pos_s, pos_e);
			pos_s = pos_e + 1;
			++num;
		}
		return list;
	}

	// <から始まるタグ名をコンマ区切りして,この間の要素もコンマで区切り
	public ArrayList<String> parse(String xml) {
	    XmlPullParser parser = null;
	    ArrayList<String>  strs = new ArrayList<String>();
        // Holds the open tag names indexed by depth minus one. Nesting deeper than 8 throws inside
        // the try, so the method returns null, as it also does for markup that does not parse.
        String a[] = new String[8];
    	try {
			parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
            while (true) {
                int event = parser.next();
                if (event == XmlPullParser.START_TAG) {
                	int d = parser.getDepth()-1;
                    a[d] = parser.getName();
                } else if (event == XmlPullParser.TEXT) {
                	String str = "";
                	for(int i=0;i!=parser.getDepth();i++) {	// テキストのdepthは１大きくなる
                		// For <r><amwcpay_response><result> OK </result>, the text has depth 3 and
                		// yields "r,amwcpay_response,result,OK,".
                		str += a[i]+","; 
                	}
                	str += parser.getText().replace("\r","").replace("\n","").replace(" ","")+",";
                	strs.add(str);
                } else if (event == XmlPullParser.END_TAG) {
                	int d = parser.getDepth()-1;
                	// Clearing the slot keeps a closed tag's name out of later sibling lines.
                	a[d]="";
                }
                else if (event == XmlPullParser.START_DOCUMENT) {
                } else if (event == XmlPullParser.END_DOCUMENT) {
                	break;
                }
            }
            return strs;
        } catch (Exception e) {
            return null;
        }
	}

    /**
     * Injects the same HTML callback as the client in onCreate, without any dialog handling.
     */
    class MyWebViewClient extends WebViewClient{
        @Override
        public void onPageFinished(WebView view, String url) {

            // WebViewの応答内容をActivity側で取得するために
            // JavaScriptのコードをページに向け実行する。

            view.loadUrl("javascript:window.activity.WebViewLogger("+
                         "document.documentElement.outerHTML"+
                         ");");
        }
    }
    
	@Override
	protected void onPause() {
		// Dismissing before super keeps no dialog window attached to a paused or destroyed
		// Activity.
		if(dialog!=null) {
			dialog.dismiss();
			dialog=null;
		}
		
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if(dialog!=null) {
			dialog.dismiss();
			dialog=null;
		}
		super.onDestroy();
	}
}
