// Shrunk library names that this package stands for in the code, joined to the real library classes.
package camera

typealias CameraListener = com.otaliastudios.cameraview.CameraListener
