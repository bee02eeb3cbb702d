/*
 * Zero-argument callback that produces a T, usable as a lambda target.
 */
package com.zaltanex.xrtclibrary.lambda;

@FunctionalInterface
public interface Supplier<T>{
    T get();
}
