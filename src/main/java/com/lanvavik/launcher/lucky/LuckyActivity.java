/*
 * Acts only as a switch: it opens the full lucky screen when LuckyResources reports its resources
 * present, or the simple one otherwise, then calls ResourceUpdater.startDownload and finishes
 * itself so it never stays on the back stack.
 */
package com.lanvavik.launcher.lucky;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanvavik.launcher.newlucky.NewLuckyActivity;
import com.lanvavik.launcher.newlucky.SimpleLuckyActivity;
import com.lanvavik.launcher.newlucky.check.LuckyResources;
import com.lanvavik.launcher.newlucky.slot.ResourceUpdater;

public class LuckyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (LuckyResources.hasResources(getApplicationContext())) {
            startActivity(new Intent(this, NewLuckyActivity.class));
        } else {
            startActivity(new Intent(this, SimpleLuckyActivity.class));
        }

        ResourceUpdater.getInstance(getApplicationContext()).startDownload();

        finish();
    }
}
