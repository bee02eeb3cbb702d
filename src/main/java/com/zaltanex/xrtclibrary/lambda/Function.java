/*
 * Single-method callback mapping a T to an R, usable as a lambda target.
 */
package com.zaltanex.xrtclibrary.lambda;

@FunctionalInterface
public interface Function<T,R>{
    R apply(T t);
}
