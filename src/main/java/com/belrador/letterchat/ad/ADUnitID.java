/*
 * Holds the Facebook and AdMob unit ids of one placement; the no-argument constructor leaves both
 * null.
 */
package com.belrador.letterchat.ad;

public class ADUnitID {
    public String facebookUnitId;
    public String adMobUnitId;
    public ADUnitID() {

    }

    public ADUnitID(String facebookUnitId, String adMobUnitID) {
        this.facebookUnitId = facebookUnitId;
        adMobUnitId = adMobUnitID;
    }

}
