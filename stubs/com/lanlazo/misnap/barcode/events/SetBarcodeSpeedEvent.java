package com.lanlazo.misnap.barcode.events;

/**
 * Stand-in for the barcode capture's speed event (not part of this source).
 */
public class SetBarcodeSpeedEvent {
    public int speed;
}
