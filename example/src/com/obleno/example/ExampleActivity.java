/*
 * An activity whose entire layout is one companion view; onCreate builds the view, registers this
 * activity as its listener and only then makes it the content view, and each listener callback
 * prints one line naming the event.
 */
package com.obleno.example;

import android.app.Activity;
import android.os.Bundle;

import com.obleno.sdk.OblenoCompanionListener;
import com.obleno.sdk.OblenoCompanionView;

/**
 * The example's player screen: its layout is one companion view, whose events are printed.
 */
public class ExampleActivity extends Activity implements OblenoCompanionListener {

    /**
     * Left package-private so the example run can reach the view and read the URL its first child
     * web view last loaded.
     */
    OblenoCompanionView companionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        companionView = new OblenoCompanionView(this);
        companionView.setCompanionListener(this);
        setContentView(companionView);
    }

    @Override
    public void onCompanionViewWillLoadAd(OblenoCompanionView view) {
        System.out.println("companion: will load an ad");
    }

    @Override
    public void onCompanionViewDidDisplayAd(OblenoCompanionView view) {
        System.out.println("companion: displayed an ad");
    }

    @Override
    public void onCompanionViewDidFailToDisplay(OblenoCompanionView view, String description, String failingUrl) {
        // Only the description is printed; failingUrl is not shown.
        System.out.println("companion: failed, " + description);
    }

    @Override
    public void onCompanionViewOutOfContext(OblenoCompanionView view) {
        System.out.println("companion: out of context");
    }
}
