/*
 * Base of the installers: holds the archive path, the unzip directory and the DownBean that
 * subclasses work on. runInstall, run from VaInstallManager's task, starts a thread that sends
 * simulated progress, performs the virtual install synchronously on the calling thread, stops the
 * thread and then calls the subclass's install() for any follow-up work. The bean must be set,
 * through setBean or a subclass constructor, before runInstall, since both the worker and the
 * install call use it.
 */
package com.alviren.loh.installer;

import com.alviren.loh.App;
import com.alviren.loh.download.DownBean;
import com.alviren.loh.download.FileDownListenerDispatcher;
import com.alviren.loh.install.VirtualInstallUtil;

import java.io.File;

/**
 * 文件解压以及安装
 * 负责管理一个apk安装的所有过程
 * 包括解压（选择）、安装
 */
public abstract class BaseInstaller {
    /**
     * Left null by the Xapk subclasses' constructors; ApkFileInstaller assigns it directly and
     * ZipInstallTask sets it through setBean.
     */
    public DownBean bean;
    protected String xapkPath;
    protected File unzipDir;//解压存放的目录


    public BaseInstaller(String xapkPath, File unzipDir) {
        this.xapkPath = xapkPath;
        this.unzipDir = unzipDir;
    }

    public DownBean getBean() {
        return bean;
    }

    /**
     * 开始安装
     */
    void runInstall() {
        if (installWorker == null) {
            installWorker = new InstallWorker(bean);
        }
        // The worker only sends progress; the real install is the blocking call that follows, and
        // finish() stops the ticking once it returns.
        installWorker.start();
        VirtualInstallUtil.installForSdSync(App.getInstance(), bean);
        installWorker.finish();
        // The subclass step runs after the virtual install, so MultiApkXapkInstaller's lib copy
        // finds the package directory that the install created.
        install();
    }

    //安装
    public abstract void install();

    //返回解压后的文件路径
    public abstract String getApkPath();

    public void setBean(DownBean bean) {
        this.bean = bean;
    }

    private InstallWorker installWorker;

    private class InstallWorker extends Thread {
        private int progress;
        private boolean running;
        private DownBean bean;

        public InstallWorker(DownBean bean) {
            this.bean = bean;
            running = true;
            progress = 0;
        }

        /**
         * Clearing the bean and the flag ends the loop at its next wake-up, at most about 500 ms
         * later.
         */
        public void finish() {
            this.running = false;
            this.bean = null;
            this.progress = 0;
        }

        @Override
        public void run() {
            while (running) {
                // Progress goes 1, 2, ... 101 at one value every 500 ms. At 101 the check stops
                // the loop, so an install longer than about 50 seconds shows no further updates.
                int cur = ++progress;
                FileDownListenerDispatcher.dispatchProgress(bean, cur);
                if (progress > 100) {
                    progress = 99;
                    running = false;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
