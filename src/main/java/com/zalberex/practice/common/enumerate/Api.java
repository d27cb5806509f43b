/*
 * Server operations; DoPost appends each name to the base address.
 */
package com.zalberex.practice.common.enumerate;

public enum Api {
    AddAppUserToken, caughtException, DownloadGridFSFile
}
