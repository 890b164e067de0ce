// Stand-in for the accelerator's native tunnel proxy, org.yuelun.ylproxy.YuelunProxyJni (a JNI library that cannot be
// had here). start() takes the VPN interface's file descriptor, the MTU and the local proxy address, and blocks for as
// long as the tunnel runs, until stop() is called. This stand-in touches no file descriptor: it records what it was
// given (the proxy address) and waits for stop().
package org.yuelun.ylproxy;

public class YuelunProxyJni {

    private static final Object LOCK = new Object();
    private static boolean running;
    private static boolean stopRequested;
    private static String proxyAddress;

    private YuelunProxyJni() {
    }

    /**
     * Runs the tunnel until stop(). Returns 0 when it was stopped, -1 when the arguments cannot make a tunnel or a
     * tunnel already runs, -2 when the waiting thread was interrupted.
     */
    public static int start(int tunFd, int tunMtu, String localProxy) {
        if (tunFd < 0 || tunMtu <= 0 || localProxy == null || localProxy.isEmpty()) {
            return -1;
        }
        synchronized (LOCK) {
            if (running) {
                return -1;
            }
            running = true;
            stopRequested = false;
            proxyAddress = localProxy;
            LOCK.notifyAll();
            try {
                while (!stopRequested) {
                    LOCK.wait();
                }
                return 0;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return -2;
            } finally {
                running = false;
                stopRequested = false;
                proxyAddress = null;
                LOCK.notifyAll();
            }
        }
    }

    /** Ends the running tunnel: start() returns. 0 when a tunnel was running, -1 when none was. */
    public static int stop() {
        synchronized (LOCK) {
            if (!running) {
                return -1;
            }
            stopRequested = true;
            LOCK.notifyAll();
            return 0;
        }
    }

    /** Whether a tunnel runs (start() is blocked). */
    public static boolean isRunning() {
        synchronized (LOCK) {
            return running;
        }
    }

    /** The local proxy address the running tunnel forwards to, or null. */
    public static String getProxyAddress() {
        synchronized (LOCK) {
            return proxyAddress;
        }
    }
}
