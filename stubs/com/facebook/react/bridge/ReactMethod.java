package com.facebook.react.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/*
 * Stand-in for React Native's bridge (com.facebook.react:react-android is not served here, and its
 * native maps and arrays need the JNI library): only the members LuaTableConverter and
 * KonyReactNativeModule call. React Native itself is not rebuilt.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactMethod {
}
