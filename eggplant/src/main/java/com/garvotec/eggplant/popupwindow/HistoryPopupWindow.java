package com.garvotec.eggplant.popupwindow;

import android.widget.PopupWindow;

/**
 * A popup over a screen; the search screen closes it when it shows on return.
 */
public class HistoryPopupWindow extends PopupWindow {
}
