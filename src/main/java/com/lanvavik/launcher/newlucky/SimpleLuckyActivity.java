/*
 * Runs the slot machine in simple mode with no sound setup, showing the content when resources
 * load and finishing otherwise.
 */
package com.lanvavik.launcher.newlucky;

public class SimpleLuckyActivity extends BaseLuckyActivity {

    @Override
    protected boolean isSimpleMode() {
        return true;
    }

    @Override
    protected void loadData() {
        super.loadData();
    }

    @Override
    protected void onDataResult(boolean result) {
        if (result) {
            showContent();
        } else {
            finish();
        }
    }
}
