package com.ixrerex.netswipe.sdk.util.log;

/**
 * The same log as Logger, under the name the screens use.
 */
public class LogUtil extends Logger {
}
