/*
 * Lists permission kinds, each tied to a fixed integer raw code.
 */
package app.platform

enum class PermissionType(val raw: Int) {
    CAMERA(0),
    STORAGE(1),
    NOTIFICATION(2);

    companion object
}
