/*
 * Extension functions on a class descriptor that return its member scope, with or without a type
 * substitution, by handing the descriptor to SplashSettingsHolder.
 */
package core.descriptors

import model.ClassDescriptor
import refinement.KotlinTypeRefiner
import scopes.MemberScope
import types.TypeSubstitution

fun ClassDescriptor.createSubstitutedScope(
    typeSubstitution: TypeSubstitution,
    kotlinTypeRefiner: KotlinTypeRefiner
): MemberScope {
    return SplashSettingsHolder.getMemberScope(this, typeSubstitution, kotlinTypeRefiner)
}

fun ClassDescriptor.createScope(kotlinTypeRefiner: KotlinTypeRefiner): MemberScope {
    return SplashSettingsHolder.getUnsubstitutedMemberScope(this, kotlinTypeRefiner)
}
