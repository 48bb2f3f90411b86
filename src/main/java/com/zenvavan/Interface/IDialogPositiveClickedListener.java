/*
 * Callback pair for a dialog's positive and negative button presses.
 */
package com.zenvavan.Interface;

public interface IDialogPositiveClickedListener {
    public void onPositiveClicked();


    public void onNegetiveCLicked();
}
