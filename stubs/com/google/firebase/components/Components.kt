// Stand-in for Firebase's component container and component factory.
package com.google.firebase.components

interface ComponentContainer {
    fun <T> get(type: Class<T>): T?
}

fun interface ComponentFactory<T> {
    fun create(container: ComponentContainer): T?
}
