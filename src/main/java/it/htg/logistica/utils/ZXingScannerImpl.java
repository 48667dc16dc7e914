package it.htg.logistica.utils;

/**
 * ZXing camera scanner. CameraScannerImpl already drives the ZXing IntentIntegrator, so this only
 * gives it the name the factory asks for.
 */
public class ZXingScannerImpl extends CameraScannerImpl {
}
