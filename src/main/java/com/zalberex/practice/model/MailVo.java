/*
 * Serializable mail record passed between screens as the Tag.Result intent extra. The detail
 * screen shows its subject, sender, date, addresses, HTML body and attachments.
 */
package com.zalberex.practice.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * receivers and carbonCopy are comma-separated addresses, "" when there are none.
 */
public class MailVo implements Serializable {

    String subject;
    String senderPersonal;
    String sender;
    /**
     * Milliseconds since the epoch, the form MailApp.getDate takes.
     */
    long sentDate;
    String receivers = "";
    String carbonCopy = "";
    /**
     * Null until set. Its elements must also be serializable, or writing the mail out fails.
     */
    ArrayList<AttachmentVo> mailAttachments;
    String htmlContent;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSenderPersonal() {
        return senderPersonal;
    }

    public void setSenderPersonal(String senderPersonal) {
        this.senderPersonal = senderPersonal;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public long getSentDate() {
        return sentDate;
    }

    public void setSentDate(long sentDate) {
        this.sentDate = sentDate;
    }

    public String getReceivers() {
        return receivers;
    }

    public void setReceivers(String receivers) {
        this.receivers = receivers;
    }

    public String getCarbonCopy() {
        return carbonCopy;
    }

    public void setCarbonCopy(String carbonCopy) {
        this.carbonCopy = carbonCopy;
    }

    public ArrayList<AttachmentVo> getMailAttachments() {
        return mailAttachments;
    }

    /**
     * Stores the given list itself, so later changes to it show in the mail, as the tests do with
     * set(0, ...).
     */
    public void setMailAttachments(ArrayList<AttachmentVo> mailAttachments) {
        this.mailAttachments = mailAttachments;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }
}
