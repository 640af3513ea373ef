/*
 * Extends the a_2 visitor so that each overridden method first sends the node's child nodes
 * through visitNode and then returns whatever the matching superclass method returns. Results from
 * visiting the children are discarded, so only the parent's super call decides R. visitNode passes
 * each child this same visitor and the unchanged data, so nested nodes get the same child-first
 * treatment.
 */
package visitor

import b2.b_2
import b2.d_2
import b2.f_2
import b2.g_2
import b2.i_2
import b2.p_2
import b2.r_2
import b2.s_2
import b2.t_2
import b2.u_2
import b2.v_2
import b2.w
import b2.x_2
import b2.z_2

import visitor.a_2

import com.google.devtools.ksp.symbol.KSAnnotation
import com.google.devtools.ksp.symbol.KSClassDeclaration
import com.google.devtools.ksp.symbol.KSDeclaration
import com.google.devtools.ksp.symbol.KSFunctionDeclaration
import com.google.devtools.ksp.symbol.KSNode
import com.google.devtools.ksp.symbol.KSTypeReference

// Visits the children of each node before handing the node to the default handling.
abstract class KSTopDownVisitor<D, R> : a_2<D, R>() {
    /**
     * Passes this visitor and the unchanged data to the node's a and returns the result; every
     * caller in this class ignores that result.
     */
    private fun visitNode(node: KSNode, data: D): R {
        return node.a(this, data)
    }

    /**
     * Visits in list order; an empty list visits nothing.
     */
    private fun visitNodes(list: List<KSNode>, data: D) {
        for (node in list) {
            visitNode(node, data)
        }
    }

    /**
     * Pulls each element of the sequence once, in order, so a lazy sequence is evaluated during
     * the walk.
     */
    private fun visitSequence(seq: Sequence<KSNode>, data: D) {
        for (node in seq) {
            visitNode(node, data)
        }
    }

    /**
     * Annotations are visited before the annotated node reaches super.j.
     */
    override fun j(annotated: b_2, data: D): R {
        visitSequence(annotated.annotations, data)
        return super.j(annotated, data)
    }

    /**
     * Visits the node from g() first, then each node from c(), before calling super.d.
     */
    override fun d(annotation: KSAnnotation, data: D): R {
        visitNode(annotation.g(), data)
        visitNodes(annotation.c(), data)
        return super.d(annotation, data)
    }

    /**
     * A null receiver type is skipped, but the reference still goes to super.w.
     */
    override fun w(reference: f_2, data: D): R {
        val receiverType = reference.h()
        if (receiverType != null){
            visitNode(receiverType, data)
        }
        return super.w(reference, data)
    }

    override fun o(classDeclaration: KSClassDeclaration, data: D): R {
        visitSequence(classDeclaration.L(), data)
        return super.o(classDeclaration, data)
    }

    override fun r(declaration: KSDeclaration, data: D): R {
        visitNodes(declaration.typeParameters, data)
        return super.r(declaration, data)
    }

    override fun s(declarationContainer: g_2, data: D): R {
        visitSequence(declarationContainer.W(), data)
        return super.s(declarationContainer, data)
    }

    override fun y(element: u_2, data: D): R {
        visitNodes(element.B(), data)
        return super.y(element, data)
    }

    /**
     * The order is receiver type, each parameter, then return type; a null receiver or return type
     * is skipped rather than visited.
     */
    override fun n(function: KSFunctionDeclaration, data: D): R {
        val receiverType = function.j()
        if (receiverType != null){
            visitNode(receiverType, data)
        }
        visitNodes(function.parameters, data)
        val type = function.returnType
        if (type != null){
            visitNode(type, data)
        }
        return super.n(function, data)
    }

    /**
     * Visits each node from E(), then the optional receiver from v(), then the return type, which
     * is visited without a null check.
     */
    override fun m(reference: d_2, data: D): R {
        visitNodes(reference.E(), data)
        val receiverType = reference.v()
        if (receiverType != null){
            visitNode(receiverType, data)
        }
        visitNode(reference.returnType, data)
        return super.m(reference, data)
    }

    override fun a(getter: s_2, data: D): R {
        val type = getter.returnType
        if (type != null){
            visitNode(type, data)
        }
        return super.a(getter, data)
    }

    /**
     * Visits the type, the optional receiver, the getter and the setter in that order, so the
     * accessors come after the property's types; absent parts are skipped.
     */
    override fun q(property: r_2, data: D): R {
        visitNode(property.type, data)
        val receiverType = property.j()
        if (receiverType != null){
            visitNode(receiverType, data)
        }
        val getter = property.getter
        if (getter != null){
            visitNode(getter, data)
        }
        val setter = property.setter
        if (setter != null){
            visitNode(setter, data)
        }
        return super.q(property, data)
    }

    override fun c(reference: p_2, data: D): R {
        visitNode(reference.element, data)
        return super.c(reference, data)
    }

    override fun v(reference: i_2, data: D): R {
        visitNode(reference.A(), data)
        return super.v(reference, data)
    }

    override fun b(setter: t_2, data: D): R {
        visitNode(setter.N(), data)
        return super.b(setter, data)
    }

    override fun h(typeAlias: v_2, data: D): R {
        visitNode(typeAlias.type, data)
        return super.h(typeAlias, data)
    }

    override fun l(typeArgument: w, data: D): R {
        val type = typeArgument.type
        if (type != null) {
            visitNode(type, data)
        }
        return super.l(typeArgument, data)
    }

    /**
     * Each bound is visited in the sequence's order before calling super.t.
     */
    override fun t(typeParameter: x_2, data: D): R {
        visitSequence(typeParameter.bounds, data)
        return super.t(typeParameter, data)
    }

    /**
     * A reference with no element visits nothing further before calling super.g.
     */
    override fun g(typeReference: KSTypeReference, data: D): R {
        val type = typeReference.element
        if (type != null) {
            visitNode(type, data)
        }
        return super.g(typeReference, data)
    }

    /**
     * A value parameter without a type goes straight to super.i.
     */
    override fun i(valueParameter: z_2, data: D): R {
        val type = valueParameter.type
        if (type != null) {
            visitNode(type, data)
        }
        return super.i(valueParameter, data)

    }

}
