/*
 * Holds one battery snapshot (charge fraction, charging flag and plug type) and turns it into an
 * estimated remaining charge time in minutes. Copies are made with clone.
 */
package com.seltarix.lockscreen.systemobserver;

public class Charge implements Cloneable {


    public static final boolean DEBUG = false;
    public static final String TAG = "Charge";

    private float chargingValue;
    private boolean isCharging;

    public void setChargingType(ChargingType chargingType) {
        this.chargingType = chargingType;
    }




    public enum ChargingType {
        USB,
        AC
    }

    private ChargingType chargingType;

    public boolean isCharging() {
        return isCharging;
    }

    public void setCharging(boolean charging) {
        isCharging = charging;
    }

    public float getChargingValue() {
        return chargingValue;
    }

    public void setChargingValueAndCalc(float chargingValue) {
        this.chargingValue = chargingValue;
    }




    public void setChargingLevel(float chargingValue) {
        this.chargingValue = chargingValue;
    }

    public long getChargingRemainingTime() {
        return getRemaindTime();
    }

    /**
     * Scales the missing fraction by 9000000, or by 7800000 when the type is AC; USB and a null
     * type keep the default. It then divides by 60000, rounding up any remainder of at least 1000.
     * For example, AC at 0.5 gives 3900000, and (3900000 + 59000) / 60000 = 65.
     */
    private long getRemaindTime() {
        int chargeCapacity = 9000000;
        if (chargingType == ChargingType.AC) {
            chargeCapacity = 7800000;
        }
        long l = (long) ((1 - chargingValue) * chargeCapacity);
        return (l + 59000) / (1000 * 60);
    }

    @Override
    protected Charge clone() {
        Charge clone = null;
        try {
            clone = (Charge) super.clone();
        } catch (CloneNotSupportedException e) {

        }
        return clone;
    }

}
