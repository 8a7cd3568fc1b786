/*
 * Places a FirebaseInitializer under the key "[DEFAULT]" in a static name-keyed map, read by
 * reflection from its superclass, only when that key has no entry. The new instance is built with
 * options read from the app's resources.
 */
package com.zalvilor.android.app;

import android.content.Context;

import com.google.firebase.FirebaseOptions;
import com.google.firebase.crash.FirebaseCrash;
import com.ralsadex.framework.log.LogUtils;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Registers a default Firebase app through reflection when none exists.
 */
public class FirebaseInitializer extends com.google.firebase.a {
    private static final String tag = FirebaseInitializer.class.getSimpleName();

    String name;

    protected FirebaseInitializer(Context context, String name, FirebaseOptions options) {
        super(context, name, options);
    }

    public void setName(String name) {
        this.name = name;
    }

    public static void initDefaultApp(Context context) throws Exception {
        try{
            FirebaseCrash.a("Application");
            com.google.firebase.a.d();
            final Class<?> clsFirebaseApp = Class.forName("com.google.firebase.a");
            // The field is looked up by this exact name and made accessible; if it is absent, the
            // lookup throws and the catch ends the method.
            final Field fldField = clsFirebaseApp.getDeclaredField("zzaTZ");
            fldField.setAccessible(true);

            Map<String, com.google.firebase.a> map = (Map<String, com.google.firebase.a>) fldField.get(null);
            if(map.get("[DEFAULT]") == null){
                FirebaseInitializer app = new FirebaseInitializer(context, "[DEFAULT]", FirebaseOptions.fromResource(context));
                app.setName("[DEFAULT]");
                map.put("[DEFAULT]",app);
            }
        } catch (Throwable ex) {
            // Every Throwable stops here and is logged only when logging is on, so callers see no
            // exception despite the throws clause.
            if(LogUtils.isEnabled()) LogUtils.log(ex);
        }

    }
}
