/*
 * Serializable value object describing one mail attachment. It is filled either by the
 * three-argument constructor from a local file or field by field through setters, and it travels
 * whole, File included, because File is Serializable. No method derives one field from another, so
 * every value is exactly what was last set or left at its default.
 */
package com.zalberex.practice.model;

import java.io.File;
import java.io.Serializable;

public class AttachmentVo implements Serializable {

    String gridfsId;
    String baseName;
    String generatedName;
    /**
     * size is a long and independent of the double fileSize. Setting one never updates the other.
     */
    long size;
    String disposition;
    String base;
    String extensionName;
    String submittedFileName;
    double fileSize;

    /**
     * Kept as a plain string. Nothing in this class parses it or fills other fields from it.
     */
    String json;

    String fileName;
    File file;

    /**
     * Sets only the display name, the size as a double and the File. The other names, size,
     * disposition, extension and json stay null or 0 until their setters run.
     */
    public AttachmentVo(String fileName, double fileSize, File file) {
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.file = file;
    }

    /**
     * Leaves every field null or 0, for objects built entirely through setters.
     */
    public AttachmentVo() {
    }

    public String getGridfsId() {
        return gridfsId;
    }

    public void setGridfsId(String gridfsId) {
        this.gridfsId = gridfsId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public String getExtensionName() {
        return extensionName;
    }

    public void setExtensionName(String extensionName) {
        this.extensionName = extensionName;
    }

    /**
     * Returns the stored value only. It is not computed from file, so it can differ from the
     * actual file length.
     */
    public double getFileSize() {
        return fileSize;
    }

    public void setFileSize(double fileSize) {
        this.fileSize = fileSize;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getSubmittedFileName() {
        return submittedFileName;
    }

    public void setSubmittedFileName(String submittedFileName) {
        this.submittedFileName = submittedFileName;
    }


    public String getBaseName() {
        return baseName;
    }

    public void setBaseName(String baseName) {
        this.baseName = baseName;
    }

    public String getGeneratedName() {
        return generatedName;
    }

    public void setGeneratedName(String generatedName) {
        this.generatedName = generatedName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }


    public String getDisposition() {
        return disposition;
    }

    public void setDisposition(String disposition) {
        this.disposition = disposition;
    }


    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }


}
