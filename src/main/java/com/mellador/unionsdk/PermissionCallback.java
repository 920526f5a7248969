/*
 * Serializable callback with three empty hooks for permission outcomes; subclasses override them,
 * and being Serializable lets an instance travel as an Intent extra.
 */
package com.mellador.unionsdk;

import java.io.Serializable;

public class PermissionCallback implements Serializable {

    private static final long serialVersionUID = -7815761758426464431L;

    // 全部同意
    public void onGranted() {

    }

    // 拒绝
    public void onDenied() {

    }

    // 永久拒绝
    public void onRetry() {

    }
}
