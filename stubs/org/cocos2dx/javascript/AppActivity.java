/*
 * Stand-in for the Cocos game's screen org.cocos2dx.javascript.AppActivity (the Cocos engine and
 * game are not part of this build): a plain activity that lists the scripts the app has handed
 * to Cocos2dxJavascriptJavaBridge.evalString.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class AppActivity extends Activity {

    private TextView scriptsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scriptsView = new TextView(this);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(scriptsView);
        setContentView(scrollView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StringBuilder text = new StringBuilder("Cocos game (stand-in)\nScripts evaluated:");
        for (String script : Cocos2dxJavascriptJavaBridge.getEvaluatedScripts()) {
            text.append('\n').append(script);
        }
        scriptsView.setText(text);
    }
}
