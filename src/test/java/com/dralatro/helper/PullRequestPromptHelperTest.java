/*
 * Tests how PullRequestPromptHelper handles the list's pull mode around a request. A load that is
 * not a pull turns pulling off until its answer arrives and then restores the saved mode, while a
 * pull request leaves the mode as it was. The anonymous subclass sends nothing over the network:
 * it records the list's mode at the moment the request starts and keeps the error listener, so the
 * test can deliver the answer itself.
 */
package com.dralatro.helper;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dralatro.app.MyApplication;
import com.dralatro.callback.PromptChangeObserver;
import com.dralatro.data.AccountInfo;
import com.dralatro.widget.PullToRefreshRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullRequestPromptHelperTest {
    private PullToRefreshRecyclerView list;
    private PullRequestPromptHelper helper;
    private Mode modeDuringRequest;
    private Response.ErrorListener errorListener;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyApplication.getInstance().mAccountInfo = new AccountInfo();
        list = new PullToRefreshRecyclerView(activity);
        list.setMode(Mode.BOTH);
        // Keeps only the last prompt mode it was told about and reports it back.
        PromptChangeObserver prompt = new PromptChangeObserver() {
            int mode;
            public void notifyResumeLastPromptMode(int lastPromptMode) { }
            public void notifyPromptChange(int promptMode) { mode = promptMode; }
            public int getCurrentPromptMode() { return mode; }
        };
        helper = new PullRequestPromptHelper(activity, prompt, list) {
            @Override
            protected boolean onStartRequest(int offset, boolean isPull, Response.Listener<String> l, Response.ErrorListener e) {
                modeDuringRequest = list.getMode();
                errorListener = e;
                return true;
            }

            @Override
            protected boolean onRequestSuccess(boolean isAppend, String response) {
                return false;
            }
        };
    }

    @Test
    public void loadDisablesPullingUntilItsAnswerThenRestoresTheSavedMode() {
        helper.startRequest(0, false);
        assertEquals(Mode.DISABLED, modeDuringRequest);
        assertEquals(Mode.DISABLED, list.getMode());

        // An error answer counts as the request's end, so the mode saved before it, BOTH, comes
        // back.
        errorListener.onErrorResponse(new VolleyError());
        assertEquals(Mode.BOTH, list.getMode());
    }

    @Test
    public void pullKeepsItsMode() {
        helper.startRequest(0, true);
        // A pull request leaves the mode unchanged while it is running.
        assertEquals(Mode.BOTH, modeDuringRequest);
    }
}
