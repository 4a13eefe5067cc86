package com.bralaren.framework.fragment;

import android.util.AndroidRuntimeException;

/**
 * Unchecked, package-private exception that carries only a message.
 */
final class SuperNotCalledException extends AndroidRuntimeException {

    private static final long serialVersionUID = 7224136451746079481L;

    public SuperNotCalledException(String msg) {
        super(msg);
    }
}
