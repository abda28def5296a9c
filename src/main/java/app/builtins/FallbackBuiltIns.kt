/*
 * Exposes one shared cn.i_2 instance, made by the private constructor, which calls f(true) on
 * creation.
 */
package app.builtins

internal class FallbackBuiltIns private constructor() : cn.i_2(wo.f("FallbackBuiltIns")) {
    init {
        f(true)
    }

    override fun M(): hn.c_2.a_2 = hn.c_2.a_2.a

    companion object {
        val instance: cn.i_2 = FallbackBuiltIns()
    }
}
