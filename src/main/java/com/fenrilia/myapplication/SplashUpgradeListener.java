/*
 * Adapts UpgradeDialog's confirm and cancel callbacks to two SplashRunnable actions, running the
 * matching one synchronously on the calling thread.
 */
package com.fenrilia.myapplication;

class SplashUpgradeListener implements UpgradeDialog.OnUpgradeListener {
    public final SplashRunnable confirmAction;
    public final SplashRunnable cancelAction;

    public SplashUpgradeListener(SplashRunnable confirmAction, SplashRunnable cancelAction) {
        this.confirmAction = confirmAction;
        this.cancelAction = cancelAction;
    }

    public final void onConfirm() {
        confirmAction.run();
    }

    public final void onCancel() {
        cancelAction.run();
    }
}
