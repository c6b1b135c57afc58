/*
 * Plain exception type that carries only a message string, with no cause or extra fields.
 */
package com.tortevio.unified.managers.crashtool

class ApiLoggerCrashtoolException(message: String) : Exception(message)
