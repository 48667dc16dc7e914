package it.htg.logistica.utils;

/**
 * ML Kit barcode scanning can't be had in this build, so this falls back to the ZXing camera path
 * of CameraScannerImpl.
 */
public class MLKitScannerImpl extends CameraScannerImpl {
}
