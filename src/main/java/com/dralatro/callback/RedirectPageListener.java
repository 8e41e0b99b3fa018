/*
 * Callback carrying a redirect mode, a target page number and a Bundle of extra arguments.
 */
package com.dralatro.callback;

import android.os.Bundle;

public interface RedirectPageListener {
    void onRedirect(int mode, int page, Bundle args);
}
