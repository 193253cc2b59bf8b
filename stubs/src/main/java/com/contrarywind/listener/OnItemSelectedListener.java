// Stand-in for Android-PickerView's OnItemSelectedListener (see com.contrarywind.view.WheelView).
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
