/*
 * A plain FileProvider subclass that adds no behaviour of its own.
 */
package com.dralatro.publictutorsplanpush;

import android.support.v4.content.FileProvider;

public class ImagePickerProvider extends FileProvider {
}
