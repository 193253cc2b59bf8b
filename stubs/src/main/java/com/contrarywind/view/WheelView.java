// Stand-in for Android-PickerView's WheelView (com.contrarywind.view), which no registry here
// serves: a picker over an ArrayWheelAdapter's items, each shown with the label after it, handed
// on to the framework's NumberPicker.
package com.contrarywind.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

/**
 * A NumberPicker here, while the library's WheelView is a View that draws its own wheel.
 */
public class WheelView extends NumberPicker {
    ArrayWheelAdapter adapter;
    String label = "";

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
    }

    public void setAdapter(ArrayWheelAdapter adapter) {
        this.adapter = adapter;
        showItems();
    }

    public void setLabel(String label) {
        this.label = label == null ? "" : label;
        showItems();
    }

    void showItems() {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        String[] shown = new String[adapter.getItemsCount()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = adapter.getItem(i) + label;
        }
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(shown.length - 1);
        setDisplayedValues(shown);
    }

    public int getCurrentItem() {
        return getValue();
    }

    public void setCurrentItem(int index) {
        setValue(index);
    }

    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Fires for each value a fling passes, while the library fires once the wheel
                // stops.
                listener.onItemSelected(newVal);
            }
        });
    }
}
