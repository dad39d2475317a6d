/*
 * Pairs a speed in m/s with the text shown when that speed is selected; equality and hashing
 * depend on the speed alone.
 */
package com.mivelor.gps.entity;

public class SpeedData {
    private int speed;
    private String selectShowText;

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int mSpeed) {
        speed = mSpeed;
    }

    public String getSelectShowText() {
        return selectShowText;
    }

    public void setSelectShowText(String mSelectShowText) {
        selectShowText = mSelectShowText;
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEquals = false;

        if (obj != null && obj instanceof SpeedData) {
            SpeedData data = (SpeedData) obj;
            if (this.speed == data.getSpeed()) {
                isEquals = true;
            } else {
                isEquals = false;
            }
        }

        return isEquals;
    }

    @Override
    public int hashCode() {
        return speed;
    }
}
