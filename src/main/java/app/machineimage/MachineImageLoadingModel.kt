package app.machineimage

import app.fleet2.Machine

/**
 * The machine image request model. Use this class to pass the machine and the requested image width
 * as a model to the image loader.
 */
data class MachineImageLoadingModel(val machine: Machine, val imageWidth:Int?)
