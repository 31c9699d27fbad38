// Stand-in for a conversion pipeline; Step is one conversion of a value.
package convert

interface Conversion {
    fun interface Step { fun a(value: Any?): Any? }
}
