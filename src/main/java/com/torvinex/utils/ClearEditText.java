/*
 * An EditText that can be inflated from layout XML through its two-argument constructor and adds
 * no behaviour of its own.
 */
package com.torvinex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The stop picker's search box. */
public class ClearEditText extends EditText {
	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
