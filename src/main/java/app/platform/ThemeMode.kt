/*
 * Lists theme modes, each tied to a fixed integer raw code.
 */
package app.platform

enum class ThemeMode(val raw: Int) {
    SYSTEM(0),
    LIGHT(1),
    DARK(2);

    companion object
}
