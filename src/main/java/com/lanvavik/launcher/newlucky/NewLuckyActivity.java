/*
 * Runs the full slot machine mode with sound. After resources load, it shows the slot machine and
 * loads sounds, starting looped background music once they are ready. It stops all sounds on stop
 * and restarts the music on restart. Back first closes a showing win or big win display.
 */
package com.lanvavik.launcher.newlucky;

public class NewLuckyActivity extends BaseLuckyActivity {

    @Override
    protected boolean isSimpleMode() {
        return false;
    }

    @Override
    protected void onDataResult(boolean result) {
        if (result) {
            showContent();
            initViews();
        } else {
            finish();
        }
    }

    private void initViews() {
        SoundManager.getInstance().init(getApplicationContext(), new SoundManager.OnSoundLoadedListener() {
                @Override
                public void onLoaded() {
                    // A loop count of -1 makes SoundPool repeat the track until it is stopped.
                    SoundManager.getInstance().playSound("background.mp3", -1);
                }
            });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SoundManager.getInstance().playSound("background.mp3", -1);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SoundManager.getInstance().stopAll();
    }

    @Override
    public void onBackPressed() {
        if (slotMachineView != null) {
            if (slotMachineView.isWinShowing()) {
                slotMachineView.dismissWin();
                return;
            } else if (slotMachineView.isBigWinShowing()) {
                slotMachineView.dismissBigWin();
                return;
            }
        }
        super.onBackPressed();
    }
}
