/*
 * Enter and exit callbacks, both empty by default, so overriding either is optional.
 */
package app.tree

interface LifecycleListener {

    fun onEnter() {
    }

    fun onExit() {
    }
}
