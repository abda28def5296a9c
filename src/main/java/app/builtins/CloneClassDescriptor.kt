/*
 * Describes a class with one declaration named "clone": j() builds it with o0_2.g1 and CLONE_NAME,
 * sets it up through M0 with e0_2.OPEN, and returns it as a single-element list.
 */
package app.builtins

import fn.e0_2
import fn.g1_2
import `in`.o0_2

class CloneClassDescriptor(
    storageManager: wo.n_2,
    containingClass: fn.e
) : qo.f(storageManager, containingClass) {

    override fun j(): List<o0_2> {
        val clone = o0_2.g1(m(), gn.h.h_3.b(), CLONE_NAME, fn.b_2.a_2.DECLARATION,
                g1_2.a)
        clone.M0(
                null, m().E0(),
                emptyList(), emptyList(), emptyList(),
                no.e.m(m()).i(), e0_2.OPEN, fn.t_2.c
        )

        return listOf(clone)
    }

    companion object {

        val CLONE_NAME: fo.f =

            fo.f.g("clone")
    }
}
