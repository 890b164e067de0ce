/*
 * Holds a process-wide Builder configuration and creates a LoadService for each registered target.
 * Builder.apply replaces the singleton's config, while build makes a separate LoadSir with its own
 * config. register resolves the target through LoadSirUtil and hands the current config to a new
 * LoadService, which reads the callbacks and default from it during construction.
 */
package com.alviren.loh.ui.load.core;

import android.support.annotation.NonNull;

import com.alviren.loh.load.helper.LoadSirUtil;
import com.alviren.loh.load.helper.callback.LoadCallback;

import java.util.ArrayList;
import java.util.List;

public class LoadSir {

    private Builder config;
    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private static volatile LoadSir instance;

    private LoadSir() {
        config = new Builder();
    }

    private LoadSir(Builder builder) {
        config = builder;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static LoadSir getInstance() {
        if (instance == null) {
            synchronized (LoadSir.class) {
                if (instance == null) {
                    instance = new LoadSir();
                }
            }
        }
        return instance;
    }

    private void setConfig(@NonNull Builder builder) {
        this.config = builder;
    }

    /**
     * 注册 target，用加载布局替换其原有内容
     */
    public LoadService register(@NonNull Object target) {
        return register(target, null);
    }

    public LoadService register(Object target, LoadCallback.OnReloadListener onReloadListener) {
        return register(target, onReloadListener, null);
    }

    public <T> LoadService register(Object target,
                                    LoadCallback.OnReloadListener onReloadListener,
                                    Convertor<T> convertor) {
        LoadTarget loadTarget = LoadSirUtil.register(target);
        // The Builder object itself is passed on, so callbacks added to it after apply also reach
        // services created later.
        return new LoadService(convertor, loadTarget, onReloadListener, config);
    }

    public static class Builder {

        /**
         * Callbacks keep their insertion order, and adding the same one twice keeps both entries.
         */
        private List<LoadCallback> callbacks = new ArrayList<>();
        private Class<? extends LoadCallback> defaultCallback;

        public Builder() {
        }

        public Builder addCallback(@NonNull LoadCallback callback) {
            callbacks.add(callback);
            return this;
        }

        public LoadSir build() {
            return new LoadSir(this);
        }

        public void apply() {
            // Unlike build, this changes the shared singleton, so every later
            // getInstance().register uses this builder.
            LoadSir.getInstance().setConfig(this);
        }

        List<LoadCallback> getCallbacks() {
            return callbacks;
        }

        Class<? extends LoadCallback> getDefaultCallback() {
            return defaultCallback;
        }

        public Builder setDefaultCallback(@NonNull Class<? extends LoadCallback> defaultCallback) {
            this.defaultCallback = defaultCallback;
            return this;
        }
    }
}
