/*
 * Subclass of BaseDialog that is built with a null context and whose content-view and fixed-width
 * hooks each throw AbstractMethodError.
 */
package com.baidu.game.publish.base.payment.widget;

import android.view.LayoutInflater;
import android.view.View;

public class AbstractPayDialog extends BaseDialog{

	@Override
	protected boolean useFixedWidth() {
		throw new AbstractMethodError();
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		throw new AbstractMethodError();
	}

	protected AbstractPayDialog() {
		super(null);
	}

}
