package com.alviren.loh.download;

import b.m.a.a_2;
import b.m.a.h_2;

import com.alviren.loh.App;
import com.alviren.loh.install.VirtualInstallUtil;

public class DownloadLogger extends h_2 {

    private DownBean task;


    @Override
    protected void b(a_2 task) {
        com.lody.virtual.helper.m.s.f("LBS_DOWNLOAD", "completed ==> " + this.task.toString() + ",当前线程:" + Thread.currentThread().getName());
        this.task.state = 1;
        if (this.task.installType == 2) {
            this.task.state = 4;
        } else {
            VirtualInstallUtil.installAsync(App.getInstance(), this.task);
        }
    }

    @Override
    protected void d(a_2 task, Throwable ex) {
        if (ex != null) {
            ex.printStackTrace();
        }
        com.lody.virtual.helper.m.s.f("LBS_DOWNLOAD", "error ==> " + this.task.toString() + ",当前线程:" + Thread.currentThread().getName());
        this.task.state = 9;
    }

    @Override
    protected void f(a_2 task, int soFarBytes, int totalBytes) {
        com.lody.virtual.helper.m.s.f("LBS_DOWNLOAD", "paused ==> " + Thread.currentThread().getName());

    }

    @Override
    protected void h(a_2 task, int soFarBytes, int totalBytes) {
        this.task.state = 1;
        com.lody.virtual.helper.m.s.f("LBS_DOWNLOAD", "progress ==> " + this.task.toString() + ",当前进度:" + soFarBytes + "/" + totalBytes + ",当前线程" + Thread.currentThread().getName());

    }

    @Override
    protected void k(a_2 task) {
        com.lody.virtual.helper.m.s.f("LBS_DOWNLOAD", "warn ==> " + Thread.currentThread().getName());
    }

    @Override
    protected void n(a_2 task, long soFarBytes, long totalBytes) {

    }

    @Override
    protected void o(a_2 task, long soFarBytes, long totalBytes) {

    }

    @Override
    protected void m(a_2 task, long soFarBytes, long totalBytes) {

    }

    public void setTask(DownBean task) {
        this.task = task;
    }
}
