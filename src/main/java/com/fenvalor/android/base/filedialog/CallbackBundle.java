/*
 * Single-method callback for passing results back in a Bundle.
 */
package com.fenvalor.android.base.filedialog;

import android.os.Bundle;

public interface CallbackBundle {

	public abstract void callback(Bundle callbackBundle);
}
