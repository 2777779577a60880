/*
 * Holds one overlay's source, its type, which the AR fragment compares with "image" or "video",
 * and a scale starting at 1.0.
 */
package com.solvavo.api.ui.ar;

public class Overlay {
    private String src;
    private String type;
    private Double scale = 1.0;

    public Double getScale() {
        return scale;
    }

    public String getSrc() {
        return src;
    }

    public String getType() {
        return type;
    }

    public void setScale(Double scale) {
        this.scale = scale;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void setType(String type) {
        this.type = type;
    }
}
