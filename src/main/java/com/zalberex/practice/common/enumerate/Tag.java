/*
 * Intent extra keys, reply types and the fragment selector MailDetail.
 */
package com.zalberex.practice.common.enumerate;

public enum Tag {
    Result, Type, CC, CCAll, FW, MailDetail
}
