/*
 * Base type for presenters, requiring an onDestroy cleanup hook.
 */
package com.dralatro.im.presenters;

public abstract class Presenter {

    abstract public void onDestroy();

}
