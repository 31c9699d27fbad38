// Stand-in for DivKit's div tree: Div (Z_2) wraps one div of each kind; each kind's copy a(div, _, children, mask)
// keeps the div's id and replaces its children (the mask of the generated copy marks every other field as kept).
package Y5

interface DivBase {
    val id: String?
}

sealed class Z_2(private val base: DivBase) {
    fun d(): DivBase = base

    class a_2(val c: y3) : Z_2(c)
    class b_2(val c: R3_2) : Z_2(c)
    class c_2(val c: q5_2) : Z_2(c)
    class e_2(val c: w5_2) : Z_2(c)
    class i(val c: F7_2) : Z_2(c)
    class m_2(val c: Q9) : Z_2(c)
    class o_2(val c: ua) : Z_2(c)
}

class y3(override val id: String?, val A: List<Z_2>?) : DivBase {
    companion object {
        fun a(div: y3, unused: Any?, items: List<Z_2>?, mask: Int) = y3(div.id, items)
    }
}

class R3_2(override val id: String?, val q: List<Z_2>?) : DivBase {
    companion object {
        fun a(div: R3_2, unused: Any?, items: List<Z_2>?, mask: Int) = R3_2(div.id, items)
    }
}

class q5_2(override val id: String?, val u: List<Z_2>?) : DivBase {
    companion object {
        fun a(div: q5_2, unused: Any?, items: List<Z_2>?, mask: Int) = q5_2(div.id, items)
    }
}

class w5_2(override val id: String?, val y: List<Z_2>?) : DivBase {
    companion object {
        fun a(div: w5_2, unused: Any?, items: List<Z_2>?, mask: Int) = w5_2(div.id, items)
    }
}

class F7_2(override val id: String?, val t: List<Z_2>?) : DivBase {
    companion object {
        fun a(div: F7_2, unused: Any?, items: List<Z_2>?, mask: Int) = F7_2(div.id, items)
    }
}

/** A state div: its states (y) each hold an optional div (c) between their other fields. */
class Q9(override val id: String?, val y: List<a_2>) : DivBase {
    class a_2(val a: Any?, val b: Any?, val c: Z_2?, val d: Any?, val e: Any?)

    companion object {
        fun a(div: Q9, unused: Any?, unused2: Any?, states: List<a_2>, mask: Int) = Q9(div.id, states)
    }
}

/** A tabs div: its items (q) each hold a div (a), a title (b) and a title action (c). */
class ua(override val id: String?, val q: List<a_2>) : DivBase {
    class a_2(val a: Z_2, val b: Any?, val c: Any?)

    companion object {
        fun a(div: ua, unused: Any?, items: List<a_2>, mask: Int) = ua(div.id, items)
    }
}
