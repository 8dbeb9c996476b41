package com.meldabex.adv.help.entity;

/**
 * The ad that comes with an ad view (OnAdvViewReceiveListener). The lock screen only passes it on
 * and reads nothing from it.
 */
public class AdvData {
}
