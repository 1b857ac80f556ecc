// Stand-in for permission_utils' Func: the code run when a permission request ends one way.
package com.github.kayvannj.permission_utils;

public abstract class Func {
    protected abstract void call();
}
