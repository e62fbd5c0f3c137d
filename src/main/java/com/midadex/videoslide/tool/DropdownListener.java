/*
 * Notified by DropdownMenu right after it is shown and whenever it closes.
 */
package com.midadex.videoslide.tool;

public interface DropdownListener {

    void onDismiss();

    void onShow();
}
