/*
 * Keeps, for each download url, a list of FileDownListener callbacks and passes each event to
 * every listener registered for the bean's url. addListener creates the list on first use and
 * skips a listener already present. removeListener drops the url entry once its list is empty, so
 * the dispatchers find no list and do nothing for urls without listeners. Registration and the
 * progress, state and warn dispatchers are synchronized on the class; the other dispatchers read
 * the map without that lock.
 */
package com.alviren.loh.download;

import com.lody.virtual.helper.utils.VLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 下载状态监听回调
 */
public class FileDownListenerDispatcher {

    private static final String TAG = "FileDownListenerUtils";

    /**
     * Static, so the listener lists are shared across the whole process and keyed by url string
     * equality.
     */
    private static final HashMap<String, List<FileDownListener>> listeners = new HashMap<>();

    public static synchronized void addListener(String url, FileDownListener listener) {
        List<FileDownListener> list = listeners.get(url);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(url, list);
        }
        // contains uses equals, so a listener added twice for one url is still called once per
        // event.
        if (!list.contains(listener)) {
            VLog.i(TAG, "addFileDownListener:" + list.size());
            list.add(listener);

        }
        VLog.i(TAG, "addFileDownListener fileDownCallbacks:" + listeners.size());
    }

    public static synchronized void removeListener(String url, FileDownListener fileDownListener) {
        List<FileDownListener> list = listeners.get(url);
        if (list != null) {
            // Removing a listener that is not in the list leaves the list unchanged.
            list.remove(fileDownListener);
            VLog.i(TAG, "removeFileDownListener:" + list.size());
            if (list.size() == 0) {
                listeners.remove(url);
            }
            VLog.i(TAG, "removeFileDownListener fileDownCallbacks:" + listeners.size());
        }
    }

    //-1、101、-2 为特殊值，其余按数值回调
    public static synchronized void dispatchProgress(DownBean downBean, int progress) {
        // Only exactly -1, -2 and 101 are special. Example: 0, 100 or -3 go to onCode as they are,
        // while 101 goes to onCompleteNotify.
        List<FileDownListener> list = listeners.get(downBean.url);
        if (list != null) {
            for (FileDownListener callback : list) {
                if (progress == -1) {
                    callback.onError();
                } else if (progress == 101) {
                    callback.onCompleteNotify();
                } else if (progress == -2) {
                    callback.onPaused();
                } else {
                    callback.onCode(progress);
                }
            }
        }
    }

    //-1、101、-2 为特殊值，其余按数值回调
    public static synchronized void dispatchState(DownBean downBean, int progress) {
        // Same special values as dispatchProgress, but 101 calls onComplete and every other value
        // goes to onProgress. Example: 100 gives onProgress(100), not onComplete.
        List<FileDownListener> list = listeners.get(downBean.url);
        if (list != null) {
            for (FileDownListener callback : list) {
                if (progress == -1) {
                    callback.onError();
                } else if (progress == 101) {
                    callback.onComplete();
                } else if (progress == -2) {
                    callback.onPaused();
                } else {
                    callback.onProgress(progress);
                }
            }
        }
    }

    /**
     * Calls onBegin on each listener for the url in the order they were added, passing the bean
     * itself.
     */
    public static void dispatchBegin(DownBean downBean) {
        List<FileDownListener> list = listeners.get(downBean.url);
        if (list != null) {
            for (FileDownListener callback : list) {
                callback.onBegin(downBean);
            }
        }
    }

    public static void dispatchConnect(DownBean downBean) {
        List<FileDownListener> list = listeners.get(downBean.url);
        if (list != null) {
            for (FileDownListener callback : list) {
                callback.onConnected(downBean);
            }
        }

    }

    public static void dispatchPause(DownBean downBean) {
        List<FileDownListener> list = listeners.get(downBean.url);
        if (list != null) {
            for (FileDownListener callback : list) {
                callback.onPaused();
            }
        }
    }

    /**
     * Synchronized like the progress and state dispatchers, unlike the begin, connect, pause,
     * pending, progress-bean and retry dispatchers.
     */
    public static synchronized void dispatchWarn(DownBean downBean) {
        List<FileDownListener> list = listeners.get(downBean.url);
        if (list != null) {
            for (FileDownListener callback : list) {
                callback.onWarn();
            }
        }
    }

    public static void dispatchPending(DownBean downBean) {
        List<FileDownListener> list = listeners.get(downBean.url);
        if (list != null) {
            for (FileDownListener callback : list) {
                callback.onPending(downBean);
            }
        }
    }

    /**
     * Passes the whole bean, so listeners read progress fields from it instead of getting a
     * number.
     */
    public static void dispatchProgressBean(DownBean downBean) {
        List<FileDownListener> list = listeners.get(downBean.url);
        if (list != null) {
            for (FileDownListener callback : list) {
                callback.onProgressBean(downBean);
            }
        }
    }

    public static void dispatchRetry(DownBean downBean) {
        List<FileDownListener> list = listeners.get(downBean.url);
        if (list != null) {
            for (FileDownListener callback : list) {
                callback.onRetry();
            }
        }
    }
}
