package standin

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import java.lang.reflect.Proxy

/** A stand-in for one of Google Maps' service interfaces that does nothing and answers empty values. */
fun <T> inert(type: Class<T>): T = type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
        val answer = method.returnType
        when {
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
    })
