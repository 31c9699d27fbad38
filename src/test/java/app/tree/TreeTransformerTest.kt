/*
 * Checks TreeTransformer on trees of Z_2 nodes. Each child of a transformed node is replaced by a
 * new object of the same class, while the input tree keeps its original children. Strings and the
 * untouched kept entry come through as equal values. A node with a non-null id, at the root or
 * nested anywhere below, makes transform throw NullPointerException.
 */
package app.tree

import Y5.F7_2
import Y5.Q9
import Y5.R3_2
import Y5.Z_2
import Y5.q5_2
import Y5.ua
import Y5.w5_2
import Y5.y3
import org.junit.Assert.*
import org.junit.Test

class TreeTransformerTest {
    private fun box(id: String?, vararg kids: Z_2) = Z_2.a_2(y3(id, kids.toList()))
    /**
     * transform must return exactly one node for these inputs, which single enforces.
     */
    private fun transform(node: Z_2) = TreeTransformer().transform(node, L5.d_2()).single()

    @Test fun containersGetTransformedChildrenAndIdsAreRejected() {
        val leaf = Z_2.b_2(R3_2(null, null))
        val kept = Q9.a_2(1, 2, null, "kept", null)
        val kids = listOf(Z_2.o_2(ua(null, listOf(ua.a_2(leaf, "title", null)))), Z_2.m_2(Q9(null, listOf(Q9.a_2(1, 2, leaf, "s", null), kept))),
            Z_2.e_2(w5_2(null, listOf(leaf))), Z_2.i(F7_2(null, listOf(leaf))), Z_2.c_2(q5_2(null, null)))
        val root = box(null, *kids.toTypedArray())
        val copies = (transform(root) as Z_2.a_2).c.A!!
        assertEquals(kids, root.c.A)
        assertEquals(kids.map { it.javaClass }, copies.map { it.javaClass })
        // No child is reused by identity, even though the copies compare equal in class.
        assertTrue(kids.indices.none { kids[it] === copies[it] })
        val tab = (copies[0] as Z_2.o_2).c.q.single()
        val (state, keptCopy) = (copies[1] as Z_2.m_2).c.y
        val grandchildren = listOf(tab.a, state.c) + (copies[2] as Z_2.e_2).c.y!! + (copies[3] as Z_2.i).c.t!!
        // Every nested leaf is a fresh Z_2.b_2 rather than the shared leaf instance.
        assertTrue(grandchildren.all { it is Z_2.b_2 && it !== leaf })
        assertEquals(listOf("title", "s", kept, null), listOf(tab.b, state.d, keptCopy, (copies[4] as Z_2.c_2).c.u))
        val named = box("id")
        for (node in listOf(named, box(null, named), Z_2.m_2(Q9(null, listOf(Q9.a_2(1, 2, named, "s", null)))),
            Z_2.o_2(ua(null, listOf(ua.a_2(named, "t", null)))))) {
            assertThrows(NullPointerException::class.java) { transform(node) }
        }
    }
}
