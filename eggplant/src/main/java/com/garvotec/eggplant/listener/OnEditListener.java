package com.garvotec.eggplant.listener;

/**
 * Told by a list with an edit mode when the mode changes and when nothing is left to edit.
 */
public interface OnEditListener {

    void onEditModeChanged(boolean inEditMode);

    void onEditableChanged(boolean editable);
}
