/*
 * Dialog base that stores a touch-outside cancel flag and applies it to the dialog when it is
 * created.
 */
package com.valderel.asthma.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class BaseDialog extends Dialog {
	private boolean cancelable = true;
	protected Context context;

	public BaseDialog(Context context, int theme) {
		super(context,theme);
		this.context = context;
	}

	/**
	 * Read only in onCreate, so call this before the dialog is first shown.
	 */
	public void setCancelOnTouchOutside(boolean cancelable){
		this.cancelable = cancelable;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(cancelable);
	}
}
