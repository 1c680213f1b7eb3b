/*
 * Generates random identifiers from random UUIDs with the hyphens stripped.
 */
package com.af.v4.system.common.core.utils.uuid;

import java.util.UUID;

/**
 * ID生成器工具类
 */
public class IdUtils {
    /**
     * 简化的随机UUID，去掉了横线
     *
     * @return 32位十六进制字符串
     */
    public static String fastSimpleUUID() {
        // Removing the four hyphens from the 36-character form leaves 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
