/*
 * Maps a result code to the LoadCallback class that LoadService.showByConvertor displays.
 */
package com.alviren.loh.ui.load.core;

import com.alviren.loh.load.helper.callback.LoadCallback;

public interface Convertor<T> {
    Class<? extends LoadCallback> convert(T resultCode);
}
