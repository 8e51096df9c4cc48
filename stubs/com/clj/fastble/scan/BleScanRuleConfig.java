/*
 * Plain stand-in for the unserved FastBle library: the scan rule, here only its timeout.
 */
package com.clj.fastble.scan;

public class BleScanRuleConfig {

    private final long scanTimeOut;

    private BleScanRuleConfig(long scanTimeOut) {
        this.scanTimeOut = scanTimeOut;
    }

    public static class Builder {

        private long scanTimeOut;

        public Builder setScanTimeOut(long scanTimeOut) {
            this.scanTimeOut = scanTimeOut;
            return this;
        }

        public BleScanRuleConfig build() {
            return new BleScanRuleConfig(scanTimeOut);
        }
    }
}
