// Stand-in for the unserved private library com.healthcareinc.mywidgetlib (working replacement):
// a picker that may be open on screen. Implemented by com.healthcareinc.mywidgetlib.view.BasePickerView,
// the base class of every picker.
package com.healthcareinc.mywidgetlib.base;

public interface BasePickerView {

    boolean isShowing();

    void dismiss();
}
