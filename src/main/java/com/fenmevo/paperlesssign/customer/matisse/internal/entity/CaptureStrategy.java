/*
 * Immutable pair read by the picker: isPublic chooses which pictures directory captured photos go
 * to, and authority is passed to FileProvider to build their Uri.
 */
package com.fenmevo.paperlesssign.customer.matisse.internal.entity;

import java.io.Serializable;

/**
 * 拍照入口的配置：照片存公共相册目录还是应用私有目录，以及 FileProvider 的 authority
 */
public class CaptureStrategy implements Serializable {
    private final boolean isPublic;
    private final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public String getAuthority() {
        return authority;
    }
}
