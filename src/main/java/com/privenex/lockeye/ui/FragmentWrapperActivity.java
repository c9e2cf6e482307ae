package com.privenex.lockeye.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.privenex.lockeye.ProBillingHelper;
import com.privenex.lockeye2.R;

/**
 * Hosts the about page.
 */
public class FragmentWrapperActivity extends AppCompatActivity {
    public static String TAG = FragmentWrapperActivity.class.getSimpleName();

    ProBillingHelper upgradeHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_wrapper);
        upgradeHandler = new ProBillingHelper(this);

        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container, new AboutFragment()).commit();
        }
    }

    @Override
    protected void onDestroy() {
        upgradeHandler.release();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!upgradeHandler.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public ProBillingHelper getUpgradeHandler() {
        return upgradeHandler;
    }
}
