package com.callalin.core.android;

import android.app.Application;
import android.content.Context;

import com.callalin.core.preference.NXPToyApplicationPreferences;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public class NXPApplicationManager implements NXPContextInterface {

    public static NXPApplicationManager getInstance() {
        return Singleton.instance;
    }

    private static class Singleton {
        private static final NXPApplicationManager instance = new NXPApplicationManager();
    }

    private WeakReference<Context> weakBaseContext;
    private WeakReference<Application> weakApplication;

    private NXPApplicationManager() {
    }

    public void onAttachBaseContext(Application application) {
        onAttachBaseContext(application, null);
    }

    public void onAttachBaseContext(Application application, Context baseContext) {
        ToyLog.d("onAttachBaseContext(). baseContext: " + baseContext);

        if (baseContext != null) {
            weakBaseContext = new WeakReference<>(baseContext);
        }
        ToyLog.setupLogcatLogger(application.getPackageManager());

        // 모듈 클래스를 미리 로드하여 각 클래스의 static 초기화 블록이 실행되도록 합니다.
        loadClasses();
    }

    public void onCreate(Application application) {
        ToyLog.d("onCreate()");

        if(weakApplication == null || weakApplication.get() != application) {
            if (weakApplication != null) {
                weakApplication.clear();
            }
            weakApplication = new WeakReference<>(application);
        }

        initialize(application);

        NXPApplicationLifeCycleManager.getInstance().onCreateApplication(application);
    }

    private void initialize(Application application) {
        Context context = application.getApplicationContext();
        // 공통적으로 필요한 Context를 사용해야 하는 모듈에서는 NXPApplicationManager를 통해 얻은 Context를 전달해야 한다.
        NXPToyApplicationPreferences.getInstance().initialize(context);
        NXPApplicationConfigManager.getInstance().initialize(NXPApplicationManager.getInstance());
        NXToyCommonPreferenceController.getInstance().initialize(context);
        NXToySessionManager.getInstance().initialize(context);
    }

    private void loadClasses() {
        List<String> classNameList = Arrays.asList(
                "com.callalin.platform.test_support.NXPTestHelper",
                "kr.co.callalin.npaccount.stats.NXLog",
                "com.callalin.platform.auth.NXPVKontakte",
                NXPActivityLifecycleCallbackManager.class.getName(),
                NXPProcessLifecycleCallbackManager.class.getName(),
                "kr.co.callalin.npaccount.mailbox.NXPMailbox"
        );

        for (String className : classNameList) {
            try {
                Class.forName(className);
            } catch (Exception exception) {
                ToyLog.d("failed loadClasses. className:" + className + ", exceptionMessage:" + exception.getMessage());
            }
        }
    }

    public Application getApplication() {
        ToyLog.dd("getApplication()");
        if (weakApplication == null) {
            ToyLog.dd("weakApplication is null in getApplication()");
            return null;
        }
        return weakApplication.get();
    }

    @Override
    public Context getApplicationContext() {
        ToyLog.dd("getApplicationContext()");
        Application application = getApplication();
        if(application == null) {
            ToyLog.dd("application is null in getApplicationContext()");
            return null;
        }

        Context context = application.getApplicationContext();
        if(context == null) {
            ToyLog.dd("applicationContext is null in getApplicationContext()");
        }
        return context;
    }

    @Override
    public Context getBaseContext() {
        ToyLog.dd("getBaseContext()");
        if (weakBaseContext == null) {
            ToyLog.dd("baseContext is null in getBaseContext()");
            return null;
        }

        Context context = weakBaseContext.get();
        if (context == null) {
            ToyLog.dd("baseContext is null in getBaseContext()");
        }
        return context;
    }
}
