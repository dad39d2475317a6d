/*
 * Generic holder that pairs a display label with a payload of any type.
 */
package com.mivelor.gps.entity;

public class WheelBaseData<T> {
    private String showText;
    private T data;

    /**
     * Leaves both the label and the payload null until the setters run.
     */
    public WheelBaseData() {
    }

    public WheelBaseData(String showText, T data) {
        this.showText = showText;
        this.data = data;
    }

    public String getShowText() {
        return showText;
    }

    public void setShowText(String showText) {
        this.showText = showText;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
