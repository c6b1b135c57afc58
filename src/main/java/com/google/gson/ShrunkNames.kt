// Shrunk library names that this package stands for in the code, joined to the real library classes.
package com.google.gson

typealias l_2 = com.google.gson.JsonObject
