package com.fenrilia.myapplication;

import android.app.Application;
import android.os.Looper;

public class MyApplication extends Application {
    @Override
    public final void onCreate() {
        super.onCreate();

        getApplicationContext();
        // 初始化DataManager
        DataManager.init(getApplicationContext());
        
        // 设置全局异常捕获，交给之前的默认处理器继续处理
        final Thread.UncaughtExceptionHandler defaultHandler =
            Thread.getDefaultUncaughtExceptionHandler();
        // A RuntimeException whose message contains "Font" is dropped here, off the main thread,
        // so the previous handler never sees it. On the main thread it is passed on, since its
        // looper has stopped. Every other throwable goes to the previous handler, if there was
        // one.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // 忽略与字体相关的运行时异常
                if (e instanceof RuntimeException && 
                    e.getMessage() != null && 
                    e.getMessage().contains("Font") &&
                    t != Looper.getMainLooper().getThread()) {
                    return;
                }

                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(t, e);
                }
            }
        });

    }
}
