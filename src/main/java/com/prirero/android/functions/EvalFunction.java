/*
 * Runs the "js" parameter in the calling fragment's WebView when it has one, else as an app script
 * through AsExecutor.
 */
package com.prirero.android.functions;

import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.prirero.android.appscripts.core.AsExecutor;
import com.prirero.android.appscripts.core.OnScriptExecutedCallBack;
import com.prirero.android.fragments.WebViewNavFragment;
import com.prirero.android.helpers.CouchTyper;
import com.prirero.android.utils.PrireRoLog;

/**
 * Handles prirero://eval: evaluates a JS snippet given in the parameters.
 */
public class EvalFunction extends PrireRoFunction {
    @Override
    public void execute(Fragment mFrg) {
        String js = CouchTyper.toString(getParameters().get("js"));
        WebView webView = mFrg instanceof WebViewNavFragment ? ((WebViewNavFragment) mFrg).getWebView() : null;
        if (webView != null) {
            webView.loadUrl("javascript:" + js);
            return;
        }
        // Wraps the snippet as a script function that calls done(null) after it; "a()" becomes
        // "function(context, params, done) {\na()\n;done(null);}". The leading semicolon ends a
        // last statement that has none.
        String source = "function(context, params, done) {\n" + js + "\n;done(null);}";
        AsExecutor.getInstance().runScript(source, null, "prirero://eval", new OnScriptExecutedCallBack() {
            @Override
            public void onSuccessResult(Object result) {
                //do nothing
            }

            // Script errors are only logged, and a success result is ignored.
            @Override
            public void onErrorResult(Throwable error) {
                PrireRoLog.e(TAG, "Error at running prirero://eval", error);
            }
        });
    }
}
