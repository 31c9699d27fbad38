package app.tree

import Y5.F7_2
import Y5.Q9
import Y5.R3_2
import Y5.Z_2
import Y5.q5_2
import Y5.ua
import Y5.w5_2
import Y5.y3

class TreeTransformer {

    /**
     * Rebuilds the listed container kinds with transformed children; any other node kind is
     * returned unchanged inside a one-element list.
     */
    fun transform(node: Z_2, context: L5.d_2): List<Z_2> {
        var updatedNode = node
        val nodeId = node.d().id
        // a node that carries an id is rejected
        if (nodeId != null) {
            throw NullPointerException()
        }

        if (node is Z_2.a_2) {
            val div = node.c
            updatedNode = Z_2.a_2(y3.a(div, null, transformAll(div.A, context), -67108865))
        } else if (node is Z_2.e_2) {
            val div = node.c
            updatedNode = Z_2.e_2(w5_2.a(div, null, transformAll(div.y, context), -16777217))
        } else if (node is Z_2.c_2) {
            val div = node.c
            updatedNode = Z_2.c_2(q5_2.a(div, null, transformAll(div.u, context), -1048577))
        } else if (node is Z_2.i) {
            val div = node.c
            updatedNode = Z_2.i(F7_2.a(div, null, transformAll(div.t, context), -524289))
        } else if (node is Z_2.m_2) {
            val div = node.c
            val iterator = div.y.iterator()
            val updatedStates = ArrayList<Q9.a_2>()
            while (iterator.hasNext()) {
                var state = iterator.next()
                // The same id rule as the top-level node applies to each state's c.
                val id = state.c?.d()?.id
                if (id != null) {
                    throw NullPointerException()
                }

                // A null c is kept; a result of any size but one leaves the state unchanged.
                val transformedDivs = state.c?.let { transform(it, context) }
                if (transformedDivs != null && transformedDivs.size == 1) {
                    state = Q9.a_2(state.a, state.b, transformedDivs[0], state.d, state.e)
                }

                updatedStates.add(state)
            }

            updatedNode = Z_2.m_2(Q9.a(div, null, null, updatedStates, -16777217))
        } else if (node is Z_2.o_2) {
            val div = node.c
            val iterator = div.q.iterator()
            val updatedOptions = ArrayList<ua.a_2>()
            while (iterator.hasNext()) {
                val nextOption = iterator.next()
                val transformedNodes = transform(nextOption.a, context)
                // An option that does not map to exactly one node keeps its original node, after
                // s5.b_2.a is called with ERROR.
                if (transformedNodes.size == 1) {
                    updatedOptions.add(ua.a_2(transformedNodes[0], nextOption.b, nextOption.c))
                } else {
                    s5.b_2.a(N5.a_2.ERROR)
                    updatedOptions.add(nextOption)
                }
            }

            updatedNode = Z_2.o_2(ua.a(div, null, updatedOptions, -65537))
        } else if (node is Z_2.b_2) {
            val div = node.c
            updatedNode = Z_2.b_2(R3_2.a(div, null, transformAll(div.q, context), -65537))
        }

        return listOf(updatedNode)
    }

    /**
     * Null input gives null, not an empty list.
     */
    fun transformAll(nodes: List<Z_2>?, context: L5.d_2): ArrayList<Z_2>? {
        if (nodes != null) {
            val targetResult = ArrayList<Z_2>()

            for (item in nodes) {
                // Each child's result list is appended to targetResult, in input
                // order.
                targetResult.addAll(transform(item, context))
            }

            return targetResult
        }

        return null
    }
}
