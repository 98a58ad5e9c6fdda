package garvevex.machineui.ocr.ui;

/**
 * Holds no members or behaviour.
 */
class CameraPreview$1
{
}
