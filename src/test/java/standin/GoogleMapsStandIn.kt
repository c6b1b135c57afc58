package standin

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.PolylineOptions
import java.lang.reflect.Method
import java.lang.reflect.Proxy

/** A stand-in for one of Google Maps' service interfaces that does nothing and answers empty values. */
fun <T> inert(type: Class<T>): T = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
        emptyAnswer(proxy, type, method, args)
    })

private fun emptyAnswer(proxy: Any, type: Class<*>, method: Method, args: Array<out Any?>?): Any? {
    val answer = method.returnType
    return when {
        method.name == "equals" -> proxy === args?.get(0)
        method.name == "hashCode" -> System.identityHashCode(proxy)
        method.name == "toString" -> type.simpleName
        answer.isInterface -> inert(answer)
        answer == CameraPosition::class.java -> CameraPosition(LatLng(0.0, 0.0), 0f, 0f, 0f)
        answer == java.lang.Boolean.TYPE -> false
        answer == Integer.TYPE -> 0
        answer == java.lang.Float.TYPE -> 0f
        answer == java.lang.Long.TYPE -> 0L
        answer == java.lang.Double.TYPE -> 0.0
        else -> null
    }
}

/**
 * A map as the maps SDK hands it to getMapAsync's callback, drawing nothing but keeping what is drawn on it: a marker
 * its position, a line or area its points (as set when added and changed after), as a device's map keeps them.
 */
fun drawingMap(): GoogleMap = GoogleMap(Proxy.newProxyInstance(IGoogleMapDelegate::class.java.classLoader, arrayOf(IGoogleMapDelegate::class.java)) { proxy, method, args ->
    when (val options = args?.singleOrNull()) {
        is MarkerOptions -> shape(method.returnType, options.position, null)
        is PolylineOptions -> shape(method.returnType, null, options.points)
        is PolygonOptions -> shape(method.returnType, null, options.points)
        else -> emptyAnswer(proxy, IGoogleMapDelegate::class.java, method, args)
    }
} as IGoogleMapDelegate)

private fun shape(type: Class<*>, position: LatLng?, points: List<LatLng>?): Any {
    var at = position
    var line = points.orEmpty().toList()
    return Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
        val arg = args?.singleOrNull()
        when {
            arg is LatLng -> { at = arg; null }
            arg is List<*> && method.returnType == Void.TYPE -> { @Suppress("UNCHECKED_CAST") run { line = (arg as List<LatLng>).toList() }; null }
            method.returnType == LatLng::class.java -> at
            List::class.java.isAssignableFrom(method.returnType) -> line
            method.returnType == java.lang.Boolean.TYPE && arg != null && Proxy.isProxyClass(arg.javaClass) -> proxy === arg
            else -> emptyAnswer(proxy, type, method, args)
        }
    }
}
