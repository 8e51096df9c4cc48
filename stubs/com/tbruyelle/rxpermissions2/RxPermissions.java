/*
 * Working replacement stand-in for the unserved RxPermissions 0.9.x library, on the platform
 * permission check (ContextCompat.checkSelfPermission) and request (ActivityCompat.requestPermissions,
 * reached through the activity's ActivityResultRegistry, which hands the answer back), with
 * RxJava 2. Only the members the project calls.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;

public class RxPermissions {

    private static final AtomicInteger nextKey = new AtomicInteger();

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Emits one value, true when every permission is granted, then completes. When all are
     * already granted it emits at once; otherwise the request is made on subscribe and the value
     * follows the user's answer. The activity must be a ComponentActivity (AppCompatActivity).
     */
    public Observable<Boolean> request(final String... permissions) {
        boolean allGranted = true;
        for (String permission : permissions) {
            allGranted &= isGranted(permission);
        }
        if (allGranted) {
            return Observable.just(true);
        }
        return Observable.create(emitter -> {
            String key = "rxpermissions#" + nextKey.incrementAndGet();
            AtomicReference<ActivityResultLauncher<String[]>> launcher = new AtomicReference<>();
            // A plain Activity fails this cast, and Observable.create passes the
            // ClassCastException to onError; RxPermissions 0.9.x works with any Activity, as it
            // adds a headless fragment to make the request.
            launcher.set(((ComponentActivity) activity).getActivityResultRegistry().register(key,
                    new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
                        launcher.get().unregister();
                        boolean granted = true;
                        for (String permission : permissions) {
                            granted &= Boolean.TRUE.equals(result.get(permission));
                        }
                        emitter.onNext(granted);
                        emitter.onComplete();
                    }));
            launcher.get().launch(permissions);
        });
    }
}
