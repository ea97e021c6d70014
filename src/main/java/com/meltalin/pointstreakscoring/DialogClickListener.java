/*
 * Callback pair for a yes/no prompt, one method per answer.
 */
package com.meltalin.pointstreakscoring;

public interface DialogClickListener {
    void onYesClick();
    void onNoClick();
}
