// Stand-in for Material's TextInputLayout: only its listener interface e_2 is used.
package com.google.android.material.textfield

import android.content.Context
import android.widget.LinearLayout

class TextInputLayout(context: Context) : LinearLayout(context) {
    interface e_2
}
